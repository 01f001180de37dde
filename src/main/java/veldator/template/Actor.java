package veldator.template;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

public class Actor {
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

    public Actor() { }
    public void load(DataInputStream in, int index) throws IOException { }
    public int getId() { return 0; }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getY(long time) { return 0; }
    public void setX(int x) { }
    public void setTargetX(int x) { }
    public void setTargetY(int y) { }
    public int getLeft(long time) { return 0; }
    public int getTop(long time) { return 0; }
    public int getWidth(long time) { return 0; }
    public int getHeight(long time) { return 0; }
    public short[] getBodyBox(long time) { return null; }
    public short[] getAttackBox(long time) { return null; }
    public short[] getHitBox(long time) { return null; }
    public void enterState(int state, int animation, int animResult, boolean looping, long time, int vx, int vy, int counterA, int counterB) { }
    public void stepX(int v) { }
    public void stepY(int v) { }
    public int getCounterA() { return 0; }
    public int getCounterB() { return 0; }
    public void setCounterA(int v) { }
    public void setCounterB(int v) { }
    public boolean isMoving() { return false; }
    public void moveStep() { }
    public void settleMove() { }
    public void updatePhysics() { }
    public void clearPending() { }
    public boolean isEngaged(Actor target, long time) { return false; }
    public boolean isInReach(int y) { return false; }
    public void updateAi(long time, Actor target, int camX, int camY, int camZoneX, int camZoneY, LevelScene scene) { }
    public void tick(long time, Hero hero) { }
    public void startAttack(int damage, int x, int y, long time, String text) { }
    public void spawnSpark(int x, int y, boolean left) { }
    public void spawnImpact(int x, int y, boolean left, boolean small, boolean burst) { }
    public void spawnGrabImpact(int x, int y, boolean left, boolean a, boolean b, boolean c) { }
    public void draw(Graphics g, long time, int camX, int camY, int camZoneX, int camZoneY) { }
    public void drawStatus(Graphics g, long time, int camX, int camY) { }
    public void drawOverlay(Graphics g, long time, int camX, int camY, long duration) { }
}
