package sprite;

import javax.microedition.lcdui.Graphics;

import app.MathUtil;
import app.ui.Draw;
import game.GameEngine;
import game.GameplayScreen;
import game.sprite.LevelData;

/**
 * An actor of the play screen: the player's plane (new Audio(-1), then setKind 1 or 2), the ally
 * plane (new Audio(1)), the enemies (unit ids 3..49) and the bosses (ids 50 and up), whose hit
 * points, speed, fire rate, shots, score and medals come from the unit table (LevelData, txt slot
 * 2, row = unit id). The statics are the play state shared by the screens: the sprite renderer,
 * the lives lost (mode), the medals (levelNo), the HUD switches and the special gauge.
 */
public final class Audio {
    /** The shared sprite renderer. */
    public static SpriteRenderer renderer;

    /** Lives lost; GameEngine counts the remaining lives from it. */
    public static int mode;
    /** Medals. */
    public static int levelNo;
    public static int gold;
    public static int bonusCount;
    public static int killCount;
    public static int playCount;
    public static boolean loaded;
    public static boolean paused;
    public static int drawMode = 2;
    public static int halfSize = 24;
    public static int partCount;
    public static int partBase;
    public static int spawnCount = 4;
    public static boolean hudHidden;
    public static boolean fireEnabled = true;
    public static boolean bombEnabled = true;
    public static boolean switchEnabled = true;
    public static boolean showStatus;
    public static int bombUses;
    /** Parts of the ally plane collected (1..6); 6 activates it. */
    public static int stage;
    /** The special gauge: gaugeLevel of gaugeValue. */
    public static int gaugeLevel;
    public static int gaugeValue = 100;
    public static int failCount;
    public static int lastActor;
    public static int levelKills;
    public static boolean spawnLocked;
    /** Where the player's option shots line up (game.unit.Unit). */
    public static int formationX;
    public static int formationY;
    public static int formationSpacing = 30;
    public static int viewMode = 2;
    public static int anchorX;
    public static int anchorY;
    /** Per enemy shot kind 100..116: 2 pierces, and the damage it does. */
    public static int[] hitModes = new int[17];
    public static int[] hitDamages = new int[]{10, 10, 10, 15, 10, 10, 10, 10, 10, 10, 10, 20, 10, 10, 20, 10, 15};
    /** Per unit id - 9: where an attachment sits, whether it mirrors, and its scale (no table defines them). */
    public static int[][] offsets = new int[80][2];
    public static boolean[] mirrored = new boolean[80];
    public static int[] scales = new int[80];
    private static boolean inputLocked;
    private static int lockTimer;
    private static int spawnX = 180;
    private static int spawnY;

    public int typeId;
    public int rank;
    public int originX;
    public int originY;
    public int weaponType;
    public boolean finished;
    public int health;
    public int maxHealth;
    public int state;
    public int[] pathX;
    public int[] pathY;
    public boolean flipped;
    public int assignedWidth;
    public int stageIndex = -1;
    public boolean dying;
    public boolean parked;
    public int drawLayer = 1;
    public boolean justHit;
    public boolean killed;
    public boolean destroyed;
    public Audio[] attachments;
    private Audio parent;
    private int attachX;
    private int attachY;
    private int duration = -1;
    private boolean active;
    private int pathIndex;
    private int pattern;
    private int hoverTicks;
    private int speed;
    private int fracX;
    private int fracY;
    private int fireRate;
    private int fireTimer;
    private int shotKind;
    private int score;
    private int medals;
    private int size;
    private int dirX;
    private int dirY;
    private int direction;
    private int animFrame;
    private int frameIndex;
    private int part;
    private int layer;
    private int variant;
    private int moveSpeed = 8;
    private int bulletLevel;
    private int shield;
    private int pierceTicks;
    private int autoFire;
    private int invulnerable;
    private int specialTimer;
    private int deathTimer;
    private int formMode;

