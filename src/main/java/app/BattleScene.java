/*
 * Runs one battle screen as a small state machine keyed by currentState: state 1 plays the battle,
 * state 2 plays a timed animation that waits for keypresses, state 4 plays a scripted finale and
 * then drops back to state 1, and state 3 does nothing. Each frame the host calls handleInput,
 * tick and render, and calls switchState to apply a transition that requestState queued;
 * switchState also runs the leave and enter steps. Nearly all state is static and shared with the
 * rest of the game, including the hero and wingman, the weapon index, the scroll offset, the hint
 * and warning timers and the loaded background images. Ticks advance the hero and every EffectPool
 * list, while rendering layers the scrolling background, entities, hints and HUD from back to
 * front.
 */
package app;

import framework.core.text.TextFont;
import framework.core.res.ImageLoader;
import framework.core.ui.CoreHelper;
import framework.core.ui.GameCanvas;
import framework.core.ui.MessageBox;
import framework.core.media.InputToggle;
import framework.core.gfx.SpriteDrawer;
import app.ui.GameScreen;
import app.ui.PauseMenu;
import app.ui.UiAssets;
import world.EffectPool;
import world.GameConfig;

import javax.microedition.lcdui.Image;

public final class BattleScene {
   /**
    * Selects the branch taken by handleInput, tick and render: 1 battle, 2 frame animation, 4
    * finale, and 3 or any other value does nothing.
    */
   public static int currentState;
   private int prevState = -1;
   /**
    * -1 means no transition is queued; switchState consumes the value and sets it back to -1.
    */
   private int pendingState = -1;
   public static Game game;
   public static GameConfig hero;
   public static GameConfig wingman;
   /**
    * When false, switchState changes state without running the leave and enter steps and sets it
    * back to true; requestState always sets it to true.
    */
   private boolean stateReady = true;
   public static boolean exitPending;
   private static int fireDirection;
   private static int animFrame;
   public static int comboCount;
   public static int weaponIndex;
   private static boolean warningActive;
   private static int warningTimer;
   private static int waveTimer;
   private static int waveProgress;
   private static int blinkTimer;
   private static boolean inBossPhase;
   private static boolean introDone;
   private static boolean bossReady;
   /**
    * Per-level first animation frames, indexed by GameConfig.level - 1, so level must be 1 to 6
    * whenever state 2 ticks or renders in its level phase.
    */
   private static int[] LEVEL_START_TIMES = new int[]{472, 491, 499, 507, 515, 523};
   /**
    * End minus start gives the level animation length, e.g. level 1 runs 490 - 472 = 18 ticks.
    */
   private static final int[] LEVEL_END_TIMES = new int[]{490, 498, 506, 514, 522, 564};
   private static int introLength;
   private static int lastBackground;
   public static Image background;
   private static Image backgroundTop;
   private static Image backdropImage;
   public static int scrollSpeed;
   /**
    * Grows by scrollSpeed each battle or finale tick; the drawing code only uses it modulo an
    * image height, so wrapping back to small values shows no jump.
    */
   private static int scrollOffset;
   public static int backgroundId;
   private int iconFrame;
   private static int actionKind;
   private static boolean actionActive;
   private static boolean actionInit;
   private static int tickCount;
   private static int blinkPeriod;
   /**
    * Ranges 0 to 4 and is multiplied by 6, moving the bottom panel and hint by up to 24 pixels.
    */
   private static int panelOffset;
   private static boolean panelUp;
   public static int idleTicks;
   public static int frameCount;
   /**
    * One bit per aim direction the player has used; the bit number equals the arrow index given to
    * drawAimMarker, so each set bit hides that hint arrow.
    */
   public static int directionMask;
   public static boolean showHints;
   public static int hintTimer;
   private int shakeStep;
   /**
    * Starts at 20, so the first triggerAttack call vibrates at once.
    */
   private static int attackCooldown;
   private static boolean shakeEnabled;
   private static boolean shakeOn;

   static {
      // Evaluates to 471, so the intro phase of state 2 covers frames 442 to 470 and ends after
      // 471 - 442 = 29 ticks.
      introLength = LEVEL_START_TIMES[0] - 1;
      lastBackground = -1;
      scrollSpeed = 5;
      blinkPeriod = 50;
      idleTicks = 3;
      attackCooldown = 20;
   }

   /**
    * Keeps the game in a static field so the static helpers below can reach it.
    */
   public BattleScene(Game game) {
      BattleScene.game = game;
      currentState = 1;
   }

