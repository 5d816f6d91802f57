/*
 * Central screen controller for the game. A caller asks for a screen with setScreen, which
 * only records a pending id. processScreenChange later applies it once: it flushes drawing,
 * remembers the old id, runs setup for the new screen and refreshes the HUD, text renderer and
 * dialog. paintScreen then draws the current screen each frame and reads Draw.keyCode to request
 * the next one. Alongside this it loads resources in numbered phases, parses pipe-separated tables
 * into ItemTable, keeps progress in numbered Draw.loadInt/saveInt slots, and serves the
 * DiscipleData getters and setters through static fields that other classes read directly.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.mobile.draw.ImageDraw;
import lib.mobile.font.BitmapFont;
import lib.mobile.gfx.Flags;
import sprite.pack.ColorSet;
import sprite.pack.Resource;
import app.text.TextModel;
import app.text.TextPainter;
import app.text.TextUtils;
import app.ui.Draw;
import lib.mobile.ui.Listener;
import app.ui.MessageBox;
import lib.mobile.ui.Screen;
import lib.mobile.ui.SmsSession;
import app.ui.SoundPlayer;
import app.ui.TextLines;
import sprite.Audio;
import game.unit.ActionTable;
import game.sprite.LevelData;
import sprite.MapTable;
import sprite.Music;
import sprite.Scenery;
import game.sprite.SpawnList;
import sprite.SpriteTable;
import game.sprite.TextTable;
import game.sprite.WaveTable;
import app.medal.Achievement;
import app.medal.DiscipleData;
import app.medal.GameScreen;
import app.medal.Level;
import app.medal.LevelInfo;
import app.medal.Mission;
import app.medal.Popup;
import app.medal.Resources;
import app.data.ItemTable;
import st.moregame.MoreGameScreen;
import st.moregame.MoreGameListener;
import st.moregame.PlayerData;
import app.STA;
import app.splash.SplashScreen;

/**
 * One instance serves as the listener for SplashScreen, HudPanel, GameScreen and MoreGameScreen;
 * the constructor passes `this` to each of them.
 */
public final class GameEngine implements Screen, Listener, DiscipleData, MoreGameListener {
    /**
     * Created in load phase 0, so it stays null until loadStep has run with a step below 10; the
     * paint code checks it for null, but the dialog handlers read it without a check.
     */
    public static MoreGameScreen dialog;
    public static Resource bgPack;
    public static Resource imageCache;
    /**
     * Set by loadTextData; readResource and load phase 1 open streams from it, so loadTextData
     * must run before either.
     */
    private static Resource resourceLoader;
    public static GameScreen textRenderer;
    private SplashScreen splash;
    private HudPanel hud;
    private Draw display;
    /**
     * Created in load phase 0; releaseScreen and releaseCache check it for null because they can
     * run before that.
     */
    public static GameplayScreen world;
    public static int screenId;
    /**
     * -1 means no change is waiting. setScreen fills this single slot, so when two requests
     * come in one frame only the later one is applied.
     */
    private static int pendingScreen = -1;
    public static int previousScreen = -1;
    /**
     * Reset to 0 on every applied screen change; it is public for other classes to advance.
     */
    public static int transitionTimer;
    /**
     * The short sounds that SoundPlayer.setSoundIds preloads in load phase 2.
     */
    private int[] shortSounds = {7, 1, 5, 9, 10, 11, 13};
    /**
     * When false, the next processScreenChange swaps screen ids but skips all per-screen setup,
     * then sets it back to true; setScreen always sets it to true.
     */
    private static boolean ready = true;
    /**
     * Selects both the caption on screen 8 and the board built by setupLevelBoard; reaching 4
     * makes setupLevelBoard request screen 0.
     */
    private static int introIndex;
    /**
     * Frames since the last flash on screen 8; at 50 a flash starts and this counter restarts from
     * 0.
     */
    private static int blinkTimer;
    private static boolean blinkOn;
    /**
     * Position 0..9 within the current flash, mapped to an alpha ramp of 20 up to 100 and back
     * down to 20.
     */
    private static int blinkFrame;
    /**
     * Four captions, one per board on screen 8, indexed by introIndex.
     */
    private static final String[] introTexts = {"\u7b2c\u4e03\u4f7f\u5f92\uff1a\u5927\u738b\u82b1",
            "\u7b2c\u516b\u4f7f\u5f92\uff1a\u9ed1\u5be1\u5987", "\u7b2c\u5341\u4e8c\u4f7f\u5f92\uff1a\u864e\u9cb8",
            "\uff1f\uff1f\uff1f\uff1f"};
    /**
     * Increases once per painted frame; the test animTick % 7 < 4 makes prompts show for 4 frames
     * out of every 7.
     */
    private static int animTick;
    private static boolean introDone;
    /**
     * Frames elapsed in the screen 0 intro; from 79 on, the animation loops and a key press ends
     * it.
     */
    private static int introTick;
    private static int timer;
    /**
     * Counts the title fade from 0 to 8 once the intro is done; drawTitleFrame turns it into
     * sprite frame 777 + fadeStep.
     */
    private static int fadeStep;
    /**
     * Together with lastTitleHeight this caches the pixel height of the wrapped messageText. The
     * constructor sets it to -1 so that it differs from the height's initial 0, which forces a
     * measurement on the first draw.
     */
    private int measuredTitleHeight;
    private int lastTitleHeight;
    /**
     * Shared color sets for other classes; the code here never indexes them.
     */
    public static ColorSet[] palettes = {new ColorSet(new int[]{10812, 4892}, new int[]{4194424, 1900854}),
            new ColorSet(16777214), new ColorSet(47086), new ColorSet(0),
            new ColorSet(new int[]{10812, 4892}, new int[]{7209472, 2098176}),
            new ColorSet(new int[]{10812, 4892}, new int[]{5719296, 2233344}),
            new ColorSet(new int[]{10812, 4892}, new int[]{10812, 4892})};
    /**
     * Built once in the constructor and shown on screen 122.
     */
    private String trialEndText;
    /**
     * Built once in the constructor and shown on screen 119.
     */
    private String purchaseText;
    /**
     * Loaded lazily on entering screen 123 and dropped on entering screen 2; it stays null when
     * loading fails, and paint then skips it.
     */
    private Image logoImage;
    /**
     * Starts at -1; screen 120 compares it with 2 to choose between screen 2 and gameplay.
     */
    private static byte resultCode = -1;
    /**
     * Created lazily by processScreenChange for screens 119, 120 and 122, then rewrapped there to
     * 340 by 600 with at most 8 rows.
     */
    private TextModel textPanel;
    private TextPainter panelBackground;
    /**
     * Drives the dot animation on screen 121, where it cycles through 0..29.
     */
    private int idleTicks;
    /**
     * Set when screen 123 requests screen 125; openPromoUrl then ends the application.
     */
    private boolean exitPending;
    /**
     * Once true, screen 125 stops drawing its prompt.
     */
    private boolean exiting;
    private Achievement[] achievements;
    /**
     * Ids that the last updateAchievements call reached, with 0 in unused entries; it has 10
     * entries.
     */
    private int[] unlockedIds;
    private Mission[] places;
    private static LevelInfo[] heroes;
    /**
     * Current mission level. Its value selects the locking rules: 1 in isExtraLocked and
     * isTrialLocked, 2 in isBossStage.
     */
    private Level track;
    public static int cursorX;
    public static int cursorY;
    public static int accuracy;
    public static int stageScore;
    /**
     * Holds the last side passed to setPlayerSide; getSelected reads the player's type instead.
     */
    private int sideChoice;
    /**
     * Per-side arrays below have two entries, index 0 and index 1, matching the sides returned by
     * getSelected.
     */
    private boolean[] stageCleared;
    private int[] levels;
    private int[] speedLevels;
    private int[] extraLives;
    public static int stageNo;
    private boolean[][] unlockedParts;
    /**
     * Three slots per side for primaryUpgrades and secondaryUpgrades alike. They default to 1, and
     * several checks count the slots holding 2.
     */
    private byte[][] primaryUpgrades;
    private byte[][] secondaryUpgrades;
    /**
     * A single counter for both sides; achievements 9 and 10 test it against 10 and 25.
     */
    private int hitCount;
    /**
     * Reward sums rebuilt by computeRewards from the achieved achievements, one field per reward
     * type 1..7.
     */
    private int levelNoReward;
    private int attackReward;
    private int propTimeReward;
    private int groupTimeReward;
    private int speedReward;
    private int lifeReward;
    private int scoreReward;
    private boolean[] choices;
    /**
     * Duplicate-free list of sprite ids used while loading a stage. It has a fixed size of 20, and
     * entries at queueSize or beyond hold -1 after resetQueue.
     */
    private static int[] queue;
    private static int queueSize;
    /**
     * drawFigure stores its argument here during the call and always leaves the field true on
     * return.
     */
    public static boolean dropping;
    /**
     * Set at the start of every paintScreen; drawFigure clears it after syncing the player frame,
     * so that sync happens at most once per painted frame.
     */
    private static boolean frameStarted;
    public static boolean bossSpawned;
    public static int bonusScore;
    public static String messageText;
    /**
     * Frames counted by handleSoftKey kind 0; the boss setup fires when it equals bossTick and the
     * flash 4 hint fires when it equals hintTick.
     */
    private static int roundTick;
    private static int bossTick;
    private static int hintTick;
    private static int idleHintTick;
    private static boolean panelVisible;
    public static boolean roundActive;
    public static int roundCount;
    /**
     * Frames without an active round. It is compared with idleHintTick before the first round and
     * with roundHintTick after one.
     */
    private static int idleCounter;
    private static int roundHintTick;
    private static int blinkCounter;
    /**
     * Tells paintScreen to draw the dialog soft-key banners this frame. paintScreen clears it
     * after every frame, so handleSoftKey must set it again each frame.
     */
    private static boolean dialogPending;
    /**
     * While true, saveProgress returns without writing anything.
     */
    public static boolean saveRequested;
    public static boolean bossFlag;
    /**
     * Increases on every handleSoftKey call; kind 3 turns sendTick % 3 into one, two or three
     * dots.
     */
    private static int sendTick;
    /**
     * Slot last passed to canUseItem.
     */
    public static int lastButton;
    /**
     * The world manager resets killCount and comboCount per stage and counts killCount's mission
     * kills; bonus counts the stage's bonuses, which the results screen reads through bonusCount.
     */
    public static int killCount;
    public static int comboCount;
    public static int bonus;
    /**
     * Test switches of the menus (free stage select, no tutorial, all unlocked); off in this
     * build.
     */
    public static boolean freeMode;
    public static boolean skipTutorial;
    public static boolean hardcore;
    /**
     * True while no game has been saved yet, so the main menu's first entry starts a new game.
     */
    public static boolean newGame;
    /**
     * Frames of the ally's run since it was bought; GameplayScreen counts it up while bossSpawned
     * is set.
     */
    public static int outroTimer;
    /**
     * The one engine, set by the constructor, for the menus that reach the canvas through it.
     */
    public static GameEngine instance;

    static {
        // Runs once when the class loads. The measured width is discarded, so the only effect is
        // the call itself on Draw.font.
        Draw.font.stringWidth("\u6b63");
        // Fixed room for 20 distinct sprite ids per loading pass.
        queue = new int[20];
        // Frame thresholds for handleSoftKey kind 0: boss setup at round tick 30, the flash 4 hint
        // at 70, and the flash 5 hints at 100 idle frames.
        bossTick = 30;
        hintTick = 70;
        idleHintTick = 100;
        roundHintTick = 100;
    }

    /**
     * Builds the two fixed texts, sets screen 7 as the first pending screen and creates the splash,
     * HUD and shared text renderer. The screen 7 setup only calls splash.loadImages when
     * processScreenChange later applies the request, and by then the splash exists.
     */
    public GameEngine(Draw display) {
        this.measuredTitleHeight = -1;
        // The amount 12 is appended between the two halves of the text, and the same amount
        // appears in purchaseText.
        this.trialEndText = new StringBuffer()
                .append("\u8bd5\u73a9\u7ed3\u675f\u3002\u83b7\u5f97\u300a\u660e\u661f\u62d6\u62c9\u673a\uff08\u5347\u7ea7\uff092011\u65b0\u7248\u300b\u6e38\u620f\u5b8c\u6574\u7248\uff0c\u53ea\u987b\u6fc0\u6d3b\u8d39\u7528")
                .append(12)
                .append("\u5143\uff0c\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff08\u9700\u8981\u4f7f\u7528CMWAP \u8054\u7f51\uff0c\u5982\u679c\u60a8\u4ee5\u524d\u6210\u529f\u6fc0\u6d3b\u4e86\u672c\u6e38\u620f\uff0c\u5219\u672c\u6b21\u6fc0\u6d3b\u4e0d\u4f1a\u6536\u8d39)\uff01")
                .toString();
        this.purchaseText = new StringBuffer()
                .append("\u5c0a\u656c\u7684\u5ba2\u6237\uff0c\u60a8\u5373\u5c06\u8d2d\u4e70\uff1a\n\u6e38\u620f\u540d\u79f0\uff1a\u660e\u661f\u62d6\u62c9\u673a\uff08\u5347\u7ea7\uff092011\u65b0\u7248\n\u670d\u52a1\u63d0\u4f9b\u5546\uff1a\u661f\u5149\u5de5\u4f5c\u5ba4\n\n\u8d44\u8d39\u8bf4\u660e\uff1a")
                .append(12)
                .append("\u5143\n\n\u70b9\u51fb\u201c\u786e\u8ba4\u201d\u6309\u94ae\u786e\u8ba4\u8d2d\u4e70\u3002\n\u4e2d\u56fd\u79fb\u52a8")
                .toString();
        this.idleTicks = 0;
        this.display = display;
        instance = this;
        setScreen(7);
        this.splash = new SplashScreen(this);
        this.hud = new HudPanel(this);
        (textRenderer = new GameScreen(this)).setBattleState(this);
        checkDebugConfig();
    }

