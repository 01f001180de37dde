/*
 * Drives an enemy actor: a per-kind state machine moves it through idle, chase, attack, back-off,
 * hurt, knockback, down, rise and death states, and five slots fly effects from the monster toward
 * its target. updateAi is the per-tick entry: once isEngaged passes, kind 11 runs updateState,
 * kinds 9, 10, 12 and 13 run decideAction, and then physics and slots update for every kind. Each
 * enter method sets state, animation and stateTime, and most also zero the steps and counters. The
 * state cases then wait on elapsed time or on animResult becoming -1. The stats row picked by kind
 * supplies speeds, range bands, health and damage.
 */
package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

public class Monster extends Actor {

    /**
     * Chase axis, picked by a coin flip when decideAction starts a chase; enterIdle, enterRetreat
     * and enterAttack clear both flags.
     */
    private boolean moveX;
    private boolean moveY;

    /**
     * The five slots share index i across these arrays: active flag, current point, hit flag,
     * offset added to the homing point, and an effect sprite.
     */
    private boolean[] slotActive;

    /**
     * Time of the last spawn, shared by all five slots; updateSlots holds every slot still for 100
     * ms after it. -1 until the first spawn.
     */
    private long slotStartTime;

    private int[] slotTargetX;
    private int[] slotTargetY;
    /**
     * 0 while a slot flies and 1 once it has reached the target's hit box; drawSlots also uses the
     * value as the animation index.
     */
    private int[] slotHit;
    private int[] slotOffsetX;
    private int[] slotOffsetY;
    Sprite[] slotEffects;

    /**
     * Milliseconds decideAction waits in idle before rolling for an action, and in the down state
     * before rising.
     */
    private long waitLimit;

    /**
     * Vanish-effect sprite drawn by drawEffect in state 4.
     */
    Sprite effect;
    /**
     * Cleared when the cooldown runs out and by cancelAndHurt; while set, the rise state hands
     * over to recover instead of idle.
     */
    public boolean pendingAttack;
    /**
     * Recover state 10 lasts until cooldownLimit ms have passed since lastAttackTime, which
     * enterRecover stamps.
     */
    private long cooldownLimit;
    private long lastAttackTime;
    /**
     * Damage from the last applyDamage or takeDamage call, shown as a number by enterHurt and
     * enterKnockback.
     */
    protected int pendingDamage;
    /**
     * Row of StatTable.stats for this monster, chosen by kind in the constructor.
     */
    private int level;
    /**
     * Band that checkAttackRange last matched; enterAttack picks animation 3 for near and 8 for
     * far.
     */
    private boolean nearRange;
    private boolean farRange;

    /**
     * Set by update; while it is true and the monster is not hidden, draw draws nothing and keeps
     * moving stateTime to the current time.
     */
    private boolean waiting;
    /**
     * Arrow sprite drawn over the monster during the down state at difficulty 0.
     */
    private Sprite sprite;
    /**
     * Set when the monster rises; canGrab requires it.
     */
    public boolean canAttack;

    /**
     * Sets up no slots, sprites or stat row; a subclass that uses it sets its own fields.
     */
    public Monster() {
    }

    /**
     * Kinds 9 to 13 map to a stat row and any other kind keeps level 0; kind 11, for example,
     * reads row 5, so its max health is stats[5][5]. The monster starts out waiting, with a 2000
     * ms wait and a 1000 ms cooldown.
     */
    public Monster(ByteImageBase image, int kind) {
        this.type = kind;
        this.image = image;

        this.effect = new Sprite(LevelScene.effectSprites);
        initSlots();
        this.waiting = true;
        this.waitLimit = 2000;

        switch (this.type) {
            case 9:
                this.level = 3;
                break;
            case 10:
                this.level = 0;
                break;
            case 11:
                this.level = 5;
                break;
            case 12:
                this.level = 1;
                break;
            case 13:
                this.level = 2;
                break;
        }

        this.maxHealth = StatTable.stats[this.level][5];
        this.health = this.maxHealth;
        this.pendingAttack = false;
        this.cooldownLimit = 1000;
        this.lastAttackTime = 0;
        this.active = true;

        this.sprite = new Sprite(LevelScene.arrowSprites);
        this.canAttack = true;
    }

