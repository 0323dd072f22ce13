/*
 * Stand-in for Nokia UI's com.nokia.mid.ui.DirectUtils, which no registry serves. It hands out a
 * DirectGraphics that draws through the MIDP 2 Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int degrees = manipulation & (FLIP_HORIZONTAL - 1);
                boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
                int transform;
                // Counter-clockwise rotations are the MIDP clockwise ones the other way round;
                // rotating and then mirroring is MIDP's mirror-then-rotate by the same angle.
                switch (degrees) {
                    case 90:
                        transform = flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
                        break;
                    case 180:
                        transform = flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                        break;
                    case 270:
                        transform = flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
                        break;
                    default:
                        transform = flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                        break;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
