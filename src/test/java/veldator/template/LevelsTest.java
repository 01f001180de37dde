package veldator.template;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Levels: a new game up to level 0, trigger scripts, the training level, the map and the runner. */
public class LevelsTest {
    private Image image;
    private Graphics g;

    @After
    public void end() {
        Emu.stop();
    }

    private static void await(String what, BooleanSupplier cond) {
        assertTrue(what, Emu.waitFor(cond, 8000));
    }

    /**
     * A scene built in a running game (its pictures load through the MIDlet), then driven here with
     * the game's loop stopped (so story dialogs return at once; DialogScreen.backgroundId tells the
     * last avatar shown).
     */
    private LevelScene scene(int level) {
        Emu.start();
        if (GameCanvas.strings == null) {
            Emu.press(Emu.FIRE);
            await("menu", () -> GameCanvas.screenState == GameCanvas.STATE_MENU);
        }
        LevelScene s = new LevelScene(level, GameCanvas.instance);
        Emu.stop();
        GameCanvas.gameEngine = s;
        image = Image.createImage(240, 320);
        g = image.getGraphics();
        GameCanvas.tickerDone = false;
        GameCanvas.tickerMode = 0;
        DialogScreen.backgroundId = -1;
        while (LevelScene.state == 4) { // the intro banner holds 2 s of real time
            step(s);
            Emu.pass(20);
        }
        return s;
    }

    // one 50 ms update, then a paint (painting drives the animations)
    private void step(LevelScene s) {
        s.update(GameCanvas.instance);
        s.paint(g);
    }

    // holds a direction key for the given number of steps
    private void walk(LevelScene s, char key, int steps) {
        s.onKeyPressed(key);
        for (int i = 0; i < steps; i++) {
            step(s);
        }
        s.onKeyReleased(key);
    }

