package veldator.template;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import veldator.j2me.graphics.ByteImage;
import veldator.j2me.graphics.ByteImageBase;
import z.veldator.j2me.util.ResourceLoader;

/**
 * The LevelScene is responsible for dealing with game levels.
 * It loads, shows and is responsible for a level's functionality.
 */
public final class LevelScene {

	public static StringBuffer scoreText = new StringBuffer(32);
	private Image backgroundImage;
	private int backgroundColor;
	// All sprites that are going to be used in the game
	public static ByteImageBase comboSprites;
	public static ByteImageBase effectSprites;
	public static ByteImageBase transformSprites;
	public static ByteImageBase hudSprites;
	private static ByteImageBase avatarUiSprites;
	private static ByteImageBase enemyAvatarSprites;
	private ByteImageBase featherSprites;
	private ByteImageBase crossSprites;
	private ByteImageBase heroSprite;
	public static ByteImageBase lifeNumSprites;
	private int transitionX;
	private int transitionY;
	private int transitionFrame;
	private boolean transitionActive;
	private Sprite transitionSprite;
	public long elapsedTime;
	public static int cameraX;
	public static int cameraY;
	public static int viewWidth;
	public static int viewHeight;
	public static boolean cameraLocked;
	public static int scrollX;
	public static int cameraMinY;
	public static int levelWidth;
	public static int levelHeight;
	// The player controlled actor
	public Hero hero;
	// A vector representing all level objects
	public Vector sprites;
	public Vector items;
	// A vector of active objects. These are the objects that are
	// currently on screen, sorted by their y position.
	public Vector visibleObjects;
	public TileMap tileMap;
	private int sceneVersion;
	// Pool of unused projectiles
	public static Vector particles;
	// Projectiles in flight
	public static Vector flyers;
	public static boolean isTrainingLevel;
	private boolean shakeDir;
	private int shakeState;
	private int shakeBaseY;
	private long shakeStartTime;
	private TrainingDummy trainingDummy = null;
	public static int state;
	public static int lastKey;
	private int menuCursor;
	public static int levelIndex;
	private long stateStamp;
	private long sceneTime;
	private int cycleIndex;
	private int cycleState;
	private Sprite cycleSprite;
	private long animTime;
	private int animResult;
	private int triggerStep;
	private Sprite stepSprite;
	private int introY;
	private int introPhase;
	private int coinCount;
	private int killCount;
	private int stepCount;
	GameCanvas game;
	private Monster hitMonster;
	private long hitTime;
	private RangedMonster rangedMonster = null;
	private SpecialMonster specialMonster = null;
	private BossMonster bossMonster = null;
	public static boolean fastMode = false;
	private int iconFrame;
	private Sprite iconSprite;
	private long bannerTime;
	private boolean bannerVisible;
	public static boolean bloodMode;
	public static ByteImageBase stampSprites;
	public static boolean levelDone = false;
	public static int pendingIndex = 0;
	public static int frameCount = 0;
	private boolean triggerFinished = false;
	private boolean hintShown = false;
	private int hintTimer = 0;
	public static int triggerResult = 0;
	boolean cutsceneDone = false;
	static int slideOffset = 0;
	int slideTicks = 0;
	int fadeCounter = 0;
	int[] fadeBuffer;
	int fadeColor = 0xFF;
	int wipeOffset = 0;
	public boolean specialBar = false;
	public boolean playerBar = false;
	private long flashTime;
	boolean hitTextShown = false;
	int hitTextTicks = 0;
	ByteImageBase[] spriteImages;
	public static ByteImageBase arrowSprites;
	public static ByteImageBase avatarSprites;
	Vector loadedNames;
	public boolean rangedBar = false;
	// scene settings the monsters read
	public static int difficulty = 0;
	public static boolean useAltSprite = false;
	public static boolean loadingLevel = false;
	public static boolean stopRequested = false;
	public boolean quitRequested = false;
	public boolean restartRequested = false;
	public static int subStage = 0;
	public static int variant = -1;
	public DialogListener listener;
	public static Random random = new Random();
	int savedCameraX;
	int savedCameraY;
	TriggerGroup[] triggerGroups;
	TriggerRunner activeRun;
	public static int activeTrigger;
	public static Vector triggerZones;
	boolean[] boolValues = {false, true};
	private static int[] featherX = new int[80];
	private static int[] featherY = new int[80];
	private static int[] spriteFrames = new int[10];
	private static int[] starX = new int[10];
	private static int[] starY = new int[10];

