package app.medal;

import app.effect.ImageDraw;
import app.gfx.ImageLoader;
import app.text.TextUtils;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;
import app.ui.TextLines;
import game.Stage;
import game.GameEngine;
import game.GameplayScreen;
import st.medal.scene.Backdrop;
import st.text.TipData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu actions, medal purchases, the archive and loading screens and their drawing helpers.
public final class GameScreen implements Screen {
    private GameEngine host;
    private int mode;
    private Backdrop backdrop;
    private DiscipleData value;
    public static int displayMode = 1;
    public static byte[] guideFlags = new byte[4];
    public static byte unlockStage = 0;
    public static boolean active;
    public static boolean[] fusionSlots = new boolean[5];
    private int selectIndex;
    private int selectPhase;
    private boolean confirm;
    private static boolean replayRequested;
    private static int replayLevel;
    private static boolean visible;
    private static boolean returnToShop;
    public static int archiveCount;
    private int[] layoutValues = {21, 71, 96, 90, 92};
    private boolean ready;
    private int frame;
    private int phase;
    private static int menuMode;
    public int selection;
    private int upgradeIndex;
    private int planeCursor;
    private static int selectedPlane;
    private int offsetX;
    private int offsetY;
    private StageInfo[] stages;
    private int stageIndex;
    public static int archiveIndex;
    public static int archivePage;
    private boolean maxUpgradeShown;
    private static String[] tipLines;
    private static int loadTick;
    private static int spinnerFrame;
    private static int lineCount;
    private static byte[] lineBreaks;
    private static String cachedText;
    private static int fadeColor;
    private static int fadeAlpha;
    private static String digitText;
    private static int digitTotal;
    private static int digitRest;

