/*
 * Models one projectile or effect that moves each tick, probes for collisions against enemies or
 * the player, draws itself, and reports when it can be removed. Type values 0..63 draw frames of
 * Flags image group 8, while values 100 and up draw frames through the shared Audio.renderer.
 * Types 50..52, 54..56 and 60 are beams pinned to the owner's origin rather than free movers.
 * move, updateSpawn and attackNearby advance state and render draws it. isExpired turns true once
 * the unit has finished, or has stayed off screen for more than 20 move calls. Mode 1 units home
 * on Music.actors and keep a short trail of past positions, which render draws as tapered coloured
 * bands.
 */
package game.unit;

import app.ui.Draw;
import lib.mobile.draw.ImageDraw;
import lib.mobile.gfx.Flags;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.GameplayScreen;
import game.GameEngine;
import app.MathUtil;
import app.medal.GameScreen;
import sprite.Audio;
import sprite.Music;

/**
 * Instances share static state: barImage, checkCount and the tuning values sentinel and turnRate
 * apply to every unit at once.
 */
public final class Unit {


    /**
     * Transform codes cycled by frame % 4 to spin a sprite a quarter turn per drawn frame; 0, 5, 3
     * and 6 are the MIDP Sprite codes for no turn and rotations of 90, 180 and 270 degrees.
     */
    public static final int[] spinTransforms = new int[]{0, 5, 3, 6};
    /**
     * One cap image shared by every unit; drawStatusBar overwrites it on each call, so it only
     * holds whatever the last beam drew.
     */
    private static Image barImage;
    /**
     * A speed equal to this value makes move drift the unit by GameplayScreen.scrollSpeed instead
     * of steering it.
     */
    public static int sentinel = 999;
    /**
     * Unit that fired this one; its state picks the team in attackNearby, getPhase and
     * getHitValue, and its origin anchors beams.
     */
    public Audio owner;
    /**
     * Countdown set to 10 in the constructor; updateSpawn decrements it for types 111 and 114 and
     * bursts when it reaches zero.
     */
    private int timer;
    /**
     * Homing target; once set it is never cleared, so after losing it the unit aims upward instead
     * of scanning again.
     */
    private Audio target;
    private GameplayScreen playScreen;
    /**
     * Trail of recent positions, rebuilt by move in mode 1 and drawn by render while it holds two
     * or more points.
     */
    private int[] pathY;
    /**
     * Aim point for mode 1 this tick; it defaults to straight above the unit at y -80 when nothing
     * is tracked.
     */
    private int targetY;
    private int targetX;
    /**
     * Consecutive move calls that ended off screen; any on-screen tick resets it, and isExpired
     * fires once it passes 20.
     */
    private int offScreenTicks;
    private int[] pathX;
    private int pathStep;
    /**
     * Direction in degrees; homing keeps it in 0..359, the range getDirectionIndex and
     * getTiltIndex need to return a non-negative code.
     */
    private int heading;
    private int type;
    /**
     * Beam anchor: 1 and 3 place the beam left and right of Audio.formationX, 2 raises it, and
     * other values leave the owner origin unchanged.
     */
    private int side;
    /**
     * Set on impact or burst; move then only counts finishedTicks, and render stops drawing once
     * that count exceeds 1.
     */
    private boolean finished;
    /**
     * Counts frames actually drawn (off-screen units skip it) and drives every alternating,
     * spinning or animated sprite.
     */
    private int frame;
    /**
     * Size caches filled lazily; zero means not measured yet, and fixed types remeasure on every
     * call because their height follows owner.originY.
     */
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Movement kind: 0 and 2 fly straight, 1 homes and keeps a trail, and any other value makes
     * move skip motion entirely.
     */
    private int mode;
    private int posX;
    /**
     * Damage dealt only when the owner is on team 1; other teams read Audio.hitDamages instead.
     */
    private int attackPower;
    private int speed;
    private int posY;
    private int finishedTicks;
    /**
     * Makes the nearest-actor scan run at most once, on the first homing tick that sees any actors
     * at all.
     */
    private boolean targetSearched;
    /**
     * Running count of collision probes across all units; attackNearby increments it and never
     * resets it.
     */
    public static int checkCount;
    /**
     * Largest heading change, in degrees, a homing unit can make per move call.
     */
    private static int turnRate = 60;

    /**
     * Stores the launch values; the switch has only a default branch, so every type runs the same
     * setup, and playScreen is always null at this point, so it is taken from GameEngine.world.
     */
    public Unit(Audio owner, int modeValue, int typeValue, int posX, int posY, int speed, int heading, int power) {
        this.attackPower = power;
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;

        switch (this.type = typeValue) {
            default:
                this.mode = modeValue;
                this.speed = speed;
                this.heading = heading;

                if (this.playScreen == null) {
                    this.playScreen = GameEngine.world;
                }

                timer = 10;
        }
    }


    /**
     * For team 1 the phase is the unit's mode; other teams look it up by type - 100, so their
     * units need type values of 100 or more. attackNearby lets phase 2 pass through targets
     * without finishing.
     */
    private int getPhase() {
        return Audio.teamOf(this.owner.state) == 1 ? mode : Audio.hitModes[this.type - 100];
    }

    /**
     * Damage passed to hit: team 1 uses attackPower, other teams index Audio.hitDamages by type -
     * 100.
     */
    private int getHitValue() {
        return Audio.teamOf(owner.state) != 1 ? Audio.hitDamages[this.type - 100] : this.attackPower;
    }

