/*
 * Runs the scripted cutscenes of a full-screen game canvas and keeps the player's stats between
 * scenes. updateScene runs once per frame. It may advance dialogue on a cooldown, animates every
 * active actor, then runs the current step of the phase script: phase picks the scene and
 * caseIndex the step within it. Each scene ends by clearing stepDone and inputLocked, picking the
 * next stage with its frameCounter and heroCol values, and calling changeState(7); the introOn
 * flag jumps to that end state at once. saveStats and restoreStats copy player stats to and from
 * enemyCounts, and checkLevelUp raises the level and stats once experience reaches the table
 * threshold.
 */
import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {

    private static final byte LINE_HEIGHT = 16;
    /**
     * Static, so shared by every instance. While true, updateScene does not call advanceDialogue
     * on the cooldown.
     */
    public static boolean dialogOpen;
    /**
     * Read from chapterTable[0][x]. The introOn path applies its phase 1 and phase 2 stages only
     * while this is 0.
     */
    public int chapter;
    /**
     * Column into the first row of chapterTable. It is reset to 0 at the end of phase 0 and raised
     * by one at the end of phase 4, so it must stay below that row's length.
     */
    public int x;
    /**
     * Static and set together with heroCol at every scene end, either from fontSpacing[stage] or
     * from fixed values such as 2 or 23.
     */
    public static int frameCounter;
    public static int heroCol;
    /**
     * Indexed by stage to give frameCounter at a scene end. It needs an entry for every stage read
     * through it, up to 11.
     */
    public int[] fontSpacing;
    /**
     * Indexed by stage to give heroCol at a scene end, with the same length rule as fontSpacing.
     */
    public int[] lineHeights;
    public int i;
    public boolean inputLocked;
    public boolean inGame;
    /**
     * Chosen at the end of each scene and used as the index into fontSpacing and lineHeights.
     */
    public int stage;
    /**
     * Selects which scene script updateScene runs. Only values 0 to 11 have a script here.
     */
    private int phase;
    private int cooldown;
    /**
     * When set, the end state of the current phase is applied in the same frame instead of
     * stepping through the script. Phase 11 is exempt.
     */
    private static boolean introOn;
    private int actorCount;
    private Actor player;
    private Actor[] actors;
    private Sprite[] sprites;
    private int scrollX2;
    private int cursorPos;
    private Sprite activeEffect;
    private int attack;
    private int difficulty;
    private int boxOffsetY;
    private boolean paused;
    /**
     * Step within the current phase script. Steps are tested with separate if statements in
     * ascending order, so a step that increments it lets the next step run in the same frame.
     */
    public int caseIndex;
    private int animFrame;
    private int animTick;
    private boolean animating;
    /**
     * Snapshot of eleven player stats, written by saveStats and read by restoreStats, so it needs
     * at least 11 entries.
     */
    public int[] enemyCounts;
    /**
     * Cleared at every scene end, both in the scripts and in the introOn path.
     */
    boolean stepDone;
    int counter;
    int offsetY;
    /**
     * Horizontal scroll offset moved by the scripts, mostly through negative values. Phase 5 and
     * phase 3 bring it back toward 0.
     */
    public int scrollX;

    /**
     * Only row 0 is read here, at column x, to set chapter.
     */
    private int[][] chapterTable;

    // Advances the scripted cutscene of the current phase by one step per frame.
    private void updateScene() {
        // When cooldown is exactly 10 and no dialog is open, dialogue advances by 60 before any
        // actor moves. Nothing here changes cooldown, so this fires on every frame it stays at 10.
        if (cooldown == 10 && !dialogOpen) {
                advanceDialogue(60);
            }

        // Only the first actorCount slots are animated, and null or inactive ones are skipped.
        // Animation runs before the script changes any position or action this frame.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].active) {
                actors[i].animate();
            }
        }

        // Phase 11 walks actors 0 and 1 in together from x 448, plays three dialogs, walks them
        // further left, and ends through endCutscene rather than the usual stage change.
        if (phase == 11) {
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
        if (phase == 10) {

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

            // Standard scene end: clears stepDone, caseIndex and inputLocked, picks the next stage
            // with fixed frameCounter 2 and heroCol 15, then switches to state 7. Resetting
            // caseIndex lets the next script start at step 0.
            if (caseIndex == 19) {
                stepDone = false;
                caseIndex = 0;
                inputLocked = false;
                stage = 4;
                frameCounter = 2;
                heroCol = 15;
                changeState(7);
            }

        }

        // Phase 9 sends actor 2 off to the right, then plays a two-actor sequence timed by sprite
        // frames, hiding actor 1 when its animation reaches frame 8.
        if (phase == 9) {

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
                if (actors[0].sprite.frameIndex == 1) {
                    actors[0].setAction(24);
                    actors[1].setAction(12);
                }
                if (actors[1].sprite.frameIndex == 8) {
                    actors[1].active = false;

                    caseIndex++;
                }
            }
            if (caseIndex == 7) {
                startDialog(0, 77, 0);
            }

            if (caseIndex == 8) {
                stepDone = false;
                caseIndex = 0;
                inputLocked = false;
                stage = 3;
                frameCounter = 2;
                heroCol = 15;
                changeState(7);

            }
        }

        // Phase 8 has no steps. On its first frame it ends the scene at stage 0, selects music
        // track 4 and restarts the animation counters.
        if (phase == 8) {

            stepDone = false;
            caseIndex = 0;
            inputLocked = false;
            stage = 0;
            setMusicTrack(4);
            frameCounter = 2;
            heroCol = 15;
            animating = true;
            animFrame = 0;
            animTick = 0;
            changeState(7);

        }

        if (phase == 7) {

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
                stepDone = false;
                caseIndex = 0;
                inputLocked = false;
                stage = 5;
                frameCounter = 2;
                heroCol = 15;
                changeState(7);

            }

        }

        if (phase == 6) {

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
                stepDone = false;
                caseIndex = 0;
                inputLocked = false;
                stage = 3;
                frameCounter = 2;
                heroCol = 15;
                changeState(7);

            }

        }

        // Phase 5 walks actor 0 right for a long exchange with speaker 1, walks it back, pans the
        // view to bring actor 2 in, pans back, and ends at stage 2.
        if (phase == 5) {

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

            // This end uses frameCounter 23 and heroCol 13 for stage 2, instead of the 2 and 15
            // used by most fixed ends.
            if (caseIndex == 20) {
                stepDone = false;
                caseIndex = 0;
                inputLocked = false;
                stage = 2;
                frameCounter = 23;
                heroCol = 13;
                changeState(7);

            }

        }

        if (phase == 4) {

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

            // Moves to the next chapter column: x rises by one and chapter is re-read from
            // chapterTable[0][x], so x must stay within that row. frameCounter and heroCol come
            // from the stage 0 table entries.
            if (caseIndex == 11) {

                caseIndex = 0;
                stepDone = false;
                inputLocked = false;
                stage = 0;
                x += 1;

                chapter = chapterTable[0][x];
                setMusicTrack(3);
                frameCounter = fontSpacing[stage];
                heroCol = lineHeights[stage];
                changeState(7);
                animating = true;

                animFrame = 0;
                animTick = 0;

            }

        }

        // Phase 3 hides actor 2, runs a dialog with speaker 5, plays an attack timed on actor 1's
        // sprite frames, moves to a new map view for a dialog with speaker 4, and ends at stage 0
        // with music track 2.
        if (phase == 3) {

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
            // attack; at frame 4, actor 0 is hidden and actor 1 is set to action 24.
            if (caseIndex == 7) {

                if (actors[1].sprite.frameIndex == 1) {
                    actors[0].actionId = 12;
                    actors[0].startAttack();
                    actors[0].setAction(17);
                }

                if (actors[1].sprite.frameIndex == 4) {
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
            // at -50, stage becomes 9 and the map sprite is loaded into activeEffect. Actor 2 is
            // shown and actor 1 is placed at posX 240.
            if (caseIndex == 13) {

                scrollX2 = 0;
                cursorPos = 0;
                scrollX = -50;
                stage = 9;
                activeEffect = null;
                if (activeEffect == null) {
                    activeEffect = new Sprite("/map/map1.sprite", "/map/map1.png");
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

            // Ends at stage 0 with music track 2, difficulty reset to 0, frameCounter and heroCol
            // from the tables, and the animation counters restarted.
            if (caseIndex == 25) {
                stepDone = false;
                inputLocked = false;
                caseIndex = 0;
                stage = 0;
                setMusicTrack(2);
                difficulty = 0;
                frameCounter = fontSpacing[stage];
                heroCol = lineHeights[stage];
                changeState(7);
                animating = true;

                animFrame = 0;
                animTick = 0;
            }

        }

        if (phase == 0) {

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
                stepDone = false;
                inGame = true;
                inputLocked = false;
                caseIndex = 0;
                stage = 0;
                x = 0;
                chapter = chapterTable[0][x];
                frameCounter = 2;
                heroCol = 15;

                changeState(7);

            }

        }

        if (phase == 1) {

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

            // Stage 1 takes frameCounter and heroCol from the tables. When attack is 9, it is
            // lowered to 4 and caseIndex is reset to 0.
            if (caseIndex == 14) {
                stage = 1;

                if (attack == 9) {
                    attack = 4;
                    caseIndex = 0;
                }
                stepDone = false;

                inputLocked = false;
                frameCounter = fontSpacing[stage];
                heroCol = lineHeights[stage];
                changeState(7);

            }
        }

        if (phase == 2) {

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
            // Stage 11 is the highest stage index read from fontSpacing and lineHeights, so both
            // tables need at least 12 entries.
            if (caseIndex == 9) {
                stage = 11;
                caseIndex = 0;
                stepDone = false;

                inputLocked = false;
                frameCounter = fontSpacing[stage];
                heroCol = lineHeights[stage];
                changeState(7);
            }

        }

        // Skipping the cutscene: jump straight to the state the phase would end in.
        if (introOn) {
            // Phase 11 is not handled here and ends only through its own script. For every other
            // phase the state is switched to 46 first, then to 7 at the end of this block. Because
            // this block runs after the scripted step, it overrides whatever that step did this
            // frame.
            if (phase != 11) {
                changeState(46);
                clearKeys();

                caseIndex = 0;

                stepDone = false;

                // For phase 0, inGame, stage 0, x 0 and the chapter lookup match what step 9 of
                // that script sets.
                if (phase == 0) {
                    inGame = true;
                }
                inputLocked = false;

                if (phase == 0) {
                    stage = 0;
                    x = 0;
                    chapter = chapterTable[0][x];
                }

                // Phases 1 and 2 get their end stages only while chapter is 0. For phase 0,
                // chapter was just read from the table.
                if (chapter == 0) {

                    if (attack == 9) {
                        attack = 4;
                    }
                    if (phase == 1) {
                        stage = 1;
                    }

                    if (phase == 2) {
                        stage = 11;
                    }

                }

                // Matches the end of the phase 3 script: stage 0, animation restarted, difficulty
                // 0 and music track 2.
                if (phase == 3) {
                    stage = 0;
                    animating = true;
                    animFrame = 0;
                    animTick = 0;

                    difficulty = 0;
                    setMusicTrack(2);
                }

                // Matches the end of the phase 4 script, including the advance of x, so x must
                // still be within the first row of chapterTable.
                if (phase == 4) {
                    x += 1;
                    chapter = chapterTable[0][x];
                    stage = 0;
                    animating = true;
                    animFrame = 0;
                    animTick = 0;

                    setMusicTrack(3);
                }

                // Table values are read for the current stage first. The phase checks below then
                // overwrite stage, frameCounter and heroCol with the fixed values their scripts
                // use, so phases 5, 6, 7, 9 and 10 never keep the table lookup.
                frameCounter = fontSpacing[stage];
                heroCol = lineHeights[stage];

                if (phase == 5) {
                    stage = 2;

                    frameCounter = 23;
                    heroCol = 13;

                }

                if (phase == 6) {
                    stage = 3;
                    frameCounter = 2;
                    heroCol = 15;

                }

                if (phase == 7) {
                    stage = 5;
                    frameCounter = 2;
                    heroCol = 15;
                }

                if (phase == 9) {
                    stage = 3;
                    frameCounter = 2;
                    heroCol = 15;

                }

                if (phase == 10) {
                    stage = 4;
                    frameCounter = 2;
                    heroCol = 15;

                }

                // With chapter 0, phase 0 ends with the fixed values 2 and 15 rather than the
                // stage 0 table entries, as its script does.
                if (chapter == 0) {
                    if (phase == 0) {
                        frameCounter = 2;
                        heroCol = 15;
                    }
                }

                changeState(7);
            }
        }

    }

        /**
         * Copies eleven player stats into enemyCounts at fixed indices 0 to 10. restoreStats reads
         * the same indices back, so the two methods must keep the same mapping.
         */
        public void saveStats(){
        enemyCounts[0] = player.attackShown;
        enemyCounts[1] = player.defense;
        enemyCounts[2] = player.vitality;
        enemyCounts[3] = player.speed;
        enemyCounts[4] = player.attack;
        enemyCounts[5] = player.maxHpShown;
        enemyCounts[6] = player.level;
        enemyCounts[7] = player.exp;
        enemyCounts[8] = player.maxHp;
        enemyCounts[9] = player.luck;
        enemyCounts[10] = player.agility;

    }

        /**
         * Overwrites the player's stats with the last snapshot from saveStats. If saveStats never
         * ran, the player gets whatever enemyCounts already holds.
         */
        public void restoreStats(){
        player.attackShown = enemyCounts[0];
        player.defense = enemyCounts[1];
        player.vitality = enemyCounts[2];
        player.speed = enemyCounts[3];
        player.attack = enemyCounts[4];
        player.maxHpShown = enemyCounts[5];
        player.level = enemyCounts[6];
        player.exp = enemyCounts[7];
        player.maxHp = enemyCounts[8];
        player.luck = enemyCounts[9];
        player.agility = enemyCounts[10];
    }

        public void checkLevelUp(){

        // Looks up the experience needed for the current level. level must be at least 1 and no
        // greater than the table length, or the index goes out of range.
        player.expNeeded = Actor.expTable[player.level - 1];

        // Only one level is gained per call and exp is reset to 0, so surplus is dropped. With exp
        // 130 and 100 needed, the player gains one level and keeps 0 exp.
        if (player.exp >= player.expNeeded){
            player.level += 1;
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

            // Vitality and luck rise by 5, speed and agility by 2. Only speed is capped, at 800.
            player.vitality += 5;
            player.luck += 5;
            player.speed += 2;
            player.agility += 2;

            if (player.speed > 800){
                player.speed = 800;
            }

            // Defense is set to 100 on each level up rather than raised.
            player.defense = 100;
            // The flag is cleared before the state change so the boost is not applied again on the
            // next call. The state is then cleared and phase 17 selected.
            player.leveledUp = false;
            clearState();
            setPhase(17);
        }

    }

}
