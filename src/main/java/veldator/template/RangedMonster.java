package veldator.template;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * Level 2 commander (type 15). It shoots from a distance and shoves (stuns) a hero who comes too
 * close. The monsters it commands stand guard (Monster state 6, where their AI does nothing) until
 * it attacks or is hurt; then it sends them after the hero. States (and animations): 0 idle,
 * 1 walk, 2 shot, 3 stun shove, 4 recoil (after a shove that exhausted it), 5 hurt, 6 dying,
 * 9 gone (not drawn).
 */
public final class RangedMonster extends Monster {

    private static final int IDLE = 0;
    private static final int WALK = 1;
    private static final int SHOT = 2;
    private static final int STUN = 3;
    private static final int RECOIL = 4;
    private static final int HURT = 5;
    private static final int DYING = 6;
    private static final int GONE = 9;
    // the Monster state its squad waits in: Monster's AI does nothing there
    private static final int GUARD = 6;

    private static final int IDLE_TIME = 800;
    private static final int WALK_TIME = 2000;
    private static final int RECOIL_TIME = 1500;
    // It shoots from KEEP_X..ATTACK_X px away and shoves a hero closer than KEEP_X.
    private static final int KEEP_X = 30;
    private static final int ATTACK_X = 60;
    private static final int BAND_Y = 10;
    private static final int SPEED_X = 3;
    private static final int SPEED_Y = 2;

    public short[] linkedIds = new short[0];
    private Vector squad = new Vector();

    public RangedMonster(ByteImageBase image, int type) {
        super(image, type);
        // Health comes from rangedStats[0], so it starts at 400.
        this.maxHealth = StatTable.rangedStats[0];
        this.health = this.maxHealth;
    }

    public void load(DataInputStream in, int index) throws IOException {
        super.load(in, index);
        // This shares the loaded links array rather than copying it.
        this.linkedIds = this.links;
    }

    /** Each monster it commands (null when the id is missing from the scene) stands guard. */
    public void link(Actor actor) {
        if (actor != null) {
            // The guards are put straight into GUARD with no start time, and stay there until
            // callSquad.
            actor.enterState(GUARD, 0, 0, true, 0, 0, 0, 0, 0);
            this.squad.addElement(actor);
        }
    }

    public void start(long time) {
        enter(IDLE, true, time);
    }

    public void updateAi(long time, Actor target, int camX, int camY, int camZoneX,
            int camZoneY, LevelScene scene) {
        if (!isEngaged(target, time)) {
            return;
        }
        // A transformation can bring health to 0 without calling die.
        if (isDead() && this.state < DYING) {
            die(time);
        }

        switch (this.state) {
            case IDLE:
                faceTarget(target);
                // After 800 ms idle it attacks if it can (a shove is allowed here), otherwise it
                // walks.
                if (time - this.stateTime > IDLE_TIME && !tryAttack(time, target, true)) {
                    enter(WALK, true, time);
                }
                break;
            case WALK:
                faceTarget(target);
                keepDistance(target);
                // Zeroing both steps before moveStep keeps it from sliding on the tick the attack
                // starts.
                if (tryAttack(time, target, false)) {
                    stepX(0);
                    stepY(0);
                } else if (time - this.stateTime > WALK_TIME) {
                    enter(IDLE, true, time);
                }
                moveStep();
                break;
            case SHOT:
                // animResult is -1 once a non-looping animation has played out; SHOT, STUN, HURT
                // and DYING are entered non-looping.
                if (-1 == this.animResult) {
                    enter(IDLE, true, time);
                }
                break;
            case HURT:
                // it fights back at once when the hero is in range
                if (-1 == this.animResult && !tryAttack(time, target, true)) {
                    enter(IDLE, true, time);
                }
                break;
            case STUN:
                // After a shove it backs off to shooting distance.
                if (-1 == this.animResult) {
                    enter(WALK, true, time);
                }
                break;
            case RECOIL:
                // RECOIL loops, so it ends on time, not on animResult.
                if (time - this.stateTime > RECOIL_TIME) {
                    enter(IDLE, true, time);
                }
                break;
            case DYING:
                if (-1 == this.animResult) {
                    // GONE is set directly, with no new animation; draw skips it from then on.
                    this.state = GONE;
                }
                break;
        }
    }

