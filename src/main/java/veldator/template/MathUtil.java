package veldator.template;

import javax.microedition.lcdui.Graphics;

public final class MathUtil {
    public static int rows;
    public static int bottomMargin;
    public MathUtil(int version) { }
    public static int getTileSize() { return 16; }
    public static void prepare() { }
    public void build() { }
    public void drawFixed(Graphics g, int x, int y) { }
    public void drawScrolled(Graphics g, int camX, int camY) { }
    public static void release() { }
    public static int getDirection(int x, int y) { return 0; }
}
