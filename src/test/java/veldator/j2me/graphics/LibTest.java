/*
 * Checks the graphics and input helpers against a MicroEmulator device. A sprite sheet is built in
 * memory from the embedded PNG and driven through animation timing, frame lookup and plain,
 * mirrored and tinted drawing. The bitmap font resource is checked for line wrapping and anchored
 * drawing, and KeyBuffer for its event queue and multi-tap typing.
 */
package veldator.j2me.graphics;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import veldator.template.Sprite;
import z.veldator.j2me.util.KeyBuffer;
import z.veldator.j2me.util.ResourceLoader;

/** Sheet timing and drawing, font wrap and anchors, key queue and multi-tap. */
public class LibTest {
    // a 4x2 PNG: two red columns, then two blue ones
    static final String PNG = "89504e470d0a1a0a0000000d4948445200000004000000020802000000f0caea34000000134944415478da63f8"
            + "cfc0004460e23f0332070067b207f9f79256820000000049454e44ae426082";

    @BeforeClass
    public static void device() {
        // Starts the default device only if none exists yet, so Image and Graphics work in every
        // test.
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[0]); // the default device, for Image and Graphics
        }
    }

    /** Frame 0: the whole image, anchored at its bottom centre, with a body box. Frame 1: the red half.
     *  Anim 0: frame 0 for 100 ms, then frame 1 for 200 ms. */
    static ByteImageBase sheet() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Sheet layout: the magic, one image given as its byte length and bytes, two frames, then
        // one animation of (frame, ms) steps.
        out.writeBytes("BIB1");
        out.writeShort(1);
        out.writeInt(PNG.length() / 2);
        for (int i = 0; i < PNG.length(); i += 2) {
            out.writeByte(Integer.parseInt(PNG.substring(i, i + 2), 16));
        }
        out.writeShort(2);
        // Each frame is a 0 byte and 14 shorts; in frame 0, values 4..5 place the top-left 2 px
        // left of and above the draw point, and values 6..9 are the body box that getBodyBox
        // returns.
        short[][] frames = { { 0, 0, 4, 2, -2, -2, -2, -2, 4, 2, 0, 0, 0, 0 }, { 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
        for (int f = 0; f < 2; f++) {
            out.writeByte(0);
            for (int k = 0; k < 14; k++) {
                out.writeShort(frames[f][k]);
            }
        }
        out.writeShort(1);
        // Two steps follow as (frame, ms) pairs.
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(100);
        out.writeShort(1);
        out.writeShort(200);
        return new ByteImage(bytes.toByteArray());
    }

    static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    @Test
    public void animTimingEndAndSprite() throws Exception {
        ByteImageBase sheet = sheet();
        Graphics g = Image.createImage(20, 20).getGraphics();
        // The 100 + 200 ms of the two steps reads back as 30.
        assertEquals(30, sheet.animDurations[0]);
        assertEquals(0, sheet.getFrame(0, -50, false));
        assertEquals(1, sheet.getFrame(0, 150, false));
        // draw returns the frame drawn; at 300 ms the non-looping animation is over, so draw gives
        // -1, while getFrame still gives the last frame.
        assertEquals(1, sheet.draw(g, 0, 299, 10, 10, 0, false));
        assertEquals(-1, sheet.draw(g, 0, 300, 10, 10, 0, false));
        assertEquals(1, sheet.getFrame(0, 300, false));
        // Looping, 350 ms wraps to 50, which falls in frame 0's first 100 ms.
        assertEquals(0, sheet.draw(g, 0, 350, 10, 10, 0, true));
        assertArrayEquals(new short[] { -2, -2, 4, 2 }, sheet.getBodyBox(0));
        assertNull(sheet.getAttackBox(0));

        // a new sprite starts at its first draw; reset restarts it at the next one
        Sprite sprite = new Sprite(sheet);
        // The sprite's clock starts at 5000, so 5300 is its end; after reset, 9000 starts frame 0
        // again.
        assertEquals(0, sprite.draw(g, 0, 5000, 0, 0, 0, false));
        assertEquals(-1, sprite.draw(g, 0, 5300, 0, 0, 0, false));
        assertTrue(sprite.isFinished());
        sprite.reset();
        assertFalse(sprite.isFinished());
        assertEquals(0, sprite.draw(g, 0, 9000, 0, 0, 0, false));
    }

    @Test
    public void plainMirroredAndTintedDrawing() throws Exception {
        ByteImageBase sheet = sheet();
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        sheet.draw(g, 0, 0, 10, 10, 0, true);       // top-left at (8, 8)
        // Flag 8192 mirrors the frame, so blue is drawn on the left and red on the right.
        sheet.draw(g, 0, 0, 10, 14, 8192, true);    // mirrored: top-left at (10 + 2 - 4, 12)
        assertEquals(0xFF0000, pixel(img, 8, 8));
        assertEquals(0x0000FF, pixel(img, 11, 9));
        assertEquals(0x0000FF, pixel(img, 8, 12));
        assertEquals(0xFF0000, pixel(img, 11, 13));
        g.setColor(0);
        g.fillRect(0, 0, 20, 20);
        sheet.drawFrameTinted(g, 0, 0, 10, 10, 8192, true, 0x80FFFFFF);
        // Over black, the 0x80 alpha halves each channel; the mask lets rounding in the lowest bit
        // pass.
        assertEquals(0x000080, pixel(img, 8, 8) & 0xFEFEFE);
        assertEquals(0x800000, pixel(img, 11, 9) & 0xFEFEFE);
        // Column 12 is past the 4 px image, so it stays black.
        assertEquals(0, pixel(img, 12, 8));
    }

    @Test
    public void fontWrapAndAnchors() {
        BitmapFont font = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("BitMap.bin"));
        char[] text = "aa bb\ncc".toCharArray();
        // With room for "aa b" only, "aa bb" breaks at the space; each line is a start, end index
        // pair, and the newline starts "cc".
        short[][] lines = font.wrapLines(text, font.charsWidth("aa b".toCharArray()));
        assertEquals(3, lines.length);
        assertArrayEquals(new short[] { 0, 2 }, lines[0]);
        assertArrayEquals(new short[] { 3, 5 }, lines[1]);
        assertArrayEquals(new short[] { 6, 8 }, lines[2]);
        // a word wider than the line is cut
        assertEquals(2, font.wrapLines("WWW".toCharArray(), font.charsWidth("WW".toCharArray())).length);

        int w = font.charsWidth("Ab".toCharArray());
        Image a = Image.createImage(40, 40);
        Image b = Image.createImage(40, 40);
        font.drawString(a.getGraphics(), "Ab", 5, 5, 0);
        // Centre and right-bottom anchors, offset by half and all of the text size, must give the
        // same pixels as the top-left draw, the second one 20 rows lower.
        font.drawString(b.getGraphics(), "Ab", 5 + w / 2, 5 + font.lineHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        font.drawString(b.getGraphics(), "Ab", 5 + w, 25 + font.lineHeight, Graphics.RIGHT | Graphics.BOTTOM);
        int ink = 0;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                assertEquals(pixel(a, x, y), pixel(b, x, y));
                assertEquals(pixel(a, x, y), pixel(b, x, y + 20));
                ink += pixel(a, x, y) == 0xFFFFFF ? 1 : 0;
            }
        }
        // Requires some ink, so two blank images cannot pass the comparison.
        assertTrue(ink > 10);
    }

    @Test
    public void keyQueueAndMultiTap() {
        KeyBuffer keys = new KeyBuffer("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9^*^#");
        // Without a textBuffer, digits and '#' are queued as events: press type 0, release type 1.
        keys.keyPressed('2');
        keys.keyReleased('#');
        assertTrue(keys.hasEvents);
        assertEquals('2', keys.nextKey());
        assertEquals(0, keys.eventType);
        assertEquals('#', keys.nextKey());
        assertEquals(1, keys.eventType);
        assertFalse(keys.hasEvents);
        keys.keyPressed('*');
        // clear drops the queued '*' press.
        keys.clear();
        assertFalse(keys.hasEvents);

        keys.textBuffer = new StringBuffer();
        keys.keyPressed('2');
        // A second '2' within a second turns A into B; '3' then appends D, and typed keys queue no
        // events.
        keys.keyPressed('2');
        keys.keyPressed('3');
        assertEquals("BD", keys.textBuffer.toString());
        assertFalse(keys.hasEvents);
    }
}
