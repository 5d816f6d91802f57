/*
 * Runs the game's menu screens: it sets up and tears down each menu mode, answers dialog buttons
 * and moves missions forward. The game calls onEnterMode after switching modes and onExitMode with
 * Game.lastMode still naming the mode being left, so resources loaded on entry are released on
 * exit. Mission progress lives in the Battle model set by setModel. The class-wide unlockFlags,
 * state and busy fields are shared by every instance and survive mode changes. Each mission step
 * ends in advanceMission, which saves the game.
 */
package app.ui;

import engine.core.res.ResourcePack;
import engine.core.sound.Music;
import engine.core.sound.Sound;
import engine.core.text.Fonts;
import engine.core.text.TextBox;
import engine.core.text.TextLayout;
import engine.core.ui.KeyBar;
import engine.core.ui.MessageBox;
import engine.core.ui.Painter;
import fx.EffectPool;
import app.BattleScene;
import app.Game;
import st.ui.anim.Animation;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Scene {
    private Game game;
    private final int[] bobOffsets = { 0, 1, 2, 3, 2, 1 };
    private int panelMode;
    private TextBox itemSource;
    private Animation animation;
    private Battle data;

    /**
     * Static, so every instance and mode sees the same value.
     */
    public static int displayMode = 1;
    /**
     * Per-feature unlock state, used as 0 locked, 1 just opened (a tip is shown and the slot is
     * highlighted) and 2 already seen; index 1 is cleared on entering mode 88, index 2 on mode 96
     * and index 3 on mode 97.
     */
    public static byte[] unlockFlags = new byte[4];
    /**
     * Achievement stage: 0 off, 1 turned on after level 8, 2 once mode 93 has been entered;
     * achievements are only checked while it is nonzero.
     */
    public static byte state = 0;
    /**
     * When set, mode 86 treats the mission status as 0 and skips all completion handling.
     */
    public static boolean finished;

    public static boolean[] unlocked = new boolean[5];

    private int selection;
    private int currentLevel;
    private boolean freeSelectUnlocked;
    /**
     * When set, mode 95 puts the map at savedLevel with a fixed marker and skips the mission-based
     * level choice.
     */
    private static boolean restoreLevel;
    private static int savedLevel;
    private int count;
    /**
     * Chosen by showDialog; in handleInput it moves the dialog down by 24 pixels when true.
     */
    private static boolean busy;
    /**
     * True when the mission-complete mode was entered straight from mode 86.
     */
    private static boolean fromBase;
    public static int achieveCount;
    private int[] heights = { 21, 71, 96, 90, 92 };
    private boolean blinking;
    private int grade;
    private int offsetX;
    private int resultTimer;
    private static int scrollX;
    private static int scrollY;
    private int listTimer;
    private final int[] flipOffsets = { 18, 0, 3, 0 };
    private int tabIndex;
    private int tabTimer;
    public int focusIndex;
    private int menuIndex;
    private int menuOffset;
    private int menuTimer;
    private int upgradeIndex;
    private int weaponIndex;
    /**
     * Weapon chosen while in mode 96, loaded from the model on entry and written back on exit; -1
     * means nothing has been loaded yet.
     */
    private static int weaponChoice;
    private int shopIndex;
    private int shopOffset;
    /**
     * Menu slot to draw highlighted: 1 plane select, 2 weapons, 3 upgrades, 0 none.
     */
    private int highlightSlot;
    private int banner;
    private int statIndex;
    /**
     * Plane and its level recorded on entering mode 88 so that leaving it can restore both.
     */
    private static int prevPlane;
    private static int prevPlaneLevel;
    private int mapScroll = 0;
    private LevelInfo[] levels;
    private final int[][] levelPositions = { { 59, 61 }, { 238, 111 }, { 255, 57 }, { 75, 116 }, { 161, 87 } };
    private final int[][] rowOffsets = { { 0, 1, 0, -1, 0 }, { 0, -1, -1, 0, 0 }, { 0, 0, 1, 1, 0 },
            { 0, 1, 1, 0, -1 }, { 0, -1, -1, -1, 0 } };
    private int chapter;
    private int levelIndex;
    private boolean moveToLevel;
    private int markerX;
    private int markerY;
    private int targetX;
    private int targetY;
    private int markerFrame;
    private int pathStep;
    private int pathX;
    private int pathY;
    private static int blinkTick;
    private int listOffset;
    /**
     * Starting horizontal slide offsets for each list row, built next to itemIds.
     */
    private int[] offsets;
    private int[] itemIds;
    private int optionIndex;
    private int lastOption;
    private int optionTimer;
    private boolean sliding;
    private boolean confirmed;
    private boolean closing;
    private boolean opening;
    private boolean redraw;
    private int textTimer;
    private int textScroll;
    private static int tick;
    public static int rewardExp;
    public static int rewardGold;
    private boolean animPaused;
    private static String[] helpLines;
    private static int helpPage;
    private static int helpPageCount;
    private static int helpSelection;
    private static byte[] saveBuffer;
    private static String lastCode;
    private static int lastCodeIndex;
    private static int codeRetries;
    private static String pendingText;
    private static int pendingX;
    private static int pendingY;

    static {
        String[] menuTitles = { "帮助", "成就", "武器装备", "系统", "休息室", "游戏设置", "战机仓库", "指挥中心", "状态",
                "机体强化", "强化中心", "任务", "基地", "关于" };
        weaponChoice = -1;
        String[] planetNames = { "阿尔法星", "绿宝石星", "太空巨鲸", "海狼星", "地球行星" };
        int[] iconIds = { 0x115, 0x116, 0x11f, 0x11d, 0x11c, 0x11b, 0x124, 0x123 };
        helpSelection = -1;
        lastCode = "-1";
        lastCodeIndex = -1;
        codeRetries = 0;
    }

    /**
     * Every entry of unlocked starts true, while only feature 0 of unlockFlags starts as seen; the
     * others wait for mission progress in mode 86.
     */
    public GameScreen(Game game) {
        this.game = game;

        itemSource = new TextBox();
        new TextLayout();

        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = true;
        }

        unlockFlags[0] = 2;
        unlockFlags[1] = 0;
        unlockFlags[2] = 0;
        unlockFlags[3] = 0;

    }

    private static boolean isTestMode() {
        return Game.testMode;
    }

    public final void setModel(Battle data) {
        this.data = data;
    }

    public final void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        drawDialogBox(graphics, x, y, width, height, 0);
    }

    /**
     * Slot -1 draws nothing. Mirroring reflects the 95-pixel panel across the 320-pixel screen: x
     * = 10 gives drawX = 320 - 10 - 95 = 215, so the panel spans 215 to 310 instead of 10 to 105.
     */
    public final void drawSlot(Graphics graphics, int slot, boolean mirror, int x, int y) {
        if (slot == -1) {
            return;
        }

        int drawX = mirror ? 320 - x - 95 : x;
        int drawY = y - 36;
        drawSmallPanel(graphics, drawX + 0, drawY + 10, 95, 36, false, mirror);
        // Anchor 17 (TOP | HCENTER) centres the name at drawX + 47, the middle of the 95-pixel
        // panel, 10 pixels below its top.
        drawImageAligned(graphics, Resources.slotNames[slot], drawX + 47, drawY + 10 + 10, 17, 0x00ffffff, 0x00ffff00,
                0x00662400, true);
    }

    public final void drawTab(Graphics graphics, int tabType, int y, boolean mirror, int x, int baseY) {
        if (tabType == -1) {
            return;
        }

        int adjustedY = baseY + 10;
        // Mirrored tabs are anchored bottom-left (36) at x, and plain tabs bottom-right (40) at
        // 320 - x, so the two sides face each other.
        int adjustedX = mirror ? x : 320 - x;
        int frameOffset = 0;
        int startFrame = -1;
        int maxFrame = 3;
        switch (tabType) {
        case 0:
            startFrame = 0;
            break;
        case 4:
        case 6:
        case 7:
            maxFrame = 2;
            break;
        default:
            break;
        }

        // Only tab type 0 sets a start frame; every other type returns here without drawing.
        if (startFrame == -1) {
            return;
        }
        if (0 > maxFrame - 1) {
            frameOffset = maxFrame - 1;
        }

        Resources.tabSprite.setFrame(startFrame);
        if (mirror) {
            Painter.drawMirrored(Resources.tabSprite.image, adjustedX, adjustedY, 36);
            if (frameOffset > 0) {
                Resources.tabSprite.setFrame(startFrame + frameOffset);
                Painter.drawMirrored(Resources.tabSprite.image, adjustedX, adjustedY, 36);
            }
        } else {
            graphics.drawImage(Resources.tabSprite.image, adjustedX, adjustedY, 40);
            if (frameOffset > 0) {
                Resources.tabSprite.setFrame(startFrame + frameOffset);
                graphics.drawImage(Resources.tabSprite.image, adjustedX, adjustedY, 40);
            }
        }
    }

    /**
     * Dialog button 1 hands control to the mission-status logic; button 0 dispatches on the
     * dialog's id and either shows a message, asks to exit, switches mode or advances the mission.
     */
    public final void handleInput() {
        int screen = Dialog.getButton();
        switch (screen) {
        case 1: {
            handleMissionStatus();
            break;
        }
        case 0: {
            int key = Dialog.getId();
            switch (key) {
            default:
                break;
            case 3: {
                MessageBox.modal = true;

                MessageBox.show(23, 155, 170, null, null);

                break;
            }
            case 5: {
                Game.confirmExit();
                break;
            }
            case 9: {
                // Only the first mission, while running, reopens the dialog; busy is cleared
                // first, so the bounds start at y = 128 rather than 152.
                if (data.getMission().getIndex() == 1 && data.getMission().getStatus() == 1) {
                    busy = false;
                    Dialog.setBounds(0, 128 + (busy ? 24 : 0), 320, 88);
                    Resources.loadImages(6);
                    Dialog.setSource(ResourcePack.open("dlg", 0));
                    Dialog.show(20);
                }

                break;
            }
            case 20: {
                game.changeMode(96);
                break;
            }
            case 21: {
                game.changeMode(97);
                break;
            }
            case 12: {
                game.changeMode(86);
                break;
            }
            case 23:
            case 24:
                advanceMission();

                break;

            }
            break;
        }
        }
    }

    /**
     * Moves the current mission one step: 0 shows its briefing and marks it running, 1 returns to
     * mode 86 unless the type is 1 or 2, and 2 hands out rewards and moves to the next mission.
     */
    private void handleMissionStatus() {
        switch (data.getMission().getStatus()) {
        case 0: {
            count = 0;

            MessageBox.modal = true;
            MessageBox.show(7, 155, 170, null, null);
            itemSource.setText(data.getMission().getDescription());

            // Leaves room for three text lines under the 135-pixel box; with a 20-pixel font the
            // text area is 135 - 60 = 75 pixels high.
            itemSource.setHeight(135 - Fonts.getHeight(true, 0) * 3);
            data.getMission().setStatus(1);

            int slotId;
            if ((slotId = data.getMission().getTargetLevel()) > 0) {
                // Target levels are 1-based with 0 meaning none, so level 3 unlocks entry 2 of the
                // level array.
                data.getLevels()[slotId - 1].setUnlocked(true);
            }
            break;
        }
        case 1:
            boolean noFollowUp = data.getMission().getType() != 2 && data.getMission().getType() != 1;
            if (noFollowUp) {
                game.changeMode(86);
                return;
            }
            break;
        case 2: {

            int scene = data.getMission().getOpenScene();
            int hp = data.getMission().getOpenHpLevel();
            int rage = data.getMission().getOpenSpLevel();
            // Scene, HP and SP rewards are 1-based with 0 meaning none; an HP reward of 2 touches
            // index 1 for both planes 0 and 1.
            if (scene > 0) {
                data.getScenes()[scene - 1].setOpen(true);
            }
            if (hp > 0) {
                // A level is raised only from 0 to 1, so a plane that has already upgraded keeps
                // its higher level.
                if (data.getHpLevel(0, hp - 1) == 0) {
                    data.setHpLevel(0, hp - 1, (byte) 1);
                }
                if (data.getHpLevel(1, hp - 1) == 0) {
                    data.setHpLevel(1, hp - 1, (byte) 1);
                }
            }
            if (rage > 0) {
                if (data.getSpLevel(0, rage - 1) == 0) {
                    data.setSpLevel(0, rage - 1, (byte) 1);
                }
                if (data.getSpLevel(1, rage - 1) == 0) {
                    data.setSpLevel(1, rage - 1, (byte) 1);
                }
            }
            new StringBuffer()
                    .append("MUI.missionCompleteHandle() : openScene = ").append(scene)
                    .append(" openHPLevel = ").append(hp).append(" openSPLevel = ")
                    .append(rage).toString();

            advanceMission();
            break;
        }
        }
    }

    /**
     * At the last mission the index is pushed one past the end with stage 6 and status 0;
     * otherwise the model moves on by itself. Either way the game is saved right away, so progress
     * survives a quit.
     */
    private void advanceMission() {
        if (data.getMission().getIndex() == Mission.lastIndex) {
            data.getMission().setIndex(Mission.lastIndex + 1);
            data.getMission().setStage(6);
            data.getMission().setStatus(0);
        } else {
            data.nextMission();
        }

        game.saveData();
    }

    /**
     * Channel names and colours match by index, 'r' going with 0xff0000; each call builds new
     * arrays.
     */
    public final char[] getChannelNames() {
        return new char[] { 'r', 'g', 'b' };
    }

    public final int[] getChannelColors() {
        return new int[] { 0x00ff0000, 0x0000ff00, 0x000000ff };
    }

    /**
     * Opens a dialog of the given type in a strip 60 pixels high at the bottom of the 320-wide
     * screen. Image group 6 is loaded before the dialog source is opened.
     */
    public static void showDialog(int dialogType, boolean isBusy) {
        busy = isBusy;

        Dialog.setStyle(1);
        Dialog.setBounds(0, 180, 320, 60);
        Resources.loadImages(6);
        Dialog.setSource(ResourcePack.open("dlg", 0));
        Dialog.show(dialogType);
    }

    private static void resetBattle() {
        BattleScene.clearBackground();

        Game.stage.reset();
        Music.setEnabled(false);
    }

    /**
     * Prepares the mode Game.mode has just switched to; onExitMode undoes most of these steps when
     * the mode is left.
     */
    public final void onEnterMode() {
        panelMode = 0;
        Dialog.setVisible(false);

        switch (Game.mode) {
        case 80: {
            loadTip();
            return;
        }
        case 88: {
            KeyBar.setKeys(0);
            Resources.setBackground(0);
            // Recorded so that onExitMode for mode 88 can restore the plane and level if the
            // player leaves without a valid choice.
            prevPlane = data.getPlane();
            prevPlaneLevel = data.getPlaneLevel(data.getPlane());

            // Entering plane select turns a fresh unlock (1) into seen (2), ending its highlight.
            if (unlockFlags[1] == 1) {
                unlockFlags[1] = 2;
            }
            break;
        }
        case 96: {
            KeyBar.setKeys(0);
            Resources.setBackground(0);
            animation = new Animation();
            animation.setPosition(210, 86);
            animation.start();
            // Starts from the model's saved weapon for the current plane; onExitMode 96 writes
            // weaponChoice back.
            weaponChoice = data.getWeapon(data.getPlane());
            if (unlockFlags[2] == 1) {
                unlockFlags[2] = 2;
            }
            showMissionText();
            break;
        }
        // Base screen: stops sound, drops dialog images, resets the battle stage, then applies any
        // finished mission's rewards before saving.
        case 86: {
            Sound.stopAll();
            Resources.releaseImages(6);

            restoreLevel = false;
            resetBattle();

            KeyBar.setKeys(0);
            Resources.loadImages(4);
            Resources.setBackground(2);

            banner = 0;

            int missionStatus = data.getMission().getStatus();
            System.out.println(new StringBuffer().append("missionStatus = ").append(missionStatus).toString());

            if (finished) {
                missionStatus = 0;
            }

            boolean updated = false;
            // A mission still running when the player comes back to base drops back to status 0.
            if (missionStatus == 1) {
                data.getMission().setStatus(0);
            }

            if (missionStatus == 2) {
                // levelIndex is 0-based, so finishing index 1 gives curLevel 2 and opens weapons;
                // 3 opens upgrades and 8 turns on achievements. Each unlock happens only once,
                // guarded by its flag.
                int curLevel = data.getLevelIndex() + 1;
                System.out.println(new StringBuffer().append("curLevel =    ").append(curLevel).toString());
                switch (curLevel) {
                case 2: {
                    if (unlockFlags[2] == 0) {
                        unlockFlags[2] = 1;
                        MessageBox.showTip("“武器装备”已开启", 20);
                        updated = true;

                        highlightSlot = 2;
                    }
                    break;
                }
                case 3: {
                    if (unlockFlags[3] == 0) {
                        unlockFlags[3] = 1;
                        MessageBox.showTip("“机体强化”已开启", 20);
                        updated = true;

                        highlightSlot = 3;
                    }
                    break;
                }
                case 8:
                    if (state == 0) {
                        state = 1;
                        MessageBox.showTip("成就系统已开启", 20);
                        updated = true;
                    }
                    break;
                }
                advanceMission();
            }

            // Achievements are skipped in a visit that just showed an unlock tip, and while the
            // achievement stage is still 0.
            if (!updated && state != 0) {
                data.checkAchievements();
            }
            game.saveData();

            // A pending weapon unlock keeps slot 2 highlighted; otherwise the highlight is reset
            // to 0 unless the plane unlock below sets slot 1.
            if (unlockFlags[2] == 1) {
                highlightSlot = 2;
            } else {
                highlightSlot = 0;
            }

            if (data.getLevelIndex() == 0 && unlockFlags[1] == 0) {

                // On the first level the plane unlock is marked seen at once if the store already
                // owns item 0; otherwise it is marked new and highlighted.
                if (!Game.store.isOwned(0)) {
                    unlockFlags[1] = 1;
                    MessageBox.showTip("“选择战机”已开启", 20);
                    highlightSlot = 1;
                } else {
                    unlockFlags[1] = 2;
                }
            }

            if (BattleScene.instance != null) {
                BattleScene.instance.reload();
            }

            EffectPool.reset();
            break;
        }
        case 89: {
            KeyBar.setKeys(0);
            Resources.setBackground(0);
            break;
        }
        case 87: {
            KeyBar.setKeys(0);
            Resources.setBackground(2);

            animation = new Animation();
            animation.setPosition(88, 99);
            break;
        }
        case 91: {
            KeyBar.clear();

            Resources.setBackground(0);

            itemIds = buildOptions(false);
            itemSource.setText(data.getMission().getDescription());
            itemSource.setHeight(290);
            break;
        }
        case 95: {
            Resources.loadImages(4);
            KeyBar.setKeys(0);
            Resources.setBackground(1);

            // Restore path: uses savedLevel with a fixed scroll and marker, finds the level in its
            // chapter and shows it without the moving marker.
            if (restoreLevel) {
                currentLevel = savedLevel;
                mapScroll = 240;
                markerX = 275;
                markerY = 139;
                markerFrame = 0;
                chapter = new LevelInfo(currentLevel).getChapter() - 1;
                levels = loadLevels(chapter + 1);
                for (int i = 0; i < levels.length; i++) {
                    if (levels[i].getId() == currentLevel) {
                        levelIndex = i;
                        break;
                    }
                }
                moveToLevel = false;
                return;
            }
            currentLevel = data.getMission().getStatus() == 1 ? data.getMission().getTargetLevel()
                    : data.getLevelIndex() + 1;
            // The level shown is the running mission's target, else the target of the mission
            // before the current one, else level 2 for the first mission.
            if (data.getMission().getStatus() == 1) {
                currentLevel = data.getMission().getTargetLevel();
            } else if (data.getMission().getIndex() > 1) {
                currentLevel = new Mission(data.getMission().getIndex() - 1).getTargetLevel();
            } else {
                currentLevel = 2;
            }
            if (Game.testMode) {
                currentLevel = 1;
                mapScroll = 240;
                markerX = 275;
                markerY = 139;
                markerFrame = 0;
            }
            if (currentLevel > 0) {
                // LevelInfo chapters are 1-based and chapter is stored 0-based, so loadLevels gets
                // chapter + 1.
                chapter = new LevelInfo(currentLevel).getChapter() - 1;
            }
            levels = loadLevels(chapter + 1);
            if (currentLevel > 0) {
                moveToLevel = true;
                // If the level is not in the loaded chapter, levelIndex keeps its previous value.
                for (int i = 0; i < levels.length; i++) {
                    if (levels[i].getId() == currentLevel) {
                        levelIndex = i;
                        break;
                    }
                }
            }
            if (Game.testMode) {
                moveToLevel = false;
            }
            // Set by mode 102; the free-select tip shows on the next map visit only, then the flag
            // is cleared.
            if (freeSelectUnlocked) {
                freeSelectUnlocked = false;
                MessageBox.showTip("已可以自由选关！", 20);
                return;
            }
            break;
        }
        case 82:
        case 83: {
            KeyBar.setKeys(21);
            textScroll = 0;
            Resources.setBackground(0);

            // Mode 82 shows raw text entry 2 and mode 83 entry 0. If loading fails the error is
            // printed and the text box keeps whatever it held before.
            int textIndex = (Game.mode == 82) ? 2 : 0;
            ResourcePack loader = ResourcePack.open("raw", 0);
            try {
                itemSource.setText(loader.getString(textIndex));
                itemSource.setup(0x115, 130, true, "/", "|", true, false);

                itemSource.setColor(0xffffff);

                itemSource.setSize(320, 130);
            } catch (Exception e) {
                System.out.println(e);
            }
            break;
        }
        case 84: {
            KeyBar.setKeys(21);
            Resources.loadImages(3);
            Resources.setBackground(0);
            break;
        }
        case 202: {
            KeyBar.clear();
            break;
        }
        case 101: {
            if (state != 0) {
                data.checkAchievements();
            }
            // Counts achievements with a positive value; with none, the achievement screen is
            // closed at once.
            achieveCount = 0;
            for (int i = 0; i < data.getAchievements().length; i++) {
                if (data.getAchievements()[i] > 0) {
                    achieveCount++;
                }
            }
            new StringBuffer().append("getAchieveNum = ").append(achieveCount).toString();
            if (achieveCount <= 0) {
                closeAchievements();
                return;
            }
            break;
        }
        case 102: {
            panelMode = 1;
            animation = new Animation();
            animation.setPosition(155, 230);
            animation.start();
            Resources.loadImages(5);
            freeSelectUnlocked = true;
            break;
        }
        case 99: {
            KeyBar.showKeys(21);
            animation = new Animation();
            animation.setPosition(155, 230);
            animation.start();
            Resources.loadImages(7);
            panelMode = 0;
            break;
        }
        case 98: {
            resultTimer = 0;

            KeyBar.showKeys(22);
            panelMode = 1;
            animation = new Animation();
            animation.setPosition(155, 230);
            animation.start();
            Resources.loadImages(5);
            // Mode 86 is the base screen, so fromBase records that the result screen was entered
            // from there.
            fromBase = (Game.lastMode == 86);

            System.out.println("_changeMode : MODE_MISSION_COMPLETE");

            // Weighted sum of kills, items and lives: 5 kills, 2 items and 1 life score 5*w0 +
            // 2*w1 + 1*w2 with the weights in Battle.scoreWeights.
            int score = data.getKillCount() * Battle.scoreWeights[0] + data.getItemCount() * Battle.scoreWeights[1]
                    + data.getLifeCount() * Battle.scoreWeights[2];

            grade = gradeFor(score);
            // A grade of 0 sets rank 1 and returns right away.
            if (grade == 0) {
                data.setRank(1);
                return;
            }
            break;
        }
        case 103:
        case 105: {
            optionIndex = 0;
            initMoveTargets();
            break;
        }
        case 85: {
            Sound.stopAll();
            Painter.setFullScreen(true);
            resetBattle();
            Music.prepare(3);
            BattleScene.wave = 0;
            Game.elapsed = 0;
            Game.gameOver = false;

            KeyBar.setKeys(21);

            itemIds = buildOptions(true);
            // Two rows sliding in from opposite sides, +160 and -160, half the 320-pixel screen
            // width.
            offsets = new int[2];
            for (int i = 0; i < offsets.length; ++i) {
                if ((i % 2) == 0) {
                    offsets[i] = 160;
                } else {
                    offsets[i] = -160;
                }
            }
            // The remembered option is reset only when coming from mode 0.
            lastOption = (Game.lastMode == 0) ? 0 : lastOption;
            if (BattleScene.instance != null) {
                data.select(Painter.lookup(2097, 0));
                BattleScene.instance.reload();
            }
            break;
        }
        case 93: {
            KeyBar.setKeys(0);
            Resources.setBackground(0);
            if (state == 1) {
                state = 2;
                data.checkAchievements();
            }
            break;
        }
        case 4: {
            Resources.loadImages(0);
            Resources.setBackground(0);
            break;
        }
        case 97: {
            KeyBar.setKeys(0);
            Resources.setBackground(0);

            if (unlockFlags[3] == 1) {
                unlockFlags[3] = 2;

                upgradeIndex = 0;

            }
            break;
        }
        }
    }

    /**
     * Builds the option list and gives each row a starting offset that alternates by row: three
     * items give {160, -160, 160}. Then it starts the selection animation and resets the list
     * timer so the rows slide in afresh.
     */
    private void initMoveTargets() {
        itemIds = buildOptions(false);
        offsets = new int[itemIds.length];
        for (int i = 0; i < offsets.length; ++i) {
            if ((i % 2) == 0) {
                offsets[i] = 160;
            } else {
                offsets[i] = -160;
            }
        }
        animation = new Animation();
        animation.setPosition(155, 230);
        animation.start();

        listTimer = 0;
    }

    /**
     * Builds the description for weaponIndex and appends an extra hint only when the model allows
     * switching to that weapon on the current plane.
     */
    private void showMissionText() {
        if (itemSource == null) {
            itemSource = new TextBox();
        }

        boolean shouldShowKeyHint = data.canSwitchWeapon(data.getPlane(), weaponIndex);

        itemSource.setText(new StringBuffer().append(Resources.weaponDescriptions[weaponIndex])
                .append(shouldShowKeyHint ? "，关卡中按0键切换武器" : "").toString());

        itemSource.setHeight(290);
    }

    /**
     * Game.lastMode names the mode being left; each case frees what onEnterMode loaded for that
     * mode.
     */
    public final void onExitMode() {
        switch (Game.lastMode) {
        case 4: {
            Resources.releaseImages(0);

            Resources.panelImage = null;
            break;
        }
        case 80: {
            helpLines = null;

            Resources.panelImage = null;

            Resources.releaseImages(8);
            break;
        }
        case 88: {
            // The panel image is kept when the game asks to keep resources, which lets a following
            // mode reuse it.
            if (!Game.keepsResources()) {
                Resources.panelImage = null;
            }

            // If the remembered plane is no longer owned, the other of the two planes is chosen:
            // plane 0 falls back to 1 and plane 1 to 0.
            data.select(data.isPlaneOwned(prevPlane) ? prevPlane : (prevPlane + 1) % 2);

            BattleScene.instance.setPlayerLevel(prevPlaneLevel);
            break;
        }
        case 82:
        case 83: {
            Resources.panelImage = null;
            break;
        }
        case 91: {
            Resources.panelImage = null;
            break;
        }
        case 93: {
            Resources.panelImage = null;
            break;
        }
        case 95: {
            Resources.panelImage = null;
            break;
        }
        case 87: {
            Resources.panelImage = null;
            animation = null;
            break;
        }
        case 84: {
            Resources.panelImage = null;
            Resources.releaseImages(3);
            break;
        }
        case 102:
        case 98: {
            Resources.releaseImages(5);
            break;
        }
        case 99: {
            Resources.releaseImages(7);
            break;
        }
        case 103:
        case 105: {
            itemIds = null;
            offsets = null;
            break;
        }
        case 85: {
            offsets = null;
            itemIds = null;
            // Leaving mode 85 for mode 80 or 86 restarts music track 3 in a loop and refreshes the
            // store.
            switch (Game.mode) {
            case 80:
            case 86:
                Music.play(3, true);
                Game.store.refresh();

                break;
            }
            break;
        }
        case 86: {
            Resources.panelImage = null;
            break;
        }
        case 97: {
            if (!Game.keepsResources()) {
                Resources.panelImage = null;
            }
            break;
        }
        case 96: {
            if (!Game.keepsResources()) {
                Resources.panelImage = null;
                animation = null;
            }
            // Runs even when resources are kept, so the weapon picked in this mode is always saved
            // to the current plane.
            data.setWeapon(data.getPlane(), weaponChoice);
            break;
        }
        }
    }

}
