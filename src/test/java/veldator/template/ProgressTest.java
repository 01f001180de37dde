/*
 * Drives the running game through key presses in an emulator and checks the static state of
 * GameCanvas, LevelScene and Hero, screen pixels and the "splayer" record store. Every test starts
 * the emulator itself, and end stops it afterwards. play takes a test from the title or the main
 * menu into level 0, and each step waits on a condition before the next key press. Tests also set
 * static fields such as Hero.money, LevelScene.state and elapsedTime directly, so the game reaches
 * a state without playing up to it.
 */
package veldator.template;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/** Progress in the running game: a level's end, saving and continuing, game over, the pause menu, the trial. */
public class ProgressTest {
    /**
     * Runs after every test, even one that failed, so the next test's start does not meet the
     * emulator still running.
     */
    @After
    public void end() {
        Emu.stop();
    }

    /**
     * Polls cond for at most 8000 ms, and fails the test with what as its message if cond never
     * holds in that time.
     */
    private static void await(String what, BooleanSupplier cond) {
        assertTrue(what, Emu.waitFor(cond, 8000));
    }

    /** From the title (a fresh start) or the main menu: Start, stage 1, the story skipped; playing level 0. */
    private static GameCanvas play(boolean fromTitle) {
        // After a start or restart the logos and title come first, so two FIRE presses are needed;
        // from the main menu these are skipped.
        if (fromTitle) {
            Emu.press(Emu.FIRE); // skips the logos
            await("title", () -> GameCanvas.screenState == GameCanvas.STATE_MENU);
            Emu.press(Emu.FIRE);
        }
        await("main menu", () -> GameCanvas.menuState == GameCanvas.MAIN_MENU);
        Emu.press(Emu.FIRE);
        await("stage list", () -> GameCanvas.menuState == -100);
        Emu.press(Emu.FIRE);
        await("story", () -> GameCanvas.screenState == GameCanvas.STATE_STORY);
        Emu.press(Emu.SOFT_LEFT);
        // The level is ready only when the game screen is shown and LevelScene.state reads 0.
        await("playing level 0", () -> GameCanvas.screenState == GameCanvas.STATE_GAME && LevelScene.state == 0);
        return GameCanvas.instance;
    }

    /**
     * A null gameEngine as well as the menu states means the level has been torn down, not just
     * covered by the menu.
     */
    private static void inStageList() {
        await("stage list", () -> GameCanvas.screenState == GameCanvas.STATE_MENU && GameCanvas.menuState == -100
                && GameCanvas.gameEngine == null);
    }

    private static String dialogTitle() {
        DialogScreen screen = GameCanvas.instance.subScreen;
        // Returns null while no dialog is open, so the lambdas that call it compare with
        // "Credits".equals(...) and not the other way round.
        return screen == null ? null : new String(screen.title);
    }

    @Test
    public void aClearedLevelShowsResultsUnlocksTheNextAndSavesWhatContinueReadsAfterARestartThenGameOver() {
        Emu.start();
        GameCanvas canvas = play(true);
        // The money is set before the level ends, so the save made on ending it carries a known
        // value to read back after the restart.
        Hero.money = 1234;
        LevelScene scene = GameCanvas.gameEngine;
        LevelScene.endLevel(canvas); // as the door does
        await("the stage clear slide", () -> LevelScene.slideOffset > 0);
        // The results only come after the slide, so cutsceneDone is still false while the slide
        // runs.
        assertFalse(scene.cutsceneDone);
        await("then the results", () -> scene.cutsceneDone);
        int[] screen = Emu.screen();
        assertEquals("the results' banner", 0x9696aa, Emu.at(screen, 120, 10));
        assertEquals(0x002a3f, Emu.at(screen, 5, 150));
        Emu.press(Emu.SOFT_LEFT);
        inStageList();
        assertEquals("stage 2 unlocked", 2, canvas.highestLevel);

        // The emulator starts over but keeps its record stores, so the second play(true) tests
        // what continue loads.
        Emu.restart(); // the record stores stay
        canvas = play(true);
        assertEquals("continue read the stage back", 2, canvas.highestLevel);
        assertEquals("and the hero's attributes", 1234, Hero.money);

        LevelScene.state = 7; // game over (as a refused revive)
        await("it fades", () -> GameCanvas.gameEngine.fadeCounter > 0 && GameCanvas.gameEngine.fadeCounter < 0xff);
        await("to the game over banner", () -> GameCanvas.gameEngine.wipeOffset > 100);
        assertEquals(0x330000, Emu.at(Emu.screen(), 5, 5));
        Emu.press(Emu.SOFT_LEFT);
        inStageList();
    }

