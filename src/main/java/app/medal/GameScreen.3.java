package app.medal;

import app.engine.gfx.ImageDraw;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import game.GameEngine;
import st.medal.view.Backdrop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Result screen for a round. It shows the title, then the score rows, then the medal award, and
 * waits for a key to leave. It also holds shared drawing helpers for banners, frames and panels,
 * all laid out for a 360x640 screen.
 */
public final class GameScreen implements Screen {

    private GameEngine engine;
    private int frameCount;
    private Backdrop backdrop;
    private DiscipleData data;

    public static int mode = 1;
    public static byte[] stateBytes = new byte[4];
    public static byte stateByte = 0;

    /**
     * Static, so it outlasts this screen. Once set, later rounds get 100 base medals and are
     * always graded by score.
     */
    public static boolean cleared;
    private int cursor;
    private int grade;
    private boolean gradePending;
    private static boolean initialized;
    private static int tick;
    /**
     * Title y offsets, one per two-frame step: the title drops in and settles at 92. The length
     * (5) also times the rest: rows start at step 5 and keys are accepted after step 15.
     */
    private int[] titleOffsets = {21, 71, 96, 90, 92};
    private boolean ready;

    private int medalGain;
    private int ribbonFrame;

    private int medalFrame;

    /**
     * The first two offsets play once. After that the tail loops between 3 and 0.
     */
    private final int[] ribbonOffsets = {18, 0, 3, 0};

    public int selection;

