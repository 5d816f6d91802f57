package app.medal;

import game.GameEngine;
import game.GameplayScreen;
import sprite.Audio;
import sprite.Music;

import app.text.TextUtils;
import app.ui.Draw;
import app.ui.MessageBox;
import app.base.ui.Sound;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    // region fields

    private GameEngine game;
    private int frame;

    private DiscipleData data;

    public static int modeIndex = 1;
    public static byte lockState;
    public static boolean dirty;
    public static boolean[] slotDone = new boolean[5];
    private int cursorRow;
    private boolean animating;
    private static boolean paused;
    private static boolean fromMenu;
    private static boolean isDone;
    public static int animFrame3;

    private int[] medalRowY = new int[]{21, 71, 96, 90, 92};
    private int countdown;
    private static int count;
    public int extraFlag;

    private int cursor;
    private int menuCursor;
    private int imageIndex;
    private int chapter;
    private int cellIndex;
    private static int animFrame;
    public static int archiveIndex;
    public static int archiveStep;

    // endregion

    // region computeSpacing

    /**
     * 计算等间距布局的间隔。
     * 如果总宽度超出区域，返回0。
     */
    private static int computeSpacing(int areaWidth, int itemWidth, int itemCount, int padding, int maxGap) {
        // Fewer than two items leave no gap between them, and this early return also keeps the
        // division by itemCount - 1 below from dividing by zero.
        if (itemCount <= 1) return 0;
        int totalItems = itemCount * itemWidth;
        int areaAvail = areaWidth - padding * 2;
        // Returns 0 when the items already fill or overflow the area inside the padding on both
        // sides.
        if (totalItems >= areaAvail) return 0;
        int free = areaAvail - totalItems;
        // For example, areaWidth 200, itemWidth 40, itemCount 3 and padding 10 give 180 - 120 = 60
        // free pixels, so the gap is 30, then capped at maxGap.
        int gap = free / (itemCount - 1);
        if (gap > maxGap) gap = maxGap;
        return gap;
    }

    // endregion

    // region HUD

    /**
     * 绘制状态栏
     */
    public final void paintHud(Graphics graphics) {
        drawStarRow(graphics, 1, 1);

        if (data.getHeartState() > 0 || Audio.showStatus) {
            drawHearts(graphics, 2, 30);
        }

        boolean isBossMode = GameEngine.state == 6 && GameplayScreen.mode == 1;

        if (isBossMode) {
            // get loads the image into images.current, which the next line draws, so this call
            // must come first.
            Resources.images.get(64);
            // Anchor 24 is top-right, so the icon's right edge sits at x 312.
            graphics.drawImage(Resources.images.current, 312, 0, 24);
            drawNumber(graphics, Resources.images.get(53), data.getCounter(), 302, 5, 24, false, 10);
        }
    }

    /**
     * 绘制底部进度条
     */
    public static void drawBottomBar(Graphics graphics, int x, int y, int maxExp, int expAmount) {
        Image tileImg = Resources.images.get(30);
        int tileW = tileImg.getWidth();
        // For example, a tile width of 20 gives (181 - 40) / 20 + 1 = 8 tiles.
        int count = (181 - tileW * 2) / tileImg.getWidth() + 1;
        for (int i = 0; i < count; i++) {
            graphics.drawImage(tileImg, tileW + 89 + i * tileW, 619, 20);
        }

        Image barBg = Resources.images.get(29);
        graphics.drawImage(barBg, 89, 616, 20);
        Draw.drawMirrored(barBg, 270, 616, 24);

        Image coin = Resources.images.get(31);
        // maxExp must be nonzero. For example, expAmount 30 of 120 on an 80-pixel coin shows 20
        // pixels.
        int fillW = expAmount * coin.getWidth() / maxExp;
        drawImageAligned(graphics, coin, 102, 623, 0, 0, fillW, coin.getHeight(), 20);
    }

    /**
     * 绘制进度条
     */
    private void drawStarRow(Graphics graphics, int x, int y) {
        Image frame = Resources.images.get(82);
        int frameW = frame.getWidth();
        int barStart = x + frameW;
        graphics.drawImage(frame, x, y, 20);

        Image tick = Resources.images.get(83);
        int tickW = tick.getWidth();
        int barEnd = barStart;

        for (int i = 0; i < 3 + data.getGrade(data.getLevel()); i++) {
            graphics.drawImage(tick, barEnd, y + 1, 20);
            barEnd += tickW;
        }

        graphics.drawImage(Resources.images.get(84), barEnd, y + 1, 20);

        // Bar length counts the ticks plus the end cap, measured at the tick width.
        int barLen = tickW * (3 + data.getGrade(data.getLevel()) + 1);
        // getExpMax must be nonzero. For example, tickW 16 and grade 2 give 5 ticks and barLen 96,
        // so exp 50 of 100 fills 48 pixels, which is 12 steps.
        int progressPx = data.getExp() * barLen / data.getExpMax(data.getLevel());
        Image icon = Resources.images.get(38);
        int iconW = icon.getWidth() / 7;
        int iconH = icon.getHeight();
        int segW = barLen / 28;

        // Each pass draws one 4-pixel step. i / segW runs from 0 up to 7 at a full bar, so it is
        // clamped to the last of the 7 icon frames. barLen must be at least 28, or segW is 0 and
        // the division throws.
        for (int i = 0; i < progressPx / 4; i++) {
            int idx = Math.min(6, i / segW);
            drawImageAligned(graphics, icon, barStart, y + 8, idx * iconW, 0, iconW, iconH, 20);
            barStart += 4;
        }
    }

    /**
     * 绘制血量图标
     */
    private void drawHearts(Graphics graphics, int x, int y) {
        int heartCount = data.getMaxHearts(data.getLevel());
        int fullCount = data.getHearts();

        for (int i = 0; i < heartCount; i++) {
            graphics.drawImage(Resources.images.get(i < fullCount ? 18 : 17),
                    x + i * 22, y, 20);
        }
    }

    // endregion

    // region 面板绘制

    /**
     * 在屏幕水平中央绘制提示文字
     */
    private static void drawTitle(Graphics graphics, String title, int centerX, int baseY, int anchor) {
        MessageBox.drawHint(graphics, title, 180, baseY, 33);
    }

    public final void drawResultPanel(Graphics graphics, int mode, int x, int y, int offsetX) {
        switch (mode) {
            case 1:
            case 19:
                Draw.shade(-6, 0, 0, 360, 640);
                drawTitle(graphics, "点击屏幕继续", 180, y + offsetX, 33);
                int rewardY = y + 17;

                // Mode 1 names a shop item. Otherwise cursor 0 to 2 is life upgrade +1 to +3, and
                // 3 and above is skill upgrade +1 and up.
                String reward1 = mode == 1 ? Resources.itemNames[menuCursor] :
                        (cursor < 3 ? "生命强化+" + (cursor + 1) : "必杀强化+" + (cursor - 2));
                // The discount multiplies only the upgrade branch, so item costs are never
                // discounted. For example, 200 at 25 percent off gives 150, truncated by integer
                // division.
                int cost1 = mode == 1 ? DiscipleData.itemCosts[menuCursor] :
                        (cursor < 3 ? DiscipleData.lifeCosts[cursor] : DiscipleData.skillCosts[cursor - 3])
                                * (100 - data.getDiscount()) / 100;

                drawTextOutlined(graphics, reward1, 180, rewardY, 17,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                rewardY += 29;

                // Badge index is the item index for items, 5 for life upgrades and 6 for skill
                // upgrades.
                drawBadge(graphics, 180, rewardY, 17, mode == 1 ? menuCursor : 5 + (cursor < 3 ? 0 : 1), true);
                rewardY += 47;

                // Row 0 shows the cost and row 1 the medals held.
                for (int i = 0; i < 2; i++) {
                    drawTextOutlined(graphics, Resources.labels[i] + "：", 180, rewardY, 24,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    drawTextOutlined(graphics, "" + (i == 0 ? cost1 : data.getMedals()), 180, rewardY, 20,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    // The gem column comes from the larger of the two numbers plus one extra
                    // character, so both rows put their gem at the same x.
                    String costStr1 = "" + Math.max(cost1, data.getMedals()) + "5";
                    drawGem(graphics, 180 + Draw.font.stringWidth(costStr1), rewardY + 12, 6);
                    rewardY += 44;
                }
                break;

            case 2: // 数量不足
            case 5:
                Draw.shade(-6, 0, 0, 360, 640);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, 33);
                graphics.drawImage(Resources.panels.get(30), 180, y + 17, 17);
                drawTextOutlined(graphics, "勋章数量不足！", 180, y + offsetX / 2 - 12, 17,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            case 3:
            case 6:
                Draw.shade(-6, 0, 0, 360, 640);
                int confirmY = y + 17;

                String reward2 = mode == 3 ? Resources.itemNames[menuCursor] :
                        (cursor < 3 ? "生命强化+" + (cursor + 1) : "必杀强化+" + (cursor - 2));
                graphics.drawImage(Resources.panels.get(31), 180, confirmY, 17);
                confirmY += Resources.panels.current.getHeight() + 20;

                drawTextOutlined(graphics, reward2, 180, confirmY, 17,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                confirmY += 29;

                drawBadge(graphics, 180, confirmY, 17, mode == 3 ? menuCursor : 5 + (cursor < 3 ? 0 : 1), true);
                confirmY += 52;

                drawTextOutlined(graphics, mode == 3 ? "可在关卡中切换" : "已立即生效！",
                        180, confirmY, 17, 0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            case 4:
                Draw.shade(-6, 0, 0, 360, 640);
                drawTitle(graphics, "点击屏幕继续", 180, y + offsetX, 33);
                y += 10;

                // Left card shows the current grade and right card the next grade, with the arrow
                // image centred between them.
                data.drawCard(90, y + data.getCardHeight(), data.getLevel(), data.getGrade(data.getLevel()), true, false, 0);
                data.drawCard(270, y + data.getCardHeight(), data.getLevel(), data.getGrade(data.getLevel()) + 1, true, false, 0);
                graphics.drawImage(Resources.images.get(87), 180, y + data.getCardHeight() / 2 + 8, 3);
                y += data.getCardHeight() + 40;

                // mode is 4 in this case, so this is always the discounted upgrade cost.
                int cost2 = mode == 1 ? DiscipleData.itemCosts[menuCursor] :
                        (cursor < 3 ? DiscipleData.lifeCosts[cursor] : DiscipleData.skillCosts[cursor - 3])
                                * (100 - data.getDiscount()) / 100;

                for (int i = 0; i < 2; i++) {
                    drawTextOutlined(graphics, Resources.labels[i] + "：", 180, y, 24,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    drawTextOutlined(graphics, "" + (i == 0 ? cost2 : data.getMedals()), 180, y, 20,
                            0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                    String costStr2 = "" + Math.max(cost2, data.getMedals()) + "5";
                    drawGem(graphics, 180 + Draw.font.stringWidth(costStr2), y + 12, 6);
                    y += 44;
                }
                break;

            case 7:  // 关卡信息
            case 9:
                if (mode == 7) {
                    // With stage 0 the shade and the tap prompt are skipped.
                    if (data.getProgress().getStage() != 0) {
                        Draw.shade(-6, 0, 0, 360, 640);
                        drawTextOutlined(graphics, "点击屏幕出击", 180, y + offsetX - 15 - 24, 17,
                                0xFFFFFF, 0xFFFF00, 0x662400, true);
                    }
                } else {
                    drawTextOutlined(graphics, "是否立即出击？", 180, y + offsetX - 15 - 24, 17,
                            0xFFFFFF, 0xFFFF00, 0x662400, true);
                }
                graphics.drawImage(Resources.images.get(91), 180, y + 15, 17);

                int stageInfoY = y + offsetX / 2 - 48 + 15;
                String stageName;
                if (dirty) {
                    // Grid index assumes 5 cells per chapter. For example, chapter 2, cell 3 gives
                    // entry 13.
                    int stageId = data.getStages()[chapter * 5 + cellIndex].getNumber();
                    stageName = "第" + stageId + "关 " + data.getStages()[chapter * 5 + cellIndex].getName();
                } else {
                    // Stage is 1-based here, so getStage() must be at least 1 on this path.
                    stageName = "第" + (data.getProgress().getLevelIndex() + 1) + "关 "
                            + data.getStages()[data.getProgress().getStage() - 1].getName();
                }
                drawTextOutlined(graphics, stageName, 180, stageInfoY, 17,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);

                String rewardLabel = "通过奖励：";
                // Mode 9 always shows 100. The leading spaces leave room for the gem drawn over
                // them.
                String rewardValue = "     * " + (mode == 7 ? data.getProgress().getReward() : 100);
                String fullRewardStr = rewardLabel + rewardValue;
                // Centres the label, the value and the 12-pixel gem together on x 180.
                int startX = 180 - (Draw.font.stringWidth(fullRewardStr) + 12) / 2;

                drawTextOutlined(graphics, rewardLabel, startX, stageInfoY + 35, 20,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                int gemX = startX + Draw.font.stringWidth(rewardLabel);
                drawGem(graphics, gemX + 20, stageInfoY + 35 + 12, 6);
                drawTextOutlined(graphics, rewardValue, gemX + 12, stageInfoY + 35, 20,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            case 12: // 任务完成提示
                Draw.shade(-6, 0, 0, 360, 640);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, 33);

                int coinY = y + offsetX / 2 - 20;
                drawTextOutlined(graphics, "任务完成", 180, coinY, 17, 0xFFFFFF, 0x7FFFFF, 0x00327F, true);

                coinY += 20;
                String gainLabel = "获得：";
                String gainValue = " * " + 0;
                String fullGainStr = gainLabel + gainValue;
                int startX2 = 180 - (Draw.font.stringWidth(fullGainStr) + 12) / 2;

                drawTextOutlined(graphics, gainLabel, startX2, coinY, 20,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                int coinIconX = startX2 + Draw.font.stringWidth(gainLabel);
                drawGem(graphics, coinIconX, coinY + 12, 6);
                drawTextOutlined(graphics, gainValue, coinIconX + 12, coinY, 20,
                        0xFFFFFF, 0x7FFFFF, 0x00327F, true);
                break;

            case 13: // 解锁展示，按帧逐步显示
                Draw.shade(-6, 0, 0, 360, 640);
                // archiveStep rises once per paint, so the reveal is paced by repaints. It is
                // static, so it keeps its value between calls.
                archiveStep++;

                int contentY = y + 75;
                int step = archiveStep;

                // Reveal order: panel from step 3, effect frames 6 to 9, title frame from 7,
                // condition from 11, reward from 14.
                if (step >= 3) graphics.drawImage(Resources.images.get(89), 180, y + 17, 17);

                if (step >= 7) {
                    drawFrame(graphics, 103, contentY, 155, 52, true, false);
                    // Achievement order values are 1-based, hence the - 1.
                    drawTextOutlined(graphics, data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getTitle(), 185,
                            contentY + 10, 17, 0xFFFFFF, 0xFFFF00, 0x662400, true);
                    // The icon is right-anchored to the left of a four-character-wide title.
                    graphics.drawImage(Resources.images.get(71),
                            180 - Draw.font.stringWidth("我我我我") / 2 - 1, contentY + 10, 24);
                }

                if (step >= 6 && step <= 9) {
                    // Effects must be prepared before effects.get fills effects.current.
                    Resources.prepare(5);
                    // Maps steps 6 to 9 onto effect frames 3 to 6.
                    Resources.effects.get(step + 3 - 6);
                    graphics.drawImage(Resources.effects.current,
                            180 + (step == 6 ? 5 : (step == 7 ? 8 : 0)),
                            contentY + 26 + (step == 6 || step == 7 ? 3 : 0), 3);
                }

                contentY += 55;
                String unlockLabel = "解锁条件：";
                String rewardLabel2 = "获得奖励：";
                String unlockText = data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getCondition();
                // Text longer than 8 characters splits at 8. Everything after that goes on the
                // second line, however long it is.
                int textLines1 = unlockText.length() > 8 ? 2 : 1;
                String gainText = data.getAchievements()[data.getAchievementOrder()[archiveIndex] - 1].getReward().getText();
                int textLines2 = gainText.length() > 8 ? 2 : 1;

                if (step >= 11) {
                    graphics.setColor(0xFFFFFF);
                    TextUtils.drawText(unlockLabel, 24, contentY, 20, true);

                    if (textLines1 == 1) {
                        TextUtils.drawText(unlockText, 24 + Draw.font.stringWidth(unlockLabel),
                                contentY, 20, true);
                    } else {
                        TextUtils.drawText(unlockText.substring(0, 8),
                                24 + Draw.font.stringWidth(unlockLabel), contentY, 20, true);
                        contentY += 24;
                        TextUtils.drawText(unlockText.substring(8),
                                24 + Draw.font.stringWidth(unlockLabel), contentY, 20, true);
                    }
                }

                contentY += 30;
                if (step >= 14) {
                    drawTextShort(graphics, rewardLabel2, 24, contentY, 20,
                            0xFFF309, 0x652201, true);
                    if (textLines2 == 1) {
                        drawTextShort(graphics, gainText,
                                24 + Draw.font.stringWidth(rewardLabel2), contentY, 20,
                                0xFFF309, 0x652201, true);
                    } else {
                        drawTextShort(graphics, gainText.substring(0, 8),
                                24 + Draw.font.stringWidth(rewardLabel2), contentY, 20,
                                0xFFF309, 0x652201, true);
                        contentY += 24;
                        drawTextShort(graphics, gainText.substring(8),
                                24 + Draw.font.stringWidth(rewardLabel2), contentY, 20,
                                0xFFF309, 0x652201, true);
                    }
                }

                // 在部分帧上绘制装饰效果
                if ((step >= 2 && step <= 4) || (step >= 10 && step <= 15)) {
                    // The tick walks across x 0, 180 and 360. It goes down to the condition line
                    // and then the reward line, and drops a further 24 pixels when that text
                    // wraps.
                    int effectX = step == 2 || step == 12 || step == 13 ? 0 :
                            (step == 3 || step == 11 || step == 14 ? 180 : 360);
                    int effectY = step <= 4 ? y + 31 :
                            (step <= 12 ? y + 135 + (textLines1 > 1 ? 24 : 0) :
                                    y + 160 + (textLines2 > 1 ? 24 : 0));

                    drawRadialTick(graphics, effectX, effectY);
                }
                break;

            case 18: // 发送状态
                // Status 0 starts the text near the top, and any other status starts it 60 pixels
                // lower.
                int textY = y + (GameEngine.request.status == 0 ? 10 : 70);
                int textX = x + 10;

                // While sending, the dots cycle through 1 to 3 per paint and the method returns
                // before the message is drawn.
                if (GameEngine.request.status == 5) {
                    String animSuffix = animFrame % 3 == 0 ? "." :
                            (animFrame % 3 == 1 ? ".." : "...");
                    drawTextOutlined(graphics, "发送中" + animSuffix, textX, textY, 20,
                            0xFFFFFF, 0xFFF664, 0x390000, true);
                    animFrame++;
                    return;
                }

                if (GameEngine.request.status == 1) {
                    switch (GameEngine.request.result) {
                        case 2:
                            Draw.graphics.drawImage(GameEngine.images.get(13), 180, textY - 10, 33);
                            break;
                        case 1:
                            Draw.graphics.drawImage(GameEngine.images.get(12), 180, textY - 10, 33);
                            drawTextOutlined(graphics, "立即获得", 100, textY, 20,
                                    0xFFFFFF, 0xFFF664, 0x390000, true);
                            int iconX = 200;
                            int iconY = textY + 15;
                            graphics.drawImage(Resources.images.get(39), iconX, iconY, 6);
                            drawNumber(graphics, Resources.images.get(7), 10000, iconX + 13, iconY, 6, false, 10);
                            // Result 1 adds a line, so the message below starts 29 pixels lower.
                            textY += 29;
                            break;
                    }
                }

                drawWrappedText(GameEngine.message, textX, textY, 360 - textX * 2, 29,
                        0xFFFFFF, 0xFFF664, 0x390000, true);
                break;

            case 22:
                Draw.shade(-6, 0, 0, 360, 640);
                graphics.drawImage(Resources.panels.get(35), 180, y + 10, 17);
                TextUtils.drawText(Resources.tips[imageIndex],
                        180, y + offsetX / 2 - 12, 17, true);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, 33);
                break;

            case 23: // 已损坏提示
                Draw.shade(-6, 0, 0, 360, 640);
                graphics.drawImage(Resources.images.get(88), 180, y + 25, 17);
                drawBadge(graphics, 180, y + offsetX / 2, 3, 3, true);
                drawTextOutlined(graphics, "已损坏", 180, y + offsetX / 2 + 13 + 5, 17,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, 33);
                break;

            case 24:  // 购买提示
                Draw.shade(-6, 0, 0, 360, 640);
                Image frame24 = Resources.panels.get(20);
                int frameW24 = frame24.getWidth();
                int frameH24 = frame24.getHeight() / 6;
                // The sheet holds 6 equal rows, and the shift by 1 selects the third row.
                drawImageAligned(graphics, frame24, 180, y + 25, 0, frameH24 << 1,
                        frameW24, frameH24, 17);

                int textY2 = y + 25 + (frameH24 - 24) / 2;
                // Anchor 24 puts this word right-aligned against the frame's left side, and anchor
                // 20 puts the next word left-aligned after its right side.
                drawTextOutlined(graphics, "请到", 180 - frameW24 / 2 - 2, textY2, 24,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                drawTextOutlined(graphics, "购买", 180 + frameW24 / 2 + 2, textY2, 20,
                        0xFFFFFF, 0xFFFF00, 0x662400, true);
                drawBadge(graphics, 180, y + offsetX / 2, 33, 1, true);
                graphics.drawImage(Resources.images.get(90), 180, y + offsetX / 2 + 3, 17);
                drawTitle(graphics, "任意键继续", 180, y + offsetX - 10, 33);
                break;
        }
    }

    /**
     * 在同一点以四种锚点绘制同一张图片
     */
    private static void drawRadialTick(Graphics graphics, int cx, int cy) {
        // Each anchor places one copy in a different quadrant around the same point.
        Image frame = Resources.images.get(10);
        graphics.drawImage(frame, cx, cy, 40);
        Draw.drawMirrored(frame, cx, cy, 36);
        Draw.drawFlipped(frame, cx, cy, 24);
        Draw.drawTransformed(frame, cx, cy, 20, 1);
    }

    // endregion

    // region onCommand

    /**
     * 处理玩家按键命令
     */
    public final void onCommand(int key) {
        // The effect plays for every key, including keys with no case.
        Sound.playEffect(7);

        switch (key) {
            case 20:
                returnToMenu();
                break;
            case 14:
                // Resumes gameplay only when the previous state was 6.
                if (GameEngine.lastState == 6) {
                    GameEngine.switchTo(GameplayScreen.tick);
                }
                break;
            case 18:
                GameplayScreen.game.dismiss();
                break;
            case 25:
                Sound.playTrack(21);
                break;
            case 15:
                GameEngine.restart();
                break;
            case 3:
            case 6:
                saveIfNeeded();
                break;
        }
    }

    /**
     * 将模式重置为1并切换状态
     */
    private void returnToMenu() {
        GameplayScreen.mode = 1;
        game.changeState(1, true);
        Music.needsRefresh = true;
    }

    /**
     * 已锁定且条件未满足时显示提示
     */
    private void saveIfNeeded() {
        // The tip shows only when lockState is nonzero and the data is not full. Otherwise the key
        // does nothing here.
        if (lockState != 0 && !data.isFull()) {
            showMaxUpgradeTip();
        }
    }

    // endregion
}