    public final void handleAction(int action) {
        SoundPlayer.playSound(7);
        switch (action) {
            case 1:
            case 4:
            case 19:
                {
                    // Planes cost their full price; upgrades get the plane's discount.
                    int price = action == 1 ? DiscipleData.planePrices[planeCursor] : (upgradeIndex < 3 ? DiscipleData.hpPrices[upgradeIndex] : DiscipleData.spPrices[upgradeIndex - 3]) * (100 - value.getDiscountPercent()) / 100;
                    // Integer division truncates the discounted price. For example, a 199 upgrade
                    // at 10% off costs 199 * 90 / 100 = 179. A purchase that cannot be afforded
                    // shows message type 2 for a plane and type 5 for an upgrade.
                    if (value.getMedals() >= price) {
                        System.out.println(new StringBuffer().append("medal front : ").append(value.getMedals()).toString());
                        value.setMedals(value.getMedals() - price);
                        System.out.println(new StringBuffer().append("need : ").append(price).toString());
                        System.out.println(new StringBuffer().append("medal back : ").append(value.getMedals()).toString());
                        if (action == 1) {
                            // Ownership is recorded before refreshPlanes so the refreshed list
                            // includes the new plane.
                            value.setOwned(value.getPlaneIndex(), planeCursor, true);
                            if (guideFlags[2] == 1) {
                                checkPlaneTutorial();
                            }
                            refreshPlanes();
                            MessageBox.waitingForInput = true;
                            MessageBox.showWithType(3, 260, 200, null, null);
                            SoundPlayer.playSound(8);
                            return;
                        }
                        // upgradeIndex 0 to 2 are HP slots and 3 and up are SP slots at
                        // upgradeIndex - 3. The stored level is slot + 1, so upgradeIndex 4 sets
                        // SP level 2. HP or SP is recomputed only after the level is written.
                        if (upgradeIndex < 3) {
                            value.setHpUpgradeState(value.getPlaneIndex(), upgradeIndex, (byte) 2);
                            value.setHpLevel(value.getPlaneIndex(), upgradeIndex + 1);
                            value.setHp(value.computeHp(value.getPlaneIndex()));
                        } else {
                            value.setSpUpgradeState(value.getPlaneIndex(), upgradeIndex - 3, (byte) 2);
                            value.setSpLevel(value.getPlaneIndex(), upgradeIndex - 3 + 1);
                            value.setSp(value.computeSp(value.getPlaneIndex()));
                        }
                        // Only the value 1 advances to 2. Any other stage of this guide flag is
                        // left as it is.
                        if (guideFlags[3] == 1) {
                            guideFlags[3] = 2;
                        }
                        new StringBuffer().append("planeIndex = ").append(value.getPlaneIndex()).toString();
                        new StringBuffer().append("hpLevel = ").append(value.getHpLevel(value.getPlaneIndex())).toString();
                        new StringBuffer().append("spLevel = ").append(value.getSpLevel(value.getPlaneIndex())).toString();
                        MessageBox.waitingForInput = true;
                        MessageBox.showWithType(6, 260, 200, null, null);
                        return;
                    }
                    MessageBox.waitingForInput = true;
                    MessageBox.showWithType(action == 1 ? 2 : 5, 260, 200, null, null);
                    return;
                }
            case 2:
            case 5:
                // The sound stops and the current screen is shown again only when the purchase
                // succeeds.
                if (GameplayScreen.game.purchase(1)) {
                    SoundPlayer.stop();
                    GameEngine.instance.show(GameEngine.currentScreen);
                }
                break;
            case 3:
                selectedPlane = selectIndex = planeCursor;
                value.setSelected(value.getPlaneIndex(), selectIndex);
                saveIfNeeded();
                return;
            case 6:
                saveIfNeeded();
                return;
            case 7:
                replayLevel = value.getMission().getLevel();
                GameScreen.replayRequested = true;
                host.setState(95);
                return;
            case 9:
                {
                    // Stage levels are 1-based and levelIndex is 0-based. For example, level 3 is
                    // stored as index 2.
                    int level = stages[stageIndex].getLevel();
                    value.setLevelIndex(level - 1);
                    value.setLevel(level);
                    return;
                }
            case 10:
                GameEngine.instance.exit();
                return;
            case 11:
                host.resetScene();
                host.setState(85);
                return;
            case 13:
                System.out.println(new StringBuffer().append("MUI.getArchieveNum = ").append(archiveCount).toString());
                // archiveIndex is incremented before the test and stays past the end when it
                // overflows. With archiveCount 0, every step overflows.
                if (++archiveIndex > archiveCount - 1) {
                    if (GameEngine.state == 101) {
                        leaveArchive();
                        return;
                    }
                    showMaxUpgradeTip();
                    return;
                }
                // Each new archive entry opens at its first page.
                archivePage = 0;
                MessageBox.waitingForInput = true;
                MessageBox.showWithType(13, 360, 300, Resources.getText(2), null);
                return;
            case 14:
                // The resume request and the progress reset happen only when leaving from state
                // 103. State 85 is set in every case.
                if (GameEngine.state == 103) {
                    GameEngine.resumeRequested = true;
                    Stage.progress = 0;
                }
                host.setState(85);
                return;
            case 15:
                GameEngine.resetGame();
                return;
            case 18:
                GameplayScreen.game.openMenu();
                return;
            case 20:
                returnToMenu();
                return;
            case 25:
                host.setState(201);
                SoundPlayer.playLoop(21);
                return;
            default:
                break;
        }
    }

    /**
     * This counts owned entries in row 0 across five slots. The guide flag moves to 2 once more
     * than one is owned.
     */
    private void checkPlaneTutorial() {
        int owned = 0;
        for (int i = 0; i < 5; i++) {
            if (value.isOwned(0, i)) {
                owned++;
            }
        }
        if (owned > 1) {
            guideFlags[2] = 2;
        }
    }

    /**
     * Returning to the shop goes to state 86. Otherwise state 6 starts in mode 1 with progress
     * reset.
     */
    private void leaveArchive() {
        if (returnToShop) {
            host.setState(86);
            return;
        }
        host.setState(6);
        GameplayScreen.startMode = 1;
        value.resetProgress();
    }

    /**
     * maxUpgradeShown is an instance field, so the tip appears at most once per GameScreen and
     * only when isMaxUpgraded is true.
     */
    private void showMaxUpgradeTip() {
        if (!maxUpgradeShown && value.isMaxUpgraded()) {
            MessageBox.showTip("\u673a\u4f53\u5df2\u5f3a\u5316\u81f3\u6700\u9ad8\uff01\u5fc5\u6740\u53d8\u4e3a<\u5341\u5b57\u98ce\u66b4>\uff01",
                    20);
            maxUpgradeShown = true;
        }
    }

    public final void handleMedalKey(int key) {
        switch (key) {
            case 12:
                {
                    value.setMedals(value.getMedals());
                    new StringBuffer().append("Medal Num = ").append(value.getMedals()).toString();
                    return;
                }
            case 14:
            case 15:
            case 18:
            case 23:
            case 24:
                // Resource group 1 is unloaded for keys 14, 15, 18, 23 and 24.
                Resources.unload(1);
                break;
            default:
                break;
        }
    }