    /**
     * Measures the unit for collision and on-screen tests. Image types read the getImage frame,
     * doubling the width for some shapes and halving it for two-frame strips. Beams report
     * owner.originY as their height, so a box from y 0 reaches down to the owner. Renderer types
     * set the renderer frame first and read its size. Example: type 31 folds to 24 and reports
     * twice its image width.
     */
    private int measureSize(boolean wantWidth) {
        int composite;
        int direction = 0;

        if (this.type >= 0 && this.type <= 63) {
            if (this.type >= 22 && this.type <= 35) {
                // Types 29..35 fold onto 22..28 by subtracting 7, so both halves share one case
                // list.
                switch (this.type >= 29 ? composite = this.type - 7 : this.type) {
                    case 22:
                    case 24:
                    case 26:
                    case 28:
                        if (wantWidth) {
                            return (this.getImage().getWidth() << 1);
                        }
                        return (this.getImage().getHeight());
                }
            }

            if (this.type >= 36 && this.type <= 49) {
                switch (this.type >= 43 ? composite = this.type - 7 : this.type) {
                    case 36:
                    case 37:
                    case 38:
                        if (wantWidth) {
                            return (this.getImage().getWidth() << 1);
                        }
                        return (this.getImage().getHeight());
                }
            }

            if (this.type >= 50 && this.type <= 57) {
                // Types 54..57 fold by the group size of 4 onto 50..53; for 50..52 the width is
                // half the strip and the height reaches up to the owner.
                switch (this.type >= 54 ? composite = this.type - getGroupSize(this.type) : this.type) {
                    case 52:
                    case 50:
                    case 51:
                        if (wantWidth) {
                            return (this.getImage().getWidth() / 2);
                        }
                        // An owner at y 500 gives a 500 pixel tall beam, matching the column
                        // attackNearby tests from the top of the screen.
                        return (this.owner.originY);
                    default:
                        break;
                }
            }

            // Type 59 is a two-frame strip, so one frame is half the image wide; its height falls
            // through to the full image height below.
            if (this.type == 59 && wantWidth) {
                return (this.getImage().getWidth() / 2);
            }

            switch (this.type) {
                case 60:
                    if (wantWidth) {
                        return (this.getImage().getWidth() / 2);
                    }
                    return (this.owner.originY);
                // Type 61 halves only the width; the break lets its height come from the full
                // image height below.
                case 61:
                    if (wantWidth) {
                        return (this.getImage().getWidth() / 2);
                    }
                    break;
            }

            if (wantWidth) {
                return (this.getImage().getWidth());
            }

            return (this.getImage().getHeight());
        }

        // Type values from 100 up: measures the renderer frame that render would show, without
        // render's per-frame animation offset.
        switch (this.type) {
            case 100:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 101:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 102:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 103:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 104:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 105:
                // Same tilt step as render uses for 105, so the measured frame matches the drawn
                // pose.
                Audio.renderer.setFrame(getPhaseBase() + 2 * getTiltIndex());
                direction = getDirectionIndex();
                break;
            case 106:
                Audio.renderer.setFrame(getPhaseBase() + 1 * getTiltIndex());
                direction = getDirectionIndex();
                break;
            case 107:
                Audio.renderer.setFrame(getPhaseBase());
                direction = getDirectionIndex();
                break;
            case 108:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 109:
                Audio.renderer.setFrame(getPhaseBase());
                direction = getDirectionIndex();
                break;
            case 110:
                Audio.renderer.setFrame(getPhaseBase());
                direction = getDirectionIndex();
                break;
            case 111:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 112:
                Audio.renderer.setFrame(getPhaseBase());
                direction = getDirectionIndex();
                break;
            case 113:
                Audio.renderer.setFrame(getPhaseBase());
                direction = getDirectionIndex();
                break;
            case 114:
                Audio.renderer.setFrame(getPhaseBase());
                break;
            case 115:
                Audio.renderer.setFrame(getPhaseBase());
                direction = getDirectionIndex();
                break;
            case 116:
                Audio.renderer.setFrame(getPhaseBase());
                break;
        }

        // Directions 4..7 are drawn rotated, so width and height swap
        if (wantWidth) {
            switch (direction) {
                case 4:
                case 5:
                case 6:
                case 7:
                    return (Audio.renderer.getHeight());
            }

            return (Audio.renderer.getWidth());
        }

        switch (direction) {
            case 4:
            case 5:
            case 6:
            case 7:
                return (Audio.renderer.getWidth());

            default:
                return (Audio.renderer.getHeight());
        }
    }

    /**
     * Renderer frame number for each type 100..116; type 100 alternates between two frames by
     * frame parity, and any other type gets -1.
     */
    private int getPhaseBase() {
        switch (this.type) {
            case 100:
                return 846 + frame % 2;
            case 101:
                return (848);
            case 102:
                return (829);
            case 103:
                return (855);
            case 104:
                return (838);
            case 105:
                return (849);
            case 106:
                return (826);
            case 107:
                return (837);
            case 108:
                return (834);
            case 109:
                return (832);
            case 110:
                return (830);
            case 111:
                return (823);
            case 112:
                return (824);
            case 113:
                return (841);
            case 114:
                return (844);
            case 115:
                return (839);
            case 116:
                return (845);
        }

        return (-1);
    }

    /**
     * Example: a type 0 unit measures once and reuses the value, while a type 60 beam remeasures
     * on each call so its height tracks the owner. A measured size of 0 is also remeasured every
     * time.
     */
    private int getWidth() {
        if (this.cachedWidth == 0 || this.isFixedType()) {
            this.cachedWidth = this.measureSize(true);
        }

        return (this.cachedWidth);
    }

    private int getHeight() {
        if (this.cachedHeight == 0 || this.isFixedType()) {
            this.cachedHeight = this.measureSize(false);
        }

        return (this.cachedHeight);
    }

