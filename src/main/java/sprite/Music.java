/*
 * Runs the play-screen world as growable arrays of enemies, shots, pickups and ground objects,
 * plus the level's wave script, boss health bars, music, score and banner transitions. startLevel
 * must run first: it loads the wave script, sizes the per-stage arrays and empties every pool.
 * Each frame updateSpawns advances elapsedTicks and walks the script, spawning actors and ground
 * objects, changing tracks, showing popups and button banners, then decides when the level is
 * complete and calls finishLevel. Pools grow one element at a time through a spare buffer and
 * shrink through the shared removalIndices list, so two prune passes must not interleave.
 */
package sprite;

import app.medal.Resources;
import app.medal.GameScreen;
import app.medal.Popup;
import app.ui.Draw;
import app.ui.SoundPlayer;
import game.GameEngine;
import game.GameplayScreen;
import game.sprite.HomingItem;
import game.sprite.LevelData;
import game.sprite.SpawnList;
import game.unit.GameUnit;
import game.unit.StatusBar;
import game.unit.Unit;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world of the play screen: enemies (actors), shots (effects), pickups (emitters), ground objects
 * (messages), the boss bars and the wave script of the level, plus the score and the level music.
 */
public final class Music {

    /**
     * Set from the argument of startLevel; the visibility rules and the stage records read
     * GameplayScreen.levelIndex instead.
     */
    public static int levelIndex;
    /**
     * Per-stage countdown, indexed like SpawnList.spawnIds and sized in startLevel; only
     * decremented while stageActive is set for that stage.
     */
    private static int[] stageTimers;
    private static boolean[] stageActive;
    /**
     * Guards the ground object of each stage so it is added once per level, even if the stage's
     * actors spawn again.
     */
    private static boolean[] stageSpawned;
    /**
     * Guards the script popup of each stage, including the trailer stage checked at the end of
     * updateSpawns, so each is shown at most once.
     */
    private static boolean[] stageSoundPlayed;
    private static boolean[] stageEventDone;
	/**
	 * Marks a stage that stays active until its tagged actor is gone rather than counting down;
	 * the three delays below are tick counts for spawnYs values 0, 1 and 2.
	 */
	private static int TIMER_INFINITE = 99999;
	private static int SHORT_DELAY = 30;
	private static int MEDIUM_DELAY = 50;
	private static int LONG_DELAY = 80;
    /**
     * Live shot pool; drawBullets, updateBullets and updateEnemyShots skip null slots in it.
     */
    public static Unit[] effects;
    /**
     * Temporary copy used while a pool grows or shrinks; it is released right after each change,
     * so outside those methods it is null.
     */
    private static Unit[] effectBuffer;
    public static Audio[] actors;
    private static Audio[] actorBuffer;
    private static HomingItem[] emitters;
    private static HomingItem[] emitterBuffer;
    public static GameUnit[] messages;
    private static GameUnit[] messageBuffer;
    /**
     * Lets the first boss-type spawn of a level switch to track 19 only once.
     */
    private static boolean introPlayed;
    private static boolean fireShown;
    private static boolean bombShown;
    private static boolean switchShown;
    /**
     * Slot 0 holds any boss-type actor except types 56, 57 and 67; slot 1 holds type 67. Each slot
     * pairs with the bar of the same index.
     */
    private static Audio[] targetActors = new Audio[2];
    public static StatusBar[] targetHealthBars = new StatusBar[2];
    /**
     * Start tick (spawnCounts) of the first boss-type stage, or -1 when the script has none; the
     * bars are built five ticks after it.
     */
    private static int bossTriggerDistance;
    /**
     * Set by startLevel when a width-2 stage is met before stage 6 without the unlock; it holds
     * the level open unless autoAdvance is set.
     */
    private static boolean pendingAlert;
    private static int elapsedTicks;
    /**
     * Lower bound for the stage-timer loop; it only moves forward as later stages go live.
     */
    private static int firstActiveStage;
    private static boolean stopSpawning;
    /**
     * Running offsets that push each further actor of a stage away from the screen edge it enters
     * from; reset when a stage spawns.
     */
    private static int spawnOffsetX;
    private static int spawnOffsetY;
    /**
     * True at class load, so the first updateSpawns call spawns the actor 50 + levelOffset instead
     * of running the script.
     */
    public static boolean pendingStart = true;
        public static int levelOffset = 0;
        public static boolean bossActive;
        private static boolean hasFinalStage;
        public static boolean levelComplete;
        private static boolean exitTriggered;
        /**
         * Shared by every prune method: cleared to -1, then filled with ascending indices to drop,
         * with removalCount giving how many are used.
         */
        private static int[] removalIndices = new int[150];
        private static int removalCount;

        /**
         * Frame counter of the screen flash (type 4) and of the hold phase of a banner.
         */
        private static int transitionFrame;
        /**
         * Slide position of a banner, 0 (hidden) to 4 (fully in).
         */
        private static int wipeStep;
        /**
         * 1 to 3 pick the fire, switch and bomb banners; 4 is the flash started by the bomb sound
         * or by script event 4.
         */
        private static int transitionType;
        private static boolean transitionActive;
        /**
         * Banner phase: 1 slides in, 2 holds, 3 slides out.
         */
        private static int transitionPhase;
    public static boolean autoAdvance;
    public static int score;
    private static int levelTimer;
    public static int currentTrack = -1;
    public static boolean forceLoop;
    public static boolean enabled = true;
    public static boolean aborted;
    public static boolean needsRefresh;
    private static boolean intro;

    /**
     * Music: the track in currentTrack starts (looping) when forceLoop is set, while enabled.
     */
    private static void updateMusic() {
        // forceLoop is cleared even when sound is disabled, so a request made while disabled is
        // dropped, not deferred until sound is enabled.
        if (forceLoop && currentTrack >= 0) {
            forceLoop = false;
            if (enabled) {
                SoundPlayer.playLoop(currentTrack);
            }
        }
    }

    /**
     * Empties the pools of enemies, shots and pickups: their spare buffers (true) or the live ones
     * (false). The fighter page calls it when it turns a page.
     */
    public static void releasePools(boolean bufferOnly) {
        // With true only the spare buffers are dropped; with false the live enemies are released
        // and the live shots and pickups emptied.
        releaseActors(bufferOnly);
        releaseEffects(bufferOnly);
        releaseEmitters(bufferOnly);
    }

    public static void start() {
        // Requests the chosen track again on the next updateMusic; with no track (-1) nothing is
        // requested.
        forceLoop = currentTrack >= 0;
    }

