/*
 * A game scene that draws, on a 320x240 screen, a role's stats and bonuses, the task list, the
 * pause menu and an animated main menu. It also holds shared helpers for outlined two-tone text
 * and clipped sprite regions. Each draw method reads the current key from GameCanvas after
 * drawing, so one call both renders a frame and handles that frame's input. Input moves a
 * selection index, and confirming an item switches the game to another numbered state through
 * game.setState or Game.nextState. While a MessageBox is showing, menu input is skipped so the
 * dialog gets the keys.
 */
package app.ui;

import data.EffectPool;
import engine.base.graphics.SpriteDrawer;
import engine.base.system.CoreHelper;
import engine.base.system.GameCanvas;
import engine.base.system.MessageBox;
import engine.base.text.Util;
import app.Game;
import app.Level;
import st.ui.anim.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
implements Scene {
    /**
     * Every screen change in this scene goes through this object's setState.
     */
    private Game game;
    /**
     * Counts main-menu frames after the intro animation ends; it drives the button slide, the
     * highlight start and the input delay.
     */
    private int introFrame;
    private Animation animation;
    private Battle battle;
    public static int playMode = 1;
    public static byte stageMode = 0;
    public static boolean[] stageFlags = new boolean[5];
    private int phase;
    private boolean active;
    private static boolean initialized;
    private static int counter;
    private int timer;
    public static int lastResult;
    /**
     * Reset to 0 each time a menu selection moves.
     */
    private int blinkTimer;
    public int progress;
    /**
     * Selected task, clamped to 0..TaskList.count-1; the bottom panel shows its progress and
     * reward.
     */
    private int taskIndex;
    /**
     * Index of the first of the two visible task rows, kept so that taskIndex is always taskScroll
     * or taskScroll+1.
     */
    private int taskScroll;
    /**
     * Static, so the blink phase carries over between visits to the task screen.
     */
    private static int blinkFrame;
    /**
     * Position in menuItems for the pause menu; it wraps around at both ends.
     */
    private int pauseIndex;
    /**
     * Horizontal offset of each main-menu button; drawMainMenu indexes it per item, so it must be
     * at least as long as menuItems.
     */
    private int[] slideOffsets;
    /**
     * Menu item codes: each indexes Resources.menuNames for the label and selects the action when
     * confirmed.
     */
    private int[] menuItems;
    private int menuIndex;

    public static void drawMarker(int y) {
        // Anchor 33 is HCENTER|BOTTOM, so the image's bottom centre sits at x 160, the middle of
        // the 320-pixel screen.
        GameCanvas.graphics.drawImage(Game.images.load(2), 160, y, 33);
    }

    private static void drawItemIcon(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(Resources.icons.load(29), x, y, anchor);
    }

    /**
     * Sprite 29 is cut into four equal frames: frame 0 is drawn as a label and frame `level`
     * beside it, so level must be 1..3 to stay inside the strip. For a 80-pixel-wide image,
     * frameWidth is 20 and level 2 takes source x 40..60. A non-positive level or style 0 draws
     * nothing.
     */
    private static void drawLevelMark(Graphics graphics, int level, int x, int y, byte style) {
        if (level <= 0 || style == 0) {
            return;
        }
        Image image = Resources.sprites.getImage(29, style == 1 ? (byte)100 : -1);
        int frameWidth = image.getWidth() / 4;
        int height = image.getHeight();
        GameScreen.drawClipped(graphics, image, x, y, 0, 0, frameWidth, height, 20);
        GameScreen.drawClipped(graphics, image, x + frameWidth, y, level * frameWidth, 0, frameWidth, height, 20);
    }

    /**
     * Draws the six base stats in a two-column grid beside the role sprite, then three bonus rows
     * in a lower panel; the right soft key returns to state 86.
     */
    private void drawRoleInfo(Graphics graphics) {
        GameScreen.drawBackground(graphics);
        this.drawTitle(graphics, 8);
        int role = this.battle.getCurrentRole();
        int left = 15;
        drawBox(graphics, left, 50, 290, 90, 0);
        int labelX = left + 290 - 155 - 50;
        int rowY = 62;
        // Spreads whatever is left of 76 pixels, after five font rows and 18 pixels, over 5 gaps;
        // with a 10-pixel font this gives (76-68)/5 = 1.
        int rowGap = (76 - (Util.fontHeight(true, 0) * 5 + 18)) / 5;
        // Values start four font heights plus 5 pixels right of the labels.
        int valueX = labelX + (Util.fontHeight(true, 0) << 2) + 5;
        this.battle.drawRole(left + 67 - 25, 110, this.battle.getCurrentRole(), this.battle.getHpLevel(this.battle.getCurrentRole()), true, false, -1);
        String string = "";
        // Even i goes in the left column and odd i 100 pixels to the right, and rowY only advances
        // after odd i, so stats 0-1, 2-3 and 4-5 share rows.
        for (int i = 0; i < 6; ++i) {
            int column = 0;
            if (i % 2 == 1) {
                column = 100;
            }
            GameScreen.drawTwoToneText(graphics, Resources.statNames[i], labelX + column, rowY, 20, 0xFFFFFF, 0x7FFFFF, 0x327F, true);
            switch (i) {
                case 0: {
                    string = "" + this.battle.getHp(role);
                    break;
                }
                case 1: {
                    string = "" + this.battle.getAttack(role);
                    break;
                }
                case 2: {
                    string = "" + this.battle.getDefense(role);
                    break;
                }
                case 3: {
                    string = "" + this.battle.getAgility(role);
                    break;
                }
                case 4: {
                    // The item row draws an icon at the label position and prefixes the count with
                    // "x ".
                    GameScreen.drawItemIcon(graphics, labelX + 5, rowY, 20);
                    string = "x " + this.battle.getItemCount();
                    break;
                }
                case 5: {
                    string = "" + this.battle.getMoney();
                }
            }
            GameScreen.drawTwoToneText(graphics, string, valueX + column, rowY, 20, 0xFFFFFF, 0x7FFFFF, 0x327F, true);
            if (i % 2 != 1) continue;
            rowY += Util.fontHeight(true, 0) + rowGap + 10;
        }
        int y = 143;
        // Rows are at least 18 pixels tall, and spacing splits what remains of 58 pixels over the
        // two gaps; with a 16-pixel font this gives (58-54)/2 = 2.
        int rowHeight = Math.max(Util.fontHeight(true, 0), 18);
        int spacing = (58 - rowHeight * 3) / 2;
        GameScreen.drawPanel(graphics, 35, 152, 250, 88, 0);
        y += 25;
        int iconX = 58 + Util.fontHeight(true, 0) * 5 + 10;
        for (int i = 0; i < 3; ++i) {
            GameScreen.drawTwoToneText(graphics, Resources.bonusNames[i] + "：", 58, y, 20, 0xFFFFFF, 0xFFFF00, 0x663300, true);
            // Row 0 shows the role's own skill icon; rows 1 and 2 use fixed icons 5 and 6.
            drawSkillIcon(graphics, iconX, y, 20, i == 0 ? this.battle.getSkillIcon(role) : (i == 1 ? 5 : 6), true);
            switch (i) {
                case 0: {
                    string = this.battle.getSkillName(role);
                    break;
                }
                case 1: {
                    // The HP level indexes Battle.hpBonus, so it must lie within that table.
                    string = "生命提升" + Battle.hpBonus[this.battle.getHpLevel(role)] + "%";
                    GameScreen.drawLevelMark(graphics, this.battle.getHpLevel(role), iconX + 38 - 18, y + 18 - 10, (byte)2);
                    break;
                }
                case 2: {
                    string = "必杀提升" + this.battle.getCritLevel(role);
                    GameScreen.drawLevelMark(graphics, this.battle.getCritLevel(role), iconX + 38 - 18, y + 18 - 10, (byte)2);
                }
            }
            GameScreen.drawTwoToneText(graphics, string, iconX + 38 + 10, y, 20, 0xFFFFFF, 0x7FFFFF, 0x327F, true);
            y += spacing + rowHeight;
        }
        GameScreen.drawRightSoftKey(graphics, Resources.softKeyLabel(3));
        // Input is read after the whole screen is drawn, so the frame on which the key is pressed
        // is still fully rendered.
        switch (GameCanvas.keyCode) {
            case -7: {
                CoreHelper.playSound(6);
                this.game.setState(86);
            }
        }
    }

    /**
     * Shows a two-row window of tasks starting at taskScroll, with a progress bar and description
     * per row. A scrollbar appears when there are more than two tasks, and a bottom panel
     * describes the task at taskIndex.
     */
    private void drawTasks(Graphics graphics) {
        GameScreen.drawBackground(graphics);
        this.drawTitle(graphics, 1);
        ++blinkFrame;
        for (int i = 0; i < 2; ++i) {
            boolean selected = this.taskIndex == i + this.taskScroll;
            drawTab(graphics, 40, 45 + i * 55, 95, 36, false, false);
            boolean done = this.battle.getTasks()[i + this.taskScroll].isDone();
            // Finished tasks use white over yellow with a brown outline; unfinished ones use black
            // with a grey outline.
            GameScreen.drawTwoToneText(graphics, this.battle.getTasks()[i + this.taskScroll].getName(), 87, 45 + i * 55 + 10, 17, done ? 0xFFFFFF : 0, done ? 0xFFFF00 : 0, done ? 0x663300 : 9671571, true);
            if (this.battle.getTasks()[i + this.taskScroll].isDone()) {
                // Anchor 24 is TOP|RIGHT, so the done mark ends just left of the centred name,
                // using the width of a four-character reference string.
                graphics.drawImage(Resources.icons.load(61), 87 - Util.stringWidth("\u6211\u6211\u6211\u6211", true) / 2 - 1, 45 + i * 55 + 10, 24);
            }
            // progress bar: left cap, tiled middle, mirrored right cap
            int barX = 40;
            // The bar sits 24 pixels below the row's top, under the name.
            int barY = 45 + i * 55 + 24;
            Resources.preload(4);
            Image image = Resources.sprites.getImageVariant(11, (byte)-1, 70);
            int width = image.getWidth();
            // The sprite holds two strips of equal height: the top half is the end cap and the
            // bottom half is the middle tile, hence srcY = halfHeight for the tiles.
            int halfHeight = image.getHeight() / 2;
            int middleWidth = 204 - (width << 1);
            // Ceiling division, so the tiles cover the whole middle; with width 20 the middle is
            // 164 and 164/20 = 8 plus 1 gives 9 tiles, and the clip trims the last one.
            int tiles = middleWidth / width + (middleWidth % width != 0 ? 1 : 0);
            graphics.setClip(barX + width, barY, middleWidth, halfHeight);
            for (int tile = 0; tile < tiles; ++tile) {
                GameScreen.drawInClip(graphics, image, barX + width + tile * width, barY, 0, halfHeight, width, halfHeight, 20);
            }
            // Returns to the full screen before drawing the caps, which lie outside the middle
            // clip.
            graphics.setClip(0, 0, 320, 240);
            GameScreen.drawClipped(graphics, image, barX, barY, 0, 0, width, halfHeight, 20);
            // The right cap reuses the left cap's region, drawn with transform 3, so the bar spans
            // exactly 204 pixels from barX.
            SpriteDrawer.drawRegion(image, barX + 204 - width, barY, 0, 0, width, halfHeight, 20, 3);
            GameScreen.drawOutlinedText(graphics, this.battle.getTasks()[i + this.taskScroll].getDescription(), 55, 45 + i * 55 + 31, 20, selected ? 0xFFFFFF : 0x7FFFFF, 0x327F, true);
            Resources.sprites.load(13);
            // Only the selected row gets the cursor, shown on 4 of every 7 frames (blinkFrame % 7
            // of 0..3).
            if (!selected || blinkFrame % 7 >= 4) continue;
            graphics.drawImage(Resources.sprites.current, 38, 45 + i * 55 - 2, 20);
        }
        if (TaskList.count > 2) {
            graphics.setColor(65535);
            graphics.drawRect(275, 45, 8, 100);
            // Thumb top is 100*scroll/count and its height is 200/count; with 4 tasks and scroll 1
            // it starts at 71 and is 50 pixels tall.
            graphics.fillRect(277, 46 + 100 * this.taskScroll / TaskList.count, 5, 200 / TaskList.count);
            graphics.setColor(12927);
            graphics.drawRect(274, 45, 10, 100);
            graphics.drawRect(276, 45, 6, 100);
            GameScreen.drawArrow(graphics, 271, 47, 36, 0);
            GameScreen.drawArrow(graphics, 271, 143, 20, 1);
        }
        GameScreen.drawPanel(graphics, 0, 154, 320, 62, 0);
        String progressLabel = "当前完成：";
        GameScreen.drawTwoToneText(graphics, progressLabel, 20, 167, 20, 0xFFFFFF, 0xFFFF00, 0x663300, true);
        GameScreen.drawOutlinedText(graphics, this.battle.getTasks()[this.taskIndex].isDone() ? "已完成" : this.battle.getTaskProgress(this.taskIndex + 1), 20 + Util.stringWidth(progressLabel, true), 167, 20, 0xFFFFFF, 0x327F, true);
        String rewardLabel = "可得奖励：";
        GameScreen.drawTwoToneText(graphics, rewardLabel, 20, 187, 20, 0xFFFFFF, 0xFFFF00, 0x663300, true);
        GameScreen.drawOutlinedText(graphics, this.battle.getTasks()[this.taskIndex].getReward().getText(), 20 + Util.stringWidth(rewardLabel, true), 187, 20, 0xFFFFFF, 0x327F, true);
        GameScreen.drawRightSoftKey(graphics, Resources.softKeyLabel(3));
        // Once a key has been held for more than 5 frames, heldKey is used instead of the fresh
        // keyCode, so holding up or down keeps moving every frame.
        int key = GameCanvas.keyHoldFrames > 5 ? GameCanvas.heldKey : GameCanvas.keyCode;
        switch (key) {
            case -2: 
            case 56: {
                CoreHelper.playSound(12);
                // Moving down stops at the last task and scrolls the window by one when the
                // selection passes its bottom row.
                ++this.taskIndex;
                if (this.taskIndex > TaskList.count - 1) {
                    this.taskIndex = TaskList.count - 1;
                }
                if (this.taskIndex >= this.taskScroll + 2) {
                    ++this.taskScroll;
                }
                break;
            }
            case -1: 
            case 50: {
                CoreHelper.playSound(12);
                // Moving up stops at 0 and scrolls back when the selection goes above the window.
                --this.taskIndex;
                if (this.taskIndex < 0) {
                    this.taskIndex = 0;
                }
                if (this.taskIndex < this.taskScroll) {
                    --this.taskScroll;
                }
                break;
            }
        }
        switch (GameCanvas.keyCode) {
            case -7: {
                CoreHelper.playSound(6);
                this.game.setState(86);
            }
        }
    }

    private static int identity(int value) {
        return value;
    }

    private void drawPauseMenu(Graphics graphics, int offsetX) {
        int length = this.menuItems.length;
        // Spreads 150 pixels less the 34-pixel buttons over length-1 gaps; 4 items give
        // (150-136)/3 = 4. The list needs at least two items, since one would divide by zero.
        int gap = (150 - length * 34) / (length - 1);
        for (int i = 0; i < length; ++i) {
            drawButton(graphics, offsetX + 160, 60 + i * (34 + gap), 112, this.pauseIndex == i);
            // Anchor 17 is TOP|HCENTER; the label is centred vertically in the 34-pixel button and
            // lifted 2 pixels.
            GameScreen.drawOutlinedText(graphics, Resources.menuNames[this.menuItems[i]], offsetX + 160, 60 + i * (34 + gap) + (34 - Util.fontHeight(true, 0)) / 2 - 2, 17, this.pauseIndex == i ? 0xFFFFFF : 65535, 26261, true);
        }
        // Soft-key labels are hidden while a dialog is up, and the next check also keeps menu
        // input from reaching the menu then.
        if (!MessageBox.isShowing()) {
            drawLeftSoftKey(graphics, Resources.softKeyLabel(2));
            GameScreen.drawRightSoftKey(graphics, Resources.softKeyLabel(3));
        }
        if (!MessageBox.isShowing()) {
            switch (GameCanvas.keyCode) {
                case -6: 
                case -5: 
                case 53: {
                    CoreHelper.playSound(7);
                    // The action depends on the item code, not its position; codes with no case
                    // here only play the sound.
                    switch (this.menuItems[this.pauseIndex]) {
                        case 0: {
                            this.game.setState(86);
                            break;
                        }
                        case 1: {
                            this.game.setState(84);
                            break;
                        }
                        case 2: {
                            this.game.setState(82);
                            break;
                        }
                        case 3: {
                            CoreHelper.runMenuAction();
                            break;
                        }
                        case 4: {
                            // Uses dialog id 11, while the main menu's confirm uses 14.
                            MessageBox.showConfirm(11, "是否返回主菜单？", Resources.softKeyLabel(0), Resources.softKeyLabel(1));
                        }
                    }
                    return;
                }
                case -2: 
                case 56: {
                    CoreHelper.playSound(12);
                    ++this.pauseIndex;
                    if (this.pauseIndex > length - 1) {
                        // Down past the last item wraps to the first, and up before the first
                        // wraps to the last.
                        this.pauseIndex = 0;
                    }
                    this.blinkTimer = 0;
                    break;
                }
                case -1: 
                case 50: {
                    CoreHelper.playSound(12);
                    --this.pauseIndex;
                    if (this.pauseIndex < 0) {
                        this.pauseIndex = length - 1;
                    }
                    this.blinkTimer = 0;
                    return;
                }
            }
        }
    }

    /**
     * The in-game list starts with code 0, or with code 1 once the battle is complete or
     * Game.allUnlocked is set; otherwise the list is codes 0, 1, 2, 4.
     */
    private int[] buildMenuItems(boolean inGame) {
        int[] items;
        if (inGame) {
            boolean complete = this.battle.isComplete();
            items = new int[]{!complete && !Game.allUnlocked ? 0 : 1, 4, 6, 7, 8, 9};
        } else {
            items = new int[]{0, 1, 2, 4};
        }
        return items;
    }

    /**
     * Each call clears the screen, updates the battle and draws the intro animation; the menu is
     * only drawn and driven once the animation has finished.
     */
    private void drawMainMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        this.battle.update();
        this.animation.draw(graphics, 160, 120, 0);
        if (!this.animation.isFinished()) {
            return;
        }
        // Captured before introFrame is incremented, so the highlight and input checks below use
        // this frame's value.
        int frame = this.introFrame;
        int[] items = this.menuItems;
        int length = items.length;
        int gap = calcSpacing(230, 34, length, 20, 17);
        // Centres the block on y 120; for 4 items and a gap of 10 the block is 166 tall and starts
        // at 37.
        int top = 120 - (length * 34 + gap * (length - 1)) / 2;
        for (int i = 0; i < length; ++i) {
            // No button is highlighted until frame 9.
            drawButton(graphics, 160 + this.slideOffsets[i], top + i * (gap + 34), 112, frame > 8 && this.menuIndex == i);
            GameScreen.drawOutlinedText(graphics, Resources.menuNames[items[i]], 160 + this.slideOffsets[i], top + i * (gap + 34) + (34 - Util.fontHeight(true, 0)) / 2 - 2, 17, this.menuIndex == i ? 0xFFFFFF : 65535, 26261, true);
        }
        // buttons slide in from alternating sides during the first frames
        for (int i = 0; i < this.slideOffsets.length; ++i) {
            // Even-index buttons move left 34 pixels per frame for frames 0-4, right 12 at frame 5
            // and left 4 at frame 6, and odd ones mirror this. At frame 7 every offset snaps to 0,
            // so the resting position never depends on the sum of the steps.
            if (this.introFrame <= 4) {
                this.slideOffsets[i] -= i % 2 == 0 ? 34 : -34;
                continue;
            }
            if (this.introFrame == 5) {
                this.slideOffsets[i] -= i % 2 == 0 ? -12 : 12;
                continue;
            }
            if (this.introFrame == 6) {
                this.slideOffsets[i] -= i % 2 == 0 ? 4 : -4;
                continue;
            }
            if (this.introFrame != 7) continue;
            this.slideOffsets[i] = 0;
        }
        ++this.introFrame;
        graphics.setColor(0xFFFFFF);
        drawLeftSoftKey(graphics, Resources.softKeyLabel(2));
        GameScreen.drawRightSoftKey(graphics, Resources.softKeyLabel(3));
        // Input is ignored until frame 11, after the slide has settled.
        if (frame <= 10) {
            return;
        }
        if (MessageBox.isShowing()) {
            return;
        }
        switch (GameCanvas.keyCode) {
            // The right soft key is consumed here with no action.
            case -7: {
                return;
            }
            case -6: 
            case -5: 
            case 53: {
                CoreHelper.playSound(7);
                // Codes 1 to 4 have actions; code 0 only plays the sound.
                switch (items[this.menuIndex]) {
                    case 1: {
                        this.game.setState(84);
                        break;
                    }
                    case 2: {
                        this.game.setState(82);
                        break;
                    }
                    case 3: {
                        CoreHelper.runMenuAction();
                        break;
                    }
                    case 4: {
                        MessageBox.showConfirm(14, "是否返回主菜单？", Resources.softKeyLabel(0), Resources.softKeyLabel(1));
                    }
                }
                return;
            }
            case -2: 
            case 56: {
                CoreHelper.playSound(12);
                ++this.menuIndex;
                if (this.menuIndex > length - 1) {
                    this.menuIndex = 0;
                }
                this.blinkTimer = 0;
                break;
            }
            case -1: 
            case 50: {
                CoreHelper.playSound(12);
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = length - 1;
                }
                this.blinkTimer = 0;
                return;
            }
        }
    }

    /**
     * The right soft key, or confirming an item with code 0, requests state 203 through
     * Game.nextState instead of switching at once; other codes only play the sound.
     */
    private void handleExitMenu(int[] items) {
        if (MessageBox.isShowing()) {
            return;
        }
        switch (GameCanvas.keyCode) {
            case -7: {
                Game.nextState = 203;
                return;
            }
            case -6: 
            case -5: 
            case 53: {
                CoreHelper.playSound(7);
                switch (items[this.menuIndex]) {
                    case 0: {
                        Game.nextState = 203;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * The right soft key and confirming code 0 both switch to state 6 and resume the current level
     * when EffectPool.enabled is set, or start it otherwise. The soft-key path switches state
     * after starting the stage, and the confirm path before it.
     */
    private void handleStageMenu(int[] items) {
        if (MessageBox.isShowing()) {
            return;
        }
        switch (GameCanvas.keyCode) {
            case -7: {
                if (EffectPool.enabled) {
                    Game.resumeStage(Level.current);
                } else {
                    Game.startStage(Level.current);
                }
                this.game.setState(6);
                return;
            }
            case -6: 
            case -5: 
            case 53: {
                CoreHelper.playSound(7);
                switch (items[this.menuIndex]) {
                    case 0: {
                        this.game.setState(6);
                        if (EffectPool.enabled) {
                            Game.resumeStage(Level.current);
                            return;
                        }
                        Game.startStage(Level.current);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns true, after showing a tip, when license check 0 fails, so the caller can stop;
     * returns false when the check passes.
     */
    private boolean checkActivation() {
        if (!Game.license.check(0)) {
            MessageBox.showTip("请先激活游戏", 20);
            return true;
        }
        return false;
    }

    /**
     * Picks the screen to go back to from Game.returnState: 91 also plays music 0, 105 also starts
     * or resumes the current level, and any other value goes to 85 with music 21.
     */
    private void returnToPrevious() {
        switch (Game.returnState) {
            case 91: {
                this.game.setState(91);
                CoreHelper.playMusic(0);
                break;
            }
            case 103: {
                this.game.setState(103);
                break;
            }
            case 105: {
                this.game.setState(105);
                if (EffectPool.enabled) {
                    Game.resumeStage(Level.current);
                    break;
                }
                Game.startStage(Level.current);
                break;
            }
            default: {
                this.game.setState(85);
                CoreHelper.playMusic(21);
            }
        }
    }

    public static void loadConfig() {
        // Setting 49 holds the volume, with 0 when it is absent.
        GameCanvas.volume = GameCanvas.readSetting(49, 0);
        playMode = GameCanvas.readSetting(65, 0);
        playMode = 1;
    }

    private static int getFontHeight() {
        return Util.fontHeight(true, 0);
    }

    public static void fillTranslucentRect(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
        // An alpha of 100 is drawn as a plain opaque fill; any other value goes to SpriteDrawer's
        // translucent fill.
        if (alpha == 100) {
            graphics.setColor(color);
            graphics.fillRect(x, y, width, height);
            return;
        }
        SpriteDrawer.fillTranslucentRect(x, y, width, height, color, alpha);
    }

    public static void drawOutlinedText(Graphics graphics, String string, int x, int y, int anchor, int color, int outlineColor, boolean large) {
        // Passing the same colour for both halves makes drawTwoToneText skip its second pass.
        GameScreen.drawTwoToneText(graphics, string, x, y, anchor, color, color, outlineColor, large);
    }

    // draws an outlined string whose lower half uses bottomColor
    public static void drawTwoToneText(Graphics graphics, String string, int x, int y, int anchor, int topColor, int bottomColor, int outlineColor, boolean large) {
        // The outline comes from drawing the string four times, shifted one pixel left, right, up
        // and down, before drawing the fill on top.
        graphics.setColor(outlineColor);
        Util.drawString(string, x - 1, y, anchor, large);
        Util.drawString(string, x + 1, y, anchor, large);
        Util.drawString(string, x, y - 1, anchor, large);
        Util.drawString(string, x, y + 1, anchor, large);
        graphics.setColor(topColor);
        Util.drawString(string, x, y, anchor, large);
        if (bottomColor == topColor) {
            return;
        }
        graphics.setColor(bottomColor);
        // Clipping to everything below half the font height, then redrawing, recolours only the
        // lower half of the glyphs; this assumes y is the text's top.
        graphics.setClip(0, y + Util.fontHeight(large, 0) / 2, 320, 80);
        Util.drawString(string, x, y, anchor, large);
        // The clip is reset to the full screen, not to the caller's clip, so a caller needing a
        // clip must set it again.
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Draws a sub-rectangle of the image by clipping to the target area and offsetting the whole
     * image by the source position. The anchor bits adjust the top-left: RIGHT (8) subtracts the
     * width, BOTTOM (32) the height, HCENTER (1) half the width and VCENTER (2) half the height.
     * For example, x 100, width 20 and anchor 17 give drawX 90.
     */
    private static void drawClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        int drawX = x;
        int drawY = y;
        if ((anchor & 8) == 8) {
            drawX -= width;
        }
        if ((anchor & 32) == 32) {
            drawY -= height;
        }
        if ((anchor & 1) == 1) {
            drawX -= width >> 1;
        }
        if ((anchor & 2) == 2) {
            drawY -= height >> 1;
        }
        graphics.setClip(drawX, drawY, width, height);
        graphics.drawImage(image, drawX - srcX, drawY - srcY, 20);
        graphics.setClip(0, 0, 320, 240);
    }

    // like drawClipped, but intersects with the current clip and restores it afterwards
    private static void drawInClip(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        // The caller's clip is saved so it can be put back at the end.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int drawX = x;
        int drawY = y;
        if ((anchor & 8) == 8) {
            drawX -= width;
        }
        if ((anchor & 32) == 32) {
            drawY -= height;
        }
        if ((anchor & 1) == 1) {
            drawX -= width >> 1;
        }
        if ((anchor & 2) == 2) {
            drawY -= height >> 1;
        }
        // clipRect intersects with the current clip, so a tile never spills outside the bar area
        // that drawTasks set.
        graphics.clipRect(drawX, drawY, width, height);
        graphics.drawImage(image, drawX, drawY - srcY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
