package veldator.template;

/**
 * Object type id -> name. Characters load "<name>.ajo", every other type "<name>.zif" (see
 * LevelScene.loadSprite); ids without a role of their own are plain items ("item<id>").
 */
public final class ObjectTypes {
    /**
     * Covers ids 0 to 101 only.
     */
    public static final String[] names = new String[102];

    static {
        // Runs before the named entries so they overwrite it; every other id, e.g. 20, becomes
        // "item20" and no entry stays null.
        for (int i = 0; i < names.length; ++i) {
            names[i] = "item" + i;
        }
        names[0] = "trigger";
        names[2] = "hero";
        names[6] = "TrailerCamera";
        names[7] = "flymonster";
        names[8] = "effect";
        names[9] = "enemy01";
        names[10] = "bang_monster";
        names[11] = "flydragon";
        names[12] = "fatmonster";
        names[13] = "nazi";
        names[14] = "devil";
        names[15] = "dragon";
        names[16] = "tsz";
        names[17] = "boss2";
        names[19] = "timedoor";
        names[21] = "crate";
        names[42] = "switch";
        names[43] = "gate";
        names[46] = "ammo";
        names[88] = "hazard";
    }
}
