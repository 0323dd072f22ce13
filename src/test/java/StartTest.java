import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start: without the bundled /_bb payload the splash wrapper's check refuses the MIDlet. */
public class StartTest {
    @Test
    public void wrapperRefusesTheMIDletWithoutItsPayload() throws Exception {
        Game.headless("TheMIDlet");
        Thread.sleep(3000);
        assertEquals(0, Game.field(GameCanvas.class, "enabled").get(null));
        assertNull(GameCanvas.openResource(GameCanvas.class, "/l0.png"));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TheMIDlet);
    }
}
