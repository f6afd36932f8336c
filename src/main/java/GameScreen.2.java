/*
 * Drives the menus and match flow on a full-screen canvas, after loading one packed resource file.
 * loadResources reads that file's sections in a fixed order: text strings, the map grid, actors
 * and sprite banks. It then links each actor to its sprite bank. updateScreen is a state machine
 * keyed by lastKey3, the current screen id. Each case reads key masks through isKeyPressed,
 * changes the shared static state and picks the next screen with setScreen2 or setScreen. counterW
 * (the cursor), answer and choices (the selected entries), round (tournament progress) and
 * loadBuffer (per-entry result tallies) are shared by every screen and persisted through
 * syncSaveFile and syncRecordStore.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable
{

    long frameTime;
    public static int baseScore;
    public static boolean paused;
    /**
     * Filled by readStrings in the order the strings appear in the resource file, so an index here
     * is a position in that section.
     */
    public static String[] strings;
    public static final int[][] ranges = new int[][]
    {
        {
            15, 336
        }, {
            15, 336
        }
    };
    /**
     * Looked up through the String class's getResourceAsStream; the leading slash makes the path
     * absolute within the application's resources.
     */
    private static String dataPath = "/o.bin";
    /**
     * Id of the screen whose input updateScreen handles; the switch covers ids 101 to 126 and
     * ignores any other value.
     */
    public static int lastKey3;
    public static int pendingScreen = 101;
    private static Image cloudImage;
    private static Image backImage;
    public static int dirtyCounter = 0;
    private static boolean leagueResume = false;
    /**
     * Cursor for the current screen: a menu row on most screens, an entry number from 0 to 47 on
     * screen 103, and a group number on screens 114 and 126.
     */
    private static int counterW;
    /**
     * Index into timeLimits; the default 1 selects 5 minutes, which matches the starting
     * timeLeftMs of 300000.
     */
    private static int timeIndex = 1;
    /**
     * Which of the two answer slots screen 103 is editing: 0 for the first pick, 1 for the second.
     */
    private static int extraSlots = 0;
    /**
     * The two selected entries: entry numbers in a single match, positions in choices during a cup
     * or league.
     */
    private static int[] answer = new int[2];
    /**
     * Entry marked for swapping on screen 105, or -1 when none is marked.
     */
    static int pendingSwap = -1;
    private static int dirty = 0;
    private static int menuMode = 0;
    private static boolean scrolled = false;
    private static int repaintCount;
    private static int roundNo = 0;
    private static int scoreB = 0;
    private static int level = 0;
    private static int losses = 0;
    private static int draws = 0;
    private static boolean active = true;
    private static boolean dirty3 = false;
    private static int lastKey2;
    /**
     * Set only by main-menu row 0; screen 104 then starts play directly on confirm and returns to
     * the main menu on back.
     */
    private static boolean quickMatch = false;
    private static int matchState = 0;
    public static int faceIndex;
    private static int dialogIndex = 2;
    private static int homeGoals = 5;
    private static int awayGoals = 5;
    public static boolean hasSave = false;
    private static int animFrame = 0;
    public static int cursorA = 0;
    private static boolean needsRedraw = false;
    private static int ballX = -4;
    private static int ballY = 8;
    private static int flagState;
    private static int mapY;
    protected static int originX;
    private static int gridCols;
    private static int gridRows;
    private static int tileW;
    private static int tileH;
    private static byte[] cachedBytes;
    public static int buttonD;
    public static int highlight = 0;
    private static byte[] slotKinds = new byte[2];
    public static int sideIndex = 0;
    /**
     * Match lengths in minutes; screen 102 converts the chosen one to milliseconds, for example 10
     * * 60 * 1000 = 600000.
     */
    private static final byte[] timeLimits = new byte[]
    {
        3, 5, 7, 10, 20
    };
    private static int timeLeftMs = 300000;
    private static boolean canSwap = true;
    private static boolean canPlay = true;
    /**
     * Knockout slots holding choices positions; round r (3 to 6) occupies powersOfTwo[7 - r] bytes
     * starting at bracketOffsets[r - 3].
     */
    private static byte[] bracket = new byte[32];
    /**
     * Running start offsets: 16, 8, 4 and 2 slots for rounds 3 to 6 place them at 0, 16, 24 and
     * 28.
     */
    private static final byte[] bracketOffsets = new byte[]
    {
        0,
        16,
        24,
        28,
        30
    };
    /**
     * Indexed with 7 - round during the knockouts, giving 16, 8, 4 and 2 slots for rounds 3 to 6.
     */
    static final short[] powersOfTwo = new short[]
    {
        1, 2, 4, 8, 16, 32, 64, 128, 256
    };
    /**
     * Maps a tournament position to an entry number; loadSlot receives choices[position] whenever
     * gameKind is not 0.
     */
    private static byte[] choices = new byte[32];
    /**
     * Tournament progress. In a cup, rounds 0 to 2 are group games, 3 to 6 are knockouts and 7 is
     * reached after the last knockout. In a league it counts up to size - 1.
     */
    private static int round = 0;
    /**
     * The player's own position in choices, found on screen 103 by matching the chosen entry
     * number.
     */
    private static int pivot = 0;
    /**
     * Opponent position worked out on screen 111 and copied into answer[1].
     */
    private static int nextSeed = 0;
    /**
     * Outcome of the last tournament match as set on screen 106: 3 for a higher score, 2 for
     * equal, 1 for lower.
     */
    private static byte baseResult = 0;
    private static boolean finished = false;
    /**
     * Number of tournament positions, 32 - roundIndex % 2 * 16: 32 for an even slot, 16 for an odd
     * one.
     */
    private static int size = 0;
    /**
     * The player's group of four positions, pivot >> 2; screen 111 uses it to find the third group
     * opponent.
     */
    private static int groupIndex = 0;
    /**
     * 0 for a single match, 1 for the cup flow and 2 for the league flow, chosen by main-menu rows
     * 1, 2 and 3.
     */
    private static int gameKind = 0;
    /**
     * Slot picked on screen 123. It is appended to the save names, its parity sets size, and
     * roundIndex / 2 * 16 shifts the range passed to chooseOptions.
     */
    private static int roundIndex = 0;
    private static int leagueDone = 0;
    /**
     * Four bytes per entry number; screen 106 increments offset +0 on a higher score, +1 on equal
     * scores and +2 otherwise, before syncSaveFile persists it.
     */
    private static byte[] loadBuffer = new byte[266];

    /**
     * Each reader consumes exactly its own section, so the next one starts at the right byte. Any
     * exception is caught here and ends loading, leaving every later field at its previous value.
     */
    private static void loadResources()
    {
        try
        {
            DataInputStream stream = new DataInputStream(dataPath.getClass().getResourceAsStream(dataPath));
            // The leading count gives the number of four-byte entries that follow; they are
            // skipped unread.
            int seg = (int) stream.readUnsignedShort();
            int skip = seg * 4;
            stream.skipBytes(skip);
            // load text strings
            readStrings(stream);
            // Has to run before readPlayerData, because that method walks Actor.actors, which
            // Actor.load fills.
            readMapData(stream);
            readTeamData(stream);
            readPlayerData(stream);
            stream.close();
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * A table of len four-byte entries is skipped, then exactly len modified-UTF strings are read,
     * so the count sizes both the table and the array.
     */
    private static void readStrings(DataInputStream stream) throws Exception
    {
        int len = stream.readUnsignedShort();
        int skip = len * 4;
        stream.skipBytes(skip);
        strings = new String[len];
        for (int i = 0; i < len; i++) {
            strings[i] = stream.readUTF();
        }
    }

    /**
     * The four-byte table is kept only long enough to size the byte block that follows the six
     * header shorts.
     */
    private static void readMapData(DataInputStream stream) throws Exception
    {
        int count = stream.readUnsignedShort();
        byte[] lut = new byte[count * 4];
        stream.readFully(lut);
        stream.readUnsignedShort();
        stream.readUnsignedShort();
        gridCols = stream.readUnsignedShort();
        gridRows = stream.readUnsignedShort();
        tileW = stream.readUnsignedShort();
        tileH = stream.readUnsignedShort();
        // The 12 bytes are the six unsigned shorts just read, so the first table value counts them
        // too; a value of 1012 leaves 1000 bytes to read into cachedBytes.
        int length = bytesToInt(lut, 0) - 12;
        cachedBytes = new byte[length];
        stream.readFully(cachedBytes);
        // Grid size in sixteen-unit steps minus 209; for example gridCols 20 gives 320 - 208 - 1 =
        // 111, and mapY does the same with gridRows.
        flagState = (gridCols << 4) - 208 - 1;
        mapY = (gridRows << 4) - 208 - 1;
    }

    private static void readTeamData(DataInputStream stream) throws Exception
    {
        int seg = (int) stream.readUnsignedShort();
        int skip = seg * 4;
        stream.skipBytes(skip);
        // The skipped table has seg four-byte entries; the rest of the section is read by
        // Actor.load.
        Actor.load(stream);
    }

    private static void readPlayerData(DataInputStream stream) throws Exception
    {
        int count = stream.readUnsignedShort();
        SpriteBank.banks = new SpriteBank[count];
        for (int i = 0; i < count; i++)
        {
            // Two bytes before each bank are skipped, and each bank is given its own index in
            // screenX before it loads itself.
            stream.skipBytes(2);
            SpriteBank.banks[i] = new SpriteBank();
            (SpriteBank.banks[i]).screenX = i;
            SpriteBank.banks[i].load(stream);
        }
        // Runs only after every bank exists. Each actor's cameraOffsetX selects its bank, and an
        // index beyond the bank count throws, which loadResources swallows.
        for (int i = 0; i < Actor.phaseD; i++)
        {
            Actor.actors[i].screenX = SpriteBank.banks[Actor.actors[i].cameraOffsetX];
        }
    }

    /**
     * Copies length bytes one readByte at a time and returns the count read. It returns -1 when
     * the buffer is null, when offset + length passes its end, or when a read fails; in the last
     * case the bytes already copied stay in the buffer.
     */
    static final int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws Exception
    {
        if (buffer == null)
        {
            return -1;
        }
        else if (offset + length > buffer.length)
        {
            return -1;
        }
        else
        {
            int i = 0;
            while (i < length)
            {
                try
                {
                    buffer[offset + i] = (byte)stream.readByte();
                    ++i;
                }
                catch (Exception exception)
                {
                    return -1;
                }
            }
            return i;
        }
    }

    /**
     * Called once per update to handle input for the single screen named by lastKey3. Most cases
     * act only on a press of a given key mask and leave by naming the next screen to setScreen2,
     * or setScreen with buttonD set when play begins.
     */
    private static void updateScreen()
    {
        switch (lastKey3)
        {
            case 101:
                if (isKeyPressed(8448))
                {
                    // Keeps the chosen main-menu row in dirtyCounter before counterW is reused by
                    // the next screen.
                    dirtyCounter = counterW;
                    quickMatch = false;
                    if (counterW == 0)
                    {
                        // Quick match: the shortest time limit, single-match mode, and two
                        // different random entries.
                        quickMatch = true;
                        timeIndex = 0;
                        gameKind = 0;
                        // When randomInt(0, 100) returns below 2, the first entry is 48, which the
                        // draw below cannot produce otherwise.
                        if (randomInt(0, 100) < 2)
                        {
                            answer[0] = 48;
                        }
                        else
                        {
                            answer[0] = randomInt(0, 48);
                        }
                        // Redraws until the entries differ, so the same entry never plays itself.
                        do
                        {
                            answer[1] = randomInt(0, 48);
                        }
                        while (answer[0] == answer[1]);

                        loadSlot(0, answer[0], 0);
                        loadSlot(1, answer[1], 0);
                        // Both flags are cleared for a quick match; screen 102 sets them for a
                        // normal single match.
                        canPlay = canSwap = false;
                        faceIndex = 0;
                        // When both loaded entries report the same slotKinds value, slot 1 is
                        // reloaded with variant 1 and faceIndex starts at 1 to match.
                        if (slotKinds[0] == slotKinds[1])
                        {
                            faceIndex = 1;
                            loadSlot(1, answer[1], 1);
                        }
                        setScreen2(104);
                    }
                    else if (counterW == 1)
                    {
                        setScreen2(102);
                        gameKind = 0;
                    }
                    else if (counterW == 2)
                    {
                        setScreen2(123);
                        round = 0;
                        gameKind = 1;
                    }
                    else if (counterW == 3)
                    {
                        setScreen2(123);
                        round = 0;
                        gameKind = 2;
                        canPlay = canSwap = false;
                    }
                    else if (counterW == 4)
                    {
                        // Fixed entries 36 and 37 are loaded and play starts at once, with buttonD
                        // 2.
                        loadSlot(0, 36, 0);
                        loadSlot(1, 37, 0);
                        buttonD = 2;
                        setScreen(6);
                    }
                    else if (counterW == 5)
                    {
                        setScreen2(125);
                    }
                    else if (counterW == 6)
                    {
                        setScreen2(120);
                    }
                    else if (counterW == 7)
                    {
                        setScreen2(119);
                    }
                    else if (counterW == 8)
                    {
                        // animFrame 1 makes screen 124 call resumeGame instead of startLevel.
                        animFrame = 1;
                        setScreen2(124);
                    }
                }
                break;
            case 102:
                if (isKeyPressed(8448))
                {
                    setScreen2(103);
                    // timeIndex 1, for example, gives 5 * 60 * 1000 = 300000 ms.
                    timeLeftMs = timeLimits[timeIndex] * 60 * 1000;
                    if (gameKind == 0)
                    {
                        // Single matches enable both flags only while matchState is 0; cup and
                        // league set them elsewhere.
                        canPlay = canSwap = (matchState == 0);
                    }
                }
                else if (isKeyPressed(4096))
                {
                    setScreen2(101);
                }
                break;
            case 103:
                if (isKeyPressed(8448))
                {
                    needsRedraw = true;
                    if (gameKind == 1 && extraSlots == 0)
                    {
                        // Fills choices for the tournament, then finds where the chosen entry
                        // number landed. That position becomes both the player's pick and pivot.
                        chooseOptions(sideIndex == 0, size, size + roundIndex / 2 * 16);
                        for (int i = 0; i < size; i++)
                        {
                            if (choices[i] == counterW)
                            {
                                answer[0] = i;
                                pivot = i;
                            }
                        }
                        // Positions come in groups of four, so pivot 13 is in group 3.
                        groupIndex = pivot >> 2;
                        setScreen2(113);
                        break;
                    }
                    else if (gameKind == 2 && extraSlots == 0)
                    {
                        chooseOptions(sideIndex == 0, size, size + roundIndex / 2 * 16);
                        for (int i = 0; i < size; i++)
                        {
                            if (choices[i] == counterW)
                            {
                                answer[0] = i;
                                pivot = i;
                            }
                        }
                        setScreen2(113);
                    }
                    else
                    {
                        // Plain pick: the first confirm stores slot 0 and moves to slot 1; the
                        // second confirm finishes both.
                        answer[extraSlots] = counterW;
                        if (extraSlots == 0)
                        {
                            ++extraSlots;
                            // Slot 1 starts on entry 1 if slot 0 took entry 0, otherwise on entry
                            // 0, so the default second pick never repeats the first.
                            if (answer[0] == 0)
                            {
                                counterW = 1;
                            }
                            else
                            {
                                counterW = 0;
                            }
                            answer[1] = counterW;
                            loadSlot(extraSlots, counterW, 0);
                        }
                        else
                        {
                            faceIndex = 0;
                            if (slotKinds[0] == slotKinds[1])
                            {
                                faceIndex = 1;
                                loadSlot(1, answer[1], 1);
                            }
                            setScreen2(104);
                        }
                    }
                }
                else if (isKeyPressed(4096))
                {
                    needsRedraw = true;
                    // Back first steps from slot 1 to slot 0, restoring its entry into the cursor;
                    // only from slot 0 does it return to screen 102.
                    if (extraSlots > 0)
                    {
                        --extraSlots;
                        counterW = answer[extraSlots];
                        loadSlot(extraSlots, counterW, 0);
                    }
                    else
                    {
                        setScreen2(102);
                    }
                }
                if (extraSlots < 2)
                {
                    // Entries are shown in rows of eight. Numbers below 32 form a 32-entry block
                    // (var6 32, four rows); numbers 32 to 47 form a 16-entry block (var6 16, two
                    // rows).
                    int var6 = (2 - (counterW / 32)) * 16;
                    // 85 is 1 + 4 + 16 + 64, the four masks tested below, so this block runs on
                    // any of them.
                    if (isKeyPressed(85))
                    {
                        needsRedraw = true;
                        if (isKeyPressed(4))
                        {
                            // At the end of a row, single-match mode and slot 2 jump to the other
                            // block: (32 + 0) % 48 = 32 from the first block, 48 % 48 = 0 from the
                            // second. Other tournament slots step on unless already at 31 or 47.
                            if (counterW % 8 == 7)
                            {
                                if (gameKind == 0)
                                {
                                    counterW = (32 + (var6 % 32)) % 48;
                                }
                                else if (roundIndex == 2)
                                {
                                    counterW = (32 + (var6 % 32)) % 48;
                                }
                                else if (counterW != (32 + (var6 % 32) - 1))
                                {
                                    ++counterW;
                                }
                            }
                            else
                            {
                                ++counterW;
                            }
                        }
                        else if (isKeyPressed(64))
                        {
                            // At a row start, those same modes jump to 39 from the first block or
                            // 7 from the second. Otherwise the cursor steps back unless already at
                            // 0 or 32.
                            if (counterW % 8 == 0)
                            {
                                if (gameKind == 0)
                                {
                                    counterW = ((counterW > 31) ? 7 : 39);
                                }
                                else if (roundIndex == 2)
                                {
                                    counterW = ((counterW > 31) ? 7 : 39);
                                }
                                else if (counterW != (var6 % 32) * 2)
                                {
                                    --counterW;
                                }
                            }
                            else
                            {
                                --counterW;
                            }
                        }
                        else if (isKeyPressed(1))
                        {
                            // Mask 1 moves up a row and mask 16 down a row, within the block's
                            // rows. In the first block counterW 26 is row 3 of rows 0 to 3, so it
                            // cannot go down.
                            if (counterW % 32 / 8 > 0)
                            {
                                counterW -= 8;
                            }
                        }
                        else if (isKeyPressed(16) && counterW % 32 / 8 < var6 / 8 - 1)
                        {
                            counterW += 8;
                        }
                        // The edited slot shows and records the new entry after every direction
                        // press.
                        loadSlot(extraSlots, counterW, 0);
                        answer[extraSlots] = counterW;
                    }
                }
                break;
            case 104:
                if (isKeyPressed(8448))
                {
                    // A quick match goes straight to play with buttonD 0; other matches pass
                    // through screen 109 first.
                    if (quickMatch)
                    {
                        buttonD = 0;
                        setScreen(6);
                    }
                    else
                    {
                        setScreen2(109);
                    }
                }
                else if (gameKind == 0 && isKeyPressed(4096))
                {
                    if (quickMatch)
                    {
                        setScreen2(101);
                    }
                    else
                    {
                        setScreen2(103);
                    }
                }
                // 68 is 4 + 64, so either side key cycles faceIndex through four values. faceIndex
                // / 2 is slot 0's variant and faceIndex % 2 is slot 1's, so 2 gives variants 1 and
                // 0.
                if (isKeyPressed(68))
                {
                    if (isKeyPressed(64))
                    {
                        faceIndex = wrap(--faceIndex, 4);
                    }
                    else
                    {
                        faceIndex = wrap(++faceIndex, 4);
                    }
                    if (gameKind == 0)
                    {
                        loadSlot(0, answer[0], faceIndex / 2);
                        loadSlot(1, answer[1], faceIndex % 2);
                    }
                    else
                    {
                        // In tournaments answer holds positions, so the entry numbers come from
                        // choices.
                        loadSlot(0, choices[answer[0]], faceIndex / 2);
                        loadSlot(1, choices[answer[1]], faceIndex % 2);
                    }
                }
                break;
            case 105:
                if (isKeyPressed(4096))
                {
                    if (hasSave)
                    {
                        setScreen2(3);
                    }
                    else
                    {
                        setScreen2(108);
                    }
                    // Leaving this screen always drops any half-made swap.
                    pendingSwap = -1;
                }
                // The cursor moves over 11 rows here.
                moveCursor(11);
                // The first press of mask 256 marks an entry and a second press on a different
                // entry swaps the two. Pressing on the marked entry again changes nothing.
                if (isKeyPressed(256))
                {
                    if (pendingSwap == -1)
                    {
                        pendingSwap = counterW;
                    }
                    else if (pendingSwap != counterW)
                    {
                        swapEntries(pendingSwap, counterW);
                        pendingSwap = -1;
                    }
                    needsRedraw = true;
                }
                // Mask 512 cancels a pending mark without swapping.
                if (isKeyPressed(512) && pendingSwap != -1)
                {
                    pendingSwap = -1;
                    needsRedraw = true;
                }
                break;
            case 106:
                if (isKeyPressed(8448))
                {
                    if (gameKind == 0)
                    {
                        setScreen2(101);
                        // Single match: the tally for answer[0]'s entry grows at +0, +1 or +2 by
                        // comparing Board.recordOpen.score with Board.opponent.score.
                        if ((Board.recordOpen.score > Board.opponent.score) && loadBuffer[4 * answer[0]] < 255)
                        {
                            ++loadBuffer[4 * answer[0]];
                        }
                        else if (Board.recordOpen.score == Board.opponent.score && loadBuffer[4 * answer[0] + 1] < 255)
                        {
                            ++loadBuffer[4 * answer[0] + 1];
                        }
                        else if (loadBuffer[4 * answer[0] + 2] < 255)
                        {
                            ++loadBuffer[4 * answer[0] + 2];
                        }
                    }
                    else
                    {
                        // Tournament: the same tally, taken through choices, plus baseResult for
                        // screen 111.
                        if (Board.recordOpen.score > Board.opponent.score)
                        {
                            baseResult = 3;
                            if (loadBuffer[4 * choices[answer[0]]] < 255)
                            {
                                ++loadBuffer[4 * choices[answer[0]]];
                            }
                        }
                        else if (Board.recordOpen.score == Board.opponent.score)
                        {
                            baseResult = 2;
                            if (loadBuffer[4 * choices[answer[0]] + 1] < 255)
                            {
                                ++loadBuffer[4 * choices[answer[0]] + 1];
                            }
                        }
                        else
                        {
                            baseResult = 1;
                            if (loadBuffer[4 * choices[answer[0]] + 2] < 255)
                            {
                                ++loadBuffer[4 * choices[answer[0]] + 2];
                            }
                        }

                        if (gameKind == 1)
                        {
                            // buildPairs runs before round advances. A 16-entry cup (roundIndex 1)
                            // then skips round 3, because its knockouts start at 8 slots.
                            buildPairs();
                            ++round;

                            if (round == 3 && roundIndex == 1)
                            {
                                ++round;
                            }

                            // The cup save is written only while the cup is still running.
                            if (round < 7 && !finished)
                            {
                                syncRecordStore(true, new StringBuffer().append("cup_sav").append(roundIndex).toString());
                            }
                        }
                        else
                        {
                            // League scores are tallied and saved after every match.
                            tallyScores();
                            syncRecordStore(true, new StringBuffer().append("league_sav").append(roundIndex).toString());
                        }
                    }
                    // The cup goes to 111 only once round reaches 7, and the league goes to 122 on
                    // its last round; every other case goes to 118. syncSaveFile then stores the
                    // tallies in all cases.
                    if (gameKind == 1)
                    {
                        if (round == 7)
                        {
                            setScreen2(111);
                        }
                        else
                        {
                            setScreen2(118);
                        }
                    }
                    else if (gameKind == 2)
                    {
                        if (round == size - 1)
                        {
                            setScreen2(122);
                        }
                        else
                        {
                            setScreen2(118);
                        }
                    }
                    else
                    {
                        setScreen2(118);
                    }
                    syncSaveFile(true);
                }
                break;
            case 107:
                if (isKeyPressed(4352))
                {
                    // Preset 2 uses ballX and ballY, -4 and 8. Other presets derive both values
                    // from the pair: homeGoals 7 and awayGoals 3 give (5 - 7) << 1 = -4 and (3 -
                    // 5) << 1 = -4.
                    if (dialogIndex == 2)
                    {
                        Board.recordOpen.introPending = ballX;
                        Board.recordOpen.viewX = ballY;
                    }
                    else
                    {
                        Board.recordOpen.introPending = 5 - homeGoals << 1;
                        Board.recordOpen.viewX = awayGoals - 5 << 1;
                    }
                    if (hasSave)
                    {
                        setScreen2(3);
                    }
                    else
                    {
                        setScreen2(108);
                    }
                }
                // Row 0 cycles cursorA within highlight and applies it at once through
                // Board.recordOpen.selectOption.
                if (counterW == 0)
                {
                    if (isKeyPressed(4))
                    {
                        cursorA = wrap(++cursorA, highlight);
                        Board.recordOpen.selectOption(cursorA);
                        needsRedraw = true;
                    }
                    else if (isKeyPressed(64))
                    {
                        cursorA = wrap(--cursorA, highlight);
                        Board.recordOpen.selectOption(cursorA);
                        needsRedraw = true;
                    }
                }
                // Row 1 steps dialogIndex through five presets; each sets homeGoals and awayGoals
                // to a pair summing to 10.
                if (counterW == 1)
                {
                    if (isKeyPressed(4))
                    {
                        dialogIndex = wrap(++dialogIndex, 5);
                    }
                    else if (isKeyPressed(64))
                    {
                        dialogIndex = wrap(--dialogIndex, 5);
                    }
                    if (dialogIndex == 4)
                    {
                        awayGoals = 0;
                        homeGoals = 10;
                    }
                    else if (dialogIndex == 3)
                    {
                        awayGoals = 3;
                        homeGoals = 7;
                    }
                    else if (dialogIndex == 2)
                    {
                        awayGoals = homeGoals = 5;
                    }
                    else if (dialogIndex == 1)
                    {
                        awayGoals = 7;
                        homeGoals = 3;
                    }
                    else if (dialogIndex == 0)
                    {
                        awayGoals = 10;
                        homeGoals = 0;
                    }
                }
                // Rows 2 and 3 move one value within 0 to 10 and set the other to 10 minus it, so
                // the pair keeps summing to 10.
                if (counterW == 2)
                {
                    if (isKeyPressed(4) && homeGoals < 10)
                    {
                        ++homeGoals;
                    }
                    else if (isKeyPressed(64) && homeGoals > 0)
                    {
                        --homeGoals;
                    }
                    awayGoals = 10 - homeGoals;
                }
                else if (counterW == 3)
                {
                    if (isKeyPressed(4) && awayGoals < 10)
                    {
                        ++awayGoals;
                    }
                    else if (isKeyPressed(64) && awayGoals > 0)
                    {
                        --awayGoals;
                    }
                    homeGoals = 10 - awayGoals;
                }
                moveCursor(2);
                break;
            case 108:
                // gameKind 0 gives 4 + 0 = 4 rows; gameKind 1 or 2 gives 4 + 1 = 5, adding a
                // tournament-only row.
                moveCursor(4 + (gameKind + 1 >> 1));
                if (isKeyPressed(8448))
                {
                    if (counterW == 0)
                    {
                        buttonD = 0;
                        setScreen(6);
                    }
                    else if (counterW == 1)
                    {
                        setScreen2(105);
                    }
                    else if (counterW == 2)
                    {
                        setScreen2(107);
                    }
                    else if (counterW == 3)
                    {
                        // Row 3 in a tournament starts play with buttonD 3; in a single match it
                        // returns to the main menu, as any higher row does.
                        if (gameKind != 0)
                        {
                            buttonD = 3;
                            setScreen(6);
                        }
                        else
                        {
                            setScreen2(101);
                        }
                    }
                    else
                    {
                        setScreen2(101);
                    }
                }
                else if (isKeyPressed(4096))
                {
                    setScreen2(109);
                }
                break;
            case 109:
                // Confirm goes to the screen 108 menu; back returns to screen 104.
                if (isKeyPressed(8448))
                {
                    setScreen2(108);
                }
                else if (isKeyPressed(4096))
                {
                    setScreen2(104);
                }
                break;
            case 110:
                moveCursor(2);
                if (isKeyPressed(4096))
                {
                    setScreen2(123);
                }
                else if (isKeyPressed(8448))
                {
                    if (gameKind == 1)
                    {
                        if (counterW == 0)
                        {
                            // New cup: size is 32 or 16 by slot parity, and reset runs before the
                            // draw on screen 117.
                            size = 32 - roundIndex % 2 * 16;
                            reset();
                            setScreen2(117);
                            scrolled = false;
                        }
                        else if (round > 0)
                        {
                            setScreen2(111);
                            loadSlot(0, choices[pivot], 0);
                        }
                    }
                    else if (counterW == 0)
                    {
                        // New league: the matrix is rebuilt and the identity, count and table
                        // steps run in this order before screen 117.
                        size = 32 - roundIndex % 2 * 16;
                        allocMatrix();
                        initIdentity();
                        clearCounts();
                        buildTable();
                        setScreen2(117);
                    }
                    else if (round > 0)
                    {
                        setScreen2(122);
                        loadSlot(0, choices[pivot], 0);
                    }
                }
                break;
            case 111:
                // Group rounds meet each other member of the group of four once. For pivot 4 in
                // group 1: round 0 pairs 4 with 5, round 1 gives 4 % 4 / 2 = 0 so 6, and round 2
                // gives 1 * 4 + 3 - 0 = 7.
                if (round == 0)
                {
                    if (pivot % 2 == 0)
                    {
                        nextSeed = (byte)(pivot + 1);
                    }
                    else
                    {
                        nextSeed = (byte)(pivot - 1);
                    }
                }
                else if (round == 1)
                {
                    if (pivot % 4 / 2 == 0)
                    {
                        nextSeed = (byte)(pivot + 2);
                    }
                    else
                    {
                        nextSeed = (byte)(pivot - 2);
                    }
                }
                else if (round == 2)
                {
                    nextSeed = (byte)(groupIndex * 4 + 3 - pivot % 4);
                }
                else if (round < 7)
                {
                    if (finished)
                    {
                        setScreen2(112);
                        break;
                    }
                    // Knockouts: the player's position is looked up among this round's slots, and
                    // the neighbour in the same even/odd pair is the opponent. Slot 5, for
                    // example, meets slot 4.
                    int found = 0;
                    int slot;
                    for (slot = 0; slot < powersOfTwo[7 - round] && !(bracket[bracketOffsets[round - 3] + slot] == pivot); ++slot)
                    {
                        ;
                    }
                    if (slot % 2 == 0)
                    {
                        nextSeed = bracket[bracketOffsets[round - 3] + slot + 1];
                    }
                    else
                    {
                        nextSeed = bracket[bracketOffsets[round - 3] + slot - 1];
                    }
                }
                else if (round == 7)
                {
                    // Round 7 follows the last knockout: a lower score ends on 112, otherwise 113
                    // is shown and the save file written.
                    if (baseResult == 1)
                    {
                        setScreen2(112);
                        break;
                    }
                    setScreen2(113);
                    syncSaveFile(true);
                    break;
                }
                // Knockout rounds (above 2) enable both flags; group rounds clear them.
                answer[1] = nextSeed;
                loadSlot(1, choices[answer[1]], 0);
                canPlay = canSwap = round > 2;
                setScreen2(114);
                break;
            case 112:
                if (isKeyPressed(8448))
                {
                    // Leaving the cup result clears round so a later screen 110 will not offer to
                    // continue.
                    setScreen2(101);
                    round = 0;
                }
                break;
            case 113:
                if (isKeyPressed(8448))
                {
                    if (gameKind == 1)
                    {
                        // At round 7 the result is packed, slot state saved and round cleared. At
                        // the first knockout round, 3 for 32 entries or 4 for 16, or at round 0,
                        // the cup goes on to 111.
                        if (round == 7)
                        {
                            packState();
                            setScreen2(125);
                            round = 0;
                            syncRecordStore(true, new StringBuffer().append("cup_sav").append(roundIndex).toString());
                        }
                        else if (round == 3 + roundIndex % 2)
                        {
                            setScreen2(111);
                        }
                        else if (round == 0)
                        {
                            setScreen2(111);
                        }
                    }
                    else if (round == 0)
                    {
                        setScreen2(122);
                    }
                    else
                    {
                        packState();
                        setScreen2(125);
                        round = 0;
                        syncRecordStore(true, new StringBuffer().append("league_sav").append(roundIndex).toString());
                    }
                }
                break;
            case 114:
                if (isKeyPressed(8448))
                {
                    setScreen2(116);
                    // In the cup the pair table is filled and scrolled is set only from round 3
                    // on. A league flagged by screen 122 instead resets, saves and returns to the
                    // main menu.
                    if (gameKind == 1)
                    {
                        fillPairTable();
                        if (round < 3)
                        {
                            scrolled = false;
                        }
                        else
                        {
                            scrolled = true;
                        }
                    }
                    else if (leagueResume)
                    {
                        round = 0;
                        syncRecordStore(true, new StringBuffer().append("league_sav").append(roundIndex).toString());
                        setScreen2(101);
                        leagueResume = false;
                    }
                    else
                    {
                        collectPositions();
                    }
                }
                else if (isKeyPressed(4096))
                {
                    setScreen2(101);
                }
                // In the cup the side keys cycle over size >> 2 groups, 8 or 4; in a league
                // moveCursor gets size - 3 rows.
                if (gameKind == 1)
                {
                    if (isKeyPressed(4))
                    {
                        counterW = wrap(++counterW, size >> 2);
                    }
                    else if (isKeyPressed(64))
                    {
                        counterW = wrap(--counterW, size >> 2);
                    }
                }
                else
                {
                    moveCursor(size - 3);
                }
                break;
            case 115:
                if (isKeyPressed(8448))
                {
                    // At the first knockout round the cup passes through 126 before 111.
                    if (round == 3 + roundIndex % 2 && gameKind == 1)
                    {
                        setScreen2(126);
                    }
                    else if (gameKind == 1)
                    {
                        setScreen2(111);
                    }
                    else
                    {
                        setScreen2(114);
                    }
                }
                break;
            case 116:
                if (isKeyPressed(8448))
                {
                    setScreen2(104);
                }
                break;
            case 119:
                if (isKeyPressed(4352))
                {
                    setScreen2(101);
                }
                break;
            case 120:
                if (isKeyPressed(4096))
                {
                    if (hasSave)
                    {
                        setScreen2(3);
                    }
                    else
                    {
                        setScreen2(101);
                    }
                }
                break;
            case 121:
                if (isKeyPressed(4352))
                {
                    setScreen2(120);
                }
                break;
            case 122:
                // Runs on every update with no key needed. The last round ranks the players and
                // picks 113 or 114 by leagueDone; earlier rounds advance round.
                if (round == size - 1)
                {
                    rankPlayers();
                    if (leagueDone == 0)
                    {
                        setScreen2(113);
                    }
                    else
                    {
                        setScreen2(114);
                        leagueResume = true;
                    }
                }
                else
                {
                    ++round;
                    // The first round collects positions; later ones re-rank and show 115.
                    if (round == 1)
                    {
                        collectPositions();
                        setScreen2(114);
                    }
                    else
                    {
                        rankPlayers();
                        setScreen2(115);
                    }
                }
                break;
            case 123:
                if (isKeyPressed(8448))
                {
                    // The chosen row becomes the save slot, and round restarts at 0 before the
                    // slot's save is read.
                    roundIndex = counterW;
                    round = 0;
                    if (gameKind == 1)
                    {
                        syncRecordStore(false, new StringBuffer().append("cup_sav").append(roundIndex).toString());
                    }
                    else
                    {
                        // A league gets size 32 and a new matrix before its save is read, so
                        // loading has storage to fill.
                        size = 32;
                        leagueDone = 0;
                        allocMatrix();
                        syncRecordStore(false, new StringBuffer().append("league_sav").append(roundIndex).toString());
                    }
                    setScreen2(110);
                }
                else if (isKeyPressed(4096))
                {
                    setScreen2(101);
                }
                moveCursor(3);
                break;
            case 124:
                if (isKeyPressed(8448))
                {
                    if (counterW == 0)
                    {
                        // animFrame 0 starts a fresh level, returns afterwards to the main menu
                        // and clears hasSave; animFrame 1, set by main-menu row 8, resumes
                        // instead.
                        if (animFrame == 0)
                        {
                            startLevel();
                            pendingScreen = 101;
                            hasSave = false;
                        }
                        else
                        {
                            resumeGame();
                        }
                    }
                    else if (hasSave)
                    {
                        setScreen2(3);
                    }
                    else
                    {
                        setScreen2(101);
                    }
                }
                moveCursor(2);
                break;
            case 125:
                if (isKeyPressed(4352))
                {
                    setScreen2(101);
                }
                break;
            case 126:
                // Confirm goes to 113 while the cup is still running and to 112 once finished is
                // set; the side keys cycle the shown group as on screen 114.
                if (isKeyPressed(8448))
                {
                    if (!finished)
                    {
                        setScreen2(113);
                    }
                    else
                    {
                        setScreen2(112);
                    }
                }
                else if (isKeyPressed(4))
                {
                    counterW = wrap(++counterW, size >> 2);
                }
                else if (isKeyPressed(64))
                {
                    counterW = wrap(--counterW, size >> 2);
                }
                break;
            default:
                break;
        }
    }
}
