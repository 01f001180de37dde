package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * A shot from the hero: flies speed px a step in its direction until it has gone range px or
 * left the screen. Drawn with the hero's sheet, animation ANIM, anchored at the hero's feet point.
 */
public final class Projectile {
    /**
     * Every shot plays this one animation of the sheet.
     */
    static final int ANIM = 39;

    public int damage;
    public boolean mirrored;
    public boolean spent;
    private int range;
    private int speed;
    private ByteImageBase image;
    private int x;
    private int y;
    private int travelled;

    public Projectile(int range, int speed, int damage, ByteImageBase image) {
        reset(range, speed, damage, image);
    }

    /**
     * Refills an existing shot so it can be fired again without making a new object.
     */
    public void reset(int range, int speed, int damage, ByteImageBase image) {
        this.range = range;
        this.speed = speed;
        this.damage = damage;
        this.image = image;
        this.spent = false;
        this.travelled = 0;
    }

    /** Starts the shot at x, y flying left when mirrored. */
    protected void launch(int x, int y, boolean mirrored) {
        this.x = x;
        this.y = y;
        this.mirrored = mirrored;
        this.spent = false;
        this.travelled = 0;
    }

    public void update() {
        if (!this.spent) {
            // Travel only ever grows by speed, so range is a distance flown, whichever way the
            // shot points.
            this.x += this.mirrored ? -this.speed : this.speed;
            this.travelled += this.speed;
        }
    }

    public void draw(Graphics g, long time, int camX, int camY) {
        if (!this.spent) {
            // Graphics keeps its clip between draws, so a clip narrowed by earlier drawing would
            // cut the shot.
            g.setClip(0, 0, 240, 320);
            this.image.draw(g, ANIM, time, this.x - camX, this.y - camY, getFlip(), true);
        }
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getFlip() {
        return this.mirrored ? 8192 : 0;
    }

    public short[] getHitBox(long time) {
        return this.image.getBodyBox(this.image.getFrame(ANIM, time, true));
    }

    /** Done flying: spent on a target, out of range or off the screen. */
    public boolean isOffScreen(int camX, int viewWidth) {
        // The view bounds are inclusive: a shot exactly at camX + viewWidth still flies.
        return this.spent || this.travelled >= this.range || this.x < camX || this.x > camX + viewWidth;
    }
}