    @Test
    public void pauseResumesShowsTheCreditsGoesBackToTheMainMenuSavingAndExitsAfterAsking() throws IOException {
        Emu.start();
        play(true);
        Emu.press(Emu.SOFT_RIGHT);
        await("pause menu", () -> GameCanvas.subState == GameCanvas.SUB_MENU && GameCanvas.menuState == GameCanvas.PAUSE_MENU);
        // If elapsedTime is unchanged 200 ms later, the paused level does not advance.
        long time = GameCanvas.gameEngine.elapsedTime;
        Emu.pass(200);
        assertEquals("the level waits", time, GameCanvas.gameEngine.elapsedTime);
        Emu.press(Emu.FIRE); // resume
        await("playing again", () -> GameCanvas.subState == GameCanvas.SUB_PLAY && GameCanvas.gameEngine.elapsedTime > time);

        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE); // credits
        await("the credits", () -> "Credits".equals(dialogTitle()));
        Emu.press(Emu.SOFT_RIGHT);
        await("the credits closed", () -> GameCanvas.instance.subScreen == null);
        assertEquals(GameCanvas.PAUSE_MENU, GameCanvas.menuState);
        assertEquals(GameCanvas.SUB_MENU, GameCanvas.subState);

        // The record is absent up to here, so the save has to happen when the game goes back to
        // the main menu.
        assertNull(Mid.openRecord("splayer"));
        Hero.money = 4321;
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE); // back to the main menu
        await("main menu", () -> GameCanvas.screenState == GameCanvas.STATE_MENU
                && GameCanvas.menuState == GameCanvas.MAIN_MENU && GameCanvas.gameEngine == null);
        DataInputStream saved = Mid.openRecord("splayer");
        // The money int comes after 16 bytes of other saved data.
        saved.skipBytes(16);
        assertEquals("saved", 4321, saved.readInt());

        play(false);
        Emu.press(Emu.SOFT_RIGHT);
        await("pause menu", () -> GameCanvas.menuState == GameCanvas.PAUSE_MENU);
        // The pause menu opens on its first row, so UP wraps round to its last row, Exit.
        Emu.press(Emu.UP); // wraps to exit
        Emu.press(Emu.FIRE);
        await("exit asks", () -> "Exit".equals(dialogTitle()));
        assertFalse(Emu.ended());
        Emu.press(Emu.SOFT_LEFT);
        await("yes: the MIDlet ends", Emu::ended);
    }

    @Test
    public void thirtySecondsIntoAFirstPlayTheTrialAsksToUnlockAndNoGoesBackToTheStageList() {
        Emu.start();
        GameCanvas canvas = play(true);
        // At 29000 ms the 30 s trial limit is crossed after a short stretch of play, and after 200
        // ms no dialog has appeared yet.
        GameCanvas.gameEngine.elapsedTime = 29000; // instead of half a minute of play
        Emu.pass(200);
        assertNull("not before 30 s", canvas.dialog);
        await("the unlock offer", () -> canvas.dialog != null);
        assertTrue(GameCanvas.gameEngine.elapsedTime > 30000);
        Emu.press(Emu.SOFT_RIGHT);
        inStageList();
        // The offer was refused, so no item is bought and stage 2 stays locked.
        assertFalse(PurchaseDialog.isPurchased(0));
        assertEquals(1, canvas.highestLevel);
        Emu.press(Emu.SOFT_RIGHT); // as after a refused stage unlock
        await("main menu", () -> GameCanvas.menuState == GameCanvas.MAIN_MENU);
    }
}
