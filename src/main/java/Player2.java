/*
 * A footballer: the user's control of the selected player, the other players' play, keepers,
 * collisions, tackles and possession. Directions are on the screen: 0 up-left, clockwise to 7 left.
 */
public class Player2 extends Actor {

    // world steps (x256) of the eight screen directions
    static final int[] DX = {110, 177, 227, 177, -110, -177, -227, -177};
    static final int[] DY = {-231, -185, -119, 185, 231, 185, 119, -185};
    // the direction of a vertical and a horizontal key press, -1 for none
    static final int[] STICK = {0, 1, 2, 7, -1, 3, 6, 5, 4};

    // the ball's owner, the last player to touch it, the pass receiver
    public static Player2 owner;
    public static Player2 lastTouch;
    public static Player2 target;
    // ticks the owner has held the ball
    public static int ownerTicks;
    // the user's player
    public static Player2 selected;
    // who slides in on the user's player
    public static Player2 tackler;
    // 2 charging a kick, 3 kicked
    public static int mode;
    public static int chargePrimary;
    public static int chargeSecondary;
    public static long chargeUntil;
    // world y covered by the aim slider
    public static int rangeMin = -Board.POST;
    public static int rangeMax = Board.POST;
    public static int angleFrom;
    public static int angleTo;
    public static Actor cursorPlayer;

    // challenge
    public static Player2 extraPlayer;
    public static Player2[] extraActors = new Player2[4];
    public static int extraCount;
    public static Player2 focusPlayer;
    public static int stage;
    public static boolean roundOver;
    public static int goalsScored;
    public static int shotsTaken;

    static int stick = -1;
    static int sprint;
    static int charge;
    static Player2 passer;
    // clock tick from which the phone's players may slide in again
    static long nextSlide;

    public Team team;
    // line-up slot 0..10
    public int kitIndex;
    // 0 keeper, 1 defence, 2 midfield, 3 attack
    public int role;
    public int baseColumn;
    public int baseRow;
    public int midfieldRow;
    public int attackRow;
    public int direction;
    // 0 free, 3 charging a shot, 4 kicking, 5 sliding in, 6 down, 7 diving, 8 celebrating
    public int action;
    public int actionState;
    public int sliderSpeed = 3;
    // rating for the man of the match
    public int points;
    public boolean dirty;
    public int pose;
    // ratings 0..3 from the line-up
    int pace;
    int shooting;
    int passing;
    int tackling;
    int targetX;
    int targetY;
    int actionTimer;
    // ticks before a kicker may touch the ball again
    int kickWait;
    boolean offside;

    Player2(Team team, int kitIndex) {
        this.team = team;
        this.kitIndex = kitIndex;
    }