    public final boolean isMissionComplete() {
        // Level index 1 counts as complete whatever the mission. Mission ids 1 to 24 are decided
        // by levelReached, and any other id returns false.
        if (value.getLevelIndex() == 1) {
            return true;
        }
        MissionInfo mission = value.getMission();
        boolean complete = false;
        boolean levelReached = value.getLevels()[value.getLevelIndex()].getLevel() == mission.getLevel();
        System.out.println(new StringBuffer().append("level index = ").append(value.getLevelIndex()).toString());
        System.out.println(new StringBuffer().append("mission id  = ").append(mission.getId()).toString());
        System.out.println(new StringBuffer().append("mission level = ").append(mission.getLevel()).toString());
        switch (mission.getId()) {
            case 1:
                complete = levelReached;
                break;
            case 2:
                complete = levelReached;
                break;
            case 3:
                complete = levelReached;
                break;
            case 4:
                complete = levelReached;
                break;
            case 5:
                complete = levelReached;
                break;
            case 6:
                complete = levelReached;
                break;
            case 7:
                complete = levelReached;
                break;
            case 8:
                complete = levelReached;
                break;
            case 9:
                complete = levelReached;
                break;
            case 10:
                complete = levelReached;
                break;
            case 11:
                complete = levelReached;
                break;
            case 12:
                complete = levelReached;
                break;
            case 13:
                complete = levelReached;
                break;
            case 14:
                complete = levelReached;
                break;
            case 15:
                complete = levelReached;
                break;
            case 16:
                complete = levelReached;
                break;
            case 17:
                complete = levelReached;
                break;
            case 18:
                complete = levelReached;
                break;
            case 19:
                complete = levelReached;
                break;
            case 20:
                complete = levelReached;
                break;
            case 21:
                complete = levelReached;
                break;
            case 22:
                complete = levelReached;
                break;
            case 23:
                complete = levelReached;
                break;
            case 24:
                complete = levelReached;
                break;
            default:
                break;
        }
        new StringBuffer().append("Mission ID : ").append(mission).append(" complete : ").append(complete).toString();
        return complete;
    }

    public static void initLoading() {
        loadTick = 0;
        // Loading starts at 0 of 8 steps.
        Resources.setProgress(0);
        Resources.setTotal(8);
        String tip = TipData.tips[Draw.random(0, TipData.tips.length - 1)];
        int lineWidth = 320;
        String separator = "/";
        String source = tip;
        // The tip is split at "/" separators and wrapped to 320 pixels. Each resulting line is
        // drawn 30 pixels apart in drawLoading.
        tipLines = TextUtils.split(tip, separator, 320, true);
    }

    public static void drawLoading(Graphics graphics, int progress) {
        if (Resources.loadingBackground != null) {
            // Anchor 17 is HCENTER | TOP, so the background is centred on x 180, which is
            // mid-screen.
            graphics.drawImage(Resources.loadingBackground, 180, 0, 17);
        } else {
            GameplayScreen.loadBackground(-1, false);
        }
        Image image;
        int width = (image = Resources.loadingSheet.getImage(0)).getWidth();
        graphics.drawImage(image, 180, 575, 33);
        Image dot = Resources.loadingSheet.getImage(1);
        // progress % 4 cycles 0 to 3 dots. The dots start width/2 + 5 right of centre and sit 15
        // pixels apart. They use the raw progress, because the clamp to 10 comes later.
        for (int i = 0; i < progress % 4; i++) {
            graphics.drawImage(dot, 180 + width / 2 + 5 + i * 15, 575, 36);
        }
        fillTranslucent(graphics, 0, 0, 360, 330, 0, 60);
        Image panel = Resources.loadingSheet.getImage(4);
        graphics.drawImage(panel, 180, 330, 33);
        Draw.drawTransformed(panel, 180, 55, 17, 3);
        graphics.setColor(16777215);
        TextUtils.drawString("\u5c0f\u8d34\u58eb", 180, 80, 17, true);
        for (int i = 0; i < tipLines.length; i++) {
            TextUtils.drawString(tipLines[i], 180, 100 + i * 30 + 10, 17, true);
        }
        if (progress > 10) {
            progress = 10;
        }
        // The bar width scales 0 to 10 onto 0 to 300 pixels. For example, progress 7 gives 210.
        drawProgressBar(graphics, 580, 300, progress * 300 / 10);
    }