   /**
    * Applies the queued state, if any: it runs the leave step for the old state, then the enter
    * step for the new one.
    */
   public final void switchState() {
      if (this.pendingState >= 0) {
         this.prevState = currentState;
         currentState = this.pendingState;
         this.pendingState = -1;
         if (!this.stateReady) {
            this.stateReady = true;
         } else {
            // Only leaving state 2 has work, which is clearing key states; case 2 falls into
            // default and breaks.
            switch(this.prevState) {
            case 1:
               break;
            case 2:
               clearKeyStates();
            default:
               break;
            case 3:
            }

            switch(currentState) {
            case 1:
               break;
            // Entering state 2 empties the enemy and bullet lists for both flag values, stops
            // sounds and zeroes the wave counters, so the animation restarts at intro frame 442.
            // Toggle 4 is activated again after clearKeyStates has switched it off.
            case 2:
               EffectPool.clearEnemies(true);
               EffectPool.clearEnemies(false);
               EffectPool.clearBullets(true);
               EffectPool.clearBullets(false);
               shakeEnabled = false;
               CoreHelper.stopSounds();
               waveProgress = 0;
               waveTimer = 0;
               inBossPhase = false;
               introDone = false;
               bossReady = false;
               clearKeyStates();
               InputToggle.activate(4, (byte)-1, 100);
            case 3:
            default:
               break;
            }

         }
      }
   }

   private static void clearKeyStates() {
      // Any session status other than 1 raises exitPending for other code to act on; the toggles
      // are cleared either way.
      if (game.getSession().getStatus() != 1) {
         exitPending = true;
      }

      InputToggle.setActive(4, false);
      InputToggle.setActive(6, false);
      InputToggle.setActive(0, false);
      InputToggle.setActive(2, false);
      InputToggle.setActive(8, false);
      InputToggle.setActive(7, false);
      InputToggle.setActive(5, false);
   }

   /**
    * Only queues the state; nothing changes until the next switchState call.
    */
   public final void requestState(int state) {
      this.stateReady = true;
      this.pendingState = state;
   }

   public final void handleInput() {
      switch(currentState) {
      case 1:
         // No input is handled during a cutscene or while a message box is up.
         if (GameConfig.cutsceneActive || MessageBox.isShowing()) {
            return;
         }

         // While the pause menu is open, key 48 closes it, and every key, 48 included, is consumed
         // without reaching the action keys below.
         if (PauseMenu.isOpen()) {
            switch(GameCanvas.pressedKey) {
            case 48:
               PauseMenu.close();
            default:
               return;
            }
         }

         // The aim is updated before the action keys, so a skill or special fires with this
         // frame's direction.
         this.updateAim();
         switch(GameCanvas.pressedKey) {
         case -7:
            if (!GameConfig.specialEnabled) {
               return;
            }

            // Forms 5 and 6 can neither use the special nor switch weapons.
            if (hero.form == 6 || hero.form == 5) {
               return;
            }

            // An empty special starts the warning text, shown for about 30 ticks, but the code
            // below still counts the use and calls useSpecial.
            if (GameConfig.isSpecialEmpty() && !warningActive) {
               warningActive = true;
               warningTimer = 0;
            }

            setAction(1, true);
            idleTicks = 0;
            ++GameConfig.specialCount;
            hero.useSpecial();
            EffectPool.showEffect(3);
            return;
         case -6:
            // Opens screen 105 and pauses sounds; resumeSounds is called in the state 2 advance
            // path.
            game.showScreen(105);
            CoreHelper.pauseSounds();
            return;
         case -5:
         case 53:
            if (!GameConfig.skillEnabled) {
               return;
            }

            setAction(0, true);
            hero.useSkill();
            EffectPool.showEffect(1);
            return;
         case 35:
         case 42:
            return;
         case 48:
            if (PauseMenu.isOpen()) {
               PauseMenu.close();
            }

            if (GameConfig.switchEnabled) {
               if (hero.form == 6 || hero.form == 5) {
                  return;
               }

               if (GameConfig.isSpecialForm(hero.form)) {
                  return;
               }

               // count the weapons that can be cycled to
               int available = 0;
               int slot = weaponIndex;
               // Walks the five slots starting after weaponIndex and ends on weaponIndex itself,
               // so each slot is checked once; from 2 it checks 3, 4, 0, 1, 2. In stage 0 outside
               // free mode all five count as available.
               if (game.getStageIndex() != 0 || GameScreen.isFreeMode()) {
                  do {
                     ++slot;
                     slot %= 5;
                     if (game.hasWeapon(game.getProfile(), slot)) {
                        ++available;
                     }
                  } while(weaponIndex != slot);
               } else {
                  available = 5;
               }

               // Switching needs at least two usable slots.
               if (available > 1) {
                  int next;
                  if (game.getStageIndex() != 0 || GameScreen.isFreeMode()) {
                     // Steps until a slot is owned and differs from hero.form; with weaponIndex 1,
                     // owned slots {1, 3} and form 1, it skips 2 and stops on 3.
                     do {
                        ++weaponIndex;
                        next = weaponIndex % 5;
                        weaponIndex = next;
                     } while(!game.hasWeapon(game.getProfile(), next) || weaponIndex == hero.form);
                  } else {
                     // In stage 0 outside free mode ownership is ignored and the index simply
                     // wraps, 4 to 0.
                     ++weaponIndex;
                     weaponIndex %= 5;
                  }

                  hero.setForm(weaponIndex);
                  EffectPool.showEffect(2);
                  GameConfig.onWeaponSwitch();
                  setAction(2, true);
                  return;
               }
            }

            return;
         default:
            return;
         }
      case 2:
         if (MessageBox.isShowing()) {
            return;
         }

         // 268435455 means no key is pressed
         if (introDone && GameCanvas.pressedKey != 268435455) {
            // Any key after the intro ends starts the level phase, whose frames tick then counts
            // in waveProgress.
            inBossPhase = true;
         }

         // Advancing needs another key after bossReady, which tick sets only once the level frames
         // have finished, so the key that starts the level phase cannot also advance.
         if (inBossPhase && bossReady && GameCanvas.pressedKey != 268435455) {
            // On success the leftover bullets, items and enemies are cleared and the stage is
            // loaded; the final stage only sets stageFinished, and any other stage puts the hero
            // back at (160, 180) facing direction 0.
            if (game.tryAdvance(0)) {
               shakeEnabled = false;
               EffectPool.clearBullets(true);
               EffectPool.clearBullets(false);
               EffectPool.clearItems(true);
               EffectPool.clearItems(false);
               EffectPool.clearEnemies(false);
               CoreHelper.resumeSounds();
               Game.stageManager.load(Game.currentStage);
               if (game.isFinalStage()) {
                  Game.stageFinished = true;
                  return;
               }

               hero.setPosition(160, 180);
               hero.setDirection(0);
               hero.respawn();
               EffectPool.stageCleared = false;
               return;
            }

            // When tryAdvance fails, the stage is marked cleared and a return to battle is queued.
            EffectPool.stageCleared = true;
            this.requestState(1);
            return;
         }

         return;
      default:
      }
   }

