package veldator.template;

import javax.microedition.lcdui.Graphics;

public final class PurchaseDialog {
    public char pressedKey;
    public static void init(byte[] prices) { }
    public static boolean isPurchased(int item) { return false; }
    public static boolean purchase(GameCanvas canvas, int item) { return false; }
    public static boolean purchaseWithPrompt(GameCanvas canvas, int item, boolean flag) { return false; }
    public static void disable(int item) { }
    public void paint(Graphics g) { }
}
