package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * The boss (type 17). It lies asleep until the hero comes near, then swings twice and smashes
 * once; after a smash it stands winded, and a hero in state 11 (a throw) slams it down. States
 * (and animations): 0 idle, 1 walk, 2 swing, 3 smash, 4 winded, 5 hit, 6 down (asleep at the
 * start), 7 rise, 8 defeat, 9 gone (not drawn). Animation 10 is its shadow (drawn behind the
 * actors), 11 its weapon arm (drawn in front while it attacks).
 */
public final class BossMonster extends Monster {

    private static final int IDLE = 0;
    private static final int WALK = 1;
    private static final int SWING = 2;
    private static final int SMASH = 3;
    private static final int WINDED = 4;
    private static final int HIT = 5;
    private static final int DOWN = 6;
    private static final int RISE = 7;
    private static final int DEFEAT = 8;
    private static final int GONE = 9;
    private static final int ANIM_SHADOW = 10;
    private static final int ANIM_ARM = 11;

    private static final int IDLE_TIME = 600;
    private static final int WINDED_TIME = 1200;
    private static final int DOWN_TIME = 1500;
    private static final int WAKE_X = 100;
    private static final int ATTACK_X = 50;
    private static final int BAND_Y = 10;
    private static final int SPEED = 2;

    private boolean awake;
    private int attackCount;
    private Actor target;

    public BossMonster(ByteImageBase image, int type) {
        super(image, type);
    }

    /** Back to the idle pose (after load, a swing, rising, being winded, or a hit with the hero out of range). */
    public void react(long time) {
        enter(IDLE, true, time);
    }

    /** Health from bossStats, asleep, no health bar. */
    public void init() {
        this.maxHealth = StatTable.bossStats[0];
        this.health = this.maxHealth;
        this.awake = false;
        this.aggro = false;
        this.attackCount = 0;
    }

    /** Lies down: asleep after load, knocked down after a slam. */
    public void hurt(long time) {
        enter(DOWN, true, time);
    }

    public boolean isAwake() {
        return this.awake;
    }

    /**
     * Hits land only while it stands or walks: not while it attacks (as the special monster), is
     * winded (a strike only shows the grab effect), hit already, down, rising, defeated or gone.
     */
    public boolean isInReach(int y) {
        // This relies on the state order: only IDLE and WALK come before SWING.
        return this.state < SWING && Math.abs(y - getY()) < BAND_Y;
    }

    /** While winded, a strike on its line shows the grab effect on it. */
    public boolean canReach(int y) {
        return WINDED == this.state && Math.abs(y - getY()) < BAND_Y;
    }

    /** Winded with the hero close enough to throw it. */
    public boolean isVulnerable() {
        // target is whatever updateAi last set.
        return WINDED == this.state && Math.abs(getX() - this.target.getX()) < ATTACK_X
                && Math.abs(getY() - this.target.getY()) < BAND_Y;
    }

    /**
     * The throw: it takes the hero-state-11 damage and lands on its back, no higher than the floor
     * line floorY.
     */
    public void slam(long time, int floorY) {
        // y grows downward, so this keeps y at or below floorY.
        if (this.y < floorY) {
            this.y = floorY;
        }
        // target must be a Hero here.
        receiveHit((Hero) this.target);
        showDamage(time);
        if (isDead()) {
            die(time);
        } else {
            hurt(time);
        }
    }

    public void playSpecial(long time) {
        enter(HIT, false, time);
        showDamage(time);
    }

    /** Also starts trigger 1 itself, since not every path that defeats it does. */
    public void die(long time) {
        enter(DEFEAT, false, time);
        this.awake = false;
        this.aggro = false;
        LevelScene.activeTrigger = 1;
    }

