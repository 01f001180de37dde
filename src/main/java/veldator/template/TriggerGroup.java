package veldator.template;

/** One scripted scene: targets[0].objectId names the trigger zone that starts it. */
public final class TriggerGroup {
    public int id;
    /**
     * targets[0] starts the scene, so a group needs at least one target.
     */
    public TriggerTarget[] targets;
    // sprites[j] draws targets[j] (null when the target is no scene actor, e.g. the zone)
    public Sprite[] sprites;
}
