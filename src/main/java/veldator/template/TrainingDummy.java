package veldator.template;

import veldator.j2me.graphics.ByteImageBase;

public final class TrainingDummy extends Actor {
    public TrainingDummy(ByteImageBase image, long time) { }
    public boolean canHitHero() { return false; }
    public boolean isHittable() { return false; }
    public boolean isVisible() { return false; }
    public boolean isBeaten() { return false; }
    public void hit(long time) { }
}
