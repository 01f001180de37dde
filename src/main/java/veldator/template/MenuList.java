package veldator.template;

import javax.microedition.lcdui.Graphics;

/**
 * The rows of the current menu: which are visible, which is selected, and where they go on
 * screen. Rows fill the area from the top of the bounds down to the bottom of the bounds or the
 * footer (y 286), whichever comes first, and are centred in it. When they don't fit, the list
 * scrolls by whole rows (scrollOffset = first visible row) and a thin bar shows where it is.
 * Up/down ('\u0005'/'2', '\u0006'/'8') move the selection and wrap around; held, they repeat.
 */
public final class MenuList {
    // GameCanvas clips rows to y 20 + clipTop + 3 .. 286
    private static final int AREA_BOTTOM = 286;
    private static final long REPEAT_DELAY = 400L;
    private static final long REPEAT_STEP = 100L;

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
    // space between rows
    private static int gap;
    private int areaTop;
    private int areaHeight;
    private char heldKey;
    private long nextRepeat;
    private boolean held;

    /** Height of a row plus the gap below it: where the next row starts. */
    public static int rowHeight(int row) {
        return rowHeights[row] + gap;
    }

    /** y of the first visible row: the visible rows are centred in the area. */
    public int firstRowY() {
        return areaTop + (areaHeight - rowsHeight(firstVisible, lastVisible)) / 2;
    }

    public void layout(int mode, int[] bounds, int[] heights, int gap, boolean showSelection, int selected) {
        rowHeights = heights;
        setUp(mode, bounds, gap, showSelection, selected, 0);
    }

    /** layout() for `count` rows of one height with a saved selection and scroll (unused: ignored). */
    public void layoutRestored(int mode, int[] bounds, int count, int rowHeight, int gap, boolean showSelection,
            int unused, int selected, int scroll) {
        rowHeights = new int[count];
        for (int row = 0; row < count; row++) {
            rowHeights[row] = rowHeight;
        }
        setUp(mode, bounds, gap, showSelection, selected, scroll);
    }

    private void setUp(int mode, int[] bounds, int gap, boolean showSelection, int selected, int scroll) {
        this.mode = mode;
        MenuList.gap = gap;
        this.showSelection = showSelection;
        clipX = bounds[0];
        clipWidth = bounds[2];
        areaTop = bounds[1];
        areaHeight = Math.min(bounds[1] + bounds[3], AREA_BOTTOM) - areaTop;
        clipTop = areaTop - 23;
        held = false;
        selectedIndex = selected;
        scrollOffset = scroll;
        showSelected();
    }

    public void handleKey(char key, long time) {
        if (!move(key)) {
            return;
        }
        held = true;
        heldKey = key;
        nextRepeat = time + REPEAT_DELAY;
    }

    public void releaseKey() {
        held = false;
    }

    /** Repeats a held up/down key. */
    public void update(long time) {
        if (held && time >= nextRepeat) {
            move(heldKey);
            nextRepeat = time + REPEAT_STEP;
        }
    }

    /** Draws the bar when rows are hidden; leaves the clip at the whole screen. */
    public void paintScrollBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int count = rowHeights.length;
        int shown = lastVisible - firstVisible + 1;
        if (shown >= count) {
            return;
        }
        int x = clipX + clipWidth - 4;
        g.setColor(0x404040);
        g.fillRect(x, areaTop, 2, areaHeight);
        g.setColor(0xffcc00);
        g.fillRect(x, areaTop + areaHeight * firstVisible / count, 2, Math.max(4, areaHeight * shown / count));
    }

    // moves the selection for an up/down key; false for other keys
    private boolean move(char key) {
        int count = rowHeights.length;
        int step;
        if (key == '\u0005' || key == '2') {
            step = count - 1;
        } else if (key == '\u0006' || key == '8') {
            step = 1;
        } else {
            return false;
        }
        selectedIndex = (selectedIndex + step) % count;
        showSelected();
        return true;
    }

    // scrolls so that the selected row is visible and sets firstVisible/lastVisible
    private void showSelected() {
        int count = rowHeights.length;
        if (scrollOffset > selectedIndex) {
            scrollOffset = selectedIndex;
        }
        while (scrollOffset < selectedIndex && lastFitting(scrollOffset) < selectedIndex) {
            scrollOffset++;
        }
        firstVisible = scrollOffset;
        lastVisible = Math.min(lastFitting(scrollOffset), count - 1);
    }

    // the last row that fits in the area when `first` is the top row (at least `first`)
    private int lastFitting(int first) {
        int row = first;
        while (row + 1 < rowHeights.length && rowsHeight(first, row + 1) <= areaHeight) {
            row++;
        }
        return row;
    }

    private int rowsHeight(int first, int last) {
        int height = 0;
        for (int row = first; row <= last; row++) {
            height += rowHeights[row] + (row > first ? gap : 0);
        }
        return height;
    }
}
