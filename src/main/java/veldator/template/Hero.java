package veldator.template;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;
import z.veldator.j2me.util.SoundManager;

/**
 * The player. Its state numbers are also its animation numbers: 0 idle, 1 walk, 2 hurt, 3 stun,
 * 4 death, 5 transforming, 6 end of the transformation, 7 pressing a switch, 8 shooting, 10 holding
 * a grabbed monster, 11 throwing it, 12 13 14 15 27 combo hits, 16 combo finisher, 28 transformed
 * hit, 29 transformed finisher, 32 low kick. Transformed it idles with animation 31 and walks with
 * 30; in the training level it idles running (1). Projectiles use animation 39 of this sheet.
 *
 * A combo has weaponLevel + 2 hits (the last one is the finisher); a fire press chains the next
 * hit while it comes within StatTable.comboWindows[weaponLevel] ms of the start of the last hit.
 * Each attack state lands at most once (setHitPause marks the frame it landed in).
 * In power mode (the power gauge) hits are charged while power lasts; each landed hit spends 5.
 */
public final class Hero extends Actor implements DialogListener {
    private static final int IDLE = 0;
    private static final int WALK = 1;
    private static final int HURT = 2;
    private static final int STUN = 3;
    private static final int DEATH = 4;
    private static final int TRANSFORM = 5;
    private static final int TRANSFORM_END = 6;
    private static final int SWITCH = 7;
    private static final int SHOOT = 8;
    private static final int HOLD = 10;
    private static final int THROW = 11;
    private static final int FINISHER = 16;
    private static final int POWER_HIT = 28;
    private static final int POWER_FINISHER = 29;
    private static final int KICK = 32;
    private static final int[] COMBO = { 12, 13, 14, 15, 27 };
    // the Monster stat row of the kinds 9..13
    private static final int[] KIND_ROW = { 3, 0, 5, 1, 2 };
    private static final int SPEED_X = 4;
    private static final int SPEED_Y = 2;

    public static int health;
    public static int maxHealth;
    public static int attack;
    public static int defense;
    public static int lives;
    public static int money;
    public static int energy;
    public static int weaponLevel;
    public static int transformLevel;
    public static int lifeLevel;
    public static boolean transformMaxed;
    public static int animationCount;
    public static boolean powerMode;
    public static int attackMode;
    public static boolean boostEnabled;
    public static boolean shielded;
    public boolean transformed;
    public boolean charging;
    public boolean inAction;
    public int power;
    public int gaugeType = 1;
    public int coinsCollected;
    public int hitsTaken;
    public int sequenceState = -1;

    private boolean left;
    private boolean right;
    private boolean up;
    private boolean down;
    private boolean training;
    private long now;
    private int comboStep;
    private long comboTime = -1;
    private boolean comboQueued;
    private long landedAt = -1;
    private boolean deathOffered;
    private long drainTime;
    private final Vector ammo = new Vector();
    private LevelScene scene;

    public Hero(ByteImageBase image, int type) {
        this.image = image;
        this.type = type;
    }

    /** First-run attributes. */
    public static void initDefaults() {
        lifeLevel = 0;
        weaponLevel = 0;
        transformLevel = 0;
        maxHealth = StatTable.maxHealths[0];
        health = maxHealth;
        attack = 20;
        defense = 0;
        lives = 3;
        money = 0;
        energy = StatTable.energyTable[0][0];
        transformMaxed = false;
        animationCount = 1;
        powerMode = false;
        attackMode = 0;
        boostEnabled = false;
        shielded = false;
    }

    /** Added to every hit: the base attack and 10 per weapon level. */
    public static int getAttack() {
        return attack + 10 * weaponLevel;
    }

    public static void playSound(int id) {
        SoundManager.getInstance().play(id);
    }

    public static boolean canTransform() {
        return energy >= StatTable.thresholds[transformLevel];
    }

    public static void useTransform() {
        energy -= StatTable.thresholds[transformLevel];
    }

    public static int transformDamage() {
        return 50 * (transformLevel + 1);
    }

    // at the max level a cost stays the last one and its progress is full
    public static int weaponCost() {
        return StatTable.weaponCosts[Math.min(weaponLevel, StatTable.weaponCosts.length - 1)];
    }

    public static int transformCost() {
        return StatTable.transformCosts[Math.min(transformLevel, StatTable.transformCosts.length - 1)];
    }

    public static int lifeCost() {
        return StatTable.lifeCosts[Math.min(lifeLevel, StatTable.lifeCosts.length - 1)];
    }