    /**
     * Count of distinct looks in each type range, used to fold the second half of a range onto the
     * first: 43 - 7 = 36 and 54 - 4 = 50. Values outside 0..57 return -1.
     */
    private static int getGroupSize(int typeValue) {
        if (typeValue >= 0 && typeValue <= 7) {
            return 4;
        }

        if (typeValue >= 8 && typeValue <= 21) {
            return 7;
        }

        if (typeValue >= 22 && typeValue <= 35) {
            return 7;
        }

        if (typeValue >= 36 && typeValue <= 49) {
            return 7;
        }

        if (typeValue >= 50 && typeValue <= 57) {
            return 4;
        }

        return (-1);
    }

    /**
     * Maps type values below 100 to a frame of Flags image group 8; values 64..99 and 100 up
     * return null, since renderer types draw through Audio.renderer.
     */
    private Image getImage() {
        int localOffset;
        int frameIndex;
        int tilt;

        if (this.type < 100) {
            if (this.type >= 0 && this.type <= 7) {
                frameIndex = this.type;
                // Types 0..7 map straight onto frames 0..7.
                return (Flags.getGroup(8).getFrame(frameIndex + 0, (byte) -1, 50));
            }

            if (this.type >= 8 && this.type <= 21) {
                frameIndex = this.type - 8;
                // Types 8..21 map onto frames 43..56.
                return (Flags.getGroup(8).getFrame(frameIndex + 43, (byte) -1, 50));
            }

            if (this.type >= 22 && this.type <= 35) {
                // Types 29..35 reuse the 22..28 cases but read frames 13 further on; type 30
                // becomes case 23 and reads frames 71..73.
                localOffset = this.type >= 29 ? 13 : 0;

                switch (this.type >= 29 ? frameIndex = this.type - getGroupSize(this.type) : this.type) {
                    case 22:
                        return (Flags.getGroup(8).getFrame(57 + localOffset, (byte) -1, 50));
                    case 23:
                        // Picks one of three frames by how far heading is from 270: under 5
                        // degrees, under 20, or more. Heading 280 gives 10 and the middle frame.
                        tilt = this.heading - 270;

                        if (Math.abs(tilt) < 5) {
                            return (Flags.getGroup(8).getFrame(58 + localOffset, (byte) -1, 50));
                        }

                        if (Math.abs(tilt) < 20) {
                            return (Flags.getGroup(8).getFrame(59 + localOffset, (byte) -1, 50));
                        }

                        return (Flags.getGroup(8).getFrame(60 + localOffset, (byte) -1, 50));
                    case 24:
                        return (Flags.getGroup(8).getFrame(61 + localOffset, (byte) -1, 50));
                    case 25:
                        tilt = this.heading - 270;

                        if (Math.abs(tilt) < 5) {
                            return (Flags.getGroup(8).getFrame(62 + localOffset, (byte) -1, 50));
                        }

                        if (Math.abs(tilt) < 20) {
                            return (Flags.getGroup(8).getFrame(63 + localOffset, (byte) -1, 50));
                        }

                        return (Flags.getGroup(8).getFrame(64 + localOffset, (byte) -1, 50));
                    case 26:
                        return (Flags.getGroup(8).getFrame(65 + localOffset, (byte) -1, 50));
                    case 27:
                        tilt = this.heading - 270;

                        if (Math.abs(tilt) < 5) {
                            return (Flags.getGroup(8).getFrame(66 + localOffset, (byte) -1, 50));
                        }

                        if (Math.abs(tilt) < 20) {
                            return (Flags.getGroup(8).getFrame(67 + localOffset, (byte) -1, 50));
                        }

                        return (Flags.getGroup(8).getFrame(68 + localOffset, (byte) -1, 50));
                    case 28:
                        return (Flags.getGroup(8).getFrame(69 + localOffset, (byte) -1, 50));
                }
            }

            if (this.type >= 36 && this.type <= 49) {
                // frameIndex comes from the unfolded type, so 36..49 read frames 8..21; the folded
                // case only decides whether getFrame or plain get is used. Type 45 folds to 38 and
                // reads frame 17 through getFrame.
                frameIndex = this.type - 36;

                switch (this.type >= 43 ? this.type - getGroupSize(this.type) : this.type) {
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        return (Flags.getGroup(8).getFrame(frameIndex + 8, (byte) -1, 50));
                    default:
                        return (Flags.getGroup(8).get(frameIndex + 8));
                }
            }

            if (this.type >= 50 && this.type <= 57) {
                // Types 50..53 read frames 29..32 and 54..57 read frames 36..39; type 55 gives 55
                // - 47 + 29 = 37.
                return (Flags.getGroup(8).getFrame((this.type < 54 ? this.type - 50 : this.type - 47) + 29, (byte) -1, 50));
            }

            switch (this.type) {
                case 58:
                    return (Flags.getGroup(8).get(27));
                case 59:
                    return (Flags.getGroup(8).getFrame(28, (byte) -1, 50));
            }

            if (this.type >= 60 && this.type <= 63) {
                frameIndex = this.type - 60;
                // Types 60..63 read frames 23..26; the last argument is 100 for 60 and 61 and 50
                // for the others.
                return (Flags.getGroup(8).getFrame(frameIndex + 23, (byte) -1, frameIndex < 2 ? 100 : 50));
            }
        }

        return (null);
    }

