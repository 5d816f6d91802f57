package app.medal;

import app.core.res.ImageLoader;
import app.core.system.Flags;
import app.core.system.SoundManager;
import app.text.TextModel;
import app.text.TextPainter;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import extra.Extras;
import game.GameEngine;
import game.GameplayScreen;
import st.medal.effect.Backdrop;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Screen {
    private GameEngine game;
    private final int[] bobOffsets = {0, 1, 2, 3, 2, 1};
    private int frame;
    private TextModel itemList;
    private Backdrop animation;
    private DiscipleData battleState;
    public static int modeIndex = 1;
    public static byte[] flags = new byte[4];
    public static byte lockState = 0;
    public static boolean dirty = false;
    public static boolean[] slotDone = new boolean[5];
    private int cursor3;
    private int cursorRow;
    private boolean animating;
    private static boolean paused;
    private static int cloudTick;
    private int scrollOffset2;
    private static boolean fromMenu;
    private static boolean isDone;
    public static int animFrame3;
    private int[] medalRowY = {21, 71, 96, 90, 92};
    private boolean confirmed;
    private int countdown;
    private int archiveIndex;
    private int pageIndex;
    private static int count;
    private static int mountainFrame;
    private int flashPhase;
    private final int[] ribbonOffsets = {18, 0, 3, 0};
    private int coinFrame;
    private int orbFrame;
    public int extraFlag;
    private int archiveStep;
    private int flameFrame;
    private int arrowFrame;
    private int cursor;
    private int menuCursor;
    private static int lastSelected = -1;
    private int sideFrame;
    private int blinkCount;
    private int newFeatureIndex;
    private int resultIndex;
    private int spinPhase;
    private static int lastMode;
    private static int lastLevel;
    private int shakeAmount = 0;
    private LevelInfo[] items;
    private final int[][] stagePositions = {
        {90, 128}, {284, 323}, {257, 137}, {98, 397},
        {175, 264}
    };
    private final int[][] stageOffsets = {
        {0, 1, 0, -1, 0}, {0, -1, -1, 0, 0}, {0, 0, 1, 1, 0}, {0, 1, 1, 0, -1},
        {0, -1, -1, -1, 0}
    };
    private int chapter;
    private int cellIndex;
    private boolean isConfirmed;
    private int cursorX;
    private int cursorY;
    private int velocityX;
    private int velocityY;
    private int moveSteps;
    private int subMenuIndex;
    private int selectedIndex;
    private int scrollOffset;
    private static int pressCount;
    private int rowSelection;
    private int[] xOffsets;
    private int[] iconIds;
    private int cursor2;
    private int actionIndex;
    private static int animTick;
    private static boolean phaseOne;
    private static boolean phaseTwo;
    private static boolean phaseThree;
    private static boolean phaseFour;
    private static boolean phaseFive;
    private static boolean phaseSix;
    private static int pulseTick;
    private static boolean isBusy;
    private static final int[] frameTable = {277, 278, 287, 285, 284, 283, 292, 291};
    private static int actionKind;
    private boolean isLeftPressed;
    private boolean isRightPressed;
    private int pressTimer;

    private int scrollTop;
    private static int animFrame;
    public static int sharedIndex;
    public static int sharedCount;
    private boolean warned;
    private static String[] messageLines;
    private static int introStep;
    private static int animFrame2;
    private static int drawnLines = -1;
    private static byte[] lineMetrics;
    private static String lastText = "-1";
    private static int flashId = -1;
    private static int flashTime = 0;
    private static String auxText;
    private static int auxTick;
    private static int auxFrame;

    static {
        String[] menuTitles = {"\u5e2e\u52a9", "\u6210\u5c31", "\u6b66\u5668\u88c5\u5907", "\u7cfb\u7edf", "\u4f11\u606f\u5ba4",
                "\u6e38\u620f\u8bbe\u7f6e", "\u6218\u673a\u4ed3\u5e93", "\u6307\u6325\u4e2d\u5fc3", "\u72b6\u6001",
                "\u673a\u4f53\u5f3a\u5316", "\u5f3a\u5316\u4e2d\u5fc3", "\u4efb\u52a1", "\u57fa\u5730", "\u5173\u4e8e"};
        String[] planetNames = {"\u963f\u5c14\u6cd5\u661f", "\u7eff\u5b9d\u77f3\u661f", "\u592a\u7a7a\u5de8\u9cb8",
                "\u6d77\u72fc\u661f", "\u5730\u7403\u884c\u661f"};
    }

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

    private static boolean isFreeMode() {
        return GameEngine.freeMode;
    }

    public final void setBattleState(DiscipleData battleState_) {
        this.battleState = battleState_;
    }

    public final void drawFramedBox(Graphics graphics, int x, int y, int w, int h) {
        drawBorderBox(graphics, x, y, w, h, 0);
    }

    public final void drawItemSlot(Graphics graphics, int itemId, boolean mirrored, int x, int y) {
        if (itemId != -1) {
            // Mirroring reflects the 95-wide frame across the 360-wide screen: x = 20 gives drawX
            // = 245, so the right edge sits 20 px from the screen's right. drawY lifts the frame
            // 26 px above y, e.g. y = 100 gives 74.
            int drawX = mirrored ? 360 - x - 95 : x;
            int drawY = y - 36 + 10;
            drawFrame(graphics, drawX, drawY, 95, 36, false, mirrored);
            // drawX + 47 is about the middle of the 95-wide frame, and anchor 17 is
            // Graphics.HCENTER | Graphics.TOP, so the name is centred in the frame. The colours
            // are 0xFFFFFF, 0xFFFF00 and 0x662400.
            drawTextOutlined(graphics, Assets.itemNames[itemId], drawX + 47, drawY + 12, 17, 16777215, 16776960, 6693888, true);
        }
    }

    public final void drawMedalSlot(Graphics graphics, int medalType, int x, boolean mirrored, int anchor, int top) {
        if (medalType != -1) {
            boolean mirror = mirrored;
            int drawY = top + 10;
            // The mirrored branch uses the anchor as given; otherwise it is measured from the
            // right of the 360-wide screen (anchor 50 gives x = 310).
            int drawX = mirrored ? anchor : 360 - anchor;
            int frameBase;
            int xCopy = x;
            int typeCopy = medalType;
            Graphics graphicsCopy = graphics;
            int extraFrames = 0;
            int imageBase = -1;
            int frameCount = 3;
            // Only type 0 assigns an image base. Every other type leaves imageBase at -1, and the
            // method then draws nothing for it.
            switch (typeCopy) {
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
                int count = frameCount;
                // Clamping keeps frameBase + extraFrames inside this type's frameCount frames, so
                // the overlay never reads a frame of the next type.
                if (extraFrames > count - 1) {
                    extraFrames = count - 1;
                }

                Assets.medalSprite.setFrame(frameBase);
                if (mirror) {
                    Draw.drawMirrored(Assets.medalSprite.image, drawX, drawY, 36);
                    if (extraFrames > 0) {
                        Assets.medalSprite.setFrame(frameBase + extraFrames);
                        Draw.drawMirrored(Assets.medalSprite.image, drawX, drawY, 36);
                    }
                } else {
                    // Anchor 40 is Graphics.RIGHT | Graphics.BOTTOM, so (drawX, drawY) is the
                    // sprite's bottom-right corner.
                    graphicsCopy.drawImage(Assets.medalSprite.image, drawX, drawY, 40);
                    if (extraFrames > 0) {
                        Assets.medalSprite.setFrame(frameBase + extraFrames);
                        graphicsCopy.drawImage(Assets.medalSprite.image, drawX, drawY, 40);
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the popup's state. In state 0 the chosen entry either changes mode, shows a
     * message, quits or advances the mission. State 1 re-checks the mission status every call.
     */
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
                        GameEngine.quit();
                        break;
                    case 9:
                        // This dialog only opens while the first mission is in status 1.
                        if (battleState.getMission().getIndex() == 1 && battleState.getMission().getStatus() == 1) {
                            int baseIndex = 0;
                            int delay = 20;
                            int step = 1;
                            GameScreen self = this;
                            fromMenu = false;
                            int choice = step;
                            switch (choice) {
                                default:
                                    // Both layouts end at y = 604 (516 + 88 and 527 + 77). With
                                    // fromMenu set, the 36 px shift moves the bottom to 640, the
                                    // same as showConfirm.
                                    Popup.setBounds(0, 516 + (fromMenu ? 36 : 0), 360, 88);
                                    break;
                                case 2:
                                    Popup.setBounds(0, 527 + (fromMenu ? 36 : 0), 360, 77);
                                    break;
                            }

                            // Image group 6 must be loaded before the "dlg" source is opened.
                            // Entering mode 86 unloads it again.
                            Assets.loadImages(6);
                            Popup.setSource(ImageLoader.open("dlg", 0));
                            Popup.show(20);
                            break l1;
                        }
                        break;
                    case 12:
                        game.changeMode(86);
                        break l1;
                    case 20:
                        game.changeMode(96);
                        break l1;
                    case 21:
                        game.changeMode(97);
                        break l1;
                    case 23:
                    // Either choice moves to the next mission and saves at once.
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

    /**
     * Runs the mission's status machine. Status 0 shows the briefing and moves to 1. Status 1
     * returns to mode 86 unless the result is 1 or 2. Status 2 applies the mission's unlocks and
     * advances.
     */
    private void handleMissionStatus() {
        switch (battleState.getMission().getStatus()) {
            case 0: {
                scrollOffset2 = 0;
                GameScreen self = this;
                MessageBox.waitingForInput = true;
                MessageBox.showWithType(7, 260, 200, null, null);
                self.itemList.setText(self.battleState.getMission().getText());
                // The briefing wraps to 168 px here, but modes 91 and 96 wrap their text to 330
                // px.
                self.itemList.wrapToWidth(168);
                // Setting status 1 here stops the next call from showing the briefing again.
                self.battleState.getMission().setStatus(1);
                int slot;
                // Level ids are 1-based, and 0 means the mission unlocks no level. Id 3 unlocks
                // getLevelStates()[2].
                if ((slot = self.battleState.getMission().getLevelId()) > 0) {
                    self.battleState.getLevelStates()[slot - 1].setUnlocked(true);
                }
                return;
            }
            case 1: {
                if ((battleState.getMission().getResult() != 2 && battleState.getMission().getResult() != 1 ? 1 : 0) != 0) {
                    game.changeMode(86);
                    return;
                } else return;
            }
            case 2: {
                GameScreen self = this;
                // Scene, HP and SP unlock levels are all 1-based, with 0 meaning nothing to open.
                int openScene = battleState.getMission().getOpenScene();
                int openHP = self.battleState.getMission().getOpenHpLevel();
                int openSP = self.battleState.getMission().getOpenSpLevel();
                if (openScene > 0) {
                    self.battleState.getScenes()[openScene - 1].setOpen(true);
                }

                if (openHP > 0) {
                    // A state is only raised from 0 to 1, so a value already above 0 is never
                    // lowered. Both rows 0 and 1 get the same level opened.
                    if (self.battleState.getHpState(0, openHP - 1) == 0) {
                        self.battleState.setHpState(0, openHP - 1, (byte) 1);
                    }

                    if (self.battleState.getHpState(1, openHP - 1) == 0) {
                        self.battleState.setHpState(1, openHP - 1, (byte) 1);
                    }
                }

                if (openSP > 0) {
                    if (self.battleState.getSpState(0, openSP - 1) == 0) {
                        self.battleState.setSpState(0, openSP - 1, (byte) 1);
                    }

                    if (self.battleState.getSpState(1, openSP - 1) == 0) {
                        self.battleState.setSpState(1, openSP - 1, (byte) 1);
                    }
                }

                new StringBuffer().append("MUI.missionCompleteHandle() : openScene = ").append(openScene).append(" openHPLevel = ").append(openHP).append(" openSPLevel = ").append(openSP).toString();
                GameScreen self2 = this;
                // Status 2 continues into default, which does nothing more.
                advanceMission();
            }
            default:
                break;
        }

    }

    /**
     * At the last mission the index is moved one past the end (Level.total = 30 gives 31), with
     * phase 6 and status 0, instead of calling nextMission. Progress is saved in both cases.
     */
    private void advanceMission() {
        if (battleState.getMission().getIndex() == Level.total) {
            battleState.getMission().setIndex(Level.total + 1);
            battleState.getMission().setPhase(6);
            battleState.getMission().setStatus(0);
        } else {
            battleState.nextMission();
        }

        game.saveProgress();
    }

    public final char[] getChannelNames() {
        return new char[]{'r', 'g', 'b'};
    }

    public final int[] getChannelColors() {
        // These are 0xFF0000, 0x00FF00 and 0x0000FF, in the same order as the 'r', 'g', 'b' names.
        return new int[]{16711680, 65280, 255};
    }

    /**
     * fromMenu stays set for later layouts until update's case 9 clears it. These bounds end at y
     * = 640 (540 + 100).
     */
    public static void showConfirm(int dialogId, boolean menuFlag) {
        fromMenu = menuFlag;
        Popup.setType(1);
        Popup.setBounds(0, 540, 360, 100);
        Assets.loadImages(6);
        Popup.setSource(ImageLoader.open("dlg", 0));
        Popup.show(dialogId);
    }

    private static void resetSceneState() {
        GameplayScreen.clearBackground();
        GameEngine.effects.clear();
        Flags.setActive(false);
    }

    /**
     * Sets up resources and counters for the mode just entered. onExit releases them by the
     * previous mode, so every load here needs a matching release there.
     */
    public final void onEnter() {
        frame = 0;
        Popup.setVisible(false);
        switch (GameEngine.mode) {
            case 4: {
                Assets.loadImages(0);
                Assets.selectBackground(0);
                return;
            }
            case 80: {
                initTips();
                return;
            }
            case 82:
            case 83: {
                SoundPlayer.playLoop(21);
                scrollTop = 0;
                Assets.selectBackground(0);
                // Mode 82 reads raw entry 2 and mode 83 reads entry 0.
                int variant = GameEngine.mode == 82 ? 2 : 0;
                GameScreen self = this;
                ImageLoader imageLoader = ImageLoader.open("raw", 0);
                try {
                    self.itemList.load(imageLoader.read(variant));
                    self.itemList.wrapTo(317, 530, true, "/", "|", true, false);
                    self.itemList.setDefaultColor(16777215);
                    self.itemList.initSize(360, 530);
                } catch (Exception ex) {
                    System.out.println(ex);
                }
                return;
            }
            case 84: {
                SoundPlayer.playLoop(21);
                Assets.loadImages(3);
                Assets.selectBackground(0);
                return;
            }
            case 85: {
                SoundManager.stopAll();
                Draw.setFullScreen(true);
                resetSceneState();
                Flags.clear(3);
                GameplayScreen.counter = 0;
                GameEngine.frameCount = 0;
                GameEngine.pauseRequested = false;
                SoundPlayer.playLoop(21);
                iconIds = buildIconIndices(true);
                xOffsets = new int[4];
                // Even slots get +180 and odd slots -180, so four slots give {180, -180, 180,
                // -180}.
                for (int i = 0; i < xOffsets.length; i++) {
                    if (i % 2 == 0) {
                        xOffsets[i] = 180;
                    } else {
                        xOffsets[i] = -180;
                    }
                }

                // actionIndex only resets when coming from mode 0, and otherwise keeps the last
                // choice.
                actionIndex = GameEngine.prevMode == 0 ? 0 : actionIndex;
                if (GameplayScreen.player != null) {
                    battleState.setFighter(Draw.readValue(2097, 0));
                    GameplayScreen.player.resetState();
                }
                return;
            }
            case 86: {
                SoundManager.stopAll();
                Assets.unloadImages(6);
                GameScreen.paused = false;
                resetSceneState();
                SoundPlayer.playLoop(0);
                Assets.loadImages(4);
                Assets.selectBackground(2);
                resultIndex = 0;
                int missionStatus = battleState.getMission().getStatus();
                System.out.println(new StringBuffer().append("missionStatus = ").append(missionStatus).toString());
                // A dirty flag makes this entry treat the mission as status 0, so a stored status
                // 1 is left unchanged.
                if (dirty) {
                    missionStatus = 0;
                }
                int featureOpened = 0;
                if (missionStatus == 1) {
                    battleState.getMission().setStatus(0);
                }
                // Each feature flag moves through 0 (locked), 1 (just opened, prompt shown) and 2
                // (visited). The switch below takes a flag from 0 to 1 once, and entering that
                // feature's mode (96, 97, 93) takes it to 2.
                if (battleState.getMission().getStatus() == 2) {
                    // curLevel is 1-based: progress 1 gives curLevel 2, which opens the weapon
                    // feature.
                    int curLevel = battleState.getProgress() + 1;
                    System.out.println(new StringBuffer().append("curLevel =    ").append(curLevel).toString());
                    switch (curLevel) {
                        case 2:
                            if (flags[2] == 0) {
                                flags[2] = 1;
                                MessageBox.showPrompt("\u201c\u6b66\u5668\u88c5\u5907\u201d\u5df2\u5f00\u542f", 20);
                                featureOpened = 1;
                                newFeatureIndex = 2;
                            }
                            break;
                        case 3:
                            if (flags[3] == 0) {
                                flags[3] = 1;
                                MessageBox.showPrompt("\u201c\u673a\u4f53\u5f3a\u5316\u201d\u5df2\u5f00\u542f", 20);
                                featureOpened = 1;
                                newFeatureIndex = 3;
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
                    GameScreen self = this;
                    advanceMission();
                }
                // Achievements are not updated on the same entry that announced a newly opened
                // feature.
                if (featureOpened == 0 && lockState != 0) {
                    battleState.updateAchievements();
                }
                game.saveProgress();
                // newFeatureIndex is decided again here after saving. It ends as 2 while flags[2]
                // is 1, otherwise 0, and 1 if fighter select is opened just below.
                if (flags[2] == 1) {
                    newFeatureIndex = 2;
                } else {
                    newFeatureIndex = 0;
                }
                if (battleState.getProgress() == 0 && flags[1] == 0) {
                    // Fighter select is only announced when data slot 0 is absent. Otherwise the
                    // flag goes straight to 2, with no prompt.
                    if (!GameEngine.data.has(0)) {
                        flags[1] = 1;
                        MessageBox.showPrompt("\u201c\u9009\u62e9\u6218\u673a\u201d\u5df2\u5f00\u542f", 20);
                        newFeatureIndex = 1;
                    } else {
                        flags[1] = 2;
                    }
                }
                if (GameplayScreen.player != null) {
                    GameplayScreen.player.resetState();
                }
                Extras.update();
                return;
            }
            case 87: {
                SoundPlayer.playLoop(0);
                Assets.selectBackground(2);
                animation = new Backdrop();
                animation.setPosition(88, 99);
                return;
            }
            case 88: {
                SoundPlayer.playLoop(0);
                Assets.selectBackground(0);
                // The current fighter and its level are remembered so onExit for mode 88 can
                // restore them.
                lastMode = battleState.getFighter();
                lastLevel = battleState.getFighterLevel(battleState.getFighter());
                if (flags[1] == 1) {
                    flags[1] = 2;
                }
                return;
            }
            case 89: {
                SoundPlayer.playLoop(0);
                Assets.selectBackground(0);
                return;
            }
            case 91: {
                SoundPlayer.stop();
                Assets.selectBackground(0);
                GameScreen self = this;
                iconIds = self.buildIconIndices(false);
                self.itemList.setText(self.battleState.getMission().getText());
                self.itemList.wrapToWidth(330);
                return;
            }
            case 96: {
                SoundPlayer.playLoop(0);
                Assets.selectBackground(0);
                animation = new Backdrop();
                animation.setPosition(147, 320);
                animation.start();
                // The weapon equipped on entry is kept, and leaving mode 96 writes lastSelected
                // back to the fighter.
                lastSelected = battleState.getWeapon(battleState.getFighter());
                if (flags[2] == 1) {
                    flags[2] = 2;
                }

                updateMissionText();
                return;
            }
            case 97: {
                SoundPlayer.playLoop(0);
                Assets.selectBackground(0);
                if (flags[3] == 1) {
                    flags[3] = 2;
                    cursor = 0;
                }
                return;
            }
            case 93: {
                SoundPlayer.playLoop(0);
                Assets.selectBackground(0);
                if (lockState == 1) {
                    lockState = 2;
                    battleState.updateAchievements();
                }
                return;
            }
            case 95: {
                Assets.loadImages(4);
                SoundPlayer.playLoop(0);
                Assets.selectBackground(1);
                // Paused entry restores the row kept in cloudTick and puts the cursor at (292,
                // 490).
                if (GameScreen.paused) {
                    cursorRow = cloudTick;
                    shakeAmount = 270;
                    cursorX = 292;
                    cursorY = 490;
                    moveSteps = 0;
                    chapter = new LevelInfo(cursorRow).getChapter() - 1;
                    items = filterByType(chapter + 1);
                    // If no item in the chapter has this id, cellIndex keeps its previous value.
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getId() == cursorRow) {
                            cellIndex = i;
                            break;
                        }
                    }

                    isConfirmed = false;
                    return;
                } else {
                    cursorRow = battleState.getMission().getStatus() == 1 ? battleState.getMission().getLevelId() : battleState.getProgress() + 1;
                    // Row choice: the mission's own level while in status 1, else the stage of the
                    // previous mission, else 2 at the first mission.
                    if (battleState.getMission().getStatus() == 1) {
                        cursorRow = battleState.getMission().getLevelId();
                    } else if (battleState.getMission().getIndex() > 1) {
                        cursorRow = new Level(battleState.getMission().getIndex() - 1).getStage();
                    } else {
                        cursorRow = 2;
                    }

                    // Free mode always starts at row 1 and, further down, with isConfirmed false.
                    if (GameEngine.freeMode) {
                        cursorRow = 1;
                        shakeAmount = 270;
                        cursorX = 292;
                        cursorY = 490;
                        moveSteps = 0;
                    }

                    // getChapter is 1-based and chapter is 0-based. A row of 0 or less keeps the
                    // previous chapter.
                    if (cursorRow > 0) {
                        chapter = new LevelInfo(cursorRow).getChapter() - 1;
                    }

                    items = filterByType(chapter + 1);
                    if (cursorRow > 0) {
                        isConfirmed = true;
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].getId() == cursorRow) {
                                cellIndex = i;
                                break;
                            }
                        }
                    }

                    if (GameEngine.freeMode) {
                        isConfirmed = false;
                    }

                    // animating is set on entering mode 102. It is cleared here so its prompt is
                    // shown only once.
                    if (animating) {
                        animating = false;
                        MessageBox.showPrompt("已可以自由选关！", 20);
                        return;
                    }

                    return;
                }
            }
            case 98: {
                pageIndex = 0;
                SoundPlayer.playOnce(22);
                frame = 1;
                animation = new Backdrop();
                animation.setPosition(280, 350);
                animation.start();
                Assets.loadImages(5);
                // isDone is true only when this result screen was entered from mode 86.
                isDone = GameEngine.prevMode == 86;
                System.out.println("_changeMode : MODE_MISSION_COMPLETE");
                // Score = kills·w0 + combos·w1 + bonuses·w2, with weights from
                // DiscipleData.scoreWeights. Kills 10, combos 2, bonuses 1 with weights {100, 50,
                // 200} give 1300 before grading. Grade 0 sets rank 1.
                countdown = gradeFor(battleState.getKillCount() * DiscipleData.scoreWeights[0] + battleState.getComboCount() * DiscipleData.scoreWeights[1] + battleState.getBonusCount() * DiscipleData.scoreWeights[2]);
                if (countdown == 0) {
                    battleState.setRank(1);
                    return;
                } else return;
            }
            case 99: {
                SoundPlayer.playOnce(21);
                animation = new Backdrop();
                animation.setPosition(280, 350);
                animation.start();
                Assets.loadImages(7);
                frame = 0;
                return;
            }
            case 102: {
                frame = 1;
                animation = new Backdrop();
                animation.setPosition(280, 350);
                animation.start();
                Assets.loadImages(5);
                animating = true;
                return;
            }
            case 101: {
                // Achievements are refreshed first so the count below reflects them.
                if (lockState != 0) {
                    battleState.updateAchievements();
                }
                animFrame3 = 0;
                for (int i = 0; i < battleState.getAchievements().length; i++) {
                    if (battleState.getAchievements()[i] > 0) {
                        animFrame3++;
                    }
                }

                new StringBuffer().append("getAchieveNum = ").append(animFrame3).toString();
                // With no earned achievement this mode is left at once, back to the menu.
                if (animFrame3 <= 0) {
                    returnToMenu2();
                    return;
                }
                return;
            }
            case 103:
            case 105: {
                cursor2 = 0;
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
        iconIds = buildIconIndices(false);
        // One offset per icon, alternating +180 and -180 as in mode 85.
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
        GameScreen self = this;
        flashPhase = 0;
    }

    private void updateMissionText() {
        if (itemList == null) {
            itemList = new TextModel();
        }

        // menuCursor indexes Assets.descriptions, so it has to stay within that array.
        itemList.setText(new StringBuffer().append(Assets.descriptions[menuCursor]).append("").toString());
        itemList.wrapToWidth(330);
    }

    /**
     * Releases what onEnter loaded, keyed by the mode being left (GameEngine.prevMode).
     */
    public final void onExit() {
        switch (GameEngine.prevMode) {
            case 4: {
                Assets.unloadImages(0);
                Assets.cachedImage = null;
                return;
            }
            case 80: {
                messageLines = null;
                Assets.cachedImage = null;
                Assets.unloadImages(8);
                return;
            }
            case 82:
            case 83: {
                Assets.cachedImage = null;
                return;
            }
            case 84: {
                Assets.cachedImage = null;
                Assets.unloadImages(3);
                return;
            }
            case 86: {
                Assets.cachedImage = null;
                return;
            }
            case 85: {
                xOffsets = null;
                iconIds = null;
                switch (GameEngine.mode) {
                    case 80:
                    // Leaving mode 85 for mode 80 or 86 sets flag 3 and flushes the stored data.
                    // Other targets do neither.
                    case 86: {
                        Flags.set(3, true);
                        GameEngine.data.flush();
                        break;
                    }
                }

                return;
            }
            case 87: {
                Assets.cachedImage = null;
                animation = null;
                return;
            }
            case 88: {
                // Cached images are kept when the engine asks for resources to be kept.
                if (!GameEngine.keepResources()) {
                    Assets.cachedImage = null;
                }

                // The remembered fighter is restored if it is still owned. Otherwise the other of
                // the two is used (0 gives 1, 1 gives 0), and the remembered level is set on the
                // player.
                battleState.setFighter(battleState.hasFighter(lastMode) ? lastMode : (lastMode + 1) % 2);
                GameplayScreen.player.setLevel(lastLevel);
                return;
            }
            case 91: {
                Assets.cachedImage = null;
                return;
            }
            case 93: {
                Assets.cachedImage = null;
                return;
            }
            case 95: {
                Assets.cachedImage = null;
                return;
            }
            case 96: {
                if (!GameEngine.keepResources()) {
                    Assets.cachedImage = null;
                    animation = null;
                }
                battleState.setWeapon(battleState.getFighter(), lastSelected);
                return;
            }
            case 97: {
                if (!GameEngine.keepResources()) {
                    Assets.cachedImage = null;
                    return;
                } else return;
            }
            case 98: {
                Assets.unloadImages(5);
                return;
            }
            case 99: {
                Assets.unloadImages(7);
                return;
            }
            case 102: {
                Assets.unloadImages(5);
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

}