    private static int progress(int cost, boolean maxed) {
        return maxed ? cost : Math.min(money, cost);
    }

    public static int weaponProgress() {
        return progress(weaponCost(), weaponLevel == StatTable.weaponCosts.length);
    }

    public static int transformProgress() {
        return progress(transformCost(), transformMaxed);
    }

    public static int lifeProgress() {
        return progress(lifeCost(), lifeLevel == StatTable.maxHealths.length - 1);
    }

    public static int getHealthLevel() {
        return lifeLevel;
    }

    public static int getEnergyLevel() {
        return transformLevel;
    }

    /** The combo hits in order, for the upgrade screen. */
    public static int previewAnimation(int index) {
        return comboState(index, false);
    }

    private static int comboState(int step, boolean transformed) {
        if (step == animationCount) {
            return transformed ? POWER_FINISHER : FINISHER;
        }
        return transformed ? POWER_HIT : COMBO[step];
    }

    // purchase item 6 is always offered, with a prompt
    public static boolean hasBonus() {
        return true;
    }

    public static boolean hasSpecial() {
        return false;
    }

    public static boolean canSkipLevel() {
        return true;
    }

    public boolean upgradeWeapon() {
        if (weaponLevel == StatTable.weaponCosts.length || money < StatTable.weaponCosts[weaponLevel]) {
            return false;
        }
        money -= StatTable.weaponCosts[weaponLevel];
        weaponLevel++;
        animationCount = weaponLevel + 1;
        return true;
    }

    public boolean upgradeTransform() {
        if (transformMaxed || money < StatTable.transformCosts[transformLevel]) {
            return false;
        }
        money -= StatTable.transformCosts[transformLevel];
        transformLevel++;
        transformMaxed = transformLevel + 1 == StatTable.thresholds.length;
        return true;
    }

    public boolean upgradeLife() {
        if (lifeLevel == StatTable.maxHealths.length - 1 || money < StatTable.lifeCosts[lifeLevel]) {
            return false;
        }
        money -= StatTable.lifeCosts[lifeLevel];
        lifeLevel++;
        maxHealth = StatTable.maxHealths[lifeLevel];
        health = maxHealth;
        return true;
    }

    public int weaponBarWidth(int width) {
        return width * weaponProgress() / weaponCost();
    }

    public int transformBarWidth(int width) {
        return width * transformProgress() / transformCost();
    }

    public int lifeBarWidth(int width) {
        return width * lifeProgress() / lifeCost();
    }

    /** Makes the loaded attributes consistent with the levels. */
    public void applyAttributes() {
        maxHealth = StatTable.maxHealths[lifeLevel];
        if (health <= 0 || health > maxHealth) {
            health = maxHealth;
        }
        transformMaxed = transformLevel + 1 == StatTable.thresholds.length;
        animationCount = weaponLevel + 1;
    }

    public void attachScene(LevelScene scene) {
        this.scene = scene;
    }

    public void keyPressed(char key) {
        switch (key) {
            case '\u0003':
            case '4':
                this.left = true;
                break;
            case '\u0004':
            case '6':
                this.right = true;
                break;
            case '\u0005':
            case '2':
                this.up = true;
                break;
            case '\u0006':
            case '8':
                this.down = true;
                break;
            case '\u0002':
            case '5':
                if (this.training) {
                    shoot();
                } else {
                    attack();
                }
                break;
            case '0':
                shoot();
                break;
            case '#':
                if (canAct()) {
                    this.landedAt = -1;
                    setState(KICK, this.now);
                }
                break;
        }
    }

    public void keyReleased(char key) {
        switch (key) {
            case '\u0003':
            case '4':
                this.left = false;
                break;
            case '\u0004':
            case '6':
                this.right = false;
                break;
            case '\u0005':
            case '2':
                this.up = false;
                break;
            case '\u0006':
            case '8':
                this.down = false;
                break;
        }
    }

    private boolean canAct() {
        return this.state == IDLE || this.state == WALK;
    }

    private boolean isComboHit() {
        return this.state >= 12 && this.state <= FINISHER || this.state == 27 || this.state == POWER_HIT || this.state == POWER_FINISHER;
    }

    private void attack() {
        int window = StatTable.comboWindows[Math.min(weaponLevel, StatTable.comboWindows.length - 1)];
        boolean more = this.comboStep < animationCount;
        if (isComboHit()) {
            if (more && this.now - this.stateTime <= window) {
                this.comboQueued = true;
            }
        } else if (canAct()) {
            startHit(more && this.comboTime >= 0 && this.now - this.comboTime <= window ? this.comboStep + 1 : 0);
        }
    }

