/*
 * Loads resources from the jar root as a byte array or an Image, turning any IOException into a
 * RuntimeException whose message starts with the resource name.
 */
package z.veldator.j2me.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/** Reads the jar's resources (all at the root, "/" + name). */
public final class ResourceLoader {
    private static ResourceLoader instance;

    /**
     * Created on the first call and reused after it; loadImage is static and needs no instance.
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public byte[] loadBytes(String name) {
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Copies 1 KB chunks until read returns -1, so a resource of any length is read whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }
}
