/*
 * Draws the screen's heads-up display and its modal popups for a 320-pixel-wide screen, centring
 * most content on x 160. paintHeader combines the experience bar, the plane's slot icons and the
 * gold counter. paintFooter draws a health bar. paintPopup switches on a popup type to draw unlock
 * prompts, purchase results, stage announcements, an achievement reveal and a request-status
 * panel. Values come from the GameState in data and from the static selection fields. Images come
 * from UiAssets sets, where get also leaves its image in current. The achievement reveal and the
 * sending dots keep their progress in static counters that move one step on each paint.
 */
package app.ui;

import engine.platform.display.GameCanvas;
import engine.platform.display.MessageBox;
import engine.platform.text.FontRenderer;
import game.GameConfig;
import app.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Scene {
    /**
     * Supplies the level, experience, gold, medals, discount, stages and achievements that the
     * painters read. It is dereferenced without a null check, so it must be set before any paint.
     */
    private GameState data;
    public static byte state = 0;
    /**
     * When true, the stage popup names the stage picked by chapter and selectedSlot; when false,
     * it names the current stage.
     */
    public static boolean finished;
    public static boolean[] unlocked = new boolean[5];

    public int cursor;
    /**
     * Upgrade choice: values 0 to 2 pick a life upgrade, shown as +1 to +3. Values 3 and up pick a
     * special upgrade at table index planeSlot - 3, shown from +1 upward.
     */
    private int planeSlot;
    private int offset;
    /**
     * Index into the item names and item prices for item popups, and the slot icon drawn for them.
     */
    private int selectedTab;
    /**
     * chapter and selectedSlot address the stage array as chapter * 5 + selectedSlot, so chapter
     * 2, slot 3 reads entry 13.
     */
    private int chapter;
    private int selectedSlot;
    /**
     * Index into the tip texts shown by popup 22.
     */
    private int highlightSlot;
    private static int frame;
    /**
     * Counts paints of the sending popup; its value modulo 3 picks one, two or three dots.
     */
    private static int bonusPoints;
    /**
     * Position in the achievement order array; popup 13 reveals the achievement at that position.
     */
    public static int archiveIndex;
    /**
     * Reveal step for popup 13. It rises by one on each paint of that popup, and the thresholds in
     * that case stage what is drawn.
     */
    public static int archiveScroll;

    /**
     * Draws the magnitude of num from a horizontal strip of ten equal digit cells, picking each
     * digit's cell at digit * cell width. Anchor bits follow the MIDP Graphics constants: 1
     * centres and 8 right-aligns horizontally, 2 centres and 32 bottom-aligns vertically, and
     * anything else keeps the top-left corner.
     */
    private static void drawDigits(Graphics g, Image img, int num, int x, int y, int anchor, boolean pad10, int bottomOffset) {
        int ch = 10;
        boolean prefix = false;
        boolean positive = num > 0;
        if (num == 0) {
            prefix = false;
        }

        // Only the absolute value is turned into digits, and prefix is false on every path, so the
        // width counts digit cells alone.
        int absNum = Math.abs(num);
        int digitWidth = img.getWidth() / ch;
        int digitHeight = img.getHeight();
        String numStr = "" + absNum;
        int totalLen = numStr.length();

        if (prefix) {
            totalLen++;
        }

        int totalWidth = totalLen * digitWidth;
        int drawX = x;
        int drawY = y;

        // Example: num 305 with 8-pixel cells and anchor 24 gives a total width of 24, so drawing
        // starts at x - 24.
        if ((anchor & 1) != 0) {
            drawX = x - totalWidth / 2;
        } else if ((anchor & 8) != 0) {
            drawX = x - totalWidth;
        }

        if ((anchor & 2) != 0) {
            drawY = y - digitHeight / 2;
        } else if ((anchor & 32) != 0) {
            drawY = y - digitHeight;
        }

        if (prefix) {
            drawImageAligned(g, img, drawX, drawY, (positive ? ch - 2 : ch - 1) * digitWidth, digitHeight * 0,
                    digitWidth, digitHeight, 20);
            drawX += digitWidth;
        }

        int count = totalLen - (prefix ? 1 : 0);
        // Digits are peeled from the least significant end and placed from the right. In the 305
        // example, 5 lands at drawX + 16, 0 at drawX + 8 and 3 at drawX.
        for (int i = 0; i < count; i++) {
            int digit = absNum % 10;
            int drawOffsetX = drawX + (count - 1) * digitWidth - i * digitWidth;
            drawImageAligned(g, img, drawOffsetX, drawY, digit * digitWidth,
                    digitHeight * 0, digitWidth, digitHeight, 20);
            absNum /= 10;
        }
    }

    /**
     * Computes the spacing for count items of width itemWidth inside available minus margin on
     * each side. The spare space is split over count - 1 gaps and capped at maxGap. It returns 0
     * for a single item or when the items already fill or overflow the room. Example: 320
     * available, five 40-wide items and margin 20 leave 80, so each gap is 20 unless maxGap is
     * lower.
     */
    private static int gapBetween(int available, int itemWidth, int count, int margin, int maxGap) {
        if (count <= 1) {
            return 0;
        }

        int totalWidth = itemWidth * count;
        if (totalWidth >= available - (margin << 1)) {
            return 0;
        }

        int totalGap = available - totalWidth - (margin << 1);
        int gap = totalGap / (count - 1);
        if (gap > maxGap) {
            gap = maxGap;
        }

        return gap;
    }

    /**
     * Draws the experience bar at (1,1), then the slot icons under it only when there is a bonus
     * or everything is unlocked. It then draws a panel anchored by its top-right corner at the
     * screen edge, and the gold amount right-aligned at x 310 over it.
     */
    public final void paintHeader(Graphics g) {
        byte leftMargin = 1;
        byte yBase = 1;
        paintProgressBar(g, leftMargin, yBase);

        if (data.getBonusCount() > 0 || GameConfig.unlockAll) {
            byte starX = 2;
            byte starY = 17;
            paintStars(g, starX, starY);
        }

        // get loads image 54 into hud.current, which the next line draws, so this call must come
        // first.
        UiAssets.hud.get(54);
        g.drawImage(UiAssets.hud.current, 320, 0, 24);

        Image digits = UiAssets.hud.get(43);
        int gold = data.getGold();
        drawDigits(g, digits, gold, 310, 3, 24, false, 10);
    }

    /**
     * Draws the health bar along the bottom: a tiled middle, a cap at each end and a fill cropped
     * to hp / maxHp of the bar image width. maxHp must be non-zero because it divides.
     */
    public static void paintFooter(Graphics g, int x, int y, int maxHp, int hp) {
        Image segment = UiAssets.hud.get(20);
        int leftMargin = 101;
        int footerY = 227;
        int iconWidth = segment.getWidth();
        int centerWidth = 118;
        int i = 0;

        // The tile count is (118 - 2 * width) / width + 1, with tiles starting one width past x
        // 101. A 10-pixel tile gives 10 tiles spanning x 111 to 211.
        while (i < (centerWidth - (iconWidth << 1)) / segment.getWidth() + 1) {
            int segmentX = iconWidth + leftMargin + i * iconWidth;
            g.drawImage(segment, segmentX, footerY, 20);
            i++;
        }

        int rightMargin = 219;
        Image rightCap = UiAssets.hud.get(19);
        // One cap image serves both ends. It is drawn plainly at x 101 and mirrored, anchored by
        // its top-right corner, at x 219.
        g.drawImage(rightCap, leftMargin, 224, 20);
        GameCanvas.drawMirrored(rightCap, rightMargin, 224, 24);

        Image bar = UiAssets.hud.get(21);
        int barX = 110;
        int barY = 230;
        // Example: hp 30 of 60 with a 100-pixel bar crops the fill to 50 pixels.
        drawImageAligned(g, bar, barX, barY, 0, 0, hp * bar.getWidth() / maxHp, bar.getHeight(), 20);
    }

    /**
     * Builds the bar from a left cap, 3 + plane level fill segments and an end piece, then lays
     * experience tiles over it.
     */
    private void paintProgressBar(Graphics g, int x, int y) {
        Image cap = UiAssets.hud.get(72);
        int capWidth = cap.getWidth();
        int drawX = x + capWidth;
        int drawY = y;
        g.drawImage(cap, x, drawY, 20);

        Image fill = UiAssets.hud.get(73);
        int segWidth = fill.getWidth();
        int i = 0;

        while (i < 3 + data.getLevel(data.getSelectedPlane())) {
            g.drawImage(fill, drawX, drawY + 1, 20);
            drawX += segWidth;
            i++;
        }

        Image end = UiAssets.hud.get(74);
        g.drawImage(end, drawX, drawY + 1, 20);

        int fillX = x + capWidth;
        // The end piece counts as one more segment, so level 2 with 8-pixel segments gives 8 * 6 =
        // 48 pixels.
        int barWidth = segWidth * (3 + data.getLevel(data.getSelectedPlane()) + 1);
        // Experience scaled to the bar width; getMaxExp must not return zero for the selected
        // plane.
        int progress = data.getExp() * barWidth / data.getMaxExp(data.getSelectedPlane());

        Image tip = UiAssets.hud.get(28);
        // The tip image holds seven frames side by side. segStep = barWidth / 28 is the number of
        // 4-pixel tiles in one seventh of the bar, so the frames advance evenly from 0 to 6 along
        // its length.
        int tipFrameWidth = tip.getWidth() / 7;
        int tipHeight = tip.getHeight();
        int segStep = barWidth / 28;

        i = 0;
        // Draws one tile per 4 pixels of progress. Example: barWidth 64 gives segStep 2, and half
        // experience gives progress 32, so eight tiles are drawn with frames 0,0,1,1,2,2,3,3. Any
        // i / segStep above 6 is clamped to frame 6.
        while (i < progress / 4) {
            drawImageAligned(g, tip, fillX, y + 6, Math.min(6, i / segStep) * tipFrameWidth, 0, tipFrameWidth, tipHeight, 20);
            fillX += 4;
            i++;
        }
    }

    /**
     * Draws one icon per slot of the selected plane, 16 pixels apart. The first getFilledSlots
     * slots use image 8 and the rest use image 7.
     */
    private void paintStars(Graphics g, int x, int y) {
        int count = data.getSlotCount(data.getSelectedPlane());
        int filled = data.getFilledSlots();
        int drawX = x;
        int drawY = y;

        int i = 0;
        while (i < count) {
            Image icon = UiAssets.hud.get(i < filled ? 8 : 7);
            g.drawImage(icon, drawX + (i << 4), drawY, 20);
            i++;
        }
    }

    /**
     * Always draws at x 160 with anchor 33 (bottom, horizontally centred), whatever x and anchor
     * are passed; only y is used.
     */
    private static void drawCenteredText(Graphics g, String text, int x, int y, int anchor) {
        MessageBox.drawText(g, text, 160, y, 33);
    }

    /**
     * Draws the body of the popup chosen by popupType inside a box whose top is y and whose height
     * is height. Only type 18 uses x, and types not listed draw nothing. A switch body is one
     * scope, so later cases reuse locals declared in earlier ones.
     */
    public final void paintPopup(Graphics g, int popupType, int x, int y, int height) {
        int row;
        int totalQty;
        switch (popupType) {
            case 1:
            case 19:
                // Types 1 and 19 confirm an unlock: 1 for the item picked by selectedTab, 19 for
                // the plane upgrade picked by planeSlot.
                drawCenteredText(g, "按任意键解锁", 160, y + height - 10, 33);
                row = y + 17;

                String title;
                if (popupType == 1) {
                    title = UiAssets.itemNames[selectedTab];
                } else {
                    int mode = planeSlot;
                    if (planeSlot < 3) {
                        title = "生命强化+" + (mode + 1);
                    } else {
                        title = "必杀强化+" + (mode - 2);
                    }
                }

                if (popupType == 1) {
                    totalQty = GameState.itemPrices[selectedTab];
                } else {
                    int baseValue = planeSlot < 3
                            ? GameState.lifeUpgradePrices[planeSlot]
                            : GameState.specialUpgradePrices[planeSlot - 3];
                    // Upgrade prices take the percentage discount with integer division: 200 at 25
                    // percent off gives 200 * 75 / 100 = 150.
                    totalQty = baseValue * (100 - data.getDiscount()) / 100;
                }

                drawTextOutlinedWide(g, title, 160, row, 17, 16777215, 16776960, 6693888, true);
                row += FontRenderer.getHeight(true, 0) + 5;

                // The icon slot is the item's own slot for type 1, 5 for life upgrades and 6 for
                // special upgrades.
                int slot = 5;
                if (popupType == 1) {
                    slot = selectedTab;
                } else if (planeSlot < 3) {
                    slot = 5;
                } else {
                    slot = 6;
                }

                drawSlot(g, 160, row, 17, slot, true);
                row += 38;

                // Draws two rows: i = 0 shows the price and i = 1 the medals held. Each label is
                // right-anchored and each value left-anchored at x 160, with a medal icon after
                // them.
                for (int i = 0; i < 2; i++) {
                    int qty = i == 0 ? totalQty : data.getMedals();
                    drawTextOutlinedWide(g, UiAssets.statLabels[i] + "：", 160, row, 24,
                            16777215, 8388607, 12927, true);
                    drawTextOutlinedWide(g, "" + qty, 160, row, 20, 16777215, 8388607, 12927, true);

                    String countStr = "" + Math.max(totalQty, data.getMedals()) + 5;
                    int textWidth = FontRenderer.stringWidth(countStr, true);
                    drawIcon(g, 160 + textWidth, row + (FontRenderer.getHeight(true, 0) / 2), 6);
                    row += FontRenderer.getHeight(true, 0) + 20;
                }
                return;

            // Types 2 and 5 only report that there are not enough medals.
            case 2:
            case 5:
                drawCenteredText(g, "任意键继续", 160, y + height - 10, 33);
                Image medal = UiAssets.popup.get(41);
                g.drawImage(medal, 160, y + 17, 17);
                drawTextOutlinedWide(g, "勋章数量不足！", 160, y + height / 2 - FontRenderer.getHeight(true, 0) / 2, 17,
                        16777215, 8388607, 12927, true);
                return;

            // Type 4 previews a plane upgrade: the plane at its current level at x 80, the next
            // level at x 240, and an arrow between them.
            case 4:
                drawCenteredText(g, "按任意键解锁", 160, y + height - 10, 33);
                row = y + 10;
                data.drawPlane(80, row + data.getPlaneHeight(), data.getSelectedPlane(),
                        data.getLevel(data.getSelectedPlane()), true, false, 0);
                data.drawPlane(240, row + data.getPlaneHeight(), data.getSelectedPlane(),
                        data.getLevel(data.getSelectedPlane()) + 1, true, false, 0);

                Image arrow = UiAssets.hud.get(77);
                g.drawImage(arrow, 160, row + data.getPlaneHeight() / 2 + 8, 3);
                row += data.getPlaneHeight() + 40;

                // popupType is 4 in this branch, so the item price is never chosen; qty is always
                // the discounted upgrade price for planeSlot.
                int qty = popupType == 1
                        ? GameState.itemPrices[selectedTab]
                        : (planeSlot < 3
                        ? GameState.lifeUpgradePrices[planeSlot]
                        : GameState.specialUpgradePrices[planeSlot - 3]) * (100 - data.getDiscount()) / 100;

                for (int i = 0; i < 2; i++) {
                    int val = i == 0 ? qty : data.getMedals();
                    drawTextOutlinedWide(g, UiAssets.statLabels[i] + "：", 160, row, 24,
                            16777215, 8388607, 12927, true);
                    drawTextOutlinedWide(g, "" + val, 160, row, 20, 16777215, 8388607, 12927, true);

                    String countStr = "" + Math.max(qty, data.getMedals()) + 5;
                    int textWidth = FontRenderer.stringWidth(countStr, true);
                    drawIcon(g, 160 + textWidth, row + (FontRenderer.getHeight(true, 0) / 2), 6);
                    row += FontRenderer.getHeight(true, 0) + 20;
                }
                return;

            case 3:
            // Types 3 and 6 report a purchase, of an item and of an upgrade respectively. The
            // footer tells item buyers how to switch items in a stage and upgrade buyers that the
            // upgrade applies at once.
            case 6: {
                String descTitle;
                if (popupType == 3) {
                    descTitle = UiAssets.itemNames[selectedTab];
                } else {
                    int mode = planeSlot;
                    if (planeSlot < 3) {
                        descTitle = "生命强化+" + (mode + 1);
                    } else {
                        descTitle = "必杀强化+" + (mode - 2);
                    }
                }

                row = y + 17;
                Image symbol = UiAssets.popup.get(42);
                g.drawImage(symbol, 160, row, 17);
                row += UiAssets.popup.current.getHeight() + 20;

                drawTextOutlinedWide(g, descTitle, 160, row, 17, 16777215, 16776960, 6693888, true);
                row += FontRenderer.getHeight(true, 0) + 5;

                // slot is the variable declared under case 1. It is in scope here but unassigned
                // on this path, so this assignment must come before drawSlot reads it.
                slot = popupType == 3 ? selectedTab : (planeSlot < 3 ? 5 : 6);
                drawSlot(g, 160, row, 17, slot, true);
                row += 43;

                String footer = popupType == 3 ? "可在关卡中按0键切换" : "已立即生效！";
                drawTextOutlinedWide(g, footer, 160, row, 17, 16777215, 8388607, 12927, true);
                return;
            }

            case 7:
            // Types 7 and 9 announce a stage. Type 7 shows its prompt only when the current stage
            // id is non-zero; type 9 always asks whether to start.
            case 9:
                if (popupType == 7) {
                    if (data.getCurrentStage().getStageId() != 0) {
                        drawTextOutlinedWide(g, "按任意键出击", 160, y + height - 15 - FontRenderer.getHeight(true, 0),
                                17, 16777215, 16776960, 6693888, true);
                    }
                } else {
                    drawTextOutlinedWide(g, "是否立即出击？", 160, y + height - 15 - FontRenderer.getHeight(true, 0),
                            17, 16777215, 16776960, 6693888, true);
                }

                Image banner = UiAssets.hud.get(81);
                g.drawImage(banner, 160, y + 15, 17);

                row = y + height / 2 - (FontRenderer.getHeight(true, 0) << 1) + 15;
                String levelTitle = "";

                // finished picks the stage from the chapter grid. Otherwise the current stage's
                // index + 1 gives the number and entry id - 1 gives the name, so stage ids are
                // 1-based here.
                if (finished) {
                    int stage = data.getStages()[chapter * 5 + selectedSlot].getNumber();
                    levelTitle = "第" + stage + "关 " + data.getStages()[chapter * 5 + selectedSlot].getName();
                } else {
                    int stage = data.getCurrentStage().getIndex() + 1;
                    levelTitle = "第" + stage + "关 " + data.getStages()[data.getCurrentStage().getStageId() - 1].getName();
                }

                drawTextOutlinedWide(g, levelTitle, 160, row, 17, 16777215, 8388607, 12927, true);
                row += 35;

                String labelA = "通过奖励：";
                // Type 7 shows the current stage's reward, while type 9 shows a fixed 100.
                String labelB = " * " + (popupType == 7 ? data.getCurrentStage().getReward() : 100);
                int labelWidth = FontRenderer.stringWidth(labelA + labelB, true);
                int labelHeight = FontRenderer.getHeight(true, 0);
                // The label, a 12-pixel icon gap and the value are centred as one block: half of
                // the text width plus 12 is taken from 160.
                int labelX = 160 - (labelWidth + 12) / 2;

                drawTextOutlinedWide(g, labelA, labelX, row, 20, 16777215, 8388607, 12927, true);
                labelX += FontRenderer.stringWidth(labelA, true);
                drawIcon(g, labelX, row + labelHeight / 2, 6);
                labelX += 12;
                drawTextOutlinedWide(g, labelB, labelX, row, 20, 16777215, 8388607, 12927, true);
                return;

            case 12:
                // Type 12 reports a finished task with a fixed reward count of 0, laid out like
                // the stage reward line.
                drawCenteredText(g, "任意键继续", 160, y + height - 10, 33);
                row = y + height / 2 - 20;
                drawTextOutlinedWide(g, "任务完成", 160, row, 17, 16777215, 8388607, 12927, true);
                row += 20;

                String prefixA = "获得：";
                String prefixB = " * " + 0;
                int prefixWidth = FontRenderer.stringWidth(prefixA + prefixB, true);
                int prefixHeight = FontRenderer.getHeight(true, 0);
                int prefixX = 160 - (prefixWidth + 12) / 2;

                drawTextOutlinedWide(g, prefixA, prefixX, row, 20, 16777215, 8388607, 12927, true);
                prefixX += FontRenderer.stringWidth(prefixA, true);
                drawIcon(g, prefixX, row + prefixHeight / 2, 6);
                prefixX += 12;
                drawTextOutlinedWide(g, prefixB, prefixX, row, 20, 16777215, 8388607, 12927, true);
                return;

            case 22:
                // Type 22 shows the tip chosen by highlightSlot under a picture.
                Image silhouette = UiAssets.popup.get(46);
                g.drawImage(silhouette, 160, y + 10, 17);
                String name = UiAssets.tipTexts[highlightSlot];
                FontRenderer.drawString(name, 160, y + height / 2 - FontRenderer.getHeight(true, 0) / 2, 17, true);
                drawCenteredText(g, "任意键继续", 160, y + height - 10, 33);
                return;

            case 23:
                // Type 23 shows slot 3 marked as damaged.
                Image icon = UiAssets.hud.get(78);
                g.drawImage(icon, 160, y + 25, 17);
                drawSlot(g, 160, y + height / 2, 3, 3, true);
                drawTextOutlinedWide(g, "已损坏", 160, y + height / 2 + 9 + 5, 17, 16777215, 16776960, 6693888, true);
                drawCenteredText(g, "任意键继续", 160, y + height - 10, 33);
                return;

            case 24:
                // Type 24 points to where to buy. Frame 2 of a six-frame vertical strip is
                // centred, with one word right-anchored just left of it and the other
                // left-anchored just right of it, so the text reads around the icon.
                Image strip = UiAssets.popup.get(31);
                int frameWidth = strip.getWidth();
                int frameHeight = strip.getHeight() / 6;
                int iconWidth = frameWidth;
                drawImageAligned(g, strip, 160, y + 25, 0, frameHeight << 1, iconWidth, frameHeight, 17);

                drawTextOutlinedWide(g, "请到", 160 - iconWidth / 2 - 2,
                        y + 25 + (frameHeight - FontRenderer.getHeight(true, 0)) / 2, 24, 16777215, 16776960, 6693888, true);
                drawTextOutlinedWide(g, "购买", 160 + iconWidth / 2 + 2,
                        y + 25 + (frameHeight - FontRenderer.getHeight(true, 0)) / 2, 20, 16777215, 16776960, 6693888, true);

                drawSlot(g, 160, y + height / 2, 33, 1, true);
                Image purchase = UiAssets.hud.get(80);
                g.drawImage(purchase, 160, y + height / 2 + 3, 17);
                drawCenteredText(g, "任意键继续", 160, y + height - 10, 33);
                return;

            case 13:
                // each call advances the reveal animation by one step
                archiveScroll++;
                row = y + 75;
                int scroll = archiveScroll;
                if (scroll >= 3) {
                    Image medalArt = UiAssets.hud.get(79);
                    g.drawImage(medalArt, 160, y + 17, 17);
                }

                if (scroll >= 7) {
                    drawSmallPanel(g, 113, row, 95, 36, true, false);
                    // Achievement order entries are 1-based ids, hence the - 1 when indexing the
                    // achievement array.
                    drawTextOutlinedWide(g, data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getTitle(),
                            160 + 5, row + 10, 17, 16777215, 16776960, 6693888, true);
                    Image divider = UiAssets.hud.get(61);
                    g.drawImage(divider, 160 - FontRenderer.stringWidth("我我我我", true) / 2 - 1, row + 10, 24);
                }

                scroll = archiveScroll;
                if (scroll >= 6 && scroll <= 9) {
                    UiAssets.loadSet(5);
                    // Steps 6 to 9 show frames 3 to 6 of effect set 5. loadSet runs first, then
                    // get leaves the frame in effects.current for the draw below.
                    UiAssets.effects.get(scroll + 3 - 6);
                    int glowX = 160;
                    // The first two glow frames are shifted right (by 5, then by 8 pixels) and
                    // down by 3 pixels.
                    if (scroll == 6) {
                        glowX += 5;
                    } else if (scroll == 7) {
                        glowX += 8;
                    }

                    int glowY = row + 18;
                    if (scroll == 6 || scroll == 7) {
                        glowY += 3;
                    }

                    g.drawImage(UiAssets.effects.current, glowX, glowY, 3);
                }

                String condTitle = "解锁条件：";
                String rewardTitle = "获得奖励：";
                int lineHeight = FontRenderer.getHeight(true, 0);
                int lineYOffset = lineHeight;
                // The text block is 13 line heights wide and centred on 160, which sets textX.
                int maxCondWidth = lineHeight * 13;

                byte condLines = 1;
                // Texts longer than 8 characters wrap once: the first 8 characters stay on this
                // line and the rest go to the next. The wrap also pushes later rows and the badge
                // down by one line.
                if (data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getCondition().length() > 8) {
                    condLines = 2;
                }

                byte rewardLines = 1;
                if (data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getReward().getDescription().length() > 8) {
                    rewardLines = 2;
                }

                int textX = 160 - maxCondWidth / 2;
                row += 55;

                scroll = archiveScroll;
                if (scroll >= 11) {
                    g.setColor(16777215);
                    FontRenderer.drawString(condTitle, textX, row, 20, true);

                    String condText = data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getCondition();
                    if (condLines == 1) {
                        FontRenderer.drawString(condText, textX + FontRenderer.stringWidth(condTitle, true), row, 20, true);
                    } else {
                        FontRenderer.drawString(condText.substring(0, 8), textX + FontRenderer.stringWidth(condTitle, true), row, 20, true);
                        row += lineYOffset;
                        FontRenderer.drawString(condText.substring(8), textX + FontRenderer.stringWidth(condTitle, true), row, 20, true);
                    }
                }

                row += 22;
                scroll = archiveScroll;
                String rewardText = data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getReward().getDescription();

                if (scroll >= 14) {
                    drawTextOutlined(g, rewardTitle, textX, row, 20, 16773897, 6627841, true);
                    if (rewardLines == 1) {
                        int rewardOffsetX = textX + FontRenderer.stringWidth(rewardTitle, true);
                        drawTextOutlined(g, rewardText, rewardOffsetX, row, 20, 16773897, 6627841, true);
                    } else {
                        int rewardOffsetX = textX + FontRenderer.stringWidth(rewardTitle, true);
                        drawTextOutlined(g, rewardText.substring(0, 8), rewardOffsetX, row, 20, 16773897, 6627841, true);
                        row += lineYOffset;
                        drawTextOutlined(g, rewardText.substring(8), rewardOffsetX, row, 20, 16773897, 6627841, true);
                    }
                }

                scroll = archiveScroll;
                // Outside steps 2 to 4 and 10 to 15 no badge is drawn, and break leaves the
                // switch.
                if ((scroll < 2 || scroll > 4) && (scroll < 10 || scroll > 15)) {
                    break;
                }

                int badgeX = 320;
                int alignTop = 31;
                int selectedPanel = scroll;
                // The badge x moves across the screen: steps 2, 12 and 13 put it at 0; steps 3, 11
                // and 14 at 160; and steps 4, 10 and 15 at 320.
                if (selectedPanel == 2 || selectedPanel == 12 || selectedPanel == 13) {
                    badgeX = 0;
                } else if (selectedPanel == 3 || selectedPanel == 11 || selectedPanel == 14) {
                    badgeX = 160;
                }

                // The badge y follows the part being revealed. It is 31 near the art up to step 4,
                // 135 beside the condition up to step 12 (plus a line if the condition wrapped),
                // and 160 beside the reward after that. Example: step 12 puts it at (0, y + 135).
                if (selectedPanel <= 4) {
                    alignTop = 31;
                } else if (selectedPanel <= 12) {
                    alignTop = 135 + (condLines > 1 ? lineYOffset : 0);
                } else {
                    alignTop = 160;
                    if (rewardLines > 1) {
                        alignTop += lineYOffset;
                    }
                }

                drawBadge(g, badgeX, y + alignTop);
                return;

            case 18:
                // Type 18 shows the state of Game.request. Status 5 animates a sending message.
                // Any other status shows Game.message wrapped to the box, with extra artwork for
                // status 1.
                row = y + (Game.request.status == 0 ? 10 : 55);
                int textStartX = x + 10;

                if (Game.request.status != 5) {
                    int panelType = Game.request.status;
                    if (panelType == 1) {
                        switch (Game.request.kind) {
                            case 1:
                                Image panelArt = Game.images.get(11);
                                // This art is drawn on GameCanvas.screenGraphics rather than on g.
                                GameCanvas.screenGraphics.drawImage(panelArt, 160, row - 10, 33);
                                drawTextOutlinedWide(g, "立即获得", 105, row, 20, 16777215,
                                        16774756, 3735552, true);

                                // Addition binds tighter than <<, so this is 105 + (height + 1) *
                                // 4; a height of 12 gives 157. The coin icon and the 10000 amount
                                // follow the label from that point.
                                int rightEdge = 105 + (FontRenderer.getHeight(true, 0) + 1 << 2);
                                Image coinIcon = UiAssets.hud.get(29);
                                g.drawImage(coinIcon, rightEdge, row + 5, 6);
                                Image coinDigits = UiAssets.hud.get(30);
                                drawDigits(g, coinDigits, 10000, rightEdge + 13, row + 5, 6, false, 10);

                                row += FontRenderer.getHeight(true, 0) + 5;
                                break;

                            case 2:
                                Image alertArt = Game.images.get(12);
                                GameCanvas.screenGraphics.drawImage(alertArt, 160, row - 10, 33);
                                break;
                        }
                    }

                    // The wrap width leaves textStartX of margin on both sides of a 320-pixel
                    // width.
                    drawWrappedText(Game.message, textStartX, row, 320 - (textStartX << 1),
                            FontRenderer.getHeight(true, 0) + 1, 16777215, 16774756, 3735552, true);
                    return;
                }

                // bonusPoints rises on each paint, so the dots cycle: remainder 0 gives one dot, 1
                // gives two and 2 gives three.
                int dots = bonusPoints % 3;
                String sending = "发送中";
                if (dots == 0) {
                    sending = sending + ".";
                } else if (dots == 1) {
                    sending = sending + "..";
                } else {
                    sending = sending + "...";
                }

                drawTextOutlinedWide(g, sending, textStartX, row, 20, 16777215,
                        16774756, 3735552, true);
                bonusPoints++;
                return;
        }
    }
}
