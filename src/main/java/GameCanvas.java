/*
 * Runs a full-screen MIDP game canvas built on Nokia's FullCanvas. The constructor sets up the
 * screen and font and starts a thread on this object, and paint draws the screen that the current
 * gameState selects. Until the static enabled counter reaches 1, paint instead passes the twenty
 * static strings through decodeString, one per repaint, over a black screen with the optional
 * logo. Once enabled, paint calls one drawing method per state and may then overlay a centred
 * prompt while hidden is set. The static block fills the shared data buffer from a resource at
 * class load, and helper methods draw a wipe transition, draw the intro text screen and load
 * images by path.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * One object holds the whole game state: screen, input flags, actors, map buffers and text tables
 * are all fields here, read by paint and by the thread started in the constructor.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * The drawing code below often writes 176 directly instead of this constant, so changing the
     * screen size means changing those literals as well.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    public static final int STATE_NONE = 0;
    public static final int MAX_MUSIC_TRACK = 5;
    public static final int MAX_TRIES = 3;
    public static final int STATE_LOAD = 6;
    public static final int MODE_ALPHA = 2;
    public static final int STATE_WIN = 7;
    public static final int MAX_FRAMES = 1;
    public static final int STATE_OVER = 4;
    public static final int DIR_UP_INDEX = 0;
    public static final int DIR_DOWN_INDEX = 1;
    public static final int DIR_LEFT_INDEX = 2;
    public static final int DIR_RIGHT_INDEX = 3;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_NONE = -1;
    public static final int KEY_UP_CODE = -2;
    public static final int KEY_DOWN_CODE = -3;
    public static final int KEY_LEFT_CODE = -4;
    public static final int KEY_RIGHT_CODE = -5;
    public static final int KEY_FIRE_CODE = -11;
    public static final int KEY_CLEAR_CODE = -21;
    public static final int KEY_BACK_CODE = -22;
    public static final int MODE_ONE = 1;
    public static final int MODE_SIX = 6;
    public static final int MODE_TWO = 2;
    public static final int MODE_FIVE = 5;
    public static final int MODE_TWENTY = 20;
    public static final int ITEM_49 = 49;
    public static final int ITEM_50 = 50;
    public static final int ITEM_51 = 51;
    public static final int ITEM_52 = 52;
    public static final int ITEM_53 = 53;
    public static final int ITEM_54 = 54;
    public static final int ITEM_55 = 55;
    public static final int ITEM_56 = 56;
    public static final int ITEM_57 = 57;
    public static final int ITEM_48 = 48;
    public static final int ITEM_42 = 42;
    public static final int ITEM_35 = 35;
    public static boolean dialogOpen = false;
    String[] helpLines = null;
    String[] aboutText = null;
    public int chapter = STATE_NONE;
    public int x = 0;
    public int savedX = STATE_NONE;
    public static int frameCounter = 0;
    public static int heroCol = STATE_NONE;
    /**
     * Both tables have twenty entries, the same count as the static strings array, and every entry
     * starts equal except index 15, which has a spacing of 16.
     */
    public int[] fontSpacing = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 16, 2, 2, 2, 2};
    public int[] lineHeights = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    private Image backImage = null;
    private int cursorY;
    private int scrollOffset = 0;
    public int i = 0;
    public boolean inputLocked = false;
    public boolean inGame = false;
    public boolean flagSaved = false;
    public int pendingAction = STATE_NONE;
    public boolean hasSaved = false;
    public boolean busy2 = false;
    public boolean isFlashing = false;
    public int fadeLevel = STATE_NONE;
    public int stage = STATE_NONE;
    public int menuState = STATE_NONE;
    public boolean facingLeft = false;
    public int frameCount = STATE_NONE;
    public int textIndex = STATE_NONE;
    public String[] dialogLines = null;
    public byte[] mapData = null;
    public byte[] compressedMap = null;
    public int mapWidth = STATE_NONE;
    public int mapCols = STATE_NONE;
    public int mapRows = STATE_NONE;
    public int tileWidth = STATE_NONE;
    public int tileHeight = STATE_NONE;
    public byte[][] byteTables;
    public byte[][] charData;
    Image[] buttonImages = null;
    Image splashImage = null;
    Image[] menuImages = null;
    Image[] extraImages = null;
    Image fontImage = null;
    Image[] effectImages = null;
    Image[] bossImages = null;
    Image[] dialogImages = null;
    Image backImage2 = null;
    public int dialogId = STATE_NONE;
    public static Font font;
    private static final byte MENU_GAP = 46;
    private static final byte CODE_47 = 47;
    private static final byte CODE_0 = 0;
    private static final byte ITEM_HEIGHT = 9;
    private static final byte CODE_1 = 1;
    private static final byte CODE_2 = 2;
    private static final byte DEFAULT_SPEED = 3;
    private static final byte CODE_45 = 45;
    private static final byte CODE_4 = 4;
    private static final byte CODE_5 = 5;
    private static final byte CODE_6 = 6;
    private static final byte CODE_7 = 7;
    private static final byte CODE_8 = 8;
    private static final byte CODE_10 = 10;
    private static final byte ITEM_SIZE = 100;
    private static final byte CODE_11 = 11;
    private static final byte COLUMN_WIDTH = 24;
    private static final byte ROW_GAP = 12;
    private static final byte CODE_14 = 14;
    private static final byte PANEL_LEFT = 15;
    private static final byte LINE_HEIGHT = 16;
    private static final byte CODE_25 = 25;
    private static final byte CODE_19 = 19;
    private static final byte CODE_23 = 23;
    private static final byte BAR_LENGTH = 18;
    public static final byte CODE_30 = 30;
    public static final byte CODE_33 = 33;
    private static final byte CODE_17 = 17;
    private static final byte CODE_21 = 21;
    private static final byte CODE_22 = 22;
    private static final byte CODE_27 = 27;
    private static final byte CODE_50 = 50;
    private static final byte CODE_53 = 53;
    private int attackTimer;
    /**
     * A value of -1 matches no case in paint's switch, so nothing state-specific is drawn until
     * the state changes.
     */
    private int gameState = -1;
    private int cooldown = -1;
    private int frameCounter2 = STATE_NONE;
    private int frameDelay = 50;
    private TheMIDlet midlet2 = null;
    private Thread thread = null;
    static final byte UP = 0;
    static final byte DOWN = 1;
    static final byte LEFT = 2;
    static final byte RIGHT = 3;
    private static boolean keyRightSoft = false;
    private static boolean fireHeld = false;
    private static boolean backPressed = false;
    private static boolean keyUp = false;
    private static boolean downPressed = false;
    private static boolean keyLeft = false;
    private static boolean keyRight = false;
    private static boolean initialized = false;
    private static boolean bonusPressed = false;
    private static boolean anyKeyHeld = false;
    private static boolean introOn = false;
    private static boolean fivePressed = false;
    private static boolean actionHeld = false;
    private static boolean key7 = false;
    private static boolean key9 = false;
    private int actorCount;
    private int effectCount;
    /**
     * This must stay declared above the three arrays that follow, because instance fields
     * initialise in textual order; placed below them, it would still be 0 and the arrays would be
     * empty.
     */
    private int maxObjects = 40;
    private Actor player = null;
    private Actor[] actors = new Actor[maxObjects];
    private Sprite[] sprites = new Sprite[maxObjects];
    private Effect[] effects = new Effect[maxObjects];
    private int scrollX2;
    private int cursorPos;
    private int randomDir;
    private boolean hasPendingShot;
    private int cursorFrame;
    private Image cachedImage;
    private Image progressImage;
    private Sprite activeEffect;
    int dialogVariant = STATE_NONE;
    private int bossHp;
    private Image introImage;
    private Image coinImage;
    private int attack;
    private int coins;
    private int attackPower;
    private int defensePower;
    private int levelUpTicks;
    private boolean isHit;
    private int difficulty = 1;
    private int countdownTotal;
    private int delayTimer;
    private int branchChoice;
    private int bonusValue;
    private int bonusLevel;
    int skipTextX = 33;
    private Image panelImage;
    private int boxOffsetX = 168;
    private int boxOffsetY = 114;
    private int aboutWidth = 7;
    private int scrollLimit = 7;
    private boolean fadeDone;
    private boolean exitRequested;
    private int attackLock = STATE_NONE;
    private int active = STATE_NONE;
    private int introStep = 1;
    private String currentText = "";
    private int charCount;
    private int charIndex = STATE_NONE;
    private int[] scores = new int[30];
    private int inventoryCount;
    private int charsPerStep = 3;
    private int charStep = STATE_NONE;
    private boolean inventoryDirty = false;
    public int charSpacing = 23;
    /**
     * Computed when the object is built from the two fields above it: 23 / 3 is 7 in integer
     * division, plus 1 gives 8. It is not recomputed if charSpacing or charsPerStep change later.
     */
    public int glyphSize = charSpacing / charsPerStep + 1;
    private int menuCursor;
    private int menuOffset = 146;
    private Sprite dialogPanel;
    private int roleMode;
    private int roleFrame;
    private boolean paused;
    boolean isLooping = true;
    private String[] dialogFile;
    private boolean levelReady;
    public int caseIndex = STATE_NONE;
    static int globalIndex;
    static int globalCount;
    private int cutsceneStep;
    private int menuStep;
    private int menuIndex;
    boolean closing = true;
    private boolean busy;
    private int bounceOffset;
    private int bounceStep;
    private boolean bouncing;
    private boolean bounceDone;
    private int animTick = 0;
    Image[] frameImages = null;
    private Image cachedCard;
    private int cameraX;
    /**
     * Eight rows of six numbers each, with the same column layout in every row.
     */
    private int[][] tileMap = {{49, 10, 8, 10, 6, 5}, {41, 10, 8, 10, 6, 5}, {76, 1, 7, 10, 7, 5}, {57, 11, 8, 10, 6, 5}, {41, 20, 8, 10, 6, 5}, {65, 21, 6, 10, 7, 5}, {83, 5, 8, 9, 6, 6}, {69, 32, 8, 9, 6, 6}};
    private Image overlayImage;
    private int overlayX;
    private int overlayY;
    private boolean animating = false;
    private int menuWidth = SCREEN_WIDTH;
    private int menuGap = 8;
    private int animFrame2 = STATE_NONE;
    private int menuHeight = 181;
    private int menuTopY = 11;
    String[] dialogLines2;
    private int extraIndex;
    private byte MODE_NONE_BYTE = 0;
    private byte MODE_TWO_BYTE = 2;
    private byte MODE_ONE_BYTE = 1;
    private byte MODE_THREE_BYTE = 3;
    private byte MODE_FIVE_BYTE = 5;
    private byte MODE_FOUR_BYTE = 4;
    private byte MODE_SEVEN_BYTE = 7;
    private byte MODE_SIX_BYTE = 6;
    public int[] itemCounts2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] enemyCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int currentTile = STATE_NONE;
    private boolean hidden;
    boolean bossDefeated = false;
    boolean isGameOver;
    int attackCount = STATE_NONE;
    int bossPhase = STATE_NONE;
    private boolean cachedFlag;
    private int attackFrames = STATE_NONE;
    public int[] itemCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int gameMode;
    boolean bossSpawned = false;
    private int flashA;
    private int flashB;
    private int flashC;
    private int battleFlag;
    private int flashColor;
    private Image highlightImage;
    /**
     * The row lengths 17, 9, 7 and 5 match the row lengths of mapPaths, giving one slot per map
     * entry. All slots start at zero.
     */
    private int[][] layout = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    int maxCount = 8;
    boolean attackFlag = false;
    int tryCount = STATE_NONE;
    int nextScene = STATE_NONE;
    private boolean firstLoad;
    private int lapCount;
    private Image[] bossImages2 = null;
    private int dialogIndex = STATE_NONE;
    private int actorTotal = STATE_NONE;
    int lastTile;
    int blockedIndex;
    int targetIndex = -1;
    boolean blocked;
    boolean isReady;
    int counter;
    int offsetY;
    int cameraX2 = STATE_NONE;
    int comboTimer = STATE_NONE;
    int cameraZoom = STATE_NONE;
    boolean autoPlay = false;
    public int scrollX = STATE_NONE;
    public int cameraY = -24;
    public int aboutTab = -24;
    String[] hintTexts;
    int[] hintCounts;
    boolean hasNpcs = false;
    int dataLength = STATE_NONE;
    boolean isHintActive = true;
    int blinkState = STATE_NONE;
    int baseOffset = STATE_NONE;
    int comboLimit = 16;
    boolean isComboActive = false;
    int chainCount;
    int chainTimer;
    private Player musicPlayer = null;
    private InputStream dataStream = null;
    private int musicTrack;
    boolean fullscreen;
    boolean isMusicOn = false;
    private Random random = new Random();
    private String dialogText;
    private int dialogX;
    private int dialogY;
    private String[][] rewardNames = {{"混元丹", "返生丸", "勾云散"}};
    private int[][] chapterTable = {{2, 3, 1, 0}};
    /**
     * Four rows like mapPaths, but with 16 entries in the first row where mapPaths has 17. The
     * other rows have 9, 7 and 5 entries, the same as mapPaths.
     */
    private int[][] levelTable = {{5, 1, 4, 3, 2, 0, 5, 3, 2, 3, 2, 0, 5, 3, 2, 5}, {5, 4, 1, 3, 2, 0, 5, 3, 6}, {5, 2, 1, 0, 3, 4, 2}, {0, 1, 2, 3, 4}};
    /**
     * bossNames, titleTexts and labelTexts each have four entries, one for each row of mapPaths
     * and dialogs.
     */
    private String[] bossNames = {"大显身手", "锋芒毕露", "威震四海", "威震四海"};
    private String[] titleTexts = {"    第一关   ", "    第二关   ", "    第三关   ", "    第四关   "};
    private String[] labelTexts = {"御剑惹红颜", "刺王驾勇闯皇城", "觅行踪大战军营", "不了情阴差阳错"};
    public static String[][] mapPaths = {{"/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1"}, {"/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1"}, {"/map/map1", "/map/map2wai", "/map/map2wai", "/map/map2", "/map/map2", "/map/map2", "/map/map1"}, {"/map/mapwai", "/map/mapwai", "/map/mapnei", "/map/mapnei", "/map/mapnei"}};
    /**
     * Four rows of place names with 8, 9, 7 and 5 entries.
     */
    private String[][] dialogs = {{"深云山路", "深云山林", "深云山涧", "深云雪岭", "雪岭密室", "霸王山路", "霸王寨", "求仙镇"}, {"子午山路", "子午山", "断肠崖", "烽火山谷", "烽火山路", "断肠峰", "烽火山谷", "军营前哨", "烽火村"}, {"子午山底", "麒麟谷", "麒麟谷", "风波洞", "风波洞", "风波洞", "响水泉"}, {"青龙城", "皇城道", "玄武走廊", "白虎厅", "朱雀殿"}};
    /**
     * Twenty slots, and paint handles exactly one slot per repaint until stringIndex reaches
     * MODE_TWENTY.
     */
    private static String[] strings = new String[20];
    /**
     * Static initialisers run in textual order, so this buffer is allocated before the static
     * block below reads into it.
     */
    private static byte[] data = new byte[1682];
    private int stringIndex = 0;
    private int bufferSize;
    private long endTime;
    private static long baseOffset2;
    private static MIDlet midlet;
    private Image logo;
    private byte loopMode = 2;
    private final byte[] sbox = new byte[256];
    private int cycle;
    private int gameTimer;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long byteCount;
    private int bufferedCount;
    private byte[] block;
    private int[] words;
    private static int enabled = 0;
    private static int v0 = 466603981;
    private static long v1 = 2094039077;
    private static int v2 = 1402502940;
    private static long v3 = 3172254;
    private static int v4 = 2094039077;
    private static long v5 = -1357843586;
    private static int v6 = 35252570;
    private static long v7 = 466603981;
    private static int v8 = -1042405006;
    private static long v9 = 2071507794;
    private static int v10 = 1497768413;
    private static long v11 = -1431317503;
    private static int v12 = -1893690357;
    private static long v13 = -1922864816;
    private static int v14 = 466668252;
    private static long v15 = 934281994;
    private static int v16 = -1919310907;
    private static long v17 = -1919310907;
    private static int v18 = 1567455253;
    private static long v19 = -72193853;

    // loads the raw bytes of the /_bb resource into data
    static {
        Object obj = null;
        byte[] bytes = new byte[1682];
        try {
            // The absolute path is looked up through the String class. If the resource is missing,
            // getResourceAsStream returns null, and the exception from read is swallowed like any
            // read failure, leaving data as allocated.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception e1) {
        }
    }

    public GameCanvas(TheMIDlet midlet) {
        ((Canvas) this).setFullScreenMode(true);
        midlet2 = midlet;
        // Face 0 and style 0 are the system face and plain style, and size 8 is Font.SIZE_SMALL.
        // The font is static, so every instance shares it.
        font = Font.getFont(STATE_NONE, STATE_NONE, 8);
        facingLeft = false;
        currentTile = STATE_NONE;
        changeState(STATE_NONE);
        // The thread starts last, after the midlet reference, font and initial state are set, so
        // the loop it runs on this object sees them from its first pass.
        thread = new Thread(this);
        thread.start();
    }

    protected void paint(Graphics g) {
        // until enabled, decode one string per frame and show only the logo
        if (enabled < 1) {
            // With stringIndex running from 0 to 19, the first twenty repaints each process one
            // string. After that this branch only clears the screen and shows the logo, because
            // nothing here changes enabled.
            if (stringIndex < MODE_TWENTY) {
                // Each slot is replaced by decodeString's result for its current content, exactly
                // once.
                strings[stringIndex] = decodeString(strings[stringIndex]);
                stringIndex += 1;
            }
            // 0 is black and 16777215 is 0xFFFFFF, white. The white colour is left set for
            // whatever is drawn next.
            g.setColor(0);
            g.fillRect(0, 0, ((Canvas) this).getWidth(), ((Canvas) this).getHeight());
            g.setColor(16777215);
            if (logo != null) {
                g.drawImage(logo, ((Canvas) this).getWidth() / -2, ((Canvas) this).getHeight() / -2, 3);
            }
            return;
        }
        // The font is set only on this path, because the enabled check above returns before any
        // text is drawn.
        g.setFont(font);
        switch (gameState) {
            case 0:
                drawSplash(g);
                break;
            case 2:
                drawTitleScreen(g);
                break;
            case 3:
                drawHelp(g);
                break;
            case 4:
                drawAboutScreen(g);
                break;
            case 5:
                drawLoadingScreen(g);
                break;
            case 6:
                drawSkipHint(g);
                break;
            case 7:
                // The loading-bar state draws only once firstLoad is set. Otherwise this state
                // leaves the frame undrawn.
                if (firstLoad) {
                    drawLoadingBar(g);
                }
                break;
            case 8:
                // paintScreen and advanceChapter run on the same Graphics, in that order, so
                // whatever advanceChapter draws lands on top of the scene.
                paintScreen(g);
                advanceChapter(g);
                break;
            case 9:
                drawSoundPrompt(g);
                break;
            // These cases use the byte constants 27, 45 and 47, which widen to int for the switch.
            // Any unmatched value, including the starting -1, falls to default and draws nothing.
            case CODE_27:
                clearScreen(g);
                break;
            case CODE_45:
                drawConfirmDialog(g);
                break;
            case CODE_47:
                drawIntroText(g);
                break;
            default:
                break;
        }
        // The clip is reset to the full 176 by 208 screen after the state drawing, because some
        // state methods narrow it and the overlay below must not be cut off.
        g.setClip(0, 0, 176, SCREEN_HEIGHT);
        // When hidden is set, the prompt is drawn over whatever the state method produced. It is a
        // black band one font line tall, centred vertically: with a 15-pixel font its top is at
        // (208 - 15) / 2 = 96.
        if (hidden) {
            g.setColor(0, 0, 0);
            g.fillRect(0, (SCREEN_HEIGHT - font.getHeight()) / 2, 176, font.getHeight());
            g.setColor(255, 255, 255);
            // Anchor 0 is treated as top-left, so the x value centres the string by measuring it
            // first, and the y value matches the band's top edge.
            g.drawString("按5键继续", (176 - font.stringWidth("按5键继续")) / 2, (SCREEN_HEIGHT - font.getHeight()) / 2, 0);
        }
    }

    private void clearScreen(Graphics g) {
        // The whole 176 by 208 area is filled with black, with no clip change, so the clip set by
        // the caller still applies.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, SCREEN_HEIGHT);
    }

    private void drawIntroText(Graphics graphics) {
        // The string is built from escaped characters and ends with dots and two spaces.
        String introText = "\u3000\u3000" + "\u4E1C" + "\u6C49" + "\u672B" + "\u5E74" + "\u7687" + "\u6743" + "\u8870" + "\u843D" + "\uFF0C" + "\u6C11" + "\u4E0D" + "\u804A" + "\u751F" + "\u3002" + "\u4EBA" + "\u8BF4" + "\u4E71" + "\u4E16" + "\u51FA" + "\u82F1" + "\u96C4" + "\uFF0C" + "\u800C" + "\u5D1B" + "\u8D77" + "\u4E8E" + "\u4E71" + "\u4E16" + "\u8005" + "\uFF0C" + "\u975E" + "\u5929" + "\u5730" + "\u4EBA" + "\u7686" + "\u5907" + "\u4E0D" + "\u53EF" + "\u4E3A" + "\u4E4B" + "....  ";
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, SCREEN_HEIGHT);
        // The background is cleared before the border and text are drawn, so text from the
        // previous frame does not show through.
        drawBorder(graphics, 4, true);
        // The fifth argument is thirteen times the width of one full-width glyph, measured with
        // the current font. 16777215 makes the text white.
        drawTyping(graphics, introText, 130, 20, 13 * font.stringWidth("\u6309"), 20, 16777215, 20);
        // The clip is restored after the typed text, so the skip hint below can draw at the bottom
        // edge even if a call above left a narrower clip.
        graphics.setClip(0, 0, 176, SCREEN_HEIGHT);
        graphics.setColor(16777215);
        // Anchor 17 is TOP | HCENTER, so x = 88 centres the string, and y places its top one font
        // line above the bottom of the 208-pixel screen.
        graphics.drawString("按0键跳过", 88, SCREEN_HEIGHT - font.getHeight(), 17);
    }

    private void drawTransition(Graphics g) {
        // Each call draws one frame and moves scrollX2 on by 5, so starting from 0 the wipe takes
        // 12 calls (0, 5, … 55) and then stops drawing. The caller must reset scrollX2 to start it
        // again.
        if (scrollX2 < 60) {
            g.setColor(0, 0, 0);
            // Ten strips are drawn. Columns are 24 pixels wide (240 in total) and rows are 32
            // pixels tall (320 in total), so either set covers the 176 by 208 screen.
            for (int k = 0; k < 10; k++) {
                if (cursorPos == 0) {
                    // Direction 0: each column's black width is 24 + (9 - k) * 4 - scrollX2,
                    // clamped at 0, so left columns stay covered longer. At scrollX2 = 0, column 0
                    // is 60 wide and column 9 is 24 wide; at 40, column 0 is 20 wide and column 9
                    // is 0.
                    g.fillRect(COLUMN_WIDTH * k, 0, COLUMN_WIDTH - scrollX2 + (9 - k) * 4 < 0 ? 0 : COLUMN_WIDTH - scrollX2 + (9 - k) * 4, SCREEN_HEIGHT);
                }
                if (cursorPos == 1) {
                    // Direction 1: each strip starts scrollX2 pixels into its column and has width
                    // 24 + 4k - scrollX2, clamped at 0, so the right-hand columns stay covered
                    // longer. At scrollX2 = 30, column 0 is gone and column 9 is 30 wide.
                    g.fillRect(COLUMN_WIDTH * k + scrollX2, 0, COLUMN_WIDTH + 4 * k - scrollX2 < 0 ? 0 : COLUMN_WIDTH + 4 * k - scrollX2, SCREEN_HEIGHT);
                }
                if (cursorPos == 2) {
                    // Direction 2 is the vertical version of direction 0, using 32-pixel rows
                    // across the full 176 width.
                    g.fillRect(0, 32 * k, 176, 32 - scrollX2 + (9 - k) * 4 < 0 ? 0 : 32 - scrollX2 + (9 - k) * 4);
                }
                if (cursorPos == 3) {
                    // Direction 3 is the vertical version of direction 1, shrinking rows from the
                    // top edge downward. A cursorPos outside 0 to 3 draws nothing but still
                    // advances the counter.
                    g.fillRect(0, 32 * k + scrollX2, 176, 32 + k * 4 - scrollX2 < 0 ? 0 : 32 + k * 4 - scrollX2);
                }
            }
            // The step is applied once per call, after all strips, so every strip in a frame uses
            // the same scrollX2.
            scrollX2 += 5;
        }
    }

    private Image loadImage(String imagePath) {
        Image image = null;
        try {
            // createImage reports a missing or unreadable resource as an IOException, which is
            // swallowed here. A null path is not caught and reaches the caller as an exception.
            image = Image.createImage(imagePath);
        } catch (IOException e) {
        }
        // Returns null when loading failed, so callers must check for null before drawing the
        // result.
        return image;
    }

}
