import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A match through the game's keys: a quick match from the main menu to its result, a goal from
 * the user's keys, half time, a foul and a throw-in. The first match ever starts as the tutorial,
 * which the right soft key leaves for the real match.
 */
@RunWith(Emu.class)
public class MatchTest {

    // the key that runs the user's player in each screen direction (0 up-left, clockwise)
    static final char[] RUN = {'1', '2', '3', '6', '9', '8', '7', '4'};
    static int held;

    static void kickOff(boolean cheat) {
        Emu.start();
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 8, 50);
        Emu.tap('5');
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.lastKey3 == 101, 50);
        if (cheat) {
            for (char c : "0417".toCharArray()) {
                Emu.tap(c);
            }
        }
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.lastKey3 == 104, 50);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 4, 400);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.buttonD == 0 && Board.state == 101, 100);
        // the right soft key skips the walk-out and the line-ups
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> Board.state == 2 && Board.subState == 3, 50);
    }

    // the goal log the result screen lists: scoring side, scorer, scorer's side, minute, second
    static byte[][] moveLog() {
        return (byte[][]) Emu.field("moveLog");
    }

    static void run(int dx, int dy) {
        char key = RUN[Player2.facing(dx, dy)];
        if (held != key) {
            stop();
            Emu.press(key);
            held = key;
        }
    }

    static void stop() {
        if (held != 0) {
            Emu.release(held);
            held = 0;
        }
    }

    /**
     * One move of the user: takes his restarts with a pass (or a shot), sprints with the ball to
     * (x, y) (x towards the goal he attacks) and shoots there, or runs at the ball (or the other
     * side's receiver) and slides in on its owner.
     */
    static void play(int x, int y, boolean shoot) {
        Player2 p = Player2.selected;
        if (p == null || Board.state != 0) {
            stop();
            if (p != null && Board.state >= 2 && Board.state <= 8 && Board.subState == 3 && p == Board.taker) {
                if (Board.shotEnabled && shoot) {
                    shoot(p);
                } else {
                    // turned to the nearest team-mate, he passes to him
                    Player2 q = null;
                    for (Player2 m : p.team.players) {
                        if (m != p && (q == null || GameScreen.octagonalNorm(m.worldX - p.worldX, m.worldY - p.worldY)
                                < GameScreen.octagonalNorm(q.worldX - p.worldX, q.worldY - p.worldY))) {
                            q = m;
                        }
                    }
                    char key = RUN[Player2.facing(q.worldX - p.worldX, q.worldY - p.worldY)];
                    Emu.press(key);
                    Emu.frames(2);
                    Emu.release(key);
                    Emu.tap('0');
                }
            }
            Emu.frames(1);
            return;
        }
        int dir = p.team.attacksRight ? 1 : -1;
        Actor b = Actor.ball;
        if (Player2.owner == p) {
            if (GameScreen.octagonalNorm(dir * x - p.worldX, y - p.worldY) > 6144 || !shoot) {
                run(dir * x - p.worldX, y - p.worldY);
                // the direction key pressed again at once: a sprint
                if (Player2.sprint == 0) {
                    Emu.release(held);
                    Emu.frames(1);
                    Emu.press(held);
                }
            } else {
                shoot(p);
            }
        } else {
            // 0 changes to the team-mate nearest the ball when he is well ahead of the selected one
            Player2 n = p.team.nearest(b.worldX, b.worldY, false);
            if (GameScreen.octagonalNorm(b.worldX - p.worldX, b.worldY - p.worldY)
                    > GameScreen.octagonalNorm(b.worldX - n.worldX, b.worldY - n.worldY) + 8192) {
                Emu.tap('0');
                p = Player2.selected;
            }
            // a pass of the other side: to its receiver
            Actor t = Player2.owner == null && Player2.target != null && Player2.target.team != p.team ? Player2.target : b;
            run(t.worldX - p.worldX, t.worldY - p.worldY);
            if (Player2.owner != null && Player2.owner.team != p.team
                    && GameScreen.octagonalNorm(b.worldX - p.worldX, b.worldY - p.worldY) < 4096) {
                Emu.tap('5');
            }
        }
        Emu.frames(1);
    }

    // Holds 5, and lets go when the aim slider points inside the posts, wide of the keeper.
    static void shoot(Player2 p) {
        stop();
        Emu.press('5');
        for (int i = 0; i < 5 && p.action != 3; i++) {
            Emu.frames(1);
        }
        Player2 k = Board.teams[1 - p.team.index].keeper;
        boolean[] go = new boolean[1];
        while (p.action == 3 && !go[0]) {
            // between two frames (the call waits for the next), so that the game reads the slider where it is seen
            Emu.onEventThread(() -> {
                if (Player2.chargePrimary >= 6 && onTarget(GameScreen.sliderPosition, k)) {
                    Emu.release('5');
                    go[0] = true;
                }
            });
        }
        Emu.release('5');
        Emu.frames(2);
    }

    // inside the posts, and passing the keeper well wide of him
    static boolean onTarget(int slider, Player2 k) {
        int aim = Player2.rangeMin + (slider - 114) * (Player2.rangeMax - Player2.rangeMin) / 45;
        Actor b = Actor.ball;
        int goal = k.worldX > 0 ? Board.GOAL : -Board.GOAL;
        long y = b.worldY + (long) (aim - b.worldY) * (k.worldX - b.worldX) / (goal - b.worldX);
        return Math.abs(aim) < Board.POST - 512 && Math.abs(y - k.worldY) > 4096;
    }

    @Test
    public void quickMatchReachesResultWithItsScore() {
        kickOff(true);
        Emu.tap('0');
        // the debug menu (*) gives home a goal (2), then ends the match (1)
        Emu.until(() -> Board.playMode == 0, 40);
        Emu.tap('*');
        Emu.tap('2');
        assertEquals(1, Board.state);
        Emu.until(() -> Board.state == 2 && Board.subState == 3, 200);
        assertEquals(1, Board.side);
        Emu.until(() -> Board.playMode == 0, 100);
        Emu.tap('*');
        Emu.tap('1');
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.lastKey3 == 106, 200);
        assertEquals(1, Board.homeTeam.goals);
        assertEquals(0, Board.awayTeam.goals);
        // the goal row of the result: home's, at a minute of the first half
        assertEquals(0, moveLog()[0][0]);
        assertTrue(moveLog()[0][3] < 45);
        Emu.frames(10);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.lastKey3 == 118, 50);
        Emu.tap(Emu.SELECT);
        Emu.frames(5);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.lastKey3 == 101, 50);
    }

    @Test
    public void userScoresWithTheKeys() {
        kickOff(false);
        Player2[] scorer = new Player2[1];
        for (int i = 0; i < 5000 && Board.homeTeam.goals == 0; i++) {
            scorer[0] = Player2.selected;
            play(Board.GOAL - 20480, 0, true);
        }
        stop();
        assertEquals(1, Board.homeTeam.goals);
        assertEquals(1, Board.state);
        assertEquals(0, moveLog()[Board.awayTeam.goals][0]);
        assertEquals(0, moveLog()[Board.awayTeam.goals][2]);
        assertEquals(Player2.lastTouch, scorer[0]);
        assertEquals(5, scorer[0].points);
    }

    @Test
    public void halfTimeSwapsEnds() {
        kickOff(false);
        assertTrue(Board.homeTeam.attacksRight);
        assertEquals(0, Board.side);
        for (int i = 0; i < 3000 && GameScreen.messageId == 1; i++) {
            play(0, 0, false);
        }
        stop();
        assertEquals(2, GameScreen.messageId);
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
        boolean foul = false;
        for (int i = 0; i < 4000 && !foul; i++) {
            play(0, 0, false);
            foul = Board.state == 6 || Board.state == 8;
        }
        assertTrue(foul);
        int offender = 1 - Board.side;
        // the result screen's rows count it: fouls (3), and free kicks (5) unless a penalty
        assertEquals(1, GameScreen.hitCounts[offender][3]);
        assertTrue(Board.state == 8 || GameScreen.hitCounts[Board.side][5] > 0);
        Emu.until(() -> Board.subState == 3, 100);
        assertEquals(Board.side, Board.taker.team.index);
        // the user runs the ball over the touch line: a throw-in to the other side there
        boolean out = false;
        for (int i = 0; i < 4000 && !out; i++) {
            play(0, 96000, false);
            out = Board.state == 3;
        }
        stop();
        assertTrue(out);
        assertEquals(1 - Player2.lastTouch.team.index, Board.side);
        assertEquals(Board.TOUCH, Math.abs(Board.eventY));
        Emu.until(() -> Board.subState == 3, 100);
        assertEquals(Board.TOUCH, Math.abs(Actor.ball.worldY));
    }
}
