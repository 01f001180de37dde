package z.veldator.j2me.util;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    public static ResourceLoader getInstance() { return null; }
    public byte[] loadBytes(String name) { return null; }
    public static Image loadImage(String name) { return null; }
}
