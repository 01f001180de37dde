package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

public final class Sprite {
    public Sprite(ByteImageBase image) { }
    public int draw(Graphics g, int anim, long time, int x, int y, int flip, boolean loop) { return 0; }
    public boolean isFinished() { return false; }
    public void reset() { }
}