    private static void checkDebugConfig() {
        // Build-time reminder; the two names never match in this build.
        if ("plane_CH_ID=7v1.7".equals("gamename_v1")) {
            for (int i = 0; i < 50; i++) {
                System.out.println("\u8bf7\u4fee\u6539RMS\u7684\u540d\u5b57\u3002");
            }
        }
    }

    /**
     * Forwards the current MessageBox type to the text renderer as a command.
     */
    public final void dispatchCommand() {
        textRenderer.onCommand(MessageBox.getType());
    }

    public final void dispatchAction() {
        textRenderer.handleAction(MessageBox.getType());
    }

    public final void dispatchMedalKey() {
        textRenderer.handleMedalKey(MessageBox.getType());
    }

    /**
     * Draws the result panel; the width argument is not used.
     */
    public final void paintOverlay(Graphics g, int type, int x, int y, int width, int height) {
        textRenderer.drawResultPanel(g, type, x, y, height);
    }

    /**
     * Loads in phases chosen by step / 10, so every step in one decade runs the same phase: step
     * 15 and step 19 both run phase 1, and a caller that counts up one by one repeats the phase
     * for each step. Steps of 40 and above do nothing.
     */
    public final void loadStep(int step) {
        switch (step / 10) {
            case 0:
                // Phase 0 creates the gameplay world and the dialog and wires MessageBox and Popup
                // to this engine and the text renderer, with margins 15 and 20.
                world = new GameplayScreen(this);
                dialog = new MoreGameScreen(this);
                MessageBox.init(this);
                SmsSession.setListener(this);
                Popup.setCallback(textRenderer);
                Popup.setTextOffset(15, 20);
                return;
            case 1:
                // Phase 1 loads drawing data, item images, audio and the sprite, map, wave and
                // text tables from numbered streams. All of these come from resourceLoader, so
                // loadTextData must have run first.
                Draw.loadRecord();
                imageCache = Resource.load("itm", 69);
                Audio.init();
                Draw.loadTables(resourceLoader.openStream(31));
                ActionTable.load(readResource(32));
                SpriteTable.load(readResource(1));
                MapTable.load(readResource(29));
                WaveTable.load(readResource(30));
                TextTable.loadTexts(readResource(28));
                LevelData.resetCache();
                Resources.loadImages(1);
                return;
            case 2:
                // Phase 2 creates the player before loadStageTables, because that method calls
                // setPlayerSide, which touches the player.
                GameplayScreen.player = new Audio(-1);
                GameScreen.loadSettings();
                SoundPlayer.initSound();
                SoundPlayer.setSoundIds(this.shortSounds);
                this.loadStageTables();
                return;
            case 3:
                // Phase 3 restores the saved side from slot 2097; side 0 becomes player kind 2 and
                // any other side becomes kind 1.
                GameplayScreen.player.setPosition(180, 320);
                this.setPlayerSide(Draw.loadInt(2097, 0));
                GameplayScreen.player.setKind(this.getSelected() == 0 ? 2 : 1);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a numbered stream from the text archive. It returns null on any exception, after
     * printing a line, so callers hand null to their loaders when a stream is missing.
     */
    public static DataInputStream readResource(int slot) {
        try {
            return resourceLoader.openStream(slot);
        } catch (Exception e) {
            System.out.println("get txt data wrong!");
            return null;
        }
    }

    /**
     * Opens the text archive again on every call but builds the bitmap font only once: when
     * TextUtils.font already exists it closes stream 0 and returns at once. A failed font load is
     * printed and leaves the new, empty font object in place.
     */
    public static void loadTextData() {
        resourceLoader = Resource.load("txt", 0);
        try {
            DataInputStream stream = resourceLoader.openStream(0);
            if (TextUtils.font != null) {
                stream.close();
                return;
            }
            TextUtils.font = new BitmapFont();
            try {
                TextUtils.font.load(stream);
            } catch (IOException e) {
                e.printStackTrace();
                stream.close();
                return;
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on screen 4. Otherwise it clears held keys once the world exists, resumes sound
     * and flushes drawing.
     */
    public static void releaseScreen() {
        if (screenId == 4) {
            return;
        }
        if (world != null) {
            GameplayScreen.clearKeyState();
        }
        SoundPlayer.showNotify();
        Draw.reset();
    }

    /**
     * Clears held keys once the world exists and pauses sound, without flushing.
     */
    public static void releaseCache() {
        if (world != null) {
            GameplayScreen.clearKeyState();
        }
        SoundPlayer.hideNotify();
    }

    /**
     * Turns key codes into small indexes. Characters '0'..'9' give 0..9, so '5' gives 5.
     * Codes -1..-7 give 12..18 by a fixed table, '*' gives 10, '#' gives 11, and
     * anything else gives -1.
     */
    public static int keyToDigit(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case -7:
                return 13;
            case -6:
                return 12;
            case -5:
                return 14;
            case -4:
                return 16;
            case -3:
                return 15;
            case -2:
                return 18;
            case -1:
                return 17;
            case Canvas.KEY_POUND:
                return 11;
            case Canvas.KEY_STAR:
                return 10;
            default:
                return -1;
        }
    }

    /**
     * Applies the pending screen at most once per request: it flushes, stores previousScreen and
     * clears the pending slot before any setup. The setup then runs in fixed order: leaving
     * actions, setup for the text screens, setup for the game screens, then the HUD, text renderer
     * and dialog refreshes.
     */
    public final void processScreenChange() {
        if (pendingScreen < 0) {
            return;
        }
        Draw.reset();
        previousScreen = screenId;
        screenId = pendingScreen;
        pendingScreen = -1;
        // The not-ready path has already switched screenId, so a skipped setup still changes the
        // screen; it only leaves out the resets and refreshes.
        if (!ready) {
            ready = true;
            return;
        }
        transitionTimer = 0;
        this.hud.reset();
        textRenderer.onExit();
        // Leaving the intro screen 0 stops all sound before the new screen starts its own.
        switch (previousScreen) {
            case 0:
                SoundPlayer.stopAll();
                break;
            default:
                break;
        }
        // Setup for screens 119..125: it lazily creates the text model and painter and loads the
        // text each of those screens shows.
        switch (screenId) {
            case 2:
                this.exitPending = false;
                this.logoImage = null;
                break;
            case 119:
                if (this.textPanel == null) {
                    this.textPanel = new TextModel();
                }
                if (this.panelBackground == null) {
                    this.panelBackground = new TextPainter();
                }
                this.textPanel.setDefaultColor(0);
                this.textPanel.setText(this.purchaseText);
                this.textPanel.wrapToSize(340, 600);
                this.textPanel.setMaxRows(8);
                break;
            case 120:
                if (this.textPanel == null) {
                    this.textPanel = new TextModel();
                }
                this.textPanel.setDefaultColor(16777215);
                this.textPanel.setText(((SmsSession) null).getText());
                this.textPanel.wrapToSize(340, 600);
                this.textPanel.setMaxRows(8);
                break;
            case 121:
                ((SmsSession) null).open();
                ((SmsSession) null).addParam("sender", "202");
                ((SmsSession) null).addParam("cpId", "YOUR_CP_ID");
                ((SmsSession) null).addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
                ((SmsSession) null).addParam("fid", "1000");
                ((SmsSession) null).addParam("key", STA.instance.getAppProperty("key"));
                ((SmsSession) null).send();
                // Restarts the dot animation that screen 121 draws.
                this.idleTicks = 0;
                break;
            case 122:
                SoundPlayer.stopAll();
                if (this.textPanel == null) {
                    this.textPanel = new TextModel();
                }
                if (this.panelBackground == null) {
                    this.panelBackground = new TextPainter();
                }
                this.textPanel.setDefaultColor(16777215);
                this.textPanel.setText(this.trialEndText);
                this.textPanel.wrapToSize(340, 600);
                this.textPanel.setMaxRows(8);
                break;
            case 123:
                SoundPlayer.stopAll();
                // The image is loaded only once; on failure it stays null and screen 123 draws
                // without it.
                if (this.logoImage == null) {
                    try {
                        this.logoImage = Image.createImage("/logo2/last.png");
                    } catch (Exception e) {
                    }
                }
                break;
            case 124:
                SoundPlayer.stopAll();
                break;
            case 125:
                Draw.setPauseEnabled(false);
                SoundPlayer.stopAll();
                this.openPromoUrl();
                break;
            default:
                break;
        }
        // Cleared on every change; only handleSoftKey kinds 1 and 2 set it again, so MessageBox
        // stays hidden on screen 203 until one of them runs.
        panelVisible = false;
        switch (screenId) {
            // Entering the intro screen 0 reloads every table and the saved progress and restores
            // the saved side before resetting the player's speed and sub-kind.
            case 0:
                this.loadStageTables();
                this.setPlayerSide(Draw.loadInt(2097, 0));
                GameplayScreen.player.setKind(this.getSelected() == 0 ? 2 : 1);
                GameplayScreen.player.setSpeed(0);
                GameplayScreen.player.setSubKind(0);
                SoundPlayer.playLoop(21);
                Flags.load(3);
                break;
            case 7:
                this.splash.loadImages();
                break;
            // Screen 8 shows the attract boards; it forces side 1 and puts the player at 180,484
            // before setupLevelBoard builds the board for the current introIndex.
            case 8:
                SoundPlayer.playLoop(21);
                this.setPlayerSide(1);
                GameplayScreen.player.setFrame(0);
                GameplayScreen.player.setPosition(180, 484);
                this.setupLevelBoard();
                break;
            default:
                break;
        }
        // These refreshes run after both setup switches so that they see the new screen's state;
        // the dialog is refreshed only once load phase 0 has created it.
        this.hud.prepare();
        textRenderer.onEnter();
        if (dialog != null) {
            dialog.update();
        }
    }

    /**
     * Defers the change until the next processScreenChange, which is why paint code can request a
     * screen in the middle of a frame without tearing down what it is drawing.
     */
    public final void setScreen(int screen) {
        ready = true;
        pendingScreen = screen;
    }

    /**
     * Draws the left label at x 6, y 615 anchored TOP|LEFT. It then calls drawRegion with
     * code -6, the same code paintScreen tests in Draw.keyCode for the left action, over an 80 by
     * 25 box at 0,615.
     */
    private static void drawLeftSoftKey(String name, int color) {
        Draw.graphics.setColor(color);
        Draw.graphics.drawString(name, 6, 615, Graphics.TOP | Graphics.LEFT);
        Draw.addTouchArea(-6, 0, 615, 80, 25);
    }

    /**
     * Mirror of drawLeftSoftKey: the label is anchored TOP|RIGHT at x 354, and the region
     * uses code -7 at 280,615.
     */
    private static void drawRightSoftKey(String name, int color) {
        Draw.graphics.setColor(color);
        Draw.graphics.drawString(name, 354, 615, Graphics.TOP | Graphics.RIGHT);
        Draw.addTouchArea(-7, 280, 615, 80, 25);
    }

    // Maps letter keys of QWERTY devices to the matching keypad codes.
    private static int mapKeyCode(int code) {
        // For example 103 becomes 53, the '5' code that several screens accept as confirm; codes
        // not listed pass through unchanged.
        switch (code) {
            case 98:
                return 56;
            case 102:
                return 52;
            case 103:
                return 53;
            case 104:
                return 54;
            case 106:
                return 35;
            case 109:
                return 48;
            case 110:
                return 57;
            case 114:
                return 49;
            case 116:
                return 50;
            case 117:
                return 42;
            case 118:
                return 55;
            case 121:
                return 51;
            default:
                return code;
        }
    }

    /**
     * Draws one frame. The service screens 119..125 run first, then the game screens 0, 6, 7 and
     * 8, then the HUD and text renderer, touch regions, the dialog or handleSoftKey, popups, the
     * message box, and finally the dialog banners. Any screen request made here only takes effect
     * at the next processScreenChange.
     */
    public final void paintScreen(Graphics g) {
        // Both keys are remapped before any switch reads them, so letter keys reach the same cases
        // as keypad digits.
        Draw.keyCode = mapKeyCode(Draw.keyCode);
        Draw.keyHeld = mapKeyCode(Draw.keyHeld);
        ++animTick;
        frameStarted = true;
        switch (screenId) {
            // Screen 119: -7 goes to screen 122; -6 turns the pause screen off (Draw.setPauseEnabled(false))
            // and goes to screen 121.
            case 119:
                g.setColor(15265527);
                g.fillRect(0, 0, 360, 640);
                this.panelBackground.drawLines(this.textPanel, 5, 10, Graphics.TOP | Graphics.LEFT);
                drawLeftSoftKey("\u786e\u8ba4", 0);
                drawRightSoftKey("\u8fd4\u56de", 0);
                switch (Draw.keyCode) {
                    case -7:
                        this.setScreen(122);
                        break;
                    case -6:
                        Draw.setPauseEnabled(false);
                        this.setScreen(121);
                        break;
                    default:
                        break;
                }
                break;
            // Screen 120: when SmsSession.succeeded is set, confirm keys (-6, -5 or '5') leave for
            // screen 2 if resultCode is 2, or otherwise for gameplay screen 6 with world mode 1,
            // dropping the text model. When it isn't set, the same keys go to screen 122 and -7
            // goes to screen 2.
            case 120:
                g.setColor(0);
                g.fillRect(0, 0, 360, 640);
                this.panelBackground.drawLines(this.textPanel, 5, 10, Graphics.TOP | Graphics.LEFT);
                if (SmsSession.succeeded) {
                    drawLeftSoftKey("\u7ee7\u7eed", 16777215);
                } else {
                    drawLeftSoftKey("\u91cd\u8bd5", 16777215);
                    drawRightSoftKey("\u8fd4\u56de", 16777215);
                }
                switch (Draw.keyCode) {
                    case -7:
                        if (!SmsSession.succeeded) {
                            this.setScreen(2);
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (SmsSession.succeeded) {
                            if (resultCode == 2) {
                                this.setScreen(2);
                            } else {
                                this.setScreen(6);
                                world.requestMode(1);
                            }
                            this.textPanel = null;
                            break;
                        }
                        this.setScreen(122);
                        break;
                    default:
                        break;
                }
                break;
            // Screen 121 shows a waiting line with idleTicks / 5 dots, spaced 8 pixels apart from
            // x 163. For example, idleTicks 17 draws 3 dots at 163, 171 and 179, and the count
            // goes back to none when idleTicks wraps to 0.
            case 121: {
                g.setColor(0);
                g.fillRect(0, 0, 360, 640);
                g.setColor(16777215);
                int lineHeight = Draw.fontHeight;
                int textY = 320 - lineHeight;
                g.drawString("\u6fc0\u6d3b\u4e2d", 180, textY, Graphics.TOP | Graphics.HCENTER);
                ++this.idleTicks;
                this.idleTicks %= 30;
                for (int i = 0; i < this.idleTicks / 5; ++i) {
                    g.fillRect(163 + (i << 3), textY + lineHeight + 5, 2, 2);
                }
                break;
            }
            // Screen 122: -7 goes to screen 2; -6 returns to screen 119.
            case 122:
                g.setColor(0);
                g.fillRect(0, 0, 360, 640);
                this.panelBackground.drawLines(this.textPanel, 5, 10, Graphics.TOP | Graphics.LEFT);
                drawLeftSoftKey("\u786e\u8ba4", 16777215);
                drawRightSoftKey("\u8fd4\u56de", 16777215);
                switch (Draw.keyCode) {
                    case -7:
                        this.setScreen(2);
                        break;
                    case -6:
                        this.setScreen(119);
                        break;
                    default:
                        break;
                }
                break;
            // Screen 123: -7 exits the game at once. -6 works only when PlayerData.enabled is
            // set, and the left label is drawn only then; it marks exitPending and moves on to
            // screen 125.
            case 123: {
                g.setColor(0);
                g.fillRect(0, 0, 360, 640);
                if (this.logoImage != null) {
                    g.drawImage(this.logoImage, 180, 0, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(16777215);
                String moreTitle = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f";
                String moreChannel = "\u5c3d\u5728\u6e38\u620f\u9891\u9053";
                g.drawString("wap.portal.example", 180, 318, Graphics.TOP | Graphics.HCENTER);
                g.drawString(moreChannel, 180, 284, Graphics.TOP | Graphics.HCENTER);
                g.drawString(moreTitle, 180, 260, Graphics.TOP | Graphics.HCENTER);
                if (PlayerData.enabled) {
                    drawLeftSoftKey("\u786e\u8ba4", 16777215);
                }
                drawRightSoftKey("\u9000\u51fa", 16777215);
                switch (Draw.keyCode) {
                    case -7:
                        Draw.stop();
                        break;
                    case -6:
                        if (PlayerData.enabled) {
                            this.exitPending = true;
                            this.setScreen(125);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // Screen 124: -7 goes to screen 2; -6, -5 or '5' goes to screen 123.
            case 124:
                g.setColor(0);
                g.fillRect(0, 0, 360, 640);
                g.setColor(16777215);
                g.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", 180, 308, Graphics.TOP | Graphics.HCENTER);
                drawLeftSoftKey("\u662f", 16777215);
                drawRightSoftKey("\u5426", 16777215);
                switch (Draw.keyCode) {
                    case -7:
                        this.setScreen(2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.setScreen(123);
                        break;
                    default:
                        break;
                }
                break;
            // Screen 125 registers one full-screen region with code 48. Any Draw.keyCode other than
            // 268435455 locks input again and returns to screen 2. Once openPromoUrl has set
            // exiting, nothing is drawn.
            case 125:
                if (!this.exiting) {
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 640);
                    g.setColor(16777215);
                    g.drawString("\u70b9\u51fb\u5c4f\u5e55\u8fd4\u56de", 180, 320, Graphics.TOP | Graphics.HCENTER);
                    Draw.addTouchArea(48, 0, 0, 360, 640);
                    if (Draw.keyCode != 268435455) {
                        Draw.setPauseEnabled(true);
                        this.setScreen(2);
                    }
                }
                break;
            default:
                break;
        }
        switch (screenId) {
            case 0: {
                // Before tick 79 keys are ignored; from then on any Draw.keyCode other than
                // 268435455 ends the intro, and the title fade starts in the same frame.
                if (introTick >= 79 && Draw.keyCode != 268435455) {
                    introDone = true;
                }
                if (introDone) {
                    drawTitleFrame(fadeStep);
                } else {
                    // Past tick 79 the sprite loops over frames 74..79: tick 85 gives 74 + 85 % 6
                    // = 75. The frame is then offset by 197 into the sprite sheet.
                    int frame = introTick;
                    if (frame >= 79) {
                        frame = 74 + frame % 6;
                    }
                    Audio.renderer.setFrame(frame + 197);
                    Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                    int alpha = 0;
                    // Dark overlay strength by tick. Ticks 0..25 give 100 - 4 * min(tick, 9),
                    // floored at 70, so tick 5 gives 80 and ticks 8 and up give 70. Ticks 44..47
                    // give 0, 30, 60 and 90; ticks 48..51 give 90, 80, 70 and 60. Any other tick
                    // draws no overlay.
                    if (introTick < 26) {
                        alpha = 100 - ((introTick < 9 ? introTick : 9) << 2);
                        if (alpha < 70) {
                            alpha = 70;
                        }
                    } else if (introTick >= 44 && introTick <= 47) {
                        alpha = 30 * (introTick - 44);
                    } else if (introTick == 47) {
                        alpha = 100;
                    } else if (introTick > 47 && introTick < 52) {
                        alpha = 100 - (introTick - 47) * 10;
                    }
                    if (alpha > 0) {
                        // During ticks 1..25 the dark area shrinks from the bottom by 27 pixels
                        // per tick. A row of image frames is tiled across its lower edge, 360 /
                        // width + 1 copies, so the row always reaches the right side.
                        if (introTick >= 1 && introTick < 26) {
                            ImageDraw.fillAlpha(0, 0, 360, 640 - 27 * (introTick - 1), 0, alpha);
                            int width = Flags.getGroup(3).get(38).getWidth();
                            for (int i = 0; i < 360 / width + 1; ++i) {
                                Draw.graphics.drawImage(Flags.getGroup(3).current, width * i, 640 - 27 * (introTick - 1), Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            ImageDraw.fillAlpha(0, 0, 360, 640, 0, alpha);
                        }
                    }
                    Audio.renderer.drawShadow(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                    // Black bars at the top (115 px) and bottom (120 px) stay until tick 47.
                    if (introTick < 47) {
                        ImageDraw.fillAlpha(0, 0, 360, 115, 0, 100);
                        ImageDraw.fillAlpha(0, 520, 360, 120, 0, 100);
                    }
                    // After tick 79 the frame 18 prompt blinks, shown for 4 frames out of every 7.
                    if (introTick >= 79 && introTick % 7 < 4) {
                        Draw.graphics.drawImage(Flags.getGroup(3).get(18), 180, 560, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                // The fade counts up once per frame. When the increment passes 8, the counter is
                // clamped at 8 and screen 85 is requested, so drawTitleFrame never goes past frame
                // 785.
                if (introDone) {
                    if (++fadeStep > 8) {
                        fadeStep = 8;
                        this.setScreen(85);
                    }
                    break;
                }
                ++timer;
                ++introTick;
                break;
            }
            // Gameplay runs in a fixed order each frame: apply a pending mode, read input, update,
            // then render, so rendering always shows the state after this frame's update.
            case 6:
                world.applyPendingMode();
                world.handleInput();
                world.update();
                world.render();
                break;
            case 7:
                this.splash.render(g);
                break;
            case 8: {
                // On screen 8 the '0' key jumps to the intro screen 0; the full-screen touch
                // region below uses the same code.
                switch (Draw.keyCode) {
                    case Canvas.KEY_NUM0:
                        this.setScreen(0);
                        break;
                    default:
                        break;
                }
                world.drawPlaying();
                int alpha = 0;
                switch (blinkFrame) {
                    case 0:
                    case 9:
                        alpha = 20;
                        break;
                    case 1:
                    case 8:
                        alpha = 40;
                        break;
                    case 2:
                    case 7:
                        alpha = 60;
                        break;
                    case 3:
                    case 6:
                        alpha = 80;
                        break;
                    case 4:
                    case 5:
                        alpha = 100;
                        break;
                    default:
                        break;
                }
                // The white flash is drawn over the board, and black bands then cover the top 48
                // and bottom 96 pixels, where the caption and skip prompt sit.
                if (blinkOn) {
                    ImageDraw.fillAlpha(0, 0, 360, 640, 16777215, alpha);
                }
                ImageDraw.fillAlpha(0, 0, 360, 48, 0, 100);
                ImageDraw.fillAlpha(0, 544, 360, 96, 0, 100);
                if (introIndex < introTexts.length) {
                    GameScreen.drawTextShort(Draw.graphics, introTexts[introIndex], 180, 554,
                            Graphics.TOP | Graphics.HCENTER, 16777215, 0, false);
                }
                if (animTick % 7 < 4) {
                    GameScreen.drawTextShort(Draw.graphics, "\u70b9\u51fb\u5c4f\u5e55\u8df3\u8fc7", 180, 630,
                            Graphics.BOTTOM | Graphics.HCENTER, 16711680, 16777215, false);
                }
                world.updateFrame();
                // A flash lasts 10 frames. The board switches at blinkFrame 5, one of the two
                // frames at alpha 100, so the change happens while the screen is fully white.
                if (blinkOn) {
                    if (++blinkFrame >= 10) {
                        blinkOn = false;
                        blinkFrame = 0;
                    }
                    if (blinkFrame == 5) {
                        ++introIndex;
                        this.setupLevelBoard();
                    }
                    break;
                }
                // Outside a flash, a new flash starts every 50 frames.
                if (++blinkTimer >= 50) {
                    blinkOn = true;
                    blinkTimer = 0;
                }
                break;
            }
            default:
                break;
        }
        this.hud.update();
        textRenderer.paint(g);
        // Screen 5 gets no touch region; screens 0 and 8 register the whole screen under code 48.
        boolean noTouchArea = false;
        switch (screenId) {
            case 5:
                noTouchArea = true;
                break;
            default:
                break;
        }
        if (!noTouchArea) {
            switch (screenId) {
                case 0:
                    Draw.addTouchArea(48, 0, 0, 360, 640);
                    break;
                case 8:
                    Draw.addTouchArea(48, 0, 0, 360, 640);
                    break;
                default:
                    break;
            }
        }
        // On the dialog screen 203 the dialog is not painted. handleSoftKey draws the overlay
        // chosen by dialog.itemIndex instead.
        if (dialog != null) {
            switch (screenId) {
                case 203:
                    this.handleSoftKey(dialog.itemIndex);
                    break;
                default:
                    dialog.paint();
                    break;
            }
        }
        Popup.draw(g);
        // On screen 203 the message box is shown only while panelVisible is set.
        boolean showMessages = true;
        if (keepResources()) {
            showMessages = panelVisible;
        }
        if (showMessages) {
            MessageBox.render(g);
        }
        // Banner labels and touch regions follow dialog.messageType: types 1 and 10 get a single
        // right-hand region, type 11 two regions, type 12 the left one. dialogPending is then
        // cleared whatever the type.
        if (dialog != null) {
            if (dialogPending) {
                switch (dialog.messageType) {
                    case 1:
                    case 10:
                        GameScreen.scrollClouds(dialog.itemIndex != 0);
                        GameScreen.drawWrappedText("\u8fd4\u56de", 360, 640, 40, 16777215, true);
                        Draw.addTouchArea(-7, 312, 616, 48, 24);
                        break;
                    case 11:
                        GameScreen.drawTitleBanner(Draw.graphics, "\u91cd\u8bd5");
                        GameScreen.drawTitleBannerRight(Draw.graphics, "\u8fd4\u56de");
                        Draw.addTouchArea(-6, 0, 616, 48, 24);
                        Draw.addTouchArea(-7, 312, 616, 48, 24);
                        break;
                    case 12:
                        GameScreen.drawTitleBanner(Draw.graphics, "\u786e\u5b9a");
                        Draw.addTouchArea(-6, 0, 616, 48, 24);
                        break;
                    default:
                        break;
                }
            }
            dialogPending = false;
        }
    }

    /**
     * Builds the attract board for introIndex: a music track, a background type and a player
     * sub-kind. Index 4 requests the intro screen instead, and other values change nothing before
     * the world steps.
     */
    private void setupLevelBoard() {
        Music.releaseActors(true);
        Music.releaseActors(false);
        Music.releaseEffects(false);
        Music.forceLoop = true;
        switch (introIndex) {
            case 0:
                Music.currentTrack = 8;
                GameplayScreen.bgType = 0;
                GameplayScreen.player.setSubKind(1);
                break;
            case 1:
                Music.currentTrack = 18;
                GameplayScreen.bgType = 2;
                GameplayScreen.player.setSubKind(3);
                break;
            case 2:
                Music.currentTrack = 14;
                GameplayScreen.bgType = 6;
                GameplayScreen.player.setSubKind(6);
                break;
            case 3:
                Music.currentTrack = 21;
                GameplayScreen.bgType = 3;
                GameplayScreen.player.setSubKind(3);
                GameplayScreen.player.setSubKind(6);
                break;
            case 4:
                this.setScreen(0);
                break;
            default:
                break;
        }
        // Steps the world 40 times before returning, so the first frame drawn after the switch
        // already shows the board 40 updates in.
        for (int i = 0; i < 40; ++i) {
            world.updateFrame();
        }
    }

    /**
     * Confirm handler chosen by dialog.messageType. Types 1 and 10 move on to message 5, type 11
     * to message 1, and type 12 runs onMenuAction as confirmed with dialog.itemIndex, then sets
     * the type to -1 so that it can't fire again.
     */
    public final void openMenu() {
        switch (dialog.messageType) {
            case 1:
            case 10:
                dialog.showMessage(5, dialog.itemIndex);
                return;
            case 11:
                dialog.showMessage(1, dialog.itemIndex);
                break;
            case 12:
                this.onMenuAction(true, dialog.itemIndex);
                dialog.messageType = -1;
                return;
            default:
                break;
        }
    }

    /**
     * Cancel handler: types 1, 10 and 11 close the dialog. Type 12 takes the same path as confirm,
     * calling onMenuAction with true and clearing the type.
     */
    public final void dismiss() {
        switch (dialog.messageType) {
            case 1:
            case 10:
                dialog.finishDialog();
                return;
            case 11:
                dialog.finishDialog();
                break;
            case 12:
                this.onMenuAction(true, dialog.itemIndex);
                dialog.messageType = -1;
                return;
            default:
                break;
        }
    }

    /**
     * Draws title frame 777 + step centered on the screen.
     */
    public static void drawTitleFrame(int step) {
        Audio.renderer.setFrame(step + 777);
        Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
    }

    /**
     * When SmsSession.succeeded is set, it stores state 17 under id 1 and commits before locking
     * input and moving to screen 120.
     */
    public final void onPurchaseAccepted() {
        if (SmsSession.succeeded) {
            Draw.setFlag((byte) 1, 17);
            Draw.commit();
        }
        Draw.setPauseEnabled(true);
        this.setScreen(120);
    }

    /**
     * Starts a platform request and ignores any failure. When exitPending is set it marks exiting
     * and ends the application, which stops screen 125 from drawing its prompt.
     */
    private void openPromoUrl() {
        this.exiting = false;
        try {
            STA.instance.platformRequest("http://wap.portal.example/gamecms/go/jpgd");
        } catch (Exception e) {
        }
        if (this.exitPending) {
            this.exiting = true;
            STA.instance.notifyDestroyed();
        }
    }

    /**
     * Loads only stream 7 of the raw archive into ItemTable and releases the loader even when the
     * load failed.
     */
    public static void loadRawData() {
        Resource loader = Resource.load("raw", 0);
        try {
            ItemTable.load(loader.openStream(7));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loader.release(true);
    }

    /**
     * Parses raw streams 1, 3, 4, 5 and 6 as lines of '|' separated fields into ItemTable's
     * parallel arrays, then hands stream 7 to ItemTable.load. A bad line stops only its own table,
     * leaving the remaining entries at their defaults. A failure to open a stream skips every
     * later table, since only the outer catch covers it.
     */
    private void loadStageTables() {
        Resource loader = Resource.load("raw", 0);
        try {
            DataInputStream in = loader.openStream(1);
            try {
                TextLines lines = new TextLines();
                lines.load(in);
                in.close();
                int count = lines.lineCount;
                ItemTable.levelData = new byte[count];
                ItemTable.names = new String[count];
                ItemTable.descriptions = new String[count];
                ItemTable.flags = new byte[count];
                ItemTable.shortValues = new short[count];
                for (int i = 0; i < count; ++i) {
                    String[] parts = TextLines.split(lines.getLine(i), "|");
                    ItemTable.levelData[i] = Byte.parseByte(parts[0]);
                    ItemTable.names[i] = parts[1];
                    ItemTable.descriptions[i] = parts[2];
                    ItemTable.flags[i] = Byte.parseByte(parts[3]);
                    ItemTable.shortValues[i] = Short.parseShort(parts[4]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DataInputStream heroIn = loader.openStream(3);
            try {
                TextLines lines = new TextLines();
                lines.load(heroIn);
                heroIn.close();
                int count = lines.lineCount;
                ItemTable.heroTypes = new byte[count];
                ItemTable.heroGrades = new byte[count];
                ItemTable.heroNames = new String[count];
                ItemTable.heroCosts = new byte[count];
                ItemTable.heroDescs = new String[count];
                ItemTable.heroLevels = new byte[count];
                // Hero fields: type, grade, name, cost, description, level; the byte fields must
                // fit in -128..127 or Byte.parseByte throws and the table stops there.
                for (int i = 0; i < count; ++i) {
                    String[] parts = TextLines.split(lines.getLine(i), "|");
                    ItemTable.heroTypes[i] = Byte.parseByte(parts[0]);
                    ItemTable.heroGrades[i] = Byte.parseByte(parts[1]);
                    ItemTable.heroNames[i] = parts[2];
                    ItemTable.heroCosts[i] = Byte.parseByte(parts[3]);
                    ItemTable.heroDescs[i] = parts[4];
                    ItemTable.heroLevels[i] = Byte.parseByte(parts[5]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DataInputStream unitIn = loader.openStream(4);
            try {
                TextLines lines = new TextLines();
                lines.load(unitIn);
                unitIn.close();
                int count = lines.lineCount;
                ItemTable.unlockIds = new byte[count];
                ItemTable.unitNames = new String[count];
                ItemTable.unitKinds = new byte[count];
                ItemTable.unitDescs = new String[count];
                ItemTable.codes = new short[count];
                ItemTable.timeLimits = new byte[count];
                ItemTable.rowCounts = new byte[count];
                ItemTable.colCounts = new byte[count];
                ItemTable.shotCounts = new byte[count];
                ItemTable.bonuses = new byte[count];
                ItemTable.unitGrades = new byte[count];
                ItemTable.titles = new String[count];
                ItemTable.unitIntros = new String[count];
                ItemTable.unitSkills = new String[count];
                ItemTable.unitNotes = new String[count];
                // Unit rows need 15 fields; a shorter line throws ArrayIndexOutOfBoundsException
                // and ends this table at that row.
                for (int i = 0; i < count; ++i) {
                    String[] parts = TextLines.split(lines.getLine(i), "|");
                    ItemTable.unlockIds[i] = Byte.parseByte(parts[0]);
                    ItemTable.unitNames[i] = parts[1];
                    ItemTable.unitKinds[i] = Byte.parseByte(parts[2]);
                    ItemTable.unitDescs[i] = parts[3];
                    ItemTable.codes[i] = Short.parseShort(parts[4]);
                    ItemTable.timeLimits[i] = Byte.parseByte(parts[5]);
                    ItemTable.rowCounts[i] = Byte.parseByte(parts[6]);
                    ItemTable.colCounts[i] = Byte.parseByte(parts[7]);
                    ItemTable.shotCounts[i] = Byte.parseByte(parts[8]);
                    ItemTable.bonuses[i] = Byte.parseByte(parts[9]);
                    ItemTable.unitGrades[i] = Byte.parseByte(parts[10]);
                    ItemTable.titles[i] = parts[11];
                    ItemTable.unitIntros[i] = parts[12];
                    ItemTable.unitSkills[i] = parts[13];
                    ItemTable.unitNotes[i] = parts[14];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DataInputStream skillIn = loader.openStream(5);
            try {
                TextLines lines = new TextLines();
                lines.load(skillIn);
                skillIn.close();
                int count = lines.lineCount;
                ItemTable.skillTypes = new byte[count];
                ItemTable.skillNames = new String[count];
                for (int i = 0; i < count; ++i) {
                    String[] parts = TextLines.split(lines.getLine(i), "|");
                    ItemTable.skillTypes[i] = Byte.parseByte(parts[0]);
                    ItemTable.skillNames[i] = parts[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DataInputStream achIn = loader.openStream(6);
            try {
                TextLines lines = new TextLines();
                lines.load(achIn);
                achIn.close();
                int count = lines.lineCount;
                ItemTable.achTypes = new byte[count];
                ItemTable.achNames = new String[count];
                for (int i = 0; i < count; ++i) {
                    String[] parts = TextLines.split(lines.getLine(i), "|");
                    ItemTable.achTypes[i] = Byte.parseByte(parts[0]);
                    ItemTable.achNames[i] = parts[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ItemTable.load(loader.openStream(7));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loader.release(true);

        // Fresh defaults first. Achievements, missions and heroes get ids counting from 1, the
        // track starts at level 1, stage 0 counts as cleared, all upgrades are 1, and part 0 is
        // unlocked on both sides. A saved game then overwrites these.
        Audio.mode = 0;
        this.achievements = new Achievement[Achievement.count];
        for (int i = 0; i < this.achievements.length; ++i) {
            this.achievements[i] = new Achievement(i + 1);
        }
        this.unlockedIds = new int[10];
        for (int i = 0; i < this.unlockedIds.length; ++i) {
            this.unlockedIds[i] = 0;
        }
        this.places = new Mission[Mission.count];
        for (int i = 0; i < this.places.length; ++i) {
            this.places[i] = new Mission(i + 1);
        }
        heroes = new LevelInfo[LevelInfo.count];
        for (int i = 0; i < heroes.length; ++i) {
            heroes[i] = new LevelInfo(i + 1);
        }
        this.track = new Level(1);
        this.choices = new boolean[2];
        this.levels = new int[2];
        this.speedLevels = new int[2];
        this.extraLives = new int[2];
        this.primaryUpgrades = new byte[2][3];
        this.secondaryUpgrades = new byte[2][3];
        this.stageCleared = new boolean[2];
        this.stageCleared[0] = true;
        for (int i = 0; i < 2; ++i) {
            this.speedLevels[i] = 0;
            this.primaryUpgrades[i][0] = 1;
            this.primaryUpgrades[i][1] = 1;
            this.primaryUpgrades[i][2] = 1;
            this.secondaryUpgrades[i][0] = 1;
            this.secondaryUpgrades[i][1] = 1;
            this.secondaryUpgrades[i][2] = 1;
        }
        this.unlockedParts = new boolean[2][5];
        for (int i = 0; i < 2; ++i) {
            this.unlockedParts[i][0] = true;
        }

        newGame = Draw.loadInt(1, 0) == 0;
        // Slot 1 is non-zero only after saveProgress has run, so a first run keeps the defaults
        // above.
        if (Draw.loadInt(1, 0) != 0) {
            GameScreen.gameCleared = Draw.loadInt(2449, 0) == 1;
            GameplayScreen.selectedSlot = Draw.loadInt(2468, 0);
            for (int i = 0; i < GameScreen.slotDone.length; ++i) {
                // slotDone is stored inverted: 0 in the save means done.
                GameScreen.slotDone[i] = Draw.loadInt(81, i) == 0;
            }
            for (int i = 0; i < this.achievements.length; ++i) {
                this.achievements[i].setAchieved(Draw.loadInt(161, i) == 1);
            }
            for (int i = 0; i < this.places.length; ++i) {
                this.places[i].setDone(Draw.loadInt(481, i) == 1);
            }
            for (int i = 0; i < heroes.length; ++i) {
                heroes[i].setCleared(Draw.loadInt(561, i) == 1);
            }
            for (int i = 0; i < heroes.length; ++i) {
                heroes[i].setUnlocked(Draw.loadInt(961, i) == 1);
            }
            this.track = null;
            // The track is rebuilt from the saved level value, which replaces the default level 1
            // object.
            this.track = new Level(Draw.loadInt(1361, 0));
            this.track.setStatus(Draw.loadInt(1377, 0));
            System.out.println(
                    new StringBuffer().append("Read : mission id = ").append(this.track.getValue()).toString());
            Music.score = Draw.loadInt(1396, 0);
            accuracy = Draw.loadInt(1460, 0);
            this.hitCount = Draw.loadInt(1524, 0);
            Audio.levelNo = Draw.loadInt(1588, 0);
            for (int i = 0; i < this.levels.length; ++i) {
                this.levels[i] = Draw.loadInt(1649, i);
            }
            for (int i = 0; i < this.unlockedParts.length; ++i) {
                for (int j = 0; j < this.unlockedParts[i].length; ++j) {
                    // Two-dimensional values are flattened as i * rowLength + j; with 5 parts per
                    // side, side 1 part 2 uses index 7 under slot 1681.
                    this.unlockedParts[i][j] = Draw.loadInt(1681, i * this.unlockedParts[i].length + j) == 1;
                }
            }
            for (int i = 0; i < this.speedLevels.length; ++i) {
                this.speedLevels[i] = Draw.loadInt(1841, i);
            }
            for (int i = 0; i < this.extraLives.length; ++i) {
                this.extraLives[i] = Draw.loadInt(1873, i);
            }
            for (int i = 0; i < this.primaryUpgrades.length; ++i) {
                for (int j = 0; j < this.primaryUpgrades[i].length; ++j) {
                    // With 3 slots per side, side 1 slot 0 sits at index 3 under slot 1905.
                    this.primaryUpgrades[i][j] =
                            (byte) Draw.loadInt(1905, i * this.primaryUpgrades[i].length + j);
                }
            }
            for (int i = 0; i < this.secondaryUpgrades.length; ++i) {
                for (int j = 0; j < this.secondaryUpgrades[i].length; ++j) {
                    this.secondaryUpgrades[i][j] =
                            (byte) Draw.loadInt(2001, i * this.secondaryUpgrades[i].length + j);
                }
            }
            this.setPlayerSide(Draw.loadInt(2097, 0));
            for (int i = 0; i < this.stageCleared.length; ++i) {
                this.stageCleared[i] = Draw.loadInt(2113, i) == 1;
            }
            for (int i = 0; i < this.choices.length; ++i) {
                this.choices[i] = Draw.loadInt(2145, i) == 1;
            }
            for (int i = 0; i < GameScreen.flags.length; ++i) {
                GameScreen.flags[i] = (byte) Draw.loadInt(2177, i);
            }
            GameScreen.lockState = (byte) Draw.loadInt(2241, 0);
            Audio.mode = Draw.loadInt(2257, 0);
            Audio.bonusCount = Draw.loadInt(2321, 0);
            Audio.killCount = Draw.loadInt(2388, 0);
            // Reward sums depend on the restored achievement flags, so they are rebuilt last.
            this.computeRewards();
        }
    }

    /**
     * Writes every progress value to the same slots the load path reads, then commits once. Slot 1
     * is set to 1 to mark that a save exists, which hasSave and loadStageTables test. Nothing is
     * written while saveRequested is true.
     */
    public final void saveProgress() {
        if (saveRequested) {
            return;
        }
        Draw.saveInt(1, 1, 0);
        newGame = false;
        Draw.saveInt(GameScreen.gameCleared ? 1 : 0, 2449, 0);
        Draw.saveInt(GameplayScreen.selectedSlot, 2468, 0);
        for (int i = 0; i < GameScreen.slotDone.length; ++i) {
            // Written inverted to match the load path: done is stored as 0.
            Draw.saveInt(GameScreen.slotDone[i] ? 0 : 1, 81, i);
        }
        for (int i = 0; i < this.achievements.length; ++i) {
            Draw.saveInt(this.achievements[i].isAchieved() ? 1 : 0, 161, i);
        }
        for (int i = 0; i < this.places.length; ++i) {
            Draw.saveInt(this.places[i].isDone() ? 1 : 0, 481, i);
        }
        for (int i = 0; i < heroes.length; ++i) {
            Draw.saveInt(heroes[i].isCleared() ? 1 : 0, 561, i);
        }
        for (int i = 0; i < heroes.length; ++i) {
            Draw.saveInt(heroes[i].isUnlocked() ? 1 : 0, 961, i);
        }
        Draw.saveInt(this.track.getValue(), 1361, 0);
        Draw.saveInt(this.track.getStatus(), 1377, 0);
        Draw.saveInt(Music.score, 1396, 0);
        Draw.saveInt(accuracy, 1460, 0);
        Draw.saveInt(this.hitCount, 1524, 0);
        Draw.saveInt(Audio.levelNo, 1588, 0);
        for (int i = 0; i < this.levels.length; ++i) {
            Draw.saveInt(this.levels[i], 1649, i);
        }
        for (int i = 0; i < this.unlockedParts.length; ++i) {
            for (int j = 0; j < this.unlockedParts[i].length; ++j) {
                Draw.saveInt(this.unlockedParts[i][j] ? 1 : 0, 1681, i * this.unlockedParts[i].length + j);
            }
        }
        for (int i = 0; i < this.speedLevels.length; ++i) {
            Draw.saveInt(this.speedLevels[i], 1841, i);
        }
        for (int i = 0; i < this.extraLives.length; ++i) {
            Draw.saveInt(this.extraLives[i], 1873, i);
        }
        for (int i = 0; i < this.primaryUpgrades.length; ++i) {
            for (int j = 0; j < this.primaryUpgrades[i].length; ++j) {
                Draw.saveInt(this.primaryUpgrades[i][j], 1905, i * this.primaryUpgrades[i].length + j);
            }
        }
        for (int i = 0; i < this.secondaryUpgrades.length; ++i) {
            for (int j = 0; j < this.secondaryUpgrades[i].length; ++j) {
                Draw.saveInt(this.secondaryUpgrades[i][j], 2001, i * this.secondaryUpgrades[i].length + j);
            }
        }
        Draw.saveInt(this.getSelected(), 2097, 0);
        for (int i = 0; i < this.stageCleared.length; ++i) {
            Draw.saveInt(this.stageCleared[i] ? 1 : 0, 2113, i);
        }
        for (int i = 0; i < this.choices.length; ++i) {
            Draw.saveInt(this.choices[i] ? 1 : 0, 2145, i);
        }
        for (int i = 0; i < GameScreen.flags.length; ++i) {
            Draw.saveInt(GameScreen.flags[i], 2177, i);
        }
        Draw.saveInt(GameScreen.lockState, 2241, 0);
        Draw.saveInt(Audio.mode, 2257, 0);
        Draw.saveInt(Audio.bonusCount, 2321, 0);
        Draw.saveInt(Audio.killCount, 2388, 0);
        Draw.commit();
    }

    /**
     * Audio.mode 2 gives 4; at mode 6 or above the result is zero or negative.
     */
    public final int getRemainingLives() {
        return 6 - Audio.mode;
    }

    /**
     * True only when every hero is unlocked, and also true when there are no heroes.
     */
    public final boolean allHeroesUnlocked() {
        for (int i = 0; i < heroes.length; ++i) {
            if (!heroes[i].isUnlocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts side 1 slots holding 2 in both upgrade arrays, at most 6, so it returns true only
     * when all six are 2.
     */
    public final boolean hasEnoughReds() {
        int num = 0;
        for (int i = 0; i < this.primaryUpgrades[1].length; ++i) {
            if (this.primaryUpgrades[1][i] == 2) {
                ++num;
            }
            if (this.secondaryUpgrades[1][i] == 2) {
                ++num;
            }
        }
        System.out.println(new StringBuffer().append("num =============== ").append(num).toString());
        return num >= 6;
    }

    public final void addHit(int side) {
        ++this.hitCount;
    }

    /**
     * Reads the same slot 1 marker that saveProgress writes and loadStageTables tests.
     */
    public final boolean hasSave() {
        return Draw.loadInt(1, 0) != 0;
    }

    public final boolean hasMedal(int group, int slot) {
        return this.unlockedParts[group][slot];
    }

    public final void setUnlocked(int group, int slot, boolean unlocked) {
        this.unlockedParts[group][slot] = unlocked;
    }

    /**
     * Index 0 starts from 200 and any other index from 350, plus the achieved attack reward; index
     * 1 with a reward of 20 gives 370.
     */
    public final int getVitality(int index) {
        return (index == 0 ? 200 : 350) + this.attackReward;
    }

    /**
     * Every side starts with 3 lives plus its stored extra lives.
     */
    public final int getLivesFor(int side) {
        return 3 + this.extraLives[side];
    }

    public final int getGold() {
        return Audio.gold;
    }

    public final void setGold(int gold) {
        Audio.gold = gold;
    }

    public final int getCurrentRank() {
        return GameplayScreen.player.rank;
    }

    public final void setCurrentRank(int rank) {
        GameplayScreen.player.rank = rank;
    }

    /**
     * Side 1 starts from 300 and any other side from 150. The HP level speedLevels[side] adds its
     * entry of percentSteps (the percentage pages 97 and 89 show), with integer division: side 0
     * at level 2 gives 150 * 150 / 100 = 225. Level 0 or below gives the bare base, and levels
     * beyond the table's length throw.
     */
    public final int getPower(int side) {
        int base = side == 1 ? 300 : 150;
        int percent;
        int level = this.speedLevels[side];
        if (level <= 0) {
            percent = 0;
        } else {
            percent = DiscipleData.percentSteps[level];
        }
        return base * (percent + 100) / 100;
    }

    public final int getPropLimit(int side) {
        if (side == 0) {
            return 12;
        }
        return 15;
    }

    /**
     * Derived from the live player rather than sideChoice: type 1 is side 1, every other type is
     * side 0, and there is no side (-1) before load phase 2 creates the player.
     */
    public final int getSelected() {
        if (GameplayScreen.player == null) {
            return -1;
        }
        if (GameplayScreen.player.typeId == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Side 1 maps to player kind 1 and any other side to kind 2; without a player only sideChoice
     * is stored.
     */
    public final void setPlayerSide(int side) {
        this.sideChoice = side;
        if (GameplayScreen.player != null) {
            GameplayScreen.player.setKind(this.sideChoice == 1 ? 1 : 2);
        }
    }

    public final boolean isUnlocked(int stage) {
        return this.stageCleared[stage];
    }

    public final void changeState(int stage, boolean cleared) {
        this.stageCleared[1] = true;
    }

    public final int getMedals() {
        return Audio.levelNo;
    }

    public final void setMedals(int levelNo) {
        Audio.levelNo = levelNo;
    }

    public final int getScore() {
        return Music.score;
    }

    public final void addScore(int score) {
        Music.score += score;
    }

    public final int getLevel(int side) {
        return this.levels[side];
    }

    /**
     * The sub-kind changes only when the side being set is the side now playing, that is side 0
     * with player type 2 or side 1 with player type 1; otherwise only the array entry changes.
     */
    public final void setLevel(int side, int value) {
        this.levels[side] = value;
        switch (side) {
            case 0:
                if (GameplayScreen.player.typeId == 2) {
                    GameplayScreen.player.setSubKind(value);
                    return;
                }
                break;
            case 1:
                if (GameplayScreen.player.typeId == 1) {
                    GameplayScreen.player.setSubKind(value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The stored level is used directly as an index into Resources.weaponNames, so it must stay
     * within that array.
     */
    public final String getLevelName(int side) {
        return Resources.weaponNames[this.levels[side]];
    }

    public final int getStyle(int side) {
        return this.speedLevels[side];
    }

    public final int getKillBonus(int side) {
        return this.extraLives[side];
    }

    /**
     * Same side-to-type check as setLevel, but it sets the player's frame. It also returns early
     * when no player exists yet.
     */
    public final void setSpeedLevel(int side, int value) {
        this.speedLevels[side] = value;
        if (GameplayScreen.player == null) {
            return;
        }
        switch (side) {
            case 0:
                if (GameplayScreen.player.typeId == 2) {
                    GameplayScreen.player.setFrame(value);
                    return;
                }
                break;
            case 1:
                if (GameplayScreen.player.typeId == 1) {
                    GameplayScreen.player.setFrame(value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores only; getLivesFor reads the value later.
     */
    public final void setExtraLives(int side, int value) {
        this.extraLives[side] = value;
        if (GameplayScreen.player == null) {
            return;
        }
    }

    public final byte getLifeUpgrade(int side, int slot) {
        return this.primaryUpgrades[side][slot];
    }

    public final byte getSkillUpgrade(int side, int slot) {
        return this.secondaryUpgrades[side][slot];
    }

    public final void setHpState(int side, int slot, byte value) {
        this.primaryUpgrades[side][slot] = value;
    }

    public final void setSpState(int side, int slot, byte value) {
        this.secondaryUpgrades[side][slot] = value;
    }

    public final int getStageNo() {
        return stageNo;
    }

    public final Achievement[] getMissions() {
        return this.achievements;
    }

    public final int[] getAchievementOrder() {
        return this.unlockedIds;
    }

    // Counts upgrade slots in state 2 on both sides.
    private int countStateTwo() {
        int count = 0;
        for (int i = 0; i < this.primaryUpgrades.length; ++i) {
            for (int j = 0; j < this.primaryUpgrades[i].length; ++j) {
                if (this.primaryUpgrades[i][j] == 2) {
                    ++count;
                }
            }
        }
        for (int i = 0; i < this.secondaryUpgrades.length; ++i) {
            for (int j = 0; j < this.secondaryUpgrades[i].length; ++j) {
                if (this.secondaryUpgrades[i][j] == 2) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Ranges from 0 to 10 (two sides by five parts); achievement 15 needs all ten.
     */
    private int countUnlocks() {
        int count = 0;
        for (int i = 0; i < this.unlockedParts.length; ++i) {
            for (int j = 0; j < this.unlockedParts[i].length; ++j) {
                if (this.unlockedParts[i][j]) {
                    ++count;
                }
            }
        }
        return count;
    }

    // Sums the rewards of all achieved achievements by reward type.
    private void computeRewards() {
        // Every sum is reset first, so calling this again after more achievements never
        // double-counts. Rewards with a type outside 1..7 are ignored.
        this.attackReward = 0;
        this.groupTimeReward = 0;
        this.speedReward = 0;
        this.levelNoReward = 0;
        this.lifeReward = 0;
        this.propTimeReward = 0;
        this.scoreReward = 0;
        for (int i = 0; i < this.achievements.length; ++i) {
            if (this.achievements[i].isAchieved()) {
                int type = this.achievements[i].getReward().getType();
                int amount = this.achievements[i].getReward().getAmount();
                switch (type) {
                    case 1:
                        this.levelNoReward += amount;
                        break;
                    case 2:
                        this.attackReward += amount;
                        break;
                    case 3:
                        this.propTimeReward += amount;
                        break;
                    case 4:
                        this.groupTimeReward += amount;
                        break;
                    case 5:
                        this.speedReward += amount;
                        break;
                    case 6:
                        this.lifeReward += amount;
                        break;
                    case 7:
                        this.scoreReward += amount;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final int getDiscount() {
        return this.lifeReward;
    }

    /**
     * Tests each achievement not yet achieved against its id's condition and marks the ones
     * reached. It records their ids in unlockedIds, which must hold them all, so at most 10 can be
     * reached in one call. A type 1 reward is added to Audio.levelNo at once; the other types
     * reach play through computeRewards. It returns true and opens message box 13 when anything
     * new was reached.
     */
    public final boolean updateAchievements() {
        for (int i = 0; i < this.unlockedIds.length; ++i) {
            this.unlockedIds[i] = 0;
        }
        int unlocked = 0;
        for (int i = 0; i < this.achievements.length; ++i) {
            if (!this.achievements[i].isAchieved()) {
                int id = this.achievements[i].getId();
                boolean reached = false;
                switch (id) {
                    case 1:
                        reached = this.allHeroesUnlocked();
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        // Ids 2..6 map to hero groups 1..5 (id 4 tests group 3). A group without
                        // any heroes counts as complete.
                        int group = id - 2 + 1;
                        boolean allUnlocked = true;
                        for (int k = 0; k < heroes.length; ++k) {
                            if (heroes[k].getGroup() == group && !heroes[k].isUnlocked()) {
                                allUnlocked = false;
                                break;
                            }
                        }
                        reached = allUnlocked;
                        break;
                    }
                    case 7:
                        // Score thresholds are strict: 5,000,000 exactly does not count, while the
                        // counters use at-least tests.
                        reached = Music.score > 5000000;
                        break;
                    case 8:
                        reached = Audio.bonusCount >= 10;
                        break;
                    case 9:
                        reached = this.hitCount >= 10;
                        break;
                    case 10:
                        reached = this.hitCount >= 25;
                        break;
                    case 11:
                        reached = Audio.killCount >= 30;
                        break;
                    case 12:
                        reached = this.countStateTwo() >= 4;
                        break;
                    case 13:
                        reached = this.countStateTwo() >= 6;
                        break;
                    case 14:
                        reached = this.stageCleared[1];
                        break;
                    case 15:
                        reached = this.countUnlocks() >= 10;
                        break;
                    case 16:
                        reached = this.countStateTwo() >= 12;
                        break;
                    case 17:
                        reached = Music.score > 10000000;
                        break;
                    case 18:
                        reached = Audio.levelNo >= 1000;
                        break;
                    case 19:
                        reached = accuracy >= 10000;
                        break;
                    case 20:
                        reached = Audio.playCount >= 10;
                        break;
                    default:
                        break;
                }
                if (reached) {
                    this.unlockedIds[unlocked] = this.achievements[i].getId();
                    this.achievements[i].setAchieved(true);
                    if (this.achievements[i].getReward().getType() == 1) {
                        Audio.levelNo = Audio.levelNo + this.achievements[i].getReward().getAmount();
                    }
                    ++unlocked;
                }
            }
        }
        // The shown count is reset even when nothing was unlocked, but the page and scroll are
        // reset only when there is something to show.
        GameScreen.archiveCount = 0;
        if (unlocked == 0) {
            return false;
        }
        this.computeRewards();
        GameScreen.archiveIndex = 0;
        GameScreen.archiveStep = 0;
        for (int i = 0; i < this.unlockedIds.length; ++i) {
            if (this.unlockedIds[i] > 0) {
                ++GameScreen.archiveCount;
            }
        }
        MessageBox.waitingForInput = true;
        MessageBox.showWithType(13, 360, 300, Resources.text(2), null);
        return true;
    }

    private static int countHeroesUnlocked() {
        int count = 0;
        for (int i = 0; i < heroes.length; ++i) {
            if (heroes[i].isUnlocked()) {
                ++count;
            }
        }
        return count;
    }

    private static int countHeroesInGroup(int group) {
        int count = 0;
        for (int i = 0; i < heroes.length; ++i) {
            if (heroes[i].getGroup() == group && heroes[i].isUnlocked()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Progress text for the achievement list, matching the thresholds in updateAchievements. Scores
     * are shown in units of 10,000, so a score of 1,234,567 shows 123/500. Group progress assumes
     * five heroes per group, and an unknown id gives an empty string.
     */
    public final String getProgressText(int id) {
        String text = "";
        switch (id) {
            case 1:
                text = new StringBuffer().append(countHeroesUnlocked()).append("/").append(heroes.length).toString();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                text = new StringBuffer().append(countHeroesInGroup(id - 2 + 1)).append("/5").toString();
                break;
            case 7:
                text = new StringBuffer().append(Music.score / 10000).append("/500").toString();
                break;
            case 8:
                text = new StringBuffer().append(Audio.bonusCount).append("/10").toString();
                break;
            case 9:
                text = new StringBuffer().append(this.hitCount).append("/10").toString();
                break;
            case 10:
                text = new StringBuffer().append(this.hitCount).append("/25").toString();
                break;
            case 11:
                text = new StringBuffer().append(Audio.killCount).append("/30").toString();
                break;
            case 12:
                text = new StringBuffer().append(this.countStateTwo()).append("/4").toString();
                break;
            case 13:
                text = new StringBuffer().append(this.countStateTwo()).append("/6").toString();
                break;
            case 14:
                text = "\u672a\u6fc0\u6d3b";
                break;
            case 15:
                text = new StringBuffer().append(this.countUnlocks()).append("/10").toString();
                break;
            case 16:
                text = new StringBuffer().append(this.countStateTwo()).append("/12").toString();
                break;
            case 17:
                text = new StringBuffer().append(Music.score / 10000).append("/1000").toString();
                break;
            case 18:
                text = new StringBuffer().append(Audio.levelNo).append("/1000").toString();
                break;
            case 19:
                text = new StringBuffer().append(accuracy).append("/10000").toString();
                break;
            case 20:
                text = new StringBuffer().append(Audio.playCount).append("/10").toString();
                break;
            default:
                break;
        }
        return text;
    }

    public final Level getMission() {
        return this.track;
    }

    /**
     * Moves to the next level and resets its progress; at Level.maxLevel or beyond it does nothing,
     * so the last level holds.
     */
    public final void advanceTrack() {
        int id;
        if ((id = this.track.getValue()) >= Level.maxLevel) {
            return;
        }
        this.track = null;
        this.track = new Level(id + 1);
        this.track.setStatus(0);
    }

    public final LevelInfo[] getStages() {
        return heroes;
    }

    public final int getProgress() {
        return GameplayScreen.levelIndex;
    }

    public final void setLevelIndex(int index) {
        GameplayScreen.levelIndex = index;
    }

    /**
     * Music is started before gameplay screen 6 is only requested, so it plays from the transition
     * onward.
     */
    public final void startLevel() {
        setMusicOn(GameplayScreen.levelIndex);
        this.setScreen(6);
    }

    /**
     * Clears the level and deactivates every flag bank before loading the stage's data, then warms
     * up the player frames and body parts and loads bank 5 last. Side 1 uses frames 416..437 and
     * 394..415, side 0 uses 372..393 and 350..371.
     */
    public final void loadLevelGraphics() {
        Draw.setPauseEnabled(false);
        GameplayScreen.clearBackground();
        Flags.setActiveAll(false);
        Music.startLevel(GameplayScreen.levelIndex);
        GameplayScreen.stopScrolling();
        Flags.setActive(6, false);
        // Off-screen draws warm up the player frames.
        for (int i = 0; i < 22; ++i) {
            Audio.renderer.setFrame((this.getSelected() == 1 ? 416 : 372) + i);
            // 1359,1639 lies outside the 360 by 640 screen, so these draws never show.
            Audio.renderer.draw(1359, 1639, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
            Audio.renderer.setFrame((this.getSelected() == 1 ? 394 : 350) + i);
            Audio.renderer.draw(1359, 1639, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
        }
        Audio.setParts(Audio.getPartSet());
        for (int i = 0; i < Audio.partCount; ++i) {
            Audio.renderer.setFrame(Audio.partBase + i);
            Audio.renderer.draw(1359, 1639, Graphics.HCENTER | Graphics.VCENTER, 0);
        }
        loadEffectBank();
    }

    /**
     * Loads bank 7, then queues each spawn id once, with id 71 also pulling in 72 and 73. It
     * prepares a sprite per queued id and finishes the banks, then reloads bank 1 and places each
     * non-negative extra id at the screen centre. Together these lists must stay within the
     * queue's 20 distinct ids.
     */
    public final void loadStageSprites() {
        loadOverlayBank();
        Flags.setActive(8, false);
        resetQueue();
        for (int i = 0; i < SpawnList.spawnIds.length; ++i) {
            enqueue(SpawnList.getEntry(i));
            if (SpawnList.getEntry(i) == 71) {
                enqueue(72);
                enqueue(73);
            }
        }
        loadActorBanks();
        for (int i = 0; i < queueSize; ++i) {
            prepareSprite(queue[i]);
        }
        finishBankLoading();
        Flags.setActive(1, false);
        Flags.load(1);
        resetQueue();
        for (int i = 0; i < SpawnList.spawnFlags.length; ++i) {
            if (SpawnList.spawnFlags[i] >= 0) {
                enqueue(SpawnList.spawnFlags[i]);
            }
        }
        if (queueSize > 0) {
            for (int i = 0; i < queueSize; ++i) {
                Music.addMessage(queue[i], 180, 320);
                switch (queue[i]) {
                    case 5:
                        Flags.getGroup(1).get(0);
                        Flags.getGroup(1).get(1);
                        Flags.getGroup(1).get(2);
                        Flags.getGroup(1).get(3);
                        Flags.getGroup(1).get(4);
                        Flags.getGroup(1).get(5);
                        break;
                    default:
                        break;
                }
            }
            // Each effect is stepped 12 times so its frames are loaded before play starts.
            for (int i = 0; i < Music.messages.length; ++i) {
                for (int j = 0; j < 12; ++j) {
                    Music.messages[i].update();
                    Music.messages[i].paint();
                }
            }
            Music.releaseMessages(false);
            Music.releaseMessages(true);
            Flags.getGroup(1).release(false);
        }
    }

    /**
     * Resets the world and places Audio.spawnCount objects off screen, stepping the player once
     * for each. Levels 0 and 1 show guide 0. Music starts and input is locked last.
     */
    public final void startStage() {
        Audio.resetWorld();
        GameplayScreen.selectedSlot = this.getLevel(this.getSelected());
        GameplayScreen.player.setSubKind(GameplayScreen.selectedSlot);
        for (int i = 0; i < Audio.spawnCount; ++i) {
            GameplayScreen.player.step();
            Audio.placeAt(1359, 1639);
        }
        switch (this.track.getValue()) {
            case 0:
            case 1:
                Resources.loadImages(6);
                GameScreen.showPopup(0, false);
                break;
            default:
                break;
        }
        Scenery.reset();
        Music.start();
        Draw.setPauseEnabled(true);
    }

    /**
     * Fills every entry with -1 so that stale ids from the previous pass can't match in enqueue.
     */
    private static void resetQueue() {
        queueSize = 0;
        for (int i = 0; i < queue.length; ++i) {
            queue[i] = -1;
        }
    }

    /**
     * Skips ids already queued with a linear scan. There is no bounds check, so callers must keep
     * to 20 distinct ids.
     */
    private static void enqueue(int id) {
        for (int i = 0; i < queueSize; ++i) {
            if (queue[i] == id) {
                return;
            }
        }
        queue[queueSize] = id;
        ++queueSize;
    }

    /**
     * Bank 5 is reloaded from scratch and set to mode -1 at 100.
     */
    private static void loadEffectBank() {
        Flags.setActive(5, false);
        Flags.load(5);
        Flags.preload(5, (byte) -1, 100);
    }

    /**
     * Bank 7 gets the same reload and mode as bank 5 but is then disabled.
     */
    private static void loadOverlayBank() {
        Flags.setActive(7, false);
        Flags.load(7);
        Flags.preload(7, (byte) -1, 100);
        Flags.getGroup(7).release(false);
    }

    private static void loadActorBanks() {
        Flags.setActive(0, false);
        Flags.load(0);
        Flags.setActive(2, false);
        Flags.load(2);
    }

    /**
     * Ids 9 and 29 first touch two frames each of bank 2. The sprite is then added, taken from the
     * end of Music.actors and centered. Category 2 sprites run 12 fade-and-advance cycles.
     * Category 3 sprites run two passes, the second on part 1, with 20 cycles each for types
     * 71..73 and 12 otherwise.
     */
    private static void prepareSprite(int id) {
        switch (id) {
            case 9:
                Flags.getGroup(2).get(2);
                Flags.getGroup(2).get(3);
                break;
            case 29:
                Flags.getGroup(2).get(0);
                Flags.getGroup(2).get(1);
                break;
            default:
                break;
        }
        Music.addActor(id);
        Audio sprite = Music.actors[Music.actors.length - 1];
        sprite.setPosition(180, 320);
        switch (Audio.getCategory(sprite.typeId)) {
            case 2:
                for (int i = 0; i < 12; ++i) {
                    sprite.draw((byte) -1, 100, false);
                    sprite.draw((byte) 1, 70, false);
                    sprite.advanceFrame();
                }
                return;
            case 3:
                for (int i = 0; i < 2; ++i) {
                    if (i == 1) {
                        sprite.setPart(1);
                    }
                    int loops = 12;
                    switch (sprite.typeId) {
                        case 71:
                        case 72:
                        case 73:
                            loops = 20;
                            break;
                        default:
                            break;
                    }
                    for (int j = 0; j < loops; ++j) {
                        sprite.draw((byte) -1, 100, false);
                        sprite.draw((byte) 1, 70, false);
                        sprite.advanceLoop();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disables banks 2, 0 and 5 once their sprites have been prepared.
     */
    private static void finishBankLoading() {
        Music.releaseActors(false);
        Music.releaseActors(true);
        Flags.getGroup(2).release(false);
        Flags.getGroup(0).release(false);
        Flags.getGroup(5).release(false);
    }

    public final Mission[] getPlaces() {
        return this.places;
    }

    public final void update() {
        world.drawPlaying();
    }

    /**
     * Turns a 1-based level into the 0-based levelIndex (level 3 gives 2), sets world mode 1 and
     * heads to screen 80 in silence.
     */
    public final void startStage(int level) {
        world.requestMode(1);
        GameplayScreen.levelIndex = level - 1;
        this.setScreen(80);
        SoundPlayer.stopAll();
    }

    /**
     * Positions the player with y as its vertical centre: top is y minus half the height. A wide
     * player draws in mode 4, otherwise mode 2. On screen 88 it moves to layer 1, plus variant 1
     * when wide. When dropping, the player is locked and Music refreshes and settles after the
     * move.
     */
    public final void drawFigure(int x, int y, int side, int frame, boolean wide, boolean dropping, int style) {
        GameEngine.dropping = dropping;
        int top = y - GameplayScreen.player.getHeight() / 2;
        Audio.drawMode = wide ? 4 : 2;
        GameplayScreen.player.setFrame(frame);
        GameplayScreen.player.setKind(side == 1 ? 1 : 2);
        GameplayScreen.player.setPosition(x, top);
        GameplayScreen.player.setSubKind(style);
        if (dropping) {
            Music.setIntro(true);
        }
        if (screenId == 88) {
            GameplayScreen.player.setLayer(1);
            if (wide) {
                GameplayScreen.player.setVariant(1);
            }
        }
        GameplayScreen.player.drawFigure((byte) -1, 100, dropping, wide);
        // Syncs the frame only on the first call after a paint, because the flag is cleared right
        // after.
        if (frameStarted) {
            GameplayScreen.player.syncFrame();
            if (frameStarted) {
                frameStarted = false;
            }
        }
        if (dropping) {
            GameplayScreen.player.setLocked(true);
            Music.refresh();
            Music.settle();
        }
        GameEngine.dropping = true;
    }

    public final int getCardHeight() {
        return GameplayScreen.player.getHeight();
    }

    /**
     * Doubles Audio.halfSize, so a half size of 12 gives 24.
     */
    public final int getFigureWidth() {
        return Audio.halfSize << 1;
    }

    /**
     * Sums the type 2 reward over every achievement; unlike attackReward, it doesn't check
     * isAchieved.
     */
    public final int getAttackBonus() {
        int sum = 0;
        for (int i = 0; i < this.achievements.length; ++i) {
            if (this.achievements[i].getReward().getType() == 2) {
                sum += this.achievements[i].getReward().getAmount();
            }
        }
        return sum;
    }

    /**
     * Picks music from the hero group of the 0-based index: groups 1..5 give tracks 14..18. Level
     * numbers 11 and 15 (index 10 and 14) are forced to 14 and 17 whatever their group. Any other
     * group plays nothing.
     */
    public static void setMusicOn(int index) {
        index++;
        int music = -1;
        switch (heroes[index - 1].getGroup()) {
            case 1:
                music = 14;
                break;
            case 2:
                music = 15;
                break;
            case 3:
                music = 16;
                break;
            case 4:
                music = 17;
                break;
            case 5:
                music = 18;
                break;
            default:
                break;
        }
        if (index == 11) {
            music = 14;
        } else if (index == 15) {
            music = 17;
        }
        if (music != -1) {
            SoundPlayer.playLoop(music);
        }
    }

    /**
     * Plays jingle 2, 3 or 4 for the listed 1-based level numbers; index 4 is level 5 and gives
     * sound 2. Levels not listed play nothing.
     */
    public static void playLevelJingle(int index) {
        index++;
        int sound = -1;
        switch (index) {
            case 1:
            case 2:
            case 5:
            case 8:
            case 13:
            case 20:
            case 23:
            case 25:
                sound = 2;
                break;
            case 3:
            case 4:
            case 7:
            case 10:
            case 12:
            case 18:
            case 21:
            case 22:
                sound = 3;
                break;
            case 9:
            case 14:
            case 24:
                sound = 4;
                break;
            default:
                break;
        }
        if (sound != -1) {
            SoundPlayer.play(sound);
        }
    }

    public final void resetScene() {
        GameplayScreen.player.finish();
    }

    public final int getStageScore() {
        return stageScore;
    }

    public final void setLeftLabel(String text) {
        GameScreen.drawTitleBanner(Draw.graphics, text);
    }

    public final void setRightLabel(String text) {
        GameScreen.drawTitleBannerRight(Draw.graphics, text);
    }

    public final void back() {
        this.setScreen(85);
    }

    /**
     * Runs the outcome of a dialog choice; action is dialog.itemIndex. Several branches assign
     * screenId directly instead of calling setScreen, which skips processScreenChange: no
     * setup runs and previousScreen stays as it was.
     */
    public final void onMenuAction(boolean confirmed, int action) {
        Draw.setPauseEnabled(true);
        if (confirmed) {
            releaseScreen();
        }
        // Action 0, confirmed: on a boss stage it saves and resumes play with music; on track 1
        // past the first level it saves and resets the level; otherwise it saves and spawns the
        // boss at 180,640 with a jingle. Not confirmed: a boss stage goes to screen 99, a trial
        // lock sets Audio.mode 2, and otherwise the round ends with Audio.mode 1 written straight
        // to slot 2257.
        switch (action) {
            case 0:
                if (confirmed) {
                    if (this.isBossStage()) {
                        this.saveProgress();
                        screenId = 6;
                        GameplayScreen.mode = 1;
                        Audio.loaded = true;
                        setMusicOn(GameplayScreen.levelIndex);
                        return;
                    }
                    if (this.isExtraLocked()) {
                        bossFlag = false;
                        this.saveProgress();
                        screenId = 6;
                        GameplayScreen.mode = 1;
                        Music.resetLevel();
                        return;
                    }
                    saveRequested = false;
                    this.saveProgress();
                    bossSpawned = true;
                    outroTimer = 0;
                    (GameplayScreen.boss = new Audio(1)).setPosition(180, 640);
                    GameplayScreen.boss.setActive(true);
                    playLevelJingle(GameplayScreen.levelIndex);
                    return;
                }
                if (this.isBossStage()) {
                    screenId = 6;
                    GameplayScreen.mode = 1;
                    roundActive = false;
                    dialogPending = false;
                    this.setScreen(99);
                    return;
                }
                if (this.isTrialLocked()) {
                    Audio.mode = 2;
                    bossFlag = true;
                    roundActive = false;
                    dialogPending = false;
                    screenId = 6;
                    GameplayScreen.mode = 1;
                    Music.resetLevel();
                    return;
                }
                roundActive = false;
                dialogPending = false;
                ++roundCount;
                idleCounter = 0;
                Audio.mode = 1;
                Draw.saveInt(1, 2257, 0);
                Draw.commit();
                return;
            // Action 1 returns to previousScreen directly. When confirmed it raises Audio.levelNo
            // by 10,200 in total and saves.
            case 1:
                SoundPlayer.play(0);
                screenId = previousScreen;
                if (confirmed) {
                    Audio.levelNo += 200;
                    Audio.levelNo = Audio.levelNo + 10000;
                    this.saveProgress();
                    return;
                }
                break;
            // Action 2 plays the level jingle. When confirmed it plays it again, adds 200, resumes
            // the game and saves; otherwise it goes to screen 99.
            case 2:
                playLevelJingle(GameplayScreen.levelIndex);
                if (confirmed) {
                    playLevelJingle(GameplayScreen.levelIndex);
                    Audio.levelNo += 200;
                    resumeGame();
                    this.saveProgress();
                    return;
                }
                this.setScreen(99);
                return;
            // Action 3 always ends on screen 88. When confirmed it adds 200, marks stage 1 cleared
            // and saves; otherwise it leaves showPage 1 for the text renderer.
            case 3:
                if (confirmed) {
                    Audio.levelNo += 200;
                    this.stageCleared[1] = true;
                    this.saveProgress();
                } else {
                    textRenderer.showPage = 1;
                }
                this.setScreen(88);
                break;
            default:
                break;
        }
    }

    public final boolean isFlagSet(int index) {
        return this.choices[index];
    }

    /**
     * Returns to gameplay screen 6 directly, counts a play for achievement 20 and resets the
     * player and Music. It writes the selected slot back only when it differs from the saved one,
     * which avoids a commit when nothing changed.
     */
    public static void resumeGame() {
        screenId = 6;
        Audio.loaded = true;
        ++Audio.playCount;
        GameplayScreen.player.flush();
        GameplayScreen.player.clearState();
        GameplayScreen.player.clearKeys();
        Music.clear();
        GameplayScreen.player.setSpeed(4);
        GameplayScreen.player.setSubKind(GameplayScreen.selectedSlot);
        if (GameplayScreen.selectedSlot != Draw.loadInt(2468, 0)) {
            Draw.saveInt(GameplayScreen.selectedSlot, 2468, 0);
            Draw.commit();
        }
    }

    public final int getState() {
        return screenId;
    }

    /**
     * Every call hands the text to the dialog. Sides 0 and 3 stop there; any other side also opens
     * a list box 320 wide and 640 - 360 = 280 high. Types 10 and 11 get two button labels, types 1,
     * 5 and 12 none, and other types no box.
     */
    public final void showDialog(int type, int side, String text) {
        messageText = text;
        dialog.showText(360, 640, text);
        switch (side) {
            case 0:
            case 3:
                return;
            default: {
                int boxHeight = 640 - (side == 0 ? 190 : 360);
                switch (type) {
                    case 1:
                        MessageBox.showList(18, text, 320, boxHeight, null, null);
                        return;
                    case 5:
                        MessageBox.showList(18, text, 320, boxHeight, null, null);
                        return;
                    case 10:
                        MessageBox.showList(18, text, 320, boxHeight, "\u786e\u5b9a", "\u8fd4\u56de");
                        return;
                    case 11:
                        MessageBox.showList(18, text, 320, boxHeight, "\u786e\u5b9a", "\u8fd4\u56de");
                        return;
                    case 12:
                        MessageBox.showList(18, text, 320, boxHeight, null, null);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * Paints the dialog message for the slot, then draws the overlay for the given kind through
     * handleSoftKey.
     */
    public final void showSlotMessage(int slot, int type, String text) {
        dialog.paintMessage(slot);
        this.handleSoftKey(type);
    }

    /**
     * Key handling for the dialog types: -7 closes types 1, 10 and 11. -6 moves types 1 and 10 on
     * to message 5, but only when the menu reports isAtEnd; it shows message 1 for type 11 and
     * confirms the action for type 12.
     */
    private void handleDialogKey() {
        switch (dialog.messageType) {
            case 1:
            case 10:
                switch (Draw.keyCode) {
                    case -7:
                        dialog.finishDialog();
                        break;
                    case -6:
                        if (dialog.menu.isAtEnd(true, 0, false, 2)) {
                            dialog.showMessage(5, dialog.itemIndex);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                switch (Draw.keyCode) {
                    case -7:
                        dialog.finishDialog();
                        return;
                    case -6:
                        dialog.showMessage(1, dialog.itemIndex);
                        return;
                    default:
                        return;
                }
            case 12:
                switch (Draw.keyCode) {
                    case -6:
                        this.onMenuAction(true, dialog.itemIndex);
                        dialog.messageType = -1;
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Starts a round and asks for the dialog banners; the idle count restarts at 0.
     */
    public static void startRound() {
        roundActive = true;
        dialogPending = true;
        idleCounter = 0;
    }

    /**
     * Clears all round state, including the round count, which re-enables the before-first-round
     * hint in handleSoftKey.
     */
    public static void resetRound() {
        roundTick = 0;
        idleCounter = 0;
        blinkCounter = 0;
        roundCount = 0;
        roundActive = false;
    }

    /**
     * Draws the screen 203 overlay chosen by kind, then handles keys for it. Every kind counts a
     * send tick and clears dialogPending first; kinds 1, 2 and 3, and kind 0 while its message is
     * shown, set it again for the same frame.
     */
    private void handleSoftKey(int kind) {
        ++sendTick;
        dialogPending = false;
        switch (kind) {
            case 0: {
                if (!this.isTrialLocked() && !this.isBossStage() && !this.isExtraLocked()) {
                    // When the tick reaches 30 the boss music starts and banks 7, 5, 0 and 2 are
                    // reloaded with sprite 69. The extra increment moves the tick past 30, so this
                    // happens once per round reset: 30 becomes 31 here and 32 at the end of the
                    // frame.
                    if (roundTick == bossTick) {
                        Music.forceLoop = true;
                        Music.currentTrack = 19;
                        ++roundTick;
                        Flags.setActive(4, false);
                        loadOverlayBank();
                        loadEffectBank();
                        loadActorBanks();
                        prepareSprite(69);
                        finishBankLoading();
                    }
                    if (roundTick == hintTick) {
                        GameScreen.showPopup(4, false);
                        ++roundTick;
                        idleCounter = 0;
                        GameplayScreen.player.setDirection(0);
                    }
                    // Before the first round the flash 5 hint fires when the idle count hits 100;
                    // the increment moves it past 100 so the hint doesn't repeat.
                    if (idleCounter == idleHintTick && roundCount == 0) {
                        GameScreen.showPopup(5, false);
                        ++idleCounter;
                        GameplayScreen.player.setDirection(0);
                    }
                    ++roundTick;
                    // After a round the idle count advances only while no round is active. Before
                    // the first round it also waits for any popup to close.
                    if (roundCount > 0) {
                        if (!roundActive) {
                            ++idleCounter;
                        }
                        if (idleCounter == roundHintTick) {
                            GameScreen.showPopup(5, false);
                            ++idleCounter;
                            GameplayScreen.player.setDirection(0);
                        }
                    } else if (!Popup.isActive() && !roundActive) {
                        ++idleCounter;
                    }
                }
                // Measures only while the two cache fields differ and then makes them equal, so
                // the same message is measured once. The height is the return value times the
                // 29-pixel step plus 1: a return of 3 gives 88.
                if (this.measuredTitleHeight != this.lastTitleHeight) {
                    this.lastTitleHeight = GameScreen.drawWrappedText(messageText, 10, 1, 340, 29,
                            16777215, 16774756, 3735552, true) * 29 + 1;
                    this.measuredTitleHeight = this.lastTitleHeight;
                }
                ImageDraw.fillAlpha(0, 0, 360, 640, 0, 100);
                world.updateOutro();
                world.drawPlaying();
                // After at least one round, with no round running and no popup, image 4 blinks at
                // the centre (4 frames out of every 7). Its touch region with code 48 matches its
                // size and shrinks to zero while the image is hidden.
                if (!this.isTrialLocked() && !this.isLevelLocked()
                        && (roundCount > 0 && !roundActive && !Popup.isActive())) {
                    int iconWidth = 0;
                    int iconHeight = 0;
                    if (blinkCounter % 7 < 4) {
                        Draw.graphics.drawImage(imageCache.get(4), 180, 320, Graphics.HCENTER | Graphics.VCENTER);
                        iconWidth = imageCache.get(4).getWidth();
                        iconHeight = imageCache.get(4).getHeight();
                    }
                    Draw.addTouchArea(48, 180 - iconWidth / 2, 320 - iconHeight / 2, iconWidth, iconHeight);
                    ++blinkCounter;
                }
                if (roundActive && !Popup.isActive() && (!dialog.isComplete(0) || dialog.messageType == 12)
                        || this.isTrialLocked() || this.isLevelLocked()) {
                    // The message is centred vertically, so a height of 88 gives a top of (640 -
                    // 88) / 2 = 276, over a half-dimmed band 2 pixels larger on each side.
                    int msgTop = (640 - this.lastTitleHeight) / 2;
                    ImageDraw.fillAlpha(0, msgTop - 2, 360, this.lastTitleHeight + 4, 0, 50);
                    GameScreen.drawWrappedText(messageText, 10, msgTop, 340, 29,
                            16777215, 16774756, 3735552, true);
                    dialogPending = true;
                }
                if (!roundActive) {
                    // With no round running, -6 after a round unlocks the current hero and returns
                    // to gameplay. '0' closes any popup and starts a round when one has been
                    // played. On a trial lock or boss stage '0' returns at once, before the
                    // tutorial step.
                    switch (Draw.keyCode) {
                        case -6:
                            if (!Popup.isActive() && roundCount > 0) {
                                roundActive = false;
                                heroes[GameplayScreen.levelIndex].setUnlocked(true);
                                GameplayScreen.player.finish();
                                screenId = 6;
                                GameplayScreen.mode = 1;
                            }
                            break;
                        case Canvas.KEY_NUM0:
                            if (!this.isTrialLocked() && !this.isBossStage()) {
                                if (Popup.isActive()) {
                                    Popup.close();
                                }
                                if (roundCount > 0) {
                                    startRound();
                                }
                                break;
                            }
                            return;
                        default:
                            break;
                    }
                    if (!Popup.isActive()) {
                        // The first level runs its tutorial step while no popup is shown.
                        if (GameplayScreen.levelIndex == 0) {
                            world.updateSelection();
                            break;
                        }
                    }
                } else {
                    // While a round is running, keys go to the dialog handlers.
                    GameplayScreen.player.setDirection(0);
                    this.handleDialogKey();
                }
                return;
            }
            case 1:
                // Kind 1 redraws the list page (96) or upgrade page (97) that was open before and
                // shows the message box over it.
                dialogPending = true;
                switch (previousScreen) {
                    case 96:
                        textRenderer.drawListPage(Draw.graphics);
                        break;
                    case 97:
                        textRenderer.drawUpgradePage(Draw.graphics);
                        break;
                    default:
                        break;
                }
                textRenderer.paint(Draw.graphics);
                panelVisible = true;
                return;
            case 2:
                dialogPending = true;
                world.drawPlaying();
                panelVisible = true;
                return;
            case 3: {
                // Uses a 25-pixel step where kind 0 uses 29, but both share the same cache fields,
                // so whichever kind measures the message first sets the height both use.
                if (this.measuredTitleHeight != this.lastTitleHeight) {
                    this.lastTitleHeight = GameScreen.drawWrappedText(messageText, 10, 1, 340, 25,
                            16777215, 16774756, 3735552, true) * 25 + 1;
                    this.measuredTitleHeight = this.lastTitleHeight;
                }
                dialogPending = true;
                panelVisible = false;
                Audio.renderer.setFrame(0);
                Audio.renderer.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                ImageDraw.fillAlpha(0, 388, 360, this.lastTitleHeight + 4, 0, 50);
                // While message 5 is up, a dots suffix of one to three characters follows sendTick
                // % 3: 0, 1 and 2 give one, two and three dots.
                if (dialog.messageType == 5) {
                    GameScreen.drawTextOutlined(Draw.graphics,
                            new StringBuffer().append("\u53d1\u9001\u4e2d")
                                    .append(sendTick % 3 == 0 ? "." : sendTick % 3 == 1 ? ".." : "...").toString(),
                            10, 390, Graphics.TOP | Graphics.LEFT, 16777215, 16774756, 3735552, true);
                } else {
                    GameScreen.drawWrappedText(messageText, 10, 390, 340, 25,
                            16777215, 16774756, 3735552, true);
                }
                this.handleDialogKey();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the slot in lastButton. Slot 0 is usable only while dialog item 0 is not complete
     * and the game isn't paused; slots 1 and 2 only once it is complete; slot 3 also needs stage 1
     * not yet cleared. Any other slot is refused.
     */
    public final boolean canUseItem(int slot) {
        lastButton = slot;
        switch (slot) {
            case 0:
                if (!dialog.isComplete(lastButton) && !Audio.paused) {
                    return true;
                }
                return false;
            case 1:
                return dialog.isComplete(0);
            case 2:
                return dialog.isComplete(0);
            case 3:
                if (!this.stageCleared[1] && dialog.isComplete(0)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Only screen 203 counts; paintScreen uses this to hide the message box until handleSoftKey
     * sets panelVisible.
     */
    public static boolean keepResources() {
        switch (screenId) {
            case 203:
                return true;
            default:
                return false;
        }
    }

    /**
     * True on track level 1 for any level but the first while dialog item 0 is not complete.
     */
    public final boolean isTrialLocked() {
        if (!dialog.isComplete(0)) {
            if (this.track.getValue() == 1) {
                if (GameplayScreen.levelIndex != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True on a boss stage while dialog item 0 is not complete.
     */
    public final boolean isLevelLocked() {
        if (!dialog.isComplete(0) && this.isBossStage()) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isTrialLocked without the dialog check: track level 1 and any level but the
     * first.
     */
    private boolean isExtraLocked() {
        if (this.track.getValue() == 1) {
            if (GameplayScreen.levelIndex != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Track level 2 is the only boss stage.
     */
    private boolean isBossStage() {
        if (this.track.getValue() == 2) {
            return true;
        }
        return false;
    }

    /**
     * The stage being played, from the 0-based level index.
     */
    public final LevelInfo currentStage() {
        return heroes[GameplayScreen.levelIndex];
    }

    /**
     * The results rows: the plane's life left (the HUD's life bar) and the stage's kills.
     */
    public final int primaryCount() {
        return this.getGold();
    }

    public final int secondaryCount() {
        return Audio.levelKills;
    }

    public final int bonusCount() {
        return bonus;
    }

    /**
     * True once the mission chain is over; the base's sortie then opens the stage map instead of
     * the next briefing.
     */
    public final boolean hasProgress() {
        return this.track.getValue() > Level.maxLevel;
    }

    /**
     * Crystals still missing to activate a plane: one for each place not yet done.
     */
    public final int getCrystalsNeeded() {
        int count = 0;
        for (int i = 0; i < this.places.length; ++i) {
            if (!this.places[i].isDone()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The special level of the side now playing; above 0 the hearts are shown.
     */
    public final int getHeartState() {
        return this.extraLives[this.getSelected() == 1 ? 1 : 0];
    }

    /**
     * True when every upgrade slot of both sides holds 2.
     */
    public final boolean isFull() {
        return this.countStateTwo() >= 12;
    }

    /**
     * Restarts the progress of the current mission.
     */
    public final void resetProgress() {
        this.track.setStatus(0);
    }

    /**
     * Sets the remaining lives, which getRemainingLives reads as 6 - Audio.mode.
     */
    public final void setSp(int sp) {
        Audio.mode = 6 - sp;
    }

    /**
     * True while a requested screen change has not been applied yet; menus take no input then.
     */
    public static boolean isBlocked() {
        return pendingScreen >= 0;
    }

    public static boolean isPlaying() {
        return screenId == 6;
    }

    /**
     * Back to the stage being played, with its music.
     */
    public static void switchTo(int level) {
        screenId = 6;
        setMusicOn(level);
    }

    /**
     * Back to play with the music switched off: the level's track is not started.
     */
    public static void setMusicOff(int level) {
        SoundPlayer.stop();
    }

    /**
     * Shows the game's canvas again, as after the phone's own SMS screens; the screen given stays
     * the current one.
     */
    public final void show(int screen) {
        Display.getDisplay(STA.instance).setCurrent(this.display);
    }

    /**
     * Ends the game: the canvas loop stops and the MIDlet is destroyed.
     */
    public final void exit() {
        Draw.stop();
    }
}
