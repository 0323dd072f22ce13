/*
 * From the title menu, one left wraps the cursor from the first entry to the last, exit, and
 * selecting it removes the MIDlet's MicroEmulator context within that press.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's exit entry ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEntryDestroysTheMIDlet() throws Exception {
        Game g = new Game();
        g.toMenu();
        g.press(Game.LEFT);
        assertNotNull(MIDletBridge.getMIDletContext(Game.midlet));
        g.press(Game.SELECT);
        assertNull(MIDletBridge.getMIDletContext(Game.midlet));
    }
}