    public Audio(int id) {
        this.typeId = id;
        this.state = teamOf(typeOf(id));
        this.originX = -1000;
        this.originY = -1000;
        if (this.state == 1) {
            this.size = halfSize << 1;
            this.maxHealth = 100;
            this.health = this.maxHealth;
            this.active = id != 1;
            return;
        }
        this.drawLayer = this.state == 3 ? 0 : 1;
        this.maxHealth = Math.max(1, LevelData.getHp(id));
        this.health = this.maxHealth;
        this.speed = Math.max(1, LevelData.getSpeed(id) * 3 / 2);
        this.fireRate = LevelData.getRate(id);
        this.shotKind = LevelData.getTimer(id);
        if (this.shotKind < 0 || this.shotKind > 16) {
            this.shotKind = 0;
        }
        this.score = Math.max(0, LevelData.getReward(id));
        this.medals = Math.max(0, LevelData.getCost(id));
        this.size = Math.max(this.state == 3 ? 96 : 24, LevelData.getSize(id) * 3 / 2);
        this.fireTimer = Draw.randomInt(0, Math.max(1, this.fireRate));
        this.active = true;
    }

    public static void init() {
        renderer = new SpriteRenderer();
    }

    /**
     * 1 for the player's side (ids up to 2: the player and the ally), 2 for enemies, 3 for bosses.
     */
    public static int typeOf(int id) {
        if (id <= 2) {
            return 1;
        }
        return id < 50 ? 2 : 3;
    }

    public static int getCategory(int id) {
        return typeOf(id);
    }

    /**
     * The side of an actor state: 1 is the player's, 2 and 3 are enemy sides.
     */
    public static int teamOf(int value) {
        return value <= 1 ? 1 : value;
    }

    /**
     * Units of the next wave row start here (240x320 positions are already scaled).
     */
    public static void setSpawnPoint(int x, int y) {
        spawnX = x;
        spawnY = y;
    }

    /**
     * Per stage: counters, gauge and HUD switches start again.
     */
    public static void resetWorld() {
        levelKills = 0;
        bombUses = 0;
        gaugeLevel = 0;
        gaugeValue = 100;
        spawnLocked = false;
        hudHidden = false;
        inputLocked = false;
        lockTimer = 0;
    }

    /**
     * A stage event turned a button on: on the tutorial (level 0), whose buttons come one by one,
     * the special gauge fills so the button can be tried; later levels have them from the start.
     */
    public static void onButtonShown(int level) {
        if (level == 0) {
            gaugeLevel = gaugeValue;
        }
    }

    public static int getPartSet() {
        return GameplayScreen.player != null && GameplayScreen.player.typeId == 1 ? 1 : 0;
    }

    /**
     * The option parts drawn beside the player: 22 frames before the plane's own frames.
     */
    public static void setParts(int set) {
        partBase = set == 1 ? 328 : 306;
        partCount = 22;
    }