    /**
     * Draws the homing trail first, then the unit body at posX, posY. The body is skipped once a
     * finished unit has aged more than one tick and been drawn more than once. It is also skipped
     * for any unit off screen, and in that case frame does not advance.
     */
    public final void render() {
        int angle;

        // The trail is drawn only in mode 1 with at least two recorded points; segments between
        // repeated points are skipped.
        if (this.mode == 1 && this.pathY != null && this.pathY.length > 1) {
            for (int i = 0; i < this.pathY.length - 1; ++i) {
                if (this.pathX[i] == this.pathX[i + 1] && this.pathY[i] == this.pathY[i + 1]) {
                    continue;
                }

                // A segment is steep when its angle lies strictly between 45 and 135 or between
                // 225 and 315 degrees; steep segments widen one pixel left and right, others one
                // pixel up and down.
                boolean steep = (angle = MathUtil.angleOf(this.pathX[i], this.pathY[i], this.pathX[i + 1],
                        this.pathY[i + 1])) > 45 && angle < 135 || angle > 225 && angle < 315;

                // The first segment is a single triangle tapering to a point at pathX[0],
                // pathY[0]; every later segment is two triangles forming a band about two pixels
                // wide.
                if (i == 0) {
                    if (steep) {
                        GameScreen.fillTriangle(this.pathX[i], this.pathY[i], this.pathX[i + 1] - 1,
                                this.pathY[i + 1], this.pathX[i + 1] + 1, this.pathY[i + 1], this.getColorFor(i));
                    } else {
                        GameScreen.fillTriangle(this.pathX[i], this.pathY[i], this.pathX[i + 1],
                                this.pathY[i + 1] - 1, this.pathX[i + 1], this.pathY[i + 1] + 1, this.getColorFor(i));
                    }
                } else if (steep) {
                    GameScreen.fillTriangle(this.pathX[i] - 1, this.pathY[i], this.pathX[i] + 1,
                            this.pathY[i], this.pathX[i + 1] - 1, this.pathY[i + 1], this.getColorFor(i));
                    GameScreen.fillTriangle(this.pathX[i + 1] - 1, this.pathY[i + 1], this.pathX[i + 1] + 1,
                            this.pathY[i + 1], this.pathX[i] + 1, this.pathY[i], this.getColorFor(i));
                } else {
                    GameScreen.fillTriangle(this.pathX[i], this.pathY[i] - 1, this.pathX[i], this.pathY[i] + 1,
                            this.pathX[i + 1], this.pathY[i + 1] - 1, this.getColorFor(i));
                    GameScreen.fillTriangle(this.pathX[i + 1], this.pathY[i + 1] - 1, this.pathX[i + 1],
                            this.pathY[i + 1] + 1, this.pathX[i], this.pathY[i] + 1, this.getColorFor(i));
                }
            }
        }

        // A finished unit stays visible for the tick it finished and the next, and longer if it
        // has not yet been drawn twice.
        if (this.finished && this.finishedTicks > 1 && this.frame > 1) {
            return;
        }

        if (!this.isOnScreen()) {
            return;
        }

        // Advanced only for drawn frames, so animation parity and spin continue from where they
        // stopped.
        ++this.frame;

        if (this.type < 100) {
            if (this.type >= 0 && this.type <= 7) {
                Draw.graphics.drawImage(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
            }

            if (this.type >= 8 && this.type <= 21) {
                this.getImage();
                Draw.drawTransformed(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER,
                        this.heading < 270 ? 2 : 0);
            }

            if (this.type >= 22 && this.type <= 35) {
                // Same folding as getImage: types 29..35 act as 22..28, so even cases draw as
                // badges and odd ones as images flipped by heading.
                switch (this.type >= 29 ? angle = this.type - 7 : this.type) {
                    case 22:
                        GameScreen.drawBadge(this.getImage(), this.posX, this.posY, 0);
                        break;
                    case 23:
                        Draw.drawTransformed(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.heading < 270 ? 2 : 0);
                        break;
                    case 24:
                        GameScreen.drawBadge(this.getImage(), this.posX, this.posY, 0);
                        break;
                    case 25:
                        Draw.drawTransformed(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.heading < 270 ? 2 : 0);
                        break;
                    case 26:
                        GameScreen.drawBadge(this.getImage(), this.posX, this.posY, 0);
                        break;
                    case 27:
                        Draw.drawTransformed(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.heading < 270 ? 2 : 0);
                        break;
                    case 28:
                        GameScreen.drawBadge(this.getImage(), this.posX, this.posY, 0);
                        break;
                }
            }

            if (this.type >= 36 && this.type <= 49) {
                // After folding, types 40..42 and 47..49 hit the default and spin a quarter turn
                // on each drawn frame; 39 and 46 draw plainly.
                switch (this.type >= 43 ? angle = this.type - getGroupSize(this.type) : this.type) {
                    case 36:
                    case 37:
                    case 38:
                        GameScreen.drawBadge(this.getImage(), this.posX, this.posY, 0);
                        break;
                    case 39:
                        Draw.graphics.drawImage(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    default:
                        Draw.drawTransformed(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, spinTransforms[this.frame % 4]);
                        break;
                }
            }

            // Beams 50..52 and 54..56 go through drawStatusBar; 53 and 57 are drawn as plain
            // centred images.
            if (this.type >= 50 && this.type <= 57) {
                switch (this.type >= 54 ? angle = this.type - getGroupSize(this.type) : this.type) {
                    case 50:
                    case 51:
                    case 52:
                        this.drawStatusBar();
                        break;
                    case 53:
                        Draw.graphics.drawImage(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    default:
                        break;
                }
            }

            switch (this.type) {
                case 58:
                    // Type 58 adds group 6 image 38 just below its centre, flipped on alternate
                    // frames, beneath the main image.
                    Draw.drawTransformed(Flags.getGroup(6).get(38), this.posX, this.posY + 5, Graphics.TOP | Graphics.HCENTER,
                            this.frame % 2 == 0 ? 0 : 2);
                    Draw.graphics.drawImage(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 59:
                    // Shows one half of the two-frame strip, switching halves by frame parity;
                    // getWidth is half the image, so the region is centred on posX.
                    Draw.drawRegion(this.getImage(), this.posX - this.getWidth() / 2,
                            this.posY - this.getHeight() / 2,
                            this.getImage().getWidth() / 2 * (this.frame % 2), 0,
                            this.getImage().getWidth() / 2, this.getImage().getHeight());
            }

            switch (this.type) {
                case 60:
                    this.drawStatusBar();
                    return;
                case 61:
                    Draw.drawRegion(this.getImage(), this.posX - this.getWidth() / 2,
                            this.posY - this.getHeight() / 2,
                            this.getImage().getWidth() / 2 * (this.frame % 2), 0,
                            this.getImage().getWidth() / 2, this.getImage().getHeight());
                    return;
                case 62:
                    // Drawn 5 pixels below posY.
                    Draw.graphics.drawImage(this.getImage(), this.posX, this.posY + 5, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                case 63:
                    Draw.drawTransformed(this.getImage(), this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.heading < 270 ? 2 : 0);
                    break;
            }
        } else if (this.type >= 100) {

            // Renderer types set a frame and then draw with a transform: spinning types use
            // spinTransforms, directional ones use getDirectionIndex, and frame % 2 or % 3 adds
            // animation frames.
            switch (this.type) {
                case 100:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 101:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 102:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 103:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, spinTransforms[this.frame % 4]);
                    break;
                case 104:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, spinTransforms[this.frame % 4]);
                    break;
                case 105:
                    // Tilt steps are two frames apart so the frame % 2 animation fits between
                    // them; heading 30 gives tilt 2 and frame base + 4 or base + 5.
                    Audio.renderer.setFrame((this.getPhaseBase() + 2 * this.getTiltIndex()) + this.frame % 2);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 106:
                    // frame % 1 is always 0, so type 106 has a single frame per tilt step.
                    Audio.renderer.setFrame(this.getPhaseBase() + 1 * this.getTiltIndex() + this.frame % 1);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 107:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 108:
                    Audio.renderer.setFrame(this.getPhaseBase() + this.frame % 3);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, 0);
                    break;
                case 109:
                    Audio.renderer.setFrame(this.getPhaseBase() + this.frame % 2);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 110:
                    Audio.renderer.setFrame(this.getPhaseBase() + this.frame % 2);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 111:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, spinTransforms[this.frame % 4]);
                    break;
                case 112:
                    Audio.renderer.setFrame(this.getPhaseBase() + this.frame % 2);
                    Audio.renderer.draw(posX, posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 113:
                    Audio.renderer.setFrame(this.getPhaseBase() + this.frame % 3);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 114:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, spinTransforms[this.frame % 4]);
                    break;
                case 115:
                    Audio.renderer.setFrame(this.getPhaseBase() + this.frame % 2);
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, this.getDirectionIndex());
                    break;
                case 116:
                    Audio.renderer.setFrame(this.getPhaseBase());
                    Audio.renderer.draw(this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER, spinTransforms[this.frame % 4]);
                    break;
            }
        }
    }

