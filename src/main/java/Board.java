/*
 * The match: its two teams and the event state machine GameScreen reads. Static only.
 * state: 0 open play, 1 goal, 2 kick-off, 3 throw-in, 4 goal kick, 5 corner, 6 foul, 7 offside,
 * 8 penalty, 9 end of period, 14-16 challenge, 101 walk-out, 102/103 line-ups.
 * matchStats columns: 0 shots, 1 on target, 2 corners, 3 fouls, 4 offsides, 5 free kicks,
 * 6/7 passes (completed / made), 8/9 possession (ticks with the ball / ticks anyone had it).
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
    public static boolean showLineUps;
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
    // the tutorial stage's count (passes, shots, goals) when it began
    static int tutorialMark;
    // the player the second cursor marks
    public static Actor markedReceiver;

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
        if (GameScreen.gameMode == 2) {
            challenge();
            return;
        }
        // the streaker (debug menu 4) runs across the pitch and off it
        if (streakerRequested && Player2.extraPlayer == null) {
            streakerRequested = false;
            Player2.streaker();
        } else if (Player2.extraPlayer != null && Player2.extraPlayer.worldY > TOUCH + 4096) {
            Player2.releaseExtraPlayerBall();
            Player2.clearExtras();
            GameScreen.drawTimer();
        }
        switch (state) {
            case 0:
                if (playMode == 1 && stateTimer > 14) {
                    playMode = 0;
                }
                if (Player2.owner != null && (GameScreen.clock & 1) == 0) {
                    GameScreen.incrementHits(Player2.owner.team.index, GameScreen.statPossession);
                    GameScreen.incrementHits(0, GameScreen.statPossessionTotal);
                    GameScreen.incrementHits(1, GameScreen.statPossessionTotal);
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
                        GameScreen.incrementHits(att.index, GameScreen.statCorners);
                        startEvent(5, att.index, s * (GOAL - 1024), sy * (TOUCH - 1024));
                    } else {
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
                // then the replay (menus 51 and 50), then the kick-off
                if (stateTimer > 110 && replayDone) {
                    replayDone = false;
                    startEvent(2, side, 0, 0);
                } else if (stateTimer > 110) {
                    GameScreen.setScreen(2);
                    GameScreen.setMenuScreen(51);
                }
                break;
            case 9:
                if (stateTimer == 60) {
                    GameScreen.endPeriod();
                }
                break;
            case 101:
            case 102:
            case 103:
                // the right soft key skips to the kick-off
                if (GameScreen.isKeyPressed(8192) || stateTimer > 150 && (state == 103 || !showLineUps)) {
                    showLineUps = false;
                    startEvent(2, activeSide, 0, 0);
                } else if (stateTimer > 150) {
                    startEvent(state + 1, side, 0, 0);
                }
                break;
            default:
                if (state == 8 && subState >= 4) {
                    shootout();
                } else if (state >= 2 && state <= 8) {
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
                // in the shoot-out the ten outfield players take their turns
                if (GameScreen.period == 99) {
                    taker = t.players[10 - attempts / 2 % 10];
                }
                penaltyTaker = taker;
                Team d = teams[1 - side];
                d.keeper.stand(dir * (GOAL - 512), 0);
                t.keeper.stand(-dir * (GOAL - 3072), 0);
                keeperControl = d.index == 0 && d.side == 0 ? 1 : 0;
                homeTeam.clearBox(dir);
                awayTeam.clearBox(dir);
                // the camera pans to frame the spot and the goal
                GameScreen.projectPoint(dir * (SPOT + GOAL) / 2, 0, 0);
                GameScreen.panCameraTo(false, GameScreen.projectedX, GameScreen.projectedY, 8, -1);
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
        // a shoot-out kick: no play after it, only its judging
        if (GameScreen.period == 99) {
            subState = 4;
            stateTimer = 0;
            return;
        }
        GameScreen.followDefault(false);
        state = 0;
        subState = 0;
        stateTimer = 0;
        playMode = 1;
    }

    static void goal(Team scorer) {
        scorer.goals++;
        GameScreen.drawTimer();
        GameScreen.recordGoal(scorer.index);
        scorer.energy += 15;
        Player2.lastTouch.celebrate();
        startEvent(1, 1 - scorer.index, 0, 0);
    }

    // A tackle that hit the man: a free kick, or a penalty in the area.
    static void foul(Player2 offender, Player2 victim) {
        // in the challenge a foul only brings the man down
        if (state == 15) {
            return;
        }
        GameScreen.incrementHits(offender.team.index, GameScreen.statFouls);
        int s = victim.team.index;
        int dir = victim.team.attacksRight ? 1 : -1;
        int y = victim.worldY < 0 ? -victim.worldY : victim.worldY;
        if (victim.worldX * dir > BOX_X && y < BOX_Y) {
            startEvent(8, s, dir * SPOT, 0);
        } else {
            GameScreen.incrementHits(s, GameScreen.statFreeKicks);
            startEvent(6, s, victim.worldX, victim.worldY);
        }
    }

    static void offside(Player2 p) {
        GameScreen.incrementHits(p.team.index, GameScreen.statOffsides);
        GameScreen.incrementHits(1 - p.team.index, GameScreen.statFreeKicks);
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

    // The ball is in play: open play, a challenge attempt, a shoot-out kick on its way.
    static boolean live() {
        return state == 0 || state == 15 || state == 8 && subState == 4;
    }

    // A shoot-out kick (subState 4) is judged when it crosses the line, is held or dies; after a
    // moment (subState 5) the other side kicks, or the shoot-out is decided: five kicks each, then
    // sudden death. The kicking side always shoots at the +x goal.
    static void shootout() {
        Actor b = Actor.ball;
        if (subState == 4) {
            if (b.worldX > GOAL || Player2.owner != null || stateTimer > 60) {
                boolean in = b.worldX > GOAL && (b.worldY < 0 ? -b.worldY : b.worldY) < POST && b.worldZ < BAR;
                results[attempts % 10] = in;
                attempts++;
                if (in) {
                    teams[side].goals++;
                    GameScreen.drawTimer();
                    GameScreen.recordGoal(side);
                }
                Player2.owner = null;
                subState = 5;
                stateTimer = 0;
            }
        } else if (stateTimer > 40) {
            // decided when one side can't catch up with the kicks it has left
            int d = homeTeam.goals - awayTeam.goals;
            if (d > Math.max(5 - attempts / 2, attempts & 1) || -d > Math.max(0, 5 - (attempts + 1) / 2)) {
                startEvent(9, side, b.worldX, b.worldY);
            } else {
                teams[1 - side].attacksRight = true;
                teams[side].attacksRight = false;
                startEvent(8, 1 - side, SPOT, 0);
            }
        }
    }

    // Main-menu row 4 (gameMode 2): each level gives 60 seconds to score three goals past the away
    // keeper and up to four defenders (Player2.extraActors), else it is played again. State 15 is an
    // attempt, 14 its result (challengeOutcome 1 goal, 3 saved, 6 missed or lost, 0 time up), 16
    // the level's end. challengeTicks counts the time left down.
    static void challenge() {
        Actor b = Actor.ball;
        if (state == 2) {
            Player2.stage = 1;
            Player2.startStage();
        } else if (state == 14 && stateTimer > 40) {
            stateTimer = 0;
            if (Player2.goalsScored >= 3 || challengeTicks < 1) {
                // won: on to the next level; after level 21 stage is 22, all done
                Player2.roundOver = Player2.goalsScored >= 3 && ++Player2.stage < 22;
                state = 16;
            } else {
                state = 15;
            }
        } else if (state == 15) {
            int ay = b.worldY < 0 ? -b.worldY : b.worldY;
            awayTeam.keeper.guard(-1, false);
            for (int i = 0; i < Player2.extraCount; i++) {
                Player2.extraActors[i].moveTo(b.worldX, b.worldY);
            }
            if (--challengeTicks < 1 || b.worldX > GOAL || ay > TOUCH || Player2.owner != null && Player2.owner != Player2.extraPlayer
                    || Player2.owner == null && (b.velocityX < 0 ? -b.velocityX : b.velocityX) + (b.velocityY < 0 ? -b.velocityY : b.velocityY) < 64) {
                challengeOutcome = challengeTicks < 1 ? 0 : b.worldX > GOAL && ay < POST && b.worldZ < BAR ? 1
                        : Player2.owner == awayTeam.keeper ? 3 : 6;
                if (challengeOutcome == 1) {
                    Player2.goalsScored++;
                }
                Player2.owner = null;
                state = 14;
                stateTimer = 0;
            }
        } else if (state == 16 && (stateTimer > 30 && GameScreen.isKeyPressed(256) || stateTimer > 200)) {
            if (Player2.stage == 22) {
                GameScreen.endMatch();
                GameScreen.pendingScreen = 101;
            } else {
                // the next level, or this one again
                Player2.startStage();
            }
        }
    }

    // The tutorial (gameMode 5), each frame of open play: the user takes the home side against the
    // away keeper; when a stage's goal is met the next stage's message shows until 5 dismisses it.
    // After stage 7 it ends as the right soft key ends it.
    public static void tutorialStep() {
        boolean done;
        if (showingMessage) {
            return;
        } else if (homeTeam.side != 0) {
            homeTeam.side = 0;
            tutorialStage = 0;
            for (int i = 0; i < 11; i++) {
                homeTeam.players[i].actionState = 9;
                awayTeam.players[i].actionState = i == 0 ? 0 : 1;
            }
            done = true;
        } else if (tutorialStage == 1) {
            // run with the ball
            done = Player2.owner == Player2.selected && Player2.ownerTicks > 40 && Player2.stick >= 0;
        } else if (tutorialStage == 4) {
            // a long ball in the air
            done = Player2.owner == null && Player2.lastTouch.team == homeTeam && Actor.ball.worldZ > 1536;
        } else if (tutorialStage == 5) {
            done = Player2.selected != null && Player2.selected.action == 5;
        } else if (tutorialStage == 6) {
            // the corner taken
            done = playMode == 1;
        } else {
            // a pass made, a shot, a goal
            done = tutorialCount() > tutorialMark;
        }
        if (done && tutorialStage == 7) {
            showingMessage = false;
            if (GameScreen.mainMenuChoice < 2) {
                GameScreen.gameMode = 0;
                GameScreen.setScreen(3);
            } else {
                GameScreen.endMatch();
                GameScreen.pendingScreen = 120;
            }
        } else if (done) {
            tutorialStage++;
            tutorialMark = tutorialCount();
            if (tutorialStage == 6) {
                startEvent(5, 0, GOAL - 1024, TOUCH - 1024);
            }
            showingMessage = true;
            messageUntil = GameScreen.clock + 20;
        }
    }

    static int tutorialCount() {
        return tutorialStage == 2 ? GameScreen.matchStats[0][GameScreen.statPasses] : tutorialStage == 3 ? GameScreen.matchStats[0][GameScreen.statShots] : homeTeam.goals;
    }
}
