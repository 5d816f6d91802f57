package sprite;

import game.GameplayScreen;

/**
 * The background of the stage being played: reset gives the stage its own background and scroll
 * speed from MapTable; a wave row can switch the background (setTrack) and switch it back (clear).
 */
public final class Scenery {
    private static int track;

    public static void reset() {
        int stage = GameplayScreen.levelIndex;
        if (MapTable.bgTypes != null && stage >= 0 && stage < MapTable.bgTypes.length) {
            track = MapTable.bgTypes[stage];
            GameplayScreen.scrollSpeed = MapTable.scrollSpeeds[stage];
        }
        GameplayScreen.bgType = track;
    }

    public static void setTrack(int bgType) {
        GameplayScreen.bgType = bgType;
    }

    public static void clear() {
        GameplayScreen.bgType = track;
    }
}
