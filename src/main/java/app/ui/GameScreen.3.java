/*
 * Draws the end-of-stage fail and settlement screens and the shared panels, buttons, frames and
 * dialog boxes of the 320×240 display. Both result screens are called once per frame. Each ticks
 * the game data, waits for the intro animation to finish, then steps through timed phases using
 * instance counters (frame2 and bonusCount) that nothing here resets. Each ends by switching game
 * state on a key press. drawSettlement commits the score and medal gain once, using gradeFor. The
 * static helpers tile panel-sheet images, set and restore the Graphics clip, and keep animation
 * counters in static fields shared by every caller.
 */
package app.ui;

import engine.EffectPool;
import engine.GameConfig;
import framework.graphics.screen.CoreHelper;
import framework.graphics.screen.GameCanvas;
import framework.graphics.screen.MessageBox;
import framework.graphics.sprite.SpriteDrawer;
import framework.graphics.text.TextMetrics;
import app.BattleScene;
import app.Game;
import st.ui.anim.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: result screens, side and footer panels, frames and dialog boxes.
public final class GameScreen implements Scene {
    public static byte state = 0;
    /**
     * Set when the final stage's settlement is confirmed. Once true, it removes the early-stage
     * top-grade shortcut in gradeFor, makes the base medal gain 100, and stops the effect overlay
     * in drawRightPanel.
     */
    public static boolean finished;
    public static boolean[] unlocked = new boolean[5];
    /**
     * Shared by every drawSpinner call and advanced once per call, so the bob speed depends on how
     * often spinners are drawn.
     */
    private static int blinkTick;
    private static boolean paused;
    private static int actionCode;
    /**
     * Step counter for drawWave, kept in 0..3.
     */
    private static int frame;
    /**
     * Y positions of the result title during its drop-in, one per settlement step. Its length of 5
     * also sets the step at which the rows start to appear.
     */
    private int[] heights = new int[]{21, 71, 96, 90, 92};
    private int count;
    private int delay;
    /**
     * Call counter for the fail and settlement screens. It advances once per call after the intro
     * animation finishes, and settlement steps use half of it.
     */
    private int frame2;
    /**
     * Medal gain computed at the settlement commit and shown in the bonus row.
     */
    private int blinkPhase;
    /**
     * Twice the index into flipOffsets, advanced by drawButtonRow.
     */
    private int fadeTimer;
    private int grade;
    /**
     * Call counter for the bonus row's icon and badge animation.
     */
    private int bonusCount;
    /**
     * Arms the one-time score and medal commit. It is set during the first settlement step and
     * cleared after the commit, so medals are added once.
     */
    private boolean confirmed;
    /**
     * Outward push, in pixels, of the sliding button ornaments, read at fadeTimer / 2.
     */
    private final int[] flipOffsets = new int[]{18, 0, 3, 0};
    private Animation animation;
    private GameState data;
    private Game game;
    public int cursor;

    /**
     * Maps a score to a grade, 0 best to 3 worst. Grade 0 is also given to any score while not
     * finished on stage 3 or lower. The last test is strict: a value equal to gradeThresholds[2]
     * gets grade 3, while a value equal to the first or second threshold gets the better grade.
     */
    private int gradeFor(int value) {
        if (value >= GameState.gradeThresholds[0] || !finished && this.data.getStage().getNumber() <= 3) {
            return 0;
        }
        if (value >= GameState.gradeThresholds[1]) {
            return 1;
        }
        return value > GameState.gradeThresholds[2] ? 2 : 3;
    }

