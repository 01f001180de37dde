package veldator.template;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test harness: the real Mid in MicroEmulator, headless and in-process (system class loader,
 * memory RMS, a 240x320 display). The game runs in real time on its own thread.
 */
public final class Emu {
    /** MicroEmulator's key codes (default device); digits, '*' and '#' are their chars. */
    public static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** Addresses the game handed to platformRequest, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by whichever thread ends the MIDlet and polled by waitFor on the test thread, so it is
     * volatile to make the write seen.
     */
    private static volatile boolean ended;
    /**
     * Kept between restarts, so a restarted game sees the record stores the last run wrote.
     */
    private static RecordStoreManager records;

    private Emu() {
    }

    /**
     * Starts a fresh game (ending one still running) and waits until its loop runs. A phone starts
     * each MIDlet in a fresh VM; here the game's statics outlive a run. GameCanvas() resets most of
     * what the start reads, not these two: the title animates from transitionStep's initial 0 (the
     * story leaves it at 18, where the title would never settle), and gameEngine starts out null.
     * The record stores start empty.
     */
    public static void start() {
        // A new manager on every start makes the record stores empty; restart reuses this one.
        records = new MemoryRecordStoreManager();
        restart();
    }

    /** Like start, but the record stores of the last run stay, as a phone keeps them between runs. */
    public static void restart() {
        // Ends any running game first, so two game loops never run on the shared statics at once.
        stop();
        requests.clear();
        ended = false;
        GameCanvas.transitionStep = 0;
        GameCanvas.gameEngine = null;
        // This override is the only place that sets ended, which stop waits for.
        Common common = new Common(new Context()) {
            public void notifyDestroyed(MIDletContext context) {
                ended = true;
            }
        };
        common.setRecordStoreManager(records); // initParams keeps a manager that is set ("--rms" aside)
        common.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--quiet", "--rms", "memory",
                "--resizableDevice", "240", "320", "--propertiesjad", "src/main/jad/game.jad", "veldator.template.Mid")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Starts the MIDlet; its game loop starts on its own thread, so running is polled below.
        common.initMIDlet(true);
        if (!waitFor(() -> GameCanvas.running, 5000)) {
            throw new AssertionError("the game loop did not start");
        }
    }

    /** Ends the running game, if any, and waits for its loop to stop. */
    public static void stop() {
        // With no loop running there is nothing to wait for; this also skips a useless 3 s wait.
        if (GameCanvas.running) {
            GameCanvas.running = false;
            // The result is ignored: after 3 s stop returns even if notifyDestroyed never came.
            waitFor(() -> ended, 3000);
        }
    }

    /** True once the MIDlet called notifyDestroyed. */
    public static boolean ended() {
        return ended;
    }

    /** Presses and releases a key (as the device would), then lets 150 ms pass. */
    public static void press(int keyCode) {
        key(keyCode, true);
        // Held 60 ms, over one 50 ms game update.
        pass(60);
        key(keyCode, false);
        pass(150);
    }

    /** Presses (down true) or releases a key, as the device would. */
    public static void key(int keyCode, boolean down) {
        MIDletContext context = MIDletBridge.getMIDletContext(Mid.instance);
        // Keys sent after the game has ended are dropped silently.
        if (context == null) {
            return; // the MIDlet has ended
        }
        if (down) {
            context.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        } else {
            context.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        }
    }

    /** Lets ms milliseconds of real (game) time pass. */
    public static void pass(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Polls cond every 20 ms until it holds or ms have passed; returns its last value. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            // The condition is tested before the deadline, so one that already holds returns true
            // even when ms is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pass(20);
        }
        return true;
    }

    /** GameCanvas.paint into a fresh 240x320 image; its pixels as 0xRRGGBB, row by row. */
    public static int[] screen() {
        Image image = Image.createImage(240, 320);
        GameCanvas.instance.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; i++) {
            // Drops the alpha byte so pixels compare against plain 0xRRGGBB constants.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    /** Pixel x, y of a screen(). */
    public static int at(int[] screen, int x, int y) {
        // Row-major with a width of 240: x 5, y 2 is index 485.
        return screen[y * 240 + x];
    }

    /** Headless's context, with platformRequest recorded instead of shown. */
    private static final class Context implements EmulatorContext {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        public InputStream getResourceAsStream(String name) {
            // Resources are resolved through the current MIDlet's class, as the game loads them.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            // Only recorded; nothing is opened.
            requests.add(url);
            return false;
        }
    }
}
