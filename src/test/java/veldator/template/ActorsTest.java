package veldator.template;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import veldator.j2me.graphics.ByteImageBase;
import z.veldator.j2me.util.ResourceLoader;

/** Hero, monsters, items and the economy in a real LevelScene that the test steps and paints (the game sits in its menu). */
public class ActorsTest {
    private static GameCanvas canvas;
    private LevelScene scene;
    private Hero hero;
    private Image screen;

    @BeforeClass
    public static void boot() {
        Emu.start();
        assertTrue(Emu.waitFor(() -> GameCanvas.font != null && GameCanvas.menuSprites != null && GameCanvas.strings != null, 10000));
        canvas = GameCanvas.instance;
        canvas.playCount = 2;
    }

    @AfterClass
    public static void shutDown() {
        LevelScene.random = new Random();
        Emu.stop();
    }

    /** Level 0 with first-run attributes, playing, without its zones and monsters. */
    private void open() {
        Hero.initDefaults();
        scene = new LevelScene(0, canvas);
        hero = scene.hero;
        hero.applyAttributes();
        LevelScene.state = 0;
        LevelScene.triggerZones.removeAllElements();
        scene.sprites.removeAllElements();
        screen = Image.createImage(240, 320);
    }

    private void step(int frames) {
        for (int i = 0; i < frames; i++) {
            scene.update(canvas);
            scene.paint(screen.getGraphics());
        }
    }

