package veldator.template;

public final class TriggerTarget {
    public int objectId;
    public int objectType;
    public TriggerAction[] actions;
}