    /**
     * On the hero's line it shoots from KEEP_X..ATTACK_X px and, when allowed (from idle, not
     * while backing off), shoves a hero closer than KEEP_X.
     */
    private boolean tryAttack(long time, Actor target, boolean shove) {
        int dx = Math.abs(getX() - target.getX());
        // For example, with dy 5: dx 45 shoots, dx 20 shoves from idle and returns false from
        // walk, where keepDistance then backs it off; dy 10 or more never attacks.
        if (Math.abs(getY() - target.getY()) >= BAND_Y || dx > ATTACK_X || (dx < KEEP_X && !shove)) {
            return false;
        }
        if (dx < KEEP_X) {
            enter(STUN, false, time);
        } else {
            enter(SHOT, false, time);
        }
        // Every attack calls the squad, but only monsters still on guard respond, so repeated
        // calls do no harm.
        callSquad(time);
        return true;
    }

    /** Walks toward the hero's line, closer when farther than ATTACK_X, away when nearer than KEEP_X. */
    private void keepDistance(Actor target) {
        int dx = getX() - target.getX();
        if (Math.abs(dx) > ATTACK_X) {
            // A positive dx means the hero is to its left, so it steps left to close in.
            stepX(dx > 0 ? -SPEED_X : SPEED_X);
        } else if (Math.abs(dx) < KEEP_X) {
            // At dx 0 it backs off to the right.
            stepX(dx >= 0 ? SPEED_X : -SPEED_X);
        } else {
            stepX(0);
        }
        int dy = getY() - target.getY();
        // Within the band it stops moving vertically.
        if (Math.abs(dy) < BAND_Y) {
            stepY(0);
        } else {
            stepY(dy > 0 ? -SPEED_Y : SPEED_Y);
        }
    }

    /** Sends the monsters still on guard after the hero. */
    private void callSquad(long time) {
        for (int i = 0; i < this.squad.size(); i++) {
            Monster monster = (Monster) this.squad.elementAt(i);
            if (GUARD == monster.state) {
                monster.enterIdle(time);
            }
        }
    }

    private void enter(int newState, boolean loop, long time) {
        // Each state plays the animation of the same number.
        enterState(newState, newState, 0, loop, time, 0, 0, 0, 0);
    }

    public boolean isAttacking() {
        return SHOT == this.state || STUN == this.state;
    }

    /** Once at half health or below, a shove that lands exhausts it. */
    public boolean isVulnerable() {
        // Integer half: 400 max health gives 200 or below.
        return STUN == this.state && this.health <= this.maxHealth / 2;
    }

    /** Its attacks (as the special monster's), hurt, dying and gone take no hits, so one strike lands once. */
    public boolean isInReach(int y) {
        // This counts only idle, walk and recoil: attacks are excluded by isAttacking, and HURT
        // and above by the state test.
        return !isAttacking() && this.state <= RECOIL && Math.abs(y - getY()) < BAND_Y;
    }

    public void hurt(long time) {
        enter(HURT, false, time);
        showDamage(time);
        callSquad(time);
    }

    public void die(long time) {
        enter(DYING, false, time);
        showDamage(time);
    }

    /** The recoil after its shove stunned the hero: it stands open for RECOIL_TIME ms. */
    public void playSpecial(long time) {
        enter(RECOIL, true, time);
    }

    private void showDamage(long time) {
        // The damage number is raised by the height of a life-number frame so it shows above the
        // monster.
        int offsetY = LevelScene.lifeNumSprites.getFrameHeight(LevelScene.lifeNumSprites.getFrame(0, time, true));
        showNumber(this.pendingDamage, getX(), getY(time) - offsetY, time, null);
    }

    public void draw(Graphics g, long curTime, int camX, int camY, int camZoneX, int camZoneY) {
        if (this.state != GONE) {
            g.setClip(0, 0, 240, 320);
            this.animResult = this.image.draw(g, this.animation, curTime - this.stateTime, getX() - camX, getY() - camY, this.flip, this.looping);
            drawStatus(g, curTime, camX, camY);
        }
        // The overlay is drawn even once it is gone.
        drawOverlay(g, curTime, camX, camY, 200);
    }
}