    /**
     * Turns heading into the transform code given to the renderer: exact 0, 90, 180 and 270 give
     * 6, 0, 5 and 3, and the quadrants between give 0, 2, 3 and 1. Heading 45 gives 0 and 300
     * gives 1; a heading outside 0..359 gives -1. measureSize swaps width and height for codes 4
     * to 7.
     */
    private int getDirectionIndex() {
        if (this.heading == 0) {
            return (6);
        }

        if (this.heading == 90) {
            return (0);
        }

        if (this.heading == 180) {
            return (5);
        }

        if (this.heading == 270) {
            return (3);
        }

        if (this.heading < 90) {
            return (0);
        }

        if (this.heading < 180) {
            return (2);
        }

        if (this.heading < 270) {
            return (3);
        }

        if (this.heading < 360) {
            return (1);
        }

        return (-1);
    }

    /**
     * Picks a lean step for renderer frames: 0 on multiples of 90, 1 within 35 degrees of 90 or
     * 270, and 2 nearer 0 or 180. Heading 100 gives 1 and heading 30 gives 2; a non-multiple of 90
     * outside 0..359 gives -1.
     */
    private int getTiltIndex() {
        if (this.heading % 90 == 0) {
            return (0);
        }

        if (this.heading > 0 && this.heading <= 55) {
            return (2);
        }

        if (this.heading > 55 && this.heading < 90) {
            return (1);
        }

        if (this.heading > 90 && this.heading <= 125) {
            return (1);
        }

        if (this.heading > 125 && this.heading < 180) {
            return (2);
        }

        if (this.heading > 180 && this.heading <= 235) {
            return (2);
        }

        if (this.heading > 235 && this.heading < 270) {
            return (1);
        }

        if (this.heading > 270 && this.heading <= 305) {
            return (1);
        }

        if (this.heading > 305 && this.heading < 360) {
            return (2);
        }

        return (-1);
    }

