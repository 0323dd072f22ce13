/*
 * A full-screen game canvas driven as a state machine: the state id lives in attackTimer,
 * changeState sets it and frees or resets per-state resources, and enterState runs the matching
 * per-frame handler. The drawing helpers share lazily loaded image arrays (screenImages,
 * menuImages, effectImages, dialogImages) on a fixed 176x208 screen, so a draw call expects the
 * arrays it reads to be already allocated. Key presses arrive through onKeyPressed, which sets
 * static one-shot flags that the handlers read and clearKeys resets. Dialogue paging, the
 * battle-result wipe and the scrolling summary advance by one step per painted frame, using
 * counters kept in fields.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Runnable loop and paint code read and update the fields below, so every state, counter and
 * image slot here is shared between key handling, state changes and drawing.
 */
public class GameCanvas extends FullCanvas implements Runnable {
  String[] helpLines;
  String[] aboutText;
  public int chapter;
  public int levelIndex;
  public int selectedIndex;
  public boolean flagSaved;
  public boolean hasSaved;
  public int stage;
  public int frameCount;
  public int textIndex;
  public String[] dialogLines;
  Image[] buttonImages;
  Image splashImage;
  Image[] screenImages;
  Image[] extraImages;
  Image statusImage;
  Image[] effectImages;
  Image[] menuImages;
  Image[] dialogImages;
  Image backImage2;
  public static Font font;
  /**
   * In state 27 with chapter 0, a value of 1 starts the scroll at -160 and a value of 2 starts it
   * at -50.
   */
  private int phase;
  /**
   * Current state id: written only by changeState and read by enterState and releaseDialogImages
   * to choose their branch.
   */
  private int attackTimer;
  /**
   * Sub-step of a state; 11 marks a finished dialogue or battle, and in state 8 it lets
   * releaseDialogImages drop the dialog images.
   */
  private int cooldown;
  /**
   * Frame counter reset on every state change; advanceDialogue and endBattleAt act when it equals
   * the target they are given.
   */
  private int frameCounter2;
  /**
   * One-shot input flags set by onKeyPressed; handlers call clearKeys after acting on them, so a
   * single press acts only once.
   */
  private static boolean keyRightSoft;
  private static boolean keyLeftSoft;
  private static boolean backPressed;
  private static boolean keyUp;
  private static boolean downPressed;
  private static boolean keyLeft;
  private static boolean keyRight;
  private static boolean initialized;
  private static boolean bonusPressed;
  private static boolean introOn;
  private static boolean fivePressed;
  private static boolean actionHeld;
  private int actorCount;
  private int effectCount;
  private Actor player;
  private int scrollX2;
  private boolean hasPendingShot;
  private Image progressImage;
  private Image introImage;
  /**
   * Cursor of a two-item choice in onKeyPressed: up sets it to 0 and down sets it to 1.
   */
  private int bossHp;
  private Image coinImage;
  private Image panelImage;
  private int attack;
  private int attackPower;
  private Image statusBackImage;
  private int boxOffsetX;
  private int boxOffsetY;
  private String currentText;
  private int charIndex;
  private int[] inventory;
  private int inventoryCount;
  private boolean startPending;
  private boolean paused;
  private String[] dialogFile;
  public int caseIndex;
  private int fadeStep;
  private int animFrame;
  boolean gameOver;
  private boolean gameCleared;
  /**
   * Step of the guided key sequence; in busy mode each value accepts exactly one key.
   */
  private int cutsceneStep;
  /**
   * Even values wait for the key of the current step, and a correct press moves them to the next
   * odd value.
   */
  private int menuStep;
  private boolean closing;
  private boolean busy;
  private Image cachedCard;
  private int cameraX;
  private int[][] valueTable;
  private boolean animating;
  private int auxCounter;
  int attackCount;
  int bossPhase;
  int nextScene;
  private boolean firstLoad;
  private Image[] bossImages2;
  int primaryCounter;
  int secondaryCounter;
  boolean switchFlag;
  public int scrollX;
  public int cameraY;
  public int aboutTab;
  int stepCounter;
  private int[][] chapterTable;
  private String[] bossNames;
  private String[] titleTexts;
  private String[] labelTexts;

