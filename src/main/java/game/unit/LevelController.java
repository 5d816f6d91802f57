package game.unit;

import app.GameConfig;
import app.Assets;
import app.data.DataTable;
import st.screen.MissionScreen;
import st.screen.TextDialog;
import app.sound.GameCanvas;
import app.sprite.SpriteFrame;
import javax.microedition.lcdui.Image;

public final class LevelController {

    public static int stageIndex;
    private static int[] stageTimers;
    private static boolean[] stageActive;
    private static boolean[] stageSpawned;
    private static boolean[] stageSoundPlayed;
    private static boolean[] stageEventDone;
	private static int TIMER_INFINITE = 99999;
	private static int SHORT_DELAY = 30;
	private static int MEDIUM_DELAY = 50;
	private static int LONG_DELAY = 80;
    public static Unit[] effects;
    private static Unit[] effectBuffer;
    public static World[] actors;
    private static World[] actorBuffer;
    private static Enemy[] emitters;
    private static Enemy[] emitterBuffer;
    public static GameUnit[] messages;
    private static GameUnit[] messageBuffer;
    private static boolean introPlayed;
    private static boolean shieldActive;
    private static boolean speedBoostActive;
    private static boolean freezeActive;
    private static World[] targetActors = new World[2];
    public static StatusBar[] targetHealthBars = new StatusBar[2];
    private static int bossTriggerDistance;
    private static boolean pendingAlert;
    private static int elapsedTicks;
    private static int firstActiveStage;
    private static boolean stopSpawning;
    private static int spawnOffsetX;
    private static int spawnOffsetY;
    public static boolean pendingStart = true;
        public static int levelOffset = 0;
        public static boolean bossActive;
        private static boolean hasFinalStage;
        public static boolean levelComplete;
        private static boolean exitTriggered;
        private static int[] removalIndices = new int[150];
        private static int removalCount;

        private static int transitionFrame;
        private static int wipeStep;
        private static int transitionType;
        private static boolean transitionActive;
        private static int transitionPhase;
    public static boolean autoAdvance;
    
    private static void updateVisibilityFlags() {
		World.showGroupA = GameConfig.ScoreState.getIndex() > 0 || shieldActive
				|| MissionScreen.isHidden();
		World.showGroupB = GameConfig.ScoreState.getIndex() > 0
				|| speedBoostActive || MissionScreen.isHidden();
		World.showGroupC = GameConfig.ScoreState.getIndex() >= 2 || freezeActive
				|| MissionScreen.isHidden();
	}
    
    public static void startLevel(int levelIdx) {
		GameConfig.musicId = 5;
		levelOffset = 0;
		pendingStart = false;
		autoAdvance = false;
		freezeActive = false;
		shieldActive = false;
		speedBoostActive = false;
		updateVisibilityFlags();
		GameConfig.hudEnabled = true;
		levelComplete = false;
		GameConfig.resetSession();
		Assets.bonus = 0;
		GameConfig.resultCode = 0;
		World.levelKills = 0;
		exitTriggered = false;
		hasFinalStage = false;
		StatTable.load(levelIdx);
		stageTimers = new int[StatTable.ids.length];
		stageActive = new boolean[StatTable.ids.length];
		stageSpawned = new boolean[StatTable.ids.length];
		stageSoundPlayed = new boolean[StatTable.ids.length];
		stageEventDone = new boolean[StatTable.ids.length];
		firstActiveStage = 0;
		GameConfig.stageId = DataTable.stageTitles[levelIdx];
		Assets.comboCount = 0;
		Assets.levelTimer = 0;
		elapsedTicks = 0;
		stopSpawning = false;
		bossActive = false;
		releaseEffects(true);
		releaseActors(true);
		releaseMessages(true);
		releaseEmitters(true);
		releaseEffects(false);
		releaseActors(false);
		releaseMessages(false);
		releaseEmitters(false);
		introPlayed = false;
		Assets.killCount = 0;
		clearActorStates();
		World.spawnLocked = false;
		pendingAlert = false;
		// only the first stage with width 2 is checked
		 for (int i = 0; i < StatTable.ids.length; i ++) {
	            if (StatTable.widths[i] == 2 && World.worldRank < 6) {
	                if (Assets.screenNav.isLocked(3) || MissionScreen.isHidden()) {
	                    StatTable.widths[i] = 0;
	                    break;
	                }
	                pendingAlert = true;
	                break;
	            }
	        }
		bossTriggerDistance = -1;
		for (int i = 0; i < StatTable.ids.length; i++) {
			if (World.typeOf(StatTable.getId(i)) == 3
					&& bossTriggerDistance < 0)
				bossTriggerDistance = StatTable.speeds[i];
		}
		targetActors[0] = null;
		targetActors[1] = null;
		targetHealthBars[0] = null;
		targetHealthBars[1] = null;
		SpriteFrame.reset();
	}
    
