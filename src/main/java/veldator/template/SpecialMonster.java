/*
 * Runs a boss on its own state machine over Monster. It opens with a 500 ms burst, then chases the
 * target and picks a close attack, a line attack, or a charge-up followed by a dash to the
 * target's recorded spot; it also has a shooting state and a defeat chain. Each enter method
 * stamps phaseTime and hands state numbers to enterState. updateAi moves between states when
 * animResult turns -1 or a time limit passes. Current health against specialStats[0] sets both the
 * chase speed and which attacks are chosen.
 */
package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * Boss variant that uses specialStats for health thresholds and its own state numbers. 99 is a
 * defeat sequence step and 13 hides it after defeat.
 */
public final class SpecialMonster extends Monster {

    /**
     * Chase step sizes, set by enterChase from current health.
     */
    protected int speedX;
    protected int speedY;
    /**
     * Target position recorded at charge-up; the dash aims there, not at where the target has
     * moved since.
     */
    private int targetX;
    private int targetY;

    /**
     * Set once the opening burst has run, so a later return to state 12 goes straight to the
     * chase.
     */
    private boolean burstDone;
    /**
     * Start of the current shooting flicker cycle in state 6.
     */
    private long lastShotTime;

    /**
     * Uses the no-argument Monster constructor, so no slots, sprites or stat row are set up here.
     * Health starts at specialStats[0] and the boss faces direction 2.
     */
    public SpecialMonster(ByteImageBase image, int kind) {
        this.image = image;
        this.type = kind;
        this.moveDirection = 2;
        this.health = StatTable.specialStats[0];
        this.burstDone = false;
    }

    public final void enterIdle(long time) {
        this.phaseTime = time;
        super.enterState(0, 0, 0, true, time, 0, 0, 0, 0);
    }

    public final void enterChase(long time) {
        // Below 40% of full health the boss chases at 6 px per step, otherwise at 4; if
        // specialStats[0] were 500, the switch would come at health under 200.
        if (this.health < 40 * StatTable.specialStats[0] / 100) {
            this.speedX = 6;
            this.speedY = 6;
        } else {
            this.speedX = 4;
            this.speedY = 4;
        }
        super.enterState(1, 0, 0, true, time, 0, 0, 0, 0);
    }

    private void enterCloseAttack(long time) {
        this.phaseTime = time;
        super.enterState(2, 4, 0, false, time, 0, 0, 0, 0);
    }

    private void enterChargeUp(long time, Actor target) {
        this.phaseTime = time;
        this.targetX = target.getX();
        this.targetY = target.getY();
        super.enterState(3, 1, 0, false, time, 0, 0, 0, 0);
    }

    private void enterDash(long time) {
        this.phaseTime = time;
        super.setTargetX(this.targetX);
        super.setTargetY(this.targetY);
        super.enterState(5, 2, 0, false, time, 0, 0, 0, 0);
    }

    private void enterLineAttack(long time) {
        this.phaseTime = time;
        super.enterState(4, 3, 0, false, time, 0, 0, 0, 0);
    }

    public final void enterShoot(long time) {
        this.phaseTime = time;
        this.lastShotTime = time;
        super.enterState(6, 5, 0, false, time, 0, 0, 0, 0);

        int x = getX();
        int y = getY(time);
        int offsetY = LevelScene.lifeNumSprites.getFrameHeight(LevelScene.lifeNumSprites.getFrame(0, time, true));
        // Shows the pending damage above the boss in the same way as Monster.enterHurt.
        super.showNumber(this.pendingDamage, x, y - offsetY, time, null);
    }

    /**
     * Enters the opening burst (state 12): it holds for 500 ms once, timed from the scene time it
     * comes into play (see isEngaged), then starts the chase.
     */
    public final void start(long time) {
        this.phaseTime = time;
        super.enterState(12, 0, 0, true, time, 0, 0, 0, 0);
    }

    public boolean isEngaged(Actor target, long time) {
        // Before aggro in state 12, phaseTime is restamped on every call, so the burst's 500 ms
        // counts only from engagement. The visible band runs from cameraX to cameraX + 239.
        if (!this.aggro && 12 == this.state) {
            this.phaseTime = time;
            if (getX() < LevelScene.cameraX || getX() >= LevelScene.cameraX + 240) {
                return false; // it comes into play only on the screen
            }
        }
        return super.isEngaged(target, time);
    }

    /**
     * The defeat chain runs through states 7, 8, 99, 10 and 11, each waiting for its animation to
     * end, and finishes in state 13, which draw skips.
     */
    public final void enterDefeat(long time) {
        super.enterState(7, 6, 0, false, time, 0, 0, 0, 0);
    }

    private void defeatStage2(long time) {
        super.enterState(8, 7, 0, false, time, 0, 0, 0, 0);
    }

    private void defeatStage3(long time) {
        super.enterState(99, 8, 0, false, time, 0, 0, 0, 0);
    }

    private void defeatStage4(long time) {
        super.enterState(10, 9, 0, false, time, 0, 0, 0, 0);
    }

    private void defeatStage5(long time) {
        super.enterState(11, 10, 0, false, time, 0, 0, 0, 0);
    }

