import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A match through the game's keys: a quick match from the main menu to its result, a goal from
 * the user's keys, a shot wide for a goal kick, half time, a foul and a throw-in. The first match
 * ever starts as the tutorial, which the right soft key leaves for the real match. GameScreen's
 * random is seeded, and where a test is about a rule the match is set up through the game's own
 * fields so that the rule decides, not the other side's play.
 */
@RunWith(Emu.class)
public class MatchTest {

    // the key that runs the user's player in each screen direction (0 up-left, clockwise)
    static final char[] RUN = {'1', '2', '3', '6', '9', '8', '7', '4'};

    static void kickOff(boolean cheat) {
        Emu.start();
        Emu.seed(7);
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 8, 50);
        Emu.tap('5');
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == 101, 50);
        if (cheat) {
            for (char c : "0417".toCharArray()) {
                Emu.tap(c);
            }
        }
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.menuScreen == 104, 50);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 4, 400);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.gameMode == 0 && Board.state == 101, 100);
        // the right soft key skips the walk-out and the line-ups; 0 takes the kick-off
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> Board.state == 2 && Board.subState == 3, 50);
        Emu.tap('0');
        Emu.until(() -> Board.playMode == 0, 40);
    }

    // the goal log the result screen lists: scoring side, scorer, scorer's side, minute, second
    static byte[][] goalLog() {
        return (byte[][]) Emu.field("goalLog");
    }

    /**
     * Between two frames: the user's selected player stands at (x, y) with the ball (x towards the
     * goal he attacks), facing that goal, the other outfield players stand on the half-way line and
     * the other side slides in on no one.
     */
    static Player2 give(int x, int y) {
        Player2[] p = new Player2[1];
        Emu.onEventThread(() -> {
            p[0] = Player2.selected;
            int dir = p[0].team.attacksRight ? 1 : -1;
            for (int i = 1; i < 11; i++) {
                Board.homeTeam.players[i].stand(0, i * 8192 - 45056);
                Board.awayTeam.players[i].stand(0, i * 8192 - 45056);
            }
            p[0].stand(dir * x, y);
            p[0].direction = Player2.facing(dir, 0);
            Player2.take(p[0]);
            Player2.nextSlide = GameScreen.clock + 100000;
        });
        return p[0];
    }

    static int aim() {
        return Player2.rangeMin + (GameScreen.sliderPosition - 114) * (Player2.rangeMax - Player2.rangeMin) / 45;
    }

    /**
     * Holds 5, and lets go once the charge has reached charge and the aim slider points where ok
     * says: between two frames (the call waits for the next), so that the game reads the slider
     * where it is seen.
     */
    static void shoot(Player2 p, int charge, IntPredicate ok) {
        Emu.press('5');
        Emu.until(() -> p.action == 3, 20);
        boolean[] go = new boolean[1];
        while (p.action == 3 && !go[0]) {
            Emu.onEventThread(() -> {
                if (Player2.chargePrimary >= charge && ok.test(aim())) {
                    Emu.release('5');
                    go[0] = true;
                }
            });
        }
        Emu.release('5');
        Emu.frames(2);
    }

    @Test
    public void quickMatchReachesResultWithItsScore() {
        kickOff(true);
        // the debug menu (*) gives home a goal (2), then ends the match (1)
        Emu.tap('*');
        Emu.tap('2');
        assertEquals(1, Board.state);
        Emu.until(() -> Board.state == 2 && Board.subState == 3, 200);
        assertEquals(1, Board.side);
        Emu.until(() -> Board.playMode == 0, 100);
        Emu.tap('*');
        Emu.tap('1');
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == 106, 200);
        assertEquals(1, Board.homeTeam.goals);
        assertEquals(0, Board.awayTeam.goals);
        // the goal row of the result: home's, at a minute of the first half
        assertEquals(0, goalLog()[0][0]);
        assertTrue(goalLog()[0][3] < 45);
        Emu.frames(10);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.menuScreen == 118, 50);
        Emu.tap(Emu.SELECT);
        Emu.frames(5);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.menuScreen == 101, 50);
    }

    @Test
    public void userScoresWithTheKeys() {
        kickOff(false);
        // off centre, wide of the keeper: the far side of the goal, inside the post
        Player2 scorer = give(Board.BOX_X, -20480);
        Player2 k = Board.awayTeam.keeper;
        shoot(scorer, 12, aim -> Math.abs(aim) < Board.POST - 768 && Math.abs(aim - k.worldY) > 6656);
        Emu.until(() -> Board.state != 0, 100);
        assertEquals(1, Board.homeTeam.goals);
        assertEquals(1, Board.state);
        assertEquals(0, goalLog()[0][0]);
        assertEquals(0, goalLog()[0][2]);
        assertEquals(Player2.lastTouch, scorer);
        assertEquals(5, scorer.points);
    }

    @Test
    public void shotWideFromTheBoxGivesAGoalKick() {
        kickOff(false);
        Player2 p = give(Board.BOX_X, 0);
        // at full charge, wide of the post and of the keeper's reach
        shoot(p, 12, aim -> aim > Board.POST + 4608);
        Emu.until(() -> Board.state != 0, 100);
        assertEquals(4, Board.state);
        assertEquals(1, Board.side);
        assertEquals(0, GameScreen.matchStats[0][GameScreen.statShotsOnTarget]);
        Emu.until(() -> Board.subState == 3, 100);
        assertEquals(Board.awayTeam.keeper, Board.taker);
    }

    @Test
    public void halfTimeSwapsEnds() {
        kickOff(false);
        assertTrue(Board.homeTeam.attacksRight);
        assertEquals(0, Board.side);
        // the user keeps the ball at the centre spot while the clock runs from 44 minutes
        give(0, 0);
        long mem = (Integer) Emu.field("matchDurationMs") * 44L / 90;
        Emu.onEventThread(() -> GameScreen.periodElapsedMs = mem);
        Emu.until(() -> GameScreen.period != 1, 400);
        assertEquals(2, GameScreen.period);
        assertEquals(2, Board.state);
        assertEquals(1, Board.side);
        assertFalse(Board.homeTeam.attacksRight);
        assertTrue(Board.awayTeam.attacksRight);
        assertEquals(45, GameScreen.minutes);
        assertEquals(1, Board.taker.team.index);
        // away kicks off towards the other goal, and the clock runs on from 45
        Emu.until(() -> Board.state == 0 && GameScreen.seconds > 0, 200);
        assertEquals(45, GameScreen.minutes);
    }

    @Test
    public void foulGivesFreeKickAndTouchLineThrowIn() {
        kickOff(false);
        // the other side's man runs at the user's player with the ball; the phone neither passes nor shoots
        Player2 p = give(0, 0);
        Player2 q = Board.awayTeam.players[9];
        Emu.onEventThread(() -> {
            q.stand(p.worldX + 2048, p.worldY);
            Player2.take(q);
            q.team.nextKick = GameScreen.clock + 100000;
            p.direction = Player2.facing(1, 0);
        });
        // the slide's draw is the seeded random's first: between a won ball and a miss, a foul
        int win = 30 + p.tackling * 10 - q.pace * 5;
        long seed = 0;
        while (!foul(seed, win)) {
            seed++;
        }
        Emu.seed(seed);
        Emu.tap('5');
        Emu.until(() -> Board.state != 0, 40);
        assertEquals(6, Board.state);
        assertEquals(1, Board.side);
        // the result screen's rows count it: fouls (3) and free kicks (5)
        assertEquals(1, GameScreen.matchStats[0][GameScreen.statFouls]);
        assertEquals(1, GameScreen.matchStats[1][GameScreen.statFreeKicks]);
        Emu.until(() -> Board.subState == 3, 100);
        assertEquals(1, Board.taker.team.index);
        // the phone takes it; then the user runs the ball over the touch line: a throw-in to the other side there
        Emu.until(() -> Board.state == 0, 200);
        Player2 r = give(0, Board.TOUCH - 8192);
        char key = RUN[Player2.facing(0, Board.TOUCH)];
        Emu.press(key);
        Emu.until(() -> Board.state != 0, 100);
        Emu.release(key);
        assertEquals(3, Board.state);
        assertEquals(r, Player2.lastTouch);
        assertEquals(1, Board.side);
        assertEquals(Board.TOUCH, Board.eventY);
        Emu.until(() -> Board.subState == 3, 100);
        assertEquals(Board.TOUCH, Actor.ball.worldY);
    }

    // Whether the first draw of a random seeded so is a foul for a slide that wins below win.
    static boolean foul(long seed, int win) {
        int r = Math.abs(new java.util.Random(seed).nextInt()) % 100;
        return r >= win && r < win + 30;
    }
}
