/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it hands out a
 * DirectGraphics that draws through MIDP's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Only getDirectGraphics exists here, while Nokia's DirectUtils also offers createImage methods.
 */
public final class DirectUtils {
    private static final int[] PLAIN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // A vertical flip is a horizontal flip followed by a half turn. MIDP turns
                // clockwise, so a counter-clockwise angle a becomes 360 - a.
                boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
                boolean mirror = ((manipulation & FLIP_HORIZONTAL) != 0) != flipV;
                int clockwise = (720 - (manipulation & 0x1FF) - (flipV ? 180 : 0)) % 360;
                int transform = (mirror ? MIRRORED : PLAIN)[clockwise / 90];
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
