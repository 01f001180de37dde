package veldator.template;

/** A scene object taking part in a trigger script, with its actions in start order. */
public final class TriggerTarget {
    public int objectId;
    public int objectType;
    /**
     * Null for a target with no actions; TriggerRunner skips such targets.
     */
    public TriggerAction[] actions;
}
