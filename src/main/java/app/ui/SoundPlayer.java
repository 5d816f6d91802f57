/*
 * Plays music and short sound effects from a sound bank that initSound loads, so initSound must
 * run before any playback. Music goes through currentPlayer, either once with playSound or looped
 * with playLoop, and each start calls stop first, so only one music player is held at a time.
 * Short sounds go through shortSound: ids registered with setSoundIds are preloaded into
 * shortSoundPlayers and reused, and any other id gets a fresh player that is released when
 * stopped. The two gains block playback when 0 and set the volume of new players. hideNotify saves
 * the looping id and stops both kinds of sound, and showNotify restarts that loop.
 */
package app.ui;

import sprite.pack.Resource;

public final class SoundPlayer {
    /**
     * Music volume, 0 to 100 once setVolume has clamped it; 0 makes playSound and playLoop return
     * without playing.
     */
    private static int musicGain = 30;
    /**
     * Short sound volume, stored by setVolume without clamping; 0 makes playShortSound and
     * stopShortSound return at once.
     */
    private static int shortSoundGain = 30;
    /**
     * shortSound is the short sound now playing and currentPlayer the music player; each is null
     * when nothing of its kind is held.
     */
    private static MediaPlayer shortSound, currentPlayer;
    /**
     * Loop id saved by hideNotify for showNotify; -1 means nothing to resume, and playLoop ignores
     * it.
     */
    private static int savedLoopSound = -1;
    /**
     * Id of the music now looping, -1 when none; stop resets it, so playSound leaves it at -1.
     */
    private static int currentLoopSound = -1;
    /**
     * Ids preloaded by setSoundIds; shortSoundPlayers holds the player for each id at the same
     * index.
     */
    private static int[] shortSoundIds = null;
    private static MediaPlayer[] shortSoundPlayers;
    private static Resource soundBank;
    private static TimerThread soundThread = null;
    
    public static void hideNotify() {
        // Saved before stop, because stop resets currentLoopSound to -1.
        savedLoopSound = currentLoopSound;
        stop();
        stopShortSound();
    }

    public static void showNotify() {
        playLoop(savedLoopSound);
    }

