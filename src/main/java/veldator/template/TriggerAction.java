/*
 * Holds the fields of one scripted step, each filled through its own setter; the fields are
 * package-private, so only code in this package reads them directly.
 */
package veldator.template;

/** One step of a trigger script; TriggerRunner documents the commands. */
public final class TriggerAction {
    int startTime;
    int command;
    int duration;
    int targetX;
    int targetY;
    boolean mirrored;
    int param;
    int frame;
    boolean loop;

    public void setStartTime(int v) { startTime = v; }
    public void setCommand(int v) { command = v; }
    public void setDuration(int v) { duration = v; }
    public void setTargetX(int v) { targetX = v; }
    public void setTargetY(int v) { targetY = v; }
    public void setMirrored(boolean v) { mirrored = v; }
    public void setParam(int v) { param = v; }
    public void setFrame(int v) { frame = v; }
    /**
     * Any nonzero value counts as looping, so 2 or -1 set true just as 1 does.
     */
    public void setLoop(int v) { loop = v != 0; }
}
