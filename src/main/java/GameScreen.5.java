/*
 * Draws two kinds of off-match visuals onto the shared Graphics target in buffer over a 208 by 208
 * area: scripted scenes acted out by the Board team players, and playback of recorded frames.
 * renderScene keeps its progress between calls in the static animState array and menuMode. Each
 * call moves the scene one step and draws it, so it is meant to be called once per frame.
 * renderFrame copies one variable-length record out of the circular ringBuffer, starting at index
 * buttonC, and draws the sprites it lists over a camera position. It then overlays a tiled panel,
 * a footer and a title. Both methods rely on buffer, strings and SpriteBank being ready before
 * they run.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    private static Image altDigitImages;
    private static Image cloudImage;
    private static Image backgroundImage2;
    private static Image panelImage;

    /**
     * Reused by scene mode 3 as the y of its scrolling text; it is set to 180 when the formation
     * starts and falls by one per call until the text has climbed far enough.
     */
    private static int menuMode = 0;

    /**
     * Scene step counters kept between calls. Slots 0 to 10 are per-player steps, and slot 0 is
     * also a setup flag for several modes. In mode 3, slot 10 also indexes choices and slot 11 is
     * the phase; in mode 2, slot 11 is the chosen player. The modes share slot 0, so a nonzero
     * value carries over when the mode changes.
     */
    private static int[] animState = new int[20];
    private static int itemCount = 5;

    private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static int animOffset;
    private static int selectPos;
    private static int offsetA;
    private static int offsetB;
    public static int maxValue = 254;

    Display display;
    long nextFrameTime;

    public static int offsetX;
    public static int offsetY;
    private static boolean initialised = true;
    /**
     * Drawing target for every call in these methods.
     */
    private static Graphics buffer;
    public static DirectGraphics graphics = null;
    public static String[] strings;

    public static final int[][] cameraCaps = {
            {15, 336},
            {15, 336}
    };

    public static int screen1 = 101;

    public static int buttonB;
    public static int buttonC;
    /**
     * Holds one record copied out of ringBuffer: 3 header shorts plus 4 shorts per sprite, so 131
     * shorts fit 3 + 4 * 32, that is 32 sprites.
     */
    private static short[] chunk = new short[131];
    /**
     * Length in shorts of the record now in chunk, taken from the record's first short.
     */
    private static int chunkPtr;
    /**
     * Indexed by animState[10] in scene mode 3; each entry read is passed to loadSlot for one
     * team.
     */
    private static byte[] choices = new byte[32];
    /**
     * Its parity picks where scene mode 3 stops reading choices: index 31 when even, 15 when odd.
     */
    private static int roundIndex = 0;

    // Animated player scenes shown outside of the match (mode selects the scene).
    private static void renderScene(int mode) {
        // Number of actors drawn at the end of the call; in mode 3's parade phases the count runs
        // across both teams.
        int count = 0;
        int state = 117;
        int n;

        // Every player of both teams is flagged dirty on each call, whatever the mode.
        for (int p = 0; p < 11; p++) {
            Player2 player = Board.homeTeam.players[p];
            Board.awayTeam.players[p].dirty = true;
            player.dirty = true;
        }

        // Player 0 of each team is drawn with sprites[0] during the scene; the last lines of the
        // method put sprites[1] back.
        Board.homeTeam.players[0].sprite = SpriteBank.sprites[0];
        Board.awayTeam.players[0].sprite = SpriteBank.sprites[0];

        buffer.setClip(0, 0, 208, 208);

        switch (mode) {
            // Mode 1 falls through into mode 0 with base animation 131 instead of 117; each player
            // gets the base or the base plus 1.
            case 1:
                state = 131;
            case 0:
                count = 11;
                if (animState[0] == 0) {
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].flipped = randomRange(0, 1) == 1;
                        Board.homeTeam.players[p].setAnim(state + randomRange(0, 1), false);
                        // Lines players up from x 42 in steps of 15, so player 10 stands at 192,
                        // all near y 110.
                        Board.homeTeam.players[p].offsetA = 10 + p * 15 + 32;
                        Board.homeTeam.players[p].offsetB = 110 + randomRange(-5, 5);
                    }
                    animState[0] = 1;
                }
                break;
            // Mode 2: a line of players jogs in from the right and off to the left, while one
            // randomly chosen player stops mid-screen to play animation 130 and then runs off
            // faster. The cycle restarts once all have left.
            case 2:
                count = 11;
                if (animState[1] == 0) {
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].setAnim(44, true);
                        Board.homeTeam.players[p].animOffset += randomRange(0, 6);
                        Board.homeTeam.players[p].flipped = true;
                        // Starts each player past the right edge, 30 px apart plus up to 15 px of
                        // jitter, e.g. player 0 at 238 to 253.
                        Board.homeTeam.players[p].offsetA = 208 + 30 * (p + 1);
                        Board.homeTeam.players[p].offsetA += randomRange(0, 15);
                        Board.homeTeam.players[p].offsetB = 110 + randomRange(-5, 5);
                    }
                    animState[1] = 1;
                    // Index of the player who stops; animState[0] then tracks that player's steps:
                    // walk, play, run.
                    animState[11] = randomRange(0, 10);
                } else {
                    for (int p = 0; p < 11; p++) {
                        if (p != animState[11]) {
                            Board.homeTeam.players[p].offsetA -= 4;
                        } else {
                            switch (animState[0]) {
                                case 0:
                                    Board.homeTeam.players[p].offsetA -= 4;
                                    if (Board.homeTeam.players[p].offsetA < 104) {
                                        animState[0] = 1;
                                    }
                                    break;
                                case 1:
                                    Board.homeTeam.players[p].setAnim(130, false);
                                    if (Board.homeTeam.players[p].done) {
                                        animState[0] = 2;
                                    }
                                    break;
                                case 2:
                                    Board.homeTeam.players[p].setAnim(111, false);
                                    Board.homeTeam.players[p].offsetA -= 6;
                                    break;
                            }
                        }
                        // Once both the last player and the chosen one are past x -10, both flags
                        // clear, so the next call sets the line up again.
                        if (Board.homeTeam.players[10].offsetA < -10 && Board.homeTeam.players[animState[11]].offsetA < -10) {
                            animState[1] = 0;
                            animState[0] = 0;
                        }
                    }
                }
                break;
            // Mode 3 runs in phases held in animState[11]. Phase 0 sets a formation and phase 1
            // walks it in and plays its animations. Phases 2 and 3 parade pairs of teams loaded
            // from choices, and any higher value runs a closing scene that ends on screen 125.
            case 3:
                count = 11;
                if (animState[11] == 0) {
                    int dx = 20;
                    int dy = 20;
                    int y = 0;
                    int x = 0;
                    // Even players fan upward and odd ones downward from y 110 in shrinking steps:
                    // even y goes 90, 76, 68, 66, 70, 80 and odd y goes 130, 142, 146, 142, 130.
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].flipped = true;
                        if ((p & 1) == 0) {
                            Board.homeTeam.players[p].offsetB = 110 - (y += dx);
                            dx -= 6;
                        } else {
                            Board.homeTeam.players[p].offsetB = 110 + (x += dy);
                            dy -= 8;
                        }
                        // Players start 15 px apart from x 208, the same spacing as the x at which
                        // each later stops, 15 + 15 * p.
                        Board.homeTeam.players[p].offsetA = 208 + 15 * p;
                        Board.homeTeam.players[p].setAnim(44, true);
                        Board.homeTeam.players[p].animOffset += randomRange(0, 6);
                    }
                    animState[11] = 1;
                    // Starts the scrolling text below its clip area.
                    menuMode = 180;
                } else if (animState[11] == 1) {
                    for (int p = 0; p < 11; p++) {
                        if (animState[p] == 0) {
                            Board.homeTeam.players[p].offsetA -= 4;
                            if (Board.homeTeam.players[p].offsetA < 15 + 15 * p) {
                                animState[p] = 1;
                            }
                        } else if (animState[p] >= 1 && animState[p] < 12) {
                            if ((p & 1) == 0) {
                                state = 129;
                            } else {
                                state = 130;
                            }
                            Board.homeTeam.players[p].setAnim(state, false);
                            Board.homeTeam.players[p].flipped = p < 5;
                            if (Board.homeTeam.players[p].done) {
                                Board.homeTeam.players[p].done = false;
                                animState[p]++;
                            }
                            if (animState[p] > randomRange(9, 11)) {
                                animState[p] = 12;
                            }
                        } else {
                            Board.homeTeam.players[p].setAnim(44, false);
                            Board.homeTeam.players[p].flipped = true;
                            Board.homeTeam.players[p].offsetA -= 4;
                        }
                        // Player 9 passing x -40 ends the phase; clearing slots 0 to 10 also
                        // resets the choices index in slot 10 to 0.
                        if (Board.homeTeam.players[9].offsetA < -40) {
                            animState[11] = 2;
                            for (int q = 0; q < 11; q++) {
                                animState[q] = 0;
                            }
                        }
                    }
                } else if (animState[11] == 2) {
                    // choices holds pairs of slot ids; -1 ends the list
                    byte dx;
                    if ((dx = choices[animState[10]]) != -1) {
                        count = 22;
                        // Lays out all 22 players 40 px apart from x 248. Pose 0x10 marks a player
                        // who will stop to perform, and it is set when randomRange(0, 4) returns
                        // 0.
                        for (int p = 0; p < 22; p++) {
                            Board.teams[p / 11].players[p % 11].setAnim(44, true);
                            Board.teams[p / 11].players[p % 11].animOffset += randomRange(0, 6);
                            Board.teams[p / 11].players[p % 11].flipped = true;
                            Board.teams[p / 11].players[p % 11].offsetA = 208 + 40 * (p + 1);
                            Board.teams[p / 11].players[p % 11].offsetB = 110 + randomRange(-25, 25);
                            Board.teams[p / 11].players[p % 11].pose = 0;
                            if (randomRange(0, 4) < 1) {
                                Board.teams[p / 11].players[p % 11].pose |= 0x10;
                            }
                        }
                        // Loads an entry into each team and moves the index past both.
                        loadSlot(0, dx, 0);
                        loadSlot(1, choices[animState[10] + 1], 0);
                        animState[10] += 2;
                        animState[11] += 1;
                    } else {
                        // End marker found: jump to the closing phase and return without drawing
                        // on this call.
                        animState[11] = 4;
                        return;
                    }
                } else if (animState[11] == 3) {
                    count = 22;
                    for (int p = 0; p < 2; p++) {
                        boolean completed = true;
                        for (int q = 0; q < 11; q++) {
                            // low nibble of pose is the step, the upper bits hold the animation id
                            switch (Board.teams[p].players[q].pose & 0xf) {
                                case 0:
                                    Board.teams[p].players[q].offsetA -= 4;
                                    // Only players with animation bits set ever stop. Once past a
                                    // random x of 20 to 208, the step becomes 1 and the bits are
                                    // replaced by an animation id of 154 plus 0 to 4.
                                    if ((Board.teams[p].players[q].pose & 0xfff0) != 0) {
                                        if (Board.teams[p].players[q].offsetA < 20 + randomRange(0, 188)) {
                                            Board.teams[p].players[q].pose++;
                                            Board.teams[p].players[q].pose &= 0xf;
                                            Board.teams[p].players[q].pose |= (154 + randomRange(0, 4)) << 4;
                                        }
                                    }
                                    break;
                                case 1:
                                    // Step 1 starts the stored animation once, step 2 waits for it
                                    // to finish, and step 3 runs off at 6 px per call; unmarked
                                    // players stay in step 0 and keep walking.
                                    Board.teams[p].players[q].setAnim(Board.teams[p].players[q].pose >> 4, false);
                                    Board.teams[p].players[q].pose++;
                                    break;
                                case 2:
                                    if (Board.teams[p].players[q].done) {
                                        Board.teams[p].players[q].pose++;
                                    }
                                    break;
                                case 3:
                                    Board.teams[p].players[q].setAnim(111, false);
                                    Board.teams[p].players[q].offsetA -= 6;
                                    break;
                            }
                            // A team is finished only when all 11 of its players are at or left of
                            // x -10.
                            if (Board.teams[p].players[q].offsetA > -10) {
                                completed = false;
                            }
                        }
                        // A finished team takes the next choices entry and re-enters from x 448,
                        // further right than the first layout.
                        if (completed) {
                            animState[10] += 1;
                            loadSlot(p, choices[animState[10]], 0);
                            for (int i = 0; i < 11; i++) {
                                Board.teams[p].players[i].setAnim(44, true);
                                Board.teams[p].players[i].animOffset += randomRange(0, 6);
                                Board.teams[p].players[i].flipped = true;
                                Board.teams[p].players[i].offsetA = 408 + 40 * (i + 1);
                                Board.teams[p].players[i].offsetB = 110 + randomRange(-25, 25);
                                Board.teams[p].players[i].pose = 0;
                                if (randomRange(0, 4) < 1) {
                                    Board.teams[p].players[i].pose |= 0x10;
                                }
                            }
                            // Stops once the index reaches 31 on even rounds or 15 on odd ones,
                            // e.g. roundIndex 3 gives 31 - 16 = 15.
                            if (animState[10] == 31 - ((roundIndex % 2) * 16)) {
                                animState[0] = 0;
                                animState[11] += 1;
                                return;
                            }
                        }
                    }
                } else {
                    // Closing phase: players 1 to 5 start at x 226 to 258. Player 1 walks to
                    // mid-screen and plays animation 160, then all five run off to the left at 5
                    // px per call.
                    count = 6;
                    if (animState[0] == 0) {
                        for (int p = 1; p < 6; p++) {
                            Board.homeTeam.players[p].offsetA = 218 + p * 8;
                        }
                        animState[0] = 1;
                    } else if (animState[0] == 1) {
                        Board.homeTeam.players[1].setAnim(44, false);
                        Board.homeTeam.players[1].offsetA -= 4;
                        if (Board.homeTeam.players[1].offsetA < 104) {
                            animState[0] = 2;
                        }
                    } else if (animState[0] == 2) {
                        Board.homeTeam.players[1].setAnim(160, false);
                        if (Board.homeTeam.players[1].done) {
                            animState[0] = animState[0] + 1;
                            Board.homeTeam.players[1].done = false;
                        }
                    } else {
                        Board.homeTeam.players[1].setAnim(111, false);
                        Board.homeTeam.players[1].offsetA -= 5;
                    }
                    if (animState[0] >= 3) {
                        for (int p = 2; p < 6; p++) {
                            Board.homeTeam.players[p].setAnim(111, false);
                            Board.homeTeam.players[p].offsetA -= 5;
                        }
                    }
                    // When player 5 passes x -10, the high score is recorded and the screen
                    // changes to 125.
                    if (Board.homeTeam.players[5].offsetA < -10) {
                        recordHighScore();
                        setScreen2(125);
                        animState[0] = 0;
                    }
                }
                break;
            // Modes 4 and 5 set up a still group once. Each player gets animation 117 or 118, or
            // 161 when randomRange(0, 2) gives 2. Players 0 to 7 stand in a row from x 57 near y
            // 130, and players 8 to 10 stand at x 97, 117 and 137 near y 150.
            case 5:
            case 4:
                count = 11;
                if (animState[0] == 0) {
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].flipped = randomRange(0, 1) == 1;
                        if ((n = randomRange(0, 2)) < 2) {
                            Board.homeTeam.players[p].setAnim(117 + n, false);
                        } else {
                            Board.homeTeam.players[p].setAnim(161, false);
                        }
                        if (p < 8) {
                            Board.homeTeam.players[p].offsetA = 25 + p * 15 + 32;
                            Board.homeTeam.players[p].offsetB = 130 + randomRange(-5, 5);
                        } else {
                            Board.homeTeam.players[p].offsetA = 85 + 20 * (p - 9) + 32;
                            Board.homeTeam.players[p].offsetB = 150 + randomRange(-5, 5);
                        }
                        // Two advances move each animation on before the per-call advance and draw
                        // below.
                        Board.homeTeam.players[p].advance();
                        Board.homeTeam.players[p].advance();
                    }
                    animState[0] = 1;

                }
                break;
        }
        // Each actor is advanced one frame and then drawn. The last drawFrame argument is 2 for a
        // team's player 0; otherwise it is 0, the team index in the parade, or 4 and 3 in the
        // closing phase.
        if (mode == 3) {
            if (animState[11] < 2) {
                for (int p = 0; p < count; p++) {
                    Board.homeTeam.players[p].advance();
                    Board.homeTeam.players[p].sprite.drawFrame(buffer, Board.homeTeam.players[p].offsetA, Board.homeTeam.players[p].offsetB, Board.homeTeam.players[p].flipped, Board.homeTeam.players[p].mirrored, Board.homeTeam.players[p].frame, p == 0 ? 2 : 0);
                }
            } else if (animState[11] < 4) {
                for (int p = 0; p < count; p++) {
                    n = p / 11;
                    Board.teams[p / 11].players[p % 11].advance();
                    Board.teams[p / 11].players[p % 11].sprite.drawFrame(buffer, Board.teams[p / 11].players[p % 11].offsetA, Board.teams[p / 11].players[p % 11].offsetB, Board.teams[p / 11].players[p % 11].flipped, Board.teams[p / 11].players[p % 11].mirrored, Board.teams[p / 11].players[p % 11].frame, (p % 11) == 0 ? 2 : n);
                }
            } else {
                // The closing phase skips player 0 and draws only players 1 to 5.
                for (int p = 1; p < count; p++) {
                    n = p == 1 ? 4 : 3;
                    Board.homeTeam.players[p].advance();
                    Board.homeTeam.players[p].sprite.drawFrame(buffer, Board.homeTeam.players[p].offsetA, Board.homeTeam.players[p].offsetB, Board.homeTeam.players[p].flipped, Board.homeTeam.players[p].mirrored, Board.homeTeam.players[p].frame, n);
                }
            }
        } else {
            // In mode 5, player 0 also gets 0 as the last drawFrame argument.
            for (int p = 0; p < count; p++) {
                Board.homeTeam.players[p].advance();
                Board.homeTeam.players[p].sprite.drawFrame(buffer, Board.homeTeam.players[p].offsetA, Board.homeTeam.players[p].offsetB, Board.homeTeam.players[p].flipped, Board.homeTeam.players[p].mirrored, Board.homeTeam.players[p].frame, p == 0 && mode != 5 ? 2 : 0);
            }
        }
        if (mode == 3) {
            // scrolling text, then a fixed line once it has scrolled up
            buffer.setFont(smallFont);
            buffer.setClip(0, 150, 208, 35);
            buffer.setColor(0xffffff);
            // drawWrappedText's result is used as a line count at 18 px per line. The text climbs
            // 1 px per call until menuMode + 18 * lines is 140 or less, and strings[183] is then
            // shown at y 160. For example, 5 lines stop at menuMode 50, after 130 calls from 180.
            n = drawWrappedText(strings[184], 104, menuMode, 18, 0, 17);
            if (menuMode + 18 * n > 140) {
                menuMode--;
            } else {
                buffer.drawString(strings[183], 104, 160, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Restores sprites[1] for each team's player 0.
        Board.homeTeam.players[0].sprite = SpriteBank.sprites[1];
        Board.awayTeam.players[0].sprite = SpriteBank.sprites[1];
    }

    /**
     * Circular store of recorded frames; a record can run past index 2579 and continue from index
     * 0.
     */
    private static short[] ringBuffer = new short[2580];

    // Draws one recorded frame from the ring buffer: length, camera x/y, then 4 shorts per sprite.
    private static void renderFrame() {
        int scale;

        // buttonC is the record's start index, and the record's first short is its full length
        // including the 3 header shorts.
        chunkPtr = ringBuffer[buttonC];
        // A record that would reach the end is copied in two pieces. For example, start 2570 with
        // length 23 copies 10 shorts from the tail and 13 from index 0.
        if (buttonC + chunkPtr < 2580) {
            System.arraycopy(ringBuffer, buttonC, chunk, 0, chunkPtr);
        } else {
            scale = 2580 - buttonC;
            System.arraycopy(ringBuffer, buttonC, chunk, 0, scale);
            System.arraycopy(ringBuffer, 0, chunk, scale, chunkPtr - scale);
        }
        // Header shorts 1 and 2 give the camera position.
        setCamera(chunk[1], chunk[2]);
        for (int p = 3; p < chunkPtr; p += 4) {
            // In each sprite entry, the high byte is the SpriteBank index and the low byte is the
            // last drawFrame argument. x and y are stored doubled, with a flip flag in the low
            // bit. The arithmetic shift keeps negative positions, e.g. -21 gives -11 with the flag
            // set.
            int n = chunk[p] >> 8;
            int outline = chunk[p] & 0xff;
            int x = chunk[p + 1] >> 1;
            int y = chunk[p + 2] >> 1;
            boolean rotated = (chunk[p + 1] & 1) == 1;
            boolean mirrored = (chunk[p + 2] & 1) == 1;
            short frame = chunk[p + 3];
            SpriteBank.sprites[n].drawFrame(buffer, x, y, rotated, mirrored, frame, outline);
        }
        // Resets the clip, then tiles panelImage every 12 px from y 40 to 196 and draws the footer
        // and a title centred at x 104.
        buffer.setClip(0, 0, 208, 208);
        for (int p = 40; p < 208; p += 12) {
            buffer.drawImage(panelImage, 0, p, 0);
        }
        drawFooter(strings[126]);
        drawText(buffer, strings[139], 104, 8, 0, 1, 0);
    }
}