   private static boolean isLeftPressed() {
      // Each helper compares heldKey, a single recorded key code, against two codes for one
      // direction.
      return GameCanvas.heldKey == -3 || GameCanvas.heldKey == 52;
   }

   private static boolean isRightPressed() {
      return GameCanvas.heldKey == -4 || GameCanvas.heldKey == 54;
   }

   private static boolean isUpPressed() {
      return GameCanvas.heldKey == -1 || GameCanvas.heldKey == 50;
   }

   private static boolean isDownPressed() {
      return GameCanvas.heldKey == -2 || GameCanvas.heldKey == 56;
   }

   private static void resetAim() {
      // Direction 0 is what the default branch of updateAim falls back to when the held key has no
      // direction.
      fireDirection = 0;
      hero.setDirection(0);
   }

   public static void clearKeyState() {
      // Sets the same no-key code that handleInput tests for and empties the held-key bitmask.
      GameCanvas.heldKey = 268435455;
      GameCanvas.heldMask = 0;
   }

   public final void updateAim() {
      // No aiming while input is locked; directionMask and the hero's direction keep their last
      // values.
      if (!GameConfig.isInputLocked()) {
         // Maps the held key to fireDirection and records its bit in directionMask; the four
         // diagonal keys count only when displayMode is 1, and any other key resets the aim.
         switch(GameCanvas.heldKey) {
         case -4:
         case 54:
            directionMask |= 64;
            fireDirection = 4;
            break;
         case -3:
         case 52:
            directionMask |= 16;
            fireDirection = 3;
            break;
         case -2:
         case 56:
            directionMask |= 256;
            fireDirection = 2;
            break;
         case -1:
         case 50:
            directionMask |= 4;
            fireDirection = 1;
            break;
         case 49:
            if (GameScreen.displayMode == 1) {
               directionMask |= 2;
               fireDirection = 5;
            }
            break;
         case 51:
            if (GameScreen.displayMode == 1) {
               directionMask |= 8;
               fireDirection = 6;
            }
            break;
         case 55:
            if (GameScreen.displayMode == 1) {
               directionMask |= 128;
               fireDirection = 7;
            }
            break;
         case 57:
            if (GameScreen.displayMode == 1) {
               directionMask |= 512;
               fireDirection = 8;
            }
            break;
         default:
            resetAim();
         }

         boolean multiKey = false;
         int pressedCount = 0;

         // Counts set bits of heldMask, e.g. a mask of 0b101 gives 2 and selects the
         // combined-direction branch.
         for(int bit = 0; bit < 32; ++bit) {
            if ((GameCanvas.heldMask >> bit & 1) > 0) {
               ++pressedCount;
            }
         }

         if (pressedCount > 1) {
            multiKey = true;
         }

         // With several keys held the paired checks are tried first, and fireDirection from the
         // switch above is the fallback.
         if (multiKey) {
            if (isLeftPressed() && isUpPressed()) {
               hero.setDirection(5);
            } else if (isLeftPressed() && isDownPressed()) {
               hero.setDirection(7);
            } else if (isRightPressed() && isUpPressed()) {
               hero.setDirection(6);
            } else if (isRightPressed() && isDownPressed()) {
               hero.setDirection(8);
            } else {
               hero.setDirection(fireDirection);
            }
         } else if (isLeftPressed()) {
            hero.setDirection(3);
         } else if (isRightPressed()) {
            hero.setDirection(4);
         } else if (isUpPressed()) {
            hero.setDirection(1);
         } else if (isDownPressed()) {
            hero.setDirection(2);
         } else if (GameCanvas.heldKey == 49 && GameScreen.displayMode == 1) {
            hero.setDirection(5);
         } else if (GameCanvas.heldKey == 51 && GameScreen.displayMode == 1) {
            hero.setDirection(6);
         } else if (GameCanvas.heldKey == 55 && GameScreen.displayMode == 1) {
            hero.setDirection(7);
         } else {
            if (GameCanvas.heldKey == 57 && GameScreen.displayMode == 1) {
               hero.setDirection(8);
            }

         }
      }
   }

