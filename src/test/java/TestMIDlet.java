/**
 * Test stand-in for the device's start: the MIDlet without its startApp, so that a test can
 * begin behind the splash wrapper's payload check (see Game.start).
 */
public class TestMIDlet extends TheMIDlet {
    protected void startApp() {
    }
}
