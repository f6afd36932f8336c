/*
 * Draws each frame of a 208x208 full-screen match view, using static state shared with Actor,
 * Player2 and Board. updateAndDraw collects the visible actors into Actor.drawList sorted by
 * screen y, draws them between prepareFrame and finishFrame, and advances their animations while
 * overlayMode is set. drawScreenState then adds the corner icon, the charge bar and an overlay
 * chosen by Board.state: message bubbles, result grids, stat boxes, the energy bar and a sliding
 * sidebar sprite. drawTimer and drawBanner draw into the separate timeGraphics and hudGraphics
 * targets, and every private helper draws through the static graphics field.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so the helpers read and write it without an instance; graphics must be
 * assigned before any private drawing helper runs.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    Display display;
    long frameTime;
    /**
     * Output of projectPoint: after each call, callers copy focusX and baseScore into a sprite's
     * screenX and screenY.
     */
    public static int focusX;
    public static int baseScore;
    /**
     * Compared against flashDeadline, blinkDeadline and Player2.chargeUntil, and its parity picks
     * the colour of flashing bars, so it has to advance once per frame.
     */
    public static long clock = 0L;
    public static int screenState = 1;
    /**
     * drawTimer hides the clock when blinkCounter % 10 is 0 to 4, which is half of every ten
     * counts.
     */
    public static int blinkCounter = 0;
    public static boolean dirty2 = true;
    private static Graphics graphics;
    public static DirectGraphics directGraphics = null;
    public static boolean overlayMode;
    public static String[] texts;
    private static byte[] buffer = new byte[20000];
    private static String dataPath = "/o.bin";
    public static int pendingScreen = 101;
    private static Image backgroundImage;
    private static Image barImage;
    private static Image iconImage;
    private static Image digitImages;
    private static Image altDigitImages;
    private static Image gameOver;
    private static Image iconImage2;
    private static Image panelImage;
    private static Image buttonImage;
    private static Image buttonImage2;
    /**
     * drawTimer always clips this target to a 61x10 area before drawing.
     */
    static Graphics timeGraphics;
    /**
     * drawBanner always clips this target to a 64x7 strip before drawing.
     */
    static Graphics hudGraphics;
    public static int dirtyCounter = 0;
    private static int repaintCount;
    private static int roundNo = 0;
    private static int scoreB = 0;
    private static int level = 0;
    private static int losses = 0;
    private static int draws = 0;
    private static boolean musicEnabled = false;
    public static int faceIndex;
    public static String[] playerNames = new String[2];
    private static int animFrame = 0;
    private static int ballX = -4;
    public static int messageId;
    public static int minutes;
    public static int seconds;
    /**
     * While set, drawTimer blinks the mm:ss readout.
     */
    private static boolean busy;
    private static int flagState;
    /**
     * View origin passed to every updateVisibility and draw call in this class.
     */
    protected static int viewX;
    protected static int viewY;
    private static int offsetA;
    private static int offsetB;
    private static int moveMode;
    private static int offsetD;
    private static int cameraX;
    private static int cameraY;
    private static int gridCols;
    private static int gridRows;
    private static int tileW;
    private static byte[] cachedBytes;
    private static Image cachedImage;
    private static boolean pauseFlag;
    private static int bonusFlag;
    /**
     * Counts calls between ball animation steps in updateAndDraw; it keeps counting while the ball
     * is too slow to animate.
     */
    private static int frameSkip = 0;
    /**
     * Values below 10 make updateSidebar slide and animate the sidebar sprite, which sets it back
     * to 10 once the sprite's animation is done.
     */
    public static int panelSlide = 10;
    /**
     * Cleared at the start of each state overlay and set again by the default case (and by state 9
     * on its first tick); it decides whether the hint marker, the gameOver image, the energy bar
     * and the sidebar are drawn.
     */
    private static boolean redrawPending = true;
    /**
     * Width and height of the intro slide window; sliderOffset is the horizontal offset into
     * buttonImage2 at which the visible part starts.
     */
    public static int sliderWidth = 92;
    public static int sliderHeight = 18;
    public static int sliderOffset = 36;
    /**
     * Intro slide path: it enters at fullValue, moves sliderStep pixels per tick and pauses at
     * sliderCenter.
     */
    public static int sliderCenter = 104;
    public static int sliderTop = 80;
    public static int sliderStep = 30;
    public static int fullValue = 254;
    private static int sliderX = 0;
    /**
     * Filled width of the energy bar, from 0 to 45 pixels.
     */
    private static int energyBar;
    /**
     * Sidebar x position; it starts off the right edge at 208 and moves left 16 pixels per call.
     */
    private static int panelX = 208;
    public static long blinkDeadline = 0L;
    public static boolean flashing = false;
    public static long flashDeadline = 0L;
    public static boolean exiting = false;
    public static int buttonA;
    public static int buttonB;
    public static int buttonC;
    /**
     * Phases 2 and 5 change which players get sorted into the draw list, and they skip the
     * Board.state overlays in drawScreenState.
     */
    public static int matchPhase;
    /**
     * During a fade, values from 114 to 159 set where the goal marker sits (see updateAndDraw).
     */
    public static int phaseCounter = 0;
    public static boolean fading = false;
    public static int lives = 10;
    public static int clearedCount = 0;
    /**
     * difficulty through modeEight are passed as the second argument of drawTeamStats in the state
     * overlays.
     */
    public static int difficulty = 1;
    public static int modeTwo = 2;
    public static int lives2 = 3;
    public static int modeFour = 4;
    public static int modeFive = 5;
    public static int modeSix = 6;
    public static int modeEight = 8;

    /**
     * The draw list is sorted ascending by screenY, so actors lower on screen are drawn later and
     * overlap those above them. Each call rebuilds it from scratch by resetting drawCount, then
     * draws it, then animates (only when overlayMode is set), and finally draws the three effect
     * actors after finishFrame.
     */
    private static void updateAndDraw() {
        prepareFrame();
        Actor.drawCount = 0;
        // Player2's extra actors come first, indexes 0 to extraCount - 1 from extraActors, and
        // hasSave fills the last pass where idx equals extraCount.
        if (Player2.hasSave != null) {
            for (int idx = 0; idx <= Player2.extraCount; idx++) {
                Actor target;
                if (idx == Player2.extraCount) {
                    target = Player2.hasSave;
                } else {
                    target = Player2.extraActors[idx];
                }
                target.updateVisibility(viewX, viewY);
                if (target.visible) {
                    // insert into the draw list, kept sorted by screen y
                    int insertAt;
                    // The scan stops at the first entry whose screenY is not less than the new
                    // one, so a newcomer goes before entries with equal y. For example, inserting
                    // y=20 into [10, 20, 30] gives insertAt 1, and the newcomer is drawn behind
                    // the older 20.
                    for (insertAt = 0; insertAt < Actor.drawCount && Actor.drawList[insertAt].screenY < target.screenY; insertAt++) {}
                    // Shifts the tail right by one to open the slot; drawList must hold more than
                    // drawCount entries.
                    for (int shift = Actor.drawCount; shift > insertAt; shift--) {
                        Actor.drawList[shift] = Actor.drawList[shift - 1];
                    }
                    Actor.drawList[insertAt] = target;
                    Actor.drawCount++;
                }
            }
        }
        // Hold the ball's own screen position while its shadow position stands in for sorting.
        int savedOffsetA = 0;
        int savedOffsetB = 0;
        for (int idx = 0; idx < Actor.actorCount; idx++) {
            Actor actor;
            // Actors in renderMode 3 are skipped outright. Those in renderMode 2 are drawn at
            // once, before anything sorted, so they always end up behind the sorted actors.
            if ((actor = Actor.actors[idx]).renderMode != 3) {
                actor.updateVisibility(viewX, viewY);
                if (actor.visible) {
                    if (actor.renderMode == 2) {
                        actor.draw(graphics, viewX, viewY);
                    } else {
                        // the ball is sorted by its shadow position; its own position is restored afterwards
                        if (actor.type == 2) {
                            savedOffsetA = actor.screenX;
                            savedOffsetB = actor.screenY;
                            actor.screenX = Actor.shadowX;
                            actor.screenY = Actor.shadowY;
                        }
                        Player2 player;
                        Player2 player1;
                        // In matchPhase 2, type-0 players of team 1 whose actionState is not 0 are
                        // left out. In matchPhase 5, a type-0 player is kept only if it is on team
                        // 0 with actionState 9 or more, or on another team with actionState 0. In
                        // every other phase all visible actors are kept.
                        if (matchPhase == 2 ? actor.type != 0 || (player = (Player2) actor).stats.team != 1 || player.actionState == 0
                                : matchPhase != 5 || actor.type != 0 || ((player1 = (Player2) actor).stats.team == 0 ? player1.actionState >= 9 : player1.actionState == 0)) {
                            int insertAt;
                            for (insertAt = 0; insertAt < Actor.drawCount && Actor.drawList[insertAt].screenY < actor.screenY; insertAt++) {}
                            for (int shift = Actor.drawCount; shift > insertAt; shift--) {
                                Actor.drawList[shift] = Actor.drawList[shift - 1];
                            }
                            Actor.drawList[insertAt] = actor;
                            Actor.drawCount++;
                        }
                    }
                }
            }
        }
        // Done after the whole loop, so the ball keeps the sort position of its shadow but is
        // drawn at its own coordinates.
        Actor.ball.screenX = savedOffsetA;
        Actor.ball.screenY = savedOffsetB;
        // near the goal lines, move the ball before or after the goal in the draw order
        if (Actor.ball.worldX > 135168 || Actor.ball.worldX < -135168) {
            int idxType3 = -1;
            int idxType2 = -1;
            for (int k = 0; k < Actor.drawCount; k++) {
                Actor actor;
                if ((actor = Actor.drawList[k]).type == 3) {
                    idxType3 = k;
                } else if (actor.type == 2) {
                    idxType2 = k;
                }
            }
            if (idxType3 != -1 && idxType2 != -1) {
                if (idxType3 < idxType2) {
                    // The goal is drawn before the ball, but the ball should be behind it. Entries
                    // shift right and the ball takes the goal's old slot, so [goal, p, ball]
                    // becomes [ball, goal, p].
                    if (!Actor.ballInFrontOfGoal()) {
                        for (int k = idxType2; k > idxType3; k--) {
                            Actor.drawList[k] = Actor.drawList[k - 1];
                        }
                        Actor.drawList[idxType3] = Actor.ball;
                    }
                } else if (Actor.ballInFrontOfGoal()) {
                    for (int k = idxType2; k < idxType3; k++) {
                        Actor.drawList[k] = Actor.drawList[k + 1];
                    }
                    Actor.drawList[idxType3] = Actor.ball;
                }
            }
        }
        // The marker sits at the goal side the home team attacks, and its angle is interpolated
        // linearly from angleFrom to angleTo over phaseCounter 114 to 159. For example, angleFrom
        // 0, angleTo 90 and phaseCounter 129 give 90*15/45 = 30. It is drawn before the sorted
        // list, so actors cover it.
        if (fading) {
            int offsetX = Board.homeTeam.attacksRight ? 135168 : -135168;
            int angle = Player2.angleFrom + (Player2.angleTo - Player2.angleFrom) * (phaseCounter - 114) / 45;
            if (Board.homeTeam.attacksRight) {
                // Animation 20 or 21 is chosen by the same attack direction as offsetX.
                Actor.marker.setAnimation(20, true);
            } else {
                Actor.marker.setAnimation(21, true);
            }
            projectPoint(offsetX, angle, 0);
            Actor.marker.screenX = focusX;
            Actor.marker.screenY = baseScore;
            Actor.marker.draw(graphics, viewX, viewY);
        }
        for (int idx = 0; idx < Actor.drawCount; idx++) {
            Actor.drawList[idx].draw(graphics, viewX, viewY);
        }
        if (overlayMode) {
            for (int idx = 0; idx < Actor.actorCount; idx++) {
                Actor actor;
                if ((actor = Actor.actors[idx]).type == 2) {
                    int speed;
                    // Speed is the sum of the absolute velocity components, capped at 1024.
                    if ((speed = (actor.velocityX >= 0 ? actor.velocityX : -actor.velocityX) + (actor.velocityY >= 0 ? actor.velocityY : -actor.velocityY)
                            + (actor.velocityZ >= 0 ? actor.velocityZ : -actor.velocityZ)) > 1024) {
                        speed = 1024;
                    }
                    // the faster the ball, the more often it is animated
                    int delay = 10 - (speed >> 6);
                    if (frameSkip++ >= delay && delay < 8) {
                        frameSkip = 0;
                        actor.animate();
                    }
                } else if (actor.renderMode != 3) {
                    // Every other actor that is not in renderMode 3 animates once per call.
                    actor.animate();
                }
            }
            if (Player2.hasSave != null) {
                for (int idx = 0; idx <= Player2.extraCount; idx++) {
                    Actor target;
                    if (idx == Player2.extraCount) {
                        target = Player2.hasSave;
                    } else {
                        target = Player2.extraActors[idx];
                    }
                    target.animate();
                }
            }
        }
        finishFrame();
        // The three effect actors are animated and drawn after finishFrame only in Board.state 101
        // or 1, or while showEffects is set.
        if (Board.state == 101 || Board.state == 1 || Board.showEffects) {
            Actor.effectFirst.animate();
            Actor.effectFirst.draw(graphics, viewX, viewY);
            Actor.effectSecond.animate();
            Actor.effectSecond.draw(graphics, viewX, viewY);
            Actor.effectThird.animate();
            Actor.effectThird.draw(graphics, viewX, viewY);
        }
    }

    /**
     * Changes the marker's animation to 14, which is why every other marker use sets its own
     * animation before drawing.
     */
    private static void drawCornerIcon() {
        graphics.setClip(0, 0, 208, 208);
        Actor.marker.setAnimation(14, true);
        Actor.marker.sprite.drawFrame(graphics, 202, 204, false, true, Actor.marker.frame, 0);
    }

    /**
     * The corner icon and charge bar are always drawn. In matchPhase 5 the footer shows texts[128]
     * in screenState 4 and no text otherwise. Phases 2 and 5 return before the state overlays and
     * before the closing clip reset.
     */
    private static void drawScreenState() {
        drawCornerIcon();
        drawProgressBar();
        if (matchPhase == 5) {
            if (screenState == 4) {
                drawFooter(texts[128]);
            } else {
                drawFooter((String) null);
            }
        }
        if (matchPhase != 2 && matchPhase != 5) {
            redrawPending = false;
            // Most states draw their subState 3 content every frame, then show a message bubble
            // only while stateTimer is 250 or less.
            switch (Board.state) {
                case 1:
                    // State 1 shows the intro slide only while stateTimer is 100 or less.
                    if (Board.stateTimer > 100) {
                        break;
                    }
                    drawIntroSlide();
                    break;
                case 2:
                    if (Board.subState == 3) {
                        drawScoreboard();
                    }
                    break;
                case 3:
                    if (Board.subState == 3) {
                        drawTeamStats(texts[162], modeEight);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(texts[106]);
                    drawTeamStats(texts[161], modeSix);
                    break;
                case 4:
                    if (Board.subState == 3) {
                        // The heading is texts[155] and texts[156] joined by a space.
                        drawTeamStats(new StringBuffer().append(texts[155]).append(' ').append(texts[156]).toString(), difficulty);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(texts[103]);
                    drawTeamStats(texts[155], clearedCount);
                    break;
                case 5:
                    if (Board.subState == 3) {
                        drawTeamStats(texts[104], modeTwo);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(texts[104]);
                    drawTeamStats(texts[104], modeTwo);
                    break;
                case 6:
                    if (Board.subState == 3) {
                        drawTeamStats(texts[105], lives2);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(texts[108]);
                    drawTeamStats(texts[108], modeFive);
                    break;
                case 7:
                    if (Board.subState == 3) {
                        drawTeamStats(texts[105], lives2);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(texts[109]);
                    drawTeamStats(texts[109], modeFour);
                    break;
                case 8:
                    // Draws an arrow marker 7680 world units above (direction -1, animation 20) or
                    // below (direction 1, animation 21) the home team's first player. onTop is set
                    // only for that draw.
                    if (Board.subState == 3 && Board.controlMode == 1) {
                        Player2 player = Board.homeTeam.players[0];
                        if (Board.direction == -1) {
                            projectPoint(player.worldX, player.worldY - 7680, 0);
                            Actor.marker.screenX = focusX;
                            Actor.marker.screenY = baseScore;
                            Actor.marker.onTop = true;
                            Actor.marker.setAnimation(20, true);
                            Actor.marker.draw(graphics, viewX, viewY);
                            Actor.marker.onTop = false;
                        } else if (Board.direction == 1) {
                            projectPoint(player.worldX, player.worldY + 7680, 0);
                            Actor.marker.screenX = focusX;
                            Actor.marker.screenY = baseScore;
                            Actor.marker.onTop = true;
                            Actor.marker.setAnimation(21, true);
                            Actor.marker.draw(graphics, viewX, viewY);
                            Actor.marker.onTop = false;
                        }
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    // Result grid: two rows of five 18-pixel cells, with row labels from
                    // drawAltDigit 0 and 1. The slots shown are (attempts - 1) % 10 + 1, so 12
                    // attempts show 2 and 10 show 10. Slot s goes in column s/2 and row s%2; slot
                    // 3 lands at (99, 167).
                    if (messageId == 99 && Board.attempts != 0) {
                        graphics.setClip(0, 0, 208, 208);
                        graphics.setColor(999718);
                        graphics.fillRect(46, 140, 116, 36);
                        graphics.setColor(0);
                        graphics.fillRect(46, 176, 116, 12);
                        graphics.setClip(0, 0, 208, 208);
                        graphics.setColor(8355711);
                        graphics.drawLine(46, 158, 162, 158);
                        for (int tile = 0; tile < 5; tile++) {
                            graphics.drawLine(72 + 18 * tile, 140, 72 + 18 * tile, 175);
                        }
                        drawAltDigit(0, 51, 144);
                        drawAltDigit(1, 51, 162);
                        drawOutline(46, 140, 116, 48);
                        drawText(graphics, texts[107], 104, 179, 1, 1, 0);
                        for (int slot = 0; slot < (Board.attempts - 1) % 10 + 1; slot++) {
                            Actor.marker.setAnimation(Board.results[slot] ? 19 : 18, false);
                            Actor.marker.sprite.drawFrame(graphics, 81 + 18 * (slot / 2), 149 + 18 * (slot % 2), false, false, Actor.marker.frame, 0);
                        }
                        break;
                    }
                    graphics.setColor(0);
                    drawEventBubble(texts[107]);
                    break;
                case 9:
                    // redrawPending is cleared every call, so state 9 runs the hint/HUD block only
                    // on its first tick. In screenState 5 it also draws the tiles and actors over
                    // the scoreboard.
                    if (Board.stateTimer == 1) {
                        redrawPending = true;
                    }
                    drawScoreboard();
                    if (screenState == 5) {
                        drawTiles(viewX, viewY);
                        updateAndDraw();
                    }
                    break;
                case 14:
                    {
                        drawFooter((String) null);
                        drawCornerIcon();
                        // Outcomes 1 and 2 show a portrait with texts[121] for the first 20 ticks
                        // and then texts[122] and texts[123]. Outcomes 3 and 6 show texts[124] and
                        // texts[125]. Any other outcome draws only the footer and icon.
                        if (Board.outcome != 1 && Board.outcome != 2) {
                            if (Board.outcome != 6 && Board.outcome != 3) {
                                break;
                            }
                            drawDivider(130, 48);
                            drawText(graphics, texts[124], 104, 143, 1, 1, 0);
                            drawText(graphics, texts[125], 104, 161, 1, 1, 0);
                            break;
                        }
                        drawDivider(130, 48);
                        if (Board.stateTimer < 20) {
                            drawPortrait(5, 120, 0);
                            drawText(graphics, texts[121], 50, 150, 0, 0, 1);
                            break;
                        }
                        drawText(graphics, texts[122], 104, 143, 1, 1, 0);
                        drawText(graphics, texts[123], 104, 161, 1, 1, 0);
                        break;
                    }
                case 15:
                    {
                        drawFooter((String) null);
                        drawCornerIcon();
                        // Shows elapsed scaled by 50/1000 with integer division, so elapsed 240
                        // shows 12.
                        drawNumber(graphics, new StringBuffer().append("").append(Board.elapsed * 50 / 1000).toString(), 5, 7, 0);
                        drawText(graphics, new StringBuffer().append(texts[111]).append(" ").append(Player2.stage).toString(), 104, 197, 1, 1,
                                0);
                        break;
                    }
                case 16:
                    drawFooter((String) null);
                    drawCornerIcon();
                    if (Player2.hasSave != null) {
                        String text;
                        // Message priority: round over (chosen by hasSave's side), then stage 22,
                        // then elapsed below 1, then the side-based default.
                        if (Player2.roundOver) {
                            if (Player2.hasSave.stats.side == 0) {
                                text = texts[112];
                            } else {
                                text = texts[113];
                            }
                        } else if (Player2.stage == 22) {
                            text = texts[114];
                        } else if (Board.elapsed < 1) {
                            text = texts[115];
                        } else if (Player2.hasSave.stats.side == 0) {
                            text = texts[116];
                        } else {
                            text = texts[117];
                        }
                        // For the first 30 ticks only the message is shown. After that a stats box
                        // shows 60 minus the scaled elapsed value (240 gives 48), goalsScored and
                        // shotsTaken.
                        if (Board.stateTimer < 30) {
                            drawDivider(130, 48);
                            drawText(graphics, text, 104, 151, 1, 1, 1);
                            break;
                        }
                        graphics.setClip(0, 0, 208, 208);
                        graphics.setColor(8355711);
                        graphics.fillRect(44, 70, 120, 36);
                        graphics.setColor(0);
                        graphics.fillRect(44, 106, 120, 12);
                        drawOutline(44, 70, 120, 48);
                        drawText(graphics, texts[118], 49, 73, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append("").append(60 - Board.elapsed * 50 / 1000).toString(), 159, 73, 1, 2, 0);
                        drawText(graphics, texts[119], 49, 85, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append("").append(Player2.goalsScored).toString(), 159, 85, 1, 2, 0);
                        drawText(graphics, texts[120], 49, 97, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append("").append(Player2.shotsTaken).toString(), 159, 97, 1, 2, 0);
                        drawText(graphics, text, 104, 109, 1, 1, 0);
                    }
                    break;
                case 101:
                case 102:
                case 103:
                    // States 101 to 103 map to menu panels 0 to 2.
                    drawMenuPanel(Board.state - 101);
                    break;
                default:
                    redrawPending = true;
                    break;
            }
            // The hint marker uses animation 10 at the projected hint point and appears only while
            // hintState is 1 and it is not hidden. Message 99 limits this block to the energy bar.
            if (redrawPending) {
                if (messageId != 99) {
                    if (Actor.hintState == 1 && !Actor.hintHidden) {
                        projectPoint(Actor.hintX, Actor.hintY, 0);
                        Actor.marker.screenX = focusX;
                        Actor.marker.screenY = baseScore;
                        Actor.marker.setAnimation(10, true);
                        Actor.marker.draw(graphics, viewX, viewY);
                    }
                    graphics.setClip(0, 0, 208, 208);
                    graphics.drawImage(gameOver, 142, 5, 0);
                    drawEnergyBar();
                    updateSidebar();
                } else {
                    drawEnergyBar();
                }
            } else if (Board.state == 8 && Board.subState > 1) {
                drawEnergyBar();
            } else if (Board.state == 15 || Board.state == 14 || Board.state == 16) {
                updateSidebar();
            }
            graphics.setClip(0, 0, 208, 208);
            return;
        }
    }

    /**
     * Shown only in Player2.mode 2 or 3, while the selected player's action is 3 or 4, or until
     * clock reaches chargeUntil. Fill width is 45*charge/12, so a charge of 6 fills 22 pixels. The
     * secondary and primary fills come from different strips of barImage, and the rest of the bar
     * past the larger fill is painted plain.
     */
    private static void drawProgressBar() {
        int fillA = 0;
        if (Player2.mode == 2 || Player2.mode == 3 || Player2.selected != null && (Player2.selected.action == 3 || Player2.selected.action == 4) || clock < Player2.chargeUntil) {
            if (Player2.chargeSecondary != 0) {
                fillA = 45 * Player2.chargeSecondary / (Player2.mode == 2 ? 12 : 12);
                graphics.setClip(113, 178, fillA, 6);
                graphics.drawImage(barImage, 113, 150, 0);
            }
            int fillB = 45 * Player2.chargePrimary / (Player2.mode == 2 ? 12 : 12);
            graphics.setClip(113, 178, fillB, 6);
            graphics.drawImage(barImage, 113, 155, 0);
            int fillMax = fillA > fillB ? fillA : fillB;
            // The area from the larger fill to the bar's end is filled plain, then the frame
            // strip, the end cap at x=159 and the outline are drawn over it.
            graphics.setClip(113 + fillMax, 178, 47 - fillMax, 6);
            graphics.setColor(8355711);
            graphics.fillRect(113 + fillMax, 178, 47 - fillMax, 6);
            graphics.setClip(112, 177, 46, 8);
            graphics.drawImage(barImage, 111, 176, 0);
            graphics.setClip(159, 178, 15, 6);
            graphics.drawImage(barImage, 113, 155, 0);
            graphics.setClip(112, 177, 47, 13);
            graphics.setColor(16777215);
            graphics.drawRect(112, 177, 46, 7);
        }
    }

    /**
     * In stage play only the stage number is drawn. Otherwise the score is drawn as "home-away"
     * and the time as zero-padded mm:ss, so minutes 3 and seconds 7 give "03:07".
     */
    public static final void drawTimer() {
        timeGraphics.setClip(0, 0, 61, 10);
        timeGraphics.drawImage(iconImage, 0, 0, 0);
        if (Player2.hasSave != null) {
            drawText(timeGraphics, Integer.toString(Player2.stage), 14, 3, 1, 1, 0);
            return;
        }
        drawText(timeGraphics, new StringBuffer().append(Board.homeTeam.score).append("-").append(Board.awayTeam.score).toString(), 14, 3, 1, 1, 0);
        // Returns before the time is drawn, which gives the blink effect while busy.
        if (busy && blinkCounter % 10 < 5) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        buffer.append(':');
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        drawText(timeGraphics, buffer.toString(), 45, 3, 1, 1, 0);
    }

    /**
     * sliderX is static and keeps its value between calls. Ticks 0 to 4 slide in from 254 in steps
     * of 30 (tick 4 is 134), ticks 5 to 14 hold at 104, and ticks 15 to 20 move left to -46. Ticks
     * 21 to 34 keep -46 because no branch assigns it. From tick 35 the scoreboard is drawn
     * instead.
     */
    private static void drawIntroSlide() {
        if (Board.stateTimer < 35) {
            if (Board.stateTimer < 5) {
                sliderX = fullValue - Board.stateTimer * sliderStep;
            } else if (Board.stateTimer < 15) {
                sliderX = sliderCenter;
            } else if (Board.stateTimer < 21) {
                sliderX = sliderCenter - (Board.stateTimer - 15) * sliderStep;
            }
            // Blinks during the pause: ticks 8, 9, 12 and 13 are hidden.
            if (Board.stateTimer > 5 && Board.stateTimer < 15 && Board.stateTimer % 4 < 2) {
                return;
            }
            // The clip is a sliderWidth window centred on sliderX, and the image is shifted left
            // by sliderOffset. At sliderX 104 the clip starts at 58 and the image at 22.
            graphics.setClip(sliderX - (sliderWidth >> 1), sliderTop, sliderWidth, sliderHeight);
            graphics.drawImage(buttonImage2, sliderX - (sliderWidth >> 1) - sliderOffset, sliderTop, 0);
            return;
        }
        drawScoreboard();
    }

    /**
     * Skipped in matchPhase 3 and 5. In state 15 the focus player is shown if there is one, else
     * the selected player; the frame and icon are drawn even with no player.
     */
    private static void drawEnergyBar() {
        if (matchPhase != 3 && matchPhase != 5) {
            Player2 player = Player2.selected;
            if (Board.state == 15 && Player2.focusPlayer != null) {
                player = Player2.focusPlayer;
            }
            if (player != null) {
                // The first time stamina goes above 107, the full bar flashes for 60 clock ticks.
                // When the deadline passes, stamina is set back to 55 and nothing is drawn on that
                // tick.
                if (!exiting && player.stats.stamina > 107) {
                    exiting = true;
                    flashDeadline = clock + 60L;
                }
                if (exiting) {
                    if (clock < flashDeadline) {
                        graphics.setClip(7, 183, 45, 6);
                        if (clock % 2L == 0L) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(75421);
                        }
                        graphics.fillRect(7, 183, 45, 6);
                    }
                    if (clock >= flashDeadline) {
                        exiting = false;
                        player.stats.stamina = 55;
                    }
                } else {
                    // Scales stamina by 45/110, so stamina 88 gives a 36-pixel fill.
                    energyBar = player.stats.stamina * 45 / 110;
                    if (flashing && clock < blinkDeadline) {
                        graphics.setClip(7, 183, energyBar, 6);
                        if (clock % 2L == 0L) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(75421);
                        }
                        graphics.fillRect(7, 183, energyBar, 6);
                    } else {
                        graphics.setClip(7, 183, 45, 6);
                        graphics.drawImage(barImage, 7, 155, 0);
                        graphics.setColor(8355711);
                        graphics.fillRect(7 + energyBar, 183, 45 - energyBar, 6);
                    }
                    // Clearing flashing only after the deadline lets a new blinkDeadline restart
                    // the flash while the flag is still set.
                    if (clock >= blinkDeadline) {
                        flashing = false;
                    }
                }
            }
            graphics.setClip(5, 181, 70, 23);
            graphics.drawImage(barImage, 5, 181, 0);
            graphics.setClip(0, 0, 208, 208);
            graphics.drawImage(iconImage2, 7, 193, 0);
            return;
        }
    }

    /**
     * Each call moves the sidebar 16 pixels left while x is above 79: 208, 192 and so on to 80,
     * then 64, where it stops. The view origin is added to the position because the same origin is
     * passed to draw. When the animation finishes, panelSlide goes back to 10, so the next call
     * parks the sidebar at 208 again.
     */
    private static void updateSidebar() {
        if (panelSlide < 10) {
            if (panelX > 79) {
                panelX -= 16;
            }
            Actor.sidebarSprite.screenX = panelX + viewX;
            if (Board.state != 15 && Board.state != 14 && Board.state != 16) {
                Actor.sidebarSprite.screenY = 18 + viewY;
            } else {
                Actor.sidebarSprite.screenY = 32 + viewY;
            }
            Actor.sidebarSprite.animate();
            Actor.sidebarSprite.draw(graphics, viewX, viewY);
            if (Actor.sidebarSprite.animationDone) {
                panelSlide = 10;
                return;
            }
        } else {
            panelX = 208;
        }
    }

    /**
     * Clears the whole 64x7 strip first so that shorter text leaves no leftover pixels, then
     * centres the text at x=32.
     */
    public static final void drawBanner(String text) {
        hudGraphics.setClip(0, 0, 64, 7);
        hudGraphics.setColor(0);
        hudGraphics.fillRect(0, 0, 64, 7);
        drawText(hudGraphics, text, 32, 1, 1, 1, 0);
    }

    /**
     * digitImages is a vertical strip of 10-pixel cells, and the value selects cell value + 1; 48
     * is mapped to -1 and so uses cell 0. Digit 3 shifts the image up 40 pixels. A bottom line and
     * a 2-pixel right strip in colour 0 are then drawn as a shadow.
     */
    private static void drawDigit(Graphics graphics, int digit, int x, int y) {
        if (digit == 48) {
            digit = -1;
        }
        graphics.setClip(x, y, 13, 10);
        graphics.drawImage(digitImages, x, y - (digit + 1) * 10, 0);
        graphics.setClip(x, y, 15, 11);
        graphics.setColor(0);
        graphics.drawLine(x + 1, y + 10, x + 13, y + 10);
        graphics.fillRect(x + 13, y + 1, 2, 10);
    }

    /**
     * Selects cell index of the altDigitImages strip with no shadow: index 1 shows rows 10 to 19.
     */
    private static void drawAltDigit(int index, int x, int y) {
        graphics.setClip(x, y, 13, 10);
        graphics.drawImage(altDigitImages, x, y - index * 10, 0);
    }
}
