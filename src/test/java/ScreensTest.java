/*
 * Runs each stage listed in STAGES for 100 ticks, then each story phase 0 to 11 for 200 ticks. The
 * error stream is redirected into a buffer meanwhile, and the test fails if that buffer contains
 * the word Exception. Both loops tick through play, which answers talk pages with SELECT so a run
 * does not stall on dialogue.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Every stage's level and every story scene draws from the shipped data without an exception
 * (paintScreen catches and prints its own, so the error stream is watched too).
 */
public class ScreensTest {
    static final int[][] STAGES = {{0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5, 6, 7, 8},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15}};

    /**
     * SELECT is pressed only on ticks where playPhase is 10 and GameCanvas.dialogOpen is false.
     */
    static void play(Game g, int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            g.tick();
            if ((Integer) g.get("playPhase") == 10 && !GameCanvas.dialogOpen) {
                g.press(Game.SELECT);
            }
        }
    }

    @Test
    public void everyStageAndSceneDraws() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            for (int x = 0; x < 4; x++) {
                for (int stage : STAGES[x]) {
                    Game g = new Game();
                    g.enter(x, stage, x == 0 ? 6 : 8, 2, 15);
                    play(g, 100);
                }
            }
            // changeState is looked up by reflection and made accessible, then invoked with 5 on
            // each fresh game's canvas after storyPhase is set.
            Method changeState = GameCanvas.class.getDeclaredMethod("changeState", int.class);
            changeState.setAccessible(true);
            for (int phase = 0; phase <= 11; phase++) {
                Game g = new Game();
                g.toMenu();
                g.set("storyPhase", new Integer(phase));
                changeState.invoke(g.canvas, new Integer(5));
                g.until(6, 10);
                play(g, 200);
            }
        } finally {
            // Restored in finally so a throwing step does not leave later tests writing into the
            // buffer.
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
    }
}
