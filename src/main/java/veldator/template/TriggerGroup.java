package veldator.template;

public final class TriggerGroup {
    public int id;
    public TriggerTarget[] targets;
    public Sprite[] sprites;
}
