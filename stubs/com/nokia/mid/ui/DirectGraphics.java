/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawing an image
 * flipped and rotated. Rotations are counter-clockwise and flips are applied before them.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only drawImage is declared here, while Nokia's DirectGraphics also declares pixel, polygon and
 * triangle drawing methods.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