    private void startHit(int step) {
        this.comboStep = step;
        this.comboTime = this.now;
        this.comboQueued = false;
        this.landedAt = -1;
        setState(comboState(step, this.transformed), this.now);
    }

    private void shoot() {
        if (canAct() && this.ammo.size() > 0) {
            Projectile p = (Projectile) this.ammo.lastElement();
            this.ammo.removeElementAt(this.ammo.size() - 1);
            p.launch(this.x, this.y, this.flip == 8192);
            LevelScene.flyers.addElement(p);
            setState(SHOOT, this.now);
        }
    }

    private void setState(int s, long time) {
        int anim = s;
        if (s == IDLE) {
            anim = this.training ? 1 : this.transformed ? 31 : 0;
        } else if (s == WALK) {
            anim = this.transformed ? 30 : 1;
        }
        enterState(s, anim, 0, s == IDLE || s == WALK || s == TRANSFORM, time, 0, 0, 0, 0);
        this.inAction = s != IDLE && s != WALK;
        this.charging = isComboHit() && powerMode && this.power > 0;
    }

    public void updateHero(long time, int minX, int minY, int width, int height, int camX, int camY,
            int viewW, int viewH, LevelScene scene, GameCanvas canvas) {
        this.now = time;
        // the transformation lasts while energy does: one point every 500 ms
        if (this.transformed && time - this.drainTime >= 500) {
            this.drainTime = time;
            if (--energy <= 0) {
                energy = 0;
                this.transformed = false;
                if (canAct()) {
                    setState(IDLE, time);
                }
            }
        }
        boolean ended = -1 == this.animResult;
        switch (this.state) {
            case IDLE:
            case WALK:
                int dx = (this.right ? SPEED_X : 0) - (this.left ? SPEED_X : 0);
                int dy = (this.down ? SPEED_Y : 0) - (this.up ? SPEED_Y : 0);
                if (dx < 0) {
                    this.flip = 8192;
                    this.moveDirection = 2;
                } else if (dx > 0) {
                    this.flip = 0;
                    this.moveDirection = 3;
                }
                // the training level scrolls under the hero, whose whole body stays on the screen
                if (this.training) {
                    int half = getWidth(time) / 2;
                    moveWithin(dx, dy, camX + half, camX + viewW - half);
                } else {
                    moveWithin(dx, dy, minX, minX + width);
                }
                int s = dx != 0 || dy != 0 ? WALK : IDLE;
                if (s != this.state) {
                    setState(s, time);
                }
                break;
            case DEATH:
                if (ended && !this.deathOffered) {
                    this.deathOffered = true;
                    scene.offerRevive(canvas);
                }
                break;
            case TRANSFORM:
                break;
            case TRANSFORM_END:
                if (ended && this.sequenceState != -1) {
                    this.transformed = true;
                    this.sequenceState = -1;
                }
                break;
            case HOLD:
                if (ended) {
                    this.landedAt = -1;
                    setState(THROW, time);
                }
                break;
            default:
                if (ended) {
                    if (this.comboQueued && isComboHit()) {
                        startHit(this.comboStep + 1);
                    } else {
                        setState(IDLE, time);
                    }
                }
                break;
        }
    }

    /** Draws what shows over the hero: its hit effects and the damage it took. */
    public void drawHero(Graphics g, long time) {
        drawStatus(g, time, LevelScene.cameraX, LevelScene.cameraY);
        drawOverlay(g, time, LevelScene.cameraX, LevelScene.cameraY, 500);
    }

    public void resetIdle(long time) {
        this.training = false;
        this.comboQueued = false;
        this.drainTime = time;
        setState(IDLE, time);
    }

    public void resetTrainingIdle(long time) {
        this.training = true;
        this.comboQueued = false;
        this.drainTime = time;
        setState(IDLE, time);
    }

    public void beginTransform(long time) {
        this.sequenceState = 0;
        this.comboQueued = false;
        setState(TRANSFORM, time);
    }

    public void endTransform(long time) {
        this.sequenceState = 1;
        setState(TRANSFORM_END, time);
    }

    public boolean isStriking() {
        return (isComboHit() || this.state == THROW || this.state == KICK) && (this.landedAt == -1 || this.landedAt == this.now);
    }

    public boolean isHeavyAttack() {
        return this.state == POWER_FINISHER;
    }

    /** The first hit of a combo grabs a downed monster instead. */
    public boolean isGrabbing() {
        return this.state == COMBO[0] && this.landedAt == -1;
    }

