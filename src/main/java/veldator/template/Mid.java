package veldator.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: shows the GameCanvas and runs its loop on a thread of its own. Reads the JAD
 * properties MIDlet-Version, Cheats-Enabled ("true" turns the cheat code on), Portal-URL and
 * Link-1-URL, Link-2-URL, ...
 */
public final class Mid extends MIDlet {
    public static Mid instance;
    public static String version;
    public static boolean cheatsEnabled;
    // the notes menu: nothing in the game reaches it, so it has no notes
    public static short[] noteIds = new short[0];
    public static int noteIndex;
    public static String[] noteTitles = new String[0];
    public static String[] noteTexts = new String[0];
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas != null) {
            return; // resumed after pauseApp: the loop is still running
        }
        instance = this;
        version = getAppProperty("MIDlet-Version");
        cheatsEnabled = "true".equals(getAppProperty("Cheats-Enabled"));
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(new Runnable() {
            public void run() {
                canvas.runLoop();
                notifyDestroyed();
            }
        }).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }

    /** Record 1 of the record store `name`, or null when there is none. */
    public static DataInputStream openRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
            return null;
        }
    }

    /** Creates the record store `name` or overwrites its record 1. */
    public static void writeRecord(String name, ByteArrayOutputStream bytes) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = bytes.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** The game's char for a non-digit key code: soft keys, select, clear and the arrows; '\b' otherwise. */
    public static char keyToChar(int keyCode) {
        switch (keyCode) {
            case -6:
                return '\0';
            case -7:
                return '\u0001';
            case -5:
                return '\u0002';
            case -8:
                return '\t';
            default:
                break;
        }
        switch (GameCanvas.instance.getGameAction(keyCode)) {
            case Canvas.FIRE:
                return '\u0002';
            case Canvas.LEFT:
                return '\u0003';
            case Canvas.RIGHT:
                return '\u0004';
            case Canvas.UP:
                return '\u0005';
            case Canvas.DOWN:
                return '\u0006';
            default:
                return '\b';
        }
    }

    public void launchPortal() {
        openUrl(getAppProperty("Portal-URL"));
    }

    public void launchLink(int index) {
        openUrl(getAppProperty("Link-" + (index + 1) + "-URL"));
    }

    private void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException exception) {
            exception.printStackTrace();
        }
    }
}
