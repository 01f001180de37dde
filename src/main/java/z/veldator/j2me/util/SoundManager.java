package z.veldator.j2me.util;

public final class SoundManager {
    public int volume;
    public static SoundManager getInstance() { return null; }
    public static void setVolume(int volume) { }
    public void stop() { }
    public void play(int soundId) { }
}