    // The user's player, with the phone keys.
    public static void updateUser() {
        if (mode == 3 && GameScreen.clock >= chargeUntil) {
            mode = 0;
        }
        if (owner != null) {
            ownerTicks++;
        }
        Team user = Board.homeTeam.side == 0 ? Board.homeTeam : Board.awayTeam.side == 0 ? Board.awayTeam : null;
        if (user == null || !Board.running || extraPlayer != null && GameScreen.gameMode != 2) {
            selected = null;
            cursorPlayer = null;
            Board.markedReceiver = null;
            return;
        }
        // a challenge attempt is open play for its striker
        int st = extraPlayer != null && Board.state == 15 ? 0 : Board.state;
        boolean restart = st >= 2 && st <= 8 && Board.subState == 3 && Board.taker.team == user;
        if (extraPlayer != null) {
            selected = extraPlayer;
        } else if (restart) {
            selected = Board.taker;
        } else if (owner != null && owner.team == user) {
            selected = owner;
        } else if (selected == null || selected.team != user || owner != null && ownerTicks == 1) {
            // the team-mate nearest the ball when the other side wins it
            selected = user.nearest(Actor.ball.worldX, Actor.ball.worldY, false);
        }
        Player2 p = selected;
        cursorPlayer = p;
        Board.markedReceiver = target != null && target.team == user ? target : null;
        int v = (GameScreen.isKeyHeld(131) ? -1 : 0) + (GameScreen.isKeyHeld(56) ? 1 : 0);
        int h = (GameScreen.isKeyHeld(224) ? -1 : 0) + (GameScreen.isKeyHeld(14) ? 1 : 0);
        stick = STICK[v * 3 + h + 4];
        // a direction key pressed twice quickly sprints
        for (int m = 1; m < 256; m <<= 1) {
            if (GameScreen.isKeyTapped(m)) {
                sprint = 20;
            }
        }
        if (sprint > 0) {
            sprint--;
        }
        if (Board.keeperControl == 1 && st == 8) {
            if (v != 0) {
                Board.keeperDirection = v;
            }
            return;
        }
        if (p.action == 3 && !restart && (owner != p || st != 0)) {
            p.action = 0;
            mode = 0;
        }
        if (st != 0 && !restart) {
            return;
        }
        if (restart && stick >= 0) {
            p.direction = stick;
        }
        if (p.action == 3) {
            // 5 held charges the shot; released, or at full charge, it goes where the slider is
            chargePrimary = ++charge > 24 ? 12 : charge >> 1;
            if (GameScreen.isKeyReleased(256) || charge > 36) {
                p.shoot(rangeMin + (GameScreen.sliderPosition - 114) * (rangeMax - rangeMin) / 45);
                mode = 3;
                chargeUntil = GameScreen.clock + 20;
            }
        } else if (p.action == 0 && (owner == p || restart)) {
            if (GameScreen.isKeyPressed(1024) || p == p.team.keeper && ownerTicks > 80) {
                p.pass(p.bestReceiver(false));
                chargeSecondary = 12;
                chargePrimary = 0;
                mode = 3;
                chargeUntil = GameScreen.clock + 20;
            } else if (GameScreen.isKeyPressed(256)) {
                int dir = p.team.attacksRight ? 1 : -1;
                int half = Board.POST + GameScreen.octagonalNorm(dir * Board.GOAL - p.worldX, p.worldY) / 6 + (3 - p.shooting) * 2048;
                rangeMin = -half;
                rangeMax = half;
                p.sliderSpeed = 2 + half / 8192;
                p.action = 3;
                mode = 2;
                charge = 0;
                chargePrimary = 0;
                chargeSecondary = 0;
            }
        } else if (p.action == 0) {
            if (GameScreen.isKeyPressed(256)) {
                p.tackle();
            } else if (GameScreen.isKeyPressed(1024)) {
                // change to the team-mate nearest the ball
                Player2 best = null;
                int bestD = Integer.MAX_VALUE;
                for (int i = 1; i < 11; i++) {
                    Player2 q = user.players[i];
                    int d = GameScreen.octagonalNorm(q.worldX - Actor.ball.worldX, q.worldY - Actor.ball.worldY);
                    if (q != p && d < bestD) {
                        best = q;
                        bestD = d;
                    }
                }
                selected = best;
            }
        }
    }

    // Each challenge attempt starts with the ball at the striker's feet.
    public static void setBall() {
        if (Board.state == 15 && Board.stateTimer == 0) {
            place();
            take(extraPlayer);
        }
    }

    // The stage actor lets go of the ball.
    public static void releaseExtraPlayerBall() {
        if (owner == extraPlayer) {
            owner = null;
        }
    }

    // A challenge level (Board.challenge): the user's striker, (stage - 1) % 5 defenders in his
    // way, further out every five levels; the teams wait at the far end, the phone's outfield
    // players hidden (actionState 1).
    static void startStage() {
        Team h = Board.homeTeam;
        Team a = Board.awayTeam;
        if (extraPlayer == null) {
            extraPlayer = new Player2(h, 9);
            for (int i = 0; i < 4; i++) {
                extraActors[i] = new Player2(a, i + 1);
                extraActors[i].sprite = SpriteBank.banks[0];
                extraActors[i].variant = a.players[1].variant;
            }
        }
        extraPlayer.sprite = SpriteBank.banks[0];
        extraPlayer.variant = h.players[9].variant;
        extraPlayer.pace = h.players[9].pace;
        extraPlayer.shooting = h.players[9].shooting;
        extraCount = (stage - 1) % 5;
        for (int i = 1; i < 11; i++) {
            h.players[i].stand(-Board.GOAL + 4096, i * 4096 - 45056);
            a.players[i].stand(-Board.GOAL + 12288, i * 4096 - 45056);
            a.players[i].actionState = 1;
        }
        h.keeper.stand(-Board.GOAL + 2048, 0);
        goalsScored = 0;
        shotsTaken = 0;
        roundOver = false;
        Board.challengeTicks = 1200;
        Board.challengeOutcome = 0;
        Board.shotEnabled = true;
        Board.state = 14;
        Board.stateTimer = 0;
        place();
        GameScreen.drawTimer();
    }

