package veldator.template;

import veldator.j2me.graphics.ByteImageBase;

public final class RangedMonster extends Monster {
    public short[] linkedIds = new short[0];
    public RangedMonster(ByteImageBase image, int type) { super(image, type); }
    public void link(Actor actor) { }
    public void start(long time) { }
    public boolean isAttacking() { return false; }
    public boolean isVulnerable() { return false; }
    public void hurt(long time) { }
    public void die(long time) { }
    public void playSpecial(long time) { }
}
