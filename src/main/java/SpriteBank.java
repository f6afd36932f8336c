/*
 * One bank of sprites from o.bin: frames of palette-indexed pixels, each with its feet point, and
 * the animations over them. Kit banks (the players and keepers) are drawn with the kit palette
 * that buildKitSprite made for the variant; the other banks with their own palette.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteBank {

    public static SpriteBank[] banks;

    // Kit palette indices: 0 clear, 1 shirt, 2 shorts, 3 socks, 4 skin, 5 hair, 6 boots, 7 stripes.
    // One palette per variant: 0 and 1 the team kits, 2 keeper, 3 and 4 scene kits, 6.. players.
    static short[][] kits = new short[44][];
    static short[] kitBase;

    // The colour codes of the team records and of the players' skin (12-15) and hair (15-18),
    // ARGB 4444; 19 keeps the base colour.
    static final short[] colours = {
            (short) 0xffff, (short) 0xf222, (short) 0xfe22, (short) 0xf811, (short) 0xff82, (short) 0xfee2,
            (short) 0xf2b3, (short) 0xf161, (short) 0xf8cf, (short) 0xf33e, (short) 0xf117, (short) 0xf838,
            (short) 0xffdb, (short) 0xfeb8, (short) 0xfc96, (short) 0xf742, (short) 0xf111, (short) 0xfec5,
            (short) 0xfc52, (short) 0xf000
    };

    private static short[] pixels = new short[64];

    // the bank's place in banks, recorded with each sprite drawn in a match
    public int index;
    boolean kit;
    short[] palette;
    int[] frameW;
    int[] frameH;
    int[] frameX;
    int[] frameY;
    byte[][] frameData;
    // by animation id: loop flag, then frame and ticks per step
    short[][] anims = new short[256][];

    public void load(DataInputStream in) throws Exception {
        kit = in.readUnsignedByte() == 1;
        palette = new short[in.readUnsignedByte()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = in.readShort();
        }
        int n = in.readUnsignedShort();
        frameW = new int[n];
        frameH = new int[n];
        frameX = new int[n];
        frameY = new int[n];
        frameData = new byte[n][];
        for (int i = 0; i < n; i++) {
            frameW[i] = in.readUnsignedByte();
            frameH[i] = in.readUnsignedByte();
            frameX[i] = in.readUnsignedByte();
            frameY[i] = in.readUnsignedByte();
            in.readFully(frameData[i] = new byte[frameW[i] * frameH[i]]);
            if (frameData[i].length > pixels.length) {
                pixels = new short[frameData[i].length];
            }
        }
        n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            short[] a = anims[in.readUnsignedByte()] = new short[1 + 2 * in.readUnsignedByte()];
            a[0] = (short) in.readUnsignedByte();
            for (int j = 1; j < a.length; j++) {
                a[j] = (short) in.readUnsignedByte();
            }
        }
        // a kit bank brings the predefined variants; every other variant starts as the base
        if (kit) {
            kitBase = palette;
            n = in.readUnsignedByte();
            for (int v = 0; v < 44; v++) {
                kits[v] = new short[palette.length];
                for (int i = 0; i < palette.length; i++) {
                    kits[v][i] = v < n ? in.readShort() : palette[i];
                }
            }
        }
    }

    // The DirectGraphics manipulation for the flips; both flips are a half turn.
    public static int transform(boolean flipX, boolean flipY) {
        if (flipX) {
            return flipY ? DirectGraphics.ROTATE_180 : DirectGraphics.FLIP_HORIZONTAL;
        }
        return flipY ? DirectGraphics.FLIP_VERTICAL : 0;
    }

    // Draws a frame with its feet point at x, y, inside the caller's clip.
    public void drawFrame(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame, int variant) {
        int w = frameW[frame];
        int h = frameH[frame];
        short[] pal = kit ? kits[variant] : palette;
        byte[] data = frameData[frame];
        for (int i = w * h - 1; i >= 0; i--) {
            pixels[i] = pal[data[i]];
        }
        // the feet point flips with the frame
        x -= flipH ? w - 1 - frameX[frame] : frameX[frame];
        y -= flipV ? h - 1 - frameY[frame] : frameY[frame];
        DirectUtils.getDirectGraphics(g).drawPixels(pixels, true, 0, w, x, y, w, h, transform(flipH, flipV),
                DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    // Makes kit variant v from the base: team colour codes c1-c3 for shirt, shorts and socks,
    // skin and hair. Kind 19 is a plain kit, 6 the keeper's; -1 and -2 are the special
    // team's striped home and away kits, -3 a grey figure for empty records.
    public static void buildKitSprite(int v, int kind, int c1, int c2, int c3, int skin, int hair) {
        short[] p = kits[v];
        System.arraycopy(kitBase, 0, p, 0, p.length);
        if (kind == -3) {
            for (int i = 1; i < 8; i++) {
                p[i] = (short) 0xf888;
            }
            return;
        }
        p[1] = colours[c1];
        p[2] = colours[c2];
        p[3] = colours[c3];
        p[7] = kind < 0 ? colours[c2] : p[1];
        if (skin != 19) {
            p[4] = colours[skin];
        }
        if (hair != 19) {
            p[5] = colours[hair];
        }
    }
}