    public static void updateHudPanels() {
		for (int i = 0; i < targetHealthBars.length; ++i) {
			if (targetHealthBars[i] != null) {
				targetHealthBars[i].draw();
			}
		}
	}
    
    public static void tickHudPanels() {
		for (int i = 0; i < targetHealthBars.length; ++i) {
			if (targetHealthBars[i] != null) {
				targetHealthBars[i].tick();
				if (targetActors[i].attacking
						&& targetHealthBars[i].getState() != 1) {
					targetHealthBars[i].setValue(targetActors[i].maxHealth);
					targetHealthBars[i].setState(2);
				}
				if (targetActors[i].finishing && !targetActors[i].isAlive()) {
					targetHealthBars[i].setState(0);
				}
			}
		}
	}
    
    public static void clearActorStates() {
		GameConfig.PlayerState.resetInventory();
		GameConfig.PlayerState.clearSlots();
		GameConfig.PlayerState.refillAmmo();
		GameConfig.PlayerState.rewind();
		World.lastActor = 0;
	}
    
    public static void resetActorLists() {
		releaseEffects(false);
		releaseActors(false);
		releaseMessages(false);
		releaseEmitters(false);
		releaseEffects(true);
		releaseActors(true);
		releaseMessages(true);
		releaseEmitters(true);
	}
    
