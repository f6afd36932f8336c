/*
 * Stands in for the Nokia UI API's DirectGraphics, which no registry serves: only the members the
 * game uses. DirectUtils.getDirectGraphics gives the working version over MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_180 = 180;
    /** 16-bit pixels: alpha, red, green and blue, 4 bits each. */
    int TYPE_USHORT_4444_ARGB = 4444;

    /** Draws the whole image flipped or turned by manipulation, anchored at x, y. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Draws width x height ARGB 4444 pixels at x, y; alpha is used only when transparency is set. */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    /** Reads width x height pixels at x, y of what this Graphics draws on, as ARGB 4444. */
    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format);
}