    public final void updateAi(long time, Actor target, int camX, int camY,
            int camZoneX, int camZoneY, LevelScene game) {
        if (!isEngaged(target, time)) {
            return;
        }

        switch (this.state) {
            case 0:
                if (time - this.phaseTime > 2000) {
                    enterChase(time);
                    return;
                }
                break;
            case 1:
                chasePlayer(target, time, 60, 5);
                return;
            case 2:
                // These states end when the animation reports -1 or after animDurations[animation]
                // * 10 ms, whichever comes first; a duration of 50 caps the state at 500 ms. The
                // close attack returns to idle, the charge-up goes on to the dash, and the line
                // attack and dash go back to the chase.
                if (-1 != this.animResult && time - this.phaseTime <= this.image.animDurations[this.animation] * 10) {
                    break;
                }
                enterIdle(time);
                return;
            case 3:
                if (-1 != this.animResult && time - this.phaseTime <= this.image.animDurations[this.animation] * 10) {
                    break;
                }
                enterDash(time);
                return;
            case 4:
                if (-1 != this.animResult && time - this.phaseTime <= this.image.animDurations[this.animation] * 10) {
                    break;
                }
                enterChase(time);
                return;
            case 5:
                if (-1 != this.animResult && time - this.phaseTime <= this.image.animDurations[this.animation] * 10) {
                    break;
                }
                enterChase(time);
                return;
            case 6:
                // Shooting flickers: animation 5 for the first 200 ms of each cycle, then 0 until
                // 400 ms, then a new cycle starts. The whole state ends after 1000 ms.
                if (time - this.lastShotTime < 200) {
                    this.animation = 5;
                } else if (time - this.lastShotTime < 400) {
                    this.animation = 0;
                } else {
                    this.lastShotTime = time;
                }

                if (time - this.phaseTime > 1000) {
                    enterChase(time);
                    return;
                }
                break;
            case 7:
                if (-1 == this.animResult) {
                    defeatStage2(time);
                    return;
                }
                break;

            case 8:
                if (-1 == this.animResult) {
                    defeatStage3(time);
                    return;
                }
                break;
            case 10:
                if (-1 == this.animResult) {
                    defeatStage5(time);
                    return;
                }
                break;
            case 11:
                if (-1 == this.animResult) {
                    this.state = 13;
                }
                break;
            case 12:
                if (this.burstDone) {
                    enterChase(time);
                    return;
                }

                if (time - this.phaseTime > 500) {
                    this.burstDone = true;
                    enterChase(time);
                    return;
                }
                break;
            case 99:
                if (-1 == this.animResult) {
                    defeatStage4(time);
                    return;
                }
                break;
            // State 13 and any state not listed do nothing.
            default:
                return;
        }

    }

    /**
     * Draws only the body and overlay, without Monster's slots. The time since stateTime selects
     * the frame, and the stored animResult is what updateAi waits on.
     */
    public final void draw(Graphics g, long curTime, int camX, int camY,
            int camZoneX, int camZoneY) {
        if (this.state != 13) {
            g.setClip(0, 0, 240, 320);
            this.animResult = this.image.draw(g, this.animation, curTime - this.stateTime, getX() - camX, getY() - camY, this.flip, this.looping);
            drawOverlay(g, curTime, camX, camY, 200L);
        }
    }

    /**
     * Steps toward the target on each axis until it is within tolerance on X and offsetY on Y.
     * Inside both bands it starts the close attack; level on Y but still farther than tolerance on
     * X, it picks a ranged attack. An X gap of exactly tolerance matches neither case. moveStep
     * runs last, after any state change.
     */
    private void chasePlayer(Actor target, long time, int tolerance, int offsetY) {
        faceTarget(target);

        if (Math.abs(getX() - target.getX()) < tolerance) {
            stepX(0);
        } else if (getX() > target.getX()) {
            stepX(-this.speedX);
        } else if (getX() < target.getX()) {
            stepX(this.speedX);
        }

        if (Math.abs(getY() - target.getY()) < offsetY) {
            stepY(0);
        } else if (getY() > target.getY()) {
            stepY(-this.speedY);
        } else if (getY() < target.getY()) {
            stepY(this.speedX);
        }

        if (isNear(target, tolerance, offsetY)) {
            stepX(0);
            stepY(0);
            enterCloseAttack(time);
        } else if (Math.abs(getY() - target.getY()) < offsetY
                && Math.abs(getX() - target.getX()) > tolerance) {
            chooseAttack(time, target);
        }

        moveStep();
    }

    /**
     * Among the states used here, only 0, 1, 3 and 5 can be reached, and only with a Y gap under
     * 10.
     */
    public final boolean isInReach(int y) {
        return this.state != 6 && this.state != 12
                && this.state != 7 && this.state != 8
                && this.state != 99 && this.state != 10
                && this.state != 11 && this.state != 4
                && this.state != 2 && this.state != 13 && Math.abs(y - this.getY()) < 10;
    }

    /**
     * True during the close attack (2) or the line attack (4).
     */
    public final boolean isAttacking() {
        return 2 == this.state || 4 == this.state;
    }

    /**
     * Above 60% health, a roll of 6 to 9 charges up and any other roll goes through
     * approachAttack. Between 40% and 60%, a roll of 0 to 3 uses approachAttack and any other
     * charges up. At 40% or less it picks nothing and keeps chasing.
     */
    private void chooseAttack(long time, Actor target) {
        if (this.health > 60 * StatTable.specialStats[0] / 100) {
            if (LevelScene.randomRange(0, 9) > 5) {
                enterChargeUp(time, target);
                return;
            }

            approachAttack(time, target);
        } else if (this.health > 40 * StatTable.specialStats[0] / 100) {
            if (LevelScene.randomRange(0, 9) <= 3) {
                approachAttack(time, target);
                return;
            }

            enterChargeUp(time, target);
        }

    }

    /**
     * A Y gap under 10 fires the line attack; otherwise the boss charges up to dash at the target.
     */
    private void approachAttack(long time, Actor target) {
        if (Math.abs(this.getY() - target.getY()) < 10) {
            enterLineAttack(time);
        } else {
            enterChargeUp(time, target);
        }

    }
}
