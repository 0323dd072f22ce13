import static org.junit.Assert.*;

import org.junit.Test;

/** A new game: the intro text, the first stage's opening scene, the level, and the tutorial. */
public class NewGameTest {
    @Test
    public void introTypesOutThenTheOpeningSceneThenPlay() throws Exception {
        Game g = new Game();
        g.toMenu();
        g.press(Game.SELECT);
        g.until(47, 5);
        g.ticks(10);
        assertTrue((Integer) g.get("charIndex") > 0);
        // Once the first column (the rightmost, at x 130) is fully shown, it stays in the text's
        // white (near white where a font smooths the glyphs' edges).
        int end = ((int[]) g.get("columnEnds"))[0];
        for (int i = 0; i < 300 && (Integer) g.get("charIndex") <= end; i++) {
            g.tick();
        }
        int[] column = new int[20 * 188];
        g.screen.getRGB(column, 0, 20, 130, 20, 20, 188);
        boolean white = false;
        for (int i = 0; i < column.length; i++) {
            white |= (column[i] & 0xe0e0e0) == 0xe0e0e0;
        }
        assertTrue(white);
        g.until(6, 3000);
        for (int i = 0; i < 200 && (Integer) g.get("playPhase") != 10; i++) {
            g.tick();
        }
        assertNotNull(g.get("dialogLines"));
        g.press('0');
        g.until(8, 100);
        assertNotNull(g.get("player"));
        assertEquals(2, g.get("chapter"));
        assertEquals(0, g.get("stage"));
    }

    @Test
    public void tutorialHintsFollowTheKeysTheyName() throws Exception {
        Game g = new Game();
        g.toTutorialPrompt();
        g.press(Game.SELECT);
        int[] keys = {Game.RIGHT, Game.LEFT, Game.UP, Game.DOWN, Game.SELECT, '1', '*', '#'};
        for (int step = 0; step < keys.length; step++) {
            assertEquals(step, g.get("tutorialStep"));
            g.ticks(2);
            assertEquals(step, g.get("hintIndex"));
            assertNotNull(g.get("hintLines"));
            g.press(keys[step]);
            g.ticks(2);
        }
        assertEquals(15, g.get("tutorialStep"));
        assertFalse((Boolean) g.get("tutorialActive"));
    }
}
