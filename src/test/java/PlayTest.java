/*
 * Plays stages through key presses and direct field changes. It checks walls and camera scroll,
 * attack damage, combos and kill experience, a melee enemy's chase, the special's energy cost,
 * drops and levelling, and that the actor array never fills. Enemies are approached by lining up
 * vertically first, then closing horizontally.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Play: walking and the camera, attacks, the special, enemies, drops and levels. */
public class PlayTest {
    /**
     * Takes every active type 9 enemy out and zeroes enemiesLeft, so nothing fights the player.
     */
    static Game clearedStage() throws Exception {
        Game g = new Game();
        g.toPlay();
        g.clear(9);
        return g;
    }

    @Test
    public void walkingStopsAtTheWallsWhileTheCameraFollows() throws Exception {
        Game g = clearedStage();
        Actor player = (Actor) g.get("player");
        g.hold(Game.UP, 8);
        g.hold(Game.RIGHT, 300);
        // right is the map width at 16 pixels a column. Against the right wall the scroll is 176
        // minus right, so 20 columns give 320 and a scroll of -144, with the map's edge at the
        // screen's edge.
        int right = (Integer) g.get("mapCols") * 16;
        assertEquals(176 - right, g.get("scrollX"));
        int x = player.posX;
        assertTrue(x < right - 16);
        g.hold(Game.RIGHT, 5);
        assertEquals(x, player.posX);
        g.hold(Game.LEFT, 300);
        assertEquals(0, g.get("scrollX"));
        assertTrue(player.posX >= 16);
    }

    @Test
    public void attacksComboAndAKillGivesExperienceAndCounts() throws Exception {
        Game g = new Game();
        g.toPlay();
        Actor player = (Actor) g.get("player");
        // Raising hp and maxHp keeps the player alive through up to 600 presses.
        player.hp = player.maxHp = 9000;
        Actor enemy = g.actor(9);
        int hit = player.attack - enemy.defense;
        boolean combo = false;
        for (int i = 0; i < 600 && enemy.active; i++) {
            int dx = enemy.posX - player.posX, dy = enemy.posY - player.posY;
            int hp = enemy.hp;
            // Up or down until within 4 pixels vertically, then right or left until within 40
            // horizontally, then select to attack.
            g.press(Math.abs(dy) > 4 ? (dy > 0 ? Game.DOWN : Game.UP)
                    : Math.abs(dx) > 40 ? (dx > 0 ? Game.RIGHT : Game.LEFT) : Game.SELECT);
            if (enemy.hp < hp) {
                // A hit deals attack minus defense, or twice that on a double hit, so 30 against
                // 10 gives 20 or 40.
                assertTrue(hp - enemy.hp == hit || hp - enemy.hp == 2 * hit);
            }
            combo |= (Integer) g.get("comboStage") > 0;
        }
        assertFalse(enemy.active);
        assertTrue(combo);
        // Each type 9 kill is worth 20 experience and counts once.
        int kills = (Integer) g.get("killCount");
        assertTrue(kills >= 1);
        assertEquals(20 * kills, player.exp);
    }

    @Test
    public void meleeEnemyChasesAndHitsThePlayer() throws Exception {
        Game g = new Game();
        // Chapter step 1, stage 1, story phase 8, starting at column 2, row 15, with the opening
        // talk paged through.
        g.enter(1, 1, 8, 2, 15);
        g.skipTalk(200);
        Actor player = (Actor) g.get("player");
        Actor enemy = g.actor(12);
        for (int i = 0; i < 100 && enemy.posX - player.posX > 100; i++) {
            g.press(Game.RIGHT);
        }
        int far = enemy.posX - player.posX;
        int hp = player.hp;
        // The player stands still, so the type 12 enemy must close in to land the hit, which costs
        // its attack less the player's defense.
        for (int i = 0; i < 300 && player.hp == hp; i++) {
            g.tick();
        }
        assertTrue(enemy.posX - player.posX < far);
        assertEquals(enemy.attack - player.defense, hp - player.hp);
        assertTrue(player.animation == Actor.HURT_RIGHT || player.animation == Actor.HURT_LEFT);
    }

    @Test
    public void specialSpendsHalfTheEnergyAndHitsTheEnemiesInView() throws Exception {
        Game g = new Game();
        g.toPlay();
        Actor player = (Actor) g.get("player");
        Actor enemy = g.actor(9);
        for (int i = 0; i < 100 && enemy.posX - player.posX > 60; i++) {
            g.press(Game.RIGHT);
        }
        player.energy = 100;
        int hp = enemy.hp;
        // With 100 energy the special spends half, 50, and a second press at 50 leaves energy
        // unchanged.
        g.press('1');
        assertTrue(player.animation == Actor.SPECIAL_RIGHT || player.animation == Actor.SPECIAL_LEFT);
        assertEquals(50, player.energy);
        g.ticks(20);
        assertTrue(enemy.hp < hp);
        g.press('1');
        assertEquals(50, player.energy);
    }

    @Test
    public void dropIsPickedUpAndExperienceLevelsUp() throws Exception {
        Game g = clearedStage();
        Actor player = (Actor) g.get("player");
        java.lang.reflect.Method drop = GameCanvas.class.getDeclaredMethod("dropItem", Actor.class, int.class);
        drop.setAccessible(true);
        // The drop made by dropItem(player, 10) is collected within ten ticks, raising heal items
        // to six and showing the reward.
        drop.invoke(g.canvas, player, new Integer(10));
        g.ticks(10);
        assertEquals(6, g.get("healItems"));
        assertTrue((Boolean) g.get("rewardShown"));
        int attack = player.attack;
        // At expNext the player reaches level 2 and gains a tenth of attack, rounded down, so 55
        // becomes 60.
        player.exp = player.expNext;
        g.ticks(2);
        assertEquals(2, player.expLevel);
        assertEquals(attack + attack / 10, player.attack);
        assertTrue((Boolean) g.get("levelUpShown"));
    }

    @Test
    public void hitBoxesAreDroppedBetweenPressesSoTheStageGoesOn() throws Exception {
        // The last enemy of the stage, struck with 5 between steps towards it. Its shots are taken
        // out after each tick, so the player is seldom hurt and the stand's frame 2 is what drops
        // the hit boxes.
        Game g = new Game();
        g.toPlay();
        Actor player = (Actor) g.get("player");
        Actor enemy = g.actor(9);
        // Only this enemy survives clear(9), and its large hp keeps it alive through the 250
        // rounds.
        enemy.active = false;
        g.clear(9);
        enemy.active = true;
        enemy.hp = 1000000;
        for (int i = 0; i < 250; i++) {
            int dx = enemy.posX - player.posX, dy = enemy.posY - player.posY;
            g.press(Math.abs(dy) > 4 ? (dy > 0 ? Game.DOWN : Game.UP)
                    : Math.abs(dx) > 40 ? (dx > 0 ? Game.RIGHT : Game.LEFT) : '5');
            for (int t = 0; t < 3; t++) {
                g.tick();
                for (Actor shot; (shot = g.actor(17)) != null;) {
                    shot.active = false;
                }
            }
            // After every round the live count stays below the array's length.
            assertTrue((Integer) g.get("actorCount") < ((Actor[]) g.get("actors")).length);
        }
        // With 1 hp the next hit kills it, and killCount shows the kill counted exactly once.
        enemy.hp = 1;
        for (int i = 0; i < 100 && enemy.active; i++) {
            g.press('5');
            g.ticks(3);
        }
        assertEquals(1, g.get("killCount"));
    }
}
