package app.medal;

import app.text.TextModel;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import sprite.Audio;
import sprite.Music;
import game.GameEngine;
import game.GameplayScreen;
import st.medal.view.Backdrop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing and input handling for the disciple, upgrade and medal pages.
public final class GameScreen implements Screen {
    private GameEngine game;
    private int ludong;
    private TextModel textItem;
    private Backdrop background;
    private PlayerData currentPlayer;
    public static int isFromMenu = 1;
    /**
     * Only index 3 is read here, as the flag that locks the upgrade page.
     */
    public static byte[] bossDamage = new byte[4];
    public static byte undoUpgradeCount = 0;
    private int infoY;
    private int scroll;
    private static boolean stopNextTransition;
    private int currentPlayBtnId;
    private static boolean hintShown;
    public static int pendingPage;
    private int mode;
    private int blinkCounter;
    private static int savedPage;
    private int ludong4;
    private int ludong5;
    // Index of the disciple currently shown; also selects its text in Resources.discipleTexts.
    public int showPage;
    private int buttonTick;
    private int ludong2;
    private int spinnerTick;
    private int pressingDir;
    private int selectedMedal;
    private int footerTick;
    private int ludong3;
    /**
     * Static so the chosen disciple survives a new GameScreen. It is written to the player on
     * exit.
     */
    private static int selectedDiscipleSlot;
    private static int historyCount;

