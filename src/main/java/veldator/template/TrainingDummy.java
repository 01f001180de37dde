package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * Level 1's rival. It runs along on the right of the self-scrolling screen level with the hero,
 * and every 1.5 s closes in to strike (its attack counts 100..200 ms into the strike). The hero's
 * shots and the hazards hurt it; when beaten it falls, and once the fall has played it starts
 * the scene's trigger 1, which ends the level. Animations: 0 stand, 1 run, 2 hurt, 3 strike,
 * 9 fall. States: 0 run, 1 close in, 2 strike, 3 hurt, 4 fall, 5 down.
 */
public final class TrainingDummy extends Actor {
    private static final int HOME_X = 190;
    private long now;

    public TrainingDummy(ByteImageBase image, long time) {
        this.image = image;
        this.type = 16;
        this.health = StatTable.trainingDummyStats[0];
        this.maxHealth = this.health;
        this.x = HOME_X;
        // It starts facing left, the same values tick sets when the hero is to its left.
        this.y = 240;
        this.flip = 8192;
        this.moveDirection = 2;
        enter(0, 1, true, time);
    }

    private void enter(int state, int animation, boolean looping, long time) {
        this.state = state;
        this.animation = animation;
        this.looping = looping;
        this.animResult = 0;
        this.stateTime = time;
    }

    public void tick(long time, Hero hero) {
        // canHitHero has no time argument, so the time of the last tick is kept for it.
        now = time;
        switch (state) {
            case 0: {
                follow(hero.getY(), 3);
                runTo(HOME_X, 4);
                // After 1.5 s of running it closes in.
                if (time - stateTime > 1500) {
                    enter(1, 1, true, time);
                }
                break;
            }
            case 1: {
                // it stops 30 px in front of the hero, on the hero's side it came from
                int spot = hero.getX() + (x >= hero.getX() ? 30 : -30);
                follow(hero.getY(), 3);
                runTo(spot, 6);
                // runTo's clamped steps land exactly on spot unless the floor blocks it; then it
                // gives up after 2 s.
                if (x == spot && Math.abs(y - hero.getY()) < 10) {
                    enter(2, 3, false, time);
                } else if (time - stateTime > 2000) {
                    enter(0, 1, true, time);
                }
                break;
            }
            case 2:
            case 3: {
                if (-1 == animResult) {
                    enter(0, 1, true, time);
                }
                break;
            }
            case 4: {
                if (-1 == animResult) {
                    // Moving on to state 5 sets the trigger only once.
                    state = 5;
                    LevelScene.activeTrigger = 1;
                }
                break;
            }
        }
        // Facing is left alone while falling or down.
        if (state < 4) {
            flip = hero.getX() < x ? 8192 : 0;
            moveDirection = hero.getX() < x ? 2 : 3;
        }
    }

    private void follow(int targetY, int speed) {
        // The step is clamped to ±speed. For example, y 240, target 250, speed 3 gives 243.
        int ny = y + Math.max(-speed, Math.min(speed, targetY - y));
        // It moves only onto floor; a blocked step leaves it where it is.
        if (TileMap.collisionAt(x, ny) == 0) {
            y = ny;
        }
    }

    private void runTo(int targetX, int speed) {
        int nx = x + Math.max(-speed, Math.min(speed, targetX - x));
        if (TileMap.collisionAt(nx, y) == 0) {
            x = nx;
        }
    }

    public boolean canHitHero() {
        // The strike hits from 100 to 200 ms, inclusive.
        return 2 == state && now - stateTime >= 100 && now - stateTime <= 200;
    }

    public boolean isHittable() {
        return state < 3;
    }

    public boolean isVisible() {
        return state < 4;
    }

    public boolean isBeaten() {
        return health <= 0;
    }

    /** A shot or a hazard: lowers health by the training shot's damage; ignored while hurt or down. */
    public void hit(long time) {
        if (!isHittable()) {
            return;
        }
        // 240 health at 30 a hit: the eighth hit beats it.
        health -= StatTable.trainingProjectileStats[2];
        if (isBeaten()) {
            enter(4, 9, false, time);
        } else {
            enter(3, 2, false, time);
        }
    }

    public void draw(Graphics g, long time, int camX, int camY, int camZoneX, int camZoneY) {
        g.setClip(0, 0, 240, 320);
        animResult = image.draw(g, animation, time - stateTime, x - camX, y - camY, flip, looping);
    }
}