   // draws one direction arrow of the aiming hint around the hero
   private static void drawAimMarker(int x, int y, int arrow) {
      // An arrow of -1 draws nothing, and arrow 5, the hero's own cell, falls to the empty
      // default.
      if (arrow >= 0) {
         x -= 10;
         int top = y + 3;
         int sideShift = 0;
         int shift = 0;
         Image sheet;
         // Image 14 holds nine equal cells side by side and arrow n uses cell n - 1; a 180-pixel
         // sheet gives 20-pixel cells, so arrow 4 starts at x 60.
         int cellWidth = (sheet = Game.battleImages.getImage(14)).getWidth() / 9;
         int cellHeight = sheet.getHeight();
         // Frame 3 of the four-frame animFrame cycle moves arrows by one pixel, so they twitch
         // once every four ticks.
         if (animFrame == 3) {
            sideShift = 1;
            shift = 1;
         }

         // Each arrow gets its own offset toward or away from the hero. The side arrows 4 and 6
         // use the cell height for horizontal placement and pass a different last argument than
         // the others.
         switch(arrow) {
         case 1:
            SpriteDrawer.drawRegion(sheet, x + (cellWidth >> 1) - 4 - shift, top + cellHeight - 11 - shift, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 33);
            return;
         case 2:
            SpriteDrawer.drawRegion(sheet, x + (cellWidth >> 1), top + cellHeight - 15 - shift, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 33);
            return;
         case 3:
            SpriteDrawer.drawRegion(sheet, x + (cellWidth >> 1) + 2 + shift, top + cellHeight - 11 - shift, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 33);
            return;
         case 4:
            SpriteDrawer.drawRegion(sheet, x + (cellHeight >> 1) - 4 - sideShift, top + cellWidth - 7, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 40);
            return;
         case 5:
         default:
            return;
         case 6:
            SpriteDrawer.drawRegion(sheet, x + (cellHeight >> 1) + 7 + sideShift, top + cellWidth - 7, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 36);
            return;
         case 7:
            SpriteDrawer.drawRegion(sheet, x + (cellWidth >> 1) - 3 - shift, top + 10 + shift, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 33);
            return;
         case 8:
            SpriteDrawer.drawRegion(sheet, x + (cellWidth >> 1), top + 15 + shift, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 33);
            return;
         case 9:
            SpriteDrawer.drawRegion(sheet, x + (cellWidth >> 1) + 2 + shift, top + 11 + shift, cellWidth * (arrow - 1), 0, cellWidth, cellHeight, 33);
         }
      }
   }

   public final void tick() {
      // Only state 2 advances its own counters here; states 1 and 4 delegate, and state 3 is idle.
      switch(currentState) {
      case 1:
         this.updateBattle();
         return;
      case 2:
         // The animation is frozen while a message box is shown.
         if (!MessageBox.isShowing()) {
            ++blinkTimer;
            if (!bossReady) {
               if (inBossPhase) {
                  ++waveProgress;
                  // The level phase ends when waveProgress reaches end minus start, e.g. level 3
                  // takes 506 - 499 = 7 ticks.
                  if (waveProgress == LEVEL_END_TIMES[GameConfig.level - 1] - LEVEL_START_TIMES[GameConfig.level - 1]) {
                     // At level 6 or above a message is shown instead of setting bossReady, so the
                     // keypress advance in handleInput stays closed.
                     if (GameConfig.level >= 6) {
                        MessageBox.show(20, "“高达战机”已经激活！请回到基地选择！", "确定", null);
                     } else {
                        bossReady = true;
                     }
                  }
               } else {
                  ++waveTimer;
                  // With introLength 471 this fires after 29 ticks.
                  if (waveTimer == introLength - 442) {
                     introDone = true;
                  }
               }
            }
         }

         return;
      case 3:
      default:
         break;
      case 4:
         this.updateFinale();
      }

   }