    private static void drawProgressBar(Graphics graphics, int y, int width, int filled) {
        Image image;
        (image = Resources.loadingSheet.getImage(3)).getWidth();
        int height = image.getHeight();
        graphics.setClip(30, 580, 300, 35);
        graphics.setColor(0);
        graphics.fillRect(30, 580, 300, height);
        Image fill;
        int fillWidth = (fill = Resources.loadingSheet.getImage(5)).getWidth();
        // The fill strip is tiled ceil(filled / fillWidth) - 1 times. For example, filled 210 with
        // 20-pixel tiles gives 11 - 1 = 10 tiles. The clip set above keeps the last tile inside
        // the 300 by 35 bar.
        for (int i = 0; i < filled / fillWidth + (filled % fillWidth != 0 ? 1 : 0) - 1; i++) {
            graphics.drawImage(fill, 30 + i * fillWidth + 1, 583, 20);
        }
        Image border;
        int borderWidth = (border = Resources.loadingSheet.getImage(3)).getWidth();
        border.getHeight();
        for (int i = 0; i < 300 / borderWidth + (300 % borderWidth != 0 ? 1 : 0); i++) {
            graphics.drawImage(border, 30 + borderWidth * i, 580, 20);
        }
        // The clip goes back to the full 360x640 screen so the two end caps, which sit outside the
        // bar, are not cut off.
        graphics.setClip(0, 0, 360, 640);
        Image cap = Resources.loadingSheet.getImage(2);
        graphics.drawImage(cap, 35, 577, 24);
        Draw.drawMirrored(cap, 325, 577, 20);
    }

    private static void drawSpinner(Graphics graphics, int x, int y) {
        Image image;
        int frameWidth = (image = Resources.commonSheet.getImage(26)).getWidth() / 2;
        int height = image.getHeight();
        // The sheet image holds two frames side by side. spinnerFrame cycles 0 to 3 and is halved,
        // so each frame shows for two calls in the order 0, 0, 1, 1.
        drawImageRegion(graphics, image, x, y, spinnerFrame / 2 * frameWidth, 0, frameWidth, height, 33);
        spinnerFrame = (spinnerFrame + 1) % 4;
    }