    /**
     * Draws a beam anchored at the owner: a cap made of two halves, then a column of tiles stacked
     * upward from the anchor. The tile count is getHeight() / tile height + 2, so with the height
     * equal to owner.originY the column passes the top of the screen. An owner at y 600 with 20
     * pixel tiles draws 32 tiles.
     */
    private void drawStatusBar() {
        int barIndex;
        // Cap index: 50..53 give 0..3 and 54 up give 7 up, read from group 8 at index + 33; type
        // 60 always uses image 34.
        if (this.type >= 54) {
            barIndex = this.type - 54 + 7;
        } else {
            barIndex = this.type - 50;
        }

        if (this.type == 60) {
            barImage = Flags.getGroup(8).get(34);
        } else {
            barImage = Flags.getGroup(8).get(barIndex + 33);
        }

        int imgWidth;
        int imgHeight;
        int offset;

        if (barImage != null) {
            imgWidth = barImage.getWidth();
            imgHeight = barImage.getHeight();

            // Gap between the owner origin and the cap: 2 normally, 11 for side 2 in view mode 2,
            // and 30 for type 60.
            offset = 2;
            if (this.side == 2 && Audio.viewMode == 2) {
                offset = 11;
            }
            if (this.type == 60) {
                offset = 30;
            }

            Draw.drawRegion(barImage, this.owner.originX + this.getOffsetX(),
                    this.owner.originY + offset + this.getOffsetY(),
                    imgWidth / 2 * (this.frame % 2), 0, imgWidth / 2, imgHeight);
            // Draws the same half again, ending at the anchor, with transform 2 (the MIDP mirror
            // code), so the cap sits evenly on both sides of the anchor.
            ImageDraw.drawRegion(barImage, this.owner.originX + this.getOffsetX() - imgWidth / 2,
                    this.owner.originY + offset + this.getOffsetY(), imgWidth / 2 * (this.frame % 2), 0,
                    imgWidth / 2, imgHeight, Graphics.TOP | Graphics.LEFT, 2);
        }

        if (this.type == 60) {
            // Type 60 tiles all switch strip halves by frame parity, so the whole column
            // alternates together.
            for (int i = 0; i < this.getHeight() / this.getImage().getHeight() + 2; ++i) {
                imgWidth = this.getImage().getWidth();
                imgHeight = this.getImage().getHeight();
                // Tiles are half the image wide, so subtracting a quarter of the width centres
                // each one on the anchor.
                Draw.drawRegion(this.getImage(), this.owner.originX + this.getOffsetX() - imgWidth / 2 / 2,
                        this.owner.originY + this.getOffsetY() - imgHeight * i,
                        imgWidth / 2 * (this.frame % 2), 0, imgWidth / 2, imgHeight);
            }
        } else {
            for (int i = 0; i < this.getHeight() / this.getImage().getHeight() + 2; ++i) {
                imgWidth = this.getImage().getWidth();
                imgHeight = this.getImage().getHeight();

                // Other beams use the left half for the bottom tile and the right half for every
                // tile above it.
                if (i == 0) {
                    Draw.drawRegion(this.getImage(), this.owner.originX + this.getOffsetX() - imgWidth / 2 / 2,
                            this.owner.originY + this.getOffsetY() - imgHeight * i,
                            0, 0, imgWidth / 2, imgHeight);
                } else {
                    Draw.drawRegion(this.getImage(), this.owner.originX + this.getOffsetX() - imgWidth / 2 / 2,
                            this.owner.originY + this.getOffsetY() - imgHeight * i, imgWidth / 2, 0,
                            imgWidth / 2, imgHeight);
                }
            }
        }
    }

    /**
     * Sides 1 and 3 move the beam from the owner's x to Audio.formationX minus or plus
     * Audio.formationSpacing. Example: formationX 180, spacing 30, owner at 200 and side 1 give
     * -50, anchoring at 150. Other sides add nothing.
     */
    private int getOffsetX() {
        switch (this.side) {
            case 1:
                return (-Audio.formationSpacing + (Audio.formationX - this.owner.originX));

            case 3:
                return (Audio.formationSpacing + (Audio.formationX - this.owner.originX));
        }

        return (0);
    }

    /**
     * Side 2 lifts the beam by 36 pixels, or 80 for type 60; sides 1 and 3 anchor it at
     * Audio.formationY, raised by 12, or by 24 in view mode 2.
     */
    private int getOffsetY() {
        switch (this.side) {
            case 2:
                return (this.type == 60 ? -80 : -36);

            case 1:
            case 3:
                if (Audio.viewMode == 2) {
                    return (-24 + (Audio.formationY - this.owner.originY));
                }

                return (-12 + (Audio.formationY - this.owner.originY));
        }

        return (0);
    }

    public final void setSide(int value) {
        this.side = value;
    }

    public final int getSide() {
        return (this.side);
    }

    /**
     * With the trail null, render skips drawing it until move records new points.
     */
    public final void clearPath() {
        this.pathX = null;
        this.pathY = null;
    }

    /**
     * Beam types whose position comes from the owner: move leaves them in place, their size is
     * remeasured on each call, and attackNearby tests them as a column starting at y 0.
     */
    private boolean isFixedType() {
        switch (this.type) {
            case 54:
            case 50:
            case 51:
            case 52:
            case 60:
            case 55:
            case 56:
                return (true);
        }

        return (false);
    }

