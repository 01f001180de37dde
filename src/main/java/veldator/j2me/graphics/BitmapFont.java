package veldator.j2me.graphics;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    public int lineHeight;
    public int lineGap;
    public int charWidth;
    public static BitmapFont fromBytes(byte[] data) { return null; }
    public void setStyle(int style) { }
    public int charsWidth(char[] text) { return 0; }
    public short[][] wrapLines(char[] text, int width) { return null; }
    public void drawString(Graphics g, String text, int x, int y, int anchor) { }
    public void drawStringInRect(Graphics g, String text, int x, int y, int width, int height, int anchor) { }
    public void drawText(Graphics g, char[] text, int x, int y, int width, int height, int anchor) { }
    public void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int anchor) { }
    public void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor, int first, int count) { }
}