   public final void updateBattle() {
      // The whole battle is frozen while a message box or the pause menu is up, so every timer
      // below stops with it.
      if (!MessageBox.isShowing()) {
         if (!PauseMenu.isOpen()) {
            ++tickCount;
            // Hint arrows are hidden for good once hintTimer passes 200 ticks; only outside code
            // can reset it.
            if (++hintTimer > 200) {
               showHints = false;
            }

            ++attackCooldown;
            scrollOffset += scrollSpeed;
            hero.update();
            hero.move();
            hero.updateEffects();
            EffectPool.updateEnemies();
            EffectPool.updateSpawner();
            EffectPool.updateBullets();
            updateSprites();
            EffectPool.updateEnemyBullets();
            EffectPool.updateItems();
            EffectPool.updateExplosions();
            EffectPool.updateDebris();
            EffectPool.updatePopups();
            EffectPool.updateLasers();
            EffectPool.updateMissiles();
            EffectPool.updateFlashes();
            this.updateShake();
            if (warningActive) {
               ++warningTimer;
               if (warningTimer > 30) {
                  warningActive = false;
               }
            }

            // animFrame cycles 0, 1, 2, 3, which drawAimMarker uses for its one-pixel pulse.
            animFrame = ++animFrame % 4;
            ++frameCount;
            ++idleTicks;
            // A hero whose centre is below y 216 slides the panel down by one step per tick up to
            // 4; otherwise it slides back up to 0.
            if (hero.y + hero.getHeight() / 2 > 216) {
               panelUp = false;
            } else {
               panelUp = true;
            }

            if (panelUp) {
               if (panelOffset > 0) {
                  --panelOffset;
               }
            } else if (panelOffset < 4) {
               ++panelOffset;
            }

         }
      }
   }

   /**
    * Runs with no message or pause check. Once finaleActive is set, finaleTimer drives a fixed
    * script: the wingman rises, changes form, zeroes every entity, flies off and is removed, and
    * bullets are cleared before the finale ends.
    */
   public final void updateFinale() {
      ++attackCooldown;
      scrollOffset += scrollSpeed;
      hero.update();
      hero.move();
      hero.updateEffects();
      if (Game.finaleActive) {
         ++Game.finaleTimer;
         if (wingman != null) {
            wingman.update();
            wingman.move();
            // Before tick 20 the wingman rises 20 pixels per tick while its y is above 120.
            if (Game.finaleTimer < 20 && wingman.y > 120) {
               wingman.y -= 20;
            }

            if (Game.finaleTimer == 20) {
               wingman.setForm(9);
            }

            if (Game.finaleTimer == 21) {
               // At tick 21 every entity's health is set to 0, one tick after the wingman takes
               // form 9.
               for(int idx = 0; idx < EffectPool.entities.length; ++idx) {
                  EffectPool.entities[idx].health = 0;
               }
            }

            if (Game.finaleTimer > 40) {
               // After tick 40 the wingman rises 20 pixels per tick until it is destroyed and
               // dropped at tick 45.
               wingman.y -= 20;
            }

            if (Game.finaleTimer == 45) {
               wingman.destroy();
               wingman = null;
            }
         }

         if (Game.finaleTimer == 75) {
            EffectPool.clearBullets(true);
            EffectPool.clearBullets(false);
         }

         // After tick 90 the state is set straight to 1, bypassing requestState, so no leave or
         // enter steps run. Because tick then takes the battle branch, this block runs once.
         if (Game.finaleTimer > 90) {
            Game.mode = 6;
            currentState = 1;
            shakeEnabled = false;
            EffectPool.reset();
            hero.setForm(0);
         }
      }

      // The entity lists keep updating whether or not the finale script is active.
      EffectPool.updateEnemies();
      EffectPool.updateBullets();
      updateSprites();
      EffectPool.updateEnemyBullets();
      EffectPool.updateItems();
      EffectPool.updateExplosions();
      EffectPool.updateDebris();
      EffectPool.updatePopups();
      EffectPool.updateLasers();
      EffectPool.updateMissiles();
      EffectPool.updateFlashes();
      this.updateShake();
   }

   private static void updateSprites() {
      // EffectPool.entities may be null, in which case no sprite updates.
      if (EffectPool.entities != null) {
         for(int idx = 0; idx < EffectPool.entities.length; ++idx) {
            EffectPool.entities[idx].update();
         }

      }
   }

