/*
 * Runs one gameplay screen as a small state machine keyed by the static mode field: mode 1 plays
 * the level, mode 2 plays an animated intro and a per-stage cutscene that wait for key presses,
 * and mode 4 plays a timed boss exit sequence. handleInput, update and render each switch on mode,
 * and a mode change queued by requestMode only takes effect when applyPendingMode runs, which also
 * does the leave and enter work. Nearly all state is static and shared with GameEngine, Audio,
 * Music and Draw, so the player, boss, background images, blink and timer fields belong to the
 * class rather than to an instance. drawBackground loads background images from a resource pack
 * only when the background type changes, then frees the pack again.
 */
package game;

import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;

import lib.mobile.gfx.Flags;
import lib.mobile.draw.ImageDraw;
import sprite.pack.Resource;

import sprite.Audio;
import sprite.Music;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.medal.Resources;
import app.medal.GameScreen;
import app.medal.Popup;

public final class GameplayScreen {
    /**
     * Mode 1 drives updateFrame and drawPlaying, 2 drives the intro and cutscene, and 4 drives
     * updateOutro and drawPlaying; any other value makes update and render do nothing.
     */
    public static int mode;
    private int previousMode = -1;
    /**
     * A value of -1 means no change is queued; applyPendingMode returns at once while this is
     * negative.
     */
    private int pendingMode = -1;
    public static GameEngine game;
    public static Audio player;
    public static Audio boss;
    /**
     * When false, applyPendingMode swaps the mode without the leave and enter work, then sets this
     * back to true.
     */
    private boolean runTransition = true;
    public static boolean showHint;
    private static int selection;
    private static int animPhase;
    public static int levelIndex = 0;
    public static int selectedSlot;
    private static boolean invincible;
    private static int invincibleTimer;
    private static int introTick;
    private static int bossTimer;
    private static int frameCount;
    private static boolean bossReady;
    private static boolean bossApproach;
    private static boolean bossEntered;
    /**
     * Entry i is the first renderer frame of the cutscene for stage i + 1, paired with the same
     * entry of cutsceneLastFrames, so both arrays need six entries to cover stages 1 to 6.
     */
    private static int[] cutsceneFirstFrames = new int[]{472, 491, 499, 507, 515, 523};
    private static final int[] cutsceneLastFrames;
    private static int introEnd;
    /**
     * A value of -1 means nothing is cached, so the next drawBackground call loads from the pack
     * whatever type it gets.
     */
    private static int lastDrawType;
    public static Image bgImage;
    private static Image bgTopImage;
    private static Image bgBottomImage;
    public static int scrollSpeed;
    /**
     * Grows by scrollSpeed each play or outro frame, and the drawing code only uses it modulo an
     * image height to place the tiles.
     */
    private static int scrollOffset;
    public static int bgType;
    private int cornerFrame;
    /**
     * These three are -1 until the first drawPlaying call that shows the controls. That call
     * copies the button column's x, its first row and the row spacing into them.
     */
    private static int blinkX;
    public static int blinkY;
    public static int blinkStep;
    private static int blinkIndex;
    private static int blinkTick;
    private static boolean blinking;
    private static boolean blinkWide;
    private static int elapsed;
    /**
     * Kept between 0 and 4, and changed by one per frame in updateFrame.
     */
    private static int dropOffset;
    private static boolean aboveBottomBar;
    private static int idleTimer;
    private static int timer;
    private static boolean shake;
    private static boolean scrolling;
    private int shakeTimer;
    private static int cooldownFrames;
    /**
     * updateSelection only ORs bits into this. Bit n is set for keypad digit n, so up (2) gives 4
     * and left (4) gives 16. These are the same low bits that the held-key masks test in
     * heldKeyBits.
     */
    public static int skillFlags;
    public static int counter;

    static {
        cutsceneLastFrames = new int[]{490, 498, 506, 514, 522, 564};
        // This relies on cutsceneFirstFrames being initialized at its declaration, which comes
        // before this static block. The value is 472 - 1 = 471, one frame before stage 1's boss
        // cutscene begins.
        introEnd = cutsceneFirstFrames[0] - 1;
        lastDrawType = -1;
        scrollSpeed = 5;
        blinkX = -1;
        blinkY = -1;
        blinkStep = -1;
        // cooldownFrames starts at 20, so the first playSoundWithCooldown call is not held back.
        idleTimer = 3;
        cooldownFrames = 20;
    }

    /**
     * The engine goes into the static game field, so it is shared by every instance, and the
     * screen starts in play mode.
     */
    public GameplayScreen(GameEngine gameEngine) {
        game = gameEngine;
        mode = 1;
    }

