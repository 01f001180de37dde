package veldator.j2me.graphics;

import javax.microedition.lcdui.Graphics;

public class ByteImageBase {
    public int[] animDurations;
    public ByteImageBase(byte[] data, int offset, int palette, boolean build) { }
    public ByteImageBase(byte[] data, int offset, boolean build) { this(data, offset, -1, build); }
    public int draw(Graphics g, int anim, long time, int x, int y, int flip, boolean loop) { return 0; }
    public int drawFrameTinted(Graphics g, int anim, long time, int x, int y, int flip, boolean loop, int argb) { return 0; }
    public int getFrame(int anim, long time, boolean loop) { return 0; }
    public int getFrameWidth(int frame) { return 0; }
    public int getFrameHeight(int frame) { return 0; }
    public int getFrameX(int frame) { return 0; }
    public int getFrameY(int frame) { return 0; }
    public short[] getBodyBox(int frame) { return null; }
    public short[] getAttackBox(int frame) { return null; }
}
