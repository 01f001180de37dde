package veldator.template;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

/**
 * Base of every scene object: position (x, y = feet), the current state and animation, movement,
 * hit effects and a floating number.
 *
 * Movement: vx/vy is the step (px per update) asked for with stepX/stepY. counterA/counterB count
 * the px of the current move on X/Y: stepX/stepY start the count with the requested step (a step
 * of 0 stops that axis, so both counters 0 means standing still) and every moveStep adds its step.
 * moveStep() and settleMove() make one step inside the level (x within LevelScene.scrollX ..
 * scrollX + levelWidth, y within the level height, never onto a tile where TileMap.collisionAt
 * is 1); settleMove does not count, stepX/stepY counted that step already. isMoving() is true once
 * the current move has covered PUSH px: a knockback of 4 px a step slides 12 px and ends.
 * updatePhysics() has nothing left to do, every step is explicit.
 */
public class Actor {
    // px a push (knockback) covers before isMoving() reports true
    private static final int PUSH = 12;
    private static final int EFFECTS = 4;

    public ByteImageBase image;
    public int type;
    public int state;
    public int animation;
    public int animResult;
    public boolean looping;
    public long stateTime;
    public long phaseTime;
    public int flip;
    public int moveDirection;
    public int health;
    public int maxHealth;
    public boolean active;
    public boolean aggro;
    public boolean hidden;
    public boolean hostile;
    public int linkId;
    public byte[] flags = new byte[4];
    public short[] triggerArea;
    protected int id;
    protected int x;
    protected int y;
    protected short[] links = new short[0];

    private int vx;
    private int vy;
    private int counterA;
    private int counterB;

    // hit effects: a small ring of effect anims, each started at its first draw (-1 = not yet)
    private int[] effectAnim;
    private int[] effectX;
    private int[] effectY;
    private int[] effectFlip;
    private long[] effectStart;
    private int nextEffect;

    // the floating number
    private String numberText;
    private int numberX;
    private int numberY;
    private long numberTime;

    public Actor() {
    }

    /** Reads the scene record shared by every object type. */
    public void load(DataInputStream in, int index) throws IOException {
        this.id = in.readShort();
        this.x = in.readShort();
        this.y = in.readShort();
        if (in.readByte() == 1) {
            this.flip = 8192;
            this.moveDirection = 2;
        } else {
            this.flip = 0;
            this.moveDirection = 3;
        }
        this.linkId = in.readShort();
        int count = in.readByte();
        // flags holds at least 4 bytes, so flags[0..3] can be read even when fewer are stored.
        // Unread slots stay 0.
        this.flags = new byte[Math.max(4, count)];
        in.readFully(this.flags, 0, count);
        short[] area = new short[4];
        for (int i = 0; i < 4; i++) {
            area[i] = in.readShort();
        }
        // An all-zero area means none, and triggerArea then keeps its earlier value.
        if (area[0] != 0 || area[1] != 0 || area[2] != 0 || area[3] != 0) {
            this.triggerArea = area;
        }
        this.links = new short[in.readByte()];
        for (int i = 0; i < this.links.length; i++) {
            this.links[i] = in.readShort();
        }
        // the plain monsters are the ones the scene treats as enemies
        this.hostile = this.type >= 9 && this.type <= 13;
    }

