package veldator.template;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/**
 * The special monster (level 6), the ranged monster (level 2) and the boss (level 4) in real
 * scenes, built in a running game and then stepped and painted here with the game's loop stopped.
 * The hero is put next to the monster (camera too) and given plenty of health.
 */
public class BossesTest {
    private LevelScene scene;
    private Hero hero;
    private Graphics g;

    @After
    public void end() {
        // LevelScene.random is static: without this, a roll fixed by rolls() would carry into the
        // next test.
        LevelScene.random = new Random();
        Emu.stop();
    }

    private void open(int level) {
        Emu.start();
        // Up to 10 s for the font, menu sprites and strings to load.
        assertTrue(Emu.waitFor(() -> GameCanvas.font != null && GameCanvas.menuSprites != null && GameCanvas.strings != null, 10000));
        Hero.initDefaults();
        scene = new LevelScene(level, GameCanvas.instance);
        // The loop is stopped once the scene and its pictures are loaded, so from here only this
        // test updates and paints it.
        Emu.stop();
        g = Image.createImage(240, 320).getGraphics();
        hero = scene.hero;
        hero.applyAttributes();
        // Enough health that the hero outlives every loop here.
        Hero.health = 100000;
        LevelScene.state = 0;
        LevelScene.triggerZones.removeAllElements(); // no trigger zones: only the defeats start scripts
    }

    /**
     * The first sprite of that type, in scene order.
     */
    private Actor find(int type) {
        for (int i = 0; i < scene.sprites.size(); i++) {
            Actor a = (Actor) scene.sprites.elementAt(i);
            if (a.type == type) {
                return a;
            }
        }
        throw new AssertionError("no object of type " + type);
    }

    /** m is left the scene's only monster. */
    private void alone(Actor m) {
        scene.sprites.removeAllElements();
        scene.sprites.addElement(m);
    }

    /** The hero dx px left of m on its line, facing it; the camera on them. */
    private void place(Actor m, int dx) {
        hero.setX(m.getX() - dx);
        hero.y = m.getY();
        hero.flip = 0;
        hero.moveDirection = 3;
        // The hero is drawn at screen x 100, and m at 100 + dx.
        LevelScene.cameraX = hero.getX() - 100;
    }

    // one 50 ms update, then a paint (painting ends the animations)
    private void step(int frames) {
        for (int i = 0; i < frames; i++) {
            scene.update(GameCanvas.instance);
            scene.paint(g);
        }
    }

    private boolean stepUntil(BooleanSupplier cond, int frames) {
        // The condition is checked before each step; the last value is returned so callers can
        // assert it.
        for (int i = 0; i < frames && !cond.getAsBoolean(); i++) {
            step(1);
        }
        return cond.getAsBoolean();
    }

    // the hero's hit lasts its whole animation: let it end before the next move
    private void heroIdle() {
        // Up to 20 frames, 1 s.
        assertTrue(stepUntil(() -> hero.state == 0, 20));
    }

    private void strike() {
        heroIdle();
        // The key is down for exactly one update.
        scene.onKeyPressed('5');
        step(1);
        scene.onKeyReleased('5');
    }

    // the kills the results screen counts
    private int kills() throws ReflectiveOperationException {
        // killCount is private, so it is read by reflection; renaming it fails this test.
        java.lang.reflect.Field field = LevelScene.class.getDeclaredField("killCount");
        field.setAccessible(true);
        return field.getInt(scene);
    }

    /** Every LevelScene.randomRange(0, 9) gives roll. */
    private static void rolls(final int roll) {
        // Only nextInt is overridden, so draws through it always give roll while other Random
        // methods still vary.
        LevelScene.random = new Random() {
            public int nextInt() {
                return roll;
            }
        };
    }

    /** The state the special monster leaves its chase for, with the hero dx px away on its line. */
    private int nextAttack(final SpecialMonster sp, int dx, int health, int roll) {
        rolls(roll);
        sp.health = health;
        sp.enterChase(scene.elapsedTime);
        place(sp, dx);
        // The chase has 40 frames, 2 s, to pick its next state.
        assertTrue(stepUntil(() -> sp.state != 1, 40));
        return sp.state;
    }