    /**
     * Returns 0 (best) when the score reaches threshold 0, or when not cleared and on stage 3 or
     * below. Otherwise it returns 1 at or above threshold 1, 2 strictly above threshold 2, else 3.
     */
    private int aRank(int score) {
        if (score < DiscipleData.gradeThresholds[0] && (cleared || this.data.currentStage().number() > 3)) {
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
        this.data.endRound();
        this.backdrop.draw(g, 180, 320, 0);
        if (this.backdrop.isFinished()) {
            // One step lasts two frames. The frame counter only advances after the backdrop has
            // finished.
            int v2 = this.frameCount / 2;
            if (v2 == 0) {
                // Armed during the first step, so the grade and medals are worked out and added
                // exactly once, when the total row first shows.
                this.gradePending = true;
            }
            g.drawImage(Resources.resultSheet.load(11), 180, this.titleOffsets[Math.min(v2, this.titleOffsets.length - 1)] + 150, 33);
            // Result rows appear one after another as the frame counter advances
            if (v2 > this.titleOffsets.length - 1) {
                int y2 = 255;
                int score = 0;
                for (int i2 = 0; i2 < Resources.resultLabels.length; i2++) {
                    // Row i appears at step 5+i, but the medal row (3) waits until step 9. This
                    // leaves the grade stamp of row 2 time to play.
                    if (v2 >= this.titleOffsets.length + (i2 == 3 ? 4 : i2)) {
                        drawTextOutlined(g, Resources.resultLabels[i2] + (char) 65306, 180 - (i2 > 1 ? 36 : 0), y2, 24, 16777215, 8388607, 12927, true);
                        switch (i2) {
                            case 0:
                                score = this.data.primaryCount();
                                break;
                            case 1:
                                score = this.data.secondaryCount();
                                break;
                            case 2:
                                score = (this.data.primaryCount() * DiscipleData.scoreWeights[0]) + (this.data.secondaryCount() * DiscipleData.scoreWeights[1]) + (this.data.bonusCount() * DiscipleData.scoreWeights[2]);
                                if (this.gradePending) {
                                    this.grade = aRank(score);
                                    this.data.setScore(score);
                                    this.gradePending = false;
                                    // Base is 100 once cleared, 0 with no lives left, else the
                                    // stage reward. Grade bonus: 0 adds 20, 1 adds 10, 2 adds 5, 3
                                    // adds nothing. For example, a reward of 30 at grade 1 gives
                                    // 40.
                                    this.medalGain = cleared ? 100 : this.data.lives() == 0 ? 0 : this.data.currentStage().medalReward();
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
                                    this.data.setMedalCount(this.data.medalCount() + this.medalGain);
                                    System.out.println("Now Medal Num : " + this.data.medalCount());
                                    break;
                                }
                                break;
                        }
                        if (i2 < 2) {
                            drawTextOutlined(g, "" + score, 205, y2, 24, 16777215, 16776960, 6693888, true);
                            drawTextOutlined(g, " x " + DiscipleData.scoreWeights[i2], 205, y2, 20, 16777215, 8388607, 12927, true);
                        } else if (i2 == 2) {
                            // Steps since the total row appeared, capped at 4.
                            int i3 = v2 - this.titleOffsets.length - i2;
                            int i4 = this.grade;
                            int min = i3 > 4 ? 4 : i3;
                            // Grade stamp frame: grade 0 uses frame 10, grades 1 to 3 use frames 0
                            // to 2. No stamp is drawn in the row's first step.
                            int i5 = min > 0 ? i4 == 0 ? 10 : (i4 + 0) - 1 : -1;
                            if (i5 != -1) {
                                Resources.resultSheet.loadBlended(i5, (byte) -1, min == 0 ? 50 : 100);
                                g.drawImage(Resources.resultSheet.current, 205, y2 + 12, 3);
                            }
                            // Flash frames 3 to 6 play one per step and stop once the cap of 4 is
                            // reached.
                            if (min <= 3) {
                                Resources.resultSheet.load(min + 3);
                                g.drawImage(Resources.resultSheet.current, 205 + (min == 0 ? 5 : min == 1 ? 8 : 0), (min == 0 || min == 1) ? y2 + 12 + 3 : y2 + 12, 3);
                            }
                        } else if (i2 == 3) {
                            // medalFrame advances once per drawn frame. The coin and amount show
                            // from frame 2 on, after the first radial tick.
                            if (this.medalFrame / 2 >= 1) {
                                drawMedalCoin(g, 170, y2 + 6, 20);
                                drawNumber(g, Resources.resultSheet.load(8), this.medalGain, 187, y2 + 6, 20, false, 10);
                            }
                            if (this.medalFrame / 2 <= 2) {
                                drawRadialTick(g, this.medalFrame / 2 == 0 ? 0 : this.medalFrame / 2 == 1 ? 180 : 360, y2 + 6 + 9);
                            }
                            this.medalFrame++;
                        }
                        y2 += (i2 != 1 && i2 != 2) ? 55 : 55;
                    }
                }
            }
            // Input opens only after every row and the stamp have had time to show.
            if (v2 > this.titleOffsets.length + 10) {
                drawTitleBanner(g, Resources.text(2));
                if (!MessageBox.isShowing()) {
                    switch (Draw.keyCode) {
                        case -6:
                        case -5:
                        case 53:
                            SoundPlayer.play(7);
                            // Finishing the last stage for the first time goes to screen 102 and
                            // sets cleared. Every other case goes to screen 101.
                            if (cleared || this.data.currentStage().number() != StageTable.lastStage) {
                                this.engine.changeScreen(101);
                                break;
                            } else {
                                this.engine.changeScreen(102);
                                cleared = true;
                                break;
                            }
                    }
                }
            }
            this.frameCount++;
        }
    }

    /**
     * Type 18 has its own image. Other types pick row medalType from sheet 80, which is split into
     * 18 equal rows, so valid types are 0 to 17. The y argument is ignored and the icon is always
     * drawn at y 30.
     */
    private static void drawMedalIcon(Graphics g, int medalType, int centerX, int unusedY) {
        if (medalType == 18) {
            g.drawImage(Resources.uiSheet.load(59), centerX, 30, 17);
            return;
        }
        Image medalImg = Resources.uiSheet.load(80);
        int cellH = medalImg.getHeight() / 18;
        drawImageClipped(g, medalImg, centerX, 30, 0, medalType * cellH, medalImg.getWidth(), cellH, 17);
    }

    private void drawMedalBanner(Graphics g, int medalType) {
        Image bg = Resources.uiSheet.load(81);
        g.drawImage(bg, 0, 0, 20);
        // The right half is the left image mirrored and anchored at the right edge, so together
        // they span the 360 px width.
        Draw.drawMirrored(bg, 360, 0, 24);
        // A negative type draws the background only.
        if (medalType >= 0) {
            drawMedalIcon(g, medalType, 180, 30);
        }
    }

    private void drawEmptyBanner(Graphics g) {
        drawMedalBanner(g, -1);
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 360, 640);
        if (Resources.background != null) {
            g.drawImage(Resources.background, 180, 0, 17);
        }
    }