   public final void render() {
      switch(currentState) {
      case 1:
         this.renderBattle();
         return;
      case 2:
         // State 2 draws only the background and one animator frame, plus a blinking marker when a
         // key will be accepted.
         drawBackground(backgroundId, false);
         if (inBossPhase) {
            // The frame runs from the level's start frame by waveProgress, e.g. level 1 plays 472
            // to 490 and then holds 490 once bossReady stops the counter.
            GameConfig.animator.setFrame(LEVEL_START_TIMES[GameConfig.level - 1] + waveProgress);
            GameConfig.animator.draw(160, 120, 3, 0, -1, 100);
            if (GameConfig.level < 6) {
               GameCanvas.graphics.drawImage(Game.battleImages.getImage(13), 160, 166, 17);
               // blinkTimer % 8 > 4 shows the marker on 3 ticks out of every 8.
               if (bossReady && blinkTimer % 8 > 4) {
                  GameScreen.drawMarker(239);
               }
            }
         } else {
            int frame = 442 + waveTimer;
            // once the intro has played, loop its last six frames
            if (waveTimer >= introLength - 442) {
               // With introLength 471 this cycles frames 465 to 470.
               frame = introLength - 6 + waveTimer % 6;
            }

            GameConfig.animator.setFrame(frame);
            GameConfig.animator.draw(160, 120, 3, 0, -1, 100);
            if (introDone && blinkTimer % 8 > 4) {
               GameScreen.drawMarker(239);
            }
         }

         return;
      case 3:
      default:
         break;
      case 4:
         this.renderBattle();
      }

   }

   public static void resetLevel() {
      // resetProgress sends the level back to 0 before the hero is reset.
      if (Game.resetProgress) {
         GameConfig.level = 0;
      }

      hero.setForm(0);
      hero.setState(0);
      hero.defeated = false;
      shakeEnabled = false;
      // The game state is restored from the value loadValue reads for key 2097, with default 0,
      // before loadout 3 is set and aim is reset. startStage runs last.
      game.restore(GameCanvas.loadValue(2097, 0));
      game.setLoadout(game.getProfile(), 3);
      resetAim();
      Game.startStage();
   }

   public static void drawBackground(int id, boolean overlay) {
      boolean reload = false;
      // Images are looked up only when the id changes or none has been loaded since
      // clearBackground.
      if (id != lastBackground || lastBackground < 0) {
         reload = true;
      }

      // The pack is loaded on reload frames only and released below, so the chosen images live on
      // in the static fields.
      if (reload && Game.backgroundPack == null) {
         Game.backgroundPack = ImageLoader.load("bg", 3);
      }

      // Ids 0 to 5 each take one pack image (id 0 uses image 1, id 1 uses image 0, the others use
      // their own number), and their overlay pass draws nothing.
      switch(id) {
      case 0:
         if (!overlay) {
            if (reload) {
               background = Game.backgroundPack.getImage(1);
            }

            drawTiledLayer(background);
            break;
         }
         break;
      case 1:
         if (!overlay) {
            if (reload) {
               background = Game.backgroundPack.getImage(0);
            }

            drawTiledLayer(background);
            break;
         }
         break;
      case 2:
         if (!overlay) {
            if (reload) {
               background = Game.backgroundPack.getImage(2);
            }

            drawTiledLayer(background);
            break;
         }
         break;
      case 3:
         if (!overlay) {
            if (reload) {
               background = Game.backgroundPack.getImage(3);
            }

            drawTiledLayer(background);
            break;
         }
         break;
      case 4:
         if (!overlay) {
            if (reload) {
               background = Game.backgroundPack.getImage(4);
            }

            drawTiledLayer(background);
            break;
         }
         break;
      case 5:
         if (!overlay) {
            if (reload) {
               background = Game.backgroundPack.getImage(5);
            }

            drawTiledLayer(background);
            break;
         }
         break;
      // Id 6 uses three images: a backdrop in two mirrored columns, the tiled main layer and a top
      // layer drawn only on the overlay pass.
      case 6:
         if (reload) {
            backdropImage = Game.backgroundPack.getImage(7);
            background = Game.backgroundPack.getImage(6);
            backgroundTop = Game.backgroundPack.getImage(8);
         }

         if (overlay) {
            // The top layer starts one image height above the screen and moves down with
            // scrollOffset modulo 240 plus its height; a 100-pixel image goes from y -100 to 239,
            // then wraps.
            GameCanvas.graphics.drawImage(backgroundTop, 0, -backgroundTop.getHeight() + scrollOffset % (240 + backgroundTop.getHeight()), 20);
            GameCanvas.drawMirrored(backgroundTop, 320, -backgroundTop.getHeight() + scrollOffset % (240 + backgroundTop.getHeight()), 24);
            break;
         } else {
            // The backdrop has 240 / height + 2 rows starting one row above the screen, drawn
            // left-anchored at x 0 and mirrored right-anchored at x 320.
            for(int row = 0; row < 240 / backdropImage.getHeight() + 2; ++row) {
               GameCanvas.graphics.drawImage(backdropImage, 0 + (shakeOn ? -6 : 0), backdropImage.getHeight() * (row - 1) + scrollOffset % backdropImage.getHeight() + (shakeOn ? 6 : 0), 20);
               GameCanvas.drawMirrored(backdropImage, 320 + (shakeOn ? -6 : 0), backdropImage.getHeight() * (row - 1) + scrollOffset % backdropImage.getHeight() + (shakeOn ? 6 : 0), 24);
            }

            drawTiledLayer(background);
         }
      }

      // Recording the id stops the next frame from reloading; ids other than 6 also drop the two
      // extra images.
      if (reload) {
         lastBackground = id;
         Game.backgroundPack.release();
         Game.backgroundPack.unload(true);
         Game.backgroundPack = null;
         if (lastBackground != 6) {
            backdropImage = null;
            backgroundTop = null;
         }
      }

   }