    /**
     * Advances one tick. Finished units only age and beams stay put. Sentinel-speed units drift
     * with the scroll, while modes 0 and 2 step along heading. Mode 1 steers toward a target and
     * extends its trail. Steps are speed * Draw.cos or Draw.sin of heading divided by 1024, so the
     * trig helpers work in units of 1/1024.
     */
    public final void move() {
        if (this.finished) {
            ++this.finishedTicks;
            return;
        }

        if (isFixedType()) {
            return;
        }

        // Returns before the off-screen count, as fixed types do above, so such units never expire
        // through offScreenTicks.
        if (this.speed == sentinel) {
            this.posY += GameplayScreen.scrollSpeed;
            return;
        }

        switch (this.mode) {
            case 0:
            case 2:
                this.posX += this.speed * Draw.cos(this.heading) / 1024;
                this.posY += this.speed * Draw.sin(this.heading) / 1024;
                break;

            case 1:
                // Homing: follow the current target or pick the nearest one
                if (!this.finished) {
                    int tracking = 0;

                    // The target counts only while alive and active and while this unit is itself
                    // on screen; otherwise the aim falls back to straight up.
                    if (this.target != null && !this.target.destroyed && this.target.isActive() && this.isOnScreen()) {
                        tracking = 1;
                    }

                    if (tracking != 0) {
                        this.targetX = this.target.originX;
                        this.targetY = this.target.originY + this.target.getOffsetY();
                    } else {
                        this.targetX = this.posX;
                        this.targetY = -80;
                    }

                    // The scan keeps the live, active actor nearest to this unit, using the
                    // fallback aim point as the distance to beat, so actors farther away than that
                    // point are ignored. targetSearched is set even when nothing qualified, so the
                    // scan never runs again.
                    if (Music.actors != null && Music.actors.length >= 1) {
                        if (this.target == null && !this.targetSearched) {
                            for (int index = 0; index < Music.actors.length; ++index) {
                                if (Music.actors[index].destroyed || !Music.actors[index].isActive()) {
                                    continue;
                                }

                                if (MathUtil.distance(this.posX, this.posY, this.targetX,
                                        this.targetY) > MathUtil.distance(this.posX, this.posY,
                                        Music.actors[index].originX, Music.actors[index].originY + Music.actors[index].getOffsetY())) {
                                    this.target = Music.actors[index];
                                    this.targetX = Music.actors[index].originX;
                                    this.targetY = Music.actors[index].originY + Music.actors[index].getOffsetY();
                                }
                            }
                        }

                        if (!this.targetSearched) {
                            this.targetSearched = true;
                        }
                    }

                    int angleValue;

                    // Bearing minus heading, wrapped to 0..359 when the bearing is in that range;
                    // under 180 the heading increases, otherwise it decreases.
                    if ((angleValue = MathUtil.angleOf(this.posX, this.posY, this.targetX, this.targetY) - this.heading) < 0) {
                        angleValue += 360;
                    }

                    int turnAmount;

                    // Turn toward the target by at most turnRate degrees
                    if (angleValue < 180) {
                        if ((turnAmount = angleValue) > turnRate) {
                            turnAmount = turnRate;
                        }

                        this.heading += turnAmount;
                        this.heading %= 360;
                    } else {
                        // Example: heading 90 and bearing 300 give 210, so the turn is 360 - 210 =
                        // 150, clamped to 60, which leaves heading 30.
                        if ((turnAmount = 360 - angleValue) > turnRate) {
                            turnAmount = turnRate;
                        }

                        this.heading -= turnAmount;
                        if (this.heading < 0) {
                            this.heading += 360;
                        }
                    }

                    int moveStep = this.speed;
                    // When one step would overshoot, the unit lands exactly on the aim point
                    // instead.
                    if (this.speed > MathUtil.distance(this.posX, this.posY, this.targetX, this.targetY)) {
                        this.posX = this.targetX;
                        this.posY = this.targetY;
                    } else {
                        this.posX += moveStep * Draw.cos(this.heading) / 1024;
                        this.posY += moveStep * Draw.sin(this.heading) / 1024;
                    }
                }

                // Record the trail of recent positions
                if (!this.finished) {
                    // pushBounded leaves its result in the shared MathUtil.buffer, so each axis is
                    // copied into a fresh array before the next call reuses that buffer.
                    MathUtil.pushBounded(this.pathX, this.posX, 8);
                    this.pathX = new int[MathUtil.buffer.length];
                    System.arraycopy(MathUtil.buffer, 0, this.pathX, 0, this.pathX.length);
                    MathUtil.pushBounded(this.pathY, this.posY, 8);
                    this.pathY = new int[MathUtil.buffer.length];
                    System.arraycopy(MathUtil.buffer, 0, this.pathY, 0, this.pathY.length);

                    ++this.pathStep;
                }
                break;

            default:
                break;
        }

        // Counts consecutive off-screen ticks for isExpired; any on-screen tick resets the count.
        if (!this.isOnScreen()) {
            ++this.offScreenTicks;
            return;
        }

        this.offScreenTicks = 0;
    }

    /**
     * Only types 111 and 114 act here: after ten calls they finish and launch a ring from their
     * position through Music.addEffect. Type 111 launches 16 with value 100 at 22 degree spacing,
     * and 114 launches 32 with value 101 at 11 degree spacing. finished is set first, so the burst
     * happens once and later calls return at once.
     */
    public final void updateSpawn() {
        if (this.finished) {
            return;
        }

        switch (this.type) {
            case 111:
            case 114:
                --this.timer;

                if (this.timer == 0) {
                    this.finished = true;

                    switch (this.type) {
                        case 111:
                            for (int spoke = 0; spoke < 16; ++spoke) {
                                // Overwrites this unit's own heading; after the loop it holds 330.
                                this.heading = 0 + spoke * 22;
                                Music.addEffect(this.owner, 0, 100, this.posX, this.posY,
                                        this.speed, this.heading, -1);
                            }

                            return;
                        case 114:
                            for (int spoke = 0; spoke < 32; ++spoke) {
                                this.heading = 0 + spoke * 11;
                                Music.addEffect(this.owner, 0, 101, this.posX, this.posY,
                                        this.speed, this.heading, -1);
                            }

                            return;
                    }
                }

                return;
        }
    }

    /**
     * True once finished, or after more than 20 consecutive off-screen move calls.
     */
    public final boolean isExpired() {
        return (this.offScreenTicks > 20 || this.finished);
    }

    /**
     * Trail colour for a segment index: types 40, 41 and 49, 42, 47 and 48 each have three shades
     * for segment pairs 0-1, 2-3 and 4-5. Segment 6 on is white, and so is every segment of any
     * other type.
     */
    private int getColorFor(int segment) {
        return this.type == 40 ? (segment / 2 == 0 ? 0x15698 : (segment / 2 == 1 ? 0xB2DE : (segment / 2 == 2 ? 0x80FFFF : 0xffffff))) : (this.type != 41 && this.type != 49 ? (this.type == 42 ? (segment / 2 == 0 ? 0x9944 : (segment / 2 == 1 ? 0xff00 : (segment / 2 == 2 ? 0x7CFF7C : 0xffffff))) : (this.type == 47 ? (segment / 2 == 0 ? 0xEB6100 : (segment / 2 == 1 ? 0xF39700 : (segment / 2 == 2 ? 0xFFF100 : 0xffffff))) : (this.type == 48 ? (segment / 2 == 0 ? 0xC00157 : (segment / 2 == 1 ? 0xFF52A0 : (segment / 2 == 2 ? 0xFFA6CF :
                0xffffff))) : 0xffffff))) : (segment / 2 == 0 ? 0x8401FF : (segment / 2 == 1 ? 0xB464FF : (segment / 2 == 2 ? 0xCB97FF : 0xffffff))));
    }

