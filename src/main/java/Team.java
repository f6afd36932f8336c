/*
 * One side of the match: eleven Player2, the keeper first, and its formation, tactics and score.
 * A /form.bin record is 67 bytes: one spare byte, then 6 signed bytes per player: role (0 keeper,
 * 1 defence, 2 midfield, 3 attack), baseColumn, baseRow, midfieldRow, attackRow, spare. Columns
 * and rows are 32-pixel cells (8192 world units) from the centre spot; rows count towards the goal
 * the team attacks, and a player's row moves from baseRow (ball at his own goal) through
 * midfieldRow (ball at the centre) to attackRow (ball at the other goal).
 */
public final class Team {

    public int index;
    // 0 played by the user, 1 by the phone
    public int side;
    public Player2[] players = new Player2[11];
    public Player2 keeper;
    public int goals;
    public boolean attacksRight;
    // the tactics sliders, -10 to 10: how far up the team plays with the ball, and without it
    public int anchorX;
    public int anchorY;
    public int formation;
    // 55 at kick-off, up with good play; past 107 the team runs faster for a while (boostTicks)
    public int energy;
    public int boostTicks;
    // clock tick from which the phone's player on the ball may pass or shoot
    public long nextKick;

    Team(int index) {
        this.index = index;
        for (int i = 0; i < 11; i++) {
            players[i] = new Player2(this, i);
        }
        keeper = players[0];
    }

    // The formation from form.bin, the players' ratings and kits from the line-up.
    public void setFormation(int f) {
        formation = f;
        int[] count = new int[4];
        for (int i = 0; i < 11; i++) {
            Player2 p = players[i];
            int o = f * 67 + 1 + i * 6;
            p.role = GameScreen.formationData[o];
            p.baseColumn = GameScreen.formationData[o + 1];
            p.baseRow = GameScreen.formationData[o + 2];
            p.midfieldRow = GameScreen.formationData[o + 3];
            p.attackRow = GameScreen.formationData[o + 4];
            count[p.role & 3]++;
            o = index * 77 + i * 7;
            p.pace = GameScreen.slotData[o];
            p.shooting = GameScreen.slotData[o + 1];
            p.passing = GameScreen.slotData[o + 2];
            p.tackling = GameScreen.slotData[o + 3];
            p.variant = GameScreen.slotData[o + 5] & 255;
            if (index == 0) {
                GameScreen.slotTitles[i] = GameScreen.entryNames[0][i];
            }
        }
        GameScreen.playerNames[index] = count[1] + "-" + count[2] + "-" + count[3];
    }

    // One tick of team play: where each player goes, then each player's own move.
    public void update() {
        Actor b = Actor.ball;
        int st = Board.state;
        int dir = attacksRight ? 1 : -1;
        Player2 own = Player2.owner;
        if (energy > 110) {
            energy = 110;
        }
        if (energy > 107 && boostTicks == 0) {
            boostTicks = 200;
        }
        if (boostTicks > 0 && --boostTicks == 0) {
            energy = 55;
        }
        if (st == 0 || st == 1 || st >= 3 && st <= 7) {
            // play to the ball, its landing point, the centre after a goal, or the restart spot
            int fx = st == 0 ? Actor.hintState == 1 ? Actor.hintX : b.worldX : st == 1 ? 0 : Board.eventX;
            int fy = st == 0 ? Actor.hintState == 1 ? Actor.hintY : b.worldY : st == 1 ? 0 : Board.eventY;
            boolean ours = own != null ? own.team == this : Player2.lastTouch != null && Player2.lastTouch.team == this;
            int t = Math.max(-256, Math.min(256, fx * dir / 528));
            Player2 chaser = st == 0 && (own == null || !ours) && (Player2.target == null || Player2.target.team != this) ? nearest(fx, fy, false) : null;
            for (int i = 1; i < 11; i++) {
                Player2 p = players[i];
                if (p == own || p == Board.taker && Board.subState == 3) {
                    continue;
                }
                int x = (p.midfieldRow * 256 + (t < 0 ? p.midfieldRow - p.baseRow : p.attackRow - p.midfieldRow) * t) * 32;
                x += ours ? 6144 + anchorX * 1024 : anchorY * 1024 - 2048;
                if (st == 1) {
                    x = Math.min(x, -8192);
                }
                x = dir * Math.max(-Board.GOAL + 8192, Math.min(Board.GOAL - 8192, x));
                int y = p.baseColumn * 6144 + fy / 4;
                if (st >= 3 && index != Board.side) {
                    // ten yards from a restart
                    int d = GameScreen.octagonalNorm(x - fx, y - fy);
                    if (d < 26624) {
                        x = fx + (d == 0 ? -dir * 26624 : (x - fx) * 26624 / d);
                        y = fy + (d == 0 ? 0 : (y - fy) * 26624 / d);
                    }
                }
                if (p == chaser || p == Player2.target) {
                    // at a loose ball, or goal-side of its owner
                    x = own == null ? fx : own.worldX - dir * 3072;
                    y = fy;
                }
                p.moveTo(x, y);
            }
            if (own != keeper && !(keeper == Board.taker && Board.subState == 3)) {
                keeper.guard(dir, st == 0 && own == null && nearest(b.worldX, b.worldY, true) == keeper);
            }
        }
        for (int i = 0; i < 11; i++) {
            players[i].update();
        }
    }

    // Kick-off: everyone in his own half, the other side out of the centre circle.
    void place() {
        int dir = attacksRight ? 1 : -1;
        keeper.stand(-dir * (Board.GOAL - 3072), 0);
        for (int i = 1; i < 11; i++) {
            Player2 p = players[i];
            p.stand(dir * Math.min(p.baseRow * 8192, index == Board.side ? -4096 : -26624), p.baseColumn * 6144);
        }
    }

    // Penalty: everyone but the keepers out of the area.
    void clearBox(int dir) {
        for (int i = 1; i < 11; i++) {
            Player2 p = players[i];
            p.stand(dir * (Board.BOX_X - 6144 - i * 1024), Math.max(-Board.BOX_Y, Math.min(Board.BOX_Y, p.worldY)));
        }
    }

    Player2 nearest(int x, int y, boolean keeperToo) {
        Player2 best = null;
        int bestD = Integer.MAX_VALUE;
        for (int i = keeperToo ? 0 : 1; i < 11; i++) {
            Player2 p = players[i];
            int d = GameScreen.octagonalNorm(p.worldX - x, p.worldY - y);
            if (d < bestD && p.action != 6) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }
}