    /**
     * Icon 0..3 picks the transform and touch id -1..-4. Any other value draws nothing and
     * registers no touch area.
     */
    private static void drawAlignedIcon(Graphics g, int x, int y, int anchor, int icon) {
        Image image = Resources.hud.get(16);
        int w = image.getWidth();
        int h = image.getHeight();
        switch (icon) {
            case 0:
                Draw.drawTransformed(image, x, y, anchor, 5);
                // The touch rectangle starts at the top-left corner implied by the anchor bits.
                // RIGHT (8) subtracts the full width, LEFT (4) subtracts nothing, and anything
                // else is treated as centred. For example, VCENTER|HCENTER with a 40×30 image at
                // (100,200) gives a rect at (80,185).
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
        boolean unlocked = this.currentPlayer.isUnlocked(this.showPage);
        boolean show = !unlocked;
        clearScreen(g);
        this.currentPlayer.drawFigure(90, 300, 0, this.currentPlayer.getStyle(0), false, this.showPage == 0, 0);
        if (this.currentPlayer.isUnlocked(1)) {
            this.currentPlayer.drawFigure(270, 300, 1, this.currentPlayer.getStyle(1), false, this.showPage == 1, 0);
        } else {
            Audio.shared.load(299);
            Audio.shared.play(270, 270, 3, 0, -1, 100);
        }

        // The arrows sit either side of the shown figure. ludong cycles 0..5, so ludong/3*3 is 0
        // or 3 px, giving a two-step bob that line 118 advances.
        drawAlignedIcon(g, 0 + (this.showPage == 0 ? 90 : 270) - this.currentPlayer.getFigureWidth() / 2 - 5 - 10 - this.ludong / 3 * 3, 300 - this.currentPlayer.getFigureHeight() / 2, Graphics.VCENTER | Graphics.HCENTER, 2);
        drawAlignedIcon(g, 0 + (this.showPage == 0 ? 90 : 270) + this.currentPlayer.getFigureWidth() / 2 + 5 + 10 + this.ludong / 3 * 3, 300 - this.currentPlayer.getFigureHeight() / 2, Graphics.VCENTER | Graphics.HCENTER, 3);

        // Marker under the disciple that is currently in use.
        int x = selectedDiscipleSlot == 0 ? 90 : 270;
        Image h1 = Resources.hud.get(55);
        int w = h1.getWidth();
        g.drawImage(h1, x, 315, Graphics.TOP | Graphics.HCENTER);
        h1 = Resources.hud.get(13 + this.ludong4);
        g.drawImage(h1, x - w / 2 - 2, 315, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(h1, x + w / 2 + 2, 315, Graphics.TOP | Graphics.LEFT);
        // Cycles frames 13..15 for the marker's side pieces.
        this.ludong4 = (this.ludong4 + 1) % 3;

        drawMedalBanner(g, 6);
        // The lock icon appears over the shown figure only when it is locked and input is not
        // blocked.
        if (show && !GameEngine.isBlocked()) {
            g.drawImage(Resources.icons.get(16), this.showPage == 0 ? 90 : 270, 205, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (this.showPage == 1) {
            g.drawImage(Resources.hud.get(72), 50, 154, Graphics.TOP | Graphics.LEFT);
            // get() leaves the loaded frame in Resources.hud.last
            Resources.hud.get(73 + this.ludong5 / 2);
            g.drawImage(Resources.hud.last, 71, 158, 0x24);
            this.ludong5 = (this.ludong5 + 1) % 4;
        }

        this.ludong = (this.ludong + 1) % 6;
        drawBorderBox(g, 0, 517, 360, 87, 0);
        // top centres two 24-px rows plus one gap in the 55-px band. If the spacing were 5,
        // (55-53)/2 = 1 and top = 536.
        int lh = computeSpacing(55, 24, 2, 5, 18);
        int top = 538 + (55 - (48 + lh)) / 2 - 3;
        int vw = 0;

        for (int i = 0; i < 2; i++) {
            if (i != 2 || this.showPage != 0) {
                drawTextOutlined(g, new StringBuffer().append(Resources.statNames[i]).append("\uff1a").toString(), 30, top + (24 + lh) * i, 20, 16777215, 16762368, 5449756, true);
            }

            if (i < 2) {
                g.setColor(0);
                g.fillRect(107, (top + (24 + lh) * i) + 9, 180, 15);
            }

            g.setColor(16762368);
            switch (i) {
                case 0:
                    // Power is scaled against 510 over a 180-px track, so 255 gives 90 px. Values
                    // above 510 run past the black track.
                    vw = (180 * this.currentPlayer.getPower(this.showPage)) / 510;
                    break;
                case 1:
                    // Vitality is scaled against 350 plus the bonus from PlayerData.
                    vw = (180 * this.currentPlayer.getVitality(this.showPage)) / (350 + this.currentPlayer.getVitalityBonus());
                    break;
                default:
                    break;
            }

            g.fillRect(107, (top + (24 + lh) * i) + 9, vw, 15);
            // For both rows the number sits at x = 107+180+10 = 297, right of the full track.
            drawTextOutlined(g, new StringBuffer().append("").append(i == 0 ? this.currentPlayer.getPower(this.showPage) : i == 1 ? this.currentPlayer.getVitality(this.showPage) : this.showPage == 0 ? 12 : 15).toString(), 107 + ((i < 2) ? 180 : vw) + 10, top + (lh + 24) * i, 20, 16777215, 16762368, 5449756, true);
        }

        if (!GameEngine.isBlocked()) {
            if (show) {
                if (GameplayScreen.records.hasFlag(3)) {
                    Image button = Resources.hud.get(11);
                    int bw = button.getWidth();
                    int bh = button.getHeight() / 2;
                    // The image holds two stacked frames. buttonTick below 2 shows the lower half,
                    // so it alternates every two draws. Anchor 36 is LEFT|BOTTOM, which matches
                    // the touch rect at 640-bh.
                    drawImageAligned(g, button, 0, 640, 0, this.buttonTick < 2 ? bh : 0, bw, bh, 36);
                    this.buttonTick = (this.buttonTick + 1) % 4;
                    Draw.addTouchArea(-6, 0, 640 - bh, bw, bh);
                } else {
                    drawTitleBanner(g, Resources.text(6));
                }
            } else if (selectedDiscipleSlot != this.showPage) {
                drawTitleBanner(g, Resources.text(6));
            }

            drawTitleBannerRight(g, Resources.text(3));
            Draw.addTouchArea(5001, 10, 220, 160, 160);
            Draw.addTouchArea(5002, 190, 220, 160, 160);
            if (!Busy.isActive() && !MessageBox.isShowing()) {
                // The page is clamped before any key handling reads it.
                this.showPage = clampSelection(this.showPage);
                switch (Draw.key) {
                    case -7:
                        SoundPlayer.play(6);
                        // On exit, the slot and style of the disciple in use are written back, not
                        // those of the page being viewed.
                        GameplayScreen.player.setSlot(selectedDiscipleSlot);
                        GameplayScreen.player.setStyle(historyCount);
                        this.game.switchTo(86);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // A locked disciple with flag 3 set opens menu 3 instead of being
                        // selected.
                        if (show && GameplayScreen.records.hasFlag(3)) {
                            GameEngine.menu.open(3);
                            return;
                        }

                        SoundPlayer.play(11);
                        if (unlocked) {
                            this.currentPlayer.select(this.showPage);
                            // The static slot and historyCount keep the choice across screen
                            // instances until exit writes them to the player.
                            selectedDiscipleSlot = this.showPage;
                            historyCount = this.currentPlayer.getStyle(this.currentPlayer.getSelected());
                            Draw.queueEvent(this.currentPlayer.getSelected(), 2097, 0);
                            Draw.flushEvents();
                            return;
                        }

                        if (show && !GameplayScreen.records.hasFlag(3)) {
                            MessageBox.show(21, new StringBuffer().append("激活还需要").append(this.currentPlayer.getCrystalsNeeded()).append("个使徒结晶").toString(), 20);
                            return;
                        }
                        break;
                    case -4:
                    case 54:
                        // 1 - showPage toggles between 0 and 1, which assumes it is already one of
                        // those. The text is re-wrapped to 330 px for the new page.
                        this.showPage = 1 - this.showPage;
                        this.textItem.setText(Resources.discipleTexts[this.showPage]);
                        this.textItem.setWidth(330);
                        SoundPlayer.play(12);
                        Music.setMuted(true);
                        Music.setMuted(false);
                        return;
                    case -3:
                    case 52:
                        this.showPage = 1 - this.showPage;
                        this.textItem.setText(Resources.discipleTexts[this.showPage]);
                        this.textItem.setWidth(330);
                        SoundPlayer.play(12);
                        Music.setMuted(true);
                        Music.setMuted(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void drawBadge(Graphics g, int x, int y, int anchor, int index, boolean owned) {
        // Owned maps to type 2 and not owned to type 1. Type 0 is never produced here.
        drawGauge(g, x, y, anchor, index, owned ? (byte) 2 : (byte) 1);
    }

    private static void drawGauge(Graphics g, int x, int y, int anchor, int index, byte type) {
        // The sheet holds 7 stacked rows and index picks one. Type 1 is drawn tinted.
        Image img = Resources.icons.getTinted(32, type == 1 ? (byte) 100 : (byte) -1, 100);
        int w = img.getWidth();
        int h = img.getHeight() / 7;
        // Type 0 draws a black box with a "?" instead of the sprite. These anchor tests use
        // HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (32).
        if (type == 0) {
            g.setColor(0);
            g.fillRect(x - ((anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0), y - ((anchor & 2) != 0 ? h / 2 : (anchor & 32) != 0 ? h : 0), w, h);
            g.setColor(16777215);
            drawTextShort(g, "?", x, y - ((anchor & 2) != 0 ? 12 : (anchor & 32) != 0 ? 24 : 0), 17, 16777215, 16777215, true);
            return;
        }

        drawImageAligned(g, img, x, y, 0, index * h, w, h, anchor);
    }

    private void drawPortrait(Graphics g, int x, int y, boolean highlight) {
        Image img = Resources.icons.get(highlight ? 33 : -11);
        int w = img.getWidth();
        int h = img.getHeight();
        fillOrDrawRect(g, (x - w / 2) + 7, (y - h / 2) + 6, w - 14, h - 12, 41913, 100);
        g.drawImage(img, x, y, Graphics.VCENTER | Graphics.HCENTER);
        img = Resources.icons.get(34);
        // ludong2 cycles 0..3, so the side pieces move 0 or 3 px outward every two draws.
        g.drawImage(img, (x - w / 2) + 8 - this.ludong2 / 2 * 3, y, Graphics.RIGHT | Graphics.VCENTER);
        Draw.drawMirrored(img, (x + w / 2) - 8 + this.ludong2 / 2 * 3, y, Graphics.LEFT | Graphics.VCENTER);
        this.ludong2 = (this.ludong2 + 1) % 4;
    }

    private void drawStatusIcon(Graphics g, int x, int y, boolean active) {
        Resources.hud.get((active ? 41 : 92) + this.spinnerTick / 2);
        // The frame is loaded by index, then drawn from hud.last. That is 41/42 when active and
        // 92/93 otherwise.
        g.drawImage(Resources.hud.last, 22, y, Graphics.TOP | Graphics.LEFT);
        this.spinnerTick = (this.spinnerTick + 1) % 4;
    }

    public final void drawUpgradePage(Graphics g) {
        clearScreen(g);
        drawMedalBanner(g, 9);
        this.currentPlayer.drawFigure(90, 140, this.currentPlayer.getSelected(), this.currentPlayer.getStyle(this.currentPlayer.getSelected()), true, false, -1);
        drawStarRow(g, 180, 110);
        drawHearts(g, 199, 126);
        drawFramedPanel(g, 15, 200, 145, 300, 2);
        drawFramedPanel(g, 200, 200, 145, 300, 3);
        // i is the column (0 life, 1 skill) and j the tier row, so pressingDir = i*3+j runs 0..5.
        // Rows are 81 px apart starting at y=254.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (this.pressingDir == i * 3 + j) {
                    drawPortrait(g, i == 0 ? 87 : 273, 254 + j * 81 + 13, true);
                }

                byte state = i == 0 ? this.currentPlayer.getLifeUpgrade(this.currentPlayer.getSelected(), j) : this.currentPlayer.getSkillUpgrade(this.currentPlayer.getSelected(), j);
                drawGauge(g, i == 0 ? 25 : 210, 254 + j * 81, Graphics.TOP | Graphics.LEFT, i + 5, state);
                if (state == 1) {
                    drawTextOutlined(g, "\u5f3a\u5316", (i == 0 ? 25 : 210) + 57 + 2, (254 + j * 81 + 13) - 12, 20,
                            16777215, 16776960, 6693888, true);
                } else {
                    g.drawImage(Resources.icons.get(19), (i == 0 ? 25 : 210) + 57 + 36, 254 + j * 81 + 13,
                            Graphics.VCENTER | Graphics.HCENTER);
                }

                drawStars(g, j + 1, (i == 0 ? 25 : 210) + 20, 254 + j * 81 + 8, state);
                if (state == 1 && this.pressingDir == i * 3 + j) {
                    drawSpinner(g, (i == 0 ? 25 : 210) + 7, 254 + j * 81 + 27);
                }

                if (!MessageBox.isShowing()) {
                    // Touch ids 5001..5006 line up with pressingDir + 5001.
                    Draw.addTouchArea(5001 + i * 3 + j, (i == 0 ? 87 : 273) - 72, 227 + j * 81 + 13, 145, 54);
                }
            }
        }

        // When bossDamage[3] is 1, cursor movement and the -7 exit are disabled, the money readout
        // shifts right, and the footer bar replaces the right-hand title banner.
        boolean notifyMode = bossDamage[3] == 1;
        drawPowerHeader(g, notifyMode);
        if (!Busy.isActive()) {
            drawBorderBox(g, 0, 0x1fb, 360, 77, 0);
            // The third tier of each column (dirs 2 and 5) shows an animation instead of the two
            // text lines.
            if (this.pressingDir == 2 || this.pressingDir == 5) {
                drawStatusIcon(g, 22, 0x221, this.pressingDir == 2);
            } else {
                drawTextOutlined(g, this.pressingDir < 3
                        ? new StringBuffer().append("生命强化+").append(this.pressingDir + 1).toString()
                        : new StringBuffer().append("必杀强化+").append(this.pressingDir - 3 + 1).toString(), 22, 519, 20,
                        16777215, 16776960, 6693888, true);
                // lifeBonus is indexed by tier + 1, so it needs at least four entries.
                drawTextOutlined(g, this.pressingDir < 3
                        ? new StringBuffer().append("生命增加").append(PlayerData.lifeBonus[this.pressingDir + 1]).append("%").append(this.pressingDir == 2 ? "，暴走后血补满" : "").toString()
                        : new StringBuffer().append("必杀数+").append(this.pressingDir - 3 + 1).append(this.pressingDir == 5 ? "，暴走时无敌" : "").toString(), 22, 541,
                        20, 16777215, 8388607, 12927, true);
            }
        }

        // Maps the 0..5 cursor to its column and row, so dir 4 reads skill tier 1.
        int state = this.pressingDir < 3 ? this.currentPlayer.getLifeUpgrade(this.currentPlayer.getSelected(), this.pressingDir) : this.currentPlayer.getSkillUpgrade(this.currentPlayer.getSelected(), this.pressingDir - 3);
        if (!MessageBox.isShowing()) {
            drawMountains(g);
            if (state != 2 && notifyMode) {
                drawFooterBar(g, false);
            }
            if (!notifyMode) {
                drawTitleBannerRight(g, Resources.text(Busy.isActive() ? 4 : 3));
            }
        }

        if (!MessageBox.isShowing() && !Busy.isActive()) {
            this.pressingDir = clampSelection(this.pressingDir);
            switch (Draw.key) {
                case -7:
                    SoundPlayer.play(6);
                    if (!notifyMode) {
                        this.game.switchTo(86);
                    }
                    break;
                case -6:
                    if (GameplayScreen.records.hasFlag(1)) {
                        SoundPlayer.stopAll();
                        GameEngine.menu.open(GameEngine.lastPage);
                    }
                    break;
                case -5:
                case 53:
                    // State 0 means not yet obtained and 2 means already in effect. Only state 1
                    // can be applied.
                    if (state == 0) {
                        MessageBox.show("尚未获得", 20);
                    } else if (state == 2) {
                        MessageBox.show("此项已生效", 20);
                    } else if (state == 1) {
                        SoundPlayer.play(7);
                        boolean curEnable = true;
                        // Tiers in a column must be applied in order. Any earlier tier in the same
                        // column still at state 1 blocks this one. For example, dir 5 checks skill
                        // tiers 0 and 1. Tier 0 is never blocked, and an earlier tier at state 0
                        // does not block either.
                        if ((this.pressingDir % 3) > 0) {
                            for (int i = 0; i < this.pressingDir % 3; i++) {
                                if (this.pressingDir < 3) {
                                    if (this.currentPlayer.getLifeUpgrade(this.currentPlayer.getSelected(), i) == 1) {
                                        curEnable = false;
                                    }
                                } else if (this.currentPlayer.getSkillUpgrade(this.currentPlayer.getSelected(), i) == 1) {
                                    curEnable = false;
                                }
                            }
                        }

                        if (!curEnable) {
                            MessageBox.show("请按顺序解锁！", 20);
                        } else {
                            if (this.pressingDir < 3) {
                                // The modal flag is set before the box is shown.
                                MessageBox.modal = true;
                                MessageBox.showWithType(4, 360, 260, null, null);
                            } else {
                                MessageBox.modal = true;
                                MessageBox.showWithType(19, 260, 200, null, null);
                            }
                        }
                    }
                    break;
                case -4:
                case 54:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        // Left/right jump between columns and keep the row. Up/down step through
                        // all six cells with wrap-around, so down from 2 lands on 3 and up from 0
                        // lands on 5.
                        this.pressingDir = (this.pressingDir + 3) % 6;
                    }
                    break;
                case -3:
                case 52:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.pressingDir = ((this.pressingDir - 3) + 6) % 6;
                    }
                    break;
                case -2:
                case 56:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.pressingDir = (this.pressingDir + 1) % 6;
                    }
                    break;
                case -1:
                case 50:
                    SoundPlayer.play(12);
                    if (!notifyMode) {
                        this.pressingDir = ((this.pressingDir - 1) + 6) % 6;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void drawPowerHeader(Graphics g, boolean locked) {
        // Locked mode shifts the money readout 120 px right.
        int x = locked ? 0x78 : 0;
        drawTextOutlined(g, "", 180 + x, 611, 24, 16777215, 16776960, 6693888, true);
        g.drawImage(Resources.hud.get(39), 180 + x, 623, Graphics.LEFT | Graphics.VCENTER);
        drawNumber(g, Resources.hud.get(7), this.currentPlayer.getMoney(), 180 + x + 15, 623, Graphics.LEFT | Graphics.VCENTER, false, 10);
    }

    private void drawFooterBar(Graphics g, boolean locked) {
        Image contentImg = Resources.hud.get(25);
        int bw = contentImg.getWidth();
        int bh = contentImg.getHeight() / 2;
        // Same two-frame blink as the disciple-page button. It shares touch id -6.
        drawImageAligned(g, contentImg, 0, 640, 0, this.footerTick < 2 ? bh : 0, bw, bh, Graphics.LEFT | Graphics.BOTTOM);
        this.footerTick = (this.footerTick + 1) % 4;
        Draw.addTouchArea(-6, 0, 640 - bh, bw, bh);
    }

    public final void drawListPage(Graphics g) {
        clearScreen(g);
        if (this.background.isReady()) {
            this.currentPlayer.drawFigure(82, 425, this.currentPlayer.getSelected(), this.currentPlayer.getStyle(this.currentPlayer.getSelected()), true, true, this.selectedMedal);
        }

        drawMedalBanner(g, 2);
        this.background.draw(g, 240, 290, 1);
        if (this.background.isReady()) {
            int w1 = Resources.icons.get(33).getWidth();
            int h1 = Resources.icons.get(33).getHeight();
            for (int i = 0; i < 5; i++) {
                // Medal 1 blinks a white box while not owned. ludong3 only advances while that
                // holds.
                if (i == 1 && !this.currentPlayer.hasMedal(this.currentPlayer.getSelected(), i)) {
                    if (this.ludong3 < 2) {
                        g.setColor(16777215);
                        g.fillRect(182, 145 + i * 62 - 1, 59, 29);
                    }
                    this.ludong3 = (this.ludong3 + 1) % 4;
                }

                if (this.selectedMedal == i) {
                    drawPortrait(g, 240, 159 + i * 62, true);
                }

                drawBadge(g, 240, 145 + i * 62, Graphics.TOP | Graphics.RIGHT, i, this.currentPlayer.hasMedal(this.currentPlayer.getSelected(), i));
                if (!this.currentPlayer.hasMedal(this.currentPlayer.getSelected(), i)) {
                    if (this.selectedMedal == i) {
                        drawSpinner(g, 234, 145 + i * 62 + 27);
                        int my = 145 + i * 62 + 1 - 2;
                        Image img = Resources.hud.get(5);
                        int mw = img.getWidth();
                        int mh = img.getHeight() / 2;
                        drawImageAligned(g, img, 246, my, 0, this.buttonTick < 2 ? mh : 0, mw, mh, Graphics.TOP | Graphics.LEFT);
                        this.buttonTick = (this.buttonTick + 1) % 4;
                        // Touch id -6 is shared with the footer and disciple buttons.
                        Draw.addTouchArea(-6, 246, my, mw, mh);
                    }
                } else {
                    g.drawImage(Resources.icons.get(19), 276, 154 + i * 62, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (!MessageBox.isShowing()) {
                    Draw.addTouchArea(i + 5001, 240 - w1 / 2, (159 + i * 62) - h1 / 2, w1, h1);
                }
            }
        }

        if (!Busy.isActive()) {
            drawBorderBox(g, 0, 466, 360, 118, 0);
            // One row for the medal name plus one per text line. With 2 lines and a spacing of 5,
            // itemtop = 481 + (58-82)/2 = 469.
            int rows = this.textItem.getLineCount() + 1;
            int lh = computeSpacing(58, 24, rows, 5, 18);
            int itemtop = 481 + (58 - (24 * rows + lh * (rows - 1))) / 2;
            int _y = itemtop + 5;
            drawTextOutlined(g, Resources.medalNames[this.selectedMedal], 15, _y, 20, 16777215, 16776960, 6693888, true);
            for (int lineIdx = 0; lineIdx < this.textItem.getLineCount(); lineIdx++) {
                drawTextOutlined(g, this.textItem.getLine(lineIdx), 15, _y + (24 + lh) * (lineIdx + 1), 20, 16777215, 8388607, 12927, true);
            }
        }

        drawPowerHeader(g, false);
        if (!MessageBox.isShowing()) {
            if (GameplayScreen.records.hasFlag(1)) {
                drawMountains(g);
            }
            drawTitleBannerRight(g, Resources.text(Busy.isActive() ? 4 : 3));
        }

        if (!MessageBox.isShowing() && !Busy.isActive()) {
            this.selectedMedal = clampSelection(this.selectedMedal);
            switch (Draw.key) {
                case -7:
                    SoundPlayer.play(6);
                    this.game.switchTo(86);
                    break;
                case -6:
                    if (GameplayScreen.records.hasFlag(1)) {
                        SoundPlayer.stopAll();
                        GameEngine.menu.open(GameEngine.lastPage);
                    }
                    break;
                case -5:
                case 53:
                    if (!this.currentPlayer.hasMedal(this.currentPlayer.getSelected(), this.selectedMedal)) {
                        SoundPlayer.play(7);
                        MessageBox.modal = true;
                        MessageBox.showWithType(1, 260, 200, null, null);
                    }
                    break;
                // Left and right are ignored on this page.
                case -4:
                case 54:
                    return;
                case -3:
                case 52:
                    return;
                case -2:
                case 56:
                    SoundPlayer.play(12);
                    // Wraps over the five medals 0..4. refreshMenu runs after every change.
                    ++this.selectedMedal;
                    if (this.selectedMedal > 4) {
                        this.selectedMedal = 0;
                    }
                    refreshMenu();
                    break;
                case -1:
                case 50:
                    SoundPlayer.play(12);
                    --this.selectedMedal;
                    if (this.selectedMedal < 0) {
                        this.selectedMedal = 4;
                    }
                    refreshMenu();
                    break;
                default:
                    break;
            }
        }
    }
}
