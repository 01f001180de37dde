package veldator.template;

/**
 * The controls hint of the first level (text strings[124]), shown once in a plain in-game box.
 */
public final class Tutorial {
    public void show() {
        // Drawn on the main canvas, with -1 for both avatar frame and side.
        DialogScreen.showWithBackground(0, 4, GameCanvas.strings[124].toCharArray(), null, GameCanvas.font,
                GameCanvas.instance, 1, -1, -1);
    }
}
