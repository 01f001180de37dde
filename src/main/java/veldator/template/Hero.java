package veldator.template;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import veldator.j2me.graphics.ByteImageBase;

public final class Hero extends Actor {
    public static int health;
    public static int maxHealth;
    public static int attack;
    public static int defense;
    public static int lives;
    public static int money;
    public static int energy;
    public static int weaponLevel;
    public static int transformLevel;
    public static int lifeLevel;
    public static boolean transformMaxed;
    public static int animationCount;
    public static boolean powerMode;
    public static int attackMode;
    public static boolean boostEnabled;
    public static boolean shielded;
    public boolean transformed;
    public boolean charging;
    public boolean inAction;
    public int power;
    public int gaugeType;
    public int coinsCollected;
    public int hitsTaken;
    public int sequenceState;

    public Hero(ByteImageBase image, int type) { }
    public static void initDefaults() { }
    public static int getAttack() { return 0; }
    public static void playSound(int id) { }
    public static boolean canTransform() { return false; }
    public static void useTransform() { }
    public static int transformDamage() { return 0; }
    public static int weaponCost() { return 0; }
    public static int transformCost() { return 0; }
    public static int lifeCost() { return 0; }
    public static int weaponProgress() { return 0; }
    public static int transformProgress() { return 0; }
    public static int lifeProgress() { return 0; }
    public static int getHealthLevel() { return 0; }
    public static int getEnergyLevel() { return 0; }
    public static int previewAnimation(int index) { return 0; }
    public static boolean hasBonus() { return false; }
    public static boolean hasSpecial() { return false; }
    public static boolean canSkipLevel() { return false; }
    public boolean upgradeWeapon() { return false; }
    public boolean upgradeTransform() { return false; }
    public boolean upgradeLife() { return false; }
    public int weaponBarWidth(int width) { return 0; }
    public int transformBarWidth(int width) { return 0; }
    public int lifeBarWidth(int width) { return 0; }
    public void applyAttributes() { }
    public void attachScene(LevelScene scene) { }
    public void keyPressed(char key) { }
    public void keyReleased(char key) { }
    public void updateHero(long time, int minX, int minY, int width, int height, int camX, int camY, int viewW, int viewH, LevelScene scene, GameCanvas canvas) { }
    public void drawHero(Graphics g, long time) { }
    public void resetIdle(long time) { }
    public void resetTrainingIdle(long time) { }
    public void beginTransform(long time) { }
    public void endTransform(long time) { }
    public boolean isStriking() { return false; }
    public boolean isHeavyAttack() { return false; }
    public boolean isGrabbing() { return false; }
    public void grab(long time) { }
    public boolean canReach(int y) { return false; }
    public boolean canBeHit() { return false; }
    public boolean canCollect() { return false; }
    public void takeHit(int attackerType) { }
    public boolean isKilled() { return false; }
    public boolean isGameOver() { return false; }
    public void playHurt(long time) { }
    public void playDeath(long time) { }
    public void playStun(long time) { }
    public void pressSwitch(long time) { }
    public void onHitLanded() { }
    public void setHitPause(boolean pause) { }
    public int scaledHealth(int value) { return 0; }
    public int ammoCount() { return 0; }
    public boolean needsAmmo() { return false; }
    public int getStartAmmo() { return 0; }
    public void setAmmo(int count) { }
    public void loadAmmo(Vector pool, int count) { }
    public void refillAmmo(Vector pool) { }
    public void revive() { }
    public void cancelAction() { }
    public void saveProgress(long time) { }
}
