/*
 * Checks that the Player in musicPlayer is created and started while music is on, and closed and
 * cleared once it goes off, using the pause menu's sound screen.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** The stage's track plays while music is on and stops when it is turned off. */
public class MusicTest {
    @Test
    public void trackPlaysWhileMusicIsOnAndStopsWhenTurnedOff() throws Exception {
        Game g = new Game();
        g.toPlay();
        assertNull(g.get("musicPlayer"));
        g.press(Game.SOFT_LEFT);
        g.press(Game.DOWN);
        g.press(Game.DOWN);
        g.press(Game.SELECT);
        g.press(Game.RIGHT);
        g.press(Game.SOFT_LEFT);
        // Game.tick runs playMusic or stopMusic after each press. The Player is kept here so its
        // CLOSED state can still be read after the field is cleared.
        Player player = (Player) g.get("musicPlayer");
        assertNotNull(player);
        assertEquals(Player.STARTED, player.getState());
        g.press(Game.SELECT);
        g.press(Game.SELECT);
        g.press(Game.LEFT);
        assertNull(g.get("musicPlayer"));
        assertEquals(Player.CLOSED, player.getState());
    }
}