    private int pixel(int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    @Test
    public void aNewGamePlaysTheStoryThenLevel0WithItsBannerAndTheHeroStopsWhenADialogTookHisKey() {
        Emu.start();
        Emu.press(Emu.FIRE);
        await("title", () -> GameCanvas.screenState == GameCanvas.STATE_MENU);
        Emu.press(Emu.FIRE);
        await("main menu", () -> GameCanvas.menuState == GameCanvas.MAIN_MENU);
        Emu.press(Emu.FIRE);
        await("level list", () -> GameCanvas.menuState == -100);
        Emu.press(Emu.FIRE);
        await("story", () -> GameCanvas.screenState == GameCanvas.STATE_STORY && GameCanvas.transitionStep == 0);
        Emu.press(Emu.FIRE);
        assertTrue("fire advances the story", GameCanvas.transitionStep > 0);
        Emu.press(Emu.SOFT_LEFT);
        await("level 0", () -> GameCanvas.screenState == GameCanvas.STATE_GAME && GameCanvas.gameEngine != null);
        assertEquals(0, LevelScene.levelIndex);
        await("the banner stops in the middle", () -> LevelScene.state == 4 && Emu.at(Emu.screen(), 120, 110) != 0x8c7b6b);
        await("then play starts", () -> LevelScene.state == 0);
        int[] screen = Emu.screen();
        assertEquals("the wall", 0x8c7b6b, Emu.at(screen, 120, 110));
        int floor = Emu.at(screen, 120, 200);
        assertTrue("the floor", floor == 0x6e6e6e || floor == 0x646464);

        // Right held into the first trigger, let go while its dialog is open, the script closed
        Emu.key(Emu.RIGHT, true);
        await("a dialog", () -> GameCanvas.instance.subScreen != null);
        Emu.key(Emu.RIGHT, false);
        DialogScreen said = GameCanvas.instance.subScreen;
        Emu.press(Emu.DOWN);
        assertEquals("text that fits stays at the top", 0, said.scrollOffset);
        for (int i = 0; LevelScene.activeTrigger != -1 || GameCanvas.instance.subScreen != null; i++) {
            assertTrue("the script ends", i < 100);
            Emu.press(Emu.FIRE);
        }
        int x = GameCanvas.gameEngine.hero.getX();
        Emu.pass(1000);
        assertEquals("he stands", x, GameCanvas.gameEngine.hero.getX());
    }

    @Test
    public void triggerAreasPlayTheirScriptsThenTheLevelShowsItsMessageOrEndsAndSwitchesOpen() {
        LevelScene s = scene(0);
        Hero.health = 100000;
        Vector avatars = new Vector();
        for (int zone = 0; zone < 2; zone++) {
            for (int i = 0; LevelScene.activeTrigger != zone; i++) {
                assertTrue("walks into zone " + zone, i < 600);
                s.onKeyPressed('\u0004'); // again and again: a closed dialog (the hint) drops held keys
                step(s);
            }
            int heroX = s.hero.getX();
            DialogScreen.backgroundId = -1;
            for (int i = 0; LevelScene.activeTrigger == zone; i++) {
                assertTrue("the script ends", i < 100);
                step(s);
                if (DialogScreen.backgroundId != -1) {
                    avatars.addElement(new Integer(DialogScreen.backgroundId));
                    DialogScreen.backgroundId = -1;
                }
                if (zone == 0 && i == 20) {
                    assertEquals("the camera pans to the zone", 200, LevelScene.cameraX);
                    assertEquals("the devil walks in", 0xaa1428, pixel(200, 240));
                }
                assertEquals("the hero waits", heroX, s.hero.getX());
            }
            assertTrue(GameCanvas.tickerDone);
            assertEquals(zone + 1, GameCanvas.tickerMode);
            if (zone == 0) {
                for (int i = 0; i < s.sprites.size(); i++) {
                    assertTrue("the devil left", ((Actor) s.sprites.elementAt(i)).type != 14);
                }
            }
            walk(s, '\u0004', 5);
            assertTrue("the hero walks on", s.hero.getX() > heroX);
        }
        assertEquals("devil, hero, hero", "[3, 1, 1]", avatars.toString());
        assertEquals(0, LevelScene.state);

        // the boss's (4) and the devil's (6) death start trigger 1, which ends the level
        for (int level = 4; level <= 6; level += 2) {
            s = scene(level);
            LevelScene.activeTrigger = 1;
            for (int i = 0; LevelScene.state != 5; i++) {
                assertTrue("level " + level + " ends", i < 40);
                step(s);
            }
            assertEquals(level == 4 ? 1 : 3, DialogScreen.backgroundId);
        }

        // level 3: pressing its switch (crate, switch, gate, door) opens the gate
        s = scene(3);
        s.hero.setX(2520);
        s.hero.setTargetY(200);
        s.onKeyPressed('5');
        step(s);
        assertEquals(10, ((SceneItem) s.items.elementAt(2)).state);
    }

    @Test
    public void theRangedMonstersBarShowsInLevel2AndTheNextLevelStartsWithout() {
        LevelScene s = scene(2);
        Hero.health = 100000;
        s.onKeyPressed('\u0004');
        for (int i = 0; !s.rangedBar; i++) {
            assertTrue("its trigger shows the bar", i < 1000);
            step(s);
        }
        s = scene(3); // as after quitting level 2 from the pause menu
        assertFalse(s.rangedBar);
        for (int i = 0; i < 5; i++) {
            step(s);
        }
    }

    @Test
    public void trainingScrollsTheRivalFightsBackAmmoIsShotAndItEndsByWinOrTime() {
        LevelScene s = scene(1);
        TrainingDummy rival = null;
        for (int i = 0; i < s.sprites.size(); i++) {
            if (s.sprites.elementAt(i) instanceof TrainingDummy) {
                rival = (TrainingDummy) s.sprites.elementAt(i);
            }
        }
        assertEquals(StatTable.trainingDummyStats[0], rival.health);
        Hero.health = 100000;
        int scroll = LevelScene.scrollX;
        boolean struck = false;
        boolean picked = false;
        boolean shot = false;
        s.onKeyPressed('\u0005'); // up, out of the hazards' lanes (the rival follows)
        while (LevelScene.state == 0) {
            if (s.hero.getY() <= 190) {
                s.onKeyReleased('\u0005');
            }
            int health = Hero.health;
            int ammo = s.hero.ammoCount();
            int flying = LevelScene.flyers.size();
            int rivalHealth = rival.health;
            if (ammo > 0 && !shot) {
                s.onKeyPressed('\u0002');
                s.onKeyReleased('\u0002');
            }
            step(s);
            struck |= health - Hero.health == StatTable.trainingDummyStats[2] && rival.state == 2;
            picked |= s.hero.ammoCount() > ammo;
            shot |= rival.health == rivalHealth - StatTable.trainingProjectileStats[2] && LevelScene.flyers.size() < flying;
            if (LevelScene.activeTrigger == -1 && s.elapsedTime < 2000) {
                assertTrue("it scrolls by itself", LevelScene.scrollX < scroll);
                scroll = LevelScene.scrollX;
            }
        }
        assertTrue("the rival strikes", struck);
        assertTrue("ammo is picked up", picked);
        assertTrue("and shot at the rival", shot);
        assertEquals("the timer ran out", 7, LevelScene.state);
        assertEquals(60000, s.elapsedTime);
        assertTrue(rival.health > 0);

        s = scene(1);
        Hero.health = 100000;
        walk(s, '\u0004', 20); // after its opening script
        int heroPixel = pixel(s.hero.getX(), s.hero.getY() - 28);
        walk(s, '\u0004', 50);
        assertEquals("his whole body stays on the screen", 240 - 16, s.hero.getX());
        s.onKeyPressed('\u0003');
        for (int i = 0; i < 100 && s.hero.getX() > 116; i++) {
            step(s);
        }
        s.onKeyReleased('\u0003');
        walk(s, '\u0004', 1); // facing the rival
        boolean shown = false;
        for (int i = 0, cutscene = 0; LevelScene.state == 0; i++) {
            assertTrue(i < 1200);
            s.onKeyPressed('\u0002');
            s.onKeyReleased('\u0002');
            step(s);
            if (LevelScene.activeTrigger == 1 && ++cutscene == 3) {
                shown = pixel(s.hero.getX(), s.hero.getY() - 28) == heroPixel;
            }
        }
        assertEquals("beaten, the rival's trigger ends the level", 5, LevelScene.state);
        assertTrue("the hero stays where he stands", shown);
        assertTrue(s.elapsedTime < 60000);
        assertEquals(2, DialogScreen.backgroundId);
    }

    @Test
    public void theMapKeepsActorsOnTheFloorAndSetsTheLevelWidth() {
        new TileMap(5);
        assertEquals(2560, LevelScene.levelWidth);
        assertEquals(0, TileMap.getTileSize() * (TileMap.rows - 1) - 320);
        assertEquals(0, TileMap.collisionAt(100, 250));
        assertEquals("wall", 1, TileMap.collisionAt(100, 150));
        assertEquals("kerb", 1, TileMap.collisionAt(100, 310));
        assertEquals("outside", 1, TileMap.collisionAt(-1, 250));
        assertEquals("outside", 1, TileMap.collisionAt(2560, 250));
        assertEquals("a block at the wall", 1, TileMap.collisionAt(490, 190));
        assertEquals(0, TileMap.collisionAt(490, 220));
    }

    @Test
    public void theRunnerMovesTargetsAndTheCameraOverTheirDurationsThenEnds() throws Exception {
        scene(0);
        TriggerGroup group = new TriggerGroup();
        group.targets = new TriggerTarget[] { new TriggerTarget() };
        group.targets[0].actions = new TriggerAction[] { action(0, 0, 0, 100, 250), action(0, 0, 1000, 200, 250),
                action(500, 2, 1000, 300, 0) };
        group.sprites = new Sprite[] { new Sprite(new veldator.j2me.graphics.ByteImageBase(
                z.veldator.j2me.util.ResourceLoader.getInstance().loadBytes("hero.ajo"), 0, true)) };
        TriggerRunner runner = new TriggerRunner(group, 0, GameCanvas.instance);
        LevelScene.cameraX = 0;
        int[] heroX = new int[3];
        boolean[] running = new boolean[3];
        for (int i = 0; i < 3; i++) {
            running[i] = runner.run(1000 + i * 500);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            runner.draw(g, 0, 0, 1000 + i * 500);
            heroX[i] = -1;
            for (int x = 0; x < 240 && heroX[i] < 0; x++) {
                if (pixel(x, 240) != 0) {
                    heroX[i] = x + 16; // the hero sheet's frames are 32 wide, anchored bottom centre
                }
            }
        }
        assertEquals(100, heroX[0]);
        assertEquals(150, heroX[1]);
        assertEquals(200, heroX[2]);
        assertEquals("the pan is half way", 150, LevelScene.cameraX);
        assertTrue(running[0] && running[1] && running[2]);
        assertFalse("ends after the pan", runner.run(2500));
        assertEquals(300, LevelScene.cameraX);
    }

    private static TriggerAction action(int start, int command, int duration, int x, int y) {
        TriggerAction a = new TriggerAction();
        a.setStartTime(start);
        a.setCommand(command);
        a.setDuration(duration);
        a.setTargetX(x);
        a.setTargetY(y);
        a.setLoop(1);
        return a;
    }
}
