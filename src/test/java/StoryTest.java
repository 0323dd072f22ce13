/*
 * Three scenarios drive a Game through ticks and key presses and read its fields by name. The
 * first walks right from stage 0 into stage 1 and pages its talk. The second kills the group 0,
 * stage 5 boss and checks the chapter counters and the saved record. The third kills the last boss
 * and waits for state 2.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The story: dialogue pages, map exits, the chapter's end and the game's end. */
public class StoryTest {
    @Test
    public void exitLeadsToTheNextStageWhoseTalkPagesWithSelect() throws Exception {
        Game g = new Game();
        g.toPlay();
        g.clear(9);
        g.canvas.keyPressed(Game.RIGHT);
        // RIGHT stays held until stage changes, capped at 200 ticks so a stuck walk fails on the
        // assertion instead of hanging.
        for (int i = 0; i < 200 && (Integer) g.get("stage") == 0; i++) {
            g.tick();
        }
        g.canvas.keyReleased(Game.RIGHT);
        assertEquals(1, g.get("stage"));
        g.until(8, 50);
        for (int i = 0; i < 200 && ((Integer) g.get("playPhase") != 10 || GameCanvas.dialogOpen); i++) {
            g.tick();
        }
        String[] lines = (String[]) g.get("dialogLines");
        // Each SELECT advances textIndex by two lines. With 5 lines the pages start at 0, 2 and 4,
        // and after the third press playPhase is 11.
        for (int page = 0; page < lines.length; page += 2) {
            assertEquals(10, g.get("playPhase"));
            assertEquals(page, g.get("textIndex"));
            g.press(Game.SELECT);
        }
        assertEquals(11, g.get("playPhase"));
    }

    @Test
    public void bossDeathEndsTheChapterWithSummaryTitleCardAndSave() throws Exception {
        Game g = new Game();
        g.enter(0, 5, 7, 2, 15);
        g.skipTalk(100);
        Game.lastHit(g.actor(5));
        boolean summary = false, titleCard = false;
        for (int i = 0; i < 400 && (Integer) g.get("playPhase") != 10; i++) {
            g.tick();
            // Both flags are sampled every tick because each is only true for part of the
            // sequence.
            summary |= (Boolean) g.get("animating");
            titleCard |= (Boolean) g.get("showTitleCard");
        }
        assertTrue(summary && titleCard);
        assertEquals(1, g.get("chapterStep"));
        assertEquals(3, g.get("chapter"));
        RecordStore store = RecordStore.openRecordStore("datafemsRs1", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // The record starts with a boolean, which is read and discarded before the int that holds
        // the chapter.
        in.readBoolean();
        assertEquals(3, in.readInt());
        store.closeRecordStore();
        g.skipTalk(300);
        assertEquals(11, g.get("playPhase"));
        assertNotNull(g.actor(0));
    }

    @Test
    public void finalSceneEndsTheGameAndReturnsToTheTitle() throws Exception {
        Game g = new Game();
        g.enter(3, 14, 0, 2, 15);
        g.skipTalk(100);
        Game.lastHit(g.actor(5));
        boolean cleared = false;
        for (int i = 0; i < 3000 && g.state() != 2; i++) {
            g.tick();
            // Sampled per tick because gameCleared is false again once state reaches 2, as the
            // last assertion checks.
            cleared |= (Boolean) g.get("gameCleared");
            if ((Integer) g.get("playPhase") == 10 && !GameCanvas.dialogOpen) {
                g.press(Game.SELECT);
            }
        }
        assertTrue(cleared);
        assertEquals(2, g.state());
        assertFalse((Boolean) g.get("gameCleared"));
    }
}
