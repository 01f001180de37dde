package veldator.template;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * Every scene object that is not an actor with its own class: trigger zones (type 0, invisible,
 * touched through triggerArea), breakables (flags[0] = hits they take, 0 = not breakable), the
 * switch (42), ammo pickups (46), hazards (88), the "timedoor" that ends the level, and plain
 * props. States: 0 standing, 1 hurt, 2 breaking, 3 gone, 9 switch waiting to be pressed, 10 opened.
 * Animations: 0 standing, 1 hurt, 2 breaking, 3 opening (holds its last frame).
 */
public class SceneItem extends Actor {
    public int targetId;
    private final boolean door;

    public SceneItem(ByteImageBase image, int type) {
        this.image = image;
        this.type = type;
        // Whether this is the level-ending door is decided once, from the type's name.
        this.door = "timedoor".equals(ObjectTypes.names[type]);
        // the training rival's record only brings in its sheet; the TrainingDummy is the actor
        this.hidden = type == 0 || type == 16;
    }

    public void load(DataInputStream in, int index) throws IOException {
        super.load(in, index);
        // -1 marks an item with no linked target.
        this.targetId = this.links.length > 0 ? this.links[0] : -1;
        // A flags[0] of 0 gives maxHealth 0, which hit, isDestroyed and isInReach read as not
        // breakable.
        this.health = this.flags[0];
        this.maxHealth = this.health;
    }

    public void start(long time) {
        // The switch waits in state 9; everything else stands in state 0.
        enterState(42 == this.type ? 9 : 0, 0, 0, true, time, 0, 0, 0, 0);
    }

    public void hit() {
        if (this.maxHealth > 0) {
            // Further hits push health below 0; isDestroyed stays true.
            this.health--;
        }
    }

    public boolean isDestroyed() {
        return this.maxHealth > 0 && this.health <= 0;
    }

    public void hurt(long time) {
        enterState(1, 1, 0, false, time, 0, 0, 0, 0);
    }

    public void die(long time) {
        enterState(2, 2, 0, false, time, 0, 0, 0, 0);
    }

    public void consume() {
        // Removes the item at once, with no breaking animation.
        this.state = 3;
    }

    /** Opens this item (the target of a switch); false when it is open already. */
    public boolean activate(Hero hero, long time) {
        // The state 10 guard keeps a second press from replaying the opening animation.
        if (this.state == 10) {
            return false;
        }
        enterState(10, 3, 0, false, time, 0, 0, 0, 0);
        return true;
    }

    public boolean isOnScreen(long time, int camX, int camY, int viewW, int viewH) {
        return !this.hidden && this.state != 3
                && LevelScene.collides(camX, camY, viewW, viewH, getLeft(time), getTop(time), getWidth(time), getHeight(time));
    }

    /** Only a standing breakable can be hit. */
    public boolean isInReach(int y) {
        return this.maxHealth > 0 && this.state == 0 && super.isInReach(y);
    }

    public short[] getBodyBox(long time) {
        // A gone item has no body box, so nothing collides with it.
        return this.state == 3 ? null : super.getBodyBox(time);
    }

    /** Ends the hurt and breaking animations; the door ends the level when the hero touches it. */
    public void tick(long time, Hero hero) {
        if (-1 == this.animResult) {
            if (this.state == 1) {
                // After a hurt it returns through start, so a switch goes back to waiting in state
                // 9.
                start(time);
            } else if (this.state == 2) {
                // The breaking animation ends with the item gone.
                this.state = 3;
            }
        }
        if (this.door) {
            short[] box = getBodyBox(time);
            short[] heroBox = hero.getBodyBox(time);
            if (box != null && heroBox != null && LevelScene.boxHits(box, heroBox, getX(), this.flip, getY(), hero)) {
                LevelScene.endLevel(GameCanvas.instance);
            }
        }
    }

    public void draw(Graphics g, long time, int camX, int camY, int camZoneX, int camZoneY) {
        if (!this.hidden && this.state != 3) {
            super.draw(g, time, camX, camY, camZoneX, camZoneY);
        }
    }
}