    public static void stop() {
        forceLoop = false;
        // Clears the request first so updateMusic does not restart the loop on the next frame.
        SoundPlayer.stop();
    }

    /**
     * While the intro runs (the player drops in), no wave spawns.
     */
    public static void setIntro(boolean on) {
        intro = on;
    }

    public static void settle() {
        intro = false;
    }

    /**
     * Shows or hides the fire, bomb and switch buttons again for the current level.
     */
    public static void refresh() {
        needsRefresh = false;
        updateVisibilityFlags();
    }

    /**
     * On a revive the enemy shots in the air are dropped.
     */
    public static void clear() {
        // Both the live shots and any spare buffer are dropped, so nothing of the old shots is
        // left in a buffer either.
        releaseEffects(false);
        releaseEffects(true);
    }

    /**
     * Sound of a button (1 fire, 2 switch, 3 bomb); the bomb also flashes the screen.
     */
    public static void playEffect(int kind) {
        SoundPlayer.play(kind);
        // Only the bomb starts the flash; drawTransition shows it for the 30 frames
        // updateTransition counts.
        if (kind == 3) {
            transitionType = 4;
            transitionFrame = 0;
            transitionActive = true;
        }
    }
    
    private static void updateVisibilityFlags() {
		// Fire and bomb show from level 1 on, switch from level 2 on, or earlier once the script
		// has revealed them, and all three always once the game is cleared. On level 0, fire stays
		// hidden until a stage with spawnExtras 1 is reached.
		Audio.fireEnabled = GameplayScreen.levelIndex > 0 || fireShown
				|| GameScreen.isGameCleared();
		Audio.bombEnabled = GameplayScreen.levelIndex > 0
				|| bombShown || GameScreen.isGameCleared();
		Audio.switchEnabled = GameplayScreen.levelIndex >= 2 || switchShown
				|| GameScreen.isGameCleared();
	}
    
    /**
     * Resets a level before play; it has to run before updateSpawns, which indexes the per-stage
     * arrays it allocates.
     */
    public static void startLevel(int levelIdx) {
		currentTrack = -1;
		levelOffset = 0;
		pendingStart = false;
		autoAdvance = false;
		switchShown = false;
		fireShown = false;
		bombShown = false;
		updateVisibilityFlags();
		Audio.hudHidden = false;
		levelComplete = false;
		Audio.resetWorld();
		GameEngine.bonus = 0;
		aborted = false;
		Audio.levelKills = 0;
		exitTriggered = false;
		hasFinalStage = false;
		// The wave must be loaded first, because the per-stage arrays below are sized from
		// SpawnList.spawnIds.length.
		SpawnList.loadWave(levelIdx);
		stageTimers = new int[SpawnList.spawnIds.length];
		stageActive = new boolean[SpawnList.spawnIds.length];
		stageSpawned = new boolean[SpawnList.spawnIds.length];
		stageSoundPlayed = new boolean[SpawnList.spawnIds.length];
		stageEventDone = new boolean[SpawnList.spawnIds.length];
		firstActiveStage = 0;
		levelIndex = levelIdx;
		GameEngine.comboCount = 0;
		levelTimer = 0;
		elapsedTicks = 0;
		stopSpawning = false;
		bossActive = false;
		// Spare buffers first, then the live pools; resetLevel does the same in the other order
		// with the same result.
		releaseEffects(true);
		releaseActors(true);
		releaseMessages(true);
		releaseEmitters(true);
		releaseEffects(false);
		releaseActors(false);
		releaseMessages(false);
		releaseEmitters(false);
		introPlayed = false;
		GameEngine.killCount = 0;
		clearActorStates();
		Audio.spawnLocked = false;
		pendingAlert = false;
		// only the first stage with width 2 is checked
		 for (int i = 0; i < SpawnList.spawnIds.length; i ++) {
	            // Only the first stage whose spawnSpeeds is 2 is looked at, and only before stage
	            // 6. With the unlock or a cleared game its width is set to 0 so no actor gets
	            // marked; otherwise pendingAlert holds the level open at its end.
	            if (SpawnList.spawnSpeeds[i] == 2 && Audio.stage < 6) {
	                if (GameplayScreen.game.isUnlocked(1) || GameScreen.isGameCleared()) {
	                    SpawnList.spawnSpeeds[i] = 0;
	                    break;
	                }
	                pendingAlert = true;
	                break;
	            }
	        }
		// Keeps only the first boss-type stage: with boss stages starting at ticks 400 and 900,
		// the value is 400 and the bars appear on tick 405.
		bossTriggerDistance = -1;
		for (int i = 0; i < SpawnList.spawnIds.length; i++) {
			if (Audio.typeOf(SpawnList.getEntry(i)) == 3
					&& bossTriggerDistance < 0)
				bossTriggerDistance = SpawnList.spawnCounts[i];
		}
		// Both targets and bars are cleared so updateWaves and drawOverlay never touch the last
		// level's boss.
		targetActors[0] = null;
		targetActors[1] = null;
		targetHealthBars[0] = null;
		targetHealthBars[1] = null;
		Scenery.reset();
	}
    
    public static void drawOverlay() {
		// Draws only the bars updateSpawns has built; slots without a boss stay null.
		for (int i = 0; i < targetHealthBars.length; ++i) {
			if (targetHealthBars[i] != null) {
				targetHealthBars[i].draw();
			}
		}
	}
    
    public static void updateWaves() {
		updateMusic();
		if (needsRefresh) {
			refresh();
		}
		// A bar exists only together with its target actor, since both are set together in
		// updateSpawns and cleared together in startLevel, so targetActors[i] is not null here.
		for (int i = 0; i < targetHealthBars.length; ++i) {
			if (targetHealthBars[i] != null) {
				targetHealthBars[i].tick();
				// A hit copies the actor's health into the bar and moves it to state 2, unless the
				// bar is still in its opening state 1.
				if (targetActors[i].justHit
						&& targetHealthBars[i].getState() != 1) {
					targetHealthBars[i].setValue(targetActors[i].health);
					targetHealthBars[i].setState(2);
				}
				if (targetActors[i].killed && !targetActors[i].isAlive()) {
					targetHealthBars[i].setState(0);
				}
			}
		}
	}
    
    public static void clearActorStates() {
		// The player is flushed, cleared and respawned before being placed at 180, 560 on the 360
		// by 640 screen.
		GameplayScreen.player.flush();
		GameplayScreen.player.clearState();
		GameplayScreen.player.clearKeys();
		GameplayScreen.player.respawn();
		GameplayScreen.player.setPosition(180, 560);
		Audio.lastActor = 0;
	}
    
