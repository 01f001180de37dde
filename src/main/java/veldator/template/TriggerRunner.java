package veldator.template;

import javax.microedition.lcdui.Graphics;

public final class TriggerRunner {
    public TriggerRunner(TriggerGroup group, int level, GameCanvas canvas) { }
    public boolean run(long time) { return false; }
    public void draw(Graphics g, int camX, int camY, long time) { }
}