    /**
     * When flags[2] equals 1 the monster goes straight to the death state and keeps waiting. Any
     * other value clears waiting and starts idle.
     */
    public final void update(long time) {
        if (this.flags[2] == 1) {
            this.waiting = true;
            enterDeath(time);
            return;
        }

        this.waiting = false;
        enterIdle(time);
    }

    /**
     * Returns with no movement at all while isEngaged fails. Kinds outside 9 to 13 run no state
     * logic but still get physics and slot updates.
     */
    public void updateAi(long time, Actor target, int camX, int camY, int camZoneX,
            int camZoneY, LevelScene game) {
        if (!isEngaged(target, time)) {
            return;
        }

        switch (this.type) {
            case 9:
                decideAction(time, target);
                break;
            case 10:
                decideAction(time, target);
                break;
            case 11:
                updateState(time, target);
                break;
            case 12:
                decideAction(time, target);
                break;
            case 13:
                decideAction(time, target);
                break;
        }

        updatePhysics();
        updateSlots(target, time);
    }

    /**
     * Launches the slots and hides the body: in state 9 draw skips the body but still draws the
     * slots.
     */
    public final void rest(long time, Actor target) {
        spawnSlot(target, time);
        this.state = 9;
    }

    /**
     * State machine for kind 11. It never closes to melee: once in range it plays the state-13
     * animation, then the attack animation, and when that ends it launches the slots and hides in
     * state 9. A dead kind 11 goes straight to the attack, so its slots still fire.
     */
    public final void updateState(long time, Actor target) {
        switch (this.state) {
            case 0:
                faceTarget(target);
                if (isDead()) {
                    enterAttack(time);
                } else {
                    if (checkAttackRange(target)) {
                        enterRetreat(time);
                    } else {
                        enterChase(time);
                    }
                }
                break;
            case 1:
                faceTarget(target);
                // Closes the larger gap first; on a tie (dy equal to dx) it moves along X.
                int dy = Math.abs(getY() - target.getY());
                int dx = Math.abs(getX() - target.getX());
                if (dy <= dx) {
                    moveTowardX(target);
                } else {
                    moveTowardY(target);
                }

                if (checkAttackRange(target)) {
                    stepX(0);
                    stepY(0);
                    enterRetreat(time);
                }

                settleMove();
                break;
            case 2:
                if (-1 == this.animResult) {
                    // State 9 has no case here, so kind 11 stays hidden after launching.
                    spawnSlot(target, time);
                    this.state = 9;
                }
                break;
            case 3:
                faceTarget(target);
                if (-1 == this.animResult) {
                    enterIdle(time);
                }
                break;
            case 13:
                // Retreat animation done, so the attack follows.
                if (-1 == this.animResult) {
                    enterAttack(time);
                }
        }

    }