    public static void handleInput(int type) {
		switch (GameConfig.ScoreState.getCurrent().getKind()) {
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
		Assets.killCount++;
	}
    
    private static void scrollSpawnOffset(World actor,
			boolean isHorizOrVert, int sizeWeight) {
		if (actor.xBounds[0] < 0) {
			spawnOffsetX -= actor.getWidth() * (isHorizOrVert ? 10 : sizeWeight)
					/ 10;
		} else if (actor.xBounds[0] > 240) {
			spawnOffsetX += actor.getWidth() * (isHorizOrVert ? 10 : sizeWeight)
					/ 10;
		} else if (actor.yBounds[0] < 0) {
			spawnOffsetY -= actor.getHeight()
					* (isHorizOrVert ? 10 : sizeWeight) / 10;
		} else if (actor.yBounds[0] > 320) {
			spawnOffsetY += actor.getHeight()
					* (isHorizOrVert ? 10 : sizeWeight) / 10;
		}
	}

     public static void updateLevel() {
            if (Assets.levelTimer == 300 && Assets.screenId == 6
                            && GameConfig.difficulty == 1 && GameConfig.ScoreState.checkSlot(0)
                            && GameConfig.ScoreState.isLast()) {
                    Assets.finalStageReached = true;
                    Assets.screenNav.goTo(Assets.nextScreen);
            }
         Assets.levelTimer++;
         if (pendingStart) {
             releaseActors(false);
             addActor(50 + levelOffset);
             final int actorWidth = UnitDataCache.getSize(levelOffset)[0];
             actors[actors.length - 1].placeAt(actorWidth, -actors[actors.length - 1].getHeight() / 2);
             pendingStart = false;
             return;
         }
         if (Assets.screenId == 8) {
			return;
		}
         if (stopSpawning) {
             return;
         }
         if (bossTriggerDistance > 0
                 && bossTriggerDistance == elapsedTicks - 5) {
             for (int i = 0; i < actors.length; ++i) {
                 if (World.typeOf(actors[i].typeId) == 3) {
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
             int secondTarget = 0;
             if (targetActors[1] != null) {
                 secondTarget = 1;
                 targetHealthBars[1] = new StatusBar(125, 35, 100, targetActors[1].health);
                 targetHealthBars[1].setValue(targetActors[1].health);
                 targetHealthBars[1].setState(1);
             }
             if (targetActors[0] != null) {
                 targetHealthBars[0] = new StatusBar(15, 35,
                		 secondTarget != 0 ? 100 : 210, targetActors[0].health);
                 targetHealthBars[0].setValue(targetActors[0].health);
                 targetHealthBars[0].setState(1);
             }
         }
         boolean firstStagePending = true;
         for (int i = 0; i < StatTable.ids.length && StatTable.speeds[i] >= 0; ++i) {
             if (elapsedTicks >= StatTable.speeds[i]
                     && (elapsedTicks <= StatTable.hitPoints[i]
                     || StatTable.hitPoints[i] <= 0
                     && i == StatTable.ids.length - 1)) {
                 if (i >= firstActiveStage && firstStagePending) {
                     firstActiveStage = i;
                     firstStagePending = false;
                 }
                 if (StatTable.maxCounts[i] >= 0 && !stageSpawned[i]) {
                     stageSpawned[i] = true;
                     if (StatTable.maxCounts[i] == 5) {
                         final int messageCount = GameCanvas.randomInt(1, 4);
                         int fromLeft;
                         if (StatTable.grids[i][0] < 120) {
                             fromLeft = 1;
                         } else {
                             fromLeft = 0;
                         }
                         final int stepX = 25 * GameCanvas.sine(fromLeft != 0 ? 345 : 210) / 1024;
                         final int stepY = 25 * GameCanvas.cosine(fromLeft != 0 ? 345 : 210) / 1024;
                         for (int j = 0; j < messageCount; ++j) {
                             addMessage(StatTable.maxCounts[i], StatTable.grids[i][0] + j * stepX, StatTable.grids[i][1] + j * stepY);
                         }
                     }
                     else {
                         addMessage(StatTable.maxCounts[i], StatTable.grids[i][0], StatTable.grids[i][1]);
                     }
                 }
                 if (StatTable.levels[i] >= 0 && GameConfig.musicId != StatTable.levels[i]) {
                     GameConfig.musicId = StatTable.levels[i];
                 }
                 if (!GameConfig.ScoreState.getSlots()[GameConfig.ScoreState.getIndex()].isDone() && StatTable.cooldowns[i] >= 0 && !stageSoundPlayed[i] && StatTable.getId(i) >= 0) {
                     MissionScreen.showDialog(StatTable.cooldowns[i], true);
                     stageSoundPlayed[i] = true;
                 }
                 if (StatTable.priorities[i] >= 0 && !stageEventDone[i] && (!MissionScreen.isHidden() || StatTable.priorities[i] == 4)) {
                     final int eventType = StatTable.priorities[i];
                     switch (eventType) {
                         case 1: {
                             shieldActive = true;
                             World.applyItem(GameConfig.ScoreState.getUnitAt(GameConfig.ScoreState.getIndex()));
                             break;
                         }
                         case 2: {
                             freezeActive = true;
                             break;
                         }
                         case 3: {
                             speedBoostActive = true;
                             World.applyItem(GameConfig.ScoreState.getUnitAt(GameConfig.ScoreState.getIndex()));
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
                 if (!stageActive[i]) {
                     if (StatTable.costBonuses[i] == -1) {
                         Scroller.reset();
                         Scroller.clear();
                     }
                     else {
                         Scroller.setTrack(StatTable.costBonuses[i]);
                         Scroller.setSpeed(StatTable.costBonuses[i]);
                     }
                     int initialOffset = 0;
                     spawnOffsetY = initialOffset;
                     spawnOffsetX = initialOffset;
                     // one randomly chosen actor of the stage receives the stage width
                     int markedIndex = -1;
                     if (StatTable.widths[i] != 0) {
                         markedIndex = GameCanvas.randomInt(0, StatTable.costs[i] - 1);
                     }
                     for (int k = 0; k < StatTable.costs[i]; ++k) {
                         if (World.typeOf(StatTable.getId(i)) == 3) {
                             spawnOffsetY = -70;
                         }
                         if (i == StatTable.ids.length) {
                             stopSpawning = true;
                         }
                         addActor(StatTable.ids[i] + levelOffset);
                         if (World.typeOf(StatTable.ids[i]) == 3) {
                             if (!introPlayed) {
                                 Assets.playTrack(GameConfig.sessionType);
                                 introPlayed = true;
                             }
                             bossActive = true;
                             final int bossX = UnitDataCache.getSize(StatTable.getId(i) - 50)[0];
                             actors[actors.length - 1].placeAt(bossX, -actors[actors.length - 1].getHeight() / 2);
                         }
                         else {
                             if (StatTable.costBonuses[i] == -1) {
                                 Scroller.reset();
                                 Scroller.clear();
                             }
                             actors[actors.length - 1].moveBy(StatTable.heights[i], spawnOffsetX, spawnOffsetY);
                             scrollSpawnOffset(actors[actors.length - 1], true, StatTable.sizes[i]);
                             actors[actors.length - 1].moveBy(StatTable.heights[i], spawnOffsetX, spawnOffsetY);
                             scrollSpawnOffset(actors[actors.length - 1], false, StatTable.sizes[i]);
                             if (StatTable.values[i] != -1) {
                                 final int attachX = FontManager.offsets[actors[actors.length - 1].typeId - 9][0];
                                 int attachY;
                                 if (FontManager.mirrored[actors[actors.length - 1].typeId - 9] && actors[actors.length - 1].flipped) {
                                     attachY = -FontManager.offsets[actors[actors.length - 1].typeId - 9][1];
                                 }
                                 else {
                                     attachY = FontManager.offsets[actors[actors.length - 1].typeId - 9][1];
                                 }
                                 actors[actors.length - 1].attach(StatTable.values[i], 0, 100, attachX, attachY, FontManager.scales[actors[actors.length - 1].typeId - 9], StatTable.spawnDelays[i]);
                                 actors[actors.length - 1].attachments[0].setDuration(999);
                                 actors[actors.length - 1].attachments[0].start();
                             }
                         }
                         if (k == markedIndex) {
                             actors[actors.length - 1].assignedWidth = StatTable.widths[i];
                         }
                     }
                     stageActive[i] = true;
                     switch (StatTable.rewards[i]) {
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
         ++elapsedTicks;
         for (int l = firstActiveStage; l < StatTable.ids.length; ++l) {
             if (stageActive[l]) {
                 if (stageTimers[l] == TIMER_INFINITE) {
                     boolean stageCleared = true;
                     if (actors != null) {
                         for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
                             if (actors[actorIdx].stageIndex == l && !actors[actorIdx].dying && !actors[actorIdx].isIdle()) {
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
                     final int[] timers = stageTimers;
                     final int timerIndex = l;
                     --timers[timerIndex];
                     if (stageTimers[l] < 0) {
                         stageActive[l] = false;
                     }
                 }
             }
         }
         if (StatTable.hitPoints[StatTable.ids.length - 1] > 0) {
             if (elapsedTicks <= StatTable.hitPoints[StatTable.ids.length - 1] + 10) {
                 return;
             }
         }
         else if (elapsedTicks <= StatTable.hitPoints[StatTable.ids.length - 2] + 10) {
             return;
         }
         hasFinalStage = (StatTable.ids[StatTable.ids.length - 1] < 0);
         if (elapsedTicks >= (!hasFinalStage ? StatTable.hitPoints[StatTable.ids.length - 1] : StatTable.hitPoints[StatTable.ids.length - 2])) {
             for (int stageIdx = 0; stageIdx < StatTable.ids.length; ++stageIdx) {
                 if (World.typeOf(StatTable.getId(stageIdx)) == 3) {
                     bossActive = true;
                 }
             }
             levelComplete = true;
             if (actors != null && actors.length > 0) {
                 if (bossActive) {
                     for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
                         if (World.typeOf(actors[actorIdx].typeId) == 3 && !actors[actorIdx].dying) {
                             levelComplete = false;
                         }
                     }
                 }
                 else {
                     for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
                         if (actors[actorIdx].stageIndex == (hasFinalStage ? (StatTable.ids.length - 2) : (StatTable.ids.length - 1)) && !actors[actorIdx].dying) {
                             levelComplete = false;
                         }
                     }
                 }
             }
             if (!levelComplete) {
                 return;
             }
             if (hasFinalStage && !stageSoundPlayed[StatTable.ids.length - 1] && !GameConfig.ScoreState.getSlots()[GameConfig.ScoreState.getIndex()].isDone()) {
                 stageSoundPlayed[StatTable.ids.length - 1] = true;
                 MissionScreen.showDialog(StatTable.cooldowns[StatTable.ids.length - 1], true);
                 return;
             }
             if (!pendingAlert || autoAdvance) {
                 if (!exitTriggered && !TextDialog.isActive()) {
                     if (GameConfig.ScoreState.checkSlot(0) && !Assets.hintShown) {
                         if (!Assets.hasNextLevel()) {
                             Assets.finalStageReached = true;
                             Assets.screenNav.goTo(0);
                         }
                         return;
                     }
                     finishLevel();
                 }
             }
         }
     }

     public static void finishLevel() {
			if (TextDialog.isActive()) {
				return;
			}
			if (World.remainingLives <= 0) {
				++World.failCount;
			}
			releaseEffects(false);
			exitTriggered = true;
			if (!GameConfig.ScoreState.getSlots()[GameConfig.ScoreState.getIndex()].isDone()) {
				GameConfig.ScoreState.getSlots()[GameConfig.ScoreState.getIndex()].setDone(true);
				if (GameConfig.sessionType == 0) {
					GameConfig.ScoreState.setNextScreen(98);
				} else {
					GameConfig.ScoreState.getCurrent().setKind(
							Assets.playerFlags.isActive() ? 2
									: GameConfig.ScoreState.getCurrent().getLevel());
					if (Assets.playerFlags.isActive()) {
						GameConfig.ScoreState.setNextScreen(98);
					} else {
						GameConfig.ScoreState.setNextScreen(99);
					}
				}
			} else {
				GameConfig.ScoreState.getCurrent().setKind(
						Assets.playerFlags.isActive() ? 2
								: GameConfig.ScoreState.getCurrent().getLevel());
				GameConfig.ScoreState.setNextScreen(98);
			}
		}
     public static void updateMessages(final boolean vehicles) {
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

     public static void drawEmitters() {
         if (GameConfig.skipUpdates) {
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
             emitters[i].render();
             ++i;
         }
     }

     public static void updateActors(final boolean activeOnly) {
         if (GameConfig.skipUpdates) {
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
             if (activeOnly ? (actors[i].lifeState != 0) : (actors[i].lifeState == 0)) {
                 actors[i].setSlot((byte)(-1), 100, true);
                 actors[i].step();
             }
             ++i;
         }
         int j = 0;
         while (j < actors.length) {
             if (activeOnly ? (actors[j].lifeState != 0) : (actors[j].lifeState == 0)) {
                 actors[j].refresh();
             }
             ++j;
         }
     }

     public static void addActor(final int typeId) {
         World.typeOf(typeId);
         int index = typeId;
         final int actorType = typeId;
         if (actors == null) {
             (actors = new World[1])[0] = new World(actorType);
             return;
         }
         actorBuffer = new World[actors.length + 1];
         int i = 0;
         while (i < actors.length) {
             actorBuffer[i] = actors[i];
             ++i;
         }
         actorBuffer[actorBuffer.length - 1] = new World(actorType);
         actors = new World[actorBuffer.length];
         index = 0;
         int k = index;
         while (k < actorBuffer.length) {
             actors[k] = actorBuffer[k];
             ++k;
         }
         releaseActors(true);
     }

     public static void removeDeadActors() {
         clearRemovalIndices();
         if (actors != null && actors.length > 1) {
             int i = 0;
             while (i < actors.length) {
                 if ((!actors[i].isBusy() && actors[i].parked && actors[i].isIdle()) || actors[i].dying) {
                     removalIndices[removalCount] = i;
                     ++removalCount;
                 }
                 ++i;
             }
         }
         if (removalCount <= 0) {
             return;
         }
         if (removalCount >= actors.length) {
             releaseActors(true);
             releaseActors(false);
             return;
         }
         actorBuffer = new World[actors.length - removalCount];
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
         actors = new World[actorBuffer.length];
         int k = 0;
         while (k < actorBuffer.length) {
             actors[k] = actorBuffer[k];
             ++k;
         }
         releaseActors(true);
     }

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

     public static void addEmitter(final int type, final int x, final int y) {
         if (type <= 0) {
             return;
         }
         if (emitters == null) {
             (emitters = new Enemy[1])[0] = new Enemy(type, x, y);
             return;
         }
         emitterBuffer = new Enemy[emitters.length + 1];
         int i = 0;
         while (i < emitters.length) {
             emitterBuffer[i] = emitters[i];
             ++i;
         }
         emitterBuffer[emitterBuffer.length - 1] = new Enemy(type, x, y);
         emitters = new Enemy[emitterBuffer.length];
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

     public static void addEffect(final World world, final int kind, final int x, final int y, final int speed, final int power, final int angle, final int duration) {
         final int normalizedAngle = angle % 360;
         if (effects == null) {
             (effects = new Unit[1])[0] = new Unit(world, kind, x, y, speed, power, normalizedAngle, duration);
             return;
         }
         effectBuffer = new Unit[effects.length + 1];
         int i = 0;
         while (i < effects.length) {
             effectBuffer[i] = effects[i];
             ++i;
         }
         effectBuffer[effectBuffer.length - 1] = new Unit(world, kind, x, y, speed, power, normalizedAngle, duration);
         effects = new Unit[effectBuffer.length];
         int j = 0;
         while (j < effectBuffer.length) {
             effects[j] = effectBuffer[j];
             ++j;
         }
         releaseEffects(true);
     }

     private static void clearRemovalIndices() {
         removalCount = 0;
         int i = 0;
         while (i < removalIndices.length) {
             removalIndices[i] = -1;
             ++i;
         }
     }

     public static void removeDeadEmitters() {
         clearRemovalIndices();
         if (emitters != null && emitters.length > 1) {
             int i = 0;
             while (i < emitters.length) {
                 if (!emitters[i].isOnScreen() || emitters[i].dead) {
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
         emitterBuffer = new Enemy[emitters.length - removalCount];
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
         emitters = new Enemy[emitterBuffer.length];
         int k = 0;
         while (k < emitterBuffer.length) {
             emitters[k] = emitterBuffer[k];
             ++k;
         }
         releaseEmitters(true);
     }

     public static void removeDeadMessages() {
         clearRemovalIndices();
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

     public static void collectDeadEffects() {
         clearRemovalIndices();
         if (effects != null && effects.length > 1) {
             int i = 0;
             while (i < effects.length) {
                 if (effects[i] != null && effects[i].isExpired()) {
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

     public static void removeEffectAt(final int index) {
         if (index < 0) {
             return;
         }
         if (removalIndices == null) {
             return;
         }
         removalCount = 0;
         removalIndices[removalCount] = index;
         ++removalCount;
         removeCollectedEffects();
     }

     public static void removeNonPersistentEffects() {
         if (effects != null) {
             if (effects.length <= 1) {
                 return;
             }
             int i = 0;
             while (i < effects.length) {
                 if (effects[i] != null && World.typeOf(effects[i].owner.typeId) != 1) {
                     removeEffectAt(i);
                 }
                 ++i;
             }
         }
     }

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

     public static void drawProgressIcons() {
         for (int i = 0; i < 12; ++i) {
             Assets.images.getFrame(4, (byte)(-1), zigzagOffset(i));
         }
     }

     // rises from 50 to 100 over six steps, then falls back, repeating every 12
     private static int zigzagOffset(final int step) {
         final int phase;
         int offset;
         if ((phase = step % 12) < 6) {
             offset = 50 + phase * 10;
         }
         else {
             offset = 50 + 10 * (11 - phase);
         }
         return offset;
     }

     public static void drawTransition() {
         if (!transitionActive) {
             return;
         }
         switch (transitionType) {
             case 1:
             case 2:
             case 3: {
                 int panelX = 0;
                 int drawX = 0;
                 int iconY = -5;
                 Image image = null;
                 switch (transitionType) {
                     case 1: {
                         image = Assets.images.getImage(5);
                         drawX = 30 + image.getWidth();
                         break;
                     }
                     case 2: {
                         image = Assets.images.getImage(7);
                         drawX = 30 + image.getWidth();
                         break;
                     }
                     case 3: {
                         image = Assets.images.getImage(6);
                         drawX = 30 + image.getWidth();
                         iconY = 14;
                         break;
                     }
                 }
                 switch (transitionPhase) {
                     case 1:
                     case 3: {
                         panelX = -drawX + drawX / 4 * wipeStep;
                         break;
                     }
                     case 2: {
                         panelX = 0;
                         break;
                     }
                 }
                 int i = 0;
                 final int panelWidth = drawX;
                 final int left = panelX;
                 GameCanvas.graphics.setClip(left, 0, panelWidth - Assets.images.getImage(9).getWidth(), 320);
                 while (i < panelWidth / Assets.images.getImage(9).getWidth()) {
                     GameCanvas.graphics.drawImage(Assets.images.getImage(9), left + Assets.images.tileImage.getWidth() * i, 200, 36);
                     ++i;
                 }
                 GameCanvas.graphics.setClip(0, 0, 240, 320);
                 GameCanvas.graphics.drawImage(Assets.images.getImage(10), left, 200 - Assets.images.getImage(10).getHeight(), 36);
                 GameCanvas.graphics.drawImage(Assets.images.getImage(8), left + panelWidth - 2, 200, 40);
                 GameCanvas.graphics.drawImage(image, panelX + 15, iconY + 200, 36);
                 break;
             }
             case 4: {
                 GameCanvas.graphics.drawImage(Assets.images.getFrame(4, (byte)(-1), zigzagOffset(transitionFrame)), 120, 160, 3);
                 break;
             }
         }
     }

     public static void updateTransition() {
         if (!transitionActive) {
             return;
         }
         if (transitionType == 4) {
             if (++transitionFrame >= 30) {
                 transitionActive = false;
                 transitionFrame = 0;
                 Assets.images.releaseImages();
             }
         }
         else {
             switch (transitionPhase) {
                 case 1: {
                     if (++wipeStep >= 4) {
                         transitionFrame = 0;
                         transitionPhase = 2;
                         break;
                     }
                     break;
                 }
                 case 2: {
                     if (++transitionFrame > ((transitionType == 3) ? 99999 : 200)) {
                         transitionFrame = 0;
                         transitionPhase = 3;
                         break;
                     }
                     break;
                 }
                 case 3: {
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

     public static void endTransitionIfType(final int type) {
         if (!transitionActive) {
             return;
         }
         if (type != transitionType) {
             return;
         }
         transitionPhase = 3;
     }

     public static void updateEmitters() {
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

     public static void tickMessages() {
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

     public static void updateEffects(final boolean persistent) {
         if (GameConfig.skipUpdates) {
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
                 final boolean ownerPersistent = World.typeOf(effects[i].owner.typeId) == 1;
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

     public static void tickEffects() {
         if (effects == null) {
             return;
         }
         if (effects.length < 1) {
             return;
         }
         int i = 0;
         while (i < effects.length) {
             if (effects[i] != null) {
                 effects[i].move();
                 effects[i].updateSpawn();
             }
             ++i;
         }
     }

     public static void renderEffects() {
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
         Unit.checkCount = 0;
     }
    
}