    /**
     * Only the first call resets finishedTicks, so repeat hits do not lengthen the brief display
     * after finishing.
     */
    private void markFinished() {
        if (!this.finished) {
            this.finished = true;
            this.finishedTicks = 0;
        }
    }

    /**
     * Probes for one hit this tick and returns true when it lands. Team 1 units test Music.actors,
     * teams 2 and 3 test GameplayScreen.player, and other teams never hit. Probes sit at 1, 5, 9
     * and so on up to speed along heading, so speed 10 gives three probes and speed 0 gives none.
     * Only the first overlap is hit.
     */
    public final boolean attackNearby() {
        if (!this.isOnScreen()) {
            return (false);
        }

        if (this.finished) {
            return (false);
        }

        switch (Audio.teamOf(this.owner.state)) {
            case 1:
                if (Music.actors == null) {
                    return (false);
                }

                if (Music.actors.length < 1) {
                    return (false);
                }

                int step;

                // Sweep along the movement vector in steps of 4
                for (step = 1; step <= this.speed; step += 4) {
                    for (int index = 0; index < Music.actors.length; ++index) {
                        // Removed actors are skipped before counting; actors that are not hittable
                        // are counted but never hit.
                        if (Music.actors[index].isRemoved()) {
                            continue;
                        }

                        ++checkCount;

                        if (!Music.actors[index].isHittable()) {
                            continue;
                        }

                        if (this.isFixedType()) {
                            // Beams test a column from y 0 down to their height, centred on the
                            // beam anchor; a hit never finishes a beam, so it can hit again on
                            // later calls.
                            if (MathUtil.rectsOverlap(this.owner.originX - this.getWidth() / 2 + this.getOffsetX(),
                                    0, this.getWidth(),
                                    this.getHeight(), Music.actors[index].originX - Music.actors[index].getHitWidth() / 2,
                                    Music.actors[index].originY - Music.actors[index].getHitHeight() / 2 + Music.actors[index].getOffsetY(),
                                    Music.actors[index].getHitWidth(),
                                    Music.actors[index].getHitHeight())) {
                                Music.actors[index].hit(this.getHitValue());


                                return (true);
                            }
                        } else if (MathUtil.rectsOverlap(this.posX - this.getWidth() / 2
                                        + step * Draw.cos(this.heading) / 1024,
                                this.posY - this.getHeight() / 2
                                        + step * Draw.sin(this.heading) / 1024,
                                this.getWidth(),
                                this.getHeight(), Music.actors[index].originX - Music.actors[index].getHitWidth() / 2,
                                Music.actors[index].originY - Music.actors[index].getHitHeight() / 2 + Music.actors[index].getOffsetY(),
                                Music.actors[index].getHitWidth(),
                                Music.actors[index].getHitHeight())) {
                            Music.actors[index].hit(this.getHitValue());


                            // Phase 2 passes through; other phases step back by half the unit's
                            // size plus the probe offset and then finish.
                            if (this.getPhase() != 2) {
                                this.posX -= this.getWidth() / 2
                                        + step * Draw.cos(this.heading) / 1024;
                                this.posY -= this.getHeight() / 2
                                        + step * Draw.sin(this.heading) / 1024;

                                this.markFinished();
                            }


                            return (true);
                        }
                    }
                }

                break;
            case 2:
            case 3:
                int playerStep;

                for (playerStep = 1; playerStep <= this.speed; playerStep += 4) {
                    ++checkCount;
                    // Overlap is tested before isHittable, and the player box adds no getOffsetY,
                    // unlike the actor boxes.
                    if (MathUtil.rectsOverlap(this.posX - this.getWidth() / 2
                                    + playerStep * Draw.cos(this.heading) / 1024,
                            this.posY - this.getHeight() / 2
                                    + playerStep * Draw.sin(this.heading) / 1024,
                            this.getWidth(),
                            this.getHeight(), GameplayScreen.player.originX - GameplayScreen.player.getHitWidth() / 2,
                            GameplayScreen.player.originY - GameplayScreen.player.getHitHeight() / 2,
                            GameplayScreen.player.getHitWidth(),
                            GameplayScreen.player.getHitHeight()) && GameplayScreen.player.isHittable()) {
                        GameplayScreen.player.hit(this.getHitValue());

                        if (this.getPhase() != 2)
                        {
                            this.posX -= this.getWidth() / 2
                                    + playerStep * Draw.cos(this.heading) / 1024;
                            this.posY -= this.getHeight() / 2
                                    + playerStep * Draw.sin(this.heading) / 1024;

                            this.markFinished();
                        }

                        return (true);
                    }
                }

                break;
            default:
                break;
        }

        return (false);
    }

    /**
     * Tests the unit's centred box against a fixed 360 by 640 area at 0, 0; beams 50..52 and
     * 54..56 always count as on screen, while type 60 is tested at its own posX and posY.
     */
    private boolean isOnScreen() {
        switch (this.type) {
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 56:
                return (true);
            default:
                return (MathUtil.rectsOverlap(0, 0, 360, 640,
                        this.posX - this.getWidth() / 2, this.posY - this.getHeight() / 2,
                        this.getWidth(),
                        this.getHeight()));
        }
    }
}
