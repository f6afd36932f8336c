/*
 * Full-screen canvas holding shared static state for drawing, bitmap-font text, key input, a
 * replay recorder and small integer math helpers. Text is measured through charToFontIndex and
 * measureText, aligned, then drawn glyph by glyph by shifting a tall glyph strip so only the
 * wanted cell falls inside the clip. Key events set bits in a held mask, and updateKeyEdges must
 * run once per tick so the isKey queries see fresh press and release edges. Recording needs the
 * call order beginCommandRecord, recordSprite per sprite, then commitCommands, which appends one
 * chunk to a 2580-short ring buffer. drawRecordedFrame plays those chunks back one per call.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    public static int status;
    public static long clock = 0L;
    public static int gameState = 1;
    public static boolean clearScreen = true;
    private static Graphics graphics;
    public static DirectGraphics directGraphics = null;
    public static boolean paused;
    public static String[] strings;
    private static short[] boardData;
    private static int[] frameBufferArray;
    /**
     * Pixel strips for font set 0, drawn through DirectGraphics; the index is fontSet plus the
     * cursor argument of drawText.
     */
    public static short[][] frameData = new short[2][];
    /**
     * Per strip, element 0 is passed to drawPixels as both scan length and width, and element 1 as
     * height.
     */
    public static final int[][] ranges = {{15, 336}, {15, 336}};
    public static int lastKey3;
    public static int menuId = 101;
    private static Image imageBack;
    private static Image backgroundImage;
    private static Image barImage;
    private static Image cloudImage;
    private static Image altDigitImages;
    private static Image iconImage;
    private static Image buttonImage2;
    private static Image[] images = new Image[3];
    static Graphics tempGraphics;

    private static int[] answer = new int[2];
    public static String[] playerNames = new String[2];

    protected static int originX;
    protected static int originY;

    /**
     * Per font set: the glyph cell height, which is also the strip offset from one glyph to the
     * next.
     */
    static final byte[] fontCharHeights = new byte[]{12, 5};
    /**
     * Per font set: the extra pixels added after each mapped glyph.
     */
    static final byte[] fontCharGaps = new byte[]{0, 1};
    /**
     * Per font set: the advance used for characters with no glyph, such as spaces.
     */
    static final byte[] fontSpaceWidths = new byte[]{6, 3};

    // recorded draw commands, kept as a ring buffer
    private static short[] ringBuffer = new short[2580];
    /**
     * Start of the oldest committed chunk in ringBuffer; commitCommands moves it forward to free
     * room.
     */
    public static int buttonA;
    /**
     * Position where the next chunk is written.
     */
    public static int buttonB;
    /**
     * Replay cursor that drawRecordedFrame advances until it reaches buttonB.
     */
    public static int buttonC;
    /**
     * Set after the first commit, so that buttonA equal to buttonB counts as a full buffer rather
     * than an empty one.
     */
    public static boolean dirtyFlag;
    /**
     * Chunk being built or replayed: slot 0 holds the length, slots 1 and 2 the origin, then 4
     * shorts per sprite, so 3 + 32 * 4 = 131 leaves room for at most 32 sprites.
     */
    private static short[] chunk = new short[131];
    /**
     * While recording, the next free slot in chunk; during replay, the length of the chunk just
     * read.
     */
    private static int bufferLength;

    /**
     * Clock value of the last press of each key, indexed by the key's bit position.
     */
    private static long[] keyTimes = new long[14];
    /**
     * Clock ticks between the last two presses of each key; isKeyTapped reads it.
     */
    private static long[] keyIntervals = new long[14];
    /**
     * Bitmask of keys currently held, set in keyPressed and cleared in keyReleased.
     */
    private static int idleTicks = 0;
    private static int keysPressedNow = 0;
    private static int keysReleasedNow = 0;
    private static int keysPrevious = 0;

    public static int mode;
    public static int sliderPosition = 0;
    public static boolean sliderForward = true;
    public static boolean sliderVisible = false;
    private static Random random = new Random();

    public static int statTotalIndex = 7;
    public static int modeEight = 8;
    public static int modeNine = 9;
    static String[] labels = new String[2];
    public static String[][] entryNames = new String[2][11];
    public static int difficulty2 = 0;
    private static byte[] choices = new byte[32];
    private static int gameKind = 0;

    /**
     * Skipped in modes 5 and 2; otherwise it builds a new 13x20 image on each call and draws two
     * digits stacked 10 px apart. With gameKind 0 the answer values are drawn directly; otherwise
     * they index into choices.
     */
    private static void drawPlayerIcons() {
        if (mode == 5 || mode == 2) {
            return;
        }

        altDigitImages = Image.createImage(13, 20);
        tempGraphics = altDigitImages.getGraphics();
        if (gameKind == 0) {
            drawDigit(tempGraphics, answer[0], 0, 0);
            drawDigit(tempGraphics, answer[1], 0, 10);
        } else {
            drawDigit(tempGraphics, choices[answer[0]], 0, 0);
            drawDigit(tempGraphics, choices[answer[1]], 0, 10);
        }
    }

    /**
     * Draws two copies of the current frame of animation 14 + dir, mirrored against each other.
     * For dir 1 they sit offset px left and right, with the left copy flipped horizontally. For
     * any other dir they sit above and below, with the lower copy flipped vertically.
     */
    private static void drawDirectionButtons(int x, int y, int offset, int dir) {
        y += 5;
        Actor.instance.setAnimation(14 + dir, false);
        Actor.instance.update();

        if (dir == 1) {
            Actor.instance.sprite.draw(graphics, x - offset, y, true, false, Actor.instance.frame, 0);
            Actor.instance.sprite.draw(graphics, x + offset, y, false, false, Actor.instance.frame, 0);
        } else {
            Actor.instance.sprite.draw(graphics, x, y - offset, false, false, Actor.instance.frame, 0);
            Actor.instance.sprite.draw(graphics, x, y + offset, false, true, Actor.instance.frame, 0);
        }
    }

    /**
     * The bar has a 40x5 outline and a 38 px interior split between an orange filled part and a
     * blue remainder. For example, fraction 1 and total 4 give fill 38 / 4 = 9, so 9 px are orange
     * and 29 are blue. total must be non-zero, and fraction should stay within 0..total.
     */
    private static void drawProgressBar(int fraction, int total, int x, int y) {
        graphics.setClip(x, y, 208, 208);
        graphics.setColor(0xfffade);
        graphics.drawRect(x, y, 39, 4);

        int fill = (fraction * 38) / total;
        graphics.setColor(0xfe9900);
        graphics.fillRect(x + 1, y + 1, fill, 3);
        graphics.setColor(0x393979);
        graphics.fillRect(x + 1 + fill, y + 1, 38 - fill, 3);
    }

    /**
     * Animated panel driven by Board.frameCount. The black top and bottom bars are always drawn,
     * and a non-zero section adds its digit and label. Nothing else is drawn before frame 10 or
     * after frame 140. Section 0 shows two sliding labels. Other sections show the team's line-up,
     * highlighting one player per 12-frame slot.
     */
    private static void drawMenuPanel(int section) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 208, 29);

        graphics.setColor(0x000000);
        graphics.fillRect(0, 193, 208, 15);
        drawText(graphics, strings[128], 198, 196, 1, 2, 0);

        if (section != 0) {
            drawAltDigit(section - 1, 11, 8);
            drawText(graphics, labels[section - 1], 31, 11, 1, 0, 0);
        }

        if (Board.frameCount < 10 || Board.frameCount > 140) {
            return;
        }

        if (section == 0) {
            // Section 0 draws its divider and labels only between frames 45 and 105.
            if (Board.frameCount < 45 || Board.frameCount > 105) {
                return;
            }
            drawDivider(117, 53);

            // labels slide in during the first frames
            if (Board.frameCount < 55) {
                // At frame 46 label 0 is at x 170 and label 1 at x 6; each moves 20 px per frame
                // until frame 55 snaps them to 10 and 198.
                drawText(graphics, labels[0], 190 - (Board.frameCount - 45) * 20, 122, 0, 0, 1);
                drawText(graphics, labels[1], -14 + (Board.frameCount - 45) * 20, 154, 0, 2, 1);
            } else {
                drawText(graphics, labels[0], 10, 122, 0, 0, 1);
                drawText(graphics, labels[1], 198, 154, 0, 2, 1);
                graphics.setClip(88, 137, 36, 15);
                graphics.drawImage(buttonImage2, 88, 137, 0);
            }
            return;
        }

        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7f7f7f);
        graphics.fillRect(24, 41, 160, 118);

        graphics.setColor(0x000000);
        graphics.fillRect(24, 159, 160, 12);

        drawText(graphics, new StringBuffer().append(strings[110]).append(" ").append(playerNames[section - 1]).toString(), 104, 162, 1, 1, 0);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x3f3f3f);

        int aboveDifficulty = 0;
        graphics.drawRect(94, 149, 20, 10);
        graphics.drawRect(74, 134, 60, 25);
        graphics.drawArc(84, 21, 40, 40, 180, 180);    //semicircle
        drawOutline(24, 41, 160, 130);
        drawCursor(104, 149, Board.frameCount < 26);

        // The rank 0 entry's name is shown only during frames 13 to 19.
        if (Board.frameCount < 20 && Board.frameCount > 12) {
            drawText(graphics, entryNames[section - 1][0], 104, 142, 1, 1, 0);
        }

        // Ranks 1 to 10 each get a 12-frame slot starting at frame 22: (frameCount - 10) / 12 ==
        // rank. Rank 1 is therefore highlighted during frames 22 to 33.
        for (int rank = 1; rank < 11; ++rank) {
            Player2 p = Board.teams[section - 1].players[rank];
            int score;

            // The row used for plotting depends on role: role 3 uses attackRow minus 6, role 2
            // uses midfieldRow, and any other role uses baseRow.
            if (p.role == 3) {
                score = p.attackRow - 6;
            } else {
                if (p.role == 2) {
                    score = p.midfieldRow;
                } else {
                    score = p.baseRow;
                }
            }

            // map the player's tile position onto the panel
            int h = (score << 5) * 118 / 1056;
            // Example: score 6 gives h = 192 * 118 / 1056 = 21, and y = 118 - (21 + 74) + 41 = 64.
            // baseColumn 10 gives x0 = 320 * 160 / 672 = 76, and x = 179.
            int x0 = (p.baseColumn << 5) * 160 / (21 * 32);
            int x = x0 - 1 + 80 + 24;
            int boxTop = 41;
            int y = 118 - (h + 15 + 59) + boxTop;

            drawCursor(x, y, (Board.frameCount - 10) / 12 == rank && Board.frameCount % 10 < 6);

            // The name appears only in the last 7 frames of the player's slot, when the remainder
            // is above 4.
            if ((Board.frameCount - 10) / 12 == rank && (Board.frameCount - 10) % 12 > 4) {
                int halfWidth = (measureText(entryNames[section - 1][rank], 1) >> 1) + 6;
                int alignment = 1;

                // Keeps the name inside the panel's edges at 24 and 184 by switching to left
                // alignment at x 28 or right alignment at x 180.
                if (x - halfWidth < 24) {
                    x = 28;
                    alignment = 0;
                } else if (x + halfWidth > 184) {
                    x = 180;
                    alignment = 2;
                }

                drawText(graphics, entryNames[section - 1][rank], x, y - 7, 1, alignment, 0);
            }
        }
    }

    /**
     * Shows a 5x5 cell of barImage by offsetting the whole image so the wanted cell lands in the
     * clip. When blinking, it overlays the neighbouring cell 5 px to the right on even frames.
     */
    private static void drawCursor(int x, int y, boolean blink) {
        graphics.setClip(x - 2, y, 5, 5);
        graphics.drawImage(barImage, x - 67, y - 30, 0);

        if (blink & Board.frameCount % 2 == 0) {
            graphics.setClip(x - 2, y, 5, 5);
            graphics.drawImage(barImage, x - 62, y - 30, 0);
        }
    }

    /**
     * Maps only upper-case letters (0 to 25) and digits (26 to 35); drawText upper-cases its text
     * first. '.' and '-' get indices that depend on the font set. -1 tells the caller to look in
     * the punctuation string or treat the character as a space.
     */
    private static int charToFontIndex(char ch, int fontSet) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 65;
        }
        if (ch >= '0' && ch <= '9') {
            return 26 + ch - 48;
        }
        if (ch == '.') {
            if (fontSet == 0) {
                return 26;
            } else {
                return 37;
            }
        }
        if (ch == '-') {
            if (fontSet == 0) {
                return 27;
            } else {
                return 38;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sums advances exactly as drawText moves x. A mapped glyph adds its formationTable width plus
     * the font's gap. Punctuation adds its table width plus 1, read at offset 36 past the letters
     * and digits. Any other character adds the space width.
     */
    private static int measureText(String text, int fontSet) {
        int len = text.length();
        int width = 0;
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int idx = charToFontIndex(ch, fontSet);
            if (idx == -1) {
                int special_char = ":.-',%#?\u00bf/*".indexOf(ch);
                if (special_char == -1) {
                    width += fontSpaceWidths[fontSet];
                } else {
                    width += formationTable[fontSet][36 + special_char] + 1;
                }
            } else {
                width += formationTable[fontSet][idx] + fontCharGaps[fontSet];
            }
        }
        return width;
    }

    /**
     * Draw text with font set
     */
    private static int drawText(Graphics g, String text, int x, int y, int fontSet, int align, int cursor) {
        if (text == null) {
            return 0;
        }
        text = text.toUpperCase();
        int textWidth = measureText(text, fontSet);

        if (align == 1) {
            x -= textWidth >> 1;
        } else if (align == 2) {
            x -= textWidth;
        }
        g.setClip(x, y, textWidth + 20, fontCharHeights[fontSet]);
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int idx = charToFontIndex(ch, fontSet);
            if (idx == -1) {
                int special_char = ":.-',%#?\u00bf/*".indexOf(ch);
                if (special_char == -1) {
                    x += fontSpaceWidths[fontSet];
                } else {
                    if (fontSet == 0) {
                        // Font set 0 is drawn from raw pixel data through DirectGraphics; the
                        // other sets use images.
                        directGraphics.drawPixels(
                                frameData[fontSet + cursor], true, 0,
                                ranges[fontSet + cursor][0],
                                x, y - (36 + special_char) * 5,
                                ranges[fontSet + cursor][0],
                                ranges[fontSet + cursor][1],
                                0, 0x115c);
                    } else {
                        g.drawImage(images[fontSet + cursor],
                                x, y - (36 + special_char) * 5,
                                20);
                    }
                    x += formationTable[fontSet][36 + special_char] + 1;
                }
            } else {
                if (fontSet == 0) {
                    directGraphics.drawPixels(
                            frameData[fontSet + cursor], true, 0,
                            ranges[fontSet + cursor][0],
                            x, y - idx * fontCharHeights[fontSet],
                            ranges[fontSet + cursor][0],
                            ranges[fontSet + cursor][1],
                            0, 0x115c);
                } else {
                    g.drawImage(images[fontSet + cursor], x,
                            y - idx * fontCharHeights[fontSet], 20);
                }
                x += formationTable[fontSet][idx] + fontCharGaps[fontSet];
            }
        }
        return textWidth;
    }

    /**
     * draw number
     */
    private static int drawNumber(Graphics g, String text, int x, int y, int align) {
        if (text == null) {
            return 0;
        }
        int width = text.length() * 10;
        if (align == 1) {
            x -= width >> 1;
        } else {
            if (align == 2) {
                x -= width;
            }
        }
        g.setClip(x, y, 208, 12);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch <= '9' && ch >= '0') {
                g.drawImage(iconImage, x, y - (ch - 48) * 12, 20);
                x += 12;
            }
        }
        return width;
    }

    /**
     * Board.stage must be at least 1, since it picks string 199 + stage - 1.
     */
    private static void drawScreenTitle() {
        drawFooter(strings[128]);
        drawText(graphics, strings[169], 104, 12, 1, 1, 0);
        drawDivider(163, 25);
        drawWrappedText(strings[199 + Board.stage - 1], 104, 168, 10, 1, 1);
    }

    /**
     * Draws the same black top and bottom bars as drawMenuPanel, with optional right-aligned text
     * ending at x 200.
     */
    private static void drawFooter(String text) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 208, 29);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 193, 208, 15);
        if (text != null) {
            drawText(graphics, text, 200, 196, 1, 2, 0);
        }
    }

    /**
     * Recording happens only in gameState 4 and only when playMode is 0, Board.state is 9, or
     * playMode is 1 within the first 14 frames of state 0. All three recording methods use the
     * same guard, so a chunk is started, filled and committed under the same conditions. Slot 0 is
     * left for the length written at commit.
     */
    public static final void beginCommandRecord() {
        if (gameState != 4) {
            return;
        }
        if (!(Board.playMode == 0 || Board.state == 9
                || Board.playMode == 1 && Board.state == 0 && Board.frameCount <= 14)) {
            return;
        }
        bufferLength = 3;
        chunk[1] = (short) originX;
        chunk[2] = (short) originY;
    }

    /**
     * Each sprite is packed into 4 shorts. The high byte holds the id and the low byte animStep,
     * so animStep must fit in 0 to 255. x and y are shifted left with the flip flag in bit 0. The
     * frame goes in the last short.
     */
    public static final void recordSprite(int spriteId, int x, int y,
            boolean hFlip, boolean vFlip, int frame, int animStep) {
        if (gameState != 4) {
            return;
        }
        if (!(Board.playMode == 0 || Board.state == 9
                || Board.playMode == 1 && Board.state == 0 && Board.frameCount <= 14)) {
            return;
        }
        chunk[bufferLength++] = (short) ((spriteId << 8) + animStep);
        chunk[bufferLength++] = (short) ((x << 1) + (hFlip ? 1 : 0));
        chunk[bufferLength++] = (short) ((y << 1) + (vFlip ? 1 : 0));
        chunk[bufferLength++] = (short) frame;
    }

    /**
     * Appends the finished chunk, wrapping at 2580. Example: buttonA 100, buttonB 2500 and 131
     * shorts give free space 2580 - 2500 + 100 = 180, so nothing is dropped. 80 shorts then go at
     * the end, 51 at the start, and buttonB becomes 51.
     */
    public static final void commitCommands() {
        if (gameState != 4) {
            return;
        }
        if (!(Board.playMode == 0 || Board.state == 9
                || Board.playMode == 1 && Board.state == 0 && Board.frameCount <= 14)) {
            return;
        }
        // drop the oldest chunks until the new one fits
        int freeSpace = (buttonA >= buttonB && dirtyFlag) ? buttonA - buttonB : 2580 - buttonB + buttonA;
        // Drops whole old chunks by reading each one's length from its slot 0 until the new chunk
        // fits.
        while (freeSpace < bufferLength) {
            freeSpace += ringBuffer[buttonA];
            buttonA += ringBuffer[buttonA];
            if (buttonA >= 2580) {
                buttonA -= 2580;
            }
        }
        chunk[0] = (short) bufferLength;
        // A chunk ending exactly at 2580 takes the split path with an empty second copy, which
        // leaves buttonB at 0.
        if (buttonB + bufferLength < 2580) {
            System.arraycopy(chunk, 0, ringBuffer, buttonB, bufferLength);
            buttonB += bufferLength;
        } else {
            int seg = 2580 - buttonB;
            System.arraycopy(chunk, 0, ringBuffer, buttonB, seg);
            System.arraycopy(chunk, seg, ringBuffer, 0, bufferLength - seg);
            buttonB = bufferLength - seg;
        }
        dirtyFlag = true;
    }

    /**
     * Replays one recorded frame; returns true when nothing is left to replay.
     */
    public static final boolean drawRecordedFrame() {
        // Busy-waits 80 ms to pace playback, clears the screen and copies one chunk out, joining
        // it across the wrap. It advances buttonC, redraws tiles at the stored origin, then
        // decodes each 4-short sprite record. Returns true once buttonC has caught up with
        // buttonB.
        if (buttonC == buttonB) {
            return true;
        }
        long waitUntil = System.currentTimeMillis() + 80L;
        while (System.currentTimeMillis() < waitUntil) {
        }
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 208, 208);
        bufferLength = ringBuffer[buttonC];
        if (buttonC + bufferLength < 2580) {
            System.arraycopy(ringBuffer, buttonC, chunk, 0, bufferLength);
        } else {
            int seg = 2580 - buttonC;
            System.arraycopy(ringBuffer, buttonC, chunk, 0, seg);
            System.arraycopy(ringBuffer, 0, chunk, seg, bufferLength - seg);
        }
        buttonC += bufferLength;
        if (buttonC >= 2580) {
            buttonC -= 2580;
        }
        drawTiles(chunk[1], chunk[2]);
        for (int i = 3; i < bufferLength; i += 4) {
            int spriteId = chunk[i] >> 8;
            int animStep = chunk[i] & 0xFF;
            // Arithmetic shifts drop the flip bit and keep negative coordinates negative.
            int x = chunk[i + 1] >> 1;
            int y = chunk[i + 2] >> 1;
            boolean hFlip = (chunk[i + 1] & 0x01) == 1;
            boolean vFlip = (chunk[i + 2] & 0x01) == 1;
            short frame = chunk[i + 3];
            SpriteBank.sprites[spriteId].draw(graphics, x, y, hFlip, vFlip, frame, animStep);
        }
        return false;
    }

    /**
     * Must run once per tick. Example: previous 0x01 and now 0x11 give pressed 0x10 and released
     * 0; skipping a tick loses edges, and running twice clears them.
     */
    private static void updateKeyEdges() {
        keysPressedNow = ~keysPrevious & idleTicks;
        keysReleasedNow = keysPrevious & ~idleTicks;
        keysPrevious = idleTicks;
    }

    protected final void keyPressed(int keyCode) {
        int keyMask = keyCodeToMask(keyCode);
        idleTicks |= keyMask;
        // The early return also keeps the bit 14 and 15 masks of this state from indexing the
        // 14-entry timing arrays.
        if (gameState == 2 && lastKey3 == 117) {
            return;
        }
        int keyIndex = floorLog2(keyMask);
        // Stores the clock ticks since this key's previous press, which isKeyTapped reads.
        keyIntervals[keyIndex] = clock - keyTimes[keyIndex];
        keyTimes[keyIndex] = clock;
    }

    protected final void keyReleased(int keyCode) {
        int keyMask = keyCodeToMask(keyCode);
        idleTicks &= ~keyMask;
    }

    public static final boolean isKeyHeld(int mask) {
        return (idleTicks & mask) != 0 ? true : false;
    }

    /**
     * In gameState 2, a matching press that includes bit 8, 12 or 13 also plays song 10. This is
     * skipped when lastKey3 is 117 and bit 8 is the only new press.
     */
    public static final boolean isKeyPressed(int mask) {
        if (gameState == 2 && !(lastKey3 == 117 && keysPressedNow == 0x100)) {
            if ((keysPressedNow & mask) != 0 && (keysPressedNow & 0x3100) != 0) {
                playSong(10);
            }
        }
        return (keysPressedNow & mask) != 0 ? true : false;
    }

    public static final boolean isKeyReleased(int mask) {
        return (keysReleasedNow & mask) != 0 ? true : false;
    }

    /**
     * The mask should be a single bit, since only its highest bit's timing is read. Example: two
     * presses 3 ticks apart count as a tap, and 5 or more do not.
     */
    public static final boolean isKeyTapped(int mask) {
        if (!isKeyPressed(mask)) {
            return false;
        }
        int keyIndex = floorLog2(mask);
        return keyIntervals[keyIndex] < 5L ? true : false;
    }

    public static final boolean isAnyKeyPressed() {
        // Covers bits 0 to 11 only, so bits 12 and 13 and the alternate bits 14 and 15 are
        // ignored.
        return isKeyPressed(0xFFF);
    }

    /**
     * Arrow codes and number keys share bits. In gameState 2 with lastKey3 117, keys 4 and 6 get
     * bits 14 and 15, and -5 gets bit 13, the same bit as -7. Unlisted codes give 0.
     */
    private static int keyCodeToMask(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
            case -1:
                return 1 << 0;

            case KEY_NUM8:
            case -2:
                return 1 << 4;

            case -3:
                return 1 << 6;

            case KEY_NUM4:
                if (gameState == 2 && lastKey3 == 117) {
                    return 16384;
                } else {
                    return 1 << 6;
                }

            case -4:
                return 1 << 2;

            case KEY_NUM6:
                if (gameState == 2 && lastKey3 == 117) {
                    return 32768;
                } else {
                    return 1 << 2;
                }

            case -5:
                if (gameState == 2 && lastKey3 == 117) {
                    return 8192;
                } else {
                    return 1 << 8;
                }

            case KEY_NUM5:
                return 1 << 8;

            case KEY_NUM3:
                return 1 << 1;

            case KEY_NUM9:
                return 1 << 3;

            case KEY_NUM7:
                return 1 << 5;

            case KEY_NUM1:
                return 1 << 7;

            case KEY_NUM0:
                return 1 << 10;

            case -7:
                return 1 << 13;

            case -6:
                return 1 << 12;

            case KEY_POUND:
                return 1 << 9;

            case KEY_STAR:
                return 1 << 11;

            default:
                return 0;
        }
    }

    private static void drawSlider() {
        // The bar is shown only while a player is aiming with a non-empty range, no tackle
        // animation is running, and shooting is allowed.
        sliderVisible = ((Board.playMode == 0) || Board.shotEnabled)
                && ((Player2.tackler == null) || (Player2.tackler.animation.frame == 0))
                && (Player2.active != null) && Player2.active.isAiming()
                && (Player2.rangeMin != Player2.rangeMax);
        if (!sliderVisible) {
            return;
        }
        int fillWidth = 0;

        // Example: rangeMin -20000 and rangeMax 20000 give fullWidth 875520 / 40000 = 21 and
        // fillStart 114 + 10272 * 45 / 40000 = 125, so the orange span covers x 125 to 146.
        int fullWidth = 875520 / (Player2.rangeMax - Player2.rangeMin);
        short left = 114;
        int fillStart = left + ((-9728 - Player2.rangeMin) * 45) / (Player2.rangeMax - Player2.rangeMin);
        fillWidth = ((fillStart + fullWidth) > 159) ? (159 - fillStart) : fullWidth;

        // Trims the span where it would start left of the bar.
        if (fillStart < left) {
            fillWidth = ((fillWidth + fillStart) - (left));
            fillStart = left;
        }
        graphics.setClip(113, 194, 60, 7);

        graphics.setColor(0x000000);
        graphics.fillRect(114, 195, 45, 5);
        graphics.setColor(0xffffff);
        graphics.drawRect(113, 194, 46, 6);
        graphics.setClip(160, 194, 13, 6);
        graphics.drawImage(barImage, 114, 194 - 29, 0);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xffa64a);
        graphics.fillRect(fillStart, 194 + 1, fillWidth, 5);

        // the marker bounces between both ends of the bar
        if (((Player2.phase != 3) && ((Player2.active == null) || (Player2.active.action != 4)))
                || (Board.playMode != 0) && (Board.state != 8)) {
            // Moves by the active player's sliderSpeed and reverses at 159 and 114.
            sliderPosition += sliderForward ? Player2.active.sliderSpeed : -Player2.active.sliderSpeed;

            if (sliderPosition >= 159) {
                sliderPosition = 159;
                sliderForward = false;
            } else if (sliderPosition <= 114) {
                sliderPosition = 114;
                sliderForward = true;
            }
        }
        graphics.setClip(sliderPosition - 3, 194, 7, 7);
        graphics.drawImage(barImage, (sliderPosition - 3) - 61, 194 - 23, 0);
    }

    /**
     * Big-endian; masking with 255 stops sign extension. Example: bytes 00 00 01 02 give 258.
     */
    public static final int readInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24
                | (data[offset + 1] & 255) << 16
                | (data[offset + 2] & 255) << 8
                | (data[offset + 3] & 255);
    }

    public static final short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 255) << 8
                | (data[offset + 1] & 255));
    }

    /**
     * Example: bytes 02 01 00 00 give 258.
     */
    public static final int readIntLittleEndian(byte[] data, int offset) {
        return (data[offset + 3] & 255) << 24
                | (data[offset + 2] & 255) << 16
                | (data[offset + 1] & 255) << 8
                | (data[offset] & 255);
    }

    /**
     * Index of the highest set bit, found by binary search.
     */
    public static final int floorLog2(int v) {
        int result;
        int temp;
        if (v >= 0x10000) {
            result = 16;
            temp = 0x1000000;
        } else {
            result = 0;
            temp = 0x100;
        }
        if (v < temp) {
            temp >>= 4;
        } else {
            result += 8;
            temp <<= 4;
        }
        if (v < temp) {
            temp >>= 2;
        } else {
            result += 4;
            temp <<= 2;
        }
        if (v < temp) {
            temp >>= 1;
        } else {
            result += 2;
            temp <<= 1;
        }
        if (v < temp) {
        } else {
            ++result;
        }
        return result;
    }

    /**
     * When min exceeds max, values above max still return max, because that check runs first.
     */
    public static final int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Both ends are inclusive, and reversed bounds are swapped. Example: 3 and 5 give a remainder
     * modulo 3, so the result is 3, 4 or 5.
     */
    public static final int randomRange(int min, int max) {
        if (max == min) {
            return min;
        } else if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        int randValue = Math.abs(random.nextInt());
        int result = randValue % (max - min + 1);
        return result + min;
    }

    /**
     * Approximates the length as max + 0.375 * min using shifts. Example: 8 and 6 give 14 - 3 - 1
     * + 0 = 10.
     */
    public static final int octagonalNorm(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min = (dx > dy) ? dy : dx;
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
    }

    public static final int euclideanDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Each square is reduced by 256 before isqrt, so any component below 256 contributes
        // nothing. Example: dx 4096 gives 16 * 4096 = 65536.
        return isqrt((dx >> 8) * dx + (dy >> 8) * dy);
    }
}
