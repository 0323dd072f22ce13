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
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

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
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_BACK = -11;
    public static final int KEY_SOFT_LEFT_ALT = -21;
    public static final int KEY_SOFT_RIGHT_ALT = -22;
    public static final int ACTION_UP = 1;
    public static final int ACTION_DOWN = 6;
    public static final int ACTION_LEFT = 2;
    public static final int ACTION_RIGHT = 5;
    public static final int MODE_TWENTY = 20;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_0 = 48;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;
    public static boolean dialogOpen = false;
    String[] helpLines = null;
    String[] aboutText = null;
    public int chapter = 0;
    public int chapterStep = 0;
    public int savedChapterStep = 0;
    public static int spawnCol = 0;
    public static int spawnRow = 0;
    /**
     * Both tables have twenty entries, the same count as the static strings array, and every entry
     * starts equal except index 15, which holds 16.
     */
    public int[] spawnCols = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 16, 2, 2, 2, 2};
    public int[] spawnRows = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    private Image backImage = null;
    private int defeatBandOffset;
    private int defeatFlashTicks = 0;
    public int countdown = 0;
    public boolean pendingSaveRestore = false;
    public boolean inGame = false;
    public boolean musicOn = false;
    public int pauseMenuCursor = 0;
    public boolean rewardShown = false;
    public boolean busy2 = false;
    public boolean isFlashing = false;
    public int rewardIndex = 0;
    public int stage = 0;
    public int menuState = 0;
    public boolean menuReady = false;
    public int frameCount = 0;
    public int textIndex = 0;
    public String[] dialogLines = null;
    public byte[] mapData = null;
    public byte[] decodedMap = null;
    public int mapReadPos = 0;
    public int mapCols = 0;
    public int mapRows = 0;
    public int tileWidth = 0;
    public int tileHeight = 0;
    public byte[][] byteTables;
    public byte[][] charData;
    Image[] buttonImages = null;
    Image splashImage = null;
    Image[] menuImages = null;
    static Image[] extraImages = null;
    Image pauseMenuImage = null;
    Image[] statusImages = null;
    Image[] loadingImages = null;
    Image[] dialogImages = null;
    Image cursorImage = null;
    public int dialogId = 0;
    public static Font font;
    private static final byte STATE_INTRO_LOAD = 46;
    private static final byte STATE_INTRO = 47;
    private static final byte STATE_SPLASH = 0;
    private static final byte STATE_SOUND_PROMPT = 9;
    private static final byte STATE_TITLE_LOAD = 1;
    private static final byte STATE_MENU = 2;
    private static final byte STATE_HELP = 3;
    private static final byte STATE_SOUND_SETTINGS = 45;
    private static final byte STATE_ABOUT = 4;
    private static final byte STATE_SCENE_LOAD = 5;
    private static final byte STATE_SCENE = 6;
    private static final byte STATE_LEVEL_LOAD = 7;
    private static final byte STATE_PLAY = 8;
    private static final byte PHASE_DIALOGUE = 10;
    private static final byte PHASE_BATTLE_END = 100;
    private static final byte PHASE_PLAY = 11;
    private static final byte COLUMN_WIDTH = 24;
    private static final byte ROW_GAP = 12;
    private static final byte PHASE_SOUND_SETTINGS = 14;
    private static final byte PHASE_HELP = 15;
    private static final byte PHASE_PAUSE_MENU = 16;
    private static final byte PHASE_STATUS = 25;
    private static final byte CODE_19 = 19;
    private static final byte CODE_23 = 23;
    private static final byte PHASE_ABOUT = 18;
    public static final byte PHASE_SPECIAL_MOVE = 30;
    public static final byte PHASE_EFFECT_WAIT = 33;
    private static final byte PHASE_LEVEL_UP = 17;
    private static final byte PHASE_DEFEAT = 21;
    private static final byte PHASE_STORY_COUNTDOWN = 22;
    private static final byte STATE_SCENE_RELOAD = 27;
    private static final byte PHASE_PROMPT = 50;
    private static final byte PHASE_SPECIAL_HIT = 53;
    private int storyPhase;
    /**
     * A value of -1 matches no case in paint's switch, so nothing state-specific is drawn until
     * the state changes.
     */
    private int gameState = -1;
    private int playPhase = -1;
    private int stateTicks = 0;
    private int frameDelay = 50;
    private TheMIDlet gameMidlet = null;
    private Thread thread = null;
    static final byte UP = 0;
    static final byte DOWN = 1;
    static final byte LEFT = 2;
    static final byte RIGHT = 3;
    private static boolean leftSoftPressed = false;
    private static boolean rightSoftPressed = false;
    private static boolean firePressed = false;
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean starPressed = false;
    private static boolean poundPressed = false;
    private static boolean anyKeyHeld = false;
    private static boolean zeroPressed = false;
    private static boolean onePressed = false;
    private static boolean threePressed = false;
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
    private int wipeOffset;
    private int wipeDirection;
    private int randomDir;
    private boolean musicOnBackup;
    private int waveFrame;
    private Image cachedImage;
    private Image progressImage;
    private Sprite backgroundSprite;
    int dialogVariant = 0;
    private int promptChoice;
    private Image introImage;
    private Image coinImage;
    private int chapter0Progress;
    private int chapter1Progress;
    private int chapter2Progress;
    private int chapter3Progress;
    private int levelUpTicks;
    private boolean levelUpShown;
    private int placeNameShown = 1;
    private int placeNameTicks;
    private int chapter1Stage2Progress;
    private int branchChoice;
    private int titleCardStep;
    private int autoSaveDone;
    int skipTextX = 33;
    private Image panelImage;
    private int boxWidth = 168;
    private int boxHeight = 114;
    private int aboutVisibleLines = 7;
    private int scrollLimit = 7;
    private boolean fadeDone;
    private boolean logoSkipRequested;
    private int typingPass = 0;
    private int active = 0;
    private int introStep = 1;
    private String currentText = "";
    private int charCount;
    private int charIndex = 0;
    private int[] columnEnds = new int[30];
    private int columnCount;
    private int stepsPerChar = 3;
    private int charStep = 0;
    private boolean typingDone = false;
    public int charSpacing = 23;
    /**
     * Computed when the object is built from the two fields above it: 23 / 3 is 7 in integer
     * division, plus 1 gives 8. It is not recomputed if charSpacing or stepsPerChar change later.
     */
    public int glyphSize = charSpacing / stepsPerChar + 1;
    private int menuCursor;
    private int menuOffset = 146;
    private Sprite roleSprite;
    private int roleMode;
    private int roleFrame;
    private boolean paused;
    boolean isLooping = true;
    private String[] dialogFile;
    private boolean levelReady;
    public int caseIndex = 0;
    private int fadeStep;
    private int animFrame;
    boolean showTitleCard;
    private boolean gameCleared;
    static int globalIndex;
    static int globalCount;
    private int tutorialStep;
    private int tutorialSubStep;
    private int menuIndex;
    boolean tutorialActive = false;
    private boolean busy;
    private int holdTicks;
    private int bounceStep;
    private boolean bouncing;
    private boolean bounceDone;
    private int animTick = 0;
    Image[] frameImages = null;
    private Image cachedCard;
    private int hintIndex;
    /**
     * Eight rows of six numbers each, with the same column layout in every row.
     */
    private int[][] heroPoseRegions = {{49, 10, 8, 10, 6, 5}, {41, 10, 8, 10, 6, 5}, {76, 1, 7, 10, 7, 5}, {57, 11, 8, 10, 6, 5}, {41, 20, 8, 10, 6, 5}, {65, 21, 6, 10, 7, 5}, {83, 5, 8, 9, 6, 6}, {69, 32, 8, 9, 6, 6}};
    private Image overlayImage;
    private int killCount;
    private int summaryHoldTicks;
    private boolean animating = false;
    private int hintX = SCREEN_WIDTH;
    private int hintStep = 8;
    private int hintLeftLimit = 0;
    private int hintStartX = 181;
    private int hintLineHeight = 11;
    String[] hintLines;
    private int lastLineIndex;
    private byte TRANSFORM_NONE = 0;
    private byte TRANSFORM_MIRROR = 2;
    private byte TRANSFORM_MIRROR_ROT180 = 1;
    private byte TRANSFORM_ROT180 = 3;
    private byte TRANSFORM_ROT90 = 5;
    private byte TRANSFORM_MIRROR_ROT270 = 4;
    private byte TRANSFORM_MIRROR_ROT90 = 7;
    private byte TRANSFORM_ROT270 = 6;
    public int[] savedStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] statSnapshot = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int playerDirection = 0;
    private boolean hidden;
    boolean enemiesRemain = false;
    boolean isGameOver;
    int healItems = 0;
    int energyItems = 0;
    private boolean effectsOnTop;
    private int specialPhase = 0;
    public int[] itemCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int gameMode;
    boolean bossSpawned = false;
    private int flashA;
    private int flashB;
    private int flashC;
    private int battleFlag;
    private int flashColor;
    private Image stageNameImage;
    /**
     * The row lengths 17, 9, 7 and 5 match the row lengths of mapPaths, giving one slot per map
     * entry. All slots start at zero.
     */
    private int[][] markersSpawned = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    int maxCount = 8;
    boolean attackFlag = false;
    int tryCount = 0;
    int firstVisibleLine = 0;
    private boolean firstLoad;
    private int previousStage;
    private Image[] logoImages = null;
    private int enemiesLeft = 0;
    private int actorTotal = 0;
    int lastTile;
    int blockedIndex;
    int targetIndex = -1;
    boolean blocked;
    boolean isReady;
    int probeX;
    int probeY;
    int comboStage = 0;
    int comboTimer = 0;
    int comboTicks = 0;
    boolean comboPanelShown = false;
    public int scrollX = 0;
    public int cameraY = -24;
    public int cameraStart = -24;
    String[] triggerCommands;
    int[] triggerTiles;
    boolean hasTriggers = false;
    int dataLength = 0;
    boolean readingMap = true;
    int blinkState = 0;
    int baseOffset = 0;
    int cellSize = 16;
    boolean isComboActive = false;
    int visibleCols;
    int visibleRows;
    private Player musicPlayer = null;
    private InputStream dataStream = null;
    private int musicTrack;
    boolean fullscreen;
    boolean saveExists = false;
    private Random random = new Random();
    private String digitText;
    private int digitWidth;
    private int digitValue;
    private String[][] rewardNames = {{"混元丹", "返生丸", "勾云散"}};
    private int[][] chapterTable = {{2, 3, 1, 0}};
    /**
     * Four rows like mapPaths, but with 16 entries in the first row where mapPaths has 17. The
     * other rows have 9, 7 and 5 entries, the same as mapPaths.
     */
    private int[][] levelTable = {{5, 1, 4, 3, 2, 0, 5, 3, 2, 3, 2, 0, 5, 3, 2, 5}, {5, 4, 1, 3, 2, 0, 5, 3, 6}, {5, 2, 1, 0, 3, 4, 2}, {0, 1, 2, 3, 4}};
    /**
     * recordTexts, titleTexts and labelTexts each have four entries, one for each row of mapPaths
     * and placeNames.
     */
    private String[] recordTexts = {"大显身手", "锋芒毕露", "威震四海", "威震四海"};
    private String[] titleTexts = {"    第一关   ", "    第二关   ", "    第三关   ", "    第四关   "};
    private String[] labelTexts = {"御剑惹红颜", "刺王驾勇闯皇城", "觅行踪大战军营", "不了情阴差阳错"};
    public static String[][] mapPaths = {{"/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1"}, {"/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1", "/map/map1"}, {"/map/map1", "/map/map2wai", "/map/map2wai", "/map/map2", "/map/map2", "/map/map2", "/map/map1"}, {"/map/mapwai", "/map/mapwai", "/map/mapnei", "/map/mapnei", "/map/mapnei"}};
    /**
     * Four rows of place names with 8, 9, 7 and 5 entries.
     */
    private String[][] placeNames = {{"深云山路", "深云山林", "深云山涧", "深云雪岭", "雪岭密室", "霸王山路", "霸王寨", "求仙镇"}, {"子午山路", "子午山", "断肠崖", "烽火山谷", "烽火山路", "断肠峰", "烽火山谷", "军营前哨", "烽火村"}, {"子午山底", "麒麟谷", "麒麟谷", "风波洞", "风波洞", "风波洞", "响水泉"}, {"青龙城", "皇城道", "玄武走廊", "白虎厅", "朱雀殿"}};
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
        gameMidlet = midlet;
        // Face 0 and style 0 are the system face and plain style, and size 8 is Font.SIZE_SMALL.
        // The font is static, so every instance shares it.
        font = Font.getFont(0, 0, 8);
        menuReady = false;
        playerDirection = 0;
        changeState(STATE_SPLASH);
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
                drawSceneScreen(g);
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
            // These cases use the byte state constants, which widen to int for the switch.
            // Any unmatched value, including the starting -1, falls to default and draws nothing.
            case STATE_SCENE_RELOAD:
                clearScreen(g);
                break;
            case STATE_SOUND_SETTINGS:
                drawSoundSettings(g);
                break;
            case STATE_INTRO:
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
        drawFramedBackground(graphics, 4, true);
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
        // Each call draws one frame and moves wipeOffset on by 5, so starting from 0 the wipe takes
        // 12 calls (0, 5, … 55) and then stops drawing. The caller must reset wipeOffset to start it
        // again.
        if (wipeOffset < 60) {
            g.setColor(0, 0, 0);
            // Ten strips are drawn. Columns are 24 pixels wide (240 in total) and rows are 32
            // pixels tall (320 in total), so either set covers the 176 by 208 screen.
            for (int k = 0; k < 10; k++) {
                if (wipeDirection == 0) {
                    // Direction 0: each column's black width is 24 + (9 - k) * 4 - wipeOffset,
                    // clamped at 0, so left columns stay covered longer. At wipeOffset = 0, column 0
                    // is 60 wide and column 9 is 24 wide; at 40, column 0 is 20 wide and column 9
                    // is 0.
                    g.fillRect(COLUMN_WIDTH * k, 0, COLUMN_WIDTH - wipeOffset + (9 - k) * 4 < 0 ? 0 : COLUMN_WIDTH - wipeOffset + (9 - k) * 4, SCREEN_HEIGHT);
                }
                if (wipeDirection == 1) {
                    // Direction 1: each strip starts wipeOffset pixels into its column and has width
                    // 24 + 4k - wipeOffset, clamped at 0, so the right-hand columns stay covered
                    // longer. At wipeOffset = 30, column 0 is gone and column 9 is 30 wide.
                    g.fillRect(COLUMN_WIDTH * k + wipeOffset, 0, COLUMN_WIDTH + 4 * k - wipeOffset < 0 ? 0 : COLUMN_WIDTH + 4 * k - wipeOffset, SCREEN_HEIGHT);
                }
                if (wipeDirection == 2) {
                    // Direction 2 is the vertical version of direction 0, using 32-pixel rows
                    // across the full 176 width.
                    g.fillRect(0, 32 * k, 176, 32 - wipeOffset + (9 - k) * 4 < 0 ? 0 : 32 - wipeOffset + (9 - k) * 4);
                }
                if (wipeDirection == 3) {
                    // Direction 3 is the vertical version of direction 1, shrinking rows from the
                    // top edge downward. A wipeDirection outside 0 to 3 draws nothing but still
                    // advances the counter.
                    g.fillRect(0, 32 * k + wipeOffset, 176, 32 + k * 4 - wipeOffset < 0 ? 0 : 32 + k * 4 - wipeOffset);
                }
            }
            // The step is applied once per call, after all strips, so every strip in a frame uses
            // the same wipeOffset.
            wipeOffset += 5;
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

    /*
     * Renders every screen of the game on a fixed 176×208 full-screen canvas: the world with its units
     * and effects, the HUD, and overlay screens such as dialogs, menus, the about page, the sound
     * prompt and the loading bar. paintScreen builds each frame by drawing the world, the effects on
     * layers 0 and 1, and the HUD, and then adds overlays chosen by the value of playPhase. Most images
     * are loaded the first time they are needed and kept in fields, so later frames reuse them. Many
     * steps narrow the clip to draw part of an image, so the clip is reset to the full screen
     * afterwards because later drawing expects it.
     */
    // Game canvas: draws the menus, dialogs, HUD, about and loading screens, and the unit health bars.


	/**
	 * Lazily loads m3.png into menuImages[3] and composes the dialog from pieces of it over the
	 * panel frame. When musicOn is set, three strokes fade in and out in turn while waveFrame
	 * advances on every other frame.
	 */
	private void drawSoundSettings(Graphics graphics) {
		drawPanelFrame(graphics);
		if (menuImages[3] == null) {
			menuImages[3] = loadImage("/menu/m3.png");
		}
		drawImageRegion(graphics, menuImages[3], 0, 0, 56, 14, 0, 60, 30, 0);
		drawImageRegion(graphics, menuImages[3], 27, 14, 14, 13, 0, 136, 126, 0);
		drawImageRegion(graphics, menuImages[3], 41, 14, 14, 14, 0, 40, 125, 0);
		int y = 66;
		drawImageRegion(graphics, menuImages[3], 0, 14, 20, 29, 0, 78, y, 0);
		if (musicOn) {
			if (stateTicks % 2 == 0) {
				// waveFrame advances once every two frames and wraps from 12 to 0, so one cycle
				// lasts 26 frames.
				if (waveFrame < 12) {
					waveFrame++;
				} else {
					waveFrame = 0;
				}
			}
			// The three display windows 1–5, 4–8 and 7–11 overlap, so each stroke appears before
			// the previous one disappears, and at frame 0 or 12 none is drawn.
			if (waveFrame > 0 && waveFrame < 6) {
				drawImageRegion(graphics, menuImages[3], 57, 23, 4, 17, 0, 100, y + 5, 0);
			}
			if (waveFrame > 3 && waveFrame < 9) {
				drawImageRegion(graphics, menuImages[3], 56, 0, 5, 23, 0, 107, y + 2, 0);
			}
			if (waveFrame > 6 && waveFrame < 12) {
				drawImageRegion(graphics, menuImages[3], 20, 14, 7, 31, 0, 114, y - 2, 0);
			}
			drawImageRegion(graphics, menuImages[3], 45, 30, 12, 15, 0, 121, 125, 0);
		} else {
			drawImageRegion(graphics, menuImages[3], 27, 28, 18, 17, 0, 79, y + 5, 0);
			drawImageRegion(graphics, menuImages[3], 45, 30, 12, 15, 0, 25, 125, 0);
		}
		graphics.setColor(255, 255, 0);
		graphics.setColor(255, 255, 255);
		// Labels sit one font height above y 183; the right one is placed by its measured width so
		// that it ends at x 156.
		graphics.drawString("确定", 20, 183 - font.getHeight(), 0);
		graphics.drawString("取消", 156 - font.stringWidth("取消"), 183 - font.getHeight(), 0);
	}

	private void drawSoundPrompt(Graphics graphics) {
		String prompt = "是否开启音乐";
		if (cachedImage == null) {
			cachedImage = loadImage("/other/loding.png");
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		// Centres the image using its own size; (176 - w) / 2 gives 8 for a 160-pixel-wide image.
		graphics.drawImage(cachedImage, (176 - cachedImage.getWidth()) / 2, (208 - cachedImage.getHeight()) / 2, 0);
		graphics.setColor(16777215);
		// Anchor 17 is HCENTER|TOP, and 36 and 40 below are BOTTOM|LEFT and BOTTOM|RIGHT, which
		// place the two answers in the lower corners next to the soft keys.
		graphics.drawString(prompt, 88, 104, 17);
		graphics.setColor(16777215);
		graphics.drawString("是", 0, 208, 36);
		graphics.drawString("否", 176, 208, 40);
	}

	private void drawLoadingScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		drawLoadingBar(graphics);
		graphics.setClip(0, 0, 176, 208);
	}

	private void drawSceneScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		drawGame(graphics);
		if (caseIndex == 30 || caseIndex == 33) {
			graphics.setClip(0, 0, 176, 208);
		}
		if (caseIndex == 36 || caseIndex == 37) {
			graphics.setClip(0, 0, 176, 208);
		}
		if (playPhase == 10) {
			graphics.setClip(0, 0, 176, 208);
			drawDialogBox(graphics, 0, 128);
		}
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		// The hint is hidden in story phases 8 and 11 and while the playPhase-10 dialog is shown.
		if (storyPhase != 8 && storyPhase != 11 && playPhase != 10) {
			graphics.setColor(16711680);
			graphics.drawString("按0键跳过", 88, 186, 17);
			// The hint is drawn twice: first in red, then in white through a 4-pixel clip, so a
			// white band passes over the red text and starts again at 33 after passing 143.
			graphics.setClip(skipTextX, 178, 4, 40);
			graphics.setColor(16777215);
			graphics.drawString("按0键跳过", 88, 186, 17);
			if (skipTextX < 143) {
				skipTextX += 3;
			} else {
				skipTextX = 33;
			}
		}
		graphics.setClip(0, 0, 176, 208);
	}

	private void drawLoadingBar(Graphics graphics) {
		if (cachedImage == null) {
			cachedImage = loadImage("/other/loding.png");
		}
		if (progressImage == null) {
			progressImage = loadImage("/other/jinduti.png");
		}
		// Clears the keys on every loading frame, so input made during loading is dropped.
		clearKeys();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setColor(16777215);
		graphics.drawImage(cachedImage, (176 - cachedImage.getWidth()) / 2, (208 - cachedImage.getHeight()) / 2, 0);
		drawImageRegion(graphics, progressImage, 0, 0, 63, 15, 0, 25, 168, 0);
		// The same 63-pixel left half is drawn again at x 88 with transform 2 to form the right
		// half of the bar.
		drawImageRegion(graphics, progressImage, 0, 0, 63, 15, 2, 88, 168, 0);
		// The fill width grows with frameCount; at frameCount 5 the clip is 88 pixels wide and
		// shows the left fill and part of the right one.
		graphics.setClip(28, 170, 176 * frameCount / 10, 11);
		drawImageRegion(graphics, progressImage, 3, 17, 60, 11, 0, 28, 170, 0);
		drawImageRegion(graphics, progressImage, 3, 17, 60, 11, 2, 88, 170, 0);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws a red bar above the actor, clipped to its share of hp, inside a yellow frame. The
	 * frame is drawn after the clip is reset so that it is always complete.
	 */
	public void drawUnitHealthBar(Graphics graphics, int baseX, int baseY, Actor actor) {
		int x = baseX + actor.posX + 5;
		int y = baseY + actor.posY + 15;
		// The width scales to 19 pixels, so hp 50 of maxHp 100 gives 19*50/100 = 9. A maxHp of 0
		// throws, and the caller does not catch it.
		graphics.setClip(x - 9, y - 44, 19 * actor.hp / actor.maxHp, 4);
		graphics.setColor(255, 0, 0);
		graphics.fillRect(x - 9, y - 44, 19, 4);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(255, 255, 0);
		graphics.drawRect(x - 10, y - 45, 20, 5);
	}

	/**
	 * Draws the actors that are in view in order of y, from smallest to largest, so that units
	 * nearer the bottom cover those behind them. The camera offset includes blinkState and
	 * baseOffset.
	 */
	private void drawUnits(Graphics graphics) {
		int visibleCount = 0;
		// The buffers are sized to the full actor count; only the first visibleCount entries are
		// filled and used.
		int[] order = new int[actorCount];
		int[] depths = new int[actorCount];
		for (int idx = 0; idx < depths.length; idx++) {
			if (actors[idx] != null && isInView(actors[idx])) {
				depths[visibleCount] = actors[idx].posY;
				order[visibleCount] = idx;
				visibleCount++;
			}
		}
		// sort visible actors by y so that lower ones are drawn on top
		for (int idx = 0; idx < visibleCount; idx++) {
			for (int j = idx + 1; j < visibleCount; j++) {
				// An exchange sort that moves depths and order together, so that order[i] always
				// matches depths[i].
				if (depths[idx] > depths[j]) {
					int tmp = depths[idx];
					depths[idx] = depths[j];
					depths[j] = tmp;
					int tmpIdx = order[idx];
					order[idx] = order[j];
					order[j] = tmpIdx;
				}
			}
		}
		for (int idx = 0; idx < visibleCount; idx++) {
			if (actors[order[idx]] != null && actors[order[idx]].visible) {
				actors[order[idx]].drawAt(graphics, scrollX, cameraY + blinkState + baseOffset);
			}
		}
	}

	/**
	 * Replaces menuImages with a new 15-slot array, which drops any images loaded earlier, and
	 * then loads slots 1, 3 and 7.
	 */
	private void loadMenuImages() {
		menuImages = new Image[15];
		if (menuImages[1] == null) {
			menuImages[1] = loadImage("/menu/xiaojiao.png");
		}
		if (menuImages[3] == null) {
			menuImages[3] = loadImage("/menu/m3.png");
		}
		if (menuImages[7] == null) {
			menuImages[7] = loadImage("/menu/xiaojiao.png");
		}
	}

	/**
	 * Draws a bordered menu panel at (originX, originY) from two lazily loaded images. A blue fill
	 * is covered by four corner pieces, eleven 10-pixel edge tiles on each side, top and bottom
	 * strips, and five icon and label pairs about 30 pixels apart.
	 */
	private void drawMenuFrame(Graphics graphics, int originX, int originY) {
		if (pauseMenuImage == null) {
			pauseMenuImage = loadImage("/menu/caidan.png");
		}
		if (panelImage == null) {
			panelImage = loadImage("/menu/zhuantou.png");
		}
		graphics.setColor(56, 75, 193);
		graphics.fillRect(9 + originX, 9 + originY, 112, 148);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 0, 0 + originX, 0 + originY, 0);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 2, 96 + originX, 0 + originY, 0);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 6, 0 + originX, 132 + originY, 0);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 3, 96 + originX, 135 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 31 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 41 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 51 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 61 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 71 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 81 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 91 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 101 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 111 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 121 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 131 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 31 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 41 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 51 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 61 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 71 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 81 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 91 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 101 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 111 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 121 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 131 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 34 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 47 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 60 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 73 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 86 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 31 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 44 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 57 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 69 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 81 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 91 + originX, 157 + originY, 0);
		// Icons and labels come from pauseMenuImage rows 0, 13, 26, 39 and 52, one per menu item.
		// Highlighted labels are taken from column 62 on the same rows.
		drawImageRegion(graphics, pauseMenuImage, 0, 0, 13, 13, 0, 29 + originX, 16 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 0, 13, 13, 13, 0, 29 + originX, 46 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 0, 26, 13, 13, 0, 29 + originX, 75 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 0, 39, 13, 13, 0, 29 + originX, 105 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 0, 52, 13, 13, 0, 29 + originX, 135 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 13, 0, 49, 13, 0, 52 + originX, 17 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 13, 13, 49, 13, 0, 52 + originX, 47 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 13, 26, 49, 13, 0, 52 + originX, 76 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 13, 39, 49, 13, 0, 52 + originX, 106 + originY, 0);
		drawImageRegion(graphics, pauseMenuImage, 13, 52, 49, 13, 0, 53 + originX, 136 + originY, 0);
	}

	private void paintScreen(Graphics graphics) {
		// Any exception thrown while drawing is caught and printed, so the rest of that frame's
		// overlays are skipped but the next frame is painted as usual.
		try {
			drawGame(graphics);
			graphics.setClip(0, 0, 176, 208);
			for (int idx = 0; idx < effectCount; idx++) {
				// Only effects on layers 0 and 1 are drawn here, above the world and below the
				// HUD.
				if (effects[idx] != null && effects[idx].active && (effects[idx].type == 0 || effects[idx].type == 1)) {
					effects[idx].draw(graphics, scrollX, cameraY);
				}
			}
			drawGameHud(graphics);
			runScript(graphics);
			drawIntro(graphics);
			drawReward(graphics);
			if (playPhase == 10) {
				graphics.setClip(0, 0, 176, 208);
				drawDialogBox(graphics, 0, 128);
			}
			drawBattleResult(graphics);
			if (playPhase == 18) {
				drawAboutScreen(graphics);
			}
			if (playPhase == 15) {
				drawHelp(graphics);
			}
			if (playPhase == 14) {
				// Drops the cached menuImages[2] each frame while the confirm dialog is shown.
				menuImages[2] = null;
				drawSoundSettings(graphics);
			}
			if (playPhase == 25) {
				drawStatusScreen(graphics);
			}
			if (playPhase == 16) {
				drawMenuFrame(graphics, 23, 21);
				switch (pauseMenuCursor) {
				default:
					break;
				case 0:
					drawImageRegion(graphics, pauseMenuImage, 62, 0, 49, 13, 0, 75, 38, 0);
					break;
				case 1:
					drawImageRegion(graphics, pauseMenuImage, 62, 13, 49, 13, 0, 75, 68, 0);
					break;
				case 2:
					drawImageRegion(graphics, pauseMenuImage, 62, 26, 49, 13, 0, 75, 97, 0);
					break;
				case 3:
					drawImageRegion(graphics, pauseMenuImage, 62, 39, 49, 13, 0, 75, 127, 0);
					break;
				case 4:
					drawImageRegion(graphics, pauseMenuImage, 62, 52, 49, 13, 0, 76, 157, 0);
				}
			}
			// Transition in two steps: for the first 10 frames backImage flashes on every fourth
			// frame, then defeatBandOffset grows by 20 per frame (0, 20, … 120) while black bands and the
			// centred image are drawn.
			if (playPhase == 21) {
				if (defeatFlashTicks < 10) {
					defeatFlashTicks++;
					if (stateTicks % 4 == 0) {
						graphics.drawImage(backImage, (176 - backImage.getWidth()) / 2, (208 - backImage.getHeight()) / 2, 0);
					}
				} else {
					if (defeatBandOffset < 104) {
						defeatBandOffset += 20;
					}
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, 176, 208);
					graphics.fillRect(0, -104 + defeatBandOffset, 176, 320);
					graphics.fillRect(0, 208 - defeatBandOffset, 176, 208);
					if (backImage != null) {
						graphics.drawImage(backImage, (176 - backImage.getWidth()) / 2, (208 - backImage.getHeight()) / 2, 0);
					}
				}
			}
			if (playPhase == 22) {
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 176, 208);
				drawDialogBox(graphics, 0, 128);
			}
			// Reaching playPhase 17 moves to phase 11 and sets levelUpShown. Nothing here clears levelUpShown, so
			// drawLevelUp runs on every later paint while it stays set.
			if (playPhase == 17) {
				graphics.setColor(0);
				setPhase(PHASE_PLAY);
				levelUpShown = true;
			}
			if (levelUpShown) {
				drawLevelUp(graphics);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws health bars for enemy-type actors, then the player's power marker, health, energy,
	 * level and the auto-play panel, and finally calls drawTransition.
	 */
	private void drawGameHud(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 100, 25);
		for (int idx = 0; idx < actorCount; idx++) {
			// Only actors whose type is one of these values get a health bar.
			if (actors[idx] != null && actors[idx].visible && (actors[idx].type == 3 || actors[idx].type == 6 || actors[idx].type == 8 || actors[idx].type == 9
					|| actors[idx].type == 5 || actors[idx].type == 7 || actors[idx].type == 12 || actors[idx].type == 13 || actors[idx].type == 15)) {
				drawUnitHealthBar(graphics, scrollX, cameraY, actors[idx]);
			}
		}
		// Scales power to steps of a fifth, so power 30 of 100 gives step 1 and the marker is
		// drawn at y 12. The marker rises as power grows.
		int step = 5 * player.stamina / player.maxStamina;
		if (step == 0) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 14, 0, 32, 17, 0);
		}
		if (step == 1) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 14, 0, 32, 12, 0);
		}
		if (step == 2) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 14, 0, 32, 8, 0);
		}
		if (step == 3) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 25, 0, 32, 4, 0);
		}
		if (step == 4) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 25, 0, 32, 0, 0);
		}
		drawImageRegion(graphics, extraImages[2], 98, 26, 60, 60, 0, 0, 0, 0);
		drawImageRegion(graphics, extraImages[2], 0, 0, 116, 26, 0, 60, 0, 0);
		// Health is not drawn in game mode 4. The try blocks around the two bars let a zero maxHp,
		// or another failure in the region draw, skip only that bar.
		if (gameMode != 4) {
			try {
				drawImageRegion(graphics, extraImages[2], 0, 26, 98 * player.hp / player.maxHp, 6, 0, 65, 11, 0);
			} catch (Exception exception) {
			}
		}
		graphics.setClip(0, 0, 176, 208);
		try {
			// Energy is treated as a value out of 100 and scaled to 80 pixels, so 50 draws 40
			// pixels.
			drawImageRegion(graphics, extraImages[2], 0, 42, 80 * player.energy / 100, 6, 0, 60, 19, 0);
		} catch (Exception exception) {
		}
		graphics.setClip(0, 0, 176, 208);
		drawImageRegion(graphics, extraImages[2], 0, 32, 92, 10, 0, 0, 198, 0);
		drawImageRegion(graphics, extraImages[2], 0, 49, 84, 30, 0, 92, 178, 0);
		// Levels of two digits start 2 pixels further left so that they stay inside the badge.
		if (player.expLevel < 10) {
			drawNumber(graphics, extraImages[1], player.expLevel, 7, 29);
		} else {
			drawNumber(graphics, extraImages[1], player.expLevel, 5, 29);
		}
		graphics.setClip(0, 0, 176, 208);
		if (comboPanelShown) {
			// A comboTimer above 19 switches the panel to a second set of sprites. comboStage values
			// 1–3 pick the icon, and any other value draws no icon.
			if (comboTimer > 19) {
				drawImageRegion(graphics, extraImages[21], 17, 0, 19, 22, 0, 93, 60, 0);
				drawImageRegion(graphics, extraImages[21], 36, 0, 20, 21, 0, 61, 60, 0);
				if (comboStage == 1) {
					drawImageRegion(graphics, extraImages[21], 50, 21, 13, 13, 0, 41, 63, 0);
				}
				if (comboStage == 2) {
					drawImageRegion(graphics, extraImages[21], 56, 0, 18, 16, 0, 41, 63, 0);
				}
				if (comboStage == 3) {
					drawImageRegion(graphics, extraImages[21], 33, 21, 17, 14, 0, 41, 63, 0);
				}
			} else {
				drawImageRegion(graphics, extraImages[21], 0, 0, 17, 20, 0, 93, 60, 0);
				drawImageRegion(graphics, extraImages[21], 0, 20, 18, 19, 0, 61, 60, 0);
				if (comboStage == 1) {
					drawImageRegion(graphics, extraImages[21], 63, 16, 11, 11, 0, 42, 64, 0);
				}
				if (comboStage == 2) {
					drawImageRegion(graphics, extraImages[21], 61, 28, 14, 11, 0, 43, 66, 0);
				}
				if (comboStage == 3) {
					drawImageRegion(graphics, extraImages[21], 33, 21, 17, 14, 0, 42, 64, 0);
				}
			}
		}
		// comboTicks counts up by one per frame to a limit of 10 while comboStage is positive.
		if (comboStage > 0 && comboTicks < 10) {
			comboTicks++;
		}
		drawTransition(graphics);
	}

	private void drawAboutScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		drawBackdrop(graphics);
		graphics.setColor(16777215);
		graphics.drawString("关于", 88, 30, 17);
		// The text is wrapped only once, to 146 pixels, and cached in aboutText. firstVisibleLine is
		// reset to 0 at that moment and passed to drawTextLines as the first line to show.
		if (aboutText == null) {
			firstVisibleLine = 0;
			aboutText = wrapText("[公司名称]\n示例游戏工作室\n[客服电话]\n0000-00000000\n[客服邮箱]\nservice@mail.example\n",
					146);
		}
		if (aboutText != null) {
			drawTextLines(graphics, aboutText, 15, 55, firstVisibleLine, aboutVisibleLines, font);
		}
	}

	/**
	 * Splits s into lines no wider than maxWidth using the static font. A '\n' is appended so that
	 * the last segment is always flushed. For example, "ab\ncd" gives "ab" and "cd", because a
	 * newline ends a line and is itself skipped.
	 */
	private String[] wrapText(String s, int maxWidth) {
		int lineStart = 0;
		// The running width starts negative by the width of the first character, so the first line
		// can hold that much more before it wraps.
		int lineWidth = -font.charWidth(s.charAt(0));
		Vector lines = new Vector();
		String text = (new StringBuffer()).append(s).append('\n').toString();
		for (int k = 0; k < text.length(); k++) {
			int charWidth;
			// '*' and '#' are measured as a full-width character
			if (text.charAt(k) == '*' || text.charAt(k) == '#') {
				// Measuring '*' and '#' as a full-width character keeps lines containing them from
				// running past maxWidth.
				charWidth = font.charWidth('陶');
			} else {
				charWidth = font.charWidth(text.charAt(k));
			}
			lineWidth += charWidth;
			// On overflow the new line starts at the character that overflowed, so that character
			// begins the next line and nothing is lost. A newline also ends the line, and
			// lineStart++ then skips the newline itself.
			if (lineWidth >= maxWidth || text.charAt(k) == '\n') {
				lines.addElement(text.substring(lineStart, k));
				lineStart = k;
				if (text.charAt(k) == '\n') {
					lineStart++;
				}
				lineWidth = 0;
			}
		}
		String[] result = new String[lines.size()];
		for (int k = 0; k < lines.size(); k++) {
			result[k] = (String) lines.elementAt(k);
		}
		return result;
	}

	/**
	 * Draws the common dialog background with drawFramedBackground and then nested rectangles that form a
	 * framed black panel inside (15, 20)–(161, 188).
	 */
	private void drawPanelFrame(Graphics graphics) {
		drawFramedBackground(graphics, 3, true);
		graphics.setColor(99, 3, 44);
		graphics.drawRect(15, 20, 146, 168);
		graphics.setColor(226, 230, 231);
		graphics.fillRect(16, 21, 145, 167);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(19, 24, 139, 160);
		graphics.setColor(99, 3, 44);
		graphics.drawRect(18, 23, 140, 162);
		graphics.setColor(150, 88, 15);
		graphics.drawRect(19, 24, 138, 160);
	}

	private void drawBackdrop(Graphics graphics) {
		drawFramedBackground(graphics, 3, true);
	}
    /*
     * Drives and paints a full-screen game canvas on the Nokia UI API, using one thread that runs
     * through run(). run() first plays a timed splash loop while the static enabled is below 1, then
     * calls enable() and startGame(). Otherwise it loops forever, and on each tick it calls
     * runCurrentState(), repaints, advances stateTicks and switches music on or off from musicOn. The
     * draw methods for help, title, menu, splash, game and reward read shared fields, such as
     * stateTicks for blinking and timing, chapter and stage for level content, and playPhase as a
     * phase marker. drawTyping and drawRole keep animation state across frames, so each call moves
     * their effect on by one step. startDialog loads one UTF string from a resource and wraps it into
     * dialogLines.
     */


    /**
     * Clears to black, draws the backdrop and title, then draws the help text scrolled from line
     * firstVisibleLine and bounded by scrollLimit.
     */
    private void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        drawBackdrop(g);
        g.setColor(16777215);
        g.drawString("帮助", 88, 30, 17);
        // The text is wrapped to width 146 only once and cached in helpLines; firstVisibleLine is reset
        // to 0 at that point so scrolling starts at the first line.
        if (this.helpLines == null) {
            this.firstVisibleLine = 0;
            this.helpLines = wrapText("[\u6e38\u620f\u540d\u79f0]\n\u4e09\u56fd\u5c01\u795e\u4f20\n[\u5185\u5bb9\u7b80\u4ecb]\n\u6d41\u8424\u98de\u706b\u900f\u7a97\u680a\uff0c\u662f\u975e\u70e6\u607c\u9152\u610f\u6d53\u3002\u4ed7\u5251\u7acb\u9a6c\u95fb\u6218\u9f13\uff0c\u83ba\u6b4c\u71d5\u821e\u7686\u6210\u7a7a\u3002\u6e38\u620f\u72ec\u6709\u56db\u5904\u63a2\u5b9d\u7cfb\u7edf\uff0c\u516d\u5927\u9690\u85cf\u5730\u56fe\uff0c\u4e5d\u79cd\u8d85\u5f3a\u6b66\u5c06\u6280\uff0c\u66f4\u6709\u5341\u4e94\u4e2a\u72ec\u7acb\u573a\u666f\uff0c\u6570\u5341\u79cd\u795e\u5175\u5229\u5668\u7edd\u5bf9\u8ba9\u60a8\u5927\u547c\u8fc7\u763e\u3002\u4e09\u56fd\u5c01\u795e\u4f20\u5e26\u60a8\u6253\u9020\u5dc5\u5cf0\u5bf9\u51b3\uff01\u671f\u5f85\u60a8\u7684\u4f53\u9a8c\uff01\n[\u64cd\u4f5c\u8bf4\u660e]\n\u6570\u5b57\u952e2\u30018\u30014\u30016\u6216\u4e0a\u4e0b\u5de6\u53f3\u5bfc\u822a\u952e\u5206\u522b\u4e3a\u5411\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u79fb\u52a8\u3002", 146);
        }
        if (this.helpLines != null) {
            drawTextLines(g, this.helpLines, 15, 55, this.firstVisibleLine, this.scrollLimit, font);
        }
    }

    /**
     * Has three modes: when menuReady is set it shows the menu, before fadeDone it shows
     * logoImages[7], and after that it shows title art with vertical typewriter text.
     */
    private void drawTitleScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (this.menuReady) {
            if (this.menuImages != null) {
                drawTitleMenu(g);
            }
            return;
        }
        if (!this.fadeDone) {
            g.drawImage(this.logoImages[7], 0, 0, 0);
            // The image stays up until logoSkipRequested is set; only then does fadeDone flip, and the
            // switch takes effect on the next frame.
            if (this.logoSkipRequested) {
                this.fadeDone = true;
            }
        } else {
            // logoImages is released here, so fadeDone must stay true from now on, because the
            // other branch indexes this array.
            this.logoImages = null;
            drawFramedBackground(g, 1, true);
            // The column width is 13 glyph widths; with a 12-pixel glyph that is 156, so at 30
            // pixels per character a column breaks after about six characters.
            drawTyping(g, "\u65e0\u60c5\u5251\u516e\u5251\u65e0\u60c5\u4e00\u9a91\u7edd\u5c18\u6050\u60ca\u68a6\u7834\u9798\u6325\u65a9\u5e1d\u738b\u65d7\u7ea2\u989c\u4e00\u7b11\u9189\u6e05\u98ce", 130, 28, 13 * font.stringWidth("按"), 20, 16777215, 30);
            g.setClip(0, 0, 176, 208);
        }
        // stateTicks % 8 gives 0–7; values 0–4 show the prompt and 5–7 hide it, so it blinks on
        // for five frames and off for three.
        if (this.stateTicks % 8 <= 4) {
            g.setColor(16777215);
            g.drawString("按任意键继续", (176 - font.stringWidth("按任意键继续")) / 2, 168, 0);
        }
    }

    // Typewriter effect: splits the text into vertical columns once, then reveals it one character at a time.
    private void drawTyping(Graphics g, String text, int xPos, int yPos, int width, int height, int color, int charSpacing) {
        this.charSpacing = charSpacing;
        g.setFont(font);
        // Switching to different text restarts the layout pass and the reveal from character 0;
        // passing the same text on each frame continues the animation.
        if (!this.currentText.equals(text)) {
            this.currentText = text;
            this.typingPass = 0;
            this.charIndex = 0;
        }
        switch (this.typingPass) {
            case 0:
                // In the layout pass, each character adds charSpacing to xCount; a newline, or an
                // xCount already over width, closes the column at i + 1. The last character always
                // closes the final column. For example, "abc\nde" gives offsets 4 and 6, which are
                // the columns "abc\n" and "de".
                this.charCount = this.currentText.length();
                int xCount = 0;
                for (int i = 0; i < this.charCount; i++) {
                    if (this.currentText.charAt(i) == '\n' || xCount > width) {
                        this.columnEnds[this.columnCount] = i + 1;
                        this.columnCount++;
                        xCount = 0;
                    } else {
                        xCount += this.charSpacing;
                        if (i == this.charCount - 1) {
                            this.columnEnds[this.columnCount] = i + 1;
                            this.columnCount++;
                        }
                    }
                }
                // Layout happens only once per text; from the next call on, only the reveal pass
                // runs.
                this.typingPass = 1;
                break;
            case 1:
                // Each column is drawn at xPos - column * charSpacing, so columns run from right to
                // left. Columns already fully revealed are drawn whole, and the column holding
                // charIndex draws its revealed prefix and then the one character that is appearing.
                int yCount = 0;
                StringBuffer charDraw = new StringBuffer();
                for (int column = 0; column < this.columnCount; column++) {
                    int start = column == 0 ? 0 : this.columnEnds[column - 1];
                    int end = this.columnEnds[column];
                    if (this.charIndex < this.columnEnds[column]) {
                        g.setClip(0, 0, 176, 208);
                        if (start != this.charIndex) {
                            // drawTextRun returns the height of the prefix, so the new character
                            // is placed just below the characters already shown.
                            yCount += drawTextRun(g, this.currentText.substring(start, this.charIndex), xPos - (column * this.charSpacing), yPos, color, height);
                        }
                        // The new character is clipped to a square of charStep * glyphSize that grows
                        // each frame. With stepsPerChar 3 and glyphSize 12, the clip is 0, 12 and 24
                        // pixels on three frames, and on the fourth frame charIndex advances.
                        if (this.charStep < this.stepsPerChar) {
                            charDraw.append(this.currentText.charAt(this.charIndex));
                            g.setClip(xPos - (column * this.charSpacing), yPos + yCount, this.charStep * this.glyphSize, this.charStep * this.glyphSize);
                            g.setColor(color);
                            g.drawString(charDraw.toString(), xPos - (column * this.charSpacing), yPos + yCount, 0);
                            charDraw = new StringBuffer();
                            this.charStep++;
                            // Returning here means only one character is animated per frame, and
                            // columns after this one stay blank.
                            return;
                        }
                        this.charStep = 0;
                        this.charIndex++;
                        return;
                    }
                    g.setClip(0, 0, 176, 208);
                    drawTextRun(g, this.currentText.substring(start, end), xPos - (column * this.charSpacing), yPos, color, height);
                    // typingDone is set once charIndex equals the boundary stored in columnEnds[5],
                    // which is the end of the sixth column.
                    if (this.charIndex == this.columnEnds[5]) {
                        this.typingDone = true;
                    }
                }
                return;
        }
    }

    /**
     * Draws the text vertically, one character per row, moving down by height for each row, and
     * returns the total height drawn. Three characters at height 20 return 60, and an empty string
     * returns 0.
     */
    private int drawTextRun(Graphics g, String text, int xPos, int yPos, int color, int height) {
        int length = text.length();
        int dy = 0;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buf.append(text.charAt(i));
            g.setColor(color);
            g.drawString(buf.toString(), xPos, yPos, 0);
            buf = new StringBuffer();
            yPos += height;
            dy += height;
        }
        return dy;
    }

    private void drawTitleMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        drawMenuItems(g);
    }

    /**
     * Fills four full-width horizontal stripes starting at top, 2 + 3 + 9 + 19 = 33 pixels
     * tall in all.
     */
    private void drawBanner(Graphics g, int unused, int top) {
        g.setColor(181, 35, 52);
        g.fillRect(0, top, 176, 2);
        g.setColor(250, 122, 36);
        g.fillRect(0, top + 2, 176, 3);
        g.setColor(181, 35, 52);
        g.fillRect(0, top + 5, 176, 9);
        g.setColor(215, 52, 35);
        g.fillRect(0, top + 14, 176, 19);
    }

    /**
     * Plays a randomly chosen role animation that runs to completion. paused is true while an
     * animation is in progress, and a new animation is chosen only when paused is false.
     */
    private void drawRole(Graphics g) {
        try {
            if (!this.paused) {
                this.roleMode = randomRange(0, 1);
                this.roleFrame = randomRange(0, 7);
                // The sprite is created once, lazily, and then reused; it is set to not loop so
                // that finished can signal the end of an animation.
                if (this.roleSprite == null) {
                    this.roleSprite = new Sprite("/spr/role.sprite", "/spr/role.png");
                    this.roleSprite.mirrored = true;
                    this.roleSprite.looping = false;
                }
                if (this.roleSprite != null) {
                    // In mode 0 the sprite starts off-screen at x = -20 and is slid across the
                    // screen below.
                    if (this.roleMode == 0) {
                        this.roleSprite.setPosition(-20, 158);
                        this.roleSprite.setAnimation(2);
                    }
                    if (this.roleMode == 1) {
                        // In mode 1 the sprite stays at x = 50, and roleFrame picks the animation
                        // in pairs: 0–1 gives 4, 2–3 gives 6, 4–5 gives 8 and 6–7 gives 20.
                        if (this.roleFrame == 0 || this.roleFrame == 1) {
                            this.roleSprite.setPosition(50, 158);
                            this.roleSprite.setAnimation(4);
                        }
                        if (this.roleFrame == 2 || this.roleFrame == 3) {
                            this.roleSprite.setPosition(50, 158);
                            this.roleSprite.setAnimation(6);
                        }
                        if (this.roleFrame == 4 || this.roleFrame == 5) {
                            this.roleSprite.setPosition(50, 158);
                            this.roleSprite.setAnimation(8);
                        }
                        if (this.roleFrame == 6 || this.roleFrame == 7) {
                            this.roleSprite.setPosition(50, 158);
                            this.roleSprite.setAnimation(20);
                        }
                    }
                }
                this.paused = true;
            }
            if (this.roleMode == 0 && this.roleSprite != null) {
                // The sprite moves 5 pixels per frame from -20. After 45 steps it is at 205, the
                // 46th step takes it to 210, and on the next frame a new animation is chosen.
                if (this.roleSprite.posX < 206) {
                    this.roleSprite.posX += 5;
                } else {
                    this.paused = false;
                }
            }
            if (this.roleMode == 1 && this.roleSprite != null && this.roleSprite.finished) {
                this.paused = false;
            }
            if (this.roleSprite != null) {
                this.roleSprite.update();
                this.roleSprite.draw(g, this.roleSprite.posX, this.roleSprite.posY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * menuState follows menuCursor. The sheet at menuImages[5] is loaded lazily, while entries 12
     * and 7 are released on every call.
     */
    private void drawMenuItems(Graphics g) {
        this.menuState = this.menuCursor;
        this.menuImages[12] = null;
        this.menuImages[7] = null;
        if (this.menuImages[5] == null) {
            this.menuImages[5] = loadImage("/menu/m5.png");
        }
        drawBanner(g, 0, 18);
        drawFrameRegion(g, this.menuImages[5], 0, 0, 101, 28, 0, 23, 165 - this.menuOffset, 0);
        // The two arrow pieces move by 2 pixels between the two blink phases: from 14 to 12 and
        // from 113 to 115.
        if (this.stateTicks % 8 <= 4) {
            drawFrameRegion(g, this.menuImages[5], 101, 5, 18, 17, 2, 14, 171 - this.menuOffset, 0);
            drawFrameRegion(g, this.menuImages[5], 101, 5, 18, 17, 0, 113, 171 - this.menuOffset, 0);
        } else {
            drawFrameRegion(g, this.menuImages[5], 101, 5, 18, 17, 2, 12, 171 - this.menuOffset, 0);
            drawFrameRegion(g, this.menuImages[5], 101, 5, 18, 17, 0, 115, 171 - this.menuOffset, 0);
        }
        // For each menu state the second coordinate argument moves down by 21: 28, 49, 70, 91, 112
        // and 133 for states 0–5, so state 3 uses 91. Other values draw no item label.
        if (this.menuState == 0) {
            drawFrameRegion(g, this.menuImages[5], 16, 28, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 1) {
            drawFrameRegion(g, this.menuImages[5], 16, 49, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 2) {
            drawFrameRegion(g, this.menuImages[5], 16, 70, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 3) {
            drawFrameRegion(g, this.menuImages[5], 16, 91, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 4) {
            drawFrameRegion(g, this.menuImages[5], 16, 112, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 5) {
            drawFrameRegion(g, this.menuImages[5], 16, 133, 67, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        // The clip is reset to the full screen before drawing the role, because the earlier calls
        // may leave a narrower clip in place.
        g.setClip(0, 0, 176, 208);
        drawRole(g);
    }

    /**
     * Fills the screen white and centres splashImage; for example, a 100×50 image is drawn at (38,
     * 79).
     */
    private void drawSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 176, 208);
        if (this.splashImage != null) {
            g.drawImage(this.splashImage, (176 - this.splashImage.getWidth()) / 2, (208 - this.splashImage.getHeight()) / 2, 0);
        }
    }

    /**
     * Layers are painted in a fixed order, with later ones covering earlier ones. The order is
     * background sprite, effects in layers 10–12, blinking cursors, black-outs, actors, units,
     * layer-2 effects and finally the transition.
     */
    private void drawGame(Graphics g) {
        Effect effect;
        if (this.backgroundSprite != null) {
            // The background frame comes from levelTable[chapter][stage], so both indices must be
            // in range for the current level.
            this.backgroundSprite.setFrame(this.levelTable[this.chapter][this.stage]);
            g.setColor(102, 153, 255);
            g.fillRect(0, 0, 176, 208);
            // Background and effects are offset vertically by cameraY + blinkState + baseOffset;
            // the layer-2 effects further down use cameraY alone.
            this.backgroundSprite.draw(g, this.scrollX, this.cameraY + this.blinkState + this.baseOffset);
        }
        g.setClip(0, 0, 176, 208);
        for (int i = 0; i < this.effectCount; i++) {
            effect = this.effects[i];
            if (effect != null && effect.active && (effect.type == 10 || effect.type == 11 || effect.type == 12)) {
                effect.draw(g, this.scrollX, this.cameraY + this.blinkState + this.baseOffset);
            }
        }
        g.setClip(0, 0, 176, 208);
        // Cursor hints appear only while gameState equals 8 and no enemies remain, and which
        // ones appear depends on chapter and stage.
        if (this.gameState == STATE_PLAY && !this.enemiesRemain) {
            if (this.chapter == 0 && this.stage != 14) {
                if (this.stage == 1 || this.stage == 2 || this.stage == 4 || this.stage == 5 || this.stage == 6 || this.stage == 7 || this.stage == 11 || this.stage == 13) {
                    // In chapter 0, stage 4 shows the (3, 25) cursor only when flashColor is 1,
                    // and stage 2 draws its own cursor at 67 instead of 25.
                    if (this.stage == 4 && this.flashColor == 1) {
                        drawBlinkCursor(g, 3, 25, 15, 1);
                    } else if (this.stage != 4 && this.stage != 2) {
                        drawBlinkCursor(g, 3, 25, 15, 1);
                    }
                    if (this.stage == 2) {
                        drawBlinkCursor(g, 3, 67, 15, 1);
                    }
                }
                if (this.stage == 15) {
                    drawBlinkCursor(g, 3, 100, 15, 1);
                }
                if (this.stage == 3 || this.stage == 8 || this.stage == 4 || this.stage == 11 || this.stage == 12) {
                    drawBlinkCursor(g, 2, 1, 15, 1);
                }
                if (this.stage == 13) {
                    drawBlinkCursor(g, 1, 8, 18, 1);
                }
                if (this.stage == 2) {
                    drawBlinkCursor(g, 1, 22, 17, 1);
                    drawBlinkCursor(g, 0, 11, 13, 1);
                    if (this.storyPhase == 2 && this.battleFlag == 1 && this.flashColor != 3) {
                        drawBlinkCursor(g, 0, 30, 13, 1);
                    }
                }
            }
            if (this.chapter == 1) {
                if (!(this.stage == 7 || this.stage == 8 || this.stage == 1)) {
                    drawBlinkCursor(g, 3, 25, 15, 1);
                }
                if (this.stage == 1) {
                    drawBlinkCursor(g, 0, 13, 12, 1);
                    drawBlinkCursor(g, 1, 41, 19, 1);
                    drawBlinkCursor(g, 3, 67, 15, 1);
                }
                if (this.stage == 8) {
                    drawBlinkCursor(g, 3, 100, 15, 1);
                }
            }
            if (this.chapter == 2) {
                if (this.stage == 0 || this.stage == 1 || this.stage == 3 || this.stage == 4) {
                    drawBlinkCursor(g, 3, 25, 15, 1);
                }
                if (this.branchChoice == 1 && this.stage == 2) {
                    drawBlinkCursor(g, 3, 25, 15, 1);
                }
                if (this.stage == 3 || this.stage == 4 || this.stage == 6) {
                    drawBlinkCursor(g, 2, 1, 15, 1);
                }
                if ((this.branchChoice == 0 || this.branchChoice == 2 || this.branchChoice == 3) && this.stage == 2) {
                    drawBlinkCursor(g, 0, 23, 11, 1);
                }
            }
            if (this.chapter == 3) {
                if (this.stage == 0) {
                    drawBlinkCursor(g, 3, 22, 15, 1);
                }
                if (this.stage == 1) {
                    drawBlinkCursor(g, 3, 23, 15, 1);
                }
                if (this.stage == 3) {
                    drawBlinkCursor(g, 3, 22, 15, 1);
                }
            }
        }
        g.setClip(0, 0, 176, 208);
        // When playPhase is 30, 33 or 53 the whole screen is blacked out before actors and units
        // are drawn, so only the layers drawn later show on black.
        if (this.playPhase == 30) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        if (this.playPhase == 33) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        if (this.playPhase == 53) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        for (int i = 0; i < this.actorCount; i++) {
            Actor actor = this.actors[i];
            if (actor != null) {
                if ((actor.animation == Actor.POSE_SPECIAL_RIGHT || actor.animation == Actor.POSE_SPECIAL_LEFT) && actor.type == 5) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                }
                // A type-20 actor is held in action 1 until done. The first frame that is a
                // multiple of 10 sets rewardShown, which shows the reward banner, and marks reached
                // so this happens once. The next multiple of 20 finishes the actor.
                if (actor.type == 20) {
                    if (actor.isOpen) {
                        actor.setFrame(0);
                    } else {
                        actor.setAction(1);
                    }
                    if (!actor.isOpen) {
                        if (this.stateTicks % 10 == 0 && !actor.reached) {
                            this.rewardShown = true;
                            actor.reached = true;
                        }
                        if (this.stateTicks % 20 == 0) {
                            // branchChoice is moved from 1 to 2, so this dialog starts only once.
                            // startDialog also resets stateTicks, which restarts the timing
                            // used here.
                            if (this.chapter == 2 && this.branchChoice == 1) {
                                this.branchChoice = 2;
                                startDialog(0, 62, 0);
                            }
                            actor.isOpen = true;
                            if (this.player.attackBlocked) {
                                this.player.attackBlocked = false;
                            }
                        }
                    }
                }
            }
        }
        if (this.player != null && this.player.specialUsed == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        drawUnits(g);
        // Layer-2 effects are drawn only over the black-out phases or when effectsOnTop is set,
        // which puts them above the units.
        if (this.playPhase == 30 || this.playPhase == 53 || this.playPhase == 33 || this.effectsOnTop) {
            for (int i = 0; i < this.effectCount; i++) {
                effect = this.effects[i];
                if (effect != null && effect.active && effect.type == 2) {
                    effect.draw(g, this.scrollX, this.cameraY);
                }
            }
        }
        g.setClip(0, 0, 176, 208);
        if (this.playPhase != 53) {
            g.setClip(0, 0, 176, 208);
        }
        // The transition is drawn last so that it covers every other layer.
        drawTransition(g);
    }

    public void run() {
        // Time in the splash loop advances only while the canvas is shown, so time spent hidden
        // does not count toward endTime.
        if (enabled < 1) {
            while (baseOffset2 < this.endTime) {
                if (isShown()) {
                    long start = System.currentTimeMillis();
                    init();
                    repaint();
                    serviceRepaints();
                    int timeUsed = (int) (System.currentTimeMillis() - start);
                    // Each frame is padded to bufferSize milliseconds. With bufferSize 50, a 20 ms
                    // frame sleeps for 30 ms, and baseOffset2 grows by 50 whether the frame slept
                    // or ran over.
                    if (timeUsed < this.bufferSize) {
                        try {
                            Thread.sleep((long) (this.bufferSize - timeUsed));
                        } catch (Exception e) {
                        }
                        baseOffset2 += (long) this.bufferSize;
                    } else {
                        baseOffset2 += (long) this.bufferSize;
                    }
                }
            }
            enable();
            try {
                startGame();
            } catch (Exception e2) {
            }
            return;
        }
        long last = 0;
        long last2 = 0;
        while (true) {
            try {
                // The main loop polls the clock without sleeping and runs a tick only once
                // frameDelay milliseconds have passed since the previous tick.
                if (System.currentTimeMillis() - last >= ((long) this.frameDelay)) {
                    last = System.currentTimeMillis();
                    if (!this.hidden) {
                        runCurrentState();
                    }
                    repaint();
                    serviceRepaints();
                    this.stateTicks++;
                    // The counter wraps from 601 back to 0, so it always stays within 0–600.
                    if (this.stateTicks > 600) {
                        this.stateTicks = 0;
                    }
                    if (!this.hidden) {
                        // The music state is applied on every tick while the canvas is not hidden.
                        if (this.musicOn) {
                            playMusic();
                        } else {
                            stopMusic();
                        }
                    }
                }
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Handles pending key flags: the left soft key turns musicOn on and the right soft key turns it
     * off. Both clear cachedImage and call changeState(1). If both flags are set, the right soft key
     * wins because it is handled last.
     */
    private void checkPending() {
        if (leftSoftPressed) {
            leftSoftPressed = false;
            this.musicOn = true;
            this.cachedImage = null;
            changeState(STATE_TITLE_LOAD);
        }
        if (rightSoftPressed) {
            rightSoftPressed = false;
            this.musicOn = false;
            this.cachedImage = null;
            changeState(STATE_TITLE_LOAD);
        }
    }

    /**
     * dialogVariant is recorded even when the call is ignored. A playPhase of 10 marks a dialog
     * already in progress, so a second dialog cannot replace it.
     */
    private void startDialog(int sceneIndex, int lineIndex, int variant) {
        this.dialogVariant = variant;
        if (this.playPhase == 10) {
            return;
        }
        dialogOpen = true;
        this.dialogLines = null;
        this.dialogId = sceneIndex;
        this.dialogFile = null;
        // The resource path is built from sceneIndex, so scene 0 reads "/duihua/say0.str", and
        // lineIndex picks which string in that file is used.
        this.dialogFile = loadDialog(lineIndex, new StringBuffer().append("/duihua/say").append(this.dialogId).append(".str").toString());
        this.dialogLines = wrapText(this.dialogFile[0], 144);
        // Resetting stateTicks and textIndex makes the dialog timing and text start from the
        // beginning.
        this.stateTicks = 0;
        this.textIndex = 0;
        this.playPhase = 10;
    }

    /**
     * Skips lineIndex UTF records and returns the next one in a one-element array; for example,
     * index 62 skips 62 strings and returns the 63rd. A failed read prints the stack trace and
     * leaves the element null.
     */
    private String[] loadDialog(int lineIndex, String path) {
        DataInputStream dis = new DataInputStream(openResource(getClass(), path));
        for (int i = 0; i < lineIndex; i++) {
            try {
                dis.readUTF();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] line = new String[1];
        try {
            line[0] = dis.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dis.close();
        } catch (IOException e) {
        }
        return line;
    }

    /**
     * While rewardShown is set, draws a black band from y 70 to 95 with the reward text centred in
     * it. The vertical position is 70 + (25 - font height) / 2 + 2, so a 15-pixel font gives y =
     * 77.
     */
    private void drawReward(Graphics g) {
        if (this.rewardShown) {
            g.setColor(0);
            g.fillRect(0, 70, 176, 25);
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append("获得").append(this.rewardNames[0][this.rewardIndex]).toString(), (176 - font.stringWidth(new StringBuffer().append("获得").append(this.rewardNames[0][this.rewardIndex]).toString())) / 2, 70 + ((25 - font.getHeight()) / 2) + 2, 0);
            // The banner is cleared only when stateTicks equals 20. A banner raised at counter
            // 30 therefore stays up until the counter wraps past 600 and reaches 20 again.
            if (this.stateTicks == 20) {
                this.rewardShown = false;
            }
        }
    }
    /*
     * Runs the per-frame story layer of a FullCanvas game. drawIntro shows a centred place-name box
     * for about 30 frames after a stage loads, and drawLevelUp shows a level-up box for about 20
     * frames. runScript steps each chapter's scripted events one caseIndex step per call, and each
     * event stores its finished step in a per-chapter counter (chapter0Progress, chapter1Progress, chapter2Progress,
     * chapter3Progress, chapter1Stage2Progress). These methods share dialogOpen, caseIndex, introImage and the scroll
     * fields. advanceChapter consumes levelReady to move to the next chapterTable entry, and setPhase
     * records a new canvas state in playPhase after loading or releasing the images that state uses.
     */

	/**
	 * Builds a box about 168 by 114 pixels at (dx, dy) from one corner piece and one edge piece of
	 * img; codes 0 to 3 place each piece on a different side.
	 */
	private void drawFrame(Graphics g, Image img, int dx, int dy) {
	    // 底色
	    g.setColor(0x29, 0x29, 0x29);
	    // The grey fill goes first so the border pieces paint over its edges.
	    g.fillRect(4 + dx, 13 + dy, 159, 97);
	
	    // 四角与上边
	    drawImageRegion(g, img, 0, 0, 45, 24, 0, 0 + dx, 8 + dy, 0);
	    drawImageRegion(g, img, 45, 0, 40, 19, 0, 45 + dx, 0 + dy, 0);
	    drawImageRegion(g, img, 45, 0, 40, 19, 2, 85 + dx, 0 + dy, 0);
	    drawImageRegion(g, img, 0, 0, 45, 24, 2, 123 + dx, 8 + dy, 0);
	    drawImageRegion(g, img, 0, 0, 45, 24, 1, 0 + dx, 90 + dy, 0);
	    drawImageRegion(g, img, 0, 0, 45, 24, 3, 123 + dx, 90 + dy, 0);
	
	    // 左边框
	    for (int i = 0; i < 9; i++) {
	        // Nine 7-pixel tiles cover the left side from y 32 to 94.
	        drawImageRegion(g, img, 0, 17, 7, 7, 0, 0 + dx, 32 + 7 * i + dy, 0);
	    }
	    // 右边框，最后一块位于86
	    for (int i = 0; i < 8; i++) {
	        // Eight tiles reach y 88, so the extra tile at 86 extends the right side to 93.
	        drawImageRegion(g, img, 0, 17, 7, 7, 2, 161 + dx, 32 + 7 * i + dy, 0);
	    }
	    drawImageRegion(g, img, 0, 17, 7, 7, 2, 161 + dx, 86 + dy, 0);
	
	    // 下边框
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 44 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 55 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 90 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 102 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 113 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 78 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 66 + dx, 106 + dy, 0);
    }
	/** 绘制场景名称提示框 */
	private void drawIntro(Graphics g) {
	    // Runs only while placeNameShown is 0, after the first load and once the scroll has reached
	    // 60.
	    if (placeNameShown == 0 && !firstLoad && wipeOffset >= 60) {
	        dialogOpen = true;
	        if (introImage == null) {
	            introImage = loadImage("/other/jieshao.png");
	        }
	        drawFrame(g, introImage, 4, 47);
	        g.setColor(255, 255, 255);
	        // In chapter 0 the stages map to placeNames[0] entries out of order: stages 3 and 8 share
	        // a name, four stages use literal names, and unlisted stages draw no text.
	        if (chapter == 0) {
	            switch (stage) {
	            case 0:
	            case 1:
	                // Centring: a 48-pixel string with boxWidth 176 gives x = 6 + (155 - 48) / 2
	                // + 0 = 59, and with boxHeight 208 and a 16-pixel font y = 0 + 21 + 33 = 54.
	                g.drawString(placeNames[0][0], 6 + (155 - font.stringWidth(placeNames[0][0])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;
	            case 2:
	            case 16:
	                g.drawString(placeNames[0][1], 6 + (155 - font.stringWidth(placeNames[0][1])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 3:
	            case 8:
	                g.drawString(placeNames[0][2], 6 + (155 - font.stringWidth(placeNames[0][2])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 4:
	                g.drawString(placeNames[0][3], 6 + (155 - font.stringWidth(placeNames[0][3])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 5:
	                g.drawString("雪岭路", 6 + (155 - font.stringWidth("雪岭路")) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 6:
	                g.drawString("雪岭崖", 6 + (155 - font.stringWidth("雪岭崖")) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 7:
	                g.drawString(placeNames[0][4], 6 + (155 - font.stringWidth(placeNames[0][4])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 11:
	                g.drawString(placeNames[0][5], 6 + (155 - font.stringWidth(placeNames[0][5])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 12:
	                g.drawString("霸王谷", 6 + (155 - font.stringWidth("霸王谷")) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 13:
	                g.drawString("霸王山腰", 6 + (155 - font.stringWidth("霸王山腰")) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 14:
	                g.drawString(placeNames[0][6], 6 + (155 - font.stringWidth(placeNames[0][6])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 15:
	                g.drawString(placeNames[0][7], 6 + (155 - font.stringWidth(placeNames[0][7])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            default:
	                break;
	            }
	        } else {
	            // Other chapters index placeNames directly by stage, so each row needs stage + 1
	            // entries.
	            g.drawString(placeNames[chapter][stage], 6 + (155 - font.stringWidth(placeNames[chapter][stage])) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	        }
	        if (placeNameTicks < 30) {
	            placeNameTicks++;
	        } else {
	            // Closing sets placeNameShown to 1, so the box will not return until placeNameShown is 0
	            // again, and it zeroes caseIndex so scripts start at step 0.
	            dialogOpen = false;
	            placeNameShown = 1;
	            stateTicks = 0;
	            placeNameTicks = 0;
	            introImage = null;
	            caseIndex = 0;
	        }
	    } else {
	        // With no box showing, stageNameImage is centred in a 59 by 16 slot at (111, 191).
	        g.drawImage(stageNameImage, 111 + (59 - stageNameImage.getWidth()) / 2 , 191 + (16 - stageNameImage.getHeight()) / 2, 0);
	    }
	}

	/** 升级提示 */
	private void drawLevelUp(Graphics g) {
	    // Runs only while levelUpShown is set; it shares introImage and the centring formula with
	    // drawIntro.
	    if (levelUpShown) {
	        if (introImage == null) {
	            introImage = loadImage("/other/jieshao.png");
	        }
	        drawFrame(g, introImage, 4, 47);
	        g.setColor(255, 255, 255);
	        g.drawString("恭喜您升到" + player.expLevel + "级", 6 + (155 - font.stringWidth("恭喜您升到" + player.expLevel+ "级")) / 2 + (176 - boxWidth)/2, (208 - boxHeight)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	        // The box stays up for 21 calls, then clears the flags and drops the image.
	        if (levelUpTicks < 20) {
	            levelUpTicks++;
	        } else {
	            levelUpShown = false;
	            dialogOpen = false;
	            introImage = null;
	            zeroPressed = false;
	        }
	    }
	}
	private void advanceChapter(Graphics g) {
	    // levelReady is cleared first, so each request advances exactly one chapterStep.
	    if (levelReady) {
	        levelReady = false;
	        storyPhase = 8;
	        dialogLines = null;
	        bossSpawned = false;
	        caseIndex = 0;
	        pendingSaveRestore = false;
	        stage = 0;
	        animating = true;
	        animFrame = 0;
	        animTick = 0;
	        chapterStep++;
	        chapter = chapterTable[0][chapterStep];
	        // Chapters 0 to 3 pick tracks 1 to 4; any other chapter keeps the current track.
	        if (chapter == 0) { setMusicTrack(1); }
	        if (chapter == 1) { setMusicTrack(2); }
	        if (chapter == 2) { setMusicTrack(3); }
	        if (chapter == 3) { setMusicTrack(4); }

	        spawnCol = 2;
	        spawnRow = 15;
	        changeState(STATE_LEVEL_LOAD);
	        // After changeState(7) these are set again, so they end at 0 whatever that call does.
	        autoSaveDone = 0;
	        caseIndex = 0;
	        stage = 0;
	        wipeOffset = 0;
	        wipeDirection = 0;
	    }
	}

	private void runScript(Graphics g) {
	    // Saves once on entering each of chapterSteps 1 to 3, guarded by autoSaveDone.
	    if (chapterStep == 1 && autoSaveDone == 0) {
	        autoSaveDone = 1;
	        saveGame();
	    }
	    if (chapterStep == 2 && autoSaveDone == 0) {
	        autoSaveDone = 1;
	        saveGame();
	    }
	    if (chapterStep == 3 && autoSaveDone == 0) {
	        autoSaveDone = 1;
	        saveGame();
	    }
	    // Step 0 raises showTitleCard without waiting for animating; later steps wait for the chapter
	    // animation to finish.
	    if (chapterStep == 0 && titleCardStep == 0) { showTitleCard = true; titleCardStep = 1; }
	    if (chapterStep == 1 && !animating && titleCardStep == 1) { showTitleCard = true; titleCardStep = 2; }
	    if (chapterStep == 2 && !animating && titleCardStep == 2) { showTitleCard = true; titleCardStep = 3; }
	    if (chapterStep == 3 && !animating && titleCardStep == 3) { showTitleCard = true; titleCardStep = 4; }

	    // 章节3
	    if (chapter == 3 && placeNameShown == 1 && !firstLoad && wipeOffset >= 60 && !showTitleCard && !animating) {
	        if (chapter3Progress == 0 && stage == 0) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (introImage == null) {
	                    introImage = loadImage("/other/jieshao.png");
	                    stateTicks = 0;
	                }
	                if (stateTicks % 15 == 0) { caseIndex = 1; }
	            }
	            if (caseIndex == 1) { startDialog(0, 74, 0); }
	            if (caseIndex == 2) { startDialog(6, 6, 6); }
	            if (caseIndex == 3) { startDialog(0, 75, 0); }
	            if (caseIndex == 4) { startDialog(6, 7, 6); }
	            if (caseIndex == 5) {
	                caseIndex = 0;
	                dialogOpen = false;
	                chapter3Progress = 1;
	                introImage = null;
	            }
	        }
	        // Starting the stage-2 boss sets phase 9 and enters state 22, which arms countdown at
	        // 50.
	        if (chapter3Progress == 1 && stage == 2 && !enemiesRemain) {
	            caseIndex = 0;
	            storyPhase = 9;
	            chapter3Progress = 2;
	            dialogLines = null;
	            setPhase(PHASE_STORY_COUNTDOWN);
	        }
	        // This dialogue waits until the player's progress reaches 128 in stage 3.
	        if (chapter3Progress == 2 && stage == 3 && player.posX >= 128) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 78, 0); }
	            if (caseIndex == 1) {
	                caseIndex = 0;
	                dialogOpen = false;
	                chapter3Progress = 3;
	            }
	        }
	        if (chapter3Progress == 3 && stage == 3 && !enemiesRemain) {
	            if (caseIndex == 0) { startDialog(0, 79, 0); }
	            if (caseIndex == 1) { chapter3Progress = 4; }
	        }
	        if (chapter3Progress == 5 && stage == 4) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                // Pans left 10 pixels per call, so reaching -400 takes 40 calls; the pan back
	                // returns scrollX to exactly 0.
	                if (scrollX > -400) {
	                    scrollX -= 10;
	                } else {
	                    caseIndex++;
	                }
	            }
	            if (caseIndex == 1) { startDialog(9, 6, 9); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) {
	                    scrollX += 10;
	                } else {
	                    scrollX = 0;
	                    caseIndex++;
	                }
	            }
	            if (caseIndex == 3) { startDialog(0, 81, 0); }
	            if (caseIndex == 4) {
	                // After the talk, active type-5 actors still in mode 0 switch to mode 1.
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) {
	                        if (actors[i].type == 5) { if (actors[i].stateTimer == 0) { actors[i].stateTimer = 1; }}}}
	                dialogOpen = false;
	                chapter3Progress = 6;
	            }
	        }
	    }
	    // 章节2
	    if (chapter == 2 && placeNameShown == 1 && !firstLoad && wipeOffset >= 60 && !showTitleCard && !animating) {
	        // Blocks are tested in falling chapter2Progress order, so a step finished in this call is
	        // not seen by its successor until the next call.
	        if (chapter2Progress == 4 && stage == 5 && !enemiesRemain) {
	            storyPhase = 7;
	            dialogLines = null;
	            setPhase(PHASE_STORY_COUNTDOWN);
	            chapter2Progress = 5;
	        }
	        if (chapter2Progress == 3 && stage == 2 && branchChoice == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 61, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                caseIndex = 0;
	                chapter2Progress = 4;
	            }
	        }
	        if (chapter2Progress == 2 && stage == 2) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (scrollX > -240) { scrollX -= 10; } else { caseIndex++; }
	            }
	            if (caseIndex == 1) { startDialog(0, 53, 0); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) { scrollX += 10; } else { scrollX = 0; caseIndex++; }
	            }
	            if (caseIndex == 3) {
	                dialogOpen = false;
	                caseIndex = 0;
	                chapter2Progress = 3;
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) { if (actors[i].type == 5) {if (actors[i].stateTimer == 0) {actors[i].stateTimer = 1;}}}}
	            }
	        }
	        if (chapter2Progress == 1 && stage == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 52, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                caseIndex = 0;
	                chapter2Progress = 2;
	            }
	        }
	        if (chapter2Progress == 0 && stage == 0) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (introImage == null) {
	                    introImage = loadImage("/other/jieshao.png");
	                    stateTicks = 0;
	                }
	                if (stateTicks % 15 == 0) { caseIndex = 1; introImage = null; }
	            }
	            if (caseIndex == 1) { startDialog(0, 50, 0); }
	            // Holds rightPressed until player.progress reaches 130, then moves to the next
	            // dialogue.
	            if (caseIndex == 2) { if (player.posX < 130) { rightPressed = true; } else { rightPressed = false; caseIndex++; } }
	            if (caseIndex == 3) { startDialog(0, 51, 0); }
	            // drawCutscene is called every frame at step 4; the closing steps wait for
	            // tutorialStep 15.
	            if (caseIndex == 4) { drawCutscene(g); }
	            if (tutorialStep == 15) {
	                if (caseIndex == 5) { startDialog(0, 80, 0); }
	                if (caseIndex == 6) {
	                    tutorialStep = 0;
	                    busy = false;
	                    cachedCard = null;
	                    if (chapter2Progress == 0) {
	                        tutorialActive = false; chapter2Progress = 1;
	                        dialogOpen = false;
	                        caseIndex = 0;
	                    }
	                }
	            }
	        }
	    }
	    // 章节1
	    if (chapter == 1 && placeNameShown == 1 && !firstLoad && wipeOffset >= 60 && !showTitleCard && !animating) {
	        // Chapter 1 skips value 0, so its stage-1 dialogue can start on this same call.
	        if (chapter1Progress == 0) { chapter1Progress = 1; }
	        if (chapter1Progress == 1 && stage == 1 && placeNameShown == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(6, 0, 6); }
	            if (caseIndex == 1) { startDialog(0, 41, 0); }
	            if (caseIndex == 2) { startDialog(6, 1, 6); }
	            if (caseIndex == 3) {
	                dialogOpen = false;
	                chapter1Progress = 2;
	                caseIndex = 0;
	            }
	        }
	        if (chapter1Progress == 2 && stage == 1 && !enemiesRemain) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 42, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                chapter1Progress = 3;
	                caseIndex = 0;
	            }
	        }
	        if (chapter1Progress == 3 && stage == 7 && placeNameShown == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (scrollX > -240) { scrollX -= 10; } else { caseIndex++; }
	            }
	            if (caseIndex == 1) { startDialog(7, 0, 7); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) { scrollX += 10; } else { scrollX = 0; caseIndex++; }
	            }
	            if (caseIndex == 3) { startDialog(0, 44, 0); }
	            if (caseIndex == 4) {
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) { if (actors[i].type == 5) { if (actors[i].stateTimer == 0) {actors[i].stateTimer = 1; }}}}
	                chapter1Progress = 4;
	                caseIndex = 0;
	                dialogOpen = false;
	            }
	        }
	        // Independent of chapter1Progress: the stage-2 line plays once, tracked by chapter1Stage2Progress.
	        if (chapter1Stage2Progress == 0 && stage == 2 && placeNameShown == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 43, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                chapter1Stage2Progress = 1;
	                caseIndex = 0;
	            }
	        }
	    }
	    // 章节0
	    if (chapter == 0 && placeNameShown == 1 && !firstLoad && wipeOffset >= 60 && !showTitleCard && !animating) {
	        // Chapter 0 starts its counter at 11; only the stage-14 event follows, ending at 12.
	        if (chapter0Progress == 0) { chapter0Progress = 11; }
	        if (stage == 14 && chapter0Progress == 11) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (scrollX > -240) { scrollX -= 10; } else { caseIndex++; }
	            }
	            if (caseIndex == 1) { startDialog(5, 2, 5); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) { scrollX += 10; } else { scrollX = 0; caseIndex++; }
	            }
	            if (caseIndex == 3) { startDialog(0, 28, 0); }
	            if (caseIndex == 4) {
	                // 激活所有类型为5且处于模式0的角色
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) {
	                        if (actors[i].type == 5) {if (actors[i].stateTimer == 0) {  actors[i].stateTimer = 1;}}}}
	                chapter0Progress = 12;
	                caseIndex = 0;
	                dialogOpen = false;
	            }
	        }
	    }
	}

    /** 切换到指定状态并准备该状态所需资源 */
    private void setPhase(int state) {
        // Every state change restarts the per-state frame count.
        stateTicks = 0;

        switch (state) {
            case 11:
                dialogOpen = false;
                break;
            case 14:
                loadMenuImages();
                // Entering state 14 copies the saved flag into musicOnBackup.
                musicOnBackup = musicOn;
                break;
            case 15:
                firstVisibleLine = 0;
                loadMenuImages();
                helpLines = null;
                // The help text is split into lines at most 146 pixels wide.
                helpLines = wrapText("[游戏名称]\n三国封神传\n[内容简介]\n流萤飞火透窗栊，是非烦恼酒意浓。仗剑立马闻战鼓，莺歌燕舞皆成空。游戏独有四处探宝系统，六大隐藏地图，九种超强武将技，更有十五个独立场景，数十种神兵利器绝对让您大呼过瘾。三国封神传带您打造巅峰对决！期待您的体验！\n[操作说明]\n数字键2、8、4、6或上下左右导航键分别为向上、下、左、右移动。", 146);
                break;
            case 16:
                // State 16 drops the menu and boss images so their memory can be reclaimed.
                menuImages = null;
                logoImages = null;
                break;
            case 17:
                dialogOpen = true;
                break;
            case 18:
                loadMenuImages();
                break;
            case 21:
                // The failure state switches to track 5, loads its image once and shows it for 80
                // ticks.
                setMusicTrack(5);
                if (backImage == null) {
                    backImage = loadImage("/ui/shibai.png");
                }
                countdown = 80;
                break;
            case 22:
                countdown = 50;
                break;
            case 25:
                loadStatusImages();
                break;
            case 50:
                if (introImage == null) {
                    introImage = loadImage("/other/jieshao.png");
                }
                if (coinImage == null) {
                    coinImage = loadImage("/menu/tubiao.png");
                }
                break;
            default:
                break;
        }

        // The state is recorded only after its resources are prepared.
        playPhase = state;
    }
    /*
     * A full-screen game canvas driven as a state machine: the state id lives in gameState,
     * changeState sets it and frees or resets per-state resources, and runCurrentState runs the matching
     * per-frame handler. The drawing helpers share lazily loaded image arrays (loadingImages,
     * menuImages, statusImages, dialogImages) on a fixed 176x208 screen, so a draw call expects the
     * arrays it reads to be already allocated. Key presses arrive through onKeyPressed, which sets
     * static one-shot flags that the handlers read and clearKeys resets. Dialogue paging, the
     * battle-result wipe and the scrolling summary advance by one step per painted frame, using
     * counters kept in fields.
     */
    /**
     * The Runnable loop and paint code read and update the fields below, so every state, counter and
     * image slot here is shared between key handling, state changes and drawing.
     */


  /**
   * Allocates a fresh 17-slot array each call, so any slot loaded earlier, such as [3], is dropped
   * and has to be reloaded by the code that draws it.
   */
  private void loadStatusImages() {
    statusImages = new Image[17];
    if (statusImages[1] == null) {
      statusImages[1] = loadImage("/menu/shuzi.png");
    }
    if (statusImages[4] == null) {
      statusImages[4] = loadImage("/menu/xiaojiao.png");
    }
    if (statusImages[7] == null) {
      statusImages[7] = loadImage("/menu/dengji.png");
    }
    if (statusImages[14] == null) {
      statusImages[14] = loadImage("/menu/daoshuzi.png");
    }
  }

  private void releaseStatusImages() {
    statusImages = null;
    pauseMenuImage = null;
    panelImage = null;
  }

  /**
   * Stores the new state, forces a synchronous repaint, and zeroes both frame counters before any
   * per-state setup, so the first frame of the new state always starts from 0.
   */
  private void changeState(int newState) {
    this.gameState = newState;
    repaint();
    serviceRepaints();
    stateTicks = 0;
    frameCount = 0;
    switch (newState) {
      case 0:

        splashImage = loadImage("/l0.png");
        break;

      // Going to the title resets the camera and scroll, drops the actor and effect lists along
      // with the player, and frees the large images before collecting garbage.
      case 1:
        repaint();
        serviceRepaints();
        helpLines = null;
        scrollX = 0;
        requestRepaint();
        cameraY = cameraStart;

        wipeOffset = 0;
        frameCount = 0;

        actorCount = 0;
        effectCount = 0;
        player = null;
        releaseImages();
        collectGarbage();
        break;

      case 2:

        helpLines = null;
        aboutText = null;
        break;

      case 3:

        firstVisibleLine = 0;
        break;

      case 4:
        firstVisibleLine = 0;
        break;

      case 5:
        helpLines = null;
        wipeOffset = 0;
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

      case 6:

        cachedImage = null;
        progressImage = null;

        playPhase = 0;
        caseIndex = 0;
        break;

      case 7:
        firstLoad = true;
        helpLines = null;
        requestRepaint();
        wipeOffset = 0;
        frameCount = 0;
        player = null;
        actorCount = 0;
        effectCount = 0;

        releaseImages();
        collectGarbage();

        repaint();
        serviceRepaints();
        break;
      case 8:

        // Entering state 8 always begins in phase 11.
        setPhase(PHASE_PLAY);
        break;
      case 9:
        frameCount = 0;
        splashImage = null;
        menuImages = null;
        logoImages = null;
        break;
      case 27:

        helpLines = null;
        wipeOffset = 0;
        requestRepaint();
        frameCount = 0;

        player = null;
        actorCount = 0;
        effectCount = 0;
        releaseImages();
        // Only chapter 0 re-enters at a preset scroll: 1 gives -160, 2 gives -50, and a chapter0Progress
        // value of 3 is moved on to 4.
        if (chapter == 0) {
          if (storyPhase == 1)
            scrollX = -160;
          if (chapter0Progress == 3) {
            chapter0Progress = 4;
          }
          if (storyPhase == 2) {
            scrollX = -50;
          }
        }
        collectGarbage();

        repaint();
        serviceRepaints();
        break;

      case 45:

        // Snapshots the current flag so that handleSoundSettings can put it back if the choice is
        // abandoned.
        musicOnBackup = musicOn;
        break;

      case 46:
        helpLines = null;

        playPhase = 0;
        wipeOffset = 0;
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

      case 47:
        playPhase = 0;
        caseIndex = 0;
        break;
      default:
        break;
    }
  }

  public void releaseImages() {
    loadingImages = null;
    menuImages = null;
    logoImages = null;
    requestRepaint();
    cursorImage = null;
    buttonImages = null;
    extraImages = null;
    requestRepaint();
  }

  /**
   * Called once per frame: it first gives releaseDialogImages a chance to free memory, then hands
   * control to the handler for the current state. States 5 and 27 share loadStage.
   */
  private void runCurrentState() {

    releaseDialogImages();
    switch (gameState) {
      case 0:

        updateSplash();
        break;

      case 1:

        loadTitle();
        break;

      case 2:

        handleMenu();
        break;

      case 3:

        handleNavigationAlt();
        break;

      case 4:

        handleNavigation();
        break;

      case 5:

        loadStage();
        break;

      case 6:

        updateScene();
        break;

      case 7:

        initLevel();
        break;

      case 8:

        updateState();
        break;
      case 9:
        checkPending();
        break;
      case 27:

        loadStage();
        break;

      case 45:

        handleSoundSettings();
        break;

      case 46:

        loadIntroScreen();
        break;
      case 47:
        startNewGame();
        break;

      default:
        break;
    }
  }

  /**
   * Waits in state 47 until typingDone or zeroPressed is set, then resets to stage 0, level 0 and
   * the first entry of chapterTable row 0, clears the 30-slot columnEnds table and moves to state 5.
   */
  private void startNewGame() {
    if (typingDone) {
      charIndex = 0;
      typingDone = false;
      clearKeys();
      stage = 0;
      chapterStep = 0;
      chapter = chapterTable[0][chapterStep];
      changeState(STATE_SCENE_LOAD);
      setMusicTrack(1);
      columnEnds = null;
      columnEnds = new int[30];
      columnCount = 0;
      currentText = "";
    }
    if (zeroPressed) {
      charIndex = 0;
      typingDone = false;
      clearKeys();
      stage = 0;
      chapterStep = 0;
      chapter = chapterTable[0][chapterStep];
      changeState(STATE_SCENE_LOAD);
      setMusicTrack(1);
      columnEnds = null;
      columnEnds = new int[30];
      columnCount = 0;
      currentText = "";
    }
  }

  /**
   * Loads the corner tile and the loading picture that drawFramedBackground ids 2 and 4 read from
   * loadingImages[0] and [1], then moves straight to state 47.
   */
  private void loadIntroScreen() {
    requestRepaint();
    loadingImages = new Image[3];
    requestRepaint();
    loadingImages[0] = loadImage("/menu/xiaojiao.png");
    loadingImages[1] = loadImage("/other/loding.png");
    changeState(STATE_INTRO);
  }

  /**
   * Runs in state 45: right and left set musicOn to true or false. The right soft key returns to
   * state 1 after restoring the snapshot taken on entry, which discards the change, while the
   * left soft key returns to state 1 keeping it.
   */
  private void handleSoundSettings() {
    if (rightSoftPressed) {
      clearKeys();
      changeState(STATE_TITLE_LOAD);
      musicOn = musicOnBackup;

    }
    if (leftSoftPressed) {
      clearKeys();
      changeState(STATE_TITLE_LOAD);

    }
    if (rightPressed) {
      clearKeys();
      musicOn = true;

    }
    if (leftPressed) {
      clearKeys();
      musicOn = false;
    }
  }

  /**
   * Frees memory only in state 8 at playPhase 11, when a dialogue has ended; drawDialogBox reloads
   * the box image on its next call because the array is null.
   */
  public void releaseDialogImages() {
    switch (gameState) {
      case 8:
        switch (playPhase) {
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
   * Ends a scripted battle exactly on frame endTick; any other frame does nothing, so the caller has to
   * pass a frame number that stateTicks will actually reach.
   */
  private void endBattleAt(int endTick) {
    if (stateTicks == endTick) {
      rewardShown = false;
      player.attacking = false;
      clearState();
      playPhase = 11;
    }
  }

  /**
   * Pages through dialogLines two lines at a time, advancing either on the fire flag or when
   * stateTicks reaches timeoutTicks. For 5 lines textIndex goes 0, 2, 4, and at 4 the test 5 >= 4 marks
   * the last page, so the next advance closes the dialogue.
   */
  private void advanceDialogue(int timeoutTicks) {
    // True on the last page, which holds one line or two; closing moves caseIndex to the next case
    // and sets playPhase to 11.
    if (textIndex + 1 >= dialogLines.length - 1) {
      if (firePressed) {
        clearKeys();
        stateTicks = 0;
        textIndex = 0;
        caseIndex++;
        if (rewardShown)
          rewardShown = false;
        if (player != null) {
          player.attacking = false;
          clearState();
        }
        playPhase = 11;
      }
      if (stateTicks == timeoutTicks) {
        stateTicks = 0;
        textIndex = 0;
        caseIndex++;
        if (rewardShown)
          rewardShown = false;
        if (player != null) {
          player.attacking = false;
          clearState();
        }
        playPhase = 11;
      }
    } else {
      if (firePressed) {
        clearKeys();
        stateTicks = 0;
        textIndex += 2;
      }
      if (stateTicks == timeoutTicks) {
        stateTicks = 0;
        textIndex += 2;
      }
    }
  }

  /**
   * Draws a purple backdrop with one 24x25 corner tile at (0,0), (152,0), (0,183) and (152,183),
   * which places the tiles flush with the 176x208 edges because 152+24=176 and 183+25=208.
   */
  private void drawFramedBackground(Graphics g, int id, boolean show) {
    if (show) {
      // Ids 1 and 3 need menuImages to be allocated with at least 13 slots; slots 5 and 3 are
      // cleared first to make room.
      if (id == 1) {
        menuImages[5] = null;
        paused = false;
        if (menuImages[12] == null)
          menuImages[12] = loadImage("/other/loding.png");
        if (menuImages[7] == null)
          menuImages[7] = loadImage("/menu/xiaojiao.png");

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, menuImages[7], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, menuImages[7], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, menuImages[7], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, menuImages[7], 0, 0, 24, 25, 0, 152, 183, 0);

        if (menuImages[12] != null) {
          g.drawImage(menuImages[12],
              (176 - menuImages[12].getWidth()) / 2,
              (208 - menuImages[12].getHeight()) / 2, 0);
        }

      }

      if (id == 3) {
        menuImages[5] = null;
        paused = false;

        menuImages[3] = null;

        if (menuImages[1] == null)
          menuImages[1] = loadImage("/menu/xiaojiao.png");

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, menuImages[1], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, menuImages[1], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, menuImages[1], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, menuImages[1], 0, 0, 24, 25, 0, 152, 183, 0);

      }
      // Ids 4 and 2 draw the same screen from loadingImages and leave the centred picture out when
      // slot 1 is null.
      if (id == 4) {

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 0, 152, 183, 0);

        if (loadingImages[1] != null) {
          g.drawImage(loadingImages[1],
              (176 - loadingImages[1].getWidth()) / 2,
              (208 - loadingImages[1].getHeight()) / 2, 0);
        }

      }

      if (id == 2) {

        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 176, 208);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 3, 0, 0, 0);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 1, 152, 0, 0);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 2, 0, 183, 0);

        drawImageRegion(g, loadingImages[0], 0, 0, 24, 25, 0, 152, 183, 0);

        if (loadingImages[1] != null) {
          g.drawImage(loadingImages[1],
              (176 - loadingImages[1].getWidth()) / 2,
              (208 - loadingImages[1].getHeight()) / 2, 0);
        }

      }

    }

  }

  /**
   * Needs loadStatusImages, buttonImages and a non-null player beforehand; the icon sheet in slot 3
   * is loaded lazily here because drawStatusPanel reads it.
   */
  public void drawStatusScreen(Graphics g) {
    g.setColor(100, 65, 189);
    g.fillRect(0, 0, 176, 208);

    drawImageRegion(g, statusImages[4], 0, 0, 24, 25, 3, 0, 0,
        0);

    drawImageRegion(g, statusImages[4], 0, 0, 24, 25, 1, 152, 0,
        0);

    drawImageRegion(g, statusImages[4], 0, 0, 24, 25, 2, 0, 183, 0);

    drawImageRegion(g, statusImages[4], 0, 0, 24, 25, 0, 152, 183, 0);
    if (statusImages[3] == null)
      statusImages[3] = loadImage("/menu/tubiao.png");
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
    drawImageRegion(g, statusImages[7], 0, 0, 28, 13, 0, 26 + x, 21 + y,
        0);
    drawImageRegion(g, statusImages[7], 0, 13, 28, 13, 0, 26 + x, 39 + y,
        0);
    drawImageRegion(g, statusImages[7], 0, 26, 40, 13, 0, 26 + x, 59 + y,
        0);
    drawImageRegion(g, statusImages[7], 0, 39, 40, 12, 0, 26 + x, 78 + y,
        0);
    drawImageRegion(g, statusImages[7], 0, 51, 40, 13, 0, 26 + x, 96 + y,
        0);
    drawImageRegion(g, statusImages[7], 0, 64, 28, 13, 0, 26 + x, 115 + y,
        0);
    drawImageRegion(g, statusImages[3], 0, 4, 9, 9, 0, 13 + x, 22 + y, 0);
    drawImageRegion(g, statusImages[3], 9, 4, 9, 9, 0, 13 + x, 42 + y, 0);
    drawImageRegion(g, statusImages[3], 18, 4, 9, 9, 0, 13 + x, 61 + y, 0);
    drawImageRegion(g, statusImages[3], 27, 0, 13, 13, 0, 11 + x, 77 + y, 0);
    drawImageRegion(g, statusImages[3], 40, 0, 13, 13, 0, 11 + x, 96 + y, 0);
    drawImageRegion(g, statusImages[3], 53, 0, 13, 13, 0, 11 + x, 116 + y, 0);
    g.setColor(255, 255, 255);

    drawTimeText(g, statusImages[1], player.expLevel + "", 58 + x, 22 + y);
    drawTimeText(g, statusImages[1], player.hp + "/" + player.maxHp, 58 + x, 41 + y);
    drawTimeText(g, statusImages[1], player.stamina + "/" + player.maxStamina, 67 + x, 60 + y);
    drawTimeText(g, statusImages[1], player.exp + "", 67 + x, 79 + y);
    drawTimeText(g, statusImages[1], player.energy + "/" + 100, 67 + x, 98 + y);
    drawTimeText(g, statusImages[1], player.attack - 5 + "-" + player.attack, 58 + x, 117 + y);

    g.drawImage(buttonImages[0], 33 + x, 154 + y, 0);
    g.drawImage(buttonImages[1], 118 + x, 154 + y, 0);
    // The two counters use the countdown digit sheet and are prefixed with "*".
    drawSymbols(g, statusImages[14], "*" + healItems, 48 + x, 155 + y);
    drawSymbols(g, statusImages[14], "*" + energyItems, 134 + x, 155 + y);

  }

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
    drawImageRegion(g, dialogImages[5], 0, 0, 88, 80, 0, x,
        y,
        0);
    drawImageRegion(g, dialogImages[5], 0, 0, 88, 80, 2, 88 + x,
        y,
        0);
    int textOffsetX = 14;
    int textOffsetY = 2;
    // setColor(int) takes a packed 0xRRGGBB value.
    g.setColor(15527148);
    // With textIndex on the final index only one line exists, so reading textIndex + 1 would
    // overrun the array.
    if (textIndex < dialogLines.length - 1) {

      g.drawString(dialogLines[textIndex], x + textOffsetX - 2, y + 4 + 22 + textOffsetY,
          0);
      g.drawString(dialogLines[textIndex + 1], x + textOffsetX - 2, y + 4 + 22 + 22 + textOffsetY,
          0);
    } else {
      g.drawString(dialogLines[textIndex], x + textOffsetX - 2, y + 4 + 22 + textOffsetY,
          0);
    }
    dialogOpen = false;
  }

  /**
   * showTitleCard shows the level's title and label and wipes them into view: the black rectangle
   * starts at fadeStep, which grows by 4 per frame, so the line at y 50 appears after about 13
   * frames and the whole screen resets after 170.
   */
  private void drawBattleResult(Graphics g) {
    if (showTitleCard) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(255, 255, 255);

      g.drawString(titleTexts[chapterStep],
          (176 - font.stringWidth(titleTexts[chapterStep])) / 2, 50,
          0);
      g.drawString(labelTexts[chapterStep],
          (176 - font.stringWidth(labelTexts[chapterStep])) / 2, 100,
          0);
      if (fadeStep < 170) {
        fadeStep += 4;
      } else {
        fadeStep = 0;
        stateTicks = 0;
        showTitleCard = false;
      }
      g.setColor(0, 0, 0);
      g.fillRect(0, fadeStep, 176, 208);
    }
    // Runs the summary in three stages: it holds for 60 frames, scrolls up 5 pixels per frame
    // until animFrame reaches 320 (64 frames), then waits 10 more frames before clearing and
    // returning to the title when gameCleared is set.
    if (animating) {
      if (loadingImages == null) {
        loadingImages = new Image[3];
        loadingImages[0] = loadImage("/menu/xiaojiao.png");
      }
      // Centres the column on the widest label plus 57 pixels of room for the values, so all three
      // lines share one left edge.
      int centerX = (176 - (font.stringWidth("英雄指数：") + 57)) / 2;

      int endY = 320;

      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      // Uses id 2 for the corner tiles only, since loadingImages[1] is null here.
      drawFramedBackground(g, 2, true);
      g.setColor(255, 255, 255);

      g.drawString("歼敌数：" + killCount,
          5 + centerX, 50 - animFrame, 0);

      // The best-streak line always shows 3.
      g.drawString("最高连斩数：" + 3 + "连斩",
          5 + centerX, 100 - animFrame, 0);

      g.drawString("战绩：" + recordTexts[chapter],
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
      if (summaryHoldTicks < 60) {
        summaryHoldTicks++;
      } else if (animFrame < endY) {
        animFrame += 5;
      } else if (animTick < 10) {
        animTick++;
      } else {
        killCount = 0;
        loadingImages[0] = null;
        overlayImage = null;
        summaryHoldTicks = 0;
        animating = false;
        stateTicks = 0;
        if (gameCleared)
          resetState();
      }
    }

  }

  /**
   * Works in two modes. When not busy, up and down pick option 0 or 1, and select either starts
   * the guided key sequence (0) or skips it and restores the player's energy (1). When busy, each
   * tutorialStep accepts one specific key, sets its flag and moves tutorialSubStep on.
   */
  public void onKeyPressed(int keyCode) {
    if (!busy) {
      switch (keyCode) {
        case KEY_FIRE:
        case '5': // fire / select
          if (promptChoice == 0) {
            // Setting busy here means the same select press also reaches the busy block below in
            // this call, with whatever tutorialStep already holds.
            busy = true;
            hintIndex = 0;
            tutorialSubStep = 0;
            tutorialActive = true;
            introImage = null;

            coinImage = null;
            dialogOpen = true;
          }
          if (promptChoice == 1) {
            busy = true;
            tutorialActive = false;
            tutorialStep = 0;

            introImage = null;
            coinImage = null;
            dialogOpen = false;
            hintIndex = 0;
            tutorialSubStep = 0;
            player.stamina = player.timeLimit;
            busy = false;
            cachedCard = null;
            // Only the first skip sets chapter2Progress and resets caseIndex; later skips leave them as
            // they are.
            if (chapter2Progress == 0) {
              chapter2Progress = 1;
              dialogOpen = false;
              caseIndex = 0;
            }
          }
          break;
        case KEY_DOWN:
        case '8': // down
          promptChoice = 1;
          break;
        case KEY_UP:
        case '2': // up
          promptChoice = 0;
          break;
        default:
          break;
      }

    }
    if (busy) {
      switch (keyCode) {

        case KEY_FIRE:
        case '5': // select / OK key
          // Each step checks its own tutorialSubStep value, for example step 4 moves tutorialSubStep from 8 to
          // 9, so a press that arrives while the menu is on another value sets the flag but does
          // not advance the menu.
          if (tutorialStep == 4) {
            firePressed = true;
            if (tutorialSubStep == 8)
              tutorialSubStep = 9;
            return;
          }

          if (tutorialStep == 9) {
            firePressed = true;
            if (tutorialSubStep == 18)
              tutorialSubStep = 19;
            return;
          }
          if (tutorialStep == 12) {
            firePressed = true;
            if (tutorialSubStep == 24)
              tutorialSubStep = 25;
            return;
          }
          if (tutorialStep == 13) {
            firePressed = true;
            if (tutorialSubStep == 26)
              tutorialSubStep = 27;
            return;
          }
          break;

        case KEY_RIGHT:
        case '6': // right

          if (tutorialStep == 0) {
            rightPressed = true;
            return;
          }

          if (tutorialStep == 10) {
            rightPressed = true;
            if (tutorialSubStep == 20)
              tutorialSubStep = 21;
            return;
          }

          break;

        case KEY_LEFT:
        case '4': // left

          if (tutorialStep == 1) {
            leftPressed = true;
            return;
          }
          break;

        case KEY_DOWN:
        case '8': // down

          if (tutorialStep == 3) {
            downPressed = true;
            return;
          }

          if (tutorialStep == 11) {
            downPressed = true;
            if (tutorialSubStep == 22)
              tutorialSubStep = 23;
            return;
          }
          break;
        case KEY_UP:
        case '2': // up
          if (tutorialStep == 2) {
            upPressed = true;
            return;
          }

          break;
        case '#':
          if (tutorialStep == 7) {
            poundPressed = true;
            if (tutorialSubStep == 14)
              tutorialSubStep = 15;
            return;
          }
          break;

        case '*':
          if (tutorialStep == 6) {
            starPressed = true;
            if (tutorialSubStep == 12)
              tutorialSubStep = 13;
            return;
          }
          break;

        // Step 5 takes either '1' or '3', each setting its own flag, and both move tutorialSubStep from
        // 10 to 11.
        case '1': // numeric key 1
          if (tutorialStep == 5) {
            onePressed = true;
            if (tutorialSubStep == 10)
              tutorialSubStep = 11;
            return;
          }
          break;
        case '3': // numeric key 3
          if (tutorialStep == 5) {
            threePressed = true;
            if (tutorialSubStep == 10)
              tutorialSubStep = 11;
            return;
          }
          break;
        default:
          break;

      }

    }

  }
    /*
     * Draws a full-screen game canvas: the prompt that asks whether to start the tutorial, the
     * tutorial hints, a blinking grid cursor and pages of text, and it also builds the scene for each
     * story phase. The tutorial works in steps. Each call to drawCutscene reads static key flags, and
     * each finished step moves tutorialStep, tutorialSubStep and hintIndex forward together. Setting
     * hintLines to null and resetting hintX makes drawDialogLine load the next hint and scroll
     * it in again. loadStage empties the actor, sprite and effect arrays, fills fixed sprite slots for
     * the current phase, adds actors that use those slots, and then calls changeState(6).
     */

    /**
     * Draws the tutorial prompt into a box at ((176 - boxWidth) / 2 + 6, (208 - boxHeight) / 2
     * + 21) and centres each label within a 155 by 82 area. Page 0 adds the question above the two
     * options. Page 1 shows only the options. The highlighted option is yellow, the other is
     * white, and the icon is drawn beside the highlighted one. For a choice other than 0 or 1,
     * page 0 shows only the question and page 1 shows nothing.
     */
    private void drawConfirmDialog(Graphics g, int x, int y, int choice, int page) {
        int w = 176;
        int h = 208;
        // Images are loaded on first use. drawCutscene sets both to null once the tutorial starts,
        // so they are reloaded if the prompt is shown again.
        if (introImage == null) {
            introImage = loadImage("/other/jieshao.png");
        }
        if (coinImage == null) {
            coinImage = loadImage("/menu/tubiao.png");
        }
        drawFrame(g, introImage, 4, 47);
        g.setColor(0xffffff);
        if (page == 0) {
            // The question is placed as if the block were four lines tall and then moved 5 pixels
            // lower. The options below use a three-line block instead.
            g.drawString("是否进入教程", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("是否进入教程")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 4) / 2 + 5, 0);

            if (choice == 0) {
                g.setColor(0xffff00);
                g.drawString("确认", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffffff);
                g.drawString("跳过", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("跳过")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                // The icon's x comes from the width of a fixed four-character string, not from the
                // option label, so it lines up at the same x for both options. It is centred
                // vertically on the option's line. With a 12-pixel font, (82 - 36) / 2 = 23, so
                // the first option sits 23 + 12 below the box top, and the icon is a further (12 -
                // 9) / 2 = 1 pixel down.
                drawFrameRegion(g, coinImage, 18, 4, 9, 9, 0, (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (choice == 1) {
                g.setColor(0xffffff);
                g.drawString("确认", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffff00);
                g.drawString("跳过", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("跳过")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                // The second option sits 2 * font height + 5 below the block top, which leaves a
                // 5-pixel gap below the first option. The icon follows that same offset.
                drawFrameRegion(g, coinImage, 18, 4, 9, 9, 0, (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }
        if (page == 1) {

            if (choice == 0) {
                g.setColor(0xffff00);
                g.drawString("确认", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffffff);
                g.drawString("返回", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("返回")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                drawFrameRegion(g, coinImage, 18, 4, 9, 9, 0, (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (choice == 1) {
                g.setColor(0xffffff);
                g.drawString("确认", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffff00);
                g.drawString("返回", (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("返回")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                drawFrameRegion(g, coinImage, 18, 4, 9, 9, 0, (w - boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }
    }

    /**
     * Every finished tutorial step calls this, so the player's stepCount rises by 2 per step.
     */
    private void advanceStep() {
        player.stepCount += 2;
    }

    // Tutorial sequence: each step waits for its input flag, then advances to the next hint.
    private void drawCutscene(Graphics g) {
        // busy is not set in this method. Until it is set, only the prompt is drawn, with
        // promptChoice as the highlighted choice.
        if (!busy) {
            tutorialActive = true;
            dialogOpen = true;
            drawConfirmDialog(g, 0, 0, promptChoice, 0);
        }

        if (busy) {
            // Step 0
            if (tutorialStep == 0) {
                // Once the tutorial runs, the prompt images are dropped and the dialog flags are
                // held on.
                introImage = null;
                coinImage = null;
                dialogOpen = true;
                tutorialActive = true;
                // Steps 0 to 3 share one pattern. While the flag is set, tutorialSubStep goes to the
                // step's odd value and holdTicks counts up to 10, after which the flag is
                // cleared. On the next frame with the flag clear, the step completes. For example,
                // a held rightPressed counts from 1 to 10 over ten frames, is cleared on the eleventh,
                // and the step advances on the twelfth.
                if (rightPressed) {
                    tutorialSubStep = 1;
                    if (holdTicks < 10) {
                        holdTicks++;
                    } else {
                        rightPressed = false;
                    }
                } else if (tutorialSubStep == 1) {
                    // Completing a step moves to the next hint line and hero overlay. It sets
                    // hintLines to null so the new line is loaded, resets the scroll start, and
                    // sets an even tutorialSubStep so the hero is drawn while the code waits again.
                    tutorialStep++;
                    advanceStep();
                    hintIndex++;
                    holdTicks = 0;
                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 2;
                }
            }

            // Step 1
            if (tutorialStep == 1 && tutorialActive == true) {
                // The step blocks are separate if statements, so the next step is checked in the
                // same frame its predecessor completes. It cannot advance yet, because tutorialSubStep
                // has just been set to an even value.
                if (leftPressed == true) {
                    tutorialSubStep = 3;
                    if (holdTicks < 10) {
                        holdTicks++;
                    } else {
                        leftPressed = false;
                    }
                } else if (tutorialSubStep == 3) {
                    tutorialStep++;
                    advanceStep();

                    hintIndex++;
                    holdTicks = 0;
                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 4;
                }
            }

            // Step 2
            if (tutorialStep == 2 && tutorialActive == true) {
                if (upPressed == true) {
                    tutorialSubStep = 5;
                    if (holdTicks < 10) {
                        holdTicks++;
                    } else {
                        upPressed = false;
                    }
                } else if (tutorialSubStep == 5) {
                    tutorialStep++;
                    advanceStep();

                    hintIndex++;
                    holdTicks = 0;
                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 6;
                }
            }
            // Step 3
            if (tutorialStep == 3 && tutorialActive == true) {
                if (downPressed == true) {
                    tutorialSubStep = 7;
                    if (holdTicks < 10) {
                        holdTicks++;
                    } else {
                        downPressed = false;
                    }
                } else if (tutorialSubStep == 7) {
                    tutorialStep++;
                    advanceStep();

                    hintIndex++;
                    holdTicks = 0;
                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 8;
                }
            }
            // Step 4
            if (tutorialStep == 4 && tutorialActive == true) {
                // Steps 4 to 7 never set their odd tutorialSubStep value here. Each one completes only
                // after something outside this method sets tutorialSubStep to 9, 11, 13 or 15, and the
                // step's flags are clear. These steps leave holdTicks unchanged.
                if (!firePressed && tutorialSubStep == 9) {
                    tutorialStep++;
                    hintIndex++;
                    advanceStep();

                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 10;
                }
            }
            // Step 5
            if (tutorialStep == 5 && tutorialActive == true) {
                // Both onePressed and threePressed must be clear before this step completes.
                if (!onePressed && !threePressed && tutorialSubStep == 11) {
                    tutorialStep++;
                    hintIndex++;
                    advanceStep();

                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 12;
                }
            }

            // Step 6
            if (tutorialStep == 6 && tutorialActive == true) {
                if (!starPressed && tutorialSubStep == 13) {
                    tutorialStep++;
                    hintIndex++;
                    advanceStep();

                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 14;
                }
            }

            // Step 7
            if (tutorialStep == 7 && tutorialActive == true) {
                if (!poundPressed && tutorialSubStep == 15) {
                    // Jumping straight to 15 ends the step sequence. tutorialSubStep 30 is not one of the
                    // even waiting values, so the hero stops drawing. The tutorial then closes the
                    // dialog, sets caseIndex to 5 and refills the player's hp to 100.
                    tutorialStep = 15;
                    hintIndex++;
                    advanceStep();

                    hintLines = null;
                    hintX = hintStartX;
                    tutorialSubStep = 30;
                    tutorialActive = false;
                    dialogOpen = false;
                    caseIndex = 5;
                    player.stamina = 100;
                }
            }
            // The hero is drawn only while a step waits for input, which covers the even tutorialSubStep
            // values 0 through 14. It is offset 75 pixels above the player and shifted by scrollX.
            if (tutorialSubStep == 0 || tutorialSubStep == 2 || tutorialSubStep == 4 || tutorialSubStep == 6 || tutorialSubStep == 8 || tutorialSubStep == 10 || tutorialSubStep == 12 || tutorialSubStep == 14) {
                drawHero(g, player.posX + scrollX, player.posY - 75);
            }

            // Hints are shown only while hintIndex is below 8. After the final step, hintIndex has
            // moved past the last hint and nothing is drawn.
            if (hintIndex < 8 && hintIndex != 9) {
                drawDialogLine(g, hintIndex, 78, 0, 0, 176, 208);
            }
        }
    }

    /**
     * Draws a base frame, then an overlay chosen by the heroPoseRegions row for hintIndex, then one of two
     * animation poses. heroPoseRegions must therefore have a row of at least six values for each hintIndex
     * value that occurs while the hero is drawn.
     */
    private void drawHero(Graphics g, int x, int y) {
        if (cachedCard == null) {
            cachedCard = loadImage("/other/110_0.png");
        }
        drawFrameRegion(g, cachedCard, 1, 0, 20, 20, 0, x, y, 0);

        drawFrameRegion(g, cachedCard, heroPoseRegions[hintIndex][0], heroPoseRegions[hintIndex][1], heroPoseRegions[hintIndex][2], heroPoseRegions[hintIndex][3], 0, x + heroPoseRegions[hintIndex][4], y + heroPoseRegions[hintIndex][5], 0);

        // stateTicks % 8 gives 0 to 7. Values 0 to 4 show the first pose and values 5 to 7 show
        // the second, which adds an extra piece and draws the top part 3 pixels lower. The second
        // pose therefore shows on 3 of every 8 frames.
        if (stateTicks % 8 <= 4) {
            drawFrameRegion(g, cachedCard, 0, 20, 20, 26, 0, x + 3, y - 34, 0);
        } else {
            drawFrameRegion(g, cachedCard, 20, 20, 10, 25, 4, x - 2, y - 14, 0);
            drawFrameRegion(g, cachedCard, 0, 20, 20, 26, 0, x + 3, y - 31, 0);
        }
    }

    /**
     * Loads the hint for dialogIndex once, draws only its first entry, and slides it left into
     * place inside a black band.
     */
    private void drawDialogLine(Graphics g, int dialogIndex, int y, int clipX, int clipY, int clipW, int clipH) {
        if (hintLines == null) {
            hintLines = loadDialog(dialogIndex, "/duihua/yindao.str");
        }

        String text = hintLines[0];
        // The width is measured with the Graphics font but the centred x uses the static font, so
        // the two agree only when that font is set on g.
        int textWidth = g.getFont().stringWidth(text);
        int lineHeight = hintLineHeight;
        int x = (176 - font.stringWidth(text)) / 2;

        // Scroll the line towards its centred position, wrapping once it has left the area.
        if (hintX > x) {
            // For example, with hintX 176, hintStep 8 and a centred x of 40, the text moves
            // 176, 168 and so on, and stops at 40 after 17 frames.
            hintX -= hintStep;
        }

        // If the text's right edge has passed left of hintLeftLimit, the scroll starts again from
        // hintStartX.
        if (hintX + textWidth < hintLeftLimit) {
            hintX = hintStartX;
        }

        // The caller's clip is saved so that the clip used for the text can be undone afterwards.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        g.setColor(0);
        // The band is 25 pixels tall and starts lineHeight / 2 + 2 pixels above y. The text is
        // centred in the band by (25 - font height) / 2. Anchor 0x14 is TOP|LEFT, so hintX is
        // the text's left edge.
        g.fillRect(0, y - lineHeight / 2 - 2, 176, 25);
        g.setColor(255, 255, 255);

        g.setClip(clipX, clipY, clipW, clipH);
        g.drawString(text, hintX, y - lineHeight / 2 + (25 - font.getHeight()) / 2, 0x14);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Draws only when type is 1. Each direction from 0 to 3 picks its own transform code, and the
     * cursor is visible when stateTicks % 20 is at least 10, so it shows for 10 frames and
     * hides for 10. Its position is the grid cell times cellSize, plus the scroll. For example,
     * column 2 with a 16-pixel cell and scrollX of -80 gives 32 - 80 = -48.
     */
    public void drawBlinkCursor(Graphics g, int direction, int col, int row, int type) {
        if (type == 1) {
            if (direction == 2 && this.stateTicks % 20 >= 10) {
                this.drawImageFrame(g, this.cursorImage, TRANSFORM_NONE, col * this.cellSize + scrollX, row * this.cellSize + cameraY);
            }

            if (direction == 3 && this.stateTicks % 20 >= 10) {
                this.drawImageFrame(g, this.cursorImage, TRANSFORM_MIRROR, col * this.cellSize + scrollX, row * this.cellSize + cameraY);
            }

            if (direction == 0 && this.stateTicks % 20 >= 10) {
                this.drawImageFrame(g, this.cursorImage, TRANSFORM_ROT90, col * this.cellSize + scrollX, row * this.cellSize + cameraY);
            }

            if (direction == 1 && this.stateTicks % 20 >= 10) {
                this.drawImageFrame(g, this.cursorImage, TRANSFORM_ROT270, col * this.cellSize + scrollX, row * this.cellSize + cameraY);
            }
        }
    }

    /**
     * Clamps startIdx into the array's index range, draws up to maxLines lines from that point
     * with 2 pixels of spacing, and returns the clamped index so the caller can keep it. It also
     * records the last valid index in lastLineIndex. For example, with 10 lines, a start of 12 and
     * maxLines of 4, the index becomes 9, one line is drawn and 9 is returned.
     */
    private int drawTextLines(Graphics g, String[] lines, int x, int y, int startIdx, int maxLines, Font f) {
        int currentIdx = startIdx;
        int lineSpacing = 2;

        g.setFont(f);

        if (currentIdx <= 0) {
            currentIdx = 0;
        }

        lastLineIndex = lines.length - 1;

        if (currentIdx >= lines.length - 1) {
            currentIdx = lines.length - 1;
        }

        int i;
        for (i = 0; i < maxLines && i + currentIdx < lines.length; ++i) {
            g.drawString(lines[i + currentIdx], x, y + i * (f.getHeight() + lineSpacing), 0);
        }

        return currentIdx;
    }

    private void drawImageFrame(Graphics g, Image img, byte transform, int x, int y) {
        // The whole image is drawn, and the clip is then reset to the full 240 by 320 area so
        // later drawing is not limited by any clip left afterwards.
        this.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    // Maps a byte transform code to the drawing mode; unknown codes fall back to 0.
    private void drawImageRegion(Graphics g, Image img, int regionX, int regionY, int regionW, int regionH, int transform, int x, int y, int align) {
        int mode;
        switch (transform) {
            case 0 -> mode = 0;
            case 1 -> mode = 1;
            case 2 -> mode = 2;
            case 3 -> mode = 3;
            case 4 -> mode = 4;
            case 5 -> mode = 5;
            case 6 -> mode = 6;
            case 7 -> mode = 7;
            default -> mode = 0;
        }
        drawFrameRegion(g, img, regionX, regionY, regionW, regionH, mode, x, y, align);
    }

    /**
     * Clears the game-over flag and empties every actor, sprite and effect slot, then builds the
     * scene for the current phase. The first argument of each addActor call names a sprite slot
     * filled just above it. Phase 8 only resets counters and adds nothing, and a phase outside 0
     * to 11 leaves the arrays empty. Every path ends with cameraY at -100 and a call to
     * changeState(6).
     */
    private void loadStage() {
        isGameOver = false;
        requestRepaint();

        int i;

        for (i = 0; i < actors.length; ++i) {
            actors[i] = null;
        }

        for (i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
        effectsOnTop = false;

        for (i = 0; i < effects.length; ++i) {
            effects[i] = null;
        }
        effectsOnTop = false;
        requestRepaint();

        // Any stage load moves gameMode from 4 to 5.
        if (gameMode == 4) {
            gameMode = 5;
        }

        if (storyPhase == 0) {
            wipeOffset = 0;
            wipeDirection = 0;
            chapter = 1;
            stage = 8;
            loadMap("/map/Map0_0.map");

            // backgroundSprite survives between loads because it is only created when null. Phases 0,
            // 4, 7, 9 and 10 keep whichever map sprite is already set, and phase 3 never touches
            // it.
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            requestRepaint();
            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            requestRepaint();
            addActor(16, 5, 0xf, 14);
            addActor(0, 0x18, 5, 0xf);
            requestRepaint();
        }

        if (storyPhase == 1) {

            // Setting it to null first makes the null check below always load this phase's own map
            // sprite.
            backgroundSprite = null;
            stage = 0;
            wipeOffset = 0;
            wipeDirection = 1;

            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            sprites[19] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            requestRepaint();
            addActor(19, 4, 0xf, 15);
            addActor(0, 1, 0x17, 16);
            requestRepaint();
        }

        if (storyPhase == 2) {

            wipeOffset = 0;
            wipeDirection = 0;
            stage = 9;
            backgroundSprite = null;

            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");

            requestRepaint();
            addActor(16, 0, 0xf, 14);
            addActor(0, 0x19, 0xf, 16);
            requestRepaint();
        }

        if (storyPhase == 3) {
            caseIndex = 0;
            autoSaveDone = 0;
            stage = 14;
            wipeOffset = 0;
            wipeDirection = 0;
            loadMap("/map/Map0_0.map");
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[13] = new Sprite("/spr/tufeitou.sprite", "/spr/tufeitou.png");
            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            // Only phases 3, 4, 9, 10 and 11 set scrollX. The other phases keep the previous
            // value.
            scrollX = -80;
            addActor(13, 16, 15, 14);
            addActor(0, 0x18, 11, 14);
            addActor(16, 0, 13, 14);
        }

        if (storyPhase == 4) {
            caseIndex = 0;
            autoSaveDone = 0;
            stage = 7;
            wipeOffset = 0;
            wipeDirection = 0;
            loadMap("/map/Map0_0.map");
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[13] = new Sprite("/spr/boss1.sprite", "/spr/boss1.png");
            scrollX = -80;
            addActor(0, 0x18, 11, 14);
            addActor(13, 1, 0xf, 13);
        }

        if (storyPhase == 5) {
            backgroundSprite = null;
            branchChoice = 1;
            caseIndex = 0;
            stage = 3;
            wipeOffset = 0;
            wipeDirection = 0;
            loadMap("/map/Map0_0.map");
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map2.sprite", "/map/map2.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
            sprites[22] = new Sprite("/spr/duqi.sprite", "/spr/duqi.png");
            addActor(0, 0x18, 2, 14);
            addActor(16, 5, 0x11, 15);
            addActor(12, 3, 0x1e, 15);
            // Nine type-22 actors are placed across 160 to 304 in 16-pixel spans, alternating 0
            // and 5 in the sixth argument. Phases 6 and 7 repeat the same row.
            this.spawnTypedActorFull(22, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 288, 304, 0, 0, 0, 0, 0);
        }

        if (storyPhase == 6) {
            backgroundSprite = null;
            branchChoice = 3;
            caseIndex = 0;
            stage = 3;
            wipeOffset = 0;
            wipeDirection = 0;
            loadMap("/map/Map0_0.map");
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map2.sprite", "/map/map2.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[19] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
            sprites[22] = new Sprite("/spr/duqi.sprite", "/spr/duqi.png");
            addActor(0, 0x18, 2, 14);
            addActor(19, 4, 0x13, 15);
            addActor(12, 3, 0x1e, 16);
            this.spawnTypedActorFull(22, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 288, 304, 0, 0, 0, 0, 0);
        }

        if (storyPhase == 7) {
            caseIndex = 0;
            stage = 5;
            wipeOffset = 0;
            wipeDirection = 0;
            loadMap("/map/Map0_0.map");
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map2.sprite", "/map/map2.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[5] = new Sprite("/spr/boss2.sprite", "/spr/boss2.png");
            sprites[22] = new Sprite("/spr/duqi.sprite", "/spr/duqi.png");
            addActor(0, 0, 2, 14);
            addActor(5, 3, 0x1e, 15);
            this.spawnTypedActorFull(22, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 288, 304, 0, 0, 0, 0, 0);
        }

        if (storyPhase == 8) {
            autoSaveDone = 0;
            caseIndex = 0;
            stage = 0;
            wipeOffset = 0;
            wipeDirection = 0;
        }

        if (storyPhase == 9) {
            caseIndex = 0;
            stage = 2;
            wipeOffset = 0;
            wipeDirection = 0;
            // Phase 9 starts with no scroll and fills slots 12 and 13 with the same sprite files,
            // so the two actors that use them share their look.
            scrollX = 0;

            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map3.sprite", "/map/map3.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");

            sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");

            sprites[13] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");

            addActor(0, 0x18, 2, 15);
            addActor(12, 1, 10, 15);
            addActor(13, 1, 10, 16);
        }

        if (storyPhase == 10) {
            caseIndex = 0;
            stage = 4;
            wipeOffset = 0;
            wipeDirection = 0;
            // Phase 10 does not fill slot 0, so none of its actors uses the role sprite.
            scrollX = -410;
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map3.sprite", "/map/map3.png");
            }
            sprites[15] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
            sprites[12] = new Sprite("/spr/boss4.sprite", "/spr/boss4.png");
            sprites[6] = new Sprite("/spr/nv.sprite", "/spr/nv.png");
            addActor(15, 2, 20, 15);
            addActor(12, 1, 35, 15);
            addActor(6, 1, 30, 14);
        }
        if (storyPhase == 11) {
            caseIndex = 0;
            stage = 4;
            wipeOffset = 0;
            wipeDirection = 0;
            backgroundSprite = null;
            scrollX = -150;
            if (backgroundSprite == null) {
                backgroundSprite = new Sprite("/map/map1.sprite", "/map/map1.png");
            }
            // Phase 11 finishes with stage set to 0.
            stage = 0;
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[6] = new Sprite("/spr/nv.sprite", "/spr/nv.png");
            addActor(0, 0x19, 20, 15);
            addActor(6, 4, 20, 15);
        }
        // Every path, including an unknown phase, ends here, so the camera offset and the state
        // change always happen after the scene is built.
        cameraY = -100;
        changeState(STATE_SCENE);
    }
    /*
     * Runs the scripted cutscenes of a full-screen game canvas and keeps the player's stats between
     * scenes. updateScene runs once per frame. It may advance dialogue in playPhase 10, animates every
     * active actor, then runs the current step of the phase script: phase picks the scene and
     * caseIndex the step within it. Each scene ends by clearing bossSpawned and pendingSaveRestore, picking the
     * next stage with its spawnCol and spawnRow values, and calling changeState(7); the zeroPressed
     * flag jumps to that end state at once. saveStats and restoreStats copy player stats to and from
     * statSnapshot, and checkLevelUp raises the level and stats once experience reaches the table
     * threshold.
     */


    // Advances the scripted cutscene of the current phase by one step per frame.
    private void updateScene() {
        // When playPhase is exactly 10 and no dialog is open, dialogue advances by 60 before any
        // actor moves. Nothing here changes playPhase, so this fires on every frame it stays at 10.
        if (playPhase == 10 && !dialogOpen) {
                advanceDialogue(60);
            }

        // Only the first actorCount slots are animated, and null or inactive ones are skipped.
        // Animation runs before the script changes any position or action this frame.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].active) {
                actors[i].update();
            }
        }

        // Phase 11 walks actors 0 and 1 in together from x 448, plays three dialogs, walks them
        // further left, and ends through endCutscene rather than the usual stage change.
        if (storyPhase == 11) {
            if (caseIndex == 0) {
                actors[1].setAction(3);
                actors[0].setAction(3);
                // Actor 1 gets both coordinates but actor 0 only posX, so actor 0 keeps its own
                // posY.
                actors[1].posX = 448;
                actors[1].posY = 272;
                actors[0].posX = 448;

                caseIndex++;
            }

            // Because step 0 falls through, the first move happens in the same frame: 448 becomes
            // 443. Moves of 5 stop once posX is no longer above 288, which after 32 moves is
            // exactly 288.
            if (caseIndex == 1) {
                if (actors[1].posX > 288) {
                    actors[1].posX -= 5;
                    actors[0].posX -= 5;

                } else {
                    actors[1].setAction(1);
                    actors[0].setAction(25);
                    caseIndex++;
                }
            }

            // Dialog steps leave caseIndex unchanged here, so startDialog is called again on every
            // frame until the step index moves on.
            if (caseIndex == 2) {
                startDialog(2, 10, 2);
            }

            if (caseIndex == 3) {
                startDialog(0, 85, 0);
            }

            if (caseIndex == 4) {
                startDialog(2, 11, 2);
            }

            if (caseIndex == 5) {
                actors[1].setAction(3);
                actors[0].setAction(3);

                caseIndex++;
            }

            // From 288 in steps of 5 the walk overshoots: 42 moves take posX to 78, the first
            // value not above 80.
            if (caseIndex == 6) {
                if (actors[1].posX > 80) {
                    actors[1].posX -= 5;
                    actors[0].posX -= 5;

                } else {
                    actors[1].setAction(1);
                    actors[0].setAction(1);
                    caseIndex++;
                }
            }

            if (caseIndex == 7) {
                endCutscene();
            }
        }

        // Phase 10 walks actor 0 right to 448, alternates dialog between speakers 6, 9 and 2, then
        // brings actor 2 in from the right in two slow legs before ending at stage 4.
        if (storyPhase == 10) {

            if (caseIndex == 0) {
                // Moves right by 5 until posX reaches 448 or more. No clamp is applied, so the
                // final value depends on where actor 0 starts.
                if (actors[0].posX < 448) {
                    actors[0].posX += 5;
                } else {
                    actors[0].setAction(0);

                    caseIndex++;
                }

            }

            if (caseIndex == 1) {

                startDialog(6, 11, 6);
            }

            if (caseIndex == 2) {

                startDialog(9, 0, 9);

            }

            if (caseIndex == 3) {
                startDialog(6, 12, 6);

            }
            if (caseIndex == 4) {
                startDialog(9, 1, 9);

            }

            if (caseIndex == 5) {
                startDialog(6, 13, 6);

            }
            if (caseIndex == 6) {
                startDialog(9, 2, 9);

            }
            if (caseIndex == 7) {
                startDialog(6, 14, 6);

            }
            if (caseIndex == 8) {
                startDialog(9, 3, 9);

            }

            if (caseIndex == 9) {
                startDialog(2, 3, 2);

            }
            if (caseIndex == 10) {
                startDialog(9, 4, 9);

            }

            if (caseIndex == 11) {
                startDialog(2, 4, 2);

            }
            if (caseIndex == 12) {
                startDialog(9, 5, 9);

            }

            if (caseIndex == 13) {
                startDialog(2, 5, 2);

            }
            if (caseIndex == 14) {
                actors[2].setAction(3);
                caseIndex++;
            }
            // Actor 2 moves at 2 per frame. Throughout the scripts, action 3 is paired with
            // leftward moves and action 2 with rightward ones.
            if (caseIndex == 15) {
                if (actors[2].posX > 448) {
                    actors[2].posX -= 2;
                } else {
                    actors[2].setAction(1);
                    caseIndex++;
                }

            }

            if (caseIndex == 16) {
                startDialog(2, 6, 2);

            }
            if (caseIndex == 17) {
                actors[2].setAction(3);
                caseIndex++;
            }
            // The second leg stops actor 2 at posX 400 or less and goes straight to the end step.
            if (caseIndex == 18) {
                if (actors[2].posX > 400) {
                    actors[2].posX -= 2;
                } else {
                    caseIndex++;
                }

            }

            // Standard scene end: clears bossSpawned, caseIndex and pendingSaveRestore, picks the next stage
            // with fixed spawnCol 2 and spawnRow 15, then switches to state 7. Resetting
            // caseIndex lets the next script start at step 0.
            if (caseIndex == 19) {
                bossSpawned = false;
                caseIndex = 0;
                pendingSaveRestore = false;
                stage = 4;
                spawnCol = 2;
                spawnRow = 15;
                changeState(STATE_LEVEL_LOAD);
            }

        }

        // Phase 9 sends actor 2 off to the right, then plays a two-actor sequence timed by sprite
        // frames, hiding actor 1 when its animation reaches frame 8.
        if (storyPhase == 9) {

            if (caseIndex == 0) {
                startDialog(6, 8, 6);

            }
            if (caseIndex == 1) {
                startDialog(6, 9, 6);

            }

            if (caseIndex == 2) {
                actors[2].setAction(2);
                // posX is raised before the test, so actor 2 is deactivated on the first frame it
                // passes 256.
                actors[2].posX += 5;
                if (actors[2].posX > 256) {
                    actors[2].active = false;
                    caseIndex = 3;
                }
            }

            if (caseIndex == 3) {
                startDialog(0, 76, 0);

            }

            if (caseIndex == 4) {
                actors[0].posX = 128;
                caseIndex++;
            }

            if (caseIndex == 5) {
                actors[0].setAction(30);
                caseIndex++;
            }
            if (caseIndex == 6) {
                // Both checks run on every frame of this step. The frame-1 check repeats its
                // setAction calls on each frame that actor 0's sprite shows frame 1, and the step
                // ends only when actor 1's sprite reaches frame 8.
                if (actors[0].anim.frame == 1) {
                    actors[0].setAction(24);
                    actors[1].setAction(12);
                }
                if (actors[1].anim.frame == 8) {
                    actors[1].active = false;

                    caseIndex++;
                }
            }
            if (caseIndex == 7) {
                startDialog(0, 77, 0);
            }

            if (caseIndex == 8) {
                bossSpawned = false;
                caseIndex = 0;
                pendingSaveRestore = false;
                stage = 3;
                spawnCol = 2;
                spawnRow = 15;
                changeState(STATE_LEVEL_LOAD);

            }
        }

        // Phase 8 has no steps. On its first frame it ends the scene at stage 0, selects music
        // track 4 and restarts the animation counters.
        if (storyPhase == 8) {

            bossSpawned = false;
            caseIndex = 0;
            pendingSaveRestore = false;
            stage = 0;
            setMusicTrack(4);
            spawnCol = 2;
            spawnRow = 15;
            animating = true;
            animFrame = 0;
            animTick = 0;
            changeState(STATE_LEVEL_LOAD);

        }

        if (storyPhase == 7) {

            // Actor 0 walks right 5 per frame while the scroll moves 6 per frame the other way,
            // until posX reaches 128 or more.
            if (caseIndex == 0) {
                actors[1].active = false;
                actors[0].setAction(2);
                if (actors[0].posX < 128) {
                    actors[0].posX += 5;
                    scrollX -= 6;
                } else {
                    actors[0].setAction(0);
                    caseIndex++;
                }
            }

            if (caseIndex == 1) {
                startDialog(0, 71, 0);
            }

            if (caseIndex == 2) {
                startDialog(8, 0, 8);
            }

            // Actor 1 was hidden in step 0 and is shown again here before it walks left to posX
            // 256 or less.
            if (caseIndex == 3) {

                actors[1].active = true;
                caseIndex++;

            }

            if (caseIndex == 4) {
                if (actors[1].posX > 256) {
                    actors[1].posX -= 5;

                } else {
                    actors[1].setAction(1);
                    caseIndex++;
                }

            }

            if (caseIndex == 5) {
                startDialog(8, 1, 8);
            }

            if (caseIndex == 6) {
                startDialog(0, 72, 0);
            }
            if (caseIndex == 7) {
                bossSpawned = false;
                caseIndex = 0;
                pendingSaveRestore = false;
                stage = 5;
                spawnCol = 2;
                spawnRow = 15;
                changeState(STATE_LEVEL_LOAD);

            }

        }

        if (storyPhase == 6) {

            if (caseIndex == 0) {

                startDialog(0, 63, 0);
            }

            if (caseIndex == 1) {

                startDialog(0, 64, 0);
            }

            // Actor 2 is hidden on every frame of this walk. Actor 0 moves right to 272 with the
            // scroll following at 4 per frame.
            if (caseIndex == 2) {
                actors[2].active = false;
                actors[0].setAction(2);
                if (actors[0].posX < 272) {
                    actors[0].posX += 5;
                    scrollX -= 4;
                } else {
                    actors[0].setAction(24);
                    caseIndex++;
                }

            }

            if (caseIndex == 3) {

                startDialog(0, 65, 0);
            }

            if (caseIndex == 4) {
                startDialog(1, 8, 1);
            }

            if (caseIndex == 5) {
                startDialog(0, 66, 0);
            }
            if (caseIndex == 6) {
                startDialog(1, 9, 1);
            }

            if (caseIndex == 7) {
                startDialog(0, 67, 0);
            }

            if (caseIndex == 8) {
                startDialog(1, 10, 1);
            }

            if (caseIndex == 9) {
                startDialog(0, 68, 0);
            }

            if (caseIndex == 10) {
                startDialog(1, 11, 1);
            }

            if (caseIndex == 11) {
                startDialog(0, 69, 0);
            }
            if (caseIndex == 12) {
                startDialog(6, 4, 6);
            }

            // Actor 2, hidden since step 2, is shown again and walks left to posX 320 or less in
            // the next step.
            if (caseIndex == 13) {
                actors[2].active = true;
                caseIndex++;
            }

            if (caseIndex == 14) {
                if (actors[2].posX > 320) {
                    actors[2].posX -= 5;

                } else {
                    actors[2].setAction(1);
                    caseIndex++;
                }

            }

            if (caseIndex == 15) {

                startDialog(6, 5, 6);
            }

            if (caseIndex == 16) {

                startDialog(0, 70, 0);
            }
            if (caseIndex == 17) {
                bossSpawned = false;
                caseIndex = 0;
                pendingSaveRestore = false;
                stage = 3;
                spawnCol = 2;
                spawnRow = 15;
                changeState(STATE_LEVEL_LOAD);

            }

        }

        // Phase 5 walks actor 0 right for a long exchange with speaker 1, walks it back, pans the
        // view to bring actor 2 in, pans back, and ends at stage 2.
        if (storyPhase == 5) {

            if (caseIndex == 0) {
                actors[2].active = false;
                actors[0].setAction(2);
                if (actors[0].posX < 160) {
                    actors[0].posX += 5;
                    scrollX -= 4;
                } else {
                    actors[0].setAction(24);
                    caseIndex++;
                }

            }

            if (caseIndex == 1) {

                startDialog(0, 54, 0);
            }

            if (caseIndex == 2) {
                startDialog(1, 2, 1);
            }

            if (caseIndex == 3) {

                startDialog(0, 55, 0);
            }
            if (caseIndex == 4) {
                startDialog(1, 3, 1);
            }

            if (caseIndex == 5) {

                startDialog(0, 56, 0);
            }
            if (caseIndex == 6) {
                startDialog(1, 4, 1);
            }
            if (caseIndex == 7) {

                startDialog(0, 57, 0);
            }

            if (caseIndex == 8) {
                startDialog(1, 5, 1);
            }

            if (caseIndex == 9) {

                startDialog(0, 58, 0);
            }

            if (caseIndex == 10) {
                startDialog(1, 6, 1);
            }
            if (caseIndex == 11) {
                startDialog(6, 2, 6);
            }
            if (caseIndex == 12) {

                startDialog(1, 7, 1);
            }

            if (caseIndex == 13) {

                startDialog(0, 59, 0);
            }
            // Actor 0 walks back left to posX 32 or less while scrollX rises by 2 per frame.
            if (caseIndex == 14) {
                actors[0].setAction(3);
                if (actors[0].posX > 32) {
                    actors[0].posX -= 5;
                    scrollX += 2;
                } else {
                    actors[0].setAction(25);
                    caseIndex++;
                }

            }

            // Scrolls left in steps of 10 until scrollX is -240 or below, then shows actor 2.
            if (caseIndex == 15) {
                if (scrollX > -240) {
                    scrollX -= 10;

                } else {
                    actors[2].active = true;
                    caseIndex++;
                }

            }

            if (caseIndex == 16) {
                if (actors[2].posX > 288) {
                    actors[2].posX -= 5;

                } else {
                    actors[2].setAction(1);
                    caseIndex++;
                }

            }

            if (caseIndex == 17) {

                startDialog(6, 3, 6);
            }

            // Scrolling back in steps of 10 can pass 0, so it is clamped. From -243 the scroll
            // reaches -3, then 7, and on the next frame is set to 0.
            if (caseIndex == 18) {
                if (scrollX < 0) {
                    scrollX += 10;

                } else {
                    scrollX = 0;
                    caseIndex++;
                }

            }
            if (caseIndex == 19) {

                startDialog(0, 60, 0);
            }

            // This end uses spawnCol 23 and spawnRow 13 for stage 2, instead of the 2 and 15
            // used by most fixed ends.
            if (caseIndex == 20) {
                bossSpawned = false;
                caseIndex = 0;
                pendingSaveRestore = false;
                stage = 2;
                spawnCol = 23;
                spawnRow = 13;
                changeState(STATE_LEVEL_LOAD);

            }

        }

        if (storyPhase == 4) {

            if (caseIndex == 0) {
                startDialog(7, 1, 7);
            }

            if (caseIndex == 1) {

                startDialog(0, 45, 0);
            }

            if (caseIndex == 2) {
                startDialog(7, 2, 7);
            }

            if (caseIndex == 3) {

                startDialog(0, 46, 0);
            }

            if (caseIndex == 4) {

                startDialog(7, 3, 7);
            }

            if (caseIndex == 5) {

                startDialog(0, 47, 0);
            }
            if (caseIndex == 6) {
                startDialog(7, 4, 7);
            }

            if (caseIndex == 7) {

                startDialog(0, 48, 0);
            }

            if (caseIndex == 8) {

                startDialog(7, 5, 7);
            }

            if (caseIndex == 9) {

                startDialog(0, 49, 0);
            }

            // Actor 1 walks left until posX is 0 or less.
            if (caseIndex == 10) {
                actors[1].setAction(3);
                if (actors[1].posX > 0) {
                    actors[1].posX -= 5;

                } else {

                    caseIndex++;
                }
            }

            // Moves to the next chapter column: chapterStep rises by one and chapter is re-read
            // from chapterTable[0][chapterStep], so chapterStep must stay within that row.
            // spawnCol and spawnRow come from the stage 0 table entries.
            if (caseIndex == 11) {

                caseIndex = 0;
                bossSpawned = false;
                pendingSaveRestore = false;
                stage = 0;
                chapterStep += 1;

                chapter = chapterTable[0][chapterStep];
                setMusicTrack(3);
                spawnCol = spawnCols[stage];
                spawnRow = spawnRows[stage];
                changeState(STATE_LEVEL_LOAD);
                animating = true;

                animFrame = 0;
                animTick = 0;

            }

        }

        // Phase 3 hides actor 2, runs a dialog with speaker 5, plays an attack timed on actor 1's
        // sprite frames, moves to a new map view for a dialog with speaker 4, and ends at stage 0
        // with music track 2.
        if (storyPhase == 3) {

            if (caseIndex == 0) {
                actors[2].active = false;
                startDialog(5, 3, 5);
            }

            if (caseIndex == 1) {

                startDialog(0, 29, 0);
            }

            if (caseIndex == 2) {

                startDialog(5, 4, 5);
            }

            if (caseIndex == 3) {

                startDialog(0, 30, 0);
            }

            if (caseIndex == 4) {

                startDialog(5, 5, 5);
            }

            if (caseIndex == 5) {

                startDialog(0, 31, 0);
            }

            if (caseIndex == 6) {
                actors[1].setAction(30);

                caseIndex++;

            }

            // Timed on actor 1's sprite. At frame 1, actor 0 is given action id 12 and starts its
            // effect run; at frame 4, actor 0 is hidden and actor 1 is set to action 24.
            if (caseIndex == 7) {

                if (actors[1].anim.frame == 1) {
                    actors[0].actionId = 12;
                    actors[0].startEffect();
                    actors[0].setAction(17);
                }

                if (actors[1].anim.frame == 4) {
                    actors[0].active = false;
                    actors[1].setAction(24);
                    caseIndex++;
                }
            }

            if (caseIndex == 8) {

                startDialog(0, 32, 0);
            }

            // scrollX drops by 2 on every frame of this step, including the frame that ends it.
            if (caseIndex == 9) {
                actors[1].setAction(2);
                scrollX -= 2;
                if (actors[1].posX < 300) {
                    actors[1].posX += 4;
                } else {
                    caseIndex++;
                    actors[1].setAction(24);
                }
            }

            if (caseIndex == 10) {
                actors[1].setAction(3);
                if (actors[1].posX > 160) {
                    scrollX += 2;
                    actors[1].posX -= 4;
                } else {
                    caseIndex++;
                    actors[1].setAction(25);
                }

            }

            if (caseIndex == 11) {

                startDialog(0, 33, 0);
            }

            // The scroll climbs back only while negative, while actor 1 walks left to posX 0 or
            // less; the step ends when the walk ends, whatever scrollX is.
            if (caseIndex == 12) {
                actors[1].setAction(3);
                if (scrollX < 0) {
                    scrollX += 2;
                }
                if (actors[1].posX > 0) {
                    actors[1].posX -= 2;
                } else {
                    caseIndex++;
                }
            }

            // Sets up the new view: both scroll values and the cursor are reset, scrollX is placed
            // at -50, stage becomes 9 and the map sprite is loaded into backgroundSprite. Actor 2 is
            // shown and actor 1 is placed at posX 240.
            if (caseIndex == 13) {

                wipeOffset = 0;
                wipeDirection = 0;
                scrollX = -50;
                stage = 9;
                backgroundSprite = null;
                if (backgroundSprite == null) {
                    backgroundSprite = new Sprite("/map/map1.sprite", "/map/map1.png");
                }

                actors[2].active = true;
                actors[1].setAction(25);
                actors[1].posX = 240;
                caseIndex++;
            }

            if (caseIndex == 14) {

                startDialog(0, 34, 0);
            }

            if (caseIndex == 15) {

                startDialog(4, 4, 4);
            }

            if (caseIndex == 16) {

                startDialog(0, 35, 0);
            }

            if (caseIndex == 17) {

                startDialog(4, 5, 4);
            }

            if (caseIndex == 18) {

                startDialog(0, 36, 0);
            }

            if (caseIndex == 19) {

                startDialog(4, 6, 4);
            }

            if (caseIndex == 20) {

                startDialog(0, 37, 0);
            }

            if (caseIndex == 21) {

                startDialog(4, 7, 4);
            }

            if (caseIndex == 22) {

                startDialog(0, 38, 0);
            }

            if (caseIndex == 23) {

                startDialog(4, 8, 4);
            }

            if (caseIndex == 24) {

                startDialog(0, 39, 0);
            }

            // Ends at stage 0 with music track 2, placeNameShown reset to 0, spawnCol and spawnRow
            // from the tables, and the animation counters restarted.
            if (caseIndex == 25) {
                bossSpawned = false;
                pendingSaveRestore = false;
                caseIndex = 0;
                stage = 0;
                setMusicTrack(2);
                placeNameShown = 0;
                spawnCol = spawnCols[stage];
                spawnRow = spawnRows[stage];
                changeState(STATE_LEVEL_LOAD);
                animating = true;

                animFrame = 0;
                animTick = 0;
            }

        }

        if (storyPhase == 0) {

            // Scrolls left 2 per frame until scrollX is -40 or below. Starting from 0 this takes
            // 20 frames.
            if (caseIndex == 0) {
                scrollX -= 2;
                if (scrollX <= -40) {
                    caseIndex++;
                }
            }

            // Actor 1 walks right by 2 while the scroll moves 2 the other way, stopping at posX
            // 128 or more.
            if (caseIndex == 1) {

                actors[1].setAction(2);
                if (actors[1].posX < 128) {
                    actors[1].posX += 2;
                    scrollX -= 2;
                } else {
                    actors[1].setAction(24);
                    caseIndex++;
                }

            }
            if (caseIndex == 2) {
                startDialog(0, 0, 0);
            }

            if (caseIndex == 3) {
                actors[1].setAction(2);
                if (actors[1].posX < 208) {
                    actors[1].posX += 2;

                } else {
                    actors[1].setAction(24);
                    caseIndex++;
                }

            }

            if (caseIndex == 4) {

                startDialog(1, 0, 1);
            }

            if (caseIndex == 5) {
                startDialog(0, 1, 0);
            }

            if (caseIndex == 6) {
                startDialog(1, 1, 1);
            }

            if (caseIndex == 7) {
                startDialog(0, 2, 0);
            }

            // posX rises before the test, so the walk ends on the first frame actor 1 passes 300.
            if (caseIndex == 8) {

                actors[1].setAction(2);
                actors[1].posX += 2;
                if (actors[1].posX > 300) {
                    actors[1].setAction(24);
                    caseIndex++;
                }

            }

            // This scene end also sets inGame and starts chapter tracking at column 0 of
            // chapterTable.
            if (caseIndex == 9) {
                bossSpawned = false;
                inGame = true;
                pendingSaveRestore = false;
                caseIndex = 0;
                stage = 0;
                chapterStep = 0;
                chapter = chapterTable[0][chapterStep];
                spawnCol = 2;
                spawnRow = 15;

                changeState(STATE_LEVEL_LOAD);

            }

        }

        if (storyPhase == 1) {

            // Scroll and actor 1 move by 2 in opposite directions each frame until scrollX reaches
            // -80 or more.
            if (caseIndex == 0) {
                scrollX += 2;

                actors[1].setAction(3);
                actors[1].posX -= 2;
                if (scrollX >= -80) {
                    actors[1].setAction(25);
                    caseIndex++;
                }
            }

            if (caseIndex == 1) {

                startDialog(0, 6, 0);
            }

            if (caseIndex == 2) {
                startDialog(0, 7, 0);
            }

            if (caseIndex == 3) {
                startDialog(3, 0, 3);
            }
            if (caseIndex == 4) {
                startDialog(0, 8, 0);
            }

            if (caseIndex == 5) {
                startDialog(3, 1, 3);
            }
            if (caseIndex == 6) {
                startDialog(0, 9, 0);
            }
            if (caseIndex == 7) {
                startDialog(3, 2, 3);
            }
            if (caseIndex == 8) {
                startDialog(0, 10, 0);
            }
            if (caseIndex == 9) {
                startDialog(3, 3, 3);
            }
            if (caseIndex == 10) {
                startDialog(0, 11, 0);
            }
            if (caseIndex == 11) {
                startDialog(3, 4, 3);
            }
            if (caseIndex == 12) {
                startDialog(0, 12, 0);
            }
            if (caseIndex == 13) {
                startDialog(0, 13, 0);
            }

            // Stage 1 takes spawnCol and spawnRow from the tables. When chapter0Progress is 9, it is
            // lowered to 4. caseIndex is reset to 0, as at every scene end.
            if (caseIndex == 14) {
                stage = 1;

                if (chapter0Progress == 9) {
                    chapter0Progress = 4;
                }
                caseIndex = 0;
                bossSpawned = false;

                pendingSaveRestore = false;
                spawnCol = spawnCols[stage];
                spawnRow = spawnRows[stage];
                changeState(STATE_LEVEL_LOAD);

            }
        }

        if (storyPhase == 2) {

            if (caseIndex == 0) {
                startDialog(0, 15, 0);
            }

            if (caseIndex == 1) {
                startDialog(4, 0, 4);
            }

            if (caseIndex == 2) {
                startDialog(0, 16, 0);
            }

            if (caseIndex == 3) {
                startDialog(4, 1, 4);
            }
            if (caseIndex == 4) {
                startDialog(0, 17, 0);
            }
            if (caseIndex == 5) {

                startDialog(4, 2, 4);
            }
            if (caseIndex == 6) {
                startDialog(0, 18, 0);
            }
            if (caseIndex == 7) {
                startDialog(4, 3, 4);
            }
            if (caseIndex == 8) {
                startDialog(0, 19, 0);
            }
            // Stage 11 is the highest stage index read from spawnCols and spawnRows, so both
            // tables need at least 12 entries.
            if (caseIndex == 9) {
                stage = 11;
                caseIndex = 0;
                bossSpawned = false;

                pendingSaveRestore = false;
                spawnCol = spawnCols[stage];
                spawnRow = spawnRows[stage];
                changeState(STATE_LEVEL_LOAD);
            }

        }

        // Skipping the cutscene: jump straight to the state the phase would end in.
        if (zeroPressed) {
            // Phase 11 is not handled here and ends only through its own script. For every other
            // phase the state is switched to 46 first, then to 7 at the end of this block. Because
            // this block runs after the scripted step, it overrides whatever that step did this
            // frame.
            if (storyPhase != 11) {
                changeState(STATE_INTRO_LOAD);
                clearKeys();

                caseIndex = 0;

                bossSpawned = false;

                // For phase 0, inGame, stage 0, chapterStep 0 and the chapter lookup match what
                // step 9 of that script sets.
                if (storyPhase == 0) {
                    inGame = true;
                }
                pendingSaveRestore = false;

                if (storyPhase == 0) {
                    stage = 0;
                    chapterStep = 0;
                    chapter = chapterTable[0][chapterStep];
                }

                // Phases 1 and 2 get their end stages only while chapter is 0. For phase 0,
                // chapter was just read from the table.
                if (chapter == 0) {

                    if (chapter0Progress == 9) {
                        chapter0Progress = 4;
                    }
                    if (storyPhase == 1) {
                        stage = 1;
                    }

                    if (storyPhase == 2) {
                        stage = 11;
                    }

                }

                // Matches the end of the phase 3 script: stage 0, animation restarted, placeNameShown
                // 0 and music track 2.
                if (storyPhase == 3) {
                    stage = 0;
                    animating = true;
                    animFrame = 0;
                    animTick = 0;

                    placeNameShown = 0;
                    setMusicTrack(2);
                }

                // Matches the end of the phase 4 script, including the advance of chapterStep, so
                // chapterStep must still be within the first row of chapterTable.
                if (storyPhase == 4) {
                    chapterStep += 1;
                    chapter = chapterTable[0][chapterStep];
                    stage = 0;
                    animating = true;
                    animFrame = 0;
                    animTick = 0;

                    setMusicTrack(3);
                }

                // Table values are read for the current stage first. The phase checks below then
                // overwrite stage, spawnCol and spawnRow with the fixed values their scripts
                // use, so phases 5, 6, 7, 9 and 10 never keep the table lookup.
                spawnCol = spawnCols[stage];
                spawnRow = spawnRows[stage];

                if (storyPhase == 5) {
                    stage = 2;

                    spawnCol = 23;
                    spawnRow = 13;

                }

                if (storyPhase == 6) {
                    stage = 3;
                    spawnCol = 2;
                    spawnRow = 15;

                }

                if (storyPhase == 7) {
                    stage = 5;
                    spawnCol = 2;
                    spawnRow = 15;
                }

                if (storyPhase == 9) {
                    stage = 3;
                    spawnCol = 2;
                    spawnRow = 15;

                }

                if (storyPhase == 10) {
                    stage = 4;
                    spawnCol = 2;
                    spawnRow = 15;

                }

                // With chapter 0, phase 0 ends with the fixed values 2 and 15 rather than the
                // stage 0 table entries, as its script does.
                if (chapter == 0) {
                    if (storyPhase == 0) {
                        spawnCol = 2;
                        spawnRow = 15;
                    }
                }

                changeState(STATE_LEVEL_LOAD);
            }
        }

    }

    // The final scene ends the game: phase 8's chapter end runs next, and with gameCleared its
    // summary ends in "游戏完成" and the return to the title.
    private void endCutscene() {
        gameCleared = true;
        storyPhase = 8;
    }

        /**
         * Copies eleven player stats into statSnapshot at fixed indices 0 to 10. restoreStats reads
         * the same indices back, so the two methods must keep the same mapping.
         */
        public void saveStats(){
        statSnapshot[0] = player.attackShown;
        statSnapshot[1] = player.energy;
        statSnapshot[2] = player.skillDamage;
        statSnapshot[3] = player.defense;
        statSnapshot[4] = player.attack;
        statSnapshot[5] = player.maxHpShown;
        statSnapshot[6] = player.expLevel;
        statSnapshot[7] = player.exp;
        statSnapshot[8] = player.maxHp;
        statSnapshot[9] = player.luck;
        statSnapshot[10] = player.agility;

    }

        /**
         * Overwrites the player's stats with the last snapshot from saveStats. If saveStats never
         * ran, the player gets whatever statSnapshot already holds.
         */
        public void restoreStats(){
        player.attackShown = statSnapshot[0];
        player.energy = statSnapshot[1];
        player.skillDamage = statSnapshot[2];
        player.defense = statSnapshot[3];
        player.attack = statSnapshot[4];
        player.maxHpShown = statSnapshot[5];
        player.expLevel = statSnapshot[6];
        player.exp = statSnapshot[7];
        player.maxHp = statSnapshot[8];
        player.luck = statSnapshot[9];
        player.agility = statSnapshot[10];
    }

        public void checkLevelUp(){

        // Looks up the experience needed for the current level. level must be at least 1 and no
        // greater than the table length, or the index goes out of range.
        player.expNext = Actor.expTable[player.expLevel - 1];

        // Only one level is gained per call and exp is reset to 0, so surplus is dropped. With exp
        // 130 and 100 needed, the player gains one level and keeps 0 exp.
        if (player.exp >= player.expNext){
            player.expLevel += 1;
            player.exp = 0;

            player.leveledUp = true;
        }

        // Tests the flag, not the comparison above, so a flag already set before the call also
        // applies the boost.
        if (player.leveledUp){
            // Integer division gives a 10% raise rounded down: 150 becomes 165, while an attack
            // below 10 does not grow. The result is capped at 9000.
            player.attack = (player.attack / 10) + player.attack;

            if (player.attack > 9000){
                player.attack = 9000;
            }
            player.attackShown = player.attack;
            // Max HP rises by a flat 5, capped at 9000, and the shown value is synced to it.
            player.maxHp = player.maxHp + 5;
            if (player.maxHp > 9000){
                player.maxHp = 9000;
            }
            player.maxHpShown = player.maxHp;

            // Vitality and luck rise by 5, defense and agility by 2. Only defense is capped, at 800.
            player.skillDamage += 5;
            player.luck += 5;
            player.defense += 2;
            player.agility += 2;

            if (player.defense > 800){
                player.defense = 800;
            }

            // Energy is refilled to 100 on each level up.
            player.energy = 100;
            // The flag is cleared before the state change so the boost is not applied again on the
            // next call. The state is then cleared and phase 17 selected.
            player.leveledUp = false;
            clearState();
            setPhase(PHASE_LEVEL_UP);
        }

    }
    /*
     * Runs a Nokia full-screen game canvas. updateState is called per tick and switches on playPhase,
     * whose case labels match the numbers passed to setPhase throughout the class, to pick a screen
     * handler: play, pause menu, option toggle, scrolling list, prompt, or a death or story countdown.
     * During play, updateGame turns the static key flags into item use and menu entry, then runs bonus
     * pickup, bonus motion and the actor loop, and finally advances the story script. The key flags
     * and dialogOpen are static and shared by every handler; each handler calls clearKeys before
     * acting, so one press is used once. resetState returns all of this to a fresh-game state.
     */

    
    // Runs the current script command: "go" restarts a level, "to" enters a stage.
    private void runScript() {
        // Labels are a two-letter command followed by digits; a label shorter than two characters
        // or with a non-numeric tail throws, and the exception reaches the outer catch in
        // updateGame.
        final String command = this.triggerCommands[this.targetIndex].substring(0, 2);
        final int value = Integer.parseInt(this.triggerCommands[this.targetIndex].substring(2));
        if (command.equals("go")) {
            // For "go" the number packs two values: "go1205" gives value 1205, so warpPlayerTo(12,
            // 5).
            this.warpPlayerTo(value / 100, value % 100);
            this.isReady = false;
        }
        if (command.equals("to")) {
            // Set for every "to" command, even when a chapter rule below enters no stage.
            this.firstLoad = true;
            if (this.chapter == 0) {
                // "to" packs three fields as value / 10000, value % 10000 / 100 and value % 100:
                // "to40203" gives stage 4, 2, 3. Stage 4 is entered only once phase is 2,
                // battleFlag is 1 and stage 5 has not set flashColor to 3.
                if (value / 10000 == 4 && this.storyPhase == 2 && this.battleFlag == 1 && this.flashColor != 3) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                    this.flashColor = 0;
                }
                else if (value / 10000 == 5 && this.flashColor == 1) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                    this.flashColor = 3;
                }
                else if (value / 10000 != 4 && value / 10000 != 5) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
            }
            if (this.chapter == 1) {
                this.enterStage(value / 10000, value % 10000 / 100, value % 100);
            }
            if (this.chapter == 2) {
                // Stage 6 opens only for branchChoice 1; for any other choice a "to" stage 6
                // matches no branch and does nothing.
                if (this.branchChoice == 1 && value / 10000 == 6) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
                else if ((this.branchChoice == 0 || this.branchChoice == 2) && value / 10000 == 3) {
                    if (this.branchChoice == 0) {
                        this.storyPhase = 5;
                    }
                    if (this.branchChoice == 2) {
                        this.storyPhase = 6;
                    }
                    this.dialogLines = null;
                    this.setPhase(PHASE_STORY_COUNTDOWN);
                }
                else if (this.branchChoice == 3 && value / 10000 == 3) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
                else if (value / 10000 != 6 && value / 10000 != 3) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
            }
            if (this.chapter == 3) {
                // The first "to" seen with chapter3Progress 4 plays story step 10 instead of a stage;
                // moving chapter3Progress to 5 lets the next "to" enter its stage.
                if (this.chapter3Progress == 4) {
                    this.storyPhase = 10;
                    this.dialogLines = null;
                    this.setPhase(PHASE_STORY_COUNTDOWN);
                    this.chapter3Progress = 5;
                }
                else {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
            }
            // Cleared after every "to" so updateGame runs the command only once.
            this.isReady = false;
        }
    }
    
    /**
     * Moves bonuses that have been picked up (state 2) along a short arc away from the player,
     * then retires them.
     */
    private void updateEffectMotion() {
        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i] != null && this.effects[i].active) {
                this.effects[i].update();
                if (this.effects[i].phase == 2) {
                    // A bonus left of the player drifts left: two rise steps of (-2, -5), then two
                    // of (+2, -4), ending at net (0, -18) from where it started; the next call
                    // deactivates it. The branch below mirrors this to the right.
                    if (this.effects[i].x < this.player.posX) {
                        if (this.effects[i].riseSteps < 2) {
                            ++this.effects[i].riseSteps;
                            this.effects[i].offsetX -= 2;
                            this.effects[i].offsetY -= 5;
                        }
                        else if (this.effects[i].fallSteps < 2) {
                            ++this.effects[i].fallSteps;
                            this.effects[i].offsetX += 2;
                            this.effects[i].offsetY -= 4;
                        }
                        else {
                            this.effects[i].active = false;
                        }
                    }
                    else if (this.effects[i].riseSteps < 2) {
                        ++this.effects[i].riseSteps;
                        this.effects[i].offsetX += 2;
                        this.effects[i].offsetY -= 5;
                    }
                    else if (this.effects[i].fallSteps < 2) {
                        ++this.effects[i].fallSteps;
                        this.effects[i].offsetX -= 2;
                        this.effects[i].offsetY -= 4;
                    }
                    else {
                        this.effects[i].active = false;
                    }
                }
            }
        }
    }
    
    /**
     * Checks bonuses still on the ground (state 1) against the player and takes at most one per
     * pickup latch.
     */
    private void collectBonuses() {
        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i] != null && this.effects[i].active && this.effects[i].phase == 1) {
                this.effects[i].update();
                // Because each match sets rewardShown, a later match in the same pass fails its
                // !rewardShown test, so only the first touching bonus in array order is taken.
                if (this.effects[i].type == 10 && !this.rewardShown && this.effects[i].touches(this.player)) {
                    this.effects[i].phase = 2;
                    ++this.healItems;
                    this.rewardShown = true;
                    this.stateTicks = 0;
                    this.rewardIndex = 0;
                }
                if (this.effects[i].type == 11 && !this.rewardShown && this.effects[i].touches(this.player)) {
                    this.effects[i].phase = 2;
                    // Type 11 feeds energyItems, which updateGame spends as an energy refill when
                    // poundPressed is set.
                    ++this.energyItems;
                    this.rewardShown = true;
                    this.stateTicks = 0;
                    this.rewardIndex = 1;
                }
                if (this.effects[i].type == 12 && !this.rewardShown && this.effects[i].touches(this.player)) {
                    this.effects[i].phase = 2;
                    this.rewardIndex = 2;
                    this.rewardShown = true;
                    this.stateTicks = 0;
                }
            }
        }
    }
    
    /**
     * Runs the special move stages held in specialPhase; the four range checks run first and drop
     * the stage to 0 when the player is at the given animation tick of one of those actions.
     */
    public void updateAttackState() {
        if (this.player.animation >= Actor.ATTACK1_RIGHT && this.player.animation <= Actor.ATTACK4_LEFT && this.player.anim.frameId >= 4) {
            this.specialPhase = 0;
        }
        if (this.player.animation >= Actor.STRIKE_RIGHT && this.player.animation <= Actor.STRIKE_LEFT && this.player.anim.frameId >= 4) {
            this.specialPhase = 0;
        }
        if (this.player.animation >= Actor.DASH_RIGHT && this.player.animation <= Actor.DASH_LEFT && this.player.anim.frameId == 2) {
            this.specialPhase = 0;
        }
        if (this.player.animation >= Actor.SWEEP_RIGHT && this.player.animation <= Actor.SWEEP_LEFT && this.player.anim.frameId == 1) {
            this.specialPhase = 0;
        }
        // Stage 1 starts the special once, facing the way the player faces, and moves to stage 2
        // so it is not started again.
        if (this.specialPhase == 1) {
            this.specialPhase = 2;
            this.player.attackPending = true;
            this.player.attacking = true;
            if (this.player.facingRight) {
                this.player.setAction(Actor.SPECIAL_RIGHT);
                this.onEvent(32, this.player.posX, this.player.posY, Actor.STAND_RIGHT, 5);
            }
            else {
                this.player.setAction(Actor.SPECIAL_LEFT);
                this.onEvent(32, this.player.posX, this.player.posY, Actor.STAND_LEFT, 5);
            }
            this.stateTicks = 0;
            this.effectsOnTop = true;
            if (this.player.facingRight) {
                this.addFlashEffect(0 - this.scrollX, 100, 0);
            }
            else {
                this.addFlashEffect(0 - this.scrollX, 100, 0);
            }
        }
        // Stage 3 plays the recovery action and ends the sequence at 0.
        if (this.specialPhase == 3) {
            this.specialPhase = 0;
            this.player.attackPending = true;
            this.player.attacking = true;
            if (this.player.facingRight) {
                this.player.setAction(Actor.ATTACK3_RIGHT);
            }
            else {
                this.player.setAction(Actor.ATTACK3_LEFT);
            }
            this.stateTicks = 0;
        }
    }
    
    // Per-tick update of the playing state: items, bonuses, actors and the story script.
    private void updateGame() {
        try {
            // updatePlayer runs before any input, so the checks below see this tick's state.
            this.updatePlayer();
            if (GameCanvas.starPressed) {
                clearKeys();
                // Uses one heal only when hp is below max, so none is spent at full health: hp
                // 3500 of 4000 becomes 4300, capped to 4000.
                if (this.healItems > 0 && this.player.hp < this.player.maxHp) {
                    --this.healItems;
                    this.player.hp += 800;
                    if (this.player.hp > this.player.maxHp) {
                        this.player.hp = this.player.maxHp;
                    }
                }
            }
            if (GameCanvas.poundPressed) {
                clearKeys();
                // Same pattern for energy with a cap of 100: 70 plus 60 gives 130, capped to 100.
                if (this.energyItems > 0 && this.player.energy < 100) {
                    --this.energyItems;
                    this.player.energy += 60;
                    if (this.player.energy > 100) {
                        this.player.energy = 100;
                    }
                }
            }
            if (GameCanvas.leftSoftPressed && !this.showTitleCard) {
                clearKeys();
                // Opens the pause menu (16) with the cursor on its first entry.
                this.pauseMenuCursor = 0;
                this.setPhase(PHASE_PAUSE_MENU);
            }
            this.collectBonuses();
            this.updateEffectMotion();
            // enemiesRemain is forced false whenever enemiesLeft is 0, which lets a dead actor set
            // isGameOver and lets the script run below.
            if (this.enemiesLeft == 0) {
                this.enemiesRemain = false;
            }
            // An exception anywhere in the actor loop is caught here, so the script step after the
            // loop still runs this tick.
            try {
                for (int j = 0; j < this.actorCount; ++j) {
                    if (this.actors[j] != null) {
                        if (this.actors[j].active) {
                            this.resolveCollisions(this.player);
                            if (this.actors[j].type != 0) {
                                this.applyAttacks(this.actors[j]);
                            }
                            this.actors[j].update();
                            // Contact damage is skipped while dialogOpen is set, so the player
                            // takes none once dying.
                            if (this.actors[j].type != 0 && !GameCanvas.dialogOpen) {
                                this.updateActor(this.actors[j]);
                            }
                            if (this.player.hp <= 0) {
                                // Checking the current action keeps the death animation and its
                                // spark from restarting on each later pass through the loop.
                                GameCanvas.dialogOpen = true;
                                if (this.player.facingRight) {
                                    if (this.player.animation != Actor.DIE_RIGHT) {
                                        this.player.setAction(Actor.DIE_RIGHT);
                                        this.onEvent(32, this.player.posX, this.player.posY, Actor.STAND_RIGHT, 3);
                                    }
                                }
                                else if (this.player.animation != Actor.DIE_LEFT) {
                                    this.player.setAction(Actor.DIE_LEFT);
                                    this.onEvent(32, this.player.posX, this.player.posY, Actor.STAND_LEFT, 3);
                                }
                                // Phase 21 is the death countdown: case 21 of updateState lowers
                                // countdown and then calls resetState.
                                this.setPhase(PHASE_DEFEAT);
                            }
                            // Kinds 17 and 27 animate only while canMoveTo allows; kinds 18 and 19
                            // are removed once their animation finishes.
                            if ((this.actors[j].type == 17 || this.actors[j].type == 27) && this.canMoveTo(this.actors[j])) {
                                this.actors[j].move();
                            }
                            if (this.actors[j].type == 18) {
                                this.actors[j].move();
                                if (this.actors[j].anim.finished) {
                                    this.actors[j].active = false;
                                }
                            }
                            if (this.actors[j].type == 1) {
                                // A kind 1 actor takes the player's team each tick and is removed
                                // on animation frame 2, or on frame 4 while the player is in a
                                // heavy action.
                                this.actors[j].team = this.player.team;
                                if (this.player.animation != Actor.STRIKE_LEFT && this.player.animation != Actor.STRIKE_RIGHT && this.player.animation == Actor.SPECIAL_RIGHT && this.player.animation == Actor.SPECIAL_LEFT) {
                                    if (this.player.animation != Actor.ATTACK3_RIGHT && this.player.animation != Actor.ATTACK3_LEFT) {
                                        if (this.player.anim.frame == 1 && this.canPlace(this.player)) {
                                            if (this.player.facingRight) {
                                                this.actors[j].step(3);
                                            }
                                            else {
                                                this.actors[j].step(2);
                                            }
                                        }
                                    }
                                    else if (this.player.anim.frame == 3 && this.canPlace(this.player)) {
                                        if (this.player.facingRight) {
                                            this.actors[j].step(3);
                                        }
                                        else {
                                            this.actors[j].step(2);
                                        }
                                    }
                                }
                                if (this.player.animation != Actor.ATTACK3_RIGHT && this.player.animation != Actor.ATTACK3_LEFT) {
                                    if (this.player.anim.frame == 2) {
                                        this.actors[j].active = false;
                                    }
                                }
                                else if (this.player.anim.frame == 4) {
                                    this.actors[j].active = false;
                                }
                            }
                            if (this.actors[j].type == 19 && this.actors[j].anim.finished) {
                                this.actors[j].active = false;
                            }
                        }
                        else if (!this.enemiesRemain) {
                            this.isGameOver = true;
                        }
                        // 6400 is 80 squared and 7680 lies between 87 and 88 squared; the first
                        // close approach of a live kind 5 or kind 7 actor sets bossSpawned once.
                        if (this.actors[j].type == 5 && this.actors[j].active && this.distanceSquared(this.actors[j]) < 6400 && !this.bossSpawned) {
                            this.bossSpawned = true;
                        }
                        if (this.actors[j].type == 7 && this.actors[j].active && this.distanceSquared(this.actors[j]) < 7680 && !this.bossSpawned) {
                            this.bossSpawned = true;
                        }
                        // When the kind 5 actor is dead, chapters 0 and 1 start a story countdown
                        // and return at once, which skips the remaining actors and the script step
                        // this tick; other chapters only set levelReady.
                        if (this.actors[j].type == 5 && !this.actors[j].active) {
                            if (this.chapter == 1) {
                                this.storyPhase = 4;
                                this.dialogLines = null;
                                this.setPhase(PHASE_STORY_COUNTDOWN);
                                return;
                            }
                            if (this.chapter == 0) {
                                this.storyPhase = 11;
                                this.dialogLines = null;
                                this.setPhase(PHASE_STORY_COUNTDOWN);
                                return;
                            }
                            this.levelReady = true;
                        }
                        // The phase 0 test together with setting phase to 1 keeps this chapter 0
                        // dialogue from starting more than once.
                        if (this.chapter == 0 && this.actors[j].type == 6 && !this.actors[j].active && this.storyPhase == 0) {
                            this.startDialog(0, 5, 0);
                            this.setPhase(PHASE_STORY_COUNTDOWN);
                            this.storyPhase = 1;
                        }
                        // A dead kind 7 actor calls setPhase(22) on every tick it stays in the
                        // array.
                        if (this.actors[j].type == 7 && !this.actors[j].active) {
                            this.setPhase(PHASE_STORY_COUNTDOWN);
                        }
                        if (this.actors[j].type == 2 && this.actors[j].active && this.actors[j].anim.finished) {
                            this.actors[j].active = false;
                        }
                    }
                }
            }
            catch (final Exception ignored) {}
            // Clearing rewardShown here lets the next bonus be taken once a script command runs.
            if (this.isReady && !this.enemiesRemain) {
                this.rewardShown = false;
                this.runScript();
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void updateState() {
        switch (this.playPhase) {
            case 10: {
                // Cases 10 and 100 hold while dialogOpen is set and otherwise advance with 60.
                if (!GameCanvas.dialogOpen) {
                    this.advanceDialogue(60);
                    break;
                }
                break;
            }
            case 11: {
                this.updateGame();
                break;
            }
            case 25: {
                // Leaving screen 25 returns to play and releases the menu images.
                if (GameCanvas.leftSoftPressed || GameCanvas.rightSoftPressed) {
                    clearKeys();
                    this.setPhase(PHASE_PLAY);
                    this.releaseStatusImages();
                    break;
                }
                break;
            }
            // Phases 30 and 53 go straight back to play on their first tick.
            case 30: {
                this.setPhase(PHASE_PLAY);
                break;
            }
            case 33: {
                // Waits for a type 2 effect to finish its animation, then retires it and resumes
                // play; other active effects keep updating meanwhile.
                for (int i = 0; i < this.effectCount; ++i) {
                    if (this.effects[i] != null && this.effects[i].active) {
                        this.effects[i].update();
                        if (this.effects[i].type == 2 && this.effects[i].animation.finished) {
                            this.effects[i].active = false;
                            this.setPhase(PHASE_PLAY);
                        }
                    }
                }
                break;
            }
            case 15: {
                if (GameCanvas.upPressed) {
                    clearKeys();
                    if (this.firstVisibleLine > 0) {
                        --this.firstVisibleLine;
                    }
                }
                if (GameCanvas.downPressed) {
                    clearKeys();
                    // Scrolling down is allowed only when the list fills the view, up to lastLineIndex
                    // - scrollLimit + 2: with 10 lines and 6 visible, firstVisibleLine stops at 6.
                    if (this.lastLineIndex >= this.scrollLimit && this.firstVisibleLine < this.lastLineIndex - this.scrollLimit + 2) {
                        ++this.firstVisibleLine;
                    }
                }
                if (GameCanvas.rightSoftPressed || GameCanvas.leftSoftPressed) {
                    clearKeys();
                    this.setPhase(PHASE_PAUSE_MENU);
                    // Returning to the pause menu drops the list frame images.
                    this.menuImages = null;
                    this.logoImages = null;
                    break;
                }
                break;
            }
            case 16: {
                if (GameCanvas.upPressed) {
                    clearKeys();
                    --this.pauseMenuCursor;
                    if (this.pauseMenuCursor < 0) {
                        this.pauseMenuCursor = 4;
                    }
                }
                if (GameCanvas.downPressed) {
                    clearKeys();
                    ++this.pauseMenuCursor;
                    if (this.pauseMenuCursor > 4) {
                        this.pauseMenuCursor = 0;
                    }
                }
                // Fire resumes play from any entry without clearing keys.
                if (GameCanvas.rightSoftPressed) {
                    this.setPhase(PHASE_PLAY);
                    this.pauseMenuImage = null;
                    this.panelImage = null;
                }
                if (GameCanvas.leftSoftPressed || GameCanvas.firePressed) {
                    // Entries: 0 goes to screen 25, 1 resumes play, 2 opens the toggle screen
                    // (14), 3 opens the list (15), 4 runs resetState.
                    switch (this.pauseMenuCursor) {
                        case 0: {
                            clearKeys();
                            this.setPhase(PHASE_STATUS);
                            this.pauseMenuImage = null;
                            this.panelImage = null;
                            break;
                        }
                        case 1: {
                            this.setPhase(PHASE_PLAY);
                            this.pauseMenuImage = null;
                            this.panelImage = null;
                            break;
                        }
                        case 3: {
                            this.setPhase(PHASE_HELP);
                            break;
                        }
                        case 2: {
                            this.setPhase(PHASE_SOUND_SETTINGS);
                            break;
                        }
                        case 4: {
                            this.resetState();
                            break;
                        }
                    }
                    clearKeys();
                    break;
                }
                break;
            }
            case 17: {
                // Clears the player's hurt, lock and attack flags on every tick in this phase;
                // levelUpTicks is kept only while levelUpShown is set.
                if (!this.levelUpShown) {
                    this.levelUpTicks = 0;
                }
                this.player.knockback = false;
                this.player.attackPending = false;
                this.player.attacking = false;
                break;
            }
            case 18: {
                if (GameCanvas.rightSoftPressed) {
                    clearKeys();
                    this.setPhase(PHASE_PAUSE_MENU);
                    this.menuImages = null;
                    this.logoImages = null;
                    break;
                }
                break;
            }
            case 14: {
                // Right and left set the toggle; the left soft key returns with the new value, while
                // the right soft key restores musicOnBackup before returning.
                if (GameCanvas.rightPressed) {
                    clearKeys();
                    this.musicOn = true;
                }
                if (GameCanvas.leftPressed) {
                    clearKeys();
                    this.musicOn = false;
                }
                if (GameCanvas.leftSoftPressed) {
                    clearKeys();
                    this.setPhase(PHASE_PAUSE_MENU);
                }
                if (GameCanvas.rightSoftPressed) {
                    clearKeys();
                    this.musicOn = this.musicOnBackup;
                    this.setPhase(PHASE_PAUSE_MENU);
                    this.menuImages = null;
                    this.logoImages = null;
                    break;
                }
                break;
            }
            case 21: {
                // Death countdown: when countdown reaches 0 the whole game state is reset and
                // changeState(1) runs.
                --this.countdown;
                if (this.countdown <= 0) {
                    this.resetState();
                    this.countdown = 0;
                    GameCanvas.dialogOpen = false;
                    this.changeState(STATE_TITLE_LOAD);
                }
                break;
            }
            case 22: {
                // Story countdown: when countdown reaches 0 it refills hp and mp to their maximums
                // before changeState(27).
                --this.countdown;
                if (this.countdown <= 0) {
                    this.countdown = 0;
                    GameCanvas.dialogOpen = false;
                    this.player.hp = this.player.maxHp;
                    this.player.stamina = this.player.maxStamina;
                    this.changeState(STATE_SCENE_RELOAD);
                    break;
                }
                break;
            }
            case 53: {
                this.setPhase(PHASE_PLAY);
                break;
            }
            case 50: {
                // Two-option prompt: up picks 0 and down picks 1; back confirms, and 0 also sets
                // fullscreen before both release the prompt images and resume play.
                if (GameCanvas.upPressed) {
                    clearKeys();
                    this.promptChoice = 0;
                }
                if (GameCanvas.downPressed) {
                    clearKeys();
                    this.promptChoice = 1;
                }
                if (GameCanvas.firePressed) {
                    clearKeys();
                    if (this.promptChoice == 0) {
                        this.fullscreen = true;
                        this.introImage = null;
                        this.coinImage = null;
                        this.setPhase(PHASE_PLAY);
                    }
                    if (this.promptChoice == 1) {
                        this.setPhase(PHASE_PLAY);
                        this.introImage = null;
                        this.coinImage = null;
                        break;
                    }
                    break;
                }
                break;
            }
            case 100: {
                if (!GameCanvas.dialogOpen) {
                    this.endBattleAt(60);
                    break;
                }
                break;
            }
        }
        // checkLevelUp runs only when player.expLevel is below 30 and no special move stage is active;
        // saveStats runs on every call whatever the phase.
        if (this.player.expLevel < 30 && this.specialPhase == 0) {
            this.checkLevelUp();
        }
        this.saveStats();
    }
    
    /**
     * Returns every gameplay field to its start value so a new game can begin; actors, sprites,
     * effects and itemCounts are cleared in place, so those arrays must already exist and keep
     * their lengths.
     */
    private void resetState() {
        this.changeState(STATE_TITLE_LOAD);
        GameCanvas.dialogOpen = false;
        // The chapter step reached is kept in savedChapterStep.
        this.savedChapterStep = this.chapterStep;
        this.levelReady = false;
        this.gameCleared = false;
        this.frameImages = null;
        this.busy2 = false;
        this.enemiesLeft = 0;
        this.isFlashing = false;
        this.enemiesRemain = false;
        this.isGameOver = false;
        this.fullscreen = false;
        this.dialogImages = null;
        this.defeatBandOffset = 0;
        this.backImage = null;
        this.defeatFlashTicks = 0;
        this.battleFlag = 0;
        this.backgroundSprite = null;
        this.dialogImages = null;
        this.pauseMenuImage = null;
        this.panelImage = null;
        this.frameCount = 0;
        this.setMusicTrack(0);
        this.storyPhase = 0;
        this.chapter0Progress = 0;
        this.chapter1Progress = 0;
        this.chapter2Progress = 0;
        this.chapter3Progress = 0;
        this.promptChoice = 0;
        // Zeroed rows of lengths 17, 9, 7 and 5.
        this.markersSpawned = new int[][] {
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
        this.wipeOffset = 0;
        this.wipeDirection = 0;
        this.randomDir = 0;
        this.cachedImage = null;
        this.progressImage = null;
        this.backgroundSprite = null;
        this.dialogVariant = 0;
        this.promptChoice = 0;
        this.introImage = null;
        this.coinImage = null;
        this.chapter0Progress = 0;
        this.chapter1Progress = 0;
        this.chapter2Progress = 0;
        this.chapter3Progress = 0;
        this.levelUpTicks = 0;
        this.levelUpShown = false;
        this.placeNameShown = 1;
        this.placeNameTicks = 0;
        this.chapter1Stage2Progress = 0;
        this.branchChoice = 0;
        this.titleCardStep = 0;
        this.autoSaveDone = 0;
        this.fadeStep = 0;
        // With showTitleCard true the left soft key does not open the pause menu during play.
        this.showTitleCard = true;
        this.tutorialStep = 0;
        this.tutorialSubStep = 0;
        this.tutorialActive = false;
        this.busy = false;
        this.holdTicks = 0;
        this.cachedCard = null;
        this.hintIndex = 0;
        this.overlayImage = null;
        this.hintLines = null;
        this.killCount = 0;
        this.summaryHoldTicks = 0;
        this.animating = false;
        this.animFrame = 0;
        this.animTick = 0;
        this.hintX = 176;
        this.hintStep = 8;
        this.enemiesRemain = false;
        this.healItems = 0;
        this.energyItems = 0;
        this.effectsOnTop = false;
        this.specialPhase = 0;
        for (int i = 0; i < this.itemCounts.length; ++i) {
            this.itemCounts[i] = 0;
        }
        this.gameMode = 0;
        this.bossSpawned = false;
        this.flashA = 0;
        this.flashB = 0;
        this.flashC = 0;
        this.battleFlag = 0;
        this.flashColor = 0;
        this.stageNameImage = null;
        this.firstLoad = false;
        this.previousStage = 0;
        this.comboStage = 0;
        this.comboTimer = 0;
        this.comboTicks = 0;
        this.comboPanelShown = false;
        this.blinkState = 0;
        this.baseOffset = 0;
        this.fullscreen = false;
        for (int i = 0; i < this.actors.length; ++i) {
            this.actors[i] = null;
        }
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = null;
        }
        for (int i = 0; i < this.effects.length; ++i) {
            this.effects[i] = null;
        }
    }
    
    /**
     * MIDP calls this when the canvas is hidden; when counter is exactly 1 it is bumped to 2 and
     * the call returns, so that one hide neither stops music nor clears keys.
     */
    protected void hideNotify() {
        if (GameCanvas.enabled == 1) {
            ++GameCanvas.enabled;
            return;
        }
        // The hidden flag makes stopMusic run only on the first hide while hidden is false.
        if (!this.hidden) {
            this.hidden = true;
            this.stopMusic();
        }
        // Clears key flags so a key held when the canvas was hidden does not stay active
        // afterwards.
        clearKeys();
    }
    /*
     * Drives the player in a side-scrolling fighting game on a Nokia full-screen canvas. Each frame,
     * updatePlayer clamps the player's power, health and stamina and counts down the screen shake. It
     * then reads the static key flags and takes exactly one action: a special, a walk, a combo attack
     * or a return to standing. Finally it steps attack animations forward and drops their hit boxes
     * through spawnActor. The helpers below compare actor positions with the player and check the
     * scroll edges. The player, scroll and shake fields are shared state that every step reads and
     * writes, so the order of steps within a frame matters.
     */
    /**
     * Extends the Nokia FullCanvas so drawing can use the whole display, and implements Runnable so a
     * thread can run the frame loop.
     */


    /**
     * Per-frame player update: clamps stats, handles input for special
     * attacks, movement and combos, and spawns attack hit boxes.
     */
    private void updatePlayer() {
        // Keeps power between 0 and 100 before any test reads it. For example, 120 becomes 100 and
        // -5 becomes 0, so the 50-point special check below always sees a value in range.
        if (player.energy > 100) {
            player.energy = 100;
        }
        if (player.energy < 0) {
            player.energy = 0;
        }
        // updateAttackState runs before input is handled, so a special already running advances even
        // on frames where another branch below is taken.
        if (specialPhase > 0) {
            updateAttackState();
        }
        if (comboStage > 0) {
            // Example: with comboTimer at 12 and comboStage positive, the values run 11, 10, 9, 8,
            // so the panel turns off on the fourth frame and the rest of the combo is reset eight
            // frames later.
            comboTimer--;
        }
        if (comboTimer <= 0) {
            comboTicks = 0;
            comboStage = 0;
            comboTimer = 0;
        }
        if (comboTimer == 8) {
            comboPanelShown = false;
        }
        // A pending hit is only cleared once a strike animation has reached frame 1; in every
        // other animation the flag stays set.
        if (player.hitPending) {
            if (player.animation == Actor.STRIKE_RIGHT && player.anim.frame == 1) {
                player.hitPending = false;
            }
            if (player.animation == Actor.STRIKE_LEFT && player.anim.frame == 1) {
                player.hitPending = false;
            }
        }
        // Health and stamina are clamped here, before movement and attacks, so the rest of the
        // frame sees in-range values. Stamina that hits zero or goes below is pinned at exactly 0.
        if (player.hp > player.maxHp) {
            player.hp = player.maxHp;
        }
        if (player.stamina > player.maxStamina) {
            player.stamina = player.maxStamina;
        }
        if (player.stamina <= 0) {
            player.stamina = 0;
        }
        // Copied before any branch below can change player.facing, so playerDirection holds the
        // direction from the start of this frame.
        playerDirection = player.facing;
        // The branches form one if-else chain, so at most one input acts per frame: special first,
        // then up, down, left, right, the attack key, and standing last. Unlike the other
        // branches, the special does not test health. It needs 50 power, no special running and
        // specialUsed at 0, and it is refused while the player is hurt.
        if (!tutorialActive && (threePressed || onePressed) && player.energy >= 50 && specialPhase == 0 && player.specialUsed == 0
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            // Special attack costs half of the power bar
            clearAttackBlocked();
            clearPendingHitAndBlink();
            // specialUsed stays 1 until the idle branch sees the animation finish, which stops a
            // held key from starting a second special straight away.
            player.specialUsed = 1;
            player.energy -= 50;
            // The special animation and its sprite are only started if no other attack is already
            // running; the power cost and specialPhase are applied either way.
            if (!player.attacking) {
                player.attackPending = true;
                player.attacking = true;
                if (player.facingRight) {
                    player.setAction(Actor.SPECIAL_RIGHT);
                    onEvent(32, player.posX, player.posY, Actor.STAND_RIGHT, 5);
                } else {
                    player.setAction(Actor.SPECIAL_LEFT);
                    onEvent(32, player.posX, player.posY, Actor.STAND_LEFT, 5);
                }
            }
            stateTicks = 0;
            specialPhase = 1;
            // stateTicks restarts at zero. The ATTACK3 branch below uses its parity to choose
            // blink frames.
            playPhase = 30;
        } else if (player.hp > 0 && !tutorialActive && upPressed && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            // Codes 0 to 3 mean up, down, left and right, both here and in movePlayer. Moving up
            // or down keeps the current facing and only picks the matching walk animation.
            player.setMoveDirection(UP);
            clearPendingHitAndBlink();
            if (player.facingRight) {
                player.setAction(Actor.WALK_RIGHT);
            } else {
                player.setAction(Actor.WALK_LEFT);
            }
            // canPlace is tested before every move, so the player only moves when the test passes,
            // and otherwise just plays the walk animation on the spot.
            if (canPlace(player)) {
                movePlayer(0);
            }
        } else if (player.hp > 0 && !tutorialActive && downPressed && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            player.setMoveDirection(DOWN);
            clearPendingHitAndBlink();
            if (player.facingRight) {
                player.setAction(Actor.WALK_RIGHT);
            } else {
                player.setAction(Actor.WALK_LEFT);
            }
            if (canPlace(player)) {
                movePlayer(1);
            }
        } else if (player.hp > 0 && !tutorialActive && leftPressed && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            clearPendingHitAndBlink();
            // facingRight is set before the animation test, so the test that follows always picks
            // WALK_LEFT here and WALK_RIGHT in the right-hand branch.
            player.facingRight = false;
            player.setMoveDirection(LEFT);
            if (player.facingRight) {
                player.setAction(Actor.WALK_RIGHT);
            } else {
                player.setAction(Actor.WALK_LEFT);
            }
            if (canPlace(player)) {
                movePlayer(2);
            }
        } else if (player.hp > 0 && !tutorialActive && rightPressed && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            clearPendingHitAndBlink();
            player.facingRight = true;
            player.setMoveDirection(RIGHT);
            if (player.facingRight) {
                player.setAction(Actor.WALK_RIGHT);
            } else {
                player.setAction(Actor.WALK_LEFT);
            }
            if (canPlace(player)) {
                movePlayer(3);
            }
        } else if (player.hp > 0 && !tutorialActive && firePressed
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            // The attack branch is not gated on player.attacking, which is how repeated presses
            // can chain a combo while an attack is still playing.
            clearAttackBlocked();
            // Each active actor is passed to openNearbyChests before the attack starts. The animation
            // is only chosen afterwards, and only if player.attackBlocked is false at that point.
            for (int i = 0; i < actorCount; i++) {
                if (actors[i] != null && actors[i].active) {
                    openNearbyChests(actors[i]);
                }
            }
            if (!player.attackBlocked) {
                // Combo chain: attack 2 leads to attack 3, attack 1 to attack 2
                if (player.animation >= Actor.ATTACK2_RIGHT && player.animation <= Actor.ATTACK2_LEFT && player.anim.frame >= 0) {
                    player.attackPending = true;
                    player.attacking = true;
                    if (player.facingRight) {
                        player.setAction(Actor.ATTACK3_RIGHT);
                    } else {
                        player.setAction(Actor.ATTACK3_LEFT);
                    }
                }
                if (player.animation >= Actor.ATTACK1_RIGHT && player.animation <= Actor.ATTACK1_LEFT && player.anim.frame >= 0) {
                    player.attackPending = true;
                    player.attacking = true;
                    if (player.facingRight) {
                        player.setAction(Actor.ATTACK2_RIGHT);
                    } else {
                        player.setAction(Actor.ATTACK2_LEFT);
                    }
                }
                // A fresh attack 1 only starts when no attack is running. An attack-3 press that
                // matched neither combo test leaves the animation unchanged.
                if (!player.attacking) {
                    player.attackPending = true;
                    player.attacking = true;
                    if (player.facingRight) {
                        player.setAction(Actor.ATTACK1_RIGHT);
                    } else {
                        player.setAction(Actor.ATTACK1_LEFT);
                    }
                }
            }
        } else if (specialPhase <= 0) {
            if (player.anim.finished && player.specialUsed == 1) {
                player.specialUsed = 0;
            }
            if (player.hp > 0) {
                // The ranges run from each *_RIGHT constant to its *_LEFT constant. This covers
                // attacks 1 to 4, the special, strike and sweep, but not the dash.
                if ((player.animation >= Actor.ATTACK1_RIGHT && player.animation <= Actor.ATTACK4_LEFT
                        || player.animation >= Actor.SPECIAL_RIGHT && player.animation <= Actor.SPECIAL_LEFT
                        || player.animation >= Actor.STRIKE_RIGHT && player.animation <= Actor.STRIKE_LEFT
                        || player.animation >= Actor.SWEEP_RIGHT && player.animation <= Actor.SWEEP_LEFT) && player.anim.finished) {
                    effectsOnTop = false;
                    player.specialUsed = 0;
                    player.attacking = false;
                    clearPendingHitAndBlink();
                }
                if (player.animation != Actor.KNOCKDOWN_RIGHT && player.animation != Actor.KNOCKDOWN_LEFT
                        && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT && !player.attacking) {
                    clearPendingHitAndBlink();
                    if (player.facingRight) {
                        player.setAction(Actor.STAND_RIGHT);
                    } else {
                        player.setAction(Actor.STAND_LEFT);
                    }
                }
            }
        }
        // Hurt knockback moves the player away from the facing side, at speed 10 for frames 0 and
        // 1 and at speed 5 after that. Clearing attacking here means being hit cancels any attack
        // in progress.
        if (player.animation == Actor.HURT_RIGHT || player.animation == Actor.HURT_LEFT) {
            // Knock back against the facing direction
            if (player.anim.frame < 2) {
                player.speedX = 10;
                if (player.facingRight) {
                    // Facing right uses direction 2, which is left, so the push always goes
                    // backwards.
                    player.facing = 2;
                    if (canPlace(player)) {
                        movePlayer(2);
                    }
                } else {
                    player.facing = 3;
                    if (canPlace(player)) {
                        movePlayer(3);
                    }
                }
            } else {
                player.speedX = 5;
            }
            player.attacking = false;
            if (player.anim.finished) {
                clearPendingHitAndBlink();
                if (player.facingRight) {
                    player.setAction(Actor.STAND_RIGHT);
                } else {
                    player.setAction(Actor.STAND_LEFT);
                }
            }
        }
        // Unlike hurt, knockdown pushes the player back on every frame of the animation at the
        // current speed, and then returns to standing once the animation is finished.
        if (player.animation == Actor.KNOCKDOWN_RIGHT || player.animation == Actor.KNOCKDOWN_LEFT) {
            if (player.facingRight) {
                player.facing = 2;
                if (canPlace(player)) {
                    movePlayer(2);
                }
            } else {
                player.facing = 3;
                if (canPlace(player)) {
                    movePlayer(3);
                }
            }
            player.attacking = false;
            if (player.anim.finished) {
                clearPendingHitAndBlink();
                if (player.facingRight) {
                    player.setAction(Actor.STAND_RIGHT);
                } else {
                    player.setAction(Actor.STAND_LEFT);
                }
            }
        }
        // Attack animations step the player forward and spawn their hit box
        if (player.animation != Actor.ATTACK1_RIGHT && player.animation != Actor.ATTACK1_LEFT) {
            if (player.animation != Actor.ATTACK2_RIGHT && player.animation != Actor.ATTACK2_LEFT) {
                if (player.animation != Actor.ATTACK3_RIGHT && player.animation != Actor.ATTACK3_LEFT) {
                    if (player.animation != Actor.ATTACK4_RIGHT && player.animation != Actor.ATTACK4_LEFT) {
                        if (player.animation != Actor.SPECIAL_RIGHT && player.animation != Actor.SPECIAL_LEFT) {
                            if (player.animation != Actor.DASH_RIGHT && player.animation != Actor.DASH_LEFT) {
                                if (player.animation != Actor.SWEEP_RIGHT && player.animation != Actor.SWEEP_LEFT) {
                                    player.speedX = 5;
                                } else {
                                    // Sweep steps the player forward on frame 1 and drops its hit
                                    // box on frame 2. Unlike the other cases, it ignores
                                    // isAwayFromMapEdge.
                                    if (player.facingRight) {
                                        player.facing = 3;
                                    } else {
                                        player.facing = 2;
                                    }
                                    if (!canPlace(player)) {
                                        player.speedX = 0;
                                    }
                                    if (player.anim.frame == 1 && canPlace(player)) {
                                        if (player.facingRight) {
                                            movePlayer(3);
                                        } else {
                                            movePlayer(2);
                                        }
                                    }
                                    if (player.anim.frame == 2 && player.attackPending) {
                                        int boxW = 70;
                                        int boxH = 20;
                                        // The offset array is picked by facing: index 0, which is
                                        // +44, when facing right, and index 1, which is -44, when
                                        // facing left. For example, with player.posX at 100 the box
                                        // is placed at 144 or 56.
                                        int[] offsets = {44, -44};
                                        int side = player.facingRight ? 0 : 1;
                                        spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                                        // attackPending is cleared after the first box, so each
                                        // attack press adds at most one hit box even when a frame
                                        // lasts several updates.
                                        player.attackPending = false;
                                    }
                                }
                            } else {
                                player.speedX = 4;
                                if (player.facingRight) {
                                    player.facing = 3;
                                } else {
                                    player.facing = 2;
                                }
                                // isAwayFromMapEdge returns false near a scrolled map edge, and the speed
                                // is then zeroed so the dash step does not carry the player past
                                // that edge.
                                if (!isAwayFromMapEdge(player)) {
                                    player.speedX = 0;
                                }
                                if (!canPlace(player)) {
                                    player.speedX = 0;
                                }
                                if (player.anim.frame == 1 && canPlace(player)) {
                                    if (player.facingRight) {
                                        movePlayer(3);
                                    } else {
                                        movePlayer(2);
                                    }
                                }
                                if (player.anim.frame == 1 && player.attackPending) {
                                    int boxW = 80;
                                    int boxH = 16;
                                    int[] offsets = {40, -40};
                                    int side = player.facingRight ? 0 : 1;
                                    spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                                    player.attackPending = false;
                                }
                            }
                        } else if (player.anim.frame == 1 && player.attackPending) {
                            int boxW = 240;
                            int boxH = 320;
                            int[] offsets = {24, -24};
                            int side = player.facingRight ? 0 : 1;
                            spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                            player.attackPending = false;
                        }
                    } else if (player.anim.frame == 1 && player.attackPending) {
                        int boxW = 48;
                        int boxH = 16;
                        int[] offsets = {24, -24};
                        int side = player.facingRight ? 0 : 1;
                        spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                        player.attackPending = false;
                    }
                } else {
                    // specialPhase is also cleared here, once the attack 3 animation is finished.
                    if (specialPhase > 0 && player.anim.finished) {
                        specialPhase = 0;
                    }
                    // blinkState is 3 only on frames 3 to 5 of attack 3, and then only while
                    // stateTicks is even; it is 0 on every other frame. For example,
                    // stateTicks 4 on frame 3 gives blinkState 3, while stateTicks 5 gives 0.
                    if (player.anim.frame != 3 && player.anim.frame != 4 && player.anim.frame != 5) {
                        blinkState = 0;
                    } else if (stateTicks % 2 == 0) {
                        blinkState = 3;
                    } else {
                        blinkState = 0;
                    }
                    player.speedX = 4;
                    if (player.facingRight) {
                        player.facing = 3;
                    } else {
                        player.facing = 2;
                    }
                    if (!isAwayFromMapEdge(player)) {
                        player.speedX = 0;
                    }
                    if (!canPlace(player)) {
                        player.speedX = 0;
                    }
                    // Attack 3 steps forward on frames 1 to 3, not just on frame 1, and adds its
                    // 96 by 16 box at offset ±16 on frame 3.
                    if ((player.anim.frame == 1 || player.anim.frame == 2 || player.anim.frame == 3) && canPlace(player)) {
                        if (player.facingRight) {
                            movePlayer(3);
                        } else {
                            movePlayer(2);
                        }
                    }
                    if (player.anim.frame == 3 && player.attackPending) {
                        int boxW = 96;
                        int boxH = 16;
                        int[] offsets = {16, -16};
                        int side = player.facingRight ? 0 : 1;
                        spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                        player.attackPending = false;
                        // Attacks 1, 2 and 3 also clear attacking when their box is added, so the
                        // attack key can start or chain the next attack straight away.
                        player.attacking = false;
                    }
                }
            } else {
                player.speedX = 4;
                if (player.facingRight) {
                    player.facing = 3;
                } else {
                    player.facing = 2;
                }
                if (!isAwayFromMapEdge(player)) {
                    player.speedX = 0;
                }
                if (!canPlace(player)) {
                    player.speedX = 0;
                }
                if (player.anim.frame == 1 && canPlace(player)) {
                    if (player.facingRight) {
                        movePlayer(3);
                    } else {
                        movePlayer(2);
                    }
                }
                // Attack 2 adds a box with the values 64 and 16 at offset ±32 on frame 1, the same
                // frame as its forward step.
                if (player.anim.frame == 1 && player.attackPending) {
                    int boxW = 64;
                    int boxH = 16;
                    int[] offsets = {32, -32};
                    int side = player.facingRight ? 0 : 1;
                    spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                    player.attackPending = false;
                    player.attacking = false;
                }
            }
        } else {
            // Attack 1: speed 4, one forward step and a box with the values 72 and 16 at offset
            // ±36, all on frame 1.
            player.speedX = 4;
            if (player.facingRight) {
                player.facing = 3;
            } else {
                player.facing = 2;
            }
            if (!isAwayFromMapEdge(player)) {
                player.speedX = 0;
            }
            if (!canPlace(player)) {
                player.speedX = 0;
            }
            if (player.anim.frame == 1 && canPlace(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            if (player.anim.frame == 1 && player.attackPending) {
                int boxW = 72;
                int boxH = 16;
                int[] offsets = {36, -36};
                int side = player.facingRight ? 0 : 1;
                spawnActor(1, player.posX + offsets[side], player.posY, boxW, boxH);
                player.attackPending = false;
                player.attacking = false;
            }
        }
    }

    // An attack or special press starts afresh: nothing has claimed the attack key yet.
    private void clearAttackBlocked() {
        player.attackBlocked = false;
    }

    // Drops what an interrupted animation left behind: a hit box still pending and the attack-3
    // blink.
    private void clearPendingHitAndBlink() {
        player.attackPending = false;
        blinkState = 0;
    }

    /**
     * Returns {@code false} when the view is scrolled to a map edge and the
     * player is close to that edge.
     */
    public boolean isAwayFromMapEdge(Actor actor) {
        // Returns false in two cases. The first is when scrollX is 0 and player.trackX is below
        // 20. The second is when scrollX equals 176 minus mapCols * tileWidth and the map's pixel
        // width is less than player.posX + 50. For example, with 30 columns of 16 pixels the width is
        // 480, so the second case needs scrollX at -304 and player.posX above 430. The test reads
        // only the player's fields.
        if (scrollX == 0 && player.trackX < 20 || scrollX == 176 - mapCols * tileWidth && mapCols * tileWidth < player.posX + 50) {
            return false;
        }
        return true;
    }

    /** Squared pixel distance between the actor and the player (avoids a sqrt call). */
    public int distanceSquared(Actor actor) {
        // Example: an actor at (10, 0) and the player at (4, 8) give 6 * 6 + 8 * 8 = 100. The
        // result is computed in int, so it is only meaningful while the squared sum fits in an
        // int.
        return (actor.posX - player.posX) * (actor.posX - player.posX) + (actor.posY - player.posY) * (actor.posY - player.posY);
    }

    /** Squared horizontal-only distance between the actor and the player. */
    public int xDistanceSquared(Actor actor) {
        return (actor.posX - player.posX) * (actor.posX - player.posX);
    }

    /** Squared vertical-only distance between the actor and the player. */
    public int yDistanceSquared(Actor actor) {
        return (actor.posY - player.posY) * (actor.posY - player.posY);
    }

    /**
     * Turns {@code actor} to face opposite to the player's facing direction.
     */
    public void faceTarget(Actor actor) {
        // Nothing changes unless isFreeOfSprites passes. The two tests cannot both fire, because
        // the first does not change player.facingRight. Direction 3 always pairs with facingRight
        // true and direction 2 with false, matching the movement codes.
        if (isFreeOfSprites(actor)) {
            if (!player.facingRight) {
                actor.facing   = 3;
                actor.facingRight = true;
            }

            if (player.facingRight) {
                actor.facing   = 2;
                actor.facingRight = false;
            }
        }
    }

    /**
     * Spawns an effect of type {@code effectType} at the actor's position.
     */
    public void dropItem(Actor actor, int effectType) {
        if (actor.posX / 16 >= 24) {
            // The effect is placed at the actor's current x and y, with the fixed trailing
            // arguments 1 and 10.
            addEffect(effectType, actor.posX, actor.posY, 1, 10);
        } else {
            addEffect(effectType, actor.posX, actor.posY, 1, 10);
        }
    }
    /*
     * Drives enemy actors on a full-screen canvas each tick. updateActor runs a two-state machine for
     * each enemy: it measures the enemy's distance to the shared player actor and chooses whether to
     * approach, stand, attack or hold back. When an attack animation reaches its hit frame it knocks
     * the player back and applies damage, and when the enemy's health runs out it scores the kill and
     * may drop something. State 0 holds all the combat logic; a walking enemy that isFreeOfSprites
     * reports as blocked moves to state 1, where updateIdle walks it in a fixed cycle until canMoveTo
     * fails and sends it back to state 0. The player, chapter, specialPhase, stateTicks and camera
     * fields are shared by every enemy updated in the same tick, so one enemy's hit sets
     * player.knockback and blocks other hits until some enemy clears it. placeSprite converts a hit
     * actor's world position into screen coordinates using scrollX and cameraY.
     */
    /**
     * Draws on Nokia's FullCanvas, which covers the whole display; the enemy logic below reads and
     * writes the player and camera fields that every updated actor shares.
     */


   /**
    * Advances one enemy by one tick. Only still-active actors of the nine listed types are
    * touched; state 0 runs combat and state 1 hands over to updateIdle. Within state 0 the enemy's
    * knockback flag splits the work: true means the enemy is reacting to a hit it took, false
    * means it decides its own movement and attacks.
    */
   public void updateActor(Actor enemy) {
      // Both distances are computed once per call and reused in every branch, so they describe the
      // positions at the start of the tick even if later calls change them.
      int distSq    = distanceSquared(enemy);
      int yDistSq   = yDistanceSquared(enemy);
      if ((enemy.type == 3 || enemy.type == 5 || enemy.type == 6
         || enemy.type == 7 || enemy.type == 8 || enemy.type == 9
         || enemy.type == 12 || enemy.type == 13 || enemy.type == 15) && enemy.active) {
         switch (enemy.pathStep) {
            case 0:
               // knockback on an enemy marks it as being hit. It counts down its hit timer, is
               // pushed back according to the pose the hit gave it, and is resolved once the hit
               // animation finishes.
               if (enemy.knockback) {
                  if (enemy.hitTimer > 0) {
                     --enemy.hitTimer;
                  }
                  // In the first two frames of a flinch the enemy calls pushBack, but only if
                  // canMoveTo allows the move.
                  if ((enemy.animation == Actor.HURT_LOW_RIGHT || enemy.animation == Actor.HURT_LOW_LEFT)
                     && enemy.anim.frame < 2 && canMoveTo(enemy)) {
                     enemy.pushBack();
                  }
                  // A player power strike throws a knocked-back enemy harder: velocity 10 on
                  // frames 0 and 1, then back to the normal 3.
                  if ((player.animation == Actor.ATTACK2_RIGHT
                     || player.animation == Actor.ATTACK2_LEFT
                     || player.animation == Actor.SWEEP_RIGHT
                     || player.animation == Actor.SWEEP_LEFT)
                     && (enemy.animation == Actor.HURT_RIGHT
                     || enemy.animation == Actor.HURT_LEFT)) {
                     if (enemy.anim.frame < 2) {
                        enemy.speedX = 10;
                        if (canMoveTo(enemy)) {
                           enemy.pushBack();
                        }
                     } else {
                        enemy.speedX = 3;
                     }
                  }
                  // Launch poses use the strongest push, 16, again only during the first two
                  // frames.
                  if (enemy.animation == Actor.KNOCKDOWN_RIGHT || enemy.animation == Actor.KNOCKDOWN_LEFT
                     || enemy.animation == Actor.HURT_HIGH_RIGHT || enemy.animation == Actor.HURT_HIGH_LEFT) {
                     if (enemy.anim.frame < 2) {
                        enemy.speedX = 16;
                        if (canMoveTo(enemy)) {
                           enemy.pushBack();
                        }
                     } else {
                        enemy.speedX = 3;
                     }
                  }
                  // When the hit animation's hold is over, the enemy either dies or recovers.
                  // Velocity is reset to 3 first, so neither path keeps the knock-back speed.
                  if (enemy.anim.finished) {
                     enemy.speedX = 3;
                     if (enemy.hp <= 0) {
                        // The roll picks a drop. The eight values 5, 10, 15, 20, 25, 30, 35 and 40
                        // call dropItem with 11, the eight values 4, 8, 18, 22, 27, 37, 41 and
                        // 45 call it with 10, and any other value drops nothing. For example, a
                        // roll of 22 takes the second list and a roll of 50 matches neither.
                        int dropRoll = randomRange(0, 80);
                        // active is cleared before the drop and the scoring, so the outer
                        // type-and-active check skips this actor on every later tick and the kill
                        // is counted once.
                        enemy.active = false;
                        if (((dropRoll == 15 || dropRoll == 5) || dropRoll == 10 || dropRoll == 20
                           || dropRoll == 25 || dropRoll == 30 || dropRoll == 35 || dropRoll == 40)) {
                           dropItem(enemy, 11);
                        } else if (dropRoll == 18 || dropRoll == 8 || dropRoll == 4 || dropRoll == 37
                           || dropRoll == 45 || dropRoll == 41 || dropRoll == 22 || dropRoll == 27) {
                           dropItem(enemy, 10);
                        }
                        // experience for the defeated enemy depends on its type
                        if (enemy.type == 12) {
                           player.exp += 30;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 15) {
                           player.exp += 30;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 13) {
                           player.exp += 20;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 8) {
                           player.exp += 30;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 9) {
                           player.exp += 20;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 3) {
                           player.exp += 30;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 6) {
                           player.exp += 20;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 5) {
                           player.exp += 200;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        } else if (enemy.type == 7) {
                           player.exp += 200;
                           ++killCount;
                           if (enemiesLeft > 0) {
                              --enemiesLeft;
                           }
                        }
                     } else {
                        // A surviving enemy gets a new roll, stops reacting and starts a 20-tick
                        // hold; the roll then decides its next facing and whether it attacks
                        // when close.
                        enemy.roll = randomRange(0, 25);
                        enemy.knockback = false;
                        enemy.holding = true;
                        enemy.holdTimer = 20;
                        enemy.faceAway();
                     }
                  }
               } else if (!enemy.knockback) {
                  // New decisions are made only when the enemy is neither holding nor charging a
                  // special.
                  if (!enemy.holding && enemy.charging == 0) {
                     // Ranges are squared before the compare, so with sightRange 40 and attackRange 10, an
                     // enemy whose distSq lies strictly between 100 and 1600 walks toward the
                     // player.
                     if (distSq < enemy.sightRange * enemy.sightRange &&
                        distSq > enemy.attackRange * enemy.attackRange) {
                        // actionPhase 0 means no attack is in progress. While it is 1 the approach
                        // is skipped and the phase is reset, so the next tick can approach again.
                        if (enemy.actionPhase == 0) {
                           enemy.triggered = false;
                           enemy.holding = false;
                           if (!enemy.holding) {
                              enemy.faceToward(player);
                           }
                           // Dash poses are left alone, so a dash already under way is not turned
                           // into a walk.
                           if (enemy.animation != Actor.POSE_DASH_RIGHT
                              && enemy.animation != Actor.POSE_DASH_LEFT) {
                              if (canMoveTo(enemy)) {
                                 enemy.moveFacing();
                              }
                              if (enemy.facingRight) {
                                 enemy.setAction(Actor.WALK_RIGHT);
                              } else {
                                 enemy.setAction(Actor.WALK_LEFT);
                              }
                           }
                        }
                        if (enemy.actionPhase == 1) {
                           enemy.actionPhase = 0;
                        }
                     } else if (distSq <= enemy.attackRange * enemy.attackRange) {
                        if (enemy.roll < 15) {
                           // Attacks start only when yDistSq is at most 64 and the enemy is not
                           // dashing.
                           if (yDistSq <= 64 && enemy.animation != Actor.POSE_DASH_RIGHT
                              && enemy.animation != Actor.POSE_DASH_LEFT) {
                              // Type 6 alternates by stepCount parity: even counts use the first
                              // attack pose and odd counts the second. stepCount rises when an
                              // attack lands or ends, so back-to-back attacks alternate. A range
                              // of 0 is replaced with 500.
                              if (enemy.type == 6 && enemy.actionPhase == 0) {
                                 if (enemy.stepCount % 2 == 0) {
                                    if (enemy.facingRight) {
                                       enemy.setAction(Actor.POSE_ATTACK_RIGHT);
                                    } else {
                                       enemy.setAction(Actor.POSE_ATTACK_LEFT);
                                    }
                                    if (enemy.sightRange == 0) {
                                       enemy.sightRange = 500;
                                    }
                                    enemy.actionPhase = 1;
                                 } else {
                                    if (enemy.facingRight) {
                                       enemy.setAction(Actor.POSE_ATTACK2_RIGHT);
                                    } else {
                                       enemy.setAction(Actor.POSE_ATTACK2_LEFT);
                                    }
                                    if (enemy.sightRange == 0) {
                                       enemy.sightRange = 500;
                                    }
                                    enemy.actionPhase = 1;
                                 }
                              }
                              // In chapters 0, 2 and 3, a type 5 enemy whose chargeStep was set to
                              // 1 during a hold switches to rushing. A rushing enemy takes the
                              // special pose and sets charging, which blocks new decisions until
                              // the special resolves.
                              if (enemy.type == 5 && (chapter == 2
                                 || chapter == 3 || chapter == 0)) {
                                 if (enemy.actionPhase == 0) {
                                    if (enemy.chargeStep == 1) {
                                       enemy.rushing = true;
                                       enemy.stepFlag = 0;
                                       enemy.chargeStep = 0;
                                    }
                                    if (!enemy.rushing) {
                                       if (enemy.facingRight) {
                                          enemy.setAction(Actor.POSE_ATTACK_RIGHT);
                                       } else {
                                          enemy.setAction(Actor.POSE_ATTACK_LEFT);
                                       }
                                       enemy.actionPhase = 1;
                                    } else {
                                       if (enemy.facingRight) {
                                          enemy.setAction(Actor.POSE_SPECIAL_RIGHT);
                                       } else {
                                          enemy.setAction(Actor.POSE_SPECIAL_LEFT);
                                       }
                                       enemy.charging = 1;
                                       enemy.actionPhase = 1;
                                    }
                                 }
                              } else if (enemy.actionPhase == 0) {
                                 if (enemy.facingRight) {
                                    enemy.setAction(Actor.POSE_ATTACK_RIGHT);
                                 } else {
                                    enemy.setAction(Actor.POSE_ATTACK_LEFT);
                                 }
                                 enemy.actionPhase = 1;
                              }
                           }
                           // Attack lunges: type 6 moves at velocity 5 on frame 2, type 15 at 4 on
                           // frame 4, and a type 5 special in chapter 2 at 16 on frame 4; on every
                           // other frame velocity falls back to 3.
                           if ((enemy.animation == Actor.POSE_ATTACK_RIGHT
                              || enemy.animation == Actor.POSE_ATTACK_LEFT)
                              && enemy.type == 6) {
                              if (enemy.anim.frame == 2) {
                                 enemy.speedX = 5;
                                 if (canMoveTo(enemy)) {
                                    enemy.lunge();
                                 }
                              } else {
                                 enemy.speedX = 3;
                              }
                           }
                           if ((enemy.animation == Actor.POSE_ATTACK_RIGHT
                              || enemy.animation == Actor.POSE_ATTACK_LEFT) && enemy.type == 15) {
                              if (enemy.anim.frame == 4) {
                                 enemy.speedX = 4;
                                 if (canMoveTo(enemy)) {
                                    enemy.lunge();
                                 }
                              } else {
                                 enemy.speedX = 3;
                              }
                           }
                           if ((enemy.animation == Actor.POSE_SPECIAL_RIGHT
                              || enemy.animation == Actor.POSE_SPECIAL_LEFT)
                              && enemy.type == 5 && chapter == 2) {
                              if (enemy.anim.frame == 4) {
                                 enemy.speedX = 16;
                                 if (canMoveTo(enemy)) {
                                    enemy.lunge();
                                 }
                              } else {
                                 enemy.speedX = 3;
                              }
                           }
                           // The hit frame of a normal attack is matched by type, and for type 5
                           // also by chapter, against the current animation id. The hit needs a
                           // matching frame, a player not already reacting and an attack in
                           // progress. The enemy then hurts the player unless specialPhase is
                           // above zero, and actionPhase is reset so the hit lands only once.
                           if (enemy.animation != Actor.POSE_SPECIAL_RIGHT
                              && enemy.animation != Actor.POSE_SPECIAL_LEFT) {
                              if (((enemy.type == 15 && enemy.anim.frameId == 4)
                                 || (enemy.type == 3 && enemy.anim.frameId == 1)
                                 || (chapter == 0 && enemy.type == 5 && enemy.anim.frameId == 1)
                                 || (chapter == 3 && enemy.type == 5 && enemy.anim.frameId == 1)
                                 || (chapter == 1 && enemy.type == 5 && enemy.anim.frameId == 6)
                                 || (chapter == 2 && enemy.type == 5 && enemy.anim.frameId == 5
                                 && (enemy.animation != Actor.POSE_SPECIAL_RIGHT
                                 || enemy.animation != Actor.POSE_SPECIAL_LEFT))
                                 || (enemy.type == 7 && enemy.anim.frameId == 5)
                                 || (enemy.type == 6 && enemy.anim.frameId == 4)
                                 || (enemy.type == 8 && enemy.anim.frameId == 3)
                                 || (enemy.type == 12 && enemy.anim.frameId == 2)
                                 || (enemy.type == 13 && enemy.anim.frameId == 2))
                                 && !player.knockback && enemy.actionPhase == 1) {
                                 if (enemy.type == 6) {
                                    ++enemy.stepCount;
                                 }
                                 if (enemy.type == 6 && enemy.sightRange == enemy.spawnCount) {
                                    enemy.sightRange = 500;
                                 }
                                 if (specialPhase <= 0) {
                                    // Trace: an enemy at x 50 with the player at x 80 sets
                                    // facingRight false, while an equal or greater enemy x sets it
                                    // true; the hurt pose and the hit effect follow that side.
                                    if (enemy.posX < player.posX) {
                                       player.facingRight = false;
                                    }
                                    if (enemy.posX >= player.posX) {
                                       player.facingRight = true;
                                    }
                                    if (player.facingRight) {
                                       player.setAction(Actor.HURT_RIGHT);
                                       onEvent(32, player.posX, player.posY,
                                          Actor.STAND_RIGHT, 2);
                                    } else {
                                       player.setAction(Actor.HURT_LEFT);
                                       onEvent(32, player.posX, player.posY,
                                          Actor.STAND_LEFT, 2);
                                    }
                                    addEffectAt(player.posX, player.posY
                                       - 0, 0);
                                    // Marks the player as hit, which fails every other enemy's hit
                                    // check until some enemy's faceAway branch clears the flag.
                                    player.knockback = true;
                                    placeSprite(player);
                                    // Damage is attack minus defense, with a minimum of 1.
                                    // An attack of 12 against defense 5 deals 7, while an attack
                                    // of 4 or 5 against defense 5 deals 1, so every landed hit
                                    // costs health.
                                    player.lastDamage = enemy.attack
                                       - player.defense > 0
                                       ? enemy.attack
                                       - player.defense : 1;
                                    player.hp -= player.lastDamage;
                                 }
                                 if (enemy.actionPhase == 1) {
                                    enemy.actionPhase = 0;
                                 }
                              }
                           } else {
                              // While the special pose plays, a type 5 enemy on animation id 0
                              // sets playPhase once; stepFlag blocks repeats until a new rush
                              // resets it to 0.
                              if (enemy.type == 5 && enemy.anim.frameId == 0 && !player.knockback
                                 && enemy.stepFlag == 0) {
                                 playPhase = 53;
                                 enemy.stepFlag = 1;
                              }
                              addEffectAt(player.posX, player.posY, 0);
                           }
                           // End-of-attack frames: when a non-dashing, non-special enemy reaches
                           // its type's final animation id, its attack phase is cleared. If it is
                           // not already triggered or holding, it also starts a 20-tick hold with
                           // a new roll, and these checks keep that hold from restarting while the
                           // id stays the same.
                           if (enemy.animation != Actor.POSE_DASH_RIGHT
                              && enemy.animation != Actor.POSE_DASH_LEFT) {
                              if (enemy.animation != Actor.POSE_SPECIAL_RIGHT
                                 && enemy.animation != Actor.POSE_SPECIAL_LEFT) {
                                 if ((enemy.type == 15 && enemy.anim.frameId == 15)
                                    || (enemy.type == 3 && enemy.anim.frameId == 2)
                                    || (enemy.type == 6 && enemy.anim.frameId == 4)
                                    || (enemy.type == 8 && enemy.anim.frameId == 3)
                                    || (enemy.type == 9 && enemy.anim.frameId == 1)
                                    || (chapter == 0 && enemy.type == 5 && enemy.anim.frameId == 6)
                                    || (chapter == 3 && enemy.type == 5 && enemy.anim.frameId == 4)
                                    || (chapter == 1 && enemy.type == 5 && enemy.anim.frameId == 6)
                                    || (chapter == 2 && enemy.type == 5 && enemy.anim.frameId == 5
                                    && (enemy.animation != Actor.POSE_SPECIAL_RIGHT
                                    || enemy.animation != Actor.POSE_SPECIAL_LEFT))
                                    || (enemy.type == 7 && enemy.anim.frameId == 5)
                                    || (enemy.type == 12 && enemy.anim.frameId == 2)
                                    || (enemy.type == 13 && enemy.anim.frameId == 2 && enemy.actionPhase == 1)) {
                                    if (enemy.type == 6) {
                                       ++enemy.stepCount;
                                    }
                                    if (enemy.actionPhase == 1) {
                                       enemy.actionPhase = 0;
                                    }
                                    if (!enemy.triggered && !enemy.holding) {
                                       enemy.triggered = true;
                                       enemy.holding = true;
                                       enemy.holdTimer = 20;
                                       player.knockback = false;
                                       enemy.faceAway();
                                       enemy.roll = randomRange(0, 25);
                                    }
                                 }
                              } else {
                                 // During a type 5 special, animation ids 8 to 12 flash baseOffset
                                 // between 3 and 0 on alternate stateTicks values.
                                 if ((enemy.type == 5 && (enemy.anim.frameId == 8
                                    || enemy.anim.frameId == 9
                                    || enemy.anim.frameId == 10
                                    || enemy.anim.frameId == 11
                                    || enemy.anim.frameId == 12))) {
                                    if (stateTicks % 2 == 0) {
                                       baseOffset = 3;
                                    } else {
                                       baseOffset = 0;
                                    }
                                 } else {
                                    baseOffset = 0;
                                 }
                                 // The special lands on animation id 8 in chapters 0 and 3 and on
                                 // id 13 in chapter 2. The player is knocked down only if not
                                 // already hit, specialPhase is not positive and yDistSq is at
                                 // most 64. Charging, rushing and the attack phase are cleared
                                 // either way, so the special always ends here.
                                 if (enemy.type == 5 && ((chapter == 0
                                    && enemy.anim.frameId == 8)
                                    || (chapter == 2 && enemy.anim.frameId == 13)
                                    || (chapter == 3
                                    && enemy.anim.frameId == 8))
                                    && enemy.actionPhase == 1) {
                                    if (!player.knockback && specialPhase <= 0
                                       && yDistSq <= 64) {
                                       if (enemy.posX < player.posX) {
                                          player.facingRight = false;
                                       }
                                       if (enemy.posX >= player.posX) {
                                          player.facingRight = true;
                                       }
                                       if (player.facingRight) {
                                          player.setAction(Actor.KNOCKDOWN_RIGHT);
                                          onEvent(32, player.posX, player.posY,
                                             Actor.STAND_RIGHT, 4);
                                       } else {
                                          player.setAction(Actor.KNOCKDOWN_LEFT);
                                          onEvent(32, player.posX, player.posY,
                                             Actor.STAND_LEFT, 4);
                                       }
                                       addEffectAt(player.posX, player.posY
                                          - 0, 0);
                                       player.knockback = true;
                                       placeSprite(player);
                                       player.lastDamage = enemy.attack
                                          - player.defense > 0
                                          ? enemy.attack
                                          - player.defense : 1;
                                       player.hp -= player.lastDamage;
                                    }
                                    enemy.charging = 0;
                                    enemy.rushing = false;
                                    if (enemy.actionPhase == 1) {
                                       enemy.actionPhase = 0;
                                    }
                                    if (!enemy.triggered && !enemy.holding) {
                                       enemy.triggered = true;
                                       enemy.holding = true;
                                       enemy.holdTimer = 20;
                                       player.knockback = false;
                                       enemy.faceAway();
                                       enemy.roll = randomRange(0, 25);
                                    }
                                 }
                              }
                           }
                           // An enemy within attackRange but with yDistSq above 64 and no attack
                           // running chases the player instead and walks in its facing direction.
                           if (yDistSq > 64 && enemy.actionPhase == 0) {
                              enemy.triggered = false;
                              enemy.holding = false;
                              if (!enemy.holding) {
                                 enemy.faceTargetSimple(player);
                              }
                              if (canMoveTo(enemy)) {
                                 enemy.moveFacing();
                              }
                              if (enemy.facingRight) {
                                 enemy.setAction(Actor.WALK_RIGHT);
                              } else {
                                 enemy.setAction(Actor.WALK_LEFT);
                              }
                           }
                        } else if (enemy.actionPhase == 0) {
                           enemy.triggered = true;
                           enemy.holding = true;
                           enemy.holdTimer = 20;
                           player.knockback = false;
                           enemy.faceAway();
                           enemy.roll = randomRange(0, 25);
                        }
                     } else if (enemy.facingRight) {
                        enemy.setAction(Actor.STAND_RIGHT);
                     } else {
                        enemy.setAction(Actor.STAND_LEFT);
                     }

                     // Type 9 fires a type 17 actor on frame 1 of its attack, 24 units to one side
                     // with speed 8 or -8; the pose decides the side and the sign.
                     if (enemy.type == 9) {
                        if (enemy.animation == Actor.POSE_ATTACK_RIGHT
                           && enemy.anim.frame == 1) {
                           spawnTypedActor(17, enemy.posX + 24, enemy.posY, 8, 0, 0);
                        }
                        if (enemy.animation == Actor.POSE_ATTACK_LEFT
                           && enemy.anim.frame == 1) {
                           spawnTypedActor(17, enemy.posX - 24, enemy.posY, -8, 0, 1);
                        }
                     }

                     // In chapter 3, a type 5 special spawns a type 27 actor the same way on frame
                     // 1.
                     if (enemy.type == 5 && chapter == 3) {
                        if (enemy.animation == Actor.POSE_SPECIAL_RIGHT
                           && enemy.anim.frame == 1) {
                           spawnTypedActor(27, enemy.posX + 24, enemy.posY, 8, 0, 0);
                        }
                        if (enemy.animation == Actor.POSE_SPECIAL_LEFT
                           && enemy.anim.frame == 1) {
                           spawnTypedActor(27, enemy.posX - 24, enemy.posY, -8, 0, 1);
                        }
                     }

                     // Dash handling: a type 5 whose dash reaches animation id 5 or 6 gets 32 stun
                     // and 16 recover frames, goes back to walking and enters a hold. A type 7
                     // flashes on ids 8 to 12, lunges at velocity -10 on frame 4 and ends its rush
                     // on id 13.
                     if (enemy.animation == Actor.POSE_DASH_RIGHT
                        || enemy.animation == Actor.POSE_DASH_LEFT) {
                        if (enemy.type == 5
                           && (enemy.anim.frameId == 6
                           || enemy.anim.frameId == 5)) {
                           enemy.stunFrames = 32;
                           enemy.recoverFrames = 16;
                           if (enemy.facingRight) {
                              enemy.setAction(Actor.WALK_RIGHT);
                           } else {
                              enemy.setAction(Actor.WALK_LEFT);
                           }
                           enemy.rushing = false;
                           if (enemy.actionPhase == 1) {
                              enemy.actionPhase = 0;
                           }
                           if (!enemy.triggered && !enemy.holding) {
                              enemy.triggered = true;
                              enemy.holding = true;
                              enemy.holdTimer = 20;
                              player.knockback = false;
                              enemy.faceAway();
                              enemy.roll = randomRange(0, 25);
                           }
                        }
                        if (enemy.type == 7
                           && (enemy.anim.frameId == 8
                           || enemy.anim.frameId == 9
                           || enemy.anim.frameId == 10
                           || enemy.anim.frameId == 11
                           || enemy.anim.frameId == 12)) {
                           if (stateTicks % 2 == 0) {
                              baseOffset = 3;
                           } else {
                              baseOffset = 0;
                           }
                        } else {
                           baseOffset = 0;
                        }
                        if (enemy.type == 7
                           && enemy.anim.frame == 4) {
                           enemy.speedX = -10;
                           if (canMoveTo(enemy)) {
                              enemy.pushBack();
                           }
                        } else {
                           enemy.speedX = 3;
                        }
                        if (enemy.type == 7
                           && enemy.anim.frameId == 13) {
                           enemy.rushing = false;
                           enemy.speedX = 3;
                           if (!enemy.triggered
                              && !enemy.holding) {
                              enemy.triggered = true;
                              enemy.holding = true;
                              enemy.holdTimer = 20;
                              player.knockback = false;
                              enemy.faceAway();
                              enemy.roll = randomRange(0, 25);
                           }
                        }
                     }
                  }
                  // While holding, the roll maps to facing in bands of five: 0 to 4 give 0, 5
                  // to 9 give 1, 10 to 14 give 2 and 15 to 19 give 3, so a roll of 17 gives 3. A
                  // roll of 20 or more leaves facing alone. Instead it arms a rush for type 5
                  // in chapters 0, 2 and 3 by setting chargeStep to 1, and clears any rush for
                  // other enemies.
                  if (enemy.holding) {
                     enemy.triggered = false;
                     if (enemy.roll < 5) {
                        enemy.facing = 0;
                     }
                     if (enemy.roll >= 5 && enemy.roll < 10) {
                        enemy.facing = 1;
                     }
                     if (enemy.roll >= 10 && enemy.roll < 15) {
                        enemy.facing = 2;
                     }
                     if (enemy.roll >= 15 && enemy.roll < 20) {
                        enemy.facing = 3;
                     }
                     if (enemy.roll >= 20) {
                        if (enemy.type == 5 && (chapter == 2
                           || chapter == 3 || chapter == 0)) {
                           if (enemy.chargeStep == 0) {
                              enemy.chargeStep = 1;
                           }
                        } else {
                           enemy.chargeStep = 0;
                           enemy.rushing = false;
                        }
                     }
                     if (canMoveTo(enemy)) {
                        enemy.moveFacing();
                     }
                     // Counting down from 20, the hold ends on the twenty-first decrement, when
                     // the timer reaches -1; meanwhile the enemy keeps walking in its facing
                     // direction.
                     --enemy.holdTimer;
                     if (enemy.holdTimer < 0) {
                        enemy.holding = false;
                     }
                     if (enemy.facingRight) {
                        enemy.setAction(Actor.WALK_RIGHT);
                     } else {
                        enemy.setAction(Actor.WALK_LEFT);
                     }
                  }
               }

               // Covers the charging case for the chapter 3 spawn, since the decision block above
               // runs only while charging is 0.
               if (enemy.type == 5
                  && chapter == 3
                  && enemy.charging == 1) {
                  if (enemy.animation == Actor.POSE_SPECIAL_RIGHT
                     && enemy.anim.frame == 1) {
                     spawnTypedActor(27, enemy.posX + 24, enemy.posY, 8, 0, 0);
                  }
                  if (enemy.animation == Actor.POSE_SPECIAL_LEFT
                     && enemy.anim.frame == 1) {
                     spawnTypedActor(27, enemy.posX - 24, enemy.posY, -8, 0, 1);
                  }
               }
               // Resolves a special while charging, matching the in-range handling above. The
               // decision block is skipped whenever charging is 1, so this is the path that deals
               // the special's damage and resets charging, rushing and the attack phase.
               if ((enemy.animation == Actor.POSE_SPECIAL_RIGHT
                  || enemy.animation == Actor.POSE_SPECIAL_LEFT)
                  && enemy.charging == 1) {
                  if ((enemy.type == 5 && (enemy.anim.frameId == 8
                     || enemy.anim.frameId == 9
                     || enemy.anim.frameId == 10
                     || enemy.anim.frameId == 11
                     || enemy.anim.frameId == 12))) {
                     if (stateTicks % 2 == 0) {
                        baseOffset = 3;
                     } else {
                        baseOffset = 0;
                     }
                  } else {
                     baseOffset = 0;
                  }
                  if (enemy.type == 5
                     && ((chapter == 0
                     && enemy.anim.frameId == 8)
                     || (chapter == 2
                     && enemy.anim.frameId == 13)
                     || (chapter == 3
                     && enemy.anim.frameId == 8)) && enemy.actionPhase == 1) {
                     if (!player.knockback
                        && specialPhase <= 0
                        && yDistSq <= 64) {
                        if (enemy.posX < player.posX) {
                           player.facingRight = false;
                        }
                        if (enemy.posX >= player.posX) {
                           player.facingRight = true;
                        }
                        if (player.facingRight) {
                           player.setAction(Actor.KNOCKDOWN_RIGHT);
                           onEvent(32, player.posX, player.posY,
                              Actor.STAND_RIGHT, 4);
                        } else {
                           player.setAction(Actor.KNOCKDOWN_LEFT);
                           onEvent(32, player.posX, player.posY,
                              Actor.STAND_LEFT, 4);
                        }
                        player.knockback = true;
                        placeSprite(player);
                        player.lastDamage = enemy.attack
                           - player.defense > 0
                           ? enemy.attack
                           - player.defense : 1;
                        player.hp -= player.lastDamage;
                     }

                     enemy.charging = 0;
                     enemy.rushing = false;
                     if (enemy.actionPhase == 1) {
                        enemy.actionPhase = 0;
                     }
                     if (!enemy.triggered && !enemy.holding) {
                        enemy.triggered = true;
                        enemy.holding = true;
                        enemy.holdTimer = 20;
                        player.knockback = false;
                        enemy.faceAway();
                        enemy.roll = randomRange(0, 25);
                     }
                  }
               }

               // A walking enemy of these types that isFreeOfSprites reports as blocked moves to
               // state 1, the scripted walk in updateIdle. Type 7 is not in this list, so it never
               // enters state 1 here.
               if ((enemy.type == 3
                  || enemy.type == 5
                  || enemy.type == 8
                  || enemy.type == 9
                  || enemy.type == 6
                  || enemy.type == 15
                  || enemy.type == 12
                  || enemy.type == 13)
                  && enemy.active
                  && (enemy.animation == Actor.WALK_RIGHT
                  || enemy.animation == Actor.WALK_LEFT)
                  && !isFreeOfSprites(enemy)) {
                  enemy.pathStep = 1;
               }
               break;
            case 1:
               updateIdle(enemy);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Walks a blocked enemy through a fixed facing cycle, one step per entry into state 1: 0 to
    * 3, 3 to 1, 1 to 2 and 2 to 0. resetFlag allows only one step, because once a branch sets it
    * to 1 the later checks fail; facing 0 becomes 3 and stops there instead of going on to 1.
    * sightRange is forced to 500 on every call, and the enemy moves through moveFacing while canMoveTo
    * allows it. When canMoveTo fails, the enemy returns to state 0 with resetFlag cleared, ready
    * for the next step.
    */
   public void updateIdle(Actor enemy) {
      if (enemy.active) {
         enemy.sightRange = 500;
         // Index 0 also starts a 50-tick waitTimer and turns the enemy left, index 1 turns it
         // right, and indexes 2 and 3 only advance the index.
         if (enemy.facing == 0 && enemy.resetFlag == 0) {
            enemy.facing = 3;
            enemy.waitTimer = 50;
            enemy.resetFlag = 1;
            enemy.setAction(Actor.WALK_RIGHT);
         }
         if (enemy.facing == 1 && enemy.resetFlag == 0) {
            enemy.facing = 2;
            enemy.resetFlag = 1;
            enemy.setAction(Actor.WALK_LEFT);
         }
         if (enemy.facing == 2 && enemy.resetFlag == 0) {
            enemy.facing = 0;
            enemy.resetFlag = 1;
         }
         if (enemy.facing == 3 && enemy.resetFlag == 0) {
            enemy.facing = 1;
            enemy.resetFlag = 1;
         }
         if (canMoveTo(enemy)) {
            enemy.moveFacing();
         } else {
            enemy.pathStep = 0;
            enemy.resetFlag = 0;
         }
      }
   }

   /**
    * Places a hit actor on screen at its world position shifted by the camera: screenX is x plus
    * scrollX minus 10, and screenY is y plus cameraY minus 40. For x 100, y 60, scrollX -30 and
    * cameraY 20 this gives screenX 60 and screenY 40. recoilTimer is set to 10 on each call, so
    * every hit restarts it.
    */
   private void placeSprite(Actor actor) {
      actor.visible = true;
      actor.screenY = actor.posY + cameraY
         - 40;
      actor.screenX = actor.posX + scrollX
         - 10;
      actor.recoilTimer = 10;
   }
    /*
     * Drives a full-screen game canvas: the title and menu key handling, level loading, and spawning
     * actors from map markers. initLevel clears the per-level arrays and loads sprites chosen by
     * chapter and stage. It then loads the map, builds the player and restores its stats, spawns
     * enemies from charData markers, and finishes by switching to state 8. handleMenu and enterStage
     * set stage, spawnCol, spawnRow and previousStage before initLevel runs, and initLevel reads them.
     * Key input arrives as static boolean flags; each handler calls clearKeys before acting, so one
     * press is acted on once. requestRepaint forces a synchronous paint between loading steps.
     */


	private void initLevel() {
		try {
			levelReady = false;

			enemiesLeft = 0;

			isGameOver = false;
			playPhase = 11;
			menuState = 0;

			menuCursor = 0;

			backgroundSprite = null;

			comboTicks = 0;
			comboStage = 0;
			comboTimer = 0;
			this.comboPanelShown = false;

			// Empties every actor, sprite and effect slot so nothing from the previous stage is
			// drawn or reused as a spawn template.
			for (int idx = 0; idx < actors.length; idx++) {
				actors[idx] = null;
			}
			for (int idx = 0; idx < sprites.length; idx++) {
				sprites[idx] = null;
			}
			effectsOnTop = false;
			for (int idx = 0; idx < effects.length; idx++) {
				effects[idx] = null;
			}
			effectsOnTop = false;

			requestRepaint(); 

			cursorImage = loadImage("/ui/point.png");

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
				if (stage == 5 && storyPhase == 7) {
					sprites[5] = new Sprite("/spr/boss2.sprite", "/spr/boss2.png");
				}
				if (storyPhase != 7 && stage != 0 && stage != 6 && stage != 4 && stage != 5)
					 {
					sprites[13] = new Sprite("/spr/dunpai.sprite", "/spr/dunpai.png");
				}
				if ((stage == 6 || stage== 4 ||stage== 5) && storyPhase != 7){
					sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
				}
				if (stage == 0 && storyPhase != 7 ){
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

			stageNameImage = null;
			// Chapter 0 maps stages to name images through this table, and stages absent from it
			// leave stageNameImage null. Other chapters build the path directly, e.g. chapter 2,
			// stage 3 gives "/ui/name2_3.png".
			if (chapter == 0) {
				switch (this.stage) {
				case 0:
				case 1: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_0.png"); break;
				case 2:
				case 16: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_1.png"); break;
				case 3:
				case 8: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_2.png"); break;
				case 4: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_3.png"); break;
				case 5: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_10.png"); break;
				case 6: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_11.png"); break;
				case 7: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_4.png"); break;
				case 11: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_5.png"); break;
				case 12: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_8.png"); break;
				case 13: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_9.png"); break;
				case 14: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_6.png"); break;
				case 15: if (stageNameImage == null) stageNameImage = loadImage("/ui/name0_7.png"); break;
				}
			} else {
				if (stageNameImage == null) stageNameImage = loadImage("/ui/name" + chapter + "_" + this.stage + ".png");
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

			// backgroundSprite was nulled at the top of the method, so this always loads the stage's
			// own pair of files.
			if(backgroundSprite == null) backgroundSprite = new Sprite(mapPaths[chapter][this.stage] + ".sprite", mapPaths[chapter][this.stage] + ".png");	

			requestRepaint();
			// The map must be loaded before the spawn loops, which read charData, mapCols and
			// mapRows.
			loadMap("/map/Map" + chapter + "_" + this.stage + ".map");
			player = new Actor(0, sprites[0]);
			player.team = 3;
			requestRepaint();

			if (!pendingSaveRestore) {
				if(inGame == true) {
				saveStats();
				inGame = false; 
				}
				restoreStats();
			} else {
				// savedStats holds the saved pixel position in entries 0 and 1, which handleMenu
				// reads, and the stats in entries 2 to 13.
				player.hp = savedStats[2];
				healItems = savedStats[3];
				energyItems = savedStats[4];
				player.attack = savedStats[5];
				player.defense = savedStats[6];
				player.expLevel = savedStats[7];
				storyPhase = savedStats[8];
				player.exp = savedStats[9];
				player.stamina = savedStats[10];
				player.maxHp = savedStats[11];
				player.skillDamage = savedStats[12];
				player.energy = savedStats[13];		

				pendingSaveRestore = false;

			}

			// The player takes the next slot after the arrays were emptied.
			actors[actorCount++] = player;

			if (firstLoad) {
				wipeOffset = 0;
				// Math.abs can return a negative value for Integer.MIN_VALUE, but that value
				// divides evenly by 4, so randomDir always ends in 0..3. For example, a seed of -7
				// gives 7 % 4 = 3.
				int seed = new Random().nextInt();
				randomDir = Math.abs(seed) % 4;
				wipeDirection = randomDir;
			}

			firstLoad = false;

			cachedImage = null;
			progressImage = null;

			// When entering from stage 15 in chapter 0, or from stage 8 in chapter 1, the start
			// tile becomes the last tile with value 34 in a column-by-column scan.
			if (chapter == 0) {
				if (previousStage == 15) {
					for (int col = 0; col < mapCols; col++) {
						for (int row = 0; row < mapRows; row++) {
							if (charData[col][row] == 34) {
									spawnCol = col;
									spawnRow = row;
							}
						}
					}
				}
			}
			if (chapter == 1) {
				if (previousStage == 8) {
					for (int col = 0; col < mapCols; col++) {
						for (int row = 0; row < mapRows; row++) {
							if (charData[col][row] == 34) {
									spawnCol = col;
									spawnRow = row;
							}
						}
					}
				}
			}
			// spawn actors from map markers, skipping tiles in the player's column or row
			if (chapter == 0) {
				if (storyPhase == 2) {

				}				
				// Markers are spawned only while this stage's markersSpawned entry is 0.
				if (markersSpawned[chapter][this.stage] == 0)
				{				
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									// player.posX / 16 turns the player's pixels into a tile. With
									// the player at (32,48), i.e. tile (2,3), markers at (2,7) and
									// (5,3) are skipped because they share a column or a row.
									if (charData[col][row] == 83 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(3, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 67 && this.stage != 1 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(3, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 51 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(3, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 90 && col != player.posX / 16&& row != player.posY / 16) {
									    addActor(5, Actor.WALK_LEFT, col, row);
									}
								}
							}
				// Chapter 0, stage 1, phase 1 also places two type-15 actors at fixed tiles.
				if (this.stage ==1 && storyPhase == 1){
				addActor(15, Actor.STAND_LEFT, 16, 15);
				addActor(15, Actor.STAND_LEFT, 13, 16);
				markersSpawned[chapter][this.stage] = 1;
				}
                if (this.stage ==11 && storyPhase ==2 ){
				markersSpawned[chapter][this.stage] = 1;
				}	
				
				if(this.stage == 2 || this.stage == 13){
				markersSpawned[chapter][this.stage] = 1;
				}

				}
			}
				if (chapter == 1) {
				if (this.stage == 4) {

				}				
				if (markersSpawned[chapter][this.stage] == 0)
				{				
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									if (charData[col][row] == 83 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(3, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 51 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(6, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 2 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(8, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 3 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(9, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 90 && col != player.posX / 16&& row != player.posY / 16) {
									    addActor(5, Actor.WALK_LEFT, col, row);
									}
								}
								
							}
							if (this.stage ==0||this.stage ==1||this.stage ==6 ){
				markersSpawned[chapter][this.stage] = 1;
				}
				}
			}
				if (chapter == 2){
				if (this.stage == 6) {
				// This box is added on every entry to chapter 2, stage 6, whatever the markersSpawned
				// entry holds, at pixel position (448,240).
				addActorAt(20, 0, 448, 240);
				}
				if (markersSpawned[chapter][this.stage] == 0)
				{				
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									if (charData[col][row] == 83 && storyPhase != 7 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(3, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 51 && storyPhase != 7 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(6, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 2 && storyPhase != 7 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(8, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 3 && storyPhase != 7 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(9, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 4 && storyPhase != 7 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(13, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 5 && storyPhase != 7 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(12, Actor.STAND_LEFT, col, row);
									}
									// In phase 7 only value-89 markers spawn, as solid type-5
									// actors; every other marker needs phase != 7.
									if (charData[col][row] == 89 && storyPhase == 7 && col != player.posX / 16&& row != player.posY / 16) {
									    addActor(5, Actor.WALK_LEFT, col, row);
									}
								}
							}
							if (this.stage ==2 ){
				markersSpawned[chapter][this.stage] = 1;
				}
				}
			}
				if (chapter == 3){
							// Chapter 3 has no markersSpawned check, so its markers spawn on every entry.
							for (int col = 0; col < mapCols; col++) {
								for (int row = 0; row < mapRows; row++) {
									if (charData[col][row] == 83 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(3, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 2 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(8, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 3 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(9, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 4 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(13, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 5 && col != player.posX / 16&& row != player.posY / 16) {
											addActor(12, Actor.STAND_LEFT, col, row);
									}
									if (charData[col][row] == 90 && col != player.posX / 16&& row != player.posY / 16) {
									    addActor(5, Actor.WALK_LEFT, col, row);
									}
								}
							} 
			}

			requestRepaint();

			// enemiesRemain becomes true if any active actor has one of the listed types; nothing
			// in this method sets it back to false.
			for (int idx = 0; idx < actorCount; idx++) {
				if (actors[idx].active) {
					if (actors[idx].type == 3 || actors[idx].type == 6 || actors[idx].type == 8 || actors[idx].type == 9 || 
							actors[idx].type == 5 || actors[idx].type == 7 || actors[idx].type == 12 || actors[idx].type == 13 || actors[idx].type == 15)
					enemiesRemain = true;
				}
			}

			movePlayerByTiles(spawnCol, spawnRow);
			player.setAction(0); 
			player.setFrame(0); 
			requestRepaint();

			// Snapshot of the slot count after spawning.
			actorTotal = actorCount;
			this.dialogOpen = false;
			busy2 = false;
			// The last step switches to state 8. An exception at any earlier step is only printed,
			// and this switch is skipped.
			changeState(STATE_PLAY);

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Up lowers firstVisibleLine to no less than 0. Down raises it only while lastLineIndex >= aboutVisibleLines and
	 * firstVisibleLine < lastLineIndex - aboutVisibleLines + 2. With lastLineIndex 10 and aboutVisibleLines 6, for example,
	 * firstVisibleLine stops at 6. Either soft key returns to state 1.
	 */
	private void handleNavigation() {
		if(upPressed) {
			clearKeys();
			if (firstVisibleLine > 0) {

				firstVisibleLine--;
			}
		}
		if(downPressed) {
			clearKeys();
			if (lastLineIndex >= aboutVisibleLines && firstVisibleLine < lastLineIndex - aboutVisibleLines + 2) {
				firstVisibleLine++;
			}
		}
		if(rightSoftPressed || leftSoftPressed) {
			clearKeys();
			changeState(STATE_TITLE_LOAD);
		}
	}

	/**
	 * Same as handleNavigation, but the down limit is computed from scrollLimit instead of
	 * aboutVisibleLines.
	 */
	private void handleNavigationAlt() { 
		if(upPressed) {
			clearKeys();
			if (firstVisibleLine > 0) {

				firstVisibleLine--;
			}
		}
		if(downPressed) {
			clearKeys();
			if (lastLineIndex >= scrollLimit && firstVisibleLine < lastLineIndex - scrollLimit + 2) {
				firstVisibleLine++;
			}
		}
		if(rightSoftPressed || leftSoftPressed) {
			clearKeys();
			changeState(STATE_TITLE_LOAD);
		}
	}

	/**
	 * previousStage must copy the old stage before this.stage is overwritten, because initLevel uses it
	 * to choose the entry tile.
	 */
	private void enterStage(int stage, int newCol, int newRow) {
		previousStage = this.stage;
		changeState(STATE_LEVEL_LOAD); 
		this.stage = stage;
		spawnCol = newCol;
		spawnRow = newRow;
		placeNameShown = 0;
	}

	/**
	 * Before menuReady, any key sets logoSkipRequested if fadeDone is false; otherwise it resets the
	 * inventory, releases two menu images and marks the menu ready. Once ready, left and right
	 * move menuCursor around 0..5. Fire or the left soft key acts on menuState, which is not
	 * changed by the cursor keys here.
	 */
	private void handleMenu() {
		if(!menuReady) {
			if(anyKeyHeld) {
				clearKeys();
				if(!fadeDone) {
					logoSkipRequested = true;
				} else {
					columnEnds = null;
					columnEnds = new int[30]; 
					columnCount = 0;
					typingDone = false;
					menuReady = true;
					menuImages[12] = null;
					menuImages[7] = null;
					menuState = 0;
					menuCursor = 0;
					currentText = "";
				}
			}
		} else {
			if(leftPressed) {
				clearKeys();
				skipFrame();
				menuCursor--;
				// Wraps around: stepping left from 0 goes to 5, and stepping right from 5 goes
				// back to 0.
				if(menuCursor < 0) menuCursor = 5;
			}
			if(rightPressed) {
				clearKeys();
				skipFrame();
				menuCursor++;
				if(menuCursor > 5) menuCursor = 0;
			}
			if(rightSoftPressed) clearKeys();

			if(firePressed || leftSoftPressed) {
				clearKeys();
				switch (menuState) {
				case 0:
					// A new game starts from fixed values: healItems 5, energyItems 5, and phase
					// and power counters at 0.
					changeState(STATE_INTRO_LOAD);
					healItems = 5;
					energyItems = 5;
					storyPhase = 0;
					chapter0Progress = 0;
					chapter1Progress = 0;
					chapter2Progress = 0;
					chapter3Progress = 0;
					paused = false;
					roleSprite = null;
					break;
				case 1:
					// The load branch runs only when saveExists is true after checkSaveRecord;
					// otherwise it falls back to the same setup as a new game.
					checkSaveRecord();
					if(saveExists) {
						paused = false;
						roleSprite = null;
						caseIndex = 0;
						pendingSaveRestore = true;
						loadGame();
						// Saved pixel coordinates become tiles by dividing by 16, e.g. 200 gives
						// tile 12.
						spawnCol = this.savedStats[0] / 16;  
						spawnRow = this.savedStats[1] / 16;
						// chapterStep 1 to 3 selects tracks 2 to 4; any other value leaves the
						// music unchanged.
						if(chapterStep == 1) {
							setMusicTrack(2);
						}
						if(chapterStep == 2) {
							setMusicTrack(3);
						}
						if(chapterStep == 3) {
							setMusicTrack(4);
						}

						changeState(STATE_LEVEL_LOAD);
					} else {
						changeState(STATE_INTRO_LOAD);
						healItems = 5;
						energyItems = 5;
						storyPhase = 0;
						chapter0Progress = 0;
						chapter1Progress = 0;
						chapter2Progress = 0;
						chapter3Progress = 0;
						paused = false;
						roleSprite = null;
					}
					break;
				case 2:
					changeState(STATE_HELP);
					break;
				case 3:
					changeState(STATE_ABOUT);
					break;
				case 4:
					changeState(STATE_SOUND_SETTINGS);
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
							gameMidlet.destroyApp(false);

					} catch(Exception ignored) {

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

		storyPhase = 0;
		chapter0Progress = 0;
		chapter1Progress = 0;
		chapter2Progress = 0;
		chapter3Progress = 0;
		requestRepaint();

		// The logo image is loaded only while fadeDone is false.
		menuImages = new Image[15]; 
		if(!fadeDone) {
			this.logoImages = new Image[15]; 
			if(this.logoImages[7] == null) this.logoImages[7] = loadImage("/other/logo2.png");
		}
		requestRepaint();

		changeState(STATE_MENU);
	}

	private void skipFrame() {
	}

	private void updateSplash() {
		// counter is advanced elsewhere: at 20 this loads the splash image, and above 40 it moves
		// to state 9.
		if(stateTicks == 20) splashImage = loadImage("/l1.png");
		if(stateTicks > 40) changeState(STATE_SOUND_PROMPT);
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
		actor.posX = actorX;
		actor.posY = actorY;
		actor.setAction(behavior);

		// enemiesLeft counts every spawned actor of these types.
		if (type == 3 || type == 6 || type == 8 || type == 9 || type == 5 || 
				type == 7 || type == 12 || type == 13 || type == 15)
			enemiesLeft++;
		
		// These types get delay 500 only when rareRoll equals 1; type 6 qualifies only after stage
		// 1.
		if ((type == 12 || type == 13 || (type == 6 && this.stage > 1)) && rareRoll == 1) {
			actor.sightRange = 500;
		}
		if (chapter == 1) {
			if (type == 5) {
				actor.attackRange = 80;
			}
		}
		if (chapter == 2) {
			if (type == 5) {
				actor.attackRange = 32;
				actor.variant = 1;
			}
		}
		
		if (type == 5) {
			// Integer division halves the base stats before scaling. For example, chapterStep 2
			// with a base damage of 60 gives 100 + 2 * 30 = 160. hp and maxHp end up equal.
			actor.attack = 100  + chapterStep*(actor.attack/2);
			actor.defense = 40 + chapterStep*(actor.defense/2);
			actor.hp = actor.maxHp = 8000 + chapterStep*(actor.maxHp/2);
		} else {
			// Every other type gains 50 defense for each chapterStep.
			actor.defense += chapterStep*50;
		}
		
		if (this.stage == 11 && storyPhase == 1 && chapter == 0){
            actor.defense = 300; 
		}
		actor.active = true;
		actor.hidden = false;

		// reuse the slot of an inactive actor of the same type if there is one
		for(int k = 0; k < actorCount; k++) {
			// Replaces the first inactive actor of the same type, so actorCount stays the same;
			// the new actor's index is still set to actorCount.
			if(actors[k] != null && actors[k].type == type && !actors[k].active) {
				actors[k] = actor;
				actors[k].slot = actorCount;
				foundSpot = true;
				break;
			}
		}
		if (!foundSpot) {
			actor.slot = actorCount;
			actors[actorCount++] = actor;
		}
	}
		
	/**
	 * Like addActor, but with pixel coordinates, no chapterStep scaling, no enemiesLeft counting
	 * and no per-chapter lifetime.
	 */
	public void addActorAt(int type, int behavior, int pixelX, int pixelY) {
		boolean foundSpot = false;
		Actor actor = new Actor(type, sprites[type]);
		actor.posX = pixelX;
		actor.posY = pixelY;
		actor.setAction(behavior);
		actor.active = true;
		actor.hidden = false;

		for(int k = 0; k < actorCount; k++) {
			if(actors[k] != null && actors[k].type == type && !actors[k].active) {
				actors[k] = actor;
				actors[k].slot = actorCount;
				foundSpot = true;
				break;
			}
		}
		if (!foundSpot) {
			actor.slot = actorCount;
			actors[actorCount++] = actor;
		}
	}
    /*
     * A Nokia full-screen canvas that keeps fixed-size pools of actors and effects and runs tile and
     * actor collision for movement. Spawn methods fill the actors array, either by reusing a dead
     * actor of the same type or by appending at actorCount. Effect methods do the same for effects,
     * keyed by kind. canPlace checks a proposed step against map bounds, tiles and other actors, and
     * records what it hit in shared fields. resolveCollisions and openNearbyChests then apply
     * contact damage, hit states and reward logic to the player.
     */


  // Reuses the slot of an inactive actor of the same type, else appends a new one.
  public void spawnActor(int type, int x, int y, int w, int h) {
    Actor actor = new Actor(type);
    actor.posX = x;
    actor.posY = y;
    actor.width = w;
    actor.height = h;
    actor.active = true;
    boolean reused = false;
    // Every scanned actor is flagged for refresh until the first reusable slot is found, so actors
    // after that slot are left unflagged.
    for(int i = 0; i < actorCount; i++)
      if(actors[i] != null)
      {
        actors[i].hittable = true;
        if(actors[i].type == type && actors[i].active == false)
        {
          // A dead actor of the same type is replaced in place, so the pool does not grow when
          // enemies respawn.
          actors[i] = actor;
          actors[i].slot = actorCount;
          reused = true;
          break;
        }
      }
    if(!reused)
    {
      actor.slot = actorCount;
      actors[actorCount++] = actor;
    }
  }

  public void spawnTypedActorFull(int type, int x, int y, int speedX, int speedY,
                             int action, int animStart, int animLength) {
    Actor actor = new Actor(type, sprites[type]);
    actor.posX = x;
    actor.posY = y;
    // spawnY keeps the spawn height. The start and end values set the range that animOffset
    // begins at.
    actor.spawnY = y;
    actor.setAction(action);
    actor.setSpeed(speedX, speedY);
    actor.active = true;
    actor.animStart = animStart;
    actor.animLength = animLength;
    actor.animOffset = actor.animStart;
    boolean reused = false;
    for(int i = 0; i < actorCount; i++)
      if(actors[i] != null)
      {
        // Only type 18 spawns flag the scanned actors for refresh here, unlike spawnActor, which
        // flags them for every type.
        if(type == 18)
          actors[i].hittable = true;
        if(actors[i].type == type && actors[i].active == false)
        {
          actors[i] = actor;
          actors[i].slot = actorCount;
          reused = true;
          break;
        }
      }

    if(!reused)
    {
      actor.slot = actorCount;
      actors[actorCount++] = actor;
    }
  }

  public void spawnTypedActor(int type, int x, int y, int speedX, int speedY, int action) {
    Actor actor = new Actor(type, sprites[type]);
    actor.posX = x;
    actor.posY = y;
    actor.setAction(action);
    actor.setSpeed(speedX, speedY);
    actor.active = true;
    boolean reused = false;
    for(int i = 0; i < actorCount; i++)
      if(actors[i] != null)
      {
        if(type == 18)
          actors[i].hittable = true;
        if(actors[i].type == type && actors[i].active == false)
        {
          actors[i] = actor;
          actors[i].slot = actorCount;
          reused = true;
          break;
        }
      }

    if(!reused)
    {
      actor.slot = actorCount;
      actors[actorCount++] = actor;
    }
  }

  public void addEffect(int type, int x, int y, int frames, int ticksPerFrame) {
    // The image index is type minus 10, so type must be at least 10 and within buttonImages plus 10. New
    // effects fill the first null slot, else they are appended.
    Effect effect = new Effect(type, buttonImages[type - 10], frames, ticksPerFrame);
    effect.x = x;
    effect.y = y;
    effect.active = true;
    boolean placed = false;
    for(int i = 0; i < effectCount; i++)
      if(effects[i] == null)
      {
        effects[i] = effect;
        placed = true;
        break;
      }

    if(!placed)
      effects[effectCount++] = effect;
  }


  public void addEffectAt(int x, int y, int sequence) {
    // Builds a kind 0 effect from sprite 29. It shares the kind 0 pool with the effect from
    // stopActorAndAddEffect, so a finished effect of either source can be overwritten.
    Effect effect = new Effect(sprites[29], sequence);
    effect.type = 0;
    effect.x = x;
    effect.y = y;
    effect.active = true;
    boolean placed = false;
    for(int j = 0; j < effectCount; j++)
      if(effects[j].type == 0 && !effects[j].active)
      {
        effects[j] = effect;
        placed = true;
        break;
      }

    if(!placed)
      effects[effectCount++] = effect;
  }

  public void stopActorAndAddEffect(int x, int y, int sequence, int actorIndex) {
    // Halts the actor and resets its movement counters before spawning a kind 0 effect from sprite
    // 28, placed 10 pixels below the given y.
    actors[actorIndex].stopped = true;
    actors[actorIndex].stepCount = 0;
    actors[actorIndex].lastFrame = 0;
    Effect effect = new Effect(sprites[28], sequence);
    effect.type = 0;
    effect.x = x;
    effect.y = y + 10;
    effect.active = true;
    boolean placed = false;
    for(int i = 0; i < effectCount; i++)
      if(effects[i].type == 0 && !effects[i].active)
      {
        effects[i] = effect;
        placed = true;
        break;
      }

    if(!placed)
      effects[effectCount++] = effect;
  }

  private void clearState() {
  }

  public void onEvent(int eventId, int x, int y, int dirIndex, int type) {
  }

  public void addFlashEffect(int x, int y, int sequence) {
    Effect effect = new Effect(sprites[31], sequence);
    // Kind 2 effects reuse only inactive kind 2 slots, which keeps them apart from the kind 0
    // pool.
    effect.type = 2;
    effect.x = x;
    effect.y = y;
    effect.active = true;
    boolean placed = false;
    for(int i = 0; i < effectCount; i++)
      if(effects[i].type == 2 && !effects[i].active)
      {
        effects[i] = effect;
        placed = true;
        break;
      }

    if(!placed)
      effects[effectCount++] = effect;
  }

  public void movePlayerByTiles(int cols, int rows) {
    // Scrolls the view by repeated movePlayer calls until the offset passes the tile span plus 8
    // pixels. For example, cols=2, tileWidth=16 and speedX=4 give 40/4 = 10 calls. The player's
    // speeds must be positive for these loops to end.
    for(int dx = 0; dx < cols * tileWidth + 8; dx += player.speedX)
      movePlayer(3);

    for(int dy = 0; dy < rows * tileHeight + 8; dy += player.speedY)
      movePlayer(1);

  }

  public boolean canPlace(Actor actor) {
    blockedIndex = -1;
    blocked = false;
    isReady = false;
    targetIndex = -1;
    // tile index under the player
    int playerTile = player.posY / tileHeight * mapCols + player.posX / tileWidth;
    lastTile = 0;
    if(hasTriggers)
    {
      int itemIndex = findTriggerIndex(playerTile);
      if(itemIndex != -1 && lastTile != playerTile)
      {
        lastTile = playerTile;
        isReady = true;
        targetIndex = itemIndex;
      }
    }
    // Top-left corner of the actor box, shifted 9 pixels right. The stepped box is then tested,
    // not the current one.
    int boxX = actor.posX - (actor.width >> 1) + 9;
    int boxY = actor.posY - (actor.height >> 1);
    probeX = boxX;
    probeY = boxY;
    // position after one step in the current direction
    switch(actor.facing) {
      case 0:
        boxY -= actor.speedY;
        probeY -= actor.speedY;
        break;

      case 1:
        boxY += actor.speedY;
        probeY += actor.speedY;
        break;

      case 2:
        boxX -= actor.speedX;
        // The probe for the actor overlap test moves 10 pixels further than the step on horizontal
        // moves, so side collisions with actors are caught earlier than tile collisions.
        probeX -= actor.speedX + 10;
        break;

      case 3:
        boxX += actor.speedX;
        probeX += actor.speedX + 10;
        break;

      default:
        break;

    } if(boxX < 0 || boxY < 30 || boxX + actor.width >= mapCols * tileWidth || boxY + actor.height >= mapRows * tileHeight) {
      return false;
    }
    blockedIndex = playerTile;
    // Nine probe points, the edge midpoints, the four corners and the centre, must all lie on open
    // tiles. The first blocked one sets blocked and refuses the move.
    if(!isTileOpen((boxX + (actor.width >> 1)) / tileWidth, boxY / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen((boxX + (actor.width >> 1)) / tileWidth, (boxY + actor.height) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen(boxX / tileWidth, (boxY + (actor.height >> 1)) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen((boxX + actor.width) / tileWidth, (boxY + (actor.height >> 1)) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen(boxX / tileWidth, boxY / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen((boxX + actor.width) / tileWidth, boxY / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen((boxX + actor.width) / tileWidth, (boxY + actor.height) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen(boxX / tileWidth, (boxY + actor.height) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = playerTile;
    if(!isTileOpen((boxX + (actor.width >> 1)) / tileWidth, (boxY + (actor.height >> 1)) / tileHeight)) {
      blocked = true;
      return false;
    }
    for(int i = 0; i < actorCount; i++)
      if(actors[i] != null)
      {
        boolean clear = true;
        if(actors[i].active && isInView(actors[i]))
        {
          int dx = Math.abs(actors[i].posX - actor.posX) / tileWidth;
          int dy = Math.abs(actors[i].posY - actor.posY) / tileHeight;
          // Only other live, in-view actors within 200 tiles on each axis are tested, and the
          // mover's own slot is skipped.
          if(actors[i].slot != actor.slot && dx < 200 && dy < 200)
          {
            if(actors[i].contains(probeX, probeY))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX + actor.width, probeY))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX, probeY + actor.height))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX + actor.width, probeY + actor.height))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX + (actor.width >> 1), probeY + (actor.height >> 1)))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX + (actor.width >> 1), probeY))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX + (actor.width >> 1), probeY + actor.height))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX, probeY + (actor.height >> 1)))
            {
              clear = false;
            } else
            if(actors[i].contains(probeX + actor.width, probeY + (actor.height >> 1)))
            {
              clear = false;
            }
            // The first overlap decides the result. The player overlapping a type 20 actor is
            // refused, and any other overlap allows the move without checking further actors.
            if(!clear)
            {
              if(actor.type == 0 && actors[i].type == 20) {
                return false;
              } else {
                return true;
              }
            }
          }
        }
      }

      return true;
  }

  public void resolveCollisions(Actor actor) {
    blockedIndex = -1;
    blocked = false;
    // Same stepped top-left box as canPlace, but with no extra horizontal padding.
    int x = actor.posX - (actor.width >> 1) + 9;
    int y = actor.posY - (actor.height >> 1);
    switch(actor.facing) {
      case 0:
        y -= actor.speedY;
        break;

      case 1:
        y += actor.speedY;
        break;

      case 2:
        x -= actor.speedX;
        break;

      case 3:
        x += actor.speedX;
        break;
    } 
    
    for(int i = 0; i < actorCount; i++) {
      if(actors[i] != null) {
        if(actors[i].active && isInView(actors[i])) {
          int dx = Math.abs(actors[i].posX - actor.posX) / tileWidth;
          int dy = Math.abs(actors[i].posY - actor.posY) / tileHeight;
          if(actors[i].slot != actor.slot && dx < 200 && dy < 200) {
            boolean clear = true;
            // Overlap is tested both ways, the other actor against the stepped box and the mover
            // against the other actor's centred box, so either containment counts.
            if(actors[i].intersects(x, y, actor.width, actor.height)) {
              clear = false;
            } else if(actor.intersects(actors[i].posX - actors[i].width / 2,
                actors[i].posY - actors[i].height / 2, actors[i].width,
                actors[i].height)) {
              clear = false;
            }
            if(!clear) {
              // Player touches a type 22 actor: damage is applied without the hurt state
              if(actor.type == 0 && actors[i].type == 22) {
                // Damage is attack minus defense with a floor of 1. For example, attack 5 and
                // defense 3 give 2, while attack 2 and defense 4 give 1. Category 3 actors of this
                // type deal no damage.
                if((actors[i].anim.frameId != 3) && !player.knockback && specialPhase <= 0) {
                  player.knockback = true;
                  player.lastDamage = actors[i].attack - player.defense > 0 ? (actors[i].attack - player.defense) : 1;
                  player.hp -= player.lastDamage;
                  player.knockback = false;
                }
              }
              
              // Enemy collision with player
              if(actor.type == 0 && actors[i].type == 27 && !player.knockback && specialPhase <= 0) {
                // The side is taken from the enemy's x. An enemy at or right of the player counts
                // as a hit from the right, which picks the state and the side passed to onEvent.
                if(actors[i].posX < player.posX) {
                  player.facingRight = false;
                }
                if(actors[i].posX >= player.posX) {
                  player.facingRight = true;
                }
                if((player.facingRight)) {
                  player.setAction(Actor.KNOCKDOWN_RIGHT);
                  onEvent(32, player.posX, player.posY, Actor.STAND_RIGHT, 4);
                } else {
                  player.setAction(Actor.KNOCKDOWN_LEFT);
                  onEvent(32, player.posX, player.posY, Actor.STAND_LEFT, 4);
                }
                addEffectAt(player.posX, player.posY, 0);
                // hurt stays set here, which blocks further contact damage from types 22, 27 and
                // 17 until it is cleared.
                player.knockback = true;
                player.lastDamage = actors[i].attack - player.defense > 0 ? (actors[i].attack - player.defense) : 1;
                player.hp -= player.lastDamage;
              }

              // Enemy collision with player; the enemy is removed
              if(actor.type == 0 && actors[i].type == 17 && !player.knockback && specialPhase <= 0) {
                if(actors[i].posX < player.posX) {
                  player.facingRight = false;
                }
                if(actors[i].posX >= player.posX) {
                  player.facingRight = true;
                }
                if((player.facingRight)) {
                  player.setAction(Actor.HURT_RIGHT);
                  onEvent(32, player.posX, player.posY, Actor.STAND_RIGHT, 2);
                } else {
                  player.setAction(Actor.HURT_LEFT);
                  onEvent(32, player.posX, player.posY, Actor.STAND_LEFT, 2);
                }
                addEffectAt(player.posX, player.posY, 0);
                player.knockback = true;
                player.lastDamage = actors[i].attack - player.defense > 0 ? (actors[i].attack - player.defense) : 1;
                player.hp -= player.lastDamage;
                actors[i].active = false;
              }
            }
          }
        }
      }
    }
  }
  
  public void showHitEffect(Actor actor, int type) {
	  // Shows the effect whose image is buttonImages[type - 10] at the actor's position.
	  addEffect(type, actor.posX, actor.posY, 1, 10);
  }

  public void openNearbyChests(Actor actor){
    for(int j = 0; j < actorCount; j++) {
      if(actors[j] == null || !actors[j].active || !isInView(actors[j])) {
        continue;
       }
      // Only live, in-view type 20 actors with hp left qualify, and only while no enemies
      // remain and the player is outside both the attack and the skill action ranges.
      if(actors[j].type != 0 && actors[j].hp > 0 && (player.animation < Actor.ATTACK1_RIGHT || player.animation > Actor.ATTACK4_LEFT) && (player.animation < Actor.SPECIAL_RIGHT || player.animation > Actor.SPECIAL_LEFT) && (actors[j].type == 20 && !enemiesRemain)) {
        // player within reach of the enemy
        if(player.posX > actors[j].posX - 48 && player.posX < actors[j].posX + 32 && player.posY > actors[j].posY - 32 && player.posY < actors[j].posY + 32 && actors[j].animation == 0) {
          if(actors[j].visible) {
        	if(chapter == 2) {
                  dropItem(actor, 12);
        	}
            if(stage == 8 && chapter == 0) {
              // In stage 8 of chapter 0, dropItem(actor, 11) always runs. A nonzero energyItems is
              // raised by 10 first. A zero healItems also triggers dropItem(actor, 10), while a
              // nonzero one is only raised by 10.
              if (energyItems == 0) {
                dropItem(actor, 11);
              } else {
            	  energyItems += 10;
                dropItem(actor, 11);
              }
              if (healItems == 0) {
            	  dropItem(actor, 10);
              } else {
            	  healItems += 10;
              } 
            }
            stateTicks = 0;
          }
          // The player is marked as attackBlocked and the reward flag is cleared whenever the player is
          // in reach, so the pending branch above runs at most once for each enemy until
          // visible is set again.
          player.attackBlocked = true;
          actors[j].visible = false;
        }
      }
    }
  }
    /*
     * Resolves melee hits and movement collisions for the actors in a side-view fight on a full-screen
     * Nokia canvas. Each check first works out a probe box: the actor's centre-based x and y become a
     * top-left corner, moved one step in the facing direction, or against it while knocked back.
     * applyAttacks scans the actor array for live, in-view actors of another team inside that box. It
     * applies damage, reaction and death animations, hit effects and the combo stage kept in comboStage.
     * isFreeOfSprites tests the probe box only against other actors; canMoveTo first checks map bounds
     * and tiles, then runs the same actor test. All three reset blockedIndex and blocked on
     * entry, so callers must read them straight after the call they care about.
     */



    /**
     * Handles attacks from an actor
     */
    public void applyAttacks(Actor actor) {
        int i = 0;
        blockedIndex = -1;
        blocked = false;
        boolean foundEnemy = false;
        // x and y are the actor's centre, so half the size is taken off to get the top-left
        // corner: x 100 with width 20 gives hitX 90.
        int hitX = actor.posX - (actor.width >> 1);
        int hitY = actor.posY - (actor.height >> 1);
        // The box is pushed one step toward the facing direction: facing right with speedX 4 turns
        // hitX 90 into 94. A direction outside 0 to 3 leaves the box where the actor stands.
        switch (actor.facing) {
            case 0:   // up
                hitY = hitY - actor.speedY;
                break;
            case 1:   // down
                hitY = hitY + actor.speedY;
                break;
            case 2:   // left
                hitX = hitX - actor.speedX;
                break;
            case 3:   // right
                hitX = hitX + actor.speedX;
                break;
        }
        int j;
        for (j = 0; j < actorCount; j++) {
            if (actors[j] != null) {
                // Targets must be active, in view, not type 0 and still alive. A target that
                // reaches the death branch below was therefore brought to zero health during this
                // very call.
                if (actors[j].active == true && isInView(actors[j]) && actors[j].type != 0 && actors[j].hp > 0) {
                    int dX = Math.abs(actors[j].posX - actor.posX) / tileWidth;
                    // Distances are in whole tiles, so tileWidth and tileHeight must be non-zero.
                    // An x gap of 300 with 16-pixel tiles gives 18, which passes the under-20
                    // range test that follows together with the other-team test.
                    int dY = Math.abs(actors[j].posY - actor.posY) / tileHeight;

                    //So enemies don't attack themselves
                    if (actors[j].team != actor.team && dX < 20 && dY < 20) {
                        // A hit counts if the target overlaps the probe box, or failing that if
                        // the attacker overlaps a box built from the target's own x, y and size.
                        if (actors[j].intersects(hitX, hitY, actor.width, actor.height) == false) {
                            if (actor.intersects(actors[j].posX, actors[j].posY, actors[j].width, actors[j].height) == false) {
                                foundEnemy = false;
                            } else {
                                foundEnemy = true;
                            }
                        } else {
                            foundEnemy = true;
                        }

                        if (foundEnemy) {
                            // Skill branch: the attacker is type 1, or type 18 with role kind 6 to
                            // 9. The target's action timer and step are reset on any contact, but
                            // skill damage lands only while the player plays a spin or sweep
                            // animation.
                            if (actor.type == 1 || (actor.type == 18 && (actor.anim.frameId == 6 || actor.anim.frameId == 7 || actor.anim.frameId == 8 || actor.anim.frameId == 9))) {
                                actors[j].holdTimer = 0;

                                actors[j].actionPhase = 0;
                                // The listed types are the ones that can be damaged. Skill damage
                                // needs the target to be hittable, not invincible, not already in
                                // a death animation and of role kind 9 or lower.
                                if ((actors[j].type == 3 || actors[j].type == 5 || actors[j].type == 8 || actors[j].type == 9 || actors[j].type == 7 || actors[j].type == 6 || actors[j].type == 12 || actors[j].type == 13 || actors[j].type == 15) && (player.animation == Actor.SPECIAL_RIGHT || player.animation == Actor.SPECIAL_LEFT || player.animation == Actor.SWEEP_RIGHT || player.animation == Actor.SWEEP_LEFT) && actors[j].hittable && !actors[j].invincible && actors[j].animation != Actor.DEATH_RIGHT && actors[j].animation != Actor.DEATH_LEFT && actors[j].anim.frameId <= 9) {
                                    // Skill damage is the flat player.skillDamage, with no defense
                                    // taken off, and this branch does not clear hittable.
                                    actors[j].hp = actors[j].hp - player.skillDamage;
                                    actors[j].knockback = true;
                                    faceTarget(actors[j]);
                                    if (actors[j].facingRight) {
                                        actors[j].setAction(Actor.HURT_RIGHT);
                                    }
                                    if (!actors[j].facingRight) {
                                        actors[j].setAction(Actor.HURT_LEFT);
                                    }
                                }
                            }


                            // Normal-hit branch: the attacker is type 1, or type 18 with role kind
                            // 1 or 2. A type 1 attacker can pass both this test and the skill test
                            // above on the same target.
                            if (actor.type == 1 || (actor.type == 18 && (actor.anim.frameId == 1 || actor.anim.frameId == 2))) {
                                actors[j].holdTimer = 0;

                                actors[j].actionPhase = 0;
                                if ((actors[j].type == 3 || actors[j].type == 5 || actors[j].type == 8 || actors[j].type == 9 || actors[j].type == 7 || actors[j].type == 6 || actors[j].type == 12 || actors[j].type == 13 || actors[j].type == 15) && actors[j].hittable && !actors[j].invincible && actors[j].animation != Actor.DEATH_RIGHT && actors[j].animation != Actor.DEATH_LEFT) {
                                    // The wait time of a type 6 target is raised to 500 only while
                                    // it still equals its starting value, so only the first hit
                                    // changes it.
                                    if (actors[j].type == 6 && actors[j].sightRange == actors[j].spawnCount) {
                                        actors[j].sightRange = 500;
                                    }
                                    if (player.animation >= Actor.SWEEP_RIGHT && player.animation <= Actor.SWEEP_LEFT || player.animation >= Actor.SPECIAL_RIGHT && player.animation <= Actor.SPECIAL_LEFT || player.animation < Actor.ATTACK1_RIGHT || player.animation <= Actor.ATTACK1_LEFT) {
                                    }
                                    // First case: the target is already in a hurt animation and is
                                    // still hittable, with role kind 4 or lower. It is hit again
                                    // without any combo-stage change.
                                    if ((actors[j].animation == Actor.HURT_LEFT || actors[j].animation == Actor.HURT_RIGHT) && actors[j].hittable && actors[j].anim.frameId <= 4) {
                                        // Clears the target mark on every actor so that only the
                                        // one just hit carries mark 1.
                                        for (i = 0; i < actorCount; i++) {
                                            if (actors[i] != null) {
                                                actors[i].targetMark = 0;
                                            }
                                        }
                                        actors[j].wasHit = true;
                                        actors[j].targetMark = 1;
                                        actors[j].hitTimer = 0;
                                        // Type 15 targets get their hit effect 40 pixels above
                                        // their y; all others get it at their position.
                                        if (actors[j].type == 15) {
                                            stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                        } else {
                                            stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                        }
                                        // Damage is attack minus defense, floored at 1, and
                                        // doubled when randomRange(0, 5) returns 4. Attack 12
                                        // against defense 9 gives 3, or 6 when doubled; attack 5
                                        // against defense 9 gives 1, or 2.
                                        if (randomRange(0, 5) == 4) {
                                            actors[j].lastDamage = 2 * ((player.attack - actors[j].defense) > 0 ? player.attack - actors[j].defense : 1);
                                            actors[j].hp -= actors[j].lastDamage;
                                        } else {
                                            actors[j].lastDamage = player.attack - actors[j].defense > 0 ? player.attack - actors[j].defense : 1;
                                            actors[j].hp -= actors[j].lastDamage;
                                        }

                                        //The actor takes the hit
                                        if (actors[j].hp > 0) {
                                            // A surviving target is knocked down by a third-combo
                                            // strike and plays the hurt animation for any other
                                            // strike. It is pushed back 5 and turned to face its
                                            // attacker, and its hit count goes up.
                                            if (player.animation == Actor.ATTACK3_RIGHT || player.animation == Actor.ATTACK3_LEFT) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].facingRight) {
                                                    actors[j].setAction(Actor.KNOCKDOWN_RIGHT);
                                                }
                                                if (!actors[j].facingRight) {
                                                    actors[j].setAction(Actor.KNOCKDOWN_LEFT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            } else {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_RIGHT);
                                                }
                                                if (!actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_LEFT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                        }

                                        // Clearing hittable here means the second case below,
                                        // which needs hittable, is skipped for this target in this
                                        // call.
                                        actors[j].hittable = false;
                                    }


                                    // Second case: the target is not yet hurt. This is the only
                                    // place that advances the combo stage and picks a reaction by
                                    // strike type.
                                    if (actors[j].animation != Actor.HURT_LEFT && actors[j].animation != Actor.HURT_RIGHT && actors[j].hittable) {
                                        for (i = 0; i < actorCount; i++) {
                                            if (actors[i] != null) {
                                                actors[i].targetMark = 0;
                                            }
                                        }
                                        actors[j].wasHit = true;
                                        actors[j].targetMark = 1;
                                        actors[j].hitTimer = 0;
                                        if (actors[j].facingRight) {
                                            // Both flipped and unflipped targets go through the
                                            // same chain. The strikes are tested from the third
                                            // combo down, so one hit advances the combo stage at
                                            // most once.
                                            if (player.animation == Actor.ATTACK3_LEFT || player.animation == Actor.ATTACK3_RIGHT) {
                                                // The stage moves from 2 to 3 only on a third-combo
                                                // strike. On every advance comboTicks goes back to 0,
                                                // the timer is set to 20 and comboPanelShown is switched
                                                // on. At any other stage the hit effect still plays.
                                                if (comboStage == 2) {
                                                    if (player.animation == Actor.ATTACK3_LEFT || player.animation == Actor.ATTACK3_RIGHT) {
                                                        comboStage = 3;
                                                        comboTicks = 0;
                                                        comboTimer = 20;
                                                        comboPanelShown = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                                }
                                            } else if (player.animation == Actor.ATTACK2_LEFT || player.animation == Actor.ATTACK2_RIGHT || player.animation == Actor.SWEEP_LEFT || player.animation == Actor.SWEEP_RIGHT) {
                                                if (comboStage == 1) {
                                                    if (player.animation == Actor.ATTACK2_LEFT || player.animation == Actor.ATTACK2_RIGHT) {
                                                        comboStage = 2;
                                                        comboTicks = 0;
                                                        comboTimer = 20;
                                                        comboPanelShown = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                                }
                                            } else if (player.animation >= Actor.ATTACK1_RIGHT || player.animation >= Actor.ATTACK1_LEFT) {
                                                if (comboStage == 0) {
                                                    if (player.animation == Actor.ATTACK1_LEFT || player.animation == Actor.ATTACK1_RIGHT) {
                                                        comboStage = 1;
                                                        comboTicks = 0;
                                                        comboTimer = 20;
                                                        comboPanelShown = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                                }
                                            }
                                        } else {
                                            if (player.animation == Actor.ATTACK3_LEFT || player.animation == Actor.ATTACK3_RIGHT) {
                                                if (comboStage == 2) {
                                                    if (player.animation == Actor.ATTACK3_LEFT || player.animation == Actor.ATTACK3_RIGHT) {
                                                        comboStage = 3;
                                                        comboTicks = 0;
                                                        comboTimer = 20;
                                                        comboPanelShown = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                                }
                                            } else if (player.animation == Actor.ATTACK2_LEFT || player.animation == Actor.ATTACK2_RIGHT || player.animation == Actor.SWEEP_LEFT || player.animation == Actor.SWEEP_RIGHT) {
                                                if (comboStage == 1) {
                                                    if (player.animation == Actor.ATTACK2_LEFT || player.animation == Actor.ATTACK2_RIGHT) {
                                                        comboStage = 2;
                                                        comboTicks = 0;
                                                        comboTimer = 20;
                                                        comboPanelShown = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                                }
                                            } else if (player.animation >= Actor.ATTACK1_RIGHT || player.animation >= Actor.ATTACK1_LEFT) {
                                                if (comboStage == 0) {
                                                    if (player.animation == Actor.ATTACK1_LEFT || player.animation == Actor.ATTACK1_RIGHT) {
                                                        comboStage = 1;
                                                        comboTicks = 0;
                                                        comboTimer = 20;
                                                        comboPanelShown = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].posX, actors[j].posY, 0, j);
                                                }
                                            }
                                        }
                                        // Same damage rule as in the first case: attack minus
                                        // defense, at least 1, doubled when randomRange(0, 5)
                                        // returns 4.
                                        if (randomRange(0, 5) == 4) {
                                            actors[j].lastDamage = 2 * ((player.attack - actors[j].defense) > 0 ? player.attack - actors[j].defense : 1);
                                            actors[j].hp -= actors[j].lastDamage;
                                        } else {
                                            actors[j].lastDamage = player.attack - actors[j].defense > 0 ? player.attack - actors[j].defense : 1;
                                            actors[j].hp -= actors[j].lastDamage;
                                        }

                                        //The actor takes the hit
                                        if (actors[j].hp > 0) {
                                            // The reaction depends on the strike: kick gives high
                                            // hurt, the basic to first-combo range gives low hurt,
                                            // second combo or sweep gives plain hurt, and third
                                            // combo gives knockdown. These are separate ifs, so if
                                            // more than one matches, the last one sets the
                                            // animation and hitCount rises once for each.
                                            if (player.animation == Actor.ATTACK4_LEFT || player.animation == Actor.ATTACK4_RIGHT) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_HIGH_RIGHT);
                                                }
                                                if (!actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_HIGH_LEFT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                            if (player.animation >= Actor.ATTACK1_RIGHT && player.animation <= Actor.ATTACK1_LEFT) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_LOW_RIGHT);
                                                }
                                                if (!actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_LOW_LEFT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                            if (player.animation == Actor.ATTACK2_RIGHT || player.animation == Actor.ATTACK2_LEFT || player.animation == Actor.SWEEP_LEFT || player.animation == Actor.SWEEP_RIGHT) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_RIGHT);
                                                }
                                                if (!actors[j].facingRight) {
                                                    actors[j].setAction(Actor.HURT_LEFT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                            if (player.animation == Actor.ATTACK3_RIGHT || player.animation == Actor.ATTACK3_LEFT) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].facingRight) {
                                                    actors[j].setAction(Actor.KNOCKDOWN_RIGHT);
                                                }
                                                if (!actors[j].facingRight) {
                                                    actors[j].setAction(Actor.KNOCKDOWN_LEFT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                        }

                                        actors[j].hittable = false;
                                    }
                                    // Any target that got through the hittable, not-invincible,
                                    // not-dying filter loses hittable, even if neither case above
                                    // applied to it.
                                    actors[j].hittable = false;
                                }
                                // Death handling runs only inside the normal-hit branch; a kill
                                // made only by the skill branch does not pass through here.
                                if ((actors[j].type == 3 || actors[j].type == 5 || actors[j].type == 8 || actors[j].type == 9 || actors[j].type == 7 || actors[j].type == 6 || actors[j].type == 12 || actors[j].type == 13 || actors[j].type == 15) && actors[j].hp <= 0) {
                                    // The fight-specific step: only the first type 6 or type 3
                                    // death while flashColor is still 0 changes it. A type 6 death
                                    // also opens dialog (0, 27, 0).
                                    if (chapter == 0 && this.storyPhase == 2 && this.stage == 4) {
                                        if (actors[j].type == 6 && this.flashColor == 0) {
                                            this.flashColor = 1;
                                            startDialog(0, 27, 0);
                                        }
                                        if (actors[j].type == 3 && this.flashColor == 0) {
                                            this.flashColor = 2;
                                        }
                                    }
                                    // A target that was not in a hurt animation gets a death
                                    // animation, no knockback distance and a reset hit count.
                                    // Targets from the second case end up here, because their
                                    // reaction block is skipped once health drops to zero or
                                    // below.
                                    if (actors[j].animation != Actor.HURT_LEFT && actors[j].animation != Actor.HURT_RIGHT) {
                                        actors[j].knockback = true;
                                        actors[j].knockbackDistance = 0;
                                        if (actors[j].facingRight) {
                                            actors[j].setAction(Actor.DEATH_RIGHT);
                                        }
                                        if (!actors[j].facingRight) {
                                            actors[j].setAction(Actor.DEATH_LEFT);
                                        }
                                        actors[j].hitCount = 0;
                                    } else {
                                        // A target already in a hurt animation, as in the first
                                        // case, dies only to a third-combo strike. Any other
                                        // strike replays the hurt animation with knockback 5, so
                                        // health stays at zero or below without a death animation
                                        // here.
                                        if (player.animation == Actor.ATTACK3_RIGHT || player.animation == Actor.ATTACK3_LEFT) {
                                            actors[j].knockback = true;
                                            actors[j].knockbackDistance = 0;
                                            if (actors[j].facingRight) {
                                                actors[j].setAction(Actor.DEATH_RIGHT);
                                            }
                                            if (!actors[j].facingRight) {
                                                actors[j].setAction(Actor.DEATH_LEFT);
                                            }
                                            actors[j].hitCount = 0;
                                        } else {
                                            actors[j].knockback = true;
                                            actors[j].knockbackDistance = 5;
                                            faceTarget(actors[j]);
                                            if (actors[j].facingRight) {
                                                actors[j].setAction(Actor.HURT_RIGHT);
                                            }
                                            if (!actors[j].facingRight) {
                                                actors[j].setAction(Actor.HURT_LEFT);
                                            }
                                            actors[j].hitCount = actors[j].hitCount + 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the actor's next position is free of other actors
     */
    public boolean isFreeOfSprites(Actor actor) {
        // Both outputs are reset and never set afterwards, so after this call blockedIndex is
        // always -1 and blocked always false.
        blockedIndex = -1;
        blocked = false;
        // This starts true and a single false makes the method return at once, so no result
        // carries over from one actor to the next.
        boolean clear = true;
        // Same centre-to-corner step as in applyAttacks: x 100 with width 20 gives 90.
        int hitX = actor.posX - (actor.width >> 1);
        int hitY = actor.posY - (actor.height >> 1);
        int hitWidth = actor.width;
        int hitHeight = actor.height;
        // While knocked back the box moves against the facing direction. An actor facing right
        // with speedX 4 tests hitX 86 instead of 94, because knockback pushes it backwards.
        switch (actor.facing) {
            case 0:   // up
                if (actor.knockback == true) {
                    hitY = hitY + actor.speedY;
                } else {
                    hitY = hitY - actor.speedY;
                }
                break;
            case 1:   // down
                if (actor.knockback == true) {
                    hitY = hitY - actor.speedY;
                } else {
                    hitY = hitY + actor.speedY;
                }
                break;
            case 2:   // left
                if (actor.knockback == true) {
                    hitX = hitX + actor.speedX;
                } else {
                    hitX = hitX - actor.speedX;
                }
                break;
            case 3:   // right
                if (actor.knockback == true) {
                    hitX = hitX - actor.speedX;
                } else {
                    hitX = hitX + actor.speedX;
                }
                break;
        }
        for (int j = 0; j < actorCount; j++) {
            if (actors[j] != null) {
                // Type 0 and type 1 actors are never obstacles. A moving actor of type 17 or 27
                // fails this test for every j, so the method returns true for it without testing
                // any actor.
                if (actors[j].type != 0 && actor.type != 17 && actor.type != 27 && actors[j].active == true && actors[j].type != 1 && isInView(actors[j])) {
                    // Tile distances again, with a 200-tile range, so tile sizes must be non-zero.
                    int dX = Math.abs(actors[j].posX - actor.posX) / tileWidth;
                    int dY = Math.abs(actors[j].posY - actor.posY) / tileHeight;

                    //Ignore actors of the same side
                    if (actors[j].team != actor.team && dX < 200 && dY < 200) {
                        // Nine points of the probe box are tried against the other actor: four
                        // corners, the centre and four edge midpoints. The first point inside it
                        // blocks the move.
                        if (actors[j].contains(hitX, hitY) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX, hitY + hitHeight) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + hitHeight) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + (hitHeight >> 1)) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + hitHeight) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX, hitY + (hitHeight >> 1)) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + (hitHeight >> 1)) == true) {
                            clear = false;
                        }
                        if (!clear) {
                            if (actors[j].type == 20) {
                            }
                            // The first blocking actor ends the scan; actors later in the array
                            // are not checked.
                            return false;
                        }
                    }
                }
            }
        }
        // True when no opposing actor in range covers any of the nine points, and also when
        // nothing was checked at all.
        return true;
    }

    /**
     * Checks if the actor can move where they're going: map bounds, tiles and other actors
     */
    public boolean canMoveTo(Actor actor) {
        // Reset on entry; a tile stop sets blocked true and blockedIndex to i, while an edge
        // or actor stop leaves them at false and -1.
        blockedIndex = -1;
        blocked = false;
        int i = 0;
        boolean clear = true;
        // Top-left corner of the box from the centre-based position, then moved by one step
        // exactly as in isFreeOfSprites, including the reversal under knockback.
        int hitX = actor.posX - (actor.width >> 1);
        int hitY = actor.posY - (actor.height >> 1);
        int hitWidth = actor.width;
        int hitHeight = actor.height;
        switch (actor.facing) {
            case 0:   // up
                if (actor.knockback == true) {
                    hitY = hitY + actor.speedY;
                } else {
                    hitY = hitY - actor.speedY;
                }
                break;
            case 1:   // down
                if (actor.knockback == true) {
                    hitY = hitY - actor.speedY;
                } else {
                    hitY = hitY + actor.speedY;
                }
                break;
            case 2:   // left
                if (actor.knockback == true) {
                    hitX = hitX + actor.speedX;
                } else {
                    hitX = hitX - actor.speedX;
                }
                break;
            case 3:   // right
                if (actor.knockback == true) {
                    hitX = hitX - actor.speedX;
                } else {
                    hitX = hitX + actor.speedX;
                }
                break;
        }
        // The box has to lie fully inside the map, with the far edge strictly below the map size.
        // With 20 columns of 16 pixels the limit is 320, so hitX 300 with width 20 is refused.
        // Doing this first also keeps the tile indexes below in range for isTileOpen.
        if (hitX < 0 || hitY < 0 || hitX + hitWidth >= mapCols * tileWidth || hitY + hitHeight >= mapRows * tileHeight) {
            // Actors of type 17 or 27 that would leave the map are switched off as well as
            // refused.
            if (actor.type == 17 || actor.type == 27) {
                actor.active = false;
            }
            return false;
        }
        // Types 17 and 27 skip both the tile tests and the actor tests, so for them only the map
        // bounds matter.
        if (actor.type != 17 && actor.type != 27) {
            //Edge midpoints
            blockedIndex = i;
            // Nine tile samples are tested in order: edge midpoints, then corners, then centre.
            // Each pixel point is divided by the tile size to get a tile, and the first closed
            // tile stops the move.
            if (!isTileOpen((hitX + (hitWidth >> 1)) / tileWidth, hitY / tileHeight)) {
                blocked = true;
                return false;
            }
            blockedIndex = i;
            if (!isTileOpen((hitX + (hitWidth >> 1)) / tileWidth, (hitY + hitHeight) / tileHeight)) {
                blocked = true;
                return false;
            }
            blockedIndex = i;
            if (!isTileOpen(hitX / tileWidth, (hitY + (hitHeight >> 1)) / tileHeight)) {
                blocked = true;
                return false;
            }
            blockedIndex = i;
            if (!isTileOpen((hitX + hitWidth) / tileWidth, (hitY + (hitHeight >> 1)) / tileHeight)) {
                blocked = true;
                return false;
            }
            //Corners
            blockedIndex = i;
            // The corners catch diagonal overlaps that the midpoint samples can miss when the box
            // spans more than one tile.
            if (!isTileOpen(hitX / tileWidth, hitY / tileHeight)) {
                blocked = true;
                return false;
            }

            blockedIndex = i;
            if (!isTileOpen((hitX + hitWidth) / tileWidth, hitY / tileHeight)) {
                blocked = true;
                return false;
            }
            blockedIndex = i;
            if (!isTileOpen((hitX + hitWidth) / tileWidth, (hitY + hitHeight) / tileHeight)) {
                blocked = true;
                return false;
            }

            blockedIndex = i;
            if (!isTileOpen(hitX / tileWidth, (hitY + hitHeight) / tileHeight)) {
                blocked = true;
                return false;
            }
            //Centre
            blockedIndex = i;
            // The centre tile is tested last; it blocks on its own only if every edge and corner
            // sample was open.
            if (!isTileOpen((hitX + (hitWidth >> 1)) / tileWidth, (hitY + (hitHeight >> 1)) / tileHeight)) {
                blocked = true;
                return false;
            }

        }
        // Runs only after bounds and tiles pass. It is the same nine-point test against opposing
        // actors as in isFreeOfSprites, so an actor stop leaves blocked false.
        for (int j = 0; j < actorCount; j++) {
            if (actors[j] != null) {
                if (actors[j].type != 0 && actor.type != 17 && actor.type != 27 && actors[j].active == true && actors[j].type != 1 && isInView(actors[j])) {
                    int dX = Math.abs(actors[j].posX - actor.posX) / tileWidth;
                    int dY = Math.abs(actors[j].posY - actor.posY) / tileHeight;

                    //Ignore actors of the same side
                    if (actors[j].team != actor.team && dX < 200 && dY < 200) {
                        if (actors[j].contains(hitX, hitY) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX, hitY + hitHeight) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + hitHeight) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + (hitHeight >> 1)) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + hitHeight) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX, hitY + (hitHeight >> 1)) == true) {
                            clear = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + (hitHeight >> 1)) == true) {
                            clear = false;
                        }
                        if (!clear) {
                            if (actors[j].type == 20) {
                            }
                            // Stops at the first opposing actor that covers a sample point.
                            return false;
                        }
                    }
                }
            }
        }
        // True only when the map bounds, all nine tile samples and every opposing actor in range
        // allow the move.
        return true;
    }
    /*
     * Runs the game screen's shared machinery. loadMap reads a packed map resource, skips its header,
     * LZSS-decodes it and fills the tile grids, the NPC text table and the screen-coverage counts.
     * movePlayer then moves either the camera (scrollX, cameraY) or the player, depending on where
     * the player is on screen and whether the map edge has been reached. The key handlers set static
     * held-key flags that game logic polls and clearKeys resets. Music uses one MIDI Player that
     * setMusicTrack discards so the next playMusic builds a new one. loadGame, saveGame and
     * checkSaveRecord share one record store, and the first two must keep the same field order.
     */
    // Map loading and decompression, camera scrolling, keyboard state, background music
    // playback and saving and loading of game records.


	/**
	 * Converts the actor's centre-based box to screen space by adding the negated camera offsets,
	 * then tests it against the 176x208 screen. It allows a 10-pixel margin left and right and an
	 * extra 60 pixels below the bottom edge.
	 */
	public boolean isInView(Actor actor) {
		if (actor.posX+actor.width/2+10>-scrollX&&actor.posY+actor.height/2>-cameraY&&actor.posX-actor.width/2-10<-scrollX+176&&actor.posY-actor.height/2<-cameraY+208+60)
return true;
		return false;
	}

	/**
	 * A cell is open only if it lies inside the grid and both its map byte and its charData byte are
	 * non-negative, so a negative byte in either layer blocks it.
	 */
	public boolean isTileOpen(int col, int row) {
		if (col>=0&&col<mapCols&&row>=0&&row<mapRows&&byteTables[col][row]>=0&&charData[col][row]>=0)
return true;
		return false;
	}

	/**
	 * Puts both camera offsets at cameraStart and the player at the origin, then sets isComboActive
	 * before calling movePlayerByTiles with the given cell.
	 */
	public void warpPlayerTo(int col, int row) {
		scrollX = cameraY = cameraStart;
		player.posX = 0;
		player.posY = 0;
		player.trackX = 0;
		player.trackY = 0;

		isComboActive = true;
		movePlayerByTiles(col, row);

		dialogOpen = false;
	}

	/**
	 * When the player is past the screen centre and the map can still scroll, the camera moves and
	 * the player gets the same step. Otherwise only the player moves, kept inside the 176x208
	 * screen.
	 */
	public void movePlayer(int dir) {
		if (canScrollTo(dir)) {
			if (scrollMap(dir, player.speedX, player.speedY))
				player.step(dir);
			else
				player.moveWithin(dir, 0, 0, 176, 208);
		} else {
			player.moveWithin(dir, 0, 0, 176, 208);
		}
	}

	// Scrolling only starts once the player has passed the middle of the screen.
	public boolean canScrollTo(int dir) {
		// The 30-pixel shift on screenY moves the vertical pivot below the screen's centre line of
		// 104.
		int screenX = player.trackX;
		int screenY = player.trackY - 30;
		int pivotX = 88;
		int pivotY = 104;

		// Directions as scrollMap uses them: 3 pushes the view right, 2 left, 1 down and 0 up. Any
		// other value always allows scrolling.
		switch (dir) {
		case 3:
			if (screenX < pivotX)
				return false;
			return true;
		case 2:
			if (screenX > pivotX)
				return false;
			return true;
		case 1:
			if (screenY < pivotY)
				return false;
			return true;
		case 0:
			if (screenY > pivotY)
				return false;
			return true;
		}
		return true;
	}

	public boolean scrollMap(int dir, int dx, int dy) {
		switch (dir) {
		case 3:
			// Subtracting dx on both sides reduces this to scrollX > 176 - cols*cellW. For
			// example, with cols 20 and cellW 16 the limit is -144, so a view at -140 can still
			// scroll right.
			if (scrollX - dx > 176 - mapCols * tileWidth - dx) {
				scrollX -= dx;
				// Clamps overshoot. Continuing the example, -140 minus a step of 8 gives -148,
				// which becomes -144, so the right map edge meets the screen edge.
				if (scrollX < 176 - mapCols * tileWidth)
					scrollX = 176 - mapCols * tileWidth;
				return true;
			} else {
				return false;
			}
		case 2:
			if (scrollX < 0) {
				scrollX += dx;
				if (scrollX > 0)
					scrollX = 0;
				return true;
			} else {
				return false;
			}
		case 1:
			// The same test as the horizontal case, with the lowest allowed cameraY being 208 -
			// rows*cellH.
			if (cameraY - dy > 208 - mapRows * tileHeight - dy) {
				cameraY -= dy;
				if (cameraY < 208 - mapRows * tileHeight)
					cameraY = 208 - mapRows * tileHeight;
				return true;
			} else {
				return false;
			}
		case 0:
			if (cameraY < 0) {
				cameraY += dy;
				if (cameraY > 0)
					cameraY = cameraStart;
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * The resource is read twice: once to count its bytes and once to read that many bytes. Any
	 * I/O failure is swallowed, and decoding still goes ahead on whatever tmpMap holds.
	 */
	public void loadMap(String resourceName) {
		System.out.println(resourceName);
		isComboActive = true;
		int buffer[] = new int[1];
		int spare[] = new int[1];
		try {
			InputStream countStream = openResource(getClass(), resourceName);
			readingMap = true;
			dataLength = 0;
			// Count the bytes of the resource by reading it once
			while (readingMap) {
				// Every byte read grows both buffer and spare by one slot, so buffer always ends one
				// longer than dataLength. The final -1 goes into that spare slot.
				buffer[dataLength] = countStream.read();
				if (buffer[dataLength] != -1) {
					System.arraycopy(buffer, 0, spare, 0, buffer.length);
					buffer = null;
					dataLength++;
					buffer = new int[dataLength + 1];
					System.arraycopy(spare, 0, buffer, 0, spare.length);
					spare = null;
					spare = new int[dataLength + 1];

				} else {
					readingMap = false;
				}
			}
			spare = null;
			countStream.close();
			countStream = null;
			InputStream readStream = openResource(getClass(), resourceName);
			// The size is buffer.length - 1, which equals dataLength. readFully fills the array even
			// when the stream hands its bytes over in several reads.
			mapData = new byte[buffer.length - 1];
			new DataInputStream(readStream).readFully(mapData);
			readStream.close();
			readStream = null;
		} catch (Exception e) {
		}

		decodedMap = decompress(mapData);
		mapReadPos = 0;
		// The decoded header is four signed bytes: columns, rows, cell width and cell height. This
		// limits each of them to 127.
		mapCols = decodedMap[mapReadPos++];
		mapRows = decodedMap[mapReadPos++];
		tileWidth = decodedMap[mapReadPos++];
		tileHeight = decodedMap[mapReadPos++];
		byteTables = new byte[mapCols][mapRows];
		charData = new byte[mapCols][mapRows];

		// Cells are stored row by row, each as a pair of bytes (byteTables, charData), but they are written
		// into column-first arrays.
		for (int r = 0; r < mapRows; r++) {
			for (int c = 0; c < mapCols; c++) {
				byteTables[c][r] = decodedMap[mapReadPos++];
				charData[c][r] = decodedMap[mapReadPos++];
			}
		}

		// The entry count is a signed byte, so zero or a negative count leaves hasTriggers false and
		// keeps any earlier dialog arrays.
		byte entryCount = decodedMap[mapReadPos++];
		if (entryCount > 0) {
			hasTriggers = true;
			triggerCommands = new String[entryCount];
			triggerTiles = new int[entryCount];
			int id = 0;
			for (int i = 0; i < entryCount; i++) {
				// Each entry has a two-byte big-endian id, then a one-byte length, then that many
				// text bytes. The high byte is sign-extended before shifting, so a high byte of
				// 0x80 or above gives a negative id.
				id = (decodedMap[mapReadPos++] << 8) | (decodedMap[mapReadPos++] & 0xFF);
				byte len = decodedMap[mapReadPos++];
				triggerTiles[i] = id;
				// Decodes the text with the platform default charset.
				triggerCommands[i] = new String(decodedMap, mapReadPos, len);
				mapReadPos += len;
			}
		} else {
			hasTriggers = false;
		}
		decodedMap = null;
		mapData = null;
		buffer = null;
		scrollX = 0;
		cameraY = cameraStart;
		// Counts the tile columns needed to cover the screen width, plus one for a column that is
		// partly scrolled into view. With cellW 16 this gives 176/16 + 1 = 12. A cell wider than
		// the screen gives 0. A zero cell size throws here, outside any try block.
		if ((176 / tileWidth) == 0) {
			visibleCols = 176 / tileWidth;
		} else {
			visibleCols = 176 / tileWidth + 1;
		}

		// The same count for rows. With cellH 16 this gives 208/16 + 1 = 14.
		if ((208 / tileHeight) == 0) {
			this.visibleRows = 208 / tileHeight;
		} else {
			this.visibleRows = 208 / tileHeight + 1;
		}
	}

	/**
	 * Returns the first slot whose id matches and whose text is present, or -1 otherwise.
	 * triggerTiles must already have been set by loadMap.
	 */
	public int findTriggerIndex(int itemId) {
		for (int j = 0; j < triggerTiles.length; j++) {
			if (itemId == triggerTiles[j]) {
				if (triggerCommands[j] != null)
					return j;
			}
		}
		return -1;
	}

	public void keyPressed(int keyCode) {
		// While hidden, only select or key 5 has any effect, and it only unhides without setting a
		// flag.
		if ((keyCode == KEY_FIRE || keyCode == KEY_5) && hidden) {
			hidden = false;
			return;
		}
		if (hidden)
			return;

		if (keyCode == KEY_0 && !tutorialActive)
			zeroPressed = true;

		// While tutorialActive, every key sets dialogOpen and goes to onKeyPressed. The dialogOpen check
		// that follows then stops any held-key flags from being set.
		if (tutorialActive) {
			dialogOpen = true;
			onKeyPressed(keyCode);
		}

		if (dialogOpen)
			return;
		anyKeyHeld = true;
		switch (keyCode) {
			case KEY_SOFT_RIGHT_ALT:
			case KEY_BACK:
			case KEY_SOFT_RIGHT:
			case 22: {
				rightSoftPressed = true;
				break;
			}
			case KEY_SOFT_LEFT_ALT:
			case KEY_SOFT_LEFT: // 左软键
			case 21: {
				leftSoftPressed = true;
				break;
			}
			case KEY_FIRE:
			case KEY_5: // 虚拟键盘5
			{
				firePressed = true;
				// tutorialSubStep only moves on when the matching key arrives at the matching step: 5 or
				// select at 8, 1 at 10, * at 12 and # at 14.
				if (tutorialSubStep == 8) {
					tutorialSubStep = 9;
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_6:  // 虚拟键盘右
			{
				rightPressed = true;
				break;
			}
			case KEY_LEFT:
			case KEY_4: // 虚拟键盘左
			{
				leftPressed = true;
				break;
			}
			case KEY_DOWN:
			case KEY_8: // 虚拟键盘下
			{
				downPressed = true;
				break;
			}
			case KEY_UP:
			case KEY_2: // 虚拟键盘上
			{
				upPressed = true;
				break;
			}
			case KEY_POUND: {
				poundPressed = true;
				if (tutorialSubStep == 14) {
					tutorialSubStep = 15;
				}
				break;
			}
			case KEY_STAR: {
				starPressed = true;
				if (tutorialSubStep == 12) {
					tutorialSubStep = 13;
				}
				break;
			}
			case KEY_0: {
				zeroPressed = true;
				break;
			}
			case KEY_1: {
				onePressed = true;
				if (tutorialSubStep == 10) {
					tutorialSubStep = 11;
				}
				break;
			}
			case KEY_3: {
				threePressed = true;
				break;
			}
			case KEY_7:  // 虚拟键盘7
				key7 = true;
				break;
			case KEY_9: // 虚拟键盘9
				key9 = true;
				break;
			default:
				break;
		}
	}

	public void keyReleased(int keyCode) {
		// Cleared on any release, even if another key is still down. The release flags are not
		// gated by hidden or dialogOpen, so they always clear.
		anyKeyHeld = false;
		switch (keyCode) {
		case KEY_SOFT_RIGHT_ALT:
		case KEY_BACK:
		case KEY_SOFT_RIGHT:
		case 22: {
			rightSoftPressed = false;
			break;
		}
		case KEY_SOFT_LEFT_ALT:
		case KEY_SOFT_LEFT: // 左软键
		case 21: {
			leftSoftPressed = false;
			break;
		}
		case KEY_FIRE:
		case KEY_5: // 虚拟键盘5
		{
			firePressed = false;
			break;
		}
		case KEY_RIGHT:
		case KEY_6: // 虚拟键盘右
		{
			rightPressed = false;
			break;
		}
		case KEY_LEFT:
		case KEY_4: // 虚拟键盘左
		{
			leftPressed = false;
			break;
		}
		case KEY_DOWN:
		case KEY_8: // 虚拟键盘下
		{
			downPressed = false;
			break;
		}
		case KEY_UP:
		case KEY_2: // 虚拟键盘上
		{
			upPressed = false;
			break;
		}
		case KEY_POUND: {
			poundPressed = false;
			break;
		}
		case KEY_STAR: {
			starPressed = false;
			break;
		}
		case KEY_0: {
			zeroPressed = false;
			break;
		}
		case KEY_1: {
			onePressed = false;
			break;
		}
		case KEY_3: {
			threePressed = false;
			break;
		}
		case KEY_7:  // 虚拟键盘7
			key7 = false;
			break;
		case KEY_9: // 虚拟键盘9
			key9 = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Used to drop stale input, for example after a screen change, because the static flags would
	 * otherwise stay set.
	 */
	public void clearKeys() {
		leftSoftPressed = false;
		rightSoftPressed = false;
		firePressed = false;
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		starPressed = false;
		poundPressed = false;
		anyKeyHeld = false;
		zeroPressed = false;
		onePressed = false;
		threePressed = false;
		key7 = false;
		key9 = false;
	}

	private void playMusic() {
		try {
			// A player is only built when none exists, so calling this again replays the current
			// player. Track 0 uses /0.mid and tracks 1 to 5 all use /1.mid.
			switch (musicTrack) {
			case 0:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/0.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 1:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 2:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 3:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 4:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 5:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			default:
				break;
			}
			// A loop count of -1 makes the MIDI repeat without end. The call throws, and the
			// exception is caught, when musicTrack matched no case and musicPlayer is still null.
			musicPlayer.setLoopCount(-1);
			musicPlayer.realize();
			musicPlayer.prefetch();
			musicPlayer.start();
		} catch (Exception e) {
		}
	}

	private void setMusicTrack(int track) {
		try {
			if (musicPlayer != null) {
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (Exception e) {
		}
	
		// Values above 1 are clamped to 1. Negative values are stored unchanged and fall into
		// playMusic's default branch.
		if (track > 1)
			track = 1;

		musicTrack = track;
	}


	/**
	 * Stops, rewinds to 0 and closes the player, then nulls it so the next playMusic creates a
	 * fresh one.
	 */
	private void stopMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.setMediaTime(0L);
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (MediaException e) {
		}
	}

	public void loadGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("datafemsRs1", true);
			// Record 1 is read only when the store holds a record. An empty store leaves every
			// field as it was.
			if (recordStore.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
				DataInputStream dais = new DataInputStream(bais);
				bossSpawned = dais.readBoolean();
				chapter = dais.readInt();
				stage = dais.readInt();
				chapter0Progress = dais.readInt();
				chapter1Progress = dais.readInt();
				chapter2Progress = dais.readInt();
				chapter3Progress = dais.readInt();
				// These 14 slots correspond, in order, to saveGame's player.posX through player.energy
				// writes. They go into savedStats, not back into player.
				savedStats[0] = dais.readInt();
				savedStats[1] = dais.readInt();
				savedStats[2] = dais.readInt();
				savedStats[3] = dais.readInt();
				savedStats[4] = dais.readInt();
				savedStats[5] = dais.readInt();
				savedStats[6] = dais.readInt();
				savedStats[7] = dais.readInt();
				savedStats[8] = dais.readInt();
				savedStats[9] = dais.readInt();
				savedStats[10] = dais.readInt();
				savedStats[11] = dais.readInt();
				savedStats[12] = dais.readInt();
				savedStats[13] = dais.readInt();
				// The read count follows the current itemCounts length, which must match the
				// length used when the record was written.
				for (int i = 0; i < itemCounts.length; i++)
					itemCounts[i] = dais.readInt();
				autoSaveDone = dais.readInt();
				chapterStep = dais.readInt();
				dais.close();
				bais.close();
				bais = null;
				dais = null;
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Writes 89 + 4 * itemCounts.length bytes: one boolean, then 6 + 14 + itemCounts.length + 2
	 * ints. Any failure is swallowed and leaves the old record in place.
	 */
	public void saveGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("datafemsRs1", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.writeBoolean(bossSpawned);
			daos.writeInt(chapter);
			daos.writeInt(stage);
			daos.writeInt(chapter0Progress);
			daos.writeInt(chapter1Progress);
			daos.writeInt(chapter2Progress);
			daos.writeInt(chapter3Progress);
			// These 14 writes must stay in the same order as loadGame's savedStats[0..13] reads.
			daos.writeInt(player.posX);
			daos.writeInt(player.posY);
			daos.writeInt(player.hp);
			daos.writeInt(healItems);
			daos.writeInt(energyItems);
			daos.writeInt(player.attack);
			daos.writeInt(player.defense);
			daos.writeInt(player.expLevel);
			daos.writeInt(storyPhase);
			daos.writeInt(player.exp);
			daos.writeInt(player.stamina);
			daos.writeInt(player.maxHp);
			daos.writeInt(player.skillDamage);
			daos.writeInt(player.energy);
			for (int i = 0; i < itemCounts.length; i++)
				daos.writeInt(itemCounts[i]);
			daos.writeInt(autoSaveDone);
			daos.writeInt(chapterStep);
			byte[] byteArray = baos.toByteArray();
			// Overwrites record 1 if one exists, otherwise adds the first record. In a new store
			// the first record gets id 1, which is the id loadGame reads.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, byteArray, 0, byteArray.length);
			} else {
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}
			daos.close();
			daos = null;
			baos.close();
			baos = null;
			byteArray = null;
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Opening with create set to true means this call creates the store when it is missing.
	 * saveExists is left unchanged if opening throws.
	 */
	public void checkSaveRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("datafemsRs1", true);
			if (rs.getNumRecords() > 0) {
				saveExists = true;
			} else {
				saveExists = false;
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
		}
	}

	/**
	 * The unsigned shift makes the value non-negative, so the result falls within [a, b]
	 * inclusive. For a=3 and b=7: 0..4 plus 3 gives 3..7. This needs b >= a, because b - a + 1 ==
	 * 0 throws.
	 */
	private int randomRange(int a, int b) {
		return (random.nextInt() >>> 1) % (b - a + 1) + a;
	}

	/**
	 * The image is a strip of 11 equal cells: digits 0 to 9, then one shared symbol at cell 10 for
	 * '/', '+' and '*'.
	 */
	private void drawSymbols(Graphics g, Image image, String text, int x, int y) {
		int w = 0;
		int h = image.getHeight();
		w = image.getWidth() / 11;
		for (int i = 0; i < text.length(); i++) {
			int cell = 0;
			if (text.charAt(i) == '/') {
				cell = 10;
			} else if (text.charAt(i) == '+') {
				cell = 10;
			} else if (text.charAt(i) == '*') {
				cell = 10;
			} else {
				cell = (text.charAt(i) - '0');
			}
			g.setClip(x + i * w, y, w, h);
			// The clip shows one cell, and the strip is drawn shifted left by cell cells so that the
			// cell lands in it. For example, '3' at i=0 with w=8 is clipped at x and drawn from x
			// - 24.
			g.drawImage(image, x + (i - cell) * w, y, 0);
			// The clip is reset to 240x320, which covers the whole 176x208 screen.
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Uses a 10-cell digit strip with the same clip-and-shift method. It writes its scratch values
	 * into digitText, digitWidth and digitValue, so those fields are overwritten on each call.
	 */
	private void drawNumber(Graphics g, Image image, int num, int x, int y) {
		digitText = Integer.toString(num);
		digitWidth = image.getWidth() / 10;
		int width = digitWidth;
		for (int i = 0; i < digitText.length(); i++) {
			g.setClip(x, y, width, image.getHeight());
			digitValue = (digitText.charAt(i) - '0');
			g.drawImage(image, x - digitValue * width, y, 0);
			x += width;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * A 12-cell strip: cell 10 is shared by '/', '+' and '*', and cell 11 by '-', ':' and '#'.
	 */
	private void drawTimeText(Graphics g, Image image, String text, int x, int y) {
		int w = 0;
		int h = image.getHeight();
		w = image.getWidth() / 12;
		for (int i = 0; i < text.length(); i++) {
			int cell = 0;
			if (text.charAt(i) == '/') {
				cell = 10;
			} else if (text.charAt(i) == '+') {
				cell = 10;
			} else if (text.charAt(i) == '*') {
				cell = 10;
			} else if (text.charAt(i) == '-') {
				cell = 11;
			} else if (text.charAt(i) == ':') {
				cell = 11;
			} else if (text.charAt(i) == '#') {
				cell = 11;
			} else {
				cell = (text.charAt(i) - '0');
			}
			g.setClip(x + i * w, y, w, h);
			g.drawImage(image, x + (i - cell) * w, y, 0);
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Reads the first four bytes and discards them, then decodes the rest. If an exception occurs
	 * before the decoded bytes are taken, the input array is returned unchanged.
	 */
	private byte[] decompress(byte source[]) {
		byte dst[] = source;

		int mode = 0;

		ByteArrayInputStream bais = new ByteArrayInputStream(dst);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Skip the 4-byte header
			byte[] header = new byte[4];
			bais.read(header);
			if (mode == 0) {
				decodeLzss(bais, baos, 0, 1);
				dst = baos.toByteArray();
			}
		} catch (Exception e) {
		}
		return dst;
	}

	/**
	 * LZSS decoder with a 4096-byte ring and matches of 3 to 18 bytes. It stops at the end of the
	 * input. decodedSize is a local counter, so the caller never sees the value it reaches.
	 */
	private int decodeLzss(ByteArrayInputStream bais, ByteArrayOutputStream baos, int decodedSize, int expectedSize) {
		int ringSize = 4096, maxMatch = 18, threshold = 2, mode = 0;
		int ringPos = 0, flags = 0, value = 0, pos = 0, max = 0, seekPos = 0, decodedLen = 0;
		byte[] window = new byte[ringSize + maxMatch - 1];
		if (mode == 0) {
			// Writing starts 18 bytes before the end of a zero-filled ring, so early matches can
			// copy zeros from that area.
			ringPos = ringSize - maxMatch;
			flags = 0;
		}
		while (true) {
			if (mode != 2 || pos > max) {
				// Fetch a new flag byte once the previous eight flags are used up
				if (((flags >>>= 1) & 0x100) == 0) {
					if ((value = bais.read()) == -1)
						break;
					// The 0xff00 bits count the flags used: after eight right shifts bit 8 is
					// gone, and the test above fetches the next flag byte.
					flags = 0xff00 | value;
				}
				// A 1 flag means one literal byte, which is written to both the ring and the
				// output.
				if ((flags & 1) == 1) {
					if ((value = bais.read()) != -1) {
						window[ringPos++] = (byte) value;
						ringPos &= (ringSize - 1);
						baos.write((byte) value);
						decodedSize++;
						decodedLen++;
						mode = 1;
					} else {
						break;
					}
				} else {
					int nextValue = 0;
					value = bais.read();
					nextValue = bais.read();
					if (value == -1 || nextValue == -1)
						break;
					// A 0 flag reads a 12-bit ring offset: the first byte plus the high nibble of
					// the second. For bytes 0x34 and 0x52 the offset is 0x534.
					seekPos = value | ((nextValue & 0xf0) << 4);
					pos = 0;
					// Copying runs pos from 0 to max inclusive, so the low nibble plus 3 bytes are
					// copied. In the example 0x2 + 2 = 4, which copies 5 bytes.
					max = (nextValue & 0x0f) + threshold;
					mode = 2;
				}
			} else {
				// Each copied byte is also written back into the ring, so a match may overlap the
				// bytes it is producing.
				value = window[(seekPos + pos) & (ringSize - 1)];
				window[ringPos++] = (byte) value;
				baos.write((byte) value);
				decodedSize++;
				ringPos &= (ringSize - 1);
				pos++;
				decodedLen++;
			}
		}
		// Returns -1 when nothing was decoded. decompress ignores this value.
		if (decodedLen == 0)
			return -1;
		return decodedLen;
	}
    /*
     * Builds a Nokia full-screen canvas that, when constructed, decrypts a bundled payload, turns its
     * leading 32-bit values into decimal strings, and builds a logo image from the rest before making
     * itself the current screen. loadPayload assembles a 16-byte key and hands it to decryptPayload,
     * which derives an RC4 key by SHA-1 hashing the header and key, decrypts the body, and checks a
     * trailing SHA-1. The RC4 and SHA-1 routines keep their state in instance fields, so initDigest
     * must precede updateDigest and digest, and initKeyStream must precede rc4Crypt. Static helpers
     * gate display, resource and clock access on a shared counter, and drawFrameRegion maps
     * sprite-style transforms onto DirectGraphics manipulations.
     */


    // Draws a region of an image with one of the eight transforms 0..7
    // (same numbering as the MIDP Sprite TRANS_* values) through Nokia DirectGraphics.
    public static void drawFrameRegion(Graphics g, Image src, int sx, int sy, int w, int h, int transform, int destX, int destY, int anchor) {
        // Both null checks run before any other validation, so a null argument fails with
        // NullPointerException even when anchor or transform is also invalid.
        if (g == null)
            throw new NullPointerException();

        if (src == null)
            throw new NullPointerException();

        // a nonzero anchor must combine one vertical and one horizontal constant
        if (anchor != 0) {
            int rotate = 0;
            // A candidate anchor lies in 1..127 with bit 0x40 clear; the next step requires
            // exactly one bit under mask 0x72, tested with the x & (x - 1) power-of-two trick,
            // e.g. anchor 20 gives 20 & 0x72 = 16, and 16 & 15 = 0.
            int valid = anchor > 0 && anchor < 128 && (anchor & 0x40) == 0 ? 1 : 0;
            if (valid != 0) {
                int vertical = anchor & 0x72;
                valid = vertical != 0 && (vertical & vertical - 1) == 0 ? 1 : 0;
            }
            if (valid != 0) {
                int horizontal = anchor & 0xd;
                int singleHorizontal = horizontal != 0 && (horizontal & horizontal - 1) == 0 ? 1 : 0;
                valid = singleHorizontal;
            }
            if (valid == 0)
                throw new IllegalArgumentException();
        }

        // unrecognized 'transform' attribute value
        if (transform < 0 || transform > 7)
            throw new IllegalArgumentException();

        // make sure the parameters x_src, y_src, width, height are ok.
        if (w < 0 || h < 0 || sx < 0 || sy < 0 || src.getWidth() < (sx + w) || src.getHeight() < (sy + h))
            throw new IllegalArgumentException();

        // transforms with bit 4 set swap width and height
        if ((transform & 4) != 0) {

            if (anchor != 0) {
                if ((anchor & 32) != 0) {
                    destY -= w;
                }
                if ((anchor & 8) != 0) {
                    destX -= h;
                }
                if ((anchor & 1) != 0) {
                    destX -= h / 2;
                }
                if ((anchor & 2) != 0) {
                    destY -= w / 2;
                }
            }

            g.setClip(destX, destY, h, w);

        } else {
            if (anchor != 0) {
                if ((anchor & 32) != 0) {
                    destY -= h;
                }
                if ((anchor & 8) != 0) {
                    destX -= w;
                }
                if ((anchor & 1) != 0) {
                    destX -= w / 2;
                }
                if ((anchor & 2) != 0) {
                    destY -= h / 2;
                }
            }

            // The clip limits drawing to the destination rectangle, so only the requested region
            // of the whole image shows.
            g.setClip(destX, destY, w, h);
        }

        // DirectGraphics manipulation values add a rotation in degrees to the FLIP_HORIZONTAL flag
        // 8192, so 8372 is 8192 plus 180 and 8462 is 8192 plus 270.
        int manipulation = 0;
        int x_src = 0;
        int y_src = 0;

        switch (transform) {
            case 0:
                // With no transform the whole image is shifted by (-sx, -sy), putting the region's
                // corner at the destination while the clip hides the rest.
                g.drawImage(src, destX - sx, destY - sy, 0);
                // The clip is reset to a fixed 176x208 area rather than restored, so callers
                // relying on their own clip must set it again.
                g.setClip(0, 0, 176, 208);
                return;

            case 1:
                manipulation = 8372; // flip horizontal + rotate 180
                x_src = sx;
                // x_src and y_src locate the region inside the transformed image; for a 64-high
                // image with sy 8 and h 16, a vertical flip moves the region to row 64 - 24 = 40.
                y_src = src.getHeight() - (sy + h);
                break;
            case 2:
                manipulation = 8192; // flip horizontal
                x_src = src.getWidth() - (sx + w);
                y_src = sy;
                break;

            case 3:
                manipulation = 180;
                x_src = src.getWidth() - (sx + w);
                y_src = src.getHeight() - (sy + h);
                break;
            case 4:
                manipulation = 8462; // flip horizontal + rotate 270
                // Axis-swapping transforms make the transformed image getHeight() wide and
                // getWidth() tall, so source y offsets become x offsets and the reverse.
                x_src = sy;
                y_src = sx;
                break;
            case 5:
                manipulation = 270;
                x_src = src.getHeight() - (sy + h);
                y_src = sx;
                break;

            case 6:
                manipulation = 90;
                x_src = sy;
                y_src = src.getWidth() - (sx + w);
                break;

            case 7:
                manipulation = 8282; // flip horizontal + rotate 90
                x_src = src.getHeight() - (sy + h);
                y_src = src.getWidth() - (sx + w);
                break;

            default:
                break;
        }

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The manipulation applies to the whole image; only the clip set above keeps the drawn
        // area to the region.
        dg.drawImage(src, destX - x_src, destY - y_src, 0, manipulation);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * RC4 output step: XOR with the keystream, so the same call encrypts and decrypts, and saving
     * i and j lets a later call continue the stream. Adding signed bytes then masking with 0xFF
     * gives the unsigned index, e.g. j 10 plus byte -56 (200) gives -46 & 0xFF = 210.
     */
    private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = cycle;
        int j = gameTimer;
        for (int k = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + sbox[i]) & 0xFF;
            byte t = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = t;
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ sbox[(sbox[i] + sbox[j]) & 0xFF]);
        }
        cycle = i;
        gameTimer = j;
    }

    /**
     * RC4 key schedule from the identity permutation, cycling through the key bytes; i and j
     * restart at 0 so output begins at the stream start. An empty key throws ArithmeticException
     * from i % key.length.
     */
    private void initKeyStream(byte[] key) {
        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + sbox[i] + key[i % key.length]) & 0xFF;
            byte t = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = t;
        }
        cycle = 0;
        gameTimer = 0;
    }

    /**
     * Big-endian; masking with 0xFF stops negative bytes sign-extending, so bytes 00 00 01 FF give
     * 511.
     */
    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }


    /**
     * Padding runs only while block is non-null, so a second call without initDigest returns the
     * same 20 bytes, and updateDigest before initDigest fails on the released buffer.
     */
    private final byte[] digest() {
        byte[] out = new byte[20];
        finalDigest(out,0);
        return out;
    }

    /**
     * h4 is set twice; only the second, standard SHA-1 value is used. Fresh buffers are allocated
     * here because finalDigest releases them.
     */
    private final void initDigest() {
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0;
        byteCount = 0;
        bufferedCount = 0;
        h4 = 0xC3D2E1F0;

        // Initialize the local buffer and words arrays. The words array
        // doesn't need initialization.
        block = new byte[64];
        words = new int[80];
    }

    private static void writeInt(byte[] a, int i, int x) {
        a[i] = (byte) (x >>> 24);
        a[i + 1] = (byte) (x >>> 16);
        a[i + 2] = (byte) (x >>> 8);
        a[i + 3] = (byte) x;
    }

    /**
     * SHA-1 padding appends 0x80, zero-fills to byte 56 and writes the bit length big-endian in
     * bytes 56..63. With 56 or more bytes buffered the 0x80 leaves no room, so that block is
     * zero-filled and processed and a second block carries the length. One full block plus 20
     * buffered bytes gives 512 + 160 = 672 bits.
     */
    private final void finalDigest(byte[] out, int off) {
        byte[] buffer = block;
        if (buffer != null) {
            // Pad the message.
            int bit = bufferedCount << 3;
            long messageBits = byteCount + bit;
            int buf = bufferedCount;
            buffer[buf++] = (byte) 0x80;
            if (buf > 56) {
                while (buf < 64) {
                    buffer[buf++] = 0;
                }
                processBlock(buffer, 0);
                buf = 0;
            }
            while (buf < 56) {
                buffer[buf++] = 0;
            }
            writeInt(buffer, 56, (int) (messageBits >> 32));
            writeInt(buffer, 60, (int) messageBits);
            processBlock(buffer, 0);

            // Release these for gc now.
            block = null;
            words = null;
        }

        // Set the resulting digest bytes.
        writeInt(out, off, h0);
        writeInt(out, off + 4, h1);
        writeInt(out, off + 8, h2);
        writeInt(out, off + 12, h3);
        writeInt(out, off + 16, h4);
    }

    /**
     * Tops up a partly filled block, hashes whole 64-byte blocks straight from the input, then
     * buffers the rest; with 10 buffered and len 130, 54 bytes complete the block, one 64-byte
     * block is hashed directly and 12 are buffered.
     */
    private final void updateDigest(byte[] in, int off, int len) {
        int buf = bufferedCount;
        byte[] buffer = block;
        if (buf > 0) {
            int linc = 64 - buf;
            // Is there enough data in the incoming buffer to process a
            // block in combination with the internal buffer?
            if (len >= linc) {
                // Yes, drain the local buffer first.
                System.arraycopy(in, off, buffer, buf, linc);
                processBlock(buffer, 0);
                bufferedCount = 0;
                off += linc;
                len -= linc;
            }
        }
        // Copy as many full blocks from the incoming buffer directly
        // to message block processor.
        while (len >= 64) {
            processBlock(in, off);
            off += 64;
            len -= 64;
        }
        // Copy what is left to the local buffer.
        System.arraycopy(in, off, buffer, bufferedCount, len);
        bufferedCount += len;
    }

    /**
     * One SHA-1 compression: 16 big-endian words expanded to 80, four 20-round stages, results
     * added into h0..h4.
     */
    private void processBlock(byte[] in, int inOff) {
        final int[] words = this.words;

        for (int i = 0; i < 16; i++) {
            // The first byte is left unmasked because shifting left by 24 discards any
            // sign-extended bits.
            words[i] = (
                    (in[inOff] << 24) |
                            ((in[inOff + 1] & 255) << 16) |
                            ((in[inOff + 2] & 255) << 8) |
                            (in[inOff + 3] & 255));
            inOff += 4;
        }

        // Fill the rest of the working buffer from previous 32 bits.
        for (int i = 16; i < 80; i++) {
            int t = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = (t << 1) | (t >>> (32 - 1));
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        for (int i = 0; i < 20; i++) {
            final int temp =
                    ((a << 5) | (a >>> (32 - 5))) + (((b & c) | ((~b) & d)) + e + words[i] + 0x5A827999);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }
        for (int i = 20; i < 40; i++) {
            final int temp = ((a << 5) | (a >>> (32 - 5))) + (
                    (b ^ c ^ d) + e + words[i] + 0x6ED9EBA1);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }
        for (int i = 40; i < 60; i++) {
            final int temp =
                    ((a << 5) | (a >>> (32 - 5))) + (
                            ((b & c) | (b & d) | (c & d)) + e + words[i] - 0x70E44324);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }
        for (int i = 60; i < 80; i++) {
            final int temp = ((a << 5) | (a >>> (32 - 5))) + (
                    (b ^ c ^ d) + e + words[i] - 0x359D3E2A);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        byteCount += 512;
    }

    /**
     * Returns null while enabled is below 1, even when a screen is showing.
     */
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) {
            return null;
        }
        if (enabled < 1) {
            return null;
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * With no class, the name is made absolute because Class.getResourceAsStream treats a leading
     * slash as the JAR root; all lookups return null while enabled is below 1.
     */
    public static InputStream openResource(Class cl, String name) {
        if (enabled < 1) {
            return null;
        }
        if (cl != null) {
            return cl.getResourceAsStream(name);
        }
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        return "".getClass().getResourceAsStream(name);
    }

    /**
     * Returns 0 instead of the clock until enabled reaches 1.
     */
    public static long currentTime() {
        if (enabled < 1) {
            return 0L;
        }
        return System.currentTimeMillis();
    }

    /**
     * Walks the platform-default bytes from last to first, multiplying by 147 then XORing each
     * signed byte with int wraparound; "A" (65) gives 147 * 147 ^ 65 = 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        byte[] b = s.getBytes();
        int res = 147;
        try {
            for (int i = b.length; i > 0; ) {
                res = res * 147;
                res = res ^ b[--i];
            }
        } catch (Exception e4) {
        }
        return res;
    }

    /**
     * Returns true when the hash does not match; baseOffset2 is 0 after construction, and strings
     * must already be filled or the lookup throws.
     */
    public static boolean checkHash1() {
        return v1 != (hashString(strings[1]) - baseOffset2);
    }

    public static boolean checkHash10() {
        return v10 != (hashString(strings[10]) - baseOffset2);
    }

    public static boolean checkHash0() {
        return v0 != (hashString(strings[0]) - baseOffset2);
    }

    /**
     * The MIDlet passed to the constructor must be a TheMIDlet, or these casts throw
     * ClassCastException.
     */
    public void startGame() throws Exception {
        ((TheMIDlet) midlet).prepareGame();
        ((TheMIDlet) midlet).launchGame();
    }

    private void loadResources() {
        try {
            data = loadPayload();
            // the leading ints become strings; the image starts at byte 80
            int pos = 0;
            // Each 4-byte big-endian int becomes its decimal text; since the image starts at byte
            // 80, at most 20 ints fit before it.
            for (int i = 0; i < strings.length; i++) {
                strings[i] = ""
                        + (((data[pos] & 255) << 24)
                        | ((data[pos + 1] & 255) << 16)
                        | ((data[pos + 2] & 255) << 8)
                        | data[pos + 3] & 255);
                pos += 4;
            }
            logo = Image.createImage(data, 80, data.length - 80);
            // Dropping the payload after decoding lets its bytes be collected; any exception,
            // including a null payload from a failed decrypt, ends the MIDlet.
            data = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private String decodeString(String str) {
        char[] a = new char[str.length()];
        str.getChars(0, str.length(), a, 0);
        int k = 0;
        for (int j = 0; j < a.length; j++) {
            // Each char has 1 subtracted and is XORed with its index, so the result depends on
            // position as well as value.
            a[j] = (char) ((a[j] - 1) ^ k++);
        }
        return new String(a);
    }

    private byte[] loadPayload() {
        try {
            byte[] key = new byte[16];
            // Each decoded string must yield at least 8 bytes, or arraycopy throws and the method
            // returns null.
            System.arraycopy(decodeString("bfa5=184").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("86bha161").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        } catch (Exception e) {
        }
        return null;
    }

    // Input: version byte, 7 header bytes, then an RC4 body (length, marker, payload)
    // that ends in a SHA-1 check over the header and the decrypted body.
    private byte[] decryptPayload(byte[] key, byte[] in) {
        int length = in.length;
        // 36 bytes is the minimum: an 8-byte header, the length and marker words, and the 20-byte
        // check.
        if (length >= 36 && in[0] == loopMode) {
            initDigest();
            // The RC4 key is SHA-1 over header bytes 1..7 and then the caller's key, so one key
            // gives different keystreams for different headers.
            updateDigest(in, 1, 7);
            updateDigest(key, 0, key.length);
            initKeyStream(digest());
            // Everything after the header, including the trailing digest, is decrypted in one
            // pass.
            byte[] s = new byte[length - 8];
            rc4Crypt(in, 8, s, 0, s.length);
            initDigest();
            // The check covers all 8 header bytes, version included, and the plaintext except its
            // last 20 bytes.
            updateDigest(in, 0, 8);
            updateDigest(s, 0, s.length - 20);
            byte[] digest = digest();
            for (int j = 0; j < digest.length; j++) {
                if (digest[j] != s[(s.length - 20) + j]) {
                    throw new IllegalArgumentException();
                }
            }
            // The copy takes the s.length - 28 bytes between the two leading words and the digest,
            // so len must be at least that; a 100-byte input copies 64 bytes.
            int len = readInt(s, 0);
            int key2 = readInt(s, 4);
            byte[] res = new byte[len];
            if (key2 == -1) {
                System.arraycopy(s, 8, res, 0, s.length - 20 - 4 - 4);
                return res;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    private static final void DrawEffect(Graphics g, String str, int x, int y) {
        // Black copies one pixel up, left, right and down, then white on top, give a one-pixel
        // outline; the white draw must come last.
        g.setColor(0x000000);
        g.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Raises the counter that currentDisplayable, openResource and currentTime require to be at
     * least 1.
     */
    private void enable() {
        enabled++;
    }

    public GameCanvas(MIDlet aMidlet, int mapId) {
        bufferSize = 64;
        endTime = 2048L;
        baseOffset2 = 0L;
        // midlet is set before loadResources because a failure there calls midlet.notifyDestroyed.
        midlet = aMidlet;
        loadResources();
        setFullScreenMode(true);

        Display.getDisplay(midlet).setCurrent(this);
    }

    private void init() {
    }

    public void startThread() {
        // Each call starts another thread on this Runnable, so calling twice runs two threads
        // concurrently.
        new Thread(this).start();
    }
}
