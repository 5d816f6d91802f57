package app.medal;

import app.core.image.ImageDraw;
import app.text.TextUtils;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import media.Music;
import game.GameEngine;
import game.GameplayScreen;
import st.medal.bg.Backdrop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {

    private GameEngine game;
    private final int[] bobOffsets = new int[]{0, 1, 2, 3, 2, 1};
    private int frame;
    private Backdrop animation;
    private PlayerData battleState;
    public static int modeIndex = 1;
    public static byte lockState = 0;
    public static boolean dirty;
    private int cursorRow;
    private boolean animating;
    private static boolean paused;
    private static int cloudTick;
    private int delayCounter;
    public static int animFrame3;
    private int flashPhase;
    public int extraFlag;
    private int spinPhase;
    private int selectedIndex;
    private int scrollOffset;
    private static int pressCount;
    private int[] xOffsets;
    private int[] iconIds;
    private int cursor2;

    private void drawSlot(Graphics graphics, int x, int y, int extra, int slot) {
        if (GameScreen.dirty) return;
        // While dirty is set, nothing is drawn.
        Image image = Assets.images.load(slot == 0 ? 27 : 28);
        if (slot == 0) {
            graphics.drawImage(Assets.images.load(27), x, y, 10);
            return;
        }
        int width = image.getWidth() / 2;
        // Image 28 holds two halves side by side: slot 1 shows the right half, any other nonzero
        // slot the left half.
        GameScreen.drawImageAligned(graphics, image, x, y, slot == 1 ? width : 0, 0, width, image.getHeight(), 10);
    }

    private static void drawBar(Graphics graphics, int x, int y, int width) {
        graphics.setColor(990252);
        graphics.fillRect(x, 30, 3, 165);
        graphics.setColor(4325375);
        graphics.fillRect(x + 1, 30, 1, 6);
        graphics.setColor(238827);
        graphics.fillRect(x + 1, 37, 1, 158);
    }

    public static boolean isHidden() {
        return dirty;
    }

    private void drawSpinner() {
        if (!GameplayScreen.current.hasFlag(3)) return;
        Image image;
        int width = (image = Assets.sprites.load(63)).getWidth();
        int halfHeight = image.getHeight() / 2;
        // Anchor 40 is RIGHT|BOTTOM, pinning the sprite to the bottom-right corner. The sheet
        // holds two frames stacked vertically. spinPhase cycles 0 to 3, so each frame shows for
        // two calls.
        ImageDraw.drawSprite(image, 360, 640, 0, this.spinPhase < 2 ? halfHeight : 0, width, halfHeight, 40, 0);
        this.spinPhase = (this.spinPhase + 1) % 4;
        // Id -7 equals the right soft key code handled by the panels in this class, so this area
        // sits over that corner.
        Draw.addHitArea(-7, 360 - width, 640 - halfHeight, width, halfHeight);
    }

    /**
     * Slots past the matches stay null. A sixth level of the same type throws
     * ArrayIndexOutOfBoundsException.
     */
    private LevelInfo[] filterByType(int type) {
        GameScreen gameScreen = this;
        LevelInfo[] levels = new LevelInfo[5];
        int idx = 0;
        for (int i = 0; i < gameScreen.battleState.getLevels().length; ++i) {
            if (gameScreen.battleState.getLevels()[i].getType() != type) continue;
            levels[idx] = gameScreen.battleState.getLevels()[i];
            ++idx;
        }
        return levels;
    }

    public static void showTapHint(int y) {
        GameScreen.drawTextShort(Draw.graphics, "\u70b9\u51fb\u5c4f\u5e55\u7ee7\u7eed", 180, y, 33, 15981333, 0, false);
    }

    private static void drawFrame(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(Assets.sprites.load(39), x, y, anchor);
    }

    /**
     * The strip has four cells. Cell 0 is drawn first and cell count beside it, so count must be 1
     * to 3. A count of 0 or less, or style 0, draws nothing.
     */
    private static void drawStars(Graphics graphics, int count, int x, int y, byte style) {
        if (count <= 0 || style == 0) {
            return;
        }
        Image image = Assets.images.loadVariant(18, style == 1 ? (byte) 100 : (byte) -1);
        int width = image.getWidth() / 4;
        int height = image.getHeight();
        GameScreen.drawImageAligned(graphics, image, x, y, 0, 0, width, height, 20);
        GameScreen.drawImageAligned(graphics, image, x + width, y, count * width, 0, width, height, 20);
    }

    private void drawStatsPanel(Graphics graphics) {
        GameScreen.clearScreen(graphics);
        this.drawMedalBanner(graphics, 8);
        Graphics g = graphics;
        int y = 100;
        int selectedPlayer = this.battleState.getSelected();
        this.drawFramedPanel(g, 20, y, 320, 250, 0);
        y += 7;
        this.battleState.showInfo(85, 255, this.battleState.getSelected(), this.battleState.getLevelBonus(this.battleState.getSelected()), true, false, -1);
        int rowY = y;
        String value = "";
        int offset = 0;
        for (int i = 0; i < 6; ++i) {
            GameScreen.drawTextOutlined(g, Assets.stageLabels[i], 150, rowY, 20, 0xFFFFFF, 0x7FFFFF, 12927, true);
            switch (i) {
                case 0: {
                    value = "" + this.battleState.getAttack(selectedPlayer);
                    break;
                }
                case 1: {
                    value = "" + this.battleState.getDefense(selectedPlayer);
                    break;
                }
                case 2: {
                    value = "" + this.battleState.getHealth(selectedPlayer);
                    break;
                }
                case 3: {
                    value = "" + this.battleState.getSpeed(selectedPlayer);
                    break;
                }
                case 4: {
                    GameScreen.drawFrame(g, 155, rowY, 20);
                    value = "x " + this.battleState.getKillCount();
                    // The kill-count text sits 3 pixels higher next to its frame icon. Row 5
                    // resets the offset because offset carries over between iterations.
                    offset = -3;
                    break;
                }
                case 5: {
                    offset = 0;
                    value = "" + this.battleState.getScore();
                    break;
                }
            }
            GameScreen.drawTextOutlined(g, value, 256, rowY + offset, 20, 0xFFFFFF, 0x7FFFFF, 12927, true);
            // Rows step 39, or 33 after the kill-count row, which is shorter.
            rowY += (i == 4 ? 18 : 24) + 15;
        }
        rowY = 490;
        int titleHeight = 24;
        int bodyHeight = 27;
        int lineHeight = Math.max(titleHeight, bodyHeight);
        // The integer division truncates toward zero: (58 - 81) / 2 is -11, so rowGap is 1 and the
        // lines step 28.
        int rowGap = (58 - lineHeight * 3) / 2 + 12;
        this.drawBorderBox(g, 0, rowY, 360, 114, 0);
        rowY += 15;
        for (int i = 0; i < 3; ++i) {
            GameScreen.drawTextOutlined(g, Assets.rowLabels[i] + "\uff1a", 20, rowY, 20, 0xFFFFFF, 16776960, 6693888, true);
            this.drawBadge(g, 140, rowY, 20, i == 0 ? this.battleState.getTier(selectedPlayer) : (i == 1 ? 5 : 6), true);
            switch (i) {
                case 0: {
                    value = this.battleState.getDescription(selectedPlayer);
                    break;
                }
                case 1: {
                    value = "\u751f\u547d\u63d0\u5347" + PlayerData.bonusPercents[this.battleState.getLevelBonus(selectedPlayer)] + "%";
                    GameScreen.drawStars(g, this.battleState.getLevelBonus(selectedPlayer), 179, rowY + 27 - 10, (byte)2);
                    break;
                }
                case 2: {
                    value = "\u5fc5\u6740\u63d0\u5347" + this.battleState.getKillBonus(selectedPlayer);
                    GameScreen.drawStars(g, this.battleState.getKillBonus(selectedPlayer), 179, rowY + 27 - 10, (byte)2);
                    break;
                }
            }
            GameScreen.drawTextOutlined(g, value, 197, rowY, 20, 0xFFFFFF, 0x7FFFFF, 12927, true);
            rowY += rowGap + lineHeight;
        }
        GameScreen.drawSoftKeyLabel(graphics, Assets.text(3));
        switch (Draw.keyCode) {
            case -7: {
                SoundPlayer.play(6);
                this.game.gotoScreen(86);
                break;
            }
        }
    }

    private void drawListPanel(Graphics graphics) {
        int selected;
        int rowIndex;
        boolean completed;
        int offsetY;
        GameScreen.clearScreen(graphics);
        this.drawMedalBanner(graphics, 1);
        Graphics g = graphics;
        ++GameScreen.pressCount;
        GameScreen.prefetchList();
        for (rowIndex = 0; rowIndex < 3; ++rowIndex) {
            boolean selectedItem = this.selectedIndex == rowIndex + this.scrollOffset;
            this.drawListFrame(g, 15, offsetY = 70 + rowIndex * 141, 155, 52, false, false);
            completed = this.battleState.getMissions()[rowIndex + this.scrollOffset].isCompleted();
            GameScreen.drawTextOutlined(g, this.battleState.getMissions()[rowIndex + this.scrollOffset].getName(), 97, offsetY + 13, 17, completed ? 0xFFFFFF : 0, completed ? 0xFFFF00 : 0, completed ? 6693888 : 9671571, true);
            if (this.battleState.getMissions()[rowIndex + this.scrollOffset].isCompleted()) {
                Image starIcon = Assets.sprites.load(71);
                int textWidth = Draw.font.stringWidth("\u6211\u6211\u6211\u6211") / 2;
                g.drawImage(starIcon, 92 - textWidth - -4, offsetY + 18, 24);
            }
            int meterX = 15;
            int meterY = offsetY + 41;
            Assets.prepare(4);
            Image meterImage = Assets.images.loadStrip(0, (byte) -1, 70);
            int meterWidth = meterImage.getWidth();
            // The strip holds two rows. The top half is used for the caps and the bottom half
            // (srcY = meterHeight) for the middle tiles.
            int meterHeight = meterImage.getHeight() / 2;
            // The meter is 312 wide: a left cap and a right cap of meterWidth each, with tiles
            // between them. The tile count rounds up, and the clip trims the last tile. With
            // meterWidth 20 the middle is 272, which takes 14 tiles.
            int middleWidth = 312 - (meterWidth << 1);
            int tileCount = middleWidth / meterWidth + (middleWidth % meterWidth != 0 ? 1 : 0);
            // middle tiles, clipped to the space between the two end caps
            g.setClip(meterX + meterWidth, meterY, middleWidth, meterHeight);
            for (int tile = 0; tile < tileCount; ++tile) {
                GameScreen.drawImageClipped(g, meterImage, meterX + meterWidth + tile * meterWidth, meterY, 0, meterHeight, meterWidth, meterHeight, 20);
            }
            g.setClip(0, 0, 360, 640);
            GameScreen.drawImageAligned(g, meterImage, meterX, meterY, 0, 0, meterWidth, meterHeight, 20);
            ImageDraw.drawSprite(meterImage, meterX + 312 - meterWidth, meterY, 0, 0, meterWidth, meterHeight, 20, 3);
            this.drawWrappedText(this.battleState.getMissions()[rowIndex + this.scrollOffset].getDescription(), 30, offsetY + 48, 300, 25, selectedItem ? 0xFFFFFF : 0x7FFFFF, -1, 12927, false);
            Assets.images.load(2);
            if (selectedItem) {
                g.drawImage(Assets.images.cursorImage, 8, offsetY - 7, 20);
            }
            if (MessageBox.isModalActive()) continue;
            Assets.images.load(2);
            // The id carries scrollOffset, so id minus 5001 is the absolute mission index and
            // matches selectedIndex.
            Draw.addHitArea(rowIndex + 5001 + this.scrollOffset, 10, offsetY - 2, Assets.images.cursorImage.getWidth(), Assets.images.cursorImage.getHeight());
        }
        this.selectedIndex = GameScreen.clampSelection(this.selectedIndex);
        if (ItemList.count > 3) {
            g.setColor(65535);
            g.drawRect(342, 70, 8, 413);
            // Thumb position is scrollOffset's share of the 413-pixel track, and its height is
            // three rows' share, since 1239 = 3 * 413. With 6 items and scrollOffset 3, the thumb
            // starts at 277 and is 206 high.
            g.fillRect(344, 71 + 413 * this.scrollOffset / ItemList.count, 5, 1239 / ItemList.count);
            g.setColor(12927);
            g.drawRect(341, 70, 10, 413);
            g.drawRect(343, 70, 6, 413);
            GameScreen.drawArrowButton(g, 338, 72, 36, 0);
            GameScreen.drawArrowButton(g, 338, 481, 20, 1);
        }
        offsetY = 497;
        this.drawBorderBox(g, 0, offsetY, 360, 107, 0);
        offsetY = 497 + 12;
        String prefix = "\u5f53\u524d\u5b8c\u6210\uff1a";
        GameScreen.drawTextOutlined(g, prefix, 20, offsetY, 20, 0xFFFFFF, 16776960, 6693888, true);
        completed = this.battleState.getMissions()[this.selectedIndex].isCompleted();
        String completionText = completed ? "\u5df2\u5b8c\u6210" : this.battleState.getStatus(this.selectedIndex + 1);
        selected = 20 + Draw.font.stringWidth(prefix);
        GameScreen.drawTextShort(g, completionText, selected, offsetY, 20, 0xFFFFFF, 12927, true);
        offsetY += 25;
        GameScreen.drawTextOutlined(g, "\u53ef\u5f97\u5956\u52b1\uff1a", 20, offsetY, 20, 0xFFFFFF, 16776960, 6693888, true);
        GameScreen.drawTextShort(g, this.battleState.getMissions()[this.selectedIndex].getReward().getRewardText(), 20, offsetY + 25, 20, 0xFFFFFF, 12927, true);
        GameScreen.drawSoftKeyLabel(graphics, Assets.text(3));
        // After more than 5 repeats the alternate key code is read instead.
        int key = Draw.repeatCount > 5 ? Draw.altKeyCode : Draw.keyCode;
        switch (key) {
            case -2: 
            case 56: {
                SoundPlayer.play(12);
                ++this.selectedIndex;
                if (this.selectedIndex > ItemList.count - 1) {
                    this.selectedIndex = ItemList.count - 1;
                }
                // Down clamps at the last item and scrolls once the selection passes the third
                // visible row. Up scrolls once it goes above the first.
                if (this.selectedIndex < this.scrollOffset + 3) break;
                ++this.scrollOffset;
                break;
            }
            case -1: 
            case 50: {
                SoundPlayer.play(12);
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.scrollOffset) break;
                --this.scrollOffset;
                break;
            }
        }
        switch (Draw.keyCode) {
            case -7: {
                SoundPlayer.play(6);
                this.game.gotoScreen(86);
                break;
            }
        }
    }

    // Hit-area ids from 5001 on stand for list rows.
    private static boolean isListItemSelected() {
        if (Draw.keyCode - 5001 < 30 && Draw.keyCode - 5001 >= 0) return true;
        return false;
    }

    private static void prefetchList() {
        for (int i = 0; i < 30; ++i) {
            // Resets the same 30 ids, 5001 to 5030, that isListItemSelected accepts, before this
            // frame's rows register theirs again.
            Draw.resetHitArea(i + 5001);
        }
    }

    /**
     * Maps a tapped row id back to an index. Tapping the row that is already selected rewrites
     * keyCode to 53, so the confirm branch after this call fires. Tapping another row only moves
     * the selection. It must run before the caller's key switch.
     */
    private static int clampSelection(int index) {
        if (GameScreen.isListItemSelected()) {
            if (Draw.keyCode - 5001 == index) {
                Draw.keyCode = 53;
                SoundPlayer.play(7);
            } else {
                index = Draw.keyCode - 5001;
                SoundPlayer.play(12);
            }
        }
        return index;
    }

    /**
     * Values index Assets.medalNames and drawMenu's action switch. The first entry is 0 only when
     * the state is not available and hardcore mode is off. Otherwise it is 1.
     */
    private int[] buildIconIndices(boolean full) {
        int[] result;
        if (full) {
            boolean unlocked = this.battleState.isAvailable();
            result = new int[]{!unlocked && !GameEngine.hardcore ? 0 : 1, 4, 6, 7, 8, 9};
        } else {
            result = new int[]{0, 1, 2, 4};
        }
        return result;
    }

    private void drawMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 360, 640);
        this.battleState.refresh();
        ImageDraw.fillRect(0, 0, 360, 640, 0x000000, 70);
        this.animation.draw(graphics, 180, 320, 0);
        // Until the backdrop is ready, nothing else is drawn and frame does not advance, so the
        // slide-in starts only after loading.
        if (!this.animation.isReady()) {
            return;
        }
        int currentFrame = this.frame;
        int[] icons = this.iconIds;
        int count = icons.length;
        int spacing = computeSpacing(350, 51, count, 20, 25) + 15;
        // Centers count rows of height 51, separated by spacing, around y = 320.
        int startY = 320 - (51 * count + spacing * (count - 1)) / 2;
        for (int i = 0; i < count; ++i) {
            this.drawRibbon(graphics, 180 + this.xOffsets[i], startY + i * (spacing + 51), 168, currentFrame > 8 && this.cursor2 == i);
            GameScreen.drawTextShort(graphics, Assets.medalNames[icons[i]], 180 + this.xOffsets[i], startY + i * (spacing + 51) + 13 - 3, 17, this.cursor2 == i ? 0xFFFFFF : 65535, 26261, true);
            if (MessageBox.isModalActive()) continue;
            // Hit boxes span the full width and one row pitch, so taps between ribbons still
            // select a row.
            Draw.addHitArea(i + 5001, 0, startY + i * (spacing + 51) - 13 - 2, 360, spacing + 51);
        }
        // Slide-in: for frames 0 to 4, even rows step 38 one way and odd rows the other. Frames 5
        // and 6 step back by 12 and then 4. Frame 7 sets every offset to exactly 0.
        for (int i = 0; i < this.xOffsets.length; ++i) {
            if (this.frame <= 4) {
                this.xOffsets[i] -= i % 2 == 0 ? 38 : -38;
                continue;
            }
            if (this.frame == 5) {
                this.xOffsets[i] -= i % 2 == 0 ? -12 : 12;
                continue;
            }
            if (this.frame == 6) {
                this.xOffsets[i] -= i % 2 == 0 ? 4 : -4;
                continue;
            }
            if (this.frame != 7) continue;
            this.xOffsets[i] = 0;
        }
        ++this.frame;
        graphics.setColor(0xFFFFFF);
        if (!MessageBox.isModalActive()) {
            GameEngine.input.poll();
        }
        // Input is ignored until frame 11, after the slide-in has settled. The ribbon highlight
        // likewise waits until after frame 8.
        if (currentFrame <= 10) return;
        this.cursor2 = GameScreen.clampSelection(this.cursor2);
        if (MessageBox.isModalActive()) {
            return;
        }
        switch (Draw.keyCode) {
            case -6: 
            case -5: 
            case 53: {
                SoundPlayer.play(7);
                switch (icons[this.cursor2]) {
                    case 4: {
                        MessageBox.showDialog(14, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", Assets.text(0), Assets.text(1));
                        break;
                    }
                    case 3: {
                        SoundPlayer.toggle();
                        break;
                    }
                    case 2: {
                        this.game.gotoScreen(82);
                        break;
                    }
                    case 1: {
                        this.game.gotoScreen(84);
                        break;
                    }
                }
                break;
            }
            case -2: 
            case 56: {
                SoundPlayer.play(12);
                // The menu cursor wraps at both ends, unlike the mission list, which stops at the
                // ends.
                ++this.cursor2;
                if (this.cursor2 > count - 1) {
                    this.cursor2 = 0;
                }
                this.flashPhase = 0;
                break;
            }
            case -1: 
            case 50: {
                SoundPlayer.play(12);
                --this.cursor2;
                if (this.cursor2 < 0) {
                    this.cursor2 = count - 1;
                }
                this.flashPhase = 0;
                break;
            }
        }
    }

    private void handleMenuInput(int[] options) {
        if (MessageBox.isModalActive()) return;
        switch (Draw.keyCode) {
            case -6: 
            case -5: 
            case 53: {
                SoundPlayer.play(7);
                switch (options[this.cursor2]) {
                    case 0: {
                        this.game.gotoScreen(6);
                        if (Music.enabled) {
                            GameEngine.setMusicOn(GameplayScreen.tick);
                            break;
                        }
                        // Screen 6 is entered with the music state reapplied at the current tick,
                        // whether entered by confirm or by the right soft key.
                        GameEngine.setMusicOff(GameplayScreen.tick);
                        break;
                    }
                }
                break;
            }
            case -7: {
                if (Music.enabled) {
                    GameEngine.setMusicOn(GameplayScreen.tick);
                } else {
                    GameEngine.setMusicOff(GameplayScreen.tick);
                }
                this.game.gotoScreen(6);
            }
        }
    }

    private void handleExit() {
        switch (GameEngine.nextScreen) {
            case 105: {
                this.game.gotoScreen(105);
                if (Music.enabled) {
                    GameEngine.setMusicOn(GameplayScreen.tick);
                    break;
                }
                GameEngine.setMusicOff(GameplayScreen.tick);
                break;
            }
            case 103: {
                this.game.gotoScreen(103);
                break;
            }
            case 91: {
                this.game.gotoScreen(91);
                SoundPlayer.playEffect(0);
                break;
            }
            default: {
                // Any nextScreen value other than 105, 103 or 91 leads to screen 85.
                this.game.gotoScreen(85);
                SoundPlayer.playEffect(21);
            }
        }
    }

    public static void loadSettings() {
        Draw.savedValue = Draw.readValue(49, 0);
        modeIndex = Draw.readValue(65, 0);
        modeIndex = 1;
    }

    public static void fillOrDrawRect(Graphics graphics, int x, int y, int w, int h, int color, int alpha) {
        // An alpha of 100 means opaque and uses a plain fill. Any other value is blended through
        // ImageDraw.
        if (alpha == 100) {
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
            return;
        }
        ImageDraw.fillRect(x, y, w, h, color, alpha);
    }

    public static void drawTextShort(Graphics graphics, String s, int x, int y, int anchor, int color, int outlineColor, boolean fitWidth) {
        // Passing color as both fill and gradient makes drawTextOutlined skip the gradient pass.
        // fitWidth is not used.
        GameScreen.drawTextOutlined(graphics, s, x, y, anchor, color, color, outlineColor, false);
    }

    /**
     * The outline comes from four copies shifted by one pixel, then the fill on top. If
     * gradientColor differs, the text is drawn again in that color, clipped to a band from y + 12
     * down. The clip ends reset to the full screen.
     */
    public static void drawTextOutlined(Graphics graphics, String s, int x, int y, int anchor, int fillColor, int gradientColor, int outlineColor, boolean fitWidth) {
        graphics.setColor(outlineColor);
        TextUtils.drawText(s, x - 1, y, anchor, false);
        TextUtils.drawText(s, x + 1, y, anchor, false);
        TextUtils.drawText(s, x, y - 1, anchor, false);
        TextUtils.drawText(s, x, y + 1, anchor, false);
        graphics.setColor(fillColor);
        TextUtils.drawText(s, x, y, anchor, false);
        if (gradientColor == fillColor) return;
        graphics.setColor(gradientColor);
        graphics.setClip(0, y + 12, 360, 80);
        TextUtils.drawText(s, x, y, anchor, false);
        graphics.setClip(0, 0, 360, 640);
    }

    /**
     * Draws a width by height window of image, starting at srcX,srcY, by clipping to the
     * destination box and shifting the whole image so the source corner lands on it. Anchor bits
     * follow the MIDP Graphics constants: 8 (RIGHT) moves left by width, 32 (BOTTOM) moves up by
     * height, 1 (HCENTER) and 2 (VCENTER) move by half. For example, anchor 10 with a 40 by 20
     * window at 100,50 gives a box at 60,40. The clip is then reset to the full 360 by 640 screen,
     * so any clip the caller set is lost.
     */
    private static void drawImageAligned(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        int offsetX = x;
        int offsetY = y;
        if ((anchor & 0x8) == 8) {
            offsetX = x - width;
        }
        if ((anchor & 0x20) == 32) {
            offsetY = y - height;
        }
        if ((anchor & 0x1) == 1) {
            offsetX -= width >> 1;
        }
        if ((anchor & 0x2) == 2) {
            offsetY -= height >> 1;
        }
        graphics.setClip(offsetX, offsetY, width, height);
        graphics.drawImage(image, offsetX - srcX, offsetY - srcY, 20);
        graphics.setClip(0, 0, 360, 640);
    }

    /**
     * Same anchoring as drawImageAligned, but it intersects with the caller's clip and restores
     * that clip afterwards. This is what keeps the meter's middle tiles inside the band set in
     * drawListPanel. Only srcY shifts the image.
     */
    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        int clipApplied = graphics.getClipX();
        int clipApplied2 = graphics.getClipY();
        int clipStoredW = graphics.getClipWidth();
        int clipStoredH = graphics.getClipHeight();
        int offsetX = x;
        int offsetY = y;
        if ((anchor & 0x8) == 8) {
            offsetX = x - width;
        }
        if ((anchor & 0x20) == 32) {
            offsetY = y - height;
        }
        if ((anchor & 0x1) == 1) {
            offsetX -= width >> 1;
        }
        if ((anchor & 0x2) == 2) {
            offsetY -= height >> 1;
        }
        graphics.clipRect(offsetX, offsetY, width, height);
        graphics.drawImage(image, offsetX, offsetY - srcY, 20);
        graphics.setClip(clipApplied, clipApplied2, clipStoredW, clipStoredH);
    }

    private static void drawNumber(Graphics graphics, Image digitImage, int value, int x, int y, int anchor, boolean absolute, int digitSpacing) {
        int cellCount = 10;
        boolean withSign = false;
        boolean positive = value > 0;
        // Only the absolute value is drawn, because withSign is false, so -305 shows as 305.
        int number = Math.abs(value);
        int digitWidth = digitImage.getWidth() / cellCount;
        int digitHeight = digitImage.getHeight();
        int numDigits = ("" + number).length() + (withSign ? 1 : 0);
        int totalWidth = numDigits * digitWidth;
        int x2 = x;
        int y2 = y;
        if ((anchor & 0x1) != 0) {
            x2 = x - totalWidth / 2;
        } else if ((anchor & 0x8) != 0) {
            x2 = x - totalWidth;
        }
        if ((anchor & 0x2) != 0) {
            y2 = y - digitHeight / 2;
        } else if ((anchor & 0x20) != 0) {
            y2 = y - digitHeight;
        }
        if (withSign) {
            GameScreen.drawImageAligned(graphics, digitImage, x2, y2, (positive ? cellCount - 2 : cellCount - 1) * digitWidth, 0, digitWidth, digitHeight, 20);
            x2 += digitWidth;
        }
        int digitsLeft = numDigits - (withSign ? 1 : 0);
        // digits are drawn from the lowest one, right to left
        for (int i = 0; i < digitsLeft; ++i) {
            // Each pass takes number % 10 as the cell index. For example, a 120-wide strip gives
            // 12-pixel digits, and 305 starts with cell 5 at x2 + 24.
            GameScreen.drawImageAligned(graphics, digitImage, x2 + (digitsLeft - 1) * digitWidth - i * digitWidth, y2, number % 10 * digitWidth, 0, digitWidth, digitHeight, 20);
            number /= 10;
        }
    }

}