	/**
	 * Creates a new instance of a level
	 * 
	 * @param index
	 * 			The number of the level.
	 * @param canvas
	 * 			The game canvas.
	 */
	public LevelScene(int index, GameCanvas canvas) {
		frameCount = 0;
		bloodMode = GameCanvas.bloodMode;
		game = canvas;
		levelIndex = index;
		isTrainingLevel = 1 == index;
		elapsedTime = 0;
		sprites = new Vector();
		items = new Vector();
		triggerZones = new Vector();
		ResourceLoader.getInstance();
		GameCanvas.heroNormalImage = ResourceLoader.loadImage("heronormal.png");
		ResourceLoader.getInstance();
		GameCanvas.heroTransformImage = ResourceLoader.loadImage("herotransformation.png");
		canvas.refresh();
		try {
			String name = new StringBuffer().append("LEVEL_").append(index).append(".scene").toString();
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.getInstance().loadBytes(name)));
			dataInputStream.readInt();
			sceneVersion = dataInputStream.readByte();
			short objectCount = dataInputStream.readShort();
			canvas.refresh();
			loadBackground(index);
			spriteImages = new ByteImageBase[102];
			loadedNames = new Vector();
			canvas.refresh();
			for (int i = 0; i < objectCount; ++i) {
				dataInputStream.skipBytes(1);
				final short type = dataInputStream.readShort();
				loadSprite(type);
				loadObject(type, i, dataInputStream);
				if (16 == type) {
					heroSprite = spriteImages[type];
				}
			}
			canvas.refresh();
			loadTriggers(dataInputStream);
			dataInputStream.close();
			tileMap = new TileMap(sceneVersion);
			canvas.refresh();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		if (isTrainingLevel) {
			trainingDummy = new TrainingDummy(heroSprite, elapsedTime);
			sprites.addElement(trainingDummy);
		}
		cameraX = 0;
		cameraY = TileMap.getTileSize() * (TileMap.rows - 1) - 320;
		viewWidth = 240;
		viewHeight = 320;
		scrollX = 0;
		cameraMinY = 0;
		levelHeight = TileMap.rows * TileMap.getTileSize();
		if (index != 5 && index != 6 && index != 1) {
			TileMap.prepare();
			tileMap.build();
		}
		visibleObjects = new Vector();
		particles = new Vector();
		for (int i = 0; i < 150; ++i) {
			final int[] array = isTrainingLevel ? StatTable.trainingProjectileStats : StatTable.projectileStats;
			final Projectile element = new Projectile(array[0], array[1], array[2], this.hero.image);
			particles.addElement(element);
		}
		flyers = new Vector();
		shakeDir = true;
		shakeState = 2;
		shakeBaseY = cameraY;
		shakeStartTime = elapsedTime;
		state = 4;
		menuCursor = 0;
		sceneTime = 0;
		cycleIndex = 0;
		cycleState = 0;
		cycleSprite = new Sprite(this.hero.image);
		stepSprite = new Sprite(crossSprites);
		introPhase = 0;
		introY = -hudSprites.getFrameWidth(hudSprites.getFrame(12, 0, true));
		coinCount = 0;
		killCount = 0;
		stepCount = 0;
		if (rangedMonster != null) {
			for (int n7 = 0; n7 < rangedMonster.linkedIds.length; ++n7) {
				final Actor objectById = findObjectById(rangedMonster.linkedIds[n7]);
				rangedMonster.link(objectById);
			}
		}
		if (isTrainingLevel) {
			if (fastMode) {
				this.hero.refillAmmo(particles);
			} else {
				this.hero.loadAmmo(particles, 1);
			}
		} else if (fastMode) {
			this.hero.refillAmmo(particles);
		} else {
			this.hero.loadAmmo(particles, 20);
		}
		if (isTrainingLevel) {
			this.iconFrame = 8;
		} else if (Hero.powerMode) {
			this.iconFrame = 0;
		} else {
			this.iconFrame = 1;
		}
		iconSprite = new Sprite(avatarUiSprites);
		iconSprite.reset();
		bannerTime = elapsedTime;
		bannerVisible = true;
		if (bloodMode) {
			transitionX = 0;
			transitionY = 0;
			transitionFrame = 0;
			transitionActive = false;
			transitionSprite = new Sprite(comboSprites);
		}
	}

	/**
	 * Frees the sprites used by this scene.
	 * This method should be called when the scene is not needed anymore.
	 */
	public final void release() {
		stampSprites = null;
		lifeNumSprites = null;
		crossSprites = null;
		featherSprites = null;
		heroSprite = null;
		effectSprites = null;
		comboSprites = null;
		backgroundImage = null;
		hudSprites = null;
		transformSprites = null;
		TileMap.release();
		avatarUiSprites = null;
	}

	/**
	 * Called when a key is pressed.
	 * 
	 * @param keyCode
	 * 			The code for the key pressed.
	 */
	public final void onKeyPressed(char keyCode) {
		if (2 == state || 3 == state) {
			return;
		}
		if ('*' == keyCode) {
			if (0 == state) {
				state = 1;
				stateStamp = 0;
				sceneTime = 0;
				cycleIndex = 0;
				cycleState = 0;
				cycleSprite.reset();
				GameCanvas.tickerDone = true;
				GameCanvas.tickerMode = 7;
				GameCanvas.tickerCount = 0;
				GameCanvas.tickerX = 240;
			} else if (1 == state) {
				GameCanvas.tickerDone = false;
				state = 0;
			}
		}
		if (0 == state) {
			switch (keyCode) {
				case '7': {
					if (Hero.canTransform() && !hero.transformed && !isTrainingLevel) {
						Hero.useTransform();
						startTransform();
					}
					break;
				}
				default: {
					hero.keyPressed(keyCode);
					break;
				}
			}
		} else if (1 == state) {
			handleMenuKey(keyCode);
		}
		lastKey = keyCode;
	}

	/**
	 * Called when a key is released.
	 * 
	 * @param keyCode
	 * 			The code for the key released.
	 */
	public final void onKeyReleased(char keyCode) {
		hero.keyReleased(keyCode);
		lastKey = 8;
	}

	private void handleMenuKey(char keyCode) {
		switch (keyCode) {
			case '\u0001': {
				GameCanvas.tickerDone = false;
				state = 0;
				break;
			}
			case '\u0005':
			case '2': {
				--menuCursor;
				if (menuCursor < 0) {
					menuCursor = 0;
					break;
				}
				break;
			}
			case '\u0006':
			case '8': {
				++menuCursor;
				if (menuCursor > 2) {
					menuCursor = 2;
					break;
				}
				break;
			}
		}
	}

	private void buyUpgrade() {
		boolean b = false;
		switch (lastKey) {
			case '5':
			case '\u0002': {
				switch (menuCursor) {
					case 0: {
						b = hero.upgradeWeapon();
						break;
					}
					case 1: {
						b = hero.upgradeTransform();
						break;
					}
					case 2: {
						b = hero.upgradeLife();
						break;
					}
					default:
				}
				break;
			}
		}
		if (b) {
			state = 6;
			animTime = 0;
			animResult = 0;
		}
	}

	public final int update(GameCanvas gameCanvas) {
		++frameCount;
		switch (state) {
			case 0: {
				elapsedTime += 50;
				if (gameCanvas.playCount <= 1 && levelIndex == 0 && elapsedTime > 30000 && !gameCanvas.isUnlocked()) {
					gameCanvas.showUnlockPrompt();
					return -1;
				}
				if (!GameCanvas.tickerDone && GameCanvas.tickerLoop && (Hero.weaponCost() <= Hero.money || Hero.transformCost() <= Hero.money || Hero.lifeCost() <= Hero.money)) {
					GameCanvas.tickerDone = true;
					GameCanvas.tickerCount = 0;
					GameCanvas.tickerMode = 5;
					GameCanvas.tickerX = 240;
				}
				if (!hintShown && triggerFinished) {
					if (hintTimer > 20 && levelIndex == 0 && activeTrigger == -1) {
						GameCanvas.tutorial.show();
						hintShown = true;
					}
					++hintTimer;
				}
				if (activeTrigger != -1) {
					if (activeRun == null) {
						activeRun = new TriggerRunner(triggerGroups[activeTrigger], levelIndex, game);
					}
					if (!activeRun.run(elapsedTime)) {
						triggerFinished = true;
						if (levelIndex == 0 && triggerResult == 0) {
							GameCanvas.tickerDone = true;
							GameCanvas.tickerMode = 1;
							GameCanvas.tickerCount = 0;
							GameCanvas.tickerX = 240;
							specialMonster = null;
							spriteImages[14] = null;
							if (pendingIndex != 0) {
								sprites.removeElementAt(pendingIndex);
								triggerGroups[0].sprites[3] = null;
							}
							System.gc();
						} else if (levelIndex == 0 && triggerResult == 1) {
							GameCanvas.tickerDone = true;
							GameCanvas.tickerMode = 2;
							GameCanvas.tickerCount = 0;
							GameCanvas.tickerX = 240;
						} else if (levelIndex == 1 && triggerResult == 0) {
							GameCanvas.tickerDone = true;
							GameCanvas.tickerMode = 3;
							GameCanvas.tickerCount = 0;
							GameCanvas.tickerX = 240;
						} else if (levelIndex == 4 && triggerResult == 1) {
							GameCanvas.tickerActive = true;
							GameCanvas.tickerX = 240;
						} else if (levelIndex == 2 && triggerResult == 0) {
							rangedBar = true;
						} else if (levelIndex == 6 && triggerResult == 0) {
							specialBar = true;
						}
						++triggerResult;
						cameraX = savedCameraX;
						cameraY = savedCameraY;
						if (isTrainingLevel && 1 == activeTrigger) {
							endLevel(gameCanvas);
						}
						if (6 == levelIndex && 1 == activeTrigger) {
							endLevel(gameCanvas);
						}
						if (4 == levelIndex && 1 == activeTrigger) {
							endLevel(gameCanvas);
						}
						activeTrigger = -1;
						activeRun = null;
					}
					break;
				}
				checkTriggerZones();
				this.hero.updateHero(elapsedTime, scrollX, cameraMinY, levelWidth, levelHeight, cameraX, cameraY, viewWidth, viewHeight, this, gameCanvas);
				for (int i = 0; i < sprites.size(); ++i) {
					final Actor actor = (Actor) sprites.elementAt(i);
					if (17 == actor.type) {
						actor.updateAi(elapsedTime, this.hero, cameraX, cameraY, viewWidth, viewHeight, this);
					} else {
						actor.updateAi(elapsedTime, this.hero, scrollX, cameraMinY, levelWidth, levelHeight, this);
					}
				}
				if (isTrainingLevel) {
					trainingDummy.tick(elapsedTime, this.hero);
				}
				for (int j = 0; j < items.size(); ++j) {
					((Actor) items.elementAt(j)).tick(elapsedTime, this.hero);
				}
				for (int k = 0; k < flyers.size(); ++k) {
					((Projectile) flyers.elementAt(k)).update();
				}
				updateCollisions();
				if (!isTrainingLevel) {
					moveCamera();
				}
				shakeCamera();
				updateVisibleObjects();
				updateFlyers();
				if (isTrainingLevel) {
					clampCamera();
				}
				// the hit monster's health bar disappears after two seconds
				if (hitMonster != null && elapsedTime - hitTime > 2000L) {
					hitMonster = null;
				}
				if (isTrainingLevel && 60000 - elapsedTime <= 0) {
					state = 7;
				}
				break;
			}
			case 1: {
				sceneTime += 50;
				buyUpgrade();
				updateCounter();
				break;
			}
			case 2: {
				stepCamera();
				sceneTime += 50;
				hero.updateHero(sceneTime, scrollX, cameraMinY, levelWidth, levelHeight, cameraX, cameraY, viewWidth, viewHeight, this, gameCanvas);
				if (checkStep(StatTable.transformSteps[Hero.transformLevel][triggerStep])) {
					if (triggerStep < StatTable.transformSteps[Hero.transformLevel].length - 1) {
						++triggerStep;
						startStep(StatTable.transformSteps[Hero.transformLevel][triggerStep]);
						break;
					}
					state = 3;
					hero.endTransform(sceneTime);
					break;
				} else {
					break;
				}
			}
			case 3: {
				sceneTime += 50;
				hero.updateHero(sceneTime, scrollX, cameraMinY, levelWidth, levelHeight, cameraX, cameraY, viewWidth, viewHeight, this, gameCanvas);
				if (-1 == hero.sequenceState) {
					state = 0;
					// After the transformation enemies can start moving again
					if (isTrainingLevel) {
						hero.resetTrainingIdle(elapsedTime);
					} else {
						hero.resetIdle(elapsedTime);
					}
					for (int l = 0; l < visibleObjects.size(); ++l) {
						final Actor actor2 = (Actor) visibleObjects.elementAt(l);
						if (17 != actor2.type || ((BossMonster) actor2).isAwake()) {
							if (actor2.hostile || 15 == actor2.type || 14 == actor2.type || 17 == actor2.type && ((BossMonster) actor2).isInReach(hero.getY())) {
								final Monster monster = (Monster) actor2;
								monster.aggro = true;
								monster.health += Hero.transformDamage();
								monster.applyDamage(this.hero, Hero.transformDamage());
							}
							if (actor2.hostile) {
								((Monster) actor2).enterKnockback(elapsedTime);
							} else if (15 == actor2.type) {
								final RangedMonster ranged = (RangedMonster) actor2;
								if (!ranged.isDead()) {
									ranged.hurt(elapsedTime);
								}
							} else if (14 == actor2.type) {
								final SpecialMonster special = (SpecialMonster) actor2;
								if (!special.isDead()) {
									special.enterShoot(elapsedTime);
								}
							} else if (17 == actor2.type) {
								final BossMonster boss = (BossMonster) actor2;
								if (!boss.isDead()) {
									boss.playSpecial(elapsedTime);
								}
							}
						}
					}
					resetCamera();
				}
				break;
			}
			case 4: {
				updateVisibleObjects();
				switch (introPhase) {
					case 0: {
						introY += 30;
						if (introY >= 120 - hudSprites.getFrameWidth(hudSprites.getFrame(12, 0, true)) / 2) {
							introPhase = 1;
							stateStamp = System.currentTimeMillis();
						}
						break;
					}
					case 1: {
						if (System.currentTimeMillis() - stateStamp > 2000L) {
							introPhase = 2;
							break;
						}
						break;
					}
					case 2: {
						introY += 30;
						if (introY >= 240) {
							state = 0;
							if (levelIndex != 0) {
								GameCanvas.tickerActive = true;
								GameCanvas.tickerLoop = true;
							}
							triggerResult = 0;
							break;
						}
						break;
					}
				}
				break;
			}
			case 5: {
				if (cutsceneDone && lastKey == 0) {
					return 5;
				}
				break;
			}
			case 6: {
				sceneTime += 50;
				updateCounter();
				animTime += 50;
				if (-1 == animResult) {
					state = 1;
				}
				break;
			}
			case 7: {
				if (lastKey == 0) {
					return 7;
				}
				break;
			}
			case 8: {
				final int show = DialogScreen.show(1, 0, GameCanvas.strings[156].toCharArray(), " ".toCharArray(), GameCanvas.font, gameCanvas, 3);
				if (show == 2) {
					state = 0;
					if (levelIndex != 0) {
						GameCanvas.tickerActive = true;
						GameCanvas.tickerLoop = true;
					}
					triggerResult = 0;
				} else {
					state = 0;
					if (levelIndex != 0) {
						GameCanvas.tickerActive = true;
						GameCanvas.tickerLoop = true;
					}
					triggerResult = 0;
					resetPosition();
				}
				break;
			}
		}
		return -1;
	}

	public static void endLevel(GameCanvas gameCanvas) {
		state = 5;
		GameCanvas.savePlayerState();
	}

	private void drawBackground(Graphics graphics) {
		if (backgroundImage != null) {
			graphics.drawImage(backgroundImage, 0, 0, 0);
		} else {
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, 240, 160);
		}
	}

	/**
	 * Draws the level on the screen.
	 * 
	 * @param graphics
	 * 			The graphics context
	 */
	public final void paint(Graphics graphics) {
		switch (state) {
			case 0: {
				drawGame(graphics);
				return;
			}
			case 1:
			case 6: {
				drawUpgradeScreen(graphics);
				return;
			}
			case 2: {
				drawTransformStep(graphics, StatTable.transformSteps[Hero.transformLevel][triggerStep]);
				return;
			}
			case 3: {
				graphics.setClip(0, 0, 240, 320);
				drawBackground(graphics);
				if (levelIndex != 5 && levelIndex != 6 && levelIndex != 1) {
					tileMap.drawFixed(graphics, 0, 0);
				} else {
					tileMap.drawScrolled(graphics, cameraX, cameraY);
				}
				for (int i = 0; i < visibleObjects.size(); ++i) {
					final Actor actor = (Actor) visibleObjects.elementAt(i);
					if (2 == actor.type) {
						actor.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					} else {
						actor.draw(graphics, elapsedTime, cameraX, cameraY, viewWidth, viewHeight);
					}
				}
				avatarUiSprites.draw(graphics, 14, elapsedTime, 240 - avatarUiSprites.getFrameWidth(24), 320 - avatarUiSprites.getFrameHeight(25), 0, true);
				avatarUiSprites.draw(graphics, 13, elapsedTime, 0, 320 - avatarUiSprites.getFrameHeight(24), 0, true);
				return;
			}
			case 4: {
				drawGame(graphics);
				hudSprites.draw(graphics, 12, 0, introY, 106, 0, true);
				GameCanvas.font.drawString(graphics, GameCanvas.strings[GameCanvas.startItems[levelIndex]], introY + 62, 126, 2);
				return;
			}
			case 5: {
				if (!cutsceneDone) {
					drawGame(graphics);
					hudSprites.draw(graphics, 12, 0, 240 - slideOffset, 106, 0, true);
					GameCanvas.font.drawString(graphics, GameCanvas.strings[122], 240 - slideOffset + 62, 126, 2);
					// slight delay before the results appear
					if (slideOffset < 120 + hudSprites.getFrameWidth(12) / 2) {
						slideOffset += 10;
					} else if (++slideTicks > 20) {
						cutsceneDone = true;
						slideOffset = 0;
					}
				} else {
					drawResults(graphics);
				}
				break;
			}
			case 7: {
				drawFade(graphics);
				break;
			}
			default: {
				return;
			}
		}
		specialBar = false;
		rangedBar = false;
	}

	private void drawFade(Graphics graphics) {
		if (fadeCounter < 0xFF) {
			drawGame(graphics);
			if (fadeBuffer == null) {
				fadeBuffer = new int[76800];
				for (int k = 0; k < fadeBuffer.length; ++k) {
					fadeBuffer[k] = 0x330000 | fadeColor;
				}
			}
			graphics.drawRGB(fadeBuffer, 0, 240, 0, 0, 240, 320, true);
			fadeBuffer = null;
			fadeColor = ((++fadeCounter % 0xFF) << 0x18);
			wipeOffset = 0;
		} else {
			wipeOffset = (wipeOffset < 120 + hudSprites.getFrameWidth(0xC) / 2) ? wipeOffset + 10 : 120 + hudSprites.getFrameWidth(0xC) / 2;
			graphics.setColor(0x330000);
			graphics.fillRect(0, 0, 240, 320);
			hudSprites.draw(graphics, 12, 0, 240 - wipeOffset, 106, 0, true);
			GameCanvas.font.drawString(graphics, GameCanvas.strings[108], 240 - wipeOffset + 62, 126, 2);
			GameCanvas.drawFooterHints(graphics, 1);
		}
		fadeCounter += 10;
	}

	private void drawGame(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		drawBackground(graphics);
		// Draw the level tilemap (background tiles)
		if (levelIndex == 5 || levelIndex == 6 || levelIndex == 1) {
			tileMap.drawScrolled(graphics, isTrainingLevel ? (cameraX - scrollX) : cameraX, cameraY);
		} else if (isTrainingLevel) {
			tileMap.drawFixed(graphics, scrollX, 0);
		} else {
			tileMap.drawFixed(graphics, 0, 0);
		}
		if (bossMonster != null) {
			bossMonster.drawBack(graphics, elapsedTime, cameraX, cameraY);
		}
		if (activeRun != null) {
			activeRun.draw(graphics, cameraX, cameraY, elapsedTime);
		} else {
			for (int i = 0; i < visibleObjects.size(); ++i) {
				final Actor actor = (Actor) visibleObjects.elementAt(i);
				actor.draw(graphics, elapsedTime, cameraX, cameraY, viewWidth, viewHeight);
			}
			for (int j = 0; j < flyers.size(); ++j) {
				((Projectile) flyers.elementAt(j)).draw(graphics, elapsedTime, cameraX, cameraY);
			}
			hero.drawHero(graphics, elapsedTime);
			drawHud(graphics);
			for (int k = 0; k < triggerZones.size(); ++k) {
				triggerZones.elementAt(k);
			}
			if (isTrainingLevel && 4 != state) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(6) - 10, 309 - 5, (240 - avatarSprites.getFrameWidth(6) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 1);
				graphics.setColor(-4063209);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(6) - 10, 310 - 5, (240 - avatarSprites.getFrameWidth(6) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 1);
				graphics.setColor(-65506);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(6) - 10, 311 - 5, (240 - avatarSprites.getFrameWidth(6) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 1);
				graphics.setColor(-6750190);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(6) - 10, 312 - 5, (240 - avatarSprites.getFrameWidth(6) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 3);
				hudSprites.draw(graphics, 5, elapsedTime, 0, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				int n2 = hudSprites.getFrameWidth(7);
				for (int l = 0; l <= (240 - hudSprites.getFrameWidth(7) * 2) / hudSprites.getFrameWidth(9); ++l) {
					hudSprites.draw(graphics, 9, elapsedTime, n2, 320 - hudSprites.getFrameHeight(7) + hudSprites.getFrameHeight(9) - 1, 0, true);
					n2 += hudSprites.getFrameWidth(9);
				}
				hudSprites.draw(graphics, 6, elapsedTime, 240 - avatarSprites.getFrameWidth(6) - 2 - 37, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				avatarSprites.draw(graphics, 6, elapsedTime, 0, 320 - avatarSprites.getFrameHeight(6), 0, true);
			}
			if (rangedBar && rangedMonster.health >= 1) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(7) - 10, 309 - 5, (240 - avatarSprites.getFrameWidth(7) - 6) * rangedMonster.health / StatTable.rangedStats[0], 1);
				graphics.setColor(-4063209);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(7) - 10, 310 - 5, (240 - avatarSprites.getFrameWidth(7) - 6) * rangedMonster.health / StatTable.rangedStats[0], 1);
				graphics.setColor(-65506);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(7) - 10, 311 - 5, (240 - avatarSprites.getFrameWidth(7) - 6) * rangedMonster.health / StatTable.rangedStats[0], 1);
				graphics.setColor(-6750190);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(7) - 10, 312 - 5, (240 - avatarSprites.getFrameWidth(7) - 6) * rangedMonster.health / StatTable.rangedStats[0], 3);
				hudSprites.draw(graphics, 5, elapsedTime, 0, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				int n3 = hudSprites.getFrameWidth(7);
				for (int n4 = 0; n4 <= (240 - hudSprites.getFrameWidth(7) * 2) / hudSprites.getFrameWidth(9); ++n4) {
					hudSprites.draw(graphics, 9, elapsedTime, n3, 320 - hudSprites.getFrameHeight(7) + hudSprites.getFrameHeight(9) - 1, 0, true);
					n3 += hudSprites.getFrameWidth(9);
				}
				hudSprites.draw(graphics, 6, elapsedTime, 240 - avatarSprites.getFrameWidth(6) - 2 - 37, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				avatarSprites.draw(graphics, 7, elapsedTime, 0, 320 - avatarSprites.getFrameHeight(7), 0, true);
			}
			if (specialBar) {
				final int c = avatarSprites.getFrameWidth(7);
				final int d = avatarSprites.getFrameHeight(7);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(1 + c - 10, 309 - 5, (240 - c - 6) * specialMonster.health / StatTable.specialStats[0], 1);
				graphics.setColor(-4063209);
				graphics.fillRect(1 + c - 10, 310 - 5, (240 - c - 6) * specialMonster.health / StatTable.specialStats[0], 1);
				graphics.setColor(-65506);
				graphics.fillRect(1 + c - 10, 311 - 5, (240 - c - 6) * specialMonster.health / StatTable.specialStats[0], 1);
				graphics.setColor(-6750190);
				graphics.fillRect(1 + c - 10, 312 - 5, (240 - c - 6) * specialMonster.health / StatTable.specialStats[0], 3);
				hudSprites.draw(graphics, 5, elapsedTime, 0, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				int n5 = hudSprites.getFrameWidth(7);
				for (int n6 = 0; n6 <= (240 - hudSprites.getFrameWidth(7) * 2) / hudSprites.getFrameWidth(9); ++n6) {
					hudSprites.draw(graphics, 9, elapsedTime, n5, 320 - hudSprites.getFrameHeight(7) + hudSprites.getFrameHeight(9) - 1, 0, true);
					n5 += hudSprites.getFrameWidth(9);
				}
				hudSprites.draw(graphics, 6, elapsedTime, 240 - avatarSprites.getFrameWidth(6) - 2 - 37, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				avatarSprites.draw(graphics, 8, elapsedTime, 0, 320 - d, 0, true);
			}
			if (playerBar) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(8) - 10, 309 - 5, (240 - avatarSprites.getFrameWidth(8) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 1);
				graphics.setColor(-4063209);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(8) - 10, 310 - 5, (240 - avatarSprites.getFrameWidth(8) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 1);
				graphics.setColor(-65506);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(8) - 10, 311 - 5, (240 - avatarSprites.getFrameWidth(8) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 1);
				graphics.setColor(-6750190);
				graphics.fillRect(1 + avatarSprites.getFrameWidth(8) - 10, 312 - 5, (240 - avatarSprites.getFrameWidth(8) - 6) * trainingDummy.health / StatTable.trainingDummyStats[0], 3);
				hudSprites.draw(graphics, 5, elapsedTime, 0, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				int n7 = hudSprites.getFrameWidth(7);
				for (int n8 = 0; n8 <= (240 - hudSprites.getFrameWidth(7) * 2) / hudSprites.getFrameWidth(9); ++n8) {
					hudSprites.draw(graphics, 9, elapsedTime, n7, 320 - hudSprites.getFrameHeight(7) + hudSprites.getFrameHeight(9) - 1, 0, true);
					n7 += hudSprites.getFrameWidth(9);
				}
				hudSprites.draw(graphics, 6, elapsedTime, 240 - avatarSprites.getFrameWidth(6) - 2 - 37, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
				avatarSprites.draw(graphics, 8, elapsedTime, 0, 320 - avatarSprites.getFrameHeight(8), 0, true);
			}
			if (bloodMode) {
				drawTransition(graphics);
			}
			avatarUiSprites.draw(graphics, 14, elapsedTime, 240 - avatarUiSprites.getFrameWidth(24), 320 - avatarUiSprites.getFrameHeight(25), 0, true);
			avatarUiSprites.draw(graphics, 13, elapsedTime, 0, 320 - avatarUiSprites.getFrameHeight(24), 0, true);
			if (bossMonster != null) {
				bossMonster.drawFront(graphics, elapsedTime, cameraX, cameraY);
				if (bossMonster.aggro) {
					final int c2 = avatarSprites.getFrameWidth(5);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(0, 0, 0);
					graphics.fillRect(1 + c2 - 10, 309 - 5, (240 - c2 - 6) * bossMonster.health / StatTable.bossStats[0], 1);
					graphics.setColor(-4063209);
					graphics.fillRect(1 + c2 - 10, 310 - 5, (240 - c2 - 6) * bossMonster.health / StatTable.bossStats[0], 1);
					graphics.setColor(-65506);
					graphics.fillRect(1 + c2 - 10, 311 - 5, (240 - c2 - 6) * bossMonster.health / StatTable.bossStats[0], 1);
					graphics.setColor(-6750190);
					graphics.fillRect(1 + c2 - 10, 312 - 5, (240 - c2 - 6) * bossMonster.health / StatTable.bossStats[0], 3);
					hudSprites.draw(graphics, 5, elapsedTime, 0, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
					int n9 = hudSprites.getFrameWidth(7);
					for (int n10 = 0; n10 <= (240 - hudSprites.getFrameWidth(7) * 2) / hudSprites.getFrameWidth(9); ++n10) {
						hudSprites.draw(graphics, 9, elapsedTime, n9, 320 - hudSprites.getFrameHeight(7) + hudSprites.getFrameHeight(9) - 1, 0, true);
						n9 += hudSprites.getFrameWidth(9);
					}
					hudSprites.draw(graphics, 6, elapsedTime, 240 - avatarSprites.getFrameWidth(5) - 2 - 37, 320 - hudSprites.getFrameHeight(7) - 1, 0, true);
					avatarSprites.draw(graphics, 6, elapsedTime, 0, 320 - avatarSprites.getFrameHeight(5), 0, true);
				}
			}
		}
	}

	private void startTransform() {
		state = 2;
		triggerStep = 0;
		sceneTime = elapsedTime;
		hero.beginTransform(elapsedTime);
		for (int i = 0; i < visibleObjects.size(); ++i) {
			final Actor actor = (Actor) visibleObjects.elementAt(i);
			if (actor.hostile) {
				final Monster monster = (Monster) actor;
				monster.cancelAndHurt(elapsedTime);
				startMonsterHit(monster);
			}
		}
		startStep(StatTable.transformSteps[Hero.transformLevel][triggerStep]);
		resetShake();
	}

	private void startStep(int n) {
		switch (n) {
			case 0: {
				stateStamp = sceneTime;
				stepCount = 0;
				break;
			}
			case 1: {
				stateStamp = sceneTime;
				randomizeStars();
				break;
			}
			case 2: {
				stepSprite.reset();
				stateStamp = sceneTime;
				break;
			}
			case 3: {
				stepSprite.reset();
				break;
			}
		}
	}

	private boolean checkStep(int type) {
		switch (type) {
			case 0: {
				if (sceneTime - stateStamp > StatTable.flashSteps[stepCount][1]) {
					stateStamp = sceneTime;
					++stepCount;
					if (stepCount >= StatTable.flashSteps.length) {
						return true;
					}
					break;
				}
				break;
			}
			case 1: {
				if (sceneTime - stateStamp > 1200L) {
					return true;
				}
				break;
			}
			case 2: {
				if (sceneTime - stateStamp > 500L) {
					return true;
				}
				break;
			}
			case 3: {
				if (stepSprite.isFinished()) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private void drawTransformStep(Graphics graphics, int n) {
		switch (n) {
			case 0: {
				if (0 == StatTable.flashSteps[stepCount][0]) {
					graphics.setColor(0, 0, 0);
				} else {
					graphics.setColor(255, 255, 255);
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.fillRect(0, 0, 240, 320);
				for (int i = 0; i < visibleObjects.size(); ++i) {
					final Actor actor = (Actor) visibleObjects.elementAt(i);
					if (2 == actor.type || actor.hostile) {
						actor.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					}
				}
				break;
			}
			case 1: {
				graphics.setClip(0, 0, 240, 320);
				drawBackground(graphics);
				if (levelIndex != 5 && levelIndex != 6 && levelIndex != 1) {
					tileMap.drawFixed(graphics, 0, 0);
				} else {
					tileMap.drawScrolled(graphics, cameraX, cameraY);
				}
				for (int j = 0; j < visibleObjects.size(); ++j) {
					final Actor actor2 = (Actor) visibleObjects.elementAt(j);
					if (2 == actor2.type) {
						actor2.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					} else {
						actor2.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					}
				}
				drawFeathers(graphics);
				break;
			}
			case 2: {
				graphics.setClip(0, 0, 240, 320);
				drawBackground(graphics);
				if (levelIndex != 5 && levelIndex != 6 && levelIndex != 1) {
					tileMap.drawFixed(graphics, 0, 0);
				} else {
					tileMap.drawScrolled(graphics, cameraX, cameraY);
				}
				for (int k = 0; k < visibleObjects.size(); ++k) {
					final Actor actor3 = (Actor) visibleObjects.elementAt(k);
					if (2 == actor3.type) {
						actor3.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					} else {
						actor3.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					}
				}
				stepSprite.draw(graphics, 0, sceneTime, 120, 160, 0, true);
				break;
			}
			case 3: {
				graphics.setClip(0, 0, 240, 320);
				drawBackground(graphics);
				if (levelIndex != 5 && levelIndex != 6 && levelIndex != 1) {
					tileMap.drawFixed(graphics, 0, 0);
				} else {
					tileMap.drawScrolled(graphics, cameraX, cameraY);
				}
				for (int l = 0; l < visibleObjects.size(); ++l) {
					final Actor actor4 = (Actor) visibleObjects.elementAt(l);
					if (2 == actor4.type) {
						actor4.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					} else {
						actor4.draw(graphics, sceneTime, cameraX, cameraY, viewWidth, viewHeight);
					}
				}
				stepSprite.draw(graphics, 1, sceneTime, 120, 160, 0, false);
				break;
			}
		}
		avatarUiSprites.draw(graphics, 14, elapsedTime, 240 - avatarUiSprites.getFrameWidth(24), 320 - avatarUiSprites.getFrameHeight(25), 0, true);
		avatarUiSprites.draw(graphics, 13, elapsedTime, 0, 320 - avatarUiSprites.getFrameHeight(24), 0, true);
	}

	private void updateCounter() {
		if (cycleIndex < Hero.animationCount + 1 && -1 == cycleState) {
			++cycleIndex;
			if (cycleIndex >= Hero.animationCount + 1) {
				cycleIndex = 0;
			}
			if (cycleIndex >= 7) {
				cycleIndex = 0;
			}
			cycleState = 0;
			cycleSprite.reset();
		}
	}

	private void drawResults(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		drawGradient(graphics, 40, 300);
		hudSprites.draw(graphics, 12, 0, 120 - hudSprites.getFrameWidth(hudSprites.getFrame(12, 0, true)) / 2, 5, 0, true);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[GameCanvas.startItems[levelIndex]], 120, 24, 3);
		hudSprites.draw(graphics, 5, elapsedTime, 0, 60, 0, true);
		drawTiled(graphics, hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)), 65, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)) - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)));
		hudSprites.draw(graphics, 6, elapsedTime, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)), 60, 0, true);
		hudSprites.draw(graphics, 3, elapsedTime, 10, 100, 0, true);
		hudSprites.draw(graphics, 4, elapsedTime, 150, 100, 0, true);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[157], 96, 116, 0);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[46], 30, 150, 0);
		GameCanvas.font.drawString(graphics, Integer.toString(levelIndex + 1), 130, 150, 0);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[47], 30, 150 + GameCanvas.font.lineHeight + 2, 0);
		GameCanvas.font.drawString(graphics, Integer.toString(hero.coinsCollected), 130, 150 + GameCanvas.font.lineHeight + 2, 0);
		GameCanvas.font.drawString(graphics, Integer.toString(getCoinScore()), 160, 150 + GameCanvas.font.lineHeight + 2, 0);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[48], 30, 150 + 2 * (GameCanvas.font.lineHeight + 2), 0);
		GameCanvas.font.drawString(graphics, Integer.toString(hero.hitsTaken), 130, 150 + 2 * (GameCanvas.font.lineHeight + 2), 0);
		GameCanvas.font.drawString(graphics, new StringBuffer().append("-").append(Integer.toString(getDamageScore())).toString(), 160, 150 + 2 * (GameCanvas.font.lineHeight + 2), 0);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[49], 30, 150 + 3 * (GameCanvas.font.lineHeight + 2), 0);
		GameCanvas.font.drawString(graphics, Integer.toString(coinCount + killCount), 130, 150 + 3 * (GameCanvas.font.lineHeight + 2), 0);
		GameCanvas.font.drawString(graphics, Integer.toString(getBonusScore()), 160, 150 + 3 * (GameCanvas.font.lineHeight + 2), 0);
		drawTiled(graphics, 0, 150 + 3 * (GameCanvas.font.lineHeight + 2) + 20, 240);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[50], 80, 150 + 3 * (GameCanvas.font.lineHeight + 2) + 45, 0);
		GameCanvas.font.drawString(graphics, Integer.toString(getTotalScore()), 160, 150 + 3 * (GameCanvas.font.lineHeight + 2) + 45, 0);
		hudSprites.draw(graphics, 7, elapsedTime, 0, 290, 0, true);
		drawTiled(graphics, hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)), 294, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)) - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)));
		hudSprites.draw(graphics, 8, elapsedTime, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)), 290, 0, true);
		GameCanvas.drawFooterHints(graphics, 1);
	}

	private int getCoinScore() {
		return hero.coinsCollected * 30;
	}

	private int getDamageScore() {
		return 50 * hero.hitsTaken;
	}

	private int getBonusScore() {
		return 5 * coinCount + 200 * killCount;
	}

	private int getTotalScore() {
		int n = getCoinScore() - getDamageScore() + getBonusScore();
		if (n < 0) {
			n = 0;
		}
		return n;
	}

	private void drawUpgradeScreen(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		int n = hudSprites.getFrameWidth(hudSprites.getFrame(10, elapsedTime, true)) - 2;
		drawGradient(graphics, 10, 298);
		hudSprites.draw(graphics, 12, elapsedTime, (240 - hudSprites.getFrameWidth(hudSprites.getFrame(12, elapsedTime, true))) / 2, 10, 0, true);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[53], 92, 38, 0);
		hudSprites.draw(graphics, 5, elapsedTime, 0, 52, 0, true);
		drawTiled(graphics, hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)), 57, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)) - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)));
		hudSprites.draw(graphics, 6, elapsedTime, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)), 52, 0, true);
		if (6 == state && 0 == menuCursor) {
			hudSprites.draw(graphics, 13, sceneTime, (240 - n) / 2, 85, 0, true);
		} else if (Hero.weaponProgress() > 0 && 0 == menuCursor && (53 == lastKey || 2 == lastKey)) {
			hudSprites.draw(graphics, 13, sceneTime, (240 - n) / 2, 85, 0, true);
		} else {
			hudSprites.draw(graphics, 10, elapsedTime, (240 - n) / 2, 85, 0, true);
		}
		if (6 == state && 1 == menuCursor) {
			hudSprites.draw(graphics, 13, sceneTime, (240 - n) / 2, 115, 0, true);
		} else if (Hero.transformProgress() > 0 && 1 == menuCursor && (53 == lastKey || 2 == lastKey)) {
			hudSprites.draw(graphics, 13, sceneTime, (240 - n) / 2, 115, 0, true);
		} else {
			hudSprites.draw(graphics, 10, elapsedTime, (240 - n) / 2, 115, 0, true);
		}
		if (6 == state && 2 == menuCursor) {
			hudSprites.draw(graphics, 13, sceneTime, (240 - n) / 2, 145, 0, true);
		} else if (Hero.lifeProgress() > 0 && 2 == menuCursor && (53 == lastKey || 2 == lastKey)) {
			hudSprites.draw(graphics, 13, sceneTime, (240 - n) / 2, 145, 0, true);
		} else {
			hudSprites.draw(graphics, 10, elapsedTime, (240 - n) / 2, 145, 0, true);
		}
		hudSprites.draw(graphics, 2, sceneTime, (240 - n) / 2 - hudSprites.getFrameWidth(hudSprites.getFrame(2, elapsedTime, true)), 85 + menuCursor * 10 + menuCursor * 20 - 13, 0, true);
		hudSprites.draw(graphics, 2, sceneTime, (240 + n) / 2 + hudSprites.getFrameWidth(hudSprites.getFrame(2, elapsedTime, true)), 85 + menuCursor * 10 + menuCursor * 20 - 13, 8192, true);
		GameCanvas.font.drawString(graphics, GameCanvas.strings[39], (240 - n) / 2 + 1, 85, 0);
		GameCanvas.font.drawString(graphics, ".", (240 - n) / 2 + 39, 85, 0);
		if (Hero.weaponLevel == StatTable.weaponCosts.length) {
			GameCanvas.font.drawString(graphics, "max", (240 - n) / 2 + 45, 85, 0);
		} else {
			GameCanvas.font.drawString(graphics, Integer.toString(Hero.weaponLevel + 1), (240 - n) / 2 + 45, 85, 0);
		}
		scoreText.delete(0, scoreText.length());
		scoreText.append(Integer.toString(Hero.weaponProgress()));
		scoreText.append("/");
		scoreText.append(Integer.toString(Hero.weaponCost()));
		GameCanvas.font.drawString(graphics, scoreText.toString(), (240 - n) / 2 + 1 + n, 90, 40);
		drawLevelBar(graphics, (240 - n) / 2 + 1, 86, hero.weaponBarWidth(n));
		GameCanvas.font.drawString(graphics, GameCanvas.strings[40], (240 - n) / 2 + 1, 115, 0);
		GameCanvas.font.drawString(graphics, ".", (240 - n) / 2 + 39, 115, 0);
		if (Hero.transformMaxed) {
			GameCanvas.font.drawString(graphics, "max", (240 - n) / 2 + 45, 115, 0);
		} else {
			GameCanvas.font.drawString(graphics, Integer.toString(Hero.transformLevel + 1), (240 - n) / 2 + 45, 115, 0);
		}
		scoreText.delete(0, scoreText.length());
		scoreText.append(Integer.toString(Hero.transformProgress()));
		scoreText.append("/");
		scoreText.append(Integer.toString(Hero.transformCost()));
		GameCanvas.font.drawString(graphics, scoreText.toString(), (240 - n) / 2 + 1 + n, 120, 40);
		drawLevelBar(graphics, (240 - n) / 2 + 1, 116, hero.transformBarWidth(n));
		GameCanvas.font.drawString(graphics, GameCanvas.strings[41], (240 - n) / 2 + 1, 145, 0);
		GameCanvas.font.drawString(graphics, ".", (240 - n) / 2 + 39, 145, 0);
		if (Hero.lifeLevel == StatTable.maxHealths.length - 1) {
			GameCanvas.font.drawString(graphics, "max", (240 - n) / 2 + 45, 145, 0);
		} else {
			GameCanvas.font.drawString(graphics, Integer.toString(Hero.lifeLevel + 1), (240 - n) / 2 + 45, 145, 0);
		}
		scoreText.delete(0, scoreText.length());
		scoreText.append(Integer.toString(Hero.lifeProgress()));
		scoreText.append("/");
		scoreText.append(Integer.toString(Hero.lifeCost()));
		GameCanvas.font.drawString(graphics, scoreText.toString(), (240 - n) / 2 + 1 + n, 150, 40);
		drawLevelBar(graphics, (240 - n) / 2 + 1, 146, hero.lifeBarWidth(n));
		if (6 == state) {
			animResult = hudSprites.draw(graphics, 14, animTime, 120, 85 + menuCursor * 10 + menuCursor * 20 - 12, 0, false);
		}
		if (0 == menuCursor) {
			GameCanvas.font.drawString(graphics, GameCanvas.strings[39], 132, 205, 0);
			GameCanvas.font.drawString(graphics, ".", 171, 205, 0);
			int n3 = Hero.weaponLevel + 1;
			if (n3 >= StatTable.comboWindows.length) {
				n3 = StatTable.comboWindows.length;
			}
			if (n3 == StatTable.comboWindows.length) {
				GameCanvas.font.drawString(graphics, "max", 177, 205, 0);
			} else {
				GameCanvas.font.drawString(graphics, Integer.toString(n3), 177, 205, 0);
			}
			cycleState = cycleSprite.draw(graphics, Hero.previewAnimation(cycleIndex), sceneTime, 50, 275, 0, false);
			drawFrame(graphics, 0, 180, 120, 115);
			drawFrame(graphics, 120, 180, 120, 115);
			GameCanvas.font.drawString(graphics, GameCanvas.strings[63], 6, 205, 0);
			if (Hero.weaponLevel < StatTable.comboWindows.length) {
				GameCanvas.font.drawWrapped(graphics, GameCanvas.strings[65 + Hero.weaponLevel], 125, 205 + GameCanvas.font.lineHeight, 110, 330 + GameCanvas.font.lineHeight, 0);
			} else {
				GameCanvas.font.drawWrapped(graphics, GameCanvas.strings[65 + StatTable.comboWindows.length - 1], 125, 205 + GameCanvas.font.lineHeight, 110, 330 + GameCanvas.font.lineHeight, 0);
			}
		} else if (1 == menuCursor) {
			drawFrame(graphics, 0, 180, 120, 115);
			drawFrame(graphics, 120, 180, 120, 115);
			GameCanvas.font.drawString(graphics, GameCanvas.strings[40], 132, 205, 0);
			GameCanvas.font.drawString(graphics, ".", 171, 205, 0);
			if (Hero.transformLevel + 1 == StatTable.thresholds.length) {
				GameCanvas.font.drawString(graphics, "max", 177, 205, 0);
			} else {
				GameCanvas.font.drawString(graphics, Integer.toString(Hero.transformLevel + 1), 177, 205, 0);
			}
			GameCanvas.font.drawString(graphics, GameCanvas.strings[63], 6, 205, 0);
			GameCanvas.font.drawWrapped(graphics, GameCanvas.strings[137 + Hero.transformLevel], 125, 205 + GameCanvas.font.lineHeight, 110, 330 + GameCanvas.font.lineHeight, 0);
			cycleSprite.draw(graphics, StatTable.transformAnimations[Hero.transformLevel], sceneTime, 50, 285, 0, true);
		} else if (2 == menuCursor) {
			graphics.setClip(0, 0, 240, 320);
			drawFrame(graphics, 0, 180, 240, 55);
			drawFrame(graphics, 0, 235, 240, 60);
			GameCanvas.font.drawString(graphics, GameCanvas.strings[63], 6, 200, 0);
			GameCanvas.font.drawString(graphics, GameCanvas.strings[61], 6, 255, 0);
			int n7 = (Hero.lifeLevel + 1) * 35;
			drawBar(graphics, 60, 203, n7, false, 3064320, 3997440, 2398464, 1799168);
			if (Hero.lifeLevel < StatTable.maxHealths.length - 1) {
				graphics.setColor(0, 0, 0);
				graphics.fillRect(60 + n7, 202, 35, 1);
				graphics.setColor(255, 255, 255);
				graphics.fillRect(60 + n7, 203, 35, 5);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(60 + n7 + 35, 202, 1, 7);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(60 + n7, 208, 35, 1);
				// the next level segment blinks
				if (sceneTime - stateStamp < 500L) {
					drawBar(graphics, 60 + n7, 203, 35, true, 3064320, 3997440, 2398464, 1799168);
				} else if (sceneTime - stateStamp > 1000L) {
					stateStamp = sceneTime;
				}
			}
		}
		GameCanvas.font.drawString(graphics, Integer.toString(Hero.money), 190, 175, 0);
		hudSprites.draw(graphics, 17, sceneTime, 173, 161, 0, true);
		if (sceneTime - bannerTime < 500L) {
			bannerVisible = true;
		} else if (sceneTime - bannerTime < 1000L) {
			bannerVisible = false;
		}
		if (sceneTime - bannerTime > 1000L) {
			bannerTime = sceneTime;
		}
		if (bannerVisible) {
			GameCanvas.font.drawString(graphics, GameCanvas.strings[42], 91, 175, 0);
		}
		hudSprites.draw(graphics, 7, elapsedTime, 0, 290, 0, true);
		drawTiled(graphics, hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)), 294, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(5, elapsedTime, true)) - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)));
		hudSprites.draw(graphics, 8, elapsedTime, 240 - hudSprites.getFrameWidth(hudSprites.getFrame(6, elapsedTime, true)), 290, 0, true);
		if (GameCanvas.tickerDone) {
			game.drawOverlayText(graphics, GameCanvas.tickerMode);
		}
		GameCanvas.drawFooterHints(graphics, 4);
	}

	private static void drawLevelBar(Graphics g, int x, int y, int width) {
		g.setColor(12062208);
		g.fillRect(x, y, width, 2);
		g.setColor(15340032);
		g.fillRect(x, y + 2, width, 2);
		g.setColor(9768192);
		g.fillRect(x, y + 2 + 2, width, 4);
		g.setColor(5834752);
		g.fillRect(x, y + 2 + 2 + 4, width, 2);
	}

	private void drawTiled(Graphics graphics, int x, int y, int width) {
		drawRepeated(graphics, hudSprites, x, y, width, elapsedTime);
	}

	public static void drawRepeated(Graphics graphics, ByteImageBase spriteSheet, int x, int y, int width, long time) {
		int tileWidth = spriteSheet.getFrameWidth(spriteSheet.getFrame(9, time, true));
		int count;
		if (width % tileWidth != 0) {
			count = width / tileWidth + 1;
		} else {
			count = width / tileWidth;
		}
		for (int i = 0; i < count; ++i) {
			spriteSheet.draw(graphics, 9, time, x + i * tileWidth, y, 0, true);
		}
	}

	public static void drawGradient(Graphics g, int y, int bottom) {
		int height = bottom - y;
		g.setClip(0, y, 240, height);
		g.setColor(4630);
		g.fillRect(0, y, 240, height * 10 / 150);
		g.setColor(6695);
		g.fillRect(0, y + height * 10 / 150, 240, height * 20 / 150);
		g.setColor(8241);
		g.fillRect(0, y + height * 10 / 150 + height * 20 / 150, 240, height * 30 / 150);
		g.setColor(10815);
		g.fillRect(0, y + height * 10 / 150 + height * 20 / 150 + height * 30 / 150, 240, height * 40 / 150);
		g.setColor(12360);
		g.fillRect(0, y + height * 10 / 150 + height * 20 / 150 + height * 30 / 150
				+ height * 40 / 150, 240, height * 50 / 150);
		g.setClip(0, 0, 240, 320);
	}

	private void drawHud(Graphics graphics) {
		final int n = (Hero.getHealthLevel() + 1) * 35 * hero.health / StatTable.maxHealths[Hero.getHealthLevel()];
		final int n2 = (Hero.getEnergyLevel() + 1) * 25 * Hero.energy / StatTable.energyTable[Hero.getEnergyLevel()][0];
		graphics.setClip(0, 0, 240, 320);
		drawBar(graphics, 81, 7, n, true, 3064320, 3997440, 2398464, 1799168);
		// low energy while transformed makes the energy bar blink
		if (hero.transformed && Hero.energy <= 10 && elapsedTime - flashTime < 500L) {
			drawBar(graphics, 85, 13, n2, true, 16777215, 16777215, 16777215, 16777215);
		} else if (hero.transformed && Hero.energy <= 10 && elapsedTime - flashTime >= 1000L) {
			flashTime = elapsedTime;
		} else {
			drawBar(graphics, 85, 13, n2, true, 45247, 60415, 35993, 26995);
		}
		if (hitMonster != null) {
			if (!hitTextShown) {
				hitTextShown = false;
				drawBar(graphics, 190 + (20 - hitMonster.scaleToHealth(20)), 28, hitMonster.scaleToHealth(20), true, 3064320, 3997440, 2398464, 1799168);
				hudSprites.draw(graphics, 22, elapsedTime, 200, 20, 0, true);
				int n3 = 0;
				if (hitMonster.health < 1) {
					hitTextShown = true;
					hitTextTicks = 0;
				}
				switch (hitMonster.type) {
					case 9: {
						n3 = 1;
						break;
					}
					case 10: {
						n3 = 0;
						break;
					}
					case 11: {
						n3 = 5;
						break;
					}
					case 12: {
						n3 = 2;
						break;
					}
					case 13: {
						n3 = 3;
						break;
					}
				}
				enemyAvatarSprites.draw(graphics, n3, elapsedTime, 205 + enemyAvatarSprites.getFrameWidth(n3), 25, 0, true);
			}
			if (hitTextShown) {
				if (hitTextTicks > 10) {
					hitTextShown = false;
				} else if (hitTextTicks % 4 == 1) {
					hudSprites.draw(graphics, 22, elapsedTime, 200, 20, 0, true);
					int n4 = 0;
					if (hitMonster.health < 1) {
						hitTextShown = true;
					}
					switch (hitMonster.type) {
						case 9: {
							n4 = 1;
							break;
						}
						case 10: {
							n4 = 0;
							break;
						}
						case 11: {
							n4 = 5;
							break;
						}
						case 12: {
							n4 = 2;
							break;
						}
						case 13: {
							n4 = 3;
							break;
						}
					}
					enemyAvatarSprites.draw(graphics, n4, elapsedTime, 205 + enemyAvatarSprites.getFrameWidth(n4), 25, 0, true);
				}
				++hitTextTicks;
			}
		}
		drawLifeBar(graphics);
		graphics.drawImage(hero.transformed ? GameCanvas.heroTransformImage : GameCanvas.heroNormalImage, 22, 16, 0);
	}

	public final void setIconFrame(int iconFrame) {
		this.iconFrame = iconFrame;
		iconSprite.reset();
	}

	private void drawLifeBar(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (isTrainingLevel) {
			drawHearts(graphics);
			avatarUiSprites.draw(graphics, 12, elapsedTime, 240 - avatarUiSprites.getFrameWidth(23), 0, 0, true);
			GameCanvas.font.drawString(graphics, Integer.toString((int) (60000 - elapsedTime) / 1000), 213, 25, 0);
		} else if (0 != hero.gaugeType) {
			if (1 == hero.gaugeType) {
				drawHearts(graphics);
			} else if (2 == hero.gaugeType) {
				int n = 52 * hero.power / 100;
				if (fastMode) {
					n = 52;
				}
				graphics.setColor(12747008);
				graphics.fillRect(10, 113 - n, 3, n);
				graphics.setColor(16754944);
				graphics.fillRect(12, 113 - n, 5, n);
				graphics.setColor(16773888);
				graphics.fillRect(17, 113 - n, 3, n);
				graphics.setColor(16754944);
				graphics.fillRect(20, 113 - n, 2, n);
				graphics.setColor(12747008);
				graphics.fillRect(22, 113 - n, 1, n);
				graphics.setColor(2564901);
				graphics.fillRect(23, 113 - n, 1, n);
			}
		}
		iconSprite.draw(graphics, iconFrame, elapsedTime, 0, 0, 0, false);
		GameCanvas.font.drawString(graphics, Integer.toString(Hero.money), 92, 40, 0);
	}

	private void drawHearts(Graphics graphics) {
		int n = hero.scaledHealth(10);
		for (int i = 0; i < n; ++i) {
			if (isTrainingLevel) {
				avatarUiSprites.draw(graphics, 9, 0, 11, 110 - i * 5, 0, false);
			} else {
				avatarUiSprites.draw(graphics, 10, 0, 11, 110 - i * 5, 0, false);
			}
		}
		if (fastMode) {
			return;
		}
		GameCanvas.font.drawString(graphics, Integer.toString(hero.ammoCount()), 30, 68, 0);
	}

	private static void drawBar(Graphics graphics, int x, int y,
			int barWidth, boolean outline, int topColor, int bodyColor,
			int shadowColor, int baseColor) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(x, y - 1, barWidth, 1);
		graphics.setColor(topColor);
		graphics.fillRect(x, y, barWidth, 1);
		graphics.setColor(bodyColor);
		graphics.fillRect(x, y + 1, barWidth, 1);
		graphics.setColor(shadowColor);
		graphics.fillRect(x, y + 2, barWidth, 2);
		graphics.setColor(baseColor);
		graphics.fillRect(x, y + 4, barWidth, 1);
		if (outline) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(x + barWidth, y - 1, 1, 7);
		}
		graphics.setColor(0, 0, 0);
		graphics.fillRect(x, y + 5, barWidth, 1);
	}

	private void moveCamera() { // side scroller camera
		int n = 0;
		int n2 = 0;
		int i = 65535;
		int n4 = -1;
		// look for the nearest engaged enemy
		for (int j = 0; j < visibleObjects.size(); ++j) {
			final Actor actor = (Actor) visibleObjects.elementAt(j);
			if (actor.hostile && 9 != actor.state && actor.aggro) {
				final int n5 = Math.abs(actor.getX() - hero.getX());
				if (n5 < 240 && i > n5) {
					i = n5;
					n4 = actor.getX();
					n2 = 1;
				}
			}
		}
		final int n6 = (0 == n2) ? (hero.getX() + ((0 == hero.flip) ? 30 : -30)) : (hero.getX() + n4 >> 1);
		if (cameraLocked || n2 != 0 || (cameraX + viewWidth / 2 <= hero.getX() || 3 != hero.moveDirection)
				&& (cameraX + viewWidth / 2 >= hero.getX() || 2 != hero.moveDirection)) {
			cameraLocked = true;
			if (cameraX + viewWidth / 2 < n6 - 5) {
				cameraX += 5;
			} else if (cameraX + viewWidth / 2 < n6) {
				cameraX = n6 - viewWidth / 2;
			}
			if (cameraX + viewWidth / 2 > n6 + 5) {
				cameraX -= 5;
			} else if (cameraX + viewWidth / 2 > n6) {
				cameraX = n6 - viewWidth / 2;
			}
			if (cameraX + viewWidth / 2 == n6) {
				cameraLocked = false;
			}
			if (cameraX < scrollX) {
				cameraX = scrollX;
			} else if (cameraX + viewWidth > scrollX + levelWidth) {
				cameraX = scrollX + levelWidth - viewWidth;
			}
		}
		if (levelHeight >= viewHeight) { // vertical scrolling available
			if (cameraY + viewHeight * 17 / 32 < hero.getY() - 5) {
				cameraY += 5;
			} else if (cameraY + viewHeight * 17 / 32 >= hero.getY()) {
				if (cameraY + viewHeight * 17 / 32 > hero.getY() + 5) {
					cameraY -= 5;
				} else if (cameraY + viewHeight * 17 / 32 > hero.getY()) {
					cameraY = hero.getY() - viewHeight * 17 / 32;
				}
			} else {
				cameraY = hero.getY() - viewHeight * 17 / 32;
			}
			if (cameraY < cameraMinY) {
				cameraY = cameraMinY;
			} else if (cameraY + viewHeight > cameraMinY + levelHeight - TileMap.bottomMargin) {
				cameraY = cameraMinY + levelHeight - viewHeight - TileMap.bottomMargin;
			}
		}
	}

	public final void resetShake() {
		if (2 == shakeState) {
			shakeDir = true;
			shakeState = 0;
			shakeBaseY = cameraY;
			shakeStartTime = elapsedTime;
		}
	}

	private void shakeCamera() {
		if (0 == shakeState) {
			if (shakeDir) {
				cameraY -= 3;
			} else {
				cameraY += 3;
			}
			shakeDir = !shakeDir;
			if (elapsedTime - shakeStartTime > 1000L) {
				shakeState = 2;
				cameraY = shakeBaseY;
			}
		}
	}

	private void stepCamera() {
		if (0 == shakeState) {
			if (shakeDir) {
				cameraY -= 3;
			} else {
				cameraY += 3;
			}
			shakeDir = !shakeDir;
		}
	}

	private void resetCamera() {
		shakeState = 2;
		cameraY = shakeBaseY;
	}

	private void loadBackground(int level) {
		switch (level) {
			case 0: {
				backgroundImage = null;
				backgroundColor = 10325925;
				break;
			}
			case 1: {
				backgroundImage = null;
				backgroundColor = 0;
				break;
			}
			case 2: {
				backgroundImage = null;
				backgroundColor = 10325925;
				break;
			}
			case 3: {
				backgroundImage = null;
				backgroundColor = 7237230;
				break;
			}
			case 4: {
				backgroundImage = null;
				backgroundColor = 7237230;
				break;
			}
			case 5: {
				ResourceLoader.getInstance();
				backgroundImage = ResourceLoader.loadImage("bg3.png");
				break;
			}
			case 6: {
				ResourceLoader.getInstance();
				backgroundImage = ResourceLoader.loadImage("bg4.png");
				backgroundColor = 0;
				break;
			}
			case 7: {
				ResourceLoader.getInstance();
				backgroundImage = ResourceLoader.loadImage("bg4.png");
				backgroundColor = 0;
				break;
			}
			default: {
				backgroundImage = null;
				backgroundColor = 0;
				break;
			}
		}
		comboSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("combo.zif"), 0, -1, true);
		effectSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("effect.ajo"), 0, true);
		transformSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("transformation.zif"), 0, -1, true);
		hudSprites = GameCanvas.menuSprites;
		arrowSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("arrow.zif"), 0, -1, true);
		crossSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("cross.zif"), 0, -1, true);
		featherSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("feather.zif"), 0, -1, true);
		lifeNumSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("enemy_life_num.zif"), 0, -1, true);
		avatarSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("avatar.ajo"), 0, true);
		avatarUiSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("avatarui.zif"), 0, -1, true);
		enemyAvatarSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("enemyavatar.ajo"), 0, true);
		if (0 == level) {
			stampSprites = new ByteImageBase(ResourceLoader.getInstance().loadBytes("stamp_pics.zif"), 0, -1, true);
		}
	}

	private void loadSprite(int id) {
		String key = new Integer(id).toString();
		if (loadedNames.size() > 0) {
			for (int i = 0; i < loadedNames.size(); ++i) {
				if (loadedNames.elementAt(i).equals(key)) {
					return;
				}
			}
		}
		loadedNames.addElement(key);
		if (spriteImages[id] == null && ObjectTypes.names[id] != "TrailerCamera") {
			if (bloodMode) {
				for (int i = 0; i < StatTable.animatedNames.length; ++i) {
					if (ObjectTypes.names[id].equals(StatTable.animatedNames[i])) {
						spriteImages[id] = new ByteImage(ResourceLoader.getInstance().loadBytes(StatTable.animatedFiles[i]));
						return;
					}
				}
			}
			if (ObjectTypes.names[id].equals("timedoor")) {
				spriteImages[id] = new ByteImageBase(ResourceLoader.getInstance().loadBytes("timedoor.zif"), 0, -1, true);
			} else if (!ObjectTypes.names[id].equals("hero") && !ObjectTypes.names[id].equals("tsz") && !ObjectTypes.names[id].equals("bang_monster")
					&& !ObjectTypes.names[id].equals("enemy01") && !ObjectTypes.names[id].equals("fatmonster") && !ObjectTypes.names[id].equals("flydragon")
					&& !ObjectTypes.names[id].equals("flymonster") && !ObjectTypes.names[id].equals("nazi") && !ObjectTypes.names[id].equals("dragon")
					&& !ObjectTypes.names[id].equals("devil") && !ObjectTypes.names[id].equals("boss2")) {
				if (ObjectTypes.names[id].equals("effect")) {
					spriteImages[id] = effectSprites;
				} else {
					spriteImages[id] = new ByteImageBase(ResourceLoader.getInstance()
							.loadBytes(new StringBuffer().append(ObjectTypes.names[id]).append(".zif").toString()), 0, true);
				}
			} else {
				spriteImages[id] = new ByteImageBase(ResourceLoader.getInstance()
						.loadBytes(new StringBuffer().append(ObjectTypes.names[id]).append(".ajo").toString()), 0, true);
			}
		}
	}

	private void loadObject(int type, int index, DataInputStream dataInputStream) {
		try {
			switch (type) {
				case 0: {
					final SceneItem item = new SceneItem(spriteImages[type], type);
					item.load(dataInputStream, index);
					item.start(elapsedTime);
					triggerZones.addElement(item);
					return;
				}
				case 1:
				case 3:
				case 4:
				case 5:
				case 16:
				case 18:
				case 19:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 58:
				case 60:
				case 61:
				case 62:
				case 64:
				case 65:
				case 66:
				case 67:
				case 68:
				case 70:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 78:
				case 79:
				case 80:
				case 81:
				case 82:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
				case 89:
				case 90:
				case 91:
				case 93:
				case 94:
				case 95:
				case 96:
				case 97:
				case 98:
				case 99:
				case 100:
				case 101: {
					final SceneItem item = new SceneItem(spriteImages[type], type);
					item.load(dataInputStream, index);
					item.start(elapsedTime);
					items.addElement(item);
					return;
				}
				case 2: {
					hero = new Hero(spriteImages[type], type);
					listener = hero;
					hero.load(dataInputStream, index);
					if (isTrainingLevel) {
						hero.resetTrainingIdle(elapsedTime);
						return;
					}
					hero.resetIdle(elapsedTime);
					return;
				}
				case 9:
				case 10:
				case 11:
				case 12:
				case 13: {
					final Monster monster = new Monster(spriteImages[type], type);
					monster.load(dataInputStream, index);
					monster.update(elapsedTime);
					sprites.addElement(monster);
					return;
				}
				case 14: {
					specialMonster = new SpecialMonster(spriteImages[type], type);
					specialMonster.load(dataInputStream, index);
					specialMonster.start(0L);
					pendingIndex = sprites.size();
					sprites.addElement(specialMonster);
					return;
				}
				case 15: {
					rangedMonster = new RangedMonster(spriteImages[type], type);
					rangedMonster.load(dataInputStream, index);
					rangedMonster.start(0L);
					sprites.addElement(rangedMonster);
					return;
				}
				case 17: {
					bossMonster = new BossMonster(spriteImages[type], type);
					bossMonster.load(dataInputStream, index);
					bossMonster.react(0L);
					bossMonster.init();
					bossMonster.hurt(0L);
					sprites.addElement(bossMonster);
					return;
				}
				default: {
					final Actor actor = new Actor();
					actor.load(dataInputStream, index);
					break;
				}
			}
		}
		catch (Exception ex) {
			return;
		}
	}

	/**
	 * Collects the objects near the screen, sorted by their y position.
	 */
	public final void updateVisibleObjects() {
		visibleObjects.removeAllElements();
		if (0 != levelIndex || 5 != state || cutsceneDone) {
			visibleObjects.addElement(hero);
		}
		for (int i = 0; i < sprites.size(); ++i) {
			boolean inserted = false;
			final Actor actor = (Actor) sprites.elementAt(i);
			if ((!actor.hostile || 9 != actor.state)
					&& collides(cameraX, cameraY, viewWidth + 120, viewHeight + 160, actor.getLeft(elapsedTime), actor.getTop(elapsedTime), actor.getWidth(elapsedTime), actor.getHeight(elapsedTime))) {
				for (int j = 0; j < visibleObjects.size(); ++j) {
					final Actor other = (Actor) visibleObjects.elementAt(j);
					if (actor.getY() < other.getY()) {
						visibleObjects.insertElementAt(actor, j);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					visibleObjects.addElement(actor);
				}
			}
		}
		for (int i = 0; i < items.size(); ++i) {
			boolean inserted = false;
			final Actor actor = (Actor) items.elementAt(i);
			if (collides(cameraX, cameraY, viewWidth, viewHeight, actor.getLeft(elapsedTime), actor.getTop(elapsedTime), actor.getWidth(elapsedTime), actor.getHeight(elapsedTime))) {
				for (int j = 0; j < visibleObjects.size(); ++j) {
					final Actor other = (Actor) visibleObjects.elementAt(j);
					if (actor.getY() < other.getY()) {
						visibleObjects.insertElementAt(actor, j);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					visibleObjects.addElement(actor);
				}
			}
		}
	}

	private void startTransition() {
		if (!transitionActive && 0 == randomRange(0, 1)) {
			transitionX = randomRange(0, 0 + cameraX + 240);
			transitionY = randomRange(0, 320);
			transitionFrame = randomRange(0, 1);
			transitionActive = true;
			transitionSprite.reset();
		}
	}

	private void drawTransition(Graphics graphics) {
		if (transitionActive && -1 == transitionSprite.draw(graphics, transitionFrame, elapsedTime, transitionX, transitionY, 0, false)) {
			transitionActive = false;
		}
	}

	private void updateCollisions() {
		if (isTrainingLevel) {
			if (hero.canBeHit() && trainingDummy.canHitHero() && attackHits(trainingDummy, hero)) {
				hero.takeHit(-100);
				if (hero.isKilled()) {
					hero.playDeath(elapsedTime);
				} else {
					hero.playHurt(elapsedTime);
				}
			}
			if (trainingDummy.isHittable()) {
				for (int i = 0; i < flyers.size(); ++i) {
					final Projectile projectile = (Projectile) flyers.elementAt(i);
					if (projectileHits(projectile, trainingDummy)) {
						spawnProjectileEffect(projectile, trainingDummy);
						trainingDummy.hit(elapsedTime);
						if (trainingDummy.isBeaten()) {
							++killCount;
							startStep(GameCanvas.rewardStep);
						}
						particles.addElement(projectile);
						flyers.removeElementAt(i--);
					}
				}
			}
			checkItems();
			return;
		}
		boolean hitLanded = false;
		for (int i = 0; i < sprites.size(); ++i) {
			final Actor actor = (Actor) sprites.elementAt(i);
			if (14 == actor.type) {
				if (specialMonster == null) {
					continue;
				}
				checkSpecialMonster();
				checkProjectileHits(specialMonster);
			} else if (15 == actor.type) {
				checkRangedMonster();
				checkProjectileHits(rangedMonster);
			} else if (17 == actor.type) {
				checkBossMonster();
				checkProjectileHits(bossMonster);
			} else {
				final Monster monster = (Monster) actor;
				if ((53 == lastKey || 2 == lastKey) && hero.isGrabbing() && monster.canGrab(hero) && attackHits(hero, monster)) {
					hero.grab(elapsedTime);
					monster.enterRecover(elapsedTime);
				} else if (hero.isStriking() && monster.isInReach(hero.getY()) && attackHits(hero, actor)) {
					monster.aggro = true;
					hitMonster = monster;
					hitTime = elapsedTime;
					if (28 != hero.state && 29 != hero.state) {
						if (32 == hero.state) {
							startMonsterHit(monster);
						} else {
							spawnHitEffect(hero, monster);
						}
					} else {
						spawnBurst(monster);
					}
					if (bloodMode) {
						startTransition();
					}
					hero.setHitPause(true);
					if (!hitLanded) {
						hero.onHitLanded();
						hitLanded = true;
					}
					monster.receiveHit(hero);
					final boolean dead = monster.isDead();
					if (dead) {
						++coinCount;
					}
					if (dead) {
						monster.enterKnockback(elapsedTime);
						continue;
					}
					if (hero.transformed) {
						resetShake();
					}
					if (11 == hero.state) {
						resetShake();
						monster.pendingAttack = true;
						monster.enterKnockback(elapsedTime);
					} else if (16 != hero.state && 27 != hero.state) {
						if (32 == hero.state) {
							monster.canAttack = false;
						} else if (hero.isHeavyAttack()) {
							resetShake();
							monster.enterKnockback(elapsedTime);
						} else {
							monster.cancelAndHurt(elapsedTime);
						}
					} else {
						monster.enterKnockback(elapsedTime);
					}
				}
				if (hero.canReach(monster.getY()) && 2 == actor.state && attackHits(actor, hero)) {
					hero.takeHit(actor.type);
					if (hero.isKilled()) {
						hero.playDeath(elapsedTime);
					} else {
						hero.playHurt(elapsedTime);
					}
				}
				checkProjectileHits(monster);
			}
		}
		checkItems();
	}

	private void checkProjectileHits(Monster monster) {
		if (monster.isInReach(hero.getY())) {
			final boolean wasDead = monster.isDead();
			for (int i = 0; i < flyers.size(); ++i) {
				final Projectile projectile = (Projectile) flyers.elementAt(i);
				if (projectileHits(projectile, monster)) {
					monster.aggro = true;
					if (monster.type != 15 && monster.type != 16 && monster.type != 14) {
						hitMonster = monster;
						hitTime = elapsedTime;
					}
					spawnProjectileEffect(projectile, monster);
					monster.takeDamage(projectile.damage);
					final boolean dead = monster.isDead();
					switch (monster.type) {
						case 11: {
							if (dead) {
								monster.enterVanish(elapsedTime);
								break;
							}
							monster.cancelAndHurt(elapsedTime);
							break;
						}
						case 14: {
							if (dead) {
								activeTrigger = 1;
								specialMonster.enterDefeat(elapsedTime);
								break;
							}
							specialMonster.enterShoot(elapsedTime);
							break;
						}
						case 15: {
							if (dead) {
								rangedMonster.die(elapsedTime);
								break;
							}
							rangedMonster.hurt(elapsedTime);
							break;
						}
						case 17: {
							if (dead) {
								bossMonster.die(elapsedTime);
								break;
							}
							bossMonster.playSpecial(elapsedTime);
							break;
						}
						default: {
							if (dead) {
								monster.enterKnockback(elapsedTime);
								break;
							}
							monster.cancelAndHurt(elapsedTime);
							break;
						}
					}
				}
			}
			if (!isTrainingLevel && !wasDead && monster.isDead()) {
				++killCount;
			}
		}
	}

	private void checkSpecialMonster() {
		if (hero.isStriking() && specialMonster.isInReach(hero.getY()) && attackHits(hero, specialMonster)) {
			if (hero.transformed) {
				resetShake();
			}
			specialMonster.receiveHit(hero);
			if (specialMonster.isDead()) {
				++killCount;
				activeTrigger = 1;
				specialMonster.enterDefeat(elapsedTime);
			} else {
				specialMonster.enterShoot(elapsedTime);
			}
		}
		if (hero.canReach(specialMonster.getY()) && specialMonster.isAttacking() && attackHits(specialMonster, hero)) {
			hero.takeHit(specialMonster.type);
			if (hero.isKilled()) {
				hero.playDeath(elapsedTime);
				return;
			}
			hero.playHurt(elapsedTime);
		}
	}

	private void checkRangedMonster() {
		if (hero.isStriking() && rangedMonster.isInReach(hero.getY()) && attackHits(hero, rangedMonster)) {
			if (hero.transformed) {
				resetShake();
			}
			if (28 != hero.state && 29 != hero.state) {
				spawnHitEffect(hero, rangedMonster);
			} else {
				spawnBurst(rangedMonster);
			}
			rangedMonster.receiveHit(hero);
			if (rangedMonster.isDead()) {
				++killCount;
				rangedMonster.die(elapsedTime);
			} else {
				rangedMonster.hurt(elapsedTime);
			}
		}
		if (hero.canReach(rangedMonster.getY()) && rangedMonster.isAttacking() && attackHits(rangedMonster, hero)) {
			hero.takeHit(rangedMonster.type);
			if (hero.isKilled()) {
				hero.playDeath(elapsedTime);
				return;
			}
			if (3 == rangedMonster.state) {
				resetShake();
				hero.playStun(elapsedTime);
				if (rangedMonster.isVulnerable()) {
					rangedMonster.playSpecial(elapsedTime);
					return;
				}
			} else {
				hero.playHurt(elapsedTime);
			}
		}
	}

	private void checkBossMonster() {
		if (hero.isStriking() && bossMonster.canReach(hero.getY()) && attackHits(hero, bossMonster)) {
			spawnGrabEffect(hero, bossMonster);
		}
		if (11 == hero.state && bossMonster.isVulnerable()) {
			bossMonster.slam(elapsedTime, cameraMinY);
		}
		if (hero.isStriking() && bossMonster.isInReach(hero.getY()) && attackHits(hero, bossMonster)) {
			if (28 != hero.state && 29 != hero.state) {
				spawnHitEffect(hero, bossMonster);
			} else {
				spawnBurst(bossMonster);
			}
			if (hero.transformed) {
				resetShake();
			}
			bossMonster.receiveHit(hero);
			if (bossMonster.isDead()) {
				++killCount;
				bossMonster.die(elapsedTime);
				activeTrigger = 1;
			} else {
				bossMonster.playSpecial(elapsedTime);
			}
		}
		if (hero.canReach(bossMonster.getY()) && bossMonster.isAwake() && attackHits(bossMonster, hero)) {
			hero.takeHit(bossMonster.type);
			if (hero.isKilled()) {
				hero.playDeath(elapsedTime);
				return;
			}
			hero.playHurt(elapsedTime);
		}
	}

	public static Actor findByLinkId(Vector vector, int id) {
		for (int i = 0; i < vector.size(); ++i) {
			final Actor actor = (Actor) vector.elementAt(i);
			if (actor.linkId == id) {
				return actor;
			}
		}
		return null;
	}

	private void checkItems() {
		for (int i = 0; i < items.size(); ++i) {
			final SceneItem item = (SceneItem) items.elementAt(i);
			if (item.state == 9 && item.type == 42) {
				checkSwitch(item);
			}
			if (hero.isStriking() && item.isInReach(hero.getY()) && attackHits(hero, item)) {
				item.hit();
				if (item.isDestroyed()) {
					item.die(elapsedTime);
				} else {
					item.hurt(elapsedTime);
				}
			}
			if (hero.canCollect() && bodiesTouch(hero, item) && isTrainingLevel) {
				switch (item.type) {
					case 46: {
						hero.loadAmmo(particles, 1);
						item.consume();
						break;
					}
					case 88: {
						hero.health -= 5;
						hero.playHurt(elapsedTime);
						item.hurt(elapsedTime);
						break;
					}
				}
			}
			if (isTrainingLevel && trainingDummy.isVisible() && item.isOnScreen(elapsedTime, cameraX, cameraY, viewWidth, viewHeight) && bodiesTouch(trainingDummy, item)) {
				switch (item.type) {
					case 88: {
						trainingDummy.hit(elapsedTime);
						item.hurt(elapsedTime);
						break;
					}
				}
			}
			if (item.isInReach(hero.getY())) {
				for (int j = 0; j < flyers.size(); ++j) {
					final Projectile projectile = (Projectile) flyers.elementAt(j);
					if (projectileHits(projectile, item) && !projectile.spent) {
						projectile.spent = true;
						item.hit();
						if (item.isDestroyed()) {
							item.die(elapsedTime);
						} else {
							item.hurt(elapsedTime);
						}
					}
				}
			}
		}
	}

	private void checkSwitch(SceneItem item) {
		if ((lastKey == 2 || lastKey == 53) && !hero.transformed && bodiesTouch(hero, item) && ((SceneItem) findByLinkId(items, item.targetId)).activate(hero, elapsedTime)) {
			hero.pressSwitch(elapsedTime);
		}
	}

	private boolean attackHits(Actor attacker, Actor target) {
		short[] attackBox = attacker.getAttackBox(elapsedTime);
		short[] bodyBox = target.getBodyBox(elapsedTime);
		if (attackBox != null && bodyBox != null) {
			return boxesOverlap(attackBox, bodyBox, attacker, target);
		}
		return false;
	}

	private boolean projectileHits(Projectile projectile, Actor target) {
		short[] box = projectile.getHitBox(elapsedTime);
		short[] bodyBox = target.getBodyBox(elapsedTime);
		if (null != box && null != bodyBox) {
			if (collides(projectile.getX() + mirrorX(box[0], box[2], projectile.getFlip()), projectile.getY() + box[1], box[2], box[3], target.getX() + mirrorX(bodyBox[0], bodyBox[2], target.flip),
					target.getY() + bodyBox[1], bodyBox[2], bodyBox[3])) {
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean bodiesTouch(Actor first, Actor second) {
		short[] box = first.getBodyBox(elapsedTime);
		short[] box2 = second.getBodyBox(elapsedTime);
		if (box != null && box2 != null) {
			return boxesOverlap(box, box2, first, second);
		}
		return false;
	}

	private static boolean boxesOverlap(short[] box, short[] box2, Actor first, Actor second) {
		if (collides(first.getX() + mirrorX(box[0], box[2], first.flip), first.getY() + box[1], box[2], box[3], second.getX() + mirrorX(box2[0], box2[2], second.flip),
				second.getY() + box2[1], box2[2], box2[3])) {
			return true;
		}
		return false;
	}

	public static boolean boxHits(short[] box, short[] box2, int x, int flip, int y, Actor target) {
		if (collides(x + mirrorX(box[0], box[2], flip), y + box[1], box[2], box[3], target.getX() + mirrorX(box2[0], box2[2], target.flip), target.getY() + box2[1],
				box2[2], box2[3])) {
			return true;
		}
		return false;
	}

	private void spawnHitEffect(Hero attacker, Monster monster) {
		short[] box = attacker.getAttackBox(elapsedTime);
		if (2 == attacker.moveDirection) {
			monster.spawnSpark(monster.getX(), attacker.getY() + box[1] + box[3] / 2, true);
		} else {
			monster.spawnSpark(monster.getX(), attacker.getY() + box[1] + box[3] / 2, false);
		}
	}

	private void spawnGrabEffect(Hero attacker, Monster monster) {
		short[] box = attacker.getAttackBox(elapsedTime);
		if (2 == attacker.moveDirection) {
			monster.spawnGrabImpact(monster.getX(), attacker.getY() + box[1] + box[3] / 2, true, false, false, true);
		} else {
			monster.spawnGrabImpact(monster.getX(), attacker.getY() + box[1] + box[3] / 2, false, false, false, true);
		}
	}

	private void startMonsterHit(Monster monster) {
		if (2 == hero.moveDirection) {
			monster.spawnSpark(monster.getX(), monster.getY() - monster.getHeight(elapsedTime) / 2, true);
		} else {
			monster.spawnSpark(monster.getX(), monster.getY() - monster.getHeight(elapsedTime) / 2, false);
		}
	}

	private void spawnBurst(Monster monster) {
		for (int i = 0; i < StatTable.burstOffsets.length; ++i) {
			monster.spawnImpact(monster.getLeft(elapsedTime) + monster.getWidth(elapsedTime) * StatTable.burstOffsets[i][0][0] / StatTable.burstOffsets[i][0][1], monster.getTop(elapsedTime) + monster.getHeight(elapsedTime) * StatTable.burstOffsets[i][1][0] / StatTable.burstOffsets[i][1][1],
					false, false, true);
		}
	}

	private void spawnProjectileEffect(Projectile projectile, Actor target) {
		short[] box = projectile.getHitBox(elapsedTime);
		short[] bodyBox = target.getBodyBox(elapsedTime);
		int y = projectile.getY() + box[1] - box[3] / 2;
		if (y > target.getY()) {
			y = target.getY();
		}
		if (y < target.getY() - bodyBox[3]) {
			y = target.getY() - bodyBox[3];
		}
		if (isTrainingLevel) {
			target.spawnImpact(target.getX() + target.getWidth(elapsedTime) / 2 - 30, y, true, true, false);
		} else if (false == projectile.mirrored) {
			target.spawnImpact(target.getX(), y, true, true, false);
		} else {
			target.spawnImpact(target.getX(), y, false, true, false);
		}
	}

	private void updateFlyers() {
		int i = 0;
		while (i < flyers.size()) {
			final Projectile element = (Projectile) flyers.elementAt(i);
			if (element.isOffScreen(cameraX, viewWidth)) {
				element.reset(StatTable.projectileStats[0], StatTable.projectileStats[1], StatTable.projectileStats[2], hero.image);
				particles.addElement(element);
				flyers.removeElementAt(i);
			} else {
				++i;
			}
		}
		if (fastMode && hero.needsAmmo()) {
			hero.refillAmmo(particles);
		}
	}

	private void clampCamera() {
		// the training level scrolls on its own
		if (scrollX > -(levelWidth - viewWidth)) {
			scrollX -= 6;
			for (int i = 0; i < items.size(); ++i) {
				final Actor actor = (Actor) items.elementAt(i);
				actor.setX(actor.getX() - 6);
			}
		}
		if (cameraY + viewHeight * 17 / 32 < hero.getY()) {
			cameraY += 5;
		}
		if (cameraY + viewHeight * 17 / 32 > hero.getY()) {
			cameraY -= 5;
		}
		if (cameraY < cameraMinY) {
			cameraY = cameraMinY;
		}
		if (cameraY + viewHeight > cameraMinY + levelHeight - TileMap.bottomMargin) {
			cameraY = cameraMinY + levelHeight - viewHeight - TileMap.bottomMargin;
		}
	}

	public static boolean collides(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		if (0 == height1 || 0 == width1 || 0 == height2 || 0 == width2) {
			return false;
		}
		if (y2 + height2 < y1 || y2 > y1 + height1 || x2 + width2 < x1 || x2 > x1 + width1) {
			return false;
		}
		return true;
	}

	private static int mirrorX(int offset, int width, int flip) {
		if (8192 == flip) {
			return -offset - width;
		}
		return offset;
	}

	public static int randomRange(int min, int max) {
		if (max < min) {
			final int swap = min;
			min = max;
			max = swap;
		}
		return min + Math.abs(LevelScene.random.nextInt()) % (max - min + 1);
	}

	private static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setClip(0, 0, 240, 320);
		hudSprites.draw(g, 26, 0, x, y, 0, true);
		hudSprites.draw(g, 27, 0, x + width, y, 0, true);
		hudSprites.draw(g, 29, 0, x, y + height, 0, true);
		hudSprites.draw(g, 28, 0, x + width, y + height, 0, true);
		g.setColor(11116713);
		g.fillRect(x, y, width, 1);
		g.setColor(4932680);
		g.fillRect(x, y + 1, width, 1);
		g.setColor(6379869);
		g.fillRect(x, y + 2, width, 1);
		g.setColor(11116713);
		g.fillRect(x, y, 1, height);
		g.setColor(4932680);
		g.fillRect(x + 1, y, 1, height);
		g.setColor(6379869);
		g.fillRect(x + 2, y, 1, height);
		g.setColor(11116713);
		g.fillRect(x + width, y, 1, height);
		g.setColor(4932680);
		g.fillRect(x + width - 1, y + 1, 1, height);
		g.setColor(6379869);
		g.fillRect(x + width - 2, y + 2, 1, height);
		g.setColor(11116713);
		g.fillRect(x, y + height, width, 1);
		g.setColor(4932680);
		g.fillRect(x, y + height - 1, width, 1);
		g.setColor(6379869);
		g.fillRect(x, y + height - 2, width, 1);
	}

	private void checkTriggerZones() {
		for (int i = 0; i < triggerZones.size(); ++i) {
			final Actor actor = (Actor) triggerZones.elementAt(i);
			if (boxesOverlap(actor.triggerArea, hero.getBodyBox(elapsedTime), actor, hero)) {
				for (int j = 0, length = triggerGroups.length; j < length; ++j) {
					if (triggerGroups[j].targets[0].objectId == actor.getId()) {
						triggerGroups[j].targets[0].objectId = -1;
						activeTrigger = j;
						savedCameraX = cameraX;
						savedCameraY = cameraY;
						return;
					}
				}
			}
		}
	}

	private Actor findObjectById(int n) {
		if (hero.getId() == n) {
			return hero;
		}
		for (int i = 0; i < sprites.size(); ++i) {
			final Monster monster = (Monster) sprites.elementAt(i);
			if (monster.getId() == n) {
				return monster;
			}
		}
		for (int j = 0; j < items.size(); ++j) {
			final SceneItem item = (SceneItem) items.elementAt(j);
			if (item.getId() == n) {
				return item;
			}
		}
		return null;
	}

	private void loadTriggers(DataInputStream dataInputStream) {
		try {
			triggerGroups = new TriggerGroup[dataInputStream.readByte()];
			dataInputStream.readByte();
			activeTrigger = -1;
			if (triggerGroups.length > 0) {
				for (int i = 0; i < triggerGroups.length; ++i) {
					(triggerGroups[i] = new TriggerGroup()).id = dataInputStream.readShort();
					final byte b2 = dataInputStream.readByte();
					if (b2 > 0) {
						triggerGroups[i].targets = new TriggerTarget[b2];
						triggerGroups[i].sprites = new Sprite[b2];
						for (int j = 0; j < b2; ++j) {
							triggerGroups[i].targets[j] = new TriggerTarget();
							triggerGroups[i].targets[j].objectId = dataInputStream.readShort();
							final Actor objectById = findObjectById(triggerGroups[i].targets[j].objectId);
							if (objectById != null) {
								triggerGroups[i].targets[j].objectType = objectById.type;
								triggerGroups[i].sprites[j] = new Sprite(objectById.image);
							} else {
								triggerGroups[i].targets[j].objectType = 0;
							}
							final byte b3 = dataInputStream.readByte();
							if (b3 > 0) {
								triggerGroups[i].targets[j].actions = new TriggerAction[b3];
								for (int k = 0; k < b3; ++k) {
									triggerGroups[i].targets[j].actions[k] = new TriggerAction();
									triggerGroups[i].targets[j].actions[k].setStartTime(dataInputStream.readShort());
									triggerGroups[i].targets[j].actions[k].setCommand(dataInputStream.readByte());
									triggerGroups[i].targets[j].actions[k].setDuration(dataInputStream.readShort());
									triggerGroups[i].targets[j].actions[k].setTargetX(dataInputStream.readShort());
									triggerGroups[i].targets[j].actions[k].setTargetY(dataInputStream.readShort());
									final byte b5 = dataInputStream.readByte();
									triggerGroups[i].targets[j].actions[k].setMirrored(boolValues[b5 & 0x1]);
									triggerGroups[i].targets[j].actions[k].setParam(dataInputStream.readShort());
									triggerGroups[i].targets[j].actions[k].setFrame(dataInputStream.readByte());
									triggerGroups[i].targets[j].actions[k].setLoop(dataInputStream.readByte());
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void randomizeStars() {
		for (int i = 0; i < 10; ++i) {
			starX[i] = i * 20;
			starY[i] = LevelScene.random.nextInt() % 100 * 320 / 100;
			final int randomRange = randomRange(0, 1);
			spriteFrames[i] = randomRange;
		}
	}

	private void drawFeathers(Graphics g) {
		final int n = -20 - Math.abs(LevelScene.random.nextInt()) % 5;
		final int n2 = 15 + Math.abs(LevelScene.random.nextInt()) % 10;
		for (int n3 = 0; n3 < 10; ++n3) {
			LevelScene.featherY[n3] = (LevelScene.featherY[n3] + n2 + 320) % 320;
			LevelScene.featherX[n3] = (LevelScene.featherX[n3] + n + 240) % 240;
			featherSprites.draw(g, LevelScene.spriteFrames[n3], System.currentTimeMillis(), LevelScene.featherX[n3], LevelScene.featherY[n3], 0, true);
		}
	}

	public final void addBoughtMoney() {
		Hero.money += 2000;
	}

	public static void enableFastMode() {
		LevelScene.fastMode = true;
	}

	public final void enableBoost() {
		Hero.boostEnabled = true;
	}

	public final boolean skipStage() {
		return hero.skipStage();
	}

	public final boolean isBonusActive() {
		return Hero.hasBonus();
	}

	public final boolean isSpecialActive() {
		return Hero.hasSpecial();
	}

	public final void enablePowerGauge(boolean showGauge) {
		Hero.powerMode = true;
		hero.power = 100;
		Hero.attackMode = 3;
		if (showGauge) {
			hero.gaugeType = 2;
			hero.attachScene(this);
			setIconFrame(4);
		}
	}

	public final void offerRevive(GameCanvas gameCanvas) {
		if (PurchaseDialog.purchaseWithPrompt(gameCanvas, 5, false)) {
			gameCanvas.dialog = null;
			reviveHero();
		} else {
			gameCanvas.dialog = null;
			state = 7;
		}
	}

	private void reviveHero() {
		if (levelIndex == 2 && triggerResult != 0) {
			rangedBar = true;
		}
		if (levelIndex == 6 && triggerResult != 0) {
			specialBar = true;
		}
		hero.revive();
		Hero.energy = StatTable.energyTable[Hero.transformLevel][0];
		if (isTrainingLevel) {
			hero.setAmmo(hero.getStartAmmo());
			hero.resetTrainingIdle(elapsedTime);
		} else {
			hero.resetIdle(elapsedTime);
		}
		for (int i = 0; i < visibleObjects.size(); ++i) {
			final Actor actor = (Actor) visibleObjects.elementAt(i);
			if (actor.hostile) {
				final Monster monster = (Monster) actor;
				if (monster.type != 11) {
					monster.applyDamage(hero, Hero.transformDamage());
					monster.enterKnockback(elapsedTime);
				} else {
					monster.rest(elapsedTime, hero);
				}
			}
		}
		resetShake();
	}

	private void resetPosition() {
		hero.setX(StatTable.restartX[levelIndex]);
		cameraX = StatTable.restartX[levelIndex];
		moveCamera();
	}

	public final void addCheatMoney() {
		Hero.money += 10000;
	}
}