  /**
   * Allocates a fresh 17-slot array each call, so any slot loaded earlier, such as [3], is dropped
   * and has to be reloaded by the code that draws it.
   */
  private void loadMenuImages() {
    effectImages = new Image[17];
    if (effectImages[1] == null) {
      effectImages[1] = loadImage("/menu/shuzi.png");
    }
    if (effectImages[4] == null) {
      effectImages[4] = loadImage("/menu/xiaojiao.png");
    }
    if (effectImages[7] == null) {
      effectImages[7] = loadImage("/menu/dengji.png");
    }
    if (effectImages[(byte) 14] == null) {
      effectImages[(byte) 14] = loadImage("/menu/daoshuzi.png");
    }
  }

  private void releaseStatusImages() {
    effectImages = null;
    statusImage = null;
    statusBackImage = null;
  }

  /**
   * Stores the new state, forces a synchronous repaint, and zeroes both frame counters before any
   * per-state setup, so the first frame of the new state always starts from 0.
   */
  private void changeState(int newState) {
    this.attackTimer = newState;
    repaint();
    serviceRepaints();
    frameCounter2 = 0;
    frameCount = 0;
    switch (newState) {
      case (byte) 0:

        splashImage = loadImage("/l0.png");
        break;

      // Going to the title resets the camera and scroll, drops the actor and effect lists along
      // with the player, and frees the large images before collecting garbage.
      case (byte) 1:
        repaint();
        serviceRepaints();
        helpLines = null;
        scrollX = 0;
        requestRepaint();
        cameraY = aboutTab;

        scrollX2 = 0;
        frameCount = 0;

        actorCount = 0;
        effectCount = 0;
        player = null;
        releaseImages();
        collectGarbage();
        break;

      case (byte) 2:

        helpLines = null;
        aboutText = null;
        break;

      case (byte) 3:

        nextScene = 0;
        break;

      case (byte) 4:
        nextScene = 0;
        break;

      case (byte) 5:
        helpLines = null;
        scrollX2 = 0;
        frameCount = 0;

        requestRepaint();
        player = null;
        actorCount = 0;
        effectCount = 0;
        releaseImages();
        collectGarbage();
        repaint();
        serviceRepaints();
        break;

      case (byte) 6:

        progressImage = null;
        introImage = null;

        cooldown = 0;
        caseIndex = 0;
        break;

      case (byte) 7:
        firstLoad = true;
        helpLines = null;
        requestRepaint();
        scrollX2 = 0;
        frameCount = 0;
        player = null;
        actorCount = 0;
        effectCount = 0;

        releaseImages();
        collectGarbage();

        repaint();
        serviceRepaints();
        break;
      case (byte) 8:

        // Entering state 8 always begins in phase 11.
        setPhase((byte) 11);
        break;
      case (byte) 9:
        frameCount = 0;
        splashImage = null;
        screenImages = null;
        bossImages2 = null;
        break;
      case (byte) 27:

        helpLines = null;
        scrollX2 = 0;
        requestRepaint();
        frameCount = 0;

        player = null;
        actorCount = 0;
        effectCount = 0;
        releaseImages();
        // Only chapter 0 re-enters at a preset scroll: 1 gives -160, 2 gives -50, and an attack
        // value of 3 is moved on to 4.
        if (chapter == 0) {
          if (phase == 1)
            scrollX = -160;
          if (attack == 3) {
            attack = 4;
          }
          if (phase == 2) {
            scrollX = -50;
          }
        }
        collectGarbage();

        repaint();
        serviceRepaints();
        break;

      case (byte) 45:

        // Snapshots the current flag so that handlePendingActions can put it back if the choice is
        // abandoned.
        hasPendingShot = flagSaved;
        break;

      case (byte) 46:
        helpLines = null;

        cooldown = 0;
        scrollX2 = 0;
        requestRepaint();
        frameCount = 0;
        player = null;
        actorCount = 0;
        effectCount = 0;
        releaseImages();
        collectGarbage();

        repaint();
        serviceRepaints();
        break;

      case (byte) 47:
        cooldown = 0;
        caseIndex = 0;
        break;
      default:
        break;
    }
  }

  public void releaseImages() {
    menuImages = null;
    screenImages = null;
    bossImages2 = null;
    requestRepaint();
    backImage2 = null;
    buttonImages = null;
    extraImages = null;
    requestRepaint();
  }

