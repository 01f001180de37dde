package veldator.template;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's tile map (16 px tiles, no tile art: flat colours). Every level has 21 rows: rows
 * 0..5 are open (the scene's background shows), 6..10 the wall, 11..18 the floor (the only
 * walkable tiles, feet y 176..303), 19..20 the kerb; the last row lies under bottomMargin, so
 * the camera stays at y 0. The width is the level's length and sets LevelScene.levelWidth.
 * Levels 0, 2, 3 and 4 draw one pre-rendered screen (drawFixed), levels 1, 5 and 6 draw the
 * map under the camera (drawScrolled).
 */
public final class TileMap {
    public static int rows;
    public static int bottomMargin;

    private static final int TILE = 16;
    // the first row that holds tiles; the fixed backdrop starts there
    private static final int TOP_ROW = 6;
    // level widths in px: longer than StatTable.restartX[level] + one screen (the place resetPosition
    // puts the hero), and for the training level 60 s of self-scrolling at 6 px per 50 ms + a screen
    private static final int[] WIDTHS = { 2400, 7440, 3200, 2880, 2880, 2560, 2560 };
    // tile colours per level: none, wall, floor, floor (second shade), kerb, pillar
    private static final int[][] COLOURS = {
        { 0, 0x8c7b6b, 0x6e6e6e, 0x646464, 0x4a4a4a, 0x6b5b4b },
        { 0, 0x303850, 0x505a70, 0x465066, 0x202430, 0x404866 },
        { 0, 0x7b8c6b, 0x6e6e62, 0x64645a, 0x4a4a40, 0x5b6b4b },
        { 0, 0x6b6b8c, 0x5e5e6e, 0x545464, 0x3a3a4a, 0x4b4b6b },
        { 0, 0x8c6b6b, 0x6e5e5e, 0x645454, 0x4a3a3a, 0x6b4b4b },
        { 0, 0x5a4a3a, 0x7a6a50, 0x706048, 0x3a3020, 0x4a3a2a },
        { 0, 0x3a3a3a, 0x585050, 0x504848, 0x201c1c, 0x2a2a2a } };

    private static int cols;
    private static byte[] map;
    private static int[] colours;
    private static Image backdrop;

    public TileMap(int version) {
        rows = 21;
        bottomMargin = TILE;
        // Every width is a multiple of 16, so levelWidth equals WIDTHS exactly. For example, 2400
        // / 16 gives 150 columns.
        cols = WIDTHS[version] / TILE;
        colours = COLOURS[version];
        map = new byte[rows * cols];
        // Rows above TOP_ROW stay 0, which drawTiles skips, so the background shows through.
        for (int r = TOP_ROW; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                byte t;
                if (r < 11) {
                    // Every 8th column of the wall is a pillar.
                    t = (byte) (c % 8 == 0 ? 5 : 1);
                } else if (r < 19) {
                    // The floor alternates its two shades in 2x2-tile blocks.
                    t = (byte) (((c >> 1) + (r >> 1)) % 2 == 0 ? 2 : 3);
                    // levels 5 and 6 have blocks jutting out of the wall into the floor
                    if (version >= 5 && r < 13 && c % 50 >= 30 && c % 50 < 32) {
                        t = 1;
                    }
                } else {
                    t = 4;
                }
                map[r * cols + c] = t;
            }
        }
        LevelScene.levelWidth = cols * TILE;
    }

    public static int getTileSize() {
        return TILE;
    }

    public static void prepare() {
        // The backdrop covers rows 6..20 only: 240 x 224 px.
        backdrop = Image.createImage(240, 320 - TOP_ROW * TILE);
    }

    /** Renders the screen at the level's start into the prepared backdrop. */
    public void build() {
        // A camY of 96 puts row 6 at the backdrop's top, and camX 0 makes it the level's first
        // screen.
        drawTiles(backdrop.getGraphics(), 0, TOP_ROW * TILE);
    }

    public void drawFixed(Graphics g, int x, int y) {
        g.drawImage(backdrop, x, y + TOP_ROW * TILE, Graphics.TOP | Graphics.LEFT);
    }

    public void drawScrolled(Graphics g, int camX, int camY) {
        drawTiles(g, camX, camY);
    }

    public static void release() {
        // After release, prepare must run again before build.
        backdrop = null;
    }

    /** 0 when (x, y) is floor, 1 otherwise (wall, kerb, outside the map). */
    public static int collisionAt(int x, int y) {
        // Anything outside the map counts as solid, so moves out of it are refused.
        if (x < 0 || y < 0 || x >= cols * TILE || y >= rows * TILE) {
            return 1;
        }
        // The row is divided out first. For example, (40, 200) reads row 12, column 2: floor.
        int t = map[y / TILE * cols + x / TILE];
        return t == 2 || t == 3 ? 0 : 1;
    }

    private static void drawTiles(Graphics g, int camX, int camY) {
        // 319 and 239 are the last screen pixels. For example, camY 0 draws rows 0..19.
        int r1 = Math.min(rows - 1, (camY + 319) / TILE);
        int c1 = Math.min(cols - 1, (camX + 239) / TILE);
        // The max keeps a negative camera from indexing before the map.
        for (int r = Math.max(0, camY / TILE); r <= r1; ++r) {
            for (int c = Math.max(0, camX / TILE); c <= c1; ++c) {
                int t = map[r * cols + c];
                if (t != 0) {
                    g.setColor(colours[t]);
                    g.fillRect(c * TILE - camX, r * TILE - camY, TILE, TILE);
                }
            }
        }
    }
}