    public static void playSound(int id) {
        if (musicGain == 0) return;
        stop();
        try {
            // Type 0 always builds a new player, which the next stop releases.
            currentPlayer = getPlayer(id, 0);
            if (currentPlayer != null) currentPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search; a null or empty list gives false, so every id then gets an uncached player.
     */
    private static boolean containsId(int id) {
        if (shortSoundIds == null) {
            return false;
        }
        if (shortSoundIds.length <= 0) {
            return false;
        }
        for (int i = 0; i < shortSoundIds.length; i ++) {
            if (shortSoundIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    // type 0 is music, type 1 is a short sound that may come from the preloaded cache
    private static MediaPlayer getPlayer(int sound, int type) {
        if (type == 0) {
            return createPlayer(sound, type);
        }
        if(type == 1){
            if (containsId(sound)) {
                int id = -1;
                for(int j=0;j<shortSoundIds.length;j++){
                    if(shortSoundIds[j] == sound){
                        id = j;
                       break;
                    }
                }
                if (id == -1) {
                    return null;
                }
                // A slot is null when preloading in setSoundIds ended on an exception before
                // reaching it; it is filled here on first use.
                if (shortSoundPlayers[id] == null) {
                    shortSoundPlayers[id] = createPlayer(sound, type);
                }
                // type is 1 here, so this applies shortSoundGain and refreshes the cached player's
                // volume on every play.
                shortSoundPlayers[id].setVolume(type == 0 ? musicGain : shortSoundGain);
                return shortSoundPlayers[id];
            }
            // Ids outside the cache get a fresh player, which stopShortSound releases.
            return createPlayer(sound, type);
        }
        return null;
    }

    private static MediaPlayer createPlayer(int sound, int type) {
        try {
            // Needs soundBank from initSound; before that the call throws, the exception is
            // printed and null is returned.
            MediaPlayer localPlayer = new MediaPlayer(soundBank.openStream(sound));
            // A failed prepare returns null, which callers treat as nothing to play.
            if (!localPlayer.prepare(type == 0 ? musicGain : shortSoundGain)) {
                return null;
            }
            return localPlayer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void playLoop(int sound) {
        // Only ids 0 to 22 loop; a negative id, such as the -1 that showNotify passes when nothing
        // was saved, returns here.
        if ((musicGain == 0) || (sound < 0) || (sound > 22))
            return;
        // Asking for the loop already running keeps it going instead of restarting it.
        if (currentLoopSound == sound) {
            return;
        }
        stop();
        try {
            currentPlayer = getPlayer(sound, 0);
            if (currentPlayer != null) {
                // currentLoopSound is set only once a player exists, so after a failed load the
                // same id can be tried again.
                currentPlayer.player.setLoopCount(10000);
                currentPlayer.player.start();
                currentLoopSound = sound;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAll() {
        stop();
        stopShortSound();
    }

    public static void setVolume(int musicVolume, int soundVolume) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        if (musicVolume < 0) {
            musicVolume = 0;
        }
        if (musicVolume > 100) {
            musicVolume = 100;
        }
        if (currentPlayer == null) {
            musicGain = musicVolume;
        } else if ((musicGain != 0) && (musicVolume == 0)) {
            musicGain = musicVolume;
            stop();
        } else {
            musicGain = musicVolume;
            currentPlayer.setVolume(musicGain);
        }
        // stopShortSound runs before shortSoundGain is updated, so it still sees the old gain; if
        // the old gain was already 0 it returns without stopping anything.
        if (soundVolume <= 0) {
            stopShortSound();
        } else if (shortSoundPlayers != null) {
            // Only cached players get the new volume; an uncached shortSound keeps its volume
            // until it is replaced.
            for (int i = 0; i < shortSoundPlayers.length; i ++) {
                if (shortSoundPlayers[i] != null) shortSoundPlayers[i].setVolume(soundVolume);
            }
        }
        shortSoundGain = soundVolume;
    }

    // bật/tắt tiếng: âm lượng của canvas giữa 0 và 20
    public static void toggle() {
        // Muting sets both gains to 0, which stops the music and the short sound; unmuting does
        // not restart the music.
        Draw.volume = Draw.volume == 0 ? 20 : 0;
        setVolume(Draw.volume, Draw.volume);
    }

    public static void stop() {
        if (currentPlayer != null) {
            try {
                currentPlayer.release();
            } catch (Exception e) {
            }
            currentPlayer = null;
        }
        // Cleared even when no player is held, so the next playLoop of any id starts.
        currentLoopSound = -1;
    }

    public static void setSoundIds(int[] soundIds) {
        if (soundIds == null) return;
        if (soundIds.length <= 0) return;
        shortSoundIds = soundIds;
        // The new cache replaces the old array; a null or empty list returns above and keeps the
        // old cache.
        shortSoundPlayers = new MediaPlayer[shortSoundIds.length];
        try {
            for (int i = 0; i < shortSoundPlayers.length; i ++) {
                // Preloads at the current shortSoundGain and ignores what prepare returns; an
                // exception ends the loop, leaving later slots null.
                shortSoundPlayers[i] = new MediaPlayer(soundBank.openStream(shortSoundIds[i]));
                shortSoundPlayers[i].prepare(shortSoundGain);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initSound() {
        // The bank supplies every stream that createPlayer and setSoundIds open.
        soundBank = Resource.load("tsnd", 0);
        soundThread = new TimerThread();
        soundThread.start();
    }

    public static void play(int id) {
        // Hands the id to the timer thread that initSound starts, so initSound must run first or
        // this throws.
        soundThread.request(id);
    }

    protected static void playShortSound(int id) {
        if (shortSoundGain == 0) return;
        if ((id < 0) || (id > 22)) {
            return;
        }
        // Only one short sound plays at a time; the previous one is stopped first.
        stopShortSound();
        try {
            shortSound = getPlayer(id, 1);
            if (shortSound != null) {
                shortSound.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopShortSound() {
        // With the gain at 0 nothing is stopped, so setVolume calls this before it changes the
        // gain.
        if (shortSoundGain == 0) return;
        if (shortSound != null) {
            try {
                if (shortSound.player != null) shortSound.player.stop();
                boolean cached = false;
                // Compares by identity with each cache slot; cached players are only stopped so
                // they can be played again, and uncached ones are released.
                for (int i = 0; shortSoundPlayers != null && i < shortSoundPlayers.length; i ++) cached |= shortSoundPlayers[i] == shortSound;
                if (!cached) shortSound.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            shortSound = null;
        }
    }
}
