import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The special matches and in-match extras through the game's keys: a penalty shoot-out,
 * the tutorial, the main-menu row 4 challenge, the replay after a goal, an interruption and the
 * cheat's debug menu.
 */
@RunWith(Emu.class)
public class SpecialTest {

    static void menu(int id) {
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == id, 400);
    }

    /** Starts the game, answers the sound question and passes the title; the cheat typed if asked. */
    static void toMainMenu(boolean cheat) {
        Emu.start();
        Emu.seed(3);
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 8, 50);
        Emu.tap('5');
        menu(101);
        for (char c : (cheat ? "0417" : "").toCharArray()) {
            Emu.tap(c);
        }
    }

    /** Main-menu row, chosen with Down and the right soft key. */
    static void row(int row) {
        for (int i = 0; i < row; i++) {
            Emu.tap(Emu.DOWN);
        }
        Emu.tap(Emu.SOFT_RIGHT);
    }

    /** From the match intro: the first match ever starts as the tutorial, which the right soft key leaves. */
    static void skipTutorial() {
        Emu.until(() -> GameScreen.gameState == 4 && GameScreen.gameMode == 5, 400);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.gameState == 4 && GameScreen.gameMode == 0 && Board.state == 101, 100);
    }

    /** A quick match to the ball in play: line-ups skipped, the user's kick-off taken. */
    static void quickMatch(boolean cheat) {
        toMainMenu(cheat);
        row(0);
        menu(104);
        Emu.tap(Emu.SOFT_RIGHT);
        skipTutorial();
        live();
    }

    static void live() {
        for (int k = 0; k < 300 && !(GameScreen.gameState == 4 && Board.playMode == 0); k++) {
            if (GameScreen.gameState == 4 && Board.state >= 101 && Board.state <= 103) {
                Emu.tap(Emu.SOFT_RIGHT);
            } else if (GameScreen.gameState == 4 && Board.state == 2 && Board.subState == 3 && Board.taker.team == Board.homeTeam) {
                Emu.tap('0');
            } else {
                Emu.frames(2);
            }
        }
        assertTrue(GameScreen.gameState == 4 && Board.playMode == 0);
    }

    static int grey(int x0, int y0, int x1, int y1) {
        int[] px = Emu.pixels();
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += px[y * 208 + x] == 0x7f7f7f ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void shootOutPlayedToItsWinner() {
        // a friendly with extra time and penalties (the default), ended level by the debug menu
        toMainMenu(true);
        row(1);
        menu(102);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(103);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(104);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(109);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(108);
        Emu.tap(Emu.SOFT_RIGHT);
        skipTutorial();
        live();
        Emu.tap('*');
        Emu.tap('1');
        assertEquals(99, GameScreen.period);
        assertEquals(8, Board.state);
        while (!(GameScreen.gameState == 2 && GameScreen.menuScreen == 106)) {
            if (Board.state == 8 && Board.subState == 3 && Board.taker.team == Board.homeTeam) {
                assertEquals(Board.homeTeam.players[10 - Board.attempts / 2 % 10], Board.taker);
                assertTrue(Board.homeTeam.attacksRight);
                int side = Board.awayTeam.keeper.worldY > 0 ? -1 : 1;
                MatchTest.shoot(Board.taker, 6, aim -> aim * side > Board.POST - 4096 && aim * side < Board.POST - 1024);
                Emu.until(() -> Board.subState != 4, 100);
            } else {
                Emu.frames(1);
            }
            assertTrue(Board.attempts < 30);
        }
        int h = Board.homeTeam.goals;
        int a = Board.awayTeam.goals;
        assertNotEquals(h, a);
        assertTrue(Board.attempts >= 6);
        // the kicks alternate, five each at least, and stop once one side can't catch up
        assertTrue(Board.attempts < 10 || Board.attempts % 2 == 0);
        byte[][] log = (byte[][]) Emu.field("goalLog");
        for (int i = 0; i < h + a; i++) {
            assertEquals(-1, log[i][3]);
        }
    }

    @Test
    public void tutorialRunThenPass() {
        toMainMenu(false);
        row(0);
        menu(104);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.gameState == 4 && GameScreen.gameMode == 5 && Board.showingMessage, 600);
        assertEquals(1, Board.tutorialStage);
        assertEquals(0, Board.homeTeam.side);
        Emu.until(() -> GameScreen.clock > Board.messageUntil, 40);
        Emu.tap('5');
        assertFalse(Board.showingMessage);
        // runs to the ball, then with it
        for (int i = 0; i < 600 && Board.tutorialStage == 1; i++) {
            Player2 p = Player2.selected;
            if (p != null && Player2.owner == p) {
                Emu.press('6');
            } else if (p != null) {
                Emu.release('6');
                Emu.press(Actor.ball.worldY < p.worldY ? '2' : '8');
                Emu.frames(1);
                Emu.release(Actor.ball.worldY < p.worldY ? '2' : '8');
            }
            Emu.frames(1);
        }
        Emu.release('6');
        assertEquals(2, Board.tutorialStage);
        assertTrue(Board.showingMessage);
        // stage 2: holding the ball is no pass; 0 passes
        Emu.until(() -> GameScreen.clock > Board.messageUntil, 40);
        Emu.tap('5');
        Emu.frames(60);
        assertEquals(2, Board.tutorialStage);
        assertEquals(Player2.selected, Player2.owner);
        int passes = GameScreen.matchStats[0][GameScreen.statPasses];
        Emu.tap('0');
        Emu.until(() -> Board.tutorialStage == 3, 10);
        assertTrue(Board.showingMessage);
        assertEquals(passes + 1, GameScreen.matchStats[0][GameScreen.statPasses]);
    }

    @Test
    public void challengeFirstLevelWon() {
        toMainMenu(false);
        row(4);
        Emu.until(() -> GameScreen.gameState == 4 && Board.state == 14, 400);
        assertEquals(2, GameScreen.gameMode);
        assertEquals(1, Player2.stage);
        assertEquals(0, Player2.extraCount);
        Player2 extraPlayer = Player2.extraPlayer;
        Player2 k = Board.awayTeam.keeper;
        while (Board.state != 16) {
            if (Board.state == 15 && Player2.owner == extraPlayer && extraPlayer.action == 0) {
                // inside a post, wide of the keeper
                MatchTest.shoot(extraPlayer, 8, aim -> Math.abs(aim) < Board.POST - 768 && Math.abs(aim - k.worldY) > 6656);
            } else {
                Emu.frames(1);
            }
        }
        // three goals win the level: on to level 2
        assertEquals(3, Player2.goalsScored);
        assertTrue(Player2.roundOver);
        assertEquals(2, Player2.stage);
        assertTrue(Player2.shotsTaken >= 3);
        // the level's box after 30 ticks: time, goals, shots
        Emu.until(() -> Board.stateTimer > 32, 40);
        assertTrue(grey(44, 70, 164, 106) > 1000);
        Emu.tap('5');
        Emu.until(() -> Board.state == 14, 10);
        assertEquals(2, Player2.stage);
        assertEquals(1, Player2.extraCount);
        assertEquals(0, Player2.shotsTaken);
    }

    @Test
    public void replayAfterAGoalPlayedAndLeft() {
        quickMatch(true);
        Emu.frames(30);
        Emu.tap('*');
        Emu.tap('2');
        assertEquals(1, Board.state);
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == 50, 200);
        int start = GameScreen.replayIndex;
        Emu.frames(4);
        assertNotEquals(start, GameScreen.replayIndex);
        Emu.tap('5');
        Emu.until(() -> GameScreen.gameState == 4, 10);
        Emu.until(() -> Board.state == 2 && Board.subState == 3, 50);
        assertEquals(1, Board.side);
        assertFalse(Board.replayDone);
    }

    @Test
    public void hiddenInAMatchThenShown() {
        quickMatch(false);
        Display d = Display.getDisplay(GameMIDlet.instance);
        GameScreen canvas = Emu.canvas();
        // a call comes in: another screen takes the display
        Emu.onEventThread(() -> d.setCurrent(new Form("call")));
        Emu.until(() -> GameScreen.hidden, 10);
        assertEquals(2, GameScreen.gameState);
        assertEquals(3, GameScreen.menuScreen);
        assertTrue(GameScreen.matchPaused);
        Emu.onEventThread(() -> d.setCurrent(canvas));
        Emu.until(() -> !GameScreen.hidden, 10);
        Emu.frames(5);
        assertEquals(3, GameScreen.menuScreen);
        // the pause menu's first row goes back to the match
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.gameState == 4, 10);
        assertFalse(GameScreen.matchPaused);
    }

    @Test
    public void cheatHomeGoalOnTheScoreboard() {
        quickMatch(true);
        assertEquals(true, Emu.field("cheatEnabled"));
        Emu.tap('*');
        assertEquals(true, Emu.field("debugMenuOpen"));
        Emu.tap('2');
        assertEquals(1, Board.homeTeam.goals);
        assertEquals(0, Board.awayTeam.goals);
        Emu.until(() -> Board.state == 1 && Board.stateTimer > 40, 60);
        // the scoreboard panel, and the home digit in it (blinking)
        assertTrue(grey(44, 162, 164, 174) > 600);
        boolean digit = false;
        for (int i = 0; i < 8 && !digit; i++) {
            digit = grey(85, 162, 97, 174) < 12 * 12 - 10;
            Emu.frames(1);
        }
        assertTrue(digit);
    }
}
