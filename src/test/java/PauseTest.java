/*
 * Tests play's pause menu (playPhase 16) and the screens it opens, the star and hash item keys,
 * the pause while the canvas is hidden, and the death phase that leads back to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** In play: the pause menu and its screens, the items, interruption, music and death. */
public class PauseTest {
    @Test
    public void softKeyOpensThePauseMenuAndItsScreens() throws Exception {
        Game g = new Game();
        g.toPlay();
        g.press(Game.SOFT_LEFT);
        // The menu opens on its first entry, whose screen is phase 25, and soft right from that
        // screen gives phase 11.
        assertEquals(16, g.get("playPhase"));
        g.press(Game.SELECT);
        assertEquals(25, g.get("playPhase"));
        g.press(Game.SOFT_RIGHT);
        assertEquals(11, g.get("playPhase"));
        g.press(Game.SOFT_LEFT);
        // Two downs reach the sound screen (14) and three reach phase 15. From that fourth entry,
        // two ups reach the entry that also gives phase 11.
        g.press(Game.DOWN);
        g.press(Game.DOWN);
        g.press(Game.SELECT);
        assertEquals(14, g.get("playPhase"));
        g.press(Game.RIGHT);
        assertTrue((Boolean) g.get("musicOn"));
        g.press(Game.SOFT_LEFT);
        assertEquals(16, g.get("playPhase"));
        g.press(Game.DOWN);
        g.press(Game.SELECT);
        assertEquals(15, g.get("playPhase"));
        g.press(Game.SOFT_RIGHT);
        assertEquals(16, g.get("playPhase"));
        g.press(Game.UP);
        g.press(Game.UP);
        g.press(Game.SELECT);
        assertEquals(11, g.get("playPhase"));
        g.press(Game.SOFT_LEFT);
        // One up from the first entry reaches the entry that ends play and returns to the title
        // menu.
        g.press(Game.UP);
        g.press(Game.SELECT);
        g.until(2, 10);
    }

    @Test
    public void starAndHashUseTheirItems() throws Exception {
        Game g = new Game();
        g.toPlay();
        Actor player = (Actor) g.get("player");
        player.hp = 100;
        player.energy = 10;
        // One star use leaves four heal items and takes hp from 100 to 900. Hash leaves four
        // energy items and takes energy from 10 to 70. At full hp, star spends no item.
        g.press('*');
        assertEquals(4, g.get("healItems"));
        assertEquals(900, player.hp);
        g.press('#');
        assertEquals(4, g.get("energyItems"));
        assertEquals(70, player.energy);
        player.hp = player.maxHp;
        g.press('*');
        assertEquals(4, g.get("healItems"));
    }

    @Test
    public void hiddenCanvasPausesUntilKeyFive() throws Exception {
        Game g = new Game();
        g.toPlay();
        Actor player = (Actor) g.get("player");
        g.canvas.hideNotify();
        assertTrue((Boolean) g.get("hidden"));
        int x = player.posX;
        // Game.tick skips the state's tick while hidden, so held right leaves posX as it was until
        // key 5 clears hidden.
        g.canvas.keyPressed(Game.RIGHT);
        g.ticks(5);
        assertEquals(x, player.posX);
        g.press('5');
        assertFalse((Boolean) g.get("hidden"));
        g.hold(Game.RIGHT, 5);
        assertTrue(player.posX > x);
    }

    @Test
    public void noHitPointsLeftRunsTheDeathCountdownToTheTitle() throws Exception {
        Game g = new Game();
        g.toPlay();
        ((Actor) g.get("player")).hp = 0;
        g.tick();
        assertEquals(21, g.get("playPhase"));
        assertEquals(Actor.DIE_RIGHT, ((Actor) g.get("player")).animation);
        g.until(2, 200);
    }
}
