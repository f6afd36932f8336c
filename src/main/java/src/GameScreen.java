/*
 * Draws and drives every full-screen menu, results and info screen of a game, plus the transitions
 * between them. All state is static and shared: lastKey3 picks the screen, menuIndex is the
 * highlighted row or cell, and fields such as gameKind, round, scoreBuffer and hitCounts carry
 * data between screens. Each call to drawScreen runs one frame for the current screen. It draws
 * the fixed panel only while needsRedraw is set, then draws the parts that change each frame,
 * reads input with isKeyPressed and moves on through setScreen or setScreen2. counterV counts
 * frames and drives blinking and one-off actions.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Nokia's FullCanvas, which covers the whole display without soft-key labels. Every field
 * is static, so all screens read and write one shared set of menu, match and record values.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    long startTime;
    public static int keyCode;
    public static int heldKeys;
    private static boolean firstRun = true;
    public static long lastTick = 0L;
    /**
     * Read by the screen in case 101: song 7 plays on its frame where counterV is 1, and the flag
     * clears only when sound is on, so the song is tried again on a later visit while sound stays
     * off.
     */
    public static boolean dirty2 = true;
    private static Graphics graphics;
    public static boolean running;
    public static String[] strings;
    /**
     * Screen selector for drawScreen; each case label is one screen.
     */
    public static int lastKey3;
    /**
     * Starts at 101, the value case 53 writes back after quitting a match.
     */
    public static int nextState = 101;
    private static Image splashImage;
    private static Image panelImage;
    private static Image symbolsImage;
    private static Image fontImage;
    private static Image arrowsImage;
    private static Image flagsImage;
    private static Image backgroundImage2;
    private static Image cursorImage;
    /**
     * Frame counter, raised once at the end of every drawScreen call. Blinking uses counterV % 10
     * < 5, which gives five frames on and five off. Tests for counterV == 1 run an action once on
     * that frame.
     */
    private static int counterV;
    /**
     * Highlighted row in list screens. In case 103 it is a grid cell from 0 to 63, and in case 125
     * it is the page shown.
     */
    private static int menuIndex;
    /**
     * Index into timeLimits, stepped over five values in case 102; the default 1 shows
     * timeLimits[1], which is 5.
     */
    private static int optionValue = 1;
    /**
     * Number of picks confirmed on the grid in case 103. Confirmed cells get a frame while
     * extraSlots exceeds their side index, and the blinking cursor shows only while it is below 2.
     */
    private static int extraSlots = 0;
    /**
     * Chosen entry for each of the two sides. When gameKind is 0 it is shown as is; otherwise it
     * is looked up through choices.
     */
    private static int[] scoreBuffer = new int[2];
    /**
     * In case 106 this is the y offset of the scrolling stats list. It drops one pixel per frame,
     * and case 125 pins it to 65.
     */
    private static int menuMode = 0;
    private static int listOffset = 0;
    private static int listSelection = 0;
    private static String playerName;
    private static String titleText;
    private static boolean loaded = false;
    private static int menuCursor;
    /**
     * Case 125 resets element 0 each time the page changes.
     */
    private static int[] animState = new int[20];
    private static boolean menuChanged = false;
    private static int matchState = 0;
    public static int faceIndex;
    /**
     * Offset into strings[58 + dialogIndex], shown on the second row of case 107.
     */
    private static int dialogIndex = 2;
    /**
     * Slider value for the third row of case 107, drawn with drawSlider and printed times ten.
     */
    private static int awayGoals = 5;
    /**
     * Slider value for the fourth row of case 107, printed times ten in the same way.
     */
    private static int homeGoals = 5;
    public static String[] playerNames = new String[2];
    public static boolean hasSave = false;
    /**
     * Two-way flag set to 0 or 1 before entering cases 53 and 124. Case 53 quits on 0 and restarts
     * on 1, and case 124 shows header strings[70 + animFrame].
     */
    private static int animFrame = 0;
    /**
     * While true, the current screen draws its fixed panel once and then clears the flag. Screens
     * that page or change state set it again to force a full repaint.
     */
    private static boolean needsRedraw = false;
    private static boolean busy;
    private static int frameDelay;
    protected static int originX;
    protected static int originY;
    private static boolean blinkOn;
    private static boolean fadeDone;
    private static boolean firstPaint = true;
    public static int alphaLevel = 254;
    public static int buttonA;
    public static int buttonB;
    public static int cameraZoom;
    public static int buttonD;
    public static int frameIndex = 0;
    /**
     * These four fields are column indices into hitCounts. Row ratio1Numerator of the stats list
     * shows 100 * hitCounts[s][ratio1Numerator] / hitCounts[s][ratio1Denominator]. Row 7 does the
     * same with the ratio2 pair. With the defaults, row 6 divides column 6 by column 7.
     */
    public static int ratio1Numerator = 6;
    public static int ratio1Denominator = 7;
    public static int ratio2Numerator = 8;
    public static int ratio2Denominator = 9;
    /**
     * Per-side counters, first index 0 or 1, shown as raw numbers or percentages in case 106.
     */
    public static short[][] hitCounts = new short[2][statCount];
    /**
     * Up to 100 five-byte event rows, listed after the eight stat rows in case 106. Bytes 0 and 2
     * choose the name table and the "OG " prefix. Byte 1 indexes that table. A byte 3 of -1 gives
     * " PEN"; otherwise bytes 3 and 4 print as "a:bb".
     */
    private static byte[][] moveLog = new byte[100][5];
    static String[] labels = new String[2];
    public static String[][] entryNames = new String[2][11];
    public static String[] slotTitles = new String[11];
    public static byte[][] playerStates = new byte[2][2];
    public static boolean soundEnabled = true;
    public static int sideChoice = 0;
    /**
     * Values shown for optionValue 0..4; optionValue wraps over exactly these five entries.
     */
    private static final byte[] timeLimits = {3, 5, 7, 10, 20};
    /**
     * Lookup table used for the sides' entries when gameKind is not 0: the entry shown is
     * choices[scoreBuffer[i]].
     */
    private static byte[] choices = new byte[32];
    private static int round = 0;
    private static int gameKind = 0;
    private static int roundIndex = 0;
    /**
     * Number of filled rows in highScores. When it is 0, case 125 shows a message instead of
     * pages, and paging wraps modulo this count.
     */
    private static int pageCount = 0;
    /**
     * Case 103 reads three bytes per grid cell, starting at 4 * menuIndex. The 64 cells use bytes
     * 0 to 255.
     */
    private static byte[] recordFlags = new byte[266];
    /**
     * Ten records of 12 bytes each. Byte 0 offsets strings[43 + ...], byte 1 is the slot passed to
     * loadSlot and drawDigit, and bytes 2 to 11 hold name characters up to the first zero.
     */
    private static byte[][] highScores = new byte[10][12];

    // Draws the screen for the current state and handles its input.
    private static void drawScreen() {
        // Each case is one screen. A frame usually draws the cached panel if needsRedraw, calls
        // drawTicker, draws the changing parts, reads keys and ends with updateScreen. A lastKey3
        // with no case draws nothing, but counterV still advances.
        switch (lastKey3) {
            case 3:
            {
                // The menu has 4 rows when buttonD is 2 or 5, or when Match.viewY is 9 and the
                // level is finished, and 6 rows otherwise. && binds before ||, so the viewY test
                // pairs only with isLevelFinished. With buttonD == 5 rows 4 and 5 are hidden, so
                // their branches below cannot be reached.
                int i1 = buttonD != 2 && buttonD != 5 && (Match.viewY != 9 || !isLevelFinished()) ? 6 : 4;
                if (needsRedraw) {
                    drawTiles(originX, originY);
                    updateAndDraw();
                    drawHeader(strings[139], false, true, false, true);
                    drawMenuList(46, 63, 116, i1, 22, 72, true);
                    // Row labels are strings[68 + row]. Rows sit 12 px apart below menuCursor,
                    // with a 3 px text inset.
                    for (int i2 = 0; i2 < i1; i2 += 1)
                        drawText(graphics, strings[68 + i2], 104, menuCursor + i2 * 12 + 3, 1, 1, 0);
                    needsRedraw = false;
                }
                drawTicker();
                moveCursor(i1);
                // Confirming acts on the row under menuIndex. Rows 2 and 3 both lead to screen 124
                // and differ only in the animFrame they leave behind.
                if (isKeyPressed(8448))
                {
                    if (menuIndex == 0)
                    {
                        setScreen(4);
                        // Row 0 also clears hasSave, which re-enables the highlighted drawing that
                        // screens 107, 120 and 124 switch off while hasSave is true.
                        hasSave = false;
                    }
                    else if (menuIndex == 1)
                    {
                        setScreen(2);
                        setScreen2(120);
                    }
                    else if (menuIndex == 2)
                    {
                        animFrame = 0;
                        setScreen2(124);
                    }
                    else if (menuIndex == 3)
                    {
                        animFrame = 1;
                        setScreen2(124);
                    }
                    else if (menuIndex == 4)
                    {
                        setScreen(2);
                        setScreen2(105);
                    }
                    else if (menuIndex == 5)
                    {
                        setScreen(2);
                        setScreen2(107);
                    }
                }
            }
                break;
            case 52:
            {
                if (needsRedraw)
                {
                    renderFrame();
                    drawMenuList(46, 63, 116, 3, 22, 72, true);
                    for (int i1 = 0; i1 < 3; i1++)
                    {
                        int i2;
                        // Skips label index 1, so rows 0, 1, 2 use strings[68], [70], [71], the
                        // same labels as rows 0, 2, 3 of case 3.
                        if (i1 > 0)
                            i2 = i1 + 1;
                        else
                            i2 = i1;
                        drawText(graphics, strings[68 + i2], 104, menuCursor + i1 * 12 + 3, 1, 1, 0);
                    }
                    needsRedraw = false;
                }
                titleText = strings[170];
                drawTicker();
                moveCursor(3);
                if (isKeyPressed(8448))
                {
                    // Row 0 goes to screen 50. Rows 1 and 2 both go to 53, and animFrame 0 or 1
                    // tells case 53 whether a confirm there quits or restarts.
                    if (menuIndex == 0)
                        setScreen2(50);
                    else if (menuIndex == 1)
                    {
                        setScreen2(53);
                        animFrame = 0;
                    }
                    else if (menuIndex == 2)
                    {
                        setScreen2(53);
                        animFrame = 1;
                    }
                }
            }
                break;
            case 53:
            {
                if (needsRedraw)
                {
                    renderFrame();
                    drawMenuList(44, 88, 120, 2, 20, 80, true);
                    for (int i1 = 0; i1 < 2; i1++)
                        drawText(graphics, strings[135 + i1], 104, menuCursor + i1 * 12 + 3, 1, 1, 0);
                    needsRedraw = false;
                }
                titleText = strings[170];
                drawTicker();
                moveCursor(2);
                if (isKeyPressed(8448))
                {
                    if (menuIndex == 0)
                    {
                        // On animFrame 0 the frame and ticker are drawn once more right after
                        // quitMatch, so the screen is refreshed before nextState points back to
                        // 101. Otherwise the match restarts. The second row returns to screen 52.
                        if (animFrame == 0)
                        {
                            quitMatch();
                            renderFrame();
                            drawTicker();
                            nextState = 101;
                        }
                        else
                            restartMatch();
                    }
                    else
                        setScreen2(52);
                }
            }
                break;
            case 50:
            {
                // drawRecordedFrame runs first, and the key masks are tested only when it returns
                // false. While it keeps returning false and no key in mask 256 or 8192 is down,
                // the footer shows with an "R" blinking five frames on and five off. Otherwise the
                // screen hands off to screen 4 with fadeDone and Match.barImage set.
                if (!drawRecordedFrame() && !isKeyPressed(256) && !isKeyPressed(8192))
                {
                    drawFooter(strings[128]);
                    if (counterV % 10 < 5)
                        drawText(graphics, "R", 5, 8, 0, 0, 1);
                }
                else
                {
                    fadeDone = true;
                    Match.barImage = true;
                    setScreen(4);
                }
            }
                break;
            case 51:
            {
                fadeDone = true;
                // Copies buttonA into cameraZoom before moving to screen 50 on the next frame.
                cameraZoom = buttonA;
                setScreen2(50);
            }
                break;
            case 106:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[8], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawDivider(53, 120);
                drawPortrait(5, 158, 0);
                drawText(graphics, labels[0], 38, 63, 1, 0, 0);
                drawText(graphics, labels[1], 172, 63, 1, 2, 0);
                // gameKind 0 shows the picks directly; other kinds map them through choices first.
                if (gameKind == 0)
                {
                    drawDigit(graphics, scoreBuffer[0], 21, 60);
                    drawDigit(graphics, scoreBuffer[1], 174, 60);
                }
                else
                {
                    drawDigit(graphics, choices[scoreBuffer[0]], 21, 60);
                    drawDigit(graphics, choices[scoreBuffer[1]], 174, 60);
                }
                drawNumber(graphics, new StringBuffer().append("").append(Match.homeTeam.goals).toString(), 52, 77, 2);
                drawNumber(graphics, new StringBuffer().append("").append(Match.awayTeam.goals).toString(), 156, 77, 0);
                int i1;
                // The list has 8 fixed stat rows plus one row per goal, capped at 108, which fits
                // the 100 moveLog rows. Goals of 2 and 1 give 11 rows.
                if (Match.homeTeam.goals + Match.awayTeam.goals > 100)
                    i1 = 108;
                else
                    i1 = 8 + Match.homeTeam.goals + Match.awayTeam.goals;
                // The list scrolls up one pixel per frame. When the last row's y, menuMode + rows
                // * 12 + 3, falls below 88, menuMode jumps back to 148 and the list restarts from
                // the bottom. With 11 rows the jump happens once menuMode is below -47.
                menuMode--;
                if (menuMode + i1 * 12 + 3 < 88)
                    menuMode = 148;
                for (int i2 = 0; i2 < i1; i2++)
                    if (menuMode + i2 * 12 + 3 >= 98 && menuMode + i2 * 12 + 3 <= 148)
                    {
                        // The first eight rows carry labels strings[155..162]. Event rows from
                        // index 8 have none.
                        if (i2 < 8)
                            drawText(graphics, strings[155 + i2], 104, menuMode + i2 * 12 + 3, 1, 1, 0);
                        if (i2 == ratio1Numerator)
                        {
                            // The percentage is 0 when the denominator column is 0, which avoids a
                            // division by zero. For example, 3 over 4 prints "75%".
                            drawText(graphics, new StringBuffer().append("").append(hitCounts[0][ratio1Denominator] == 0 ? 0 : 100 * hitCounts[0][ratio1Numerator] / hitCounts[0][ratio1Denominator]).append('%').toString(), 34, menuMode + i2 * 12 + 3, 1, 0, 1);
                            drawText(graphics, new StringBuffer().append("").append(hitCounts[1][ratio1Denominator] == 0 ? 0 : 100 * hitCounts[1][ratio1Numerator] / hitCounts[1][ratio1Denominator]).append('%').toString(), 174, menuMode + i2 * 12 + 3, 1, 2, 1);
                        }
                        else if (i2 == 7)
                        {
                            drawText(graphics, new StringBuffer().append("").append(hitCounts[0][ratio2Numerator] == 0 ? 0 : 100 * hitCounts[0][ratio2Numerator] / hitCounts[0][ratio2Denominator]).append('%').toString(), 34, menuMode + i2 * 12 + 3, 1, 0, 1);
                            drawText(graphics, new StringBuffer().append("").append(hitCounts[1][ratio2Numerator] == 0 ? 0 : 100 * hitCounts[1][ratio2Numerator] / hitCounts[1][ratio2Denominator]).append('%').toString(), 174, menuMode + i2 * 12 + 3, 1, 2, 1);
                        }
                        else if (i2 > 7)
                        {
                            String s1 = "";
                            String s2;
                            // When bytes 0 and 2 differ the entry gets an "OG " prefix, and byte 2
                            // picks the name table. Otherwise byte 0 picks it. Side 0 names come
                            // from slotTitles, and any other side's come from entryNames[1].
                            if (moveLog[i2 - 8][0] != moveLog[i2 - 8][2])
                            {
                                String s3 = new StringBuffer().append(s1).append("OG ").toString();
                                if (moveLog[i2 - 8][2] == 0)
                                    s2 = new StringBuffer().append(s3).append(slotTitles[moveLog[i2 - 8][1]]).append(" ").toString();
                                else
                                    s2 = new StringBuffer().append(s3).append(entryNames[1][moveLog[i2 - 8][1]]).append(" ").toString();
                            }
                            else if (moveLog[i2 - 8][0] == 0)
                                s2 = new StringBuffer().append(s1).append(slotTitles[moveLog[i2 - 8][1]]).append(" ").toString();
                            else
                                s2 = new StringBuffer().append(s1).append(entryNames[1][moveLog[i2 - 8][1]]).append(" ").toString();
                            String s3;
                            // Byte 4 below 10 is zero-padded, so bytes 12 and 5 give " 12:05"
                            // followed by trailing spaces.
                            if (moveLog[i2 - 8][3] == -1)
                                s3 = new StringBuffer().append(s2).append(" PEN").toString();
                            else if (moveLog[i2 - 8][4] < 10)
                                s3 = new StringBuffer().append(s2).append(" ").append(moveLog[i2 - 8][3]).append(":0").append(moveLog[i2 - 8][4]).append("   ").toString();
                            else
                                s3 = new StringBuffer().append(s2).append(" ").append(moveLog[i2 - 8][3]).append(":").append(moveLog[i2 - 8][4]).append("   ").toString();
                            drawText(graphics, new StringBuffer().append("").append(s3).toString(), 104, menuMode + i2 * 12 + 3, 1, 1, 1);
                        }
                        else
                        {
                            // All other stat rows print the raw counter for each side,
                            // left-aligned at x 34 and right-aligned at x 174.
                            drawText(graphics, new StringBuffer().append("").append(hitCounts[0][i2]).toString(), 34, menuMode + i2 * 12 + 3, 1, 0, 1);
                            drawText(graphics, new StringBuffer().append("").append(hitCounts[1][i2]).toString(), 174, menuMode + i2 * 12 + 3, 1, 2, 1);
                        }
                    }
                updateScreen();
            }
                break;
            case 111:
            case 122:
            {
                updateScreen();
            }
                break;
            case 107:
            {
                if (needsRedraw)
                {
                    // While hasSave is true, the header and every row are drawn without highlight,
                    // because each highlight flag here also requires !hasSave.
                    drawHeader(strings[66], !hasSave, true, true, false);
                    drawPitchMap(73, 60);
                    needsRedraw = false;
                }
                drawTicker();
                drawMenuList(24, 100, 160, 4, 48, 69, true);
                // The arrows follow the selected row at y = 100 + 12 * menuIndex + 2.
                drawDirectionButtons(107, 100 + 12 * menuIndex + 2, 38, 1);
                drawText(graphics, playerNames[0], 107, menuCursor + 3, 1, 1, menuIndex == 0 && !hasSave ? 1 : 0);
                drawText(graphics, strings[58 + dialogIndex], 107, menuCursor + 12 + 3, 1, 1, menuIndex == 1 && !hasSave ? 1 : 0);
                // Each slider shows its value, and the number beside it is that value times ten,
                // so 5 reads "50".
                drawSlider(82, menuCursor + 24 + 2, 1, awayGoals);
                drawText(graphics, strings[61], 29, menuCursor + 24 + 3, 1, 0, menuIndex == 2 && !hasSave ? 1 : 0);
                drawText(graphics, new StringBuffer().append("").append(awayGoals * 10).toString(), 174, menuCursor + 24 + 3, 1, 2, menuIndex == 2 && !hasSave ? 1 : 0);
                drawSlider(82, menuCursor + 36 + 2, 0, homeGoals);
                drawText(graphics, strings[59], 29, menuCursor + 36 + 3, 1, 0, menuIndex == 3 && !hasSave ? 1 : 0);
                drawText(graphics, new StringBuffer().append("").append(homeGoals * 10).toString(), 174, menuCursor + 36 + 3, 1, 2, menuIndex == 3 && !hasSave ? 1 : 0);
                updateScreen();
            }
                break;
            case 105:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[13], !hasSave, true, true, false);
                    // The list is drawn only on repaint, but the selection overlay is redrawn
                    // every frame so that it follows input.
                    drawPlayerList();
                    needsRedraw = false;
                }
                drawSelectionScreen();
                drawTicker();
                updateScreen();
            }
                break;
            case 112:
            {
                // The whole 208x208 area is cleared and redrawn every frame, since this screen
                // does not use the needsRedraw cache.
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(29238);
                graphics.fillRect(0, 0, 208, 208);
                drawFooter(strings[128]);
                renderScene(1);
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(16777215);
                // Anchor 17 is HCENTER | TOP in MIDP Graphics, so the text is centred on x 104.
                graphics.drawString(strings[137], 104, 145, 17);
                updateScreen();
            }
                break;
            case 113:
            {
                // Song 7 plays once on the first counted frame, either at round 7 when gameKind is
                // 1 or at any non-zero round when gameKind is 2. && binds before ||.
                if (counterV == 1)
                    if (round == 7 && gameKind == 1 || gameKind == 2 && round != 0)
                        playSong(7);
                boolean flag1 = true;
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(29238);
                graphics.fillRect(0, 0, 208, 208);
                drawFooter(strings[126]);
                String s1;
                // When gameKind is 1, round 7 shows scene 3 with no caption, and the round equal
                // to 3 + roundIndex % 2 shows scene 2. Any other round shows scene 0 with
                // strings[43 + roundIndex]. With roundIndex 1, round 4 picks scene 2. Other kinds
                // show scene 0 with strings[46 + roundIndex] at round 0, and scene 3 with no
                // caption after that.
                if (gameKind == 1)
                {
                    if (round == 7)
                    {
                        renderScene(3);
                        s1 = strings[178];
                        flag1 = false;
                    }
                    else if (round == 3 + roundIndex % 2)
                    {
                        renderScene(2);
                        s1 = strings[178];
                    }
                    else
                    {
                        renderScene(0);
                        s1 = strings[43 + roundIndex];
                    }
                }
                else if (round == 0)
                {
                    renderScene(0);
                    s1 = strings[46 + roundIndex];
                }
                else
                {
                    renderScene(3);
                    s1 = strings[178];
                    flag1 = false;
                }
                // s1 is set on every path, but it is drawn only when flag1 is still true.
                if (flag1)
                {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(16777215);
                    graphics.drawString(s1, 104, 145, 17);
                }
                updateScreen();
            }
                break;
            case 116:
            {
                if (needsRedraw)
                {
                    // The header index depends on gameKind: kind 1 uses strings[6] and kind 2 uses
                    // strings[7].
                    drawHeader(strings[6 + gameKind - 1], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawMatchList();
                updateScreen();
            }
                break;
            case 114:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[6 + gameKind - 1], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                // From round 3 on, every kind except 2 shows the board; earlier rounds and kind 2
                // show the pick dialog.
                if (round >= 3 && gameKind != 2)
                    drawBoard();
                else
                    drawPickDialog();
                updateScreen();
            }
                break;
            case 103:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[2], true, true, true, true);
                    drawDivider(132, 55);
                    drawDigit(graphics, scoreBuffer[0], 12, 130);
                    drawText(graphics, labels[0], 30, 136, 1, 0, 0);
                    // With gameKind 0, a -1 placeholder stands in for the second side until a
                    // second pick exists.
                    if (gameKind == 0)
                        drawDigit(graphics, -1, 116, 130);
                    for (int i1 = 0; i1 < 2; i1++)
                    {
                        // Bar levels are playerStates values plus one, drawn 11 px apart on
                        // four-step bars.
                        drawProgressBar(playerStates[0][i1] + 1, 4, 28, 146 + i1 * 11);
                        drawText(graphics, strings[53 + i1], 73, 146 + i1 * 11, 1, 0, 0);
                        drawText(graphics, strings[110], 73, 168, 1, 2, 0);
                        drawText(graphics, playerNames[0], 70, 179, 1, 2, 0);
                        if (gameKind == 0)
                        {
                            drawText(graphics, strings[53 + i1], 177, 146 + i1 * 11, 1, 0, 0);
                            drawText(graphics, strings[110], 174, 168, 1, 2, 0);
                            // With gameKind 0 and no confirmed pick yet, the right-hand bars are
                            // drawn empty.
                            if (extraSlots == 0)
                                drawProgressBar(0, 4, 132, 146 + i1 * 11);
                        }
                    }
                    if (extraSlots > 0)
                    {
                        drawDigit(graphics, scoreBuffer[1], 116, 130);
                        drawText(graphics, labels[1], 134, 136, 1, 0, 0);
                        for (int i1 = 0; i1 < 2; i1++)
                            drawProgressBar(playerStates[1][i1] + 1, 4, 132, 146 + i1 * 11);
                        drawText(graphics, playerNames[1], 174, 179, 1, 2, 0);
                    }
                    needsRedraw = false;
                }
                drawTicker();
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(8355711);
                graphics.fillRect(23, 45, 162, 65);
                graphics.setColor(0);
                graphics.fillRect(23, 110, 162, 12);
                drawOutline(23, 45, 162, 77);
                // The caption under the grid joins the three recordFlags bytes for the cell under
                // the cursor with strings[163..165]. Cell 5 reads bytes 20, 21 and 22.
                drawText(graphics, new StringBuffer().append(recordFlags[4 * menuIndex]).append(" ").append(strings[163]).append(" ").append(recordFlags[4 * menuIndex + 1]).append(" ").append(strings[164]).append(" ").append(recordFlags[4 * menuIndex + 2]).append(" ").append(strings[165]).toString(), 104, 113, 1, 1, 0);
                if (gameKind == 0 || roundIndex == 2)
                    drawDirectionButtons(104, 72, 85, 1);
                // Cells 0 to 31 show as a page of 32 and cells 32 to 63 as a page of 16. The cell
                // count is (2 - menuIndex / 32) * 16. Cells are laid out 8 per row, 17 px across
                // and 15 px down, so cell 11 sits at x 89, y 65.
                for (int i1 = 0; i1 < (2 - menuIndex / 32) * 16; i1++)
                    drawDigit(graphics, menuIndex / 32 * 32 + i1, 38 + i1 % 8 * 17, 50 + i1 / 8 * 15);
                graphics.setColor(16777215);
                for (int i1 = 0; i1 < 2; i1++)
                    if (extraSlots > i1)
                        if (scoreBuffer[i1] < 32 && menuIndex < 32 || scoreBuffer[i1] >= 32 && menuIndex >= 32)
                        {
                            graphics.setClip(0, 0, 208, 208);
                            graphics.drawRect(38 + scoreBuffer[i1] % 32 % 8 * 17 - 1, 50 + scoreBuffer[i1] % 32 / 8 * 15 - 1, 14, 11);
                        }
                // The cursor rectangle blinks with the same five-on, five-off rhythm and
                // disappears once both picks are confirmed.
                if (extraSlots < 2 && counterV % 10 < 5)
                {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(16776960);
                    graphics.drawRect(38 + menuIndex % 32 % 8 * 17 - 1, 50 + menuIndex % 32 / 8 * 15 - 1, 14, 11);
                }
                updateScreen();
            }
                break;
            case 104:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[3], true, true, gameKind == 0, true);
                    drawDivider(51, 27);
                    if (gameKind == 0)
                        drawDigit(graphics, scoreBuffer[0], 15, 60);
                    else
                        drawDigit(graphics, choices[scoreBuffer[0]], 15, 60);
                    drawText(graphics, labels[0], 33, 63, 1, 0, 0);
                    if (gameKind == 0)
                        drawDigit(graphics, scoreBuffer[1], 180, 60);
                    else
                        drawDigit(graphics, choices[scoreBuffer[1]], 180, 60);
                    drawText(graphics, labels[1], 175, 63, 1, 2, 0);
                    needsRedraw = false;
                }
                drawTicker();
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(6778997);
                graphics.fillRect(24, 86, 160, 48);
                graphics.setColor(0);
                graphics.fillRect(24, 134, 160, 12);
                drawOutline(24, 86, 160, 60);
                // faceIndex encodes two binary choices: faceIndex / 2 labels the left item and
                // faceIndex % 2 the right, both from strings[56..57]. faceIndex 2 shows
                // strings[57] and then strings[56].
                drawText(graphics, strings[56 + faceIndex / 2], 76, 138, 1, 1, 0);
                drawText(graphics, strings[56 + faceIndex % 2], 132, 138, 1, 1, 0);
                drawDirectionButtons(104, 135, 64, 1);
                graphics.setClip(0, 0, 208, 208);
                // Refreshing only on even frames runs the sprite animation at half the frame rate.
                if (counterV % 2 == 0)
                    Player.hudImage.refresh();
                Player.hudImage.setFrame(46, false);
                // The same frame is drawn at x 76 and x 132; only the last argument changes, from
                // 0 to 1.
                Player.hudImage.screenX.draw(graphics, 76, 123, Player.hudImage.iconImage, Player.hudImage.matchSetupStep, Player.hudImage.shotCount, 0);
                Player.hudImage.screenX.draw(graphics, 132, 123, Player.hudImage.iconImage, Player.hudImage.matchSetupStep, Player.hudImage.shotCount, 1);
                updateScreen();
            }
                break;
            case 102:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[1], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                // gameKind 0 adds a third row for matchState; other kinds show only two rows.
                int i1 = gameKind == 0 ? 3 : 2;
                drawMenuList(24, 74, 160, i1, 80, 47, true);
                for (int i2 = 0; i2 < i1; i2++)
                {
                    drawText(graphics, strings[31 + i2], 35, menuCursor + i2 * 12 + 2, 1, 0, menuIndex == i2 ? 1 : 0);
                    if (i2 == menuIndex)
                        drawDirectionButtons(127, menuCursor + i2 * 12, 27, 1);
                }
                drawText(graphics, new StringBuffer().append("").append(timeLimits[optionValue]).toString(), 127, menuCursor + 3, 1, 1, menuIndex == 0 ? 1 : 0);
                drawText(graphics, strings[38 + sideChoice], 127, menuCursor + 12 + 3, 1, 1, menuIndex == 1 ? 1 : 0);
                if (gameKind == 0)
                    drawText(graphics, strings[135 + matchState], 127, menuCursor + 24 + 3, 1, 1, menuIndex == 2 ? 1 : 0);
                moveCursor(i1);
                // Key mask 64 steps the selected value back and mask 4 steps it forward. The
                // pre-increment changes the field before wrap gets it, and the wrapped result is
                // stored back. optionValue cycles over the five timeLimits, sideChoice over
                // strings[38..40], and matchState flips between 0 and 1.
                if (isKeyPressed(64))
                    if (menuIndex == 0)
                        optionValue = wrap(--optionValue, 5);
                    else if (menuIndex == 1)
                        sideChoice = wrap(--sideChoice, 3);
                    else if (menuIndex == 2)
                        matchState = 1 - matchState;
                if (isKeyPressed(4))
                    if (menuIndex == 0)
                        optionValue = wrap(++optionValue, 5);
                    else if (menuIndex == 1)
                        sideChoice = wrap(++sideChoice, 3);
                    else if (menuIndex == 2)
                        matchState = 1 - matchState;
                updateScreen();
            }
                break;
            case 126:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[6], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawPickDialog();
                updateScreen();
            }
                break;
            case 119:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[26], true, true, true, false);
                    needsRedraw = false;
                }
                drawTicker();
                drawMessage(strings[184], 26);
                updateScreen();
            }
                break;
            case 110:
            {
                if (needsRedraw)
                {
                    // The last header flag is true when the first row is selected or a round is
                    // under way.
                    drawHeader(strings[75], true, true, true, menuIndex == 0 || round != 0);
                    drawDivider(115, 45);
                    if (menuIndex == 0)
                    {
                        // Each kind owns a pair of strings at 148 + (gameKind - 1) * 2. Row 0
                        // shows the first string plus strings[152], and round 0 shows only the
                        // second. For kind 2 the pair is strings[150] and [151].
                        drawText(graphics, strings[148 + (gameKind - 1) * 2], 104, 127, 1, 1, 0);
                        drawText(graphics, strings[152], 104, 144, 1, 1, 0);
                    }
                    else if (round == 0)
                        drawText(graphics, strings[149 + (gameKind - 1) * 2], 104, 135, 1, 1, 0);
                    else
                    {
                        drawDigit(graphics, choices[scoreBuffer[0]], 40, 120);
                        loadSlot(0, choices[scoreBuffer[0]], 0);
                        drawText(graphics, labels[0], 60, 124, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append(strings[5]).append(": ").append(playerName).toString(), 40, 135, 1, 0, 0);
                        // For kind 1, once round reaches 3 the shown count drops by roundIndex % 2
                        // and the total becomes 7 - roundIndex % 2, so roundIndex 1 at round 5
                        // reads "4 of 6". Other kinds count round out of 31, or out of 15 when
                        // roundIndex is odd.
                        if (gameKind == 1)
                            drawText(graphics, new StringBuffer().append(strings[154]).append(":  ").append(round - (round < 3 ? 0 : roundIndex % 2)).append(" of ").append(7 - roundIndex % 2).toString(), 40, 148, 1, 0, 0);
                        else
                            drawText(graphics, new StringBuffer().append(strings[154]).append(":  ").append(round).append(" of ").append(31 - roundIndex % 2 * 16).toString(), 40, 148, 1, 0, 0);
                    }
                    needsRedraw = false;
                }
                drawTicker();
                drawMenuList(46, 67, 117, 2, 30, 57, true);
                for (int i1 = 0; i1 < 2; i1++)
                    drawText(graphics, strings[74 + i1], 104, menuCursor + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);
                updateScreen();
            }
                break;
            case 109:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[11], true, true, true, true);
                    drawPlayerList();
                    // Header, list and selection are all drawn only on repaint, so this screen
                    // changes only when needsRedraw is set again.
                    drawSelectionScreen();
                    needsRedraw = false;
                }
                drawTicker();
                updateScreen();
            }
                break;
            case 115:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[10], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawMatchList();
                updateScreen();
            }
                break;
            case 118:
            {
                drawTeamSheet();
            }
                break;
            case 117:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[5], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawNameEntry();
            }
                break;
            case 101:
            {
                // The message plays on the first counted frame; see dirty2 for why it may repeat.
                if (counterV == 1)
                    if (dirty2)
                    {
                        playSong(7);
                        if (soundEnabled)
                            dirty2 = false;
                    }
                if (needsRedraw)
                {
                    drawHeader(strings[0], true, false, false, true);
                    // Rows are stacked from y 43 with a 1 px separator below each, all copied out
                    // of backgroundImage2 through clips. The selected row is 20 px tall and drawn
                    // with the image aligned. Other rows are 14 px tall and drawn with the image
                    // shifted 20 px up, so they show a different band. With menuIndex 0, row 0
                    // spans y 43 to 62, its separator is at 63, and row 1 starts at 64.
                    int i1 = 42;
                    graphics.setClip(0, 42, 208, 1);
                    graphics.drawImage(backgroundImage2, 0, 7, 0);
                    i1++;
                    for (int i2 = 0; i2 < 9; i2++)
                    {
                        if (menuIndex == i2)
                        {
                            graphics.setClip(0, i1, 208, 20);
                            graphics.drawImage(backgroundImage2, 0, i1, 0);
                            drawText(graphics, strings[19 + i2], 31, i1 + 8, 1, 0, 0);
                            i1 += 20;
                        } else
                        {
                            graphics.setClip(0, i1, 208, 14);
                            graphics.drawImage(backgroundImage2, 0, i1 - 20, 0);
                            drawText(graphics, strings[19 + i2], 31, i1 + 4, 1, 0, 0);
                            i1 += 14;
                        }
                        graphics.setClip(0, i1, 208, 1);
                        graphics.drawImage(backgroundImage2, 0, i1 - 20 - 14 - 1, 0);
                        i1++;
                    }
                    needsRedraw = false;
                }
                drawTicker();
                moveCursor(9);
                updateScreen();
                // The cheat check runs after the frame has been flushed, so any state it changes
                // takes effect on the next frame.
                checkCheatCode();
            }
                break;
            case 120:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[25], !hasSave, true, true, false);
                    needsRedraw = false;
                }
                drawTicker();
                // When hasSave is true the third row is dropped, which makes row 2 and its slot
                // loading unreachable.
                int i1 = 3 - (hasSave ? 1 : 0);
                drawMenuList(24, 74, 160, i1, 80, 47, true);
                for (int i2 = 0; i2 < i1; i2++)
                    drawText(graphics, strings[28 + i2], 44, menuCursor + i2 * 12 + 3, 1, 0, !hasSave && menuIndex == i2 ? 1 : 0);
                if (menuIndex == 0)
                    drawDirectionButtons(127, menuCursor, 27, 1);
                drawText(graphics, strings[140 + (soundEnabled ? 0 : 1)], 127, menuCursor + 3, 1, 1, !hasSave && menuIndex == 0 ? 1 : 0);
                updateScreen();
                // The cursor moves after updateScreen, so a move shows up on the next frame.
                moveCursor(i1);
                if (menuIndex == 0)
                {
                    // Any key in mask 324 toggles sound. Turning it off stops the song, and any
                    // exception from stopSong is caught and ignored, so the toggle always sticks.
                    if (isKeyPressed(324))
                    {
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled)
                            try
                            {
                                stopSong();
                            }
                            catch(Exception _ex) { }
                    }
                } else if (menuIndex == 1)
                {
                    if (isKeyPressed(256))
                        setScreen2(121);
                } else if (menuIndex == 2 && isKeyPressed(256))
                {
                    loadSlot(0, 36, 0);
                    loadSlot(1, 37, 0);
                    // buttonD of 5 shrinks the case 3 menu to four rows the next time it is shown.
                    buttonD = 5;
                    setScreen(6);
                }
            }
                break;
            case 121:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[29], !hasSave, true, true, false);
                    needsRedraw = false;
                }
                drawTicker();
                drawMessage(strings[198], 29);
                updateScreen();
            }
                break;
            case 125:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[24], true, true, true, false);
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(8355711);
                    graphics.fillRect(21, 47, 166, 123);
                    graphics.setColor(0);
                    graphics.fillRect(21, 170, 166, 12);
                    drawOutline(21, 47, 166, 135);
                    String s1 = strings[153];
                    // The page counter is 1-based: menuIndex 0 of 3 pages reads "1 / 3".
                    if (pageCount != 0)
                        s1 = new StringBuffer().append(s1).append("   ").append(menuIndex + 1).append(" / ").append(pageCount).toString();
                    drawText(graphics, s1, 104, 173, 1, 1, 0);
                }
                drawTicker();
                menuMode = 65;
                if (pageCount == 0)
                {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(16777215);
                    drawWrappedText(strings[146], 104, 52, 10, 1, 1);
                    renderScene(5);
                } else
                {
                    if (needsRedraw)
                    {
                        renderScene(4);
                        String as[] = new String[3];
                        as[0] = strings[43 + highScores[menuIndex][0]];
                        as[1] = "";
                        as[2] = new StringBuffer().append(strings[5]).append(": ").toString();
                        loadSlot(0, highScores[menuIndex][1], 0);
                        as[1] = labels[0];
                        // Name bytes are read from index 2 until a zero byte or the end of the
                        // 12-byte record, so a name has at most 10 characters.
                        for (int i1 = 2; i1 < 12 && (char)highScores[menuIndex][i1] != 0; i1++)
                            as[2] = new StringBuffer().append(as[2]).append((char)highScores[menuIndex][i1]).toString();

                        drawDigit(graphics, highScores[menuIndex][1], 97, 52);
                        for (int i1 = 1; i1 < 4; i1++)
                            drawText(graphics, as[i1 - 1], 104, 59 + i1 * 8, 1, 1, 0);

                        needsRedraw = false;
                    }
                    // Paging wraps over pageCount in both directions, reloads slot 0 for the new
                    // record, resets animState[0] and forces a repaint. Only one direction is
                    // handled per frame because of the else-if.
                    if (isKeyPressed(64))
                    {
                        menuIndex = wrap(--menuIndex, pageCount);
                        loadSlot(0, highScores[menuIndex][1], 0);
                        animState[0] = 0;
                        needsRedraw = true;
                    } else if (isKeyPressed(4))
                    {
                        menuIndex = wrap(++menuIndex, pageCount);
                        loadSlot(0, highScores[menuIndex][1], 0);
                        animState[0] = 0;
                        needsRedraw = true;
                    }
                }
                updateScreen();
            }
                break;
            case 108:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[12], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                // The row count is 4 + ((gameKind + 1) >> 1), which is 4 for kind 0 and 5 for
                // kinds 1 and 2. The last row is always labelled strings[0], and the others use
                // strings[64 + row].
                drawMenuList(44, 88, 120, 4 + (gameKind + 1 >> 1), 20, 80, true);
                for (int i1 = 0; i1 < 4 + (gameKind + 1 >> 1); i1++)
                    if (i1 == 3 + (gameKind + 1 >> 1))
                        drawText(graphics, strings[0], 104, menuCursor + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);
                    else
                        drawText(graphics, strings[64 + i1], 104, menuCursor + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);

                updateScreen();
            }
                break;
            case 123:
            {
                if (needsRedraw)
                {
                    // The header follows the kind: strings[20], [21] or [22] for gameKind 0, 1 or
                    // 2.
                    drawHeader(strings[20 + gameKind], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawMenuList(44, 88, 120, 3, 20, 80, true);
                for (int i1 = 0; i1 < 3; i1++)
                    drawText(graphics, strings[142 + i1], 104, menuCursor + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);
                updateScreen();
            }
                break;
            case 124:
            {
                if (needsRedraw)
                {
                    // The header, list and highlight are drawn only once per repaint. Row
                    // highlights need !hasSave, as in case 107.
                    drawHeader(strings[70 + animFrame], !hasSave, true, false, true);
                    drawMenuList(44, 88, 120, 2, 20, 80, true);
                    for (int i1 = 0; i1 < 2; i1++)
                        drawText(graphics, strings[135 + i1], 104, menuCursor + i1 * 12 + 3, 1, 1, !hasSave && i1 == menuIndex ? 1 : 0);
                    needsRedraw = false;
                }
                drawTicker();
                updateScreen();
            }
                break;
        }
        // Advances on every call, whichever case ran, including a lastKey3 with no case.
        counterV++;
    }
}