    static void place() {
        int x = Board.GOAL - 32768 - (stage - 1) / 5 * 8192;
        int y = GameScreen.randomRange(-20480, 20480);
        Board.placeBall(x, y);
        extraPlayer.stand(x - 1024, y);
        extraPlayer.init();
        for (int i = 0; i < extraCount; i++) {
            extraActors[i].stand(x + 16384, y + (2 * i - extraCount + 1) * 5120);
            extraActors[i].init();
        }
        Board.awayTeam.keeper.stand(Board.GOAL - 2048, 0);
    }

    // The streaker (debug menu 4): runs across the pitch past the ball and off the other side.
    static void streaker() {
        Player2 s = new Player2(Board.awayTeam, 10);
        s.sprite = SpriteBank.banks[0];
        s.variant = 2;
        s.pace = 12;
        s.stand(Actor.ball.worldX - 16384, -Board.TOUCH - 6144);
        s.moveTo(Actor.ball.worldX + 16384, Board.TOUCH + 6144);
        // he never touches the ball
        s.kickWait = 100000;
        extraPlayer = s;
    }

    public static void clearExtras() {
        extraPlayer = null;
        extraCount = 0;
    }

    public void init() {
        points = 0;
        action = 0;
        actionState = 0;
        actionTimer = 0;
        kickWait = 0;
        offside = false;
        worldZ = 0;
    }

    public void setIdle(boolean now) {
        action = 0;
        actionTimer = 0;
        velocityX = 0;
        velocityY = 0;
        flipped = direction == 0 || direction >= 6;
        setAnimation(direction, now);
    }

    public boolean isAiming() {
        return action == 3;
    }

    // One tick: run where the team sends him or where the keys say, slide, fall, then animate.
    public void update() {
        if (action == 3 && this != selected) {
            action = 0;
        }
        if (actionTimer > 0 && --actionTimer == 0) {
            if (tackler == this) {
                tackler = null;
            }
            // a keeper who dived lands on the ground
            if (action == 7) {
                act(6, 10);
            } else {
                action = 0;
            }
        }
        if (kickWait > 0) {
            kickWait--;
        }
        int sp = 320 + pace * 32;
        if (this == selected && sprint > 0) {
            sp += sp >> 2;
        }
        if (team.boostTicks > 0) {
            sp += sp >> 3;
        }
        if (team.side != 0) {
            sp = sp * GameScreen.pickByDifficulty(90, 100, 110) / 100;
        }
        if (owner == this) {
            sp -= sp >> 3;
        }
        int vx = 0;
        int vy = 0;
        if (action == 5 || action == 7) {
            vx = velocityX - (velocityX >> 3);
            vy = velocityY - (velocityY >> 3);
        } else if (action == 0 && this == selected && (Board.state == 0 || Board.state == 15)) {
            if (stick >= 0) {
                vx = DX[stick] * sp >> 8;
                vy = DY[stick] * sp >> 8;
                direction = stick;
            }
        } else if (action == 0) {
            if (owner == this) {
                think();
            }
            if (owner == this && this == team.keeper) {
                targetX = worldX;
                targetY = worldY;
            }
            int dx = targetX - worldX;
            int dy = targetY - worldY;
            int d = GameScreen.octagonalNorm(dx, dy);
            if (d > 512) {
                if (sp > d) {
                    sp = d;
                }
                vx = dx * sp / d;
                vy = dy * sp / d;
                direction = facing(dx, dy);
            } else if (Board.state >= 101) {
                direction = 5;
            } else if (Board.state != 1) {
                direction = facing(Actor.ball.worldX - worldX, Actor.ball.worldY - worldY);
            }
            // the phone's players slide in on the man with the ball, now and then
            if (owner != null && owner.team != team && this != selected && (Board.state == 0 || Board.state == 15)
                    && GameScreen.octagonalNorm(owner.worldX - worldX, owner.worldY - worldY) < 4096
                    && GameScreen.clock >= nextSlide && GameScreen.randomRange(0, 99) < GameScreen.pickByDifficulty(1, 2, 4)) {
                nextSlide = GameScreen.clock + GameScreen.pickByDifficulty(60, 40, 20);
                direction = facing(owner.worldX - worldX, owner.worldY - worldY);
                tackle();
                return;
            }
        }
        worldX = Math.max(-Board.GOAL - 8192, Math.min(Board.GOAL + 8192, worldX + vx));
        worldY = Math.max(-Board.TOUCH - 6144, Math.min(Board.TOUCH + 6144, worldY + vy));
        velocityX = vx;
        velocityY = vy;
        int a = action == 4 ? anim : action == 5 ? 24 + direction : action == 6 ? 32 : action == 7 ? 33 : action == 8 ? 36
                : owner == this && this == team.keeper ? 37 : (vx != 0 || vy != 0 ? 8 : 0) + direction;
        flipped = direction == 0 || direction >= 6;
        setAnimation(a, false);
    }