    /**
     * Commits the queued mode, if there is one. First it resets Draw, and then it runs the work
     * for leaving the old mode and entering the new one. Leaving mode 2 clears the stage flags,
     * and entering mode 2 frees actors and effects and rewinds the cutscene.
     */
    public final void applyPendingMode() {
        if (this.pendingMode < 0) {
            return;
        }
        Draw.reset();
        this.previousMode = mode;
        mode = this.pendingMode;
        this.pendingMode = -1;
        if (!this.runTransition) {
            this.runTransition = true;
            return;
        }
        // Leaving the cutscene clears the stage flags, whatever mode comes next.
        switch (this.previousMode) {
            case 2: {
                GameplayScreen.resetStageFlags();
            }
        }
        switch (mode) {
            default: {
                return;
            }
            case 1: {
                return;
            }
            // Entering the cutscene frees both variants of actors and effects and silences all
            // sound. It also zeroes every intro and cutscene counter and flag, so the sequence
            // starts again from its first frame.
            case 2: {
                Music.releaseActors(true);
                Music.releaseActors(false);
                Music.releaseEffects(true);
                Music.releaseEffects(false);
                scrolling = false;
                SoundPlayer.stopAll();
                bossTimer = 0;
                introTick = 0;
                bossReady = false;
                bossApproach = false;
                bossEntered = false;
                GameplayScreen.resetStageFlags();
                Flags.preload(4, (byte)-1, 100);
            }
        }
    }

    /**
     * Switches off seven fixed flag ids. Apart from the initial false, setting showHint to true
     * here is the only write to it in this class, and that happens unless the mission value is 1.
     */
    private static void resetStageFlags() {
        if (game.getMission().getValue() != 1) {
            showHint = true;
        }
        Flags.setActive(4, false);
        Flags.setActive(6, false);
        Flags.setActive(0, false);
        Flags.setActive(2, false);
        Flags.setActive(8, false);
        Flags.setActive(7, false);
        Flags.setActive(5, false);
    }

    /**
     * Only queues the change. A second call before applyPendingMode runs replaces the first
     * request.
     */
    public final void requestMode(int newMode) {
        this.runTransition = true;
        this.pendingMode = newMode;
    }

