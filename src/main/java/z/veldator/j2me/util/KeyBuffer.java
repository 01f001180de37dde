package z.veldator.j2me.util;

import veldator.template.Mid;

/**
 * Queue of key events: the emulator's event thread adds them, the game thread reads them.
 * While textBuffer is set, the keys 0..9, * and # type into it multi-tap style instead.
 */
public final class KeyBuffer {
    /**
     * Volatile so the game thread can poll it without the lock; nextKey still reads under it.
     */
    public volatile boolean hasEvents;
    /**
     * 0 press, 1 release, -100 when nextKey found the queue empty.
     */
    public int eventType;
    public StringBuffer textBuffer;
    // pairs of (key char, event type)
    private final StringBuffer queue = new StringBuffer();
    // letters of the keys 0..9, *, #
    private final String[] tapKeys = new String[12];
    /**
     * -1 until the first tap, so the first tap always appends.
     */
    private int tapKey = -1;
    private int tapIndex;
    private long tapTime;

    /** multiTapMap: the letters of each key 0..9, *, #, separated by '^'. */
    public KeyBuffer(String multiTapMap) {
        int start = 0;
        // Reads exactly 12 fields, so the map needs 11 '^' separators; with fewer, substring gets
        // a start past its end and throws.
        for (int k = 0; k < 12; k++) {
            int end = multiTapMap.indexOf('^', start);
            if (end == -1) {
                end = multiTapMap.length();
            }
            tapKeys[k] = multiTapMap.substring(start, end);
            start = end + 1;
        }
    }

    /** Pops the oldest event and sets eventType (0 press, 1 release). */
    public synchronized char nextKey() {
        if (queue.length() == 0) {
            // a clear() from the event thread came between the hasEvents check and this call
            eventType = -100;
            return 0;
        }
        char key = queue.charAt(0);
        // The type is stored as a char and read back as its int value.
        eventType = queue.charAt(1);
        queue.delete(0, 2);
        hasEvents = queue.length() > 0;
        return key;
    }

    public synchronized void clear() {
        queue.setLength(0);
        hasEvents = false;
    }

    public void keyPressed(int keyCode) {
        int digit = digitIndex(keyCode);
        // While typing, digit keys queue neither presses nor releases, so the queue keeps them
        // paired.
        if (digit != -1 && textBuffer != null) {
            type(digit);
        } else {
            add(keyCode, 0);
        }
    }

    public void keyReleased(int keyCode) {
        if (digitIndex(keyCode) == -1 || textBuffer == null) {
            add(keyCode, 1);
        }
    }

    /** 0..9 for the digit keys, 10 for '*', 11 for '#', else -1. */
    public static int digitIndex(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0';
        }
        return keyCode == '*' ? 10 : keyCode == '#' ? 11 : -1;
    }

    private synchronized void add(int keyCode, int type) {
        int digit = digitIndex(keyCode);
        char key = digit != -1 ? "0123456789*#".charAt(digit) : Mid.keyToChar(keyCode);
        // A key that Mid.keyToChar maps to '\b' is not queued.
        if (key != '\b') {
            queue.append(key).append((char) type);
            hasEvents = true;
        }
    }

    /** The same key again within a second replaces the last char by the key's next letter. */
    private void type(int key) {
        String letters = tapKeys[key];
        long now = System.currentTimeMillis();
        // Each key needs at least one letter. Example with "ABC": a second tap within 1000 ms
        // turns A into B, a third into C, a fourth back to A.
        if (key == tapKey && now - tapTime < 1000 && textBuffer.length() > 0) {
            tapIndex = (tapIndex + 1) % letters.length();
            textBuffer.setCharAt(textBuffer.length() - 1, letters.charAt(tapIndex));
        } else {
            tapIndex = 0;
            textBuffer.append(letters.charAt(0));
        }
        // Every tap restarts the one-second window.
        tapKey = key;
        tapTime = now;
    }
}
