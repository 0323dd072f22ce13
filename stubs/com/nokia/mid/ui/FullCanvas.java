/*
 * Stand-in for Nokia UI's com.nokia.mid.ui.FullCanvas, which no registry serves: a Canvas that
 * takes the whole display. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
