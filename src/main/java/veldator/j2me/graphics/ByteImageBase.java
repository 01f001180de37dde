package veldator.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet (.zif / .ajo), big-endian:
 *   byte[4] "BIB1"; short imageCount; per image: int length, byte[length] PNG
 *   short frameCount; per frame: byte image; short sx, sy, w, h (source rectangle);
 *     short ox, oy (frame top-left = anchor + (ox, oy)); short bodyX, bodyY, bodyW, bodyH;
 *     short atkX, atkY, atkW, atkH (boxes relative to the anchor, w == 0: none)
 *   short animCount; per anim: short steps; per step: short frame, short durationMs
 */
public class ByteImageBase {
    public int[] animDurations;
    private Image[] images;
    // per frame: image, sx, sy, w, h, ox, oy
    private short[][] frames;
    private short[][] bodyBoxes;
    private short[][] attackBoxes;
    // per anim and step: frame index, duration in ms
    private short[][] stepFrames;
    private short[][] stepTimes;
    private int[] rgb = new int[0];

    /** palette and build are kept for the callers, which always pass -1 (the PNGs' own colours) and true (images built here). */
    public ByteImageBase(byte[] data, int offset, int palette, boolean build) {
        try {
            // The stream covers data from offset to the end.
            ByteArrayInputStream bytes = new ByteArrayInputStream(data, offset, data.length - offset);
            DataInputStream in = new DataInputStream(bytes);
            in.skipBytes(4); // "BIB1"
            images = new Image[in.readShort()];
            for (int i = 0; i < images.length; i++) {
                int length = in.readInt();
                // Both readers share data, so data.length - bytes.available() is the index of the
                // next unread byte. The PNG is decoded in place and then skipped. With a length of
                // 1000 and 900 available, it starts at 100.
                images[i] = Image.createImage(data, data.length - bytes.available(), length);
                in.skipBytes(length);
            }
            int count = in.readShort();
            frames = new short[count][7];
            bodyBoxes = new short[count][];
            attackBoxes = new short[count][];
            for (int f = 0; f < count; f++) {
                // The image index is a signed byte.
                frames[f][0] = in.readByte();
                for (int k = 1; k < 7; k++) {
                    frames[f][k] = in.readShort();
                }
                bodyBoxes[f] = readBox(in);
                attackBoxes[f] = readBox(in);
            }
            count = in.readShort();
            stepFrames = new short[count][];
            stepTimes = new short[count][];
            animDurations = new int[count];
            for (int a = 0; a < count; a++) {
                int steps = in.readShort();
                stepFrames[a] = new short[steps];
                stepTimes[a] = new short[steps];
                int total = 0;
                for (int s = 0; s < steps; s++) {
                    stepFrames[a][s] = in.readShort();
                    stepTimes[a][s] = in.readShort();
                    total += stepTimes[a][s];
                }
                // Stored in 10 ms units: steps of 100 and 150 ms give 25.
                animDurations[a] = total / 10;
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public ByteImageBase(byte[] data, int offset, boolean build) { this(data, offset, -1, build); }

    private static short[] readBox(DataInputStream in) throws IOException {
        short[] box = new short[4];
        for (int k = 0; k < 4; k++) {
            box[k] = in.readShort();
        }
        // Width 0 means no box. Callers get null and must check for it.
        return box[2] == 0 ? null : box;
    }

    /** The step shown at that time, or -1 once a non-looping anim has run its whole duration. */
    private int step(int anim, long time, boolean loop) {
        short[] times = stepTimes[anim];
        long total = 0;
        for (int s = 0; s < times.length; s++) {
            total += times[s];
        }
        // A negative time counts as the first moment.
        if (time < 0) {
            time = 0;
        }
        // A looping anim whose steps total 0 ms takes the else branch, so it reports -1.
        if (loop && total > 0) {
            time %= total;
        } else if (time >= total) {
            return -1;
        }
        int s = 0;
        // Here time < total, so the scan stops on a real step. Steps of 0 ms are passed over.
        while (time >= times[s]) {
            time -= times[s++];
        }
        return s;
    }

    public int draw(Graphics g, int anim, long time, int x, int y, int flip, boolean loop) {
        int step = step(anim, time, loop);
        // Step -1 maps to the last frame, so a finished non-looping anim holds its last pose.
        short[] f = frames[frameAt(anim, step)];
        // Only flip 8192 mirrors. Any other value draws as is.
        if (flip == 8192) {
            // The offset is mirrored around the anchor. For x 100, ox -10 and w 30, the frame
            // spans 90..120 plain and 80..110 mirrored.
            g.drawRegion(images[f[0]], f[1], f[2], f[3], f[4], Sprite.TRANS_MIRROR, x - f[5] - f[3], y + f[6], 20);
        } else {
            g.drawRegion(images[f[0]], f[1], f[2], f[3], f[4], Sprite.TRANS_NONE, x + f[5], y + f[6], 20);
        }
        return step;
    }

    /** Like draw; the tint's alpha scales the opacity and its RGB multiplies the pixels. */
    public int drawFrameTinted(Graphics g, int anim, long time, int x, int y, int flip, boolean loop, int argb) {
        int step = step(anim, time, loop);
        short[] f = frames[frameAt(anim, step)];
        int w = f[3];
        int h = f[4];
        // The buffer only grows and is reused between calls.
        if (rgb.length < w * h) {
            rgb = new int[w * h];
        }
        images[f[0]].getRGB(rgb, 0, w, f[1], f[2], w, h);
        // >>> keeps an alpha of 0xFF at 255, not -1.
        int ta = argb >>> 24;
        int tr = argb >> 16 & 0xff;
        int tg = argb >> 8 & 0xff;
        int tb = argb & 0xff;
        for (int row = 0; row < h; row++) {
            int at = row * w;
            if (flip == 8192) {
                // The row is reversed in place because the RGB image is drawn without a transform.
                for (int l = at, r = at + w - 1; l < r; l++, r--) {
                    int p = rgb[l];
                    rgb[l] = rgb[r];
                    rgb[r] = p;
                }
            }
            for (int i = at; i < at + w; i++) {
                int p = rgb[i];
                // Each channel is scaled by tint / 255. A value of 200 with tint 128 gives 100,
                // and a tint of 0xFFFFFFFF leaves pixels unchanged.
                rgb[i] = ((p >>> 24) * ta / 255) << 24 | ((p >> 16 & 0xff) * tr / 255) << 16
                        | ((p >> 8 & 0xff) * tg / 255) << 8 | (p & 0xff) * tb / 255;
            }
        }
        // an RGB image rather than drawRGB: MicroEmulator's drawRGB ignores alpha and the clip
        g.drawImage(Image.createRGBImage(rgb, w, h, true), flip == 8192 ? x - f[5] - w : x + f[5], y + f[6], 20);
        return step;
    }

    public int getFrame(int anim, long time, boolean loop) {
        return frameAt(anim, step(anim, time, loop));
    }

    /** The frame of that step; the last frame for -1. */
    private int frameAt(int anim, int step) {
        return stepFrames[anim][step == -1 ? stepFrames[anim].length - 1 : step];
    }

    public int getFrameWidth(int frame) { return frames[frame][3]; }

    public int getFrameHeight(int frame) { return frames[frame][4]; }

    public int getFrameX(int frame) { return frames[frame][5]; }

    public int getFrameY(int frame) { return frames[frame][6]; }

    /** {x, y, w, h} relative to the anchor (shared array: don't modify), or null. */
    public short[] getBodyBox(int frame) { return bodyBoxes[frame]; }

    public short[] getAttackBox(int frame) { return attackBoxes[frame]; }
}
