/*
 * Moves and draws one unit on a 240x320 screen. update() drifts it along a fixed heading that
 * bounces off the side edges. Once it has moved 20 times and the player is within 200, it homes in
 * on the player with a step that grows on every update. On first contact with the player's
 * rectangle it calls PlayerState.onHit(type), then stops moving and stops drawing its sprite, and
 * render() shows a popup that rises for 20 on-screen ticks until dead is set. The static scale
 * fields are shared by all instances and by animateAll, and updateScale rewrites them right before
 * each popup sprite request.
 */
package game.unit;

import javax.microedition.lcdui.Image;

import app.engine.graphics.ImageTransform;
import app.sound.GameCanvas;
import app.Assets;
import app.MathUtil;
import st.screen.MissionScreen;
import st.state.PlayerState;
import st.state.ScoreState;

public final class Enemy {
    private int type;
    private int x, y;
    /**
     * Heading in degrees, fed to GameCanvas.sine and cosine, whose results are divided by 1024. It
     * starts at 20 or 160 and flips between those two on each side-edge bounce.
     */
    private int angle;
    private int frameCounter;
    /**
     * Set once the player touches this unit. After that there is no more movement, no collision
     * test and no sprite drawing.
     */
    private boolean hit;
    public boolean dead;
    /**
     * Set together with hit. While it is true and dead is false, deathTimer runs and render shows
     * the popup.
     */
    private boolean active;
    /**
     * Ticks since contact, counted only while on screen. Reaching 20 sets dead, and each tick
     * raises the popup by 3 pixels.
     */
    private int deathTimer;
    /**
     * Shared by every instance and written by updateScale just before each popup sprite lookup.
     */
    private static int scale, step, offset;

    static {
        // Item labels; this table is never read.
        String[] itemNames = {"\u80fd\u91cf", "\u751f\u547d", "\u5fc5\u6740", "\u5b50\u5f39\u7b49\u7ea7", "\u9632\u62a4\u7f69",
                "\u8d2f\u901a\u5f39", "\u52cb\u7ae0"};
    }

    /**
     * step is 100 / 4 = 25, and offset drops by 25 for every 5 ticks of timer: 0-4 gives 100, 5-9
     * gives 75, 10-14 gives 50, 15-19 gives 25, and 20 gives 0.
     */
    private static void updateScale(final int timer) {
        scale = 4;
        step = 100 / scale;
        offset = 100 - (timer / (20 / scale)) * step;
    }

    // Requests both label sprites at every scale step.
    public static void animateAll() {
        // offset changes only on every fifth i, so the loop covers the four offsets 100, 75, 50
        // and 25, five times each.
        for (int i = 0; i < 20; i++) {
            updateScale(i);
            Assets.sprites.getSprite(1, (byte) -1, offset);
            Assets.sprites.getSprite(0, (byte) -1, offset);
        }
    }

    /**
     * Step length while homing. It starts at 11 and is replaced by 8 + 4 * shots on the first
     * homing step.
     */
    private int radius = 11;
    /**
     * Number of homing steps taken so far; each one adds 4 to the next step length.
     */
    private int shots;
    private boolean aiming;

    /**
     * Counts updates in which the unit was on screen and not yet hit. Homing waits until this
     * reaches 20.
     */
    private int age;

    public Enemy(final int type, final int x, final int y) {
        this.type = type;
        this.x = x;
        this.y = y;
        // Picks one of two starting headings, 20 or 160, which the 180 - angle bounce maps onto
        // each other.
        if (GameCanvas.randomInt(1, 2) == 1) {
            angle = 20;
        } else {
            angle = 160;
        }
        // Clamps the centre so the 44x44 box fits the 240x320 screen: x ends in 22..218 and y in
        // 22..298. For example, x = 5 becomes 22 and x = 235 becomes 218.
        if (this.x - 22 < 0) {
            this.x = 22;
        }
        if (this.x + 22 > 240) {
            this.x = 218;
        }
        if (this.y - 22 < 0) {
            this.y = 22;
        }
        if (this.y + 22 > 320) {
            this.y = 298;
        }
    }

