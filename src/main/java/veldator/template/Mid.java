package veldator.template;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.microedition.midlet.MIDlet;

public final class Mid extends MIDlet {
    public static Mid instance;
    public static String version;
    public static boolean cheatsEnabled;
    public static short[] noteIds = new short[0];
    public static int noteIndex;
    public static String[] noteTitles;
    public static String[] noteTexts;
    protected void startApp() { }
    protected void pauseApp() { }
    protected void destroyApp(boolean unconditional) { }
    public static DataInputStream openRecord(String name) { return null; }
    public static void writeRecord(String name, ByteArrayOutputStream bytes) { }
    public static char keyToChar(int keyCode) { return '\b'; }
    public void launchPortal() { }
    public void launchLink(int index) { }
}