  /**
   * Called once per frame: it first gives releaseDialogImages a chance to free memory, then hands
   * control to the handler for the current state. States 5 and 27 share loadStage.
   */
  private void enterState() {

    releaseDialogImages();
    switch (attackTimer) {
      case (byte) 0:

        updateSplash();
        break;

      case (byte) 1:

        loadTitle();
        break;

      case (byte) 2:

        handleMenu();
        break;

      case (byte) 3:

        handleNavigationAlt();
        break;

      case (byte) 4:

        handleNavigation();
        break;

      case (byte) 5:

        loadStage();
        break;

      case (byte) 6:

        updateScene();
        break;

      case (byte) 7:

        initLevel();
        break;

      case (byte) 8:

        updateState();
        break;
      case (byte) 9:
        checkPending();
        break;
      case (byte) 27:

        loadStage();
        break;

      case (byte) 45:

        handlePendingActions();
        break;

      case (byte) 46:

        loadLoadingScreen();
        break;
      case (byte) 47:
        startNewGame();
        break;

      default:
        break;
    }
  }

  /**
   * Waits in state 47 until startPending or introOn is set, then resets to stage 0, level 0 and
   * the first entry of chapterTable row 0, clears the 30-slot inventory and moves to state 5.
   */
  private void startNewGame() {
    if (startPending) {
      charIndex = 0;
      startPending = false;
      clearKeys();
      stage = 0;
      levelIndex = 0;
      chapter = chapterTable[0][levelIndex];
      changeState(5);
      setMusicTrack(1);
      inventory = null;
      inventory = new int[30];
      inventoryCount = 0;
      currentText = "";
    }
    if (introOn) {
      charIndex = 0;
      startPending = false;
      clearKeys();
      stage = 0;
      levelIndex = 0;
      chapter = chapterTable[0][levelIndex];
      changeState(5);
      setMusicTrack(1);
      inventory = null;
      inventory = new int[30];
      inventoryCount = 0;
      currentText = "";
    }
  }

  /**
   * Loads the corner tile and the loading picture that drawSplash ids 2 and 4 read from
   * menuImages[0] and [1], then moves straight to state 47.
   */
  private void loadLoadingScreen() {
    requestRepaint();
    menuImages = new Image[3];
    requestRepaint();
    menuImages[0] = loadImage("/menu/xiaojiao.png");
    menuImages[1] = loadImage("/other/loding.png");
    changeState(47);
  }

  /**
   * Runs in state 45: right and left set flagSaved to true or false. The left soft key returns to
   * state 1 after restoring the snapshot taken on entry, which discards the change, while the
   * right soft key returns to state 1 keeping it.
   */
  private void handlePendingActions() {
    if (keyLeftSoft) {
      clearKeys();
      changeState(1);
      flagSaved = hasPendingShot;

    }
    if (keyRightSoft) {
      clearKeys();
      changeState(1);

    }
    if (keyRight) {
      clearKeys();
      flagSaved = true;

    }
    if (keyLeft) {
      clearKeys();
      flagSaved = false;
    }
  }

