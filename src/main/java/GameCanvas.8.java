/*
 * Runs a Nokia full-screen game canvas. updateScene is called per tick and switches on cooldown,
 * whose case labels match the numbers passed to setPhase throughout the class, to pick a screen
 * handler: play, pause menu, option toggle, scrolling list, prompt, or a death or story countdown.
 * During play, updateGame turns the static key flags into item use and menu entry, then runs bonus
 * pickup, bonus motion and the actor loop, and finally advances the story script. The key flags
 * and dialogOpen are static and shared by every handler; each handler calls clearKeys before
 * acting, so one press is used once. resetState returns all of this to a fresh-game state.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
    public static final int MODE_ALPHA = 2;
    public static final int ITEM_55 = 55;
    /**
     * Static and shared by all handlers: while true, actor contact damage is skipped and cases 10
     * and 100 do not advance.
     */
    public static boolean dialogOpen;
    public int chapter;
    public int savedX;
    public int currentX;
    private Image backImage;
    private int cursorY;
    private int scrollOffset;
    /**
     * Ticks left in the death (21) and story (22) countdowns; updateScene lowers it by one per
     * call in those cases.
     */
    public int countdown;
    public boolean flagSaved;
    /**
     * Pause menu cursor, kept in 0..4 with wrap-around by case 16.
     */
    public int menuIndex;
    /**
     * Pickup latch: once set, collectBonuses takes nothing more until updateGame clears it just
     * before running a script command.
     */
    public boolean hasSaved;
    public boolean secondaryBusy;
    public boolean isGameOver;
    /**
     * Records the last bonus taken: 0 for type 10, 1 for type 11, 2 for type 12.
     */
    public int pickedItem;
    public boolean optionEnabled;
    public int frameCount;
    public String[] dialogLines;
    public byte[][] mapData;
    Image[] frameImages;
    Image pauseImage;
    Image[] dialogImages;
    private static final byte DEFAULT_SPEED = 3;
    private static final byte PANEL_LEFT = 15;
    private static final byte LINE_HEIGHT = 16;
    private static final byte SIZE_HUGE = 22;
    /**
     * Story step, compared and set by runScript and the actor loop, for example 0 then 1 after the
     * chapter 0 kind 6 actor dies.
     */
    private int phase;
    /**
     * Value that updateScene switches on to choose the active screen handler.
     */
    private int cooldown;
    private int pickupTimer;
    /**
     * Static key flags set by input handling and read once per tick; clearKeys resets them after a
     * handler acts on one.
     */
    private static boolean keyRightSoft;
    private static boolean fireHeld;
    private static boolean backPressed;
    private static boolean keyUp;
    private static boolean downPressed;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean initialized;
    private static boolean keyAux;
    /**
     * Number of leading slots of actors scanned each tick; slots may be null.
     */
    private int actorCount;
    private int effectCount;
    private Actor player;
    private Actor[] actors;
    private Sprite[] sprites;
    private Effect[] effects;
    private int scrollX2;
    private int cursorPos;
    private int randomDir;
    /**
     * Value that flagSaved returns to when the option screen (14) is left with fire.
     */
    private boolean flagBackup;
    private Image cachedImage;
    private Image progressImage;
    private Sprite activeEffect;
    int loadStep;
    private int selectedIndex;
    private Image promptImage;
    private Image promptIcon;
    private int attack;
    private int coins;
    private int attackPower;
    private int defensePower;
    private int levelUpTicks;
    private boolean isHit;
    private int difficulty;
    private int countdownTotal;
    private int delayTimer;
    /**
     * Chapter 2 route selector read by runScript to decide whether stages 3 and 6 are entered or
     * replaced by a story countdown.
     */
    private int branchChoice;
    private int bonusValue;
    private int bonusLevel;
    private Image pauseBackground;
    private int visibleLines;
    private int backgroundColor;
    private int gaugeValue;
    private boolean running;
    private boolean levelReady;
    private int fadeStep;
    private int animFrame;
    private int animTick;
    /**
     * While true, the right soft key does not open the pause menu during play; resetState sets it
     * to true.
     */
    boolean canRetry;
    private boolean gameCleared;
    private int cutsceneStep;
    private int menuStep;
    private boolean closing;
    private boolean busy;
    private int bounceOffset;
    Image[] effectImages;
    private Image cachedCard;
    private int cameraX;
    private Image bonusImage;
    private int comboCount;
    private int bonusTimer;
    private boolean animating;
    private int menuWidth;
    private int menuGap;
    String[] altDialogLines;
    private int lineCount;
    private byte mode;
    private boolean hidden;
    boolean bossDefeated;
    boolean actorGone;
    /**
     * Stock of heals taken from type 10 bonuses; each use with the initialized key adds 800 hp.
     */
    int attackCount;
    /**
     * Stock taken from type 11 bonuses; each use with keyAux adds 60 energy.
     */
    int bossPhase;
    private boolean specialUsed;
    /**
     * Special move stage read by updateAttackState: 1 starts the special, 3 starts recovery, 0
     * means none, so checkLevelUp runs only at 0.
     */
    private int attackFrames;
    public int[] itemCounts;
    private int gameMode;
    boolean bossSpawned;
    private int flashX;
    private int flashY;
    private int flashTime;
    private int battleFlag;
    /**
     * In chapter 0 this gates stages 4 and 5 in runScript: stage 5 needs 1, and after it this
     * becomes 3, which then blocks stage 4.
     */
    private int flashColor;
    private Image highlightImage;
    private int[][] layout;
    int targetIndex;
    private boolean transitioning;
    private int lapCount;
    private Image[] submenuFrames;
    private int dialogIndex;
    int scriptIndex;
    boolean isReady;
    int tickCount;
    int stepCount;
    int cameraX2;
    int comboTimer;
    int cameraZoom;
    boolean autoPlay;
    public int scrollX;
    public int baseOffset;
    String[] labels;
    int blinkState;
    int listOffset;
    private InputStream resourceStream;
    boolean fullscreen;
    private String[] texts;
    private static int counter;
    
    // Runs the current script command: "go" restarts a level, "to" enters a stage.
    private void runScript() {
        // Labels are a two-letter command followed by digits; a label shorter than two characters
        // or with a non-numeric tail throws, and the exception reaches the outer catch in
        // updateGame.
        final String command = this.labels[this.scriptIndex].substring(0, 2);
        final int value = Integer.parseInt(this.labels[this.scriptIndex].substring(2));
        if (command.equals("go")) {
            // For "go" the number packs two values: "go1205" gives value 1205, so restartLevel(12,
            // 5).
            this.restartLevel(value / 100, value % 100);
            this.isReady = false;
        }
        if (command.equals("to")) {
            // Set for every "to" command, even when a chapter rule below enters no stage.
            this.transitioning = true;
            if (this.chapter == 0) {
                // "to" packs three fields as value / 10000, value % 10000 / 100 and value % 100:
                // "to40203" gives stage 4, 2, 3. Stage 4 is entered only once phase is 2,
                // battleFlag is 1 and stage 5 has not set flashColor to 3.
                if (value / 10000 == 4 && this.phase == 2 && this.battleFlag == 1 && this.flashColor != 3) {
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
                        this.phase = 5;
                    }
                    if (this.branchChoice == 2) {
                        this.phase = 6;
                    }
                    this.dialogLines = null;
                    this.setPhase(22);
                }
                else if (this.branchChoice == 3 && value / 10000 == 3) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
                else if (value / 10000 != 6 && value / 10000 != 3) {
                    this.enterStage(value / 10000, value % 10000 / 100, value % 100);
                }
            }
            if (this.chapter == 3) {
                // The first "to" seen with defensePower 4 plays story step 10 instead of a stage;
                // moving defensePower to 5 lets the next "to" enter its stage.
                if (this.defensePower == 4) {
                    this.phase = 10;
                    this.dialogLines = null;
                    this.setPhase(22);
                    this.defensePower = 5;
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
                if (this.effects[i].state == 2) {
                    // A bonus left of the player drifts left: two rise steps of (-2, -5), then two
                    // of (+2, -4), ending at net (0, -18) from where it started; the next call
                    // deactivates it. The branch below mirrors this to the right.
                    if (this.effects[i].x < this.player.x) {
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
            if (this.effects[i] != null && this.effects[i].active && this.effects[i].state == 1) {
                this.effects[i].update();
                // Because each match sets hasSaved, a later match in the same pass fails its
                // !hasSaved test, so only the first touching bonus in array order is taken.
                if (this.effects[i].type == 10 && !this.hasSaved && this.effects[i].touches(this.player)) {
                    this.effects[i].state = 2;
                    ++this.attackCount;
                    this.hasSaved = true;
                    this.pickupTimer = 0;
                    this.pickedItem = 0;
                }
                if (this.effects[i].type == 11 && !this.hasSaved && this.effects[i].touches(this.player)) {
                    this.effects[i].state = 2;
                    // Type 11 feeds bossPhase, which updateGame spends as an energy refill when
                    // keyAux is pressed.
                    ++this.bossPhase;
                    this.hasSaved = true;
                    this.pickupTimer = 0;
                    this.pickedItem = 1;
                }
                if (this.effects[i].type == 12 && !this.hasSaved && this.effects[i].touches(this.player)) {
                    this.effects[i].state = 2;
                    this.pickedItem = 2;
                    this.hasSaved = true;
                    this.pickupTimer = 0;
                }
            }
        }
    }
    
    /**
     * Runs the special move stages held in attackFrames; the four range checks run first and drop
     * the stage to 0 when the player is at the given animation tick of one of those actions.
     */
    public void updateAttackState() {
        if (this.player.action >= Actor.ATTACK_FIRST && this.player.action <= Actor.ATTACK_LAST && this.player.animation.tick >= 4) {
            this.attackFrames = 0;
        }
        if (this.player.action >= Actor.STRIKE_FIRST && this.player.action <= Actor.STRIKE_LAST && this.player.animation.tick >= 4) {
            this.attackFrames = 0;
        }
        if (this.player.action >= Actor.THRUST_FIRST && this.player.action <= Actor.THRUST_LAST && this.player.animation.tick == 2) {
            this.attackFrames = 0;
        }
        if (this.player.action >= Actor.SWEEP_FIRST && this.player.action <= Actor.SWEEP_LAST && this.player.animation.tick == 1) {
            this.attackFrames = 0;
        }
        // Stage 1 starts the special once, facing the way the player faces, and moves to stage 2
        // so it is not started again.
        if (this.attackFrames == 1) {
            this.attackFrames = 2;
            this.player.locked = true;
            this.player.attacking = true;
            if (this.player.facingRight) {
                this.player.setAction(Actor.SPECIAL_RIGHT);
                this.onEvent(32, this.player.x, this.player.y, Actor.SPARK_RIGHT, 5);
            }
            else {
                this.player.setAction(Actor.SPECIAL_LEFT);
                this.onEvent(32, this.player.x, this.player.y, Actor.SPARK_LEFT, 5);
            }
            this.pickupTimer = 0;
            this.specialUsed = true;
            if (this.player.facingRight) {
                this.addFlashEffect(0 - this.scrollX, 100, 0);
            }
            else {
                this.addFlashEffect(0 - this.scrollX, 100, 0);
            }
        }
        // Stage 3 plays the recovery action and ends the sequence at 0.
        if (this.attackFrames == 3) {
            this.attackFrames = 0;
            this.player.locked = true;
            this.player.attacking = true;
            if (this.player.facingRight) {
                this.player.setAction(Actor.RECOVER_RIGHT);
            }
            else {
                this.player.setAction(Actor.RECOVER_LEFT);
            }
            this.pickupTimer = 0;
        }
    }
    
    // Per-tick update of the playing state: items, bonuses, actors and the story script.
    private void updateGame() {
        try {
            // updateState runs before any input, so the checks below see this tick's state.
            this.updateState();
            if (GameCanvas.initialized) {
                clearKeys();
                // Uses one heal only when hp is below max, so none is spent at full health: hp
                // 3500 of 4000 becomes 4300, capped to 4000.
                if (this.attackCount > 0 && this.player.hp < this.player.maxHp) {
                    --this.attackCount;
                    this.player.hp += 800;
                    if (this.player.hp > this.player.maxHp) {
                        this.player.hp = this.player.maxHp;
                    }
                }
            }
            if (GameCanvas.keyAux) {
                clearKeys();
                // Same pattern for energy with a cap of 100: 70 plus 60 gives 130, capped to 100.
                if (this.bossPhase > 0 && this.player.energy < 100) {
                    --this.bossPhase;
                    this.player.energy += 60;
                    if (this.player.energy > 100) {
                        this.player.energy = 100;
                    }
                }
            }
            if (GameCanvas.keyRightSoft && !this.canRetry) {
                clearKeys();
                // Opens the pause menu (16) with the cursor on its first entry.
                this.menuIndex = 0;
                this.setPhase(16);
            }
            this.collectBonuses();
            this.updateEffectMotion();
            // bossDefeated is forced false whenever dialogIndex is 0, which lets a dead actor set
            // actorGone and lets the script run below.
            if (this.dialogIndex == 0) {
                this.bossDefeated = false;
            }
            // An exception anywhere in the actor loop is caught here, so the script step after the
            // loop still runs this tick.
            try {
                for (int j = 0; j < this.actorCount; ++j) {
                    if (this.actors[j] != null) {
                        if (this.actors[j].alive) {
                            this.resolveCollisions(this.player);
                            if (this.actors[j].kind != 0) {
                                this.applyAttacks(this.actors[j]);
                            }
                            this.actors[j].update();
                            // Contact damage is skipped while dialogOpen is set, so the player
                            // takes none once dying.
                            if (this.actors[j].kind != 0 && !GameCanvas.dialogOpen) {
                                this.applyContact(this.actors[j]);
                            }
                            if (this.player.hp <= 0) {
                                // Checking the current action keeps the death animation and its
                                // spark from restarting on each later pass through the loop.
                                GameCanvas.dialogOpen = true;
                                if (this.player.facingRight) {
                                    if (this.player.action != Actor.DIE_RIGHT) {
                                        this.player.setAction(Actor.DIE_RIGHT);
                                        this.onEvent(32, this.player.x, this.player.y, Actor.SPARK_RIGHT, 3);
                                    }
                                }
                                else if (this.player.action != Actor.DIE_LEFT) {
                                    this.player.setAction(Actor.DIE_LEFT);
                                    this.onEvent(32, this.player.x, this.player.y, Actor.SPARK_LEFT, 3);
                                }
                                // Phase 21 is the death countdown: case 21 of updateScene lowers
                                // countdown and then calls resetState.
                                this.setPhase(21);
                            }
                            // Kinds 17 and 27 animate only while canMoveTo allows; kinds 18 and 19
                            // are removed once their animation finishes.
                            if ((this.actors[j].kind == 17 || this.actors[j].kind == 27) && this.canMoveTo(this.actors[j])) {
                                this.actors[j].animate();
                            }
                            if (this.actors[j].kind == 18) {
                                this.actors[j].animate();
                                if (this.actors[j].animation.finished) {
                                    this.actors[j].alive = false;
                                }
                            }
                            if (this.actors[j].kind == 1) {
                                // A kind 1 actor takes the player's depth each tick and is removed
                                // on animation frame 2, or on frame 4 while the player is in a
                                // heavy action.
                                this.actors[j].depth = this.player.depth;
                                if (this.player.action != Actor.STRIKE_LAST && this.player.action != Actor.STRIKE_FIRST && this.player.action == Actor.SPECIAL_RIGHT && this.player.action == Actor.SPECIAL_LEFT) {
                                    if (this.player.action != Actor.HEAVY_RIGHT && this.player.action != Actor.HEAVY_LEFT) {
                                        if (this.player.animation.frame == 1 && this.canPlace(this.player)) {
                                            if (this.player.facingRight) {
                                                this.actors[j].knockBack(3);
                                            }
                                            else {
                                                this.actors[j].knockBack(2);
                                            }
                                        }
                                    }
                                    else if (this.player.animation.frame == 3 && this.canPlace(this.player)) {
                                        if (this.player.facingRight) {
                                            this.actors[j].knockBack(3);
                                        }
                                        else {
                                            this.actors[j].knockBack(2);
                                        }
                                    }
                                }
                                if (this.player.action != Actor.HEAVY_RIGHT && this.player.action != Actor.HEAVY_LEFT) {
                                    if (this.player.animation.frame == 2) {
                                        this.actors[j].alive = false;
                                    }
                                }
                                else if (this.player.animation.frame == 4) {
                                    this.actors[j].alive = false;
                                }
                            }
                            if (this.actors[j].kind == 19 && this.actors[j].animation.finished) {
                                this.actors[j].alive = false;
                            }
                        }
                        else if (!this.bossDefeated) {
                            this.actorGone = true;
                        }
                        // 6400 is 80 squared and 7680 lies between 87 and 88 squared; the first
                        // close approach of a live kind 5 or kind 7 actor sets bossSpawned once.
                        if (this.actors[j].kind == 5 && this.actors[j].alive && this.distanceSquared(this.actors[j]) < 6400 && !this.bossSpawned) {
                            this.bossSpawned = true;
                        }
                        if (this.actors[j].kind == 7 && this.actors[j].alive && this.distanceSquared(this.actors[j]) < 7680 && !this.bossSpawned) {
                            this.bossSpawned = true;
                        }
                        // When the kind 5 actor is dead, chapters 0 and 1 start a story countdown
                        // and return at once, which skips the remaining actors and the script step
                        // this tick; other chapters only set levelReady.
                        if (this.actors[j].kind == 5 && !this.actors[j].alive) {
                            if (this.chapter == 1) {
                                this.phase = 4;
                                this.dialogLines = null;
                                this.setPhase(22);
                                return;
                            }
                            if (this.chapter == 0) {
                                this.phase = 11;
                                this.dialogLines = null;
                                this.setPhase(22);
                                return;
                            }
                            this.levelReady = true;
                        }
                        // The phase 0 test together with setting phase to 1 keeps this chapter 0
                        // dialogue from starting more than once.
                        if (this.chapter == 0 && this.actors[j].kind == 6 && !this.actors[j].alive && this.phase == 0) {
                            this.startDialog(0, 5, 0);
                            this.setPhase(22);
                            this.phase = 1;
                        }
                        // A dead kind 7 actor calls setPhase(22) on every tick it stays in the
                        // array.
                        if (this.actors[j].kind == 7 && !this.actors[j].alive) {
                            this.setPhase(22);
                        }
                        if (this.actors[j].kind == 2 && this.actors[j].alive && this.actors[j].animation.finished) {
                            this.actors[j].alive = false;
                        }
                    }
                }
            }
            catch (final Exception ex) {}
            // Clearing hasSaved here lets the next bonus be taken once a script command runs.
            if (this.isReady && !this.bossDefeated) {
                this.hasSaved = false;
                this.runScript();
            }
        }
        catch (final Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    private void updateScene() {
        switch (this.cooldown) {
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
                if (GameCanvas.keyRightSoft || GameCanvas.fireHeld) {
                    clearKeys();
                    this.setPhase(11);
                    this.releaseMenuImages();
                    break;
                }
                break;
            }
            // Phases 30 and 53 go straight back to play on their first tick.
            case 30: {
                this.setPhase(11);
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
                            this.setPhase(11);
                        }
                    }
                }
                break;
            }
            case 15: {
                if (GameCanvas.keyUp) {
                    clearKeys();
                    if (this.targetIndex > 0) {
                        --this.targetIndex;
                    }
                }
                if (GameCanvas.downPressed) {
                    clearKeys();
                    // Scrolling down is allowed only when the list fills the view, up to lineCount
                    // - visibleLines + 2: with 10 lines and 6 visible, targetIndex stops at 6.
                    if (this.lineCount >= this.visibleLines && this.targetIndex < this.lineCount - this.visibleLines + 2) {
                        ++this.targetIndex;
                    }
                }
                if (GameCanvas.fireHeld || GameCanvas.keyRightSoft) {
                    clearKeys();
                    this.setPhase(16);
                    // Returning to the pause menu drops the list frame images.
                    this.frameImages = null;
                    this.submenuFrames = null;
                    break;
                }
                break;
            }
            case 16: {
                if (GameCanvas.keyUp) {
                    clearKeys();
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 4;
                    }
                }
                if (GameCanvas.downPressed) {
                    clearKeys();
                    ++this.menuIndex;
                    if (this.menuIndex > 4) {
                        this.menuIndex = 0;
                    }
                }
                // Fire resumes play from any entry without clearing keys.
                if (GameCanvas.fireHeld) {
                    this.setPhase(11);
                    this.pauseImage = null;
                    this.pauseBackground = null;
                }
                if (GameCanvas.keyRightSoft || GameCanvas.backPressed) {
                    // Entries: 0 goes to screen 25, 1 resumes play, 2 opens the toggle screen
                    // (14), 3 opens the list (15), 4 runs resetState.
                    switch (this.menuIndex) {
                        case 0: {
                            clearKeys();
                            this.setPhase(25);
                            this.pauseImage = null;
                            this.pauseBackground = null;
                            break;
                        }
                        case 1: {
                            this.setPhase(11);
                            this.pauseImage = null;
                            this.pauseBackground = null;
                            break;
                        }
                        case 3: {
                            this.setPhase(15);
                            break;
                        }
                        case 2: {
                            this.setPhase(14);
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
                // levelUpTicks is kept only while isHit is set.
                if (!this.isHit) {
                    this.levelUpTicks = 0;
                }
                this.player.hurt = false;
                this.player.locked = false;
                this.player.attacking = false;
                break;
            }
            case 18: {
                if (GameCanvas.fireHeld) {
                    clearKeys();
                    this.setPhase(16);
                    this.frameImages = null;
                    this.submenuFrames = null;
                    break;
                }
                break;
            }
            case 14: {
                // Right and left set the toggle; the soft key returns with the new value, while
                // fire restores flagBackup before returning.
                if (GameCanvas.keyRight) {
                    clearKeys();
                    this.flagSaved = true;
                }
                if (GameCanvas.keyLeft) {
                    clearKeys();
                    this.flagSaved = false;
                }
                if (GameCanvas.keyRightSoft) {
                    clearKeys();
                    this.setPhase(16);
                }
                if (GameCanvas.fireHeld) {
                    clearKeys();
                    this.flagSaved = this.flagBackup;
                    this.setPhase(16);
                    this.frameImages = null;
                    this.submenuFrames = null;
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
                    this.changeState(1);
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
                    this.player.mp = this.player.maxMp;
                    this.changeState(27);
                    break;
                }
                break;
            }
            case 53: {
                this.setPhase(11);
                break;
            }
            case 50: {
                // Two-option prompt: up picks 0 and down picks 1; back confirms, and 0 also sets
                // fullscreen before both release the prompt images and resume play.
                if (GameCanvas.keyUp) {
                    clearKeys();
                    this.selectedIndex = 0;
                }
                if (GameCanvas.downPressed) {
                    clearKeys();
                    this.selectedIndex = 1;
                }
                if (GameCanvas.backPressed) {
                    clearKeys();
                    if (this.selectedIndex == 0) {
                        this.fullscreen = true;
                        this.promptImage = null;
                        this.promptIcon = null;
                        this.setPhase(11);
                    }
                    if (this.selectedIndex == 1) {
                        this.setPhase(11);
                        this.promptImage = null;
                        this.promptIcon = null;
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
        // checkLevelUp runs only when stamina is below 30 and no special move stage is active;
        // saveStats runs on every call whatever the phase.
        if (this.player.stamina < 30 && this.attackFrames == 0) {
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
        this.changeState(1);
        GameCanvas.dialogOpen = false;
        // The player position goes back to the value stored in savedX.
        this.currentX = this.savedX;
        this.levelReady = false;
        this.gameCleared = false;
        this.effectImages = null;
        this.secondaryBusy = false;
        this.dialogIndex = 0;
        this.isGameOver = false;
        this.bossDefeated = false;
        this.actorGone = false;
        this.fullscreen = false;
        this.dialogImages = null;
        this.cursorY = 0;
        this.backImage = null;
        this.scrollOffset = 0;
        this.battleFlag = 0;
        this.activeEffect = null;
        this.dialogImages = null;
        this.pauseImage = null;
        this.pauseBackground = null;
        this.frameCount = 0;
        this.setMusicTrack(0);
        this.phase = 0;
        this.attack = 0;
        this.coins = 0;
        this.attackPower = 0;
        this.defensePower = 0;
        this.selectedIndex = 0;
        // Zeroed rows of lengths 17, 9, 7 and 5.
        this.layout = new int[][] {
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
        this.scrollX2 = 0;
        this.cursorPos = 0;
        this.randomDir = 0;
        this.cachedImage = null;
        this.progressImage = null;
        this.activeEffect = null;
        this.loadStep = 0;
        this.selectedIndex = 0;
        this.promptImage = null;
        this.promptIcon = null;
        this.attack = 0;
        this.coins = 0;
        this.attackPower = 0;
        this.defensePower = 0;
        this.levelUpTicks = 0;
        this.isHit = false;
        this.difficulty = 1;
        this.countdownTotal = 0;
        this.delayTimer = 0;
        this.branchChoice = 0;
        this.bonusValue = 0;
        this.bonusLevel = 0;
        this.fadeStep = 0;
        // With canRetry true the right soft key does not open the pause menu during play.
        this.canRetry = true;
        this.cutsceneStep = 0;
        this.menuStep = 0;
        this.closing = false;
        this.busy = false;
        this.bounceOffset = 0;
        this.cachedCard = null;
        this.cameraX = 0;
        this.bonusImage = null;
        this.altDialogLines = null;
        this.comboCount = 0;
        this.bonusTimer = 0;
        this.animating = false;
        this.animFrame = 0;
        this.animTick = 0;
        this.menuWidth = 176;
        this.menuGap = 8;
        this.bossDefeated = false;
        this.attackCount = 0;
        this.bossPhase = 0;
        this.specialUsed = false;
        this.attackFrames = 0;
        for (int i = 0; i < this.itemCounts.length; ++i) {
            this.itemCounts[i] = 0;
        }
        this.gameMode = 0;
        this.bossSpawned = false;
        this.flashX = 0;
        this.flashY = 0;
        this.flashTime = 0;
        this.battleFlag = 0;
        this.flashColor = 0;
        this.highlightImage = null;
        this.transitioning = false;
        this.lapCount = 0;
        this.cameraX2 = 0;
        this.comboTimer = 0;
        this.cameraZoom = 0;
        this.autoPlay = false;
        this.blinkState = 0;
        this.listOffset = 0;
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
        if (GameCanvas.counter == 1) {
            ++GameCanvas.counter;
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
}