    public final void handleInput() {
        switch (mode) {
            case 2: {
                if (MessageBox.isShowing()) {
                    return;
                }
                // 268435455 marks "no key"
                if (bossApproach && Draw.keyCode != 268435455) {
                    bossReady = true;
                }
                // Going on needs the cutscene to have reached its last frame and a fresh key
                // press.
                if (!bossReady || !bossEntered || Draw.keyCode == 268435455) break;
                // If the trial is locked, the level is aborted and the screen drops back to play
                // mode with no respawn.
                if (game.isTrialLocked()) {
                    Music.aborted = true;
                    this.requestMode(1);
                    break;
                }
                scrolling = false;
                Music.releaseEffects(true);
                Music.releaseEffects(false);
                Music.releaseEmitters(true);
                Music.releaseEmitters(false);
                Music.releaseActors(false);
                SoundPlayer.showNotify();
                game.loadStageSprites();
                // The stage's sprites are back: play goes on in mode 1.
                this.requestMode(1);
                if (game.isLevelLocked()) {
                    GameEngine.roundActive = true;
                    break;
                }
                // The respawn puts the player at the horizontal centre of the 360-wide screen, at
                // y 380, facing direction 0.
                GameplayScreen.player.setPosition(180, 380);
                GameplayScreen.player.setDirection(0);
                GameplayScreen.player.respawn();
                Music.aborted = false;
                break;
            }
            case 1: {
                if (Audio.hudHidden || MessageBox.isShowing()) {
                    return;
                }
                // While a popup is open, every key is swallowed. Key 0 only closes the popup.
                if (Popup.isActive()) {
                    switch (Draw.keyCode) {
                        case Canvas.KEY_NUM0: {
                            Popup.close();
                        }
                    }
                    return;
                }
                // The direction is refreshed on every key event in play, before the action keys
                // are handled.
                this.updateSelection();
                switch (Draw.keyCode) {
                    case -5: 
                    case Canvas.KEY_NUM5: {
                        if (!Audio.fireEnabled) break;
                        GameplayScreen.startBlink(0, true);
                        GameplayScreen.player.fire();
                        Music.playEffect(1);
                        break;
                    }
                    case -6: {
                        GameplayScreen.game.setScreen(105);
                        SoundPlayer.hideNotify();
                        break;
                    }
                    case Canvas.KEY_NUM0: {
                        if (Popup.isActive()) {
                            Popup.close();
                        }
                        // Switching weapons is refused if it is disabled, or if the current weapon
                        // is type 5 or 6 or is in a special state.
                        if (!Audio.switchEnabled || player.weaponType == 6 || player.weaponType == 5 || Audio.isSpecialState(player.weaponType)) break;
                        int available = 0;
                        int slot = selectedSlot;
                        // Before any progress, and with the game not cleared, all five slots count
                        // as owned without checking medals.
                        if (game.getProgress() == 0 && !GameScreen.isGameCleared()) {
                            available = 5;
                        } else {
                            // count the available slots over one full cycle
                            do {
                                slot = (slot + 1) % 5;
                                if (game.hasMedal(game.getSelected(), slot)) {
                                    ++available;
                                }
                            } while (selectedSlot != slot);
                        }
                        // At least two owned slots are needed, so that the loop below can find one
                        // that differs from the current weapon.
                        if (available <= 1) break;
                        if (game.getProgress() == 0 && !GameScreen.isGameCleared()) {
                            // The increment happens before the modulo, so slot 4 becomes 5 % 5 =
                            // 0.
                            GameplayScreen.selectedSlot = ++selectedSlot % 5;
                        } else {
                            // This steps to the next owned slot that is not the current weapon. At
                            // least two slots are owned and at most one of them matches
                            // weaponType, so the loop stops within five steps.
                            do {
                                GameplayScreen.selectedSlot = ++selectedSlot % 5;
                            } while (!game.hasMedal(game.getSelected(), GameplayScreen.selectedSlot) || GameplayScreen.selectedSlot == player.weaponType);
                        }
                        player.setWeapon(GameplayScreen.selectedSlot);
                        Music.playEffect(2);
                        Audio.resetCharge();
                        // Blink index 2 lights the third button row, the switch button.
                        startBlink(2, true);
                        break;
                    }
                    case -7: {
                        if (!Audio.bombEnabled) break;
                        if (player.weaponType != 6 && player.weaponType != 5) {
                            // With low power the bomb still fires, but it also starts the
                            // invincibility window that makes drawPlaying flash its warning text.
                            if (Audio.isPowerLow()) {
                                GameplayScreen.startInvincibility();
                            }
                            startBlink(1, true);
                            // Setting idleTimer to 0 restarts the count that updateFrame adds to
                            // on every frame.
                            idleTimer = 0;
                            Audio.bombUses++;
                            player.fireBomb();
                            Music.playEffect(3);
                        }
                        break;
                    }
                    // The star and pound keys are consumed here and do nothing.
                    case Canvas.KEY_POUND: 
                    case Canvas.KEY_STAR: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * A direction counts as held if keyHeld is its game key code (-3 here) or its keypad digit, or
     * if either of its two bits is set in heldKeyBits. The other three direction helpers follow
     * the same pattern with their own codes and bits.
     */
    private static boolean isLeftHeld() {
        if (Draw.keyHeld == -3 || Draw.keyHeld == Canvas.KEY_NUM4 || (Draw.heldKeyBits & (1 << 15 | 1 << 4)) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isRightHeld() {
        if (Draw.keyHeld == -4 || Draw.keyHeld == Canvas.KEY_NUM6 || (Draw.heldKeyBits & (1 << 16 | 1 << 6)) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isUpHeld() {
        if (Draw.keyHeld == -1 || Draw.keyHeld == Canvas.KEY_NUM2 || (Draw.heldKeyBits & (1 << 17 | 1 << 2)) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isDownHeld() {
        if (Draw.keyHeld == -2 || Draw.keyHeld == Canvas.KEY_NUM8 || (Draw.heldKeyBits & (1 << 18 | 1 << 8)) != 0) {
            return true;
        }
        return false;
    }

    private static void resetSelection() {
        selection = 0;
        player.setDirection(0);
    }

    /**
     * Clears both held-key sources, so the direction helpers and updateSelection see no key until
     * the next press.
     */
    public static void clearKeyState() {
        Draw.keyHeld = 268435455;
        Draw.heldKeyBits = 0x0;
    }

    /**
     * Turns the held key into a selection value from 1 to 8 and a skillFlags bit, then picks the
     * player's direction. Diagonal keys 1, 3, 7 and 9 count only when GameScreen.modeIndex is 1.
     * Combinations of several held bits take priority over the single key.
     */
    public final void updateSelection() {
        if (Audio.isInputLocked()) {
            return;
        }
        switch (Draw.keyHeld) {
            case -4: 
            case Canvas.KEY_NUM6: {
                skillFlags |= 64;
                selection = 4;
                break;
            }
            case -3: 
            case Canvas.KEY_NUM4: {
                skillFlags |= 16;
                selection = 3;
                break;
            }
            case -2: 
            case Canvas.KEY_NUM8: {
                skillFlags |= 256;
                selection = 2;
                break;
            }
            case -1: 
            case Canvas.KEY_NUM2: {
                skillFlags |= 4;
                selection = 1;
                break;
            }
            case Canvas.KEY_NUM1: {
                if (GameScreen.modeIndex != 1) break;
                skillFlags |= 2;
                selection = 5;
                break;
            }
            case Canvas.KEY_NUM3: {
                if (GameScreen.modeIndex != 1) break;
                skillFlags |= 8;
                selection = 6;
                break;
            }
            case Canvas.KEY_NUM7: {
                if (GameScreen.modeIndex != 1) break;
                skillFlags |= 128;
                selection = 7;
                break;
            }
            case Canvas.KEY_NUM9: {
                if (GameScreen.modeIndex != 1) break;
                skillFlags |= 512;
                selection = 8;
                break;
            }
            // With no recognised key, selection returns to 0 and the direction to 0. Later steps
            // in this method may still override that.
            default: {
                GameplayScreen.resetSelection();
            }
        }
        boolean multiKey = false;
        int pressedCount = 0;
        // This counts the set bits of Draw.heldKeyBits. More than one set bit means several keys are
        // down, which enables the diagonal combinations.
        for (int bit = 0; bit < 32; ++bit) {
            pressedCount += (Draw.heldKeyBits >> bit & 1) > 0 ? 1 : 0;
        }
        if (pressedCount > 1) {
            multiKey = true;
        }
        // With several bits held, an opposite-free pair of left or right with up or down gives a
        // diagonal, 5 to 8. Otherwise the direction falls back to the selection chosen above.
        if (multiKey) {
            if (GameplayScreen.isLeftHeld() && GameplayScreen.isUpHeld()) {
                player.setDirection(5);
            } else if (GameplayScreen.isLeftHeld() && GameplayScreen.isDownHeld()) {
                player.setDirection(7);
            } else if (GameplayScreen.isRightHeld() && GameplayScreen.isUpHeld()) {
                player.setDirection(6);
            } else if (GameplayScreen.isRightHeld() && GameplayScreen.isDownHeld()) {
                player.setDirection(8);
            } else {
                player.setDirection(selection);
            }
        } else if (GameplayScreen.isLeftHeld()) {
            player.setDirection(3);
        } else if (GameplayScreen.isRightHeld()) {
            player.setDirection(4);
        } else if (GameplayScreen.isUpHeld()) {
            player.setDirection(1);
        } else if (GameplayScreen.isDownHeld()) {
            player.setDirection(2);
        } else {
            boolean isKey1 = Draw.keyHeld == Canvas.KEY_NUM1;
            if (isKey1 && GameScreen.modeIndex == 1) {
                player.setDirection(5);
            } else {
                boolean isKey3 = Draw.keyHeld == Canvas.KEY_NUM3;
                if (isKey3 && GameScreen.modeIndex == 1) {
                    player.setDirection(6);
                } else {
                    boolean isKey7 = Draw.keyHeld == Canvas.KEY_NUM7;
                    if (isKey7 && GameScreen.modeIndex == 1) {
                        player.setDirection(7);
                    } else {
                        boolean isKey9 = Draw.keyHeld == Canvas.KEY_NUM9;
                        if (isKey9 && GameScreen.modeIndex == 1) {
                            player.setDirection(8);
                        }
                    }
                }
            }
        }
    }

    /**
     * A call during an active window does not restart it. updateFrame ends the window on its 31st
     * frame, when invincibleTimer first passes 30.
     */
    public static void startInvincibility() {
        if (invincible) {
            return;
        }
        invincible = true;
        invincibleTimer = 0;
    }

    public final void update() {
        switch (mode) {
            case 2: {
                if (MessageBox.isShowing()) {
                    return;
                }
                // frameCount only drives the flashing of the tap hint in render.
                ++frameCount;
                // Once the cutscene has ended, nothing advances until handleInput sees a key.
                if (bossEntered) break;
                if (bossReady) {
                    ++bossTimer;
                    // The boss cutscene runs for cutsceneLastFrames minus cutsceneFirstFrames
                    // frames of the current stage, so Audio.stage must be 1 to 6. For example,
                    // stage 1 needs 490 - 472 = 18 frames and stage 6 needs 564 - 523 = 41. The
                    // check is an equality, so it fires once, on that exact frame.
                    if (bossTimer != cutsceneLastFrames[Audio.stage - 1] - cutsceneFirstFrames[Audio.stage - 1]) break;
                    // Stage 6 and above show a message box on the last frame instead of marking
                    // the cutscene as finished.
                    if (Audio.stage >= 6) {
                        MessageBox.show(20, "\u201c\u9ad8\u8fbe\u6218\u673a\u201d\u5df2\u7ecf\u6fc0\u6d3b\uff01\u8bf7\u56de\u5230\u57fa\u5730\u9009\u62e9\uff01", "\u786e\u5b9a", null);
                        break;
                    }
                    bossEntered = true;
                    break;
                }
                // Before the cutscene, the intro counts introTick up to introEnd - 442, that is
                // 471 - 442 = 29 ticks, and then starts waiting for a key.
                ++introTick;
                if (introTick != introEnd - 442) break;
                bossApproach = true;
                break;
            }
            case 1: {
                this.updateFrame();
                break;
            }
            case 4: {
                this.updateOutro();
                break;
            }
        }
    }

    /**
     * Advances one frame of play: counters, the player, then enemies, spawns, bullets, sprites,
     * enemy shots, items, messages, effects, transition and waves, in that order. It finishes with
     * shake, invincibility and the drop offset.
     */
    public final void updateFrame() {
        // An open message box or popup freezes the whole frame, including every counter and timer.
        if (MessageBox.isShowing()) {
            return;
        }
        if (Popup.isActive()) {
            return;
        }
        ++elapsed;
        ++counter;
        ++cooldownFrames;
        scrollOffset += scrollSpeed;
        player.updateMotion();
        player.updateAnimation();
        player.updateState();
        Music.updateEnemies();
        Music.updateSpawns();
        Music.updateBullets();
        GameplayScreen.updateSprites();
        Music.updateEnemyShots();
        Music.updateItems();
        Music.pruneItems();
        Music.updateMessages();
        Music.pruneMessages();
        Music.pruneEffects();
        Music.updateTransition();
        Music.updateWaves();
        this.updateShake();
        if (invincible) {
            ++invincibleTimer;
            if (invincibleTimer > 30) {
                invincible = false;
            }
        }
        // animPhase cycles through 0, 1, 2 and 3.
        animPhase = (animPhase + 1) % 4;
        ++timer;
        ++idleTimer;
        // The player counts as being in the bottom band once its vertical centre passes 616, the y
        // where drawPlaying draws the bottom bar.
        if (player.originY + player.getHeight() / 2 > 616) {
            aboveBottomBar = false;
        } else {
            aboveBottomBar = true;
        }
        // dropOffset moves one step per frame toward 4 while the player is low, and toward 0
        // otherwise. A full swing takes four frames.
        if (aboveBottomBar) {
            if (dropOffset > 0) {
                --dropOffset;
            }
        } else if (dropOffset < 4) {
            ++dropOffset;
        }
    }

    /**
     * Works like updateFrame without spawns or the pause checks. It also runs the boss exit on
     * outroTimer, counted only while GameEngine.bossSpawned is set. In frames 1 to 29 the boss
     * rises 20 per frame until it is at y 320 or above. Frame 30 switches its weapon, frame 31
     * zeroes every actor's health, and from frame 51 the boss rises again. Frame 55 destroys it.
     */
    public final void updateOutro() {
        ++cooldownFrames;
        scrollOffset += scrollSpeed;
        player.updateMotion();
        player.updateAnimation();
        player.updateState();
        if (GameEngine.bossSpawned) {
            ++GameEngine.outroTimer;
            if (boss != null) {
                boss.updateMotion();
                boss.updateAnimation();
                if (GameEngine.outroTimer < 30 && boss.originY > 320) {
                    boss.originY -= 20;
                }
                if (GameEngine.outroTimer == 30) {
                    boss.setWeapon(9);
                }
                if (GameEngine.outroTimer == 31) {
                    for (int i = 0; i < Music.actors.length; ++i) {
                        Music.actors[i].health = 0;
                    }
                }
                if (GameEngine.outroTimer > 50) {
                    boss.originY -= 20;
                }
                if (GameEngine.outroTimer == 55) {
                    boss.destroy();
                    boss = null;
                }
            }
            // At frame 85, effects are freed, after the boss has been removed at frame 55.
            if (GameEngine.outroTimer == 85) {
                Music.releaseEffects(true);
                Music.releaseEffects(false);
            }
            // From frame 101 the screen returns to play. mode is set directly here, so
            // applyPendingMode's leave and enter work does not run.
            if (GameEngine.outroTimer > 100) {
                GameEngine.screenId = 6;
                mode = 1;
                scrolling = false;
                Music.resetLevel();
                player.setWeapon(0);
            }
        }
        Music.updateEnemies();
        Music.updateBullets();
        GameplayScreen.updateSprites();
        Music.updateEnemyShots();
        Music.updateItems();
        Music.pruneItems();
        Music.updateMessages();
        Music.pruneMessages();
        Music.pruneEffects();
        Music.updateTransition();
        Music.updateWaves();
        this.updateShake();
    }

    /**
     * Does nothing when there is no actor array.
     */
    private static void updateSprites() {
        if (Music.actors == null) {
            return;
        }
        for (int i = 0; i < Music.actors.length; ++i) {
            Music.actors[i].update();
        }
    }

    /**
     * Modes 1 and 4 draw the same play view. Mode 2 draws the background and then either the intro
     * or the cutscene frame, centred on the 360 by 640 screen.
     */
    public final void render() {
        switch (mode) {
            case 4: {
                this.drawPlaying();
                return;
            }
            case 1: {
                this.drawPlaying();
                return;
            }
            case 2: {
                // A touch area with code -6 covers the whole 360 by 640 screen, so a tap anywhere
                // can count as a key during the intro.
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                GameplayScreen.drawBackground(bgType, false);
                if (bossReady) {
                    // The frame starts at cutsceneFirstFrames[stage - 1] and ends on
                    // cutsceneLastFrames[stage - 1] once bossTimer reaches its limit. For stage 1
                    // that runs from frame 472 to frame 490.
                    Audio.renderer.setFrame(cutsceneFirstFrames[Audio.stage - 1] + bossTimer);
                    Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                    // The image and the tap hint appear only before stage 6. The hint shows when
                    // frameCount % 8 is 5, 6 or 7, which is three frames out of eight.
                    if (Audio.stage < 6) {
                        Draw.graphics.drawImage(GameEngine.imageCache.getImage(14), 180, 490, Graphics.TOP | Graphics.HCENTER);
                        if (bossEntered && frameCount % 8 > 4) {
                            GameScreen.showTapHint(545);
                        }
                    }
                } else {
                    // The intro plays frames 442 upward, one per introTick. After it
                    // reaches introEnd it loops the last six frames, 465 to 470, using
                    // introTick % 6.
                    int frame = 442 + introTick;
                    if (introTick >= introEnd - 442) {
                        frame = introEnd - 6 + introTick % 6;
                    }
                    Audio.renderer.setFrame(frame);
                    Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                    if (bossApproach && frameCount % 8 > 4) {
                        GameScreen.showTapHint(545);
                    }
                }
                return;
            }
        }
    }

    /**
     * Prepares a new run. The stage returns to 0 only for a new game, and the weapon, player mode,
     * scrolling, selection and round state are all reset.
     */
    public static void reset() {
        if (GameEngine.newGame) {
            Audio.stage = 0;
        }
        player.setWeapon(0);
        player.setMode(0);
        player.finished = false;
        scrolling = false;
        game.setPlayerSide(Draw.loadInt(2097, 0));
        // a run starts with the plane's full hearts: 3 and its SP upgrades
        game.setSp(game.getLivesFor(game.getSelected()));
        GameplayScreen.resetSelection();
        GameEngine.resetRound();
    }

    public static void drawBackground(int type, boolean overlay) {
        // A reload happens when the type differs from the last drawn one, or when nothing is
        // cached. For example, the first call after clearBackground sees -1 and loads.
        int reload = type == lastDrawType && lastDrawType >= 0 ? 0 : 1;
        if (reload != 0 && GameEngine.bgPack == null) {
            GameEngine.bgPack = Resource.load("bg", 3);
        }
        // Types 0 to 5 tile a single image, from pack indices 1, 0, 2, 3, 4 and 5, so types 0 and
        // 1 swap. Their overlay pass draws nothing. Type 6 layers three images. For any other type
        // nothing is drawn, but the reload bookkeeping below still runs.
        switch (type) {
            case 0: {
                if (!overlay) {
                    if (reload != 0) {
                        bgImage = GameEngine.bgPack.getImage(1);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
            case 1: {
                if (!overlay) {
                    if (reload != 0) {
                        bgImage = GameEngine.bgPack.getImage(0);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
            case 2: {
                if (!overlay) {
                    if (reload != 0) {
                        bgImage = GameEngine.bgPack.getImage(2);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
            case 3: {
                if (!overlay) {
                    if (reload != 0) {
                        bgImage = GameEngine.bgPack.getImage(3);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
            case 4: {
                if (!overlay) {
                    if (reload != 0) {
                        bgImage = GameEngine.bgPack.getImage(4);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
            case 5: {
                if (!overlay) {
                    if (reload != 0) {
                        bgImage = GameEngine.bgPack.getImage(5);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
            case 6: {
                if (reload != 0) {
                    bgTopImage = GameEngine.bgPack.getImage(7);
                    bgImage = GameEngine.bgPack.getImage(6);
                    bgBottomImage = GameEngine.bgPack.getImage(8);
                }
                if (overlay) {
                    // The bottom image moves down from just above the screen and wraps after
                    // travelling 640 plus its height. With a height of 100, offsets 0 and 740 both
                    // put it at y -100. A mirrored copy is drawn against the right edge.
                    Draw.graphics.drawImage(bgBottomImage, 0, -bgBottomImage.getHeight() + scrollOffset % (640 + bgBottomImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                    Draw.drawMirrored(bgBottomImage, 360, -bgBottomImage.getHeight() + scrollOffset % (640 + bgBottomImage.getHeight()), Graphics.TOP | Graphics.RIGHT);
                } else {
                    // Rows start at index -1, so a partly visible tile covers the top edge. With a
                    // tile height of 200 this draws 640 / 200 + 2 = 5 rows. While shake is on,
                    // every tile shifts 6 pixels left and 6 pixels down.
                    for (int row = 0; row < 640 / bgTopImage.getHeight() + 2; ++row) {
                        Draw.graphics.drawImage(bgTopImage, 0 + (shake ? -6 : 0), bgTopImage.getHeight() * (row - 1) + scrollOffset % bgTopImage.getHeight() + (shake ? 6 : 0), Graphics.TOP | Graphics.LEFT);
                        Draw.drawMirrored(bgTopImage, 360 + (shake ? -6 : 0), bgTopImage.getHeight() * (row - 1) + scrollOffset % bgTopImage.getHeight() + (shake ? 6 : 0), Graphics.TOP | Graphics.RIGHT);
                    }
                    GameplayScreen.drawTiledImage(bgImage);
                }
                break;
            }
        }
        // The images are kept in fields, and the pack is freed straight after loading, so the next
        // reload has to open the pack again.
        if (reload != 0) {
            lastDrawType = type;
            GameEngine.bgPack.clear();
            GameEngine.bgPack.release(true);
            GameEngine.bgPack = null;
            // Only type 6 keeps its top and bottom layers.
            if (lastDrawType != 6) {
                bgTopImage = null;
                bgBottomImage = null;
            }
        }
    }

    /**
     * Drops every cached image, so the next drawBackground call reloads whatever type it gets.
     */
    public static void clearBackground() {
        lastDrawType = -1;
        bgTopImage = null;
        bgBottomImage = null;
        bgImage = null;
    }

    /**
     * Tiles the image down the screen, centred at x 180, with the same row count, scroll wrap and
     * shake offset as the type 6 layers.
     */
    private static void drawTiledImage(Image image) {
        for (int row = 0; row < 640 / image.getHeight() + 2; ++row) {
            Draw.graphics.drawImage(image, 180 + (shake ? -6 : 0), image.getHeight() * (row - 1) + scrollOffset % image.getHeight() + (shake ? 6 : 0), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Calling again with the same index and width while a blink is running does not restart it.
     * The index picks a button row, 0 for fire, 1 for bomb and 2 for switch, because drawPlaying
     * places the highlight at blinkY + index * blinkStep.
     */
    public static void startBlink(int index, boolean wide) {
        if (blinkIndex == index && blinking && blinkWide == wide) {
            return;
        }
        blinking = true;
        blinkTick = 0;
        blinkIndex = index;
        blinkWide = wide;
    }

    public static void stopBlink() {
        blinking = false;
        blinkTick = 0;
        blinkIndex = -1;
    }

    /**
     * The band is drawn in its pressed form while -6 is the current key code.
     */
    public final void drawTip() {
        GameScreen.drawHorizonBand(Draw.keyCode == -6);
    }

    /**
     * Draws back to front: background, enemies, bullets and messages, the player and boss parts,
     * items, the front bullets, and the background overlay. The HUD, the controls and the warning
     * text come last, so they stay on top.
     */
    public final void drawPlaying() {
        GameplayScreen.drawBackground(bgType, false);
        GameScreen.applyFade();
        Music.drawEnemies(false);
        Music.drawBullets(false);
        Music.drawEnemies(true);
        Music.drawMessages(true);
        if (!GameEngine.keepResources()) {
            player.drawPart(false);
        }
        player.drawBody((byte)-1, 100, true);
        if (boss != null) {
            boss.drawPart(false);
            boss.drawSprite();
        }
        if (!GameEngine.keepResources()) {
            player.drawPart(true);
        }
        player.drawMuzzleFlash();
        player.drawShield();
        player.drawHitbox();
        if (boss != null) {
            boss.drawPart(true);
        }
        Music.drawItems();
        Music.drawMessages(false);
        Music.drawBullets(true);
        GameplayScreen.drawBackground(bgType, true);
        if (!Audio.hudHidden) {
            // The anchor sits 5 pixels above the top of the player sprite.
            Audio.setAnchor(player.originX, player.originY - player.getHeight() / 2 - 5);
            GameEngine.textRenderer.paintHud(Draw.graphics);
            Music.drawTransition();
            if (Audio.gaugeLevel > 0 && (levelIndex > 0 || GameScreen.isGameCleared())) {
                GameScreen.drawBottomBar(Draw.graphics, 89, 616, Audio.gaugeValue, Audio.gaugeLevel);
            }
            if (GameEngine.screenId == 6 && mode == 1) {
                this.drawTip();
            } else if (GameEngine.keepResources() && !GameEngine.roundActive && game.getProgress() == 0 && GameEngine.roundCount > 0) {
                Image image = Resources.images.getImage(43);
                int width = image.getWidth();
                int halfHeight = image.getHeight() / 2;
                // cornerFrame counts 0 to 3 on each draw. Values 0 and 1 take the lower half of
                // the image and values 2 and 3 take the upper half, so the two halves swap every
                // two frames. The image sits in the bottom-left corner, where a touch area sends
                // -6.
                ImageDraw.drawRegion(image, 0, 640, 0, this.cornerFrame < 2 ? halfHeight : 0, width, halfHeight, Graphics.BOTTOM | Graphics.LEFT);
                this.cornerFrame = (this.cornerFrame + 1) % 4;
                Draw.addTouchArea(-6, 0, 640 - halfHeight, width, halfHeight);
            }
            Music.drawOverlay();
            // the on-screen controls are only shown in normal play or in sub-state 0 of state 203
            boolean showControls;
            switch (GameEngine.screenId) {
                case 6: {
                    showControls = mode == 1;
                    break;
                }
                case 203: {
                    showControls = levelIndex == 0 && !GameEngine.roundActive;
                    break;
                }
                default: {
                    showControls = false;
                    break;
                }
            }
            if (showControls) {
                // Each arrow shows the pressed image only while keyHeld equals that arrow's game
                // key code. The four touch areas cover the bottom strip with the same codes: up
                // from y 484 to 562, and down, left and right from 562 to 640.
                Image keyImage = Resources.images.getFrame(0, (byte)-1, 30);
                Image pressedImage = Resources.images.getImage(0);
                Resources.images.sheet.getWidth();
                Resources.images.sheet.getHeight();
                Draw.drawTransformed(Draw.keyHeld != -1 ? keyImage : pressedImage, 180, 550, Graphics.BOTTOM | Graphics.HCENTER, 6);
                Draw.drawTransformed(Draw.keyHeld != -2 ? keyImage : pressedImage, 180, 570, Graphics.TOP | Graphics.HCENTER, 5);
                Draw.drawTransformed(Draw.keyHeld != -3 ? keyImage : pressedImage, 126, 600, Graphics.VCENTER | Graphics.RIGHT, 2);
                Draw.drawTransformed(Draw.keyHeld != -4 ? keyImage : pressedImage, 234, 600, Graphics.VCENTER | Graphics.LEFT, 0);
                Draw.addTouchArea(-1, 127, 484, 106, 78);
                Draw.addTouchArea(-2, 127, 562, 106, 78);
                Draw.addTouchArea(-3, 0, 562, 127, 78);
                Draw.addTouchArea(-4, 233, 562, 127, 78);
                Image buttonImage = Resources.images.getImage(1);
                int buttonWidth = buttonImage.getWidth();
                int buttonHeight = buttonImage.getHeight();
                // Centring at 360 minus half the width keeps the right edge of each button flush
                // with the screen edge. Rows are spaced by the button height plus 5, starting at y
                // 380.
                int buttonX = 360 - buttonWidth / 2;
                int buttonSpacing = buttonHeight + 5;
                // The blink layout is fixed once, from the first button image measured.
                if (blinkY < 0) {
                    blinkX = buttonX;
                    blinkY = 380;
                    blinkStep = buttonSpacing;
                }
                if (Audio.fireEnabled) {
                    Draw.graphics.drawImage(buttonImage, buttonX, 380, Graphics.HCENTER | Graphics.VCENTER);
                    Draw.graphics.drawImage(Resources.images.getImage(3), buttonX, 380, Graphics.HCENTER | Graphics.VCENTER);
                    // Touch code 53 is Canvas.KEY_NUM5 and 48 below is Canvas.KEY_NUM0, so tapping
                    // the fire or switch button acts like those keys in handleInput. The bomb
                    // button sends -7.
                    Draw.addTouchArea(53, buttonX - buttonWidth / 2, 380 - buttonHeight / 2, buttonWidth, buttonHeight);
                }
                if (Audio.bombEnabled) {
                    Draw.graphics.drawImage(Resources.images.getImage(9), buttonX, buttonSpacing + 380, Graphics.HCENTER | Graphics.VCENTER);
                    Draw.addTouchArea(-7, buttonX - buttonWidth / 2, 380 - buttonHeight / 2 + buttonSpacing, buttonWidth, buttonHeight);
                }
                if (Audio.switchEnabled) {
                    Draw.graphics.drawImage(buttonImage, buttonX, 380 + (buttonSpacing << 1), Graphics.HCENTER | Graphics.VCENTER);
                    Draw.graphics.drawImage(Resources.images.getImage(2), buttonX, 380 + (buttonSpacing << 1), Graphics.HCENTER | Graphics.VCENTER);
                    Draw.addTouchArea(48, buttonX - buttonWidth / 2, 380 - buttonHeight / 2 + (buttonSpacing << 1), buttonWidth, buttonHeight);
                }
                // The highlight draws at ticks 0, 2 and 4, and stopBlink runs once the tick passes
                // 4. That gives three flashes over five drawn frames.
                if (blinking) {
                    if (blinkTick % 2 == 0) {
                        Draw.graphics.drawImage(Resources.images.getFrame(6, (byte)-1, blinkWide ? 90 : 50), blinkX, blinkY + blinkIndex * blinkStep, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    ++blinkTick;
                    if (blinkTick > 4) {
                        GameplayScreen.stopBlink();
                    }
                }
            }
        }
        // While invincible, and when the weapon is in neither the special nor the charge state,
        // the warning text shows for 4 of every 7 frames of invincibleTimer.
        if (invincible && !Audio.isSpecialState(player.weaponType) && !Audio.isChargeState(player.weaponType) && invincibleTimer % 7 < 4) {
            GameScreen.drawTextShort(Draw.graphics, "\u5fc5\u6740\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528", 180, 639, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 255, false);
        }
    }

    /**
     * While scrolling, shake is on for odd values of shakeTimer, so every other frame. shakeTimer
     * belongs to the instance and keeps its value between scrolling runs.
     */
    private void updateShake() {
        shake = false;
        if (GameplayScreen.scrolling) {
            if (this.shakeTimer % 2 == 1) {
                shake = true;
            }
            ++this.shakeTimer;
        }
    }

    /**
     * Scrolling only affects drawing, by letting updateShake turn on the 6-pixel background
     * offset.
     */
    public static void startScrolling() {
        scrolling = true;
    }

    public static void stopScrolling() {
        scrolling = false;
    }

    /**
     * After a sound plays, further requests are dropped, not queued, until 20 frames of
     * updateFrame or updateOutro have passed.
     */
    public static void playSoundWithCooldown(int sound) {
        if (cooldownFrames < 20) {
            return;
        }
        SoundPlayer.play(sound);
        cooldownFrames = 0;
    }

}
