package veldator.template;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

import veldator.billing.SmsBilling;

/**
 * The game's purchase dialog. It asks the player (left soft key, fire or 5: yes; right soft key:
 * no) and, on yes, asks the SMS billing service; the item counts as bought only when the service
 * answers paid. While it asks, GameCanvas paints it and hands it the pressed key.
 * Items (StatTable.itemPrices holds their prices in SMS messages): 0 unlock all levels, 1 fast mode,
 * 2 +2000 money, 3 power gauge, 4 boost/shield, 5 revive, 6 skip/bonus, 7 blood mode; the name
 * of item i is strings[55 + i]. Bought items are kept in the record store "pay", one byte each.
 */
public final class PurchaseDialog {
    private static final char NO_KEY = ' ';
    private static byte[] prices;
    private static boolean[] bought;
    private static boolean[] disabled;
    public volatile char pressedKey = NO_KEY;
    private int item;
    private boolean refused;

    public static void init(byte[] itemPrices) {
        prices = itemPrices;
        bought = new boolean[itemPrices.length];
        disabled = new boolean[itemPrices.length];
        DataInputStream input = Mid.openRecord("pay");
        try {
            for (int index = 0; index < bought.length; index++) {
                bought[index] = input.readBoolean();
            }
        } catch (Exception exception) {
            // no record yet: nothing bought
        }
    }

    public static boolean isPurchased(int item) {
        return bought[item];
    }

    /** Asks for the item and keeps it as bought when paid. */
    public static boolean purchase(GameCanvas canvas, int item) {
        return purchaseWithPrompt(canvas, item, true);
    }

    /**
     * Asks for the item; true when it was paid. `keep` true records the item as bought (for
     * good: isPurchased answers true from then on); false makes it a one-off that is used at
     * once and can be bought again.
     */
    public static boolean purchaseWithPrompt(GameCanvas canvas, int item, boolean keep) {
        if (disabled[item]) {
            return false;
        }
        PurchaseDialog dialog = new PurchaseDialog();
        dialog.item = item;
        canvas.dialog = dialog;
        boolean paid = false;
        if (dialog.ask(canvas)) {
            paid = SmsBilling.pay(item, prices[item]);
            if (!paid) {
                dialog.refused = true;
                dialog.ask(canvas);
            }
        }
        canvas.dialog = null;
        GameCanvas.keyBuffer.clear();
        if (GameCanvas.gameEngine != null && GameCanvas.gameEngine.listener != null) {
            GameCanvas.gameEngine.listener.onDialogClosed();
        }
        if (paid && keep) {
            bought[item] = true;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int index = 0; index < bought.length; index++) {
                bytes.write(bought[index] ? 1 : 0);
            }
            Mid.writeRecord("pay", bytes);
        }
        return paid;
    }

    /** The item can't be had in this run (GameCanvas: the skip when there is nothing to skip). */
    public static void disable(int item) {
        disabled[item] = true;
    }

    // modal: repaints until the player answers; true for yes (false also when the game stops)
    private boolean ask(GameCanvas canvas) {
        while (GameCanvas.running) {
            char key = pressedKey;
            pressedKey = NO_KEY;
            if (key == '\0' || key == '\u0002' || key == '5') {
                return true;
            }
            if (key == '\u0001') {
                return false;
            }
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameCanvas.drawPanel(g, 220, 140);
        GameCanvas.font.setStyle(1);
        GameCanvas.font.drawStringInRect(g, GameCanvas.strings[55 + item], 0, 96, 240, 20, 3);
        GameCanvas.font.setStyle(0);
        String text = refused ? GameCanvas.strings[126]
                : new StringBuffer().append(GameCanvas.strings[125]).append(' ').append(prices[item]).toString();
        GameCanvas.font.drawText(g, text.toCharArray(), 20, 120, 200, 100, 3);
        GameCanvas.drawFooterHints(g, refused ? 1 : 3);
    }
}
