/*
 * Everything drawn on the pitch and in the menus through a sprite bank: the players (Player2), the
 * ball, the goals, the corner flag and the HUD icons. Positions on the pitch are world units
 * (1/256 pixel), projected to map pixels by GameScreen.projectPoint.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Actor {

    public static Actor[] actors;
    public static int actorCount;
    // the per-frame draw order GameScreen sorts by screenY
    public static Actor[] drawList;
    public static int drawCount;

    public static Actor ball;
    public static Actor cornerFlag;
    // HUD icons: marker for the pitch and result cells, menuArrows for the menu arrows
    public static Actor marker;
    public static Actor menuArrows;
    public static Actor effectFirst;
    public static Actor effectSecond;
    public static Actor effectThird;
    public static Actor sidebarSprite;
    // pitch-map dots
    public static Actor selectedSprite;
    public static Actor normalSprite;
    // cursors over the user's player and the pass receiver
    public static Actor userCursor;
    public static Actor receiverCursor;
    // the player shown in the menus
    public static Actor preview;

    // the ball's shadow on screen
    public static int shadowX;
    public static int shadowY;
    // where a high ball comes down: hintState 1 while it flies
    public static int hintState;
    public static boolean hintHidden;
    public static int hintX;
    public static int hintY;
    // the ball: 0 in the air, 1 rolling fast, 2 in a net, 3 rolling slowly, 4 still
    public static int ballMotion;

    // 0 player, 1 scenery at a map position, 2 ball, 3 goal, 4 HUD
    public int type;
    // 2 drawn behind the sorted actors, 3 not drawn or animated with the pitch
    public int renderMode;
    // 0 updated every tick by update()
    public int control;
    public int bankIndex;
    public SpriteBank sprite;
    public int variant;

    public int worldX;
    public int worldY;
    public int worldZ;
    public int velocityX;
    public int velocityY;
    public int velocityZ;
    // the feet point in map pixels
    public int screenX;
    public int screenY;
    public boolean visible;
    public boolean onTop;

    public int anim;
    public int frame;
    public int animOffset;
    public boolean animationDone;
    public boolean flipped;
    public boolean mirrored;
    private int step;

    // One byte count, then per actor: type, renderMode, control, bank, name, variant, animation,
    // frame, flags (1 flipped, 2 mirrored), s32 world x and y, s16 screen x and y. The players
    // are the teams' Player2, home then away, keeper first.
    public static void load(DataInputStream in) throws Exception {
        actorCount = in.readUnsignedByte();
        actors = new Actor[actorCount];
        drawList = new Actor[actorCount + 8];
        int players = 0;
        for (int i = 0; i < actorCount; i++) {
            int type = in.readUnsignedByte();
            Actor a = type == 0 ? Board.teams[players / 11].players[players++ % 11] : new Actor();
            actors[i] = a;
            a.type = type;
            a.renderMode = in.readUnsignedByte();
            a.control = in.readUnsignedByte();
            a.bankIndex = in.readUnsignedByte();
            switch (in.readUnsignedByte()) {
                case 1: ball = a; break;
                case 2: cornerFlag = a; break;
                case 3: marker = a; break;
                case 4: menuArrows = a; break;
                case 5: effectFirst = a; break;
                case 6: effectSecond = a; break;
                case 7: effectThird = a; break;
                case 8: sidebarSprite = a; break;
                case 9: selectedSprite = a; break;
                case 10: normalSprite = a; break;
                case 11: userCursor = a; break;
                case 12: receiverCursor = a; break;
                case 13: preview = a; break;
            }
            a.variant = in.readUnsignedByte();
            a.anim = in.readUnsignedByte();
            a.frame = in.readUnsignedByte();
            int flags = in.readUnsignedByte();
            a.flipped = (flags & 1) != 0;
            a.mirrored = (flags & 2) != 0;
            a.worldX = in.readInt();
            a.worldY = in.readInt();
            a.screenX = in.readShort();
            a.screenY = in.readShort();
        }
    }

    // The frame is set at once; the same id carries on unless restart is set.
    public void setAnimation(int id, boolean restart) {
        if (id != anim || restart) {
            anim = id;
            step = 0;
            animOffset = 0;
            animationDone = false;
            frame = sprite.anims[id][1];
        }
    }

    // One tick: animationDone comes back each time the end is reached; loops wrap, others hold.
    public void animate() {
        short[] a = sprite.anims[anim];
        if (++animOffset >= a[2 + 2 * step]) {
            animOffset = 0;
            if (3 + 2 * step < a.length) {
                step++;
            } else {
                animationDone = true;
                if (a[0] != 0) {
                    step = 0;
                }
            }
        }
        frame = a[1 + 2 * step];
    }

    // Players, the ball and the goals take their screen position from the world; the ball's
    // shadow goes to shadowX/Y.
    public void updateVisibility(int viewX, int viewY) {
        if (type == 0 || type == 2 || type == 3) {
            GameScreen.projectPoint(worldX, worldY, worldZ);
            screenX = GameScreen.projectedX;
            screenY = GameScreen.projectedY;
            if (type == 2) {
                GameScreen.projectPoint(worldX, worldY, 0);
                shadowX = GameScreen.projectedX;
                shadowY = GameScreen.projectedY;
            }
        }
        int w = sprite.frameW[frame];
        int h = sprite.frameH[frame];
        visible = screenX + w > viewX && screenX - w < viewX + 208 && screenY + h > viewY && screenY - h < viewY + 208;
    }

    // Pitch actors are recorded for the replay; the ball brings its shadow (frame 0 of its bank).
    public void draw(Graphics g, int viewX, int viewY) {
        int x = screenX - viewX;
        int y = screenY - viewY;
        if (type == 2) {
            sprite.drawFrame(g, shadowX - viewX, shadowY - viewY, false, false, 0, 0);
            GameScreen.recordSprite(sprite.index, shadowX - viewX, shadowY - viewY, false, false, 0, 0);
        }
        sprite.drawFrame(g, x, y, flipped, mirrored, frame, variant);
        if (renderMode != 3) {
            GameScreen.recordSprite(sprite.index, x, y, flipped, mirrored, frame, variant);
        }
    }

    // A cursor: drawn at the feet of the actor it marks.
    public void draw(Graphics g, int viewX, int viewY, Actor target) {
        if (target != null) {
            screenX = target.screenX;
            screenY = target.screenY;
            animate();
            draw(g, viewX, viewY);
        }
    }

    // Tick logic of the actors in control 0; Player2 has its own.
    public void update() {
    }

    // The goals' posts stand at x ±135168, y ±9728; the nets are NET deep and BAR high.
    static final int GOAL = 135168;
    static final int POST = 9728;
    static final int NET = 8192;
    static final int BAR = 6656;
    static final int RADIUS = 384;

    // One tick of the ball: flight under gravity, bounces, the grass, the goals and the boards.
    public void move() {
        int lastX = worldX;
        int lastY = worldY;
        int lastZ = worldZ;
        worldX += velocityX;
        worldY += velocityY;
        if (worldZ > 0 || velocityZ > 0) {
            worldZ += velocityZ;
            velocityZ -= 48;
            if (worldZ <= 0) {
                // a bounce keeps half the height and loses some pace; a weak one stays down
                worldZ = 0;
                velocityZ = velocityZ < -256 ? -velocityZ >> 1 : 0;
                velocityX -= velocityX >> 3;
                velocityY -= velocityY >> 3;
            }
        } else {
            // the grass slows it down to a stop
            velocityX -= velocityX >> 6;
            velocityY -= velocityY >> 6;
        }
        int speed = (velocityX < 0 ? -velocityX : velocityX) + (velocityY < 0 ? -velocityY : velocityY);
        if (worldZ == 0 && velocityZ == 0 && speed < 64) {
            velocityX = 0;
            velocityY = 0;
            speed = 0;
        }
        ballMotion = worldZ > 0 || velocityZ > 0 ? 0 : speed == 0 ? 4 : speed > 512 ? 1 : 3;
        int s = worldX < 0 ? -1 : 1;
        int x = worldX * s;
        int lx = lastX * s;
        int ay = worldY < 0 ? -worldY : worldY;
        int lay = lastY < 0 ? -lastY : lastY;
        if (lx <= GOAL && x > GOAL) {
            // crossing the goal line: a post or the bar sends it back
            int d = ay - POST;
            if (worldZ < BAR && d > -RADIUS && d < RADIUS || ay < POST && worldZ >= BAR - RADIUS && worldZ < BAR + RADIUS) {
                worldX = lastX;
                velocityX = -velocityX >> 1;
            }
        } else if (x > GOAL && lx > GOAL) {
            if (lx <= GOAL + NET && lay < POST && lastZ < BAR) {
                // inside a goal: the nets stop it dead
                ballMotion = 2;
                if (x > GOAL + NET) {
                    worldX = s * (GOAL + NET);
                    velocityX = -velocityX >> 3;
                }
                if (ay > POST - RADIUS) {
                    worldY = worldY < 0 ? RADIUS - POST : POST - RADIUS;
                    velocityY = -velocityY >> 3;
                }
                if (worldZ > BAR - RADIUS) {
                    worldZ = BAR - RADIUS;
                    velocityZ = 0;
                }
                velocityX -= velocityX >> 2;
                velocityY -= velocityY >> 2;
            } else if (x <= GOAL + NET && ay < POST && worldZ < BAR) {
                if (lastZ >= BAR) {
                    // onto the roof of the net
                    worldZ = BAR;
                    velocityZ = -velocityZ >> 2;
                } else {
                    // against the side or the back of the net from outside
                    worldX = lastX;
                    worldY = lastY;
                    velocityX = lx > GOAL + NET ? -velocityX >> 2 : velocityX >> 1;
                    velocityY = lay >= POST ? -velocityY >> 2 : velocityY;
                }
            }
        }
        // the boards around the pitch
        if (worldX > GOAL + 12288 || worldX < -GOAL - 12288) {
            worldX = worldX < 0 ? -GOAL - 12288 : GOAL + 12288;
            velocityX = -velocityX >> 1;
        }
        if (worldY > 94208 || worldY < -94208) {
            worldY = worldY < 0 ? -94208 : 94208;
            velocityY = -velocityY >> 1;
        }
        // the landing point of a ball in the air, shown only for a long flight
        hintState = worldZ > 0 ? 1 : 0;
        if (hintState == 1) {
            int z = worldZ;
            int vz = velocityZ;
            int t = 0;
            while (z > 0) {
                z += vz;
                vz -= 48;
                t++;
            }
            hintX = worldX + velocityX * t;
            hintY = worldY + velocityY * t;
            hintHidden = t < 12;
        }
    }

    // Past a goal line: the ball shows over the goal when it is on the near side of it or in its net.
    public static boolean ballInFrontOfGoal() {
        int x = ball.worldX < 0 ? -ball.worldX : ball.worldX;
        return ball.worldY > POST || ball.worldY > -POST && x <= GOAL + NET && ball.worldZ < BAR;
    }
}