    // Draws wrapped text with an optional outline and an optional colour for the lower half of each line.
    public static int drawOutlinedText(String text, int x, int y, int maxWidth, int lineHeight, int color, int shadeColor, int outlineColor, boolean flag) {
        // The cache is keyed on the text alone. Calling again with the same text but a different
        // maxWidth reuses the old line breaks.
        if (!GameScreen.cachedText.equals(text)) {
            GameScreen.cachedText = text;
            lineBreaks = TextLines.breakLines(text, maxWidth, 6);
        }
        int start = 0;
        int lineY = y;
        lineCount = 0;
        // lineBreaks[0] holds the line count and entries 1 onward hold each line's length, so
        // start advances by length and not to an absolute offset.
        for (int line = 1; line <= lineBreaks[0]; line++) {
            // The four one-pixel offset copies are drawn before the main text so the main colour
            // sits on top. A negative outlineColor draws no outline.
            if (outlineColor >= 0) {
                Draw.graphics.setColor(outlineColor);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x + 1, lineY, 20);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x - 1, lineY, 20);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY + 1, 20);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY - 1, 20);
            }
            Draw.graphics.setColor(color);
            Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY, 20);
            if (shadeColor >= 0) {
                // The clip starts 8 pixels below the line top, so the redraw in shadeColor colours
                // only the lower part of the glyphs. A negative shadeColor skips this.
                Draw.graphics.setClip(0, lineY + 8, 360, 640);
                Draw.graphics.setColor(shadeColor);
                Draw.graphics.drawSubstring(text, start, lineBreaks[line], x, lineY, 20);
                Draw.graphics.setClip(0, 0, 360, 640);
            }
            lineY += lineHeight;
            lineCount++;
            start += lineBreaks[line];
        }
        return lineCount;
    }

    public static void drawWrappedText(String text, int x, int y, int width, int color, boolean flag) {
        Draw.graphics.setColor(color);
        TextUtils.font.drawWrapped(Draw.graphics, text, 360, 640, 40);
    }

    public static void setFade(int color, int duration) {
        GameScreen.fadeColor = color;
        fadeAlpha = 50;
    }

    public static void applyFade() {
        // A fadeColor of -1 means no fade is pending. The fade is reset after one draw, so setFade
        // must be called again on every frame it should stay visible.
        if (fadeColor != -1) {
            ImageDraw.fillAlpha(0, 0, 360, 640, fadeColor, fadeAlpha);
            fadeColor = -1;
        }
    }

    // Draws the image and its mirror on either side of the given point.
    public static void drawSymmetric(Image image, int x, int y, int anchor) {
        Draw.drawTransformed(image, x, y, 10, 0);
        Draw.drawTransformed(image, x, y, 6, 2);
    }

    // Draws a number from a strip of digit images, each digitWidth wide.
    public static void drawNumber(Image digits, int number, int x, int y, int digitWidth, int unusedA, int unusedB) {
        int minDigits = 1;
        int shown = number;
        if (number < 0) {
            shown = 0;
        }
        GameScreen.digitText = "";
        // countDigits always returns at least 1, so with minDigits 1 no zero padding is added.
        if (minDigits > countDigits(shown, true)) {
            for (int i = 0; i < minDigits - countDigits(shown, true); i++) {
                GameScreen.digitText = new StringBuffer().append(GameScreen.digitText).append("0").toString();
            }
            GameScreen.digitText = new StringBuffer().append(GameScreen.digitText).append(shown).toString();
        } else {
            GameScreen.digitText = new StringBuffer().append(GameScreen.digitText).append(shown).toString();
        }
        String text = GameScreen.digitText;
        // Each digit d is cut from the strip at d * digitWidth. For example, 305 with 12-pixel
        // digits reads source x 36, 0 and 60, and x advances 12 per digit.
        for (int i = 0; i < GameScreen.digitText.length(); i++) {
            Draw.drawClipped(digits, x, y,
                    Integer.parseInt(new StringBuffer().append(GameScreen.digitText.charAt(i)).append("").toString()) * digitWidth, 0, digitWidth,
                    digits.getHeight());
            x += digitWidth;
        }
    }

    /**
     * Negative input counts as 0, and 0 counts as one digit. For example, 305 gives 3.
     */
    private static int countDigits(int number, boolean flag) {
        if (number < 0) {
            number = 0;
        }
        digitTotal = 0;
        digitRest = Math.abs(number);
        while (digitRest > 0) {
            digitRest /= 10;
            digitTotal++;
        }
        if (digitTotal == 0) {
            return 1;
        }
        return digitTotal;
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        Draw.graphics.setColor(color);
        Draw.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void drawOutlinedFrame(ImageLoader sheet, int frameIndex, int x, int y, int unusedA, int unusedB, int unusedC, int unusedD) {
        // Anchor 3 is HCENTER | VCENTER. Four tinted copies offset by one pixel form the outline,
        // and the untinted frame is drawn last on top.
        Draw.graphics.drawImage(sheet.getTinted(frameIndex, (byte) 2, 100), x + 1, y, 3);
        Draw.graphics.drawImage(sheet.getTinted(frameIndex, (byte) 2, 100), x - 1, y, 3);
        Draw.graphics.drawImage(sheet.getTinted(frameIndex, (byte) 2, 100), x, y + 1, 3);
        Draw.graphics.drawImage(sheet.getTinted(frameIndex, (byte) 2, 100), x, y - 1, 3);
        Draw.graphics.drawImage(sheet.getImage(frameIndex), x, y, 3);
    }

    public static void drawBar(int current, int max, int x, int y, int width, int borderColor, int fillColor, int unusedA, int unusedB) {
        // When fillColor is not negative, max must be non-zero or the fill width divides by zero.
        if (current > max) {
            current = max;
        }
        // A negative borderColor or fillColor skips that part of the bar.
        if (borderColor >= 0) {
            int color = borderColor;
            int height = 8;
            int barWidth = width;
            int top = y;
            int left = x;
            Draw.graphics.setColor(color);
            Draw.graphics.drawRect(left, top, barWidth, 8);
        }
        if (fillColor >= 0) {
            // The fill sits one pixel inside the border. For example, current 30 of max 120 in a
            // 102-wide bar fills 100 * 30 / 120 = 25 pixels.
            ImageDraw.fillAlpha(x + 1, y + 1, (width - 2) * current / max, 7, fillColor, 70);
        }
    }
}
