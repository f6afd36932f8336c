/*
 * Holds the game's shared static state and helpers: integer geometry tests, loading of the form,
 * database and song resources, filling two team slots from the database, logging scored moves,
 * MIDI playback, difficulty-based picks and a pairing step that updates per-entry totals.
 * loadDatabase must run before loadSlot, readString or the pairing helpers, because they index
 * databaseBytes at fixed offsets: 16-byte name records from 49, 4-byte entry records from 833 and
 * text from 2989. loadSlot calls loadSlotEntries to fill 11 seven-byte entries per slot in
 * slotData, then rewrites byte 5 of each. The sound methods share player, currentSong and
 * lastPlayTime, which limit starts and stops to one per second.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas implements Runnable {

    long frameDeadline;

    public static int baseScore;

    private static Graphics graphics;

    public static String[] strings;
    private static short[] pixelBuffer;
    private static byte[] buffer = new byte[20000];
    public static final int[][] tableSizes = { {15, 336},
                                               {15, 336}};
    private static String dataPath = "/o.bin";

    private static Image imageTitle;
    private static Image logoImage;
    private static Image barImage;
    private static Image iconImage2;
    private static Image[] images = new Image[3];
    static Graphics graphicsAlt;

    private static int counterV;
    private static int counterW;
    private static int timeIndex = 1;

    public static boolean flagActive = false;

    private static String titleText;

    public static int cursorA = 0;
    public static int cursorB = 0;
    public static int messageId;
    public static int minutes;
    public static int seconds;
    public static int highlight = 0;
    public static byte[] recordData;
    /**
     * One row of counters per side, bumped by incrementHits; the row length comes from gridSize.
     */
    public static short[][] hitCounts = new short[2][gridSize];
    /**
     * One 5-byte record per scored move, at most 100: move value, entry index, the side's clock,
     * the minute and the second.
     */
    private static byte[][] moveLog = new byte[100][5];

    static byte[] databaseBytes;
    private static String[] cellLabels = new String[7 * 7];
    static String[] labels = new String[2];
    public static String[][] entryNames = new String[2][11];
    public static String[] slotTitles = new String[11];
    /**
     * Two slots of 11 entries of 7 bytes each (2 * 77 = 154); bytes 0-3 hold inverted 2-bit
     * ratings, byte 4 a randomRange(0, 4) value and byte 5 a sprite index once loadSlot has
     * finished.
     */
    public static byte[] slotData = new byte[154];
    /**
     * Per slot, two 2-bit fields taken from the flags byte after the slot's kit offset.
     */
    public static byte[][] playerStates = new byte[2][2];
    private static byte[] slotKinds = new byte[2];

    // Sound playback
    public static boolean soundEnabled = true;
    public static Player player;
    public static byte[][] songs;
    private static int currentSong;
    private static long lastPlayTime;

    public static int difficulty2 = 0;
    public static int sideIndex = 0;

    /**
     * Rows indexed by entry number; column 0 holds the key that resolvePair compares, and columns
     * 5-6 hold a 16-bit running total, written back high byte first.
     */
    private static byte[][] cellCounts = new byte[32][7];
    private static byte[] choices = new byte[32];
    private static int round = 0;
    private static int pivot = 0;
    /**
     * Four bytes per resolved pair: first index, second index, then the two scores in that order.
     */
    private static byte[] pairLog = new byte[64];
    private static int pairCount = 0;
    private static byte baseResult = 0;
    private static int size = 0;
    public static int frames = 0;

    /**
     * Mixes x and y with fixed ratios into two axes, doubles the second through (z << 8) / 128,
     * and passes both to octagonalNorm. Example: x = 1056, y = 0 gives u = 1344, z = -448 and a
     * second argument of -896.
     */
    public static final int projectPoint(int x, int y) {
        int z;
        int u = (x * 1344 / 1056) + (y * 816 / 672);
        z = (x * -448 / 1056) + (y * 272 / 672);
        return octagonalNorm(u, (z << 8) / 128);
    }

    // True when the projection of p onto the line through a and b falls between a and b
    public static final boolean sameSide(int px, int py, int ax, int ay, int bx, int by) {
        // c works out to (b - a)·p, so the two tests are (a - b)·(a - p) and (a - b)·(b - p);
        // their signs differ exactly when p projects strictly between a and b. Example: a = (0,0),
        // b = (10,0), p = (5,3) gives c = 50, tests 50 and -50, so the result is true.
        int dx = ax - bx;
        int dy = ay - by;
        int c = bx * px - ax * px + by * py - ay * py;
        return (dx * ax + dy * ay + c > 0) ^ (dx * bx + dy * by + c > 0);
    }

    // True when p lies beside segment ab and closer to it than limit
    public static final boolean nearSegment(int px, int py, int ax, int ay, int bx, int by, int limit) {
        int dx = ax - bx;
        int dy = ay - by;
        int c = bx * px - ax * px + by * py - ay * py;
        if ((dx * ax + dy * ay + c > 0) ^ (dx * bx + dy * by + c > 0)) {
            // The cross-product term equals the distance from p to line ab times the length of ab.
            // For a = (0,0), b = (10,0), p = (5,3) it is 30, that is 3 * 10. It is compared with
            // limit times octagonalNorm(dx, dy).
            if (java.lang.Math.abs(-dy * px + dx * py + (bx * ay - ax * by)) < limit * octagonalNorm(dx, dy)) {
                return true;
            }
        }
        return false;
    }

    // Fixed-point square root by Newton iteration
    public static final int isqrt(int value) {
        int guess = value;
        int unused = 0;

        for (;;) {
            // The update averages guess with (value / guess) * 256, so it moves toward sqrt(256 *
            // value), the root in 8.8 fixed point. It stops once a step changes the guess by less
            // than 256 and returns the guess from before that step. Example: value 1024 goes 1024
            // -> 640 -> 448 and returns 640.
            int next = (guess + (value / guess) * 256) >> 1;
            if ((guess >= next ? guess - next : next - guess) < 256) {
                return guess;
            }
            guess = next;
        }
    }

    public static final void loadForm() {
        try {
            DataInputStream stream;
            // The first byte is the record count, kept in highlight, and exactly that many 67-byte
            // records follow. Any exception is printed and swallowed, so recordData keeps whatever
            // state it had reached.
            highlight = (stream = new DataInputStream("/form.bin".getClass().getResourceAsStream("/form.bin"))).readByte();
            recordData = new byte[highlight * 67];
            stream.readFully(recordData);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void incrementHits(int row, int col) {
        hitCounts[row][col]++;
    }

    public static final void recordMove(int move) {
        Player2 team;
        int index;
        if (messageId == 99) {
            team = Board.labelText;
        } else {
            team = Player2.activeSide;
        }
        // The record index is both sides' goals minus one, so the first goal fills row 0. From the
        // 101st goal on nothing is logged and no score changes.
        if ((index = (Board.frameDeadline.goals + Board.secondPlayer.goals - 1)) >= 100) {
            return;
        }
        moveLog[index][0] = (byte) move;
        moveLog[index][2] = (byte) team.teamInfo.clock;
        // For messageId 3 or 4 the minute is stored plus 90, and for 99 it is stored as -1, so
        // these records can be told apart from regular minutes.
        if (messageId == 3 || messageId == 4) {
            moveLog[index][3] = (byte) (minutes + 90);
        } else if (messageId == 99) {
            moveLog[index][3] = (byte) -1;
        } else {
            moveLog[index][3] = (byte) minutes;
        }
        moveLog[index][4] = (byte) seconds;
        // With clock 0, the slot title is matched against entryNames[0] by reference (==), so only
        // the identical String instance matches. If none matches, byte 1 keeps its earlier
        // content.
        if (team.teamInfo.clock == 0) {
            for (int i = 0; i < 11; i++) {
                if (slotTitles[team.kitIndex] == entryNames[0][i]) {
                    moveLog[index][1] = (byte) i;
                    break;
                }
            }
        } else {
            moveLog[index][1] = (byte) team.kitIndex;
        }
        // The score change always goes to Player2.activeSide: plus 5 when the move equals the
        // chosen side's clock, minus 5 otherwise.
        if (move == team.teamInfo.clock) {
            Player2.activeSide.score += 5;
        } else {
            Player2.activeSide.score -= 5;
        }
    }

    // Database
    static final void loadDatabase() {
        // The database is read with a single read call into a fixed 7083-byte array, then the 49
        // labels are cut from it.
        databaseBytes = new byte[7083];
        readResource("/db.bin", databaseBytes);
        parseEntryNames();
    }

    private static void parseEntryNames() {
        for (int i = 0; i < 49; i++) {
            // Each of the 49 records is 16 bytes starting at offset 49, and bytes 3-5 hold a
            // three-character label. Example: record 2 reads bytes 84-86.
            cellLabels[i] = new String(databaseBytes, 49 + i * 16 + 3, 3);
        }
    }

    private static void fillPairKeys() {
        for (int i = 0; i < size; i++) {
            // Column 0 of each of the first size rows gets the database byte at that row's choice
            // index; resolvePair compares these keys.
            cellCounts[i][0] = databaseBytes[choices[i]];
        }
    }

    static final void loadSlot(int slot, int nameIndex, int side) {
        // Record layout: a 2-byte text offset, a length byte, 3 label bytes (skipped), home RGB,
        // away RGB, a rating byte, a 2-byte entry offset and a flags byte.
        int offset = 49 + nameIndex * 16;
        short nameOffset = readShort(databaseBytes, offset);
        offset += 2;
        byte nameLength = databaseBytes[offset];
        offset++;
        labels[slot] = readString(nameOffset, nameLength);
        offset += 3;
        byte homeR = databaseBytes[offset];
        offset++;
        byte homeG = databaseBytes[offset];
        offset++;
        byte homeB = databaseBytes[offset];
        offset++;
        byte awayR = databaseBytes[offset];
        offset++;
        byte awayG = databaseBytes[offset];
        offset++;
        byte awayB = databaseBytes[offset];
        offset++;
        if (slot == 0) {
            cursorA = databaseBytes[offset];
            Board.frameDeadline.setRating(cursorA);
        } else {
            cursorB = databaseBytes[offset];
            Board.secondPlayer.setRating(cursorB);
        }
        offset++;
        // Record 48 gets kind -1 or -2 instead of a colour byte, and below, every entry's byte 5
        // is set to the slot number rather than decoded.
        if (nameIndex == 48) {
            if (side == 0) {
                slotKinds[slot] = (byte) -1;
                SpriteBank.buildKitSprite(slot, (byte) -1, homeR, homeG, homeB, 19, 19);
            } else {
                slotKinds[slot] = (byte) -2;
                SpriteBank.buildKitSprite(slot, (byte) -2, awayR, awayG, awayB, 19, 19);
            }
        } else if (side == 0) {
            slotKinds[slot] = (byte) homeR;
            SpriteBank.buildKitSprite(slot, (byte) 19, homeR, homeG, homeB, 19, 19);
        } else {
            slotKinds[slot] = (byte) awayR;
            SpriteBank.buildKitSprite(slot, (byte) 19, awayR, awayG, awayB, 19, 19);
        }
        short kitOffset = readShort(databaseBytes, offset);
        offset += 2;
        // Must run before the loop below, which decodes the byte 5 that loadSlotEntries copies
        // into each entry.
        loadSlotEntries(slot, kitOffset);
        byte flagsByte = databaseBytes[offset];
        playerStates[slot][0] = (byte) ((flagsByte >> 4) & 3);
        playerStates[slot][1] = (byte) (flagsByte & 3);
        byte uniqueCount = 0;
        byte[][] pairs = new byte[22][2];
        int k = 0;
        while (k < 11) {
            int idx = slot * 77 + k * 7;
            if (nameIndex == 48) {
                slotData[idx + 5] = (byte) slot;
            } else {
                // Bits 6-7 of byte 5 plus 12 give low, and bits 3-5 plus 15 give high; a raw high
                // field of 4 (high 19) is replaced by low. Example: 0x60 gives low 13 and high 19,
                // so high becomes 13.
                byte low = (byte) (((slotData[idx + 5] >> 6) & 3) + 12);
                byte high;
                if ((high = (byte) (((slotData[idx + 5] >> 3) & 7) + 15)) - 15 == 4) {
                    high = low;
                }
                // Entry 0 always gets a fresh sprite with fixed colour 6. Later entries reuse an
                // earlier sprite with the same (high, low) pair; the search starts at m = 1, so
                // entry 0's sprite is never shared.
                if (k != 0) {
                    int found = 0;
                    for (int m = 1; m < uniqueCount; m++) {
                        if (pairs[m][0] == high && pairs[m][1] == low) {
                            found = 1;
                            slotData[idx + 5] = (byte) (slot * 22 + 6 + m);
                            break;
                        }
                    }
                    if (found == 0) {
                        pairs[uniqueCount][0] = high;
                        pairs[uniqueCount][1] = low;
                        if (side == 0) {
                            SpriteBank.buildKitSprite(slot * 22 + 6 + uniqueCount, (byte) 19, homeR, homeG, homeB, low, high);
                        } else {
                            SpriteBank.buildKitSprite(slot * 22 + 6 + uniqueCount, (byte) 19, awayR, awayG, awayB, low, high);
                        }
                        // The sprite index is slot * 22 + 6 + pair number. Example: the third
                        // unique pair of slot 1 uses index 22 + 6 + 2 = 30.
                        slotData[idx + 5] = (byte) (slot * 22 + 6 + uniqueCount);
                        uniqueCount++;
                    }
                } else {
                    SpriteBank.buildKitSprite(slot * 22 + 6 + uniqueCount, (byte) 6, (byte) 6, (byte) 6, (byte) 6, low, high);
                    slotData[idx + 5] = (byte) (slot * 22 + 6 + uniqueCount);
                    uniqueCount++;
                }
            }
            k++;
        }
    }

    static final void loadSlotEntries(int slot, int offsetIndex) {
        int k = 0;
        while (k < 11) {
            int idx = slot * 77 + k * 7;
            // offsetIndex is one-based: 4-byte entry records start at 833, so offsetIndex 1 reads
            // records 0-10.
            int pos = 833 + 4 * (offsetIndex + k - 1);
            short nameOffset = readShort(databaseBytes, pos);
            pos += 2;
            // The low 3 bits of this byte plus 4 give the name length (4 to 11 characters). The
            // whole byte is also kept in byte 5, so its upper bits carry the colour fields that
            // loadSlot decodes.
            int length = 4 + (databaseBytes[pos] & 7);
            pos++;
            entryNames[slot][k] = readString(nameOffset, length);
            short flags = (short) databaseBytes[pos];
            // Four 2-bit fields are stored inverted as 3 - field. Example: flags 0x1B gives bytes
            // 0-3 = 0, 1, 2, 3.
            slotData[idx + 0] = (byte) (3 - (flags & 3));
            slotData[idx + 1] = (byte) (3 - ((flags >> 2) & 3));
            slotData[idx + 2] = (byte) (3 - ((flags >> 4) & 3));
            slotData[idx + 3] = (byte) (3 - ((flags >> 6) & 3));
            slotData[idx + 4] = (byte) randomRange(0, 4);
            slotData[idx + 5] = databaseBytes[pos - 1];
            k++;
        }
    }

    public static final int readResource(String path, byte[] buffer) {
        Object placeholder = null;
        try {
            InputStream resourceAsStream;
            // A missing resource leaves a null stream whose read throws, so the catch returns -1.
            // A single read may return fewer bytes than the buffer holds.
            if ((resourceAsStream = path.getClass().getResourceAsStream(path)) == null) {
            }
            int read = resourceAsStream.read(buffer);
            resourceAsStream.close();
            return read;
        } catch (Exception e) {
            return -1;
        }
    }

    static final String readString(int offset, int length) {
        // Text is stored from offset 2989 of the database
        byte[] bytes = new byte[length];
        // The offset is relative to the text area at 2989, and the bytes are decoded with the
        // platform default charset. Example: offset 10, length 5 copies bytes 2999-3003.
        System.arraycopy(databaseBytes, offset+2989, bytes, 0, length);
        String result;
        return result = new String(bytes);
    }

    private static void loadSongs() {
        try {
            DataInputStream stream = new DataInputStream("a".getClass().getResourceAsStream("/s.bin"));
            byte[] header = new byte[4];
            stream.read(header);
            int count;
            // After a 4-byte count come that many 4-byte offsets. Song i spans from offset i to
            // offset i + 1, so count offsets give count - 1 songs. Example: offsets 0, 100, 250
            // give songs of 100 and 150 bytes.
            byte[] offsets = new byte[(count = readIntLittleEndian(header, 0)) * 4];
            readBlock((InputStream) stream, offsets, 0, count * 4);
            int n;
            songs = new byte[n = count - 1][];
            for (int i = 0; i < n; i++) {
                int len;
                byte[] temp = new byte[len = readIntLittleEndian(offsets, (i + 1) * 4) - readIntLittleEndian(offsets, i * 4)];
                songs[i] = new byte[len];
                readBlock((InputStream) stream, temp, 0, len);
                System.arraycopy(temp, 0, songs[i], 0, len);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void playSong(int songIndex) {
        // Requests outside 0-10 are ignored, as are requests while sound is off, song 10 while
        // song 7 is still started (state 400 is Player.STARTED), and any request within one second
        // of the last start.
        if (songIndex < 0 || songIndex > 10) {
            return;
        }
        if (!soundEnabled) {
            return;
        }
        if (player != null && songIndex == 10 && currentSong == 7 && player.getState() == 400) {
            return;
        }
        if (System.currentTimeMillis() - lastPlayTime < 1000L) {
            return;
        }
        stopSong();
        try {
            ByteArrayInputStream stream;
            player = Manager.createPlayer(stream = new ByteArrayInputStream(songs[songIndex]), "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of 1 plays the song once.
            player.setLoopCount(1);
            player.start();
            lastPlayTime = System.currentTimeMillis();
            currentSong = songIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopSong() {
        if (player == null) {
            return;
        }
        // A stop within one second of the last start is skipped, leaving the current player
        // running.
        if (System.currentTimeMillis() - lastPlayTime < 1000L) {
            return;
        }
        try {
            // Resources are released in the order stop, deallocate, close, and clearing player and
            // currentSong lets playSong start afresh.
            player.stop();
            player.deallocate();
            player.close();
            player = null;
            currentSong = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final int readBlock(InputStream stream, byte[] buffer, int offset, int length) {
        try {
            // Returns length as requested, whatever count read reports; -1 comes only from an
            // exception.
            stream.read(buffer, offset, length);
            return length;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void stopPlayback() {
        stopSong();
    }

    public static final int pickByState(int first, int second, int third) {
        // difficulty2 0 selects first, 2 selects third, and any other value selects second.
        if (difficulty2 == 0) {
            return first;
        }
        return (difficulty2 == 2) ? third : second;
    }

    public static final boolean pickByStateFlag(boolean first, boolean second, boolean third) {
        if (difficulty2 == 0) {
            return first;
        }
        return (difficulty2 == 2) ? third : second;
    }

    private static byte resolvePair(int a, int b) {
        // When either index is the pivot, the real goals of both sides are logged and added to the
        // totals as a goal difference. The result is baseResult from a's side, mirrored to 4 -
        // baseResult when b is the pivot.
        if (a == pivot) {
            pairLog[pairCount * 4] = (byte) a;
            pairLog[pairCount * 4 + 1] = (byte) b;
            pairLog[pairCount * 4 + 2] = (byte) Board.frameDeadline.goals;
            pairLog[pairCount * 4 + 3] = (byte) Board.secondPlayer.goals;
            pairCount++;
            short oldA;
            short newA = (short) ((oldA = readShort(cellCounts[a], 5)) + (Board.frameDeadline.goals - Board.secondPlayer.goals));
            cellCounts[a][5] = (byte) ((newA & 0xFF00) >> 8);
            cellCounts[a][6] = (byte) (newA & 0xFF);
            short oldB, newB = (short) ((oldB = readShort(cellCounts[b], 5)) + (Board.secondPlayer.goals - Board.frameDeadline.goals));
            cellCounts[b][5] = (byte) ((newB & 0xFF00) >> 8);
            cellCounts[b][6] = (byte) (newB & 0xFF);
            return baseResult;
        }
        if (b == pivot) {
            pairLog[pairCount * 4 + 1] = (byte) b;
            pairLog[pairCount * 4] = (byte) a;
            pairLog[pairCount * 4 + 3] = (byte) Board.frameDeadline.goals;
            pairLog[pairCount * 4 + 2] = (byte) Board.secondPlayer.goals;
            pairCount++;
            short oldA;
            int newA = (oldA = readShort(cellCounts[a], 5)) + (Board.secondPlayer.goals - Board.frameDeadline.goals);
            cellCounts[a][5] = (byte) ((newA & 0xFF00) >> 8);
            cellCounts[a][6] = (byte) (newA & 0xFF);
            short oldB;
            int newB = (oldB = readShort(cellCounts[b], 5)) + (Board.frameDeadline.goals - Board.secondPlayer.goals);
            cellCounts[b][5] = (byte) ((newB & 0xFF00) >> 8);
            cellCounts[b][6] = (byte) (newB & 0xFF);
            return (byte) (4 - baseResult);
        }
        int lead;
        int[] scores;
        (scores = new int[2])[0] = cellCounts[a][0];
        scores[1] = cellCounts[b][0];
        // Otherwise the leader's advantage over the mean sets step. Example: keys 80 and 40 give
        // mid 60 and step 2; a random +1 makes delta 3, and a roll of 1 logs a, b, 3, 1, moves a's
        // total up 2 and b's down 2, and returns 3.
        int mid = (scores[0] + scores[1]) / 2;
        lead = (scores[0] >= scores[1]) ? 0 : 1;
        int leadScore = scores[lead];
        int unused = 0;
        int step;
        // Integer division means a gap under 10 gives 0, so step is forced to at least 1.
        if ((step = (leadScore - mid) / 10) == 0) {
            step = 1;
        }
        int delta;
        if ((delta = step + randomRange(-2, 2)) < 0) {
            delta = 0;
        }
        int roll = randomRange(0, 2);
        // After round 2, a tie between delta and roll is broken in the leader's favour.
        if (round > 2 && roll == delta) {
            delta++;
        }
        if (lead == 0) {
            short oldA;
            int newA = (oldA = readShort(cellCounts[a], 5)) + (delta - roll);
            cellCounts[a][5] = (byte) ((newA & 0xFF00) >> 8);
            cellCounts[a][6] = (byte) (newA & 0xFF);
            short oldB;
            int newB = (oldB = readShort(cellCounts[b], 5)) + (roll - delta);
            cellCounts[b][5] = (byte) ((newB & 0xFF00) >> 8);
            cellCounts[b][6] = (byte) (newB & 0xFF);
            pairLog[pairCount * 4] = (byte) a;
            pairLog[pairCount * 4 + 1] = (byte) b;
            pairLog[pairCount * 4 + 2] = (byte) delta;
            pairLog[pairCount * 4 + 3] = (byte) roll;
            pairCount++;
            // Results are from a's side: 3 when a scores more, 2 for a draw, 1 when b scores more.
            if (delta > roll) {
                return 3;
            }
            if (delta == roll) {
                return 2;
            }
            return 1;
        }

        short oldB;
        // Here b leads: b gets delta and a gets roll, and the log keeps a's score in position 2.
        int newB = (oldB = readShort(cellCounts[b], 5)) + (delta - roll);
        cellCounts[b][5] = (byte) ((newB & 0xFF00) >> 8);
        cellCounts[b][6] = (byte) (newB & 0xFF);
        short oldA;
        int newA = (oldA = readShort(cellCounts[a], 5)) + (roll - delta);
        cellCounts[a][5] = (byte) ((newA & 0xFF00) >> 8);
        cellCounts[a][6] = (byte) (newA & 0xFF);
        pairLog[pairCount * 4] = (byte) a;
        pairLog[pairCount * 4 + 1] = (byte) b;
        pairLog[pairCount * 4 + 2] = (byte) roll;
        pairLog[pairCount * 4 + 3] = (byte) delta;
        pairCount++;
        if (delta > roll) {
            return 1;
        }
        if (delta == roll) {
            return 2;
        }
        return 3;

    }

}
