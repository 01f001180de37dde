package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

public final class BossMonster extends Monster {
    public BossMonster(ByteImageBase image, int type) { super(image, type); }
    public void react(long time) { }
    public void init() { }
    public void hurt(long time) { }
    public boolean isAwake() { return false; }
    public boolean isInReach(int y) { return false; }
    public boolean canReach(int y) { return false; }
    public boolean isVulnerable() { return false; }
    public void slam(long time, int floorY) { }
    public void playSpecial(long time) { }
    public void die(long time) { }
    public void drawBack(Graphics g, long time, int camX, int camY) { }
    public void drawFront(Graphics g, long time, int camX, int camY) { }
}
