package veldator.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldator.j2me.graphics.BitmapFont;
import veldator.j2me.graphics.ByteImageBase;
import z.veldator.j2me.util.KeyBuffer;
import z.veldator.j2me.util.ResourceLoader;

public final class GameCanvas extends Canvas {
    public static final byte STATE_INIT = 0;
    public static final byte STATE_MENU = 1;
    public static final byte STATE_GAME = 2;
    public static final byte STATE_STORY = 3;

    public static final byte SUB_PLAY = 0;
    public static final byte SUB_MENU = 1;

    public static final byte MAIN_MENU = 0;
    public static final byte NOTE_MENU = 3;
    public static final byte PAUSE_MENU = 10;
    public static final byte GAME_MENU = 11;

    public static boolean bloodMode = false;
    public DialogScreen subScreen = null;
    public static byte screenState = STATE_INIT;
    public static byte menuState = MAIN_MENU;
    public static byte subState = SUB_PLAY;
    public static byte savedSubState;
    static Image zedImage;
    public static int zedImageHeight;
    static Image qqImage;
    public static long stateStartTime;
    public static int phase = -1;
    public static int textLimit = 126;
    public static String[] strings;
    public static KeyBuffer keyBuffer = new KeyBuffer(
            "0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static BitmapFont font;
    public static Image menuBackground;
    public static ByteImageBase cg001;
    public static ByteImageBase cg002;
    public static ByteImageBase cg003;
    public static ByteImageBase cg004;
    public static ByteImageBase cg005;
    public static ByteImageBase cg006;
    public static ByteImageBase cg007;
    public static ByteImageBase cg009;
    public static ByteImageBase splash;
    public static Image titleFont;
    public static Image heroNormalImage;
    public static Image heroTransformImage;
    public static int progress = 0;
    public static int progressMax = 0;
    public static boolean loading = false;
    public static byte flags = 0;
    public static short[][] menuItems = {{1, 5, 159, 160, 16, 17}, {19, 18}, {4, 3}, Mid.noteIds, {21, 22},
            {142, 24}, {7, 8, 9}, new short[0], new short[0], new short[0], {149, 151, 152, 153}, {12, 13, 14},
            new short[0], new short[0], new short[0]};
    public static short[] startItems = {37, 38, 51, 52, 103, 104, 105};
    public static short[] shopItems = {55, 56, 57, 58, 59, 61};
    public static short[] choiceItems = {161, 162};
    public static short[] currentItems;
    public byte[] undoBuffer = new byte[100];
    public int undoCount = -1;
    public int[] menuBounds = new int[4];
    public int unlockedLevels = 1;
    public int highestLevel = 1;
    public int currentLevel = -1;
    public int savedSlot = -1;
    public static LevelScene gameEngine;
    public static ByteImageBase menuSprites;
    private Image menuBar;
    private ByteImageBase fontSprites;
    private Image mmLogo1;
    private Image mmLogo2;
    public PurchaseDialog dialog;
    private Image[] levelImages;
    public static GameCanvas instance;
    public boolean menuLoaded = false;
    private MenuList menu;
    public boolean gameLoaded = false;
    public int[] scores;
    private static boolean hintShown = false;
    boolean painting = false;
    public static long gameTime = 0L;
    private static int slideX = 0;
    private static int slideY = 0;
    private static int stepIndex = 0;
    private static int panelX = 0;
    public static long phaseDuration;
    public static int transitionStep;
    public static long transitionStart;
    public static int selectedLevel = 0;
    ByteImageBase cgSprites;
    private int introOffset;
    public boolean pendingResume = false;
    public int cheatIndex = 0;
    public boolean cheatUsed = false;
    public char[] cheatCode = {'0', '8', '5', '2'};
    public static boolean running = false;
    public static boolean frameUpdated = false;
    public static long totalTime = 0L;
    public static int frameAccumulator;
    static long fps;
    public static boolean tickerDone = false;
    public static int tickerX = 240;
    public static int tickerMode = 0;
    public static int tickerCount = 0;
    int tickerTimer = 0;
    public static boolean tickerActive = false;
    public static boolean tickerLoop = false;
    public static long lastFrameTime;
    public int playCount = 0;
    public static int rewardStep = 0;
    public static Tutorial tutorial = new Tutorial();

    public GameCanvas() {
        instance = this;
        setFullScreen(true);
        phase = -1;
        subState = SUB_PLAY;
        screenState = STATE_INIT;
        menuState = GAME_MENU;
        currentLevel = -1;
        savedSlot = -1;
        PurchaseDialog.init(StatTable.itemPrices);
        Hero.initDefaults();
    }

    private void setFullScreen(boolean fullScreen) {
        super.setFullScreenMode(fullScreen);
    }

    public final void refresh() {
        if (loading) {
            repaint();
            serviceRepaints();
            progress++;
        }
    }

    private void loadLogos() {
        loading = true;
        progressMax = 2;
        progress = 0;
        refresh();
        ResourceLoader.getInstance();
        zedImage = ResourceLoader.loadImage("zed.png");
        ResourceLoader.getInstance();
        qqImage = ResourceLoader.loadImage("qq.png");
        zedImageHeight = zedImage.getHeight();
        refresh();
        loading = false;
    }

    private static void releaseLogos() {
        zedImage = null;
        qqImage = null;
        System.gc();
    }

    private void loadFonts() {
        loading = true;
        progressMax = 2;
        progress = 0;
        refresh();
        ResourceLoader.getInstance();
        refresh();
        font = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("BitMap.bin"));
        ResourceLoader.getInstance();
        refresh();
        progress = progressMax;
        fontSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("pic_font240.zif"), 0, -1, true);
        menuSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("ingamemenu.zif"), 0, -1, true);
        refresh();
        loading = false;
    }

    private void loadMenuAssets() {
        if (menuLoaded) {
            return;
        }
        loading = true;
        progressMax = 5;
        progress = 0;
        refresh();
        ResourceLoader.getInstance();
        refresh();
        ResourceLoader.getInstance();
        menuBackground = ResourceLoader.loadImage("m_bg.png");
        ResourceLoader.getInstance();
        ResourceLoader.getInstance();
        titleFont = ResourceLoader.loadImage("titlefont.png");
        refresh();
        cg001 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG001.zif"), 0, true);
        cg002 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG002.zif"), 0, true);
        cg003 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG003.zif"), 0, true);
        cg004 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG004.zif"), 0, true);
        cg005 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG005.zif"), 0, true);
        cg006 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG006.zif"), 0, true);
        cg007 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG007.zif"), 0, true);
        new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG008.zif"), 0, true);
        cg009 = new ByteImageBase(ResourceLoader.getInstance().loadBytes("CG009.zif"), 0, true);
        splash = new ByteImageBase(ResourceLoader.getInstance().loadBytes("splash.ajo"), 0, true);
        menu = new MenuList();
        progress = progressMax;
        ResourceLoader.getInstance();
        menuBar = ResourceLoader.loadImage("menubar.png");
        ResourceLoader.getInstance();
        mmLogo1 = ResourceLoader.loadImage("mm_logo_1.png");
        ResourceLoader.getInstance();
        mmLogo2 = ResourceLoader.loadImage("mm_logo_2.png");
        refresh();
        levelImages = new Image[startItems.length];
        for (int level = 0; level < startItems.length; level++) {
            ResourceLoader.getInstance();
            levelImages[level] = ResourceLoader.loadImage(new StringBuffer().append("level")
                    .append(Integer.toString(level + 1)).append(".png").toString());
        }
        progress = progressMax - 1;
        refresh();
        menuLoaded = true;
        loading = false;
    }

    private void cleanupMenuAssets() {
        levelImages = null;
        menuBar = null;
        mmLogo1 = null;
        mmLogo2 = null;
        menuBackground = null;
        splash = null;
        cg001 = null;
        cg002 = null;
        cg003 = null;
        cg004 = null;
        cg005 = null;
        cg006 = null;
        cg007 = null;
        cg009 = null;
        titleFont = null;
        System.gc();
        menuLoaded = false;
    }

    private void loadGameAssets() {
        if (gameLoaded) {
            return;
        }
        loading = true;
        progressMax = 2;
        progress = 0;
        refresh();
        progress = progressMax;
        refresh();
        gameLoaded = true;
        loading = false;
    }

    private void cleanupGameAssets() {
        gameEngine.release();
        gameEngine = null;
        System.gc();
        gameLoaded = false;
    }

    private static void loadStrings() {
        strings = readLines("lang.dat");
    }

    private static String[] readLines(String name) {
        try {
            byte[] data = ResourceLoader.getInstance().loadBytes(name);
            Vector lines = new Vector();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int read;
            while ((read = input.read()) != -1) {
                line.write(read);
                if (read == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
            }
            if (line.size() > 0) {
                lines.addElement(new String(line.toByteArray(), "UTF-8"));
            }
            String[] result = new String[lines.size()];
            for (int index = 0; index < lines.size(); index++) {
                result[index] = (String) lines.elementAt(index);
                if (result[index].endsWith("\r\n")) {
                    result[index] = result[index].substring(0, result[index].length() - 2);
                }
                result[index] = replaceAll(result[index], "^", "\n");
            }
            return result;
        } catch (Exception exception) {
            return null;
        }
    }

    private void loadGameState() {
        DataInputStream input = Mid.openRecord("sg");
        try {
            setBloodMode(input.readBoolean());
            highestLevel = input.readByte();
            unlockedLevels = input.readByte();
            currentLevel = input.readByte();
            savedSlot = input.readInt();
        } catch (Exception exception) {
            setBloodMode(false);
            currentLevel = -1;
            savedSlot = 0;
            saveGameState();
        }
    }

    private static void loadPlayerState() {
        DataInputStream input = Mid.openRecord("splayer");
        try {
            Hero.health = input.readInt();
            Hero.maxHealth = input.readInt();
            Hero.attack = input.readInt();
            Hero.defense = input.readInt();
            Hero.money = input.readInt();
            Hero.weaponLevel = input.readByte();
            Hero.lifeLevel = input.readByte();
            Hero.transformLevel = input.readByte();
            Hero.lives = input.readByte();
        } catch (Exception exception) {
            System.out.println("Note: Didn't find player info record. Default player attributes is used.");
        }
        gameEngine.hero.applyAttributes();
        Hero.energy = StatTable.energyTable[Hero.transformLevel][0];
    }

    private void saveGameState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(bytes)).writeBoolean(bloodMode);
            output.writeByte(highestLevel);
            output.writeByte(unlockedLevels);
            output.writeByte(currentLevel);
            output.writeInt(savedSlot);
            Mid.writeRecord("sg", bytes);
            output.close();
            bytes.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void savePlayerState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(bytes)).writeInt(Hero.health);
            output.writeInt(Hero.maxHealth);
            output.writeInt(Hero.attack);
            output.writeInt(Hero.defense);
            output.writeInt(Hero.money);
            output.writeByte(Hero.weaponLevel);
            output.writeByte(Hero.lifeLevel);
            output.writeByte(Hero.transformLevel);
            output.writeByte(Hero.lives);
            Mid.writeRecord("splayer", bytes);
            output.close();
            bytes.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updateScores(int score) {
        scores = new int[5];
        try {
            DataInputStream input = Mid.openRecord("sr");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            if (input != null) {
                for (int index = 0; index < scores.length; index++) {
                    scores[index] = input.readInt();
                    // insert the new score and push the lower ones down
                    if (score > scores[index]) {
                        int previous = scores[index];
                        scores[index] = score;
                        score = previous;
                    }
                    output.writeInt(scores[index]);
                }
                Mid.writeRecord("sr", bytes);
            }
            output.close();
            bytes.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        keyBuffer.clear();
        onFireAction();
        keyBuffer.clear();
    }

    public final void paint(Graphics graphics) {
        if (dialog != null) {
            dialog.paint(graphics);
            return;
        }
        if (!running) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, 320);
            return;
        }
        if (loading) {
            drawLoading(graphics);
            return;
        }
        if (subScreen != null) {
            subScreen.paint(graphics);
            return;
        }
        switch (screenState) {
            case STATE_INIT:
                drawStartScreen(graphics);
                return;
            case STATE_MENU:
                if (menuState == GAME_MENU) {
                    drawLevelTransition(graphics);
                    return;
                }
                drawMenu(graphics);
                return;
            case STATE_GAME:
                drawGame(graphics);
                break;
            case STATE_STORY:
                drawStoryScreen(graphics);
                return;
            default:
                break;
        }
    }

    private void drawLevelTransition(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch (transitionStep) {
            case 0:
                splash.draw(graphics, 0, System.currentTimeMillis(),
                        -splash.getFrameWidth(0) + (int) (splash.getFrameWidth(0)
                                * (System.currentTimeMillis() - transitionStart) / (phaseDuration + 1L)),
                        320 - splash.getFrameHeight(0), 0, true);
                return;
            case 1:
                splash.draw(graphics, 0, System.currentTimeMillis(), 0, 320 - splash.getFrameHeight(0), 0, true);
                splash.draw(graphics, 2, System.currentTimeMillis(),
                        (int) (80L * (System.currentTimeMillis() - transitionStart) / phaseDuration),
                        320 - splash.getFrameHeight(2), 0, true);
                return;
            case 2:
                splash.draw(graphics, 0, System.currentTimeMillis(), 0, 320 - splash.getFrameHeight(0), 0, true);
                splash.draw(graphics, 2, System.currentTimeMillis(),
                        80 + (int) ((160 - splash.getFrameWidth(2))
                                * (System.currentTimeMillis() - transitionStart) / phaseDuration),
                        320 - splash.getFrameHeight(2), 0, true);
                return;
            case 3:
                splash.draw(graphics, 0, System.currentTimeMillis(), 0, 320 - splash.getFrameHeight(0), 0, true);
                splash.draw(graphics, 2, System.currentTimeMillis(), 240 - splash.getFrameWidth(2),
                        320 - splash.getFrameHeight(2), 0, true);
                return;
            case 4:
                splash.draw(graphics, 0, System.currentTimeMillis(), 0, 320 - splash.getFrameHeight(0), 0, true);
                splash.draw(graphics, 2, System.currentTimeMillis(), 240 - splash.getFrameWidth(2),
                        320 - splash.getFrameHeight(2), 0, true);
                splash.draw(graphics, 4, System.currentTimeMillis(),
                        240 - (int) (240L * (System.currentTimeMillis() - transitionStart) / phaseDuration), 20,
                        0, true);
                graphics.drawImage(titleFont, 240 + (240 - titleFont.getWidth() >> 1)
                        - (int) (240L * (System.currentTimeMillis() - transitionStart) / phaseDuration), 0, 0);
                return;
            case 5:
                splash.drawFrameTinted(graphics, 1, System.currentTimeMillis(), 0, 0, 0, true, fadeAlpha(0));
                splash.draw(graphics, 0, System.currentTimeMillis(), 0, 320 - splash.getFrameHeight(0), 0, true);
                splash.draw(graphics, 2, System.currentTimeMillis(), 240 - splash.getFrameWidth(2),
                        320 - splash.getFrameHeight(2), 0, true);
                splash.draw(graphics, 3, System.currentTimeMillis(), 0, 20, 0, true);
                graphics.drawImage(titleFont, 240 - titleFont.getWidth() >> 1, 0, 0);
                // blink the prompt once every two seconds
                if ((System.currentTimeMillis() - transitionStart) % 2000L > 1000L) {
                    font.drawString(graphics, strings[101], 120, 270, 3);
                }
                return;
            case 6:
                cg004.draw(graphics, 0, System.currentTimeMillis(), 0, 160 + cg004.getFrameHeight(0) / 2, 0, true);
                cg002.draw(graphics, 0, System.currentTimeMillis(), 240 - slideX, 160 + cg004.getFrameHeight(0) / 2,
                        0, true);
                return;
            case 7:
                cg004.draw(graphics, 0, System.currentTimeMillis(), 0, 160 + cg004.getFrameHeight(0) / 2, 0, true);
                cg002.draw(graphics, 1, System.currentTimeMillis(), 160, 160 + cg004.getFrameHeight(0) / 2, 0, true);
                return;
            case 8:
                if (!hintShown) {
                    hintShown = true;
                }
                cg004.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 0, 160 + cg004.getFrameHeight(0) / 2, 0,
                        true, fadeAlpha(1));
                cg002.draw(graphics, 1, System.currentTimeMillis(), 160, 160 + cg004.getFrameHeight(0) / 2, 0, true);
                return;
            case 9:
                cg006.draw(graphics, 0, System.currentTimeMillis(), 0, 160 + cg006.getFrameHeight(0) / 2, 0, true);
                cg002.drawFrameTinted(graphics, 1, System.currentTimeMillis(), 240 - slideX,
                        160 + cg006.getFrameHeight(0) / 2, 0, true, fadeAlpha(1));
                return;
            case 10:
                cg006.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 0, 160 + cg006.getFrameHeight(0) / 2, 0,
                        true, fadeAlpha(1));
                return;
            case 11:
                cg005.draw(graphics, 0, System.currentTimeMillis(), 0, 160 + cg005.getFrameHeight(0) / 2, 0, true);
                cg003.draw(graphics, 0, System.currentTimeMillis(), 80, 160 + cg003.getFrameHeight(0) / 2, 0, true);
                cg001.draw(graphics, 0, System.currentTimeMillis(), 0 - cg001.getFrameWidth(0) + slideY,
                        160 - cg005.getFrameHeight(0) / 2, 0, true);
                cg001.draw(graphics, 1, System.currentTimeMillis(), 240 - slideY,
                        160 + cg005.getFrameHeight(0) / 2 + cg001.getFrameHeight(1), 0, true);
                return;
            case 12:
                cg005.draw(graphics, 0, System.currentTimeMillis(), 0, 160 + cg005.getFrameHeight(0) / 2, 0, true);
                cg003.draw(graphics, 1, System.currentTimeMillis(), 80, 160 + cg003.getFrameHeight(0) / 2, 0, true);
                cg001.draw(graphics, 0, System.currentTimeMillis(), 0 - cg001.getFrameWidth(0) + slideY,
                        160 - cg005.getFrameHeight(0) / 2, 0, true);
                cg001.draw(graphics, 1, System.currentTimeMillis(), 240 - slideY,
                        160 + cg005.getFrameHeight(0) / 2 + cg001.getFrameHeight(1), 0, true);
                return;
            case 13: {
                int flashColor;
                switch (stepIndex) {
                    case 0:
                        cg001.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 0 - cg001.getFrameWidth(0) + slideY,
                                160 - cg005.getFrameHeight(0) / 2, 0, true, -285212673);
                        cg001.drawFrameTinted(graphics, 1, System.currentTimeMillis(), 240 - slideY,
                                160 + cg005.getFrameHeight(0) / 2 + cg001.getFrameHeight(1), 0, true, -285212673);
                        cg007.draw(graphics, 0, System.currentTimeMillis(), 0, 160 + cg007.getFrameHeight(0) / 2, 0,
                                true);
                        return;
                    case 1:
                        flashColor = -65536;
                        break;
                    case 2:
                        flashColor = -256;
                        break;
                    case 3:
                        cg007.draw(graphics, 1, System.currentTimeMillis(), 0, 160 + cg007.getFrameHeight(0) / 2, 0,
                                true);
                        return;
                    case 4:
                        cg001.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 0 - cg001.getFrameWidth(0) + slideY,
                                160 - cg005.getFrameHeight(0) / 2, 0, true, -1426063361);
                        cg001.drawFrameTinted(graphics, 1, System.currentTimeMillis(), 240 - slideY,
                                160 + cg005.getFrameHeight(0) / 2 + cg001.getFrameHeight(1), 0, true, -1426063361);
                        cg009.draw(graphics, 0, System.currentTimeMillis(), 0, 0 + cg009.getFrameHeight(0), 0, true);
                        cg007.draw(graphics, 1, System.currentTimeMillis(), 0, 160 + cg007.getFrameHeight(0) / 2, 0,
                                true);
                        return;
                    case 5:
                        flashColor = -256;
                        break;
                    case 6:
                        flashColor = -65536;
                        break;
                    case 7:
                        cg001.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 0 - cg001.getFrameWidth(0) + slideY,
                                160 - cg005.getFrameHeight(0) / 2, 0, true, 1442840575);
                        cg001.drawFrameTinted(graphics, 1, System.currentTimeMillis(), 240 - slideY,
                                160 + cg005.getFrameHeight(0) / 2 + cg001.getFrameHeight(1), 0, true, 1442840575);
                        cg009.draw(graphics, 1, System.currentTimeMillis(), 0, 0 + cg009.getFrameHeight(0), 0, true);
                        cg007.draw(graphics, 2, System.currentTimeMillis(), 0, 160 + cg007.getFrameHeight(0) / 2, 0,
                                true);
                        return;
                    case 8:
                        cg009.draw(graphics, 1, System.currentTimeMillis(), 0, 0 + cg009.getFrameHeight(0), 0, true);
                        return;
                    case 9:
                        flashColor = -256;
                        break;
                    case 10:
                        flashColor = -65536;
                        break;
                    default:
                        return;
                }
                graphics.setColor(flashColor);
                graphics.fillRect(0, 0, 240, 320);
                return;
            }
            case 14:
                cg005.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 0, 160 + cg005.getFrameHeight(0) / 2, 0,
                        true, fadeAlpha(0));
                cg003.draw(graphics, 0, System.currentTimeMillis(), panelX, 160 + cg003.getFrameHeight(0) / 2, 0,
                        true);
                return;
            default:
                break;
        }
    }

    private void drawStartScreen(Graphics graphics) {
        painting = false;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch (phase) {
            case -1:
                graphics.setColor(1118481);
                graphics.fillRect(0, 0, 240, 320);
                break;
            case 0:
                graphics.setColor(16748800);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(qqImage, 120, 160, 3);
                break;
            case 1:
                graphics.drawImage(zedImage, 120, 160, 3);
                break;
            case 2:
                graphics.setColor(1118481);
                graphics.fillRect(0, 0, 240, 320);
                break;
            default:
                break;
        }
        painting = true;
    }

    private void drawMenu(Graphics graphics) {
        drawMenuBackground(graphics);
        if (MAIN_MENU == menuState || -100 == menuState) {
            graphics.drawImage(mmLogo2, (240 - mmLogo2.getWidth()) / 2, 70, 0);
            graphics.drawImage(mmLogo1, (240 - mmLogo1.getWidth()) / 2, 20, 0);
        }
        if (-100 == menuState) {
            LevelScene.drawGradient(graphics, 100, 286);
            menuSprites.draw(graphics, 5, 0L, 0, 90, 0, true);
            LevelScene.drawRepeated(graphics, menuSprites, menuSprites.getFrameWidth(menuSprites.getFrame(5, 0L, true)),
                    95, 240 - menuSprites.getFrameWidth(menuSprites.getFrame(5, 0L, true))
                            - menuSprites.getFrameWidth(menuSprites.getFrame(6, 0L, true)), 0L);
            menuSprites.draw(graphics, 6, 0L, 240 - menuSprites.getFrameWidth(menuSprites.getFrame(6, 0L, true)),
                    90, 0, true);
            int imageX = (240 - levelImages[menu.selectedIndex].getWidth()) / 2;
            int width = levelImages[menu.selectedIndex].getWidth();
            int height = levelImages[menu.selectedIndex].getHeight();
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(levelImages[menu.selectedIndex], imageX, 110, 0);
            // lock icon over levels not yet reached
            if (menu.selectedIndex >= highestLevel) {
                menuSprites.draw(graphics, 31, 0L, imageX + width / 2 - menuSprites.getFrameWidth(44) / 2,
                        110 + height / 2 - menuSprites.getFrameHeight(44) / 2, 0, true);
            }
            menuSprites.draw(graphics, 26, 0L, imageX, 110, 0, true);
            menuSprites.draw(graphics, 27, 0L, imageX + width, 110, 0, true);
            menuSprites.draw(graphics, 28, 0L, imageX + width, 110 + height, 0, true);
            menuSprites.draw(graphics, 29, 0L, imageX, 110 + height, 0, true);
            menuSprites.draw(graphics, 5, 0L, 0, 275, 0, true);
            LevelScene.drawRepeated(graphics, menuSprites, menuSprites.getFrameWidth(menuSprites.getFrame(5, 0L, true)),
                    280, 240 - menuSprites.getFrameWidth(menuSprites.getFrame(5, 0L, true))
                            - menuSprites.getFrameWidth(menuSprites.getFrame(6, 0L, true)), 0L);
            menuSprites.draw(graphics, 6, 0L, 240 - menuSprites.getFrameWidth(menuSprites.getFrame(6, 0L, true)),
                    275, 0, true);
        }
        graphics.setClip(0, 0, 240, 320);
        if (menuState == NOTE_MENU) {
            font.drawStringInRect(graphics, Mid.noteTitles[Mid.noteIndex], 0, 0, 240, 20, 3);
        } else if (-100 != menuState && MAIN_MENU != menuState && -101 != menuState) {
            if (-102 == menuState) {
                font.drawStringInRect(graphics, strings[160], 0, 0, 240, 20, 3);
                drawOverlayText(graphics, 8);
            } else {
                font.drawStringInRect(graphics, strings[menuState], 0, 0, 240, 20, 3);
            }
        }
        drawMenuEntries(graphics, menu);
        if (-100 == menuState && menu.selectedIndex >= highestLevel) {
            drawFooterHints(graphics, 4);
        } else {
            drawFooterHints(graphics, flags);
        }
    }

    public static void drawMenuBackground(Graphics graphics) {
        graphics.drawImage(menuBackground, 0, 0, 20);
    }

    public static void drawFooterHints(Graphics graphics, int hints) {
        if (subState == SUB_MENU && menuState != -101
                || instance.subScreen != null && instance.subScreen.mode == 7) {
            graphics.setColor(0);
            graphics.fillRect(0, 320 - font.lineHeight - font.lineGap, 240, font.lineHeight + font.lineGap);
            if (instance.subScreen != null && instance.subScreen.mode == 7) {
                if (instance.subScreen.ticks < 50) {
                    return;
                }
            }
        }
        font.setStyle(0);
        if ((hints & 0xa) == 10) {
            font.drawString(graphics, strings[169], 2, 310, 6);
        } else if ((hints & 1) == 1) {
            font.drawString(graphics, strings[117], 2, 310, 6);
        } else if ((hints & 0x20) == 32) {
            font.drawString(graphics, strings[28], 2, 310, 6);
        }
        if ((hints & 4) == 4) {
            font.drawString(graphics, strings[32], 238, 310, 10);
            return;
        }
        if ((hints & 2) == 2) {
            font.drawString(graphics, strings[31], 238, 310, 10);
            return;
        }
        if ((hints & 8) == 8) {
            font.drawString(graphics, strings[33], 238, 310, 10);
            return;
        }
        if ((hints & 0x10) == 16) {
            font.drawString(graphics, strings[30], 238, 310, 10);
        }
    }

    private static void drawLoading(Graphics graphics) {
        if (LevelScene.loadingLevel) {
            graphics.setColor(3538950);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(8126472);
            graphics.fillRect(0, 160, progress * 230 / progressMax, 2);
            graphics.setColor(15007767);
            graphics.fillRect(0, 162, progress * 230 / progressMax, 2);
            graphics.setColor(11927570);
            graphics.fillRect(0, 164, progress * 230 / progressMax, 2);
            graphics.setColor(8454153);
            graphics.fillRect(0, 166, progress * 230 / progressMax, 2);
            graphics.setColor(7012358);
            graphics.fillRect(0, 168, progress * 230 / progressMax, 2);
            graphics.setColor(4653058);
            graphics.fillRect(0, 170, progress * 230 / progressMax, 3);
            int tiles = (240 - menuSprites.getFrameWidth(5) * 2) / menuSprites.getFrameWidth(9);
            for (int tile = 0; tile <= tiles; tile++) {
                menuSprites.draw(graphics, 9, fps, menuSprites.getFrameWidth(7) + menuSprites.getFrameWidth(9) * tile,
                        150 + menuSprites.getFrameHeight(9), 0, true);
                menuSprites.draw(graphics, 9, fps, menuSprites.getFrameWidth(7) + menuSprites.getFrameWidth(9) * tile,
                        168 + menuSprites.getFrameHeight(9), 0, true);
            }
            menuSprites.draw(graphics, 5, fps, 0, 168, 0, true);
            menuSprites.draw(graphics, 6, fps, 240 - menuSprites.getFrameWidth(5), 168, 0, true);
            menuSprites.draw(graphics, 7, fps, 0, 151, 0, true);
            menuSprites.draw(graphics, 8, fps, 240 - menuSprites.getFrameWidth(5), 151, 0, true);
            font.drawString(graphics, strings[123], 120, 168, 3);
            font.drawString(graphics, strings[startItems[selectedLevel]], 120, 120, 3);
            return;
        }
        graphics.setClip(4, 314, 232, 4);
        graphics.setColor(-26368);
        graphics.fillRect(4, 314, 232, 4);
        graphics.setColor(-16777216);
        graphics.fillRect(5, 315, 230, 2);
        graphics.setColor(-26368);
        graphics.fillRect(5, 315, progress * 230 / progressMax, 2);
    }

    private void drawMenuEntries(Graphics graphics, MenuList entries) {
        int y = entries.firstRowY();
        for (int index = entries.firstVisible; index <= entries.lastVisible; index++) {
            graphics.setClip(MenuList.clipX, 20 + MenuList.clipTop + 3, MenuList.clipWidth, 260 - MenuList.clipTop + 3);
            drawMenuEntry(graphics, index, y, entries.showSelection ? index == entries.selectedIndex : false);
            y += MenuList.rowHeight(index);
        }
        entries.paintScrollBar(graphics);
    }

    private void drawMenuEntry(Graphics graphics, int index, int y, boolean selected) {
        switch (menu.mode) {
            case 0:
                drawMenuItem(graphics, index, y, selected);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                drawScoreLine(graphics, index, y);
                break;
            default:
                break;
        }
    }

    private void drawMenuItem(Graphics graphics, int index, int y, boolean selected) {
        if (selected) {
            if (menuState == PAUSE_MENU) {
                LevelScene.hudSprites.draw(graphics, 16, 0L, 120 - LevelScene.hudSprites.getFrameWidth(19) / 2,
                        y - 6, 0, true);
                LevelScene.hudSprites.draw(graphics, 2, System.currentTimeMillis(),
                        120 - LevelScene.hudSprites.getFrameWidth(LevelScene.hudSprites.getFrame(2, 0L, true)) - 45,
                        y - 12, 0, true);
                LevelScene.hudSprites.draw(graphics, 1, System.currentTimeMillis(), 165, y - 12, 0, true);
            } else if (-101 == menuState) {
                int textWidth = font.charsWidth(strings[currentItems[index]].toCharArray());
                LevelScene.hudSprites.draw(graphics, 16, 0L, 120 - LevelScene.hudSprites.getFrameWidth(19) / 2,
                        y - 6, 0, true);
                LevelScene.hudSprites.draw(graphics, 2, System.currentTimeMillis(),
                        120 - LevelScene.hudSprites.getFrameWidth(LevelScene.hudSprites.getFrame(2, 0L, true))
                                - textWidth / 2, y - 12, 0, true);
                LevelScene.hudSprites.draw(graphics, 1, System.currentTimeMillis(), 120 + textWidth / 2, y - 12,
                        0, true);
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(menuBar, (240 - menuBar.getWidth()) / 2, y - 6, 0);
                menuSprites.draw(graphics, 2, System.currentTimeMillis(),
                        120 - menuSprites.getFrameWidth(menuSprites.getFrame(2, 0L, true)) - 80, y - 12, 0, true);
                menuSprites.draw(graphics, 1, System.currentTimeMillis(), 200, y - 12, 0, true);
            }
        }
        font.setStyle(1);
        if (menuState == NOTE_MENU) {
            font.drawString(graphics, Mid.noteTexts[currentItems[index]], 10, y, 20);
            return;
        }
        drawMenuItemText(graphics, index, y);
    }

    private void drawMenuItemText(Graphics graphics, int index, int y) {
        String text = strings[currentItems[index]];
        int x = (240 - font.charsWidth(text.toCharArray())) / 2;
        int textWidth = font.charsWidth(text.toCharArray());
        if (menuState == -101 && index == 2 && PurchaseDialog.isPurchased(index)) {
            font.drawString(graphics, strings[172], x, y, 20);
        } else {
            font.drawString(graphics, text, x, y, 20);
        }
        // underline items that were already bought
        if (menuState == -101 && (index <= 4 && PurchaseDialog.isPurchased(index)
                || index > 4 && PurchaseDialog.isPurchased(index + 1))) {
            graphics.setColor(16773888);
            graphics.fillRect(x - 2, y + font.lineHeight / 2, textWidth + 4, 2);
        }
    }

    private void drawScoreLine(Graphics graphics, int index, int y) {
        font.drawString(graphics, new StringBuffer().append(index + 1).append(".   ").append(scores[index]).toString(),
                24, y, 20);
        graphics.setColor(286331153);
        graphics.drawLine(24, y + MenuList.rowHeights[index] + 2, 216, y + MenuList.rowHeights[index] + 2);
    }

    private void drawGame(Graphics graphics) {
        switch (subState) {
            case SUB_PLAY:
                gameEngine.paint(graphics);
                return;
            case SUB_MENU:
                graphics.setClip(0, 0, 240, 320);
                drawMenuPanel(graphics);
                drawMenuEntries(graphics, menu);
                drawFooterHints(graphics, flags);
                break;
            default:
                break;
        }
    }

    private static void setBloodMode(boolean enabled) {
        bloodMode = enabled;
    }

    public static void drawPanel(Graphics graphics, int width, int height) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(1966080);
        graphics.fillRect((240 - width) / 2, (320 - height) / 2, width, height);
        menuSprites.draw(graphics, 15, fps, (240 - width) / 2, (320 - height) / 2, 0, true);
        menuSprites.draw(graphics, 23, fps, 240 - (240 - width) / 2, (320 - height) / 2, 0, true);
        menuSprites.draw(graphics, 25, fps, (240 - width) / 2, 320 - (320 - height) / 2, 0, true);
        menuSprites.draw(graphics, 24, fps, 240 - (240 - width) / 2, 320 - (320 - height) / 2, 0, true);
        graphics.setColor(11116713);
        graphics.fillRect((240 - width) / 2, (320 - height) / 2, width, 1);
        graphics.setColor(4932680);
        graphics.fillRect((240 - width) / 2, (320 - height) / 2 + 1, width, 1);
        graphics.setColor(6379869);
        graphics.fillRect((240 - width) / 2, (320 - height) / 2 + 2, width, 1);
        graphics.setColor(11116713);
        graphics.fillRect((240 - width) / 2, (320 - height) / 2, 1, height);
        graphics.setColor(4932680);
        graphics.fillRect((240 - width) / 2 + 1, (320 - height) / 2, 1, height);
        graphics.setColor(6379869);
        graphics.fillRect((240 - width) / 2 + 2, (320 - height) / 2, 1, height);
        graphics.setColor(11116713);
        graphics.fillRect(240 - (240 - width) / 2, (320 - height) / 2, 1, height);
        graphics.setColor(4932680);
        graphics.fillRect(240 - (240 - width) / 2 - 1, (320 - height) / 2 + 1, 1, height);
        graphics.setColor(6379869);
        graphics.fillRect(240 - (240 - width) / 2 - 2, (320 - height) / 2 + 2, 1, height);
        graphics.setColor(11116713);
        graphics.fillRect((240 - width) / 2, 320 - (320 - height) / 2, width, 1);
        graphics.setColor(4932680);
        graphics.fillRect((240 - width) / 2, 320 - (320 - height) / 2 - 1, width, 1);
        graphics.setColor(6379869);
        graphics.fillRect((240 - width) / 2, 320 - (320 - height) / 2 - 2, width, 1);
    }

    private void drawMenuPanel(Graphics graphics) {
        drawPanel(graphics, menuBounds[2], menuBounds[3]);
    }

    public static void drawDitheredRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(-6579301);
        int pixelY = y;
        for (int row = 0; row < height; row++) {
            int pixelX = x;
            for (int column = 0; column < width; column++) {
                // checkerboard pattern
                switch (row % 2) {
                    case 0:
                        if (column % 2 == 0) {
                            graphics.fillRect(pixelX, pixelY, 1, 1);
                        }
                        break;
                    default:
                        if (column % 2 == 1) {
                            graphics.fillRect(pixelX, pixelY, 1, 1);
                        }
                        break;
                }
                pixelX++;
            }
            pixelY++;
        }
        graphics.setColor(-16777216);
        graphics.setClip(0, 0, 240, 320);
    }

    private void updateGame() {
        gameTime += 50L;
        processInput();
        switch (screenState) {
            case STATE_INIT:
                updateStartScreen();
                return;
            case STATE_MENU:
                if (menuState == GAME_MENU) {
                    updateTransition();
                    return;
                }
                updateMenu();
                return;
            case STATE_GAME:
                if (subState == SUB_PLAY) {
                    int result;
                    if ((result = gameEngine.update(this)) == 5) {
                        cleanupGameAssets();
                        loadMenuAssets();
                        if (currentLevel + 1 < startItems.length) {
                            if (highestLevel + 1 <= unlockedLevels) {
                                if (highestLevel < currentLevel + 2) {
                                    highestLevel++;
                                }
                                selectedLevel = currentLevel + 1;
                                saveGameState();
                                startLevel(currentLevel + 1);
                            } else {
                                setScreenState(STATE_MENU);
                                setMenuState((byte) -100, (byte) 5, 0);
                            }
                            if (highestLevel == 1) {
                                highestLevel = 2;
                            }
                            saveGameState();
                            return;
                        }
                        System.out.println("*_*");
                    } else {
                        if (result != 7) {
                            return;
                        }
                        cleanupGameAssets();
                        loadMenuAssets();
                    }
                    setScreenState(STATE_MENU);
                    setMenuState((byte) -100, (byte) 5, 0);
                }
                return;
            case STATE_STORY:
                switch (transitionStep) {
                    case 1:
                        if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                            setAnimTimer(2);
                        }
                        return;
                    case 3:
                        if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                            setAnimTimer(4);
                        }
                        return;
                    case 8:
                        if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                            introOffset = 0;
                            phaseDuration = 500L;
                            setAnimTimer(9);
                        }
                        return;
                    case 9:
                        if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                            setAnimTimer(10);
                        }
                        return;
                    case 12:
                        if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                            setAnimTimer(18);
                        }
                        return;
                    case 18:
                        startLevel(currentLevel);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void updateTransition() {
        switch (transitionStep) {
            case 0:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    phaseDuration = 600L;
                    setAnimTimer(1);
                }
                return;
            case 1:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    phaseDuration = 1000L;
                    setAnimTimer(2);
                }
                return;
            case 2:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    phaseDuration = 1000L;
                    setAnimTimer(3);
                }
                return;
            case 3:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    phaseDuration = 600L;
                    setAnimTimer(4);
                }
                return;
            case 4:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    phaseDuration = 1000L;
                    setAnimTimer(5);
                }
                return;
            case 5:
                return;
            case 6:
                if (slideX > 80) {
                    setAnimTimer(7);
                }
                slideX += 3;
                phaseDuration = 1000L;
                return;
            case 7:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    setAnimTimer(8);
                    phaseDuration = 1000L;
                }
                return;
            case 8:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    setAnimTimer(9);
                    phaseDuration = 1000L;
                }
                return;
            case 9:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    setAnimTimer(10);
                    phaseDuration = 1000L;
                }
                slideX += 3;
                return;
            case 10:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    setAnimTimer(14);
                    phaseDuration = 1000L;
                }
                return;
            case 11:
                slideY += 8;
                if (slideY > 240) {
                    setAnimTimer(12);
                }
                phaseDuration = 1000L;
                return;
            case 12:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    phaseDuration = 500L;
                    setAnimTimer(13);
                }
                return;
            case 13:
                if (System.currentTimeMillis() - transitionStart > phaseDuration) {
                    transitionStart = System.currentTimeMillis();
                    ++stepIndex;
                }
                long nextPhaseDuration;
                switch (stepIndex) {
                    case 0:
                    case 3:
                    case 4:
                    case 7:
                        nextPhaseDuration = 200L;
                        break;
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 8:
                        nextPhaseDuration = 20L;
                        break;
                    case 9:
                        nextPhaseDuration = 100L;
                        break;
                    case 10:
                        setAnimTimer(0);
                        nextPhaseDuration = 500L;
                        break;
                    default:
                        return;
                }
                phaseDuration = nextPhaseDuration;
                return;
            case 14:
                panelX += 3;
                if (panelX > 80) {
                    setAnimTimer(11);
                    phaseDuration = 1000L;
                }
                return;
            default:
                break;
        }
    }

    private static void advancePhase(int step) {
        stateStartTime = gameTime;
        phase += step;
    }

    private void updateStartScreen() {
        switch (phase) {
            case -1:
                loadLogos();
                advancePhase(1);
                return;
            case 0:
                if (gameTime - stateStartTime > 3000L) {
                    advancePhase(1);
                }
                return;
            case 1:
                if (painting && gameTime - stateStartTime > 3000L) {
                    advancePhase(1);
                }
                return;
            case 2:
                releaseLogos();
                loadFonts();
                loadMenuAssets();
                setMenuState((byte) 4, (byte) 3, 0);
                loadStrings();
                if (undoCount >= 0) {
                    restoreUndo(0, false);
                } else {
                    setMenuState(GAME_MENU, SUB_MENU, 0);
                }
                screenState = STATE_MENU;
                break;
            default:
                break;
        }
    }

    private void updateMenu() {
        menu.update(gameTime);
    }

    private static void setScreenState(byte state) {
        screenState = state;
    }

    private void setSubStateTimed(byte state, long time) {
        subState = state;
    }

    private void setMenuState(byte state, byte hints, int mode) {
        if (state == GAME_MENU) {
            startLevelIntro();
        }
        if (state == MAIN_MENU) {
            undoCount = -1;
        }
        if (state != 13 && state != 14 && state != 15 && state != menuState && (hints & 4) == 4) {
            pushUndoState();
        }
        if (4 == state) {
            pushUndoState();
        }
        menuState = state;
        flags = hints;
        int count;
        if (mode == 3) {
            count = 5;
        } else {
            layoutMenu();
            count = currentItems.length;
        }
        int rowHeight = font.lineHeight;
        int[] rowHeights = new int[count];
        for (int row = 0; row < count; row++) {
            if (row == 5 && count == 7 && mode == 1) {
                rowHeights[row] = rowHeight / 4;
            } else {
                rowHeights[row] = rowHeight;
            }
        }
        menu.layout(mode, menuBounds, rowHeights, 8, true, 0);
    }

    private void restoreUndo(int mode, boolean reset) {
        if (!reset) {
            int position = undoCount * 10;
            menuState = undoBuffer[position];
            position++;
            flags = undoBuffer[position];
            position++;
            menu.selectedIndex = readInt32(undoBuffer, position);
            menu.scrollOffset = readInt32(undoBuffer, position + 4);
            undoCount--;
            layoutMenu();
            menu.layoutRestored(mode, menuBounds, currentItems.length, font.lineHeight, 8, true, 0, menu.selectedIndex,
                    menu.scrollOffset);
            return;
        }
        setMenuState(MAIN_MENU, (byte) 1, 0);
    }

    private void layoutMenu() {
        short[] items;
        switch (menuState) {
            case -102:
                items = choiceItems;
                break;
            case -101:
                items = shopItems;
                break;
            case -100:
                items = startItems;
                break;
            case NOTE_MENU:
                items = Mid.noteIds;
                break;
            default:
                items = menuItems[menuState];
                break;
        }
        currentItems = items;
        switch (menuState) {
            case -101:
                menuBounds[0] = 0;
                menuBounds[1] = 0;
                menuBounds[2] = 240;
                menuBounds[3] = 320;
                break;
            case -100:
                menuBounds[0] = 0;
                menuBounds[1] = 176;
                menuBounds[2] = 240;
                menuBounds[3] = 100;
                break;
            case MAIN_MENU:
                menuBounds[0] = 0;
                menuBounds[1] = 70;
                menuBounds[3] = 280;
                menuBounds[2] = 240;
                break;
            case PAUSE_MENU:
                menuBounds[0] = 45;
                menuBounds[1] = 90;
                menuBounds[2] = 150;
                menuBounds[3] = 140;
                break;
            default:
                menuBounds[0] = 0;
                menuBounds[1] = 20;
                menuBounds[2] = 240;
                menuBounds[3] = 280;
                break;
        }
    }

    private void pushUndoState() {
        if (undoCount >= 9) {
            return;
        }
        undoCount++;
        int position = undoCount * 10;
        undoBuffer[position] = menuState;
        position++;
        undoBuffer[position] = flags;
        position++;
        writeInt32(undoBuffer, position, menu.selectedIndex);
        writeInt32(undoBuffer, position + 4, menu.scrollOffset);
    }

    private static void writeInt32(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) ((value & ~0xffffff) >> 24);
        buffer[offset + 1] = (byte) ((value & 0xff0000) >> 16);
        buffer[offset + 2] = (byte) ((value & 0xff00) >> 8);
        buffer[offset + 3] = (byte) (value & 0xff);
    }

    private static int readInt32(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }

    // white with an alpha fading in (direction 0) or out (otherwise) over the current phase
    private static int fadeAlpha(int direction) {
        int alpha;
        if ((alpha = (int) (255L * (System.currentTimeMillis() - transitionStart) / phaseDuration)) > 255) {
            alpha = 255;
        }
        if (direction == 0) {
            return alpha << 24 | 0xffffff;
        }
        return 255 - alpha << 24 | 0xffffff;
    }

    private void startLevel(int level) {
        loading = true;
        LevelScene.loadingLevel = true;
        progress = 0;
        currentLevel = level;
        if (level > 0 && !canEnterLevel()) {
            return;
        }
        cleanupMenuAssets();
        cleanupCgAssets();
        refresh();
        gameEngine = new LevelScene(selectedLevel, this);
        loadGameAssets();
        startGameplay();
        loadPlayerState();
        refresh();
        setScreenState(STATE_GAME);
        setSubStateTimed(SUB_PLAY, gameTime);
        LevelScene.loadingLevel = false;
        loading = false;
    }

    private static void startGameplay() {
        if (PurchaseDialog.isPurchased(1)) {
            LevelScene.enableFastMode();
        }
        if (PurchaseDialog.isPurchased(3)) {
            gameEngine.enablePowerGauge(false);
        }
        if (PurchaseDialog.isPurchased(4)) {
            Hero.shielded = true;
        }
    }

    public final boolean canEnterLevel() {
        if (PurchaseDialog.isPurchased(0)) {
            unlockedLevels = 99;
            highestLevel = 7;
            return true;
        }
        if (gameEngine != null && gameEngine.hero != null) {
            if (gameEngine.hero.inAction) {
                gameEngine.hero.cancelAction();
            }
            gameEngine.hero.saveProgress(gameEngine.elapsedTime);
        }
        if (PurchaseDialog.purchase(this, 0)) {
            highestLevel = 7;
            unlockedLevels = 99;
            return true;
        }
        loading = false;
        screenState = STATE_MENU;
        subState = SUB_PLAY;
        pendingResume = true;
        setMenuState((byte) -100, (byte) 5, 0);
        return false;
    }

    public final boolean isUnlocked() {
        return PurchaseDialog.isPurchased(0);
    }

    public final void showUnlockPrompt() {
        if (!canEnterLevel()) {
            cleanupGameAssets();
            loadMenuAssets();
            setMenuState((byte) -100, (byte) 5, 0);
        }
    }

    private void loadCgAssets() {
        if (gameLoaded) {
            return;
        }
        loading = true;
        progressMax = 4;
        progress = 0;
        refresh();
        cgSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("cg.zif"), 0, -1, true);
        refresh();
        progress = progressMax;
        refresh();
        gameLoaded = true;
        loading = false;
    }

    private void cleanupCgAssets() {
        cgSprites = null;
    }

    private static void setAnimTimer(int step) {
        transitionStart = System.currentTimeMillis();
        transitionStep = step;
    }

    private void startNewGame() {
        currentLevel = 0;
        cleanupMenuAssets();
        loadCgAssets();
        introOffset = 0;
        phaseDuration = 6000L;
        setAnimTimer(0);
        setScreenState(STATE_STORY);
    }

    private void startLevelIntro() {
        introOffset = 0;
        phaseDuration = 800L;
        setAnimTimer(6);
    }

    private void drawStoryScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch (currentLevel) {
            case 0:
                drawStory(graphics);
                break;
            default:
                break;
        }
        font.drawString(graphics, strings[30], 2, 310, 6);
    }

    private void drawStory(Graphics graphics) {
        switch (transitionStep) {
            case 0:
                cgSprites.drawFrameTinted(graphics, 8, System.currentTimeMillis(), 240 - cgSprites.getFrameWidth(15) >> 1,
                        320 - cgSprites.getFrameHeight(15) >> 1, 0, true, fadeAlpha(0));
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 1:
                cgSprites.drawFrameTinted(graphics, 8, System.currentTimeMillis(), 240 - cgSprites.getFrameWidth(15) >> 1,
                        320 - cgSprites.getFrameHeight(15) >> 1, 0, true, fadeAlpha(1));
                return;
            case 2:
                cgSprites.draw(graphics, 0, System.currentTimeMillis(), 113, 40, 0, true);
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 3:
                cgSprites.draw(graphics, 0, System.currentTimeMillis(), 113, 40, 0, true);
                cgSprites.draw(graphics, 1, System.currentTimeMillis(), 5, 40, 0, true);
                return;
            case 4:
                cgSprites.draw(graphics, 0, System.currentTimeMillis(), 113, 40, 0, true);
                cgSprites.draw(graphics, 2, System.currentTimeMillis(), 5, 40, 0, true);
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 5:
                cgSprites.draw(graphics, 0, System.currentTimeMillis(), 113, 40, 0, true);
                cgSprites.draw(graphics, 1, System.currentTimeMillis(), 5, 40, 0, false);
                cgSprites.draw(graphics, 3, System.currentTimeMillis(), 5, 104, 0, true);
                cgSprites.drawFrameTinted(graphics, 9, System.currentTimeMillis(), 10, 220, 0, true, fadeAlpha(0));
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 6:
                cgSprites.draw(graphics, 0, System.currentTimeMillis(), 113, 40, 0, true);
                cgSprites.draw(graphics, 1, System.currentTimeMillis(), 5, 40, 0, false);
                cgSprites.draw(graphics, 3, System.currentTimeMillis(), 5, 104, 0, true);
                cgSprites.draw(graphics, 4, System.currentTimeMillis(), 90, 89, 0, true);
                cgSprites.drawFrameTinted(graphics, 10, System.currentTimeMillis(), 10, 220, 0, true, fadeAlpha(0));
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 7:
                cgSprites.draw(graphics, 0, System.currentTimeMillis(), 113, 40, 0, true);
                cgSprites.draw(graphics, 1, System.currentTimeMillis(), 5, 40, 0, false);
                cgSprites.draw(graphics, 3, System.currentTimeMillis(), 5, 104, 0, true);
                cgSprites.draw(graphics, 4, System.currentTimeMillis(), 90, 89, 0, true);
                cgSprites.drawFrameTinted(graphics, 11, System.currentTimeMillis(), 10, 220, 0, true, fadeAlpha(0));
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 8:
                cgSprites.drawFrameTinted(graphics, 0, System.currentTimeMillis(), 113 + introOffset, 40, 0, true,
                        fadeAlpha(1));
                cgSprites.drawFrameTinted(graphics, 1, System.currentTimeMillis(), 5 + introOffset, 40, 0, true,
                        fadeAlpha(1));
                cgSprites.drawFrameTinted(graphics, 3, System.currentTimeMillis(), 5 + introOffset, 104, 0, true,
                        fadeAlpha(1));
                cgSprites.drawFrameTinted(graphics, 4, System.currentTimeMillis(), 90 + introOffset, 89, 0, true,
                        fadeAlpha(1));
                introOffset -= 10;
                return;
            case 9:
                cgSprites.drawFrameTinted(graphics, 5, System.currentTimeMillis(), 177, 70, 0, true, fadeAlpha(0));
                return;
            case 10:
                cgSprites.draw(graphics, 5, System.currentTimeMillis(), 177, 70, 0, true);
                cgSprites.draw(graphics, 6, System.currentTimeMillis(), 177, 120, 0, true);
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 11:
                cgSprites.draw(graphics, 5, System.currentTimeMillis(), 177, 70, 0, true);
                cgSprites.draw(graphics, 6, System.currentTimeMillis(), 177, 120, 0, true);
                cgSprites.draw(graphics, 7, System.currentTimeMillis(), 5, 70, 0, true);
                cgSprites.drawFrameTinted(graphics, 12, System.currentTimeMillis(), 10, 230, 0, true, fadeAlpha(0));
                cgSprites.draw(graphics, 13, System.currentTimeMillis(), 240 - (cgSprites.getFrameWidth(19) >> 1),
                        320 - (cgSprites.getFrameHeight(19) >> 1), 0, true);
                return;
            case 12:
                cgSprites.drawFrameTinted(graphics, 5, System.currentTimeMillis(), 177, 70, 0, true, fadeAlpha(1));
                cgSprites.drawFrameTinted(graphics, 6, System.currentTimeMillis(), 177, 120, 0, true, fadeAlpha(1));
                cgSprites.drawFrameTinted(graphics, 7, System.currentTimeMillis(), 5, 70, 0, true, fadeAlpha(1));
                cgSprites.drawFrameTinted(graphics, 12, System.currentTimeMillis(), 10, 230, 0, true, fadeAlpha(1));
                return;
            default:
                return;
        }
    }

    public final void keyPressed(int keyCode) {
        keyBuffer.keyPressed(keyCode);
        if (dialog != null) {
            keyBuffer.clear();
            char key = ' ';
            int digit;
            if ((digit = KeyBuffer.digitIndex(keyCode)) != -1) {
                key = "0123456789*#".charAt(digit);
            } else {
                char mapped;
                if ((mapped = Mid.keyToChar(keyCode)) != '\b') {
                    key = mapped;
                }
            }
            dialog.pressedKey = key;
        }
    }

    public final void keyReleased(int keyCode) {
        keyBuffer.keyReleased(keyCode);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    private void processInput() {
        if (keyBuffer == null) {
            return;
        }
        while (keyBuffer.hasEvents) {
            char key = keyBuffer.nextKey();
            switch (keyBuffer.eventType) {
                case 0:
                    checkCheat(key);
                    handleKeyPress(key);
                    break;
                case 1:
                    handleKeyRelease(key);
                    break;
                default:
                    continue;
            }
            keyBuffer.eventType = -100;
        }
    }

    private void handleKeyRelease(char key) {
        switch (screenState) {
            case STATE_MENU:
                menu.releaseKey();
                return;
            case STATE_GAME:
                sendGameKey(key);
                break;
            default:
                break;
        }
    }

    private static void sendGameKey(char key) {
        gameEngine.onKeyReleased(key);
    }

    private void handleKeyPress(char key) {
        switch (screenState) {
            case STATE_INIT:
                startFromTitle();
                return;
            case STATE_MENU:
                handleMenuKey(key);
                return;
            case STATE_GAME:
                if (subState != SUB_MENU) {
                    handleStateKey(key);
                    return;
                }
                handleMenuKey(key);
                return;
            case STATE_STORY:
                handleStoryKey(key);
                return;
            default:
                return;
        }
    }

    private void handleStoryKey(char key) {
        if (key == '\0') {
            setAnimTimer(18);
            return;
        }
        switch (transitionStep) {
            case 0:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 1500L;
                    setAnimTimer(1);
                }
                return;
            case 2:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 1500L;
                    setAnimTimer(3);
                }
                return;
            case 4:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 3000L;
                    setAnimTimer(5);
                }
                return;
            case 5:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 3000L;
                    setAnimTimer(6);
                }
                return;
            case 6:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 3000L;
                    setAnimTimer(7);
                }
                return;
            case 7:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 1100L;
                    setAnimTimer(8);
                }
                return;
            case 10:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 3000L;
                    setAnimTimer(11);
                }
                return;
            case 11:
                if (key == '5' || key == '\u0002') {
                    phaseDuration = 3000L;
                    setAnimTimer(12);
                }
                return;
            default:
                return;
        }
    }

    private static void startFromTitle() {
        phase = 2;
    }

    private void handleMenuKey(char key) {
        menu.handleKey(key, gameTime);
        if (menuState == GAME_MENU) {
            if (key == '5' || key == '\u0001' || key == '\0' || key == '\u0002') {
                setMenuState(MAIN_MENU, (byte) 1, 0);
            }
            return;
        }
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                if (menu.mode != 1 && menu.mode != 3) {
                    runAction(currentItems[menu.selectedIndex]);
                }
                break;
            case '\u0001':
                if (-101 == menuState) {
                    subState = SUB_PLAY;
                    return;
                }
                if (screenState == STATE_MENU && undoCount >= 0) {
                    restoreUndo(0, pendingResume);
                    pendingResume = false;
                }
                return;
            default:
                break;
        }
    }

    private void runAction(int action) {
        if (menuState == NOTE_MENU) {
            return;
        }
        switch (action) {
            case 1:
                continueGame();
                return;
            case 2:
                setMenuState((byte) 2, (byte) 5, 0);
                return;
            case 3:
                setMenuState(NOTE_MENU, (byte) 5, 0);
                return;
            case 5:
                setMenuState((byte) 5, (byte) 5, 0);
                return;
            case 9:
                showHelp();
                return;
            case 16:
                showAbout();
                return;
            case 17:
                confirmExit();
                return;
            case 18:
                startOver();
                return;
            case 19:
                return;
            case 24:
                showCredits();
                return;
            case 28:
                restoreSubState();
                return;
            case 29:
                resetProgress();
                return;
            case 37:
                selectedLevel = 0;
                startNewGame();
                return;
            case 38:
                if (highestLevel > 1) {
                    selectedLevel = 1;
                    startLevel(1);
                }
                return;
            case 51:
                if (highestLevel > 2) {
                    selectedLevel = 2;
                    startLevel(2);
                }
                return;
            case 52:
                if (highestLevel > 3) {
                    selectedLevel = 3;
                    startLevel(3);
                }
                return;
            case 54:
                cleanupGameAssets();
                loadMenuAssets();
                setScreenState(STATE_MENU);
                setMenuState(MAIN_MENU, (byte) 1, 0);
                return;
            case 55:
                if (PurchaseDialog.isPurchased(0)) {
                    System.out.println("99999999999999992222");
                    unlockedLevels = 99;
                    return;
                }
                if (PurchaseDialog.purchase(this, 0)) {
                    highestLevel = 7;
                    System.out.println("9999999999999999");
                    saveGameState();
                    unlockedLevels = 99;
                } else {
                    unlockedLevels = 1;
                }
                return;
            case 56:
                if (PurchaseDialog.isPurchased(1)) {
                    return;
                }
                if (PurchaseDialog.purchase(this, 1)) {
                    LevelScene.enableFastMode();
                    savePlayerState();
                }
                return;
            case 57:
                if (PurchaseDialog.isPurchased(2)) {
                    return;
                }
                if (PurchaseDialog.purchaseWithPrompt(this, 2, false)) {
                    gameEngine.addBoughtMoney();
                    savePlayerState();
                }
                return;
            case 58:
                if (PurchaseDialog.isPurchased(3)) {
                    return;
                }
                if (PurchaseDialog.purchase(this, 3)) {
                    gameEngine.enablePowerGauge(currentLevel != 1);
                    savePlayerState();
                }
                return;
            case 59:
                if (PurchaseDialog.isPurchased(4)) {
                    return;
                }
                if (PurchaseDialog.purchase(this, 4)) {
                    gameEngine.enableBoost();
                    savePlayerState();
                }
                return;
            case 61:
                if (PurchaseDialog.isPurchased(6)) {
                    return;
                }
                if (gameEngine.isBonusActive()) {
                    boolean bought = gameEngine.isSpecialActive() ? PurchaseDialog.purchase(this, 6)
                            : PurchaseDialog.purchaseWithPrompt(this, 6, false);
                    if (bought) {
                        gameEngine.skipStage();
                        savePlayerState();
                    }
                }
                return;
            case 62:
                if (PurchaseDialog.isPurchased(7)) {
                    return;
                }
                if (PurchaseDialog.purchase(this, 7)) {
                    setBloodMode(true);
                    saveGameState();
                    DialogScreen.show(0, 0, strings[158].toCharArray(), null, font, this, 1);
                }
                return;
            case 103:
                if (highestLevel > 4) {
                    selectedLevel = 4;
                    startLevel(4);
                }
                return;
            case 104:
                if (highestLevel > 5) {
                    selectedLevel = 5;
                    startLevel(5);
                }
                return;
            case 105:
                if (highestLevel > 6) {
                    selectedLevel = 6;
                    startLevel(6);
                }
                return;
            case 142:
                showHints();
                return;
            case 149:
                restoreSubState();
                return;
            case 150:
                if (DialogScreen.show(6, 0, strings[154].toCharArray(), strings[150].toCharArray(), font, this,
                        1) == 1) {
                    subState = SUB_MENU;
                    setMenuState(PAUSE_MENU, (byte) 1, 0);
                    restoreSubState();
                }
                return;
            case 151: {
                System.out.print("5");
                DialogScreen.show(0, 0, strings[145].toCharArray(), strings[144].toCharArray(), font, this, 4);
                byte previousSubState = subState;
                subState = SUB_PLAY;
                repaint();
                serviceRepaints();
                subState = previousSubState;
                return;
            }
            case 152:
                resetProgress();
                return;
            case 153: {
                if (DialogScreen.show(1, 0, strings[36].toCharArray(), strings[17].toCharArray(), font, this,
                        3) == 1) {
                    running = false;
                    return;
                }
                byte previousSubState = subState;
                subState = SUB_PLAY;
                repaint();
                serviceRepaints();
                subState = previousSubState;
                return;
            }
            case 159:
                if (DialogScreen.show(1, 0, strings[171].toCharArray(), " ".toCharArray(), font, instance, 3) == 1) {
                    Mid.instance.launchPortal();
                    running = false;
                }
                return;
            case 160:
                setMenuState((byte) -102, (byte) 14, 0);
                return;
            case 161:
                if (DialogScreen.show(1, 0, strings[171].toCharArray(), " ".toCharArray(), font, instance, 3) == 1) {
                    Mid.instance.launchLink(0);
                    running = false;
                    return;
                }
                menuState = -102;
                return;
            case 162:
                if (DialogScreen.show(1, 0, strings[171].toCharArray(), " ".toCharArray(), font, instance, 3) == 1) {
                    Mid.instance.launchLink(1);
                    running = false;
                    return;
                }
                menuState = -102;
                return;
            case 163:
                if (DialogScreen.show(1, 0, strings[171].toCharArray(), " ".toCharArray(), font, instance, 3) == 1) {
                    Mid.instance.launchLink(2);
                    running = false;
                    return;
                }
                menuState = -102;
                return;
            case 164:
                if (DialogScreen.show(1, 0, strings[171].toCharArray(), " ".toCharArray(), font, instance, 3) == 1) {
                    Mid.instance.launchLink(3);
                    running = false;
                    return;
                }
                menuState = -102;
                return;
            default:
                break;
        }
    }

    private void confirmExit() {
        if (DialogScreen.show(1, 1, strings[36].toCharArray(), strings[17].toCharArray(), font, this, 3) == 1) {
            running = false;
            return;
        }
        setMenuState(MAIN_MENU, (byte) 1, 0);
    }

    private void startOver() {
        unlockedLevels = 1;
        highestLevel = 1;
        savedSlot = -1;
        currentLevel = -1;
        startNewGame();
    }

    private void continueGame() {
        loadGameState();
        if (currentLevel == -1) {
        }
        setMenuState((byte) -100, (byte) 5, 0);
    }

    private void showHelp() {
        updateScores(-1);
        setMenuState((byte) 9, (byte) 4, 3);
    }

    private void showAbout() {
        DialogScreen.show(0, 1, new StringBuffer().append(String.valueOf(strings[0])).append("V.").append(Mid.version)
                .append(strings[148]).toString().toCharArray(), strings[16].toCharArray(), font, this, 4);
    }

    private void showCredits() {
        System.out.print("111111111");
        DialogScreen.show(0, 1, strings[145].toCharArray(), strings[144].toCharArray(), font, this, 4);
    }

    private void showHints() {
        System.out.print("22222222");
        DialogScreen.show(0, 1, strings[143].toCharArray(), strings[142].toCharArray(), font, this, 4);
    }

    private static void restoreSubState() {
        subState = savedSubState;
    }

    public final void resetProgress() {
        LevelScene.stopRequested = false;
        gameEngine.quitRequested = false;
        gameEngine.restartRequested = false;
        saveGameState();
        savePlayerState();
        cleanupGameAssets();
        loadMenuAssets();
        screenState = STATE_MENU;
        subState = SUB_PLAY;
        pendingResume = true;
        setMenuState(MAIN_MENU, (byte) 1, 0);
    }

    private void handleStateKey(char key) {
        if (LevelScene.variant != -1) {
            return;
        }
        switch (key) {
            case '\0':
                onBackAction();
                break;
            case '\u0001':
                if (0 != LevelScene.state && 2 != LevelScene.state && 3 != LevelScene.state) {
                    break;
                }
                onFireAction();
                break;
            default:
                break;
        }
        gameEngine.onKeyPressed(key);
    }

    private void onFireAction() {
        if (gameEngine != null && 5 != LevelScene.state && 7 != LevelScene.state && 4 != LevelScene.state
                && subScreen == null && dialog == null) {
            subState = SUB_MENU;
            setMenuState(PAUSE_MENU, (byte) 1, 0);
        }
    }

    private void onBackAction() {
        if (gameEngine != null && (0 == LevelScene.state || 2 == LevelScene.state || 3 == LevelScene.state)) {
            subState = SUB_MENU;
            setMenuState((byte) -101, (byte) 5, 0);
            if (!Hero.canSkipLevel()) {
                PurchaseDialog.disable(6);
            }
        }
    }

    private void checkCheat(char key) {
        if (!cheatUsed && Mid.cheatsEnabled) {
            if (key == cheatCode[cheatIndex]) {
                cheatIndex++;
                if (cheatIndex == cheatCode.length) {
                    cheatIndex = 0;
                    if (gameEngine != null) {
                        gameEngine.addCheatMoney();
                    }
                    highestLevel = startItems.length;
                }
            } else {
                cheatIndex = 0;
            }
        }
    }

    public final void drawOverlayText(Graphics graphics, int textId) {
        if (textId == 0) {
            return;
        }
        int nextX;
        // scroll the text leftwards and restart once it has left the screen
        if (tickerX < -strings[textId == 8 ? 173 : 109 + textId].length() * 14) {
            tickerCount++;
            if (tickerCount > 1) {
                tickerDone = false;
                tickerActive = false;
                tickerTimer = 0;
                tickerX = 240;
                if (textId == 1) {
                    tickerActive = true;
                    tickerLoop = true;
                }
            }
            nextX = 240;
        } else {
            nextX = tickerX - 4;
        }
        tickerX = nextX;
        graphics.setClip(0, 0, 240, 320);
        if (textId == 8) {
            font.drawString(graphics, strings[173], tickerX, 304, 0);
            return;
        }
        font.drawString(graphics, strings[109 + textId], tickerX, 304, 0);
    }

    public final void runLoop() {
        keyBuffer.clear();
        lastFrameTime = System.currentTimeMillis();
        frameAccumulator = 0;
        running = true;
        while (running) {
            frameUpdated = false;
            int accumulated = (int) (frameAccumulator + elapsedFrameTime());
            // run fixed 50 ms logic steps for the elapsed time
            while (true) {
                frameAccumulator = accumulated;
                if (frameAccumulator < 50 || !running) {
                    break;
                }
                frameUpdated = true;
                if (tickerActive && ++tickerTimer > 300) {
                    tickerDone = true;
                    tickerCount = 0;
                    tickerMode = currentLevel == 4 && LevelScene.subStage == 2 ? 4 : 0;
                    tickerX = 240;
                    tickerActive = false;
                }
                updateGame();
                accumulated = frameAccumulator - 50;
            }
            if (frameUpdated && running) {
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
        keyBuffer.clear();
    }

    static long elapsedFrameTime() {
        long now;
        long delta;
        if ((delta = (now = System.currentTimeMillis()) - lastFrameTime) != 0L) {
            fps = 1000L / delta;
        }
        lastFrameTime = now;
        totalTime += delta;
        if (delta < 100L) {
            return delta;
        }
        return 100L;
    }

    private static String replaceAll(String text, String target, String replacement) {
        if (text.length() == 0) {
            return text;
        }
        int targetLength;
        if ((targetLength = target.length()) == 0) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int index;
        while ((index = text.indexOf(target)) != -1) {
            if (index != 0) {
                buffer.append(new StringBuffer().append(text.substring(0, index - targetLength + target.length()))
                        .append(replacement).toString());
            } else {
                buffer.append(replacement);
            }
            text = text.substring(index + targetLength);
        }
        buffer.append(text);
        return buffer.toString();
    }

    // empty parts become null
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int index = text.indexOf(separator);
        while (index >= 0) {
            String part;
            if ((part = text.substring(start, index)).equals("")) {
                part = null;
            }
            parts.addElement(part);
            start = index + 1;
            index = text.indexOf(separator, start);
        }
        String last;
        if ((last = text.substring(start, text.length())).equals("")) {
            last = null;
        }
        parts.addElement(last);
        String[] result = new String[parts.size()];
        for (int position = 0; position < result.length; position++) {
            result[position] = (String) parts.elementAt(position);
        }
        return result;
    }
}
