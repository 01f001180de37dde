package veldator.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import veldator.billing.SmsBilling;

/** The shell in MicroEmulator: start, menus and dialogs, links, purchases. */
public class ShellTest {
    private static final int KEY_5 = '5';

    @After
    public void end() {
        SmsBilling.setPaidForTest(false);
        Emu.stop();
    }

    private static void await(String what, java.util.function.BooleanSupplier cond) {
        assertTrue(what, Emu.waitFor(cond, 8000));
    }

    private static void toMainMenu() {
        Emu.start();
        Emu.press(Emu.FIRE); // skips the logos
        await("title", () -> GameCanvas.screenState == GameCanvas.STATE_MENU);
        Emu.press(Emu.FIRE);
        await("main menu", () -> GameCanvas.menuState == GameCanvas.MAIN_MENU);
    }

    private static void select(int row) {
        for (int i = 0; i < row; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    private static String dialogText() {
        DialogScreen screen = GameCanvas.instance.subScreen;
        return screen == null ? null : new String(screen.text);
    }

    private static String dialogTitle() {
        DialogScreen screen = GameCanvas.instance.subScreen;
        return screen == null || screen.title == null ? null : new String(screen.title);
    }

    // top of the main menu's selection bar (menubar.png's colour, right of the arrows)
    private static int barTop() {
        int[] screen = Emu.screen();
        for (int y = 60; y < 300; y++) {
            if (Emu.at(screen, 215, y) == 0x781e1e) {
                return y;
            }
        }
        return -1;
    }

    // answers an open purchase dialog: yes, then closes the refusal notice
    private static void answerYesAndGetRefused() {
        await("purchase dialog", () -> GameCanvas.instance.dialog != null);
        Emu.press(Emu.FIRE);
        assertTrue("the refusal is shown", GameCanvas.instance.dialog != null);
        Emu.press(Emu.FIRE);
        await("dialog closed", () -> GameCanvas.instance.dialog == null);
    }

    @Test
    public void logosThenTitleWithBlinkingPromptThenAKeyOpensTheMenu() {
        Emu.start();
        await("first logo", () -> GameCanvas.phase == 0);
        int[] screen = Emu.screen();
        assertEquals(0xff9100, Emu.at(screen, 5, 5));
        assertEquals(0x2828a0, Emu.at(screen, 120, 160));
        await("second logo", () -> GameCanvas.phase == 1);
        screen = Emu.screen();
        assertEquals(0, Emu.at(screen, 5, 5));
        assertEquals(0xc82828, Emu.at(screen, 120, 160));
        await("title animation", () -> GameCanvas.screenState == GameCanvas.STATE_MENU
                && GameCanvas.menuState == GameCanvas.GAME_MENU);
        await("title settled", () -> GameCanvas.transitionStep == 5);
        assertEquals(0xe6c83c, Emu.at(Emu.screen(), 120, 30));
        boolean shown = false;
        boolean hidden = false;
        for (int i = 0; i < 25; i++) {
            if (promptDrawn(Emu.screen())) {
                shown = true;
            } else {
                hidden = true;
            }
            Emu.pass(100);
        }
        assertTrue("the prompt blinks", shown && hidden);
        Emu.press(KEY_5);
        await("main menu", () -> GameCanvas.menuState == GameCanvas.MAIN_MENU);
        assertEquals(0xc87828, Emu.at(Emu.screen(), 120, 40));
    }

    private static boolean promptDrawn(int[] screen) {
        for (int y = 262; y < 278; y++) {
            for (int x = 60; x < 180; x++) {
                int pixel = Emu.at(screen, x, y);
                if (pixel == 0xffffff || pixel == 0xffc040) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void mainMenuSelectionMovesAndWraps() {
        toMainMenu();
        int first = barTop();
        assertTrue(first > 0);
        Emu.press(Emu.DOWN);
        await("bar on row 1", () -> barTop() == first + GameCanvas.font.lineHeight + 8);
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        await("bar on the last row", () -> barTop() == first + 5 * (GameCanvas.font.lineHeight + 8));
    }

    @Test
    public void extrasShowHintsAndCreditsThatScrollAndTheRightSoftKeyGoesBack() {
        toMainMenu();
        select(1);
        await("extras", () -> GameCanvas.menuState == 5);
        Emu.press(Emu.FIRE);
        await("hints", () -> "Hints".equals(dialogTitle()));
        for (int i = 0; i < 4; i++) {
            Emu.press(Emu.DOWN);
        }
        int scrolled = GameCanvas.instance.subScreen.scrollOffset;
        assertTrue("down scrolls", scrolled > 0);
        Emu.press(Emu.UP);
        assertTrue("up scrolls back", GameCanvas.instance.subScreen.scrollOffset < scrolled);
        Emu.press(Emu.SOFT_RIGHT);
        await("hints closed", () -> GameCanvas.instance.subScreen == null);
        select(1);
        await("credits", () -> "Credits".equals(dialogTitle()));
        Emu.press(Emu.SOFT_RIGHT);
        await("credits closed", () -> GameCanvas.instance.subScreen == null);
        assertEquals(5, GameCanvas.menuState);
        Emu.press(Emu.SOFT_RIGHT);
        await("back in the main menu", () -> GameCanvas.menuState == GameCanvas.MAIN_MENU);
    }

    @Test
    public void aboutShowsTheVersionAndExitAsksFirst() {
        toMainMenu();
        select(4);
        await("about", () -> dialogText() != null && dialogText().indexOf("V.1.0.0") > 0);
        Emu.press(Emu.DOWN); // the text fits: nothing to scroll
        Emu.screen();
        assertEquals(0, GameCanvas.instance.subScreen.scrollOffset);
        Emu.press(Emu.SOFT_RIGHT);
        await("about closed", () -> GameCanvas.instance.subScreen == null);
        select(1);
        await("exit asks", () -> "Exit".equals(dialogTitle()));
        Emu.press(Emu.SOFT_RIGHT);
        await("no: back in the menu", () -> GameCanvas.instance.subScreen == null);
        assertFalse(Emu.ended());
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        await("exit asks again", () -> "Exit".equals(dialogTitle()));
        Emu.press(Emu.SOFT_LEFT);
        await("yes: the MIDlet ends", Emu::ended);
    }

    @Test
    public void portalAndLinksAskThenOpenTheConfiguredAddressAndEnd() {
        toMainMenu();
        select(2);
        await("portal asks", () -> GameCanvas.instance.subScreen != null);
        Emu.press(Emu.SOFT_RIGHT);
        await("no", () -> GameCanvas.instance.subScreen == null);
        assertEquals(Collections.emptyList(), Emu.requests);
        Emu.press(Emu.FIRE);
        await("portal asks again", () -> GameCanvas.instance.subScreen != null);
        Emu.press(Emu.SOFT_LEFT);
        await("the game ends", Emu::ended);
        assertEquals(Arrays.asList("https://example.org/portal"), Emu.requests);

        toMainMenu();
        select(3);
        await("links menu", () -> GameCanvas.menuState == -102);
        select(1);
        await("link 2 asks", () -> GameCanvas.instance.subScreen != null);
        Emu.press(Emu.SOFT_RIGHT);
        await("no", () -> GameCanvas.instance.subScreen == null);
        assertEquals(-102, GameCanvas.menuState);
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        await("link 1 asks", () -> GameCanvas.instance.subScreen != null);
        Emu.press(Emu.SOFT_LEFT);
        await("the game ends", Emu::ended);
        assertEquals(Arrays.asList("https://example.org/website"), Emu.requests);
    }

    @Test
    public void theShopAsksForEachItemAndTheStandInGrantsNothing() {
        toMainMenu();
        select(0);
        await("stage list", () -> GameCanvas.menuState == -100);
        select(0);
        await("story", () -> GameCanvas.screenState == GameCanvas.STATE_CREDIT);
        Emu.press(Emu.SOFT_LEFT);
        await("playing stage 1", () -> GameCanvas.screenState == GameCanvas.STATE_GAME && LevelScene.state == 0);
        int money = Hero.money;
        Emu.press(Emu.SOFT_LEFT);
        await("shop", () -> GameCanvas.menuState == -101 && GameCanvas.subState == GameCanvas.SUB_MENU);
        for (int item = 0; item <= 4; item++) {
            Emu.press(Emu.FIRE);
            answerYesAndGetRefused();
            assertFalse("item " + item, PurchaseDialog.isPurchased(item));
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE); // the skip: not asked for here unless it can apply
        Emu.pass(300);
        if (GameCanvas.instance.dialog != null) {
            answerYesAndGetRefused();
        }
        for (int item = 0; item < 8; item++) {
            assertFalse("item " + item, PurchaseDialog.isPurchased(item));
        }
        assertEquals(money, Hero.money);
        assertFalse(Hero.shielded);
        assertEquals(-101, GameCanvas.menuState);
    }

    @Test
    public void aLaterStageAsksAndStaysLockedEvenWithTheCheat() throws Exception {
        Emu.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        out.writeByte(2); // stage 2 reached
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(0);
        Mid.writeRecord("sg", bytes);
        Emu.press(Emu.FIRE);
        await("title", () -> GameCanvas.screenState == GameCanvas.STATE_MENU);
        Emu.press(Emu.FIRE);
        select(0);
        await("stage list", () -> GameCanvas.menuState == -100);
        select(1);
        answerYesAndGetRefused();
        assertEquals(-100, GameCanvas.menuState);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.screenState);
        assertEquals(null, GameCanvas.gameEngine);

        toMainMenu(); // no saved game: only stage 1 reached
        select(0);
        await("stage list", () -> GameCanvas.menuState == -100);
        Mid.cheatsEnabled = true; // as the Cheats-Enabled property would
        for (int key : new int[] {'0', '8', '5', '2'}) {
            Emu.press(key);
        }
        assertEquals(7, GameCanvas.instance.highestLevel);
        select(2);
        answerYesAndGetRefused();
        assertEquals(-100, GameCanvas.menuState);
        assertEquals(null, GameCanvas.gameEngine);
        assertFalse(PurchaseDialog.isPurchased(0));
    }

    private static boolean buy(int item, boolean keep, int answer) throws Exception {
        final boolean[] result = new boolean[1];
        Thread buyer = new Thread(() -> result[0] = PurchaseDialog.purchaseWithPrompt(GameCanvas.instance, item, keep));
        buyer.start();
        await("purchase dialog", () -> GameCanvas.instance.dialog != null);
        Emu.press(answer);
        buyer.join(3000);
        assertFalse(buyer.isAlive());
        return result[0];
    }

    @Test
    public void onlyAPaidYesCountsAndOnlyKeptItemsAreRecorded() throws Exception {
        toMainMenu();
        SmsBilling.setPaidForTest(true); // this test's own call: the service would pay
        assertFalse("no", buy(1, true, Emu.SOFT_RIGHT));
        assertFalse(PurchaseDialog.isPurchased(1));
        assertTrue("a one-off", buy(2, false, Emu.FIRE));
        assertFalse(PurchaseDialog.isPurchased(2));
        assertTrue(buy(1, true, Emu.FIRE));
        assertTrue(PurchaseDialog.isPurchased(1));
        PurchaseDialog.init(StatTable.itemIds); // read back from the record store
        assertTrue(PurchaseDialog.isPurchased(1));
        assertFalse(PurchaseDialog.isPurchased(2));
    }
}
