package veldator.template;

public final class TriggerAction {
    public void setStartTime(int v) { }
    public void setCommand(int v) { }
    public void setDuration(int v) { }
    public void setTargetX(int v) { }
    public void setTargetY(int v) { }
    public void setMirrored(boolean v) { }
    public void setParam(int v) { }
    public void setFrame(int v) { }
    public void setLoop(int v) { }
}
