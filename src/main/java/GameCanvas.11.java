/*
 * Drives a full-screen game canvas: the title and menu key handling, level loading, and spawning
 * actors from map markers. initLevel clears the per-level arrays and loads sprites chosen by
 * chapter and stage. It then loads the map, builds the player and restores its stats, spawns
 * enemies from charData markers, and finishes by switching to state 8. handleMenu and enterStage
 * set stage, playerCol, playerRow and lapCount before initLevel runs, and initLevel reads them.
 * Key input arrives as static boolean flags; each handler calls clearKeys before acting, so one
 * press is acted on once. requestRepaint forces a synchronous paint between loading steps.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Static; initLevel and loadTitle both clear it.
	 */
	public static boolean dialogOpen;
	public int chapter;
	public int difficulty;
	/**
	 * Static tile coordinates of the player's start. enterStage sets them, and the load path in
	 * handleMenu sets them from saved pixels divided by 16. initLevel may overwrite them with a
	 * marker tile, then passes them to fillScreenTiles.
	 */
	public static int playerCol;
	public static int playerRow;
	public int mapOffsetX;
	/**
	 * True while a loaded save is pending. initLevel then copies the player's stats from
	 * itemCounts2 and clears the flag; otherwise it goes through saveStats and restoreStats.
	 */
	public boolean inputLocked;
	public boolean inGame;
	public boolean busy2;
	public int stage;
	public int menuState;
	public boolean menuReady;
	public int frameCount;
	public int mapCols;
	public int mapRows;
	public int tileWidth;
	public int tileHeight;
	/**
	 * Indexed as charData[col][row], with col below mapCols and row below mapRows; the spawn loops
	 * in initLevel read marker values from it.
	 */
	public byte[][] charData;//地图二维矩阵

	Image[] buttonImages;

	Image splashImage;

	Image[] menuImages;

	Image[] extraImages;

	Image pointImage;

	private static final byte COLUMN_WIDTH = 24;
	private static final byte ROW_GAP = 12;
	private int phase;
	private int startDelay;
	private int counter;

	private TheMIDlet midlet2;

	/**
	 * Key flags shared as static fields; every handler here consumes them through clearKeys before
	 * acting.
	 */
	private static boolean keyRightSoft;
	private static boolean fireHeld;
	private static boolean backPressed;
	private static boolean keyUp;
	private static boolean downPressed;
	private static boolean keyLeft;
	private static boolean keyRight;
	private static boolean anyKeyHeld;

	/**
	 * Next free slot in actors. addActor and addActorAt raise it only when no inactive slot of the
	 * same type can be reused.
	 */
	private int actorCount;
	private Actor player;
	private Actor[] actors;
	private Sprite[] sprites;
	private Effect[] effects;

	private int directionIndex;
	private int cursorPos;
	private int randomDir;

	private Image cachedImage;
	private Image progressImage;
	private Sprite activeEffect;

	private int attack;
	private int cooldown;
	private int attackPower;
	private int defensePower;
	private int stageTicks;
	private int aboutWidth;
	private int scrollLimit;

	private boolean fadeDone;
	private boolean exitRequested;
	private String currentText;

	private int[] inventory;
	private int inventoryCount;
	private boolean inventoryDirty;

	private int menuCursor;

	private Sprite selectedSprite;
	private boolean paused;
	private boolean externalDataLoaded;
	public int caseNum;
	private int activeSkillId;
	private int caseIndex;
	public int[] itemCounts2;

	boolean bossDefeated;
	boolean isGameOver;
	int attackCount;
	int bossPhase;
	private boolean cachedFlag;
	private Image highlightImage;
	/**
	 * layout[chapter][stage] is 0 while the marker spawn for that stage should still run. Chapters
	 * 0 to 2 set it to 1 for some stages, so later entries skip the spawn; chapter 3 never reads
	 * it.
	 */
	private int[][] layout;
	int nextScene;
	private boolean firstLoad;
	/**
	 * Holds the stage being left, written by enterStage before the stage changes; initLevel
	 * compares it to pick a different start tile.
	 */
	private int lapCount;
	private Image[] bossImages2;
	private int dialogIndex;
	private int actorTotal;
	int cameraX;
	int offsetY;
	int scrollX;
	int comboTimer;
	int cameraZoom;
	boolean autoPlay;
	int dataLength;

	private Player musicPlayer;
	boolean isMusicOn;

	/**
	 * Base path per [chapter][stage]; initLevel appends ".sprite" and ".png" to it to load
	 * activeEffect.
	 */
	public static String[][] mapPaths;

	private void initLevel() {
		try {
			externalDataLoaded = false;

			dialogIndex = 0;

			isGameOver = false;
			startDelay = 11;
			menuState = 0;

			menuCursor = 0;

			activeEffect = null;

			cameraZoom = 0;
			scrollX = 0;
			comboTimer = 0;
			this.autoPlay = false;

			// Empties every actor, sprite and effect slot so nothing from the previous stage is
			// drawn or reused as a spawn template.
			for (int idx = 0; idx < actors.length; idx++) {
				actors[idx] = null;
			}
			for (int idx = 0; idx < sprites.length; idx++) {
				sprites[idx] = null;
			}
			cachedFlag = false;
			for (int idx = 0; idx < effects.length; idx++) {
				effects[idx] = null;
			}
			cachedFlag = false;

			requestRepaint(); 

			pointImage = loadImage("/ui/point.png");

			if (chapter == 0) {
				// A sprite's slot number matches the actor type that uses it, because addActor
				// builds each actor from sprites[type]. Slot 0 belongs to the player.
				sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
				if (this.stage == 1 || this.stage == 2 || this.stage == 3 || this.stage == 4 || this.stage == 5 || this.stage == 6 ||
						this.stage == 8 || this.stage == 11 || this.stage == 12 || this.stage == 13 || this.stage == 14) {
					sprites[3] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
				}		
				if (this.stage == 14) {
					sprites[5] = new Sprite("/spr/tufeitou.sprite", "/spr/tufeitou.png");
				}
				sprites[28] = new Sprite("/spr/rhit.sprite", "/spr/rhit.png");
				// Slot 29 is a second hit sprite that shares slot 28's image path.
				sprites[29] = new Sprite("/spr/rhit.sprite", sprites[28].imagePath);
				sprites[31] = new Sprite("/spr/shand.sprite", "/spr/shand.png");
			}
			if (chapter == 1) {
				sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
				sprites[28] = new Sprite("/spr/rhit.sprite", "/spr/rhit.png");
				sprites[29] = new Sprite("/spr/rhit.sprite", sprites[28].imagePath);
				sprites[31] = new Sprite("/spr/shand.sprite", "/spr/shand.png");
				if (stage < 8) sprites[8] = new Sprite("/spr/e1.sprite", "/spr/e1.png");
				if (stage > 0 && stage < 8) {
					sprites[9] = new Sprite("/spr/g1.sprite", "/spr/g1.png");
					sprites[17] = new Sprite("/spr/arrow.sprite", "/spr/arrow.png");
				}
				if (stage == 7) sprites[5] = new Sprite("/spr/boss1.sprite", "/spr/boss1.png");
			}
			
			if (chapter == 2) {
				sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
				sprites[28] = new Sprite("/spr/rhit.sprite", "/spr/rhit.png");
				sprites[29] = new Sprite("/spr/rhit.sprite", sprites[28].imagePath);
				sprites[31] = new Sprite("/spr/shand.sprite", "/spr/shand.png");
				if (stage == 6) {
					sprites[20] = new Sprite("/spr/box2.sprite", "/spr/box2.png");
				}
				// In chapter 2, phase 7 loads only the boss sprite at stage 5; the conditions
				// below drop the ordinary enemy sprites in that phase.
				if (stage == 5 && phase == 7) {
					sprites[5] = new Sprite("/spr/boss2.sprite", "/spr/boss2.png");
				}
				if (phase != 7 && stage != 0 && stage != 6 && stage != 4 && stage != 5)
					 {
					sprites[13] = new Sprite("/spr/dunpai.sprite", "/spr/dunpai.png");
				}
				if ((stage == 6 || stage== 4 ||stage== 5) && phase != 7){
					sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
				}
				if (stage == 0 && phase != 7 ){
					sprites[9] = new Sprite("/spr/g1.sprite", "/spr/g1.png");
					sprites[17] = new Sprite("/spr/arrow.sprite", "/spr/arrow.png");
				}
			}
			if (chapter == 3){
				sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
				sprites[28] = new Sprite("/spr/rhit.sprite", "/spr/rhit.png");
				sprites[29] = new Sprite("/spr/rhit.sprite", sprites[28].imagePath);
				sprites[31] = new Sprite("/spr/shand.sprite", "/spr/shand.png");
				if (stage == 4){
				sprites[5] = new Sprite("/spr/boss4.sprite", "/spr/boss4.png");
				sprites[27] = new Sprite("/spr/leidg.sprite", "/spr/leidg.png");
				}
				if (stage == 0){
					sprites[8] = new Sprite("/spr/e1.sprite", "/spr/e1.png");
				}
				if (stage == 1){
					sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
				
				}
                if (stage == 2 || stage == 4){
					sprites[13] = new Sprite("/spr/dunpai.sprite", "/spr/dunpai.png");
				}
				if (stage == 3){
					sprites[9] = new Sprite("/spr/g1.sprite", "/spr/g1.png");
					sprites[17] = new Sprite("/spr/arrow.sprite", "/spr/arrow.png");
				}
			}

			requestRepaint();

			highlightImage = null;
			// Chapter 0 maps stages to name images through this table, and stages absent from it
			// leave highlightImage null. Other chapters build the path directly, e.g. chapter 2,
			// stage 3 gives "/ui/name2_3.png".
			if (chapter == 0) {
				switch (this.stage) {
				case 0:
				case 1: if (highlightImage == null) highlightImage = loadImage("/ui/name0_0.png"); break;
				case 2:
				case 16: if (highlightImage == null) highlightImage = loadImage("/ui/name0_1.png"); break;
				case 3:
				case 8: if (highlightImage == null) highlightImage = loadImage("/ui/name0_2.png"); break;
				case 4: if (highlightImage == null) highlightImage = loadImage("/ui/name0_3.png"); break;
				case 5: if (highlightImage == null) highlightImage = loadImage("/ui/name0_10.png"); break;
				case 6: if (highlightImage == null) highlightImage = loadImage("/ui/name0_11.png"); break;
				case 7: if (highlightImage == null) highlightImage = loadImage("/ui/name0_4.png"); break;
				case 11: if (highlightImage == null) highlightImage = loadImage("/ui/name0_5.png"); break;
				case 12: if (highlightImage == null) highlightImage = loadImage("/ui/name0_8.png"); break;
				case 13: if (highlightImage == null) highlightImage = loadImage("/ui/name0_9.png"); break;
				case 14: if (highlightImage == null) highlightImage = loadImage("/ui/name0_6.png"); break;
				case 15: if (highlightImage == null) highlightImage = loadImage("/ui/name0_7.png"); break;
				}
			} else {
				if (highlightImage == null) highlightImage = loadImage("/ui/name" + chapter + "_" + this.stage + ".png");
			}
			 
			requestRepaint();

			// The arrays are new here, so each null check below is true and every image is
			// reloaded.
			extraImages = new Image[22];
			if(extraImages[2] == null) extraImages[2] = loadImage("/ui/shuxing1.png");
			if(extraImages[1] == null) extraImages[1] = loadImage("/ui/shuzi.png");
			if(extraImages[21] == null) extraImages[21] = loadImage("/ui/font.png");

			firstLoad = true;
			buttonImages = new Image[30];
			if(buttonImages[0] == null) buttonImages[0] = loadImage("/ui/okb.png");
			if(buttonImages[1] == null) buttonImages[1] = loadImage("/ui/okb1.png");

			if(buttonImages[2] == null) buttonImages[2] = loadImage("/ui/weapon27.png");	

			// activeEffect was nulled at the top of the method, so this always loads the stage's
			// own pair of files.
			if(activeEffect == null) activeEffect = new Sprite(mapPaths[chapter][this.stage] + ".sprite", mapPaths[chapter][this.stage] + ".png");	

			requestRepaint();
			// The map must be loaded before the spawn loops, which read charData, mapCols and
			// mapRows.
			loadMap("/map/Map" + chapter + "_" + this.stage + ".map");
			player = new Actor(0, sprites[0]);
			player.team = 3;
			requestRepaint();

			if (!inputLocked) {
				if(inGame == true) {
				saveStats();
				inGame = false; 
				}
				restoreStats();
			} else {
				// itemCounts2 holds the saved pixel position in entries 0 and 1, which handleMenu
				// reads, and the stats in entries 2 to 13.
				player.hp = itemCounts2[2];
				attackCount = itemCounts2[3];
				bossPhase = itemCounts2[4];
				player.damage = itemCounts2[5];
				player.range = itemCounts2[6];
				player.level = itemCounts2[7];
				phase = itemCounts2[8];
				player.armor = itemCounts2[9];
				player.mode = itemCounts2[10];
				player.maxHp = itemCounts2[11];
				player.speed = itemCounts2[12];
				player.energy = itemCounts2[13];		

				inputLocked = false;

			}

			// The player takes the next slot after the arrays were emptied.
			actors[actorCount++] = player;

			if (firstLoad) {
				directionIndex = 0;
				// Math.abs can return a negative value for Integer.MIN_VALUE, but that value
				// divides evenly by 4, so randomDir always ends in 0..3. For example, a seed of -7
				// gives 7 % 4 = 3.
				int seed = new Random().nextInt();
				randomDir = Math.abs(seed) % 4;
				cursorPos = randomDir;
			}

			firstLoad = false;

			cachedImage = null;
			progressImage = null;

			// When entering from stage 15 in chapter 0, or from stage 8 in chapter 1, the start
			// tile becomes the last tile with value 34 in a column-by-column scan.
			if (chapter == 0) {
				if (lapCount == 15) {
					for (int col = 0; col < mapCols; col++) {
						for (int row = 0; row < mapRows; row++) {
							if (charData[col][row] == 34) {
									playerCol = col;
									playerRow = row;
							}
						}
					}
				}
			}
			if (chapter == 1) {
				if (lapCount == 8) {
					for (int col = 0; col < mapCols; col++) {
						for (int row = 0; row < mapRows; row++) {
							if (charData[col][row] == 34) {
									playerCol = col;
									playerRow = row;
							}
						}
					}
				}
			}
			// spawn actors from map markers, skipping tiles in the player's column or row
			if (chapter == 0) {
				if (phase == 2) {

				}				
				// Markers are spawned only while this stage's layout entry is 0.
				if (layout[chapter][this.stage] == 0)
				{				
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									// player.x / 16 turns the player's pixels into a tile. With
									// the player at (32,48), i.e. tile (2,3), markers at (2,7) and
									// (5,3) are skipped because they share a column or a row.
									if (charData[col][row] == 83 && col != player.x / 16&& row != player.y / 16) {
											addActor(3, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 67 && this.stage != 1 && col != player.x / 16&& row != player.y / 16) {
											addActor(3, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 51 && col != player.x / 16&& row != player.y / 16) {
											addActor(3, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 90 && col != player.x / 16&& row != player.y / 16) {
									    addActor(5, Actor.BEHAVIOR_SOLID, col, row);
									}
								}
							}
				// Chapter 0, stage 1, phase 1 also places two type-15 actors at fixed tiles.
				if (this.stage ==1 && phase == 1){
				addActor(15, Actor.BEHAVIOR_NORMAL, 16, 15);
				addActor(15, Actor.BEHAVIOR_NORMAL, 13, 16);
				layout[chapter][this.stage] = 1;
				}
                if (this.stage ==11 && phase ==2 ){
				layout[chapter][this.stage] = 1;
				}	
				
				if(this.stage == 2 || this.stage == 13){
				layout[chapter][this.stage] = 1;
				}

				}
			}
				if (chapter == 1) {
				if (this.stage == 4) {

				}				
				if (layout[chapter][this.stage] == 0)
				{				
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									if (charData[col][row] == 83 && col != player.x / 16&& row != player.y / 16) {
											addActor(3, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 51 && col != player.x / 16&& row != player.y / 16) {
											addActor(6, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 2 && col != player.x / 16&& row != player.y / 16) {
											addActor(8, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 3 && col != player.x / 16&& row != player.y / 16) {
											addActor(9, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 90 && col != player.x / 16&& row != player.y / 16) {
									    addActor(5, Actor.BEHAVIOR_SOLID, col, row);
									}
								}
								
							}
							if (this.stage ==0||this.stage ==1||this.stage ==6 ){
				layout[chapter][this.stage] = 1;
				}
				}
			}
				if (chapter == 2){
				if (this.stage == 6) {
				// This box is added on every entry to chapter 2, stage 6, whatever the layout
				// entry holds, at pixel position (448,240).
				addActorAt(20, 0, 448, 240);
				}
				if (layout[chapter][this.stage] == 0)
				{				
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									if (charData[col][row] == 83 && phase != 7 && col != player.x / 16&& row != player.y / 16) {
											addActor(3, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 51 && phase != 7 && col != player.x / 16&& row != player.y / 16) {
											addActor(6, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 2 && phase != 7 && col != player.x / 16&& row != player.y / 16) {
											addActor(8, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 3 && phase != 7 && col != player.x / 16&& row != player.y / 16) {
											addActor(9, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 4 && phase != 7 && col != player.x / 16&& row != player.y / 16) {
											addActor(13, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 5 && phase != 7 && col != player.x / 16&& row != player.y / 16) {
											addActor(12, Actor.BEHAVIOR_NORMAL, col, row);
									}
									// In phase 7 only value-89 markers spawn, as solid type-5
									// actors; every other marker needs phase != 7.
									if (charData[col][row] == 89 && phase == 7 && col != player.x / 16&& row != player.y / 16) {
									    addActor(5, Actor.BEHAVIOR_SOLID, col, row);
									}
								}
							}
							if (this.stage ==2 ){
				layout[chapter][this.stage] = 1;
				}
				}
			}
				if (chapter == 3){
							// Chapter 3 has no layout check, so its markers spawn on every entry.
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									if (charData[col][row] == 83 && col != player.x / 16&& row != player.y / 16) {
											addActor(3, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 2 && col != player.x / 16&& row != player.y / 16) {
											addActor(8, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 3 && col != player.x / 16&& row != player.y / 16) {
											addActor(9, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 4 && col != player.x / 16&& row != player.y / 16) {
											addActor(13, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 5 && col != player.x / 16&& row != player.y / 16) {
											addActor(12, Actor.BEHAVIOR_NORMAL, col, row);
									}
									if (charData[col][row] == 90 && col != player.x / 16&& row != player.y / 16) {
									    addActor(5, Actor.BEHAVIOR_SOLID, col, row);
									}
								}
							} 
			}

			requestRepaint();

			// bossDefeated becomes true if any active actor has one of the listed types; nothing
			// in this method sets it back to false.
			for (int idx = 0; idx < actorCount; idx++) {
				if (actors[idx].active) {
					if (actors[idx].type == 3 || actors[idx].type == 6 || actors[idx].type == 8 || actors[idx].type == 9 || 
							actors[idx].type == 5 || actors[idx].type == 7 || actors[idx].type == 12 || actors[idx].type == 13 || actors[idx].type == 15)
					bossDefeated = true;
				}
			}

			fillScreenTiles(playerCol, playerRow);
			player.setBehavior(0); 
			player.setState(0); 
			requestRepaint();

			// Snapshot of the slot count after spawning.
			actorTotal = actorCount;
			this.dialogOpen = false;
			busy2 = false;
			// The last step switches to state 8. An exception at any earlier step is only printed,
			// and this switch is skipped.
			changeState(8);

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Up lowers nextScene to no less than 0. Down raises it only while caseIndex >= aboutWidth and
	 * nextScene < caseIndex - aboutWidth + 2. With caseIndex 10 and aboutWidth 6, for example,
	 * nextScene stops at 6. Fire or the right soft key returns to state 1.
	 */
	private void handleNavigation() {
		if(keyUp) {
			clearKeys();
			if (nextScene > 0) {

				nextScene--;
			}
		}
		if(downPressed) {
			clearKeys();
			if (caseIndex >= aboutWidth && nextScene < caseIndex - aboutWidth + 2) {
				nextScene++;
			}
		}
		if(fireHeld || keyRightSoft) {
			clearKeys();
			changeState(1);
		}
	}

	/**
	 * Same as handleNavigation, but the down limit is computed from scrollLimit instead of
	 * aboutWidth.
	 */
	private void handleNavigationAlt() { 
		if(keyUp) {
			clearKeys();
			if (nextScene > 0) {

				nextScene--;
			}
		}
		if(downPressed) {
			clearKeys();
			if (caseIndex >= scrollLimit && nextScene < caseIndex - scrollLimit + 2) {
				nextScene++;
			}
		}
		if(fireHeld || keyRightSoft) {
			clearKeys();
			changeState(1);
		}
	}

	/**
	 * lapCount must copy the old stage before this.stage is overwritten, because initLevel uses it
	 * to choose the entry tile.
	 */
	private void enterStage(int stage, int newCol, int newRow) {
		lapCount = this.stage;
		changeState(7); 
		this.stage = stage;
		playerCol = newCol;
		playerRow = newRow;
		stageTicks = 0;
	}

	/**
	 * Before menuReady, any key sets exitRequested if fadeDone is false; otherwise it resets the
	 * inventory, releases two menu images and marks the menu ready. Once ready, left and right
	 * move menuCursor around 0..5. Back or the right soft key acts on menuState, which is not
	 * changed by the cursor keys here.
	 */
	private void handleMenu() {
		if(!menuReady) {
			if(anyKeyHeld) {
				clearKeys();
				if(!fadeDone) {
					exitRequested = true;
				} else {
					inventory = null;
					inventory = new int[30]; 
					inventoryCount = 0;
					inventoryDirty = false;
					menuReady = true;
					menuImages[12] = null;
					menuImages[7] = null;
					menuState = 0;
					menuCursor = 0;
					currentText = "";
				}
			}
		} else {
			if(keyLeft) {
				clearKeys();
				skipFrame();
				menuCursor--;
				// Wraps around: stepping left from 0 goes to 5, and stepping right from 5 goes
				// back to 0.
				if(menuCursor < 0) menuCursor = 5;
			}
			if(keyRight) {
				clearKeys();
				skipFrame();
				menuCursor++;
				if(menuCursor > 5) menuCursor = 0;
			}
			if(fireHeld) clearKeys();

			if(backPressed || keyRightSoft) {
				clearKeys();
				switch (menuState) {
				case 0:
					// A new game starts from fixed values: attackCount 5, bossPhase 5, and phase
					// and power counters at 0.
					changeState(46);
					attackCount = 5;
					bossPhase = 5;
					phase = 0;
					attack = 0;
					cooldown = 0;
					attackPower = 0;
					defensePower = 0;
					paused = false;
					selectedSprite = null;
					break;
				case 1:
					// The load branch runs only when isMusicOn is true after hasSaveRecord;
					// otherwise it falls back to the same setup as a new game.
					hasSaveRecord();
					if(isMusicOn) {
						paused = false;
						selectedSprite = null;
						caseNum = 0;
						inputLocked = true;
						loadGame();
						// Saved pixel coordinates become tiles by dividing by 16, e.g. 200 gives
						// tile 12.
						playerCol = this.itemCounts2[0] / 16;  
						playerRow = this.itemCounts2[1] / 16;
						// Difficulty 1 to 3 selects tracks 2 to 4; any other value leaves the
						// music unchanged.
						if(difficulty == 1) {
							setMusicTrack(2);
						}
						if(difficulty == 2) {
							setMusicTrack(3);
						}
						if(difficulty == 3) {
							setMusicTrack(4);
						}

						changeState(7);
					} else {
						changeState(46);
						attackCount = 5;
						bossPhase = 5;
						phase = 0;
						attack = 0;
						cooldown = 0;
						attackPower = 0;
						defensePower = 0;
						paused = false;
						selectedSprite = null;
					}
					break;
				case 2:
					changeState(3);
					break;
				case 3:
					changeState(4);
					break;
				case 4:
					changeState(45);
					break;
				case 5:
					try {

							// The player is stopped, rewound and closed before the app is
							// destroyed; any exception in this sequence is ignored.
							if (this.musicPlayer != null) {
								musicPlayer.stop();
								musicPlayer.setMediaTime(0);
								musicPlayer.close();
								musicPlayer = null;
							}
							midlet2.destroyApp(false);

					} catch(Exception e1) {

					}
					break;
				}
			}
	   }
}

	/**
	 * repaint followed by serviceRepaints waits until the paint has run, and the return value is
	 * the new frameCount.
	 */
	public int requestRepaint() {
		frameCount++;
		repaint();
		serviceRepaints();
		return frameCount;
	}

	private void loadTitle() {
		dialogOpen = false;

		phase = 0;
		attack = 0;
		cooldown = 0;
		attackPower = 0;
		defensePower = 0;
		requestRepaint();

		// The logo image is loaded only while fadeDone is false.
		menuImages = new Image[15]; 
		if(!fadeDone) {
			this.bossImages2 = new Image[15]; 
			if(this.bossImages2[7] == null) this.bossImages2[7] = loadImage("/other/logo2.png");
		}
		requestRepaint();

		changeState(2);
	}

	private void skipFrame() {
	}

	private void updateSplash() {
		// counter is advanced elsewhere: at 20 this loads the splash image, and above 40 it moves
		// to state 9.
		if(counter == 20) splashImage = loadImage("/l1.png");
		if(counter > 40) changeState(9);
	}

	public void collectGarbage() {
		System.gc();
	}

	public void addActor(int type, int behavior, int tileX, int tileY) {
		
		boolean foundSpot = false;
		// Tile coordinates become pixels, e.g. tile (3,5) with 16×16 tiles gives (48,80).
		int actorX = tileX * tileWidth;
		int actorY = tileY * tileHeight;
		int rareRoll = randomRange(0, 2);
 
		Actor actor = new Actor(type, sprites[type]);
		actor.x = actorX;
		actor.y = actorY;
		actor.setBehavior(behavior);

		// dialogIndex counts every spawned actor of these types.
		if (type == 3 || type == 6 || type == 8 || type == 9 || type == 5 || 
				type == 7 || type == 12 || type == 13 || type == 15)
			dialogIndex++;
		
		// These types get delay 500 only when rareRoll equals 1; type 6 qualifies only after stage
		// 1.
		if ((type == 12 || type == 13 || (type == 6 && this.stage > 1)) && rareRoll == 1) {
			actor.delay = 500;
		}
		if (chapter == 1) {
			if (type == 5) {
				actor.lifetime = 80;
			}
		}
		if (chapter == 2) {
			if (type == 5) {
				actor.lifetime = 32;
				actor.variant = 1;
			}
		}
		
		if (type == 5) {
			// Integer division halves the base stats before scaling. For example, difficulty 2
			// with a base damage of 60 gives 100 + 2 * 30 = 160. hp and maxHp end up equal.
			actor.damage = 100  + difficulty*(actor.damage/2);
			actor.range = 40 + difficulty*(actor.range/2);
			actor.hp = actor.maxHp = 8000 + difficulty*(actor.maxHp/2);
		} else {
			// Every other type gains 50 range for each difficulty level.
			actor.range += difficulty*50;
		}
		
		if (this.stage == 11 && phase == 1 && chapter == 0){
            actor.range = 300; 
		}
		actor.active = true;
		actor.hidden = false;

		// reuse the slot of an inactive actor of the same type if there is one
		for(int k = 0; k < actorCount; k++) {
			// Replaces the first inactive actor of the same type, so actorCount stays the same;
			// the new actor's index is still set to actorCount.
			if(actors[k] != null && actors[k].type == type && !actors[k].active) {
				actors[k] = actor;
				actors[k].index = actorCount;
				foundSpot = true;
				break;
			}
		}
		if (!foundSpot) {
			actor.index = actorCount;
			actors[actorCount++] = actor;
		}
	}
		
	/**
	 * Like addActor, but with pixel coordinates, no difficulty scaling, no dialogIndex counting
	 * and no per-chapter lifetime.
	 */
	public void addActorAt(int type, int behavior, int pixelX, int pixelY) {
		boolean foundSpot = false;
		Actor actor = new Actor(type, sprites[type]);
		actor.x = pixelX;
		actor.y = pixelY;
		actor.setBehavior(behavior);
		actor.active = true;
		actor.hidden = false;

		for(int k = 0; k < actorCount; k++) {
			if(actors[k] != null && actors[k].type == type && !actors[k].active) {
				actors[k] = actor;
				actors[k].index = actorCount;
				foundSpot = true;
				break;
			}
		}
		if (!foundSpot) {
			actor.index = actorCount;
			actors[actorCount++] = actor;
		}
	}

}
