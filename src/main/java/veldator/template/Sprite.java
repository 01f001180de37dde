package veldator.template;

import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/** One running animation on a sheet; a new or reset Sprite starts its animation at the next draw. */
public final class Sprite {
    private final ByteImageBase image;
    private long start;
    private boolean restart = true;
    private boolean finished;

    public Sprite(ByteImageBase image) {
        this.image = image;
    }

    public int draw(Graphics g, int anim, long time, int x, int y, int flip, boolean loop) {
        // Animation time is counted from the first draw after creation or reset, not from when the
        // Sprite was made.
        if (restart) {
            start = time;
            restart = false;
        }
        int result = image.draw(g, anim, time - start, x, y, flip, loop);
        // This is refreshed on every draw, so it only reflects the latest one.
        finished = result == -1;
        return result;
    }

    /** The last draw reached the end of a non-looping animation. */
    public boolean isFinished() {
        return finished;
    }

    public void reset() {
        restart = true;
        finished = false;
    }
}
