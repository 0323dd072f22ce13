/*
 * Drives the title flow by key presses: the splash (state 0), the sound prompt (9) and the menu
 * (2), the six-entry cursor, and the help (3), about (4) and sound (45) screens, each left again
 * with a soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The splash, the sound prompt, the title's main menu and the screens it opens. */
public class MenuTest {
    @Test
    public void splashThenSoundPromptThenTitleMenu() throws Exception {
        Game g = new Game();
        assertEquals(0, g.state());
        g.until(9, 100);
        // Soft left answers the prompt with music on, where toMenu's soft right leaves it off.
        g.press(Game.SOFT_LEFT);
        assertTrue((Boolean) g.get("musicOn"));
        g.until(2, 10);
        g.ticks(30);
        g.press(Game.SELECT);
        g.press(Game.SELECT);
        assertTrue((Boolean) g.get("menuReady"));
    }

    @Test
    public void leftAndRightCycleTheSixEntries() throws Exception {
        Game g = new Game();
        g.toMenu();
        for (int i = 1; i <= 6; i++) {
            g.press(Game.RIGHT);
            // At i = 6 the cursor wraps back to 0, and one left from 0 then goes to 5.
            assertEquals(i % 6, g.get("menuCursor"));
        }
        g.press(Game.LEFT);
        assertEquals(5, g.get("menuCursor"));
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        Game g = new Game();
        g.toMenu();
        // Two rights from entry 0 reach help, where each down or up moves firstVisibleLine by one.
        g.press(Game.RIGHT);
        g.press(Game.RIGHT);
        g.press(Game.SELECT);
        g.until(3, 5);
        g.ticks(2);
        g.press(Game.DOWN);
        assertEquals(1, g.get("firstVisibleLine"));
        g.press(Game.UP);
        assertEquals(0, g.get("firstVisibleLine"));
        g.press(Game.SOFT_RIGHT);
        g.until(2, 5);
    }

    @Test
    public void aboutStopsAtItsLastLineAndGoesBack() throws Exception {
        Game g = new Game();
        g.toMenu();
        // Three lefts wrap the cursor 0 to 5, 4, then 3, the about entry.
        g.press(Game.LEFT);
        g.press(Game.LEFT);
        g.press(Game.LEFT);
        g.press(Game.SELECT);
        g.until(4, 5);
        g.ticks(2);
        // Its lines fit the seven-line window, so down has nothing to scroll.
        assertTrue((Integer) g.get("lastLineIndex") < (Integer) g.get("aboutVisibleLines"));
        g.press(Game.DOWN);
        assertEquals(0, g.get("firstVisibleLine"));
        g.press(Game.SOFT_LEFT);
        g.until(2, 5);
    }

    @Test
    public void soundSettingKeepsOrRestoresTheChoice() throws Exception {
        Game g = new Game();
        g.toMenu();
        g.press(Game.LEFT);
        g.press(Game.LEFT);
        g.press(Game.SELECT);
        g.until(45, 5);
        // Music is off after toMenu. Right turns it on, soft right leaves and restores off, and
        // soft left leaves and keeps on. The second select needs no cursor move, so the cursor is
        // still on the sound entry.
        g.press(Game.RIGHT);
        assertTrue((Boolean) g.get("musicOn"));
        g.press(Game.SOFT_RIGHT);
        g.until(2, 5);
        assertFalse((Boolean) g.get("musicOn"));
        g.press(Game.SELECT);
        g.until(45, 5);
        g.press(Game.RIGHT);
        g.press(Game.SOFT_LEFT);
        g.until(2, 5);
        assertTrue((Boolean) g.get("musicOn"));
    }
}
