/*
 * The match: its two teams and the event state machine GameScreen reads. Static only.
 * state: 0 open play, 1 goal, 2 kick-off, 3 throw-in, 4 goal kick, 5 corner, 6 foul, 7 offside,
 * 8 penalty, 9 end of period, 14-16 challenge, 101 walk-out, 102/103 line-ups.
 * hitCounts columns: 0 shots, 1 wide, 2 corners, 3 free kicks, 4 offsides, 5 fouls,
 * 6/7 possession (ticks with the ball / ticks anyone had it), 8/9 passes (completed / made).
 */
public final class Board {

    static final int GOAL = 135168;
    static final int POST = 9728;
    static final int TOUCH = 86016;
    static final int BAR = 6656;
    // the penalty area: beyond BOX_X and within BOX_Y; the spot
    static final int BOX_X = 88064;
    static final int BOX_Y = 57344;
    static final int SPOT = 103936;

    public static Team homeTeam = new Team(0);
    public static Team awayTeam = new Team(1);
    public static Team[] teams = {homeTeam, awayTeam};

    public static int state;
    public static int subState;
    // ticks since the state began
    public static int stateTimer;
    // the side that restarts play
    public static int side;
    // 0 ball in play, 1 restart just taken, -1 dead ball
    public static int playMode;
    // the side with the ball, -1 none
    public static int possession;
    // the side that kicks off the period
    public static int activeSide;
    public static boolean running;
    // the ball is dead in a goal
    public static boolean stopped;
    // show the line-ups after the walk-out
    public static boolean introFlag;
    public static boolean showEffects;
    // the restart may be a shot: the aim slider shows
    public static boolean shotEnabled;
    public static boolean replayDone;
    public static boolean streakerRequested;
    // where play restarts, and who takes it
    public static int eventX;
    public static int eventY;
    public static Player2 taker;

    // penalty and shoot-out
    public static int attempts;
    public static boolean[] results = new boolean[10];
    public static Player2 penaltyTaker;
    // 1 when the user's keeper faces the penalty; the dive -1 up, 0 stay, 1 down
    public static int keeperControl;
    public static int keeperDirection;

    // tutorial and challenge
    public static int tutorialStage = 1;
    public static boolean showingMessage;
    public static long messageUntil;
    public static int challengeOutcome;
    public static int challengeTicks;
    // the player the second cursor marks
    public static Actor drawData;

    public static void startEvent(int event, int eventSide, int x, int y) {
        state = event;
        side = eventSide;
        eventX = x;
        eventY = y;
        subState = 0;
        // set pieces start at 200 so that their bubble (210 to 240) follows the whistle
        stateTimer = event >= 3 && event <= 8 ? 200 : 0;
        playMode = -1;
        running = true;
        shotEnabled = false;
        keeperControl = 0;
        keeperDirection = 0;
        Player2.owner = null;
        Player2.target = null;
        if (event == 2) {
            GameScreen.followDefault(true);
            homeTeam.place();
            awayTeam.place();
            placeBall(0, 0);
            taker = teams[side].players[10];
            for (int i = 1; i < 11; i++) {
                Player2 p = teams[side].players[i];
                if (p.role == 3 && p.baseColumn * p.baseColumn < taker.baseColumn * taker.baseColumn) {
                    taker = p;
                }
            }
            taker.stand(teams[side].attacksRight ? -1536 : 1536, 0);
            subState = 3;
        } else if (event == 9) {
            for (int i = 0; i < 22; i++) {
                Player2 p = teams[i / 11].players[i % 11];
                p.moveTo(p.worldX, p.worldY);
            }
        } else if (event == 101) {
            GameScreen.followActor(true, homeTeam.players[5], true);
            for (int i = 0; i < 11; i++) {
                homeTeam.players[i].moveTo(-4096, -61440 + i * 4096);
                awayTeam.players[i].moveTo(4096, -61440 + i * 4096);
            }
        }
    }

    public static void clear() {
        state = 0;
        subState = 0;
        stateTimer = 0;
        attempts = 0;
        for (int i = 0; i < 10; i++) {
            results[i] = false;
        }
        showEffects = false;
        streakerRequested = false;
        replayDone = false;
        stopped = false;
        shotEnabled = false;
        penaltyTaker = null;
        tutorialStage = 1;
        showingMessage = false;
        placeBall(0, 0);
    }

    public static boolean isFrozen() {
        return !running;
    }

