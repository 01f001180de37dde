package veldator.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A 1-bit bitmap font (BitMap.bin: SansSerif bold 11 px, ASCII 32..126 and '\u00d1'), big-endian:
 *   byte lineHeight; byte lineGap; short glyphCount;
 *   per glyph: char code; byte width            (the glyphs lie side by side in the strip)
 *   strip: lineHeight rows of (sum of widths + 7) / 8 bytes, top row first, the most
 *          significant bit is the leftmost pixel, 1 = ink.
 * Chars not in the font (codes above 255 included) are skipped. Anchors are Graphics'
 * (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32; 0 = top-left).
 */
public final class BitmapFont {
    // style 0: white soft-key hints, style 1: warm yellow menu items
    private static final int[] COLOURS = { 0xFFFFFF, 0xFFC040 };
    public int lineHeight;
    public int lineGap;
    // width of '0'
    public int charWidth;
    private final Image[] strips = new Image[COLOURS.length];
    private Image strip;
    private final short[] glyphX = new short[256];
    private final byte[] glyphW = new byte[256];

    public static BitmapFont fromBytes(byte[] data) {
        BitmapFont font = new BitmapFont();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            font.lineHeight = in.readByte();
            font.lineGap = in.readByte();
            int count = in.readShort();
            int width = 0;
            for (int i = 0; i < count; i++) {
                char c = in.readChar();
                // A glyph's x in the strip is the sum of the widths before it. With widths 5 and
                // 3, the second glyph starts at 5. Codes not listed keep width 0.
                font.glyphX[c] = (short) width;
                font.glyphW[c] = in.readByte();
                width += font.glyphW[c];
            }
            // Each row is padded to whole bytes, so a 97 px strip takes 13 bytes per row.
            int rowBytes = (width + 7) / 8;
            byte[] bits = new byte[rowBytes * font.lineHeight];
            in.readFully(bits);
            // One buffer serves both colours. Every pixel is rewritten on each pass, so it needs
            // no clearing between them.
            int[] rgb = new int[width * font.lineHeight];
            for (int s = 0; s < COLOURS.length; s++) {
                for (int y = 0; y < font.lineHeight; y++) {
                    for (int x = 0; x < width; x++) {
                        // The mask is 0x80 >> (x % 8), so x = 10 reads byte 1 of the row with mask
                        // 0x20.
                        boolean ink = (bits[y * rowBytes + x / 8] & 0x80 >> x % 8) != 0;
                        // Ink gets full alpha. Other pixels are 0, which is transparent because
                        // the image is created with alpha processing on.
                        rgb[y * width + x] = ink ? 0xFF000000 | COLOURS[s] : 0;
                    }
                }
                font.strips[s] = Image.createRGBImage(rgb, width, font.lineHeight, true);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // This is 0 when the font has no '0'.
        font.charWidth = font.glyphW['0'];
        // Style 0 (white) is in effect until setStyle is called.
        font.strip = font.strips[0];
        return font;
    }

    /** 0 = white, 1 = yellow; stays in effect for all later drawing. */
    public void setStyle(int style) {
        // style must be 0 or 1.
        strip = strips[style];
    }

    private int width(char c) {
        // Codes from 256 up have no slot. They count as width 0, so they are neither measured nor
        // drawn.
        return c < 256 ? glyphW[c] : 0;
    }

    public int charsWidth(char[] text) {
        return charsWidth(text, 0, text.length);
    }

    private int charsWidth(char[] text, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += width(text[i]);
        }
        return w;
    }

    /** {start, end} of each line: breaks at '\n' and at the last space before the line gets wider than width. */
    public short[][] wrapLines(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c == '\n') {
                // The '\n' belongs to no line. The next line starts after it.
                lines.addElement(new short[] { (short) start, (short) i });
                start = i + 1;
                space = -1;
                w = 0;
                continue;
            }
            if (c == ' ') {
                space = i;
            }
            w += width(c);
            // i > start keeps at least one char on each line, so a single char wider than width
            // cannot produce empty lines.
            if (w > width && i > start) {
                // A space at start is not a break point, since breaking there would give an empty
                // line.
                if (space > start) {
                    // The line ends before the space. The space itself is dropped.
                    lines.addElement(new short[] { (short) start, (short) space });
                    start = space + 1;
                } else {
                    // one word wider than the line: cut it
                    lines.addElement(new short[] { (short) start, (short) i });
                    // The char that overflowed starts the next line.
                    start = i;
                }
                space = -1;
                // Chars carried to the new line are measured again, through i. With width 20, 'a',
                // 'b', 'c', 'd' 6 px and ' ' 3 px, "ab cd" overflows at 'd' (27 px). The break
                // gives {0, 2}, and w = 12.
                w = charsWidth(text, start, i + 1);
            }
        }
        // The last line is always added. Empty text gives one line {0, 0}, and a trailing '\n'
        // gives an empty last line.
        lines.addElement(new short[] { (short) start, (short) text.length });
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private void drawChars(Graphics g, char[] text, int start, int end, int x, int y) {
        for (int i = start; i < end; i++) {
            int w = width(text[i]);
            if (w > 0) {
                // Anchor 20 is TOP | LEFT, so x, y is the glyph's top-left corner.
                g.drawRegion(strip, glyphX[text[i]], 0, w, lineHeight, 0, x, y, 20);
                x += w;
            }
        }
    }

    /** One line; VCENTER centres the glyph line on y. */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        int w = charsWidth(chars);
        if ((anchor & Graphics.HCENTER) != 0) {
            // Odd widths round toward the left: w = 7 moves x by 3.
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        drawChars(g, chars, 0, chars.length, x, y);
    }

    /** One line placed in the box by the anchor. */
    public void drawStringInRect(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        // Moves x, y to the anchor point inside the box, then lets drawString offset from it. A
        // box at x 10 with width 100 and HCENTER gives x 60.
        if ((anchor & Graphics.HCENTER) != 0) {
            x += width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y += height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += height;
        }
        drawString(g, text, x, y, anchor);
    }

    /** Wrapped to width; the block of lines is placed in the box by the anchor. */
    public void drawText(Graphics g, char[] text, int x, int y, int width, int height, int anchor) {
        short[][] lines = wrapLines(text, width);
        // Gaps come only between lines: 3 lines of height 11 with gap 2 give 37.
        int blockHeight = lines.length * (lineHeight + lineGap) - lineGap;
        if ((anchor & Graphics.VCENTER) != 0) {
            // A block taller than the box starts above y.
            y += (height - blockHeight) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += height - blockHeight;
        }
        // HCENTER and RIGHT are applied to each line inside drawLines.
        drawLines(g, text, lines, x, y, width, anchor, 0, lines.length);
    }

    /** Wrapped to width, drawn from x, y down (height is not used). */
    public void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        char[] chars = text.toCharArray();
        short[][] lines = wrapLines(chars, width);
        drawLines(g, chars, lines, x, y, width, anchor, 0, lines.length);
    }

    /** lines[first..first + count) (those that exist), one per lineHeight + lineGap; HCENTER/RIGHT align in width. */
    public void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor, int first, int count) {
        // A range running past the last line is cut short there.
        for (int i = first; i < first + count && i < lines.length; i++) {
            int start = lines[i][0];
            int end = lines[i][1];
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                // Each line is centred on its own width.
                lx += (width - charsWidth(text, start, end)) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx += width - charsWidth(text, start, end);
            }
            drawChars(g, text, start, end, lx, y);
            y += lineHeight + lineGap;
        }
    }
}
