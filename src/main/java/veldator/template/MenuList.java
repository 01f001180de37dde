package veldator.template;

import javax.microedition.lcdui.Graphics;

public final class MenuList {
    public static int clipX;
    public static int clipTop;
    public static int clipWidth;
    public static int[] rowHeights;
    public int mode;
    public int selectedIndex;
    public int scrollOffset;
    public int firstVisible;
    public int lastVisible;
    public boolean showSelection;
    public static int rowHeight(int row) { return 0; }
    public int firstRowY() { return 0; }
    public void layout(int mode, int[] bounds, int[] heights, int gap, boolean showSelection, int selected) { }
    public void layoutRestored(int mode, int[] bounds, int count, int rowHeight, int gap, boolean showSelection, int unused, int selected, int scroll) { }
    public void handleKey(char key, long time) { }
    public void releaseKey() { }
    public void update(long time) { }
    public void paintScrollBar(Graphics g) { }
}