    public final void update() {
        frameCounter++;
        // Homing needs a distance under 200 and at least 20 earlier moving updates. It is
        // re-checked on every call, so leaving range puts the unit back to drifting.
        if (MathUtil.distance(x, y, PlayerState.x, PlayerState.y) < 200 && age >= 20) {
            aiming = true;
        } else {
            aiming = false;
        }

        // Off screen, only frameCounter advances: there is no popup timer, no collision test and
        // no movement.
        if (isOnScreen()) {
            if (active && !dead) {
                if (++deathTimer >= 20) {
                    dead = true;
                }
            }

            if (!hit) {
                // The hit box is the 44x44 box moved one 3-pixel drift step ahead along the
                // current heading. It is tested against the player's rectangle, which is centred
                // on PlayerState.x and y.
                if (MathUtil.rectsOverlap(x - 22 + 3 * GameCanvas.sine(angle) / 1024, y - 22 + 3
                        * GameCanvas.cosine(angle) / 1024, 44, 44, PlayerState.x - PlayerState.getWidth() / 2,
                        PlayerState.y - PlayerState.getHeight() / 2, PlayerState.getWidth(), PlayerState.getHeight())) {
                    hit = true;
                    active = true;
                    PlayerState.onHit(type);
                }
                int dx, dy;
                dx = dy = 0;
                if (aiming) {
                    // The homing step grows on every update, 8, 12, 16 and so on.
                    radius = 8 + 4 * shots;
                    shots++;

                    // Head straight for the player, faster on every step.
                    int px = PlayerState.x;
                    int py = PlayerState.y;
                    // This local angle hides the field, so homing never changes the drift heading
                    // that is used again once homing stops.
                    int angle = MathUtil.angleOf(x, y, px, py);
                    // angleOf can return a negative angle; adding 360 moves it into the positive
                    // range, so -90 becomes 270.
                    if (angle < 0) {
                        angle += 360;
                    }
                    dx = radius * GameCanvas.sine(angle) / 1024;
                    dy = radius * GameCanvas.cosine(angle) / 1024;

                } else {
                    // Near the left or right edge, the step is replaced by the distance to that
                    // edge's clamp value and the heading is mirrored to 180 - angle, so 20 becomes
                    // 160 and 160 becomes 20.
                    if (x - 22 + 3 * GameCanvas.sine(angle) / 1024 < 0) {
                        dx = x - 22;
                        angle = 180 - angle;
                    } else if (x + 22 + 3 * GameCanvas.sine(angle) / 1024 > 240) {
                        dx = x + 22 - 240;
                        angle = 180 - angle;
                    } else {
                        dx = 3 * GameCanvas.sine(angle) / 1024;
                    }
                    // Type 2 keeps its vertical step only while y is 270 or less. Past that its
                    // vertical step is 0, while horizontal drift and bouncing go on.
                    if (type != 2) {
                        dy = 3 * GameCanvas.cosine(angle) / 1024;
                    } else {
                        if (y > 270) {
                            aiming = true;
                        } else {
                            dy = 3 * GameCanvas.cosine(angle) / 1024;
                        }
                    }
                }

                x += dx;
                y += dy;

                age++;
            }
        }
    }

    /**
     * Passes the same 44x44 box around the centre, together with the 240x320 screen rectangle, to
     * MathUtil.rectsOverlap.
     */
    public final boolean isOnScreen() {
        return MathUtil.rectsOverlap(x - 22, y - 22, 44, 44, 0, 0, 240, 320);
    }