    private void key(char c) {
        scene.onKeyPressed(c);
        step(1);
        scene.onKeyReleased(c);
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Loads a scene record dx, dy from the hero, facing left, with linkId, flags[0] and one link. */
    private void load(Actor a, int dx, int dy, int linkId, int hits, int link) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(99);
        out.writeShort(hero.getX() + dx);
        out.writeShort(hero.getY() + dy);
        out.writeByte(1);
        out.writeShort(linkId);
        out.writeByte(1);
        out.writeByte(hits);
        out.write(new byte[8]);
        out.writeByte(1);
        out.writeShort(link);
        a.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0);
    }

    private static ByteImageBase sheet(int type, String ext) {
        return new ByteImageBase(ResourceLoader.getInstance().loadBytes(ObjectTypes.names[type] + ext), 0, true);
    }

    private Monster spawn(int kind, int dx, int dy) throws IOException {
        Monster m = new Monster(sheet(kind, ".ajo"), kind);
        load(m, dx, dy, 0, 0, 0);
        m.update(scene.elapsedTime);
        scene.sprites.addElement(m);
        return m;
    }

    private SceneItem item(int type, int dx, int linkId, int hits, int link) throws IOException {
        SceneItem item = new SceneItem(sheet(type, ".zif"), type);
        load(item, dx, 0, linkId, hits, link);
        item.start(0);
        scene.items.addElement(item);
        return item;
    }

    /** Every LevelScene.randomRange(1, 100) gives roll. */
    private static void rolls(final int roll) {
        LevelScene.random = new Random() {
            public int nextInt() {
                return roll - 1;
            }
        };
    }

    @Test
    public void heroWalksFightsAndEarnsInLevelZero() throws IOException {
        open();
        int x = hero.getX();
        scene.onKeyPressed('\u0004');
        step(40);
        scene.onKeyReleased('\u0004');
        assertTrue(hero.getX() >= x + 150);
        assertTrue("camera follows", LevelScene.cameraX > 60);
        step(1);
        assertEquals("full health bar", 3997440, pixel(81 + 33, 8));

        for (int kind = 9; kind <= 13; kind++) {
            // it closes in; the hero steps up to it (unless it backs away) and is hit
            Monster m = spawn(kind, 150, 0);
            int before = Hero.health;
            boolean chased = false;
            for (int i = 0; i < 800 && Hero.health == before; i++) {
                int dx = m.getX() - hero.getX();
                chased |= Math.abs(dx) < 140;
                if (chased && Math.abs(dx) > 20 && m.state != 7) {
                    key(dx < 0 ? '\u0003' : '\u0004');
                } else {
                    step(1);
                }
            }
            assertTrue("kind " + kind + " chases", chased);
            assertTrue("kind " + kind + " attacks", Hero.health < before);
            step(1);
            assertTrue("the health bar shrinks", pixel(81 + 33, 8) != 3997440);
            scene.sprites.removeAllElements();

            // a fresh one is beaten: hurt, dead, gone; every landed hit pays a coin and 10 money
            m = spawn(kind, 30, 0);
            Hero.attack = 100;
            int money = Hero.money;
            int coins = hero.coinsCollected;
            boolean hurt = false;
            for (int i = 0; i < 800 && m.state != 9; i++) {
                Hero.health = Hero.maxHealth;
                if ((m.getX() < hero.getX()) != (hero.flip == 8192)) {
                    key(m.getX() < hero.getX() ? '\u0003' : '\u0004');
                }
                key('5');
                hurt |= m.state == 3 || m.state == 5;
            }
            assertTrue("kind " + kind + " gets hurt", hurt);
            assertTrue("kind " + kind + " dies", m.isDead() && m.state == 9);
            assertTrue(hero.coinsCollected > coins);
            assertEquals(Hero.money - money, 10 * (hero.coinsCollected - coins));
            Hero.attack = 20;
            scene.sprites.removeAllElements();
        }
    }

    @Test
    public void upgradeScreenSpendsMoneyOnLevels() {
        open();
        Hero.money = 0;
        key('*');
        assertEquals(1, LevelScene.state);
        key('5');
        assertEquals("no money, nothing bought", 1, LevelScene.state);
        assertEquals(0, Hero.weaponLevel);

        Hero.money = 1000;
        key('5');
        assertEquals(1, Hero.weaponLevel);
        assertEquals(1000 - StatTable.weaponCosts[0], Hero.money);
        assertEquals(6, LevelScene.state);
        step(20);
        assertEquals(1, LevelScene.state);
        key('8');
        key('5');
        assertEquals(1, Hero.transformLevel);
        step(20);
        key('8');
        key('5');
        assertEquals(1, Hero.lifeLevel);
        assertEquals(StatTable.maxHealths[1], Hero.maxHealth);
        assertEquals(1000 - StatTable.weaponCosts[0] - StatTable.transformCosts[0] - StatTable.lifeCosts[0], Hero.money);
        step(20);
        key('5');
        assertEquals("not enough left", 1, Hero.lifeLevel);
        key('*');
        assertEquals(0, LevelScene.state);
    }

    @Test
    public void upgradeProgressCostsAndMaximums() {
        open();
        Hero.money = 120;
        assertEquals(120, Hero.weaponProgress());
        assertEquals(100 * 120 / StatTable.weaponCosts[0], hero.weaponBarWidth(100));
        Hero.money = 100000;
        while (hero.upgradeWeapon() || hero.upgradeTransform() || hero.upgradeLife()) {
        }
        assertEquals(StatTable.weaponCosts.length, Hero.weaponLevel);
        assertEquals(StatTable.weaponCosts.length + 1, Hero.animationCount);
        assertEquals(StatTable.thresholds.length - 1, Hero.transformLevel);
        assertTrue(Hero.transformMaxed);
        assertEquals(StatTable.maxHealths.length - 1, Hero.lifeLevel);
        int spent = 0;
        for (int i = 0; i < StatTable.weaponCosts.length; i++) {
            spent += StatTable.weaponCosts[i];
        }
        for (int i = 0; i < StatTable.lifeCosts.length; i++) {
            spent += StatTable.transformCosts[i] + StatTable.lifeCosts[i];
        }
        assertEquals(100000 - spent, Hero.money);
        assertEquals("a full bar at max", 100, hero.lifeBarWidth(100));
    }

    @Test
    public void transformationHitsEveryEnemyOnScreen() throws IOException {
        open();
        Monster near = spawn(9, 80, 0);
        Monster other = spawn(13, -70, 20);
        step(1);
        Hero.energy = StatTable.thresholds[0] - 1;
        key('7');
        assertEquals("without energy nothing happens", 0, LevelScene.state);
        assertFalse(hero.transformed);

        Hero.energy = StatTable.energyTable[0][0];
        key('7');
        assertEquals(2, LevelScene.state);
        assertEquals(StatTable.energyTable[0][0] - StatTable.thresholds[0], Hero.energy);
        for (int i = 0; i < 400 && LevelScene.state != 0; i++) {
            step(1);
        }
        assertEquals(0, LevelScene.state);
        assertTrue(hero.transformed);
        assertTrue(near.health < near.maxHealth && other.health < other.maxHealth);
        assertEquals(5, near.state);
        assertTrue(near.aggro && other.aggro);
        // transformed hits are power hits, and the energy drains
        int energy = Hero.energy;
        key('5');
        assertEquals(28, hero.state);
        step(20);
        assertTrue(Hero.energy < energy);
    }

    @Test
    public void damageToTheHeroDependsOnTheAttacker() {
        open();
        Hero.health = 1000;
        int[] kinds = { 9, 10, 11, 12, 13, 14, 15, 17, -100 };
        int[] expected = { StatTable.stats[3][7], StatTable.stats[0][7], StatTable.stats[5][7], StatTable.stats[1][7],
                StatTable.stats[2][7], StatTable.specialStats[2], StatTable.rangedStats[2], StatTable.bossStats[2],
                StatTable.trainingDummyStats[2] };
        for (int i = 0; i < kinds.length; i++) {
            int before = Hero.health;
            hero.takeHit(kinds[i]);
            assertEquals("attacker " + kinds[i], expected[i], before - Hero.health);
        }
        assertEquals(kinds.length, hero.hitsTaken);
        Hero.defense = 4;
        Hero.shielded = true;
        int before = Hero.health;
        hero.takeHit(11);
        assertEquals((StatTable.stats[5][7] - 4) / 2, before - Hero.health);
    }

    @Test
    public void monstersTakeDamageByKindAndHeroMove() {
        open();
        int[] rows = { 3, 0, 5, 1, 2 };
        int attack = Hero.getAttack();
        for (int kind = 9; kind <= 17; kind++) {
            if (kind == 16) {
                continue;
            }
            int[] t = kind == 14 ? StatTable.specialStats : kind == 15 ? StatTable.rangedStats : StatTable.bossStats;
            // kinds 9..13 use columns 6 (hit), 8 (power hit 29), 9 (throw 11) of their row; 14, 15, 17 their table's 1, 3, 4
            int[] cols = kind <= 13 ? new int[] { StatTable.stats[rows[kind - 9]][6], StatTable.stats[rows[kind - 9]][8],
                    StatTable.stats[rows[kind - 9]][9] } : new int[] { t[1], t[3], t[4] };
            Monster m = new Monster(null, kind);
            hero.state = 12;
            m.applyDamage(hero, 0);
            assertEquals("kind " + kind, cols[0] + attack, m.pendingDamage);
            hero.charging = true;
            m.applyDamage(hero, 7);
            assertEquals("kind " + kind + " charged", 5 * cols[0] + attack + 7, m.pendingDamage);
            hero.state = 29;
            m.applyDamage(hero, 0);
            assertEquals("kind " + kind + " power hit", 5 * cols[1] + attack, m.pendingDamage);
            hero.state = 11;
            m.applyDamage(hero, 0);
            assertEquals("kind " + kind + " thrown", cols[2] + attack, m.pendingDamage);
            hero.charging = false;
        }
    }

    @Test
    public void monsterChoicesRangesAndMoves() throws IOException {
        open();
        // kind 12: near band 40 px, far band 120 px (its far animation 8), both within 8 px on Y
        Monster m = spawn(12, 30, 0);
        assertTrue(m.checkAttackRange(hero));
        m.setX(hero.getX() + 100);
        assertTrue(m.checkAttackRange(hero));
        m.enterAttack(0);
        assertEquals(8, m.animation);
        m.setX(hero.getX() + 130);
        assertFalse(m.checkAttackRange(hero));
        m.setX(hero.getX() + 30);
        m.y = hero.getY() + 8;
        assertFalse(m.checkAttackRange(hero));

        // after the idle wait, aggressive and out of range: a chase that moves from its first step
        m = spawn(9, 150, 0);
        rolls(1);
        m.enterIdle(0);
        m.decideAction(2100, hero);
        assertEquals(1, m.state);
        int x = m.getX();
        m.decideAction(2150, hero);
        assertEquals("no idle on the first chase step", 1, m.state);
        assertEquals(x - StatTable.stats[3][0], m.getX());
        for (int t = 2200; t < 8000 && m.state == 1; t += 50) {
            m.decideAction(t, hero);
        }
        assertEquals("in range it attacks", 2, m.state);
        assertTrue(Math.abs(m.getX() - hero.getX()) < StatTable.stats[3][2]);
        // not aggressive, or weak and lucky: it backs away to 60 px
        rolls(100);
        m.enterIdle(0);
        m.decideAction(2100, hero);
        assertEquals(7, m.state);
        for (int t = 2150; t < 8000 && m.state == 7; t += 50) {
            m.decideAction(t, hero);
        }
        assertEquals(0, m.state);
        assertTrue(Math.abs(m.getX() - hero.getX()) >= 60);
        rolls(1);
        m.health = m.maxHealth / 3;
        m.enterIdle(0);
        m.decideAction(2100, hero);
        assertEquals(7, m.state);

        // knockback slides 12 px away, then it lies down, or falls when dead
        m.setX(hero.getX() + 20);
        m.enterKnockback(0);
        x = m.getX();
        for (int t = 50; t < 500; t += 50) {
            m.decideAction(t, hero);
        }
        assertEquals(x + 12, m.getX());
        assertEquals(5, m.state);
        m.animResult = -1;
        m.decideAction(550, hero);
        assertEquals(8, m.state);
        m.health = 0;
        m.enterKnockback(600);
        m.animResult = -1;
        for (int t = 650; t < 900; t += 50) {
            m.decideAction(t, hero);
        }
        assertEquals(4, m.state);
        LevelScene.random = new Random();
    }

    @Test
    public void sceneItemsBreakOpenAndEndTheLevel() throws IOException {
        open();
        scene.items.removeAllElements();
        SceneItem crate = item(21, 25, 0, 2, 0);
        SceneItem plain = item(21, 25, 0, 0, 0);
        for (int i = 0; i < 40 && crate.state != 3; i++) {
            key('5');
        }
        assertTrue("flags[0] hits break it", crate.isDestroyed() && crate.state == 3);
        assertNull(crate.getBodyBox(scene.elapsedTime));
        assertEquals("flags[0] 0: not breakable", 0, plain.state);

        // the switch opens its target (linkId == the switch's link) once
        SceneItem target = item(21, 200, 7, 0, 0);
        SceneItem lever = item(42, 0, 0, 0, 7);
        assertEquals(9, lever.state);
        key('5');
        assertEquals(10, target.state);
        assertFalse(target.activate(hero, scene.elapsedTime));

        item(19, 60, 0, 0, 0);
        step(1);
        assertEquals(0, LevelScene.state);
        scene.onKeyPressed('\u0004');
        for (int i = 0; i < 30 && LevelScene.state == 0; i++) {
            step(1);
        }
        assertEquals("touching the door ends the level", 5, LevelScene.state);
    }

    @Test
    public void deathOffersReviveThenTheGameIsOver() {
        open();
        new Thread() {
            public void run() {
                if (Emu.waitFor(() -> canvas.dialog != null, 10000)) {
                    canvas.dialog.pressedKey = '\u0001';
                }
            }
        }.start();
        Hero.health = 1;
        hero.takeHit(10);
        assertTrue(hero.isKilled());
        hero.playDeath(scene.elapsedTime);
        assertFalse(hero.canBeHit());
        for (int i = 0; i < 40 && LevelScene.state == 0; i++) {
            step(1);
        }
        assertEquals("the revive offer was refused", 7, LevelScene.state);
    }
}