    /**
     * Draws the player's current frame at x,y (off screen, this loads the frame).
     */
    public static void placeAt(int x, int y) {
        if (GameplayScreen.player == null) {
            return;
        }
        renderer.setFrame(GameplayScreen.player.frame());
        renderer.draw(x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
    }

    public static boolean isSpecialState(int weapon) {
        return weapon >= 7;
    }

    public static boolean isChargeState(int weapon) {
        return weapon == 5 || weapon == 6;
    }

    /**
     * The special needs half of the gauge.
     */
    public static boolean isPowerLow() {
        return gaugeLevel < gaugeValue / 2;
    }

    public static void resetCharge() {
        if (GameplayScreen.player != null) {
            GameplayScreen.player.fireTimer = 0;
            GameplayScreen.player.autoFire = 0;
        }
    }

    public static boolean isInputLocked() {
        return inputLocked;
    }

    public static void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    // ---- position, size and drawing ----

    public final void setPosition(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final int getWidth() {
        return this.size;
    }

    public final int getHeight() {
        return this.size;
    }

    /** The hit box: the player's is a small core, an enemy's three quarters of its size. */
    public final int getHitWidth() {
        return this.state == 1 ? 12 : this.size * 3 / 4;
    }

    public final int getHitHeight() {
        return this.getHitWidth();
    }

    /** Where the drawn frame sits below originY: its sprite offset (SpriteTable). */
    public final int getOffsetY() {
        int f = this.frame();
        return f < SpriteTable.offsetsY.length ? SpriteTable.offsetsY[f] : 0;
    }

    /**
     * The sprite frame: the player planes 350..437 (side 0 from 350, side 1 from 394, 22 frames of
     * banking each), bosses 100.., enemies 200.. (three frames each).
     */
    private int frame() {
        if (this.state == 1) {
            int tilt = this.dirX == 0 ? 0 : (this.dirX < 0 ? 1 : 2);
            return (this.typeId == 1 ? 394 : 350) + tilt * 7 + this.animFrame % 7;
        }
        if (this.state == 3) {
            return 100 + (this.typeId - 50) % 30 * 3 + this.part + this.animFrame % 2;
        }
        return 200 + (this.typeId - 3) % 47 * 3 + this.animFrame % 3;
    }

    /**
     * Draws the actor through palette and alpha; a hit flashes it grey, a destroyed one fades out.
     */
    public final void draw(byte palette, int alpha, boolean mirror) {
        if (this.dying || (this.state == 1 && !this.active)) {
            return;
        }
        if (this.state == 1 && this.invulnerable > 0 && this.invulnerable % 4 < 2 && !this.destroyed) {
            return;
        }
        byte p = this.justHit ? (byte) 100 : palette;
        int a = alpha;
        if (this.destroyed) {
            p = (byte) 100;
            a = Math.max(10, alpha - this.deathTimer * 5);
        }
        renderer.setFrame(this.frame());
        renderer.draw(this.originX, this.originY, Graphics.HCENTER | Graphics.VCENTER, mirror && this.flipped ? 2 : 0, p, a);
    }

    public final void drawBody(byte palette, int alpha, boolean mirror) {
        this.draw(palette, alpha, mirror);
    }

    public final void drawSprite() {
        this.draw((byte) -1, 100, false);
    }

    /**
     * The player in the menus: drawn with its top at originY, where drawFigure places it.
     */
    public final void drawFigure(byte palette, int alpha, boolean dropping, boolean wide) {
        int y = this.originY + this.size / 2;
        renderer.setFrame((this.typeId == 1 ? 394 : 350) + (this.frameIndex + this.layer * 7 + this.variant) % 22);
        renderer.draw(this.originX, y, Graphics.HCENTER | Graphics.VCENTER, 0, palette, alpha);
    }

    /** The options beside the plane, behind it (front false) or over it. */
    public final void drawPart(boolean front) {
        if (this.state != 1 || !this.active || this.destroyed || partCount <= 0) {
            return;
        }
        if (front != (this.bulletLevel >= 2)) {
            return;
        }
        renderer.setFrame(partBase + this.animFrame % partCount);
        renderer.draw(this.originX - formationSpacing, this.originY + 12, Graphics.HCENTER | Graphics.VCENTER, 0);
        renderer.draw(this.originX + formationSpacing, this.originY + 12, Graphics.HCENTER | Graphics.VCENTER, 2);
    }

    /** The muzzle flash while firing. */
    public final void drawMuzzleFlash() {
        if (this.autoFire > 0 && !this.destroyed && this.active && this.animFrame % 2 == 0) {
            Draw.graphics.setColor(0xFFFF80);
            Draw.graphics.fillRect(this.originX - 4, this.originY - this.size / 2 - 6, 8, 6);
        }
    }

    /** The shield around the plane. */
    public final void drawShield() {
        if (this.shield > 0 && !this.destroyed) {
            Draw.graphics.setColor(0x40C0FF);
            Draw.graphics.drawArc(this.originX - this.size / 2 - 4, this.originY - this.size / 2 - 4, this.size + 8, this.size + 8, 0, 360);
        }
    }

    /** The hit core of the plane. */
    public final void drawHitbox() {
        if (this.state == 1 && this.active && !this.destroyed && this.direction != 0) {
            Draw.graphics.setColor(0xFFFFFF);
            Draw.graphics.fillRect(this.originX - 3, this.originY - 3, 6, 6);
        }
    }

    public final void step() {
        ++this.animFrame;
    }

    public final void advanceFrame() {
        ++this.animFrame;
    }

    public final void advanceLoop() {
        this.animFrame = (this.animFrame + 1) % 4;
    }

    public final void syncFrame() {
        this.animFrame = 0;
    }

    /** Draws the attachments over the actor. */
    public final void drawAttachments() {
        if (this.attachments == null) {
            return;
        }
        for (int i = 0; i < this.attachments.length; ++i) {
            if (this.attachments[i].isAlive() && this.attachments[i].duration != 0) {
                this.attachments[i].draw((byte) -1, 100, false);
            }
        }
    }

    public final void release() {
        this.attachments = null;
        this.parent = null;
        this.pathX = null;
        this.pathY = null;
    }

    // ---- the player's settings (GameEngine) ----

    public final void setKind(int kind) {
        this.typeId = kind;
    }

    public final void setSpeed(int level) {
        this.moveSpeed = 6 + level;
    }

    /**
     * The weapon: slots 0..4, the charged forms 5 and 6, the ally's beam 9; -1 none (the plane
     * shown on the status pages). A stage starts with the plane's equipped weapon
     * (GameEngine.startStage).
     */
    public final void setSubKind(int weapon) {
        this.weaponType = weapon;
        this.specialTimer = 0;
    }

    public final void setWeapon(int weapon) {
        this.setSubKind(weapon);
    }

    public final void setFrame(int frame) {
        this.frameIndex = frame;
    }

    public final void setLayer(int value) {
        this.layer = value;
    }

    public final void setVariant(int value) {
        this.variant = value;
    }

    public final void setPart(int value) {
        this.part = value;
    }

    public final void setMode(int value) {
        this.formMode = value;
    }

    /**
     * Input is locked for 30 ticks (the plane drops in).
     */
    public final void setLocked(boolean locked) {
        inputLocked = locked;
        lockTimer = locked ? 30 : 0;
    }

    public final void setActive(boolean on) {
        this.active = on;
    }

    public final boolean isActive() {
        return this.active && !this.destroyed && !this.dying;
    }

    public final void finish() {
        this.finished = true;
        this.autoFire = 0;
    }

    /** On a revive: the shots in the air and the fire state go. */
    public final void flush() {
        this.autoFire = 0;
        this.fireTimer = 0;
        Music.clear();
    }

    /** On a revive: full health, a moment of safety, and one life back when none is left. */
    public final void clearState() {
        if (GameplayScreen.game != null && GameplayScreen.game.getRemainingLives() <= 0 && mode > 0) {
            --mode;
        }
        if (this.state == 1 && GameplayScreen.game != null && GameplayScreen.game.getSelected() >= 0) {
            this.maxHealth = Math.max(1, GameplayScreen.game.getPower(GameplayScreen.game.getSelected()));
        }
        this.health = this.maxHealth;
        this.syncHealth();
        this.destroyed = false;
        this.dying = false;
        this.finished = false;
        this.deathTimer = 0;
        this.invulnerable = 90;
        this.weaponType = this.weaponType >= 5 ? 0 : this.weaponType;
    }

    public final void clearKeys() {
        this.setDirection(0);
        this.autoFire = 0;
    }

    public final void resetState() {
        this.clearState();
        this.clearKeys();
    }

    public final void setLevel(int level) {
        this.bulletLevel = Math.max(0, Math.min(3, level));
    }

    public final void setSlot(int side) {
        this.typeId = side == 1 ? 1 : 2;
    }

    public final void setStyle(int level) {
        this.setLevel(level);
    }

    // ---- the player in play (GameplayScreen) ----

    /** 0 stop, 1 up, 2 down, 3 left, 4 right, 5 up-left, 6 up-right, 7 down-left, 8 down-right. */
    public final void setDirection(int dir) {
        this.direction = dir;
        switch (dir) {
            case 1: this.dirX = 0; this.dirY = -1; break;
            case 2: this.dirX = 0; this.dirY = 1; break;
            case 3: this.dirX = -1; this.dirY = 0; break;
            case 4: this.dirX = 1; this.dirY = 0; break;
            case 5: this.dirX = -1; this.dirY = -1; break;
            case 6: this.dirX = 1; this.dirY = -1; break;
            case 7: this.dirX = -1; this.dirY = 1; break;
            case 8: this.dirX = 1; this.dirY = 1; break;
            default: this.dirX = 0; this.dirY = 0; break;
        }
    }

    public final void respawn() {
        this.clearState();
        this.setDirection(0);
        this.active = true;
    }

    /** Starts a burst of the selected weapon. */
    public final void fire() {
        if (!this.finished && !this.destroyed) {
            this.autoFire = 15;
        }
    }

    /**
     * The special: half the gauge clears the enemy shots, hurts every enemy on screen and turns
     * the plane into its charged form for a while.
     */
    public final void fireBomb() {
        if (isPowerLow() || this.finished || this.destroyed) {
            return;
        }
        gaugeLevel -= gaugeValue / 2;
        Music.clear();
        if (Music.actors != null) {
            for (int i = 0; i < Music.actors.length; ++i) {
                if (Music.actors[i].isHittable() && !Music.actors[i].isOffScreen()) {
                    Music.actors[i].hit(Math.max(30, Music.actors[i].maxHealth / 4));
                }
            }
        }
        this.formMode = this.weaponType;
        this.weaponType = this.typeId == 1 ? 6 : 5;
        this.specialTimer = 90;
        this.invulnerable = Math.max(this.invulnerable, 90);
    }

    /** 8 directions, kept inside the 360x640 screen. */
    public final void updateMotion() {
        if (this.state != 1 || this.destroyed || this.finished) {
            return;
        }
        if (this.parent != null) {
            return;
        }
        int half = this.size / 2;
        int step = this.dirX != 0 && this.dirY != 0 ? this.moveSpeed * 3 / 4 : this.moveSpeed;
        this.originX = Math.max(half, Math.min(360 - half, this.originX + this.dirX * step));
        this.originY = Math.max(half, Math.min(640 - half, this.originY + this.dirY * step));
    }

    public final void updateAnimation() {
        ++this.animFrame;
        formationX = GameplayScreen.player != null ? GameplayScreen.player.originX : this.originX;
        formationY = GameplayScreen.player != null ? GameplayScreen.player.originY : this.originY;
        viewMode = drawMode;
    }

    /**
     * The player's timers: safety after a hit, the burst of fire, the charged form, the input lock,
     * and the loss of a life when its health is gone.
     */
    public final void updateState() {
        this.justHit = false;
        if (lockTimer > 0 && --lockTimer == 0) {
            inputLocked = false;
        }
        if (this.invulnerable > 0) {
            --this.invulnerable;
        }
        if (this.pierceTicks > 0) {
            --this.pierceTicks;
        }
        if (this.specialTimer > 0 && --this.specialTimer == 0) {
            this.weaponType = this.formMode >= 5 ? 0 : this.formMode;
        }
        if (this.destroyed) {
            if (++this.deathTimer == 20) {
                this.loseLife();
            }
            return;
        }
        if (this.finished || !this.active) {
            return;
        }
        ++this.fireTimer;
        if (this.autoFire > 0) {
            --this.autoFire;
            if (this.fireTimer >= 4) {
                this.fireTimer = 0;
                this.shoot();
            }
        }
    }

    /** The HUD shows the player's health as gold (GameEngine getGold). */
    private void syncHealth() {
        if (this == GameplayScreen.player) {
            gold = this.health;
        }
    }

    private void loseLife() {
        ++mode;
        Music.clear();
        if (GameplayScreen.game.getRemainingLives() <= 0) {
            this.dying = true;
            this.finished = true;
            // Once the activation is done the revive offer (item 2) comes first: bought, resumeGame
            // revives the plane; declined, the stage fails (99).
            if (GameplayScreen.game.canUseItem(2) && GameEngine.dialog.open(2)) {
                return;
            }
            Music.finishLevel();
            return;
        }
        this.setPosition(180, 560);
        this.respawn();
    }

    /**
     * One volley of the selected weapon; the bullet level adds shots and damage.
     */
    private void shoot() {
        int x = this.originX;
        int y = this.originY - this.size / 2;
        int level = this.bulletLevel;
        int power = 10 + 5 * level;
        int shotMode = this.pierceTicks > 0 ? 2 : 0;
        switch (this.weaponType) {
            case 1:
                for (int i = -level - 1; i <= level + 1; ++i) {
                    Music.addEffect(this, shotMode, 8 + level, x, y, 20, 270 + i * 10, power);
                }
                break;
            case 2:
                for (int i = 0; i <= level; ++i) {
                    Music.addEffect(this, 1, 40 + level, x + (i % 2 == 0 ? -12 : 12), y, 16, i % 2 == 0 ? 240 : 300, power);
                }
                break;
            case 3:
                Music.addEffect(this, 2, 22 + 2 * (level % 4), x, y, 20, 270, power + 5);
                break;
            case 4:
                for (int i = -1; i <= 1; ++i) {
                    Music.addEffect(this, shotMode, 63, x + i * 16, y, 24, 270, power);
                }
                break;
            case 5:
            case 6:
                for (int i = -2; i <= 2; ++i) {
                    Music.addEffect(this, 2, 58, x + i * 20, y, 24, 270 + i * 5, 40);
                }
                break;
            case 9:
                for (int i = -3; i <= 3; ++i) {
                    Music.addEffect(this, 2, 59, x + i * 24, y, 28, 270, 100);
                }
                break;
            default:
                for (int i = 0; i <= level; ++i) {
                    Music.addEffect(this, shotMode, level, x - level * 8 + i * 16, y, 24, 270, power);
                }
                break;
        }
    }

    /**
     * A pickup (game.sprite.HomingItem): 2 energy, 3 and 4 a fifth and half of the health, 5 a
     * medal, 6 special, 7 bullet level, 8 shield, 9 piercing shots.
     */
    public final void collect(int type) {
        switch (type) {
            case 2:
                gaugeLevel = Math.min(gaugeValue, gaugeLevel + 10);
                break;
            case 3:
                this.health = Math.min(this.maxHealth, this.health + this.maxHealth * 20 / 100);
                break;
            case 4:
                this.health = Math.min(this.maxHealth, this.health + this.maxHealth * 50 / 100);
                break;
            case 5:
                ++levelNo;
                ++GameEngine.bonus;
                break;
            case 6:
                gaugeLevel = Math.min(gaugeValue, gaugeLevel + gaugeValue / 2);
                break;
            case 7:
                this.bulletLevel = Math.min(3, this.bulletLevel + 1);
                break;
            case 8:
                this.shield = 3;
                break;
            case 9:
                this.pierceTicks = 300;
                break;
        }
        ++bonusCount;
        this.syncHealth();
        GameplayScreen.playSoundWithCooldown(5);
    }

    // ---- hits ----

    public final boolean isAlive() {
        return !this.destroyed && !this.dying && this.health > 0;
    }

    public final boolean isRemoved() {
        return this.dying;
    }

    public final boolean isHittable() {
        if (this.state == 1) {
            return this.active && this.parent == null && !this.finished && !this.destroyed && this.invulnerable == 0
                    && GameplayScreen.mode == 1 && GameEngine.screenId == 6;
        }
        return this.isAlive() && this.originY > -this.size / 4;
    }

    /**
     * Takes damage. The player's shield takes a hit first; its health at 0 costs a life. A hit on
     * an enemy counts into GameEngine.accuracy (achievement 19).
     */
    public final void hit(int damage) {
        if (!this.isHittable()) {
            return;
        }
        this.justHit = true;
        if (this.state == 1) {
            if (this.shield > 0) {
                --this.shield;
                this.invulnerable = 30;
                return;
            }
            this.health -= damage;
            this.invulnerable = 40;
            if (this.health <= 0) {
                this.health = 0;
                this.destroyed = true;
                this.deathTimer = 0;
            }
            this.syncHealth();
            return;
        }
        ++GameEngine.accuracy;
        this.health -= damage;
    }

    /** Not on the screen. */
    public final boolean isOffScreen() {
        return !MathUtil.rectsOverlap(0, 0, 360, 640, this.originX - this.size / 2, this.originY - this.size / 2, this.size, this.size);
    }

    public final boolean isBusy() {
        if (this.attachments != null) {
            for (int i = 0; i < this.attachments.length; ++i) {
                if (this.attachments[i].isAlive() && this.attachments[i].duration != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void destroy() {
        this.destroyed = true;
        this.dying = true;
        this.active = false;
        this.release();
    }

    // ---- enemies ----

    /**
     * The path of a wave unit: it starts at the row's spawn point moved by the queue offset and
     * follows the move pattern (see the Music wave script).
     */
    public final void moveBy(int movePattern, int offsetX, int offsetY) {
        int sx = spawnX + offsetX;
        int sy = (spawnY <= 0 ? -this.size / 2 : spawnY) + offsetY;
        this.pattern = movePattern;
        this.pathIndex = 1;
        this.parked = false;
        switch (movePattern) {
            case 1:
                this.pathX = new int[]{sx, 360 - sx};
                this.pathY = new int[]{sy, 640 + this.size};
                break;
            case 2:
                this.pathX = new int[]{sx, sx, sx};
                this.pathY = new int[]{sy, sy + 200 + this.size / 2, 640 + this.size};
                break;
            case 3:
                this.pathX = new int[]{sx, sx - 60, sx + 60, sx - 60, sx + 60, sx};
                this.pathY = new int[]{sy, sy + 160, sy + 320, sy + 480, sy + 640, 640 + this.size};
                break;
            case 4:
                int px = GameplayScreen.player != null ? GameplayScreen.player.originX : 180;
                int py = GameplayScreen.player != null ? GameplayScreen.player.originY : 560;
                this.pathX = new int[]{sx, sx + (px - sx) * 3};
                this.pathY = new int[]{sy, sy + (py - sy) * 3};
                break;
            case 5:
                this.pathX = new int[]{sx, sx, 360 - sx};
                this.pathY = new int[]{sy, 213, -this.size};
                break;
            default:
                this.pathX = new int[]{sx, sx};
                this.pathY = new int[]{sy, 640 + this.size};
                break;
        }
        for (int i = 0; i < this.pathX.length; ++i) {
            this.pathX[i] = Math.max(-this.size * 8, Math.min(360 + this.size * 8, this.pathX[i]));
        }
        this.flipped = this.pathX[this.pathX.length - 1] < sx;
        this.setPosition(this.pathX[0], this.pathY[0]);
    }

    /**
     * An attached unit (a turret) that rides on this one at dx,dy.
     */
    public final void attach(int id, int unused, int scale, int dx, int dy, int attachScale, int delay) {
        Audio child = new Audio(id);
        child.parent = this;
        child.attachX = dx;
        child.attachY = dy;
        child.fireTimer = -delay;
        child.active = false;
        child.setPosition(this.originX + dx, this.originY + dy);
        if (this.attachments == null) {
            this.attachments = new Audio[]{child};
            return;
        }
        Audio[] grown = new Audio[this.attachments.length + 1];
        System.arraycopy(this.attachments, 0, grown, 0, this.attachments.length);
        grown[this.attachments.length] = child;
        this.attachments = grown;
    }

    public final void setDuration(int ticks) {
        this.duration = ticks;
    }

    public final void start() {
        this.active = true;
    }

    /**
     * One tick of an enemy or boss: the path (a boss comes down and sways), its shots, touching
     * the player, and its destruction with score, medals and pickups. The player's own tick is
     * updateMotion/updateAnimation/updateState.
     */
    public final void update() {
        if (this.state == 1 || this.dying) {
            return;
        }
        this.justHit = false;
        if (this.destroyed) {
            if (++this.deathTimer > 12) {
                this.dying = true;
            }
            return;
        }
        if (this.health <= 0) {
            this.die();
            return;
        }
        if (this.parent != null) {
            this.originX = this.parent.originX + this.attachX;
            this.originY = this.parent.originY + this.attachY;
            if (this.duration > 0) {
                --this.duration;
            }
            if (!this.parent.isAlive()) {
                this.destroyed = true;
            }
        } else if (this.state == 3) {
            if (this.originY < 150) {
                this.originY += Math.max(2, this.speed);
            } else {
                ++this.hoverTicks;
                this.originX = 180 + 100 * Draw.sin(this.hoverTicks * 2 % 360) / 1024;
            }
        } else {
            this.followPath();
        }
        if (this.attachments != null) {
            for (int i = 0; i < this.attachments.length; ++i) {
                this.attachments[i].update();
            }
        }
        ++this.fireTimer;
        if (this.fireRate > 0 && this.fireTimer >= this.fireRate && this.active && !this.isOffScreen() && this.originY < 480) {
            this.fireTimer = 0;
            this.shootAtPlayer();
        }
        Audio p = GameplayScreen.player;
        if (p != null && p.isHittable() && MathUtil.rectsOverlap(this.originX - this.getHitWidth() / 2, this.originY - this.getHitHeight() / 2,
                this.getHitWidth(), this.getHitHeight(), p.originX - p.getHitWidth() / 2, p.originY - p.getHitHeight() / 2, p.getHitWidth(), p.getHitHeight())) {
            p.hit(20);
            if (this.state == 2) {
                this.health = 0;
            }
        }
    }

    private void followPath() {
        if (this.pathX == null || this.pathIndex >= this.pathX.length) {
            this.parked = true;
            this.originY += this.speed;
            return;
        }
        if (this.pattern == 2 && this.pathIndex == 2 && this.hoverTicks < 60) {
            ++this.hoverTicks;
            return;
        }
        int tx = this.pathX[this.pathIndex];
        int ty = this.pathY[this.pathIndex];
        int dist = MathUtil.distance(this.originX, this.originY, tx, ty);
        if (dist <= this.speed) {
            this.originX = tx;
            this.originY = ty;
            ++this.pathIndex;
            if (this.pathIndex >= this.pathX.length) {
                this.parked = true;
            }
            return;
        }
        int angle = MathUtil.angleOf(this.originX, this.originY, tx, ty);
        angle = (angle % 360 + 360) % 360;
        // Sub-pixel steps are kept (in 1/1024 px) so slow units still move on slanted paths.
        this.fracX += this.speed * Draw.cos(angle);
        this.fracY += this.speed * Draw.sin(angle);
        this.originX += this.fracX / 1024;
        this.originY += this.fracY / 1024;
        this.fracX %= 1024;
        this.fracY %= 1024;
    }

    /**
     * Aimed shots of the unit's kind; a boss fires a fan of five.
     */
    private void shootAtPlayer() {
        Audio p = GameplayScreen.player;
        if (p == null || !p.active) {
            return;
        }
        int angle = MathUtil.angleOf(this.originX, this.originY, p.originX, p.originY);
        int count = this.state == 3 ? 5 : 1;
        for (int i = 0; i < count; ++i) {
            int heading = ((angle + (i - count / 2) * 15) % 360 + 360) % 360;
            Music.addEffect(this, 0, 100 + this.shotKind, this.originX, this.originY + this.size / 4, 8, heading, 1);
        }
    }

    /**
     * Destroyed: score and medals count, a pickup may drop, and the unit that carries a part of
     * the ally plane (assignedWidth 2) starts the part cutscene. Every kill counts into killCount
     * (achievement 11), a boss into GameEngine.addHit (achievements 9 and 10).
     */
    private void die() {
        this.destroyed = true;
        this.killed = true;
        this.deathTimer = 0;
        Music.score += this.score;
        ++levelKills;
        ++killCount;
        Music.countMissionKill(this.typeId);
        gaugeLevel = Math.min(gaugeValue, gaugeLevel + (this.state == 3 ? 30 : 3));
        if (this.parent != null) {
            return;
        }
        for (int i = 0; i < Math.min(this.medals, 5); ++i) {
            Music.addEmitter(5, this.originX + i * 12 - this.medals * 6, this.originY);
        }
        if (this.state == 3) {
            GameplayScreen.game.addHit(GameplayScreen.game.getSelected());
            Music.addEmitter(4, this.originX, this.originY);
            Music.addEmitter(7, this.originX + 30, this.originY);
        } else if (Draw.randomInt(1, 8) == 1) {
            int[] drops = new int[]{2, 3, 6, 7, 8, 9, 2, 2};
            Music.addEmitter(drops[Draw.randomInt(0, drops.length - 1)], this.originX, this.originY);
        }
        if (this.assignedWidth == 2 && stage < 6) {
            ++stage;
            GameEngine.world.requestMode(2);
        }
    }
}