    @Test
    public void specialMonsterChasesAttacksIsHurtOnceAndItsDefeatChainEndsWithTrigger1() throws Exception {
        open(6);
        final SpecialMonster sp = (SpecialMonster) find(14);
        alone(sp);
        int full = StatTable.specialStats[0];
        place(sp, 236); // within 240 px of the hero but past the screen's right edge: out of play
        step(20);
        assertFalse(sp.aggro);
        place(sp, 120);
        step(10);
        assertEquals("opening burst for 500 ms from coming into play", 12, sp.state);
        step(2);
        assertEquals("then the chase", 1, sp.state);

        assertEquals("close", 2, nextAttack(sp, 40, full, 0));
        // far on its line above 60% health: rolls 6..9 charge up (3), then dash (5) to where the
        // hero stood; rolls 0..5 the line attack (4)
        assertEquals("charge", 3, nextAttack(sp, 120, full, 9));
        int heroX = hero.getX();
        assertTrue(stepUntil(() -> sp.state != 3, 20));
        assertEquals("dash", 5, sp.state);
        // The dash ends at the x the hero had as the charge began, not where he is now.
        assertEquals(heroX, sp.getX());
        int health = Hero.health;
        assertEquals("line", 4, nextAttack(sp, 120, full, 5));
        step(1);
        assertTrue("it reaches the hero where it chose it", Hero.health < health);
        // 40..60%: rolls 0..3 line, 4..9 charge; below 40% no attack: it chases on, faster, till close
        assertEquals(4, nextAttack(sp, 120, full / 2, 3));
        assertEquals(3, nextAttack(sp, 120, full / 2, 4));
        // Just under 40%: for example, full 100 gives 39.
        assertEquals("close at last", 2, nextAttack(sp, 120, full * 2 / 5 - 1, 0));
        // Below 40% its chase speed is 6.
        assertEquals(6, sp.speedX);

        // one strike lands once: the hurt flash (animations 5 and 0 in turn) for 1 s, then the chase
        sp.health = full;
        sp.enterIdle(scene.elapsedTime);
        place(sp, 30);
        strike();
        assertEquals("hurt", 6, sp.state);
        int anims = 0;
        for (int i = 0; i < 20; i++) {
            step(1);
            assertEquals(6, sp.state);
            anims |= 1 << sp.animation;
        }
        // The value is 33: only animations 5 and 0 were shown during the flash.
        assertEquals(1 << 5 | 1, anims);
        step(1);
        assertEquals("chases again", 1, sp.state);
        // The damage is taken once, not once per frame of the 20-frame flash.
        assertEquals(full - StatTable.specialStats[1] - Hero.getAttack(), sp.health);

        // a transformation beats it without its defeat; on the hero's line it counts once, at the strike
        heroIdle();
        sp.health = 1;
        sp.enterIdle(scene.elapsedTime);
        place(sp, 30);
        // Fills the energy that '7', the transformation, needs.
        Hero.energy = StatTable.energyTable[0][0];
        scene.onKeyPressed('7');
        step(1);
        scene.onKeyReleased('7');
        // Up to 20 s for the transformation to end and play to resume.
        assertTrue(stepUntil(() -> LevelScene.state == 0, 400));
        assertTrue(sp.isDead() && sp.isInReach(hero.getY()));
        step(5);
        // Beaten by the transformation, it is not counted until the hero's strike.
        assertEquals(0, kills());
        strike();
        assertEquals(7, sp.state);
        assertEquals(1, kills());
        assertEquals(1, LevelScene.activeTrigger);
        // the trigger holds the scene's updates, so its AI is driven here
        String chain = "7";
        // Steps of 50 ms, as in a scene update, for at most 3 s or until state 13.
        for (long t = scene.elapsedTime + 50; t < scene.elapsedTime + 3000 && sp.state != 13; t += 50) {
            int before = sp.state;
            sp.updateAi(t, hero, 0, 0, 0, 0, scene);
            sp.draw(g, t, 0, 0, 0, 0);
            chain += sp.state != before ? " " + sp.state : "";
        }
        // Every state change in order, starting from the defeat (7).
        assertEquals("7 8 99 10 11 13", chain);
        // Up to 30 s for the script to end the level.
        assertTrue("trigger 1 runs and ends level 6", stepUntil(() -> LevelScene.state == 5, 600));
    }

