/*
 * One object runs many menu, map and result screens, choosing its behaviour from
 * GameEngine.screenId. onEnter loads images, music and text for the screen being entered. paint
 * draws one frame and reacts to that frame's key or touch code. onExit releases what the left
 * screen held, keyed by GameEngine.previousScreen. update, handleAction, onCommand and
 * handleMedalKey react to popup choices and message box results by switching screens or editing
 * the shared DiscipleData. Touch areas registered while painting come back as Draw.keyCode, and
 * static fields such as flags, lockState, gameCleared and paused carry progress between screens
 * and between instances.
 */
package app.medal;

import lib.mobile.draw.ImageDraw;
import lib.mobile.gfx.Flags;
import app.text.TextModel;
import app.text.TextPainter;
import app.text.TextUtils;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import app.ui.TextLines;
import st.moregame.PlayerData;
import game.GameEngine;
import game.GameplayScreen;
import sprite.Audio;
import sprite.Music;
import sprite.pack.Resource;
import app.level.anim.Backdrop;
import st.text.TipData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    // region fields
    private GameEngine game;
    /**
     * Vertical bob for the image on screen 4, read as bobOffsets[frame / 2]. frame wraps at twice
     * the length, 12, so each offset shows for two frames and the image rises by 0 to 3 px and
     * falls back.
     */
    private final int[] bobOffsets = {0, 1, 2, 3, 2, 1};
    /**
     * Shared per-screen frame counter. Screens read it in different ranges: 0..11 on screen 4,
     * 0..5 for arrow bobs, and growing without a wrap on the result and menu animations. onEnter
     * sets it to 0 for every screen and to 1 for screens 98 and 102, so those start one frame into
     * their first step.
     */
    private int frame;
    /**
     * Wrapped text model reused by several screens: mission text on 86 and 91, the help pages 82
     * and 83, weapon descriptions on 96 and disciple texts on 88. Each user calls setText or load
     * and a wrap method before reading lines, so text left by another screen is replaced only when
     * that happens.
     */
    private TextModel itemList;
    /**
     * Backdrop animation created on entry to screens 87, 96, 98, 99, 102, 103 and 105. The paint
     * code for 96, 98, 99, 102 and the in-game menus draws it and waits for isFinished before
     * showing content, so those screens need onEnter to have created it first.
     */
    private Backdrop animation;
    /**
     * Progress, stats and purchases shared with the rest of the game, set through setBattleState.
     * Nearly every screen reads it, so it has to be set before onEnter or paint runs for any of
     * them.
     */
    private DiscipleData battleState;
    /**
     * Saved to record 65 when the settings screen is left with -7.
     */
    public static int modeIndex = 1;
    /**
     * One flag per base-screen tile: 0 locked, 1 just opened, 2 visited. While index 3 is 1 it
     * also locks the upgrade page.
     */
    public static byte[] flags = new byte[4];
    /**
     * Gate for the achievement button (tile 5) on the base screen. 0 means locked, 1 is set with a
     * prompt when the base screen is entered at level 8, and 2 once screen 93 has been entered.
     * Any non-zero value also lets updateAchievements run on base, archive and save paths, and
     * lets saveIfNeeded show its tip.
     */
    public static byte lockState = 0;
    /**
     * Set when the results of the stage with id LevelInfo.count are confirmed. After that, gradeOf
     * no longer grants grade 0 on early stages, a result gives a flat 100 medals before the grade
     * bonus, drawSlot draws nothing, and the stage info box names the stage from chapter and
     * cellIndex instead of the mission.
     */
    public static boolean gameCleared = false;
    public static boolean[] slotDone = new boolean[5];
    private int selectIndex;
    /**
     * Stage id the map screen opens on. onEnter for 95 picks it from the paused stage, from the
     * mission or from progress, then uses it to choose the chapter and the starting cellIndex.
     */
    private int cursorRow;
    /**
     * Set on entering screen 102 after the final stage. The next entry to the map screen clears it
     * and shows a one-time prompt.
     */
    private boolean animating;
    /**
     * Set by handleAction 7 together with pausedStage and cleared when the base screen 86 is
     * entered. While it is set, the map screen runs by itself: the tiles slide in, the crosshair
     * moves to the stored stage and that stage starts.
     */
    private static boolean paused;
    /**
     * Mission level stored by handleAction 7. The map screen uses the same value as the stage id
     * to find in items and as the number passed to startStage.
     */
    private static int pausedStage;
    private int scrollOffset2;
    /**
     * When true, the popup rectangle laid out in update is moved 36 px down. showPopup stores its
     * menuFlag here; update clears it just before laying out popup 20, so that layout uses the
     * unshifted y.
     */
    private static boolean fromMenu;
    /**
     * Read by leaveArchive: true returns to the base screen 86, false goes back to play screen 6
     * with mode 1 and the mission progress reset.
     */
    private static boolean returnToBase;
    /**
     * Count of getAchievementOrder() entries above zero, taken on entering screen 101.
     * handleAction 13 walks archiveIndex up to archiveCount - 1, and a count of 0 leaves the
     * archive at once.
     */
    public static int archiveCount;
    /**
     * Y offsets for the dropping banner on the result screens, indexed by frame / 2 and clamped to
     * the last entry so it settles at 92. The length, 5, also times the result rows: row r appears
     * from step 5 + r.
     */
    private int[] dropOffsets = {21, 71, 96, 90, 92};
    /**
     * Set at step 0 of the results and cleared the first time row 2 is drawn. Because the rows are
     * redrawn every frame, this is what keeps grading, addScore and the medal award to one run per
     * results screen.
     */
    private boolean gradePending;
    private int grade;
    /**
     * Medals won by the current result: the stage price, or 100 once the game is cleared, or 0
     * with no lives left, plus 20, 10 or 5 for grades 0, 1 and 2.
     */
    private int medalGain;
    /**
     * Frame counter of the medal row on the results; it advances only while row 3 is drawn, so it
     * starts counting at step 9.
     */
    private int medalFrame;
    /**
     * Counts scrollClouds calls; its value mod 5 picks the cloud strip's y offset.
     */
    private static int cloudTick;
    /**
     * Cycles 0..3 in drawMountains. Values 0 and 1 show the upper half of the image and 2 and 3
     * the lower half, so each half shows for two frames.
     */
    private static int mountainFrame;
    /**
     * Phase of the ribbon-end wobble, shared by the map screen and drawRibbon. resetAnimFrame and
     * the menu cursor keys set it back to 0, so the wide 18-px swing replays whenever the
     * selection changes.
     */
    private int ribbonPhase;
    /**
     * Ribbon wobble offsets, indexed by ribbonPhase / 2.
     */
    private final int[] ribbonOffsets = {18, 0, 3, 0};
    /**
     * Cycles 0..2 and picks images 13 to 15 for the side pieces of the marker under the disciple
     * in use.
     */
    private int markerTick;
    /**
     * Cycles 0..3; overlayTick / 2 picks image 73 or 74 for the overlay on disciple page 1.
     */
    private int overlayTick;
    // Index of the disciple currently shown; also selects its text in Resources.discipleTexts.
    public int showPage;
    /**
     * Cycles 0..3. Values below 2 show the lower half of the two-frame button images on the
     * disciple and weapon pages, so each half shows for two frames.
     */
    private int buttonTick;
    /**
     * Cycles 0..3; drawPortrait uses portraitTick / 2 for a 0 or 3 px outward step of the side
     * pieces.
     */
    private int portraitTick;
    /**
     * Cycles 0..3; drawStatusIcon uses spinnerTick / 2 to alternate two frames.
     */
    private int spinnerTick;
    /**
     * Upgrade page cursor, 0..5: values 0..2 are life tiers and 3..5 skill tiers. drawResultPanel
     * and handleAction read it as well, to name and price the chosen upgrade.
     */
    private int upgradeCursor;
    /**
     * Weapon shown on screen 96, 0..4. It indexes weaponNames, weaponDescriptions and itemCosts,
     * and handleAction 3 equips it.
     */
    private int selectedMedal;
    /**
     * Weapon level saved on entering screen 96 and written back on leaving it. handleAction 3
     * updates it when a weapon is equipped, so only an equipped choice survives leaving the page.
     */
    private static int lastSelected = -1;
    /**
     * Cycles 0..3 and picks the half of the footer button image, each for two frames.
     */
    private int footerTick;
    /**
     * Cycles 0..3 only while weapon 1 is not owned; values below 2 draw the white blink box.
     */
    private int blinkTick;
    /**
     * Highlighted entry on the base screen: 0..3 are the four large tiles and 4 and 5 the two
     * buttons. flags entries with the same index gate tiles 1 to 3, and lockState gates 5.
     */
    private int selectedTile;
    /**
     * Slide-in progress of the base screen tiles, 0 to 180, reset to 0 on entry.
     */
    private int slideOffset;
    /**
     * Cycles 0..3 in drawSpinner() for its two frames.
     */
    private int spinPhase;
    /**
     * Disciple in use, static so it survives between screen objects. onExit for 88 makes it the
     * player side if it is unlocked, otherwise the other slot.
     */
    private static int selectedDiscipleSlot;
    /**
     * Style of the disciple in use, remembered on entering 88, updated when a disciple is chosen
     * and written to the player when the page is left.
     */
    private static int lastLevel;
    /**
     * Extra horizontal gap between the two halves of the map tile on screen 95. Automatic entry
     * starts it at 270 and the paint code shrinks it 25 px per frame; manual entry keeps it at 0.
     */
    private int slideGap = 0;
    /**
     * The stages of the shown chapter, from filterByType(chapter + 1). The map screen reads
     * indexes 0..4 each frame, so every refill must give five non-null entries.
     */
    private LevelInfo[] items;
    /**
     * Centre of each chapter's tile on the map, indexed by chapter 0..4. The same centres place
     * the 133 x 87 touch areas used while a chapter is being picked.
     */
    private final int[][] stagePositions = {
        {90, 128}, {284, 323}, {257, 137}, {98, 397},
        {175, 264}
    };
    /**
     * Vertical step of each of the five stage cells per chapter, 15 px per unit. Chapter 2 cell 2
     * is one unit down, at y 547 + 15 = 562.
     */
    private final int[][] stageOffsets = {
        {0, 1, 0, -1, 0}, {0, -1, -1, 0, 0}, {0, 0, 1, 1, 0}, {0, 1, 1, 0, -1},
        {0, -1, -1, -1, 0}
    };
    /**
     * 0-based chapter on the map, 0..4. The banner row and stagePositions use chapter, the stage
     * filter uses chapter + 1.
     */
    private int chapter;
    /**
     * Stage cell within the chapter, 0..4; it indexes items and stageOffsets[chapter].
     */
    private int cellIndex;
    /**
     * False while a chapter is being picked and true while a stage cell is. It decides which touch
     * areas are registered and what each key does.
     */
    private boolean isConfirmed;
    /**
     * Crosshair position on the map. Automatic entry starts it at (292, 490).
     */
    private int cursorX;
    private int cursorY;
    /**
     * Per-frame crosshair step, set to a fifth of the remaining distance when moveSteps is 0.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Frames since the automatic crosshair move began. It keeps counting after arrival, and the
     * paused and free modes use it as a timer with limits of 30 and 15.
     */
    private int moveSteps;
    private int subMenuIndex;
    /**
     * Selected achievement, an absolute index into getMissions().
     */
    private int selectedIndex;
    /**
     * First visible achievement row; three rows are shown from it.
     */
    private int scrollOffset;
    private static int pressCount;
    /**
     * Selected row of the menu on screen 91.
     */
    private int rowSelection;
    /**
     * Per-row horizontal offsets used to slide menu ribbons in from alternate sides.
     */
    private int[] xOffsets;
    /**
     * Action ids of the shown menu rows, from buildIconIndices.
     */
    private int[] iconIds;
    /**
     * Selected row in the in-game menus 103 and 105.
     */
    private int menuCursor;
    /**
     * Index into iconIds checked by the main menu's start area; it is kept across entries unless
     * the previous screen was 0.
     */
    private int actionIndex;
    /**
     * Counts main menu frames; animTick % 6 below 3 shows title frame 8, otherwise 9.
     */
    private static int animTick;
    /**
     * Main menu states: phaseOne and phaseTwo mean the first or second fold-out is open;
     * phaseThree and phaseFive play their opening animations, phaseFour and phaseSix their closing
     * ones.
     */
    private static boolean phaseOne;
    private static boolean phaseTwo;
    private static boolean phaseThree;
    private static boolean phaseFour;
    private static boolean phaseFive;
    private static boolean phaseSix;
    /**
     * Frame within the current main menu animation, compared with that animation's length.
     */
    private static int pulseTick;
    /**
     * True while the main menu plays an animation or has just acted on a tap. Input and touch
     * areas are skipped until pulseTick reaches the animation length.
     */
    private static boolean isBusy;
    /**
     * Base renderer frames for the main menu animations. Opening phases add pulseTick to the entry
     * at actionKind, and the closing phases count down from entries 1 and 2.
     */
    private static final int[] frameTable = {277, 278, 287, 285, 284, 283, 292, 291};
    /**
     * Touch index (keyCode - 5001) of the last main menu area hit; it picks the animation base
     * frame.
     */
    private static int actionKind;
    /**
     * Set for one press on screen 84 to push the left or right arrow 5 px outward; pressTimer
     * clears both flags after two frames.
     */
    private boolean isLeftPressed;
    private boolean isRightPressed;
    private int pressTimer;

    /**
     * First visible line on the help pages 82 and 83, kept between 0 and total - 22 by the scroll
     * keys.
     */
    private int scrollTop;
    /**
     * Counts frames of the sending text; animFrame % 3 picks one, two or three dots.
     */
    private static int animFrame;
    /**
     * Position in getAchievementOrder() of the archive entry being shown.
     */
    public static int archiveIndex;
    /**
     * Frame counter of the archive unlock animation, set to 0 by handleAction 13 and raised once
     * per draw.
     */
    public static int archiveStep;
    private boolean maxUpgradeShown;
    /**
     * Wrapped tip lines for the loading screen, set by initLoading and dropped when screen 80 is
     * left.
     */
    private static String[] messageLines;
    /**
     * Loading step, 0..10; each paint of screen 80 performs one step.
     */
    private static int introStep;
    private static int spinnerFrame;
    /**
     * Number of lines drawn by the last drawWrappedText call.
     */
    private static int lineCount = -1;
    /**
     * Cached breaks from TextLines.breakLines: entry 0 is the line count and entries 1 onward are
     * the character count of each line.
     */
    private static byte[] lineBreaks;
    /**
     * Text whose breaks are held in lineBreaks; a call with any other text recomputes them.
     */
    private static String cachedText = "-1";
    /**
     * -1 means no fade is pending; setFade stores a colour and applyFade draws it once.
     */
    private static int fadeColor = -1;
    private static int fadeAlpha = 0;
    /**
     * Scratch string built by the public drawNumber.
     */
    private static String digitText;
    /**
     * Scratch values used by countDigits.
     */
    private static int digitTotal;
    private static int digitRest;
    // endregion

    static {
        String[] menuTitles = {"\u5e2e\u52a9", "\u6210\u5c31", "\u6b66\u5668\u88c5\u5907", "\u7cfb\u7edf", "\u4f11\u606f\u5ba4",
                "\u6e38\u620f\u8bbe\u7f6e", "\u6218\u673a\u4ed3\u5e93", "\u6307\u6325\u4e2d\u5fc3", "\u72b6\u6001",
                "\u673a\u4f53\u5f3a\u5316", "\u5f3a\u5316\u4e2d\u5fc3", "\u4efb\u52a1", "\u57fa\u5730", "\u5173\u4e8e"};
        String[] planetNames = {"\u963f\u5c14\u6cd5\u661f", "\u7eff\u5b9d\u77f3\u661f", "\u592a\u7a7a\u5de8\u9cb8",
                "\u6d77\u72fc\u661f", "\u5730\u7403\u884c\u661f"};
    }

    /**
     * Marks every slotDone entry and resets the tile flags so tile 0 is visited and tiles 1 to 3
     * are locked. flags is static, so constructing another screen object also relocks tiles opened
     * earlier.
     */
    public GameScreen(GameEngine game) {
        this.game = game;
        this.itemList = new TextModel();
        new TextPainter();
        for (int i = 0; i < slotDone.length; i++) {
            slotDone[i] = true;
        }
        flags[0] = 2;
        flags[1] = 0;
        flags[2] = 0;
        flags[3] = 0;
    }

    private static boolean isGuideActive() {
        // The map screen treats free mode like a paused replay: the tiles slide in and the
        // crosshair moves by itself.
        return GameEngine.freeMode;
    }

    public final void setBattleState(DiscipleData battleState_) {
        this.battleState = battleState_;
    }

    public final void drawFramedBox(Graphics graphics, int x, int y, int w, int h) {
        // Style 0 is the layered background of drawBorderBox.
        drawBorderBox(graphics, x, y, w, h, 0);
    }

    public final void drawPilotName(Graphics graphics, int pilot, boolean mirrored, int x, int y) {
        if (pilot != -1) {
            // Mirrored puts the 95 x 36 frame at the same distance from the right edge; x 20 gives
            // drawX 245. The frame top is at y - 26.
            int drawX = mirrored ? 360 - x - 95 : x;
            int drawY = y - 36 + 10;
            drawFrame(graphics, drawX, drawY, 95, 36, false, mirrored);
            // drawX + 47 is about the middle of the 95-wide frame, so the name is centred in the
            // frame. The colours are 0xFFFFFF, 0xFFFF00 and 0x662400.
            drawTextOutlined(graphics, Resources.pilotNames[pilot], drawX + 47, drawY + 12, Graphics.HCENTER | Graphics.TOP, 16777215, 16776960, 6693888, true);
        }
    }

    public final void drawPilot(Graphics graphics, int pilot, int row, boolean mirrored, int x, int y) {
        if (pilot != -1) {
            // As written, pilot 0 is the only id that sets imageBase, so it is the only one drawn,
            // using portrait frame 0.
            int drawY = y + 10;
            // The mirrored branch uses x as given; otherwise it is measured from the right of
            // the 360-wide screen (x 50 gives drawX = 310).
            int drawX = mirrored ? x : 360 - x;
            int frameBase;
            int extraFrames = 0;
            int imageBase = -1;
            int frameCount = 3;
            switch (pilot) {
                case 0:
                    imageBase = 0;
                    break;
                case 4:
                    frameCount = 2;
                    break;
                case 6:
                    frameCount = 2;
                    break;
                case 7:
                    frameCount = 2;
                    break;
            }

            if (imageBase != -1) {
                frameBase = imageBase;
                if (extraFrames > frameCount - 1) {
                    extraFrames = frameCount - 1;
                }

                Resources.portraitSprite.setFrame(frameBase);
                if (mirrored) {
                    Draw.drawMirrored(Resources.portraitSprite.image, drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                    if (extraFrames > 0) {
                        Resources.portraitSprite.setFrame(frameBase + extraFrames);
                        Draw.drawMirrored(Resources.portraitSprite.image, drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                    }
                } else {
                    graphics.drawImage(Resources.portraitSprite.image, drawX, drawY, Graphics.RIGHT | Graphics.BOTTOM);
                    if (extraFrames > 0) {
                        Resources.portraitSprite.setFrame(frameBase + extraFrames);
                        graphics.drawImage(Resources.portraitSprite.image, drawX, drawY, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }
            }
        }
    }

    public final void update() {
        l1:
        switch (Popup.state()) {
            case 0:
                switch (Popup.choice()) {
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 22:
                    default:
                        break;
                    case 3:
                        MessageBox.waitingForInput = true;
                        MessageBox.showWithType(23, 260, 200, null, null);
                        break l1;
                    case 5:
                        GameEngine.dialog.finishDialog();
                        break;
                    case 9:
                        // Popup 20 is offered only for the first mission while its status is 1.
                        if (battleState.getMission().getValue() == 1 && battleState.getMission().getStatus() == 1) {
                            // step is fixed at 1, so the default case with the 88-px layout is the
                            // one taken.
                            int step = 1;
                            fromMenu = false;
                            switch (step) {
                                default:
                                    // Both layouts end at y = 604 (516 + 88 and 527 + 77). With
                                    // fromMenu set, the 36 px shift moves the bottom to 640, the
                                    // same as showPopup.
                                    Popup.setBounds(0, 516 + (fromMenu ? 36 : 0), 360, 88);
                                    break;
                                case 2:
                                    Popup.setBounds(0, 527 + (fromMenu ? 36 : 0), 360, 77);
                                    break;
                            }

                            // Image pack 6 and the "dlg" source are loaded before the popup is
                            // shown, as in showPopup; entering the base screen unloads pack 6
                            // again.
                            Resources.loadImages(6);
                            Popup.setSource(Resource.load("dlg", 0));
                            Popup.show(20);
                            break l1;
                        }
                        break;
                    case 12:
                        game.setScreen(86);
                        break l1;
                    case 20:
                        game.setScreen(96);
                        break l1;
                    case 21:
                        game.setScreen(97);
                        break l1;
                    case 23:
                    case 24:
                        advanceMission();
                        break l1;
                }
                return;
            case 1:
                handleMissionStatus();
                break;
            case 2:
        }

    }

    private void handleMissionStatus() {
        // Moves the current mission through its status values. Status 0 presents it: box 7, its
        // text wrapped to 168 px, status set to 1 and its level unlocked. Status 1 goes to the
        // base screen unless getResult() is 1 or 2. Status 2 grants its rewards and advances to
        // the next mission.
        switch (battleState.getMission().getStatus()) {
            case 0: {
                scrollOffset2 = 0;
                MessageBox.waitingForInput = true;
                MessageBox.showWithType(7, 260, 200, null, null);
                itemList.setText(battleState.getMission().getText());
                itemList.wrapToWidth(168);
                battleState.getMission().setStatus(1);
                int slot;
                // Level ids are 1-based, and 0 means the mission unlocks no level. Id 3 unlocks
                // getStages()[2].
                if ((slot = battleState.getMission().getLevelId()) > 0) {
                    battleState.getStages()[slot - 1].setUnlocked(true);
                }
                return;
            }
            case 1: {
                if (battleState.getMission().getResult() != 2 && battleState.getMission().getResult() != 1) {
                    game.setScreen(86);
                    return;
                } else return;
            }
            case 2: {
                // Reward ids are 1-based, with 0 meaning none. A scene id marks getPlaces()[id -
                // 1] done. HP and SP ids offer tier id - 1 for both disciples 0 and 1, but only
                // tiers still at 0, so an offered (1) or bought (2) tier is left alone;
                // openHpLevel 2 moves tier 1 of each disciple from 0 to 1.
                int openScene = battleState.getMission().getOpenScene();
                int openHP = battleState.getMission().getOpenHpLevel();
                int openSP = battleState.getMission().getOpenSpLevel();
                if (openScene > 0) {
                    battleState.getPlaces()[openScene - 1].setDone(true);
                }

                if (openHP > 0) {
                    if (battleState.getLifeUpgrade(0, openHP - 1) == 0) {
                        battleState.setHpState(0, openHP - 1, (byte) 1);
                    }

                    if (battleState.getLifeUpgrade(1, openHP - 1) == 0) {
                        battleState.setHpState(1, openHP - 1, (byte) 1);
                    }
                }

                if (openSP > 0) {
                    if (battleState.getSkillUpgrade(0, openSP - 1) == 0) {
                        battleState.setSpState(0, openSP - 1, (byte) 1);
                    }

                    if (battleState.getSkillUpgrade(1, openSP - 1) == 0) {
                        battleState.setSpState(1, openSP - 1, (byte) 1);
                    }
                }

                // Case 2 has no break, so control continues into the default branch, which does
                // nothing more.
                advanceMission();
            }
            default:
                break;
        }

    }

    /**
     * At the last mission the index is moved one past the end (Level.maxLevel = 24 gives 25), with
     * phase 6 and status 0, instead of calling nextMission. Progress is saved in both cases.
     */
    private void advanceMission() {
        if (battleState.getMission().getValue() == Level.maxLevel) {
            battleState.getMission().setIndex(Level.maxLevel + 1);
            battleState.getMission().setPhase(6);
            battleState.getMission().setStatus(0);
        } else {
            battleState.advanceTrack();
        }

        game.saveProgress();
    }

    public final char[] getChannelNames() {
        // A new array on each call. The letters pair by index with getChannelColors: 'r' with
        // 0xFF0000, 'g' with 0x00FF00 and 'b' with 0x0000FF.
        return new char[]{'r', 'g', 'b'};
    }

    public final int[] getChannelColors() {
        return new int[]{16711680, 65280, 255};
    }

    public static void showPopup(int dialogId, boolean menuFlag) {
        // The popup fills the bottom 100 px of the 640-px screen (y 540 to 640) with type 1;
        // menuFlag is kept in fromMenu for the layout in update.
        fromMenu = menuFlag;
        Popup.setType(1);
        Popup.setBounds(0, 540, 360, 100);
        Resources.loadImages(6);
        Popup.setSource(Resource.load("dlg", 0));
        Popup.show(dialogId);
    }

    private static void resetSceneState() {
        // Clears the gameplay background, the music state and every Flags entry, so a menu screen
        // starts without the play scene.
        GameplayScreen.clearBackground();
        Music.clear();
        Flags.setActiveAll(false);
    }

    public final void onEnter() {
        // frame is zeroed and the popup hidden for every screen before the per-screen setup; ids
        // without a case get only this common reset.
        frame = 0;
        Popup.setVisible(false);
        switch (GameEngine.screenId) {
            case 4: {
                // Screen 4 uses pack 0, which onExit for 4 unloads again.
                Resources.loadImages(0);
                Resources.selectBackground(0);
                return;
            }
            case 80: {
                initLoading();
                return;
            }
            case 82:
            case 83: {
                SoundPlayer.playLoop(21);
                scrollTop = 0;
                Resources.selectBackground(0);
                // Help pages: 82 reads stream 2 and 83 stream 0 of the "raw" pack, wrapped with
                // "/" and "|" as separators. If reading fails the exception is printed and entry
                // continues.
                int variant = GameEngine.screenId == 82 ? 2 : 0;
                Resource rawPack = Resource.load("raw", 0);
                try {
                    itemList.load(rawPack.openStream(variant));
                    itemList.wrapTo(317, 530, true, "/", "|", true, false);
                    itemList.setDefaultColor(16777215);
                    itemList.wrapToSize(360, 530);
                } catch (Exception ex) {
                    System.out.println(ex);
                }
                return;
            }
            case 84: {
                SoundPlayer.playLoop(21);
                Resources.loadImages(3);
                Resources.selectBackground(0);
                return;
            }
            case 85: {
                // Main menu entry stops all sound, enables pause, clears the scene and flag 3, and
                // zeroes the gameplay counter, transition timer and save request before starting
                // loop 21.
                SoundPlayer.stopAll();
                Draw.setPauseEnabled(true);
                resetSceneState();
                Flags.setActive(3, false);
                GameplayScreen.counter = 0;
                GameEngine.transitionTimer = 0;
                GameEngine.saveRequested = false;
                SoundPlayer.playLoop(21);
                iconIds = buildIconIndices(true);
                // Four offsets alternate +180 and -180 for even and odd rows; onExit for 85 drops
                // both arrays.
                xOffsets = new int[4];
                for (int i = 0; i < xOffsets.length; i++) {
                    if (i % 2 == 0) {
                        xOffsets[i] = 180;
                    } else {
                        xOffsets[i] = -180;
                    }
                }

                // actionIndex, checked when area 5001 is tapped, is reset only when coming from
                // screen 0.
                actionIndex = GameEngine.previousScreen == 0 ? 0 : actionIndex;
                if (GameplayScreen.player != null) {
                    // The player side comes back from record 2097, which the disciple page writes
                    // when a disciple is chosen.
                    battleState.setPlayerSide(Draw.loadInt(2097, 0));
                    GameplayScreen.player.resetState();
                }
                return;
            }
            case 86: {
                // Base screen entry plays loop 0, loads pack 4 with background 2, and settles the
                // mission and tile unlocks before the tiles slide in again from slideOffset 0.
                SoundPlayer.stopAll();
                Resources.unloadImages(6);
                GameScreen.paused = false;
                resetSceneState();
                SoundPlayer.playLoop(0);
                Resources.loadImages(4);
                Resources.selectBackground(2);
                slideOffset = 0;
                int missionStatus = battleState.getMission().getStatus();
                System.out.println(new StringBuffer().append("missionStatus = ").append(missionStatus).toString());
                // gameCleared makes this entry treat the mission as status 0, so a stored status
                // 1 is left unchanged.
                if (gameCleared) {
                    missionStatus = 0;
                }
                // When a feature prompt is shown on this entry, featureOpened keeps
                // updateAchievements from running on it.
                int featureOpened = 0;
                // A mission left at status 1 goes back to 0, so the next handleMissionStatus call
                // presents it again.
                if (missionStatus == 1) {
                    battleState.getMission().setStatus(0);
                }
                // A finished mission (status 2) checks the level now reached: level 2 opens the
                // weapon tile 2, level 3 the upgrade tile 3 and level 8 the achievement button,
                // each with a prompt once while its flag is still 0. The mission advances in every
                // status-2 case.
                if (battleState.getMission().getStatus() == 2) {
                    int curLevel = battleState.getProgress() + 1;
                    System.out.println(new StringBuffer().append("curLevel =    ").append(curLevel).toString());
                    switch (curLevel) {
                        case 2:
                            if (flags[2] == 0) {
                                flags[2] = 1;
                                MessageBox.showPrompt("\u201c\u6b66\u5668\u88c5\u5907\u201d\u5df2\u5f00\u542f", 20);
                                featureOpened = 1;
                                selectedTile = 2;
                            }
                            break;
                        case 3:
                            if (flags[3] == 0) {
                                flags[3] = 1;
                                MessageBox.showPrompt("\u201c\u673a\u4f53\u5f3a\u5316\u201d\u5df2\u5f00\u542f", 20);
                                featureOpened = 1;
                                selectedTile = 3;
                            }
                            break;
                        case 8:
                            if (lockState == 0) {
                                lockState = 1;
                                MessageBox.showPrompt("\u6210\u5c31\u7cfb\u7edf\u5df2\u5f00\u542f", 20);
                                featureOpened = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    advanceMission();
                }
                if (featureOpened == 0 && lockState != 0) {
                    battleState.updateAchievements();
                }
                game.saveProgress();
                // selectedTile is decided again here after saving. It ends as 2 while flags[2]
                // is 1, otherwise 0, and 1 if fighter select is opened just below.
                if (flags[2] == 1) {
                    selectedTile = 2;
                } else {
                    selectedTile = 0;
                }
                // The disciple tile 1 opens only at progress 0: with a prompt and flag 1 while
                // dialog 0 is not complete, or directly as visited (2) when it is.
                if (battleState.getProgress() == 0 && flags[1] == 0) {
                    if (!GameEngine.dialog.isComplete(0)) {
                        flags[1] = 1;
                        MessageBox.showPrompt("\u201c\u9009\u62e9\u6218\u673a\u201d\u5df2\u5f00\u542f", 20);
                        selectedTile = 1;
                    } else {
                        flags[1] = 2;
                    }
                }
                if (GameplayScreen.player != null) {
                    GameplayScreen.player.resetState();
                }
                Music.resetLevel();
                return;
            }
            case 87: {
                // Screen 87 only gets a backdrop at (88, 99) without starting it; its paint branch
                // draws nothing.
                SoundPlayer.playLoop(0);
                Resources.selectBackground(2);
                animation = new Backdrop();
                animation.setPosition(88, 99);
                return;
            }
            case 88: {
                SoundPlayer.playLoop(0);
                Resources.selectBackground(0);
                // The disciple in use and its style are copied into statics so leaving the page
                // can apply or restore them; a newly opened tile 1 becomes visited.
                selectedDiscipleSlot = battleState.getSelected();
                lastLevel = battleState.getStyle(battleState.getSelected());
                if (flags[1] == 1) {
                    flags[1] = 2;
                }
                return;
            }
            case 89: {
                SoundPlayer.playLoop(0);
                Resources.selectBackground(0);
                return;
            }
            case 91: {
                SoundPlayer.stop();
                Resources.selectBackground(0);
                // Screen 91 lists rows {0, 1, 2, 4} and wraps the mission text to 330 px.
                iconIds = buildIconIndices(false);
                itemList.setText(battleState.getMission().getText());
                itemList.wrapToWidth(330);
                return;
            }
            case 96: {
                // Weapon page: the backdrop starts at (147, 320), the equipped level is kept in
                // lastSelected, a newly opened tile 2 becomes visited, and the description of
                // selectedMedal is wrapped.
                SoundPlayer.playLoop(0);
                Resources.selectBackground(0);
                animation = new Backdrop();
                animation.setPosition(147, 320);
                animation.start();
                lastSelected = battleState.getLevel(battleState.getSelected());
                if (flags[2] == 1) {
                    flags[2] = 2;
                }

                updateWeaponText();
                return;
            }
            case 97: {
                SoundPlayer.playLoop(0);
                Resources.selectBackground(0);
                // The cursor is reset to 0 only on the first visit after the tile opens; later
                // visits keep the previous cursor.
                if (flags[3] == 1) {
                    flags[3] = 2;
                    upgradeCursor = 0;
                }
                return;
            }
            case 93: {
                SoundPlayer.playLoop(0);
                Resources.selectBackground(0);
                // The first visit after unlocking moves lockState to 2 and refreshes achievements.
                if (lockState == 1) {
                    lockState = 2;
                    battleState.updateAchievements();
                }
                return;
            }
            case 95: {
                // Map screen: pack 4 and background 1. The paused branch rebuilds chapter, items
                // and cellIndex from the stored stage and leaves isConfirmed false so the
                // crosshair can animate towards it.
                Resources.loadImages(4);
                SoundPlayer.playLoop(0);
                Resources.selectBackground(1);
                // Paused entry restores the row kept in pausedStage and puts the cursor at (292,
                // 490).
                if (GameScreen.paused) {
                    cursorRow = pausedStage;
                    slideGap = 270;
                    cursorX = 292;
                    cursorY = 490;
                    moveSteps = 0;
                    chapter = new LevelInfo(cursorRow).getGroup() - 1;
                    items = filterByType(chapter + 1);
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getId() == cursorRow) {
                            cellIndex = i;
                            break;
                        }
                    }

                    isConfirmed = false;
                    return;
                } else {
                    // The if chain below replaces this first value: status 1 uses the mission's
                    // level id, a later mission uses the stage of the previous mission, and the
                    // first mission opens on row 2.
                    cursorRow = battleState.getMission().getStatus() == 1 ? battleState.getMission().getLevelId() : battleState.getProgress() + 1;
                    if (battleState.getMission().getStatus() == 1) {
                        cursorRow = battleState.getMission().getLevelId();
                    } else if (battleState.getMission().getValue() > 1) {
                        cursorRow = new Level(battleState.getMission().getValue() - 1).getStage();
                    } else {
                        cursorRow = 2;
                    }

                    // Free mode opens on row 1 and sets up the same slide-in and crosshair start
                    // as the paused branch.
                    if (GameEngine.freeMode) {
                        cursorRow = 1;
                        slideGap = 270;
                        cursorX = 292;
                        cursorY = 490;
                        moveSteps = 0;
                    }

                    // getGroup is 1-based and chapter is 0-based. A row of 0 or less keeps the
                    // previous chapter.
                    if (cursorRow > 0) {
                        chapter = new LevelInfo(cursorRow).getGroup() - 1;
                    }

                    items = filterByType(chapter + 1);
                    // The cell whose stage id matches cursorRow becomes cellIndex; if none
                    // matches, cellIndex keeps its previous value.
                    if (cursorRow > 0) {
                        isConfirmed = true;
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].getId() == cursorRow) {
                                cellIndex = i;
                                break;
                            }
                        }
                    }

                    // Free mode starts unconfirmed so the crosshair animation runs before stage
                    // picking.
                    if (GameEngine.freeMode) {
                        isConfirmed = false;
                    }

                    if (animating) {
                        animating = false;
                        MessageBox.showPrompt("已可以自由选关！", 20);
                        return;
                    }

                    return;
                }
            }
            case 98: {
                // Results entry: sound 22, pack 5 and a backdrop at (280, 350). frame starts at 1,
                // so step 0 (frame / 2) lasts one frame instead of two.
                medalFrame = 0;
                SoundPlayer.playSound(22);
                frame = 1;
                animation = new Backdrop();
                animation.setPosition(280, 350);
                animation.start();
                Resources.loadImages(5);
                // Results reached from play (6) or from mode 86 lead back to the base.
                returnToBase = GameEngine.previousScreen == 86 || GameEngine.previousScreen == 6;
                System.out.println("_changeMode : MODE_MISSION_COMPLETE");
                // Score = life left·w0 + kills·w1 + bonuses·w2, with weights from
                // DiscipleData.scoreWeights {100, 30, 30}. Life 150, 40 kills and 2 bonuses give
                // 16260, grade 1 past stage 3. Grade 0 sets rank 1.
                grade = gradeOf(battleState.primaryCount() * DiscipleData.scoreWeights[0] + battleState.secondaryCount() * DiscipleData.scoreWeights[1] + battleState.bonusCount() * DiscipleData.scoreWeights[2]);
                // drawResults computes the grade again from the same score for the medal bonus;
                // here grade 0 only sets the current rank to 1.
                if (grade == 0) {
                    battleState.setCurrentRank(1);
                    return;
                } else return;
            }
            case 99: {
                // Failure screen: sound 21, pack 7 and a started backdrop, with frame at 0.
                SoundPlayer.playSound(21);
                animation = new Backdrop();
                animation.setPosition(280, 350);
                animation.start();
                Resources.loadImages(7);
                frame = 0;
                return;
            }
            case 102: {
                // Final clear screen, reached from the results of the last stage. animating tells
                // the next map entry to show its one-time prompt.
                frame = 1;
                animation = new Backdrop();
                animation.setPosition(280, 350);
                animation.start();
                Resources.loadImages(5);
                animating = true;
                return;
            }
            case 101: {
                // Archive entry: achievements are refreshed when open, then entries with a
                // non-zero order value are counted; with none, leaveArchive runs at once.
                if (lockState != 0) {
                    battleState.updateAchievements();
                }
                archiveCount = 0;
                for (int i = 0; i < battleState.getAchievementOrder().length; i++) {
                    if (battleState.getAchievementOrder()[i] > 0) {
                        archiveCount++;
                    }
                }

                if (archiveCount <= 0) {
                    leaveArchive();
                    return;
                }
                return;
            }
            case 103:
            case 105: {
                // In-game menus start on the first row and replay the ribbon slide-in.
                menuCursor = 0;
                startLevelIntro();
                return;
            }
            case 202: {
                SoundPlayer.stop();
                return;
            }
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            default:
                break;
        }

    }

    private void startLevelIntro() {
        // Starts the in-game menu slide-in with rows {0, 1, 2, 4}: even rows begin 180 px right
        // and odd rows 180 px left. drawMenu moves an even row to 142, 104, 66, 28, -10, then 2,
        // -2 and 0, and an odd row mirrors it, so the ribbons overshoot and settle.
        iconIds = buildIconIndices(false);
        xOffsets = new int[iconIds.length];
        for (int i = 0; i < xOffsets.length; i++) {
            if (i % 2 == 0) {
                xOffsets[i] = 180;
            } else {
                xOffsets[i] = -180;
            }
        }

        animation = new Backdrop();
        animation.setPosition(200, 350);
        animation.start();
        ribbonPhase = 0;
    }

    private void updateWeaponText() {
        // Recreates itemList if it is null, so the text can be set even before any other screen
        // created one.
        if (itemList == null) {
            itemList = new TextModel();
        }

        // selectedMedal indexes Resources.weaponDescriptions, so it has to stay within that array.
        itemList.setText(new StringBuffer().append(Resources.weaponDescriptions[selectedMedal]).append("").toString());
        itemList.wrapToWidth(330);
    }

    /**
     * Releases what onEnter loaded, keyed by the mode being left (GameEngine.previousScreen).
     */
    public final void onExit() {
        // Each case undoes what onEnter set up for the same id; ids without a case release
        // nothing.
        switch (GameEngine.previousScreen) {
            case 4: {
                Resources.unloadImages(0);
                Resources.cachedImage = null;
                return;
            }
            case 80: {
                messageLines = null;
                Resources.cachedImage = null;
                Resources.unloadImages(8);
                return;
            }
            case 82:
            case 83: {
                Resources.cachedImage = null;
                return;
            }
            case 84: {
                Resources.cachedImage = null;
                Resources.unloadImages(3);
                return;
            }
            case 86: {
                Resources.cachedImage = null;
                return;
            }
            case 85: {
                // Leaving the main menu drops its row arrays; going to loading (80) or to the base
                // (86) turns flag 3 back on and releases dialog images.
                xOffsets = null;
                iconIds = null;
                switch (GameEngine.screenId) {
                    case 80:
                    case 86: {
                        Flags.setActive(3, true);
                        GameEngine.dialog.releaseImages();
                        break;
                    }
                }

                return;
            }
            case 87: {
                Resources.cachedImage = null;
                animation = null;
                return;
            }
            case 88: {
                // keepResources decides whether the background image stays. The chosen slot
                // becomes the player side when it is unlocked, otherwise the other slot ((slot +
                // 1) % 2), and the stored style goes to the player.
                if (!GameEngine.keepResources()) {
                    Resources.cachedImage = null;
                }

                battleState.setPlayerSide(battleState.isUnlocked(selectedDiscipleSlot) ? selectedDiscipleSlot : (selectedDiscipleSlot + 1) % 2);
                GameplayScreen.player.setLevel(lastLevel);
                return;
            }
            case 91: {
                Resources.cachedImage = null;
                return;
            }
            case 93: {
                Resources.cachedImage = null;
                return;
            }
            case 95: {
                Resources.cachedImage = null;
                return;
            }
            case 96: {
                if (!GameEngine.keepResources()) {
                    Resources.cachedImage = null;
                    animation = null;
                }
                // Writes lastSelected back as the disciple's level, so a weapon only viewed on the
                // page does not stay selected.
                battleState.setLevel(battleState.getSelected(), lastSelected);
                return;
            }
            case 97: {
                if (!GameEngine.keepResources()) {
                    Resources.cachedImage = null;
                    return;
                } else return;
            }
            case 98: {
                Resources.unloadImages(5);
                return;
            }
            case 99: {
                Resources.unloadImages(7);
                return;
            }
            case 102: {
                Resources.unloadImages(5);
                return;
            }
            case 103:
            case 105: {
                iconIds = null;
                xOffsets = null;
                return;
            }
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 81:
            case 89:
            case 92:
            case 100:
            case 101:
            case 104:
            case 106:
            case 107:
            case 109:
            case 110:
            default:
                break;
        }

    }

    /**
     * One screen object that draws and handles input for many screen ids. Each paint call reads
     * GameEngine.screenId, draws one frame, and reacts to this frame's Draw.keyCode. Digit keys
     * 2/4/5/6/8 share branches with the negative codes -1 to -5, and -6/-7
     * act as the two soft buttons.
     */
    public final void paint(Graphics graphics) {
        switch (GameEngine.screenId) {
            default:
                break;
            case 4: {
                clearScreen(graphics);
                // The upper image bobs by bobOffsets[frame / 2] above the centred lower image.
                graphics.drawImage(Resources.soundRes.get(1), 180, 285 + this.bobOffsets[this.frame / 2], Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(Resources.soundRes.get(0), 180, 320, Graphics.HCENTER | Graphics.VCENTER);
                this.frame++;
                this.frame %= this.bobOffsets.length << 1;
                drawTitleBanner(graphics, Resources.text(0));
                drawTitleBannerRight(graphics, Resources.text(1));
                switch (Draw.keyCode) {
                    default: {
                        return;
                    }
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5: {
                        // Confirm keeps sound on: a stored volume of 0 is raised to 20 before it
                        // is applied. -7 plays one sound and sets the volume to 0. Both lead to
                        // screen 8.
                        if (Draw.volume == 0) {
                            Draw.volume = 20;
                        }
                        SoundPlayer.setVolume(Draw.volume, Draw.volume);
                        this.game.setScreen(8);
                        return;
                    }
                    case -7: {
                        SoundPlayer.play(6);
                        Draw.volume = 0;
                        SoundPlayer.setVolume(0, 0);
                        this.game.setScreen(8);
                        return;
                    }
                }
            }
            case 80: {
                // Each paint is one loading step: step 2 loads packs 4 and 1, step 5 the level
                // graphics, step 7 the stage sprites and step 9 starts the stage; other steps only
                // draw.
                switch (introStep) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 10:
                    default:
                        break;
                    case 2:
                        Resources.loadImages(4);
                        Resources.loadImages(1);
                        break;
                    case 5:
                        this.battleState.loadLevelGraphics();
                        break;
                    case 7:
                        this.battleState.loadStageSprites();
                        break;
                    case 9:
                        this.battleState.startStage();
                        break;
                }
                if (Resources.cachedImage != null) {
                    graphics.drawImage(Resources.cachedImage, 180, 0, Graphics.TOP | Graphics.HCENTER);
                } else {
                    GameplayScreen.drawBackground(-1, false);
                }
                Image img = Resources.loadingSheet.get(0);
                int width = img.getWidth();
                graphics.drawImage(img, 180, 575, Graphics.HCENTER | Graphics.BOTTOM);
                Image image = Resources.loadingSheet.get(1);
                // introStep % 4 dots are drawn 15 px apart to the right of the caption image.
                for (int i = 0; i < introStep % 4; i++) {
                    graphics.drawImage(image, 180 + width / 2 + 5 + i * 15, 575, Graphics.BOTTOM | Graphics.LEFT);
                }
                fillOrDrawRect(graphics, 0, 0, 360, 330, 0, 60);
                img = Resources.loadingSheet.get(4);
                graphics.drawImage(img, 0, 330, Graphics.BOTTOM | Graphics.LEFT);
                Draw.drawTransformed(img, 360, 55, Graphics.BOTTOM | Graphics.RIGHT, 3);
                graphics.setColor(16777215);
                TextUtils.drawText("小贴士", 180, 80, Graphics.HCENTER | Graphics.TOP, true);
                for (int i = 0; i < messageLines.length; i++) {
                    TextUtils.drawText(messageLines[i], 180, (100 + i * 30) + 10, Graphics.HCENTER | Graphics.TOP, true);
                }
                // The 300-px bar fills introStep * 30 px, e.g. 150 px at step 5.
                drawProgressBar(graphics, 580, 300, (introStep * 300) / 10);
                introStep++;
                // At 10 the step stops growing, and startLevel is called on this paint and every
                // later paint while screen 80 stays.
                if (introStep >= 10) {
                    introStep = 10;
                    this.battleState.startLevel();
                }
                return;
            }
            case 82:
            case 83: {
                int mode = GameEngine.screenId;
                clearScreen(graphics);
                // Banner icon 0 for screen 82, 13 for 83. Up to 22 lines of 24 px fit in the
                // 530-px clip starting at y 65.
                drawMedalBanner(graphics, mode == 82 ? 0 : 13);
                graphics.setClip(0, 65, 360, 530);
                int total = this.itemList.getLineCount();
                int visibleLines = 22;
                graphics.setColor(16777215);
                for (int i = this.scrollTop; i < Math.min(visibleLines + this.scrollTop, total); i++) {
                    TextUtils.drawText(this.itemList.getLine(i), 18, 65 + (i - this.scrollTop) * 24, Graphics.LEFT | Graphics.TOP, true);
                }
                graphics.setClip(0, 0, 360, 640);
                if (total > visibleLines) {
                    graphics.setColor(65535);
                    graphics.drawRect(342, 65, 8, 528);
                    // The thumb top is 66 + 528 * scrollTop / total and its height 11616 / total,
                    // which is 528 * 22 / total; with 44 lines the thumb is 264 px, half the
                    // track.
                    graphics.fillRect(344, 66 + (528 * this.scrollTop) / total, 5, 11616 / total);
                    graphics.setColor(12927);
                    graphics.drawRect(341, 65, 10, 528);
                    graphics.drawRect(343, 65, 6, 528);
                    drawArrowButton(graphics, 338, 67, Graphics.LEFT | Graphics.BOTTOM, 0);
                    drawArrowButton(graphics, 338, 591, Graphics.TOP | Graphics.LEFT, 1);
                    // When Draw.idle is above 5 the held key is read instead of the pressed one,
                    // so holding up or down keeps scrolling.
                    switch (Draw.idle > 5 ? Draw.keyHeld : Draw.keyCode) {
                        case Canvas.KEY_NUM2:
                        case -1: {
                            if (--this.scrollTop < 0) {
                                this.scrollTop = 0;
                            }
                            break;
                        }
                        case Canvas.KEY_NUM8:
                        case -2: {
                            if (++this.scrollTop > total - visibleLines) {
                                this.scrollTop = total - visibleLines;
                            }
                            break;
                        }
                    }
                }
                switch (Draw.keyCode) {
                    default: {
                        break;
                    }
                    case -7: {
                        handleExit();
                        break;
                    }
                }
                drawTitleBannerRight(graphics, Resources.text(3));
                return;
            }
            case 84: {
                clearScreen(graphics);
                drawMedalBanner(graphics, 5);
                Image image = Resources.settingRes.get(1);
                Draw.graphics.drawImage(image, 90, 315, Graphics.TOP | Graphics.HCENTER);
                image = Resources.settingRes.get(2);
                int height = image.getHeight();
                // Five volume segments of 20 each, 16 px apart from x 217. The left half of strip
                // 2 is drawn for segments below volume / 20 and the right half for every segment.
                for (int i = 0; i < 5; i++) {
                    if (i < Draw.volume / 20) {
                        drawImageAligned(graphics, image, 217 + (i << 4), 324, i << 3, 0, 8, height, Graphics.VCENTER | Graphics.LEFT);
                    }
                    drawImageAligned(graphics, image, 217 + (i << 4), 324, image.getWidth() / 2 + (i << 3), 0, 8, height, Graphics.VCENTER | Graphics.LEFT);
                }
                // The arrows bob by frame / 3 * 3 and jump 5 px outward on the pressed side; the
                // bob counter pauses while a press is shown.
                drawAlignedIcon(graphics, 212 - (this.frame / 3) * 3 - (this.isLeftPressed ? 5 : 0), 316, Graphics.TOP | Graphics.RIGHT, 2);
                drawAlignedIcon(graphics, 302 + (this.frame / 3) * 3 + (this.isRightPressed ? 5 : 0), 316, Graphics.TOP | Graphics.LEFT, 3);
                if (this.isLeftPressed || this.isRightPressed) {
                    this.pressTimer++;
                    if (this.pressTimer > 1) {
                        this.isLeftPressed = false;
                        this.isRightPressed = false;
                    }
                } else {
                    this.frame++;
                    this.frame %= 6;
                }
                drawTitleBannerRight(graphics, Resources.text(3));
                if (!MessageBox.isShowing()) {
                    switch (Draw.keyCode) {
                        case -7: {
                            // -7 saves the volume to record 49 and modeIndex to record 65,
                            // commits, then returns to the screen that opened settings.
                            Draw.saveInt(Draw.volume, 49, 0);
                            Draw.saveInt(modeIndex, 65, 0);
                            Draw.commit();
                            this.handleExit();
                            return;
                        }
                        case -4:
                        case Canvas.KEY_NUM6: {
                            this.isRightPressed = true;
                            this.isLeftPressed = false;
                            this.pressTimer = 0;
                            int pref = Draw.volume;
                            // The volume rises 20 per press to at most 100; rising from 0 also
                            // restarts loop 21.
                            if ((Draw.volume += 20) >= 100) {
                                Draw.volume = 100;
                            }
                            SoundPlayer.setVolume(Draw.volume, Draw.volume);
                            if (pref == 0) {
                                SoundPlayer.playLoop(21);
                                return;
                            }
                            return;
                        }
                        case -3:
                        case Canvas.KEY_NUM4: {
                            this.isRightPressed = false;
                            this.isLeftPressed = true;
                            this.pressTimer = 0;
                            // The volume falls 20 per press and anything at or below 1 becomes 0,
                            // so from 20 one press gives 0.
                            if ((Draw.volume -= 20) <= 1) {
                                Draw.volume = 0;
                            }
                            SoundPlayer.setVolume(Draw.volume, Draw.volume);
                            return;
                        }
                    }
                }
                return;
            }
            case 85: {
                // The title frame alternates 8 and 9 every three frames.
                GameEngine.drawTitleFrame(8 + (animTick % 6 < 3 ? 0 : 1));
                animTick++;
                if (!MessageBox.isShowing() && !isBusy) {
                    // A hit on areas 5001..5030 plays a click and keeps its index in actionKind
                    // for the animation that follows.
                    if (isListItemSelected()) {
                        SoundPlayer.play(7);
                        actionKind = Draw.keyCode - 5001;
                    }
                    if (Draw.keyCode != 268435455) {
                        // touch areas are numbered from 5001
                        switch (Draw.keyCode - 5001) {
                            case 0: {
                                // Area 5001, the centre button, starts play. With a first row of
                                // 0, stage 1 starts unless stage 0 is cleared or the tutorial is
                                // skipped, in which case the base screen opens; other rows reset
                                // and open the base.
                                if (this.iconIds[this.actionIndex] == 0) {
                                    GameplayScreen.reset();
                                    if (this.battleState.getStages()[0].isCleared()) {
                                        this.game.setScreen(86);
                                    } else if (GameEngine.skipTutorial) {
                                        this.game.setScreen(86);
                                    } else {
                                        this.battleState.startStage(1);
                                    }
                                } else {
                                    GameplayScreen.reset();
                                    this.game.setScreen(86);
                                }
                                isBusy = true;
                                break;
                            }
                            case 1: {
                                // Areas 5002 and 5003 open the first and second fold-outs by
                                // starting their opening animations. 5004..5006 go to help 83,
                                // help 82 and settings, 5007 and 5008 are the second fold-out's
                                // actions, and 5009 asks whether to quit.
                                isBusy = true;
                                phaseThree = true;
                                break;
                            }
                            case 2: {
                                isBusy = true;
                                phaseFive = true;
                                break;
                            }
                            case 3: {
                                isBusy = true;
                                this.game.setScreen(83);
                                break;
                            }
                            case 4: {
                                isBusy = true;
                                this.game.setScreen(82);
                                break;
                            }
                            case 5: {
                                isBusy = true;
                                this.game.setScreen(84);
                                break;
                            }
                            case 6: {
                                isBusy = true;
                                if (PlayerData.gameCenterEnabled) {
                                    MessageBox.showDialog(25, "连接QQ游戏中心会退出游戏，确定？", Resources.text(0), Resources.text(1));
                                } else {
                                    MessageBox.showPrompt(Resources.gameCenterMessage, -1);
                                }
                                SoundPlayer.stopAll();
                                break;
                            }
                            case 7: {
                                isBusy = true;
                                if (GameEngine.dialog != null) {
                                    this.game.setScreen(202);
                                }
                                break;
                            }
                            case 8: {
                                MessageBox.showDialog(10, "是否退出游戏？", Resources.text(0), Resources.text(1));
                                break;
                            }
                            default: {
                                // Any other code closes an open fold-out. The chained assignment
                                // copies phaseSix, which is false whenever no animation runs, into
                                // all six flags, and then phaseFour or phaseSix plays the closing
                                // animation. The full-screen area 5120 lands here.
                                if (phaseOne) {
                                    phaseOne = phaseTwo = phaseThree = phaseFour = phaseFive = phaseSix;
                                    isBusy = true;
                                    phaseFour = true;
                                    break;
                                }
                                if (phaseTwo) {
                                    phaseOne = phaseTwo = phaseThree = phaseFour = phaseFive = phaseSix;
                                    isBusy = true;
                                    phaseSix = true;
                                }
                                break;
                            }
                        }
                    }
                }
                if (isBusy) {
                    // phaseThree and phaseFour take 5 frames, phaseFive and phaseSix 4, and a
                    // plain action 2. phaseFour counts down: pulseTick 0 shows frameTable[1] + 4 =
                    // 282, and 4 shows 278.
                    int pause = 2;
                    if (phaseThree) {
                        pause = 5;
                        Audio.renderer.setFrame(frameTable[actionKind] + pulseTick);
                    } else if (phaseFour) {
                        pause = 5;
                        Audio.renderer.setFrame(frameTable[1] + 5 - pulseTick - 1);
                    } else if (phaseFive) {
                        pause = 4;
                        Audio.renderer.setFrame(frameTable[actionKind] + pulseTick);
                    } else if (phaseSix) {
                        pause = 4;
                        Audio.renderer.setFrame(frameTable[2] + 4 - pulseTick - 1);
                    } else {
                        Audio.renderer.setFrame(frameTable[actionKind]);
                    }
                    Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                    // When pulseTick reaches the length, the opening phases leave their fold-out
                    // open and the closing phases clear it.
                    if (++pulseTick == pause) {
                        pulseTick = 0;
                        isBusy = false;
                        if (phaseThree) {
                            phaseThree = false;
                            phaseOne = true;
                        } else if (phaseFour) {
                            phaseFour = false;
                            phaseOne = false;
                        } else if (phaseFive) {
                            phaseFive = false;
                            phaseTwo = true;
                        } else if (phaseSix) {
                            phaseSix = false;
                            phaseTwo = false;
                        }
                    }
                } else if (phaseOne) {
                    Audio.renderer.setFrame(frameTable[1] + 5 - 1);
                    Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                } else if (phaseTwo) {
                    Audio.renderer.setFrame(frameTable[2] + 4 - 1);
                    Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                }
                Draw.graphics.drawImage(Resources.images.get(8), 360, 0, Graphics.RIGHT | Graphics.TOP);
                if (MessageBox.isShowing()) {
                    ImageDraw.fillAlpha(0, 0, 360, 640, 0, 90);
                }
                if (MessageBox.isShowing() || isBusy) {
                    return;
                }
                // Draw.reset and the new touch areas run only when no box is showing and no
                // animation runs.
                Draw.reset();
                if (phaseOne) {
                    // Fold-out one adds areas 5004..5006 at x 0 with tops at y 500, 440 and 380;
                    // fold-out two adds 5007 and 5008 at x 300 with tops at 510 and 450. With
                    // nothing open, the exit area 5009 sits top right, 5001 in the centre and 5002
                    // and 5003 in the bottom corners.
                    for (int i = 0; i < 3; i++) {
                        Draw.addTouchArea(5004 + i, 0, 520 - i * 60 - 20, 60, 60);
                    }
                } else if (phaseTwo) {
                    for (int i = 0; i < 2; i++) {
                        Draw.addTouchArea(i + 5007, 300, 530 - i * 60 - 20, 60, 60);
                    }
                } else {
                    Draw.addTouchArea(5009, 300, 0, 60, 60);
                    Draw.addTouchArea(5001, 100, 295, 160, 160);
                    Draw.addTouchArea(5002, 0, 640 - 80, 60, 60);
                    Draw.addTouchArea(5003, 300, 640 - 80, 60, 60);
                }
                Draw.addTouchArea(5120, 0, 0, 360, 640);
                return;
            }
            case 87: {
                return;
            }
            case 86: {
                clearScreen(graphics);
                drawMedalBanner(graphics, 12);
                drawBar(graphics, 1, 30, 165);
                drawBar(graphics, 356, 30, 165);
                Image image = Resources.menuSheet.get(3);
                graphics.drawImage(image, 360, 640 - 36, Graphics.RIGHT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 0, 640 - 36, Graphics.LEFT | Graphics.BOTTOM);
                image = Resources.menuSheet.get(4);
                int width = image.getWidth();
                int half = image.getHeight() / 2;
                drawImageAligned(graphics, image, 15, 552 + 36, 0, half, width, half, Graphics.LEFT | Graphics.BOTTOM);
                drawImageAligned(graphics, image, 345, 552 + 36, 0, 0, width, half, Graphics.RIGHT | Graphics.BOTTOM);
                image = Resources.menuSheet.get(5);
                graphics.drawImage(image, 180, 640, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 180, 640, Graphics.RIGHT | Graphics.BOTTOM);
                image = Resources.menuSheet.get(6);
                graphics.drawImage(image, 180, 640 - 10, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 180, 640 - 10, Graphics.RIGHT | Graphics.BOTTOM);
                // Tiles 0 and 2 slide in from the left (x from -85 to 95), tiles 1 and 3 from the
                // right (445 to 265), on rows at y 145 and 285. Each uses frame 7, or frame 8 at
                // alpha 75 when selected, turned by a transform chosen by its index.
                for (int index = 0; index < 4; index++) {
                    int col = index % 2 == 0 ? 95 + slideOffset - 180 : 445 - slideOffset;
                    int row = 145 + (index / 2) * 140;
                    boolean isSelected = selectedTile == index;
                    byte flag = flags[index];
                    Level selected = battleState.getMission();
                    int imgId = 7 + (isSelected ? 1 : 0);
                    image = Resources.menuSheet.getFrame(imgId, (byte) -1, isSelected ? 75 : 45);
                    switch (index) {
                        case 0: {
                            graphics.drawImage(image, col, row, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        case 1: {
                            Draw.drawMirrored(image, col, row, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        case 2: {
                            Draw.drawTransformed(image, col, row, Graphics.HCENTER | Graphics.VCENTER, 1);
                            break;
                        }
                        case 3: {
                            Draw.drawTransformed(image, col, row, Graphics.HCENTER | Graphics.VCENTER, 3);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // A locked weapon or upgrade tile gets the lock image 35 px above its centre.
                    if ((index == 2 || index == 3) && flag == 0) {
                        graphics.drawImage(Resources.menuSheet.get(12), col, row - 35, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    image = Resources.menuSheet.get(20);
                    int labelWidth = image.getWidth();
                    int h = image.getHeight() / 6;
                    int offX = 0;
                    // The tile whose index equals the mission's getResult() gets a slot marker at
                    // its left, and its label shifts 6 px right.
                    if (index == selected.getResult()) {
                        offX = 6;
                        drawSlot(graphics, col - labelWidth / 2 - 1 + offX, row, 10, selected.getSlotLevel());
                    }
                    if (index == 0) {
                        drawImageAligned(graphics, Resources.menuSheet.get(21), col + offX, row, 0, (isSelected ? 0 : 1) * Resources.menuSheet.get(21).getHeight() / 2, Resources.menuSheet.get(21).getWidth(), Resources.menuSheet.get(21).getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // Label sheet 20 holds six rows: tile i uses row (i - 1) * 2 when selected
                        // and the row after it otherwise. Tile 0 uses the two halves of image 21
                        // instead.
                        drawImageAligned(graphics, image, col + offX, row, 0, ((index - 1 << 1) + (isSelected ? 0 : 1)) * h, labelWidth, h, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (isSelected) {
                        image = Resources.menuSheet.get(9);
                        switch (index) {
                            case 0: {
                                graphics.drawImage(image, col, row, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            }
                            case 1: {
                                Draw.drawMirrored(image, col, row, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            }
                            case 2: {
                                Draw.drawTransformed(image, col, row, Graphics.HCENTER | Graphics.VCENTER, 1);
                                break;
                            }
                            case 3: {
                                Draw.drawTransformed(image, col, row, Graphics.HCENTER | Graphics.VCENTER, 3);
                                break;
                            }
                        }
                    }
                    // A newly opened tile (flag 1) gets a marker image on its outer side, moving
                    // with the slide.
                    if ((index == 1 || index == 2 || index == 3) && flags[index] == 1) {
                        int fx = index == 1 ? 180 + (195 - slideOffset) : index == 2 ? 180 - 268 + slideOffset : 180 + 268 - slideOffset;
                        int fy = 145 + (index / 2) * 140 - 20;
                        int anchor = index == 2 ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT;
                        graphics.drawImage(Resources.menuSheet.get(17), fx, fy, anchor);
                    }
                }
                if (!MessageBox.isShowing()) {
                    // Six touch areas 5001..5006 follow the tile position formula; indexes 4 and 5
                    // fall at y 363 on the left and right, over the two buttons.
                    for (int index = 0; index < 6; index++) {
                        Draw.addTouchArea(5001 + index, (index % 2 == 0 ? 95 + slideOffset - 180 : 445 - slideOffset) - 83, 145 + (index / 2) * 140 - 62, 166, 125);
                    }
                }
                Image buttonImage = Resources.menuSheet.getFrame(11, (byte) -1, 70);
                int bw = buttonImage.getWidth();
                int bh = buttonImage.getHeight();
                // The two buttons meet at the screen centre with a 10-px gap: the left centre is
                // 175 - bw / 2 and the right 185 + bw / 2.
                int leftBtnX = 175 - bw / 2;
                int rightBtnX = 185 + bw / 2;
                Draw.drawMirrored(buttonImage, leftBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(buttonImage, rightBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                image = Resources.menuSheet.get(22);
                int labelW = image.getWidth();
                int labelH = image.getHeight() / 4;
                drawImageAligned(graphics, image, leftBtnX, 370 + bh / 2, 0, (selectedTile == 4 ? 0 : 1) * labelH, labelW, labelH, Graphics.HCENTER | Graphics.VCENTER);
                boolean locked = lockState == 0;
                drawImageAligned(graphics, image, rightBtnX + (locked ? 10 : 0), 370 + bh / 2, 0, (selectedTile == 5 ? 2 : 3) * labelH, labelW, labelH, Graphics.HCENTER | Graphics.VCENTER);
                if (locked) {
                    graphics.drawImage(Resources.menuSheet.get(12), rightBtnX - bw / 2 + 20, 370 + bh / 2, Graphics.LEFT | Graphics.VCENTER);
                }
                if (selectedTile == 4) {
                    Draw.drawMirrored(Resources.menuSheet.get(10), leftBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (selectedTile == 5) {
                    graphics.drawImage(Resources.menuSheet.get(10), rightBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                boolean settled = false;
                if (!Popup.isActive()) {
                    // Slides 60 px per frame, so the tiles arrive in three frames. settled turns true
                    // only at 180, and the input below waits for it.
                    slideOffset += 60;
                }
                if (slideOffset >= 180) {
                    settled = true;
                    slideOffset = 180;
                }
                drawBorderBox(graphics, 68, 490, 224, 114, 1);
                if (!Popup.isActive()) {
                    // A locked tile shows its lockedTips entry below; any other tile shows its
                    // stageActions entry.
                    drawTextOutlined(graphics, (selectedTile == 2 || selectedTile == 3) && flags[selectedTile] == 0 || (selectedTile == 5 && lockState == 0) ? Resources.lockedTips[selectedTile] : Resources.stageActions[selectedTile], 180, 530, Graphics.HCENTER | Graphics.TOP, 16777215, 8388607, 12927, true);
                    drawTextOutlined(graphics, "", 180, 535, Graphics.HCENTER | Graphics.TOP, 16777215, 16776960, 6693888, true);
                }
                drawTitleBanner(graphics, Resources.text(Popup.isActive() ? 2 : 7));
                drawSpinner();
                // Input waits until the tiles have settled and nothing blocks:
                // GameEngine.isBlocked, an open box or an active popup.
                if (GameEngine.isBlocked() || MessageBox.isShowing() || Popup.isActive() || !settled) {
                    return;
                }
                selectedTile = selectByTouch(selectedTile);
                switch (Draw.keyCode) {
                    case -7: {
                        // -7 opens dialog 3 when item 3 can be used; -6 opens the menu on screen
                        // 91 at row 0.
                        if (GameplayScreen.game.canUseItem(3)) {
                            GameEngine.dialog.open(3);
                            return;
                        }
                        return;
                    }
                    case -6: {
                        SoundPlayer.play(7);
                        subMenuIndex = 0;
                        rowSelection = 0;
                        game.setScreen(91);
                        return;
                    }
                    case Canvas.KEY_NUM5:
                    case -5: {
                        SoundPlayer.play(7);
                        // Confirm checks locks first: locked tiles 1 to 3 or the locked
                        // achievement button show box 22. Tile 0 also waits until the disciple
                        // tile has been visited, asks for weapon 1 (box 24) once stage index 1 is
                        // cleared without it, and waits until the upgrade tile has been visited.
                        if ((selectedTile == 1 || selectedTile == 2 || selectedTile == 3) && flags[selectedTile] == 0) {
                            MessageBox.waitingForInput = true;
                            MessageBox.showWithType(22, 360, 165, null, null);
                            return;
                        } else if (selectedTile == 5 && lockState == 0) {
                            MessageBox.waitingForInput = true;
                            MessageBox.showWithType(22, 360, 165, null, null);
                            return;
                        } else if (selectedTile == 0) {
                            if (flags[1] == 1) {
                                MessageBox.showPrompt("请先进入“选择战机”！", 20);
                                return;
                            }
                            if (!battleState.hasMedal(battleState.getSelected(), 1) && battleState.getStages()[1].isCleared()) {
                                MessageBox.waitingForInput = true;
                                MessageBox.showWithType(24, 260, 200, null, null);
                                return;
                            } else if (flags[3] == 1) {
                                MessageBox.showPrompt("请先进入“机体强化”！", 20);
                                return;
                            }
                        }
                        SoundPlayer.play(7);
                        switch (selectedTile) {
                            case 0: {
                                // Tile 0 goes to the map when free mode is on, progress exists or
                                // the game is cleared; otherwise the mission flow runs.
                                if (isGuideActive() || battleState.hasProgress() || isGameCleared()) {
                                    game.setScreen(95);
                                    return;
                                } else {
                                    handleMissionStatus();
                                    return;
                                }
                            }
                            case 1: {
                                if (battleState.getStages()[0].isCleared()) {
                                    game.setScreen(88);
                                    return;
                                } else {
                                    MessageBox.showPrompt(Resources.lockedTips[selectedTile], 20);
                                    return;
                                }
                            }
                            case 2: {
                                game.setScreen(96);
                                return;
                            }
                            case 3: {
                                game.setScreen(97);
                                return;
                            }
                            case 4: {
                                game.setScreen(89);
                                return;
                            }
                            case 5: {
                                if (lockState != 0) {
                                    game.setScreen(93);
                                    return;
                                }
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case Canvas.KEY_NUM4:
                    case -3: {
                        // Left and right step by one and up and down by two, all wrapping over six
                        // entries: down from tile 1 gives 3, down from 5 gives 1 and left from 0
                        // gives 5.
                        SoundPlayer.play(12);
                        --selectedTile;
                        selectedTile = (selectedTile + 6) % 6;
                        return;
                    }
                    case Canvas.KEY_NUM8:
                    case -2: {
                        SoundPlayer.play(12);
                        selectedTile = (selectedTile += 2) % 6;
                        return;
                    }
                    case Canvas.KEY_NUM2:
                    case -1: {
                        SoundPlayer.play(12);
                        selectedTile = (selectedTile - 2 + 6) % 6;
                        return;
                    }
                    case Canvas.KEY_NUM6:
                    case -4: {
                        SoundPlayer.play(12);
                        selectedTile = (selectedTile + 1) % 6;
                        return;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 88: {
                drawDisciplePage(graphics);
                return;
            }
            case 89: {
                drawStatsPanel(graphics);
                return;
            }
            case 91: {
                // subMenuIndex is set to 0 every frame, so the list branch and medal icon 3 are
                // the ones used.
                this.subMenuIndex = 0;
                clearScreen(graphics);
                drawEmptyBanner(graphics);
                frame = (frame + 1) % 6;
                drawMedalIcon(graphics, (subMenuIndex == 0 ? 3 : subMenuIndex == 1 ? 8 : subMenuIndex == 2 ? 11 : 1), 180, 30);
                switch (this.subMenuIndex) {
                    default: {
                        break;
                    }
                    case 0: {
                        int x = 0;
                        int length = iconIds.length;
                        for (int i = 0; i < length; i++) {
                            boolean selected = rowSelection == i;
                            // Rows are 71 px apart from y 80, each with a full-width touch area
                            // 5001 + i.
                            drawRibbon(graphics, x + 180, 80 + i * 71, 168, selected);
                            drawTextShort(graphics, Resources.menuNames[iconIds[i]], x + 180, 80 + i * 71 + 13 - 3, Graphics.HCENTER | Graphics.TOP, selected ? 16777215 : 65535, 26261, true);
                            if (!MessageBox.isShowing()) {
                                Draw.addTouchArea(5001 + i, 0, 80 + i * 71, 360, 71);
                            }
                        }
                        if (!MessageBox.isShowing()) {
                            drawTitleBanner(graphics, Resources.text(2));
                            drawTitleBannerRight(graphics, Resources.text(3));
                        }
                        rowSelection = selectByTouch(rowSelection);
                        if (!MessageBox.isShowing()) {
                            switch (Draw.keyCode) {
                                default: {
                                    break;
                                }
                                case -1:
                                case Canvas.KEY_NUM2: {
                                    SoundPlayer.play(12);
                                    if (--rowSelection < 0) {
                                        rowSelection = length - 1;
                                    }
                                    resetAnimFrame();
                                    break;
                                }
                                case -2:
                                case Canvas.KEY_NUM8: {
                                    SoundPlayer.play(12);
                                    if (++rowSelection > length - 1) {
                                        rowSelection = 0;
                                    }
                                    resetAnimFrame();
                                    break;
                                }
                                case Canvas.KEY_NUM5:
                                case -6:
                                case -5: {
                                    SoundPlayer.play(7);
                                    // Row actions: 0 returns to the base, 1 opens settings, 2 help
                                    // 82, 3 stops all sound, and 4 opens dialog 11, which
                                    // handleAction 11 turns into a reset and the main menu.
                                    switch (iconIds[rowSelection]) {
                                        case 0: {
                                            game.setScreen(86);
                                            break;
                                        }
                                        case 1: {
                                            game.setScreen(84);
                                            break;
                                        }
                                        case 2: {
                                            game.setScreen(82);
                                            break;
                                        }
                                        case 3: {
                                            SoundPlayer.stopAll();
                                            break;
                                        }
                                        case 4: {
                                            MessageBox.showDialog(11, "是否返回主菜单？", Resources.text(0), Resources.text(1));
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                switch (Draw.keyCode) {
                    default: {
                        return;
                    }
                    case -7: {
                        SoundPlayer.play(6);
                        game.setScreen(86);
                        return;
                    }
                }
            }
            case 93: {
                drawListPanel(graphics);
                return;
            }
            case 95: {
                clearScreen(graphics);
                drawEmptyBanner(graphics);
                Image image = Resources.menuSheet.get(25);
                int width = image.getWidth();
                int rowHeight = image.getHeight() / 5;
                // Banner sheet 25 has five rows, one per chapter.
                drawImageAligned(graphics, image, 360 / 2, 30, 0, rowHeight * chapter, width, rowHeight, Graphics.HCENTER | Graphics.TOP);
                boolean pivotReached = false;
                // Automatic mode is a paused replay or free mode. The tile halves start 270 px
                // apart and close 25 px per frame, 245, 220, ..., 20, then -5 is clamped to 0 on
                // the eleventh frame; pivotReached is true on that frame and every later one.
                boolean automatic = paused || isGuideActive();
                if (automatic) {
                    slideGap -= 25;
                    if (slideGap <= 0) {
                        slideGap = 0;
                        pivotReached = true;
                    }
                } else {
                    slideGap = 0;
                }
                int px = stagePositions[chapter][0];
                int py = stagePositions[chapter][1];
                // The ribbon ends wobble only once the tiles have closed and no stage cell is
                // being picked.
                boolean wobble = slideGap == 0 && !isConfirmed;
                image = Resources.menuSheet.get(26);
                int sideWidth = image.getWidth();
                graphics.drawImage(image, px - slideGap, py, Graphics.VCENTER | Graphics.RIGHT);
                Draw.drawMirrored(image, px + slideGap, py, Graphics.VCENTER | Graphics.LEFT);
                graphics.drawImage(image = Resources.images.get(51), px - sideWidth + 8 - (wobble ? ribbonOffsets[ribbonPhase / 2] : 0) - slideGap, py, Graphics.VCENTER | Graphics.RIGHT);
                Draw.drawMirrored(image, px + sideWidth - 8 + (wobble ? ribbonOffsets[ribbonPhase / 2] : 0) + slideGap, py, Graphics.VCENTER | Graphics.LEFT);
                ribbonPhase++;
                // Shift binds looser than minus, so this is ribbonPhase > 6, and the reset value is
                // 4. Starting from 0, the offsets drawn are 18,18,0,0,3,3,0, then the loop repeats
                // 3,3,0 indefinitely.
                if (ribbonPhase > ribbonOffsets.length - 1 << 1) {
                    ribbonPhase = ribbonOffsets.length - 2 << 1;
                }
                drawBar(graphics, 1, 30, 165);
                drawBar(graphics, 356, 30, 165);
                image = Resources.menuSheet.get(3);
                graphics.drawImage(image, 360, 640 - 36, Graphics.RIGHT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 0, 640 - 36, Graphics.LEFT | Graphics.BOTTOM);
                drawAlignedIcon(Draw.graphics, 44, 361 + 200, Graphics.HCENTER | Graphics.VCENTER, 2);
                drawAlignedIcon(Draw.graphics, 316, 361 + 200, Graphics.HCENTER | Graphics.VCENTER, 3);
                if (isConfirmed) {
                    graphics.setColor(26261);
                    graphics.fillRect((360 - 130) / 2, 600, 130, 40);
                } else {
                    Resources.menuSheet.get(6);
                }
                graphics.drawImage(image = Resources.menuSheet.get(5), 180, 640, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 180, 640, Graphics.RIGHT | Graphics.BOTTOM);
                drawBorderBox(graphics, 68, 490, 224, 114, 2);
                image = Resources.menuSheet.get(14);
                int cellW = image.getWidth();
                // Spreads five cells across 204 px. For example, with cellW = 30: space = (204-150)/6
                // = 9 and totalW = 150+36 = 186. Cell 0 is centred at 180-93+15 = 102, and each
                // next cell is 39 px further right.
                int space = (204 - 5 * cellW) / 6;
                int totalW = 5 * cellW + 4 * space;
                if (isConfirmed || (automatic && pivotReached)) {
                    // The crosshair shows once a cell is picked, or once automatic mode has closed
                    // the tiles. Automatically it moves a fifth of the distance per frame and
                    // snaps at moveSteps 5: from x 292 to 102 the step is -38, giving 254, 216,
                    // 178, 140 and 102, and the snap confirms the cell.
                    int tx = 180 - totalW / 2 + cellW / 2 + cellIndex * (cellW + space);
                    int ty = 490 + 57 + stageOffsets[chapter][cellIndex] * 15;
                    if (automatic) {
                        if (moveSteps == 0) {
                            velocityX = (tx - cursorX) / 5;
                            velocityY = (ty - cursorY) / 5;
                        }
                        cursorX += velocityX;
                        cursorY += velocityY;
                        if (moveSteps >= 5) {
                            cursorX = tx;
                            cursorY = ty;
                            isConfirmed = true;
                        }
                        moveSteps++;
                    } else {
                        cursorX = tx;
                        cursorY = ty;
                    }
                    graphics.setClip(76, 500, 208, 94);
                    graphics.setColor(65535);
                    graphics.fillRect(cursorX, 490, 1, 114);
                    graphics.fillRect(68, cursorY, 224, 1);
                    graphics.setClip(0, 0, 360, 640);
                }
                for (int i = 0; i < 5; i++) {
                    // A locked cell passes 100 to getFrame and an unlocked one -1; the picked cell
                    // gets a pointer that bobs 0 or 3 px.
                    graphics.drawImage(Resources.menuSheet.getFrame(14, items[i].isUnlocked() ? (byte) -1 : (byte) 100, 100), 180 - totalW / 2 + cellW / 2 + i * (cellW + space), 490 + 57 + stageOffsets[chapter][i] * 15, Graphics.HCENTER | Graphics.VCENTER);
                    if (isConfirmed && cellIndex == i) {
                        graphics.drawImage(Resources.menuSheet.get(15), 180 - totalW / 2 + cellW / 2 + i * (cellW + space), 490 + 57 + stageOffsets[chapter][i] * 15 - (frame / 3) * 3, Graphics.BOTTOM | Graphics.HCENTER);
                        frame = (frame + 1) % 6;
                    }
                }
                if (isConfirmed) {
                    drawTextOutlined(graphics, items[cellIndex].getName(), 180, 605, Graphics.HCENTER | Graphics.TOP, 16777215, 8388607, 12927, true);
                }
                if (!automatic) {
                    drawTitleBanner(graphics, Resources.text(9));
                    drawTitleBannerRight(graphics, Resources.text(3));
                }
                if (!MessageBox.isShowing()) {
                    resetListTouchAreas();
                    if (!isConfirmed) {
                        // While a chapter is being picked, each tile centre gets a 133 x 87 area;
                        // while a cell is being picked, each cell gets a 38 x 38 area centred on
                        // it.
                        for (int i = 0; i < stagePositions.length; i++) {
                            Draw.addTouchArea(5001 + i, stagePositions[i][0] - 66, stagePositions[i][1] - 43, 133, 87);
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            Draw.addTouchArea(5001 + i, 161 - totalW / 2 + cellW / 2 + i * (cellW + space), 488 + 40 + stageOffsets[chapter][i] * 15, 38, 38);
                        }
                    }
                }
                // When paused, the stage numbered by pausedStage starts by itself once the cursor
                // has been confirmed for more than 30 steps. Key input is never read in this
                // state.
                if (paused) {
                    if (isConfirmed && moveSteps > 30) {
                        battleState.startStage(pausedStage);
                        return;
                    }
                    return;
                }
                if (MessageBox.isShowing() || Popup.isActive()) {
                    return;
                }
                // Manual input runs unless automatic mode has had the cell confirmed for more than
                // 15 frames. After that a tap hint blinks four frames out of eight and any key
                // starts stage 1.
                if (!automatic || !isConfirmed || moveSteps <= 15) {
                    if (!isConfirmed) {
                        chapter = selectByTouch(chapter);
                    } else {
                        cellIndex = selectByTouch(cellIndex);
                    }
                    switch (Draw.keyCode) {
                        // -7 steps back: from a cell to the chapters, then to the main menu 85 if
                        // stage 0 is not cleared, or else to the base screen 86.
                        case -7: {
                            SoundPlayer.play(6);
                            if (isConfirmed) {
                                isConfirmed = false;
                                return;
                            } else if (!battleState.getStages()[0].isCleared()) {
                                game.setScreen(85);
                                return;
                            } else {
                                game.setScreen(86);
                                return;
                            }
                        }
                        case -6:
                        case Canvas.KEY_NUM5:
                        case -5: {
                            SoundPlayer.play(7);
                            // Confirm on an unlocked cell opens box 9, which handleAction 9 turns
                            // into a stage start; confirm while picking a chapter switches to cell
                            // picking.
                            if (isConfirmed) {
                                if (items[cellIndex].isUnlocked()) {
                                    MessageBox.showWithType(9, 260, 200, Resources.text(2), Resources.text(3));
                                    return;
                                } else {
                                    MessageBox.showPrompt("关卡未解锁！", 20);
                                    return;
                                }
                            } else {
                                isConfirmed = true;
                                return;
                            }
                        }
                        case -4:
                        case Canvas.KEY_NUM6: {
                            if (isConfirmed) {
                                cellIndex++;
                                if (cellIndex > 4) {
                                    cellIndex = 0;
                                    return;
                                }
                                return;
                            }
                            // Chapters form a map around chapter 4: right goes 0 to 2, 3 to 4 and
                            // 4 to 1; left 1 to 4, 2 to 0 and 4 to 0; down 0 and 2 to 4 and 4 to
                            // 3; up 1 and 3 to 4 and 4 to 2. Other chapters stay, and each of
                            // these keys reloads items and starts at cell 0.
                            switch (chapter) {
                                default: {
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 0: {
                                    chapter = 2;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 3: {
                                    chapter = 4;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 4: {
                                    chapter = 1;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                            }
                        }
                        case Canvas.KEY_NUM4:
                        case -3: {
                            if (isConfirmed) {
                                cellIndex--;
                                if (cellIndex < 0) {
                                    cellIndex = 4;
                                }
                            } else {
                                switch (chapter) {
                                    default: {
                                        items = filterByType(chapter + 1);
                                        cellIndex = 0;
                                        return;
                                    }
                                    case 1: {
                                        chapter = 4;
                                        items = filterByType(chapter + 1);
                                        cellIndex = 0;
                                        return;
                                    }
                                    case 2: {
                                        chapter = 0;
                                        items = filterByType(chapter + 1);
                                        cellIndex = 0;
                                        return;
                                    }
                                    case 4: {
                                        chapter = 0;
                                        items = filterByType(chapter + 1);
                                        cellIndex = 0;
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        case Canvas.KEY_NUM8:
                        case -2: {
                            SoundPlayer.play(12);
                            if (isConfirmed) {
                                return;
                            }
                            switch (chapter) {
                                default: {
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 0:
                                case 2: {
                                    chapter = 4;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 4: {
                                    chapter = 3;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                            }
                        }
                        case Canvas.KEY_NUM2:
                        case -1: {
                            SoundPlayer.play(12);
                            if (isConfirmed) {
                                return;
                            }
                            switch (chapter) {
                                default: {
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 1:
                                case 3: {
                                    chapter = 4;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                                case 4: {
                                    chapter = 2;
                                    items = filterByType(chapter + 1);
                                    cellIndex = 0;
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                if (moveSteps % 8 < 4) {
                    showTapHint(640 - 160);
                }
                if (Draw.keyCode != 268435455) {
                    battleState.startStage(1);
                    return;
                }
                return;
            }
            case 102: {
                // The backdrop is drawn each frame and nothing else appears until it finishes.
                this.battleState.update();
                this.animation.draw(graphics, 180, 320, 0);
                if (!this.animation.isFinished()) {
                    return;
                }
                // frame/2 steps through dropOffsets and then holds its last value, 92, so the medal
                // settles.
                int frame = this.frame / 2;
                graphics.drawImage(Resources.resultSheet.get(9), 180, 140 + this.dropOffsets[Math.min(frame, this.dropOffsets.length - 1)], Graphics.HCENTER | Graphics.BOTTOM);
                // After the drop, the stamp fades in from step 6 at 25 alpha per step and is
                // opaque at step 9. From step 16 the left banner shows and confirm opens the
                // archive 101.
                if (frame > this.dropOffsets.length) {
                    graphics.drawImage(Resources.resultSheet.getFrame(7, (byte) -1, 25 * Math.min(100, frame - this.dropOffsets.length)), 180, 330, Graphics.HCENTER | Graphics.TOP);
                }
                if (frame > this.dropOffsets.length + 10) {
                    drawTitleBanner(graphics, Resources.text(2));
                    if (!MessageBox.isShowing()) {
                        switch (Draw.keyCode) {
                            case -6:
                            case Canvas.KEY_NUM5:
                            case -5: {
                                SoundPlayer.play(7);
                                this.game.setScreen(101);
                                break;
                            }
                        }
                    }
                }
                this.frame++;
                return;
            }
            case 101: {
                this.battleState.update();
                return;
            }
            case 99: {
                this.battleState.update();
                this.animation.draw(graphics, 180, 320, 0);
                if (!this.animation.isFinished()) {
                    return;
                }
                // The failure text shows at once, the image from frame 5, and from frame 10 the
                // back key returns to the base and stops the music.
                drawTextOutlined(graphics, "任务失败", 180, 180, Graphics.HCENTER | Graphics.TOP, 16777215, 8388607, 12927, true);
                if (this.frame >= 5) {
                    Image failImg = Resources.failRes.get(0);
                    graphics.drawImage(failImg, 180, 320 - failImg.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                }
                this.frame++;
                if (this.frame >= 10) {
                    drawTitleBannerRight(graphics, Resources.text(3));
                    switch (Draw.keyCode) {
                        case -7: {
                            SoundPlayer.play(6);
                            this.game.setScreen(86);
                            Music.stop();
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 98: {
                drawResults(graphics);
                return;
            }
            case 97: {
                drawUpgradePage(graphics);
                return;
            }
            case 96: {
                drawListPage(graphics);
                return;
            }
            case 105: {
                drawMenu(graphics);
                handleMenuInput(this.iconIds);
                return;
            }
            case 103: {
                drawMenu(graphics);
                if (!MessageBox.isShowing()) {
                    switch (Draw.keyCode) {
                        default: {
                            break;
                        }
                        // Back, and confirm on a row whose action is 0, both set screenId to 203.
                        case -7: {
                            GameEngine.screenId = 203;
                            break;
                        }
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5: {
                            SoundPlayer.play(7);
                            switch (this.iconIds[this.menuCursor]) {
                                case 0: {
                                    GameEngine.screenId = 203;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                return;
            }
        }
    }

    private int gradeOf(int score) {
        // Grade 0 goes to scores at or above gradeThresholds[0] and, before the game is cleared,
        // to every score on stages with id 3 or less. Other scores get 1 at or above
        // gradeThresholds[1], 2 above gradeThresholds[2], else 3. The checks run in that order, so
        // all four grades are reachable only when the thresholds fall from index 0 to 2.
        if (score < DiscipleData.gradeThresholds[0] && (gameCleared || this.battleState.currentStage().getId() > 3)) {
            if (score >= DiscipleData.gradeThresholds[1]) {
                return 1;
            }
            if (score > DiscipleData.gradeThresholds[2]) {
                return 2;
            }
            return 3;
        }
        return 0;
    }

    private void drawResults(Graphics g) {
        // Runs one step per two frames once the backdrop finishes. Steps 0..4 drop the banner
        // through dropOffsets, the rows appear at steps 5, 6, 7 and 9, 55 px apart from y 255, and
        // confirm is read from step 16.
        this.battleState.update();
        this.animation.draw(g, 180, 320, 0);
        if (this.animation.isFinished()) {
            int step = this.frame / 2;
            if (step == 0) {
                this.gradePending = true;
            }
            g.drawImage(Resources.resultSheet.get(11), 180, this.dropOffsets[Math.min(step, this.dropOffsets.length - 1)] + 150, Graphics.HCENTER | Graphics.BOTTOM);
            // Result rows appear one after another as the frame counter advances
            if (step > this.dropOffsets.length - 1) {
                int rowY = 255;
                int score = 0;
                for (int row = 0; row < Resources.resultLabels.length; row++) {
                    if (step >= this.dropOffsets.length + (row == 3 ? 4 : row)) {
                        // Rows 0 and 1 show a count times its weight, row 2 the total score, row 3
                        // the medals gained. Labels for rows 2 and 3 end 36 px further left to
                        // make room for the stamp and the gem.
                        drawTextOutlined(g, Resources.resultLabels[row] + (char) 65306, 180 - (row > 1 ? 36 : 0), rowY, Graphics.TOP | Graphics.RIGHT, 16777215, 8388607, 12927, true);
                        switch (row) {
                            case 0:
                                score = this.battleState.primaryCount();
                                break;
                            case 1:
                                score = this.battleState.secondaryCount();
                                break;
                            case 2:
                                score = (this.battleState.primaryCount() * DiscipleData.scoreWeights[0]) + (this.battleState.secondaryCount() * DiscipleData.scoreWeights[1]) + (this.battleState.bonusCount() * DiscipleData.scoreWeights[2]);
                                // Grading runs once. With a stage price of 30 and grade 1 the
                                // player gets 30 + 10 = 40 medals added to getMedals, while the
                                // score itself goes to addScore.
                                if (this.gradePending) {
                                    this.grade = gradeOf(score);
                                    this.battleState.addScore(score);
                                    this.gradePending = false;
                                    this.medalGain = gameCleared ? 100 : this.battleState.getRemainingLives() == 0 ? 0 : this.battleState.currentStage().getPrice();
                                    switch (this.grade) {
                                        case 0:
                                            this.medalGain += 20;
                                            break;
                                        case 1:
                                            this.medalGain += 10;
                                            break;
                                        case 2:
                                            this.medalGain += 5;
                                            break;
                                    }
                                    System.out.println("grade = " + this.grade);
                                    System.out.println("tmpGetMedal = " + this.medalGain);
                                    this.battleState.setMedals(this.battleState.getMedals() + this.medalGain);
                                    System.out.println("Now Medal Num : " + this.battleState.getMedals());
                                    break;
                                }
                                break;
                        }
                        if (row < 2) {
                            drawTextOutlined(g, "" + score, 205, rowY, Graphics.TOP | Graphics.RIGHT, 16777215, 16776960, 6693888, true);
                            drawTextOutlined(g, " x " + DiscipleData.scoreWeights[row], 205, rowY, Graphics.TOP | Graphics.LEFT, 16777215, 8388607, 12927, true);
                        } else if (row == 2) {
                            // The stamp follows row 2 by one step: sinceShown counts steps since
                            // row 2 appeared, capped at 4. Grade 0 uses stamp frame 10 and grades
                            // 1..3 use frames 0..2; the flash frames 3..6 play for stamp steps
                            // 0..3 with small offsets.
                            int sinceShown = step - this.dropOffsets.length - row;
                            int stampStep = sinceShown > 4 ? 4 : sinceShown;
                            int stampFrame = stampStep > 0 ? this.grade == 0 ? 10 : this.grade - 1 : -1;
                            if (stampFrame != -1) {
                                Resources.resultSheet.getFrame(stampFrame, (byte) -1, stampStep == 0 ? 50 : 100);
                                g.drawImage(Resources.resultSheet.current, 205, rowY + 12, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (stampStep <= 3) {
                                Resources.resultSheet.get(stampStep + 3);
                                g.drawImage(Resources.resultSheet.current, 205 + (stampStep == 0 ? 5 : stampStep == 1 ? 8 : 0), (stampStep == 0 || stampStep == 1) ? rowY + 12 + 3 : rowY + 12, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (row == 3) {
                            // The medal row flashes a tick at x 0, 180 and then 360 over its first
                            // six frames and shows the gem and number from its third frame.
                            if (this.medalFrame / 2 >= 1) {
                                drawGem(g, 170, rowY + 6, Graphics.TOP | Graphics.LEFT);
                                drawNumber(g, Resources.resultSheet.get(8), this.medalGain, 187, rowY + 6, Graphics.TOP | Graphics.LEFT, false, 10);
                            }
                            if (this.medalFrame / 2 <= 2) {
                                drawRadialTick(g, this.medalFrame / 2 == 0 ? 0 : this.medalFrame / 2 == 1 ? 180 : 360, rowY + 6 + 9);
                            }
                            this.medalFrame++;
                        }
                        rowY += 55;
                    }
                }
            }
            if (step > this.dropOffsets.length + 10) {
                drawTitleBanner(g, Resources.text(2));
                if (!MessageBox.isShowing()) {
                    switch (Draw.keyCode) {
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            SoundPlayer.play(7);
                            // Confirming the last stage (id LevelInfo.count) before the game is
                            // cleared goes to the final screen 102 and sets gameCleared; every
                            // other result goes to the archive 101.
                            if (gameCleared || this.battleState.currentStage().getId() != LevelInfo.count) {
                                this.game.setScreen(101);
                                break;
                            } else {
                                this.game.setScreen(102);
                                gameCleared = true;
                                break;
                            }
                    }
                }
            }
            this.frame++;
        }
    }

    private static void drawMedalIcon(Graphics g, int medalType, int centerX, int unusedY) {
        // Sheet 80 holds 18 equal rows, and medalType picks the row drawn centred at y 30; a
        // 540-px sheet gives 30-px rows, so type 9 is rows 270 to 299. Type 18 uses image 59
        // instead.
        if (medalType == 18) {
            g.drawImage(Resources.images.get(59), centerX, 30, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        Image medalImg = Resources.images.get(80);
        int cellH = medalImg.getHeight() / 18;
        drawImageClipped(g, medalImg, centerX, 30, 0, medalType * cellH, medalImg.getWidth(), cellH, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawMedalBanner(Graphics g, int medalType) {
        // The left half is image 81 and the right half its mirror; a negative type draws no icon.
        Image bg = Resources.images.get(81);
        g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
        Draw.drawMirrored(bg, 360, 0, Graphics.TOP | Graphics.RIGHT);
        if (medalType >= 0) {
            drawMedalIcon(g, medalType, 180, 30);
        }
    }

    private void drawEmptyBanner(Graphics g) {
        drawMedalBanner(g, -1);
    }

    private static void clearScreen(Graphics g) {
        // Black fill, then the cached background centred on x 180 when one is loaded.
        g.setColor(0);
        g.fillRect(0, 0, 360, 640);
        if (Resources.cachedImage != null) {
            g.drawImage(Resources.cachedImage, 180, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public static void scrollClouds(boolean isTransform) {
        // The strip sits on the bottom edge and moves -1, -2, -1, 0 and 0 px over five calls. Its
        // area is registered as code -6, so tapping it gives the same code as the left soft key.
        Resources.images.get(isTransform ? 45 : 44);
        int offset = 0;
        switch (cloudTick % 5) {
            case 0:
                offset = -1;
                break;
            case 1:
                offset = -2;
                break;
            case 2:
                offset = -1;
                break;
            case 3:
                offset = 0;
                break;
        }
        Draw.graphics.drawImage(Resources.images.current, 0, offset + 640, Graphics.LEFT | Graphics.BOTTOM);
        cloudTick++;
        Draw.addTouchArea(-6, 0, 640 - Resources.images.current.getHeight(), Resources.images.current.getWidth(), Resources.images.current.getHeight());
    }

    public static void drawHorizonBand(boolean isTransform) {
        // Draws half of image 61 at the top right: the lower half when isTransform is set, the
        // upper half otherwise. A fixed 100 x 80 area in the top right becomes code -6.
        Resources.images.get(61);
        int w = Resources.images.current.getWidth();
        Draw.drawRegion(Resources.images.current, 360 - w, 0, 0, isTransform ? Resources.images.current.getHeight() / 2 : 0, Resources.images.current.getWidth(), Resources.images.current.getHeight() / 2);
        Draw.addTouchArea(-6, 260, 0, 100, 80);
    }

    private static void drawMountains(Graphics g) {
        // Shows one half of image 46 at the bottom left, switching halves every two frames, and
        // registers that half as code -6.
        Image mountain = Resources.images.get(46);
        int mw = mountain.getWidth();
        int halfH = mountain.getHeight() / 2;
        drawImageAligned(g, mountain, 0, 640, 0, mountainFrame < 2 ? 0 : halfH, mw, halfH, Graphics.LEFT | Graphics.BOTTOM);
        mountainFrame = (mountainFrame + 1) % 4;
        Draw.addTouchArea(-6, 0, 640 - halfH, mw, halfH);
    }

    public static void drawTitleBanner(Graphics g, String text) {
        // Left soft key banner. Texts longer than two characters use the wide images 67 and 68.
        // While -6 is this frame's key the banner sits 2 px lower with the pressed overlay. Its
        // area becomes code -6, so tapping it reaches the same branches as the key.
        int offset = Draw.keyCode == -6 ? 2 : 0;
        boolean large = text.length() > 2;
        Image bg = Resources.images.get(large ? 67 : 65);
        int w = bg.getWidth();
        int h = bg.getHeight();
        int bottomY = 640 + offset;
        g.drawImage(bg, 0, bottomY, Graphics.LEFT | Graphics.BOTTOM);
        if (Draw.keyCode == -6) {
            g.drawImage(Resources.images.get(large ? 68 : 66), w / 2, bottomY - 3, Graphics.HCENTER | Graphics.BOTTOM);
        }
        drawTextShort(g, text, w / 2, bottomY - ((h - 24) / 2) + 4, Graphics.HCENTER | Graphics.BOTTOM, 16777215, 26006, true);
        Draw.addTouchArea(-6, 0, 640 - h, w, h);
    }

    public static void drawTitleBannerRight(Graphics g, String text) {
        // Mirror image of drawTitleBanner against the right edge, reacting to and registering -7.
        int offset = Draw.keyCode == -7 ? 2 : 0;
        boolean large = text.length() > 2;
        Image bg = Resources.images.get(large ? 67 : 65);
        int w = bg.getWidth();
        int h = bg.getHeight();
        int bottomY = 640 + offset;
        Draw.drawMirrored(bg, 360, bottomY, Graphics.RIGHT | Graphics.BOTTOM);
        if (Draw.keyCode == -7) {
            Draw.drawMirrored(Resources.images.get(large ? 68 : 66), 360 - w / 2, bottomY - 3, Graphics.HCENTER | Graphics.BOTTOM);
        }
        drawTextShort(g, text, 360 - w / 2, bottomY - ((h - 24) / 2) + 4, Graphics.HCENTER | Graphics.BOTTOM, 16777215, 26006, true);
        Draw.addTouchArea(-7, 360 - w, 640 - h, w, h);
    }

    private void resetAnimFrame() {
        this.ribbonPhase = 0;
    }

    private void drawRibbon(Graphics g, int centerX, int topY, int bandLevel, boolean selected) {
        // Builds a 168-px ribbon centred on centerX from image 49: left cap, tiled 18-px middle
        // slices and a mirrored right cap, taken from the top half when selected and the bottom
        // half otherwise. slices + 1 pieces cover the middle: a 30-px cap gives (168 - 60) / 18 =
        // 6, so 7 slices, 126 px, reaching under the right cap.
        Image band = Resources.images.get(49);
        int pw = band.getWidth();
        int halfH = band.getHeight() / 2;
        int slices = (168 - (pw << 1)) / 18;
        for (int j = 0; j < slices + 1; j++) {
            drawImageAligned(g, band, (centerX - 84) + pw + (j * 18), topY, pw - 18, !selected ? halfH : 0, 18, halfH, Graphics.TOP | Graphics.LEFT);
        }
        drawImageAligned(g, band, centerX - 84, topY, 0, !selected ? halfH : 0, pw, halfH, Graphics.TOP | Graphics.LEFT);
        ImageDraw.drawRegion(band, (centerX + 84) - pw, topY, 0, !selected ? halfH : 0, pw, halfH, Graphics.TOP | Graphics.LEFT, 2);
        // The selected ribbon also gets a head at its centre and tails that wobble by
        // ribbonOffsets, on the same cycle as the map screen.
        if (selected) {
            Image head = Resources.images.get(50);
            g.drawImage(head, centerX, topY + (halfH / 2), Graphics.VCENTER | Graphics.LEFT);
            Draw.drawMirrored(head, centerX, topY + (halfH / 2), Graphics.VCENTER | Graphics.RIGHT);
            Image tail = Resources.images.get(51);
            Draw.drawMirrored(tail, ((centerX + 84) - 3) + this.ribbonOffsets[this.ribbonPhase / 2], topY + (halfH / 2), Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(tail, ((centerX - 84) + 3) - this.ribbonOffsets[this.ribbonPhase / 2], topY + (halfH / 2), Graphics.VCENTER | Graphics.RIGHT);
            this.ribbonPhase++;
            if (this.ribbonPhase > (this.ribbonOffsets.length - 1) << 1) {
                this.ribbonPhase = (this.ribbonOffsets.length - 2) << 1;
            }
        }
    }

    public static void drawFramedPanel(Graphics g, int x, int y, int w, int h, int corner) {
        // Panels under 40 px in either direction draw nothing. The inside is filled at alpha 80
        // inset 35 px. The top and bottom tile image 77 between 30-px margins and the sides tile
        // the same image turned, each count rounded up and clipped, so w 145 gives an 85-px run
        // and, with 20-px tiles, 5 tiles.
        if (w < 40 || h < 40) {
            return;
        }
        fillOrDrawRect(g, x + 35, y + 35, w - 70, h - 70, 26261, 80);
        Image edge = Resources.images.getFrame(77, (byte) -1, 80);
        int ew = edge.getWidth();
        int hLen = w - 30 - 30;
        int vLen = h - 70;
        g.setClip(x + 30, y, hLen, h);
        int hCount = hLen / ew + (hLen % ew != 0 ? 1 : 0);
        for (int i = 0; i < hCount; i++) {
            g.drawImage(edge, x + 30 + i * ew, y, Graphics.TOP | Graphics.LEFT);
            Draw.drawFlipped(edge, x + 30 + i * ew, y + h, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.setClip(x, y + 35, w, vLen);
        int vCount = vLen / ew + (vLen % ew != 0 ? 1 : 0);
        for (int i = 0; i < vCount; i++) {
            Draw.drawTransformed(edge, x, y + 35 + i * ew, Graphics.TOP | Graphics.LEFT, 6);
            Draw.drawTransformed(edge, x + w, y + 35 + i * ew, Graphics.TOP | Graphics.RIGHT, 5);
        }
        g.setClip(0, 0, 360, 640);
        Image topLeft = Resources.images.getFrame(75, (byte) -1, 80);
        g.drawImage(topLeft, x, y, Graphics.TOP | Graphics.LEFT);
        Draw.drawTransformed(topLeft, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM, 3);
        Image topRight = Resources.images.getFrame(76, (byte) -1, 80);
        g.drawImage(topRight, x + w, y, Graphics.TOP | Graphics.RIGHT);
        Draw.drawTransformed(topRight, x, y + h, Graphics.LEFT | Graphics.BOTTOM, 3);
        // Corner decorations need at least 60 x 60 and a corner style of 0 or more; style 0 uses
        // image 78 and any other style image 79.
        if (w >= 60 && h >= 60) {
            if (corner < 0) {
                return;
            }
            // Corner decorations: style 2 omits the bottom-right one, style 3 the top-left one
            Image flag = Resources.images.get(corner == 0 ? 78 : 79);
            if (corner != 3) {
                g.drawImage(flag, x - 12, y - 8, Graphics.TOP | Graphics.LEFT);
            }
            if (corner != 2) {
                Draw.drawTransformed(flag, x + w + 12, y + h + 8, Graphics.RIGHT | Graphics.BOTTOM, 3);
            }
        }
    }

    private static void drawFrame(Graphics g, int x, int y, int w, int h, boolean highlighted, boolean hasHeader) {
        // Framed box from images 19 to 22, clipped to the box while drawing and reset to the full
        // screen at the end. highlighted adds the flipped bottom edge and the two bottom corners;
        // hasHeader mirrors and swaps the top corner images and moves the start of the top edge
        // from 29 to 25 px.
        fillOrDrawRect(g, x + 8, y + 9, (w - 8) - 8, ((h - 9) - 9) + 10, 26261, 80);
        g.setClip(x, y, w, h);
        Image hBand = Resources.images.get(20);
        int hw = hBand.getWidth();
        for (int i = 0; i < ((w - 29) - 25) / hw + 1; i++) {
            g.drawImage(hBand, x + (hasHeader ? 25 : 29) + (i * hw), y, Graphics.TOP | Graphics.LEFT);
            if (highlighted) {
                Draw.drawFlipped(hBand, x + (hasHeader ? 29 : 25) + (i * hw), y + h, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        Image vBand = Resources.images.get(22);
        int vh = vBand.getHeight();
        g.setClip(x, y, w, h - (highlighted ? 18 : 9));
        for (int i = 0; i < ((h - 18) - 9) / vh + 1; i++) {
            g.drawImage(vBand, x, (y + 18) + (i * vh), Graphics.TOP | Graphics.LEFT);
            Draw.drawMirrored(vBand, x + w, (y + 18) + (i * vh), Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(x, y, w, h);
        if (hasHeader) {
            Image left = Resources.images.get(21);
            Draw.drawMirrored(left, x, y, Graphics.TOP | Graphics.LEFT);
            if (highlighted) {
                Draw.drawTransformed(left, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM, 3);
            }
            Image right = Resources.images.get(19);
            Draw.drawMirrored(right, x + w, y, Graphics.TOP | Graphics.RIGHT);
            if (highlighted) {
                Draw.drawTransformed(right, x, y + h, Graphics.LEFT | Graphics.BOTTOM, 3);
            }
        } else {
            Image left = Resources.images.get(19);
            g.drawImage(left, x, y, Graphics.TOP | Graphics.LEFT);
            if (highlighted) {
                Draw.drawTransformed(left, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM, 3);
            }
            Image right = Resources.images.get(21);
            g.drawImage(right, x + w, y, Graphics.TOP | Graphics.RIGHT);
            if (highlighted) {
                Draw.drawTransformed(right, x, y + h, Graphics.LEFT | Graphics.BOTTOM, 3);
            }
        }
        g.setClip(0, 0, 360, 640);
    }

    public static void drawBorderBox(Graphics g, int x, int y, int w, int h, int bgStyle) {
        // Boxes under 86 x 56 draw nothing. Image 33 tiles the top and bottom and image 34 the
        // sides, each count rounded up and clipped to the box, before the background and the four
        // corners of image 32.
        if (w < 86 || h < 56) {
            return;
        }
        g.setClip(x, y, w, h);
        Image b1 = Resources.images.get(33);
        int b1w = b1.getWidth();
        for (int i = 0; i < (w / b1w) + (w % b1w != 0 ? 1 : 0); i++) {
            g.drawImage(b1, x + (b1w * i), y + 1, Graphics.TOP | Graphics.LEFT);
            Draw.drawFlipped(b1, x + (b1w * i), (y + h) - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        Image b2 = Resources.images.get(34);
        int b2h = b2.getHeight();
        for (int i = 0; i < (h / b2h) + (h % b2h != 0 ? 1 : 0); i++) {
            g.drawImage(b2, x + 2, y + (b2h * i), Graphics.TOP | Graphics.LEFT);
            Draw.drawMirrored(b2, (x + w) - 2, y + (b2h * i), Graphics.TOP | Graphics.RIGHT);
        }
        // Style 0 layers corner and edge pieces of images 35 and 36 at alpha 85 around a fill,
        // with dark 4-px bands just inside the border.
        if (bgStyle == 0) {
            Image bgRef = Resources.images.getFrame(35, (byte) -1, 85);
            int bgW = bgRef.getWidth();
            int bgH = bgRef.getHeight();
            g.drawImage(bgRef, x + 13, y + 13, Graphics.TOP | Graphics.LEFT);
            Draw.drawMirrored(bgRef, (x + w) - 13, y + 13, Graphics.TOP | Graphics.RIGHT);
            Draw.drawFlipped(bgRef, x + 13, (y + h) - 13, Graphics.LEFT | Graphics.BOTTOM);
            Draw.drawTransformed(bgRef, (x + w) - 13, (y + h) - 13, Graphics.RIGHT | Graphics.BOTTOM, 3);
            int innerW = (w - 26) - (bgW << 1);
            int innerH = (h - 26) - (bgH << 1);
            g.setClip(x + 13 + bgW, y + 13, innerW, h - 26);
            Image bgImg = Resources.images.getFrame(36, (byte) -1, 85);
            int bgiW = bgImg.getWidth();
            int bgiH = bgImg.getHeight();
            int cols = innerW / bgiW + (innerW % bgiW != 0 ? 1 : 0);
            for (int i = 0; i < cols; i++) {
                g.drawImage(bgImg, x + 13 + bgW + (bgiW * i), y + 13, Graphics.TOP | Graphics.LEFT);
                Draw.drawFlipped(bgImg, x + 13 + bgW + (bgiW * i), (y + h) - 13, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.setClip(x + 13, y + 13 + bgH, w - 26, innerH);
            int rows = innerH / bgiW + (innerH % bgiW != 0 ? 1 : 0);
            for (int i = 0; i < rows; i++) {
                Draw.drawNSprite(bgImg, x + 13, y + 13 + bgH + (bgiW * i), 4);
                Draw.drawTransformed(bgImg, (x + w) - 13, y + 13 + bgH + (bgiW * i), Graphics.TOP | Graphics.RIGHT, 7);
            }
            fillOrDrawRect(g, x + 13 + bgW, y + 13 + bgH, innerW, innerH, 669001, 85);
            fillOrDrawRect(g, x + 13, y + 9, w - 26, 4, 0, 85);
            fillOrDrawRect(g, x + 13, (y + h) - 13, w - 26, 4, 0, 85);
            fillOrDrawRect(g, x + 9, y + 9, 4, h - 18, 0, 85);
            fillOrDrawRect(g, (x + w) - 13, y + 9, 4, h - 18, 0, 85);
        } else if (bgStyle == 1) {
            g.setClip(x + 9, y + 9, w - 18, h - 18);
            Image bgRef = Resources.images.get(37);
            int bgW = bgRef.getWidth();
            int bgH = bgRef.getHeight();
            int cols = (w - 18) / bgW;
            if ((w - 18) % bgW != 0) {
                cols++;
            }
            int rows = (h - 18) / bgH;
            if ((h - 18) % bgH != 0) {
                rows++;
            }
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    g.drawImage(bgRef, x + 9 + (col * bgW), y + 9 + (row * bgH), Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            g.drawImage(Resources.menuSheet.get(13), x + (w / 2), y + (h / 2), Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setClip(x, y, w, h);
        Image corner = Resources.images.get(32);
        g.drawImage(corner, x, y, Graphics.TOP | Graphics.LEFT);
        Draw.drawMirrored(corner, x + w, y, Graphics.TOP | Graphics.RIGHT);
        Draw.drawFlipped(corner, x, y + h, Graphics.LEFT | Graphics.BOTTOM);
        Draw.drawTransformed(corner, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM, 3);
        g.setClip(0, 0, 360, 640);
    }

    private static void drawArrowButton(Graphics g, int cx, int cy, int anchor, int direction) {
        // Draws the up (0) or down (1) scroll arrow 4 px left of cx and registers a 50 x 80 area
        // as code -1 or -2, so a tap scrolls like the keys. The area follows the anchor bits:
        // RIGHT (8) puts it left of cx, LEFT (4) right of it, otherwise centred; BOTTOM (32) puts
        // it above cy, TOP (16) below, otherwise centred.
        cx -= 4;
        Image arrow = Resources.images.get(12);
        switch (direction) {
            case 0:
                g.drawImage(arrow, cx, cy, anchor);
                Draw.addTouchArea(-1, cx - ((anchor & 8) == 8 ? 50 : (anchor & 4) == 4 ? 0 : 25), cy - ((anchor & 32) == 32 ? 80 : (anchor & 16) == 16 ? 0 : 40), 50, 80);
                return;
            case 1:
                Draw.drawFlipped(arrow, cx, cy, anchor);
                Draw.addTouchArea(-2, cx - ((anchor & 8) == 8 ? 50 : (anchor & 4) == 4 ? 0 : 25), cy - ((anchor & 32) == 32 ? 80 : (anchor & 16) == 16 ? 0 : 40), 50, 80);
                return;
            default:
                return;
        }
    }

    // Drawing and input handling for the disciple, upgrade and medal pages.
    private static void drawAlignedIcon(Graphics g, int x, int y, int anchor, int icon) {
        // Draws arrow image 16 pointing up, down, left or right (icon 0 to 3) by transform, and
        // registers an area of the image's own size as code -1 to -4, placed by the same anchor
        // rules as drawArrowButton.
        Image image = Resources.images.get(16);
        int w = image.getWidth();
        int h = image.getHeight();
        switch (icon) {
            case 0:
                Draw.drawTransformed(image, x, y, anchor, 5);
                Draw.addTouchArea(-1, x - ((anchor & 8) == 8 ? w : (anchor & 4) == 4 ? 0 : w / 2),
                        y - ((anchor & 32) == 32 ? h : (anchor & 16) == 16 ? 0 : h / 2), w, h);
                break;
            case 1:
                Draw.drawTransformed(image, x, y, anchor, 6);
                Draw.addTouchArea(-2, x - ((anchor & 8) == 8 ? w : (anchor & 4) == 4 ? 0 : w / 2),
                        y - ((anchor & 32) == 32 ? h : (anchor & 16) == 16 ? 0 : h / 2), w, h);
                break;
            case 2:
                g.drawImage(image, x, y, anchor);
                Draw.addTouchArea(-3, x - ((anchor & 8) == 8 ? w : (anchor & 4) == 4 ? 0 : w / 2),
                        y - ((anchor & 32) == 32 ? h : (anchor & 16) == 16 ? 0 : h / 2), w, h);
                break;
            case 3:
                Draw.drawMirrored(image, x, y, anchor);
                Draw.addTouchArea(-4, x - ((anchor & 8) == 8 ? w : (anchor & 4) == 4 ? 0 : w / 2),
                        y - ((anchor & 32) == 32 ? h : (anchor & 16) == 16 ? 0 : h / 2), w, h);
                break;
            default:
                break;
        }
    }

    private void drawDisciplePage(Graphics g) {
        // Disciple page: both figures, with a locked second disciple shown as renderer frame 299,
        // arrows around the shown figure, a marker under the disciple in use, and power and
        // vitality bars below. Left or right flips showPage and its text. Confirm either activates
        // a locked disciple through dialog 3 when item 3 can be used, or chooses an unlocked one
        // and saves it to record 2097.
        boolean unlocked = this.battleState.isUnlocked(this.showPage);
        boolean show = !unlocked;
        clearScreen(g);
        this.battleState.drawFigure(90, 300, 0, this.battleState.getStyle(0), false, this.showPage == 0, 0);
        if (this.battleState.isUnlocked(1)) {
            this.battleState.drawFigure(270, 300, 1, this.battleState.getStyle(1), false, this.showPage == 1, 0);
        } else {
            Audio.renderer.setFrame(299);
            Audio.renderer.draw(270, 270, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
        }

        // The arrows sit either side of the shown figure. frame cycles 0..5, so frame/3*3 is 0
        // or 3 px, giving a two-step bob that the end of this method advances.
        drawAlignedIcon(g, (this.showPage == 0 ? 90 : 270) - this.battleState.getFigureWidth() / 2 - 5 - 10 - this.frame / 3 * 3, 300 - this.battleState.getCardHeight() / 2, Graphics.VCENTER | Graphics.HCENTER, 2);
        drawAlignedIcon(g, (this.showPage == 0 ? 90 : 270) + this.battleState.getFigureWidth() / 2 + 5 + 10 + this.frame / 3 * 3, 300 - this.battleState.getCardHeight() / 2, Graphics.VCENTER | Graphics.HCENTER, 3);

        // Marker under the disciple that is currently in use.
        int x = selectedDiscipleSlot == 0 ? 90 : 270;
        Image h1 = Resources.images.get(55);
        int w = h1.getWidth();
        g.drawImage(h1, x, 315, Graphics.TOP | Graphics.HCENTER);
        h1 = Resources.images.get(13 + this.markerTick);
        g.drawImage(h1, x - w / 2 - 2, 315, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(h1, x + w / 2 + 2, 315, Graphics.TOP | Graphics.LEFT);
        this.markerTick = (this.markerTick + 1) % 3;

        drawMedalBanner(g, 6);
        // The lock image over the shown figure appears only when that disciple is locked.
        if (show && !GameEngine.isBlocked()) {
            g.drawImage(Resources.images.get(16), this.showPage == 0 ? 90 : 270, 205, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (this.showPage == 1) {
            g.drawImage(Resources.images.get(72), 50, 154, Graphics.TOP | Graphics.LEFT);
            // get() leaves the loaded frame in Resources.images.current
            Resources.images.get(73 + this.overlayTick / 2);
            g.drawImage(Resources.images.current, 71, 158, Graphics.LEFT | Graphics.BOTTOM);
            this.overlayTick = (this.overlayTick + 1) % 4;
        }

        this.frame = (this.frame + 1) % 6;
        drawBorderBox(g, 0, 517, 360, 87, 0);
        // computeSpacing(55, 24, 2, 5, 18) returns 0 because two 24-px lines need 48 of 45 usable
        // px, so top = 538 + (55 - 48) / 2 - 3 = 538 and the bars sit 24 px apart.
        int lh = computeSpacing(55, 24, 2, 5, 18);
        int top = 538 + (55 - (48 + lh)) / 2 - 3;
        int vw = 0;

        for (int i = 0; i < 2; i++) {
            if (i != 2 || this.showPage != 0) {
                drawTextOutlined(g, new StringBuffer().append(Resources.statLabels[i]).append("\uff1a").toString(), 30, top + (24 + lh) * i, Graphics.TOP | Graphics.LEFT, 16777215, 16762368, 5449756, true);
            }

            if (i < 2) {
                g.setColor(0);
                g.fillRect(107, (top + (24 + lh) * i) + 9, 180, 15);
            }

            g.setColor(16762368);
            switch (i) {
                case 0:
                    // Power fills 180 px at 510, so power 255 draws 90 px.
                    vw = (180 * this.battleState.getPower(this.showPage)) / 510;
                    break;
                case 1:
                    // Vitality is scaled against 350 plus getAttackBonus().
                    vw = (180 * this.battleState.getVitality(this.showPage)) / (350 + this.battleState.getAttackBonus());
                    break;
                default:
                    break;
            }

            g.fillRect(107, (top + (24 + lh) * i) + 9, vw, 15);
            // The number is drawn after the full 180-px track, at x 297, whatever the bar length.
            drawTextOutlined(g, new StringBuffer().append("").append(i == 0 ? this.battleState.getPower(this.showPage) : i == 1 ? this.battleState.getVitality(this.showPage) : this.showPage == 0 ? 12 : 15).toString(), 107 + ((i < 2) ? 180 : vw) + 10, top + (lh + 24) * i, Graphics.TOP | Graphics.LEFT, 16777215, 16762368, 5449756, true);
        }

        if (!GameEngine.isBlocked()) {
            if (show) {
                if (GameplayScreen.game.canUseItem(3)) {
                    Image button = Resources.images.get(11);
                    int bw = button.getWidth();
                    int bh = button.getHeight() / 2;
                    // The image holds two stacked frames. buttonTick below 2 shows the lower half,
                    // so it alternates every two draws. The bottom-left anchor matches the touch
                    // rect at 640-bh.
                    drawImageAligned(g, button, 0, 640, 0, this.buttonTick < 2 ? bh : 0, bw, bh, Graphics.LEFT | Graphics.BOTTOM);
                    this.buttonTick = (this.buttonTick + 1) % 4;
                    Draw.addTouchArea(-6, 0, 640 - bh, bw, bh);
                } else {
                    drawTitleBanner(g, Resources.text(6));
                }
            } else if (selectedDiscipleSlot != this.showPage) {
                drawTitleBanner(g, Resources.text(6));
            }

            drawTitleBannerRight(g, Resources.text(3));
            // The figures are areas 5001 and 5002, which selectByTouch maps to showPage 0 and 1;
            // tapping the shown figure turns into a confirm.
            Draw.addTouchArea(5001, 10, 220, 160, 160);
            Draw.addTouchArea(5002, 190, 220, 160, 160);
            if (!Popup.isActive() && !MessageBox.isShowing()) {
                this.showPage = selectByTouch(this.showPage);
                switch (Draw.keyCode) {
                    case -7:
                        SoundPlayer.play(6);
                        GameplayScreen.player.setSlot(selectedDiscipleSlot);
                        GameplayScreen.player.setStyle(lastLevel);
                        this.game.setScreen(86);
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if (show && GameplayScreen.game.canUseItem(3)) {
                            GameEngine.dialog.open(3);
                            return;
                        }

                        SoundPlayer.play(11);
                        if (unlocked) {
                            this.battleState.setPlayerSide(this.showPage);
                            // The static slot and lastLevel keep the choice across screen
                            // instances until exit writes them to the player.
                            selectedDiscipleSlot = this.showPage;
                            lastLevel = this.battleState.getStyle(this.battleState.getSelected());
                            Draw.saveInt(this.battleState.getSelected(), 2097, 0);
                            Draw.commit();
                            return;
                        }

                        // A locked disciple without item 3 shows how many crystals are still
                        // needed.
                        if (show && !GameplayScreen.game.canUseItem(3)) {
                            MessageBox.showNotice(21, new StringBuffer().append("激活还需要").append(this.battleState.getCrystalsNeeded()).append("个使徒结晶").toString(), 20);
                            return;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Both arrow keys toggle between the two pages and reload the matching
                        // disciple text.
                        this.showPage = 1 - this.showPage;
                        this.itemList.setText(Resources.discipleTexts[this.showPage]);
                        this.itemList.wrapToWidth(330);
                        SoundPlayer.play(12);
                        Music.releasePools(true);
                        Music.releasePools(false);
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.showPage = 1 - this.showPage;
                        this.itemList.setText(Resources.discipleTexts[this.showPage]);
                        this.itemList.wrapToWidth(330);
                        SoundPlayer.play(12);
                        Music.releasePools(true);
                        Music.releasePools(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void drawBadge(Graphics g, int x, int y, int anchor, int index, boolean owned) {
        // Owned items use type 2, drawn plainly, and unowned ones type 1, dimmed.
        drawGauge(g, x, y, anchor, index, owned ? (byte) 2 : (byte) 1);
    }

    private static void drawGauge(Graphics g, int x, int y, int anchor, int index, byte type) {
        // Sheet 32 holds seven rows and index picks one. Type 1 passes 100 to getFrame and type 2
        // passes -1; type 0 draws a black box of one row's size with a question mark. The anchor's
        // HCENTER (1), VCENTER (2), RIGHT (8) and BOTTOM (32) bits place the box.
        Image img = Resources.images.getFrame(32, type == 1 ? (byte) 100 : (byte) -1, 100);
        int w = img.getWidth();
        int h = img.getHeight() / 7;
        if (type == 0) {
            g.setColor(0);
            g.fillRect(x - ((anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0), y - ((anchor & 2) != 0 ? h / 2 : (anchor & 32) != 0 ? h : 0), w, h);
            g.setColor(16777215);
            drawTextShort(g, "?", x, y - ((anchor & 2) != 0 ? 12 : (anchor & 32) != 0 ? 24 : 0), Graphics.HCENTER | Graphics.TOP, 16777215, 16777215, true);
            return;
        }

        drawImageAligned(g, img, x, y, 0, index * h, w, h, anchor);
    }

    private void drawPortrait(Graphics g, int x, int y, boolean highlight) {
        // A filled rectangle inset 7 and 6 px sits behind the frame, and two side pieces step
        // outward by portraitTick.
        Image img = Resources.images.get(highlight ? 33 : -11);
        int w = img.getWidth();
        int h = img.getHeight();
        fillOrDrawRect(g, (x - w / 2) + 7, (y - h / 2) + 6, w - 14, h - 12, 41913, 100);
        g.drawImage(img, x, y, Graphics.VCENTER | Graphics.HCENTER);
        img = Resources.images.get(34);
        // portraitTick cycles 0..3, so the side pieces move 0 or 3 px outward every two draws.
        g.drawImage(img, (x - w / 2) + 8 - this.portraitTick / 2 * 3, y, Graphics.RIGHT | Graphics.VCENTER);
        Draw.drawMirrored(img, (x + w / 2) - 8 + this.portraitTick / 2 * 3, y, Graphics.LEFT | Graphics.VCENTER);
        this.portraitTick = (this.portraitTick + 1) % 4;
    }

    private void drawStatusIcon(Graphics g, int x, int y, boolean active) {
        Resources.images.get((active ? 41 : 92) + this.spinnerTick / 2);
        // The frame is loaded by index, then drawn from images.current. That is 41/42 when active and
        // 92/93 otherwise.
        g.drawImage(Resources.images.current, 22, y, Graphics.TOP | Graphics.LEFT);
        this.spinnerTick = (this.spinnerTick + 1) % 4;
    }

    public final void drawUpgradePage(Graphics g) {
        // Upgrade page for the selected disciple: two framed columns of three tiers, life left and
        // skill right. Each tier shows a gauge, tier + 1 stars and either the buy label (state 1)
        // or a check image; below it are the description of the cursor tier and the medal count.
        clearScreen(g);
        drawMedalBanner(g, 9);
        this.battleState.drawFigure(90, 140, this.battleState.getSelected(), this.battleState.getStyle(this.battleState.getSelected()), true, false, -1);
        drawStarRow(g, 180, 110);
        drawHearts(g, 199, 126);
        drawFramedPanel(g, 15, 200, 145, 300, 2);
        drawFramedPanel(g, 200, 200, 145, 300, 3);
        // i is the column (0 life, 1 skill) and j the tier row, so upgradeCursor = i*3+j runs 0..5.
        // Rows are 81 px apart starting at y=254.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (this.upgradeCursor == i * 3 + j) {
                    drawPortrait(g, i == 0 ? 87 : 273, 254 + j * 81 + 13, true);
                }

                byte state = i == 0 ? this.battleState.getLifeUpgrade(this.battleState.getSelected(), j) : this.battleState.getSkillUpgrade(this.battleState.getSelected(), j);
                drawGauge(g, i == 0 ? 25 : 210, 254 + j * 81, Graphics.TOP | Graphics.LEFT, i + 5, state);
                if (state == 1) {
                    drawTextOutlined(g, "\u5f3a\u5316", (i == 0 ? 25 : 210) + 57 + 2, (254 + j * 81 + 13) - 12, Graphics.TOP | Graphics.LEFT,
                            16777215, 16776960, 6693888, true);
                } else {
                    g.drawImage(Resources.images.get(19), (i == 0 ? 25 : 210) + 57 + 36, 254 + j * 81 + 13,
                            Graphics.VCENTER | Graphics.HCENTER);
                }

                drawStars(g, j + 1, (i == 0 ? 25 : 210) + 20, 254 + j * 81 + 8, state);
                if (state == 1 && this.upgradeCursor == i * 3 + j) {
                    drawSpinner(g, (i == 0 ? 25 : 210) + 7, 254 + j * 81 + 27);
                }

                if (!MessageBox.isShowing()) {
                    // Touch ids 5001..5006 line up with upgradeCursor + 5001.
                    Draw.addTouchArea(5001 + i * 3 + j, (i == 0 ? 87 : 273) - 72, 227 + j * 81 + 13, 145, 54);
                }
            }
        }

        // When flags[3] is 1, cursor movement and the -7 exit are disabled, the money readout
        // shifts right, and the footer bar replaces the right-hand title banner.
        boolean notifyMode = flags[3] == 1;
        drawPowerHeader(g, notifyMode);
        if (!Popup.isActive()) {
            drawBorderBox(g, 0, 507, 360, 77, 0);
            if (this.upgradeCursor == 2 || this.upgradeCursor == 5) {
                drawStatusIcon(g, 22, 545, this.upgradeCursor == 2);
            } else {
                drawTextOutlined(g, this.upgradeCursor < 3
                        ? new StringBuffer().append("生命强化+").append(this.upgradeCursor + 1).toString()
                        : new StringBuffer().append("必杀强化+").append(this.upgradeCursor - 3 + 1).toString(), 22, 519, Graphics.TOP | Graphics.LEFT,
                        16777215, 16776960, 6693888, true);
                // percentSteps is indexed by tier + 1, so it needs at least four entries.
                drawTextOutlined(g, this.upgradeCursor < 3
                        ? new StringBuffer().append("生命增加").append(DiscipleData.percentSteps[this.upgradeCursor + 1]).append("%").append(this.upgradeCursor == 2 ? "，暴走后血补满" : "").toString()
                        : new StringBuffer().append("必杀数+").append(this.upgradeCursor - 3 + 1).append(this.upgradeCursor == 5 ? "，暴走时无敌" : "").toString(), 22, 541,
                        Graphics.TOP | Graphics.LEFT, 16777215, 8388607, 12927, true);
            }
        }

        int state = this.upgradeCursor < 3 ? this.battleState.getLifeUpgrade(this.battleState.getSelected(), this.upgradeCursor) : this.battleState.getSkillUpgrade(this.battleState.getSelected(), this.upgradeCursor - 3);
        if (!MessageBox.isShowing()) {
            drawMountains(g);
            if (state != 2 && notifyMode) {
                drawFooterBar(g, false);
            }
            if (!notifyMode) {
                drawTitleBannerRight(g, Resources.text(Popup.isActive() ? 4 : 3));
            }
        }

        if (!MessageBox.isShowing() && !Popup.isActive()) {
            this.upgradeCursor = selectByTouch(this.upgradeCursor);
            switch (Draw.keyCode) {
                case -7:
                    SoundPlayer.play(6);
                    if (!notifyMode) {
                        this.game.setScreen(86);
                    }
                    break;
                case -6:
                    if (GameplayScreen.game.canUseItem(1)) {
                        SoundPlayer.stopAll();
                        GameEngine.dialog.open(GameEngine.lastButton);
                    }
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    // States: 0 not offered yet, 2 already bought, 1 can be bought.
                    if (state == 0) {
                        MessageBox.showPrompt("尚未获得", 20);
                    } else if (state == 2) {
                        MessageBox.showPrompt("此项已生效", 20);
                    } else if (state == 1) {
                        SoundPlayer.play(7);
                        boolean curEnable = true;
                        // Tiers must be bought in order: a lower tier in the same column still at
                        // 1 blocks the purchase, so cursor 4 (skill tier 1) is blocked while skill
                        // tier 0 is 1. Otherwise box 4 (life) or 19 (skill) asks, and handleAction
                        // completes the purchase.
                        if ((this.upgradeCursor % 3) > 0) {
                            for (int i = 0; i < this.upgradeCursor % 3; i++) {
                                if (this.upgradeCursor < 3) {
                                    if (this.battleState.getLifeUpgrade(this.battleState.getSelected(), i) == 1) {
                                        curEnable = false;
                                    }
                                } else if (this.battleState.getSkillUpgrade(this.battleState.getSelected(), i) == 1) {
                                    curEnable = false;
                                }
                            }
                        }

                        if (!curEnable) {
                            MessageBox.showPrompt("请按顺序解锁！", 20);
                        } else {
                            if (this.upgradeCursor < 3) {
                                MessageBox.waitingForInput = true;
                                MessageBox.showWithType(4, 360, 260, null, null);
                            } else {
                                MessageBox.waitingForInput = true;
                                MessageBox.showWithType(19, 260, 200, null, null);
                            }
                        }
                    }
                    break;
                // Left and right jump between the columns by three, e.g. 1 and 4. Up and down step
                // through all six, so down from life tier 2 (cursor 2) lands on skill tier 0
                // (cursor 3).
                case -4:
                case Canvas.KEY_NUM6:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.upgradeCursor = (this.upgradeCursor + 3) % 6;
                    }
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.upgradeCursor = ((this.upgradeCursor - 3) + 6) % 6;
                    }
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.upgradeCursor = (this.upgradeCursor + 1) % 6;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.upgradeCursor = ((this.upgradeCursor - 1) + 6) % 6;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void drawPowerHeader(Graphics g, boolean locked) {
        // Draws the medal count: gem image 39 at x 180, moved 120 px right when locked, with
        // digits from image 7 starting 15 px after it.
        int x = locked ? 120 : 0;
        drawTextOutlined(g, "", 180 + x, 611, Graphics.TOP | Graphics.RIGHT, 16777215, 16776960, 6693888, true);
        g.drawImage(Resources.images.get(39), 180 + x, 623, Graphics.LEFT | Graphics.VCENTER);
        drawNumber(g, Resources.images.get(7), this.battleState.getMedals(), 180 + x + 15, 623, Graphics.LEFT | Graphics.VCENTER, false, 10);
    }

    private void drawFooterBar(Graphics g, boolean locked) {
        // Alternates the two halves of image 25 every two frames at the bottom left and registers
        // that half as code -6.
        Image contentImg = Resources.images.get(25);
        int bw = contentImg.getWidth();
        int bh = contentImg.getHeight() / 2;
        drawImageAligned(g, contentImg, 0, 640, 0, this.footerTick < 2 ? bh : 0, bw, bh, Graphics.LEFT | Graphics.BOTTOM);
        this.footerTick = (this.footerTick + 1) % 4;
        Draw.addTouchArea(-6, 0, 640 - bh, bw, bh);
    }

    public final void drawListPage(Graphics g) {
        // Weapon page: once the backdrop finishes, the figure holding selectedMedal and five rows
        // 62 px apart from y 145. An owned row shows a check image; the selected unowned row gets
        // a spinner and a buy button registered as -6. The box below prints the weapon name and
        // its wrapped description.
        clearScreen(g);
        if (this.animation.isFinished()) {
            this.battleState.drawFigure(82, 425, this.battleState.getSelected(), this.battleState.getStyle(this.battleState.getSelected()), true, true, this.selectedMedal);
        }

        drawMedalBanner(g, 2);
        this.animation.draw(g, 240, 290, 1);
        if (this.animation.isFinished()) {
            int w1 = Resources.images.get(33).getWidth();
            int h1 = Resources.images.get(33).getHeight();
            for (int i = 0; i < 5; i++) {
                // Medal 1 blinks a white box while not owned. blinkTick only advances while that
                // holds.
                if (i == 1 && !this.battleState.hasMedal(this.battleState.getSelected(), i)) {
                    if (this.blinkTick < 2) {
                        g.setColor(16777215);
                        g.fillRect(182, 145 + i * 62 - 1, 59, 29);
                    }
                    this.blinkTick = (this.blinkTick + 1) % 4;
                }

                if (this.selectedMedal == i) {
                    drawPortrait(g, 240, 159 + i * 62, true);
                }

                drawBadge(g, 240, 145 + i * 62, Graphics.TOP | Graphics.RIGHT, i, this.battleState.hasMedal(this.battleState.getSelected(), i));
                if (!this.battleState.hasMedal(this.battleState.getSelected(), i)) {
                    if (this.selectedMedal == i) {
                        drawSpinner(g, 234, 145 + i * 62 + 27);
                        int my = 145 + i * 62 + 1 - 2;
                        Image img = Resources.images.get(5);
                        int mw = img.getWidth();
                        int mh = img.getHeight() / 2;
                        drawImageAligned(g, img, 246, my, 0, this.buttonTick < 2 ? mh : 0, mw, mh, Graphics.TOP | Graphics.LEFT);
                        this.buttonTick = (this.buttonTick + 1) % 4;
                        Draw.addTouchArea(-6, 246, my, mw, mh);
                    }
                } else {
                    g.drawImage(Resources.images.get(19), 276, 154 + i * 62, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (!MessageBox.isShowing()) {
                    Draw.addTouchArea(i + 5001, 240 - w1 / 2, (159 + i * 62) - h1 / 2, w1, h1);
                }
            }
        }

        if (!Popup.isActive()) {
            drawBorderBox(g, 0, 466, 360, 118, 0);
            int rows = this.itemList.getLineCount() + 1;
            int lh = computeSpacing(58, 24, rows, 5, 18);
            // computeSpacing returns 0 for two or more lines, since their 24-px heights fill the
            // 48 usable px. A name plus one line therefore starts at 481 + (58 - 48) / 2 = 486,
            // with the name at 491.
            int itemtop = 481 + (58 - (24 * rows + lh * (rows - 1))) / 2;
            int nameY = itemtop + 5;
            drawTextOutlined(g, Resources.weaponNames[this.selectedMedal], 15, nameY, Graphics.TOP | Graphics.LEFT, 16777215, 16776960, 6693888, true);
            for (int lineIdx = 0; lineIdx < this.itemList.getLineCount(); lineIdx++) {
                drawTextOutlined(g, this.itemList.getLine(lineIdx), 15, nameY + (24 + lh) * (lineIdx + 1), Graphics.TOP | Graphics.LEFT, 16777215, 8388607, 12927, true);
            }
        }

        drawPowerHeader(g, false);
        if (!MessageBox.isShowing()) {
            if (GameplayScreen.game.canUseItem(1)) {
                drawMountains(g);
            }
            drawTitleBannerRight(g, Resources.text(Popup.isActive() ? 4 : 3));
        }

        if (!MessageBox.isShowing() && !Popup.isActive()) {
            this.selectedMedal = selectByTouch(this.selectedMedal);
            switch (Draw.keyCode) {
                case -7:
                    SoundPlayer.play(6);
                    this.game.setScreen(86);
                    break;
                case -6:
                    if (GameplayScreen.game.canUseItem(1)) {
                        SoundPlayer.stopAll();
                        GameEngine.dialog.open(GameEngine.lastButton);
                    }
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    // Confirm on an unowned weapon opens box 1; handleAction 1 checks the price
                    // and buys it.
                    if (!this.battleState.hasMedal(this.battleState.getSelected(), this.selectedMedal)) {
                        SoundPlayer.play(7);
                        MessageBox.waitingForInput = true;
                        MessageBox.showWithType(1, 260, 200, null, null);
                    }
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    return;
                case -3:
                case Canvas.KEY_NUM4:
                    return;
                case -2:
                case Canvas.KEY_NUM8:
                    SoundPlayer.play(12);
                    // Wraps over the five medals 0..4. updateWeaponText runs after every change.
                    ++this.selectedMedal;
                    if (this.selectedMedal > 4) {
                        this.selectedMedal = 0;
                    }
                    updateWeaponText();
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    SoundPlayer.play(12);
                    --this.selectedMedal;
                    if (this.selectedMedal < 0) {
                        this.selectedMedal = 4;
                    }
                    updateWeaponText();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawSlot(Graphics graphics, int x, int y, int extra, int slot) {
        if (GameScreen.gameCleared) return;
        // While gameCleared is set, nothing is drawn.
        Image image = Resources.images.get(slot == 0 ? 27 : 28);
        if (slot == 0) {
            graphics.drawImage(Resources.images.get(27), x, y, Graphics.VCENTER | Graphics.RIGHT);
            return;
        }
        int width = image.getWidth() / 2;
        GameScreen.drawImageAligned(graphics, image, x, y, slot == 1 ? width : 0, 0, width, image.getHeight(), Graphics.VCENTER | Graphics.RIGHT);
    }

    private static void drawBar(Graphics graphics, int x, int y, int width) {
        // Draws a 3-px vertical bar from y 30 to 195 at x, with a short light line at the top and
        // a long line below it.
        graphics.setColor(990252);
        graphics.fillRect(x, 30, 3, 165);
        graphics.setColor(4325375);
        graphics.fillRect(x + 1, 30, 1, 6);
        graphics.setColor(238827);
        graphics.fillRect(x + 1, 37, 1, 158);
    }

    public static boolean isGameCleared() {
        return gameCleared;
    }

    private void drawSpinner() {
        if (!GameplayScreen.game.canUseItem(3)) return;
        Image image;
        int width = (image = Resources.images.get(63)).getWidth();
        int halfHeight = image.getHeight() / 2;
        // The sheet holds two frames stacked vertically. spinPhase cycles 0 to 3, so each frame
        // shows for two calls.
        ImageDraw.drawRegion(image, 360, 640, 0, this.spinPhase < 2 ? halfHeight : 0, width, halfHeight, Graphics.RIGHT | Graphics.BOTTOM, 0);
        this.spinPhase = (this.spinPhase + 1) % 4;
        Draw.addTouchArea(-7, 360 - width, 640 - halfHeight, width, halfHeight);
    }

    private LevelInfo[] filterByType(int type) {
        // Collects stages whose group equals type, in stage order, into five slots. Slots without
        // a match stay null and a sixth match would index past the array, so the map screen needs
        // exactly five stages per group.
        LevelInfo[] levels = new LevelInfo[5];
        int idx = 0;
        for (int i = 0; i < battleState.getStages().length; ++i) {
            if (battleState.getStages()[i].getGroup() != type) continue;
            levels[idx] = battleState.getStages()[i];
            ++idx;
        }
        return levels;
    }

    public static void showTapHint(int y) {
        // Draws the tap hint centred at the given bottom y with its fill colour used for both
        // passes.
        GameScreen.drawTextShort(Draw.graphics, "\u70b9\u51fb\u5c4f\u5e55\u7ee7\u7eed", 180, y, Graphics.HCENTER | Graphics.BOTTOM, 15981333, 0, false);
    }

    private static void drawGem(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(Resources.images.get(39), x, y, anchor);
    }

    private static void drawStars(Graphics graphics, int count, int x, int y, byte style) {
        // Sheet 18 has four cells: cell 0 is a prefix and cells 1 to 3 the numbers, so count 2
        // draws cells 0 and 2 side by side. Style 0 or a count of 0 draws nothing, and style 1
        // passes 100 to getImage.
        if (count <= 0 || style == 0) {
            return;
        }
        Image image = Resources.images.getImage(18, style == 1 ? (byte) 100 : (byte) -1);
        int width = image.getWidth() / 4;
        int height = image.getHeight();
        GameScreen.drawImageAligned(graphics, image, x, y, 0, 0, width, height, Graphics.TOP | Graphics.LEFT);
        GameScreen.drawImageAligned(graphics, image, x + width, y, count * width, 0, width, height, Graphics.TOP | Graphics.LEFT);
    }

    private void drawStatsPanel(Graphics graphics) {
        // Stats page: six value rows next to the figure, 39 px apart and 33 px after the gem row,
        // then three upgrade rows in the box below.
        GameScreen.clearScreen(graphics);
        this.drawMedalBanner(graphics, 8);
        int y = 100;
        int selectedPlayer = this.battleState.getSelected();
        this.drawFramedPanel(graphics, 20, y, 320, 250, 0);
        y += 7;
        this.battleState.drawFigure(85, 255, this.battleState.getSelected(), this.battleState.getStyle(this.battleState.getSelected()), true, false, -1);
        int rowY = y;
        String value = "";
        int offset = 0;
        for (int i = 0; i < 6; ++i) {
            GameScreen.drawTextOutlined(graphics, Resources.statLabels[i], 150, rowY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x7FFFFF, 12927, true);
            switch (i) {
                case 0: {
                    value = "" + this.battleState.getPower(selectedPlayer);
                    break;
                }
                case 1: {
                    value = "" + this.battleState.getVitality(selectedPlayer);
                    break;
                }
                case 2: {
                    value = "" + this.battleState.getPropLimit(selectedPlayer);
                    break;
                }
                case 3: {
                    value = "" + this.battleState.getLivesFor(selectedPlayer);
                    break;
                }
                case 4: {
                    GameScreen.drawGem(graphics, 155, rowY, Graphics.TOP | Graphics.LEFT);
                    value = "x " + this.battleState.getMedals();
                    offset = -3;
                    break;
                }
                case 5: {
                    offset = 0;
                    value = "" + this.battleState.getScore();
                    break;
                }
            }
            GameScreen.drawTextOutlined(graphics, value, 256, rowY + offset, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x7FFFFF, 12927, true);
            rowY += (i == 4 ? 18 : 24) + 15;
        }
        rowY = 490;
        int titleHeight = 24;
        int bodyHeight = 27;
        int lineHeight = Math.max(titleHeight, bodyHeight);
        // With a line height of 27, rowGap = (58 - 81) / 2 + 12 = -11 + 12 = 1, since Java
        // division truncates toward zero, so the upgrade rows are 28 px apart from y 505.
        int rowGap = (58 - lineHeight * 3) / 2 + 12;
        this.drawBorderBox(graphics, 0, rowY, 360, 114, 0);
        rowY += 15;
        for (int i = 0; i < 3; ++i) {
            GameScreen.drawTextOutlined(graphics, Resources.upgradeTabs[i] + "\uff1a", 20, rowY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 16776960, 6693888, true);
            this.drawBadge(graphics, 140, rowY, Graphics.TOP | Graphics.LEFT, i == 0 ? this.battleState.getLevel(selectedPlayer) : (i == 1 ? 5 : 6), true);
            switch (i) {
                case 0: {
                    value = this.battleState.getLevelName(selectedPlayer);
                    break;
                }
                case 1: {
                    value = "\u751f\u547d\u63d0\u5347" + DiscipleData.percentSteps[this.battleState.getStyle(selectedPlayer)] + "%";
                    GameScreen.drawStars(graphics, this.battleState.getStyle(selectedPlayer), 179, rowY + 27 - 10, (byte)2);
                    break;
                }
                case 2: {
                    value = "\u5fc5\u6740\u63d0\u5347" + this.battleState.getKillBonus(selectedPlayer);
                    GameScreen.drawStars(graphics, this.battleState.getKillBonus(selectedPlayer), 179, rowY + 27 - 10, (byte)2);
                    break;
                }
            }
            GameScreen.drawTextOutlined(graphics, value, 197, rowY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x7FFFFF, 12927, true);
            rowY += rowGap + lineHeight;
        }
        GameScreen.drawTitleBannerRight(graphics, Resources.text(3));
        switch (Draw.keyCode) {
            case -7: {
                SoundPlayer.play(6);
                this.game.setScreen(86);
                break;
            }
        }
    }

    private void drawListPanel(Graphics graphics) {
        // Achievements list: three rows 141 px apart from y 70 starting at scrollOffset, each with
        // a frame, the name, a star when achieved, a meter and the description; the selected row
        // gets a highlight image. The box below shows the selected entry's progress and reward.
        // Reading three rows needs at least three missions.
        int selected;
        int rowIndex;
        boolean completed;
        int offsetY;
        GameScreen.clearScreen(graphics);
        this.drawMedalBanner(graphics, 1);
        ++GameScreen.pressCount;
        GameScreen.resetListTouchAreas();
        for (rowIndex = 0; rowIndex < 3; ++rowIndex) {
            boolean selectedItem = this.selectedIndex == rowIndex + this.scrollOffset;
            this.drawFrame(graphics, 15, offsetY = 70 + rowIndex * 141, 155, 52, false, false);
            completed = this.battleState.getMissions()[rowIndex + this.scrollOffset].isAchieved();
            GameScreen.drawTextOutlined(graphics, this.battleState.getMissions()[rowIndex + this.scrollOffset].getName(), 97, offsetY + 13, Graphics.HCENTER | Graphics.TOP, completed ? 0xFFFFFF : 0, completed ? 0xFFFF00 : 0, completed ? 6693888 : 9671571, true);
            if (this.battleState.getMissions()[rowIndex + this.scrollOffset].isAchieved()) {
                Image starIcon = Resources.images.get(71);
                int textWidth = Draw.font.stringWidth("\u6211\u6211\u6211\u6211") / 2;
                graphics.drawImage(starIcon, 92 - textWidth + 4, offsetY + 18, Graphics.TOP | Graphics.RIGHT);
            }
            int meterX = 15;
            int meterY = offsetY + 41;
            Resources.loadImages(4);
            Image meterImage = Resources.images.getFrame(0, (byte) -1, 70);
            int meterWidth = meterImage.getWidth();
            int meterHeight = meterImage.getHeight() / 2;
            int middleWidth = 312 - (meterWidth << 1);
            int tileCount = middleWidth / meterWidth + (middleWidth % meterWidth != 0 ? 1 : 0);
            // middle tiles, clipped to the space between the two end caps
            graphics.setClip(meterX + meterWidth, meterY, middleWidth, meterHeight);
            for (int tile = 0; tile < tileCount; ++tile) {
                GameScreen.drawImageClipped(graphics, meterImage, meterX + meterWidth + tile * meterWidth, meterY, 0, meterHeight, meterWidth, meterHeight, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, 360, 640);
            GameScreen.drawImageAligned(graphics, meterImage, meterX, meterY, 0, 0, meterWidth, meterHeight, Graphics.TOP | Graphics.LEFT);
            ImageDraw.drawRegion(meterImage, meterX + 312 - meterWidth, meterY, 0, 0, meterWidth, meterHeight, Graphics.TOP | Graphics.LEFT, 3);
            this.drawWrappedText(this.battleState.getMissions()[rowIndex + this.scrollOffset].getDescription(), 30, offsetY + 48, 300, 25, selectedItem ? 0xFFFFFF : 0x7FFFFF, -1, 12927, false);
            Resources.images.get(2);
            if (selectedItem) {
                graphics.drawImage(Resources.images.current, 8, offsetY - 7, Graphics.TOP | Graphics.LEFT);
            }
            if (MessageBox.isShowing()) continue;
            Resources.images.get(2);
            // Touch ids include scrollOffset, so selectByTouch returns the absolute index of the
            // tapped entry.
            Draw.addTouchArea(rowIndex + 5001 + this.scrollOffset, 10, offsetY - 2, Resources.images.current.getWidth(), Resources.images.current.getHeight());
        }
        this.selectedIndex = GameScreen.selectByTouch(this.selectedIndex);
        if (Achievement.count > 3) {
            graphics.setColor(65535);
            graphics.drawRect(342, 70, 8, 413);
            // The thumb top is 71 + 413 * scrollOffset / count and its height 1239 / count, three
            // rows' share of 413; with 9 entries it is 137 px.
            graphics.fillRect(344, 71 + 413 * this.scrollOffset / Achievement.count, 5, 1239 / Achievement.count);
            graphics.setColor(12927);
            graphics.drawRect(341, 70, 10, 413);
            graphics.drawRect(343, 70, 6, 413);
            GameScreen.drawArrowButton(graphics, 338, 72, Graphics.LEFT | Graphics.BOTTOM, 0);
            GameScreen.drawArrowButton(graphics, 338, 481, Graphics.TOP | Graphics.LEFT, 1);
        }
        offsetY = 497;
        this.drawBorderBox(graphics, 0, offsetY, 360, 107, 0);
        offsetY = 497 + 12;
        String prefix = "\u5f53\u524d\u5b8c\u6210\uff1a";
        GameScreen.drawTextOutlined(graphics, prefix, 20, offsetY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 16776960, 6693888, true);
        completed = this.battleState.getMissions()[this.selectedIndex].isAchieved();
        String completionText = completed ? "\u5df2\u5b8c\u6210" : this.battleState.getProgressText(this.selectedIndex + 1);
        selected = 20 + Draw.font.stringWidth(prefix);
        GameScreen.drawTextShort(graphics, completionText, selected, offsetY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 12927, true);
        offsetY += 25;
        GameScreen.drawTextOutlined(graphics, "\u53ef\u5f97\u5956\u52b1\uff1a", 20, offsetY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 16776960, 6693888, true);
        GameScreen.drawTextShort(graphics, this.battleState.getMissions()[this.selectedIndex].getReward().getText(), 20, offsetY + 25, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 12927, true);
        GameScreen.drawTitleBannerRight(graphics, Resources.text(3));
        int key = Draw.idle > 5 ? Draw.keyHeld : Draw.keyCode;
        switch (key) {
            case -2: 
            case Canvas.KEY_NUM8: {
                SoundPlayer.play(12);
                // Down stops at the last entry and scrolls once the selection reaches the row
                // below the window; up stops at 0 and scrolls once it moves above it.
                ++this.selectedIndex;
                if (this.selectedIndex > Achievement.count - 1) {
                    this.selectedIndex = Achievement.count - 1;
                }
                if (this.selectedIndex < this.scrollOffset + 3) break;
                ++this.scrollOffset;
                break;
            }
            case -1: 
            case Canvas.KEY_NUM2: {
                SoundPlayer.play(12);
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.scrollOffset) break;
                --this.scrollOffset;
                break;
            }
        }
        switch (Draw.keyCode) {
            case -7: {
                SoundPlayer.play(6);
                this.game.setScreen(86);
                break;
            }
        }
    }

    // Hit-area ids from 5001 on stand for list rows.
    private static boolean isListItemSelected() {
        // Codes 5001 to 5030 are list taps for indexes 0 to 29; key and soft key codes fall
        // outside that range.
        if (Draw.keyCode - 5001 < 30 && Draw.keyCode - 5001 >= 0) return true;
        return false;
    }

    private static void resetListTouchAreas() {
        // Clears all 30 list ids, so rows from an earlier, longer list do not stay tappable.
        for (int i = 0; i < 30; ++i) {
            Draw.resetHitArea(i + 5001);
        }
    }

    /**
     * Maps a tapped row id back to an index. Tapping the row that is already selected rewrites
     * keyCode to KEY_NUM5, so the confirm branch after this call fires. Tapping another row only moves
     * the selection. It must run before the caller's key switch.
     */
    private static int selectByTouch(int index) {
        if (GameScreen.isListItemSelected()) {
            if (Draw.keyCode - 5001 == index) {
                Draw.keyCode = Canvas.KEY_NUM5;
                SoundPlayer.play(7);
            } else {
                index = Draw.keyCode - 5001;
                SoundPlayer.play(12);
            }
        }
        return index;
    }

    /**
     * Values index Resources.menuNames and drawMenu's action switch. The first entry is 0 only when
     * the state is not available and hardcore mode is off. Otherwise it is 1.
     */
    private int[] buildIconIndices(boolean full) {
        // The full list is for the main menu and the short list {0, 1, 2, 4} for the pause and
        // in-game menus.
        int[] result;
        if (full) {
            boolean unlocked = this.battleState.hasSave();
            result = new int[]{!unlocked && !GameEngine.hardcore ? 0 : 1, 4, 6, 7, 8, 9};
        } else {
            result = new int[]{0, 1, 2, 4};
        }
        return result;
    }

    private void drawMenu(Graphics graphics) {
        // In-game menu: the backdrop runs first, then the ribbons slide in. computeSpacing(350,
        // 51, 4, 20, 25) gives 25, so with four rows the spacing is 40 and rows start at 320 -
        // (204 + 120) / 2 = 158, then 249, 340 and 431.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 360, 640);
        this.battleState.update();
        ImageDraw.fillAlpha(0, 0, 360, 640, 0x000000, 70);
        this.animation.draw(graphics, 180, 320, 0);
        if (!this.animation.isFinished()) {
            return;
        }
        int currentFrame = this.frame;
        int[] icons = this.iconIds;
        int count = icons.length;
        int spacing = computeSpacing(350, 51, count, 20, 25) + 15;
        int startY = 320 - (51 * count + spacing * (count - 1)) / 2;
        for (int i = 0; i < count; ++i) {
            // The highlight shows only after frame 8 and input is read after frame 10, so the
            // slide has ended first.
            this.drawRibbon(graphics, 180 + this.xOffsets[i], startY + i * (spacing + 51), 168, currentFrame > 8 && this.menuCursor == i);
            GameScreen.drawTextShort(graphics, Resources.menuNames[icons[i]], 180 + this.xOffsets[i], startY + i * (spacing + 51) + 13 - 3, Graphics.HCENTER | Graphics.TOP, this.menuCursor == i ? 0xFFFFFF : 65535, 26261, true);
            if (MessageBox.isShowing()) continue;
            Draw.addTouchArea(i + 5001, 0, startY + i * (spacing + 51) - 13 - 2, 360, spacing + 51);
        }
        for (int i = 0; i < this.xOffsets.length; ++i) {
            if (this.frame <= 4) {
                this.xOffsets[i] -= i % 2 == 0 ? 38 : -38;
                continue;
            }
            if (this.frame == 5) {
                this.xOffsets[i] -= i % 2 == 0 ? -12 : 12;
                continue;
            }
            if (this.frame == 6) {
                this.xOffsets[i] -= i % 2 == 0 ? 4 : -4;
                continue;
            }
            if (this.frame != 7) continue;
            this.xOffsets[i] = 0;
        }
        ++this.frame;
        graphics.setColor(0xFFFFFF);
        if (currentFrame <= 10) return;
        this.menuCursor = GameScreen.selectByTouch(this.menuCursor);
        if (MessageBox.isShowing()) {
            return;
        }
        switch (Draw.keyCode) {
            case -6: 
            case -5: 
            case Canvas.KEY_NUM5: {
                SoundPlayer.play(7);
                // Actions 1 to 4 open settings, open help 82, toggle the sound, or open dialog 14,
                // which handleAction 14 turns into the main menu. Action 0 is left to the caller.
                switch (icons[this.menuCursor]) {
                    case 4: {
                        MessageBox.showDialog(14, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", Resources.text(0), Resources.text(1));
                        break;
                    }
                    case 3: {
                        SoundPlayer.toggle();
                        break;
                    }
                    case 2: {
                        this.game.setScreen(82);
                        break;
                    }
                    case 1: {
                        this.game.setScreen(84);
                        break;
                    }
                }
                break;
            }
            case -2: 
            case Canvas.KEY_NUM8: {
                SoundPlayer.play(12);
                ++this.menuCursor;
                if (this.menuCursor > count - 1) {
                    this.menuCursor = 0;
                }
                this.ribbonPhase = 0;
                break;
            }
            case -1: 
            case Canvas.KEY_NUM2: {
                SoundPlayer.play(12);
                --this.menuCursor;
                if (this.menuCursor < 0) {
                    this.menuCursor = count - 1;
                }
                this.ribbonPhase = 0;
                break;
            }
        }
    }

    private void handleMenuInput(int[] options) {
        // Handles only row action 0 and -7: both return to play screen 6 and set the music on or
        // off for the current level from Music.enabled.
        if (MessageBox.isShowing()) return;
        switch (Draw.keyCode) {
            case -6: 
            case -5: 
            case Canvas.KEY_NUM5: {
                SoundPlayer.play(7);
                switch (options[this.menuCursor]) {
                    case 0: {
                        this.game.setScreen(6);
                        if (Music.enabled) {
                            GameEngine.setMusicOn(GameplayScreen.levelIndex);
                            break;
                        }
                        GameEngine.setMusicOff(GameplayScreen.levelIndex);
                        break;
                    }
                }
                break;
            }
            case -7: {
                if (Music.enabled) {
                    GameEngine.setMusicOn(GameplayScreen.levelIndex);
                } else {
                    GameEngine.setMusicOff(GameplayScreen.levelIndex);
                }
                this.game.setScreen(6);
            }
        }
    }

    private void handleExit() {
        // Returns from help or settings to the screen that opened them: the in-game menus 105 and
        // 103, the menu 91, or else the main menu 85. 105 also reapplies the music setting, 91
        // restarts loop 0 and the main menu loop 21.
        switch (GameEngine.previousScreen) {
            case 105: {
                this.game.setScreen(105);
                if (Music.enabled) {
                    GameEngine.setMusicOn(GameplayScreen.levelIndex);
                    break;
                }
                GameEngine.setMusicOff(GameplayScreen.levelIndex);
                break;
            }
            case 103: {
                this.game.setScreen(103);
                break;
            }
            case 91: {
                this.game.setScreen(91);
                SoundPlayer.playLoop(0);
                break;
            }
            default: {
                // Any previousScreen value other than 105, 103 or 91 leads to screen 85.
                this.game.setScreen(85);
                SoundPlayer.playLoop(21);
            }
        }
    }

    public static void loadSettings() {
        // Reads the volume from record 49, where screen 84 saves it.
        Draw.volume = Draw.loadInt(49, 0);
        modeIndex = Draw.loadInt(65, 0);
        modeIndex = 1;
    }

    public static void fillOrDrawRect(Graphics graphics, int x, int y, int w, int h, int color, int alpha) {
        // Alpha 100 is drawn as a plain opaque fill; any other value is blended by
        // ImageDraw.fillAlpha.
        if (alpha == 100) {
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
            return;
        }
        ImageDraw.fillAlpha(x, y, w, h, color, alpha);
    }

    public static void drawTextShort(Graphics graphics, String s, int x, int y, int anchor, int color, int outlineColor, boolean fitWidth) {
        // Passing color as both fill and gradient skips the lower-part pass of drawTextOutlined.
        GameScreen.drawTextOutlined(graphics, s, x, y, anchor, color, color, outlineColor, false);
    }

    public static void drawTextOutlined(Graphics graphics, String s, int x, int y, int anchor, int fillColor, int gradientColor, int outlineColor, boolean fitWidth) {
        // The outline is the text drawn in outlineColor at four 1-px offsets, then the fill on
        // top. When gradientColor differs, the text is drawn again clipped from y + 12 down,
        // recolouring the lower part of each glyph; the clip is then set to the full 360 x 640
        // screen, replacing any clip the caller had.
        graphics.setColor(outlineColor);
        TextUtils.drawText(s, x - 1, y, anchor, false);
        TextUtils.drawText(s, x + 1, y, anchor, false);
        TextUtils.drawText(s, x, y - 1, anchor, false);
        TextUtils.drawText(s, x, y + 1, anchor, false);
        graphics.setColor(fillColor);
        TextUtils.drawText(s, x, y, anchor, false);
        if (gradientColor == fillColor) return;
        graphics.setColor(gradientColor);
        graphics.setClip(0, y + 12, 360, 80);
        TextUtils.drawText(s, x, y, anchor, false);
        graphics.setClip(0, 0, 360, 640);
    }

    private static void drawImageAligned(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        // Draws the width x height cell at (srcX, srcY) of a sheet by clipping to the cell and
        // shifting the whole image. RIGHT (8) and BOTTOM (32) move the cell left or up by its
        // size, HCENTER (1) and VCENTER (2) by half: HCENTER with width 40 at x 180 puts the cell
        // at 160. The clip ends at the full screen.
        int offsetX = x;
        int offsetY = y;
        if ((anchor & 0x8) == 8) {
            offsetX = x - width;
        }
        if ((anchor & 0x20) == 32) {
            offsetY = y - height;
        }
        if ((anchor & 0x1) == 1) {
            offsetX -= width >> 1;
        }
        if ((anchor & 0x2) == 2) {
            offsetY -= height >> 1;
        }
        graphics.setClip(offsetX, offsetY, width, height);
        graphics.drawImage(image, offsetX - srcX, offsetY - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 360, 640);
    }

    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        // Like drawImageAligned, but it intersects with the current clip and restores it
        // afterwards, so it works inside a clipped region such as the meter tiles; only srcY
        // shifts the image.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        int offsetX = x;
        int offsetY = y;
        if ((anchor & 0x8) == 8) {
            offsetX = x - width;
        }
        if ((anchor & 0x20) == 32) {
            offsetY = y - height;
        }
        if ((anchor & 0x1) == 1) {
            offsetX -= width >> 1;
        }
        if ((anchor & 0x2) == 2) {
            offsetY -= height >> 1;
        }
        graphics.clipRect(offsetX, offsetY, width, height);
        graphics.drawImage(image, offsetX, offsetY - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    private static void drawNumber(Graphics graphics, Image digitImage, int value, int x, int y, int anchor, boolean absolute, int digitSpacing) {
        // Draws the absolute value from a strip of ten digit cells; with withSign false no sign
        // cell is drawn. The anchor centres or right-aligns the total width, numDigits *
        // digitWidth.
        int cellCount = 10;
        boolean withSign = false;
        boolean positive = value > 0;
        int number = Math.abs(value);
        int digitWidth = digitImage.getWidth() / cellCount;
        int digitHeight = digitImage.getHeight();
        int numDigits = ("" + number).length() + (withSign ? 1 : 0);
        int totalWidth = numDigits * digitWidth;
        int drawX = x;
        int drawY = y;
        if ((anchor & 0x1) != 0) {
            drawX = x - totalWidth / 2;
        } else if ((anchor & 0x8) != 0) {
            drawX = x - totalWidth;
        }
        if ((anchor & 0x2) != 0) {
            drawY = y - digitHeight / 2;
        } else if ((anchor & 0x20) != 0) {
            drawY = y - digitHeight;
        }
        if (withSign) {
            GameScreen.drawImageAligned(graphics, digitImage, drawX, drawY, (positive ? cellCount - 2 : cellCount - 1) * digitWidth, 0, digitWidth, digitHeight, Graphics.TOP | Graphics.LEFT);
            drawX += digitWidth;
        }
        int digitsLeft = numDigits - (withSign ? 1 : 0);
        // digits are drawn from the lowest one, right to left
        for (int i = 0; i < digitsLeft; ++i) {
            // Each pass takes number % 10 as the cell index. For example, a 120-wide strip gives
            // 12-pixel digits, and 305 starts with cell 5 at drawX + 24.
            GameScreen.drawImageAligned(graphics, digitImage, drawX + (digitsLeft - 1) * digitWidth - i * digitWidth, drawY, number % 10 * digitWidth, 0, digitWidth, digitHeight, Graphics.TOP | Graphics.LEFT);
            number /= 10;
        }
    }

    // region computeSpacing

    /**
     * 计算等间距布局的间隔。
     * 如果总宽度超出区域，返回0。
     */
    private static int computeSpacing(int areaWidth, int itemWidth, int itemCount, int padding, int maxGap) {
        // Four rows of 51 in 350 with padding 20 leave 310 - 204 = 106 px, 35 per gap, which
        // maxGap 25 caps.
        if (itemCount <= 1) return 0;
        int totalItems = itemCount * itemWidth;
        int areaAvail = areaWidth - padding * 2;
        if (totalItems >= areaAvail) return 0;
        int free = areaAvail - totalItems;
        int gap = free / (itemCount - 1);
        if (gap > maxGap) gap = maxGap;
        return gap;
    }

    // endregion

    // region HUD

    /**
     * 绘制状态栏
     */
    public final void paintHud(Graphics graphics) {
        // The star bar is always drawn at the top left; hearts follow below it when the heart
        // state is positive or Audio.showStatus is set.
        drawStarRow(graphics, 1, 1);

        if (battleState.getHeartState() > 0 || Audio.showStatus) {
            drawHearts(graphics, 2, 30);
        }

        boolean isBossMode = GameEngine.screenId == 6 && GameplayScreen.mode == 1;

        if (isBossMode) {
            Resources.images.get(64);
            // The icon's right edge sits at x 312.
            graphics.drawImage(Resources.images.current, 312, 0, Graphics.TOP | Graphics.RIGHT);
            // In play screen 6 with mode 1, the stage score is drawn right-aligned at x 302 with
            // digits from image 53.
            drawNumber(graphics, Resources.images.get(53), battleState.getStageScore(), 302, 5, Graphics.TOP | Graphics.RIGHT, false, 10);
        }
    }

    /**
     * 绘制底部进度条
     */
    public static void drawBottomBar(Graphics graphics, int x, int y, int maxExp, int expAmount) {
        // Middle tiles of image 30 run from x 89 + tileW, caps of image 29 sit at x 89 and
        // mirrored ending at 270, and the fill shows the first expAmount * width / maxExp px of
        // image 31. 30 of 120 on an 80-px image fills 20 px, and maxExp must be non-zero.
        Image tileImg = Resources.images.get(30);
        int tileW = tileImg.getWidth();
        int count = (181 - tileW * 2) / tileImg.getWidth() + 1;
        for (int i = 0; i < count; i++) {
            graphics.drawImage(tileImg, tileW + 89 + i * tileW, 619, Graphics.TOP | Graphics.LEFT);
        }

        Image barBg = Resources.images.get(29);
        graphics.drawImage(barBg, 89, 616, Graphics.TOP | Graphics.LEFT);
        Draw.drawMirrored(barBg, 270, 616, Graphics.TOP | Graphics.RIGHT);

        Image coin = Resources.images.get(31);
        int fillW = expAmount * coin.getWidth() / maxExp;
        drawImageAligned(graphics, coin, 102, 623, 0, 0, fillW, coin.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制进度条
     */
    private void drawStarRow(Graphics graphics, int x, int y) {
        // Frame 82, then 3 + style ticks of image 83 and end cap 84. The fill is drawn in 4-px
        // steps from 7-cell icon 38, with cell index i / segW capped at 6; barLen 96 gives segW 3,
        // so 12 steps use cells 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3.
        Image frame = Resources.images.get(82);
        int frameW = frame.getWidth();
        int barStart = x + frameW;
        graphics.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);

        Image tick = Resources.images.get(83);
        int tickW = tick.getWidth();
        int barEnd = barStart;

        for (int i = 0; i < 3 + battleState.getStyle(battleState.getSelected()); i++) {
            graphics.drawImage(tick, barEnd, y + 1, Graphics.TOP | Graphics.LEFT);
            barEnd += tickW;
        }

        graphics.drawImage(Resources.images.get(84), barEnd, y + 1, Graphics.TOP | Graphics.LEFT);

        int barLen = tickW * (3 + battleState.getStyle(battleState.getSelected()) + 1);
        // getPower must be nonzero. For example, tickW 16 and grade 2 give 5 ticks and barLen 96,
        // so exp 50 of 100 fills 48 pixels, which is 12 steps.
        int progressPx = battleState.getGold() * barLen / battleState.getPower(battleState.getSelected());
        Image icon = Resources.images.get(38);
        int iconW = icon.getWidth() / 7;
        int iconH = icon.getHeight();
        int segW = barLen / 28;

        for (int i = 0; i < progressPx / 4; i++) {
            int idx = Math.min(6, i / segW);
            drawImageAligned(graphics, icon, barStart, y + 8, idx * iconW, 0, iconW, iconH, Graphics.TOP | Graphics.LEFT);
            barStart += 4;
        }
    }

    /**
     * 绘制血量图标
     */
    private void drawHearts(Graphics graphics, int x, int y) {
        // One icon per life container, 22 px apart: the first getRemainingLives() use image 18 and
        // the rest image 17.
        int heartCount = battleState.getLivesFor(battleState.getSelected());
        int fullCount = battleState.getRemainingLives();

        for (int i = 0; i < heartCount; i++) {
            graphics.drawImage(Resources.images.get(i < fullCount ? 18 : 17),
                    x + i * 22, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // endregion

    // region 面板绘制

    /**
     * 在屏幕水平中央绘制提示文字
     */
    private static void drawTitle(Graphics graphics, String title, int centerX, int baseY, int anchor) {
        // Draws the hint centred at x 180 with its bottom at baseY.
        MessageBox.drawHint(graphics, title, 180, baseY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void drawResultPanel(Graphics graphics, int mode, int x, int y, int offsetX) {
        // The mode numbers are the same numbers this class passes to MessageBox.showWithType and
        // receives in handleAction; x and y are the box origin and y + offsetX is used as its
        // bottom. Most types register the whole screen as -6, so a tap anywhere answers the box.
        switch (mode) {
            case 1:
            case 19:
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                drawTitle(graphics, "点击屏幕继续", 180, y + offsetX, Graphics.HCENTER | Graphics.BOTTOM);
                int rewardY = y + 17;

                // Type 1 names the weapon at full price, type 19 the upgrade at its discounted
                // price. The skill label uses upgradeCursor - 2, the same tier number as
                // (upgradeCursor - 3) + 1.
                String reward1 = mode == 1 ? Resources.weaponNames[selectedMedal] :
                        (upgradeCursor < 3 ? "生命强化+" + (upgradeCursor + 1) : "必杀强化+" + (upgradeCursor - 2));
                // Same price as handleAction: a life cost of 200 with discount 25 gives 200 * 75 /
                // 100 = 150.
                int cost1 = mode == 1 ? DiscipleData.itemCosts[selectedMedal] :
                        (upgradeCursor < 3 ? DiscipleData.lifeCosts[upgradeCursor] : DiscipleData.skillCosts[upgradeCursor - 3])
                                * (100 - battleState.getDiscount()) / 100;

                drawTextOutlined(graphics, reward1, 180, rewardY, Graphics.HCENTER | Graphics.TOP,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                rewardY += 29;

                drawBadge(graphics, 180, rewardY, Graphics.HCENTER | Graphics.TOP, mode == 1 ? selectedMedal : 5 + (upgradeCursor < 3 ? 0 : 1), true);
                rewardY += 47;

                // Two rows, price then current medals, 44 px apart. The gem is placed after the
                // width of the larger number followed by one more character.
                for (int i = 0; i < 2; i++) {
                    drawTextOutlined(graphics, Resources.labels[i] + "：", 180, rewardY, Graphics.TOP | Graphics.RIGHT,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    drawTextOutlined(graphics, "" + (i == 0 ? cost1 : battleState.getMedals()), 180, rewardY, Graphics.TOP | Graphics.LEFT,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    String costStr1 = "" + Math.max(cost1, battleState.getMedals()) + "5";
                    drawGem(graphics, 180 + Draw.font.stringWidth(costStr1), rewardY + 12, Graphics.VCENTER | Graphics.LEFT);
                    rewardY += 44;
                }
                break;

            // Types 2 and 5 report that the medals do not cover the price.
            case 2: // 数量不足
            case 5:
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(Resources.images.get(30), 180, y + 17, Graphics.HCENTER | Graphics.TOP);
                drawTextOutlined(graphics, "勋章数量不足！", 180, y + offsetX / 2 - 12, Graphics.HCENTER | Graphics.TOP,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            // Types 3 and 6 confirm a bought weapon or upgrade.
            case 3:
            case 6:
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                int confirmY = y + 17;

                String reward2 = mode == 3 ? Resources.weaponNames[selectedMedal] :
                        (upgradeCursor < 3 ? "生命强化+" + (upgradeCursor + 1) : "必杀强化+" + (upgradeCursor - 2));
                graphics.drawImage(Resources.images.get(31), 180, confirmY, Graphics.HCENTER | Graphics.TOP);
                confirmY += Resources.images.current.getHeight() + 20;

                drawTextOutlined(graphics, reward2, 180, confirmY, Graphics.HCENTER | Graphics.TOP,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                confirmY += 29;

                drawBadge(graphics, 180, confirmY, Graphics.HCENTER | Graphics.TOP, mode == 3 ? selectedMedal : 5 + (upgradeCursor < 3 ? 0 : 1), true);
                confirmY += 52;

                drawTextOutlined(graphics, mode == 3 ? "可在关卡中切换" : "已立即生效！",
                        180, confirmY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            // Type 4 confirms a life upgrade: the figure at its current style on the left and at
            // style + 1 on the right, with image 87 between them, then price and medals. mode is 4
            // here, so cost2 always takes the upgrade price.
            case 4:
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                drawTitle(graphics, "点击屏幕继续", 180, y + offsetX, Graphics.HCENTER | Graphics.BOTTOM);
                y += 10;

                battleState.drawFigure(90, y + battleState.getCardHeight(), battleState.getSelected(), battleState.getStyle(battleState.getSelected()), true, false, 0);
                battleState.drawFigure(270, y + battleState.getCardHeight(), battleState.getSelected(), battleState.getStyle(battleState.getSelected()) + 1, true, false, 0);
                graphics.drawImage(Resources.images.get(87), 180, y + battleState.getCardHeight() / 2 + 8, Graphics.HCENTER | Graphics.VCENTER);
                y += battleState.getCardHeight() + 40;

                int cost2 = mode == 1 ? DiscipleData.itemCosts[selectedMedal] :
                        (upgradeCursor < 3 ? DiscipleData.lifeCosts[upgradeCursor] : DiscipleData.skillCosts[upgradeCursor - 3])
                                * (100 - battleState.getDiscount()) / 100;

                for (int i = 0; i < 2; i++) {
                    drawTextOutlined(graphics, Resources.labels[i] + "：", 180, y, Graphics.TOP | Graphics.RIGHT,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    drawTextOutlined(graphics, "" + (i == 0 ? cost2 : battleState.getMedals()), 180, y, Graphics.TOP | Graphics.LEFT,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    String costStr2 = "" + Math.max(cost2, battleState.getMedals()) + "5";
                    drawGem(graphics, 180 + Draw.font.stringWidth(costStr2), y + 12, Graphics.VCENTER | Graphics.LEFT);
                    y += 44;
                }
                break;

            case 7:  // 关卡信息
            case 9:
                // Type 7 is the mission sortie, with a tap area only when the mission has a stage;
                // type 9 asks about a stage picked on the map and shows a reward of 100.
                if (mode == 7) {
                    if (battleState.getMission().getStage() != 0) {
                        Draw.addTouchArea(-6, 0, 0, 360, 640);
                        drawTextOutlined(graphics, "点击屏幕出击", 180, y + offsetX - 15 - 24, Graphics.HCENTER | Graphics.TOP,
                                0xFFFFFF, 0xFFFF00, 0x662400, true);
                    }
                } else {
                    drawTextOutlined(graphics, "是否立即出击？", 180, y + offsetX - 15 - 24, Graphics.HCENTER | Graphics.TOP,
                            0xFFFFFF, 0xFFFF00, 0x662400, true);
                }
                graphics.drawImage(Resources.images.get(91), 180, y + 15, Graphics.HCENTER | Graphics.TOP);

                int stageInfoY = y + offsetX / 2 - 48 + 15;
                String stageName;
                if (gameCleared) {
                    // After the game is cleared the stage comes from getStages()[chapter * 5 +
                    // cellIndex], which relies on five stages per chapter in stage order.
                    int stageId = battleState.getStages()[chapter * 5 + cellIndex].getId();
                    stageName = "第" + stageId + "关 " + battleState.getStages()[chapter * 5 + cellIndex].getName();
                } else {
                    stageName = "第" + (battleState.getMission().getLevelIndex() + 1) + "关 "
                            + battleState.getStages()[battleState.getMission().getStage() - 1].getName();
                }
                drawTextOutlined(graphics, stageName, 180, stageInfoY, Graphics.HCENTER | Graphics.TOP,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);

                String rewardLabel = "通过奖励：";
                String rewardValue = "     * " + (mode == 7 ? battleState.getMission().getReward() : 100);
                String fullRewardStr = rewardLabel + rewardValue;
                int startX = 180 - (Draw.font.stringWidth(fullRewardStr) + 12) / 2;

                drawTextOutlined(graphics, rewardLabel, startX, stageInfoY + 35, Graphics.TOP | Graphics.LEFT,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                int gemX = startX + Draw.font.stringWidth(rewardLabel);
                drawGem(graphics, gemX + 20, stageInfoY + 35 + 12, Graphics.VCENTER | Graphics.LEFT);
                drawTextOutlined(graphics, rewardValue, gemX + 12, stageInfoY + 35, Graphics.TOP | Graphics.LEFT,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            case 12: // 任务完成提示
                // Type 12 reports a finished mission with a gain of 0.
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, Graphics.HCENTER | Graphics.BOTTOM);

                int coinY = y + offsetX / 2 - 20;
                drawTextOutlined(graphics, "任务完成", 180, coinY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x7FFFFF, 0x00327F, true);

                coinY += 20;
                String gainLabel = "获得：";
                String gainValue = " * " + 0;
                String fullGainStr = gainLabel + gainValue;
                int gainX = 180 - (Draw.font.stringWidth(fullGainStr) + 12) / 2;

                drawTextOutlined(graphics, gainLabel, gainX, coinY, Graphics.TOP | Graphics.LEFT,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                int coinIconX = gainX + Draw.font.stringWidth(gainLabel);
                drawGem(graphics, coinIconX, coinY + 12, Graphics.VCENTER | Graphics.LEFT);
                drawTextOutlined(graphics, gainValue, coinIconX + 12, coinY, Graphics.TOP | Graphics.LEFT,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            case 13: // 解锁展示，按帧逐步显示
                // Type 13 builds the unlock entry step by step: the header at step 3, the frame
                // and name at 7, unlock text at 11, reward text at 14.
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                archiveStep++;

                int contentY = y + 75;
                int step = archiveStep;

                if (step >= 3) graphics.drawImage(Resources.images.get(89), 180, y + 17, Graphics.HCENTER | Graphics.TOP);

                if (step >= 7) {
                    drawFrame(graphics, 103, contentY, 155, 52, true, false);
                    drawTextOutlined(graphics, battleState.getMissions()[battleState.getAchievementOrder()[archiveIndex] - 1].getName(), 185,
                            contentY + 10, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFF00, 0x662400, true);
                    graphics.drawImage(Resources.images.get(71),
                            180 - Draw.font.stringWidth("我我我我") / 2 - 1, contentY + 10, Graphics.TOP | Graphics.RIGHT);
                }

                // Steps 6 to 9 play result sheet frames 3 to 6 with the same offsets as the grade
                // stamp.
                if (step >= 6 && step <= 9) {
                    // Pack 5 must be loaded before resultSheet.get fills resultSheet.current.
                    Resources.loadImages(5);
                    Resources.resultSheet.get(step + 3 - 6);
                    graphics.drawImage(Resources.resultSheet.current,
                            180 + (step == 6 ? 5 : (step == 7 ? 8 : 0)),
                            contentY + 26 + (step == 6 || step == 7 ? 3 : 0), Graphics.HCENTER | Graphics.VCENTER);
                }

                contentY += 55;
                String unlockLabel = "解锁条件：";
                String rewardLabel2 = "获得奖励：";
                String unlockText = battleState.getMissions()[battleState.getAchievementOrder()[archiveIndex] - 1].getDescription();
                int unlockLines = unlockText.length() > 8 ? 2 : 1;
                String gainText = battleState.getMissions()[battleState.getAchievementOrder()[archiveIndex] - 1].getReward().getText();
                int rewardLines = gainText.length() > 8 ? 2 : 1;

                if (step >= 11) {
                    graphics.setColor(0xFFFFFF);
                    TextUtils.drawText(unlockLabel, 24, contentY, Graphics.TOP | Graphics.LEFT, true);

                    if (unlockLines == 1) {
                        TextUtils.drawText(unlockText, 24 + Draw.font.stringWidth(unlockLabel),
                                contentY, Graphics.TOP | Graphics.LEFT, true);
                    } else {
                        TextUtils.drawText(unlockText.substring(0, 8),
                                24 + Draw.font.stringWidth(unlockLabel), contentY, Graphics.TOP | Graphics.LEFT, true);
                        contentY += 24;
                        TextUtils.drawText(unlockText.substring(8),
                                24 + Draw.font.stringWidth(unlockLabel), contentY, Graphics.TOP | Graphics.LEFT, true);
                    }
                }

                contentY += 30;
                if (step >= 14) {
                    drawTextShort(graphics, rewardLabel2, 24, contentY, Graphics.TOP | Graphics.LEFT,
                            0xFFF309, 0x652201, true);
                    if (rewardLines == 1) {
                        drawTextShort(graphics, gainText,
                                24 + Draw.font.stringWidth(rewardLabel2), contentY, Graphics.TOP | Graphics.LEFT,
                                0xFFF309, 0x652201, true);
                    } else {
                        drawTextShort(graphics, gainText.substring(0, 8),
                                24 + Draw.font.stringWidth(rewardLabel2), contentY, Graphics.TOP | Graphics.LEFT,
                                0xFFF309, 0x652201, true);
                        contentY += 24;
                        drawTextShort(graphics, gainText.substring(8),
                                24 + Draw.font.stringWidth(rewardLabel2), contentY, Graphics.TOP | Graphics.LEFT,
                                0xFFF309, 0x652201, true);
                    }
                }

                // 在部分帧上绘制装饰效果
                if ((step >= 2 && step <= 4) || (step >= 10 && step <= 15)) {
                    int effectX = step == 2 || step == 12 || step == 13 ? 0 :
                            (step == 3 || step == 11 || step == 14 ? 180 : 360);
                    int effectY = step <= 4 ? y + 31 :
                            (step <= 12 ? y + 135 + (unlockLines > 1 ? 24 : 0) :
                                    y + 160 + (rewardLines > 1 ? 24 : 0));

                    drawRadialTick(graphics, effectX, effectY);
                }
                break;

            case 18: // 发送状态
                // Type 18: message type 5 animates dots and returns. Type 1 shows an image for
                // item 1 or 2, and item 1 also shows 10000 medals; then messageText is wrapped
                // inside 10-px margins.
                int textY = y + (GameEngine.dialog.messageType == 0 ? 10 : 70);
                int textX = x + 10;

                if (GameEngine.dialog.messageType == 5) {
                    String animSuffix = animFrame % 3 == 0 ? "." :
                            (animFrame % 3 == 1 ? ".." : "...");
                    drawTextOutlined(graphics, "发送中" + animSuffix, textX, textY, Graphics.TOP | Graphics.LEFT,
                            0xFFFFFF, 0xFFF664, 0x390000, true);
                    animFrame++;
                    return;
                }

                if (GameEngine.dialog.messageType == 1) {
                    switch (GameEngine.dialog.itemIndex) {
                        case 2:
                            Draw.graphics.drawImage(GameEngine.imageCache.get(13), 180, textY - 10, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            Draw.graphics.drawImage(GameEngine.imageCache.get(12), 180, textY - 10, Graphics.HCENTER | Graphics.BOTTOM);
                            drawTextOutlined(graphics, "立即获得", 100, textY, Graphics.TOP | Graphics.LEFT,
                                    0xFFFFFF, 0xFFF664, 0x390000, true);
                            int iconX = 200;
                            int iconY = textY + 15;
                            graphics.drawImage(Resources.images.get(39), iconX, iconY, Graphics.VCENTER | Graphics.LEFT);
                            drawNumber(graphics, Resources.images.get(7), 10000, iconX + 13, iconY, Graphics.VCENTER | Graphics.LEFT, false, 10);
                            textY += 29;
                            break;
                    }
                }

                drawWrappedText(GameEngine.messageText, textX, textY, 360 - textX * 2, 29,
                        0xFFFFFF, 0xFFF664, 0x390000, true);
                break;

            case 22:
                // Type 22 shows the lockedTips entry of the highlighted base tile.
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                graphics.drawImage(Resources.images.get(35), 180, y + 10, Graphics.HCENTER | Graphics.TOP);
                TextUtils.drawText(Resources.lockedTips[selectedTile],
                        180, y + offsetX / 2 - 12, Graphics.HCENTER | Graphics.TOP, true);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, Graphics.HCENTER | Graphics.BOTTOM);
                break;

            case 23: // 已损坏提示
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                graphics.drawImage(Resources.images.get(88), 180, y + 25, Graphics.HCENTER | Graphics.TOP);
                drawBadge(graphics, 180, y + offsetX / 2, Graphics.HCENTER | Graphics.VCENTER, 3, true);
                drawTextOutlined(graphics, "已损坏", 180, y + offsetX / 2 + 13 + 5, Graphics.HCENTER | Graphics.TOP,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, Graphics.HCENTER | Graphics.BOTTOM);
                break;

            case 24:  // 购买提示
                // Type 24 draws row 2 of six from image 20 with one word ending left of it and one
                // starting right of it, then badge 1.
                Draw.addTouchArea(-6, 0, 0, 360, 640);
                Image frame24 = Resources.images.get(20);
                int frameW24 = frame24.getWidth();
                int frameH24 = frame24.getHeight() / 6;
                drawImageAligned(graphics, frame24, 180, y + 25, 0, frameH24 << 1,
                        frameW24, frameH24, Graphics.HCENTER | Graphics.TOP);

                int textY2 = y + 25 + (frameH24 - 24) / 2;
                // This word sits right-aligned against the frame's left side, and the next word
                // left-aligned after its right side.
                drawTextOutlined(graphics, "请到", 180 - frameW24 / 2 - 2, textY2, Graphics.TOP | Graphics.RIGHT,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                drawTextOutlined(graphics, "购买", 180 + frameW24 / 2 + 2, textY2, Graphics.TOP | Graphics.LEFT,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                drawBadge(graphics, 180, y + offsetX / 2, Graphics.HCENTER | Graphics.BOTTOM, 1, true);
                graphics.drawImage(Resources.images.get(90), 180, y + offsetX / 2 + 3, Graphics.HCENTER | Graphics.TOP);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, Graphics.HCENTER | Graphics.BOTTOM);
                break;
        }
    }

    /**
     * 在同一点以四种锚点绘制同一张图片
     */
    private static void drawRadialTick(Graphics graphics, int cx, int cy) {
        // Four copies of image 10 meet at (cx, cy), one per quadrant, turned so they form a burst.
        Image frame = Resources.images.get(10);
        graphics.drawImage(frame, cx, cy, Graphics.RIGHT | Graphics.BOTTOM);
        Draw.drawMirrored(frame, cx, cy, Graphics.LEFT | Graphics.BOTTOM);
        Draw.drawFlipped(frame, cx, cy, Graphics.TOP | Graphics.RIGHT);
        Draw.drawTransformed(frame, cx, cy, Graphics.TOP | Graphics.LEFT, 1);
    }

    // endregion

    // region onCommand

    /**
     * 处理玩家按键命令
     */
    public final void onCommand(int key) {
        // Codes: 20 returns to the main menu, 14 switches back to the level when the previous
        // screen was play, 18 dismisses, 25 restarts loop 21, 15 resets the round, and 3 and 6 may
        // show the max-upgrade tip.
        SoundPlayer.play(7);

        switch (key) {
            case 20:
                returnToMenu();
                break;
            case 14:
                if (GameEngine.previousScreen == 6) {
                    GameEngine.switchTo(GameplayScreen.levelIndex);
                }
                break;
            case 18:
                GameplayScreen.game.dismiss();
                break;
            case 25:
                SoundPlayer.playLoop(21);
                break;
            case 15:
                GameEngine.resetRound();
                break;
            case 3:
            case 6:
                saveIfNeeded();
                break;
        }
    }

    /**
     * 将模式重置为1并切换状态
     */
    private void returnToMenu() {
        // Sets play mode 1, changes to state 1 and asks the music to refresh.
        GameplayScreen.mode = 1;
        game.changeState(1, true);
        Music.needsRefresh = true;
    }

    /**
     * 已锁定且条件未满足时显示提示
     */
    private void saveIfNeeded() {
        // The tip is considered only while achievements are open and isFull() is false.
        if (lockState != 0 && !battleState.isFull()) {
            showMaxUpgradeTip();
        }
    }

    // endregion

    // Menu actions, medal purchases, the archive and loading screens and their drawing helpers.
    public final void handleAction(int action) {
        // Actions are message box results. 1, 4 and 19 buy the weapon, life tier or skill tier the
        // box named, and 3 equips the weapon; 7, 9 and 14 change screens.
        SoundPlayer.play(7);
        switch (action) {
            case 1:
            case 4:
            case 19:
                {
                    // Planes cost their full price; upgrades get the plane's discount.
                    int price = action == 1 ? DiscipleData.itemCosts[selectedMedal] : (upgradeCursor < 3 ? DiscipleData.lifeCosts[upgradeCursor] : DiscipleData.skillCosts[upgradeCursor - 3]) * (100 - battleState.getDiscount()) / 100;
                    // When the medals cover the price they are deducted, the item applied and box
                    // 3 (weapon) or 6 (upgrade) shown; otherwise box 2 or 5 reports the shortfall.
                    if (battleState.getMedals() >= price) {
                        System.out.println(new StringBuffer().append("medal front : ").append(battleState.getMedals()).toString());
                        battleState.setMedals(battleState.getMedals() - price);
                        System.out.println(new StringBuffer().append("need : ").append(price).toString());
                        System.out.println(new StringBuffer().append("medal back : ").append(battleState.getMedals()).toString());
                        if (action == 1) {
                            battleState.setUnlocked(battleState.getSelected(), selectedMedal, true);
                            // Buying a weapon while tile 2 is newly open checks whether the weapon
                            // tile can be marked visited.
                            if (flags[2] == 1) {
                                checkPlaneTutorial();
                            }
                            updateWeaponText();
                            MessageBox.waitingForInput = true;
                            MessageBox.showWithType(3, 260, 200, null, null);
                            SoundPlayer.play(8);
                            return;
                        }
                        // upgradeCursor 0 to 2 are HP slots and 3 and up are SP slots at
                        // upgradeCursor - 3. The stored level is slot + 1, so upgradeCursor 4 sets
                        // SP level 2. HP or SP is recomputed only after the level is written.
                        if (upgradeCursor < 3) {
                            battleState.setHpState(battleState.getSelected(), upgradeCursor, (byte) 2);
                            battleState.setSpeedLevel(battleState.getSelected(), upgradeCursor + 1);
                            battleState.setGold(battleState.getPower(battleState.getSelected()));
                        } else {
                            battleState.setSpState(battleState.getSelected(), upgradeCursor - 3, (byte) 2);
                            battleState.setExtraLives(battleState.getSelected(), upgradeCursor - 3 + 1);
                            battleState.setSp(battleState.getLivesFor(battleState.getSelected()));
                        }
                        if (flags[3] == 1) {
                            flags[3] = 2;
                        }
                        new StringBuffer().append("planeIndex = ").append(battleState.getSelected()).toString();
                        new StringBuffer().append("hpLevel = ").append(battleState.getStyle(battleState.getSelected())).toString();
                        new StringBuffer().append("spLevel = ").append(battleState.getKillBonus(battleState.getSelected())).toString();
                        MessageBox.waitingForInput = true;
                        MessageBox.showWithType(6, 260, 200, null, null);
                        return;
                    }
                    MessageBox.waitingForInput = true;
                    MessageBox.showWithType(action == 1 ? 2 : 5, 260, 200, null, null);
                    return;
                }
            case 2:
            case 5:
                // Types 2 and 5 open dialog 1, and when it opens the current screen is shown
                // again.
                if (GameEngine.dialog.open(1)) {
                    SoundPlayer.stop();
                    GameEngine.instance.show(GameEngine.screenId);
                }
                break;
            case 3:
                // Equip: the level is set now and lastSelected takes the same value, so onExit for
                // 96 writes the new choice back.
                lastSelected = selectIndex = selectedMedal;
                battleState.setLevel(battleState.getSelected(), selectIndex);
                saveIfNeeded();
                return;
            case 6:
                saveIfNeeded();
                return;
            case 7:
                // Retry: the mission level is stored and the map opens in paused mode, which
                // starts that stage by itself.
                pausedStage = battleState.getMission().getLevel();
                GameScreen.paused = true;
                game.setScreen(95);
                return;
            case 9:
                {
                    // Starts the picked map stage; the stored level index is level - 1.
                    int level = items[cellIndex].getLevel();
                    battleState.setLevelIndex(level - 1);
                    battleState.startStage(level);
                    return;
                }
            case 10:
                GameEngine.instance.exit();
                return;
            case 11:
                game.resetScene();
                game.setScreen(85);
                return;
            case 13:
                System.out.println(new StringBuffer().append("MUI.getArchieveNum = ").append(archiveCount).toString());
                // Next archive entry: box 13 is shown again from step 0. Past the last entry,
                // screen 101 leaves the archive and other screens may show the tip.
                if (++archiveIndex > archiveCount - 1) {
                    if (GameEngine.screenId == 101) {
                        leaveArchive();
                        return;
                    }
                    showMaxUpgradeTip();
                    return;
                }
                archiveStep = 0;
                MessageBox.waitingForInput = true;
                MessageBox.showWithType(13, 360, 300, Resources.text(2), null);
                return;
            case 14:
                // From screen 103 a save is requested and the counter zeroed before going to the
                // main menu.
                if (GameEngine.screenId == 103) {
                    GameEngine.saveRequested = true;
                    GameplayScreen.counter = 0;
                }
                game.setScreen(85);
                return;
            case 15:
                GameEngine.resumeGame();
                return;
            case 18:
                GameplayScreen.game.openMenu();
                return;
            case 20:
                returnToMenu();
                return;
            case 25:
                game.setScreen(201);
                SoundPlayer.playLoop(21);
                return;
            default:
                break;
        }
    }

    private void checkPlaneTutorial() {
        // Counts weapons owned by disciple 0; more than one marks the weapon tile visited (2).
        int owned = 0;
        for (int i = 0; i < 5; i++) {
            if (battleState.hasMedal(0, i)) {
                owned++;
            }
        }
        if (owned > 1) {
            flags[2] = 2;
        }
    }

    private void leaveArchive() {
        // returnToBase decides between the base screen and play screen 6 with the mission progress
        // reset.
        if (returnToBase) {
            game.setScreen(86);
            return;
        }
        game.setScreen(6);
        GameplayScreen.mode = 1;
        battleState.resetProgress();
    }

    /**
     * maxUpgradeShown is an instance field, so the tip appears at most once per GameScreen and
     * only when hasEnoughReds is true.
     */
    private void showMaxUpgradeTip() {
        if (!maxUpgradeShown && battleState.hasEnoughReds()) {
            MessageBox.showPrompt("\u673a\u4f53\u5df2\u5f3a\u5316\u81f3\u6700\u9ad8\uff01\u5fc5\u6740\u53d8\u4e3a<\u5341\u5b57\u98ce\u66b4>\uff01",
                    20);
            maxUpgradeShown = true;
        }
    }

    public final void handleMedalKey(int key) {
        switch (key) {
            case 12:
                {
                    battleState.setMedals(battleState.getMedals());
                    return;
                }
            case 14:
            case 15:
            case 18:
            case 23:
            case 24:
                // These codes release resource 1.
                Resources.releaseResource(1);
                break;
            default:
                break;
        }
    }

    public final boolean isMissionComplete() {
        // Progress 1 counts as complete. For mission values 1 to 24 the mission is complete when
        // the stage at the current progress index has the mission's level; any other value is not
        // complete.
        if (battleState.getProgress() == 1) {
            return true;
        }
        Level mission = battleState.getMission();
        boolean complete = false;
        boolean levelReached = battleState.getStages()[battleState.getProgress()].getLevel() == mission.getLevel();
        System.out.println(new StringBuffer().append("level index = ").append(battleState.getProgress()).toString());
        System.out.println(new StringBuffer().append("mission id  = ").append(mission.getValue()).toString());
        System.out.println(new StringBuffer().append("mission level = ").append(mission.getLevel()).toString());
        switch (mission.getValue()) {
            case 1:
                complete = levelReached;
                break;
            case 2:
                complete = levelReached;
                break;
            case 3:
                complete = levelReached;
                break;
            case 4:
                complete = levelReached;
                break;
            case 5:
                complete = levelReached;
                break;
            case 6:
                complete = levelReached;
                break;
            case 7:
                complete = levelReached;
                break;
            case 8:
                complete = levelReached;
                break;
            case 9:
                complete = levelReached;
                break;
            case 10:
                complete = levelReached;
                break;
            case 11:
                complete = levelReached;
                break;
            case 12:
                complete = levelReached;
                break;
            case 13:
                complete = levelReached;
                break;
            case 14:
                complete = levelReached;
                break;
            case 15:
                complete = levelReached;
                break;
            case 16:
                complete = levelReached;
                break;
            case 17:
                complete = levelReached;
                break;
            case 18:
                complete = levelReached;
                break;
            case 19:
                complete = levelReached;
                break;
            case 20:
                complete = levelReached;
                break;
            case 21:
                complete = levelReached;
                break;
            case 22:
                complete = levelReached;
                break;
            case 23:
                complete = levelReached;
                break;
            case 24:
                complete = levelReached;
                break;
            default:
                break;
        }
        return complete;
    }

    public static void initLoading() {
        introStep = 0;
        // Background 0 and the loading sheet (pack 8), which leaving 80 releases.
        Resources.selectBackground(0);
        Resources.loadImages(8);
        // The tip is wrapped to 320 px with "/" as the line separator.
        String tip = TipData.tips[Draw.randomInt(0, TipData.tips.length - 1)];
        String separator = "/";
        messageLines = TextUtils.wrapText(tip, separator, 320, true);
    }

    public static void drawLoading(Graphics graphics, int progress) {
        // Draws the loading screen for an outside progress value: dots use progress % 4 and the
        // bar is capped at 10, so 7 fills 210 px and anything above 10 fills all 300.
        if (Resources.cachedImage != null) {
            // The background is centred on x 180, which is mid-screen.
            graphics.drawImage(Resources.cachedImage, 180, 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameplayScreen.drawBackground(-1, false);
        }
        Image image;
        int width = (image = Resources.loadingSheet.getImage(0)).getWidth();
        graphics.drawImage(image, 180, 575, Graphics.HCENTER | Graphics.BOTTOM);
        Image dot = Resources.loadingSheet.getImage(1);
        for (int i = 0; i < progress % 4; i++) {
            graphics.drawImage(dot, 180 + width / 2 + 5 + i * 15, 575, Graphics.LEFT | Graphics.BOTTOM);
        }
        fillOrDrawRect(graphics, 0, 0, 360, 330, 0, 60);
        Image panel = Resources.loadingSheet.getImage(4);
        graphics.drawImage(panel, 180, 330, Graphics.HCENTER | Graphics.BOTTOM);
        Draw.drawTransformed(panel, 180, 55, Graphics.HCENTER | Graphics.TOP, 3);
        graphics.setColor(16777215);
        TextUtils.drawText("\u5c0f\u8d34\u58eb", 180, 80, Graphics.HCENTER | Graphics.TOP, true);
        for (int i = 0; i < messageLines.length; i++) {
            TextUtils.drawText(messageLines[i], 180, 100 + i * 30 + 10, Graphics.HCENTER | Graphics.TOP, true);
        }
        if (progress > 10) {
            progress = 10;
        }
        drawProgressBar(graphics, 580, 300, progress * 300 / 10);
    }

    private static void drawProgressBar(Graphics graphics, int y, int width, int filled) {
        // Fixed 300-px bar at x 30, y 580: black bed, fill tiles of image 5 from x 31, border
        // tiles of image 3, and caps of image 2 outside each end. The fill draws ceil(filled /
        // tileWidth) - 1 tiles, so 210 px with 20-px tiles gives 10 tiles.
        Image image;
        (image = Resources.loadingSheet.getImage(3)).getWidth();
        int height = image.getHeight();
        graphics.setClip(30, 580, 300, 35);
        graphics.setColor(0);
        graphics.fillRect(30, 580, 300, height);
        Image fill;
        int fillWidth = (fill = Resources.loadingSheet.getImage(5)).getWidth();
        for (int i = 0; i < filled / fillWidth + (filled % fillWidth != 0 ? 1 : 0) - 1; i++) {
            graphics.drawImage(fill, 30 + i * fillWidth + 1, 583, Graphics.TOP | Graphics.LEFT);
        }
        Image border;
        int borderWidth = (border = Resources.loadingSheet.getImage(3)).getWidth();
        for (int i = 0; i < 300 / borderWidth + (300 % borderWidth != 0 ? 1 : 0); i++) {
            graphics.drawImage(border, 30 + borderWidth * i, 580, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, 360, 640);
        Image cap = Resources.loadingSheet.getImage(2);
        graphics.drawImage(cap, 35, 577, Graphics.TOP | Graphics.RIGHT);
        Draw.drawMirrored(cap, 325, 577, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawSpinner(Graphics graphics, int x, int y) {
        Image image;
        // Sheet 26 has two frames side by side; spinnerFrame / 2 picks one, and the counter is
        // static, so every spinner on screen shares it.
        int frameWidth = (image = Resources.images.getImage(26)).getWidth() / 2;
        int height = image.getHeight();
        drawImageAligned(graphics, image, x, y, spinnerFrame / 2 * frameWidth, 0, frameWidth, height, Graphics.HCENTER | Graphics.BOTTOM);
        spinnerFrame = (spinnerFrame + 1) % 4;
    }

    // Draws wrapped text with an optional outline and an optional colour for the lower half of each line.
    public static int drawWrappedText(String text, int x, int y, int maxWidth, int lineHeight, int color, int shadeColor, int outlineColor, boolean flag) {
        // Breaks are cached by text alone, so the same text drawn again at a different width
        // reuses the old breaks.
        if (!GameScreen.cachedText.equals(text)) {
            GameScreen.cachedText = text;
            lineBreaks = TextLines.breakLines(text, maxWidth, 6);
        }
        int start = 0;
        int lineY = y;
        lineCount = 0;
        // Each line is drawn from start for lineBreaks[line] characters, after an outline at four
        // 1-px offsets when outlineColor is 0 or more.
        for (int line = 1; line <= lineBreaks[0]; line++) {
            if (outlineColor >= 0) {
                Draw.graphics.setColor(outlineColor);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x + 1, lineY, Graphics.TOP | Graphics.LEFT);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x - 1, lineY, Graphics.TOP | Graphics.LEFT);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY + 1, Graphics.TOP | Graphics.LEFT);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY - 1, Graphics.TOP | Graphics.LEFT);
            }
            Draw.graphics.setColor(color);
            Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY, Graphics.TOP | Graphics.LEFT);
            // When shadeColor is 0 or more, the line is drawn again clipped from lineY + 8 down,
            // recolouring its lower part, and the clip is reset to the full screen.
            if (shadeColor >= 0) {
                Draw.graphics.setClip(0, lineY + 8, 360, 640);
                Draw.graphics.setColor(shadeColor);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY, Graphics.TOP | Graphics.LEFT);
                Draw.graphics.setClip(0, 0, 360, 640);
            }
            lineY += lineHeight;
            lineCount++;
            start += lineBreaks[line];
        }
        return lineCount;
    }

    public static void drawWrappedText(String text, int x, int y, int width, int color, boolean flag) {
        Draw.graphics.setColor(color);
        TextUtils.font.drawString(Draw.graphics, text, 360, 640, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public static void setFade(int color, int duration) {
        GameScreen.fadeColor = color;
        // The alpha is fixed at 50.
        fadeAlpha = 50;
    }

    public static void applyFade() {
        // The fade is drawn once and then cleared, so a lasting tint needs setFade before every
        // applyFade.
        if (fadeColor != -1) {
            ImageDraw.fillAlpha(0, 0, 360, 640, fadeColor, fadeAlpha);
            fadeColor = -1;
        }
    }

    // Draws the image and its mirror on either side of the given point.
    public static void drawBadge(Image image, int x, int y, int anchor) {
        Draw.drawTransformed(image, x, y, Graphics.VCENTER | Graphics.RIGHT, 0);
        Draw.drawTransformed(image, x, y, Graphics.VCENTER | Graphics.LEFT, 2);
    }

    // Draws a number from a strip of digit images, each digitWidth wide.
    public static void drawNumber(Image digits, int number, int x, int y, int digitWidth, int unusedA, int unusedB) {
        // Negative numbers show as 0. minDigits is 1 and countDigits returns at least 1, so no
        // zero padding is added.
        int minDigits = 1;
        int shown = number;
        if (number < 0) {
            shown = 0;
        }
        GameScreen.digitText = "";
        if (minDigits > countDigits(shown, true)) {
            for (int i = 0; i < minDigits - countDigits(shown, true); i++) {
                GameScreen.digitText = new StringBuffer().append(GameScreen.digitText).append("0").toString();
            }
            GameScreen.digitText = new StringBuffer().append(GameScreen.digitText).append(shown).toString();
        } else {
            GameScreen.digitText = new StringBuffer().append(GameScreen.digitText).append(shown).toString();
        }
        // Each character picks the cell digit * digitWidth: 305 draws cells 3, 0 and 5 left to
        // right, digitWidth apart.
        for (int i = 0; i < GameScreen.digitText.length(); i++) {
            Draw.drawRegion(digits, x, y,
                    Integer.parseInt(new StringBuffer().append(GameScreen.digitText.charAt(i)).append("").toString()) * digitWidth, 0, digitWidth,
                    digits.getHeight());
            x += digitWidth;
        }
    }

    private static int countDigits(int number, boolean flag) {
        // 0 and negative numbers count as one digit; 305 gives 3.
        if (number < 0) {
            number = 0;
        }
        digitTotal = 0;
        digitRest = Math.abs(number);
        while (digitRest > 0) {
            digitRest /= 10;
            digitTotal++;
        }
        if (digitTotal == 0) {
            return 1;
        }
        return digitTotal;
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        Draw.graphics.setColor(color);
        Draw.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void drawOutlinedSprite(Resource sheet, int frameIndex, int x, int y, int unusedA, int unusedB, int unusedC, int unusedD) {
        // Four tinted copies offset by one pixel form the outline, and the untinted frame is
        // drawn last on top.
        Draw.graphics.drawImage(sheet.getFrame(frameIndex, (byte) 2, 100), x + 1, y, Graphics.HCENTER | Graphics.VCENTER);
        Draw.graphics.drawImage(sheet.getFrame(frameIndex, (byte) 2, 100), x - 1, y, Graphics.HCENTER | Graphics.VCENTER);
        Draw.graphics.drawImage(sheet.getFrame(frameIndex, (byte) 2, 100), x, y + 1, Graphics.HCENTER | Graphics.VCENTER);
        Draw.graphics.drawImage(sheet.getFrame(frameIndex, (byte) 2, 100), x, y - 1, Graphics.HCENTER | Graphics.VCENTER);
        Draw.graphics.drawImage(sheet.getImage(frameIndex), x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawBar(int current, int max, int x, int y, int width, int borderColor, int fillColor, int unusedA, int unusedB) {
        // current is capped at max, and max must be non-zero. The outline covers width + 1 by 9
        // px; the fill at alpha 70 is (width - 2) * current / max px wide, so width 102 with 30 of
        // 60 fills 50 px. A negative colour skips that part.
        if (current > max) {
            current = max;
        }
        if (borderColor >= 0) {
            Draw.graphics.setColor(borderColor);
            Draw.graphics.drawRect(x, y, width, 8);
        }
        if (fillColor >= 0) {
            ImageDraw.fillAlpha(x + 1, y + 1, (width - 2) * current / max, 7, fillColor, 70);
        }
    }
}
