package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

public final class Projectile {
    public int damage;
    public boolean mirrored;
    public boolean spent;
    public Projectile(int range, int speed, int damage, ByteImageBase image) { }
    public void reset(int range, int speed, int damage, ByteImageBase image) { }
    public void update() { }
    public void draw(Graphics g, long time, int camX, int camY) { }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getFlip() { return 0; }
    public short[] getHitBox(long time) { return null; }
    public boolean isOffScreen(int camX, int viewWidth) { return false; }
}