    public void grab(long time) {
        this.comboQueued = false;
        setState(HOLD, time);
    }

    public boolean canReach(int y) {
        return canBeHit() && Math.abs(y - getY()) < 10;
    }

    public boolean canBeHit() {
        return health > 0 && this.state != HURT && this.state != STUN && this.state != DEATH
                && this.state != TRANSFORM && this.state != TRANSFORM_END;
    }

    public boolean canCollect() {
        return health > 0 && this.state != HURT && this.state != DEATH;
    }

    /** Damage by attacker: kinds 9..13 column 7 of their stat row, 14/15/17 column 2 of their table, -100 the training rival. */
    public void takeHit(int attackerType) {
        int damage;
        switch (attackerType) {
            case 14:
                damage = StatTable.specialStats[2];
                break;
            case 15:
                damage = StatTable.rangedStats[2];
                break;
            case 17:
                damage = StatTable.bossStats[2];
                break;
            case -100:
                damage = StatTable.trainingDummyStats[2];
                break;
            default:
                damage = StatTable.stats[KIND_ROW[attackerType - 9]][7];
                break;
        }
        damage -= defense;
        if (shielded || boostEnabled) {
            damage /= 2;
        }
        if (damage < 1) {
            damage = 1;
        }
        health -= damage;
        this.hitsTaken++;
        showNumber(damage, this.x, this.y - getHeight(this.now), this.now, null);
    }

    public boolean isKilled() {
        return health <= 0;
    }

    /** The bought skip (shop): ends the stage as the door does; true when dead and the revive was offered. */
    public boolean skipStage() {
        LevelScene.endLevel(GameCanvas.instance);
        return health <= 0 && this.deathOffered;
    }

    public void playHurt(long time) {
        if (health <= 0) {
            playDeath(time);
            return;
        }
        this.comboQueued = false;
        setState(HURT, time);
    }

    public void playDeath(long time) {
        this.deathOffered = false;
        this.comboQueued = false;
        setState(DEATH, time);
    }

    public void playStun(long time) {
        this.comboQueued = false;
        setState(STUN, time);
    }

    public void pressSwitch(long time) {
        setState(SWITCH, time);
    }

    /** Each landing hit: a coin, 10 money, an energy point (not while transformed) and power. */
    public void onHitLanded() {
        this.coinsCollected++;
        money += 10;
        if (!this.transformed && energy < StatTable.energyTable[transformLevel][0]) {
            energy++;
        }
        if (powerMode && this.power > 0) {
            this.power -= 5;
            if (this.power <= 0) {
                this.power = 0;
                if (this.scene != null) {
                    this.scene.setIconFrame(1);
                }
            }
        }
    }

    /** Marks the frame a hit landed in: the attack stops striking after it. */
    public void setHitPause(boolean pause) {
        this.landedAt = pause ? (this.landedAt == -1 ? this.now : this.landedAt) : -1;
    }

    public int scaledHealth(int value) {
        return value * health / maxHealth;
    }

    public int ammoCount() {
        return this.ammo.size();
    }

    public boolean needsAmmo() {
        return this.ammo.size() < getStartAmmo();
    }

    public int getStartAmmo() {
        return LevelScene.isTrainingLevel ? 1 : 20;
    }

    public void setAmmo(int count) {
        while (this.ammo.size() > count) {
            LevelScene.particles.addElement(this.ammo.lastElement());
            this.ammo.removeElementAt(this.ammo.size() - 1);
        }
        loadAmmo(LevelScene.particles, count - this.ammo.size());
    }

    /** Takes up to count projectiles from the pool. */
    public void loadAmmo(Vector pool, int count) {
        for (int i = 0; i < count && pool.size() > 0; i++) {
            this.ammo.addElement(pool.lastElement());
            pool.removeElementAt(pool.size() - 1);
        }
    }

    public void refillAmmo(Vector pool) {
        loadAmmo(pool, getStartAmmo() - this.ammo.size());
    }

    public void revive() {
        health = maxHealth;
        this.deathOffered = false;
    }

    /** Drops held keys and a queued hit and stands. */
    public void cancelAction() {
        onDialogClosed();
        this.comboQueued = false;
        setState(IDLE, this.now);
    }

    /** A dialog took the key releases: drops the held directions. */
    public void onDialogClosed() {
        this.left = false;
        this.right = false;
        this.up = false;
        this.down = false;
    }

    /** Stands and saves the attributes (before a purchase prompt). */
    public void saveProgress(long time) {
        setState(IDLE, time);
        GameCanvas.savePlayerState();
    }
}