    public static void resetLevel() {
		releaseEffects(false);
		releaseActors(false);
		releaseMessages(false);
		releaseEmitters(false);
		releaseEffects(true);
		releaseActors(true);
		releaseMessages(true);
		releaseEmitters(true);
	}
    
    /**
     * Counts a kill only for missions 2 and 15 (any type) and mission 11 (type 22 only); every
     * other mission and type returns without counting.
     */
    public static void countMissionKill(int type) {
		switch (GameplayScreen.game.getMission().getValue()) {
		case 11: {
			if (type == 22) {
				break;
			}
			return;
		}
		case 15: {
			break;
		}
		default:
			return;
		case 2:
			break;
		}
		GameEngine.killCount++;
	}
    
    /**
     * Moves the running offset away from the edge the actor enters from: left, right, top, bottom,
     * first match only. The full size is used when isHorizOrVert is true, sizeWeight tenths of it
     * otherwise: width 40 entering at pathX[0] = -10 with sizeWeight 5 shifts spawnOffsetX by -40,
     * then -20.
     */
    private static void scrollSpawnOffset(Audio actor,
			boolean isHorizOrVert, int sizeWeight) {
		if (actor.pathX[0] < 0) {
			spawnOffsetX -= actor.getWidth() * (isHorizOrVert ? 10 : sizeWeight)
					/ 10;
		} else if (actor.pathX[0] > 360) {
			spawnOffsetX += actor.getWidth() * (isHorizOrVert ? 10 : sizeWeight)
					/ 10;
		} else if (actor.pathY[0] < 0) {
			spawnOffsetY -= actor.getHeight()
					* (isHorizOrVert ? 10 : sizeWeight) / 10;
		} else if (actor.pathY[0] > 640) {
			spawnOffsetY += actor.getHeight()
					* (isHorizOrVert ? 10 : sizeWeight) / 10;
		}
	}