    /**
     * Row of the 7-row popup body sheet for each type. It returns -1 for types without a popup,
     * which makes render skip the popup entirely.
     */
    private int getFrameIndex() {
        switch (type) {
            case 3:
                return 1;
            case 4:
                return 1;
            case 5:
                return 6;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                return 4;
            case 9:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * For types 3 to 7 the popup adds a shield cell and a number after the body; types 8, 9 and
     * all others get the body only.
     */
    private boolean hasShield() {
        switch (type) {
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return false;
            case 9:
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns the still image for types 3, 4, 5 and 9, the only types that render draws with this
     * method; every other type gets null.
     */
    private Image getImage() {
        switch (type) {
            case 3:
                return Assets.sprites.getImage(19);
            case 4:
                return Assets.sprites.getImage(18);
            case 5:
                return Assets.sprites.getImage(20);
            case 9:
                return Assets.sprites.getImage(21);
            default:
        }
        return null;
    }

    public final void render() {
        // The popup is shown only between contact and dead, which is 20 on-screen ticks.
        if (active && !dead) {
            // Sets the shared offset from deathTimer, so the popup sprites are fetched at the step
            // that matches the elapsed ticks.
            updateScale(deathTimer);

            Image frame = Assets.sprites.getSprite(1, (byte) -1, offset);
            int bodyWidth = frame.getWidth();
            // The body sheet is split into 7 rows and the shield sheet into 12 cells; one row and
            // one cell are the drawing units used below.
            int bodyHeight = frame.getHeight() / 7;

            Image shield = Assets.sprites.getSprite(0, (byte) -1, offset);
            int shieldWidth = shield.getWidth() / 12;
            int shieldHeight = shield.getHeight();

            // With a shield, the popup is as wide as the body plus three shield cells.
            int totalWidth = bodyWidth + shieldWidth * (hasShield() ? 3 : 0);

            // Centres the popup on x and then clamps it to the 240-pixel width. For example, a
            // 60-wide popup at x = 10 gives drawX -20, which is clamped to 0.
            int drawX = x - totalWidth / 2;
            if (drawX < 0) {
                drawX = 0;
            }
            if (drawX + totalWidth > 240) {
                drawX = 240 - totalWidth;
            }

            if (getFrameIndex() >= 0) {
                // Drawn 40 pixels above the unit and raised 3 pixels per tick, so at deathTimer 10
                // the top is at y - 70.
                GameCanvas.drawImageClipped(frame, drawX, y - 3 * deathTimer - 40, 0, getFrameIndex() * bodyHeight,
                        bodyWidth, bodyHeight);

                if (hasShield()) {
                    // Draws shield cell 10 right after the body, then the number in the next cell.
                    GameCanvas.drawImageClipped(shield, drawX + bodyWidth, y - 3 * deathTimer - 40, shieldWidth * 10, 0,
                            shieldWidth, shieldHeight);

                    int hpVal;
                    switch (type) {
                        case 3:
                            // Types 3 and 4 show a share of the current boss level's score: if
                            // scoreFor returns 300, they show 60 and 150. The other shield types
                            // show 1.
                            hpVal = ScoreState.scoreFor(ScoreState.getBossLevel()) * 20 / 100;
                            break;
                        case 4:
                            hpVal = ScoreState.scoreFor(ScoreState.getBossLevel()) * 50 / 100;
                            break;
                        case 5:
                            hpVal = 1;
                            break;
                        case 6:
                            hpVal = 1;
                            break;
                        case 7:
                            hpVal = 1;
                            break;
                        case 8:
                            hpVal = 1;
                            break;
                        case 9:
                            hpVal = 1;
                            break;
                        default:
                            hpVal = -1;
                    }
                    MissionScreen.drawNumber(shield, hpVal, drawX + bodyWidth + shieldWidth, y - 3 * deathTimer - 40,
                            shieldWidth, 0, 1);
                }
            }
        }

        // After contact the unit's own sprite is no longer drawn; only the popup above may still
        // appear.
        if (hit) {
            return;
        }

        switch (type) {
            case 2:
                // Sprite-sheet types cycle through four frames from a per-type base, one frame per
                // update.
                World.GameScreen.setFrame(438 + frameCounter % 4);
                World.GameScreen.draw(x, y, 3, 0);
                break;

            case 3: {
                // The flash is drawn on the first two of every four frames, then the image, then
                // one of four columns of an overlay sheet. The column advances every second frame,
                // so frameCounter 5 gives column 2.
                if (frameCounter % 4 < 2) {
                    MissionScreen.drawFlash(Assets.sprites, 19, x, y, 3, 2, 100, 1);
                }
                GameCanvas.graphics.drawImage(getImage(), x, y, 3);

                Image sheet = Assets.sprites.getSprite(17, (byte) -1, 80);
                ImageTransform.drawRegion(sheet, x, y, sheet.getWidth() / 4 * (frameCounter / 2 % 4), 0, sheet.getWidth()
                        / 4, sheet.getHeight(), 3);
                break;
            }

            case 4: {
                if (frameCounter % 4 < 2) {
                    MissionScreen.drawFlash(Assets.sprites, 18, x, y, 3, 2, 100, 1);
                }
                GameCanvas.graphics.drawImage(getImage(), x, y, 3);

                Image sheet = Assets.sprites.getSprite(16, (byte) -1, 80);
                ImageTransform.drawRegion(sheet, x, y, sheet.getWidth() / 4 * (frameCounter / 2 % 4), 0, sheet.getWidth()
                        / 4, sheet.getHeight(), 3);
                break;
            }

            case 5:
                // Type 5 switches every two frames between the flash and the plain image, instead
                // of drawing one over the other.
                if (frameCounter % 4 < 2) {
                    MissionScreen.drawFlash(Assets.sprites, 20, x, y, 3, 2, 100, 1);
                } else {
                    GameCanvas.graphics.drawImage(getImage(), x, y, 3);
                }
                break;

            case 6:
                World.GameScreen.setFrame(18 + frameCounter % 4);
                World.GameScreen.draw(x, y, 3, 0);
                break;

            case 7:
                World.GameScreen.setFrame(193 + frameCounter % 4);
                World.GameScreen.draw(x, y, 3, 0);
                break;

            case 8:
                World.GameScreen.setFrame(809 + frameCounter % 4);
                World.GameScreen.draw(x, y, 3, 0);
                break;

            case 9:
                GameCanvas.graphics.drawImage(getImage(), x, y, 3);
                break;

            default:
        }
    }
}