    /**
     * State machine for kinds 9, 10 and 12 (and 13). Idle waits waitLimit ms and then picks
     * backing off, attack or chase by weighted rolls.
     */
    public final void decideAction(long time, Actor target) {
        switch (this.state) {
            case 0:
                faceTarget(target);
                if (time - this.stateTime > this.waitLimit) {
                    // Integer division: this is true once health is at or below a third of max.
                    // For example, 100/33 = 3 but 100/34 = 2. A dead monster (health 0) skips it.
                    if (this.health > 0 && this.maxHealth / this.health >= 3 && LevelScene.randomRange(1, 100) <= 10 + LevelScene.difficulty * 10) {
                        // The low-health back-off chance is 10 plus 10 per difficulty level out of
                        // 100, so difficulty 2 gives 30.
                        enterBackOff(time);
                    } else {
                        // Attack chance is 60 plus 5 per difficulty level, capped at 90 from
                        // difficulty 6 upward. At difficulty 2 it is 70: a roll up to 70 attacks
                        // or chases, and a higher roll backs off.
                        int aggressionBonus = 60 + LevelScene.difficulty * 5;
                        if (aggressionBonus > 90) {
                            aggressionBonus = 90;
                        }

                        if (LevelScene.randomRange(1, 100) <= aggressionBonus) {
                            if (checkAttackRange(target)) {
                                enterAttack(time);
                            } else {
                                // Only one of moveX and moveY is set, so the chase starts on a
                                // single axis.
                                if (LevelScene.randomRange(1, 100) <= 50) {
                                    this.moveX = true;
                                } else {
                                    this.moveY = true;
                                }

                                enterChase(time);
                            }
                        } else {
                            enterBackOff(time);
                        }
                    }
                }
                break;
            case 1:
                faceTarget(target);
                if (this.moveX) {
                    // The X stop distance is the near band, or the far band when the near column
                    // holds -1.
                    int range;
                    if ((range = StatTable.stats[this.level][2]) == -1) {
                        range = StatTable.stats[this.level][3];
                    }

                    // Once close enough on X, it stops X and switches to closing on Y; the moveY
                    // branch below does the reverse with the Y band in column 4.
                    if (Math.abs(getX() - target.getX()) < range) {
                        stepX(0);
                        moveTowardY(target);
                    } else {
                        moveTowardX(target);
                    }
                }

                if (this.moveY) {
                    if (Math.abs(getY() - target.getY()) < StatTable.stats[this.level][4]) {
                        stepY(0);
                        moveTowardX(target);
                    } else {
                        moveTowardY(target);
                    }
                }

                // Being in range always wins; otherwise the chase falls back to idle when both
                // counters read 0.
                if (checkAttackRange(target)) {
                    stepX(0);
                    stepY(0);
                    enterAttack(time);
                } else if (getCounterA() == 0 && getCounterB() == 0) {
                    enterIdle(time);
                }

                settleMove();
                break;
            case 2:
                faceTarget(target);
                if (-1 == this.animResult) {
                    enterIdle(time);
                }
                break;
            case 3:
                faceTarget(target);
                if (-1 == this.animResult) {
                    enterIdle(time);
                }
                break;
            case 4:
                // Vanish state: slots relaunch here once all earlier slots are free, and
                // drawEffect moves the monster to state 9 when its effect ends.
                spawnSlot(target, time);
                break;
            case 5:
                faceTarget(target);
                // While not moving it keeps applying the knockback step; once it is moving and the
                // animation has ended, it vanishes if dead and otherwise goes down.
                boolean moving = isMoving();
                if (!moving) {
                    moveStep();
                } else if (-1 == this.animResult) {
                    if (isDead()) {
                        enterVanish(time);
                    } else {
                        // At difficulty 0 the effect sprite is rewound here so that draw shows it
                        // from frame 0 during the down state (8).
                        if (0 == LevelScene.difficulty) {
                            this.sprite.reset();
                        }

                        enterDown(time);
                    }
                }
                break;
            case 6:
            default:
                break;
            case 7:
                faceTarget(target);
                // Backs away from the target along X while within 60 px. It stops once
                // collisionAt returns 1 or the gap reaches 60.
                if (Math.abs(getX() - target.getX()) < 60 && TileMap.collisionAt(getX(), getY()) != 1) {
                    if (getX() > target.getX()) {
                        stepX(StatTable.stats[this.level][0]);
                    } else if (getX() < target.getX()) {
                        stepX(-StatTable.stats[this.level][0]);
                    }
                    moveStep();
                } else {
                    enterIdle(time);
                }
                break;
            case 8:
                // Down lasts waitLimit ms (2000 from the constructor); the rise then allows
                // grabbing again.
                if (time - this.stateTime > this.waitLimit) {
                    enterRise(time);
                    this.canAttack = true;
                }
                break;
            case 9:
                break;
            case 10:
                // Waits out cooldownLimit from the time enterRecover stamped, then drops the
                // pending attack.
                if (time - this.lastAttackTime > this.cooldownLimit) {
                    this.pendingAttack = false;
                    enterIdle(time);
                }
                break;
            case 11:
                if (-1 == this.animResult) {
                    // A pending attack passes through recover before the monster goes back to
                    // idle.
                    if (this.pendingAttack) {
                        enterRecover(time);
                    } else {
                        enterIdle(time);
                    }
                }
                break;
            case 12:
                // Death animation ended, so the monster returns to idle.
                if (-1 == this.animResult) {
                    enterIdle(time);
                }
                break;
        }

    }