     /**
      * Runs once per frame during play; it runs the wave script, boss bars and the level-end check
      * in that order.
      */
     public static void updateSpawns() {
            // levelTimer passes 300 only once per level, so this dialog opens at most once per
            // level.
            if (levelTimer == 300 && GameEngine.screenId == 6
                            && GameplayScreen.game.isTrialLocked()
                            && GameplayScreen.game.canUseItem(0)) {
                    GameEngine.roundActive = true;
                    GameEngine.dialog.open(0);
            }
         levelTimer++;
         // The first call spawns only the actor 50 + levelOffset, half above the top edge at the x
         // from LevelData row levelOffset, and returns without running the script that frame.
         if (pendingStart) {
             releaseActors(false);
             addActor(50 + levelOffset);
             final int bossX = LevelData.getTableRow(levelOffset)[0];
             actors[actors.length - 1].setPosition(bossX, -actors[actors.length - 1].getHeight() / 2);
             pendingStart = false;
             return;
         }
         // While any of these hold, elapsedTicks does not advance, so the script pauses rather
         // than skipping ahead.
         if (GameEngine.screenId == 8 || aborted || intro) {
			return;
		}
         if (stopSpawning) {
             return;
         }
         // Runs on exactly one tick, five after the first boss stage began, when its actors have
         // been added; types 56 and 57 get no bar.
         if (bossTriggerDistance > 0
                 && bossTriggerDistance == elapsedTicks - 5) {
             for (int i = 0; i < actors.length; ++i) {
                 if (Audio.typeOf(actors[i].typeId) == 3) {
                     switch (actors[i].typeId) {
                         case 56:
                         case 57: {
                             continue;
                         }
                         case 67: {
                             targetActors[1] = actors[i];
                             continue;
                        }
                         default: {
                             targetActors[0] = actors[i];
                             continue;
                         }
                     }
                 }
             }
             // With a second boss the two bars share the width, 150 each at x 22 and 187; a single
             // boss bar spans 315.
             int secondTarget = 0;
             if (targetActors[1] != null) {
                 secondTarget = 1;
                 targetHealthBars[1] = new StatusBar(187, 35, 150, targetActors[1].health);
                 targetHealthBars[1].setValue(targetActors[1].health);
                 targetHealthBars[1].setState(1);
             }
             if (targetActors[0] != null) {
                 targetHealthBars[0] = new StatusBar(22, 35,
                		 secondTarget != 0 ? 150 : 315, targetActors[0].health);
                 targetHealthBars[0].setValue(targetActors[0].health);
                 targetHealthBars[0].setState(1);
             }
         }
         boolean firstStagePending = true;
         // The loop stops at the first stage with a negative start tick. A stage is live from
         // spawnCounts to spawnXs inclusive; the last stage with spawnXs of 0 or less stays live
         // with no end. Start 100 and end 250 make ticks 100 to 250 live.
         for (int i = 0; i < SpawnList.spawnIds.length && SpawnList.spawnCounts[i] >= 0; ++i) {
             if (elapsedTicks >= SpawnList.spawnCounts[i]
                     && (elapsedTicks <= SpawnList.spawnXs[i]
                     || SpawnList.spawnXs[i] <= 0
                     && i == SpawnList.spawnIds.length - 1)) {
                 // firstActiveStage moves to the first live stage at or after it and never moves
                 // back.
                 if (i >= firstActiveStage && firstStagePending) {
                     firstActiveStage = i;
                     firstStagePending = false;
                 }
                 if (SpawnList.spawnFlags[i] >= 0 && !stageSpawned[i]) {
                     stageSpawned[i] = true;
                     if (SpawnList.spawnFlags[i] == 5) {
                         final int messageCount = Draw.randomInt(1, 4);
                         int fromLeft;
                         if (SpawnList.spawnPaths[i][0] < 180) {
                             fromLeft = 1;
                         } else {
                             fromLeft = 0;
                         }
                         final int stepX = 25 * Draw.sin(fromLeft != 0 ? 345 : 210) / 1024;
                         final int stepY = 25 * Draw.cos(fromLeft != 0 ? 345 : 210) / 1024;
                         for (int j = 0; j < messageCount; ++j) {
                             addMessage(SpawnList.spawnFlags[i], SpawnList.spawnPaths[i][0] + j * stepX, SpawnList.spawnPaths[i][1] + j * stepY);
                         }
                     }
                     else {
                         addMessage(SpawnList.spawnFlags[i], SpawnList.spawnPaths[i][0], SpawnList.spawnPaths[i][1]);
                     }
                 }
                 // The track changes only when the stage names a different one, so a track
                 // repeated over several stages is not restarted.
                 if (SpawnList.spawnLevels[i] >= 0 && currentTrack != SpawnList.spawnLevels[i]) {
                     currentTrack = SpawnList.spawnLevels[i];
                     forceLoop = true;
                 }
                 // Script popups show only while the current stage record is not cleared, so a
                 // replayed stage skips them.
                 if (!GameplayScreen.game.getStages()[GameplayScreen.levelIndex].isCleared() && SpawnList.spawnMoves[i] >= 0 && !stageSoundPlayed[i] && SpawnList.getEntry(i) >= 0) {
                     GameScreen.showPopup(SpawnList.spawnMoves[i], true);
                     stageSoundPlayed[i] = true;
                 }
                 // Button events run once per stage; after the game is cleared only event 4 still
                 // runs. Event 4 sets no button and only starts the flash, while 1 to 3 start a
                 // banner in phase 1.
                 if (SpawnList.spawnExtras[i] >= 0 && !stageEventDone[i] && (!GameScreen.isGameCleared() || SpawnList.spawnExtras[i] == 4)) {
                     final int eventType = SpawnList.spawnExtras[i];
                     switch (eventType) {
                         case 1: {
                             fireShown = true;
                             Audio.onButtonShown(GameplayScreen.levelIndex);
                             break;
                         }
                         case 2: {
                             switchShown = true;
                             break;
                         }
                         case 3: {
                             bombShown = true;
                             Audio.onButtonShown(GameplayScreen.levelIndex);
                             break;
                         }
                     }
                     updateVisibilityFlags();
                     transitionType = eventType;
                     transitionActive = true;
                     wipeStep = 0;
                     transitionFrame = 0;
                     transitionPhase = 1;
                     stageEventDone[i] = true;
                 }
                 // A stage spawns once per activation; when its timer runs out stageActive drops,
                 // so a stage whose window is still open spawns its actors again.
                 if (!stageActive[i]) {
                     if (SpawnList.spawnGroups[i] == -1) {
                         GameplayScreen.stopScrolling();
                         Scenery.clear();
                     }
                     else {
                         Scenery.setBgType(SpawnList.spawnGroups[i]);
                         GameplayScreen.startScrolling();
                     }
                     // Offsets restart at zero for each stage, so its first actor sits at the
                     // spawn point and later ones stack outward from it.
                     Audio.setSpawnPoint(SpawnList.spawnPaths[i][0], SpawnList.spawnPaths[i][1]);
                     spawnOffsetY = 0;
                     spawnOffsetX = 0;
                     // one randomly chosen actor of the stage receives the stage width
                     int markedIndex = -1;
                     // With a non-zero width, one index in 0 to spawnTypes - 1 is chosen at random
                     // and only that actor gets the width.
                     if (SpawnList.spawnSpeeds[i] != 0) {
                         markedIndex = Draw.randomInt(0, SpawnList.spawnTypes[i] - 1);
                     }
                     for (int k = 0; k < SpawnList.spawnTypes[i]; ++k) {
                         if (Audio.typeOf(SpawnList.getEntry(i)) == 3) {
                             // Boss-type entries shift the following actors 70 pixels up.
                             spawnOffsetY = -70;
                         }
                         if (i == SpawnList.spawnIds.length) {
                             stopSpawning = true;
                         }
                         // addActor appends, so actors[actors.length - 1] is always the actor just
                         // made.
                         addActor(SpawnList.spawnIds[i] + levelOffset);
                         if (Audio.typeOf(SpawnList.spawnIds[i]) == 3) {
                             if (!introPlayed) {
                                 currentTrack = 19;
                                 forceLoop = true;
                                 introPlayed = true;
                             }
                             bossActive = true;
                             // The row is entry - 50, matching the 50 + levelOffset used for the
                             // first spawn; the boss starts half above the top edge.
                             final int bossX = LevelData.getTableRow(SpawnList.getEntry(i) - 50)[0];
                             actors[actors.length - 1].setPosition(bossX, -actors[actors.length - 1].getHeight() / 2);
                         }
                         else {
                             if (SpawnList.spawnGroups[i] == -1) {
                                 GameplayScreen.stopScrolling();
                                 Scenery.clear();
                             }
                             // moveBy gets the running offset, which grows by the actor's full
                             // size before the second call and by spawnDelays tenths after it, so
                             // each later actor of the stage starts further out past the edge it
                             // enters from.
                             actors[actors.length - 1].moveBy(SpawnList.spawnHps[i], spawnOffsetX, spawnOffsetY);
                             scrollSpawnOffset(actors[actors.length - 1], true, SpawnList.spawnDelays[i]);
                             actors[actors.length - 1].moveBy(SpawnList.spawnHps[i], spawnOffsetX, spawnOffsetY);
                             scrollSpawnOffset(actors[actors.length - 1], false, SpawnList.spawnDelays[i]);
                             if (SpawnList.spawnTimers[i] != -1) {
                                 // The attachment offset, mirror flag and scale tables are indexed
                                 // by typeId - 9. The y offset is negated for a mirrored type
                                 // whose actor is flipped.
                                 final int attachX = Audio.offsets[actors[actors.length - 1].typeId - 9][0];
                                 int attachY;
                                 if (Audio.mirrored[actors[actors.length - 1].typeId - 9] && actors[actors.length - 1].flipped) {
                                     attachY = -Audio.offsets[actors[actors.length - 1].typeId - 9][1];
                                 }
                                 else {
                                     attachY = Audio.offsets[actors[actors.length - 1].typeId - 9][1];
                                 }
                                 actors[actors.length - 1].attach(SpawnList.spawnTimers[i], 0, 100, attachX, attachY, Audio.scales[actors[actors.length - 1].typeId - 9], SpawnList.spawnRewards[i]);
                                 // Each attachment gets duration 999 and is started at once.
                                 actors[actors.length - 1].attachments[0].setDuration(999);
                                 actors[actors.length - 1].attachments[0].start();
                             }
                         }
                         if (k == markedIndex) {
                             actors[actors.length - 1].assignedWidth = SpawnList.spawnSpeeds[i];
                         }
                     }
                     stageActive[i] = true;
                     // spawnYs picks how long the stage stays active: -1 until its tagged actor is
                     // gone (only the last actor added gets the tag), 0, 1 and 2 for 80, 50 and 30
                     // ticks; any other value leaves the timer at 0.
                     switch (SpawnList.spawnYs[i]) {
                         case -1: {
                             stageTimers[i] = TIMER_INFINITE;
                             actors[actors.length - 1].stageIndex = i;
                             break;
                         }
                         case 0: {
                             stageTimers[i] = LONG_DELAY;
                             break;
                         }
                         case 1: {
                             stageTimers[i] = MEDIUM_DELAY;
                             break;
                         }
                         case 2: {
                             stageTimers[i] = SHORT_DELAY;
                             break;
                         }
                     }
                 }
             }
         }
         // elapsedTicks advances after spawning, so a stage starting at tick 0 spawns on the first
         // scripted frame.
         ++elapsedTicks;
         for (int l = firstActiveStage; l < SpawnList.spawnIds.length; ++l) {
             if (stageActive[l]) {
                 // An open-ended stage ends once none of its tagged actors is still alive, not
                 // dying and on screen.
                 if (stageTimers[l] == TIMER_INFINITE) {
                     boolean stageCleared = true;
                     if (actors != null) {
                         for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
                             if (actors[actorIdx].stageIndex == l && !actors[actorIdx].dying && !actors[actorIdx].isOffScreen()) {
                                 stageCleared = false;
                                 break;
                             }
                         }
                     }
                     if (stageCleared) {
                         stageActive[l] = false;
                     }
                 }
                 else {
                     // The stage ends when the count drops below zero, so LONG_DELAY of 80 keeps
                     // it active for 81 decrements.
                     --stageTimers[l];
                     if (stageTimers[l] < 0) {
                         stageActive[l] = false;
                     }
                 }
             }
         }
         // The end check starts 10 ticks after the last stage's end tick, or after the one before
         // it when the last has an open end; with a final end of 1200 it starts on tick 1211.
         if (SpawnList.spawnXs[SpawnList.spawnIds.length - 1] > 0) {
             if (elapsedTicks <= SpawnList.spawnXs[SpawnList.spawnIds.length - 1] + 10) {
                 return;
             }
         }
         else if (elapsedTicks <= SpawnList.spawnXs[SpawnList.spawnIds.length - 2] + 10) {
             return;
         }
         // A negative id in the last entry makes it a trailer stage whose popup closes the level,
         // so the real last stage is the one before it.
         hasFinalStage = (SpawnList.spawnIds[SpawnList.spawnIds.length - 1] < 0);
         if (elapsedTicks >= (!hasFinalStage ? SpawnList.spawnXs[SpawnList.spawnIds.length - 1] : SpawnList.spawnXs[SpawnList.spawnIds.length - 2])) {
             for (int stageIdx = 0; stageIdx < SpawnList.spawnIds.length; ++stageIdx) {
                 // Once any stage of the script is a boss stage, the level waits for every
                 // boss-type actor to be dying; otherwise it waits for the actors tagged with the
                 // last real stage.
                 if (Audio.typeOf(SpawnList.getEntry(stageIdx)) == 3) {
                     bossActive = true;
                 }
             }
             levelComplete = true;
             if (actors != null && actors.length > 0) {
                 if (bossActive) {
                     for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
                         if (Audio.typeOf(actors[actorIdx].typeId) == 3 && !actors[actorIdx].dying) {
                             levelComplete = false;
                         }
                     }
                 }
                 else {
                     for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
                         if (actors[actorIdx].stageIndex == (hasFinalStage ? (SpawnList.spawnIds.length - 2) : (SpawnList.spawnIds.length - 1)) && !actors[actorIdx].dying) {
                             levelComplete = false;
                         }
                     }
                 }
             }
             if (!levelComplete) {
                 return;
             }
             // The trailer popup is shown once and the check returns; on a later frame completion
             // is tested again and Popup.isActive holds the exit until the popup closes.
             if (hasFinalStage && !stageSoundPlayed[SpawnList.spawnIds.length - 1] && !GameplayScreen.game.getStages()[GameplayScreen.levelIndex].isCleared()) {
                 stageSoundPlayed[SpawnList.spawnIds.length - 1] = true;
                 GameScreen.showPopup(SpawnList.spawnMoves[SpawnList.spawnIds.length - 1], true);
                 return;
             }
             // pendingAlert keeps the level open at its end unless autoAdvance has been set.
             if (!pendingAlert || autoAdvance) {
                 if (!exitTriggered && !Popup.isActive()) {
                     // Under the trial lock the first completion goes to screen 0 and sets
                     // roundActive, so a later pass can call finishLevel.
                     if (GameplayScreen.game.isTrialLocked() && !GameEngine.roundActive) {
                         GameEngine.roundActive = true;
                         GameplayScreen.game.setScreen(0);
                         return;
                     }
                     finishLevel();
                 }
             }
         }
     }

     /**
      * Does nothing while a popup is open; otherwise it sets exitTriggered so updateSpawns does
      * not call it again, and counts a failure when no lives remain.
      */
     public static void finishLevel() {
			if (Popup.isActive()) {
				return;
			}
			if (GameplayScreen.game.getRemainingLives() <= 0) {
				++Audio.failCount;
			}
			releaseEffects(false);
			exitTriggered = true;
			// The stage counts as done however it ended. A first end shows the results (98) on the
			// tutorial or when the mission goal is met (the mission moves to status 2), else the
			// failure (99); a stage already done always shows the results.
			if (!GameplayScreen.game.getStages()[GameplayScreen.levelIndex].isCleared()) {
				GameplayScreen.game.getStages()[GameplayScreen.levelIndex].setCleared(true);
				if (GameplayScreen.levelIndex == 0) {
					GameplayScreen.game.setScreen(98);
				} else if (GameEngine.textRenderer.isMissionComplete()) {
					GameplayScreen.game.getMission().setStatus(2);
					GameplayScreen.game.setScreen(98);
				} else {
					GameplayScreen.game.setScreen(99);
				}
			} else {
				if (GameEngine.textRenderer.isMissionComplete()) {
					GameplayScreen.game.getMission().setStatus(2);
				}
				GameplayScreen.game.setScreen(98);
			}
		}
     /**
      * Drawn in two passes so the caller can put vehicle ground objects and the other ones on
      * different layers.
      */
     public static void drawMessages(final boolean vehicles) {
         if (messages == null) {
             return;
         }
         if (messages.length < 1) {
             return;
         }
         int i = 0;
         while (i < messages.length) {
             if (vehicles ? GameUnit.isVehicleType(messages[i].type) : !GameUnit.isVehicleType(messages[i].type)) {
                 messages[i].paint();
             }
             ++i;
         }
     }

     public static void drawItems() {
         if (Audio.paused) {
             return;
         }
         if (emitters == null) {
             return;
         }
         if (emitters.length < 1) {
             return;
         }
         int i = 0;
         while (i < emitters.length) {
             emitters[i].draw();
             ++i;
         }
     }

     /**
      * Each actor of the layer is drawn and then stepped, so actors only advance while drawn and
      * not paused. Attachments are drawn after every body of the layer, so they sit on top.
      */
     public static void drawEnemies(final boolean upperLayer) {
         if (Audio.paused) {
             return;
         }
         if (actors == null) {
             return;
         }
         if (actors.length < 1) {
             return;
         }
         int i = 0;
         while (i < actors.length) {
             if (upperLayer ? (actors[i].drawLayer != 0) : (actors[i].drawLayer == 0)) {
                 actors[i].draw((byte)(-1), 100, true);
                 actors[i].step();
             }
             ++i;
         }
         int j = 0;
         while (j < actors.length) {
             if (upperLayer ? (actors[j].drawLayer != 0) : (actors[j].drawLayer == 0)) {
                 actors[j].drawAttachments();
             }
             ++j;
         }
     }

     /**
      * The pool grows by one through a full copy into actorBuffer and back; the new actor is
      * always last and the buffer is dropped afterwards.
      */
     public static void addActor(final int typeId) {
         if (actors == null) {
             (actors = new Audio[1])[0] = new Audio(typeId);
             return;
         }
         actorBuffer = new Audio[actors.length + 1];
         int i = 0;
         while (i < actors.length) {
             actorBuffer[i] = actors[i];
             ++i;
         }
         actorBuffer[actorBuffer.length - 1] = new Audio(typeId);
         actors = new Audio[actorBuffer.length];
         int k = 0;
         while (k < actorBuffer.length) {
             actors[k] = actorBuffer[k];
             ++k;
         }
         releaseActors(true);
     }

     /**
      * An actor is dropped when it is dying, or when it is parked, off screen and not busy. The
      * scan runs only when more than one actor exists, so a lone actor is never dropped here.
      */
     public static void updateEnemies() {
         clearRemovalIndices();
         if (actors != null && actors.length > 1) {
             int i = 0;
             while (i < actors.length) {
                 if ((!actors[i].isBusy() && actors[i].parked && actors[i].isOffScreen()) || actors[i].dying) {
                     removalIndices[removalCount] = i;
                     ++removalCount;
                 }
                 ++i;
             }
         }
         if (removalCount <= 0) {
             return;
         }
         // When every actor is marked the pool is released entirely and actors becomes null.
         if (removalCount >= actors.length) {
             releaseActors(true);
             releaseActors(false);
             return;
         }
         // removalIndices holds ascending indices, so one pointer walks them in step with j; the
         // -1 after the last never matches.
         actorBuffer = new Audio[actors.length - removalCount];
         int kept = 0;
         int removed = 0;
         int j = 0;
         while (j < actors.length) {
             if (j == removalIndices[removed]) {
                 ++removed;
             }
             else {
                 actorBuffer[kept] = actors[j];
                 ++kept;
             }
             ++j;
         }
         actors = new Audio[actorBuffer.length];
         int k = 0;
         while (k < actorBuffer.length) {
             actors[k] = actorBuffer[k];
             ++k;
         }
         releaseActors(true);
     }

     /**
      * true drops only the spare buffer; false releases each live actor and sets actors to null.
      */
     public static void releaseActors(final boolean bufferOnly) {
         if (bufferOnly) {
             if (actorBuffer != null) {
                 int i = 0;
                 while (i < actorBuffer.length) {
                     actorBuffer[i] = null;
                     ++i;
                 }
                 actorBuffer = null;
             }
         }
         else if (actors != null) {
             int j = 0;
             while (j < actors.length) {
                 actors[j].release();
                 actors[j] = null;
                 ++j;
             }
             actors = null;
         }
     }

     /**
      * Types 0 and below add no pickup, while addMessage below accepts type 0 and rejects only
      * negatives.
      */
     public static void addEmitter(final int type, final int x, final int y) {
         if (type <= 0) {
             return;
         }
         if (emitters == null) {
             (emitters = new HomingItem[1])[0] = new HomingItem(type, x, y);
             return;
         }
         emitterBuffer = new HomingItem[emitters.length + 1];
         int i = 0;
         while (i < emitters.length) {
             emitterBuffer[i] = emitters[i];
             ++i;
         }
         emitterBuffer[emitterBuffer.length - 1] = new HomingItem(type, x, y);
         emitters = new HomingItem[emitterBuffer.length];
         int j = 0;
         while (j < emitterBuffer.length) {
             emitters[j] = emitterBuffer[j];
             ++j;
         }
         releaseEmitters(true);
     }

     public static void addMessage(final int type, final int x, final int y) {
         if (type < 0) {
             return;
         }
         if (messages == null) {
             (messages = new GameUnit[1])[0] = new GameUnit(type, x, y);
             return;
         }
         messageBuffer = new GameUnit[messages.length + 1];
         int i = 0;
         while (i < messages.length) {
             messageBuffer[i] = messages[i];
             ++i;
         }
         messageBuffer[messageBuffer.length - 1] = new GameUnit(type, x, y);
         messages = new GameUnit[messageBuffer.length];
         int j = 0;
         while (j < messageBuffer.length) {
             messages[j] = messageBuffer[j];
             ++j;
         }
         releaseMessages(true);
     }

     public static void addEffect(final Audio owner, final int mode, final int type, final int x, final int y, final int speed, final int angle, final int power) {
         // Java's remainder keeps the sign: 400 becomes 40, and -30 stays -30.
         final int normalizedAngle = angle % 360;
         if (effects == null) {
             (effects = new Unit[1])[0] = new Unit(owner, mode, type, x, y, speed, normalizedAngle, power);
             return;
         }
         effectBuffer = new Unit[effects.length + 1];
         int i = 0;
         while (i < effects.length) {
             effectBuffer[i] = effects[i];
             ++i;
         }
         effectBuffer[effectBuffer.length - 1] = new Unit(owner, mode, type, x, y, speed, normalizedAngle, power);
         effects = new Unit[effectBuffer.length];
         int j = 0;
         while (j < effectBuffer.length) {
             effects[j] = effectBuffer[j];
             ++j;
         }
         releaseEffects(true);
     }

     private static void clearRemovalIndices() {
         // Every slot is reset to -1 so a compaction loop never matches a stale index left by an
         // earlier pass.
         removalCount = 0;
         int i = 0;
         while (i < removalIndices.length) {
             removalIndices[i] = -1;
             ++i;
         }
     }

     public static void pruneItems() {
         clearRemovalIndices();
         // Pickups that left the screen or expired are dropped; as with enemies, a lone pickup is
         // kept.
         if (emitters != null && emitters.length > 1) {
             int i = 0;
             while (i < emitters.length) {
                 if (!emitters[i].isOnScreen() || emitters[i].expired) {
                     removalIndices[removalCount] = i;
                     ++removalCount;
                 }
                 ++i;
             }
         }
         if (removalCount <= 0) {
             return;
         }
         if (removalCount >= emitters.length) {
             releaseEmitters(true);
             releaseEmitters(false);
             return;
         }
         emitterBuffer = new HomingItem[emitters.length - removalCount];
         int kept = 0;
         int removed = 0;
         int j = 0;
         while (j < emitters.length) {
             if (j == removalIndices[removed]) {
                 ++removed;
             }
             else {
                 emitterBuffer[kept] = emitters[j];
                 ++kept;
             }
             ++j;
         }
         emitters = new HomingItem[emitterBuffer.length];
         int k = 0;
         while (k < emitterBuffer.length) {
             emitters[k] = emitterBuffer[k];
             ++k;
         }
         releaseEmitters(true);
     }

     public static void pruneMessages() {
         clearRemovalIndices();
         // Ground objects are dropped once they are no longer visible; a lone one is kept.
         if (messages != null && messages.length > 1) {
             int i = 0;
             while (i < messages.length) {
                 if (!messages[i].isVisibleOnScreen()) {
                     removalIndices[removalCount] = i;
                     ++removalCount;
                 }
                 ++i;
             }
         }
         if (removalCount <= 0) {
             return;
         }
         if (removalCount >= messages.length) {
             releaseMessages(true);
             releaseMessages(false);
             return;
         }
         messageBuffer = new GameUnit[messages.length - removalCount];
         int kept = 0;
         int removed = 0;
         int j = 0;
         while (j < messages.length) {
             if (j == removalIndices[removed]) {
                 ++removed;
             }
             else {
                 messageBuffer[kept] = messages[j];
                 ++kept;
             }
             ++j;
         }
         messages = new GameUnit[messageBuffer.length];
         int k = 0;
         while (k < messageBuffer.length) {
             messages[k] = messageBuffer[k];
             ++k;
         }
         releaseMessages(true);
     }

     public static void pruneEffects() {
         clearRemovalIndices();
         if (effects != null && effects.length > 1) {
             int i = 0;
             while (i < effects.length) {
                 if (effects[i] != null && effects[i].isExpired()) {
                     // Marking stops when the 150 slots are full; the rest are left for a later
                     // pass.
                     if (removalCount > removalIndices.length - 1) {
                         break;
                     }
                     removalIndices[removalCount] = i;
                     ++removalCount;
                 }
                 ++i;
             }
         }
         removeCollectedEffects();
     }

     /**
      * Shared by pruneEffects and removeEffectAt; it removes the shots listed in removalIndices
      * and sets effects to null when all are removed.
      */
     private static void removeCollectedEffects() {
         if (removalCount <= 0) {
             return;
         }
         if (removalCount >= effects.length) {
             releaseEffects(true);
             releaseEffects(false);
             return;
         }
         effectBuffer = new Unit[effects.length - removalCount];
         int kept = 0;
         int removed = 0;
         int j = 0;
         while (j < effects.length) {
             if (j == removalIndices[removed]) {
                 ++removed;
             }
             else {
                 effectBuffer[kept] = effects[j];
                 ++kept;
             }
             ++j;
         }
         effects = new Unit[effectBuffer.length];
         int k = 0;
         while (k < effectBuffer.length) {
             effects[k] = effectBuffer[k];
             ++k;
         }
         releaseEffects(true);
     }

     /**
      * Removes one shot by index through the shared removal list, which it clears first.
      */
     public static void removeEffectAt(final int index) {
         if (index < 0) {
             return;
         }
         if (removalIndices == null) {
             return;
         }
         clearRemovalIndices();
         removalIndices[removalCount] = index;
         ++removalCount;
         removeCollectedEffects();
     }

     /**
      * Removes every shot whose owner type is not 1. After a removal i is stepped back so the shot
      * that moved into that slot is checked; removing the last shot nulls effects, which ends the
      * loop.
      */
     public static void removeNonPersistentEffects() {
         if (effects != null) {
             if (effects.length <= 1) {
                 return;
             }
             int i = 0;
             while (effects != null && i < effects.length) {
                 if (effects[i] != null && Audio.typeOf(effects[i].owner.typeId) != 1) {
                     removeEffectAt(i--);
                 }
                 ++i;
             }
         }
     }

     /**
      * On the live pool each shot's path is cleared before it is dropped.
      */
     public static void releaseEffects(final boolean bufferOnly) {
         if (bufferOnly) {
             if (effectBuffer != null) {
                 int i = 0;
                 while (i < effectBuffer.length) {
                     effectBuffer[i] = null;
                     ++i;
                 }
                 effectBuffer = null;
             }
         }
         else if (effects != null) {
             int j = 0;
             while (j < effects.length) {
                 if (effects[j] != null) {
                     effects[j].clearPath();
                     effects[j] = null;
                 }
                 ++j;
             }
             effects = null;
         }
     }

     public static void releaseEmitters(final boolean bufferOnly) {
         if (bufferOnly) {
             if (emitterBuffer != null) {
                 int i = 0;
                 while (i < emitterBuffer.length) {
                     emitterBuffer[i] = null;
                     ++i;
                 }
                 emitterBuffer = null;
             }
         }
         else if (emitters != null) {
             int j = 0;
             while (j < emitters.length) {
                 emitters[j] = null;
                 ++j;
             }
             emitters = null;
         }
     }

     public static void releaseMessages(final boolean bufferOnly) {
         if (bufferOnly) {
             if (messageBuffer != null) {
                 int i = 0;
                 while (i < messageBuffer.length) {
                     messageBuffer[i] = null;
                     ++i;
                 }
                 messageBuffer = null;
             }
         }
         else if (messages != null) {
             int j = 0;
             while (j < messages.length) {
                 messages[j] = null;
                 ++j;
             }
             messages = null;
         }
     }

     /**
      * Asks for frame 4 at each of the twelve zigzag values, the same set the flash in
      * drawTransition cycles through.
      */
     public static void drawProgressIcons() {
         for (int i = 0; i < 12; ++i) {
             Resources.images.getFrame(4, (byte)(-1), zigzagOffset(i));
         }
     }

     // rises from 50 to 100 over six steps, then falls back, repeating every 12
     private static int zigzagOffset(final int step) {
         final int phase;
         int offset;
         // Step 5 gives 100, step 6 also 100, step 8 gives 50 + 10 * 3 = 80, so the peak is held
         // for two steps.
         if ((phase = step % 12) < 6) {
             offset = 50 + phase * 10;
         }
         else {
             offset = 50 + 10 * (11 - phase);
         }
         return offset;
     }

     /**
      * Draws the active banner or flash over the play screen; updateTransition advances it.
      */
     public static void drawTransition() {
         if (!transitionActive) {
             return;
         }
         switch (transitionType) {
             case 1:
             case 2:
             case 3: {
                 int panelX = 0;
                 int panelWidth = 0;
                 int iconY = -5;
                 Image image = null;
                 switch (transitionType) {
                     case 1: {
                         image = Resources.images.getImage(5);
                         panelWidth = 30 + image.getWidth();
                         break;
                     }
                     case 2: {
                         image = Resources.images.getImage(7);
                         panelWidth = 30 + image.getWidth();
                         break;
                     }
                     case 3: {
                         image = Resources.images.getImage(6);
                         panelWidth = 30 + image.getWidth();
                         // The bomb icon sits 14 pixels below the panel's bottom line instead of 5
                         // above it.
                         iconY = 14;
                         break;
                     }
                 }
                 switch (transitionPhase) {
                     case 1:
                     case 3: {
                         // Slides by quarter widths: a 130-pixel panel has quarter 32, so wipeStep
                         // 2 puts it at -130 + 64 = -66, and step 0 keeps it fully off the left
                         // edge.
                         panelX = -panelWidth + panelWidth / 4 * wipeStep;
                         break;
                     }
                     case 2: {
                         panelX = 0;
                         break;
                     }
                 }
                 int i = 0;
                 // The tile image is repeated within a clip that stops one tile short of the
                 // panel's right end, leaving room for the right cap.
                 Draw.graphics.setClip(panelX, 0, panelWidth - Resources.images.getImage(9).getWidth(), 640);
                 while (i < panelWidth / Resources.images.getImage(9).getWidth()) {
                     Draw.graphics.drawImage(Resources.images.getImage(9), panelX + Resources.images.sheet.getWidth() * i, 400, Graphics.BOTTOM | Graphics.LEFT);
                     ++i;
                 }
                 // The full 360 by 640 screen clip is restored before the caps and icon are drawn.
                 Draw.graphics.setClip(0, 0, 360, 640);
                 Draw.graphics.drawImage(Resources.images.getImage(10), panelX, 400 - Resources.images.getImage(10).getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                 Draw.graphics.drawImage(Resources.images.getImage(8), panelX + panelWidth - 2, 400, Graphics.BOTTOM | Graphics.RIGHT);
                 Draw.graphics.drawImage(image, panelX + 15, iconY + 400, Graphics.BOTTOM | Graphics.LEFT);
                 break;
             }
             case 4: {
                 // The flash is centered on the screen at 180, 320 and pulses in size with the
                 // zigzag.
                 Draw.graphics.drawImage(Resources.images.getFrame(4, (byte)(-1), zigzagOffset(transitionFrame)), 180, 320, Graphics.HCENTER | Graphics.VCENTER);
                 break;
             }
         }
     }

     public static void updateTransition() {
         if (!transitionActive) {
             return;
         }
         if (transitionType == 4) {
             // The flash lasts 30 frames, then the image cache is flushed.
             if (++transitionFrame >= 30) {
                 transitionActive = false;
                 transitionFrame = 0;
                 Resources.images.flush();
             }
         }
         else {
             switch (transitionPhase) {
                 case 1: {
                     // Four frames slide the banner in (wipeStep 0 to 4), then the hold phase
                     // begins.
                     if (++wipeStep >= 4) {
                         transitionFrame = 0;
                         transitionPhase = 2;
                         break;
                     }
                     break;
                 }
                 case 2: {
                     // A banner holds 200 frames; the bomb banner holds 99999, so it usually ends
                     // only through endTransitionIfType(3).
                     if (++transitionFrame > ((transitionType == 3) ? 99999 : 200)) {
                         transitionFrame = 0;
                         transitionPhase = 3;
                         break;
                     }
                     break;
                 }
                 case 3: {
                     // The slide-out runs wipeStep back down and ends the banner when it passes 0.
                     if (--wipeStep < 0) {
                         transitionActive = false;
                         transitionFrame = 0;
                         break;
                     }
                     break;
                 }
             }
         }
     }

     /**
      * Jumps straight to the slide-out when the given banner type is showing; if it is still
      * sliding in, it slides out from its current position.
      */
     public static void endTransitionIfType(final int type) {
         if (!transitionActive) {
             return;
         }
         if (type != transitionType) {
             return;
         }
         transitionPhase = 3;
     }

     public static void updateItems() {
         if (emitters == null) {
             return;
         }
         if (emitters.length < 1) {
             return;
         }
         int i = 0;
         while (i < emitters.length) {
             if (emitters[i] != null) {
                 emitters[i].update();
             }
             ++i;
         }
     }

     public static void updateMessages() {
         if (messages == null) {
             return;
         }
         if (messages.length < 1) {
             return;
         }
         int i = 0;
         while (i < messages.length) {
             if (messages[i] != null) {
                 messages[i].update();
             }
             ++i;
         }
     }

     /**
      * Two passes split the shots by owner: those of type-1 owners and all others, so they can be
      * drawn on different layers.
      */
     public static void drawBullets(final boolean persistent) {
         if (Audio.paused) {
             return;
         }
         if (effects == null) {
             return;
         }
         if (effects.length < 1) {
             return;
         }
         int i = 0;
         while (i < effects.length) {
             if (effects[i] != null) {
                 final boolean ownerPersistent = Audio.typeOf(effects[i].owner.typeId) == 1;
                 if (persistent && ownerPersistent) {
                     effects[i].render();
                 }
                 if (!persistent && !ownerPersistent) {
                     effects[i].render();
                 }
             }
             ++i;
         }
     }

     public static void updateBullets() {
         if (effects == null) {
             return;
         }
         if (effects.length < 1) {
             return;
         }
         int i = 0;
         while (i < effects.length) {
             if (effects[i] != null) {
                 // Each shot moves first, then runs its spawn update.
                 effects[i].move();
                 effects[i].updateSpawn();
             }
             ++i;
         }
     }

     public static void updateEnemyShots() {
         if (effects == null) {
             return;
         }
         if (effects.length < 1) {
             return;
         }
         int i = 0;
         while (i < effects.length) {
             if (effects[i] != null) {
                 effects[i].attackNearby();
             }
             ++i;
         }
         // Reset after the pass so the next frame's attack checks count from zero.
         Unit.checkCount = 0;
     }
    
}
