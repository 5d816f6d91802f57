package app.medal;

import app.core.gfx.ImageDraw;
import app.text.TextModel;
import app.text.TextUtils;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import media.Audio;
import media.Music;
import game.Config;
import game.GameEngine;
import game.GameplayScreen;
import st.medal.anim.Backdrop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One screen object that draws and handles input for many screen ids. Each paint call reads
 * GameEngine.screenId, draws one frame, and reacts to this frame's Draw.keyCode. Digit keys
 * 2/4/5/6/8 (MIDP codes 50/52/53/54/56) share branches with the negative codes -1 to -5, and -6/-7
 * act as the two soft buttons.
 */
public final class GameScreen implements Screen {
    private Stage[] items;
    private int chapter;
    private int cellIndex;

    private boolean isConfirmed;
    private int cursorX;
    private int cursorY;
    private int velocityX;
    private int velocityY;
    private int moveSteps;

    private int[] iconIds;
    private int cursor2;
    private int actionIndex;
    private int extraFlag;
    private static int animTick;
    private GameEngine game;

    /**
     * Static panel state for screen 85: phaseOne and phaseTwo mean a panel is open. Three and Five
     * open them, and Four and Six close them. isBusy is true while one of these animations runs.
     */
    private static boolean paused;
    private static boolean phaseOne;
    private static boolean phaseTwo;
    private static boolean phaseThree;
    private static boolean phaseFour;
    private static boolean phaseFive;
    private static boolean phaseSix;
    private static int pulseTick;
    private static boolean isBusy;

    private int shakeAmount = 0;
    private static final int[] frameTable;
    private static int actionKind;

    private boolean isLeftPressed;
    private boolean isRightPressed;
    private static int cloudTick;
    private int pressTimer;

    private int scrollOffset2;
    private int subMenuIndex;
    private int rowSelection;
    private int scrollTop;
    private static String[] messageLines;
    private Backdrop animation;
    private int anim;
    private TextModel itemList;
    /**
     * Vertical drop offsets for the result medal. The last entry is where it settles.
     */
    private int[] medalRowY = {21, 71, 96, 90, 92};
    public static int animFrame3;
    public static int modeIndex = 1;
    public static byte lockState = 0;
    public static byte[] flags = new byte[4];
    /**
     * Ribbon wobble offsets, indexed by flashPhase / 2.
     */
    private final int[] ribbonOffsets = {18, 0, 3, 0};
    private int flashPhase;
    private static boolean fromMenu;
    private int slideOffset;
    private int frame;
    /**
     * Bob offsets for the title art, indexed by frame / 2.
     */
    private final int[] bobOffsets = {0, 1, 2, 3, 2, 1};
    private int imageIndex;
    /**
     * Map position of each chapter's stage marker, indexed by chapter.
     */
    private final int[][] stagePositions = {{90, 128}, {284, 323}, {257, 137}, {98, 397}, {175, 264}};
    /**
     * Per chapter, the vertical offset of each of the five cells in units of 15 px.
     */
    private final int[][] stageOffsets = {{0, 1, 0, -1, 0}, {0, -1, -1, 0, 0}, {0, 0, 1, 1, 0}, {0, 1, 1, 0, -1},
            {0, -1, -1, -1, 0}};
    private PlayerData battleState;
    private static int introStep;

    private static boolean isDone;
    private boolean confirmed;
    private boolean highlighted;
    private int countdown;
    private int animStep;
    public int mode;
    private static int lastLevel;

