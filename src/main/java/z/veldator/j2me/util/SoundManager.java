package z.veldator.j2me.util;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/** Sound effects as short tones (the game has no sound files). */
public final class SoundManager {
    private static SoundManager instance;
    // 0 to 100 in steps of 25
    public int volume = 100;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Stored as given; play treats 0 or less as muted.
     */
    public static void setVolume(int volume) {
        getInstance().volume = volume;
    }

    public void stop() {
        // A tone from playTone lasts 100 ms and cannot be cut off, so nothing is left to stop.
    }

    /**
     * Each tone lasts 100 ms at the current volume.
     */
    public void play(int soundId) {
        if (volume > 0) {
            try {
                // one note per id, from middle C up over three octaves
                Manager.playTone(60 + soundId % 36, 100, volume);
            } catch (MediaException e) {
                // sound is optional on a phone
            }
        }
    }
}