    public static void scrollClouds(boolean isTransform) {
        Resources.uiSheet.load(isTransform ? 45 : 44);
        int offset = 0;
        // Five-frame bob of -1, -2, -1, 0, 0 px. The count is shared by every caller.
        switch (count % 5) {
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
        Draw.graphics.drawImage(Resources.uiSheet.current, 0, offset + 640, 36);
        count++;
        // The touch area uses the resting position and ignores the bob.
        Draw.addTouchArea(-6, 0, 640 - Resources.uiSheet.current.getHeight(), Resources.uiSheet.current.getWidth(), Resources.uiSheet.current.getHeight());
    }

    private static int count;

    public static void drawHorizonBand(boolean isTransform) {
        Resources.uiSheet.load(61);
        Resources.uiSheet.current.getHeight();
        int w = Resources.uiSheet.current.getWidth();
        // The sheet holds two stacked halves. isTransform picks the lower one, drawn flush right.
        Draw.drawRegion(Resources.uiSheet.current, 360 - w, 0, 0, isTransform ? Resources.uiSheet.current.getHeight() / 2 : 0, Resources.uiSheet.current.getWidth(), Resources.uiSheet.current.getHeight() / 2);
        Draw.addTouchArea(-6, 260, 0, 100, 80);
    }

    private static void drawMountains(Graphics g) {
        Image mountain = Resources.uiSheet.load(46);
        int mw = mountain.getWidth();
        int halfH = mountain.getHeight() / 2;
        drawImageAligned(g, mountain, 0, 640, 0, mountainFrame < 2 ? 0 : halfH, mw, halfH, 36);
        // Halves alternate every two calls: frames 0 and 1 use the top half, 2 and 3 the bottom.
        mountainFrame = (mountainFrame + 1) % 4;
        Draw.addTouchArea(-6, 0, 640 - halfH, mw, halfH);
    }

    private static int mountainFrame;

    public static void drawTitleBanner(Graphics g, String text) {
        // While key -6 is held, the banner drops 2 px and a pressed overlay is drawn. The touch
        // area is not shifted.
        int offset = Draw.keyCode == -6 ? 2 : 0;
        boolean large = text.length() > 2;
        Image bg = Resources.uiSheet.load(large ? 67 : 65);
        int w = bg.getWidth();
        int h = bg.getHeight();
        int bottomY = 640 + offset;
        g.drawImage(bg, 0, bottomY, 36);
        if (Draw.keyCode == -6) {
            g.drawImage(Resources.uiSheet.load(large ? 68 : 66), w / 2, bottomY - 3, 33);
        }
        // Centres 24 px text in the banner. For example, h 60 gives a baseline area bottom at 640
        // - 18 + 4 = 626.
        drawTextShort(g, text, w / 2, bottomY - ((h - 24) / 2) + 4, 33, 16777215, 26006, true);
        Draw.addTouchArea(-6, 0, 640 - h, w, h);
    }

    public static void drawRightTitleBanner(Graphics g, String text) {
        // Mirror of drawTitleBanner for key -7 at the right edge.
        int offset = Draw.keyCode == -7 ? 2 : 0;
        boolean large = text.length() > 2;
        Image bg = Resources.uiSheet.load(large ? 67 : 65);
        int w = bg.getWidth();
        int h = bg.getHeight();
        int bottomY = 640 + offset;
        Draw.drawMirrored(bg, 360, bottomY, 40);
        if (Draw.keyCode == -7) {
            Draw.drawMirrored(Resources.uiSheet.load(large ? 68 : 66), 360 - w / 2, bottomY - 3, 33);
        }
        drawTextShort(g, text, 360 - w / 2, bottomY - ((h - 24) / 2) + 4, 33, 16777215, 26006, true);
        Draw.addTouchArea(-7, 360 - w, 640 - h, w, h);
    }

    /**
     * Restarts the tail animation, including its one-time opening offsets.
     */
    private void resetAnimFrame() {
        this.ribbonFrame = 0;
    }

    private void drawRibbon(Graphics g, int centerX, int topY, int bandLevel, boolean animating) {
        Image band = Resources.uiSheet.load(49);
        int pw = band.getWidth();
        int halfH = band.getHeight() / 2;
        // The ribbon spans 168 px centred on centerX. The middle is filled with 18 px slices taken
        // from the end of the left piece, with one extra slice to cover the remainder. For
        // example, pw 30 gives (168-60)/18 = 6, so 7 slices.
        int i = (168 - (pw << 1)) / 18;
        for (int j2 = 0; j2 < i + 1; j2++) {
            drawImageAligned(g, band, (centerX - 84) + pw + (j2 * 18), topY, pw - 18, !animating ? halfH : 0, 18, halfH, 20);
        }
        drawImageAligned(g, band, centerX - 84, topY, 0, !animating ? halfH : 0, pw, halfH, 20);
        ImageDraw.drawRegion(band, (centerX + 84) - pw, topY, 0, !animating ? halfH : 0, pw, halfH, 20, 2);
        if (animating) {
            Image head = Resources.uiSheet.load(50);
            g.drawImage(head, centerX, topY + (halfH / 2), 6);
            Draw.drawMirrored(head, centerX, topY + (halfH / 2), 10);
            Image tail = Resources.uiSheet.load(51);
            Draw.drawMirrored(tail, ((centerX + 84) - 3) + this.ribbonOffsets[this.ribbonFrame / 2], topY + (halfH / 2), 6);
            g.drawImage(tail, ((centerX - 84) + 3) - this.ribbonOffsets[this.ribbonFrame / 2], topY + (halfH / 2), 10);
            this.ribbonFrame++;
            // Past frame 6 the counter returns to 4, so it cycles 4, 5, 6 and the index stays at 2
            // or 3.
            if (this.ribbonFrame > (this.ribbonOffsets.length - 1) << 1) {
                this.ribbonFrame = (this.ribbonOffsets.length - 2) << 1;
            }
        }
    }

    public static void drawFramedPanel(Graphics g, int x, int y, int w, int h, int corner) {
        // Panels smaller than 40x40 are not drawn at all.
        if (w < 40 || h < 40) {
            return;
        }
        fillOrDrawRect(g, x + 35, y + 35, w - 70, h - 70, 26261, 80);
        Image edge = Resources.uiSheet.loadBlended(77, (byte) -1, 80);
        int ew = edge.getWidth();
        edge.getHeight();
        int hLen = w - 30 - 30;
        int vLen = h - 70;
        g.setClip(x + 30, y, hLen, h);
        // Ceiling division, so a partial last tile still covers the span. The clip trims the
        // overflow.
        int hCount = hLen / ew + (hLen % ew != 0 ? 1 : 0);
        for (int i = 0; i < hCount; i++) {
            g.drawImage(edge, x + 30 + i * ew, y, 20);
            Draw.drawFlipped(edge, x + 30 + i * ew, y + h, 36);
        }
        g.setClip(x, y + 35, w, vLen);
        int vCount = vLen / ew + (vLen % ew != 0 ? 1 : 0);
        for (int i = 0; i < vCount; i++) {
            Draw.drawTransformed(edge, x, y + 35 + i * ew, 20, 6);
            Draw.drawTransformed(edge, x + w, y + 35 + i * ew, 24, 5);
        }
        // The clip is reset to the full screen, not restored, so a caller's earlier clip is lost.
        g.setClip(0, 0, 360, 640);
        Image topLeft = Resources.uiSheet.loadBlended(75, (byte) -1, 80);
        g.drawImage(topLeft, x, y, 20);
        Draw.drawTransformed(topLeft, x + w, y + h, 40, 3);
        Image topRight = Resources.uiSheet.loadBlended(76, (byte) -1, 80);
        g.drawImage(topRight, x + w, y, 24);
        Draw.drawTransformed(topRight, x, y + h, 36, 3);
        // Corner decorations need at least 60x60 and a non-negative corner style. Style 0 uses
        // image 78, the others use 79.
        if (w >= 60 && h >= 60) {
            if (corner < 0) {
                return;
            }
            // Corner decorations: style 2 omits the bottom-right one, style 3 the top-left one
            Image flag = Resources.uiSheet.load(corner == 0 ? 78 : 79);
            if (corner != 3) {
                g.drawImage(flag, x - 12, y - 8, 20);
            }
            if (corner != 2) {
                Draw.drawTransformed(flag, x + w + 12, y + h + 8, 40, 3);
            }
        }
    }

    /**
     * highlighted adds the bottom edge and bottom corners. hasHeader swaps the top corner pieces
     * and the band start between 25 and 29 px.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h, boolean highlighted, boolean hasHeader) {
        fillOrDrawRect(g, x + 8, y + 9, (w - 8) - 8, ((h - 9) - 9) + 10, 26261, 80);
        g.setClip(x, y, w, h);
        Image hBand = Resources.uiSheet.load(20);
        int hw = hBand.getWidth();
        hBand.getHeight();
        for (int i = 0; i < ((w - 29) - 25) / hw + 1; i++) {
            g.drawImage(hBand, x + (hasHeader ? 25 : 29) + (i * hw), y, 20);
            if (highlighted) {
                Draw.drawFlipped(hBand, x + (hasHeader ? 29 : 25) + (i * hw), y + h, 36);
            }
        }
        Image vBand = Resources.uiSheet.load(22);
        vBand.getWidth();
        int vh = vBand.getHeight();
        // Stops the side bands short of the bottom corners, by 18 px when they are drawn and 9 px
        // when they are not.
        g.setClip(x, y, w, h - (highlighted ? 18 : 9));
        for (int i2 = 0; i2 < ((h - 18) - 9) / vh + 1; i2++) {
            g.drawImage(vBand, x, (y + 18) + (i2 * vh), 20);
            Draw.drawMirrored(vBand, x + w, (y + 18) + (i2 * vh), 24);
        }
        g.setClip(x, y, w, h);
        if (hasHeader) {
            Image left = Resources.uiSheet.load(21);
            Draw.drawMirrored(left, x, y, 20);
            if (highlighted) {
                Draw.drawTransformed(left, x + w, y + h, 40, 3);
            }
            Image right = Resources.uiSheet.load(19);
            Draw.drawMirrored(right, x + w, y, 24);
            if (highlighted) {
                Draw.drawTransformed(right, x, y + h, 36, 3);
            }
        } else {
            Image left = Resources.uiSheet.load(19);
            g.drawImage(left, x, y, 20);
            if (highlighted) {
                Draw.drawTransformed(left, x + w, y + h, 40, 3);
            }
            Image right = Resources.uiSheet.load(21);
            g.drawImage(right, x + w, y, 24);
            if (highlighted) {
                Draw.drawTransformed(right, x, y + h, 36, 3);
            }
        }
        g.setClip(0, 0, 360, 640);
    }

    private static void drawBorderBox(Graphics g, int x, int y, int w, int h, int bgStyle) {
        // Boxes smaller than 86x56 are not drawn.
        if (w < 86 || h < 56) {
            return;
        }
        g.setClip(x, y, w, h);
        Image b1 = Resources.uiSheet.load(33);
        int b1w = b1.getWidth();
        b1.getHeight();
        for (int i = 0; i < (w / b1w) + (w % b1w != 0 ? 1 : 0); i++) {
            g.drawImage(b1, x + (b1w * i), y + 1, 20);
            Draw.drawFlipped(b1, x + (b1w * i), (y + h) - 1, 36);
        }
        Image b2 = Resources.uiSheet.load(34);
        b2.getWidth();
        int b2h = b2.getHeight();
        for (int i2 = 0; i2 < (h / b2h) + (h % b2h != 0 ? 1 : 0); i2++) {
            g.drawImage(b2, x + 2, y + (b2h * i2), 20);
            Draw.drawMirrored(b2, (x + w) - 2, y + (b2h * i2), 24);
        }
        // Style 0 draws a blended tiled fill with 13 px insets. Style 1 tiles image 37. Any other
        // style draws a centred icon.
        if (bgStyle == 0) {
            Image bgRef = Resources.uiSheet.loadBlended(35, (byte) -1, 85);
            int bgW = bgRef.getWidth();
            int bgH = bgRef.getHeight();
            g.drawImage(bgRef, x + 13, y + 13, 20);
            Draw.drawMirrored(bgRef, (x + w) - 13, y + 13, 24);
            Draw.drawFlipped(bgRef, x + 13, (y + h) - 13, 36);
            Draw.drawTransformed(bgRef, (x + w) - 13, (y + h) - 13, 40, 3);
            int innerW = (w - 26) - (bgW << 1);
            int innerH = (h - 26) - (bgH << 1);
            g.setClip(x + 13 + bgW, y + 13, innerW, h - 26);
            Image bgImg = Resources.uiSheet.loadBlended(36, (byte) -1, 85);
            int bgiW = bgImg.getWidth();
            int bgiH = bgImg.getHeight();
            int cols = innerW / bgiW + (innerW % bgiW != 0 ? 1 : 0);
            for (int i7 = 0; i7 < cols; i7++) {
                g.drawImage(bgImg, x + 13 + bgW + (bgiW * i7), y + 13, 20);
                Draw.drawFlipped(bgImg, x + 13 + bgW + (bgiW * i7), (y + h) - 13, 36);
            }
            g.setClip(x + 13, y + 13 + bgH, w - 26, innerH);
            int rows = innerH / bgiH + (innerH % bgiH != 0 ? 1 : 0);
            for (int i12 = 0; i12 < rows; i12++) {
                Draw.drawRotated(bgImg, x + 13, y + 13 + bgH + (bgH * i12), 4);
                Draw.drawTransformed(bgImg, (x + w) - 13, y + 13 + bgH + (bgH * i12), 24, 7);
            }
            fillOrDrawRect(g, x + 13 + bgW, y + 13 + bgH, innerW, innerH, 669001, 85);
            fillOrDrawRect(g, x + 13, y + 9, w - 26, 4, 0, 85);
            fillOrDrawRect(g, x + 13, (y + h) - 13, w - 26, 4, 0, 85);
            fillOrDrawRect(g, x + 9, y + 9, 4, h - 18, 0, 85);
            fillOrDrawRect(g, (x + w) - 13, y + 9, 4, h - 18, 0, 85);
        } else if (bgStyle == 1) {
            g.setClip(x + 9, y + 9, w - 18, h - 18);
            Image bgRef2 = Resources.uiSheet.load(37);
            int bgW2 = bgRef2.getWidth();
            int bgH2 = bgRef2.getHeight();
            int i13 = (w - 18) / bgW2;
            if ((w - 18) % bgW2 != 0) {
                i13++;
            }
            int i14 = (h - 18) / bgH2;
            if ((h - 18) % bgW2 != 0) {
                i14++;
            }
            for (int i15 = 0; i15 < i14; i15++) {
                for (int i16 = 0; i16 < i13; i16++) {
                    g.drawImage(bgRef2, x + 9 + (i16 * bgW2), y + 9 + (i15 * bgH2), 20);
                }
            }
        } else {
            g.drawImage(Resources.iconSheet.load(13), x + (w / 2), y + (h / 2), 3);
        }
        g.setClip(x, y, w, h);
        Image corner = Resources.uiSheet.load(32);
        g.drawImage(corner, x, y, 20);
        Draw.drawMirrored(corner, x + w, y, 24);
        Draw.drawFlipped(corner, x, y + h, 36);
        Draw.drawTransformed(corner, x + w, y + h, 40, 3);
        g.setClip(0, 0, 360, 640);
    }

    private static void drawArrowButton(Graphics g, int cx, int cy, int anchor, int direction) {
        // The whole button and its touch area sit 4 px left of cx.
        cx -= 4;
        Image arrow = Resources.uiSheet.load(12);
        switch (direction) {
            case 0:
                g.drawImage(arrow, cx, cy, anchor);
                // A 50x80 hit box is placed to match the anchor bits. RIGHT extends it left of cx,
                // LEFT to the right, otherwise it is centred; BOTTOM and TOP work the same way
                // vertically.
                Draw.addTouchArea(-1, cx - ((anchor & 8) == 8 ? 50 : (anchor & 4) == 4 ? 0 : 25), cy - ((anchor & 32) == 32 ? 80 : (anchor & 16) == 16 ? 0 : 40), 50, 80);
                return;
            case 1:
                Draw.drawFlipped(arrow, cx, cy, anchor);
                Draw.addTouchArea(-2, cx - ((anchor & 8) == 8 ? 50 : (anchor & 4) == 4 ? 0 : 25), cy - ((anchor & 32) == 32 ? 80 : (anchor & 16) == 16 ? 0 : 40), 50, 80);
                return;
            // Directions other than 0 and 1 draw nothing and register no touch area.
            default:
                return;
        }
    }

}