    public static void update() {
        stateTimer++;
        Actor b = Actor.ball;
        switch (state) {
            case 0:
                if (playMode == 1 && stateTimer > 14) {
                    playMode = 0;
                }
                // phase 99: for now one kick decides, then the result
                if (GameScreen.messageId == 99 && stateTimer > 60) {
                    GameScreen.cacheTicker();
                    return;
                }
                if (Player2.owner != null && (GameScreen.clock & 1) == 0) {
                    GameScreen.incrementHits(Player2.owner.team.index, 6);
                    GameScreen.incrementHits(0, 7);
                    GameScreen.incrementHits(1, 7);
                }
                int ax = b.worldX < 0 ? -b.worldX : b.worldX;
                int ay = b.worldY < 0 ? -b.worldY : b.worldY;
                if (ax > GOAL) {
                    // over a goal line: a goal between the posts, else a corner or a goal kick
                    Team att = homeTeam.attacksRight == b.worldX > 0 ? homeTeam : awayTeam;
                    Team def = teams[1 - att.index];
                    int s = b.worldX > 0 ? 1 : -1;
                    int sy = b.worldY > 0 ? 1 : -1;
                    if (ay < POST && b.worldZ < BAR) {
                        goal(att);
                    } else if (Player2.lastTouch.team == def) {
                        GameScreen.incrementHits(att.index, 2);
                        startEvent(5, att.index, s * (GOAL - 1024), sy * (TOUCH - 1024));
                    } else {
                        GameScreen.incrementHits(att.index, 1);
                        startEvent(4, def.index, s * (GOAL - 16384), sy * 16384);
                    }
                } else if (ay > TOUCH) {
                    startEvent(3, 1 - Player2.lastTouch.team.index, b.worldX, b.worldY > 0 ? TOUCH : -TOUCH);
                }
                break;
            case 1:
                // the ball goes into the net, then the scorers celebrate, then the kick-off
                if (subState == 0 && stateTimer > 30) {
                    subState = 2;
                    stopped = true;
                }
                if (stateTimer > 110) {
                    startEvent(2, side, 0, 0);
                }
                break;
            case 9:
                if (stateTimer == 60) {
                    GameScreen.cacheTicker();
                }
                break;
            case 101:
            case 102:
            case 103:
                // the right soft key skips to the kick-off
                if (GameScreen.isKeyPressed(8192) || stateTimer > 150 && (state == 103 || !introFlag)) {
                    introFlag = false;
                    startEvent(2, activeSide, 0, 0);
                } else if (stateTimer > 150) {
                    startEvent(state + 1, side, 0, 0);
                }
                break;
            default:
                if (state >= 2 && state <= 8) {
                    restart();
                }
        }
    }

    // A set piece: the players take their places, the ball goes on its spot, the taker takes it.
    static void restart() {
        if (subState == 0 && stateTimer >= 250) {
            Team t = teams[side];
            int dir = t.attacksRight ? 1 : -1;
            placeBall(eventX, eventY);
            if (state == 4) {
                taker = t.keeper;
            } else if (state == 8) {
                taker = t.players[10];
                for (int i = 1; i < 10; i++) {
                    if (t.players[i].shooting > taker.shooting) {
                        taker = t.players[i];
                    }
                }
                penaltyTaker = taker;
                Team d = teams[1 - side];
                d.keeper.stand(dir * (GOAL - 512), 0);
                keeperControl = d.index == 0 && d.side == 0 ? 1 : 0;
                homeTeam.clearBox(dir);
                awayTeam.clearBox(dir);
            } else {
                taker = t.nearest(eventX, eventY, false);
            }
            taker.stand(eventX - dir * 1536, eventY);
            shotEnabled = state == 8 || state >= 6 && GameScreen.octagonalNorm(dir * GOAL - eventX, eventY) < 65536;
            subState = 3;
        } else if (subState == 3 && taker.team.side != 0 && stateTimer > (state == 2 ? 40 : 280)) {
            // the phone takes its restarts after a moment
            if (state == 8 || shotEnabled && GameScreen.randomRange(0, 1) == 0) {
                taker.shoot(GameScreen.randomRange(-POST + 2048, POST - 2048));
            } else {
                taker.pass(taker.bestReceiver(true));
            }
        }
    }

    // The taker kicked: play is live again.
    static void kickTaken() {
        state = 0;
        subState = 0;
        stateTimer = 0;
        playMode = 1;
    }

    static void goal(Team scorer) {
        scorer.goals++;
        GameScreen.drawTimer();
        GameScreen.recordMove(scorer.index);
        if (GameScreen.messageId == 99) {
            GameScreen.cacheTicker();
            return;
        }
        scorer.energy += 15;
        Player2.lastTouch.celebrate();
        startEvent(1, 1 - scorer.index, 0, 0);
        // the three effects flash at the goal
        for (int i = 0; i < 3; i++) {
            Actor e = i == 0 ? Actor.effectFirst : i == 1 ? Actor.effectSecond : Actor.effectThird;
            GameScreen.projectPoint(Actor.ball.worldX, (i - 1) * 6144, 4096 + i * 1024);
            e.screenX = GameScreen.focusX;
            e.screenY = GameScreen.baseScore;
        }
    }

    // A tackle that hit the man: a free kick, or a penalty in the area.
    static void foul(Player2 offender, Player2 victim) {
        GameScreen.incrementHits(offender.team.index, 5);
        int s = victim.team.index;
        int dir = victim.team.attacksRight ? 1 : -1;
        int y = victim.worldY < 0 ? -victim.worldY : victim.worldY;
        if (victim.worldX * dir > BOX_X && y < BOX_Y) {
            startEvent(8, s, dir * SPOT, 0);
        } else {
            GameScreen.incrementHits(s, 3);
            startEvent(6, s, victim.worldX, victim.worldY);
        }
    }

    static void offside(Player2 p) {
        GameScreen.incrementHits(p.team.index, 4);
        GameScreen.incrementHits(1 - p.team.index, 3);
        startEvent(7, 1 - p.team.index, p.worldX, p.worldY);
    }

    static void placeBall(int x, int y) {
        Actor b = Actor.ball;
        b.worldX = x;
        b.worldY = y;
        b.worldZ = 0;
        b.velocityX = 0;
        b.velocityY = 0;
        b.velocityZ = 0;
    }

    public static void tutorialStep() {
    }
}