  /**
   * Frees memory only in state 8 at cooldown 11, when a dialogue has ended; drawDialogBox reloads
   * the box image on its next call because the array is null.
   */
  public void releaseDialogImages() {
    switch (attackTimer) {
      case 8:
        switch (cooldown) {
          case 11:
            if (dialogImages != null) {
              dialogFile = null;
              dialogImages = null;
            }
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  /**
   * Ends a scripted battle exactly on frame i; any other frame does nothing, so the caller has to
   * pass a frame number that frameCounter2 will actually reach.
   */
  private void endBattleAt(int i) {
    if (frameCounter2 == i) {
      hasSaved = false;
      player.moving = false;
      clearState();
      cooldown = 11;
    }
  }

  /**
   * Pages through dialogLines two lines at a time, advancing either on the back flag or when
   * frameCounter2 reaches i. For 5 lines textIndex goes 0, 2, 4, and at 4 the test 5 >= 4 marks
   * the last page, so the next advance closes the dialogue.
   */
  private void advanceDialogue(int i) {
    int k = i;
    // True on the last page, which holds one line or two; closing moves caseIndex to the next case
    // and sets cooldown to 11.
    if (textIndex + 1 >= dialogLines.length - 1) {
      if (backPressed) {
        clearKeys();
        frameCounter2 = 0;
        textIndex = 0;
        caseIndex++;
        if (hasSaved)
          hasSaved = false;
        if (player != null) {
          player.moving = false;
          clearState();
        }
        cooldown = 11;
      }
      if (frameCounter2 == k) {
        frameCounter2 = 0;
        textIndex = 0;
        caseIndex++;
        if (hasSaved)
          hasSaved = false;
        if (player != null) {
          player.moving = false;
          clearState();
        }
        cooldown = 11;
      }
    } else {
      if (backPressed) {
        clearKeys();
        frameCounter2 = 0;
        textIndex += 2;
      }
      if (frameCounter2 == k) {
        frameCounter2 = 0;
        textIndex += 2;
      }
    }
  }

  /**
   * Draws a purple backdrop with one 24x25 corner tile at (0,0), (152,0), (0,183) and (152,183),
   * which places the tiles flush with the 176x208 edges because 152+24=176 and 183+25=208.
   */
  private void drawSplash(Graphics g, int id, boolean flagShow) {
    if (flagShow) {
      // Ids 1 and 3 need screenImages to be allocated with at least 13 slots; slots 5 and 3 are
      // cleared first to make room.
      if (id == 1) {
        screenImages[5] = null;
        paused = false;
        if (screenImages[12] == null)
          screenImages[12] = loadImage("/other/loding.png");
        if (screenImages[7] == null)
          screenImages[7] = loadImage("/menu/xiaojiao.png");

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, screenImages[7], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, screenImages[7], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, screenImages[7], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, screenImages[7], 0, 0, 24, 25, 0, 152, 183, 0);

        if (screenImages[(byte) 12] != null) {
          g.drawImage(screenImages[(byte) 12],
              (176 - screenImages[(byte) 12].getWidth()) / 2,
              (208 - screenImages[(byte) 12].getHeight()) / 2, 0);
        }

      }

      if (id == 3) {
        screenImages[5] = null;
        paused = false;

        screenImages[3] = null;

        if (screenImages[1] == null)
          screenImages[1] = loadImage("/menu/xiaojiao.png");

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, screenImages[1], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, screenImages[1], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, screenImages[1], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, screenImages[1], 0, 0, 24, 25, 0, 152, 183, 0);

      }
      // Ids 4 and 2 draw the same screen from menuImages and leave the centred picture out when
      // slot 1 is null.
      if (id == 4) {

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 0, 152, 183, 0);

        if (menuImages[1] != null) {
          g.drawImage(menuImages[1],
              (176 - menuImages[1].getWidth()) / 2,
              (208 - menuImages[1].getHeight()) / 2, 0);
        }

      }

      if (id == 2) {

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, menuImages[0], 0, 0, 24, 25, 0, 152, 183, 0);

        if (menuImages[1] != null) {
          g.drawImage(menuImages[1],
              (176 - menuImages[1].getWidth()) / 2,
              (208 - menuImages[1].getHeight()) / 2, 0);
        }

      }

    }

  }

  /**
   * Needs loadMenuImages, buttonImages and a non-null player beforehand; the icon sheet in slot 3
   * is loaded lazily here because drawStatusPanel reads it.
   */
  public void drawMenuScreen(Graphics g) {
    g.setColor(100, 65, 189);
    g.fillRect(0, 0, 176, 208);

    drawImageRegion(g, effectImages[(byte) 4], 0, 0, 24, 25, 3, 0, 0,
        0);

    drawImageRegion(g, effectImages[(byte) 4], 0, 0, 24, 25, 1, 152, 0,
        0);

    drawImageRegion(g, effectImages[(byte) 4], 0, 0, 24, 25, 2, 0, 183, 0);

    drawImageRegion(g, effectImages[(byte) 4], 0, 0, 24, 25, 0, 152, 183, 0);
    if (effectImages[3] == null)
      effectImages[3] = loadImage("/menu/tubiao.png");
    drawStatusPanel(g, 0, 10);

  }

  /**
   * Treats the coordinates as centres: it reports a hit when both centre gaps are below half the
   * summed sizes. For x1=10, x2=20 and widths of 12, the gap 10 is below 12, so the boxes overlap
   * on that axis; the halving uses integer division, so 5+6 gives 5.
   */
  public boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {

    boolean hit = false;
    if (Math.abs(x1 - x2) < ((w1 + w2) / 2) &&
        Math.abs(y1 - y2) < ((h1 + h2) / 2)) {
      hit = true;
    }
    return hit;
  }

  /**
   * Draws six label strips and icons down the left side and the matching values beside them, all
   * offset by (x, y). Attack is shown as a range: for attackMax 20 the subtraction runs before the
   * concatenation, giving "15-20".
   */
  private void drawStatusPanel(Graphics g, int x, int y) {
    drawImageRegion(g, effectImages[(byte) 7], 0, 0, 28, 13, 0, 0 + 26 + x, 0 + 21 + y,
        0);
    drawImageRegion(g, effectImages[(byte) 7], 0, 13, 28, 13, 0, 0 + 26 + x, 0 + 39 + y,
        0);
    drawImageRegion(g, effectImages[(byte) 7], 0, 26, 40, 13, 0, 0 + 26 + x, 0 + 59 + y,
        0);
    drawImageRegion(g, effectImages[(byte) 7], 0, 39, 40, 12, 0, 0 + 26 + x, 0 + 78 + y,
        0);
    drawImageRegion(g, effectImages[(byte) 7], 0, 51, 40, 13, 0, 0 + 26 + x, 0 + 96 + y,
        0);
    drawImageRegion(g, effectImages[(byte) 7], 0, 64, 28, 13, 0, 0 + 26 + x, 0 + 115 + y,
        0);
    drawImageRegion(g, effectImages[3], 0, 4, 9, 9, 0, 0 + 13 + x, 0 + 22 + y, 0);
    drawImageRegion(g, effectImages[3], 9, 4, 9, 9, 0, 0 + 13 + x, 0 + 42 + y, 0);
    drawImageRegion(g, effectImages[3], 18, 4, 9, 9, 0, 0 + 13 + x, 0 + 61 + y, 0);
    drawImageRegion(g, effectImages[3], 27, 0, 13, 13, 0, 0 + 11 + x, 0 + 77 + y, 0);
    drawImageRegion(g, effectImages[3], 40, 0, 13, 13, 0, 0 + 11 + x, 0 + 96 + y, 0);
    drawImageRegion(g, effectImages[3], 53, 0, 13, 13, 0, 0 + 11 + x, 0 + 116 + y, 0);
    g.setColor(255, 255, 255);

    drawTimeText(g, effectImages[(byte) 1], player.level + "", 0 + 58 + x, 0 + 22 + y);
    drawTimeText(g, effectImages[(byte) 1], player.hp + "/" + player.maxHp, 0 + 58 + x, 0 + 41 + y);
    drawTimeText(g, effectImages[(byte) 1], player.energy + "/" + player.maxEnergy, 0 + 67 + x, 0 + 60 + y);
    drawTimeText(g, effectImages[(byte) 1], player.gold + "", 0 + 67 + x, 0 + 79 + y);
    drawTimeText(g, effectImages[(byte) 1], player.mana + "/" + 100, 0 + 67 + x, 0 + 98 + y);
    drawTimeText(g, effectImages[(byte) 1], player.attackMax - 5 + "-" + player.attackMax, 0 + 58 + x, 0 + 117 + y);

    g.drawImage(buttonImages[(byte) 0], 0 + 33 + x, 0 + 154 + y, 0);
    g.drawImage(buttonImages[(byte) 1], 0 + 118 + x, 0 + 154 + y, 0);
    // The two counters use the countdown digit sheet and are prefixed with "*".
    drawSymbols(g, effectImages[(byte) 14], "*" + attackCount, 0 + 48 + x, 0 + 155 + y);
    drawSymbols(g, effectImages[(byte) 14], "*" + bossPhase, 0 + 134 + x, 0 + 155 + y);

  }

  /**
   * ITEM_SIZE is 100, ROW_GAP is 100/8 = 12 and BAR_LENGTH is 18; all of them fit in a byte.
   */
  private static final byte ITEM_SIZE = 5 * (byte) 20;
  private static final byte COLUMN_WIDTH = 24;
  private static final byte ROW_GAP = ITEM_SIZE / 8;
  private static final byte PANEL_LEFT = 15;
  private static final byte LINE_HEIGHT = (byte) 16;
  private static final byte BAR_LENGTH = LINE_HEIGHT + 2;

  /**
   * Draws up to two lines starting at textIndex inside a 176-wide box, at y+28 and y+50, matching
   * the two-line paging of advanceDialogue.
   */
  private void drawDialogBox(Graphics g, int x, int y) {
    if (dialogLines == null)
      return;
    if (dialogImages == null) {
      dialogImages = new Image[10];
      dialogImages[5] = loadImage("/other/zhu5.png");
    }
    // the box is one half-image drawn twice, the right half mirrored
    drawImageRegion(g, dialogImages[5], 0, 0, 88, 80, 0, 0 + x,
        0 + y,
        0);
    drawImageRegion(g, dialogImages[5], 0, 0, 88, 80, 2, 88 + x,
        0 + y,
        0);
    int textOffsetX = (byte) 14;
    int textOffsetY = (byte) 2;
    // setColor(int) takes a packed 0xRRGGBB value.
    g.setColor(15527148);
    // With textIndex on the final index only one line exists, so reading textIndex + 1 would
    // overrun the array.
    if (textIndex < dialogLines.length - 1) {

      g.drawString(dialogLines[textIndex], 0 + x + textOffsetX - 2, 0 + y + 4 + 22 + textOffsetY,
          0);
      g.drawString(dialogLines[textIndex + 1], 0 + x + textOffsetX - 2, 0 + y + 4 + 22 + 22 + textOffsetY,
          0);
    } else {
      g.drawString(dialogLines[textIndex], 0 + x + textOffsetX - 2, 0 + y + 4 + 22 + textOffsetY,
          0);
    }
    dialogOpen = false;
  }

  public static boolean dialogOpen = false;

  /**
   * gameOver shows the level's title and label and wipes them into view: the black rectangle
   * starts at fadeStep, which grows by 4 per frame, so the line at y 50 appears after about 13
   * frames and the whole screen resets after 170.
   */
  private void drawBattleResult(Graphics g) {
    if (gameOver) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(255, 255, 255);

      g.drawString(titleTexts[levelIndex],
          (176 - font.stringWidth(titleTexts[levelIndex])) / 2, 50,
          0);
      g.drawString(labelTexts[levelIndex],
          (176 - font.stringWidth(labelTexts[levelIndex])) / 2, 100,
          0);
      if (fadeStep < 170) {
        fadeStep += 4;
      } else {
        fadeStep = 0;
        frameCounter2 = 0;
        gameOver = false;
      }
      g.setColor(0, 0, 0);
      g.fillRect(0, fadeStep, 176, 208);
    }
    // Runs the summary in three stages: it holds for 60 frames, scrolls up 5 pixels per frame
    // until animFrame reaches 320 (64 frames), then waits 10 more frames before clearing and
    // returning to the title when gameCleared is set.
    if (animating) {
      if (menuImages == null) {
        menuImages = new Image[3];
        menuImages[0] = loadImage("/menu/xiaojiao.png");
      }
      // Centres the column on the widest label plus 57 pixels of room for the values, so all three
      // lines share one left edge.
      int centerX = (176 - (font.stringWidth("英雄指数：") + (byte) 57)) / 2;

      int endY = 320;

      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      // Uses id 2 for the corner tiles only, since menuImages[1] is null here.
      drawSplash(g, 2, true);
      g.setColor(255, 255, 255);

      g.drawString("歼敌数：" + comboCount,
          5 + centerX, 50 - animFrame, 0);

      // The best-streak line always shows 3.
      g.drawString("最高连斩数：" + 3 + "连斩",
          5 + centerX, 100 - animFrame, 0);

      g.drawString("战绩：" + bossNames[chapter],
          5 + centerX, 150 - animFrame, 0);

      // The closing line starts 320 pixels below the screen centre and reaches it just as
      // animFrame reaches endY.
      if (!gameCleared)
        g.drawString("成功 cracker.example破解", (176 - font.stringWidth("成功 cracker.example破解")) / 2,
            (208 - font.getHeight()) / 2 + endY - animFrame, 0);
      else
        g.drawString("游戏完成", (176 - font.stringWidth("游戏完成")) / 2,
            (208 - font.getHeight()) / 2 + endY - animFrame, 0);
      // hold, then scroll the text up, then wait a few frames before closing
      if (bonusTimer < 60) {
        bonusTimer++;
      } else if (animFrame < endY) {
        animFrame += (byte) 5;
      } else if (animTick < 10) {
        animTick++;
      } else {
        comboCount = 0;
        menuImages[0] = null;
        bonusImage = null;
        bonusTimer = 0;
        animating = false;
        frameCounter2 = 0;
        if (gameCleared)
          returnToTitle();
      }
    }

  }

  private int animTick;
  private Image bonusImage;
  private int comboCount;
  private int bonusTimer;

  /**
   * Works in two modes. When not busy, up and down pick option 0 or 1, and select either starts
   * the guided key sequence (0) or skips it and restores the player's energy (1). When busy, each
   * cutsceneStep accepts one specific key, sets its flag and moves menuStep on.
   */
  public void onKeyPressed(int keyCode) {
    if (!busy) {
      switch (keyCode) {
        case -5:
        case '5': // fire / select
          if (bossHp == 0) {
            // Setting busy here means the same select press also reaches the busy block below in
            // this call, with whatever cutsceneStep already holds.
            busy = true;
            cameraX = 0;
            menuStep = 0;
            closing = true;
            coinImage = null;

            panelImage = null;
            dialogOpen = true;
          }
          if (bossHp == 1) {
            busy = true;
            closing = false;
            cutsceneStep = 0;

            coinImage = null;
            panelImage = null;
            dialogOpen = false;
            cameraX = 0;
            menuStep = 0;
            player.energy = player.baseEnergy;
            busy = false;
            cachedCard = null;
            // Only the first skip sets attackPower and resets caseIndex; later skips leave them as
            // they are.
            if (attackPower == 0) {
              attackPower = 1;
              dialogOpen = false;
              caseIndex = 0;
            }
          }
          break;
        case -2:
        case '8': // down
          bossHp = 1;
          break;
        case -1:
        case '2': // up
          bossHp = 0;
          break;
        default:
          break;
      }

    }
    if (busy) {
      switch (keyCode) {

        case -5:
        case '5': // select / OK key
          // Each step checks its own menuStep value, for example step 4 moves menuStep from 8 to
          // 9, so a press that arrives while the menu is on another value sets the flag but does
          // not advance the menu.
          if (cutsceneStep == 4) {
            backPressed = true;
            if (menuStep == 8)
              menuStep = 9;
            return;
          }

          if (cutsceneStep == 9) {
            backPressed = true;
            if (menuStep == 18)
              menuStep = 19;
            return;
          }
          if (cutsceneStep == 12) {
            backPressed = true;
            if (menuStep == 24)
              menuStep = 25;
            return;
          }
          if (cutsceneStep == 13) {
            backPressed = true;
            if (menuStep == 26)
              menuStep = 27;
            return;
          }
          break;

        case -4:
        case '6': // right

          if (cutsceneStep == 0) {
            keyRight = true;
            return;
          }

          if (cutsceneStep == 10) {
            keyRight = true;
            if (menuStep == 20)
              menuStep = 21;
            return;
          }

          break;

        case -3:
        case '4': // left

          if (cutsceneStep == 1) {
            keyLeft = true;
            return;
          }
          break;

        case -2:
        case '8': // down

          if (cutsceneStep == 3) {
            downPressed = true;
            return;
          }

          if (cutsceneStep == 11) {
            downPressed = true;
            if (menuStep == 22)
              menuStep = 23;
            return;
          }
          break;
        case -1:
        case '2': // up
          if (cutsceneStep == 2) {
            keyUp = true;
            return;
          }

          break;
        case '#':
          if (cutsceneStep == 7) {
            bonusPressed = true;
            if (menuStep == 14)
              menuStep = 15;
            return;
          }
          break;

        case '*':
          if (cutsceneStep == 6) {
            initialized = true;
            if (menuStep == 12)
              menuStep = 13;
            return;
          }
          break;

        // Step 5 takes either '1' or '3', each setting its own flag, and both move menuStep from
        // 10 to 11.
        case '1': // numeric key 1
          if (cutsceneStep == 5) {
            fivePressed = true;
            if (menuStep == 10)
              menuStep = 11;
            return;
          }
          break;
        case '3': // numeric key 3
          if (cutsceneStep == 5) {
            actionHeld = true;
            if (menuStep == 10)
              menuStep = 11;
            return;
          }
          break;
        default:
          break;

      }

    }

  }
}