    // Contact with the other players and the ball: keep apart, dribble, pick up, catch, tackle.
    public void processPlayerCollisions() {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                Player2 q = Board.teams[t].players[i];
                int dx = worldX - q.worldX;
                int dy = worldY - q.worldY;
                if (q != this && dx < 1536 && dx > -1536 && dy < 1536 && dy > -1536) {
                    worldX += dx < 0 ? -128 : 128;
                    worldY += dy < 0 ? -128 : 128;
                }
            }
        }
        Actor b = Actor.ball;
        if (owner == this) {
            // the ball at his feet, or in the keeper's hands
            if (this == team.keeper) {
                b.worldX = worldX;
                b.worldY = worldY;
                b.worldZ = 2560;
            } else {
                b.worldX = worldX + DX[direction] * 5;
                b.worldY = worldY + DY[direction] * 5;
                b.worldZ = 0;
            }
            b.velocityX = velocityX;
            b.velocityY = velocityY;
            b.velocityZ = 0;
            return;
        }
        if (!Board.live() || kickWait > 0 || action == 4 || action == 6) {
            return;
        }
        if (action == 5 && owner != null && owner.team != team
                && GameScreen.octagonalNorm(owner.worldX - worldX, owner.worldY - worldY) < 2048) {
            // one contact a slide
            Player2 o = owner;
            kickWait = actionTimer;
            int r = GameScreen.randomRange(0, 99);
            int win = 30 + tackling * 10 - o.pace * 5 + (team.side != 0 ? GameScreen.pickByDifficulty(-10, 0, 10) : 0);
            if (r < win + 30) {
                o.act(6, 16);
                if (r < win) {
                    // won: he knocks the ball on, the way he slid
                    owner = null;
                    lastTouch = this;
                    b.velocityX = DX[direction] * 4;
                    b.velocityY = DY[direction] * 4;
                    team.energy += 5;
                } else {
                    Board.foul(this, o);
                }
            }
            return;
        }
        int dir = team.attacksRight ? 1 : -1;
        boolean keeps = this == team.keeper && b.worldX * -dir > Board.BOX_X && (b.worldY < 0 ? -b.worldY : b.worldY) < Board.BOX_Y;
        int reach = keeps ? action == 7 ? 3072 : 2560 : 1280;
        int dx = b.worldX - worldX;
        int dy = b.worldY - worldY;
        if (owner == null && dx < reach && dx > -reach && dy < reach && dy > -reach && b.worldZ < (keeps ? 5120 : 1536)) {
            int speed = (b.velocityX < 0 ? -b.velocityX : b.velocityX) + (b.velocityY < 0 ? -b.velocityY : b.velocityY);
            if (!keeps && speed > 896 && (b.worldZ > 512 || GameScreen.randomRange(0, 3) != 0)) {
                // a hard ball mostly runs past an outfield player
                return;
            }
            if (keeps ? speed > 640 && GameScreen.randomRange(0, 99) >= (team.side != 0 ? GameScreen.pickByDifficulty(55, 70, 85) : 70)
                    : speed > 896) {
                // parried or deflected: it glances off him and runs on past his side
                b.velocityX = b.velocityX / 3 + GameScreen.randomRange(-256, 256);
                b.velocityY = b.velocityY / 2 + (b.worldY < worldY ? -1 : 1) * GameScreen.randomRange(256, 768);
                lastTouch = this;
                kickWait = 8;
                passer = null;
                clearOffside();
            } else {
                take(this);
            }
        }
    }

    static void take(Player2 p) {
        if (p.offside) {
            clearOffside();
            Board.offside(p);
            return;
        }
        clearOffside();
        if (passer != null && passer.team == p.team && passer != p) {
            GameScreen.incrementHits(p.team.index, GameScreen.statPassesCompleted);
            p.team.energy += 3;
        }
        passer = null;
        owner = p;
        lastTouch = p;
        target = null;
        ownerTicks = 0;
        Board.possession = p.team.index;
        p.team.nextKick = GameScreen.clock + GameScreen.pickByDifficulty(24, 14, 8);
    }

    static void clearOffside() {
        for (int i = 0; i < 22; i++) {
            Board.teams[i / 11].players[i % 11].offside = false;
        }
    }

    // The phone's player on the ball: shoot in range, pass under pressure, else run at goal.
    void think() {
        int dir = team.attacksRight ? 1 : -1;
        int gx = dir * Board.GOAL;
        if (GameScreen.clock >= team.nextKick) {
            if (this == team.keeper) {
                direction = facing(dir, 0);
                pass(bestReceiver(true));
                return;
            }
            if (GameScreen.octagonalNorm(gx - worldX, worldY) < GameScreen.pickByDifficulty(69632, 73728, 77824)) {
                int e = GameScreen.pickByDifficulty(12288, 8192, 4096);
                shoot(GameScreen.randomRange(-Board.POST + 2048, Board.POST - 2048) + GameScreen.randomRange(-e, e));
                return;
            }
            Player2 o = Board.teams[1 - team.index].nearest(worldX, worldY, true);
            if (GameScreen.octagonalNorm(o.worldX - worldX, o.worldY - worldY) < 6144 && GameScreen.randomRange(0, 7) == 0
                    || GameScreen.randomRange(0, 90) == 0) {
                Player2 r = bestReceiver(true);
                if (r != null) {
                    pass(r);
                    return;
                }
            }
        }
        moveTo(gx, worldY - worldY / 4);
    }

    // The team-mate to pass to: for the user the one he faces, for the phone an open one upfield.
    Player2 bestReceiver(boolean phone) {
        int dir = team.attacksRight ? 1 : -1;
        Player2 best = null;
        int bestS = Integer.MIN_VALUE;
        for (int i = 1; i < 11; i++) {
            Player2 q = team.players[i];
            int dx = q.worldX - worldX;
            int dy = q.worldY - worldY;
            int d = GameScreen.octagonalNorm(dx, dy);
            if (q == this || d < 8192 || d > 98304) {
                continue;
            }
            int s;
            if (phone) {
                Player2 o = Board.teams[1 - team.index].nearest(q.worldX, q.worldY, true);
                s = dx * dir - d / 2 + GameScreen.randomRange(0, 8192)
                        - (GameScreen.octagonalNorm(o.worldX - q.worldX, o.worldY - q.worldY) < 4096 ? 32768 : 0);
            } else {
                int c = (DX[direction] * dx + DY[direction] * dy) / d;
                if (c < 160) {
                    continue;
                }
                s = c * 256 - d;
            }
            if (s > bestS) {
                best = q;
                bestS = s;
            }
        }
        return best;
    }

    void pass(Player2 r) {
        int tx = r == null ? worldX + DX[direction] * 100 : r.worldX + r.velocityX * 8;
        int ty = r == null ? worldY + DY[direction] * 100 : r.worldY + r.velocityY * 8;
        int d = GameScreen.octagonalNorm(tx - Actor.ball.worldX, ty - Actor.ball.worldY);
        if (Board.state == 0 || Board.state >= 6) {
            // offside is judged when the ball is played
            int dir = team.attacksRight ? 1 : -1;
            int last = -Board.GOAL;
            int second = -Board.GOAL;
            for (int i = 0; i < 11; i++) {
                int x = Board.teams[1 - team.index].players[i].worldX * dir;
                if (x > last) {
                    second = last;
                    last = x;
                } else if (x > second) {
                    second = x;
                }
            }
            int bx = Actor.ball.worldX * dir;
            for (int i = 0; i < 11; i++) {
                Player2 q = team.players[i];
                int x = q.worldX * dir;
                q.offside = q != this && x > 0 && x > bx && x > second;
            }
        }
        passer = this;
        target = r;
        GameScreen.incrementHits(team.index, GameScreen.statPasses);
        if (d > 69632) {
            // a long ball goes in the air, landing near the receiver
            kick(tx, ty, d / 40, 960);
        } else {
            kick(tx, ty, Math.max(384, Math.min(1152, d / 32)), 0);
        }
    }

    void shoot(int aimY) {
        int dir = team.attacksRight ? 1 : -1;
        int c = this == selected ? chargePrimary : GameScreen.randomRange(6, 12);
        GameScreen.incrementHits(team.index, GameScreen.statShots);
        if (aimY > -Board.POST && aimY < Board.POST) {
            GameScreen.incrementHits(team.index, GameScreen.statShotsOnTarget);
        }
        if (this == extraPlayer) {
            shotsTaken++;
        }
        team.energy += 4;
        passer = null;
        target = null;
        kick(dir * Board.GOAL, aimY, 640 + c * 48, c * 40);
    }

    void kick(int tx, int ty, int speed, int lift) {
        Actor b = Actor.ball;
        int dx = tx - b.worldX;
        int dy = ty - b.worldY;
        int d = GameScreen.octagonalNorm(dx, dy) + 1;
        b.velocityX = dx * speed / d;
        b.velocityY = dy * speed / d;
        b.velocityZ = lift;
        owner = null;
        lastTouch = this;
        kickWait = 8;
        direction = facing(dx, dy);
        act(4, 8);
        setAnimation(Board.state == 3 ? 35 : 16 + direction, true);
        if (Board.state == 8) {
            // the keeper guesses, or dives where the user chose
            Player2 k = Board.teams[1 - team.index].keeper;
            k.velocityX = 0;
            k.velocityY = (Board.keeperControl == 1 ? Board.keeperDirection : GameScreen.randomRange(-1, 1)) * 896;
            if (k.velocityY != 0) {
                k.act(7, 12);
            }
        }
        if (Board.state >= 2 && Board.state <= 8) {
            Board.kickTaken();
        }
    }

    void tackle() {
        act(5, 14);
        // the aim slider stops while someone slides in on the user's player
        if (owner != null && owner == selected) {
            tackler = this;
        }
        velocityX = DX[direction] * 2;
        velocityY = DY[direction] * 2;
    }

    // The keeper: on his line across with the ball, to a shot's line, out to a loose ball.
    void guard(int dir, boolean rush) {
        Actor b = Actor.ball;
        int gx = -dir * Board.GOAL;
        int bx = b.worldX * -dir;
        int vx = b.velocityX * -dir;
        if (owner == null && vx > 256 && bx > Board.GOAL - 24576) {
            // a shot: across to its line, diving if it is wide of him
            int y = b.worldY + b.velocityY * ((Board.GOAL - bx) / vx);
            if (y > -Board.POST - 4096 && y < Board.POST + 4096) {
                moveTo(gx + dir * 1024, Math.max(-Board.POST, Math.min(Board.POST, y)));
                int dy = targetY - worldY;
                if (action == 0 && (dy > 1536 || dy < -1536)) {
                    velocityX = 0;
                    velocityY = Math.max(-384, Math.min(384, dy / 8));
                    act(7, 12);
                }
            }
        } else if (rush && bx > Board.BOX_X) {
            moveTo(b.worldX, b.worldY);
        } else {
            moveTo(gx + dir * 3072, b.worldY * Board.POST / Board.TOUCH);
        }
    }

    void act(int a, int ticks) {
        action = a;
        actionTimer = ticks;
    }

    void celebrate() {
        act(8, 80);
    }

    void moveTo(int x, int y) {
        targetX = x;
        targetY = y;
    }

    // Stands at a spot for a restart, facing the ball.
    void stand(int x, int y) {
        worldX = x;
        worldY = y;
        moveTo(x, y);
        velocityX = 0;
        velocityY = 0;
        action = 0;
        actionTimer = 0;
        direction = facing(Actor.ball.worldX - x, Actor.ball.worldY - y);
    }

    static int facing(int dx, int dy) {
        int best = 0;
        int bestDot = Integer.MIN_VALUE;
        for (int d = 0; d < 8; d++) {
            int dot = DX[d] * (dx >> 4) + DY[d] * (dy >> 4);
            if (dot > bestDot) {
                best = d;
                bestDot = dot;
            }
        }
        return best;
    }
}
