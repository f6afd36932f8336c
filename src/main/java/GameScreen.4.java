/*
 * Draws the text, panels and overlays of a 208x208 full-screen football game, using static helpers
 * that all render through the shared graphics field. drawHeader and the other screen painters
 * build their boxes from the smaller pieces: drawOutline, drawDivider, drawProgressBar, drawText
 * and drawNumber. Match state comes from the static Board fields, including mode, timer, side,
 * ballState and the two teams' goals. Screen choice and the ticker text depend on lastKey3. Some
 * helpers keep state between frames: drawHeader builds titleText, and drawTicker scrolls it using
 * losses as its x offset. graphics must be assigned before any helper runs.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    ///////////////////
    // fields        //
    ///////////////////

    public static int baseScore;
    /**
     * Counts frames for the loading and intro screens; while it is zero, both of those painters
     * return without drawing.
     */
    public static int blinkCounter = 0;
    /**
     * Shared drawing target for every helper below; each helper resets the clip to the full
     * 208x208 screen before it draws.
     */
    private static Graphics graphics;
    public static DirectGraphics directGraphics = null;
    public static String[] strings;

    /**
     * Holds a full 208x208 frame of 16-bit pixels; drawLoadingScreen copies it to the screen once
     * each time dirty3 is set.
     */
    private static short[] pixelBuffer;

    public static int lastKey3;
    public static int pendingScreen = 101;
    private static Image imageBack;
    private static int repaintCount;
    private static int roundNo = 0;
    /**
     * Holds the current x position of the ticker text; drawTicker lowers it by 3 every call.
     */
    private static int losses = 0;
    /**
     * Holds the value drawText returned for the ticker; drawTicker adds it to losses to decide
     * when to wrap.
     */
    private static int draws = 0;
    /**
     * drawHeader builds this string and drawTicker scrolls it.
     */
    private static String titleText;
    /**
     * Read once when the class initialises, so RealFootball.midlet must already be set;
     * drawWrappedText appends it to the second section on two screens.
     */
    private static final String appVersion = RealFootball.midlet.getAppProperty("MIDlet-Version");
    private static boolean active = true;
    private static boolean dirty3 = false;
    /**
     * Has three entries and is indexed with blinkCounter / 15 in drawMatchIntro.
     */
    private static int[] progressIcons = new int[3];
    private static int lastKey2;
    public static boolean hasSave = false;
    /**
     * The arguments are Font.FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
     */
    private static final Font smallFont = Font.getFont(64, 0, 8);
    /**
     * Index of the highlighted row in drawMenuList; drawPitchMap also uses it to pick one player
     * marker.
     */
    private static int menuIndex;
    public static int messageId;
    public static int minutes;
    public static int seconds;

    protected static int originX;
    protected static int originY;
    private static boolean pauseFlag;
    private static boolean firstFrame = true;
    public static int sliderHeight = 18;
    public static int sliderStep = 30;
    public static int fullValue = 254;
    public static int cameraZoom;
    public static int matchPhase;

    private static Image backgroundImage;
    private static Image barImage;
    private static Image iconImage;
    private static Image altDigitImages;
    private static Image panelImage;
    private static Image backImage;

    public static int clearedCount = 0;
    public static int modeSix = 6;
    /**
     * modeSix, statTotalIndex, modeEight and modeNine are used as column indices into hitCounts by
     * drawTeamStats.
     */
    public static int statTotalIndex = 7;
    public static int modeEight = 8;
    public static int modeNine = 9;
    /**
     * One row of counters per team; drawTeamStats reads these columns by metric index.
     */
    public static short[][] hitCounts = new short[2][statCount];
    /**
     * Holds one row of five bytes per goal, capped at 100. Field 0 is compared with field 2 to
     * detect an "OG" entry. Field 2 picks the name table and field 1 the name index. Fields 3 and
     * 4 are printed as a time pair.
     */
    private static byte[][] moveLog = new byte[100][5];
    /**
     * The two team labels, home at index 0 and away at index 1, used in headers, the scoreboard
     * and stats.
     */
    static String[] labels = new String[2];
    public static String[][] entryNames = new String[2][11];
    public static String[] slotTitles = new String[11];
    private static int round = 0;
    private static int gameKind = 0;

    ///////////////////
    // private static //
    ///////////////////

    /**
     * Draws a screen header: the background, the title, the ticker text
     * chosen for the current screen and the soft-key labels.
     */
    private static void drawHeader(String s,
                                   boolean newBg, boolean altDigits, boolean sideBg, boolean clipLabel) {
        graphics.setClip(0, 0, 208, 208);
        if (newBg) {
            graphics.setColor(0x228855);
            graphics.fillRect(0, 0, 208, 208);
            // Anchor 36 is BOTTOM|LEFT, so the image sits on the bottom edge of the screen.
            graphics.drawImage(backgroundImage, 0, 208, 36);
        } else if (hasSave) {
            // When no new background is asked for, the tile view at originX/originY and its
            // updated contents are redrawn instead, but only if hasSave is set.
            drawTiles(originX, originY);
            updateAndDraw();
        }
        if (altDigits && altDigitImages != null) {
            graphics.setClip(0, 0, 208, 208);
            // Stacks the optional overlay image every 12 pixels from y=40 down to the bottom of
            // the screen.
            for (int y = 40; y < 208; y += 12) {
                graphics.drawImage(altDigitImages, 0, y, 0);
            }
        }
        drawFooter(null);
        // lastKey3 selects which ticker text is built; any value not listed falls through to
        // strings[169].
        if (lastKey3 == 108) {
            titleText = new StringBuffer().append(labels[0]).append("  vs  ").append(labels[1]).toString();
        } else if (lastKey3 == 3) {
            if (matchPhase == 2) {
                titleText = strings[23];
            } else {
                titleText = new StringBuffer()
                        .append(labels[0]).append("  vs  ").append(labels[1])
                        .append("    ").append(minutes).append(":").toString();
                // Pads the seconds to two digits, so 3:05 is shown instead of 3:5.
                if (seconds < 10) {
                    titleText = new StringBuffer().append(titleText).append('0').toString();
                }
                titleText = new StringBuffer().append(titleText).append(seconds).append("    ").toString();
                titleText = new StringBuffer().append(titleText)
                        .append(Board.homeTeam.goals).append(" : ").append(Board.awayTeam.goals).append("    ").toString();
                // The goal total is capped at 100 because moveLog has only 100 rows; every logged
                // goal is appended to the ticker in order.
                int goals = Board.homeTeam.goals + Board.awayTeam.goals;
                if (goals > 100) {
                    goals = 100;
                }
                for (int i = 0; i < goals; i++) {
                    // When fields 0 and 2 differ the entry gets an "OG " prefix, and its name
                    // comes from field 2's table instead of field 0's.
                    if (moveLog[i][0] != moveLog[i][2]) {
                        titleText = new StringBuffer().append(titleText).append("OG ").toString();
                        if (moveLog[i][2] == 0) {
                            titleText = new StringBuffer().append(titleText).append(slotTitles[moveLog[i][1]]).append(" ").toString();
                        } else {
                            titleText = new StringBuffer().append(titleText).append(entryNames[1][moveLog[i][1]]).append(" ").toString();
                        }
                    } else if (moveLog[i][0] == 0) {
                        titleText = new StringBuffer().append(titleText).append(slotTitles[moveLog[i][1]]).append(" ").toString();
                    } else {
                        titleText = new StringBuffer().append(titleText).append(entryNames[1][moveLog[i][1]]).append(" ").toString();
                    }
                    // Adds field 3, a colon and field 4 padded to two digits; for example 45 and 7
                    // give " 45:07".
                    titleText = new StringBuffer().append(titleText).append(" ").append(moveLog[i][3]).append(":").toString();
                    if (moveLog[i][4] < 10) {
                        titleText = new StringBuffer().append(titleText).append("0").toString();
                    }
                    titleText = new StringBuffer().append(titleText).append(moveLog[i][4]).append("   ").toString();
                }
            }
        } else if (lastKey3 == 101 || lastKey3 == 110 || lastKey3 == 105 ||
                lastKey3 == 124 || (lastKey3 == 118 && roundNo == 0) ||
                (lastKey3 == 114 && gameKind == 2)) {
            titleText = strings[170];
        } else if (lastKey3 == 114 && round < 3 && gameKind == 1) {
            titleText = strings[171];
        } else if (lastKey3 == 102 || lastKey3 == 107) {
            titleText = strings[172];
        } else if (lastKey3 == 103) {
            titleText = strings[175];
        } else if (lastKey3 == 117 && repaintCount == 0) {
            titleText = strings[168];
        } else if (lastKey3 == 117 && repaintCount == 1) {
            titleText = strings[173];
        } else if (lastKey3 == 104) {
            titleText = strings[176];
        } else if (lastKey3 == 121 || lastKey3 == 119) {
            titleText = strings[174];
        } else if (lastKey3 == 125) {
            titleText = strings[177];
        } else {
            titleText = strings[169];
        }
        // The title is drawn centred at x=104 near the top, after the ticker text has been chosen.
        drawText(graphics, s, 104, 8, 0, 1, 0);
        if (sideBg) {
            // The left soft-key label reads strings[0] on screens 114 and 102 and strings[127]
            // elsewhere, anchored at the bottom-left.
            if (lastKey3 == 114 || lastKey3 == 102) {
                drawText(graphics, strings[0], 5, 197, 1, 0, 0);
            } else {
                drawText(graphics, strings[127], 5, 197, 1, 0, 0);
            }
        }
        // The right soft-key label is anchored right at x=203.
        if (clipLabel) {
            drawText(graphics, strings[126], 203, 198, 1, 2, 0);
        }
    }

    /**
     * Draws the scrolling ticker line below the title and moves it
     * three pixels to the left, wrapping around when it has left the screen.
     */
    private static void drawTicker() {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x25464F);
        // Clears the ticker strip at y 29 to 39 before drawing, so the previous frame's text
        // leaves no trail.
        graphics.fillRect(0, 29, 208, 11);
        draws = drawText(graphics, titleText, losses, 32, 1, 0, 0);
        losses -= 3;
        // Wraps once the text has fully left the left edge. For example, with draws at 300 the
        // offset restarts at 136 after losses falls below -300.
        if (losses + draws < 0) {
            losses = 136;
        }
    }

    /**
     * Draws text split into rows; each section is separated
     * by a '^' separator character and starts at x=tx.
     * Returns the number of sections.
     */
    private static int drawWrappedText(String text, int tx, int ty, int step, int wrap, int anchor) {
        int length = text.length();
        int idx = 0;
        int sections = 0;
        // Draws in the small font on every call, which changes the font on the shared graphics for
        // later callers.
        graphics.setFont(smallFont);
        while (idx < length) {
            // Each '^' ends a section. "A^B" gives two sections, a trailing '^' adds none, and an
            // empty string gives zero.
            int next = text.indexOf('^', idx);
            if (next == -1) {
                next = length;
            }
            // Rows outside 1 to 207 are skipped but still move ty and count as sections, so
            // scrolled text keeps its layout.
            if (ty > 0 && ty < 208) {
                String word = text.substring(idx, next);
                // On screens 119 and 113 only, the text is recoloured and decorated. A section
                // that starts with '-' loses the dash and is drawn yellow; other sections are
                // drawn white.
                if (lastKey3 == 119 || lastKey3 == 113) {
                    if (sections == 1) {
                        word = new StringBuffer().append(word).append(appVersion).toString();
                    } else if (word.indexOf("ACME GAMES 2005") != -1) {
                        word = new StringBuffer().append("\u00a9 ").append(word).toString();
                    }
                    if (word.length() != 0 && word.charAt(0) == '-') {
                        graphics.setColor(0xFFFF00);
                        word = word.substring(1, word.length());
                    } else {
                        graphics.setColor(0xFFFFFF);
                    }
                }
                // With wrap 0 the plain library drawString is used; otherwise drawText is used.
                if (wrap == 0) {
                    graphics.drawString(word, tx, ty, anchor);
                } else {
                    drawText(graphics, word, tx, ty, 1, anchor, 0);
                }
            }
            ty += step;
            idx = next + 1;
            sections++;
        }
        return sections;
    }

    /**
     * Draws the loading screen with its progress bar.
     */
    private static void drawLoadingScreen() {
        // Nothing is drawn until the frame counter starts.
        if (blinkCounter == 0) {
            return;
        }
        // While active, the whole screen is redrawn with a centred image (anchor 17 is
        // HCENTER|TOP) and a bar whose maximum is 43. The counter is offset by 5, so the bar
        // already shows some progress at the first frame.
        if (active) {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
            graphics.drawImage(imageBack, 104, 80, 17);
            drawProgressBar(64, 150, 80, blinkCounter + 5, 43);
            return;
        }
        // The saved frame is drawn in 4444 ARGB format only once per set of dirty3, so later
        // frames paint just the small box on top.
        if (dirty3) {
            directGraphics.drawPixels(pixelBuffer, false, 0, 208, 0, 0, 208, 208, 0, 4444);
            dirty3 = false;
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(30, 100, 148, 12);
        graphics.setColor(0);
        graphics.fillRect(30, 112, 148, 12);
        // The box is a grey text row over a black bar row, outlined as one 148x24 area.
        drawOutline(30, 100, 148, 24);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        drawText(graphics, strings[185], 104, 103, 1, 1, 0);
        if (blinkCounter != 0) {
            drawProgressBar(64, 114, 80, blinkCounter, 22);
        }
    }

    /**
     * Draws the match intro/title sequence with team names.
     */
    private static void drawMatchIntro() {
        // The intro needs a running counter: blinkCounter / 15 must stay below 45 to index
        // progressIcons, and the bar reaches full at 42.
        if (blinkCounter == 0) {
            return;
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 208, 208);

        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(10, 55, 188, 100);
        graphics.setColor(0);
        graphics.fillRect(10, 155, 188, 12);
        drawOutline(10, 55, 188, 112);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        drawText(graphics, strings[138], 104, 62, 1, 1, 0);
        // Picks the body text by progressIcons, switching entry every 15 frames, and draws it as
        // '^'-separated rows 15 pixels apart.
        drawWrappedText(strings[186 + progressIcons[blinkCounter / 15]], 20, 85, 15, 1, 0);

        if (matchPhase == 2) {
            drawText(graphics, strings[23], 104, 140, 1, 1, 0);
        } else if (matchPhase == 5) {
            drawText(graphics, strings[30], 104, 140, 1, 1, 0);
        } else if (blinkCounter < 10) {
            if (labels[0] != null) {
                drawText(graphics, new StringBuffer().append(labels[0]).append("   VS   ").append(labels[1]).toString(), 104, 140, 1, 1, 0);
            }
        } else if ((blinkCounter - 10) / 3 < 11) {
            drawText(graphics, entryNames[0][(blinkCounter - 10) / 3], 104, 140, 1, 1, 0);
        }
        drawProgressBar(64, 157, 80, blinkCounter, 42);
    }

    /**
     * Draws a progress bar.
     */
    private static void drawProgressBar(int x, int y, int w, int fill, int maxValue) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        // The bar is one pixel taller while active.
        graphics.fillRect(x, y, w, 8 + (active ? 1 : 0));
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFF7402);
        // Clamps the value so the bar never overflows. For example, with w 80 and max 42, a fill
        // of 21 gives a 40-pixel bar and 50 gives the full 80.
        if (fill > maxValue) {
            fill = maxValue;
        }
        graphics.fillRect(x, y, fill * w / maxValue, 8 + (active ? 1 : 0));
    }

    /**
     * Draws a black divider bar with white edges across the screen.
     */
    private static void drawDivider(int ty, int h) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        // Draws a one-pixel white line at the top and bottom, with black in between; h must be at
        // least 2.
        graphics.fillRect(0, ty, 208, 1);
        graphics.setColor(0);
        graphics.fillRect(0, ty + 1, 208, h - 2);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, ty + h - 1, 208, 1);
    }

    /**
     * Draws the in-play event text with its picture while the event
     * timer is in range.
     */
    private static void drawEventBubble(String text) {
        // In mode 6 the bubble shows for timer 10 to 240; in other modes only for 210 to 240.
        if (Board.mode == 6) {
            if (Board.timer < 10 || Board.timer > 240) {
                return;
            }
        } else if (Board.timer < 210 || Board.timer > 240) {
            return;
        }
        drawDivider(62, 37);
        // Clips to a 38x42 window so only that part of backImage is drawn.
        graphics.setClip(128, 46, 38, 42);
        graphics.drawImage(backImage, 128, 46, 0);
        drawText(graphics, text, 65, 80, 0, 1, 1);
    }

    /**
     * Draws the match scoreboard: goal count, team labels and the last
     * goal or the current match status.
     */
    private static void drawScoreboard() {
        // The scoreboard is hidden in phase 2.
        if (matchPhase == 2) {
            return;
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(42, 160, 124, 24);
        graphics.setColor(0);
        graphics.fillRect(42, 184, 124, 12);
        drawOutline(42, 160, 124, 36);
        drawAltDigit(0, 53, 162);
        drawAltDigit(1, 137, 162);
        drawText(graphics, labels[0], 46, 176, 1, 0, 0);
        drawText(graphics, labels[1], 162, 176, 1, 2, 0);
        // In mode 1 the scoring side's digit blinks: it shows only when timer % 6 is below 3, that
        // is for 3 of every 6 frames. The other side's digit always shows.
        if (Board.mode != 1 || Board.side == 0 || (Board.timer % 6 < 3)) {
            drawNumber(graphics, new StringBuffer().append("").append(Board.homeTeam.goals).toString(), 97, 162, 2);
        }
        if (Board.mode != 1 || Board.side == 1 || (Board.timer % 6 < 3)) {
            drawNumber(graphics, new StringBuffer().append("").append(Board.awayTeam.goals).toString(), 115, 162, 0);
        }
        drawText(graphics, "-", 106, 162, 0, 1, 1);
        String status = "";
        // In mode 1, unless ballState is 3, the status line describes the latest goal. Its moveLog
        // row is the goal total minus one, capped at row 99.
        if (Board.mode == 1 && Board.ballState != 3) {
            int idx = Board.homeTeam.goals + Board.awayTeam.goals - 1;
            if (idx >= 100) {
                idx = 99;
            }
            if (moveLog[idx][0] != moveLog[idx][2]) {
                status = "OG ";
                if (moveLog[idx][2] == 0) {
                    status = new StringBuffer().append(status).append(slotTitles[moveLog[idx][1]]).append(" ").toString();
                } else {
                    status = new StringBuffer().append(status).append(entryNames[1][moveLog[idx][1]]).append(" ").toString();
                }
            } else if (moveLog[idx][0] == 0) {
                status = new StringBuffer().append(status).append(slotTitles[moveLog[idx][1]]).append(" ").toString();
            } else {
                status = new StringBuffer().append(status).append(entryNames[1][moveLog[idx][1]]).append(" ").toString();
            }
            status = new StringBuffer().append(status).append(moveLog[idx][3]).append(":").toString();
            if (moveLog[idx][4] < 10) {
                status = new StringBuffer().append(status).append('0').toString();
            }
            status = new StringBuffer().append(status).append(moveLog[idx][4]).toString();
        } else if (messageId == 99) {
            status = strings[107];
        } else {
            status = strings[98 + messageId - 1];
        }
        // Mode 9 prefixes the message-based text with strings[102], replacing any goal text built
        // above.
        if (Board.mode == 9) {
            if (messageId == 99) {
                status = new StringBuffer().append(strings[102]).append(" ").append(strings[107]).toString();
            } else {
                status = new StringBuffer().append(strings[102]).append(" ").append(strings[98 + messageId - 1]).toString();
            }
        }
        drawText(graphics, status, 104, 188, 1, 1, 0);
    }

    /**
     * Draws one team statistic in the bottom panel; two of the
     * statistics are shown as percentages.
     */
    private static void drawTeamStats(String name, int metric) {
        // Shown from timer 30 in mode 6, and otherwise only from timer 230.
        if (Board.mode == 6) {
            if (Board.timer < 30) {
                return;
            }
        } else if (Board.timer < 230) {
            return;
        }
        String display = "";
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(46, 172, 120, 16);
        graphics.setColor(0);
        graphics.fillRect(46, 188, 120, 12);
        drawOutline(46, 172, 120, 28);
        int team;
        // Shows the side in Board.side when the ball state is 3 in mode 6 or 7, or in mode 5;
        // otherwise shows the other side.
        if ((Board.ballState == 3 && (Board.mode == 6 || Board.mode == 7)) || Board.mode == 5) {
            team = Board.side;
        } else {
            team = 1 - Board.side;
        }
        drawAltDigit(team, 71, 186);
        drawText(graphics, labels[team], 91, 191, 1, 0, 0);
        // These two metrics are shown as integer percentages of a total column, and a zero total
        // gives 0%. For example, 3 of 4 gives 75%.
        if (metric == modeSix) {
            int num = hitCounts[team][statTotalIndex];
            int pct = num == 0 ? 0 : (100 * hitCounts[team][modeSix]) / num;
            display = new StringBuffer().append(name).append("  ").append(pct).append("%").toString();
            drawText(graphics, display, 106, 178, 1, 1, 0);
            return;
        }
        if (metric == modeEight) {
            int num = hitCounts[team][modeNine];
            int pct = num == 0 ? 0 : (100 * hitCounts[team][modeEight]) / num;
            display = new StringBuffer().append(name).append("  ").append(pct).append("%").toString();
            drawText(graphics, display, 106, 178, 1, 1, 0);
            return;
        }
        // Any other metric is shown as its raw count.
        display = new StringBuffer().append(name).append("  ").append(hitCounts[team][metric]).toString();
        drawText(graphics, display, 106, 178, 1, 1, 0);
    }

    /**
     * Draws a white rectangle outline with cut-off corners
     * one pixel outside the given area.
     */
    private static void drawOutline(int x, int y, int w, int h) {
        // Grows the area by one pixel on each side, so the frame sits just outside the filled box.
        // For example, x 30 and w 148 put the edges at 29 and 178.
        x--;
        y--;
        w += 2;
        h += 2;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        // The four sides stop two pixels short of each corner, and the single pixels below fill
        // the diagonal, giving rounded corners.
        graphics.drawLine(x, y + 2, x, (y + h) - 3);
        graphics.drawLine((x + w) - 1, y + 2, (x + w) - 1, (y + h) - 3);
        graphics.drawLine(x + 2, y, (x + w) - 3, y);
        graphics.drawLine(x + 2, (y + h) - 1, (x + w) - 3, (y + h) - 1);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.drawLine((x + w) - 2, y + 1, (x + w) - 2, y + 1);
        graphics.drawLine(x + 1, (y + h) - 2, x + 1, (y + h) - 2);
        graphics.drawLine((x + w) - 2, (y + h) - 2, (x + w) - 2, (y + h) - 2);
    }

    /**
     * Draws a selectable menu list; the highlighted entry uses the
     * highlight color.
     */
    private static void drawMenuList(int x, int y, int w, int rows, int rowOffset, int xOffset, boolean showRow) {
        // Each row is 12 pixels high plus a 3-pixel margin; for example, 4 rows give a 51-pixel
        // box.
        int h = rows * 12 + 3;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(x, y, w, h);
        drawOutline(x, y, w, h);
        graphics.setClip(0, 0, 208, 208);
        int selY = y + 2;
        // Stores the y of the first row in lastKey2 for other code to use.
        lastKey2 = selY;
        for (int i = 0; i < rows; i++) {
            // Only the row at menuIndex gets the highlight colour, and only when showRow is true.
            if (i == menuIndex && showRow) {
                graphics.setColor(0xEE8F00);
            } else {
                graphics.setColor(0x677075);
            }
            // Rows are 11 pixels high at a 12-pixel step, which leaves a 1-pixel gap between them.
            graphics.fillRect(x + 2, y + 2 + 12 * i, w - 4, 11);
            // Draws a black inset xOffset wide at rowOffset inside each row; on screen 120 only
            // the first row gets it.
            if (lastKey3 != 120 || i <= 0) {
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(0);
                graphics.fillRect(x + rowOffset, y + 2 + 12 * i + 1, xOffset, 9);
            }
        }
    }

    /**
     * Draws the pitch overview map with a marker for each player of the
     * first team; pitch coordinates (1056x672) are scaled into 67x35 pixels.
     */
    private static void drawPitchMap(int ox, int oy) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x000779);
        graphics.fillRect(ox, oy, 67, 35);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(ox, oy, 67, 35);
        // Marks the halfway line at x+33, the two boxes and the centre circle at (33,17).
        graphics.drawLine(ox + 33, oy, ox + 33, oy + 35);
        graphics.drawRect(ox, oy + 10, 8, 15);
        graphics.drawRect((ox + 67) - 8, oy + 10, 8, 15);
        graphics.drawArc((ox + 33) - 8, (oy + 17) - 8, 16, 16, 0, 360);
        for (int i = 0; i < 11; i++) {
            int x;
            int y;
            // Player 0 is always placed at the fixed offset (-32, 0). The other players take their
            // x from one of three fields, chosen by kind.
            if (i == 0) {
                x = -32;
                y = 0;
            } else {
                Player2 p = Board.teams[0].players[i];
                int lx;
                if (p.kind == 3) {
                    lx = p.lastMove;
                } else if (p.kind == 2) {
                    lx = p.sideIndex;
                } else {
                    lx = p.moveCount;
                }
                // Scales the pitch position, shifted left by 5, into the 67x35 map. For example,
                // lx 10 gives 320*67/1056 = 20.
                x = ((lx << 5) * 67) / 1056;
                y = ((p.frames << 5) * 35) / 672;
            }
            // Clips to a 3x3 square around the marker, so each sprite shows as a small dot.
            graphics.setClip((ox + 33) + x - 1, (oy + 17) + y - 1, 3, 3);
            // On screen 105 the player at menuIndex is drawn with the selected sprite, advancing
            // its animation each call; the others use the normal sprite.
            if (i == menuIndex && lastKey3 == 105) {
                Actor.selectedSprite.setAnimation(16, false);
                Actor.selectedSprite.nextFrame();
                Actor.selectedSprite.renderer.drawFrame(graphics, (ox + 33) + x, ((oy + 17) + y) + 2, false, false,
                        Actor.selectedSprite.flagState, 0);
            } else {
                Actor.normalSprite.setAnimation(17, false);
                Actor.normalSprite.renderer.drawFrame(graphics, (ox + 33) + x, ((oy + 17) + y) + 2, false, false,
                        Actor.normalSprite.flagState, 0);
            }
        }
    }

    /**
     * Draws a 45-pixel slider bar; the part beyond the given level is
     * greyed out.
     */
    private static void drawSlider(int x, int y, int on, int offset) {
        // Converts the level so that one more 4-pixel step is lit. For example, offset 3 greys
        // from x+16 over the remaining 29 pixels.
        offset++;
        // Selects which strip of barImage appears in the 45x6 clip, 28 or 23 pixels up depending
        // on on.
        int lineH = (on == 0) ? 28 : 23;
        graphics.setClip(x, y, 45, 6);
        graphics.drawImage(barImage, x, y - lineH, 0);
        graphics.setClip(x, y, 45, 6);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(x + 4 * offset, y + 1, 45 - 4 * offset, 4);
        // Draws barImage again, offset by 2 pixels, over the greyed fill within the same clip.
        graphics.drawImage(barImage, x - 2, y - 2, 0);
    }
}
