/*
 * Draws the game's menu screens on a fixed 208x208 area of a Nokia FullCanvas and handles their
 * keys, with all state kept in static fields that every screen shares. setScreen2 stores the
 * requested screen id in pendingAction, resets the cursor and scroll counters, and prepares that
 * screen's own state. The draw methods run every frame, read that state and advance some of it,
 * such as the scroll offsets in tickB and the cursor in menuIndex. Key handling happens inside
 * these draw methods, and they call setScreen2 to move to the next screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    long frameTime;

    public static int focusX;
    public static int baseScore;
    private static boolean firstRun = true;
    private static Graphics graphics;
    public static DirectGraphics directGraphics = null;
    public static boolean paused;
    public static String[] strings;

    public static int pendingAction;
    public static int pendingScreen = 101;
    private static Image iconImage;
    private static Image iconImage2;
    private static Image panelImage;
    private static Image selectedImage;
    private static Image buttonImage;
    static Graphics graphicsAlt;
    /**
     * Restored as the cursor position whenever screen 101 is entered.
     */
    public static int dirtyCounter = 0;
    private static int counterV;
    private static int menuIndex;
    private static int extraSlots = 0;
    /**
     * Two selected positions, one per side; when gameKind is non-zero they are looked up through
     * choices instead of being used directly.
     */
    private static int[] scoreBuffer = new int[2];
    /**
     * Entry highlighted in red on the player list while screen 105 is shown; -1 matches no row.
     */
    static int pendingSwap = -1;

    public static boolean soundEnabled = false;

    private static int tickA = 0;
    private static int tickB = 0;
    private static int tickC = 0;
    private static boolean scrolled = false;
    /**
     * Up to ten typed letters; '\0' marks an unused position, and the finished name stops at the
     * first '\0'.
     */
    private static char nameChars[] = new char[10];
    // First letter on each phone key; the last entry closes the range of the final key.
    private static final char letterTable[] = new char[]{'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W', '['};
    private static int cursorStep = 0;
    /**
     * -1 while idle; reset to 0 on each letter key and then counted up once per frame, so the
     * cursor moves on by itself after a pause.
     */
    private static int selectedIndex = -1;
    /**
     * Index of the pressed letter key, 0 to 7, into letterTable.
     */
    private static int teamCount = 0;

    private static String playerName;
    /**
     * In name entry, 0 while editing and 1 once the name is locked; it is also passed to drawText
     * as the style of the typed letters.
     */
    private static int lineHeight = 0;
    private static int phaseA = 0;
    private static int phaseB = 0;
    private static int phaseC = 0;
    private static int phaseD = 0;
    private static int[] animState = new int[20];

    private static boolean pauseRequested = false;
    public static int faceIndex;
    private static int maxPlayers = 5;
    private static int defaultPlayers = 5;
    public static boolean hasSave = false;
    private static boolean needsRedraw = false;
    private static boolean busy;
    private static int shotCount;
    private static boolean instant;
    private static boolean crowdCheered;
    private static boolean fadeDone;
    private static boolean firstFrame = true;

    public static int fullValue = 254;
    static final byte fontCharHeights[] = {
        12, 5
    };
    private static String[] cellLabels = new String[49];
    static String[] labels = new String[2];
    public static String[][] entryNames = new String[2][11];
    public static String[] slotTitles = new String[11];
    /**
     * Seven bytes per entry, entry i starting at i*7; bytes 0 to 3 feed the bars on screen 105 and
     * byte 5 is passed to the sprite draw.
     */
    public static byte[] slotData = new byte[154];
    private static byte[] slotKinds = new byte[2];
    private static byte[] choices = new byte[32];
    private static int sampleIndex = 0;
    /**
     * Four bytes per pair: two positions looked up through choices and two numbers shown as "a -
     * b"; -1 in the first byte ends the list.
     */
    private static byte[] pairLog = new byte[64];
    private static int size = 0;
    private static int groupIndex = 0;
    private static int gameKind = 0;
    private static int roundIndex = 0;
    private static int leagueDone = 0;
    private static int pageCount = 0;
    private static byte[][] highScores = new byte[10][12];

    /**
     * Switches screens by storing the id in pendingAction, then resets the cursor, blink counter
     * and scroll start before any per-screen setup, so later branches only override what they
     * need.
     */
    public static final void setScreen2(int screenId) {
        pendingAction = screenId;
        needsRedraw = true;
        counterV = 0;
        menuIndex = 0;
        phaseD = 176;
        tickB = 130;
        animState[11] = 0;
        // Screen 103 starts at position 0, or 32 when roundIndex is 1; both sides begin on the
        // same position and slot 0 is loaded from it.
        if (screenId == 103) {
            if (roundIndex == 1) {
                menuIndex = 32;
            }
            extraSlots = 0;
            scoreBuffer[0] = scoreBuffer[1] = menuIndex;
            loadSlot(extraSlots, menuIndex, 0);
            return;
        }
        if (screenId == 117) {
            cursorStep = 0;
            for (int i = 0; i < 10; i++) {
                nameChars[i] = '\0';
            }
            return;
        }
        if (screenId == 124) {
            menuIndex = 1;
            return;
        }
        // Screen 106 starts its scrolling text at 148 instead of 130.
        if (screenId == 106) {
            tickB = 148;
            return;
        }
        if (screenId == 114 || screenId == 126) {
            if (gameKind == 1) {
                menuIndex = groupIndex;
            } else {
                menuIndex = leagueDone;
                // Keeps the cursor at most size - 4; for example, size 8 with leagueDone 7 opens
                // at 4.
                if (menuIndex > size - 4) {
                    menuIndex = size - 4;
                }
            }
        } else if (screenId == 101) {
            menuIndex = dirtyCounter;
        } else {
            // With no saved pages a popup is queued and the cursor stays at 0; otherwise the last
            // page is opened and its slot is loaded from byte 1 of that row.
            if (screenId == 125) {
                if (pageCount == 0) {
                    Popup.queue(0, -3, 0, 0, 0, 0, 0);
                } else {
                    menuIndex = pageCount - 1;
                    loadSlot(0, highScores[menuIndex][1], 0);
                }
                animState[0] = 0;
                return;
            }
            if (screenId == 113) {
                animState[0] = 0;
                animState[1] = 0;
                return;
            }
            if (screenId == 112) {
                animState[0] = 0;
                return;
            }
            // Both sides are loaded with variant 0 (faceIndex 0 gives 0/2 = 0 and 0%2 = 0); if
            // slotKinds then matches for both, side 1 is reloaded with variant 1 and faceIndex
            // becomes 1.
            if (screenId == 104 && gameKind != 0) {
                faceIndex = 0;
                loadSlot(0, choices[scoreBuffer[0]], faceIndex / 2);
                loadSlot(1, choices[scoreBuffer[1]], faceIndex % 2);
                if (slotKinds[0] == slotKinds[1]) {
                    faceIndex = 1;
                    loadSlot(1, choices[scoreBuffer[1]], 1);
                    return;
                }
            }
        }
    }

    /**
     * Adding size first lets a value of -1 wrap to size - 1; with size 11, -1 gives 10 and 11
     * gives 0. This holds only for values no lower than -size.
     */
    private static int wrap(int value, int size) {
        return (value + size) % size;
    }

    /**
     * Key mask 16 moves the cursor forward and mask 1 moves it back, wrapping within size, and
     * either move sets needsRedraw.
     */
    private static void moveCursor(int size) {
        if (isKeyPressed(16)) {
            menuIndex = wrap(++menuIndex, size);
            needsRedraw = true;
        } else if (isKeyPressed(1)) {
            menuIndex = wrap(--menuIndex, size);
            needsRedraw = true;
        }
    }

    /**
     * Draws the right-hand detail panel for the current entry; screens 105 and 109 then add their
     * own contents.
     */
    private static void drawSelectionScreen() {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x677075);
        graphics.fillRect(116, 55, 78, 127);
        if (pendingAction == 109) {
            graphics.setColor(0);
            graphics.fillRect(116, 169, 78, 13);
        }
        drawOutline(116, 55, 78, 127);
        // The header digit comes from drawAltDigit when hasSave is set, from scoreBuffer[0]
        // directly when gameKind is 0, and otherwise through choices.
        if (hasSave) {
            drawAltDigit(0, 122, 42);
        } else if (gameKind == 0) {
            drawDigit(graphics, scoreBuffer[0], 122, 42);
        } else {
            drawDigit(graphics, choices[scoreBuffer[0]], 122, 42);
        }

        drawText(graphics, labels[0], 140, 45, 1, 0, 0);
        drawDirectionButtons(122, 58);
        if (pendingAction == 105) {
            for (int dd = 0; dd < 4; dd++) {
                // The bar value is 4 minus the stored byte, so a byte of 0 fills 4 and a byte of 3
                // fills 1; entry 0 uses strings[55] for its third row in place of strings[53].
                drawProgressBar(3 - slotData[menuIndex * 7 + dd] + 1, 4, 146, 147 + dd * 8);
                if (dd == 2 && menuIndex == 0) {
                    drawText(graphics, strings[55], 123, 147 + dd * 8, 1, 0, 0);
                } else {
                    drawText(graphics, strings[51 + dd], 123, 147 + dd * 8, 1, 0, 0);
                }
            }
            graphics.setClip(0, 0, 208, 208);
            Renderer.renderer.reset();
            // Sprite frame 44 is drawn with the current entry's byte 5 as its last argument.
            Renderer.renderer.setFrame(44, false);
            Renderer.renderer.sprite.draw(graphics, 160, 129, Renderer.renderer.originX, Renderer.renderer.originY, Renderer.renderer.frameCount,
                slotData[menuIndex * 7 + 5]);
            return;
        } else if (pendingAction == 109) {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0);
            graphics.fillRect(130, 111, 47, 8);
            graphics.fillRect(130, 135, 47, 8);
            // The two black strips are cleared first so the sliders for maxPlayers and
            // defaultPlayers are redrawn on an empty background.
            loadSlider(131, 112, 1, maxPlayers);
            loadSlider(131, 136, 0, defaultPlayers);
            drawText(graphics, strings[61], 154, 125, 1, 1, 0);
            drawText(graphics, strings[59], 154, 149, 1, 1, 0);
            drawText(graphics, strings[73], 154, 173, 1, 1, 0);
            return;
        }
    }

    /**
     * Draws a grey box with strings[index] as its caption and scrolls text up through it; screen
     * 119 passes x 104 and 17 as the last argument, other screens x 15 and 20.
     */
    private static void drawMessage(String text, int index) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(5, 60, 198, 98);
        graphics.setColor(0);
        graphics.fillRect(5, 158, 198, 12);
        drawOutline(5, 60, 198, 110);
        drawText(graphics, strings[index], 104, 161, 1, 1, 0);
        // Clips to the box interior so lines scrolling past its top or bottom are cut off.
        graphics.setClip(5, 60, 198, 98);
        int k;
        if (pendingAction == 119) {
            k = drawWrappedText(text, 104, tickB, 20, 0, 17);
        } else {
            k = drawWrappedText(text, 15, tickB, 20, 0, 20);
        }
        // scroll the text upwards and restart once it has left the box
        tickB -= 2;
        // k lines take k*20 pixels, so the text restarts at 170 once its bottom edge rises above
        // 50; with 3 lines that happens when tickB drops below -10.
        if (tickB + k * 20 < 50) {
            tickB = 170;
        }
    }

    /**
     * Draws eleven rows 12 pixels apart starting at y 51, each with a kit label and a name.
     */
    private static void drawPlayerList() {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(14, 46, 97, 136);
        drawOutline(14, 46, 97, 136);

        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x677075);
        for (int i = 0; i < 11; i++) {
            graphics.fillRect(16, 49 + i * 12, 92, 11);
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(16, 47, 15, 134);
        int k = 51;
        for (int i = 0; i < 11; i++) {
            graphics.setClip(0, 0, 208, 208);
            // On screen 105 the swap candidate is painted red; otherwise the cursor row is painted
            // orange.
            if (pendingAction == 105) {
                if (i == pendingSwap) {
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(16, k - 2, 93, 11);
                } else if (i == menuIndex) {
                    graphics.setColor(0xFF9A3E);
                    graphics.fillRect(16, k - 2, 93, 11);
                }
            }

            // The cursor row on screen 105 uses text style 1 unless hasSave is set.
            drawText(graphics, strings[129 + TeamData.teams.players[i].kitIndex], 19, k + 2, 1, 0, i == menuIndex && pendingAction == 105 && !hasSave ? 1 : 0);

            drawText(graphics, entryNames[0][i], 35, k + 2, 1, 0, i == menuIndex && pendingAction == 105 && !hasSave ? 1 : 0);

            k += 12;
        }
    }

    /**
     * Swaps two entries' seven-byte records and their names together so they stay paired. A zero
     * product means one index is 0, so entry 0 never moves.
     */
    static final void swapEntries(int first, int second) {
        if (first * second == 0) {
            return;
        }
        int baseI = first * 7;
        int baseJ = second * 7;
        for (int k = 0; k < 7; k++) {
            byte temp = slotData[baseI + k];
            slotData[baseI + k] = slotData[baseJ + k];
            slotData[baseJ + k] = temp;
        }
        String s = entryNames[0][first];
        entryNames[0][first] = entryNames[0][second];
        entryNames[0][second] = s;

        if (hasSave) {
            soundEnabled = true;
        }
    }

    private static void drawMatchList() {
        String s;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(36, 67, 136, 100);
        graphics.setColor(0);
        graphics.fillRect(36, 155, 136, 12);
        int pad = 0;
        // When gameKind is 1 the caption shows the plural group heading until scrolled is set,
        // then a string picked by sampleIndex, offset by 4 on screen 115 and by 3 elsewhere.
        if (gameKind == 1) {
            if (pendingAction == 115) {
                pad = 4;
            } else {
                pad = 3;
            }
            if (!scrolled) {
                s = strings[93] + "s";
            } else {
                s = strings[94 + sampleIndex - pad];
            }
        } else {
            s = strings[22];
        }
        drawText(graphics, s, 104, 158, 1, 1, 0);

        drawOutline(36, 67, 136, 100);
        // Counts the listed pairs into tickA, stopping at size/2 or at the first -1 marker.
        for (tickA = 0; tickA < size >> 1; tickA++) {
            if (pairLog[tickA * 4] == -1) {
                break;
            }
        }
        // Each frame the layout restarts at tickB and every pair adds 18 pixels; rows are drawn
        // only while they lie between 79 and 143.
        tickC = tickB;
        for (int k = 0; k < tickA; k++) {
            // When gameKind is 1 and not scrolled, a group heading goes before every second pair,
            // so each group of two pairs takes 54 pixels.
            if ((k % 2) == 0 && !scrolled && gameKind == 1) {
                tickC += 18;
                if (tickC > (67 + fontCharHeights[1]) && tickC < (147 - fontCharHeights[1])) {
                    drawText(graphics, strings[93] + " " + (char) ('A' + (k >> 1)), 104, tickC + 3, 1, 1, 0);
                }
            }
            tickC += 18;
            if (tickC > 79 && tickC < 143) {
                // A side whose position equals scoreBuffer[0] blinks, being drawn only for 5 of
                // every 10 counter steps.
                if (pairLog[k * 4] != scoreBuffer[0] || (counterV % 10) < 5) {
                    drawDigit(graphics, choices[pairLog[k * 4]], 66, tickC);
                }
                drawText(graphics, cellLabels[choices[pairLog[k * 4]]], 48, tickC + 3, 1, 0, 0);
                if (pairLog[k * 4 + 1] != scoreBuffer[0] || (counterV % 10) < 5) {
                    drawDigit(graphics, choices[pairLog[k * 4 + 1]], 129, tickC);
                }
                drawText(graphics, cellLabels[choices[pairLog[k * 4 + 1]]], 146, tickC + 3, 1, 0, 0);
                if (pendingAction == 115) {
                    drawText(graphics, pairLog[k * 4 + 2] + " - " + pairLog[k * 4 + 3], 104, tickC + 3, 1, 1, 0);
                }
            }
        }
        tickB--;
        // Restarts at 122 once the list has scrolled out; with headings each pair counts as 27
        // pixels, so four pairs reset when tickB falls below -26.
        if (tickB + tickA * (scrolled || gameKind != 1 ? 2 : 3) * 18 / 2 < 82) {
            tickB = 122;
        }
    }

    /**
     * The clip limits drawing to a 39x44 area at x, y; kind 1 draws selectedImage and any other
     * kind draws buttonImage.
     */
    private static void drawPortrait(int x, int y, int kind) {
        graphics.setClip(x, y, 39, 44);
        if (kind == 1) {
            graphics.drawImage(selectedImage, x, y, 0);
        } else {
            graphics.drawImage(buttonImage, x, y, 0);
        }
    }

    /**
     * Letter entry in the phone keypad style: each letter key cycles through its group of letters
     * at cursorStep, and confirming twice finishes the name.
     */
    private static void drawNameEntry() {
        drawDivider(80, 54);
        drawPortrait(16, 97, 1);

        for (int i = 0; i < 10; i++) {
            if (nameChars[i] != '\0') {
                drawText(graphics, "" + nameChars[i], 66 + i * 8, 108, 1, 0, lineHeight);
            }
        }
        if ((counterV % 8) < 4 && lineHeight == 0) {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(66 + cursorStep * 8, 114, 66 + cursorStep * 8 + 6, 114);
        }

        if (isKeyPressed(49467) && lineHeight == 0) {
            if (isKeyPressed(1)) {
                teamCount = 0;
            } else if (isKeyPressed(2)) {
                teamCount = 1;
            } else if (isKeyPressed(0x4000)) {
                teamCount = 2;
            } else if (isKeyPressed(0x100)) {
                teamCount = 3;
            } else if (isKeyPressed(0x8000)) {
                teamCount = 4;
            } else if (isKeyPressed(0x20)) {
                teamCount = 5;
            } else if (isKeyPressed(0x10)) {
                teamCount = 6;
            } else if (isKeyPressed(0x8)) {
                teamCount = 7;
            }
            // cycle through the letters of the pressed key
            if (nameChars[cursorStep] >= letterTable[teamCount] && nameChars[cursorStep] < letterTable[teamCount + 1] - 1) {
                nameChars[cursorStep]++;
            } else {
                nameChars[cursorStep] = letterTable[teamCount];
            }
            selectedIndex = 0;
        } else if (selectedIndex > 10 && nameChars[cursorStep] != '\0' && cursorStep < 9 && lineHeight == 0) {
            cursorStep++;
            selectedIndex = -1;
        } else if (isKeyPressed(0x4) && cursorStep < 9 && lineHeight == 0) {
            if (nameChars[cursorStep] != '\0') {
                cursorStep++;
            }
        } else if (isKeyPressed(0x40) && cursorStep > 0 && lineHeight == 0) {
            nameChars[cursorStep] = '\0';
            cursorStep--;
        }

        // The first confirm locks a non-empty name, hiding the cursor and blocking edits; the
        // second confirm builds playerName from the letters up to the first '\0' and moves to
        // screen 102.
        if (isKeyPressed(0x2000)) {
            if (lineHeight == 0) {
                if (nameChars[0] != '\0') {
                    lineHeight++;
                }
            } else {
                setScreen2(102);
                playerName = "";
                for (int j = 0; j < 10; j++) {
                    if (nameChars[j] != '\0') {
                        playerName += nameChars[j];
                    } else {
                        break;
                    }
                }
                lineHeight = 0;
            }
        } else if (isKeyPressed(0x1000)) {
            setScreen2(110);
            lineHeight = 0;
            sampleIndex = 0;
            if (gameKind == 1) {
                syncRecordStore(false, "cup" + "_sav" + roundIndex);
            } else {
                syncRecordStore(false, "league" + "_sav" + roundIndex);
            }
            for (int i = 0; i < 10; i++) {
                nameChars[i] = '\0';
            }
        }

        if (selectedIndex >= 0) {
            selectedIndex++;
        }
    }

    /**
     * Leaves in phaseC the first of the eleven entries with the highest points; phaseC is written
     * only when a later entry beats the running best.
     */
    private static void findBestTeam() {
        int best = TeamData.teams.players[0].points;
        for (int i = 0; i < 11; i++) {
            if (best < TeamData.teams.players[i].points) {
                best = TeamData.teams.players[i].points;
                phaseC = i;
            }
        }
    }

    /**
     * Works in two steps kept in phaseA. In step 0 the user picks one of eleven entries, and
     * confirming saves it in phaseB. Step 1 shows the entry with the most points and a message set
     * chosen by whether the pick matched it; confirming again leaves for the screen set by
     * gameKind and resets phaseA.
     */
    private static void drawTeamSheet() {
        drawHeader(strings[9], true, true, false, true);
        drawTicker();
        int spriteX = 0, spriteY = 0;

        if (phaseA == 0) {
            spriteX = 150;
            spriteY = 159;
            drawDivider(50, 52);
            drawPortrait(132, 42, 0);
            for (int i = 0; i < 3; i++) {
                drawText(graphics, strings[82 + i], 10, 64 + i * 12, 1, 0, 0);
            }
            drawDivider(110, 69);
            drawPortrait(5, 142, 1);
            // show three rows, keeping the selected one visible
            int start = menuIndex > 2 ? menuIndex - 2 : 0;
            // For example, a cursor of 5 shows rows 3 to 5, and a cursor of 10 shows rows 8 to 10.
            for (int i = start; i < start + 3; i++) {
                if (i == menuIndex) {
                    graphics.setColor(0xFF9900);
                } else {
                    graphics.setColor(0x7F7F7F);
                }
                graphics.setClip(0, 0, 208, 208);
                graphics.fillRect(50, 126 + 12 * (i - start), 80, 12);
                drawText(graphics, strings[129 + TeamData.teams.players[i].kitIndex], 53, 126 + 12 * (i - start) + 3, 1, 0, i == menuIndex ? 1 : 0);
                drawText(graphics, slotTitles[i], 65, 126 + 12 * (i - start) + 3, 1, 0, i == menuIndex ? 1 : 0);
            }
            drawScrollArrows(90, 139, 22, 0);
            moveCursor(11);
        } else {
            spriteX = 20;
            spriteY = 100;
            findBestTeam();
            drawDivider(68, 107);
            drawPortrait(132, 48, 0);
            drawText(graphics, labels[0] + " " + strings[129 + TeamData.teams.players[phaseC].kitIndex] + " " + slotTitles[phaseC], 15, 107, 1, 0, 0);
            drawText(graphics, strings[85], 15, 119, 1, 0, 0);
            int k;
            // A pick that matches the best entry shows strings 89 to 91; any other pick shows
            // strings 86 to 88.
            if (phaseB == phaseC) {
                k = 89;
            } else {
                k = 86;
            }
            for (int j = 0; j < 3; j++) {
                drawText(graphics, strings[k + j], 15, 131 + 12 * j, 1, 0, j == 2 ? 1 : 0);

            }
        }
        graphics.setClip(0, 0, 208, 208);
        Renderer.renderer.reset();
        Renderer.renderer.setFrame(46, false);
        Renderer.renderer.sprite.draw(graphics, spriteX, spriteY, Renderer.renderer.originX, Renderer.renderer.originY, Renderer.renderer.frameCount,
                phaseA == 0 ? (int) slotData[menuIndex * 7 + 5] : (int) slotData[phaseC * 7 + 5]);

        // Mask 0x2100 confirms; in step 0 it returns right away, so the next frame draws step 1.
        if (isKeyPressed(0x2100)) {
            if (phaseA == 0) {
                phaseB = menuIndex;
                phaseA++;
                return;
            }
            if (gameKind == 0) {
                setScreen2(101);
            } else if (gameKind == 1) {
                setScreen2(115);
            } else {
                setScreen2(122);
            }
            phaseA = 0;
            return;
        }
    }
}
