import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The tournament flow (menus 110-126) through the game as it starts: cup groups, a cup save
 * continued after a restart, a league round, and a won cup's record after a restart. The player's
 * matches are ended through the game's debug menu (cheat 0,4,1,7 on the main menu; in a match *
 * then 2 scores for the player, 3 against, 1 ends the match).
 */
@RunWith(Emu.class)
public class TournamentTest {

    static int i(String name) {
        return ((Number) Emu.field(name)).intValue();
    }

    static byte[] b(String name) {
        return (byte[]) Emu.field(name);
    }

    static byte[][] cells() {
        return (byte[][]) Emu.field("standings");
    }

    static String st() {
        return "gameState " + GameScreen.gameState + " menu " + GameScreen.menuScreen + " round " + i("round") + " Board.state "
                + Board.state + "/" + Board.subState + " playMode " + Board.playMode;
    }

    static void waitMenu(int id) {
        try {
            Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == id, 400);
        } catch (AssertionError e) {
            throw new AssertionError("waiting for menu " + id + ": " + st());
        }
    }

    /** OK on a menu: the right soft key. */
    static void ok(int next) {
        Emu.tap(Emu.SOFT_RIGHT);
        waitMenu(next);
    }

    /** Starts the game, answers the sound question, passes the title and enables the cheat. */
    static void toMainMenu() {
        Emu.start();
        Emu.seed(1);
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 8, 50);
        Emu.tap('5');
        waitMenu(101);
        for (char c : "0417".toCharArray()) {
            Emu.tap(c);
        }
        assertEquals(true, Emu.field("cheatEnabled"));
    }

    /** Main menu row (2 cup, 3 league, 5 records), chosen with Down from where the cursor is. */
    static void mainRow(int row, int next) {
        while (i("menuIndex") != row) {
            Emu.tap(Emu.DOWN);
        }
        ok(next);
    }

    /** Competition slot on 123 (0: teams 0-31, 1: 32-47, 2: 32 of all 48); ends on 110. */
    static void slot(int row) {
        for (int k = 0; k < row; k++) {
            Emu.tap(Emu.DOWN);
        }
        ok(110);
    }

    /** 110 New, the name typed on the keypad (one key per letter), 102 as it stands, 103 the cursor's team; ends on 113. */
    static void newTournament(String keys) {
        ok(117);
        for (char c : keys.toCharArray()) {
            Emu.tap(c);
            Emu.frames(12);
        }
        Emu.tap(Emu.SOFT_RIGHT);
        ok(102);
        ok(103);
        ok(113);
    }

    /** From the table (114): fixtures, kits, squad, pre-match menu; ends on 108. */
    static void toKickOff() {
        ok(116);
        ok(104);
        ok(109);
        ok(108);
    }

    /** Waits until the ball is in play, skipping the line-ups and taking the player's kick-offs. */
    static void live() {
        for (int k = 0; k < 300 && !(GameScreen.gameState == 4 && Board.playMode == 0); k++) {
            if (GameScreen.gameState == 4 && Board.state >= 101 && Board.state <= 103) {
                Emu.tap(Emu.SOFT_RIGHT);
            } else if (GameScreen.gameState == 4 && Board.state == 2 && Board.subState == 3 && Board.taker.team == Board.homeTeam) {
                Emu.tap('0');
            } else {
                Emu.frames(4);
            }
        }
        assertTrue(st(), GameScreen.gameState == 4 && Board.playMode == 0);
    }

    /** Opens the debug menu once the ball is in play (*) and picks an item. */
    static void debug(char item) {
        for (int k = 0; k < 5 && !(Boolean) Emu.field("debugMenuOpen"); k++) {
            live();
            Emu.tap('*');
        }
        assertTrue(st(), (Boolean) Emu.field("debugMenuOpen"));
        Emu.tap(item);
    }

    /** Plays the player's match from 108 (row 0) to its result (106): goals for, goals against, then the end. */
    static void play(int goalsFor, int goalsAgainst) {
        Emu.tap(Emu.SOFT_RIGHT);
        for (int g = 0; g < goalsFor + goalsAgainst; g++) {
            debug(g < goalsFor ? '2' : '3');
        }
        debug('1');
        waitMenu(106);
        assertEquals(goalsFor, Board.homeTeam.goals);
        assertEquals(goalsAgainst, Board.awayTeam.goals);
    }

    /** Man-of-the-match screens shown so far in this test. */
    static int sheets;

    /**
     * 106, then the man of the match (118): the best is entry 3, then entry 0, by turns, so each
     * screen must find its own match's best; row 2 picked, the answer shown, OK; ends on next.
     */
    static void afterMatch(int next) {
        ok(118);
        int best = sheets++ % 2 == 0 ? 3 : 0;
        Emu.onEventThread(() -> {
            for (int p = 0; p < 11; p++) {
                Board.homeTeam.players[p].points = p == best ? 9 : 0;
            }
        });
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.SOFT_RIGHT);
        assertEquals(1, i("sheetStep"));
        assertEquals(2, i("pickedPlayer"));
        assertEquals(best, i("bestPlayer"));
        ok(next);
    }

    /** The player's pair in the 4-byte pair list, or -1. */
    static int playerPair() {
        byte[] pairs = b("pairLog");
        for (int k = 0; k < 16; k++) {
            if (pairs[k * 4] == i("userPosition") || pairs[k * 4 + 1] == i("userPosition")) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Adds the listed results (pairLog, n pairs) to a table of points, W, D, L and goal
     * difference, as the game's tables count them, checks the player's own score in it, and
     * returns the table.
     */
    static int[][] addResults(int[][] table, int n, int goalsFor, int goalsAgainst) {
        byte[] pairs = b("pairLog");
        for (int k = 0; k < n; k++) {
            int a = pairs[k * 4], c = pairs[k * 4 + 1], ga = pairs[k * 4 + 2], gc = pairs[k * 4 + 3];
            assertTrue("pair " + k + " has a score", ga >= 0 && gc >= 0);
            if (a == i("userPosition")) {
                assertEquals(goalsFor + "-" + goalsAgainst, ga + "-" + gc);
            } else if (c == i("userPosition")) {
                assertEquals(goalsFor + "-" + goalsAgainst, gc + "-" + ga);
            }
            int[][] sides = {{a, ga, gc}, {c, gc, ga}};
            for (int[] s : sides) {
                int[] row = table[s[0]];
                row[1] += s[1] > s[2] ? 3 : s[1] == s[2] ? 1 : 0;
                row[s[1] > s[2] ? 2 : s[1] == s[2] ? 3 : 4]++;
                row[5] += s[1] - s[2];
            }
        }
        return table;
    }

    /** The game's table (standings columns 1-4 and the goal difference in 5-6) equals the expected one. */
    static void assertTable(int[][] table, int size) {
        for (int p = 0; p < size; p++) {
            byte[] row = cells()[p];
            int[] actual = {row[1], row[2], row[3], row[4], (short) ((row[5] << 8) | (row[6] & 0xFF))};
            assertArrayEquals("position " + p, Arrays.copyOfRange(table[p], 1, 6), actual);
        }
    }

    /** Group fixtures of a cup round as playCupRound and fillPairTable make them: 2 pairs per group of 4. */
    static void assertGroupPairs(int round, int size) {
        byte[] pairs = b("pairLog");
        for (int g = 0; g < size / 4; g++) {
            assertEquals(g * 4, pairs[g * 8]);
            assertEquals(g * 4 + round + 1, pairs[g * 8 + 1]);
            assertEquals(g * 4 + (4 - round) / 2, pairs[g * 8 + 4]);
            assertEquals(g * 4 + 3 - round / 2, pairs[g * 8 + 5]);
        }
    }

    /** The opponent set for the next match (picks[1]) is the player's partner in the listed fixtures. */
    static void assertOpponent() {
        int k = playerPair();
        byte[] pairs = b("pairLog");
        int[] picks = (int[]) Emu.field("picks");
        assertEquals(i("userPosition"), picks[0]);
        assertEquals(pairs[k * 4] == i("userPosition") ? pairs[k * 4 + 1] : pairs[k * 4], picks[1]);
    }

    /** One group round of the cup from its table (114) to its results (115); returns the table. */
    static int[][] cupGroupRound(int[][] table, int round, int goalsFor, int goalsAgainst) {
        assertEquals(round, i("round"));
        int size = i("size");
        toKickOff();
        assertGroupPairs(round, size);
        assertOpponent();
        play(goalsFor, goalsAgainst);
        afterMatch(115);
        assertGroupPairs(round, size);
        addResults(table, size / 2, goalsFor, goalsAgainst);
        assertTable(table, size);
        return table;
    }

    @Test
    public void cupGroupStage() {
        toMainMenu();
        mainRow(2, 123);
        slot(1);
        newTournament("2");
        // 16 teams drawn from ids 32-47, the player's team (the cursor's first, 32) among them
        assertEquals(16, i("size"));
        byte[] choices = b("choices");
        assertEquals(32, choices[i("userPosition")]);
        for (int p = 0; p < 16; p++) {
            assertTrue(choices[p] >= 32 && choices[p] < 48);
        }
        assertEquals(i("userPosition") / 4, i("groupIndex"));
        ok(114);
        assertEquals(i("groupIndex"), i("menuIndex"));

        int[][] table = new int[16][6];
        cupGroupRound(table, 0, 1, 0);
        ok(114);
        cupGroupRound(table, 1, 0, 0);
        ok(114);
        cupGroupRound(table, 2, 1, 0);
        // 16 teams skip round 3; after the groups come the final tables (126)
        assertEquals(4, i("round"));
        ok(126);
        assertEquals(i("groupIndex"), i("menuIndex"));
        // 7 points: no more than one team of the group can match them, so through (113 "qualified"),
        // then the bracket
        assertFalse((Boolean) Emu.field("finished"));
        ok(113);
        ok(114);
        byte[] bracket = b("bracket");
        for (int g = 0; g < 4; g++) {
            int winner = bracket[16 + 2 * g], second = bracket[16 + 2 * ((g + 2) % 4) + 1];
            assertEquals(g, winner / 4);
            assertEquals(g, second / 4);
            for (int p = g * 4; p < g * 4 + 4; p++) {
                assertTrue(rank(table[winner]) >= rank(table[p]));
                assertTrue(p == winner || rank(table[second]) >= rank(table[p]));
            }
        }
        int slot = 16;
        while (bracket[slot] != i("userPosition")) {
            slot++;
        }
        assertEquals(bracket[slot ^ 1], ((int[]) Emu.field("picks"))[1]);
        assertTrue((Boolean) Emu.field("penaltiesEnabled"));
    }

    static long rank(int[] row) {
        return row[1] * 1000L + row[5];
    }

    @Test
    public void cupSaveContinued() throws Throwable {
        toMainMenu();
        mainRow(2, 123);
        slot(0);
        ok(117);
        Emu.tap('7');
        Emu.tap(Emu.SOFT_RIGHT);
        ok(102);
        // 7 minutes and the second value of row 1, which the save keeps
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.RIGHT);
        ok(103);
        Emu.tap(Emu.RIGHT);
        ok(113);
        ok(114);
        int[][] table = cupGroupRound(new int[32][6], 0, 1, 0);
        assertEquals(1, b("choices")[i("userPosition")]);
        System.setProperty("cup.table", Arrays.deepToString(table));
        System.setProperty("cup.pivot", "" + i("userPosition"));
        // the game left on the results, then started again
        Emu.restart(this, "cupContinued");
    }

    /** The second half of cupSaveContinued, in the game started again. */
    public void cupContinued() {
        toMainMenu();
        // game_sav: team 1's win and the match played
        assertEquals(1, b("teamRecords")[4]);
        assertEquals(1, GameScreen.matchesPlayed);
        mainRow(2, 123);
        slot(0);
        assertEquals(1, i("round"));
        assertEquals("P", Emu.field("playerName"));
        assertEquals(2, i("timeIndex"));
        assertEquals(7 * 60000, i("matchDurationMs"));
        assertEquals(1, i("difficultyLevel"));
        assertEquals(System.getProperty("cup.pivot"), "" + i("userPosition"));
        assertEquals(1, b("choices")[i("userPosition")]);
        Emu.tap(Emu.DOWN);
        ok(114);
        int[][] table = new int[32][6];
        for (int p = 0; p < 32; p++) {
            byte[] row = cells()[p];
            table[p] = new int[] {0, row[1], row[2], row[3], row[4], (short) ((row[5] << 8) | (row[6] & 0xFF))};
        }
        assertEquals(System.getProperty("cup.table"), Arrays.deepToString(table));
        cupGroupRound(table, 1, 1, 0);
        assertEquals(6, cells()[i("userPosition")][1]);
        assertEquals(2, b("teamRecords")[4]);
    }

    @Test
    public void leagueRound() {
        toMainMenu();
        mainRow(3, 123);
        slot(1);
        newTournament("5");
        assertEquals(16, i("size"));
        // 113 (the league's start), then 122 sets round 1 and shows the table
        ok(114);
        assertEquals(1, i("round"));
        byte[][] grid = (byte[][]) Emu.field("grid");
        int pivot = i("userPosition");
        int opponent = ((int[]) Emu.field("picks"))[1];
        assertEquals(1, grid[Math.min(pivot, opponent)][Math.max(pivot, opponent)]);
        toKickOff();
        assertOpponent();
        play(0, 1);
        afterMatch(115);
        assertEquals(2, i("round"));
        byte[] pairs = b("pairLog");
        for (int k = 0; k < 8; k++) {
            assertEquals(1, grid[pairs[k * 4]][pairs[k * 4 + 1]]);
        }
        int[][] table = addResults(new int[16][6], 8, 0, 1);
        assertTable(table, 16);
        assertEquals(0, cells()[pivot][1]);
        ok(114);
        // the table opens on the player's place (at most size - 4)
        byte[] ranks = b("ranks");
        assertEquals(pivot, ranks[i("leaguePosition")]);
        assertEquals(Math.min(i("leaguePosition"), 12), i("menuIndex"));
        for (int k = 1; k < 16; k++) {
            assertTrue(rank(table[ranks[k - 1]]) >= rank(table[ranks[k]]));
        }
        ok(116);
        opponent = ((int[]) Emu.field("picks"))[1];
        assertEquals(2, grid[Math.min(pivot, opponent)][Math.max(pivot, opponent)]);
    }

    @Test
    public void wonCupRecordAfterRestart() throws Throwable {
        toMainMenu();
        // 194 matches played before: with this cup's six, the count saved in one byte passes 127
        Emu.onEventThread(() -> GameScreen.matchesPlayed = 194);
        mainRow(2, 123);
        slot(1);
        newTournament("2345678923");
        assertEquals("ADGJMPTWAD", Emu.field("playerName"));
        System.setProperty("cup.team", GameScreen.labels[0]);
        ok(114);
        for (int round = 0; round < 3; round++) {
            toKickOff();
            play(1, 0);
            afterMatch(115);
            ok(round < 2 ? 114 : 126);
        }
        ok(113);
        ok(114);
        // quarter-final, semi-final, final
        for (int round = 4; round < 7; round++) {
            assertEquals(round, i("round"));
            toKickOff();
            play(1, 0);
            if (round < 6) {
                afterMatch(115);
                ok(114);
            }
        }
        // the final won: 111, then the trophy parade (113); OK writes the record and shows it
        ok(113);
        assertEquals(7, i("round"));
        ok(125);
        assertRecord();
        Emu.restart(this, "recordsAfterRestart");
    }

    static void assertRecord() {
        assertEquals(1, i("pageCount"));
        assertEquals(0, i("menuIndex"));
        byte[] record = ((byte[][]) Emu.field("highScores"))[0];
        // competition (gameKind - 1) * 3 + slot, the team, the name
        assertEquals(1, record[0]);
        assertEquals(32, record[1]);
        assertEquals("ADGJMPTWAD", new String(record, 2, 10));
        assertEquals(System.getProperty("cup.team"), GameScreen.labels[0]);
    }

    /** The second half of wonCupRecordAfterRestart, in the game started again. */
    public void recordsAfterRestart() {
        toMainMenu();
        assertEquals(200, GameScreen.matchesPlayed);
        assertEquals(6, b("teamRecords")[4 * 32]);
        mainRow(5, 125);
        assertRecord();
        Emu.tap(Emu.RIGHT);
        Emu.frames(2);
        assertEquals(0, i("menuIndex"));
        Emu.tap(Emu.SELECT);
        waitMenu(101);
        // the won cup's save was closed: its slot offers a new cup only
        mainRow(2, 123);
        slot(1);
        assertEquals(0, i("round"));
    }
}