   public static void clearBackground() {
      // Setting -1 forces the next drawBackground call to load images again.
      lastBackground = -1;
      backdropImage = null;
      backgroundTop = null;
      background = null;
   }

   private static void drawTiledLayer(Image image) {
      // Rows start one height above the screen and shift down by scrollOffset modulo the height; a
      // 64-pixel image gives 240 / 64 + 2 = 5 rows at y -64 + s to 192 + s, with s from 0 to 63.
      for(int row = 0; row < 240 / image.getHeight() + 2; ++row) {
         boolean mirrored = false;
         // Background 2 is drawn as a pair meeting at x 160, the image right-anchored and its
         // mirror left-anchored.
         if (lastBackground == 2) {
            mirrored = true;
         }

         if (mirrored) {
            // When shakeOn is set, every layer shifts 6 pixels left and 6 down for that frame.
            GameCanvas.graphics.drawImage(image, 160 + (shakeOn ? -6 : 0), image.getHeight() * (row - 1) + scrollOffset % image.getHeight() + (shakeOn ? 6 : 0), 24);
            GameCanvas.drawMirrored(image, 160 + (shakeOn ? -6 : 0), image.getHeight() * (row - 1) + scrollOffset % image.getHeight() + (shakeOn ? 6 : 0), 20);
         } else {
            GameCanvas.graphics.drawImage(image, 160 + (shakeOn ? -6 : 0), image.getHeight() * (row - 1) + scrollOffset % image.getHeight() + (shakeOn ? 6 : 0), 17);
         }
      }

   }

   private static void setAction(int kind, boolean force) {
      // Marks kind as the current action; force is not read.
      if (actionKind != kind || !actionActive || !actionInit) {
         actionActive = true;
         actionKind = kind;
         actionInit = true;
      }
   }

   public static void clearAction() {
      actionActive = false;
      actionKind = -1;
   }

