/*
 * Draws and handles input for three plane screens: choosing between two planes (paintEquipment),
 * applying six upgrade slots (paintDetails) and browsing five weapon slots (paintTree). Each paint
 * method first draws the whole frame and then acts on the single key in GameCanvas.keyCode, so one
 * call per frame both renders and handles input; keys are ignored while a MessageBox or Platform
 * overlay is active. The screens share the Battle object in data and the selection indices cursor,
 * mainIdx and selectedTab. Small counters advanced modulo 3, 4 or 6 on every paint drive the
 * blinking and bobbing, and the static lastSelected fields keep the committed plane across
 * instances.
 */
package app.ui;

import engine.core.gfx.SpriteDrawer;
import engine.core.system.CoreHelper;
import engine.core.system.GameCanvas;
import engine.core.system.MessageBox;
import engine.core.text.Fonts;
import engine.core.text.TextBox;
import fx.EffectPool;
import fx.Sprites;
import app.BattleScene;
import app.Game;
import st.ui.anim.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Scene {

    private Game game;

    /**
     * Cycles 0..5 in paintEquipment; rotFrame / 3 gives 0 or 1, which moves the side arrows 0 or 3
     * px.
     */
    private int rotFrame;

    private TextBox itemSource;

    private Animation animation;

    private Battle data;

    public static int displayMode = 1;

    public static byte[] unlockFlags = new byte[4];

    public static byte state = 0;

    public static boolean finished;

    public static boolean[] unlocked = new boolean[5];

    private int planeCounter;

    private boolean equipEquipped;

    private static boolean cleared;

    private int scrollOffset;

    private static boolean hintShown;

    public static int achieveCount;

    private int cameraX, cameraY;

    private static int pauseCounter;

    /**
     * Cycles 0..2 and picks cursor frames 3, 4 or 5 from Resources.icons.
     */
    private int headerFrame;

    private int markRotCtr;

    /**
     * Plane index on the equipment screen, only ever 0 or 1 because left and right set it to 1 -
     * cursor.
     */
    public int cursor;

    private int pauseCtr;

    private int ctr;

    private int rotCtr;

    /**
     * Upgrade slot index 0..5: values 0..2 are the life row and 3..5 the special row, so mainIdx %
     * 3 is the column.
     */
    private int mainIdx;

    /**
     * Weapon slot index 0..4 in paintTree; 0..2 form the left column and 3..4 the right.
     */
    private int selectedTab;

    private int pulseCtr;

    private int tabRotCtr;

    private int tabCounter;

    /**
     * Static, so the committed plane and its variant outlive this screen instance; the cancel key
     * writes them back into BattleScene.hero.
     */
    private static int lastSelectedMain;
    private static int lastSelectedSub2;

    private int fitOutCtr = 0;

    /**
     * Mode 0 draws icon 2 as is, mode 1 flipped, and any other mode draws nothing.
     */
    private static void drawSideMarker(Graphics g, int x, int y, int anchor, int mode) {
        Image image = Resources.icons.get(2);
        switch (mode) {
            case 0:
                g.drawImage(image, x, y, anchor);
                return;
            case 1:
                GameCanvas.drawFlipped(image, x, y, anchor);
                break;
            default:
                break;
        }
    }

    /**
     * Modes 0 and 1 draw icon 6 with transforms 5 and 6, mode 2 plain and mode 3 mirrored;
     * paintEquipment uses 2 and 3 so the two arrows face each other.
     */
    private static void drawFramedIcon(Graphics g, int x, int y, int anchor, int mode) {
        Image image = Resources.icons.get(6);
        image.getWidth();
        image.getHeight();
        switch (mode) {
            case 0:
                GameCanvas.drawTransformed(image, x, y, anchor, 5);
                return;
            case 1:
                GameCanvas.drawTransformed(image, x, y, anchor, 6);
                break;
            case 2:
                g.drawImage(image, x, y, anchor);
                return;
            case 3:
                GameCanvas.drawMirrored(image, x, y, anchor);
                return;
            default:
                break;
        }
    }

    /**
     * Plane 1 is drawn only when owned, otherwise a lock sprite takes its place; plane 0 is always
     * drawn.
     */
    private void paintEquipment(Graphics g) {
        boolean locked = !data.isOwned(cursor);
        clearBackground(g);

        data.drawPlane(80, 100, 0, data.getVariant(0), false, cursor == 0, 0);
        if (data.isOwned(1)) {
            data.drawPlane(240, 100, 1, data.getVariant(1), false, cursor == 1, 0);
        } else {
            Sprites.lockIcon.setFrame(299);
            Sprites.lockIcon.draw(240, 70, 3, 0, -1, 100);
        }

        // The cursor plane sits at x 80 or 240, and the arrows are placed half the plane width
        // plus 15 px out from that centre.
        int cx = 0 + (cursor == 0 ? 80 : 240);
        int cy = 100;
        drawFramedIcon(g, cx - data.getWidth() / 2 - 15 - (rotFrame / 3) * 3, cy - data.getHeight() / 2, 3, 2);
        drawFramedIcon(g, cx + data.getWidth() / 2 + 15 + (rotFrame / 3) * 3, cy - data.getHeight() / 2, 3, 3);

        // The tab marker sits under the committed plane, not the cursor, so moving the cursor does
        // not move it.
        int swayX = lastSelectedMain == 0 ? 80 : 240;

        Image animTab = Resources.icons.get(45);
        int tabW = animTab.getWidth();
        animTab.getHeight();
        g.drawImage(animTab, swayX, 115, 17);
        Image animCursor = Resources.icons.get(3 + headerFrame);
        // Anchors 24 (TOP|RIGHT) and 20 (TOP|LEFT) put the two cursor images just outside each
        // side of the tab, 2 px clear.
        g.drawImage(animCursor, swayX - tabW / 2 - 2, 115, 24);
        g.drawImage(animCursor, swayX + tabW / 2 + 2, 115, 20);
        headerFrame = (headerFrame + 1) % 3;
        drawHeader(g, 6);

        if (locked && !Game.isRestricted()) {
            Image textDraw = Resources.panels.get(27);
            g.drawImage(textDraw, cursor == 0 ? 80 : 240, 115, 33);
        }

        if (cursor == 1) {
            Image spr = Resources.icons.get(62);
            g.drawImage(spr, 21, 49, 20);
            Resources.icons.get(62 + markRotCtr / 2 + 1);
            g.drawImage(Resources.icons.current, 42, 53, 36);
            markRotCtr = (markRotCtr + 1) % 4;
        }

        rotFrame = (rotFrame + 1) % 6;

        drawDialogBox(g, 0, 151 - 12, 320, 88 - 11, 0);

        // Rows take two font heights plus the gap, and statsY centres them in the 55 px band
        // starting at y 150; for example height 16 and gap 12 give 150 + (55 - 44) / 2 = 155.
        int statsGap = gapBetween(88 - 33, Fonts.height(true, 0), 2, 5, Fonts.height(true, 0) * 3 / 4);
        int statsY = 150 + (88 - 33 - (2 * Fonts.height(true, 0) + statsGap)) / 2;
        // Bars start after 30 px of margin plus room for three font heights of label text, so a 16
        // px font gives barX 83.
        int barX = 30 + 3 * Fonts.height(true, 0) + 5;
        int barY = statsY;
        int barW = 160;
        int barH = Fonts.height(true, 0) + 0;

        // Only rows 0 and 1 run, so the i != 2 and i < 2 tests always let the label and the black
        // track through.
        for (int i = 0; i < 2; i++) {
            if (i != 2 || cursor == 0) {
                drawTextOutlinedWide(g, Resources.statLabels[i] + "：", 30, statsY + (Fonts.height(true, 0) + statsGap) * i, 20, 16777215, 16762368, 5449756, true);
            }

            if (i < 2) {
                g.setColor(0);
                g.fillRect(barX, barY + (Fonts.height(true, 0) + statsGap) * i, barW, barH);
            }

            g.setColor(16762368);
            int fw = 0;
            switch (i) {
                case 0:
                    // Power is scaled against 510, so power 255 on the 160 px bar fills 80 px.
                    fw = (int) (barW * data.getPower(cursor) / 510);
                    break;
                case 1:
                    // Energy is scaled against 350 plus the energy bonus, so the bar stays within
                    // barW as long as energy does not exceed that sum.
                    fw = data.getEnergy(cursor) * barW / (350 + data.getEnergyBonus());
                    break;
            }

            g.fillRect(barX, barY + (Fonts.height(true, 0) + statsGap) * i, fw, barH);

            // Because i < 2 in every pass, the number is always placed 10 px to the right of the
            // full bar, not of the filled part.
            drawTextOutlinedWide(g, "" + (i == 0 ? data.getPower(cursor) : (i == 1 ? data.getEnergy(cursor) : (cursor == 0 ? 8 : 10))), barX + (i < 2 ? barW : fw) + 10, barY + (Fonts.height(true, 0) + statsGap) * i, 20, 16777215, 16762368, 5449756, true);
        }

        if (!Game.isRestricted()) {
            if (locked) {
                if (BattleScene.game.isEnabled(3)) {
                    Image lockSprite = Resources.icons.get(1);
                    int iw = lockSprite.getWidth();
                    int ih = lockSprite.getHeight() / 2;
                    // Source y switches between the lower and upper half of the sheet every two
                    // frames, so the sprite blinks at the bottom-left corner (anchor 36 is
                    // BOTTOM|LEFT).
                    drawImageAligned(g, lockSprite, 0, 240, 0, pauseCtr < 2 ? ih : 0, iw, ih, 36);
                    pauseCtr = (pauseCtr + 1) % 4;
                } else
                    drawBottomText(g, Resources.text(6));
            } else if (lastSelectedMain != cursor)
                drawBottomText(g, Resources.text(6));

            drawBottomTextRight(g, Resources.text(3));

            // Drawing is already done at this point; only the input handling below is skipped
            // while an overlay is up.
            if (Platform.isActive() || MessageBox.isShowing())
                return;
            switch (GameCanvas.keyCode) {
                case -7:
                    CoreHelper.playSound(6);
                    // The cancel key restores the hero to the last committed plane and variant, so
                    // cursor moves that were never confirmed are dropped.
                    BattleScene.hero.setPlane(lastSelectedMain);
                    BattleScene.hero.setVariant(lastSelectedSub2);
                    game.setState(86);
                    break;
                case -6:
                case -5:
                case 53:
                    // With feature 3 enabled, a locked plane opens menu page 3 instead of showing
                    // the crystal message.
                    if (locked && BattleScene.game.isEnabled(3)) {
                        Game.menu.open(3);
                        break;
                    }

                    CoreHelper.playSound(11);

                    // A confirmed owned plane becomes the committed choice, is written with
                    // GameCanvas.store and then persisted by saveAll.
                    if (!locked) {
                        data.select(cursor);
                        lastSelectedMain = cursor;
                        lastSelectedSub2 = data.getVariant(data.getSelected());
                        GameCanvas.store(data.getSelected(), 2097, 0);

                        GameCanvas.saveAll();
                        break;
                    }

                    if (!BattleScene.game.isEnabled(3)) {
                        MessageBox.show(
                                21,
                                "激活还需要" + data.getCrystalsNeeded() + "个使徒结晶",
                                20);
                    }
                    break;

                case -4:
                case 54:
                    // Both directions toggle between the two planes; the description text is
                    // reloaded at width 290 and both effect pools are cleared.
                    cursor = 1 - cursor;
                    itemSource.setText(Resources.planeTexts[cursor]);
                    itemSource.setWidth(290);
                    CoreHelper.playSound(12);
                    EffectPool.clear(true);
                    EffectPool.clear(false);
                    break;
                case -3:
                case 52:
                    cursor = 1 - cursor;
                    itemSource.setText(Resources.planeTexts[cursor]);
                    itemSource.setWidth(290);
                    CoreHelper.playSound(12);
                    EffectPool.clear(true);
                    EffectPool.clear(false);
                    break;
            }
        }
    }

    private void drawSlot(Graphics g, int x, int y, int anchor, int row, boolean opened) {
        drawSlotState(g, x, y, anchor, row, opened ? (byte) 2 : (byte) 1);
    }

    /**
     * State 0 draws a black box with a centred "?", states 1 and 2 draw strip number row of the
     * seven-strip sheet 43, and state 1 requests the faded variant with value 100.
     */
    private static void drawSlotState(Graphics g, int x, int y, int anchor, int row, byte state) {
        Image slot = Resources.panels.getFaded(43, state == 1 ? (byte) 100 : (byte) -1, 100);
        int w = slot.getWidth();
        int h = slot.getHeight() / 7;

        if (state == 0) {
            g.setColor(0);
            // The box's top-left corner is worked out from the MIDP anchor bits (1 HCENTER, 8
            // RIGHT, 2 VCENTER, 32 BOTTOM); anchor 24 (TOP|RIGHT), for example, gives x - w and y.
            g.fillRect(
                    x - ((anchor & 1) != 0 ? w / 2 : ((anchor & 8) != 0 ? w : 0)),
                    y - ((anchor & 0x2) != 0 ? h / 2 : ((anchor & 32) != 0 ? h : 0)),
                    w, h);
            g.setColor(16777215);
            drawTextOutlined(g, "?", x, y - ((anchor & 0x2) != 0 ? Fonts.height(true, 0) / 2 : ((anchor & 32) != 0 ? Fonts.height(true, 0) : 0)), 17, 16777215, 16777215, true);
        } else
            drawImageAligned(g, slot, x, y, 0, row * h, w, h, anchor);
    }

    private void drawPortrait(Graphics g, int x, int y, boolean main) {
        Image highlight = Resources.panels.get(!main ? 10 : 44);
        int w = highlight.getWidth();
        int h = highlight.getHeight();
        // The fill is inset 7 px horizontally and 6 px vertically so it stays inside the
        // highlight's border.
        fillArea(g, x - (w / 2) + 7, y - (h / 2) + 6, w - 14, h - 12, 0x0000a3b9, 100);
        g.drawImage(highlight, x, y, 3);
        Image arrow = Resources.panels.get(45);
        // The left arrow is right-anchored (10) and the mirrored right arrow left-anchored (6);
        // (ctr / 2) * 3 pushes both 0 or 3 px outward as ctr cycles 0..3.
        g.drawImage(arrow, x - (w / 2) + 8 - ((ctr / 2) * 3), y, 10);
        GameCanvas.drawMirrored(arrow, x + (w / 2) - 8 + ((ctr / 2) * 3), y, 6);

        ctr = (ctr + 1) % 4;
    }

    /**
     * The x argument is not used; the marker is always drawn at x 22, alternating frames base and
     * base + 1 as rotCtr cycles.
     */
    private void drawGlowMarker(Graphics g, int x, int y, boolean gold) {
        Resources.icons.get((gold ? 31 : 82) + (rotCtr / 2));
        g.drawImage(Resources.icons.current, 22, y, 20);
        rotCtr = (rotCtr + 1) % 4;
    }

    public final void paintDetails(Graphics g) {
        clearBackground(g);
        drawHeader(g, 9);

        data.drawPlane(
                80,
                80,
                data.getSelected(),
                data.getVariant(data.getSelected()),
                true,
                false,
                -1);

        paintProgressBar(g, 160, 50);
        paintStars(g, 179, 66);

        drawFrame(g, 5, 100, 150, 50, -1);
        drawFrame(g, 165, 100, 150, 50, -1);

        int x = 0;
        // Six slots in two groups of three: x steps 48 per slot with 15 extra after the third, so
        // slots land at x 15, 63, 111 and then 174, 222, 270.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (mainIdx == i * 3 + j)
                    drawPortrait(g, x + 34, 123, false);

                // Slot state 0, 1 or 2 drives the drawing below; only a state 1 slot under the
                // cursor gets the rotating icon.
                byte state = i == 0 ? data.getLifeLevel(data.getSelected(), j) : data.getSpecialLevel(data.getSelected(), j);

                drawSlotState(g, x + 15, 114, 20, i + 5, state);
                drawBar(g, j + 1, x + 15 + 20, 122, state);

                if (state == 1 && mainIdx == i * 3 + j) {

                    drawRotatingIcon(g, x + 15 + 7, 123);
                }

                x += 48;

                if (j == 2)
                    x += 15;
            }
        }

        // This local shadows the static field of the same name; when unlockFlags[3] is 1 it
        // freezes navigation and moves the crystal count right.
        boolean cleared = unlockFlags[3] == 1;

        drawOwnedCount(g, cleared);

        if (!Platform.isActive()) {

            drawDialogBox(g, 0, 156, 320, 60, 0);

            if (mainIdx == 2 || mainIdx == 5) {
                drawGlowMarker(g, 22, 172, mainIdx == 2);
            } else {

                // For the special row the suffix is mainIdx - 2, so slots 3 and 4 show +1 and +2;
                // slots 2 and 5 take the marker branch above and never reach this.
                String title = mainIdx < 3 ? "生命强化+" + (mainIdx + 1) : "必杀强化+" + (((mainIdx - 2)));

                drawTextOutlinedWide(g, title, 22, 176, 20, 0xffffff, 0xffff00, 6693888, true);

                // Life descriptions read Battle.lifeBonus one index ahead of the slot, so slot 0
                // shows lifeBonus[1].
                String desc = mainIdx < 3 ? "生命增加" + Battle.lifeBonus[mainIdx + 1] + "%" + (mainIdx == 2 ? "，暴走后血补满" : "") : ("必杀数+" + (((mainIdx - 3) + 1) + (mainIdx == 5 ? "，暴走时无敌" : "")));

                drawTextOutlinedWide(g, desc, 86, 176, 20, 0xffffff, 0x7fffff, 12927, true);
            }
        }

        // Recomputed outside the loop so it refers to the slot under the cursor, mapping 3..5 back
        // to columns 0..2 of the special row.
        byte state = mainIdx < 3 ? data.getLifeLevel(data.getSelected(), mainIdx) : data.getSpecialLevel(data.getSelected(), mainIdx - 3);

        if (!MessageBox.isShowing()) {
            drawWave(g);

            if (state != 2 && cleared)
                drawPulseBar(g, false);

            if (!cleared)
                drawBottomTextRight(g, Resources.text(Platform.isActive() ? 4 : 3));
        }

        if (MessageBox.isShowing() || Platform.isActive())
            return;

        switch (GameCanvas.keyCode) {
            case -7:
                CoreHelper.playSound(6);
                if (!cleared) {
                    game.setState(86);
                    break;
                }
                break;
            case -6:
                if (BattleScene.game.isEnabled(1)) {
                    CoreHelper.stopSound();
                    Game.menu.open(Game.returnPage);
                }
                break;
            case -5:
            case 53:
                if (state == 0)
                    MessageBox.show("尚未获得", 20);
                else if (state == 2)
                    MessageBox.show("此项已生效", 20);
                else if (state == 1) {
                    CoreHelper.playSound(7);

                    // earlier levels of the same row must be unlocked first
                    boolean whichLocked = true;
                    // Only columns left of the cursor are checked; any of them still at state 1
                    // clears the flag, while state 0 or 2 columns do not block.
                    int v = mainIdx % 3;

                    if (v > 0) {
                        for (int i = 0; i < v; i++) {
                            if (mainIdx < 3) {
                                if (data.getLifeLevel(data.getSelected(), i) == 1)
                                    whichLocked = false;
                            } else if (data.getSpecialLevel(data.getSelected(), i) == 1)
                                whichLocked = false;
                        }
                    }

                    if (whichLocked) {
                        // Life slots open dialog 4 at 320 x 200 and special slots dialog 19 at 155
                        // x 170, both as modal boxes.
                        if (mainIdx < 3) {
                            MessageBox.modal = true;
                            MessageBox.open(
                                    4,
                                    320,
                                    200,
                                    null,
                                    null);
                        } else {
                            MessageBox.modal = true;
                            MessageBox.open(
                                    19,
                                    155,
                                    170,
                                    null,
                                    null);
                        }
                    } else
                        MessageBox.show("请按顺序解锁！", 20);
                }
                break;
            case -4:
            case 54:
                CoreHelper.playSound(12);
                if (!cleared) {
                    // Navigation wraps across both rows, so moving right from 5 goes to 0 and
                    // moving left from 0 goes to 5.
                    mainIdx++;

                    if (mainIdx > 5)
                        mainIdx = 0;
                }
                break;
            case -3:
            case 52:
                CoreHelper.playSound(12);
                if (!cleared) {
                    mainIdx--;

                    if (mainIdx < 0)
                        mainIdx = 5;
                }
                break;
            default:
                break;
        }
    }

    private void drawOwnedCount(Graphics g, boolean cleared) {
        // The label is TOP|RIGHT anchored (24) at x 160 and the icon and digits are left-anchored
        // from the same x, so they sit on either side of it; balance shifts all three by five font
        // heights.
        int balance = cleared ? Fonts.height(true, 0) * 5 : 0;
        int y = 235 - Fonts.height(true, 0);

        drawTextOutlinedWide(g, "持有：", 160 + balance, y, 24, 16777215, 16776960, 6693888, true);
        g.drawImage(Resources.icons.get(29), 160 + balance, y + Fonts.height(true, 0) / 2, 6);
        drawDigits(g, Resources.icons.get(30), data.getCrystals(), 160 + 15 + balance, y + Fonts.height(true, 0) / 2, 6, false, 10);
    }

    private void drawPulseBar(Graphics g, boolean infinity) {
        Image finished = Resources.icons.get(15);
        int irw = finished.getWidth();
        int irh = finished.getHeight() / 2;

        // Same two-half blink as the lock sprite: the bottom half for two frames, then the top
        // half, at the bottom-left corner.
        drawImageAligned(g, finished, 0, 240, 0, pulseCtr < 2 ? irh : 0, irw, irh, 36);

        pulseCtr = (pulseCtr + 1) % 4;
    }

    public final void paintTree(Graphics g) {
        clearBackground(g);

        // The plane and the slots are drawn only once the animation reports ready; before that
        // only the animation is shown.
        if (animation.isReady()) {
            data.drawPlane(
                    80 - 38,
                    140,
                    data.getSelected(),
                    data.getVariant(data.getSelected()),
                    true,
                    true,
                    selectedTab);
        }

        drawHeader(g, 2);

        animation.draw(g, 200, 92, 1);

        if (animation.isReady()) {
            // The first three slots sit in a column at x 153 and the last two at x 255; each row
            // is 27 px lower, so the y values are 56, 83, 110 and then 56, 83.
            int baseX = -47;
            int baseY = 0;

            for (int i = 0; i < 5; i++) {
                if (i == 3) {
                    baseX = 40 + 10 + 5;
                    baseY = 0;
                }

                // Only slot 1 gets the white blinking rectangle when locked, shown for two frames
                // out of every four.
                if (i == 1 && !data.isWeaponUnlocked(data.getSelected(), i)) {
                    if (tabRotCtr < 2) {
                        g.setColor(16777215);
                        g.fillRect(baseX + 200 - 38 - 1, baseY + 56 - 1, 20 + 20, 20);
                    }

                    tabRotCtr = (tabRotCtr + 1) % 4;
                }

                if (selectedTab == i)
                    drawPortrait(g, baseX + 200, baseY + 65, true);

                drawSlot(g, baseX + 200, baseY + 56, 24, i, data.isWeaponUnlocked(data.getSelected(), i));

                if (!data.isWeaponUnlocked(data.getSelected(), i)) {

                    if (selectedTab == i)
                        drawRotatingIcon(g, baseX + 200 - 6, baseY + 56 + 15 + 3);

                    drawTextOutlinedWide(g, "可解锁", baseX + 200 + 4, baseY + 56 + (18 - Fonts.height(true, 0)) / 2, 20, 0xffffff, 0xffff00, 6693888, true);
                } else {
                    Image check = Resources.panels.get(30);
                    g.drawImage(check, baseX + 200 + 20, baseY + 65, 3);
                }

                baseY += 27;
            }
        }

        if (!Platform.isActive()) {
            drawDialogBox(g, 0, 116 + 30, 320, 60 + 10, 0);

            // Row count is the weapon name plus each wrapped description line, and the gap is
            // spread over a 58 px area.
            int stuffCount = 1 + itemSource.lineCount();
            int stuffGap = gapBetween(60 - 2, Fonts.height(true, 0), stuffCount, 5, Fonts.height(true, 0) * 3 / 4);
            drawTextOutlinedWide(g, Resources.weaponNames[selectedTab], 15, 131 + 30, 20, 16777215, 16776960, 6693888, true);
            for (int i = 0; i < itemSource.lineCount(); i++) {
                drawTextOutlinedWide(g, itemSource.line(i), 15, 131 + 30 + (Fonts.height(true, 0) + stuffGap) * (i + 1), 20, 16777215, 8388607, 12927, true);
            }
        }

        drawOwnedCount(g, false);

        if (!MessageBox.isShowing()) {
            if (BattleScene.game.isEnabled(1))
                drawWave(g);

            drawBottomTextRight(g, Resources.text(Platform.isActive() ? 4 : 3));
        }

        if (MessageBox.isShowing() || Platform.isActive())
            return;

        switch (GameCanvas.keyCode) {
            case -7:
                CoreHelper.playSound(6);

                game.setState(86);
                break;
            case -6:
                if (BattleScene.game.isEnabled(1)) {
                    CoreHelper.stopSound();
                    Game.menu.open(Game.returnPage);
                }
                break;
            case -5:
            case 53:
                if (!data.isWeaponUnlocked(data.getSelected(), selectedTab)) {
                    CoreHelper.playSound(7);

                    MessageBox.modal = true;

                    MessageBox.open(
                            1,
                            155,
                            170,
                            null,
                            null);
                } else
                    MessageBox.show("关卡中按0键切换武器", 20);
                break;
            case -4:
            case 54:

                CoreHelper.playSound(12);

                // Right jumps from any left-column slot to slot 3, and left from any right-column
                // slot to slot 0; the row is not kept.
                if (selectedTab <= 2)
                    selectedTab = 3;

                showMissionText();
                break;
            case -3:
            case 52:

                CoreHelper.playSound(12);

                if (selectedTab > 2)
                    selectedTab = 0;

                showMissionText();
                break;
            case -1:
            case 50:

                CoreHelper.playSound(12);

                selectedTab--;

                // Up and down step through all five slots with wraparound, 0 to 4 and 4 to 0.
                if (selectedTab < 0)
                    selectedTab = 5 - 1;

                showMissionText();
                break;
            case -2:
            case 56:

                CoreHelper.playSound(12);

                selectedTab++;

                if (selectedTab > 5 - 1)
                    selectedTab = 0;

                showMissionText();
                break;
        }
    }

    /**
     * Nothing is drawn once finished is set; style 0 draws panel 38 whole, style 1 the right half
     * of panel 39 and any other style its left half.
     */
    private void drawCounter(Graphics g, int x, int y, int align, int style) {
        if (finished)
            return;

        Image frame = Resources.panels.get(style == 0 ? 38 : 39);

        if (style == 0)
            g.drawImage(Resources.panels.get(38), x, y, 10);
        else {
            // ih holds half the image width, because the frame sheet is split side by side.
            int ih = frame.getWidth() / 2;
            drawImageAligned(g, frame, x, y, style == 1 ? ih : 0, 0, ih, frame.getHeight(), 10);
        }
    }

    /**
     * Draws a 3 px wide, 165 px tall column from y 20 at the horizontal position given by the
     * first int argument; its middle line is lighter for the top 6 px and darker from 7 px down.
     */
    private static void drawVerticalGauge(Graphics g, int y, int keyTitles, int style) {
        g.setColor(990252);
        g.fillRect(y, 20, 3, 165);
        g.setColor(4325375);
        g.fillRect(y + 1, 20, 1, 6);
        g.setColor(238827);
        g.fillRect(y + 1, 20 + 7, 1, 165 - 7);
    }

    public static boolean isHidden() {
        return finished;
    }

    private void drawBanner() {
        if (!BattleScene.game.isEnabled(3))
            return;

        Image finished = Resources.icons.get(53);
        int irw = finished.getWidth();
        int irh = finished.getHeight() / 2;

        // Drawn only with feature 3 enabled; it blinks between the two halves of icon 53 at the
        // bottom-right corner (anchor 40 is BOTTOM|RIGHT).
        SpriteDrawer.drawRegion(finished, 320, 240, 0, tabCounter < 2 ? irh : 0, irw, irh, 40, 0);
        tabCounter = (tabCounter + 1) % 4;
    }

    /**
     * Copies the stages whose type matches into a new 5-slot array in their original order; slots
     * after the last match stay null, so callers must stop at the first null.
     */
    private Stage[] filterSkills(int type) {
        Stage[] filteredSkills = new Stage[5];
        int count = 0;

        for (int i = 0; i < data.getStages().length; i++) {
            if (data.getStages()[i].getType() == type) {
                filteredSkills[count] = data.getStages()[i];
                count++;
            }
        }

        return filteredSkills;
    }

}
