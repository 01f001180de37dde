package veldator.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import veldator.billing.SmsBilling;

/** The shell in MicroEmulator: start, menus and dialogs, links, purchases; and MenuList's rules. */
public class ShellTest {
    @After
    public void end() {
        SmsBilling.setPaidForTest(false);
        Emu.stop();
    }

    private static void await(String what, BooleanSupplier cond) {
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

    private static String dialogTitle() {
        DialogScreen screen = GameCanvas.instance.subScreen;
        return screen == null || screen.title == null ? null : new String(screen.title);
    }

    // answers the purchase dialog yes, sees the refusal and closes it
    private static void answerYesAndGetRefused() {
        await("purchase dialog", () -> GameCanvas.instance.dialog != null);
        PurchaseDialog dialog = GameCanvas.instance.dialog;
        Emu.press(Emu.FIRE);
        await("the refusal", () -> dialog.pressedKey == ' ' && GameCanvas.instance.dialog == dialog);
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
        await("title", () -> GameCanvas.screenState == GameCanvas.STATE_MENU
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
        Emu.press('5');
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
    public void extrasShowHintsThatScrollAndCreditsAndTheRightSoftKeyGoesBack() {
        toMainMenu();
        select(1);
        await("extras", () -> GameCanvas.menuState == 5);
        Emu.press(Emu.FIRE);
        await("hints", () -> "Hints".equals(dialogTitle()));
        DialogScreen hints = GameCanvas.instance.subScreen;
        Emu.press(Emu.DOWN);
        await("down scrolls", () -> hints.scrollOffset > 0 && hints.pendingScroll == -1);
        int scrolled = hints.scrollOffset;
        Emu.press(Emu.UP);
        await("up scrolls back", () -> hints.scrollOffset < scrolled);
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
        await("about", () -> "About".equals(dialogTitle())
                && new String(GameCanvas.instance.subScreen.text).indexOf("V.1.0.0") > 0);
        Emu.press(Emu.SOFT_RIGHT);
        await("about closed", () -> GameCanvas.instance.subScreen == null);
        select(1);
        await("exit asks", () -> "Exit".equals(dialogTitle()));
        Emu.press(Emu.SOFT_RIGHT);
        await("no: back in the menu", () -> GameCanvas.instance.subScreen == null);
        assertFalse(Emu.ended());
        Emu.press(Emu.UP); // the menu is back on its first row: up wraps to Exit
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
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        await("links menu", () -> GameCanvas.menuState == -102);
        select(1);
        await("link 2 asks", () -> GameCanvas.instance.subScreen != null);
        Emu.press(Emu.SOFT_LEFT);
        await("the game ends", Emu::ended);
        assertEquals(Arrays.asList("https://example.org/news"), Emu.requests);
    }

    // from a fresh start: stage 1, the story skipped, the shop opened
    private static void shopInStage1() {
        toMainMenu();
        select(0);
        await("stage list", () -> GameCanvas.menuState == -100);
        select(0);
        await("story", () -> GameCanvas.screenState == GameCanvas.STATE_STORY);
        Emu.press(Emu.SOFT_LEFT);
        await("playing stage 1", () -> GameCanvas.screenState == GameCanvas.STATE_GAME && LevelScene.state == 0);
        Emu.press(Emu.SOFT_LEFT);
        await("shop", () -> GameCanvas.menuState == -101 && GameCanvas.subState == GameCanvas.SUB_MENU);
    }

    @Test
    public void theShopAsksForEachItemAndTheStandInGrantsNothing() {
        shopInStage1();
        int money = Hero.money;
        for (int item = 0; item <= 4; item++) {
            Emu.press(Emu.FIRE);
            answerYesAndGetRefused();
            Emu.press(Emu.DOWN);
        }
        for (int item = 0; item < 8; item++) {
            assertFalse("item " + item, PurchaseDialog.isPurchased(item));
        }
        assertEquals(money, Hero.money);
        assertFalse(Hero.shielded);
        assertEquals(-101, GameCanvas.menuState);
    }

    @Test
    public void aPaidSkipEndsTheStageAndOpensTheNext() {
        shopInStage1();
        SmsBilling.setPaidForTest(true); // this test's own call: the service would pay
        select(5);
        await("skip stage asks", () -> GameCanvas.instance.dialog != null);
        Emu.press(Emu.FIRE);
        await("paid", () -> GameCanvas.instance.dialog == null);
        Emu.press(Emu.SOFT_RIGHT); // leaves the shop
        await("the results", () -> LevelScene.state == 5 && GameCanvas.gameEngine.cutsceneDone);
        Emu.press(Emu.SOFT_LEFT);
        await("stage list", () -> GameCanvas.menuState == -100 && GameCanvas.gameEngine == null);
        assertEquals("stage 2 opened", 2, GameCanvas.instance.highestLevel);
    }

    @Test
    public void theCheatListsEveryStageButALaterStageStillAsksAndStaysLocked() {
        toMainMenu();
        Mid.cheatsEnabled = true; // as the Cheats-Enabled property would
        select(0);
        await("stage list", () -> GameCanvas.menuState == -100);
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
        PurchaseDialog.init(StatTable.itemPrices); // read back from the record store
        assertTrue(PurchaseDialog.isPurchased(1));
        assertFalse(PurchaseDialog.isPurchased(2));
    }

    @Test
    public void menuRowsThatDontFitScrollWithTheSelectionAndAHeldKeyRepeats() {
        MenuList menu = new MenuList();
        int[] heights = new int[7];
        Arrays.fill(heights, 14);
        menu.layout(0, new int[] {0, 176, 240, 100}, heights, 8, true, 0); // 4 rows of 14 + 8 fit in 100 px
        assertEquals(3, menu.lastVisible);
        assertEquals(176 + (100 - 80) / 2, menu.firstRowY());
        assertEquals(22, MenuList.rowHeight(0));
        menu.handleKey('\u0006', 0);
        menu.update(350);
        assertEquals("no repeat before 400 ms", 1, menu.selectedIndex);
        menu.update(400);
        menu.update(500);
        menu.update(600);
        menu.releaseKey();
        menu.update(1000);
        assertEquals(4, menu.selectedIndex);
        assertEquals(1, menu.firstVisible);
        for (int i = 0; i < 3; i++) {
            menu.handleKey('2', 0);
        }
        assertEquals("up scrolls only past the top row", 1, menu.firstVisible);
        menu.handleKey('2', 0);
        assertEquals(0, menu.firstVisible);
        menu.handleKey('2', 0);
        assertEquals("up wraps", 6, menu.selectedIndex);
        assertEquals(6, menu.lastVisible);
        menu.layoutRestored(0, new int[] {0, 176, 240, 100}, 7, 14, 8, true, 0, 6, 3);
        assertEquals(3, menu.firstVisible);
        assertEquals(6, menu.lastVisible);
    }
}