   public final void renderBattle() {
      // The draw order gives the layering: background, enemies and items, hero back layer, hint
      // arrows, hero sprite and shots, bullets, the background overlay, then HUD, text and flashes
      // on top.
      drawBackground(backgroundId, false);
      GameScreen.applyFade();
      EffectPool.drawEnemies(false);
      EffectPool.drawItems(false);
      EffectPool.drawEnemies(true);
      EffectPool.drawExplosions(true);
      if (!Game.isDemo()) {
         hero.drawLayer(false);
      }

      hero.drawAura((byte)-1, 100, true);
      if (wingman != null) {
         wingman.drawLayer(false);
         wingman.drawTrail();
      }

      // Hint arrows appear only in stage index 0 or below, outside free mode, while showHints is
      // set; each arrow disappears once its direction bit is set in directionMask.
      if (game.getStageIndex() <= 0 && !GameScreen.isFreeMode() && showHints) {
         drawAimMarker(hero.x, hero.y - 33, (directionMask >> 2 & 1) == 0 ? 2 : -1);
         drawAimMarker(hero.x - 33, hero.y, (directionMask >> 4 & 1) == 0 ? 4 : -1);
         drawAimMarker(hero.x + 33, hero.y, (directionMask >> 6 & 1) == 0 ? 6 : -1);
         drawAimMarker(hero.x, hero.y + 33, (directionMask >> 8 & 1) == 0 ? 8 : -1);
         if (GameScreen.displayMode == 1) {
            drawAimMarker(hero.x - 33, hero.y - 33, (directionMask >> 1 & 1) == 0 ? 1 : -1);
            drawAimMarker(hero.x + 33, hero.y - 33, (directionMask >> 3 & 1) == 0 ? 3 : -1);
            drawAimMarker(hero.x - 33, hero.y + 33, (directionMask >> 7 & 1) == 0 ? 7 : -1);
            drawAimMarker(hero.x + 33, hero.y + 33, (directionMask >> 9 & 1) == 0 ? 9 : -1);
         }
      }

      if (!Game.isDemo()) {
         hero.drawLayer(true);
      }

      hero.drawSprite();
      hero.drawShots();
      hero.drawFlash();
      if (wingman != null) {
         wingman.drawLayer(true);
      }

      EffectPool.drawBullets();
      EffectPool.drawExplosions(false);
      EffectPool.drawItems(true);
      drawBackground(backgroundId, true);
      boolean footerShown = false;
      if (!GameConfig.cutsceneActive) {
         GameConfig.setMarker(hero.x, hero.y - hero.getHeight() / 2 - 5);
         Game.hud.paint(GameCanvas.graphics);
         EffectPool.drawPopups();
         // The hit footer shows only with a hit count and either a combo or free mode, and it then
         // suppresses the bottom hint.
         if (GameConfig.hitCount > 0 && (comboCount > 0 || GameScreen.isFreeMode())) {
            footerShown = true;
            GameScreen.paintFooter(GameCanvas.graphics, 101, 224, GameConfig.hitScore, GameConfig.hitCount);
         }

         if (Game.mode == 6 && currentState == 1) {
            GameScreen.drawFooter(GameCanvas.pressedKey == -6, panelOffset * 6);
         } else if (Game.isDemo() && !Game.stageFinished && game.getStageIndex() == 0 && Game.noticeCount > 0) {
            Image icon;
            int iconWidth = (icon = UiAssets.icons.getImage(33)).getWidth();
            int iconHeight = icon.getHeight() / 2;
            SpriteDrawer.drawRegion(icon, 0, 240, 0, this.iconFrame < 2 ? iconHeight : 0, iconWidth, iconHeight, 36);
            this.iconFrame = (this.iconFrame + 1) % 4;
         }

         if (Game.mode == 6 && currentState == 1) {
            Game.hud.paintPanel(panelOffset * 6);
         }

         EffectPool.drawFlashes();
      }

      boolean warningShown = false;
      if (warningActive) {
         // Special and locked forms get no warning text, so they leave the bottom hint free.
         if (!GameConfig.isSpecialForm(hero.form)) {
            if (GameConfig.isLockedForm(hero.form)) {
               warningShown = false;
            } else {
               warningShown = true;
               // The warning blinks, visible on 4 ticks out of every 7.
               if (warningTimer % 7 < 4) {
                  GameScreen.drawTextOutlined(GameCanvas.graphics, "必杀不足，无法使用", 160, 239, 33, 16777215, 255, false);
               }
            }
         } else {
            warningShown = false;
         }
      }

      // The bottom hint is drawn only when no warning or footer occupies that line, in battle mode
      // 6 and state 1, with no cutscene or dialog, outside stage index 0.
      if (!warningShown && !footerShown && Game.mode == 6 && currentState == 1 && !GameConfig.cutsceneActive && !GameConfig.dialogActive && game.getStageIndex() != 0) {
         String hint = "";
         // When special 0 is ready and special 1 is not, the skill text shows. When special 1 is
         // ready, the text alternates every blinkPeriod ticks, e.g. 50 ticks of the skill text,
         // then 50 of the switch text if switching is possible. When neither is ready, hint keeps
         // its initial value.
         if (!game.getSpecials()[0].isReady() || game.getSpecials()[1].isReady()) {
            if (game.getSpecials()[1].isReady()) {
               if (tickCount % (blinkPeriod << 1) >= blinkPeriod) {
                  hint = "5键必杀";
               } else {
                  boolean canSwitch = false;
                  if (!PauseMenu.isOpen() && GameConfig.switchEnabled) {
                     if (hero.form == 6 || hero.form == 5 || GameConfig.isSpecialForm(hero.form)) {
                        canSwitch = false;
                     } else {
                        int available = 0;
                        int slot = weaponIndex;
                        if (game.getStageIndex() != 0 || GameScreen.isFreeMode()) {
                           do {
                              ++slot;
                              slot %= 5;
                              if (game.hasWeapon(game.getProfile(), slot)) {
                                 ++available;
                              }
                           } while(weaponIndex != slot);
                        } else {
                           available = 5;
                        }

                        if (available > 1) {
                           canSwitch = true;
                        }
                     }
                  }

                  if (canSwitch) {
                     hint = "0键更换武器";
                  } else {
                     hint = "5键必杀";
                  }
               }
            }
         } else {
            hint = "5键必杀";
         }

         // The line rises with panelOffset, by up to 24 pixels, together with the panel.
         GameScreen.drawTextOutlinedWide(GameCanvas.graphics, hint, 160, 240 - TextFont.getHeight(true, 0) - 1 + panelOffset * 6, 17, 16777215, 16774468, 3735552, true);
      }

   }

   private void updateShake() {
      // shakeOn is set on odd steps only, so an active shake moves the background on alternate
      // frames and stops the same tick it is disabled.
      shakeOn = false;
      if (shakeEnabled) {
         if (this.shakeStep % 2 == 1) {
            shakeOn = true;
         }

         ++this.shakeStep;
      }

   }

   public static void enableShake() {
      shakeEnabled = true;
   }

   public static void disableShake() {
      shakeEnabled = false;
   }

   public static void triggerAttack(int strength) {
      // Vibrates at most once per 20 ticks of attackCooldown; calls inside that window are dropped
      // and do not restart the count.
      if (attackCooldown >= 20) {
         CoreHelper.vibrate(strength);
         attackCooldown = 0;
      }
   }
}