    /**
     * Nothing beyond the animation is drawn, and frame2 does not advance, until the animation
     * reports finished.
     */
    private void drawFailScreen(Graphics g) {
        this.data.tick();
        this.animation.draw(g, 160, 120, 0);
        if (!this.animation.isFinished()) {
            return;
        }
        drawTextOutlinedWide(g, "任务失败", 160, 40, 17, 16777215, 8388607, 12927, true);
        // Once frame2 reaches 5, the fail image is drawn with its top at 120 minus half its
        // height, so it is vertically centred on 120.
        if (this.frame2 >= 5) {
            Image img = UiAssets.failSheet.load(0);
            g.drawImage(img, 160, 120 - (img.getHeight() / 2), 17);
        }
        this.frame2++;
        // Once frame2 reaches 10, the right prompt shows, and key code -7 plays sound 6, switches
        // to state 86 and clears the effect pool.
        if (this.frame2 >= 10) {
            drawBottomTextRight(g, UiAssets.getText(3));
            switch (GameCanvas.keyCode) {
                case -7:
                    CoreHelper.playSound(6);
                    this.game.setState(86);
                    EffectPool.clear();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Advances one step every two calls. Steps 0–4 drop the title in, steps 5, 6, 7 and 9 reveal
     * rows 0 to 3, and from step 16 a key press leaves the screen; every revealed element is
     * redrawn on each call.
     */
    private void drawSettlement(Graphics g) {
        this.data.tick();
        this.animation.draw(g, 160, 120, 0);
        if (!this.animation.isFinished()) {
            return;
        }
        // This local shadows the static field; for example, frame2 = 13 gives step 6.
        int frame = this.frame2 / 2;
        // Step 0 covers the first two calls. Arming here lets the commit at step 7 run exactly
        // once.
        if (frame == 0) {
            this.confirmed = true;
        }
        // The index is clamped to the last entry, so the title's y runs 1, 51, 76, 70 and then
        // stays at 72. With anchor 33 (HCENTER|BOTTOM) this is the bottom edge, giving an
        // overshoot and settle.
        g.drawImage(UiAssets.resultSheet.load(11), 160, this.heights[Math.min(frame, this.heights.length - 1)] - 20, 33);
        if (frame > this.heights.length - 1) {
            int rowY = 75;
            int rowValue = 0;
            for (int slot = 0; slot < UiAssets.resultLabels.length; slot++) {
                // Row slot appears at step 5 + slot, except row 3, which waits until step 9; for
                // example, row 2 appears at step 7. Rows are revealed in order, so their y values
                // are 75, 100, 145 and 190.
                if (frame >= this.heights.length + (slot == 3 ? 4 : slot)) {
                    // Labels of rows 2 and up shift left by one and a half text heights.
                    drawTextOutlinedWide(g, new StringBuffer().append(UiAssets.resultLabels[slot]).append("：").toString(), 160 - (slot > 1 ? (TextMetrics.getHeight(true, 0) * 3) / 2 : 0), rowY, 24, 16777215, 8388607, 12927, true);
                    switch (slot) {
                        case 0:
                            rowValue = this.data.getPrimaryCount();
                            break;
                        case 1:
                            rowValue = this.data.getSecondaryCount();
                            break;
                        case 2:
                            // Weighted total; for example, weights 10, 20 and 5 with counts 3, 2
                            // and 4 give 30 + 40 + 20 = 90.
                            rowValue = (this.data.getPrimaryCount() * GameState.scoreWeights[0]) + (this.data.getSecondaryCount() * GameState.scoreWeights[1]) + (this.data.getExtraCount() * GameState.scoreWeights[2]);
                            // The commit runs on the first call that shows row 2 and is then
                            // disarmed, so the score is saved and medals added once per
                            // settlement.
                            if (this.confirmed) {
                                this.grade = gradeFor(rowValue);
                                this.data.setScore(rowValue);
                                this.confirmed = false;
                                // Base gain is 100 after the final stage, 0 in mode 0, and
                                // otherwise the stage's medal reward. For example, mode 0 with
                                // grade 1 gives 0 + 10 = 10 medals.
                                this.blinkPhase = finished ? 100 : this.data.getMode() == 0 ? 0 : this.data.getStage().getMedalReward();
                                // extra medals for a better grade
                                int gradeBonus;
                                switch (this.grade) {
                                    case 0:
                                        gradeBonus = 20;
                                        break;
                                    case 1:
                                        gradeBonus = 10;
                                        break;
                                    case 2:
                                        gradeBonus = 5;
                                        break;
                                    default:
                                        gradeBonus = 0;
                                        break;
                                }
                                this.blinkPhase += gradeBonus;
                                System.out.println(new StringBuffer().append("grade = ").append(this.grade).toString());
                                System.out.println(new StringBuffer().append("tmpGetMedal = ").append(this.blinkPhase).toString());
                                this.data.setMedals(this.data.getMedals() + this.blinkPhase);
                                System.out.println(new StringBuffer().append("Now Medal Num : ").append(this.data.getMedals()).toString());
                                break;
                            }
                            break;
                    }
                    // Rows 0 and 1 print the count and its weight side by side at x 185, with a
                    // different anchor for each part.
                    if (slot < 2) {
                        drawTextOutlinedWide(g, new StringBuffer().append("").append(rowValue).toString(), 185, rowY, 24, 16777215, 16776960, 6693888, true);
                        drawTextOutlinedWide(g, new StringBuffer().append(" x ").append(GameState.scoreWeights[slot]).toString(), 185, rowY, 20, 16777215, 8388607, 12927, true);
                    } else if (slot == 2) {
                        int rowBaseline = TextMetrics.getHeight(true, 0);
                        // Step count since row 2 appeared, capped at 4. At 0 only overlay image 3
                        // is drawn, nudged 5 right and 3 down. At 1 the grade image appears with
                        // overlay 4, nudged 8 and 3. Steps 2 and 3 show overlays 5 and 6, and from
                        // 4 only the grade image remains.
                        int frame2 = frame - this.heights.length - slot;
                        if (frame2 > 4) {
                            frame2 = 4;
                        }
                        if (frame2 > 0) {
                            // Grade 0 uses sheet image 10, and grades 1 to 3 use images 0 to 2.
                            UiAssets.resultSheet.loadBlended(this.grade == 0 ? 10 : this.grade - 1, (byte) -1, frame2 == 0 ? 50 : 100);
                            g.drawImage(UiAssets.resultSheet.image, 185, rowY + (rowBaseline / 2), 3);
                        }
                        if (frame2 <= 3) {
                            UiAssets.resultSheet.load(frame2 + 3);
                            g.drawImage(UiAssets.resultSheet.image, 185 + (frame2 == 0 ? 5 : frame2 == 1 ? 8 : 0), rowY + (rowBaseline / 2) + (frame2 != 0 && frame2 != 1 ? 0 : 3), 3);
                        }
                    } else if (slot == 3) {
                        // bonusCount grows once per call from step 9. The icon and medal digits
                        // appear from the third call, and the badge is drawn at x 0, 160 and 320
                        // for two calls each over the first six calls.
                        if (this.bonusCount / 2 >= 1) {
                            drawIcon(g, 150, rowY + ((TextMetrics.getHeight(true, 0) - 12) / 2), 20);
                            drawDigits(g, UiAssets.resultSheet.load(8), this.blinkPhase, 167, rowY + ((TextMetrics.getHeight(true, 0) - 12) / 2), 20, false, 10);
                        }
                        if (this.bonusCount / 2 <= 2) {
                            drawBadge(g, this.bonusCount / 2 == 0 ? 0 : this.bonusCount / 2 == 1 ? 160 : 320, rowY + ((TextMetrics.getHeight(true, 0) - 12) / 2) + 9);
                        }
                        this.bonusCount++;
                    }
                    rowY += (slot == 1 || slot == 2) ? 45 : 25;
                }
            }
        }
        // The exit waits until step 16 and ignores keys while a message box is visible.
        if (frame > this.heights.length + 10) {
            drawBottomText(g, UiAssets.getText(2));
            if (!MessageBox.isVisible()) {
                switch (GameCanvas.keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        CoreHelper.playSound(7);
                        // Settling the final stage while not yet finished goes to state 102 and
                        // sets finished, which changes later grading and medal rules. Every other
                        // case goes to state 101.
                        if (!finished && this.data.getStage().getNumber() == Team.finalNumber) {
                            this.game.setState(102);
                            finished = true;
                            break;
                        } else {
                            this.game.setState(101);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        this.frame2++;
    }

    /**
     * Sheet image 70 is a vertical strip of 18 equal cells, and medalType picks the cell. For
     * example, a 360-px strip gives 20-px cells, and type 3 draws rows 60–79. Type 18 uses image
     * 49 instead, and both draw at y 20.
     */
    private static void drawMedalIcon(Graphics g, int medalType, int x, int y) {
        if (medalType == 18) {
            g.drawImage(UiAssets.panelSheet.load(49), x, 20, 17);
            return;
        }
        Image img = UiAssets.panelSheet.load(70);
        int unit = img.getHeight() / 18;
        drawClippedImage(g, img, x, 20, 0, medalType * unit, img.getWidth(), unit, 17);
    }

    /**
     * Draws header image 71 at the top-left and a mirrored copy right-aligned at x 320. It then
     * draws the medal icon at the centre unless iconType is negative.
     */
    private void drawHeader(Graphics g, int iconType) {
        Image img = UiAssets.panelSheet.load(71);
        g.drawImage(img, 0, 0, 20);
        GameCanvas.drawMirrored(img, 320, 0, 24);
        if (iconType < 0) {
            return;
        }
        drawMedalIcon(g, iconType, 160, 20);
    }

    private void drawDefaultHeader(Graphics g) {
        drawHeader(g, -1);
    }

    /**
     * Fills the whole 320×240 screen black first, so anything the background image does not cover
     * stays black; a null background leaves only the fill.
     */
    private static void clearBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        if (UiAssets.background != null) {
            g.drawImage(UiAssets.background, 160, 0, 17);
        }
    }

    /**
     * blinkTick % 5 gives offsets -1, -2, -1, 0 and 0 (case 4 keeps the initial 0), a small bob
     * that repeats every five calls. The image is drawn bottom-left (anchor 36) on the shared
     * canvas graphics.
     */
    public static void drawSpinner(boolean large) {
        UiAssets.panelSheet.load(large ? 35 : 34);
        int offsetY = 0;
        switch (blinkTick % 5) {
            case 0:
                offsetY = -1;
                break;
            case 1:
                offsetY = -2;
                break;
            case 2:
                offsetY = -1;
                break;
            case 3:
                offsetY = 0;
                break;
        }
        GameCanvas.graphics.drawImage(UiAssets.panelSheet.image, 0, 240 + offsetY, 36);
        blinkTick++;
    }

    /**
     * Image 51 holds two stacked halves. Wide takes the source region starting at half the image
     * height, and offset shifts the drawn half vertically.
     */
    public static void drawFooter(boolean wide, int offset) {
        UiAssets.panelSheet.load(51);
        UiAssets.panelSheet.image.getHeight();
        UiAssets.panelSheet.image.getWidth();
        GameCanvas.drawRegion(UiAssets.panelSheet.image, 0, 240 - (UiAssets.panelSheet.image.getHeight() / 2) + offset, 0, wide ? UiAssets.panelSheet.image.getHeight() / 2 : 0, UiAssets.panelSheet.image.getWidth(), UiAssets.panelSheet.image.getHeight() / 2);
    }

    /**
     * Sheet image 52 stacks three equal frames vertically, drawn at the bottom-right corner. While
     * idleTicks is under 3, the middle frame shows. Otherwise an active hero gets the top frame on
     * 4 of every 7 frameCount steps and the bottom frame on the other 3, plus a 4-frame effect
     * (438–441) in mode 0 before finished. An inactive hero gets the top frame.
     */
    public final void drawRightPanel(int offset) {
        if (!GameConfig.rightPanelEnabled) {
            return;
        }
        UiAssets.panelSheet.loadBlended(52, BattleScene.hero.isActive() ? (byte) -1 : (byte) 100, 100);
        int width = UiAssets.panelSheet.image.getWidth();
        int height = UiAssets.panelSheet.image.getHeight() / 3;
        if (BattleScene.idleTicks < 3) {
            GameCanvas.drawRegion(UiAssets.panelSheet.image, 320 - width, 240 - height + offset, 0, height, width, height);
            return;
        }
        if (BattleScene.hero.isActive()) {
            if (this.data.getMode() == 0 && !finished) {
                GameConfig.effects.setFrame(438 + (BattleScene.frameCount % 4));
                GameConfig.effects.draw(320, 240 + offset, 3, 0, -1, 100);
            }
            GameCanvas.drawRegion(UiAssets.panelSheet.image, 320 - width, 240 - height + offset, 0, BattleScene.frameCount % 7 < 4 ? 0 : height * 2, width, height);
            return;
        }
        GameCanvas.drawRegion(UiAssets.panelSheet.image, 320 - width, 240 - height + offset, 0, 0, width, height);
    }

    /**
     * Image 36 has two stacked halves. frame runs 0..3, so each half shows for two calls in turn,
     * and since frame is static, all callers share the cycle.
     */
    private static void drawWave(Graphics g) {
        Image img = UiAssets.panelSheet.load(36);
        int width = img.getWidth();
        int height = img.getHeight() / 2;
        drawImageAligned(g, img, 0, 240, 0, frame < 2 ? 0 : height, width, height, 36);
        frame = (frame + 1) % 4;
    }

    /**
     * While GameCanvas.keyCode is -6, the button drops 2 px and a pressed image is overlaid on it.
     * Text longer than two characters uses the wider images 57/58 instead of 55/56. The label is
     * centred on the button; for example, a 30-px button with 16-px text at rest gives a text
     * bottom of 240 - 7 + 4 = 237.
     */
    public static void drawBottomText(Graphics g, String text) {
        int offset = 0;
        if (GameCanvas.keyCode == -6) {
            offset = 2;
        }
        boolean wide = text.length() > 2;
        Image img = UiAssets.panelSheet.load(wide ? 57 : 55);
        int width = img.getWidth();
        int height = img.getHeight();
        g.drawImage(img, 0, 240 + offset, 36);
        if (GameCanvas.keyCode == -6) {
            g.drawImage(UiAssets.panelSheet.load(wide ? 58 : 56), width / 2, 237 + offset, 33);
        }
        drawTextOutlined(g, text, width / 2, 240 - (height - TextMetrics.getHeight(true, 0)) / 2 + offset + 4, 33, 16777215, 26006, true);
    }

    /**
     * Mirror of drawBottomText, anchored at the right edge (x 320) and reacting to key code -7
     * instead of -6.
     */
    public static void drawBottomTextRight(Graphics g, String text) {
        int offset = 0;
        if (GameCanvas.keyCode == -7) {
            offset = 2;
        }
        boolean wide = text.length() > 2;
        Image img = UiAssets.panelSheet.load(wide ? 57 : 55);
        int width = img.getWidth();
        int height = img.getHeight();
        GameCanvas.drawMirrored(img, 320, 240 + offset, 40);
        if (GameCanvas.keyCode == -7) {
            GameCanvas.drawMirrored(UiAssets.panelSheet.load(wide ? 58 : 56), 320 - (width / 2), 237 + offset, 33);
        }
        drawTextOutlined(g, text, 320 - (width / 2), 240 - (height - TextMetrics.getHeight(true, 0)) / 2 + offset + 4, 33, 16777215, 26006, true);
    }

    /**
     * Restarts the ornament slide in drawButtonRow from its widest offset.
     */
    private void resetFlipIndex() {
        this.fadeTimer = 0;
    }

    /**
     * Draws a 112-px button from x - 56 to x + 56. Image 39 holds two stacked halves; left selects
     * the upper one and adds the ornaments.
     */
    private void drawButtonRow(Graphics g, int x, int y, int width, boolean left) {
        Image img = UiAssets.panelSheet.load(39);
        int capWidth = img.getWidth();
        int fullHeight = img.getHeight();
        int halfHeight = fullHeight / 2;
        // The middle is filled with 18-px slices cut from the cap image's last 18 columns. For
        // example, a 20-px cap leaves 72 px, giving 72 / 18 + 1 = 5 slices; the +1 covers any
        // remainder.
        int segments = (112 - (capWidth * 2)) / 18 + 1;
        for (int i = 0; i < segments; i++) {
            drawImageAligned(g, img, x - 56 + capWidth + (i * 18), y, capWidth - 18, left ? 0 : halfHeight, 18, halfHeight, 20);
        }
        drawImageAligned(g, img, x - 56, y, 0, left ? 0 : halfHeight, capWidth, halfHeight, 20);
        SpriteDrawer.drawRegion(img, x + 56 - capWidth, y, 0, left ? 0 : halfHeight, capWidth, halfHeight, 20, 2);
        if (left) {
            Image decoration = UiAssets.panelSheet.load(40);
            g.drawImage(decoration, x, y + (halfHeight / 2), 6);
            GameCanvas.drawMirrored(decoration, x, y + (halfHeight / 2), 10);
            decoration = UiAssets.panelSheet.load(41);
            // Ornament 41 sits 3 px inside each end and is pushed outward by the current offset.
            GameCanvas.drawMirrored(decoration, (x + 56) - 3 + this.flipOffsets[this.fadeTimer / 2], y + (halfHeight / 2), 6);
            g.drawImage(decoration, (x - 56) + 3 - this.flipOffsets[this.fadeTimer / 2], y + (halfHeight / 2), 10);
            // fadeTimer runs 0..6 and then wraps to 4, so the offsets go 18, 18, 0, 0, 3, 3, 0 and
            // then repeat 3, 3, 0: a push-in followed by a lasting small bounce.
            this.fadeTimer++;
            if (this.fadeTimer > (this.flipOffsets.length - 1) << 1) {
                this.fadeTimer = (this.flipOffsets.length - 2) << 1;
            }
        }
    }

    /**
     * Needs at least 40×40, or nothing is drawn. The top and bottom edges are tiled across the
     * width minus 30 px at each end, and the sides across the height minus 35 px at each end, each
     * under a clip that trims the last partial tile. For example, width 100 with 16-px tiles gives
     * a 40-px span and 40 / 16 + 1 = 3 tiles.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int style) {
        if (width < 40 || height < 40) {
            return;
        }
        fillArea(g, x + 35, y + 35, width - 70, height - 70, 26261, 80);
        Image edge = UiAssets.panelSheet.loadBlended(67, (byte) -1, 80);
        int edgeWidth = edge.getWidth();
        edge.getHeight();
        int scrollLength = width - 60;
        g.setClip(x + 30, y, scrollLength, height);
        int columns = (scrollLength / edgeWidth) + ((scrollLength % edgeWidth != 0 ? 1 : 0));
        for (int i = 0; i < columns; i++) {
            g.drawImage(edge, x + 30 + (edgeWidth * i), y, 20);
            GameCanvas.drawFlipped(edge, x + 30 + (edgeWidth * i), y + height, 36);
        }
        g.setClip(x, y + 35, width, height - 70);
        // Side tiles step by edgeWidth because they reuse the same edge image drawn with a
        // transform.
        int rows = ((height - 70) / edgeWidth) + (((height - 70) % edgeWidth != 0) ? 1 : 0);
        for (int i2 = 0; i2 < rows; i2++) {
            GameCanvas.drawTransformed(edge, x, y + 35 + (edgeWidth * i2), 20, 6);
            GameCanvas.drawTransformed(edge, x + width, y + 35 + (edgeWidth * i2), 24, 5);
        }
        // The clip is reset to the full screen before the corners, which lie outside the edge
        // clips.
        g.setClip(0, 0, 320, 240);
        Image corner = UiAssets.panelSheet.loadBlended(65, (byte) -1, 80);
        g.drawImage(corner, x, y, 20);
        GameCanvas.drawTransformed(corner, x + width, y + height, 40, 3);
        corner = UiAssets.panelSheet.loadBlended(66, (byte) -1, 80);
        g.drawImage(corner, x + width, y, 24);
        GameCanvas.drawTransformed(corner, x, y + height, 36, 3);
        // Ornaments need at least 60×60 and a non-negative style. Style 0 uses image 68 and other
        // styles use 69. Style 3 drops the top-left ornament and style 2 the bottom-right; both
        // hang 12 px outside horizontally and 8 px vertically.
        if (width < 60 || height < 60) {
            return;
        }
        if (style < 0) {
            return;
        }
        Image ornament = UiAssets.panelSheet.load(style == 0 ? 68 : 69);
        if (style != 3) {
            g.drawImage(ornament, x - 12, y - 8, 20);
        }
        if (style != 2) {
            GameCanvas.drawTransformed(ornament, x + width + 12, y + height + 8, 40, 3);
        }
    }

    /**
     * Draws a fixed 95×36 panel at x, y with a filled centre, tiled edges and corner images.
     */
    private static void drawSmallPanel(Graphics g, int x, int y, int width, int height, boolean large, boolean left) {
        fillArea(g, x + 8, y + 9, 79, 18, 26261, 80);
        g.setClip(x, y, 95, 36);
        Image edge = UiAssets.panelSheet.load(10);
        int edgeWidth = edge.getWidth();
        edge.getHeight();
        // Top edge tiles cover 41 px plus one tile, starting 25 or 29 px in depending on left. The
        // bottom edge, drawn only when large, swaps those starts.
        int columns = 41 / edgeWidth + 1;
        for (int i = 0; i < columns; i++) {
            g.drawImage(edge, x + (left ? 25 : 29) + (i * edgeWidth), y, 20);
            if (large) {
                GameCanvas.drawFlipped(edge, x + (left ? 29 : 25) + (i * edgeWidth), y + 36, 36);
            }
        }
        edge = UiAssets.panelSheet.load(12);
        edge.getWidth();
        int edgeTileHeight = edge.getHeight();
        int rows = 9 / edgeTileHeight + 1;
        // Side tiles start at y + 18 under a clip 18 px tall when large and 27 px otherwise.
        g.setClip(x, y, 95, 36 - (large ? 18 : 9));
        for (int i2 = 0; i2 < rows; i2++) {
            g.drawImage(edge, x, y + 18 + (i2 * edgeTileHeight), 20);
            GameCanvas.drawMirrored(edge, x + 95, y + 18 + (i2 * edgeTileHeight), 24);
        }
        g.setClip(x, y, 95, 36);
        // left swaps the corner images: images 11 then 9 mirrored, versus 9 then 11 as they are.
        // large adds transformed copies at the opposite bottom corners.
        if (left) {
            Image img = UiAssets.panelSheet.load(11);
            GameCanvas.drawMirrored(img, x, y, 20);
            if (large) {
                GameCanvas.drawTransformed(img, x + 95, y + 36, 40, 3);
            }
            img = UiAssets.panelSheet.load(9);
            GameCanvas.drawMirrored(img, x + 95, y, 24);
            if (large) {
                GameCanvas.drawTransformed(img, x, y + 36, 36, 3);
            }
        } else {
            Image img2 = UiAssets.panelSheet.load(9);
            g.drawImage(img2, x, y, 20);
            if (large) {
                GameCanvas.drawTransformed(img2, x + 95, y + 36, 40, 3);
            }
            img2 = UiAssets.panelSheet.load(11);
            g.drawImage(img2, x + 95, y, 24);
            if (large) {
                GameCanvas.drawTransformed(img2, x, y + 36, 36, 3);
            }
        }
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Needs at least 86×56, or nothing is drawn, and drawing is clipped to the box. edgeStyle 0
     * adds an inner frame 13 px in, 1 tiles a texture over the area 9 px in, and any other value
     * centres one dialog-sheet image. The corner marks are drawn last, on top.
     */
    private static void drawDialogBox(Graphics g, int x, int y, int width, int height, int edgeStyle) {
        if (width < 86 || height < 56) {
            return;
        }
        g.setClip(x, y, width, height);
        Image edge = UiAssets.panelSheet.load(23);
        int edgeWidth = edge.getWidth();
        edge.getHeight();
        // Ceiling division, so the last tile reaches the box edge and the clip trims the excess.
        int columns = (width / edgeWidth) + (width % edgeWidth != 0 ? 1 : 0);
        for (int i = 0; i < columns; i++) {
            g.drawImage(edge, x + (edgeWidth * i), y + 1, 20);
            GameCanvas.drawFlipped(edge, x + (edgeWidth * i), (y + height) - 1, 36);
        }
        edge = UiAssets.panelSheet.load(24);
        edge.getWidth();
        int edgeTileHeight = edge.getHeight();
        int rows = (height / edgeTileHeight) + (height % edgeTileHeight != 0 ? 1 : 0);
        for (int i2 = 0; i2 < rows; i2++) {
            g.drawImage(edge, x + 2, y + (edgeTileHeight * i2), 20);
            GameCanvas.drawMirrored(edge, (x + width) - 2, y + (edgeTileHeight * i2), 24);
        }
        if (edgeStyle == 0) {
            edge = UiAssets.panelSheet.loadBlended(25, (byte) -1, 85);
            int cornerWidth = edge.getWidth();
            int cornerHeight = edge.getHeight();
            g.drawImage(edge, x + 13, y + 13, 20);
            GameCanvas.drawMirrored(edge, (x + width) - 13, y + 13, 24);
            GameCanvas.drawFlipped(edge, x + 13, (y + height) - 13, 36);
            GameCanvas.drawTransformed(edge, (x + width) - 13, (y + height) - 13, 40, 3);
            // Inner spans run between the corner images; for width 120 and 10-px corners, the top
            // span is 120 - 26 - 20 = 74 px.
            int spanWidth = (width - 26) - (cornerWidth * 2);
            g.setClip(x + 13 + cornerWidth, y + 13, spanWidth, height - 26);
            edge = UiAssets.panelSheet.loadBlended(26, (byte) -1, 85);
            int edgeW = edge.getWidth();
            int edgeH = edge.getHeight();
            int tiles = (width - 26 - (cornerWidth * 2)) / edgeW + ((width - 26 - (cornerWidth * 2)) % edgeW != 0 ? 1 : 0);
            for (int i3 = 0; i3 < tiles; i3++) {
                g.drawImage(edge, x + 13 + cornerWidth + (i3 * edgeW), y + 13, 20);
                GameCanvas.drawFlipped(edge, x + 13 + cornerWidth + (i3 * edgeW), (y + height) - 13, 36);
            }
            g.setClip(x + 13, y + 13 + cornerHeight, width - 26, (height - 26) - (cornerHeight * 2));
            // The vertical count steps by edgeW because the same tile is drawn with transforms for
            // the sides.
            tiles = (height - 26 - (cornerHeight * 2)) / edgeW + ((height - 26 - (cornerHeight * 2)) % edgeW != 0 ? 1 : 0);
            for (int i4 = 0; i4 < tiles; i4++) {
                GameCanvas.drawWithTransform(edge, x + 13, y + 13 + cornerHeight + (edgeW * i4), 4);
                GameCanvas.drawTransformed(edge, (x + width) - 13, y + 13 + cornerHeight + (edgeW * i4), 24, 7);
            }
            // Fills the interior, then four 4-px strips fill the gap between the outer edge at 9
            // px and the inner frame at 13 px.
            fillArea(g, x + 13 + cornerWidth, y + 13 + cornerHeight, (width - 26) - (cornerWidth * 2), (height - 26) - (cornerHeight * 2), 669001, 85);
            fillArea(g, x + 13, y + 9, width - 26, 4, 0, 85);
            fillArea(g, x + 13, (y + height) - 13, width - 26, 4, 0, 85);
            fillArea(g, x + 9, y + 9, 4, height - 18, 0, 85);
            fillArea(g, (x + width) - 13, y + 9, 4, height - 18, 0, 85);
        } else if (edgeStyle == 1) {
            g.setClip(x + 9, y + 9, width - 18, height - 18);
            Image textureEdge = UiAssets.panelSheet.load(27);
            int textureWidth = textureEdge.getWidth();
            int textureHeight = textureEdge.getHeight();
            // Ceiling counts in both directions, with the clip trimming the last row and column.
            int columnsX = (width - 18) / textureWidth + (((width - 18) % textureWidth != 0) ? 1 : 0);
            int rowsY = (height - 18) / textureHeight + (((height - 18) % textureHeight != 0) ? 1 : 0);
            for (int rowIndex = 0; rowIndex < rowsY; rowIndex++) {
                for (int colIndex = 0; colIndex < columnsX; colIndex++) {
                    g.drawImage(textureEdge, x + 9 + (colIndex * textureWidth), y + 9 + (rowIndex * textureHeight), 20);
                }
            }
        } else {
            g.drawImage(UiAssets.dialogSheet.load(24), x + (width / 2), y + (height / 2), 3);
        }
        // The clip is widened back to the whole box so the corner marks can sit over the edge and
        // inner layers, and it is then reset to the full screen.
        g.setClip(x, y, width, height);
        Image cornerMark = UiAssets.panelSheet.load(22);
        g.drawImage(cornerMark, x, y, 20);
        GameCanvas.drawMirrored(cornerMark, x + width, y, 24);
        GameCanvas.drawFlipped(cornerMark, x, y + height, 36);
        GameCanvas.drawTransformed(cornerMark, x + width, y + height, 40, 3);
        g.setClip(0, 0, 320, 240);
    }
}
