/*
 * Runs one dropped pickup: it drifts about 3 px per frame, bounces off the side edges of a 360×640
 * area, and turns toward the player once it is under 600 px away and has moved for 20 frames. When
 * its box overlaps the player it hands its type to player.collect. update must run every frame
 * before draw: update moves the item and counts frames, and draw paints either the animated item
 * or, after pickup, a rising label with a value. The static bob fields are shared by every item
 * and are rewritten by updateBob before each label is drawn.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.medal.GameScreen;
import app.ui.Draw;
import lib.mobile.draw.ImageDraw;
import app.MathUtil;
import game.GameEngine;
import game.GameplayScreen;
import sprite.Audio;

public final class HomingItem {
    private int type;       // 道具类型
    private int x;          // 中心X坐标
    private int y;          // 中心Y坐标
    private boolean collected; // 是否已被玩家拾取
    public boolean expired;  // 拾取动画满20帧后为true
    private boolean active;  // 已被拾取，正在显示拾取动画
    private int lifeTicks;  // 拾取动画帧计数，满20帧结束
    private int angle;      // 移动方向角度 20°或160°
    private boolean homing; // 飞向玩家中。条件: 距离<600 且 存活帧>=20
    private int frame;      // 动画帧计数
    private int homingSpeed = 11; // 追踪移动速度
    private int homingTicks;     // 追踪移动帧计数
    /**
     * Counts only the frames in which the item was uncollected and on screen, so homing cannot
     * start until it has really moved 20 times.
     */
    private int ageTicks;

    // 道具名称
    static {
        String[] names = {
            "能量", "生命", "必杀", "子弹等级",
            "防护罩", "贯通弹", "勋章",
        };
    }

    /**
     * Picks the row of the 7-row name strip drawn for this type; types 3 and 4 share row 1, and -1
     * (type 2 or any unlisted type) means draw() shows no label.
     */
    private int nameRow() {
        switch (this.type) {
            case 3: return 1;
            case 4: return 1;
            case 5: return 6;
            case 6: return 2;
            case 7: return 3;
            case 8: return 4;
            case 9: return 5;
            default: return -1;
        }
    }

    /**
     * Types 3 to 7 add the value cells after the name; 8, 9 and unlisted types show the name
     * alone.
     */
    private boolean hasValue() {
        switch (this.type) {
            case 3: return true;
            case 4: return true;
            case 5: return true;
            case 6: return true;
            case 7: return true;
            case 8: return false;
            case 9: return false;
            default: return false;
        }
    }


    /**
     * Shared by all items: each label draw calls updateBob first and then reads bobOffset right
     * away, so the value only has to hold within that one call.
     */
    private static int bobPhase;
    private static int bobStep;
    private static int bobOffset;

    /**
     * Steps the offset down every 5 frames, because 20 / 4 = 5 and 100 / 4 = 25: frames 0–4 give
     * 100, 5–9 give 75, 10–14 give 50 and 15–19 give 25.
     */
    private static void updateBob(int frame) {
        bobPhase = 4;
        bobStep = 100 / bobPhase;
        bobOffset = 100 - ((frame / (20 / bobPhase)) * bobStep);
    }

    /**
     * Requests name strip 2 and number strip 1 at each offset draw() can ask for during the 20
     * label frames.
     */
    public static void updateBobs() {
        for (int frame = 0; frame < 20; frame++) {
            updateBob(frame);
            GameEngine.imageCache.getFrame(2, (byte) -1, bobOffset);
            GameEngine.imageCache.getFrame(1, (byte) -1, bobOffset);
        }
    }

    /**
     * Starts moving at 20° or 160°, which is right-and-down or left-and-down, and is clamped so
     * its 44 px box begins inside the area; for example x = 10 becomes 22, and y = 630 becomes
     * 618.
     */
    public HomingItem(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
        // 随机初始方向
        if (Draw.randomInt(1, 2) == 1) {
            this.angle = 20;
        } else {
            this.angle = 160;
        }

        // 初始位置边界钳制 (防止生成在屏幕外)
        // 44px包围盒，边界用半宽
        if (this.x - 22 < 0) {
            this.x = 22;
        }
        if (this.x + 22 > 360) {
            this.x = 360 - 22;
        }
        if (this.y - 22 < 0) {
            this.y = 22;
        }
        if (this.y + 22 > 640) {
            this.y = 640 - 22;
        }
    }

    /**
     * Order matters: homing is decided first from the position left by the previous frame, and the
     * label timer advances before any movement, so the frame of pickup does not count as a label
     * frame.
     */
    public final void update() {
        // 动画帧计数
        this.frame++;

        // 飞向玩家条件: 距离<600 且 存活>=20帧
        if (MathUtil.distance(this.x, this.y, GameplayScreen.player.originX, GameplayScreen.player.originY) < 600 && this.ageTicks >= 20) {
            this.homing = true;
        } else {
            this.homing = false;
        }

        // 拾取动画计数
        if (isOnScreen() && this.active && !this.expired) {
            this.lifeTicks++;
            if (this.lifeTicks >= 20) {
                this.expired = true;
            }
        }

        // 未被玩家拾取时处理移动和拾取检测
        if (!this.collected && isOnScreen()) {
            // 拾取检测: 44px包围盒 vs 玩家
            if (MathUtil.rectsOverlap(this.x - 22 + 3 * Draw.cos(this.angle) / 1024, this.y - 22 + 3 * Draw.sin(this.angle) / 1024, 44, 44,
                GameplayScreen.player.originX - GameplayScreen.player.getWidth() / 2,
                GameplayScreen.player.originY - GameplayScreen.player.getHeight() / 2,
                GameplayScreen.player.getWidth(), GameplayScreen.player.getHeight())) {
                this.collected = true;
                this.active = true;
                GameplayScreen.player.collect(this.type);
            }

            // Each frame of pickup, and every later frame, skips this block because collected
            // stays true, so the item stays where it was caught.
            int moveX = 0;
            int moveY = 0;
            if (this.homing) {
                // 追踪移动: 速度递增 8 + 4*homingTicks
                this.homingSpeed = 8 + 4 * this.homingTicks;
                this.homingTicks++;
                int targetX = GameplayScreen.player.originX;
                int targetY = GameplayScreen.player.originY;
                int dirAngle = MathUtil.angleOf(this.x, this.y, targetX, targetY);
                // Adding 360 folds a negative angle from angleOf into positive degrees, for
                // example −90 becomes 270.
                if (dirAngle < 0) {
                    dirAngle += 360;
                }
                // 位移 = homingSpeed * cos/sin(dirAngle) / 1024
                int dirX = Draw.cos(dirAngle);
                int dirY = Draw.sin(dirAngle);
                // cos and sin are scaled by 1024. Example: homingSpeed 12 with cos 1024 moves 12 px.
                moveX = this.homingSpeed * dirX / 1024;
                moveY = this.homingSpeed * dirY / 1024;
            } else {
                // 等速移动: 3像素/帧
                // 边界反弹: 44px包围盒
                if (this.x - 22 + 3 * Draw.cos(this.angle) / 1024 < 0) {
                    // 左边界反弹: 角度 = 180 - 角度
                    moveX = this.x - 22;
                    // Reflecting as 180 − angle turns 160° into 20° and back, so the sideways
                    // direction flips while the vertical direction stays the same.
                    this.angle = 180 - this.angle;
                } else if (this.x + 22 + 3 * Draw.cos(this.angle) / 1024 > 360) {
                    // 右边界反弹
                    moveX = this.x + 22 - 360;
                    this.angle = 180 - this.angle;
                } else {
                    // 正常移动
                    moveX = 3 * Draw.cos(this.angle) / 1024;
                }
                if (this.type == 2) {
                    // 到达底部附近(y>590)时切换为追踪
                    if (this.y > 590) {
                        // The homing flag is worked out again at the top of the next update, so
                        // past y 590 a type 2 item stops moving vertically but keeps its sideways
                        // drift, unless the distance rule turns homing on.
                        this.homing = true;
                    } else {
                        moveY = 3 * Draw.sin(this.angle) / 1024;
                    }
                } else {
                    moveY = 3 * Draw.sin(this.angle) / 1024;
                }
            }

            // 应用移动
            this.x += moveX;
            this.y += moveY;
            this.ageTicks++;
        }
    }

    /**
     * The item counts as on screen while any part of its 44 px box overlaps the 360×640 area.
     */
    public final boolean isOnScreen() {
        return MathUtil.rectsOverlap(this.x - 22, this.y - 22, 44, 44, 0, 0, 360, 640);
    }

    /**
     * Types 3, 4, 5 and 9 have an icon here (type 9 is drawn by its icon alone). Every other type gets null.
     */
    private Image getIcon() {
        switch (this.type) {
            case 3: return GameEngine.imageCache.getImage(20);
            case 4: return GameEngine.imageCache.getImage(19);
            case 5: return GameEngine.imageCache.getImage(21);
            case 9: return GameEngine.imageCache.get(22);
            default: return null;
        }
    }

    /**
     * The label is drawn first, and the item only while it is uncollected, so once collected only
     * the label shows until expired.
     */
    public final void draw() {
        if (this.active && !this.expired) {
            updateBob(this.lifeTicks);
            // 拾取提示: 名称图 + 数值
            {
                int nameW = 0;
                // 先获取名称图以计算宽度
                Image nameStrip = GameEngine.imageCache.getFrame(2, (byte) -1, bobOffset);
                nameW = nameStrip.getWidth();
                Image valueFull = GameEngine.imageCache.getFrame(1, (byte) -1, bobOffset);
                // The number strip holds 12 equal cells side by side, so one cell is a twelfth of
                // the image width.
                int valW = valueFull.getWidth() / 12;
                int dstH = valueFull.getHeight();
                // A label with a value reserves three value cells after the name.
                int totalW = nameW + (this.hasValue() ? 3 : 0) * valW;
                // The label is centred on the item and then pushed back inside 0–360; for example
                // nameW 60 and valW 10 give totalW 90, and at x 20 startX goes from −25 to 0.
                int startX = this.x - totalW / 2;
                if (startX < 0) {
                    startX = 0;
                }
                if (startX + totalW > 360) {
                    startX = 360 - totalW;
                }
                if (this.nameRow() >= 0) {
                    // 绘制道具名称
                    int nameH = nameStrip.getHeight() / 7;
                    // The label starts 40 px above the item's centre and climbs 3 px per label
                    // frame, so it is 97 px higher at frame 19.
                    Draw.drawRegion(nameStrip, startX, this.y - 3 * this.lifeTicks - 40, 0, this.nameRow() * nameH, nameW, nameH);
                    if (this.hasValue()) {
                        // 数字图中的第10格
                        Draw.drawRegion(valueFull, startX + nameW, this.y - 3 * this.lifeTicks - 40, valW * 10, 0, valW, dstH);
                        // 决定显示的数字: 根据道具类型使用不同的值
                        int value;
                        switch (this.type) {
                            case 3:
                                // Types 3 and 4 show 20% and 50% of the selected item's power; for
                                // example power 150 shows 30 or 75. The other types show 1.
                                value = GameplayScreen.game.getPower(GameplayScreen.game.getSelected()) * 20 / 100;
                                break;
                            case 4:
                                value = GameplayScreen.game.getPower(GameplayScreen.game.getSelected()) * 50 / 100;
                                break;
                            case 5:
                                value = 1;
                                break;
                            case 6:
                                value = 1;
                                break;
                            case 7:
                                value = 1;
                                break;
                            case 8:
                                value = 1;
                                break;
                            case 9:
                                value = 1;
                                break;
                            default:
                                value = -1;
                                break;
                        }
                        // The number starts one cell after the name, just past the fixed cell 10
                        // drawn before it.
                        GameScreen.drawNumber(valueFull, value, startX + nameW + valW, this.y - 3 * this.lifeTicks - 40, valW, 0, 1);
                    }
                }
            }
        }
        if (!this.collected) {
            switch (this.type) {
                case 2:
                    Audio.renderer.setFrame(438 + this.frame % 4);
                    Audio.renderer.draw(this.x, this.y, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 3:
                    // The outline is drawn on two frames out of every four, so it blinks on top of
                    // the always-drawn icon.
                    if (this.frame % 4 < 2) {
                        GameScreen.drawOutlinedSprite(GameEngine.imageCache, 20, this.x, this.y, 3, 2, 100, 1);
                    }
                    Draw.graphics.drawImage(getIcon(), this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
                    {
                        Image effFull = GameEngine.imageCache.getFrame(18, (byte) -1, 80);
                        int effFW = effFull.getWidth() / 4;
                        int effFH = effFull.getHeight();
                        // The effect strip has 4 cells and advances one cell every 2 frames, so
                        // one cycle takes 8 frames.
                        ImageDraw.drawRegion(effFull, this.x, this.y, effFW * (this.frame / 2 % 4), 0, effFW, effFH, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 4:
                    if (this.frame % 4 < 2) {
                        GameScreen.drawOutlinedSprite(GameEngine.imageCache, 19, this.x, this.y, 3, 2, 100, 1);
                    }
                    Draw.graphics.drawImage(getIcon(), this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
                    {
                        Image effFull = GameEngine.imageCache.getFrame(17, (byte) -1, 80);
                        int effFW = effFull.getWidth() / 4;
                        int effFH = effFull.getHeight();
                        ImageDraw.drawRegion(effFull, this.x, this.y, effFW * (this.frame / 2 % 4), 0, effFW, effFH, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 5:
                    // Type 5 alternates between its outline and its plain icon instead of layering
                    // them.
                    if (this.frame % 4 < 2) {
                        GameScreen.drawOutlinedSprite(GameEngine.imageCache, 21, this.x, this.y, 3, 2, 100, 1);
                    } else {
                        Draw.graphics.drawImage(getIcon(), this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 6:
                    // Renderer-drawn types loop through 4 consecutive frames starting at their
                    // base index.
                    Audio.renderer.setFrame(18 + this.frame % 4);
                    Audio.renderer.draw(this.x, this.y, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 7:
                    Audio.renderer.setFrame(193 + this.frame % 4);
                    Audio.renderer.draw(this.x, this.y, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 8:
                    Audio.renderer.setFrame(809 + this.frame % 4);
                    Audio.renderer.draw(this.x, this.y, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 9:
                    Draw.graphics.drawImage(getIcon(), this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
                    break;
            }
        }
    }
}
