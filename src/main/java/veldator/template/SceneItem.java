package veldator.template;

import veldator.j2me.graphics.ByteImageBase;

public class SceneItem extends Actor {
    public int targetId;
    public SceneItem(ByteImageBase image, int type) { }
    public void start(long time) { }
    public void hit() { }
    public boolean isDestroyed() { return false; }
    public void hurt(long time) { }
    public void die(long time) { }
    public void consume() { }
    public boolean activate(Hero hero, long time) { return false; }
    public boolean isOnScreen(long time, int camX, int camY, int viewW, int viewH) { return false; }
}
