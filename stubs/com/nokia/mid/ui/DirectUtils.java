/*
 * Stands in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics does
 * the work over MIDP 2.0: pixels become an Image.createRGBImage drawn with drawRegion (so the clip
 * and translation hold), manipulations become Sprite transforms, and getPixels reads the Image
 * behind the Graphics through the emulator's DisplayGraphics (the screen or a mutable Image).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DisplayGraphics;

public class DirectUtils {

    /** Sprite transforms indexed by horizontal flip (bit 0) and vertical flip (bit 1). */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x,
                        y, anchor);
            }

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col];
                        argb[row * width + col] = (transparency ? (p >> 12 & 15) * 0x11000000 : 0xff000000)
                                | (p >> 8 & 15) * 0x110000 | (p >> 4 & 15) * 0x1100 | (p & 15) * 0x11;
                    }
                }
                g.drawRegion(Image.createRGBImage(argb, width, height, true), 0, 0, width, height,
                        transform(manipulation), x, y, Graphics.TOP | Graphics.LEFT);
            }

            public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width,
                    int height, int format) {
                int[] argb = new int[width * height];
                ((DisplayGraphics) g).getImage().getRGB(argb, 0, width, x + g.getTranslateX(),
                        y + g.getTranslateY(), width, height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = argb[row * width + col];
                        pixels[offset + row * scanlength + col] = (short) (p >>> 28 << 12
                                | (p >> 20 & 15) << 8 | (p >> 12 & 15) << 4 | (p >> 4 & 15));
                    }
                }
            }
        };
    }

    /** Turns a manipulation (flips, and a turn of 180 which is both flips) into a Sprite transform. */
    private static int transform(int manipulation) {
        int flips = ((manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0 ? 1 : 0)
                | ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0 ? 2 : 0);
        return TRANSFORMS[(manipulation & 0xfff) == DirectGraphics.ROTATE_180 ? flips ^ 3 : flips];
    }
}