    public void updateAi(long time, Actor target, int camX, int camY, int camZoneX,
            int camZoneY, LevelScene scene) {
        this.target = target;
        // A transformation can bring health to 0 without calling die.
        if (this.awake && isDead()) {
            die(time);
        }

        switch (this.state) {
            case IDLE:
                faceTarget(target);
                // After 600 ms idle it attacks if the hero is in range, otherwise it walks.
                if (time - this.stateTime > IDLE_TIME && !tryAttack(time, target)) {
                    enter(WALK, true, time);
                }
                break;
            case WALK:
                faceTarget(target);
                int dx = getX() - target.getX();
                int dy = getY() - target.getY();
                // Approach stops within 50 px on X and 10 px on Y, at 2 px per update.
                stepX(Math.abs(dx) < ATTACK_X ? 0 : (dx > 0 ? -SPEED : SPEED));
                stepY(Math.abs(dy) < BAND_Y ? 0 : (dy > 0 ? -SPEED : SPEED));
                // When an attack starts, both steps are zeroed, so the moveStep below leaves it in
                // place.
                if (tryAttack(time, target)) {
                    stepX(0);
                    stepY(0);
                }
                moveStep();
                break;
            case SWING:
            case RISE:
                // animResult comes from the last draw. -1 means the non-looping anim has ended, so
                // the AI reacts one frame later.
                if (-1 == this.animResult) {
                    react(time);
                }
                break;
            case HIT:
                // it fights back at once when the hero is in range
                if (-1 == this.animResult && !tryAttack(time, target)) {
                    react(time);
                }
                break;
            case SMASH:
                if (-1 == this.animResult) {
                    enter(WINDED, true, time);
                }
                break;
            case WINDED:
                if (time - this.stateTime > WINDED_TIME) {
                    react(time);
                }
                break;
            case DOWN:
                if (!this.awake) {
                    // Waking checks only X distance.
                    if (Math.abs(getX() - target.getX()) < WAKE_X) {
                        this.awake = true;
                        this.aggro = true;
                        enter(RISE, false, time);
                    }
                } else if (time - this.stateTime > DOWN_TIME) {
                    enter(RISE, false, time);
                }
                break;
            case DEFEAT:
                if (-1 == this.animResult) {
                    // GONE is set directly: the animation, time and counters stay as they were.
                    this.state = GONE;
                }
                break;
        }
    }

    /** Every third attack is the smash. */
    private boolean tryAttack(long time, Actor target) {
        if (Math.abs(getX() - target.getX()) >= ATTACK_X || Math.abs(getY() - target.getY()) >= BAND_Y) {
            return false;
        }
        this.attackCount++;
        // attackCount goes 1 swing, 2 swing, 3 smash. Only init resets it.
        enter(this.attackCount % 3 == 0 ? SMASH : SWING, false, time);
        return true;
    }

    private void enter(int newState, boolean loop, long time) {
        // The animation index always equals the state number. Steps and counters restart at 0.
        enterState(newState, newState, 0, loop, time, 0, 0, 0, 0);
    }

    /** The placeholder sheet boxes every frame: only its attacks hurt. */
    public short[] getAttackBox(long time) {
        if (SWING == this.state || SMASH == this.state) {
            return super.getAttackBox(time);
        }
        return null;
    }

    private void showDamage(long time) {
        // The number starts one lifeNumSprites frame height above the boss's top.
        int offsetY = LevelScene.lifeNumSprites.getFrameHeight(LevelScene.lifeNumSprites.getFrame(0, time, true));
        showNumber(this.pendingDamage, getX(), getY(time) - offsetY, time, null);
    }

    public void draw(Graphics g, long curTime, int camX, int camY, int camZoneX, int camZoneY) {
        if (this.state != GONE) {
            g.setClip(0, 0, 240, 320);
            // When GONE, no draw runs, so animResult keeps its last value.
            this.animResult = this.image.draw(g, this.animation, curTime - this.stateTime, getX() - camX, getY() - camY, this.flip, this.looping);
            drawStatus(g, curTime, camX, camY);
        }
        // The number still shows for 200 ms after the boss is gone.
        drawOverlay(g, curTime, camX, camY, 200);
    }

    /** Its shadow, under the scene's actors. */
    public void drawBack(Graphics g, long time, int camX, int camY) {
        if (this.state != GONE) {
            g.setClip(0, 0, 240, 320);
            // The shadow uses absolute time and loops, so it does not restart with each state.
            this.image.draw(g, ANIM_SHADOW, time, getX() - camX, getY() - camY, this.flip, true);
        }
    }

    /** Its weapon arm, over the scene's actors, while it attacks. */
    public void drawFront(Graphics g, long time, int camX, int camY) {
        if (SWING == this.state || SMASH == this.state) {
            g.setClip(0, 0, 240, 320);
            // The arm plays from the state's start without looping and stops showing when the
            // state changes.
            this.image.draw(g, ANIM_ARM, time - this.stateTime, getX() - camX, getY() - camY, this.flip, false);
        }
    }
}
