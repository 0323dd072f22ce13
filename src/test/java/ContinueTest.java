/*
 * Checks the title menu's continue entry, one step right of new game, in two fresh games. With no
 * save it leads to the intro text (state 47) as a new game does. After a save mid-stage and a
 * return to the title, it re-enters play (state 8) with the saved chapter, stage, tile and stats.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The menu's continue entry: a new game without a save, the saved record with one. */
public class ContinueTest {
    @Test
    public void continueStartsANewGameWithoutASaveAndResumesTheSavedRecord() throws Exception {
        Game g = new Game();
        g.toMenu();
        g.press(Game.RIGHT);
        g.press(Game.SELECT);
        g.until(47, 5);

        g = new Game();
        g.toPlay();
        Actor player = (Actor) g.get("player");
        // The player moves off the start tile and the stats take odd values, so the checks below
        // only pass if the save carried them.
        g.hold(Game.DOWN, 6);
        player.hp = 321;
        player.expLevel = 4;
        player.exp = 55;
        int x = player.posX, y = player.posY;
        g.invoke("saveGame");
        g.press(Game.SOFT_LEFT);
        g.press(Game.UP);
        g.press(Game.SELECT);
        g.until(2, 10);
        assertTrue((Boolean) g.get("menuReady"));
        g.press(Game.RIGHT);
        g.press(Game.SELECT);
        g.until(8, 50);
        player = (Actor) g.get("player");
        assertEquals(2, g.get("chapter"));
        assertEquals(0, g.get("stage"));
        // Positions are compared by 16-pixel tile, so posX 40 and 47 both give tile 2 and count as
        // the same place.
        assertEquals(x / 16, player.posX / 16);
        assertEquals(y / 16, player.posY / 16);
        assertEquals(321, player.hp);
        assertEquals(4, player.expLevel);
        assertEquals(55, player.exp);
    }
}