    @Test
    public void rangedMonsterCallsItsGuardShootsStunsRecoilsIsHurtAndDies() {
        open(2);
        final RangedMonster rm = (RangedMonster) find(15);
        assertEquals(2, rm.linkedIds.length);
        Monster guard = (Monster) find(10);
        assertEquals("its squad stands guard", 6, guard.state);
        int full = StatTable.rangedStats[0];
        assertEquals(full, rm.health);

        place(rm, 50);
        step(10);
        assertEquals("waits", 0, rm.state);
        assertEquals(6, guard.state);
        int before = Hero.health;
        assertTrue(stepUntil(() -> rm.state == 2, 10));
        assertNotEquals("the attack calls the squad", 6, guard.state);
        // With the guard gone, the next frame's health loss can come only from the shot.
        alone(rm);
        step(1);
        assertEquals("the shot hits", before - StatTable.rangedStats[2], Hero.health);

        // a hero closer than 30 px is shoved (stunned); above half health it then backs off
        rm.start(scene.elapsedTime);
        place(rm, 20);
        assertTrue(stepUntil(() -> rm.state == 3, 20));
        assertTrue(stepUntil(() -> hero.state == 3, 3));
        assertTrue(stepUntil(() -> rm.state != 3, 10));
        assertEquals("backs off", 1, rm.state);
        assertTrue(stepUntil(() -> rm.state == 2, 40));
        // Backing off leaves at least 30 px, out of shove range.
        assertTrue(Math.abs(rm.getX() - hero.getX()) >= 30);

        // at half health a shove that lands leaves it open, and one strike lands once
        rm.health = full / 2;
        rm.start(scene.elapsedTime);
        place(rm, 20);
        assertTrue(stepUntil(() -> rm.state == 4, 25));
        assertEquals(3, hero.state);
        assertTrue(stepUntil(() -> hero.state == 0, 10));
        assertEquals("still open", 4, rm.state);
        strike();
        assertEquals("hurt", 5, rm.state);
        step(3);
        assertEquals(full / 2 - StatTable.rangedStats[1] - Hero.getAttack(), rm.health);

        heroIdle();
        rm.health = 1;
        rm.playSpecial(scene.elapsedTime);
        strike();
        assertEquals("dying", 6, rm.state);
        // While dying it cannot be reached, even on its own line.
        assertFalse(rm.isInReach(rm.getY()));
        assertTrue(stepUntil(() -> rm.state == 9, 10));
    }

    @Test
    public void theRangedMonsterAndTheBossFightBackAgainstAHeroWhoKeepsPunching() {
        // Levels 2 and 4 only.
        for (int level = 2; level <= 4; level += 2) {
            open(level);
            Monster m = (Monster) find(level == 2 ? 15 : 17);
            alone(m);
            place(m, 40);
            int health = Hero.health;
            // Up to 40 presses, 2 s, stopping at the first damage to the hero.
            for (int i = 0; i < 40 && Hero.health == health; i++) {
                scene.onKeyPressed('5');
                step(1);
                scene.onKeyReleased('5');
            }
            assertTrue("level " + level + ": hurt within 2 s", Hero.health < health);
            assertTrue(m.health < m.maxHealth);
        }
    }

    @Test
    public void bossWakesFightsIsSlammedByAThrowWhenWindedDiesAndTrigger1Follows() {
        open(4);
        final BossMonster boss = (BossMonster) find(17);
        final Monster down = (Monster) find(9);
        alone(boss);
        assertEquals(StatTable.bossStats[0], boss.health);
        place(boss, 150);
        step(20);
        assertFalse("asleep", boss.isAwake() || boss.aggro);
        assertFalse(boss.isInReach(boss.getY()));

        place(boss, 90);
        step(1);
        assertTrue("wakes", boss.isAwake() && boss.aggro);
        // it walks up and swings, swings, smashes; only its attacks hurt
        int attacks = 0;
        // At most 300 frames, 15 s, for it to reach its winded state 4.
        for (int i = 0; i < 300 && boss.state != 4; i++) {
            int before = Hero.health;
            step(1);
            if (Hero.health < before) {
                assertTrue("hurt by state " + boss.state, boss.state == 2 || boss.state == 3);
                attacks++;
            }
        }
        assertEquals("winded after its smash", 4, boss.state);
        assertTrue(attacks >= 2);

        // the hero grabs a downed monster in front of it and throws it: the winded boss is slammed
        place(boss, 24);
        // The downed monster lies 8 px in front of the hero on his line, so the strike grabs it.
        down.setX(hero.getX() + 8);
        down.y = hero.y;
        down.enterDown(scene.elapsedTime);
        // Added back, since alone() left only the boss.
        scene.sprites.addElement(down);
        int health = boss.health;
        strike();
        // State 11 is the throw; the next frame lands it on the boss.
        assertTrue(stepUntil(() -> hero.state == 11, 10));
        step(1);
        assertEquals("down", 6, boss.state);
        assertEquals("the throw's damage", health - StatTable.bossStats[4] - Hero.getAttack(), boss.health);
        // Drops the thrown monster again so only the boss acts.
        alone(boss);
        assertTrue(stepUntil(() -> boss.state == 0, 50));

        health = boss.health;
        place(boss, 40);
        strike();
        assertEquals("hit", 5, boss.state);
        step(4);
        assertEquals("one strike lands once", health - StatTable.bossStats[1] - Hero.getAttack(), boss.health);

        heroIdle();
        boss.health = 1;
        boss.react(scene.elapsedTime);
        strike();
        assertEquals("defeated", 8, boss.state);
        assertEquals(1, LevelScene.activeTrigger);
        assertFalse(boss.isAwake());
        assertTrue("trigger 1 runs and ends level 4", stepUntil(() -> LevelScene.state == 5, 600));
    }
}