    /**
     * Sets a Y step of the row's Y speed (column 1) toward the target. When both Y values are
     * equal no step is set, so the earlier step stays in force.
     */
    private void moveTowardY(Actor target) {
        if (getY() > target.getY()) {
            stepY(-StatTable.stats[this.level][1]);
        } else if (getY() < target.getY()) {
            stepY(StatTable.stats[this.level][1]);
        }
    }

    /**
     * Same as moveTowardY, on X with the row's X speed (column 0).
     */
    private void moveTowardX(Actor target) {
        if (getX() > target.getX()) {
            stepX(-StatTable.stats[this.level][0]);
        } else if (getX() < target.getX()) {
            stepX(StatTable.stats[this.level][0]);
        }
    }

    /**
     * Both gaps must be strictly under their range, so isNear(t, 60, 5) fails at an X gap of
     * exactly 60.
     */
    public final boolean isNear(Actor target, int rangeX, int rangeY) {
        return (Math.abs(getX() - target.getX()) < rangeX)
                && (Math.abs(getY() - target.getY()) < rangeY);
    }

    /**
     * Tries the near band (column 2) before the far band (column 3), with column 4 as the Y band
     * for both. It records which band matched so enterAttack can pick the matching animation.
     * Flags are left unchanged when nothing matches.
     */
    public final boolean checkAttackRange(Actor target) {
        // A near band of -1 can never match, since an absolute gap is never below -1, so such rows
        // rely on the far band alone.
        if (Math.abs(getX() - target.getX()) < StatTable.stats[this.level][2]
                && Math.abs(getY() - target.getY()) < StatTable.stats[this.level][4]) {
            this.nearRange = true;
            this.farRange = false;
            return true;
        }
        if (Math.abs(getX() - target.getX()) < StatTable.stats[this.level][3]
                && Math.abs(getY() - target.getY()) < StatTable.stats[this.level][4]) {
            this.nearRange = false;
            this.farRange = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives each of the five slots its own effect sprite so their animations run apart;
     * slotStartTime -1 marks that nothing has spawned yet.
     */
    private void initSlots() {
        this.slotStartTime = -1;
        this.slotTargetX = new int[5];
        this.slotTargetY = new int[5];
        this.slotHit = new int[5];
        this.slotActive = new boolean[5];
        this.slotOffsetX = new int[5];
        this.slotOffsetY = new int[5];
        this.slotEffects = new Sprite[5];

        for (int idx = 0; idx < 5; idx++) {
            this.slotOffsetX[idx] = 0;
            this.slotOffsetY[idx] = 0;
            this.slotActive[idx] = false;
            this.slotTargetX[idx] = 0;
            this.slotTargetY[idx] = 0;
            this.slotHit[idx] = 0;
            this.slotEffects[idx] = new Sprite(LevelScene.effectSprites);
        }
    }

    // Spawns slots only while none of them is still active
    private void spawnSlot(Actor target, long time) {
        // The hitBox values are offsets from the target position followed by width and height, in
        // the order collides takes them.
        short[] hitBox = target.getHitBox(time);
        int idx = 0;

        for (idx = 0; idx < 5; idx++) {
            if (this.slotActive[idx]) {
                return;
            }
        }

        // Past the check above every slot is free, so this loop activates all five at once.
        for (idx = 0; idx < 5; idx++) {
            if (!this.slotActive[idx]) {
                this.slotActive[idx] = true;
                this.slotStartTime = time;

                // Each slot starts within 29 px of the monster's X and of a point half its height
                // above its Y, because nextInt() % 30 lies in -29..29. The point is re-rolled
                // while it falls inside the target's hit box, so no slot starts out already hit.
                do {
                    this.slotTargetX[idx] = getX() + LevelScene.random.nextInt() % 30;
                    this.slotTargetY[idx] = getY() - (getHeight(time) >> 1) + LevelScene.random.nextInt() % 30;
                } while (LevelScene.collides(target.getX() + hitBox[0], target.getY() + hitBox[1], hitBox[2], hitBox[3], this.slotTargetX[idx], this.slotTargetY[idx], 1, 1));
            }
        }
    }

    /**
     * Draws the down-state arrow first, then the body or vanish effect, then the slots and
     * overlay. State 9 hides only the body. A waiting, unhidden monster returns before the slots
     * and overlay and keeps stateTime current until waiting ends.
     */
    public void draw(Graphics g, long curTime, int camX, int camY, int camZoneX,
            int camZoneY) {
        if (0 == LevelScene.difficulty && 8 == this.state) {
            // The clip is reset to the full 240 by 320 area before each sprite draw made here.
            g.setClip(0, 0, 240, 320);
            this.sprite.draw(g, 0, curTime, getX() - camX, getY(curTime) - camY, 0, true);
        }

        if (this.state != 9) {
            if (this.waiting && !this.hidden) {
                this.stateTime = curTime;
                return;
            }

            // Kind 11 never shows the vanish effect; in state 4 it draws its body as usual.
            if (this.state == 4 && this.type != 11) {
                drawEffect(g, curTime, camX, camY);
            } else {
                super.draw(g, curTime, camX, camY, camZoneX, camZoneY);
                drawStatus(g, curTime, camX, camY);
            }
        }

        drawSlots(g, curTime, camX, camY);
        drawOverlay(g, curTime, camX, camY, 200);
    }

    /**
     * Plays the vanish effect once without looping, using animation 9 when useAltSprite is set and
     * 4 otherwise. When the sprite returns -1 the monster moves to state 9, so its body is no
     * longer drawn.
     */
    private void drawEffect(Graphics g, long time, int camX, int camY) {
        int anim = 0;
        if (LevelScene.useAltSprite) {
            anim = 9;
        } else {
            anim = 4;
        }

        if (-1 == this.effect.draw(g, anim, time, getX() - camX, getY() - camY, 0, false)) {
            this.state = 9;
        }
    }

    /**
     * Nothing moves during the first 100 ms after a spawn. After that, each unhit slot moves 6 px
     * per call on each axis toward the target's X and a point half its height above its Y, plus
     * the slot offset; for example, x 100 toward 120 becomes 106. The hit test runs before the
     * move, so a slot that moved into the box is flagged on the next call.
     */
    private void updateSlots(Actor target, long time) {
        short[] hitBox = target.getHitBox(time);

        for (int i = 0; i < 5; i++) {
            if (this.slotActive[i]) {
                if (time - this.slotStartTime > 100) {
                    if (this.slotHit[i] == 0 && LevelScene.collides(target.getX() + hitBox[0], target.getY() + hitBox[1], hitBox[2], hitBox[3], this.slotTargetX[i], this.slotTargetY[i], 1, 1)) {
                        // A hit plays the row's sound, and rewinding the effect makes the hit
                        // animation start at frame 0.
                        Hero.playSound(StatTable.stats[this.level][StatTable.soundIndex]);

                        this.slotHit[i] = 1;
                        this.slotEffects[i].reset();
                    } else {
                        int destX = this.slotOffsetX[i] + target.getX();
                        int destY = this.slotOffsetY[i] + target.getY() - (target.getHeight(time) >> 1);
                        if (this.slotTargetX[i] > destX) {
                            this.slotTargetX[i] -= 6;
                        }

                        if (this.slotTargetX[i] < destX) {
                            this.slotTargetX[i] += 6;
                        }

                        if (this.slotTargetY[i] > destY) {
                            this.slotTargetY[i] -= 6;
                        }

                        if (this.slotTargetY[i] < destY) {
                            this.slotTargetY[i] += 6;
                        }
                    }
                }
            }
        }
    }

    /**
     * A flying slot draws animation 0 in a loop; a hit slot draws animation 1 once and is freed
     * when that draw returns -1. Slots are freed only here, so spawnSlot relaunches only after
     * every slot has been hit and its animation has played to the end.
     */
    public final void drawSlots(Graphics g, long time, int camX, int camY) {
        for (int i = 0; i < 5; i++) {
            if (this.slotActive[i]) {
                g.setClip(0, 0, 240, 320);

                if (this.slotHit[i] == 0) {
                    this.slotEffects[i].draw(g, this.slotHit[i], time, this.slotTargetX[i] - camX, this.slotTargetY[i] - camY, 0, true);
                } else if (-1 == this.slotEffects[i].draw(g, this.slotHit[i], time, this.slotTargetX[i] - camX, this.slotTargetY[i] - camY, 0, false)) {
                    this.slotActive[i] = false;
                    this.slotHit[i] = 0;
                }
            }
        }
    }

    /**
     * Non-looping animation 9 in state 12; decideAction returns the monster to idle when it ends.
     */
    public final void enterDeath(long time) {
        clearPending();
        this.state = 12;
        this.animation = 9;
        this.animResult = 0;
        this.looping = false;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Returns to state 0 with both chase flags cleared; stateTime starts the idle wait that
     * decideAction measures.
     */
    public void enterIdle(long time) {
        clearPending();
        this.moveX = false;
        this.moveY = false;
        this.state = 0;
        this.animation = 0;
        this.animResult = 0;
        this.looping = true;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Back-off state 7 with animation 1; decideAction then steps the monster away from the target.
     */
    public final void enterBackOff(long time) {
        clearPending();
        this.state = 7;
        this.animation = 1;
        this.animResult = 0;
        this.looping = true;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Down state 8 with looping animation 4; it lasts waitLimit ms before the rise.
     */
    public final void enterDown(long time) {
        clearPending();
        this.state = 8;
        this.animation = 4;
        this.animResult = 0;
        this.looping = true;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Unlike the other enter methods it keeps the current steps and counters. Kind 11 chases with
     * animation 0 and other kinds with 1.
     */
    public void enterChase(long time) {
        clearPending();
        this.state = 1;
        if (this.type == 11) {
            this.animation = 0;
        } else {
            this.animation = 1;
        }
        this.animResult = 0;
        this.looping = true;
        this.stateTime = time;
    }

    /**
     * Only kind 11 switches to animation 1; other kinds keep whatever animation was playing.
     */
    public final void enterRetreat(long time) {
        clearPending();
        this.moveX = false;
        this.moveY = false;
        this.state = 13;
        if (this.type == 11) {
            this.animation = 1;
        }
        this.animResult = 0;
        this.looping = false;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Picks the animation from the band that checkAttackRange last matched; if neither flag was
     * ever set, the current animation stays.
     */
    public final void enterAttack(long time) {
        clearPending();
        this.moveX = false;
        this.moveY = false;
        this.state = 2;
        if (this.type == 11) {
            this.animation = 2;
        } else if (this.nearRange) {
            this.animation = 3;
        } else if (this.farRange) {
            this.animation = 8;
        }
        this.animResult = 0;
        this.looping = false;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Drops any pending attack so a later rise does not go to recover, then plays a non-looping
     * hurt.
     */
    public final void cancelAndHurt(long time) {
        this.pendingAttack = false;
        enterHurt(time, false);
    }

    /**
     * Kind 11 uses animation 3 and others 2. The damage number appears above the monster, raised
     * by the height of frame 0 of the life-number sprite.
     */
    public final void enterHurt(long time, boolean loop) {
        clearPending();
        this.state = 3;
        if (this.type == 11) {
            this.animation = 3;
        } else {
            this.animation = 2;
        }
        this.animResult = 0;
        this.looping = loop;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
        int x = getX();
        int y = getY(time);
        int offsetY = LevelScene.lifeNumSprites.getFrameHeight(LevelScene.lifeNumSprites.getFrame(0, time, true));
        showNumber(this.pendingDamage, x, y - offsetY, time, null);
    }

    // HP <= 0 => true
    public final boolean isDead() {
        return this.health <= 0;
    }

    /**
     * A plain hit with no extra damage.
     */
    public final void receiveHit(Hero player) {
        applyDamage(player, 0);
    }

    /**
     * Damage is a per-kind table value plus Hero.getAttack() and extraDamage. In hero state 11,
     * kinds 14, 15 and 17 use column 4 of their own table and others use column 9 of the stat row,
     * with no charge bonus. Otherwise those kinds use column 1 (3 in hero state 29), others use
     * column 6 (8 in state 29), and charging multiplies the table value by 5. For example, column
     * 6 = 4 while charging with attack 3 gives 5*4+3 = 23. Health is not clamped and can drop
     * below 0.
     */
    public final void applyDamage(Hero player, int extraDamage) {
        this.pendingDamage = 0;
        int totalDamage = 0;
        totalDamage += Hero.getAttack();
        totalDamage += extraDamage;

        if (player.state == 11) {
            switch (this.type) {
                case 14:
                    this.pendingDamage = StatTable.specialStats[4];
                    break;
                case 15:
                    this.pendingDamage = StatTable.rangedStats[4];
                    break;
                case 17:
                    this.pendingDamage = StatTable.bossStats[4];
                    break;
                default:
                    this.pendingDamage = StatTable.stats[this.level][9];
                    break;
            }

            this.pendingDamage += totalDamage;
            this.health -= this.pendingDamage;
        } else {
            int statIndex = 1;
            if (29 == player.state) {
                statIndex = 3;
            }

            // Kinds 14, 15 and 17 take their own table; every other kind takes its stat row.
            switch (this.type) {
                case 14:
                    if (player.charging) {
                        this.pendingDamage = StatTable.specialStats[statIndex] * 5;
                    } else {
                        this.pendingDamage = StatTable.specialStats[statIndex];
                    }
                    break;
                case 15:
                    if (player.charging) {
                        this.pendingDamage = StatTable.rangedStats[statIndex] * 5;
                    } else {
                        this.pendingDamage = StatTable.rangedStats[statIndex];
                    }
                    break;
                case 17:
                    if (player.charging) {
                        this.pendingDamage = StatTable.bossStats[statIndex] * 5;
                    } else {
                        this.pendingDamage = StatTable.bossStats[statIndex];
                    }
                    break;
                default:
                    // The stat row has its own column pair, so statIndex is reassigned here.
                    statIndex = 6;
                    if (29 == player.state) {
                        statIndex = 8;
                    }

                    if (player.charging) {
                        this.pendingDamage = 5 * StatTable.stats[this.level][statIndex];
                    } else {
                        this.pendingDamage = StatTable.stats[this.level][statIndex];
                    }
            }

            this.pendingDamage += totalDamage;
            this.health -= this.pendingDamage;
        }
    }

    /**
     * Fixed damage with no table lookup; the amount is kept for the damage number.
     */
    public final void takeDamage(int damage) {
        this.pendingDamage = 0;
        this.pendingDamage = damage;
        this.health -= damage;
    }

    /**
     * Kind 11 does not vanish: it goes to its attack, which ends by launching its slots. Other
     * kinds enter state 4, where draw shows the vanish effect and decideAction relaunches the
     * slots.
     */
    public void enterVanish(long time) {
        if (this.type == 11) {
            enterAttack(time);
        } else {
            clearPending();
            this.state = 4;
            this.animation = 4;
            this.animResult = 0;
            this.looping = false;
            this.stateTime = time;
            stepX(0);
            stepY(0);
            setCounterA(0);
            setCounterB(0);
        }
    }

    /**
     * With the target to the left it sets direction 2 and flip 8192; otherwise, including an equal
     * X, it sets direction 3 and no flip.
     */
    protected final void faceTarget(Actor target) {
        if (getX() > target.getX()) {
            this.moveDirection = 2;
            this.flip = 8192;
        } else {
            this.moveDirection = 3;
            this.flip = 0;
        }

    }

    /**
     * Kind 11 ignores knockback and resets to idle. Other kinds slide 4 px per step away from the
     * side they face, so facing left (direction 2) pushes them right by +4. The damage number is
     * shown the same way as in enterHurt.
     */
    public final void enterKnockback(long time) {
        if (this.type == 11) {
            enterIdle(time);
        } else {
            clearPending();
            this.state = 5;
            this.animation = 6;
            this.animResult = 0;
            this.looping = false;
            this.stateTime = time;
            if (2 == this.moveDirection) {
                stepX(4);
            } else {
                stepX(-4);
            }

            stepY(0);
            setCounterA(0);
            setCounterB(0);

            int x = getX();
            int y = getY(time);
            int offsetY = LevelScene.lifeNumSprites.getFrameHeight(LevelScene.lifeNumSprites.getFrame(0, time, true));
            showNumber(this.pendingDamage, x, y - offsetY, time, null);
        }
    }

    /**
     * Stamps lastAttackTime so that state 10 lasts cooldownLimit ms.
     */
    public void enterRecover(long time) {
        clearPending();
        this.state = 10;
        this.animation = 7;
        this.animResult = 0;
        this.looping = true;
        this.stateTime = time;
        this.lastAttackTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * Rise plays non-looping animation 5; decideAction leaves it when the animation ends.
     */
    public final void enterRise(long time) {
        clearPending();
        this.state = 11;
        this.animation = 5;
        this.animResult = 0;
        this.looping = false;
        this.stateTime = time;
        stepX(0);
        stepY(0);
        setCounterA(0);
        setCounterB(0);
    }

    /**
     * No reach during knockback (5), vanish (4), hurt (3) or hidden (9), nor during kind 11's
     * attack. Otherwise the Y gap must be under 10, so a gap of 9 is in reach and 10 is not.
     */
    public boolean isInReach(int y) {
        if (this.state == 2 && this.type == 11) {
            return false;
        } else {
            return this.state != 5 && this.state != 4 && this.state != 3 && this.state != 9 && Math.abs(y - getY()) < 10;
        }
    }

    /**
     * Scales value by current over maximum health, multiplying first to keep integer precision:
     * value 40 at health 50 of 100 gives 2000/100 = 20. Negative health gives a negative result.
     */
    public final int scaleToHealth(int value) {
        return value * this.health / StatTable.stats[this.level][5];
    }

    /**
     * A grab works only in the down state, while canAttack holds, and with the hero within 10 px
     * on both axes.
     */
    public final boolean canGrab(Hero player) {
        return 8 == this.state
                && this.canAttack
                && Math.abs(player.getY() - getY()) < 10
                && Math.abs(player.getX() - getX()) < 10;
    }
}