    public int getId() {
        return this.id;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    private int frame(long time) {
        // Animation time counts from the state's start.
        return this.image.getFrame(this.animation, time - this.stateTime, this.looping);
    }

    /** The top of the current frame. */
    public int getY(long time) {
        return this.y - this.image.getFrameHeight(frame(time));
    }

    public void setX(int x) {
        this.x = x;
    }

    /** Puts the actor on x at once (a dash lands where the charge-up aimed), inside the level. */
    public void setTargetX(int x) {
        // An x outside the level is ignored, not clamped. Ground is not checked here.
        if (x >= LevelScene.scrollX && x <= LevelScene.scrollX + LevelScene.levelWidth) {
            this.x = x;
        }
    }

    public void setTargetY(int y) {
        // A y that is not walkable at the current x is ignored.
        if (walkable(this.x, y)) {
            this.y = y;
        }
    }

    public int getLeft(long time) {
        int f = frame(time);
        if (this.flip == 8192) {
            // The mirrored left matches how ByteImageBase.draw places a flipped frame.
            return this.x - this.image.getFrameX(f) - this.image.getFrameWidth(f);
        }
        return this.x + this.image.getFrameX(f);
    }

    public int getTop(long time) {
        return this.y + this.image.getFrameY(frame(time));
    }

    public int getWidth(long time) {
        return this.image.getFrameWidth(frame(time));
    }

    public int getHeight(long time) {
        return this.image.getFrameHeight(frame(time));
    }

    public short[] getBodyBox(long time) {
        return this.image.getBodyBox(frame(time));
    }

    public short[] getAttackBox(long time) {
        return this.image.getAttackBox(frame(time));
    }

    public short[] getHitBox(long time) {
        return getBodyBox(time);
    }

    public void enterState(int state, int animation, int animResult, boolean looping, long time,
            int vx, int vy, int counterA, int counterB) {
        this.state = state;
        this.animation = animation;
        this.animResult = animResult;
        this.looping = looping;
        this.stateTime = time;
        this.vx = vx;
        this.vy = vy;
        this.counterA = counterA;
        this.counterB = counterB;
    }

    public void stepX(int v) {
        this.vx = v;
        // The count restarts at the new step. v = 0 resets it to 0.
        this.counterA = Math.abs(v);
    }

    public void stepY(int v) {
        this.vy = v;
        this.counterB = Math.abs(v);
    }

    public int getCounterA() {
        return this.counterA;
    }

    public int getCounterB() {
        return this.counterB;
    }

    public void setCounterA(int v) {
        this.counterA = v;
    }

    public void setCounterB(int v) {
        this.counterB = v;
    }

    public boolean isMoving() {
        // Both axes count: a diagonal push of 6 px on each reaches 12 in one step.
        return this.counterA + this.counterB >= PUSH;
    }

    public void moveStep() {
        // Counters grow before the move is tried, so a blocked push still ends after PUSH px.
        this.counterA += Math.abs(this.vx);
        this.counterB += Math.abs(this.vy);
        settleMove();
    }

    public void settleMove() {
        moveWithin(this.vx, this.vy, LevelScene.scrollX, LevelScene.scrollX + LevelScene.levelWidth);
    }

    /** Makes a step of dx, dy, each axis only if it stays in minX..maxX / the level and on walkable ground. */
    protected final void moveWithin(int dx, int dy, int minX, int maxX) {
        int nx = this.x + dx;
        // Each axis is tried on its own, so blocked X movement can still slide on Y. Y is tested
        // at the x just reached.
        if (dx != 0 && nx >= minX && nx <= maxX && walkable(nx, this.y)) {
            this.x = nx;
        }
        int ny = this.y + dy;
        if (dy != 0 && walkable(this.x, ny)) {
            this.y = ny;
        }
    }

    private static boolean walkable(int x, int y) {
        // Both bounds are inclusive. Only collision value 1 blocks.
        return y >= LevelScene.cameraMinY && y <= LevelScene.cameraMinY + LevelScene.levelHeight
                && TileMap.collisionAt(x, y) != 1;
    }

    public void updatePhysics() {
    }

    /** Cancels what the last state queued for display: the floating number. */
    public void clearPending() {
        this.numberText = null;
    }

    /** A monster acts once the target came within a screen width; from then on it stays engaged. */
    public boolean isEngaged(Actor target, long time) {
        // Once set, aggro is not cleared here.
        if (!this.aggro && Math.abs(getX() - target.getX()) < 240) {
            this.aggro = true;
        }
        return this.aggro;
    }

    public boolean isInReach(int y) {
        return Math.abs(y - getY()) < 10;
    }

    public void updateAi(long time, Actor target, int camX, int camY, int camZoneX, int camZoneY, LevelScene scene) {
    }

    public void tick(long time, Hero hero) {
    }

    /** Launches a floating number (text, or the damage when text is null) rising from x, y. */
    public void showNumber(int damage, int x, int y, long time, String text) {
        this.numberText = text != null ? text : Integer.toString(damage);
        this.numberX = x;
        this.numberY = y;
        this.numberTime = time;
    }

    public void spawnSpark(int x, int y, boolean left) {
        addEffect(2, x, y, left);
    }

    public void spawnImpact(int x, int y, boolean left, boolean small, boolean burst) {
        // burst wins over small.
        addEffect(burst ? 6 : small ? 5 : 3, x, y, left);
    }

    public void spawnGrabImpact(int x, int y, boolean left, boolean a, boolean b, boolean c) {
        addEffect(7, x, y, left);
    }

    private void addEffect(int anim, int x, int y, boolean left) {
        if (this.effectAnim == null) {
            this.effectAnim = new int[EFFECTS];
            this.effectX = new int[EFFECTS];
            this.effectY = new int[EFFECTS];
            this.effectFlip = new int[EFFECTS];
            this.effectStart = new long[EFFECTS];
            for (int i = 0; i < EFFECTS; i++) {
                this.effectAnim[i] = -1;
            }
        }
        int i = this.nextEffect;
        // With 4 slots, a fifth effect overwrites the oldest even if it is still playing.
        this.nextEffect = (i + 1) % EFFECTS;
        this.effectAnim[i] = anim;
        this.effectX[i] = x;
        this.effectY[i] = y;
        this.effectFlip[i] = left ? 8192 : 0;
        // -1 delays the start to the first draw, so the anim plays from its beginning when it is
        // first shown.
        this.effectStart[i] = -1;
    }

    public void draw(Graphics g, long time, int camX, int camY, int camZoneX, int camZoneY) {
        // The clip is reset to the whole 240 x 320 screen before drawing.
        g.setClip(0, 0, 240, 320);
        this.animResult = this.image.draw(g, this.animation, time - this.stateTime, this.x - camX, this.y - camY, this.flip, this.looping);
    }

    /** Draws the running hit effects. */
    public void drawStatus(Graphics g, long time, int camX, int camY) {
        if (this.effectAnim == null) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < EFFECTS; i++) {
            if (this.effectAnim[i] != -1) {
                if (this.effectStart[i] == -1) {
                    this.effectStart[i] = time;
                }
                // Effects play without looping. The -1 reported at the end frees the slot.
                if (-1 == LevelScene.effectSprites.draw(g, this.effectAnim[i], time - this.effectStart[i],
                        this.effectX[i] - camX, this.effectY[i] - camY, this.effectFlip[i], false)) {
                    this.effectAnim[i] = -1;
                }
            }
        }
    }

    /** Draws the floating number for duration ms, rising 1 px every 10 ms. */
    public void drawOverlay(Graphics g, long time, int camX, int camY, long duration) {
        if (this.numberText == null || time - this.numberTime >= duration) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        int w = GameCanvas.font.charsWidth(this.numberText.toCharArray());
        // The text is centred on numberX and rises 1 px per 10 ms: 15 px after 150 ms. Anchor 0 is
        // top-left.
        GameCanvas.font.drawString(g, this.numberText, this.numberX - camX - w / 2,
                this.numberY - camY - (int) ((time - this.numberTime) / 10), 0);
    }
}
