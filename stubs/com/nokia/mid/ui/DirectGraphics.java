/*
 * Stand-in for Nokia UI's com.nokia.mid.ui.DirectGraphics, which no registry serves. Only the
 * drawImage call the game makes is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    /**
     * Draws img with its top-left corner at (x, y) after the manipulation: a counter-clockwise
     * rotation of 0, 90, 180 or 270 degrees, then FLIP_HORIZONTAL when that flag is added.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
