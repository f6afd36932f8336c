/*
 * Runs a football match on a 208×208 full-screen canvas, with all state held in static fields.
 * incrementPhase sets up a new match and calls beginHalf. updateTiming turns elapsed real time
 * into the match clock and, once a period's minutes run out, can fire a match event. cacheTicker
 * then either ends the match, moves to phase 99, or swaps the controlling side and starts the next
 * period. nextTurn steps actors, players and collisions, and moves the ball last. adjustCamera
 * sets cameraX/cameraY, and cacheBuffer uses them to draw only newly exposed tiles into a
 * wrap-around buffer, then copies it to the screen in up to four pieces.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
	
	Display display;
	long frameTime;
	public static int screenX;
	public static int screenY;
	public static int runState = 0;
	public static boolean needsRedraw = true;
	private static Graphics screenGraphics;
	public static DirectGraphics screenDirectGraphics = null;
	public static String[] texts;
	public static short[][] palettes = new short[2][];
	public static final int[][] ranges = {{15, 336}, {15, 336}};
	private static String dataPath = "/o.bin";
	public static int subState;
	/**
	 * Starts at 101; cacheTicker sets 106 when a match is finished.
	 */
	public static int pendingScreen = 101;
	private static Image screenImage;
	private static Image backImage;
	private static Image panelImage;
	private static int selection;
	private static final char[] letterTable = {'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W', '['};
	private static String inputText;
	private static boolean firstRun = true;
	private static int[] timeBuffer = new int[20];
	public static int focusTick = 0;
	/**
	 * Together with ballY, used as the home team's anchor when gameMode is 2.
	 */
	private static int ballX = -4;
	private static int ballY = 8;
	/**
	 * Counts kickoffs in gameMode 0; the first one always sets Match.resetFlag.
	 */
	private static int kickoffCount;
	/**
	 * 1 and 2 are 45-minute periods and 3 and 4 are 15-minute periods, as beginHalf and
	 * isLevelFinished use them; 99 follows a phase 4 that did not finish the match.
	 */
	public static int phase;
	/**
	 * Real milliseconds elapsed in the current period; reset to 0 by beginHalf.
	 */
	public static long mem;
	/**
	 * Timestamp of the last clock sample; updateTiming advances mem by the gap since this value.
	 */
	private static long memTime;
	public static int minutes;
	public static int seconds;
	public static int lastDrawnSeconds;
	/**
	 * Minutes in the current period, compared against the clock minutes before any display offset
	 * is added.
	 */
	public static int periodLength;
	private static boolean clockStopped;
	private static int maxCameraX;
	private static int maxCameraY;
	protected static int cameraX;
	protected static int cameraY;
	private static int cameraVelX;
	private static int cameraVelY;
	// 0 follows the ball or the active player, 1 follows a given actor, 2 pans to a point
	private static int cameraMode;
	private static boolean forceCamera;
	private static Actor cameraTarget;
	private static boolean targetIsPlayer;
	private static int targetCameraX;
	private static int targetCameraY;
	/**
	 * In modes 0 and 1, adjustCamera reuses this and cameraSpeedY as the lead passed to
	 * cameraStep; in mode 2 they are 8.8 fixed-point pixels per pan step.
	 */
	private static int cameraSpeedX;
	private static int cameraSpeedY;
	private static int panStep;
	private static int panStartX;
	private static int panStartY;
	public static boolean panFinished = false;
	private static int gridCols;
	private static int tileWidth;
	private static int tileHeight;
	/**
	 * Two bytes per map cell, stored row by row gridCols cells wide: a base tile byte, then an
	 * overlay byte.
	 */
	private static byte[] tileData;
	private static int bufferWidth;
	private static int bufferHeight;
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	/**
	 * Scratch 16×16 image; each tile is composed here, with any flip applied, before being copied
	 * into the buffer.
	 */
	private static Image tileImage = Image.createImage(16, 16);
	private static Graphics tileGraphics = tileImage.getGraphics();
	private static DirectGraphics tileDirectGraphics = DirectUtils.getDirectGraphics(tileGraphics);
	private static Image tileSheet;
	private static Image overlaySheet;
	/**
	 * Tiles per row in tileSheet and overlaySheet, used to turn a tile index into a sheet
	 * position.
	 */
	private static int sheetColsA;
	private static int sheetColsB;
	/**
	 * When true, the next cacheBuffer redraws the whole visible tile range instead of only the new
	 * rows and columns.
	 */
	private static boolean firstFrame;
	/**
	 * sX..sX2 and sY..sY2 are the inclusive tile columns and rows currently drawn in the buffer.
	 */
	private static int sX;
	private static int sY;
	private static int sX2;
	private static int sY2;
	private static boolean optionEnabled = true;
	public static boolean optionSelected = false;
	public static int tickCount;
	public static int stepCount;
	public static boolean kickoffDone;
	public static int gameMode;
	public static int rangeMin = 0;
	public static int rangeMax = 365;
	public static int level = 0;
	public static int eventLogSize = 10;
	public static int round = 0;
	public static int difficulty = 1;
	public static int lives = 3;
	/**
	 * Two rows of eventLogSize entries; incrementPhase zeroes both.
	 */
	public static short[][] eventLog = new short[2][eventLogSize];
	// real milliseconds for a full 90 minute match
	private static int matchDuration = 300000;
	/**
	 * When false, the match ends after phase 2 even on a draw; penaltiesEnabled does the same
	 * after phase 4.
	 */
	private static boolean extraTimeEnabled = true;
	private static boolean penaltiesEnabled = true;
	public static int matchesPlayed = 0;
	
	/**
	 * gameMode 0 sets resetFlag on the first kickoff, and afterwards whenever getRandomRange(0, 2)
	 * returns 0. Modes 3 and 5 put the home team on side 1. Modes 2 and 5 start straight with
	 * event 2. The other modes clear the match, snap the camera to (476, 160) and line both teams
	 * up mirrored at x = ∓2560.
	 */
	private static void incrementPhase() { 	
		if ( gameMode == 0 ) {
			if ( kickoffCount == 0 || getRandomRange( 0, 2 ) == 0 ) {
				Match.resetFlag = true;
			} 
			kickoffCount++;
		} 
		
		Match.home.side = 0;
		Match.away.side = 1;
		 
		if ( gameMode == 3 || gameMode == 5 ) {
			Match.home.side = 1;	 
		} else if ( gameMode == 2 ) {
			Match.home.anchorX = ballX;
			Match.home.anchorY = ballY;
		}
		
		Match.activeSide = 0;
		Match.home.controlled = true;
		Match.away.controlled = false;
		
		for ( int i = 0; i < eventLogSize; i++ ) {
			eventLog[ 0 ][ i ] = 0;
			eventLog[ 1 ][ i ] = 0;
		}
		
		Match.home.goals = 0;
		Match.away.goals = 0;
		
		for ( int i2 = 0; i2 < 2; i2++ ) {
			for ( int j = 0; j < 11; j++ ) {
				Match.team[ i2 ].player[ j ].init();	
			}
		} 
		
		for ( int i2 = 0; i2 < 2; i2++ ) {
			Match.team[ i2 ].kickMaker = 0L;	
			Match.team[ i2 ].energy = 55;
			Match.team[ i2 ].morale = 0;
		}
		  
		Match.stopped = false;
		
		if ( gameMode == 2 || gameMode == 5 ) {
			Match.create( 2, Match.activeSide, 0, 0 );
		} else {
			Match.clean();
			Match.holder = -1;
			Match.possession = Match.holder;
			projectPoint( true, 476, 160, 0, -1 );
			adjustCamera( true );	
			Match.create( 101, Match.activeSide, 0, 0 ); 
			
			for ( int i = 0; i < 11; i++ ) {
				Player2 player = Match.home.player[ i ];
				player.whichX = -2560;
				player.whichY = -102656;
				player.direction = 4;  
				player.setIdle( true );
				player = Match.away.player[ i ];
				player.whichX = 2560;
				player.whichY = -102656;
				player.direction = 4;  
				player.setIdle( true ); 
			}
		}
		
		// Set to 0 so that beginHalf's increment yields phase 1, with minutes 0 and a 45-minute
		// period.
		phase = 0;
		beginHalf();   
		drawTimer();
		
		tickCount = 0;
		stepCount = 0;
		kickoffDone = false;   
	}
	
	/**
	 * Stops the match and drops any substitute. It then redraws the buffer at the current camera,
	 * shows texts[139] and flushes it. needsRedraw forces a full repaint afterwards.
	 */
	public static final void resetLevel() {
		Match.running = false;
		if ( Player2.sub != null ) {
			Player2.dropSub();
			Player2.clearSub();
		}
		changeState( 5 );
		cacheBuffer( cameraX, cameraY );
		refreshScreen();
		showMessage( texts[ 139 ], false, true, false, false );
		flushScreen();
		needsRedraw = true;
	}
	
	/**
	 * Phases 1 and 3 never finish here. Example: phase 2 at 1-1 with extra time enabled returns
	 * false, so cacheTicker starts phase 3.
	 */
	public static final boolean isLevelFinished() {
		boolean finished = false;
		if ( phase == 2 ) {
			finished = !extraTimeEnabled || Match.home.goals != Match.away.goals;
		} else if ( phase == 4 ) {
			finished = !penaltiesEnabled || Match.home.goals != Match.away.goals;
		} else if ( phase == 99 ) {
			finished = true;
		}
		return finished;
	}
	
	/**
	 * A finished match counts toward matchesPlayed, which is capped at 255 to fit a byte. A phase
	 * 4 that does not finish the match leads to phase 99 and event 8 at x 103936, with home in
	 * control. Any other phase swaps control and begins the next period, e.g. phase 1 becomes
	 * phase 2 with the clock at 45:00.
	 */
	public static final void cacheTicker() {
		if ( isLevelFinished() ) {
			resetLevel();
			pendingScreen = 106;
			if ( matchesPlayed < 255 ) {
				matchesPlayed ++; 
			}
		} else if ( phase == 4 ) {
			phase = 99;
			
			Match.phaseTimer = 0;
			Match.activeSide = 0;
			Match.home.controlled = true;
			Match.away.controlled = false;
			Match.create( 8, Match.activeSide, 103936, 0 );
		} else { 
			// Toggling both flags keeps exactly one team controlled, since incrementPhase starts
			// with home true and away false.
			Match.activeSide = 1 - Match.activeSide;
			Match.home.controlled = ! Match.home.controlled;
			Match.away.controlled = ! Match.away.controlled;
			Match.create( 2, Match.activeSide, 0, 0 );
			beginHalf();
		}  
		
		// Any exception from lastBufferX is swallowed, so the phase change above still stands.
		try {
			lastBufferX();
		} 
		catch (Exception e) {	}
	}
	
	private static void beginHalf() { 
		phase ++;
		mem = 0L;
		
		// Only a starting value; updateTiming rebuilds minutes from mem and adds the same 45 or 15
		// offset for display.
		minutes = ( phase == 2 ) ? 45 : ( phase == 4 ) ? 15 : 0;
		seconds = 0;
		clockStopped = false;
		periodLength = phase <= 2 ? 45 : 15;
	}
	
	/**
	 * The clock runs only when runState is not 1 and Match.holder is 0. Otherwise memTime is
	 * resynced at the end, so paused time is never added to mem. Modes 2 and 5 and phase 99 keep
	 * no clock at all.
	 */
	private static void updateTiming() {
		
		if ( runState != 1 && Match.holder == 0 ) {
			if ( gameMode != 2 && gameMode != 5 ) {
				
				if ( phase == 99 ) {
					return;
				}
				
				if ( !clockStopped ) {
					long l = System.currentTimeMillis();
					mem += l - memTime;
					memTime = l;
					// scale real time so that a whole match lasts 90 minutes
					seconds = ( int )( 5400L * mem / matchDuration );
					minutes = seconds / 60;
					
					seconds %= 60;
				}
				
				// When Actor.what is not 0, 1 or 2, the ball's x is checked against ±67584,
				// depending on whether the player's team is controlled. Past that limit, event 9
				// fires at the ball and the clock keeps running; otherwise it stops until a later
				// call passes the check.
				if ( minutes >= periodLength ) {
					if ( Actor.what != 2 && Actor.what != 0 && Actor.what != 1 ) {  
						Player2 man = Player2.which == null ? Player2.keeper : Player2.which;
											
						if ( man.team.controlled ? Actor.ball.whichX < 67584 : Actor.ball.whichX > -67584 ) {
							Match.create( 9, Match.activeSide, Actor.ball.whichX, Actor.ball.whichY );
							clockStopped = false;
						} else {
							clockStopped = true;
						}
					} else {
						clockStopped = true;
					}
					
					// the clock holds at the end of the period
					minutes = periodLength;
					seconds = 0;
				}
				
				// Display offset only: phase 2 shows 45–90 and phase 4 adds 15 to its period
				// minutes.
				if ( phase == 2 ) {
					minutes += 45;
				} else if ( phase == 4 ) {
					minutes += 15;
				}
				
				// Redraws when the seconds moved more than 14 either way, or hit 0. Example: last
				// drawn 0, now 15 redraws; last drawn 59, now 3 redraws because 3+14 < 59.
				if ( ( seconds > lastDrawnSeconds + 14 ) || ( seconds == 0 ) || ( seconds + 14 < lastDrawnSeconds ) ) { 
					drawTimer();
					lastDrawnSeconds = seconds;
				}
				// Returning here skips the resync below; memTime was already advanced inside the
				// branch.
				return;
			}
			return;
		}
		memTime = System.currentTimeMillis();
	}
	
	/**
	 * Actors with control 0 update back to front, and then players update. Once Match.isOver is
	 * true, only the ball moves. Otherwise collisions, team updates and player collisions run
	 * before the ball moves last. In gameMode 1, 2 or 5, only the away keeper collides, checked
	 * once when i is 0.
	 */
	private static void nextTurn() {
		for ( int i = Actor.count - 1; i >= 0; i-- ) {
			Actor a = Actor.which[ i ];
			if ( a.control == 0 ) {
				a.update();
			} 
		}
		
		if ( Player2.sub != null ) {	
			Player2.sub.update();	
			for ( int i = 0; i < Player2.count; i++ ) {
				Player2.players[ i ].update(); 
			}
		}
		  
		Player2.update2(); 	
		if ( Match.isOver() ) {
			Actor.ball.move();
			return;
		}
		 
		if ( Player2.sub != null ) {
			Player2.setBall();
			
			if ( Player2.sub != null ) {     
				 Player2.sub.processPlayerCollisions();
			}
			
			for ( int i = 0; i < Player2.count; i++ ) {
				 if ( Player2.players[ i ] != null ) { 
					 Player2.players[ i ].processPlayerCollisions();
				 }
			}
		}
		
		Match.march();
		Match.home.update2();  
		Match.away.update2(); 

		for ( int i = 10; i >= 0; i-- ) { 
			(  Match.home.player[i] ).processPlayerCollisions();
			if ( gameMode == 2 || gameMode == 1 || gameMode == 5 ) {
				 if ( i == 0 ) {  
					 (  Match.away.keeper ).processPlayerCollisions();
				 }
			} else {	
				 (  Match.away.player[ i ] ).processPlayerCollisions();
			}  
		}
		  
		Actor.ball.move();
	}
	
	/**
	 * force makes the next adjustCamera jump straight to the target instead of easing.
	 */
	public static final void followDefault( boolean force ) {
		cameraMode = 0;
		forceCamera = force;
	}
	
	public static final void followActor( boolean force, Actor target, boolean isPlayer ) {
		cameraMode = 1;
		forceCamera = force;
		cameraTarget = target;
		targetIsPlayer = isPlayer;
	}
	
	/**
	 * i from 0 to 7 shifts the point by 34 px in x and/or 20 px in y, clockwise from up-left, as
	 * adjustCamera's look-ahead does; any other i, such as -1, uses the point as given.
	 */
	public static final void projectPoint( boolean force, int x, int y, int speed, int i ) {
		
		switch ( i ) {
		case 0:
			x = x - 17 * 2;
			y = y - 10 * 2;
			break;
		case 1:
			y = y - 10 * 2;
		break;
		case 2:
			x = x + 17 * 2;
			y = y - 10 * 2;
		break;
		case 3:
			x = x + 17 * 2;
		break;
		case 4:
			x = x + 17 * 2;
			y = y + 10 * 2;
		break;
		case 5:
			y = y + 10 * 2;
		break;
		case 6:
			x = x - 17 * 2;
			y = y + 10 * 2;
		break;
		case 7:
			x = x - 17 * 2;
		break;
		default:
		break;
		}
		cameraMode = 2;
		forceCamera = force;
	
		// Speeds and the pan start are recomputed only when the target changes, so repeating a
		// call with the same point does not restart a pan.
		if ( targetCameraX != x - 52 * 2 || targetCameraY != y - 52 * 2 ) {
			// centre the view on the point
			targetCameraX = x - 52 * 2;
			targetCameraY = y - 52 * 2;  
			targetCameraX = clamp( targetCameraX, 0, maxCameraX );
			targetCameraY = clamp( targetCameraY, 0, maxCameraY );
	
			// The longer axis moves at speed px per step, capped at its distance, and the other is
			// scaled so both arrive together. Example: camera (0,0), target (200,100), speed 4
			// gives 1024 and 512, i.e. 4 and 2 px per step.
			int absDiffX = Math.abs( targetCameraX - cameraX );
			int absDiffY = Math.abs( targetCameraY - cameraY );
			
			if ( absDiffX == 0 || absDiffY == 0 ) {
				cameraSpeedX = clamp( speed, 0, absDiffX ) << 8;
				cameraSpeedY = clamp( speed, 0, absDiffY ) << 8;
			} else if ( absDiffX > absDiffY ) {
				cameraSpeedX = clamp( speed, 0, absDiffX ) << 8;
				cameraSpeedY = cameraSpeedX * absDiffY / absDiffX;
			} else {
				cameraSpeedY = clamp( speed, 0, absDiffY ) << 8;
				cameraSpeedX = cameraSpeedY * absDiffX / absDiffY;
			}

			if ( targetCameraX < cameraX ) {
				cameraSpeedX = -cameraSpeedX;
			}
			
			if ( targetCameraY < cameraY ) { 
				cameraSpeedY = -cameraSpeedY;
			}
			
			// Pan positions are computed as start + speed*step, so rounding does not build up over
			// many steps.
			panStep = 0;
			panStartX = cameraX;
			panStartY = cameraY;
		}
	}
	
	/**
	 * In mode 0 the target is the ball unless a substitute, active player or Player2.target takes
	 * priority, in that order. Modes 0 and 1 centre the target in the 208-pixel view (minus 104)
	 * with a 34/20 look-ahead. Snapping sets firstFrame so the whole buffer is redrawn.
	 */
	public static final void adjustCamera( boolean snap ) {
		if ( forceCamera ) {
			snap = true;
			forceCamera = false;
		}
		
		if ( cameraMode == 0 ) {
			if ( Player2.sub == null && ( Player2.which == null || Player2.whichState <= 2 && Match.holder == 0 ) && Player2.target == null ) {
				cameraTarget = Actor.ball;
				targetIsPlayer = false;
			} else {
				if ( Player2.sub != null ) {
					cameraTarget = Player2.sub;
				} else if ( Player2.which != null ) {
					cameraTarget = Player2.which;
				} else {
					cameraTarget = Player2.target;
				}
				targetIsPlayer = true;
			}
		}
		
		if ( cameraMode == 0 || cameraMode == 1 ) {
			projectToScreen( cameraTarget.whichX, cameraTarget.whichY, 0 );
			cameraSpeedX = screenX - cameraTarget.offsetX;
			cameraSpeedY = screenY - cameraTarget.offsetY;
			targetCameraX = screenX - 104;
			targetCameraY = screenY - 104;
			
			// look ahead in the direction the player faces
			if ( targetIsPlayer ) {
				switch ( ( (Player2) cameraTarget ).direction ) {
				case 0:
					targetCameraX -= 34;
					targetCameraY -= 20;
					break;
				case 1:
					targetCameraY -= 20;
					break;
				case 2:
					targetCameraX += 34;
					targetCameraY -= 20;
					break;
				case 3:
					targetCameraX += 34;
					break;
				case 4:
					targetCameraX += 34;
					targetCameraY += 20;
					break;
				case 5:
					targetCameraY += 20;
					break;
				case 6:
					targetCameraX -= 34;
					targetCameraY += 20;
					break;
				case 7:
					targetCameraX -= 34;
					break;
				default:
					break;
				}
			}
		}
		
		if ( snap ) {
			firstFrame = true;
			cameraX = targetCameraX;
			cameraY = targetCameraY;
			cameraVelX = 0;
			cameraVelY = 0;
		} else if ( cameraMode == 2 ) {
			panFinished = false;
			int nextX = panStartX + ( cameraSpeedX * panStep >> 8 );
			int nextY = panStartY + ( cameraSpeedY * panStep >> 8 );
			// When passedTarget reports that the next step would overshoot, the camera lands
			// exactly on the target; the following call then finds it there and sets panFinished.
			if ( passedTarget( targetCameraX, targetCameraY, cameraX, cameraY, nextX, nextY ) ) {
				cameraX = targetCameraX;
				cameraY = targetCameraY;
			} else if ( cameraX == targetCameraX && cameraY == targetCameraY ) {
				panFinished = true;
			} else {
				cameraX = nextX;
				cameraY = nextY;
				panStep++;
			}
		} else {
			// Follow modes ease toward the target, with each axis step from cameraStep led by the
			// target's screen offset.
			int diffX = targetCameraX - cameraX;
			int diffY = targetCameraY - cameraY;
			int stepX = cameraStep( diffX, cameraSpeedX );
			int stepY = cameraStep( diffY, cameraSpeedY );
			// never reverse direction within one step
			if ( cameraVelX > 0 && stepX < 0 || cameraVelX < 0 && stepX > 0 ) {
				stepX = 0;
			}
			if ( cameraVelY > 0 && stepY < 0 || cameraVelY < 0 && stepY > 0 ) {
				stepY = 0;
			}
			cameraX += stepX;
			cameraY += stepY;
			cameraVelX = stepX;
			cameraVelY = stepY;
		}
		
		cameraX = clamp( cameraX, 0, maxCameraX );
		cameraY = clamp( cameraY, 0, maxCameraY );
		
		// The marker's offsets are chosen by which band cameraX falls in: below 487, below 1159,
		// below 1831, or beyond.
		if ( cameraX < 487 ) {
			Actor.marker.offsetX = 80;
			Actor.marker.offsetY = 480;
			return;
		}
		if ( cameraX < 1159 ) {
			Actor.marker.offsetX = 896;
			Actor.marker.offsetY = 752;
			return;
		}
		if ( cameraX < 1831 ) {
			Actor.marker.offsetX = 1424;
			Actor.marker.offsetY = 32;
			return;
		}
		Actor.marker.offsetX = 2240;
		Actor.marker.offsetY = 304;
	}
	
	/**
	 * If |distance| is not more than |lead|, distance is returned so the camera lands on the
	 * target. Otherwise the step is |lead| plus 1 (within 16 px) or 2, with distance's sign.
	 * Example: distance 40, lead -3 gives 2+3 = 5; distance -10, lead 3 gives -1-3 = -4.
	 */
	private static int cameraStep( int distance, int lead ) {
		if ( ( distance >= 0 ? distance : -distance ) > ( lead >= 0 ? lead : -lead ) ) {
			if ( distance > 0 ) {
				int step;
				if ( distance < 16 ) {
					step = 1;
				} else {
					step = 2;
				}
				if ( lead > 0 ) {
					distance = step + lead;
				} else {
					distance = step - lead;
				}
			} else {
				int step;
				if ( distance > -16 ) {
					step = -1;
				} else {
					step = -2;
				}
				if ( lead < 0 ) {
					distance = step + lead;
				} else {
					distance = step - lead;
				}
			}
		}
		return distance;
	}
	
	private static void createBuffer() {
		tileWidth = 16;
		tileHeight = 16;
		// view size plus one tile on each side, rounded to whole tiles
		bufferWidth = 208 + ( tileWidth << 1 ) - 1 & ~( tileWidth - 1 );
		bufferHeight = 208 + ( tileHeight << 1 ) - 1 & ~( tileHeight - 1 );
		bufferImage = Image.createImage( bufferWidth, bufferHeight );
		bufferGraphics = bufferImage.getGraphics();
	}
	
	/**
	 * x and y are camera pixels. The inclusive tile range is x>>4 to (x+208)>>4; for example x =
	 * 40 gives columns 2..15, 14 columns that exactly fill the buffer. Buffer pixels sit at world
	 * pixel modulo bufferWidth and bufferHeight, so tiles scrolled out are overwritten by those
	 * scrolled in.
	 */
	private static void cacheBuffer( int x, int y ) {
		
		int spriteWidth = x >> 4;
		int spriteHeight = y >> 4;
		int targetX2 = x + 208 >> 4;
		int targetY2 = y + 208 >> 4;
		
		if ( firstFrame ) { 
			firstFrame = false;
			
			drawBufferTiles( spriteWidth, spriteHeight, targetX2, targetY2 );
			sX = spriteWidth;
			sY = spriteHeight;
			sX2 = targetX2;
			sY2 = targetY2;
		} else {
			// draw only the columns that came into view
			if ( sX != spriteWidth || sX2 != targetX2 ) {
				int targetWidth;
				int targetHeight;
				
				// Moving right draws columns sX2+1..targetX2; moving left draws spriteWidth..sX-1.
				// The rows below follow the same rule.
				if ( sX < spriteWidth || sX2 < targetX2 ) {
					targetWidth = sX2 + 1;
					targetHeight = targetX2;
				} else {
					targetWidth = spriteWidth;
					targetHeight = sX - 1;
				}
				
				drawBufferTiles( targetWidth, spriteHeight, targetHeight, targetY2 );
				sX = spriteWidth;
				sX2 = targetX2;
			}
			
			// draw only the rows that came into view
			if ( sY != spriteHeight || sY2 != targetY2 ) {
				int targetHeight;
				int targetWidth;
				
				if ( sY < spriteHeight || sY2 < targetY2 ) {
					targetWidth = sY2 + 1;
					targetHeight = targetY2;
				} else {
					targetWidth = spriteHeight;
					targetHeight = sY - 1;
				}
				
				drawBufferTiles( spriteWidth, targetWidth, targetX2, targetHeight );
				sY = spriteHeight;
				sY2 = targetY2;
			}
		}
		
		// Example: x = 40 gives k = 40 and l1 = 248 % 224 = 24. As l1 < k, buffer columns 40..223
		// go to screen x 0 and buffer 0..23 to screen x 184.
		int k = x % bufferWidth;
		int j1 = y % bufferHeight;
		int l1 = ( x + 208 ) % bufferWidth;
		int k2 = ( y + 208 ) % bufferHeight;  
		
		// the buffer wraps around, so the view may be split into up to four pieces
		if ( l1 > k ) {
			if ( k2 > j1 ) {
				cacheX( k, j1, 208, 208, 0, 0 );
			} else {
				cacheX( k, j1, 208, 208 - k2, 0, 0 );
				cacheX( k, 0, 208, k2, 0, 208 - k2 );
			}
		} else if ( k2 > j1 ) {
			cacheX( k, j1, 208 - l1, 208, 0, 0 );
			cacheX( 0, j1, l1, 208, 208 - l1, 0 );
		} else { 
			cacheX( k, j1, 208 - l1, 208 - k2, 0, 0 );
			
			cacheX( k, 0, 208 - l1, k2, 0, 208 - k2 );
			
			cacheX( 0, j1, l1, 208 - k2, 208 - l1, 0 );
			
			cacheX( 0, 0, l1, k2, 208 - l1, 208 - k2 );
		}
		  // Restores the full-view clip after the piecewise copies narrowed it.
		  screenGraphics.setClip( 0, 0, 208, 208 );
	}
	
	/**
	 * Draws tile columns i..k and rows j..l, inclusive, wrapping destination pixels around the
	 * buffer.
	 */
	private static void drawBufferTiles( int i, int j, int k, int l ) {

		int baseIndex = ( j * gridCols + i ) * 2;
		// Bytes to skip after a row to reach column i of the next one. Example: gridCols 100, i
		// 10, k 23 reads 28 bytes and skips 172, totalling one 200-byte row.
		int offsetIndex = ( gridCols - 1 - k + i ) * 2;
		int y = ( j << 4 ) % bufferHeight;
		int x = ( i << 4 ) % bufferWidth;

		for ( int y2 = j; y2 <= l; y2++ ) {
			int x2 = x;

			for ( int px2 = i; px2 <= k; px2++ ) {
				byte a = tileData[ baseIndex++ ];
				byte b = tileData[ baseIndex++ ];

				// top bits are the flip flags, the rest is the tile index
				boolean flipX = ( a & 0x80 ) != 0;
				boolean flipY = ( a & 0x40 ) != 0;
				int rot = SpriteBank.transform( flipX, flipY );
				
				// Six bits leave room for 64 tiles per sheet.
				byte id = (byte) ( a & 0x3f );

				int srcX = ( id % sheetColsA ) << 4;
				int srcY = ( id / sheetColsA ) << 4;
				
				// The whole sheet is drawn transformed into the 16×16 scratch image, so a flip
				// mirrors the cell's position too. Example: sheet width 128, srcX 32 becomes
				// 128-32-16 = 80.
				if ( ( rot & DirectGraphics.FLIP_HORIZONTAL ) != 0 || rot == 180 ) {
					srcX = ( tileSheet.getWidth() - srcX ) - tileWidth;
				}

				if ( ( rot & DirectGraphics.FLIP_VERTICAL ) != 0 || rot == 180 ) {
					srcY = ( tileSheet.getHeight() - srcY ) - tileHeight;
				}
				
				bufferGraphics.setClip( x2, y, tileWidth, tileHeight );
				
				if ( rot == 0 ) {
					// Anchor 20 is TOP|LEFT; the negative offset leaves only the wanted cell
					// inside tileImage.
					tileGraphics.drawImage( tileSheet, -srcX, -srcY, 20 );
				} else { 
					tileDirectGraphics.drawImage( tileSheet, -srcX, -srcY, 20, rot );
				}
				  
				// The clip set above keeps this copy to one cell of the buffer.
				bufferGraphics.drawImage( tileImage, x2, y, 20 );

				// optional overlay tile
				if ( b != -1 ) {
					
					boolean flipX2 = ( b & 0x80 ) != 0;
					boolean flipY2 = ( b & 0x40 ) != 0;
					rot = SpriteBank.transform( flipX2, flipY2 );
					
					byte id2 = (byte) ( b & 0x3f );

					int srcX2 = ( id2 % sheetColsB ) << 4;
					int srcY2 = ( id2 / sheetColsB ) << 4;
					
					bufferGraphics.setClip( x2, y, tileWidth, tileHeight );
					
					if ( ( rot & DirectGraphics.FLIP_HORIZONTAL ) != 0 || rot == 180 ) {
						srcX2 = ( overlaySheet.getWidth() - srcX2 ) - tileWidth;
					}

					if ( ( rot & DirectGraphics.FLIP_VERTICAL ) != 0 || rot == 180 ) {
						srcY2 = ( overlaySheet.getHeight() - srcY2 ) - tileHeight;
					}
										
					if ( rot == 0 ) {
						tileGraphics.drawImage( overlaySheet, -srcX2, -srcY2, 20 );
					} else {
						tileDirectGraphics.drawImage( overlaySheet, -srcX2, -srcY2, 20, rot );
					}
					  
					bufferGraphics.drawImage( tileImage, x2, y, 20 );
				}

				x2 += tileWidth;

				if ( x2 >= bufferWidth ) {
					x2 -= bufferWidth;
				}
			}
			
			// Moves the read position to column i of the next map row.
			baseIndex += offsetIndex;
			
			y += tileHeight;
			
			if ( y >= bufferHeight ) {
				y -= bufferHeight;
			}
		} 

	}
	
	/**
	 * Copies the buffer rectangle at (i, j), k wide and l high, to screen point (i1, j1) by
	 * clipping to the target and offsetting the whole buffer; anchor 0 is treated as TOP|LEFT.
	 */
	private static void cacheX( int i, int j, int k, int l, int i1, int j1 ) {
		screenGraphics.setClip( i1, j1, k, l );
		screenGraphics.drawImage( bufferImage, i1 - i, j1 - j, 0 );
	}
	
}