    public final void paint(Graphics graphics) {
        switch (GameEngine.screenId) {
            default:
                break;
            case 4: {
                Graphics g_4 = graphics;
                clearScreen(g_4);
                g_4.drawImage(Resources.titleSheet.get(1), 180, 285 + this.bobOffsets[this.frame / 2], Graphics.HCENTER | Graphics.BOTTOM);
                g_4.drawImage(Resources.titleSheet.get(0), 180, 320, Graphics.HCENTER | Graphics.VCENTER);
                this.frame++;
                // frame runs 0–11 and frame/2 picks one of the six bob offsets, so each offset
                // shows for two frames.
                this.frame %= this.bobOffsets.length << 1;
                drawTitleBanner(g_4, Resources.label(0));
                drawTitleBannerRight(g_4, Resources.label(1));
                switch (Draw.keyCode) {
                    default: {
                        return;
                    }
                    case 53:
                    case -6:
                    case -5: {
                        // Confirming from a muted state restores volume 20, so starting with sound
                        // never stays silent. The -7 branch below mutes instead.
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
                Graphics graphics2 = graphics;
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
                        Resources.load(4);
                        Resources.load(1);
                        break;
                    case 5:
                        this.battleState.loadStages();
                        break;
                    case 7:
                        this.battleState.loadUnits();
                        break;
                    case 9:
                        this.battleState.loadProgress();
                        break;
                }
                if (Resources.loadingImage != null) {
                    graphics2.drawImage(Resources.loadingImage, 180, 0, Graphics.TOP | Graphics.HCENTER);
                } else {
                    GameplayScreen.drawBackground(-1, false);
                }
                Image img = Resources.loadingSheet.get(0);
                int width = img.getWidth();
                graphics2.drawImage(img, 180, 575, Graphics.HCENTER | Graphics.BOTTOM);
                Image image = Resources.loadingSheet.get(1);
                // Draws 0–3 dots, cycling with the step, after the loading label.
                for (int i = 0; i < introStep % 4; i++) {
                    graphics2.drawImage(image, 180 + width / 2 + 5 + i * 15, 575, Graphics.BOTTOM | Graphics.LEFT);
                }
                fillOrDrawRect(graphics2, 0, 0, 360, 330, 0, 60);
                img = Resources.loadingSheet.get(4);
                graphics2.drawImage(img, 0, 330, Graphics.BOTTOM | Graphics.LEFT);
                Draw.drawTransformed(img, 360, 55, Graphics.BOTTOM | Graphics.RIGHT, 3);
                graphics2.setColor(16777215);
                TextUtils.drawText("小贴士", 180, 80, Graphics.HCENTER | Graphics.TOP, true);
                for (int i = 0; i < messageLines.length; i++) {
                    TextUtils.drawText(messageLines[i], 180, (100 + i * 30) + 10, Graphics.HCENTER | Graphics.TOP, true);
                }
                // The progress bar fills 30 px per step out of 300. For example, step 5 gives 150.
                drawProgressBar(graphics2, 580, 300, (introStep * 300) / 10);
                // Heavy loads run only on steps 2, 5, 7 and 9, so the steps in between each draw a
                // frame with the updated progress. Once the step reaches 10 it stays there, and
                // finishLoading runs on every later paint of this screen.
                introStep++;
                if (introStep >= 10) {
                    introStep = 10;
                    this.battleState.finishLoading();
                }
                return;
            }
            case 82:
            case 83: {
                int mode = GameEngine.screenId;
                Graphics g_3 = graphics;
                clearScreen(g_3);
                drawMedalBanner(g_3, mode == 82 ? 0 : 13);
                g_3.setClip(0, 65, 360, 530);
                int total = this.itemList.getLineCount();
                // 22 lines of 24 px fill the 528 px list area, which is also the scrollbar track
                // height.
                int visibleLines = 22;
                g_3.setColor(16777215);
                for (int i = this.scrollTop; i < Math.min(visibleLines + this.scrollTop, total); i++) {
                    TextUtils.drawText(this.itemList.getLine(i), 18, 65 + (i - this.scrollTop) * 24, Graphics.LEFT | Graphics.TOP, true);
                }
                g_3.setClip(0, 0, 360, 640);
                if (total > visibleLines) {
                    g_3.setColor(65535);
                    g_3.drawRect(342, 65, 8, 528);
                    // 11616 = 528 × 22, so the thumb length is 528 × visibleLines / total. For
                    // example, 44 lines give a 264 px thumb. Its top moves 528 × scrollTop /
                    // total.
                    g_3.fillRect(344, 66 + (528 * this.scrollTop) / total, 5, 11616 / total);
                    g_3.setColor(12927);
                    g_3.drawRect(341, 65, 10, 528);
                    g_3.drawRect(343, 65, 6, 528);
                    drawArrowButton(g_3, 338, 67, 36, 0);
                    drawArrowButton(g_3, 338, 591, 20, 1);
                    // After the key has been held more than five frames, the repeat code takes
                    // over so scrolling continues without new presses.
                    switch (Draw.keyHoldTime > 5 ? Draw.repeatKeyCode : Draw.keyCode) {
                        case 50:
                        case -1: {
                            if (--this.scrollTop < 0) {
                                this.scrollTop = 0;
                            }
                            break;
                        }
                        case 56:
                        case -2: {
                            // Reached only when total exceeds visibleLines, so the lower bound
                            // total - visibleLines is positive.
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
                drawTitleBannerRight(g_3, Resources.label(3));
                return;
            }
            case 84: {
                Graphics g_2 = graphics;
                Graphics g_5 = g_2;
                clearScreen(g_5);
                drawMedalBanner(g_5, 5);
                Image image = Resources.soundSheet.get(1);
                image.getWidth();
                image.getHeight();
                Draw.graphics.drawImage(image, 90, 315, Graphics.TOP | Graphics.HCENTER);
                image = Resources.soundSheet.get(2);
                int height = image.getHeight();
                for (int i = 0; i < 5; i++) {
                    // volume/20 gives 0–5 filled 8 px segments spaced 16 px apart. The right half
                    // of the strip is then drawn over every slot.
                    if (i < Draw.volume / 20) {
                        drawImageAligned(g_5, image, 217 + (i << 4), 324, i << 3, 0, 8, height, Graphics.VCENTER | Graphics.LEFT);
                    }
                    drawImageAligned(g_5, image, 217 + (i << 4), 324, image.getWidth() / 2 + (i << 3), 0, 8, height, Graphics.VCENTER | Graphics.LEFT);
                }
                // frame/3*3 moves the arrows 0 or 3 px. A press pushes the pressed arrow a further
                // 5 px outward.
                drawAlignedIcon(g_5, 212 - (this.frame / 3) * 3 - (this.isLeftPressed ? 5 : 0), 316, Graphics.TOP | Graphics.RIGHT, 2);
                drawAlignedIcon(g_5, 302 + (this.frame / 3) * 3 + (this.isRightPressed ? 5 : 0), 316, Graphics.TOP | Graphics.LEFT, 3);
                // A press shows for two frames (pressTimer 0, then 1) before clearing. The idle
                // bob does not advance during that time.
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
                drawTitleBannerRight(g_5, Resources.label(3));
                if (!MessageBox.isShowing()) {
                    switch (Draw.keyCode) {
                        case -7: {
                            // Volume and modeIndex are stored before leaving, so the settings
                            // survive a restart.
                            Draw.saveValue(Draw.volume, 49, 0);
                            Draw.saveValue(modeIndex, 65, 0);
                            Draw.saveAll();
                            this.handleExit();
                            return;
                        }
                        case -4:
                        case 54: {
                            this.isRightPressed = true;
                            this.isLeftPressed = false;
                            this.pressTimer = 0;
                            int pref = Draw.volume;
                            // Volume moves in steps of 20 within 0–100. Music is started only when
                            // raising it from 0.
                            if ((Draw.volume += 20) >= 100) {
                                Draw.volume = 100;
                            }
                            SoundPlayer.setVolume(Draw.volume, Draw.volume);
                            if (pref == 0) {
                                SoundPlayer.playMusic(21);
                                return;
                            }
                            return;
                        }
                        case -3:
                        case 52: {
                            this.isRightPressed = false;
                            this.isLeftPressed = true;
                            this.pressTimer = 0;
                            // Anything at or below 1 becomes 0, which the raise branch treats as
                            // muted.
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
                // The background alternates frames 8 and 9 every three ticks.
                GameEngine.setBackgroundFrame(8 + (animTick % 6 < 3 ? 0 : 1));
                animTick++;
                if (!MessageBox.isShowing() && !isBusy) {
                    int[] temp = this.iconIds;
                    if (isListItemSelected()) {
                        SoundPlayer.play(7);
                        actionKind = Draw.keyCode - 5001;
                    }
                    // 268435455 is treated as no input, so the switch runs only on a real key or
                    // touch. Touch indices are offset from 5001.
                    if (Draw.keyCode != 268435455) {
                        // touch areas are numbered from 5001
                        switch (Draw.keyCode - 5001) {
                            case 0: {
                                // For the first entry, the tutorial stage starts directly unless
                                // stage 0 is cleared or the tutorial is skipped. Otherwise stage
                                // selection (86) opens.
                                if (temp[this.actionIndex] == 0) {
                                    GameplayScreen.reset();
                                    if (this.battleState.getStages()[0].isCleared()) {
                                        this.game.setScreen(86);
                                    } else if (GameEngine.skipTutorial) {
                                        this.game.setScreen(86);
                                    } else {
                                        this.battleState.startStage(1);
                                    }
                                    GameEngine.tracker.record(1);
                                } else {
                                    GameplayScreen.reset();
                                    this.game.setScreen(86);
                                }
                                isBusy = true;
                                break;
                            }
                            case 1: {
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
                                if (Config.gameCenterEnabled) {
                                    MessageBox.showDialog(25, "连接QQ游戏中心会退出游戏，确定？", Resources.label(0), Resources.label(1));
                                } else {
                                    MessageBox.showPrompt(Resources.helpText, -1);
                                }
                                SoundPlayer.stopAll();
                                break;
                            }
                            case 7: {
                                isBusy = true;
                                if (GameEngine.platform != null) {
                                    this.game.setScreen(202);
                                }
                                break;
                            }
                            case 8: {
                                MessageBox.showDialog(10, "是否退出游戏？", Resources.label(0), Resources.label(1));
                                break;
                            }
                            default: {
                                if (phaseOne) {
                                    // Copies phaseSix into every flag, then sets only the closing
                                    // flag, so the open panel one plays its closing animation. The
                                    // default branch is reached by the full-screen touch area 5120
                                    // (index 119) and by any other unmatched index.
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
                // Panel animation. The pause is its frame count: opening (Three/Five) plays
                // forward from frameTable[actionKind], and closing (Four/Six) plays the same panel
                // backward. For example, phaseFour shows frameTable[1]+4 down to frameTable[1]+0
                // as pulseTick goes from 0 to 4.
                if (isBusy) {
                    int pause = 2;
                    if (phaseThree) {
                        pause = 5;
                        Audio.sprite.setFrame(frameTable[actionKind] + pulseTick);
                    } else if (phaseFour) {
                        pause = 5;
                        Audio.sprite.setFrame(frameTable[1] + 5 - pulseTick - 1);
                    } else if (phaseFive) {
                        pause = 4;
                        Audio.sprite.setFrame(frameTable[actionKind] + pulseTick);
                    } else if (phaseSix) {
                        pause = 4;
                        Audio.sprite.setFrame(frameTable[2] + 4 - pulseTick - 1);
                    } else {
                        Audio.sprite.setFrame(frameTable[actionKind]);
                    }
                    Audio.sprite.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                    // When the animation ends, opening hands over to the matching open state
                    // (phaseThree to phaseOne, phaseFive to phaseTwo) and closing clears it. Input
                    // and touch areas resume only after isBusy drops.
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
                    // Holds the panel on the last opening frame, which is also the first frame the
                    // closing animation draws.
                    Audio.sprite.setFrame(frameTable[1] + 5 - 1);
                    Audio.sprite.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                } else if (phaseTwo) {
                    Audio.sprite.setFrame(frameTable[2] + 4 - 1);
                    Audio.sprite.draw(180, 320, Graphics.HCENTER | Graphics.VCENTER, 0, -1, 100);
                }
                Draw.graphics.drawImage(Resources.commonSheet.get(8), 360, 0, Graphics.RIGHT | Graphics.TOP);
                // Dims the whole 360×640 screen behind an open dialog.
                if (MessageBox.isShowing()) {
                    ImageDraw.fillTranslucent(0, 0, 360, 640, 0, 90);
                }
                // While a dialog is up or an animation runs, touch areas are neither cleared nor
                // rebuilt. The input block above is also skipped while isBusy.
                if (MessageBox.isShowing() || isBusy) {
                    return;
                }
                // Touch areas are rebuilt every frame and depend on which panel is open. 5004–5006
                // map to cases 3–5, 5007–5008 to cases 6–7, and 5009 to case 8. Areas 5001–5003
                // back cases 0–2.
                Draw.clearTouchAreas();
                if (phaseOne) {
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
                // Full-screen catch-all, added last. Its index 119 lands in the default branch,
                // which closes an open panel.
                Draw.addTouchArea(5120, 0, 0, 360, 640);
                return;
            }
            case 87: {
                return;
            }
            case 86: {
                GameScreen s = this;
                Graphics g_7 = graphics;
                clearScreen(g_7);
                drawMedalBanner(g_7, 12);
                drawBar(g_7, 1, 30, 165);
                drawBar(g_7, 356, 30, 165);
                Image image = Resources.menuSheet.get(3);
                g_7.drawImage(image, 360, 640 - 36, Graphics.RIGHT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 0, 640 - 36, Graphics.LEFT | Graphics.BOTTOM);
                image = Resources.menuSheet.get(4);
                int width4 = image.getWidth();
                int half2 = image.getHeight() / 2;
                drawImageAligned(g_7, image, 15, 552 + 36, 0, half2, width4, half2, Graphics.LEFT | Graphics.BOTTOM);
                drawImageAligned(g_7, image, 345, 552 + 36, 0, 0, width4, half2, Graphics.RIGHT | Graphics.BOTTOM);
                image = Resources.menuSheet.get(5);
                g_7.drawImage(image, 180, 640, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 180, 640, Graphics.RIGHT | Graphics.BOTTOM);
                image = Resources.menuSheet.get(6);
                g_7.drawImage(image, 180, 640 - 10, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 180, 640 - 10, Graphics.RIGHT | Graphics.BOTTOM);
                for (int index = 0; index < 4; index++) {
                    // Even tiles form the left column and odd tiles the right. At slideOffset 0
                    // they sit at x -85 and 445, off-screen. At 180 they settle at 95 and 265.
                    int col = index % 2 == 0 ? 95 + s.slideOffset - 180 : 445 - s.slideOffset;
                    int row = 145 + (index / 2) * 140;
                    boolean z = s.imageIndex == index;
                    byte flag = flags[index];
                    GameConstants selected = s.battleState.getLoadout();
                    int imgId = 7 + (z ? 1 : 0);
                    image = Resources.menuSheet.getTinted(imgId, (byte) -1, z ? 75 : 45);
                    switch (index) {
                        case 0: {
                            g_7.drawImage(image, col, row, Graphics.HCENTER | Graphics.VCENTER);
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
                    // Tiles 2 and 3 get a lock icon while their flag is 0.
                    if ((index == 2 || index == 3) && flag == 0) {
                        g_7.drawImage(Resources.menuSheet.get(12), col, row - 35, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    image = Resources.menuSheet.get(20);
                    int jxWidth = image.getWidth();
                    int h = image.getHeight() / 6;
                    int offX = 0;
                    // The selected loadout slot shifts its label 6 px right and draws the slot
                    // level beside it.
                    if (index == selected.getSelectedSlot()) {
                        offX = 6;
                        s.drawSlot(g_7, col - jxWidth / 2 - 1 + offX, row, 10, selected.getSlotLevel());
                    }
                    if (index == 0) {
                        drawImageAligned(g_7, Resources.menuSheet.get(21), col + offX, row, 0, (z ? 0 : 1) * Resources.menuSheet.get(21).getHeight() / 2, Resources.menuSheet.get(21).getWidth(), Resources.menuSheet.get(21).getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // Sheet 20 holds six rows, two per tile 1–3 (selected, then unselected).
                        // Row = (index-1)*2 + (selected ? 0 : 1), so tile 1 selected is row 0 and
                        // tile 3 unselected is row 5.
                        drawImageAligned(g_7, image, col + offX, row, 0, ((index - 1 << 1) + (z ? 0 : 1)) * h, jxWidth, h, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (z) {
                        image = Resources.menuSheet.get(9);
                        switch (index) {
                            case 0: {
                                g_7.drawImage(image, col, row, Graphics.HCENTER | Graphics.VCENTER);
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
                    if ((index == 1 || index == 2 || index == 3) && flags[index] == 1) {
                        // At rest (slideOffset 180) these badges land at x 195, 92 and 268 for
                        // tiles 1, 2 and 3, 20 px above the tile centre.
                        int fx = index == 1 ? 180 + (195 - s.slideOffset) : index == 2 ? 180 - 268 + s.slideOffset : 180 + 268 - s.slideOffset;
                        int fy = 145 + (index / 2) * 140 - 20;
                        int anchor = index == 2 ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT;
                        g_7.drawImage(Resources.menuSheet.get(17), fx, fy, anchor);
                    }
                }
                if (!MessageBox.isShowing()) {
                    for (int index = 0; index < 6; index++) {
                        // Six areas in a 2×3 grid. Rows are at y 145, 285 and 425, so indices 4
                        // and 5 cover the two buttons drawn near y 370. The loop stops at 6 while
                        // the tile loop above stops at 4.
                        Draw.addTouchArea(5001 + index, (index % 2 == 0 ? 95 + s.slideOffset - 180 : 445 - s.slideOffset) - 83, 145 + (index / 2) * 140 - 62, 166, 125);
                    }
                }
                Image backupSprite = Resources.menuSheet.getTinted(11, (byte) -1, 70);
                int bw = backupSprite.getWidth();
                int bh = backupSprite.getHeight();
                int leftBtnX = 175 - bw / 2;
                int rightBtnX = 185 + bw / 2;
                Draw.drawMirrored(backupSprite, leftBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                g_7.drawImage(backupSprite, rightBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                image = Resources.menuSheet.get(22);
                int wild = image.getWidth();
                int wildH = image.getHeight() / 4;
                // Sheet 22 holds four rows: 0/1 for button 4 selected/unselected and 2/3 for
                // button 5.
                drawImageAligned(g_7, image, leftBtnX, 370 + bh / 2, 0, (s.imageIndex == 4 ? 0 : 1) * wildH, wild, wildH, Graphics.HCENTER | Graphics.VCENTER);
                // lockState 0 means button 5 is locked. Its label shifts 10 px and a lock icon is
                // drawn.
                boolean locked = lockState == 0;
                drawImageAligned(g_7, image, rightBtnX + (locked ? 10 : 0), 370 + bh / 2, 0, (s.imageIndex == 5 ? 2 : 3) * wildH, wild, wildH, Graphics.HCENTER | Graphics.VCENTER);
                if (locked) {
                    g_7.drawImage(Resources.menuSheet.get(12), rightBtnX - bw / 2 + 20, 370 + bh / 2, Graphics.LEFT | Graphics.VCENTER);
                }
                if (s.imageIndex == 4) {
                    Draw.drawMirrored(Resources.menuSheet.get(10), leftBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (s.imageIndex == 5) {
                    g_7.drawImage(Resources.menuSheet.get(10), rightBtnX, 370 + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                boolean libB = false;
                if (!Busy.isActive()) {
                    // Slides 60 px per frame, so the tiles arrive in three frames. libB turns true
                    // only at 180, and the input below waits for it.
                    s.slideOffset += 60;
                }
                if (s.slideOffset >= 180) {
                    libB = true;
                    s.slideOffset = 180;
                }
                drawBorderBox(g_7, 68, 490, 224, 114, 1);
                if (!Busy.isActive()) {
                    // Locked entries show their locked tip in place of the normal menu tip.
                    drawTextOutlined(g_7, (s.imageIndex == 2 || s.imageIndex == 3) && flags[s.imageIndex] == 0 || (s.imageIndex == 5 && lockState == 0) ? Resources.lockedTips[s.imageIndex] : Resources.menuTips[s.imageIndex], 180, 530, Graphics.HCENTER | Graphics.TOP, 16777215, 8388607, 12927, true);
                    drawTextOutlined(g_7, "", 180, 535, Graphics.HCENTER | Graphics.TOP, 16777215, 16776960, 6693888, true);
                }
                drawTitleBanner(g_7, Resources.label(Busy.isActive() ? 2 : 7));
                s.drawSpinner();
                if (GameEngine.isBlocked() || MessageBox.isShowing() || Busy.isActive() || !libB) {
                    return;
                }
                s.imageIndex = clampSelection(s.imageIndex);
                switch (Draw.keyCode) {
                    case -7: {
                        if (GameplayScreen.session.canOpen(3)) {
                            GameEngine.platform.open(3);
                            return;
                        }
                        return;
                    }
                    case -6: {
                        SoundPlayer.play(7);
                        s.subMenuIndex = 0;
                        s.rowSelection = 0;
                        s.game.setScreen(91);
                        return;
                    }
                    case 53:
                    case -5: {
                        SoundPlayer.play(7);
                        // A flags value of 0 locks tiles 1–3, and lockState 0 locks button 5. Both
                        // show dialog 22 instead of opening the target screen.
                        if ((s.imageIndex == 1 || s.imageIndex == 2 || s.imageIndex == 3) && flags[s.imageIndex] == 0) {
                            MessageBox.waitingForInput = true;
                            MessageBox.showWithType(22, 360, 165, null, null);
                            return;
                        } else if (s.imageIndex == 5 && lockState == 0) {
                            MessageBox.waitingForInput = true;
                            MessageBox.showWithType(22, 360, 165, null, null);
                            return;
                        } else if (s.imageIndex == 0) {
                            // A flags value of 1 on tile 1 or 3 blocks starting from tile 0 and
                            // prompts the player to open that tile first.
                            if (flags[1] == 1) {
                                MessageBox.showPrompt("请先进入“选择战机”！", 20);
                                return;
                            }
                            // Shows dialog 24 when stage 1 is cleared but the current unit lacks
                            // unlock 1.
                            if (!s.battleState.hasUnlocked(s.battleState.getCurrentUnit(), 1) && s.battleState.getStages()[1].isCleared()) {
                                MessageBox.waitingForInput = true;
                                MessageBox.showWithType(24, 260, 200, null, null);
                                return;
                            } else if (flags[3] == 1) {
                                MessageBox.showPrompt("请先进入“机体强化”！", 20);
                                return;
                            }
                        }
                        SoundPlayer.play(7);
                        switch (s.imageIndex) {
                            case 0: {
                                // Goes to stage selection (95) when a guide, progress or the
                                // hidden condition holds. Otherwise the battle starts directly.
                                if (isGuideActive() || s.battleState.hasProgress() || isHidden()) {
                                    s.game.setScreen(95);
                                    return;
                                } else {
                                    s.startBattle();
                                    return;
                                }
                            }
                            case 1: {
                                if (s.battleState.getStages()[0].isCleared()) {
                                    s.game.setScreen(88);
                                    return;
                                } else {
                                    MessageBox.showPrompt(Resources.lockedTips[s.imageIndex], 20);
                                    return;
                                }
                            }
                            case 2: {
                                s.game.setScreen(96);
                                return;
                            }
                            case 3: {
                                s.game.setScreen(97);
                                return;
                            }
                            case 4: {
                                s.game.setScreen(89);
                                return;
                            }
                            case 5: {
                                // While locked, selecting button 5 does nothing here, since the
                                // locked case is already handled above.
                                if (lockState != 0) {
                                    s.game.setScreen(93);
                                    return;
                                }
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 52:
                    case -3: {
                        SoundPlayer.play(12);
                        --s.imageIndex;
                        // Adding 6 before the modulo keeps the index non-negative, so left from 0
                        // wraps to 5.
                        s.imageIndex = (s.imageIndex + 6) % 6;
                        return;
                    }
                    case 56:
                    case -2: {
                        SoundPlayer.play(12);
                        // Down moves one row in the 2×3 grid and wraps. For example, 4 becomes 0
                        // and 5 becomes 1.
                        s.imageIndex = (s.imageIndex += 2) % 6;
                        return;
                    }
                    case 50:
                    case -1: {
                        SoundPlayer.play(12);
                        // Up moves one row and wraps. For example, 0 becomes 4 and 1 becomes 5.
                        s.imageIndex = (s.imageIndex - 2 + 6) % 6;
                        return;
                    }
                    case 54:
                    case -4: {
                        SoundPlayer.play(12);
                        // Right wraps through every cell in order, so 1 moves on to 2 in the next
                        // row and 5 wraps to 0.
                        s.imageIndex = (s.imageIndex + 1) % 6;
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
                GameScreen s = this;
                Graphics g_6 = graphics;
                // Because subMenuIndex is set to 0 here every frame, only the list branch below
                // runs and icon 3 is the one drawn.
                this.subMenuIndex = 0;
                clearScreen(g_6);
                drawEmptyBanner(g_6);
                s.frame = (s.frame + 1) % 6;
                drawMedalIcon(g_6, (s.subMenuIndex == 0 ? 3 : s.subMenuIndex == 1 ? 8 : s.subMenuIndex == 2 ? 11 : 1), 180, 30);
                Graphics graphics5 = g_6;
                switch (this.subMenuIndex) {
                    default: {
                        break;
                    }
                    case 0: {
                        int x = 0;
                        int length = s.iconIds.length;
                        for (int i = 0; i < length; i++) {
                            boolean selected = s.rowSelection == i;
                            // Rows are 71 px apart from y 80. Each gets a full-width touch area
                            // 5001 + i.
                            s.drawRibbon(graphics5, x + 180, 80 + i * 71, 168, selected);
                            drawTextShort(graphics5, Resources.menuNames[s.iconIds[i]], x + 180, 80 + i * 71 + 13 - 3, Graphics.HCENTER | Graphics.TOP, selected ? 16777215 : 65535, 26261, true);
                            if (!MessageBox.isShowing()) {
                                Draw.addTouchArea(5001 + i, 0, 80 + i * 71, 360, 71);
                            }
                        }
                        if (!MessageBox.isShowing()) {
                            drawTitleBanner(graphics5, Resources.label(2));
                            drawTitleBannerRight(graphics5, Resources.label(3));
                        }
                        s.rowSelection = clampSelection(s.rowSelection);
                        if (!MessageBox.isShowing()) {
                            switch (Draw.keyCode) {
                                default: {
                                    break;
                                }
                                case -1:
                                case 50: {
                                    SoundPlayer.play(12);
                                    // Up and down wrap around the rows returned by iconIds.
                                    if (--s.rowSelection < 0) {
                                        s.rowSelection = length - 1;
                                    }
                                    s.resetAnimFrame();
                                    break;
                                }
                                case -2:
                                case 56: {
                                    SoundPlayer.play(12);
                                    if (++s.rowSelection > length - 1) {
                                        s.rowSelection = 0;
                                    }
                                    s.resetAnimFrame();
                                    break;
                                }
                                case 53:
                                case -6:
                                case -5: {
                                    SoundPlayer.play(7);
                                    switch (s.iconIds[s.rowSelection]) {
                                        case 0: {
                                            s.game.setScreen(86);
                                            break;
                                        }
                                        case 1: {
                                            s.game.setScreen(84);
                                            break;
                                        }
                                        case 2: {
                                            s.game.setScreen(82);
                                            break;
                                        }
                                        case 3: {
                                            SoundPlayer.stopAll();
                                            break;
                                        }
                                        case 4: {
                                            MessageBox.showDialog(11, "是否返回主菜单？", Resources.label(0), Resources.label(1));
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Back is read even while a dialog is showing, and always returns to screen 86.
                switch (Draw.keyCode) {
                    default: {
                        return;
                    }
                    case -7: {
                        SoundPlayer.play(6);
                        s.game.setScreen(86);
                        return;
                    }
                }
            }
            case 93: {
                drawListPanel(graphics);
                return;
            }
            case 95: {
                GameScreen s = this;
                Graphics g_3 = graphics;
                clearScreen(g_3);
                drawEmptyBanner(g_3);
                Image image = Resources.menuSheet.get(25);
                int width5 = image.getWidth();
                int half3 = image.getHeight() / 5;
                // Sheet 25 holds five equal rows, one per chapter.
                drawImageAligned(g_3, image, 360 / 2, 30, 0, half3 * s.chapter, width5, half3, Graphics.HCENTER | Graphics.TOP);
                boolean pivotReached = false;
                // Guided or paused entry animates the choice by itself. Otherwise the cursor is
                // placed directly and player input drives it.
                boolean finished = paused || isGuideActive();
                if (finished) {
                    // Closes the gap by 25 px per frame. Reaching 0 marks the point where the
                    // cursor may start moving.
                    s.shakeAmount -= 25;
                    if (s.shakeAmount <= 0) {
                        s.shakeAmount = 0;
                        pivotReached = true;
                    }
                } else {
                    s.shakeAmount = 0;
                }
                int px = s.stagePositions[s.chapter][0];
                int py = s.stagePositions[s.chapter][1];
                // The side ribbons wobble only while nothing is sliding and no cell is confirmed.
                boolean flag = s.shakeAmount == 0 && !s.isConfirmed;
                Graphics g_1 = g_3;
                image = Resources.menuSheet.get(26);
                int sideWidth = image.getWidth();
                g_1.drawImage(image, px - s.shakeAmount, py, Graphics.VCENTER | Graphics.RIGHT);
                Draw.drawMirrored(image, px + s.shakeAmount, py, Graphics.VCENTER | Graphics.LEFT);
                g_1.drawImage(image = Resources.commonSheet.get(51), px - sideWidth + 8 - (flag ? s.ribbonOffsets[s.flashPhase / 2] : 0) - s.shakeAmount, py, Graphics.VCENTER | Graphics.RIGHT);
                Draw.drawMirrored(image, px + sideWidth - 8 + (flag ? s.ribbonOffsets[s.flashPhase / 2] : 0) + s.shakeAmount, py, Graphics.VCENTER | Graphics.LEFT);
                s.flashPhase++;
                // Shift binds looser than minus, so this is flashPhase > 6, and the reset value is
                // 4. Starting from 0, the offsets drawn are 18,18,0,0,3,3,0, then the loop repeats
                // 3,3,0 indefinitely.
                if (s.flashPhase > s.ribbonOffsets.length - 1 << 1) {
                    s.flashPhase = s.ribbonOffsets.length - 2 << 1;
                }
                drawBar(g_3, 1, 30, 165);
                drawBar(g_3, 356, 30, 165);
                image = Resources.menuSheet.get(3);
                g_3.drawImage(image, 360, 640 - 36, Graphics.RIGHT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 0, 640 - 36, Graphics.LEFT | Graphics.BOTTOM);
                drawAlignedIcon(Draw.graphics, 44, 361 + 200, Graphics.HCENTER | Graphics.VCENTER, 2);
                drawAlignedIcon(Draw.graphics, 316, 361 + 200, Graphics.HCENTER | Graphics.VCENTER, 3);
                if (s.isConfirmed) {
                    g_3.setColor(26261);
                    g_3.fillRect((360 - 130) / 2, 600, 130, 40);
                } else {
                    Resources.menuSheet.get(6);
                }
                g_3.drawImage(image = Resources.menuSheet.get(5), 180, 640, Graphics.LEFT | Graphics.BOTTOM);
                Draw.drawMirrored(image, 180, 640, Graphics.RIGHT | Graphics.BOTTOM);
                drawBorderBox(g_3, 68, 490, 224, 114, 2);
                image = Resources.menuSheet.get(14);
                int w3 = image.getWidth();
                // Spreads five cells across 204 px. For example, with w3 = 30: space = (204-150)/6
                // = 9 and totalW = 150+36 = 186. Cell 0 is centred at 180-93+15 = 102, and each
                // next cell is 39 px further right.
                int space = (204 - 5 * w3) / 6;
                int totalW = 5 * w3 + 4 * space;
                if (s.isConfirmed || (finished && pivotReached)) {
                    int tx = 180 - totalW / 2 + w3 / 2 + s.cellIndex * (w3 + space);
                    // Per-chapter offsets of -1, 0 or 1 put each cell 15 px above or below y 547.
                    int ty = 490 + 57 + s.stageOffsets[s.chapter][s.cellIndex] * 15;
                    if (finished) {
                        if (s.moveSteps == 0) {
                            // The velocity is fixed on the first step as one fifth of the
                            // distance. For a 52 px gap it is 10 px per frame. The snap at
                            // moveSteps 5 absorbs both the integer-division loss and any
                            // overshoot.
                            s.velocityX = (tx - s.cursorX) / 5;
                            s.velocityY = (ty - s.cursorY) / 5;
                        }
                        s.cursorX += s.velocityX;
                        s.cursorY += s.velocityY;
                        if (s.moveSteps >= 5) {
                            s.cursorX = tx;
                            s.cursorY = ty;
                            s.isConfirmed = true;
                        }
                        s.moveSteps++;
                    } else {
                        s.cursorX = tx;
                        s.cursorY = ty;
                    }
                    // Clips the crosshair to the inside of the 224×114 box, 8 px in horizontally
                    // and 10 px vertically.
                    g_3.setClip(76, 500, 208, 94);
                    g_3.setColor(65535);
                    g_3.fillRect(s.cursorX, 490, 1, 114);
                    g_3.fillRect(68, s.cursorY, 224, 1);
                    g_3.setClip(0, 0, 360, 640);
                }
                for (int i = 0; i < 5; i++) {
                    // Locked cells are drawn with tint 100, unlocked ones untinted.
                    g_3.drawImage(Resources.menuSheet.getTinted(14, s.items[i].isUnlocked() ? (byte) -1 : (byte) 100, 100), 180 - totalW / 2 + w3 / 2 + i * (w3 + space), 490 + 57 + s.stageOffsets[s.chapter][i] * 15, Graphics.HCENTER | Graphics.VCENTER);
                    if (s.isConfirmed && s.cellIndex == i) {
                        g_3.drawImage(Resources.menuSheet.get(15), 180 - totalW / 2 + w3 / 2 + i * (w3 + space), 490 + 57 + s.stageOffsets[s.chapter][i] * 15 - (s.frame / 3) * 3, Graphics.BOTTOM | Graphics.HCENTER);
                        s.frame = (s.frame + 1) % 6;
                    }
                }
                if (s.isConfirmed) {
                    drawTextOutlined(g_3, s.items[s.cellIndex].getName(), 180, 605, Graphics.HCENTER | Graphics.TOP, 16777215, 8388607, 12927, true);
                }
                if (!finished) {
                    drawTitleBanner(g_3, Resources.label(9));
                    drawTitleBannerRight(g_3, Resources.label(3));
                }
                if (!MessageBox.isShowing()) {
                    prefetchList();
                    if (!s.isConfirmed) {
                        for (int i = 0; i < s.stagePositions.length; i++) {
                            // Each stage area is about 133×87, centred on that chapter's map
                            // position.
                            Draw.addTouchArea(5001 + i, s.stagePositions[i][0] - 66, s.stagePositions[i][1] - 43, 133, 87);
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            // 161 = 180 - 19 and 528 = 547 - 19, so each 38×38 area is centred on
                            // its cell drawn in the loop above.
                            Draw.addTouchArea(5001 + i, 161 - totalW / 2 + w3 / 2 + i * (w3 + space), 488 + 40 + s.stageOffsets[s.chapter][i] * 15, 38, 38);
                        }
                    }
                }
                // When paused, the stage numbered by cloudTick starts by itself once the cursor
                // has been confirmed for more than 30 steps. Key input is never read in this
                // state.
                if (paused) {
                    if (s.isConfirmed && s.moveSteps > 30) {
                        s.battleState.startStage(cloudTick);
                        return;
                    }
                    return;
                }
                if (MessageBox.isShowing() || Busy.isActive()) {
                    return;
                }
                // Input is accepted unless the guided or paused move has confirmed a cell and run
                // more than 15 steps. After that, the code below only blinks a hint and waits for
                // any key.
                if (!finished || !s.isConfirmed || s.moveSteps <= 15) {
                    if (!s.isConfirmed) {
                        s.chapter = clampSelection(s.chapter);
                    } else {
                        s.cellIndex = clampSelection(s.cellIndex);
                    }
                    switch (Draw.keyCode) {
                        case -7: {
                            SoundPlayer.play(6);
                            // Back first clears a confirmed cell. Only then does it leave, to 85
                            // while stage 0 is uncleared and to 86 afterwards.
                            if (s.isConfirmed) {
                                s.isConfirmed = false;
                                return;
                            } else if (!s.battleState.getStages()[0].isCleared()) {
                                s.game.setScreen(85);
                                return;
                            } else {
                                s.game.setScreen(86);
                                return;
                            }
                        }
                        case -6:
                        case 53:
                        case -5: {
                            SoundPlayer.play(7);
                            if (s.isConfirmed) {
                                // Only unlocked cells open dialog 9. Locked ones show a prompt and
                                // keep the selection.
                                if (s.items[s.cellIndex].isUnlocked()) {
                                    MessageBox.showWithType(9, 260, 200, Resources.label(2), Resources.label(3));
                                    return;
                                } else {
                                    MessageBox.showPrompt("关卡未解锁！", 20);
                                    return;
                                }
                            } else {
                                s.isConfirmed = true;
                                return;
                            }
                        }
                        case -4:
                        case 54: {
                            // With a cell confirmed, right cycles cells 0–4 and wraps from 4 back
                            // to 0.
                            if (s.isConfirmed) {
                                s.cellIndex++;
                                if (s.cellIndex > 4) {
                                    s.cellIndex = 0;
                                    return;
                                }
                                return;
                            }
                            // Right-move map between chapters: 0 to 2, 3 to 4, 4 to 1; other
                            // chapters stay put. Every branch reloads the list with the 1-based
                            // type chapter + 1 and resets cellIndex to 0.
                            switch (s.chapter) {
                                default: {
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 0: {
                                    s.chapter = 2;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 3: {
                                    s.chapter = 4;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 4: {
                                    s.chapter = 1;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                            }
                        }
                        case 52:
                        case -3: {
                            if (s.isConfirmed) {
                                s.cellIndex--;
                                if (s.cellIndex < 0) {
                                    s.cellIndex = 4;
                                }
                            } else {
                                // Left-move map: 1 to 4, 2 to 0, 4 to 0; other chapters stay put
                                // and only reload their list.
                                switch (s.chapter) {
                                    default: {
                                        s.items = s.filterByType(s.chapter + 1);
                                        s.cellIndex = 0;
                                        return;
                                    }
                                    case 1: {
                                        s.chapter = 4;
                                        s.items = s.filterByType(s.chapter + 1);
                                        s.cellIndex = 0;
                                        return;
                                    }
                                    case 2: {
                                        s.chapter = 0;
                                        s.items = s.filterByType(s.chapter + 1);
                                        s.cellIndex = 0;
                                        return;
                                    }
                                    case 4: {
                                        s.chapter = 0;
                                        s.items = s.filterByType(s.chapter + 1);
                                        s.cellIndex = 0;
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        case 56:
                        case -2: {
                            SoundPlayer.play(12);
                            if (s.isConfirmed) {
                                return;
                            }
                            // Down-move map: 0 and 2 to 4, 4 to 3. It is ignored once a cell is
                            // confirmed, because the five cells form one row.
                            switch (s.chapter) {
                                default: {
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 0:
                                case 2: {
                                    s.chapter = 4;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 4: {
                                    s.chapter = 3;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                            }
                        }
                        case 50:
                        case -1: {
                            SoundPlayer.play(12);
                            if (s.isConfirmed) {
                                return;
                            }
                            // Up-move map: 1 and 3 to 4, 4 to 2. It is ignored once a cell is
                            // confirmed.
                            switch (s.chapter) {
                                default: {
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 1:
                                case 3: {
                                    s.chapter = 4;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                                case 4: {
                                    s.chapter = 2;
                                    s.items = s.filterByType(s.chapter + 1);
                                    s.cellIndex = 0;
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                // Blinks the hint four frames on and four frames off as moveSteps counts up.
                if (s.moveSteps % 8 < 4) {
                    showTapHint(640 - 160);
                }
                if (Draw.keyCode != 268435455) {
                    s.battleState.startStage(1);
                    return;
                }
                return;
            }
            case 102: {
                Graphics graphics6 = graphics;
                this.battleState.update();
                this.animation.draw(graphics6, 180, 320, 0);
                if (!this.animation.isFinished()) {
                    return;
                }
                // frame/2 steps through medalRowY and then holds its last value, 92, so the medal
                // settles.
                int frame = this.frame / 2;
                graphics6.drawImage(Resources.resultSheet.get(9), 180, 140 + this.medalRowY[Math.min(frame, this.medalRowY.length - 1)], Graphics.HCENTER | Graphics.BOTTOM);
                // The second image fades in only after the drop finishes (frame/2 > 5). Input
                // waits until frame/2 > 15.
                if (frame > this.medalRowY.length) {
                    graphics6.drawImage(Resources.resultSheet.getTinted(7, (byte) -1, 25 * Math.min(100, frame - this.medalRowY.length)), 180, 330, Graphics.HCENTER | Graphics.TOP);
                }
                if (frame > this.medalRowY.length + 10) {
                    drawTitleBanner(graphics6, Resources.label(2));
                    if (!MessageBox.isShowing()) {
                        switch (Draw.keyCode) {
                            case -6:
                            case 53:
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
                Graphics g_4 = graphics;
                this.battleState.update();
                this.animation.draw(g_4, 180, 320, 0);
                if (!this.animation.isFinished()) {
                    return;
                }
                drawTextOutlined(g_4, "任务失败", 180, 180, Graphics.HCENTER | Graphics.TOP, 16777215, 8388607, 12927, true);
                // The failure image appears after five frames and the back key after ten. Leaving
                // also stops the music.
                if (this.frame >= 5) {
                    Image failImg = Resources.failSheet.get(0);
                    g_4.drawImage(failImg, 180, 320 - failImg.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                }
                this.frame++;
                if (this.frame >= 10) {
                    drawTitleBannerRight(g_4, Resources.label(3));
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
                int[] temp = this.iconIds;
                if (!MessageBox.isShowing()) {
                    switch (Draw.keyCode) {
                        default: {
                            break;
                        }
                        case -7: {
                            // Switches screens by assigning screenId directly, unlike the other
                            // branches, which call setScreen.
                            GameEngine.screenId = 203;
                            break;
                        }
                        case -6:
                        case -5:
                        case 53: {
                            SoundPlayer.play(7);
                            switch (temp[this.cursor2]) {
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

}
