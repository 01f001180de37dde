package z.veldator.j2me.util;

public final class KeyBuffer {
    public boolean hasEvents;
    public int eventType;
    public StringBuffer textBuffer;
    public KeyBuffer(String multiTapMap) { }
    public char nextKey() { return 0; }
    public void clear() { }
    public void keyPressed(int keyCode) { }
    public void keyReleased(int keyCode) { }
    public static int digitIndex(int keyCode) { return -1; }
}
