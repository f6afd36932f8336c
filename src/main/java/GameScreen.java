/*
 * Runs a 208×208 full-screen canvas as a frame-stepped state machine: paint handles the current
 * screen, advances blinkCounter and queues run through callSerially, and run requests the next
 * repaint and waits out a 50 ms frame. Loading is spread over frames, with loadStep, graphicsStep,
 * leaveMatchStep and setupStep using blinkCounter (zeroed by setScreen) as their step index, so
 * progress can be drawn between tasks. Sprites come from the offset-indexed gfx.bin archive, and
 * larger pictures are decoded from palette-based run-length files. Nearly all state is static and
 * shared across screens. The static initializer sets defaults and allocates scratch buffers when
 * the class loads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
   /**
    * Set by show and used at the end of every paint to queue run, so show must be called before
    * the first paint.
    */
   Display display;
   /**
    * Deadline of the current frame; run sets it 50 ms ahead and then sleeps in 1 ms steps until it
    * passes.
    */
   long frameTime;
   /**
    * Horizontal result of projectPoint or unprojectPoint, with projectedY holding the vertical one;
    * each call overwrites both.
    */
   /**
     * Output of projectPoint: after each call, callers copy projectedX and projectedY into a sprite's
     * screenX and screenY.
     */
   public static int projectedX;
   public static int projectedY;
   /**
    * While true, each call to run paces one frame; once requestExit clears it, the next run ends
    * the application instead.
    */
   private static boolean firstRun = true;
   /**
     * Compared against flashDeadline, blinkDeadline and Player2.chargeUntil, and its parity picks
     * the colour of flashing bars, so it has to advance once per frame.
     */
   public static long clock = 0L;
   public static int gameState = 1;
   /**
    * Frames since the current screen began: setScreen zeroes it, paint increments it after
    * drawing, and the loading steps switch on its value.
    */
   /**
     * Counts frames for the loading and intro screens; while it is zero, both of those painters
     * return without drawing.
     */
   /**
     * drawTimer hides the clock when blinkCounter % 10 is 0 to 4, which is half of every ten
     * counts.
     */
   public static int blinkCounter = 0;
   /**
     * Read by the screen in case 101: song 7 plays on its frame where menuFrames is 1, and the flag
     * clears only when sound is on, so the song is tried again on a later visit while sound stays
     * off.
     */
   public static boolean titleSongPending = true;
   /**
    * Both are refreshed from the Graphics handed to paint at the start of every frame.
    */
   /**
     * Shared drawing target for every helper below; each helper resets the clip to the full
     * 208x208 screen before it draws.
     */
   /**
     * Drawing target for every call in these methods.
     */
   private static Graphics graphics;
   public static DirectGraphics directGraphics = null;
   public static boolean paused;
   /**
     * Filled by readStrings in the order the strings appear in the resource file, so an index here
     * is a position in that section.
     */
   public static String[] strings;
   /**
    * Allocated in loadStep as 43264 shorts, one per pixel of the 208×208 screen.
    */
   /**
     * Holds a full 208x208 frame of 16-bit pixels; drawLoadingScreen copies it to the screen once
     * each time savedFramePending is set.
     */
   /** Copy of the screen taken in hideNotify() and drawn back in showNotify(). */
   private static short[] pixelBuffer;
   /**
    * Offset table read from gfx.bin: entry i is where sprite i starts within the data area of
    * gfxData.
    */
   private static int[] spriteOffsets;
   /**
    * Holds the whole of gfx.bin, so that file is read into at most these 20000 bytes.
    */
   private static byte[] gfxData = new byte[20000];
   /**
     * Pixel strips for font set 0, drawn through DirectGraphics; the index is fontSet plus the
     * cursor argument of drawText.
     */
   public static short[][] fontPixels = new short[2][];
   /**
     * Per strip, element 0 is passed to drawPixels as both scan length and width, and element 1 as
     * height.
     */
   public static final int[][] fontPixelSizes;
   /**
     * Looked up through the String class's getResourceAsStream; the leading slash makes the path
     * absolute within the application's resources.
     */
   private static String dataPath = "/o.bin";
   /**
     * Id of the screen whose input updateScreen handles; the switch covers ids 101 to 126 and
     * ignores any other value.
     */
   /**
     * Screen selector for drawScreen; each case label is one screen.
     */
   public static int menuScreen;
   /**
	 * Starts at 101; endPeriod sets 106 when a match is finished.
	 */
   /**
     * Starts at 101, the value case 53 writes back after quitting a match.
     */
   public static int pendingScreen = 101;
   private static Image imageTitle;
   private static Image logoImage;
   private static Image backgroundImage;
   private static Image barImage;
   private static Image timerBackground;
   private static Image flagImages;
   private static Image matchFlagImages;
   private static Image timerImage;
   private static Image hudImage;
   private static Image numberImages;
   private static Image backgroundImage2;
   private static Image panelImage;
   private static Image selectedImage;
   private static Image portraitImage;
   private static Image vsBannerImage;
   private static Image refereeImage;
   private static Image[] fontImages = new Image[3];
   /**
     * drawTimer always clips this target to a 61x10 area before drawing.
     */
   static Graphics timeGraphics;
   /**
     * drawBanner always clips this target to a 64x7 strip before drawing.
     */
   static Graphics hudGraphics;
   static Graphics tempGraphics;
   /**
     * Restored as the cursor position whenever screen 101 is entered.
     */
   public static int mainMenuChoice = 0;
   private static boolean leagueOver = false;
   /**
     * Frame counter, raised once at the end of every drawScreen call. Blinking uses menuFrames % 10
     * < 5, which gives five frames on and five off. Tests for menuFrames == 1 run an action once on
     * that frame.
     */
   private static int menuFrames;
   /**
    * Row selected on screen 9, kept at 0 or 1.
    */
   /**
     * Cursor for the current screen: a menu row on most screens, an entry number from 0 to 47 on
     * screen 103, and a group number on screens 114 and 126.
     */
   /**
     * Index of the highlighted row in drawMenuList; drawPitchMap also uses it to pick one player
     * marker.
     */
   /**
     * Highlighted row in list screens. In case 103 it is a grid cell from 0 to 63, and in case 125
     * it is the page shown.
     */
   private static int menuIndex;
   /**
     * Index into timeLimits; the default 1 selects 5 minutes, which matches the starting
     * matchDurationMs of 300000.
     */
   /**
     * Index into timeLimits, stepped over five values in case 102; the default 1 shows
     * timeLimits[1], which is 5.
     */
   private static int timeIndex = 1;
   /**
     * Which of the two picks screen 103 is editing: 0 for the first pick, 1 for the second.
     */
   /**
     * Number of picks confirmed on the grid in case 103. Confirmed cells get a frame while
     * pickCount exceeds their side index, and the blinking cursor shows only while it is below 2.
     */
   private static int pickCount = 0;
   /**
     * The two selected entries: entry numbers in a single match, positions in choices during a cup
     * or league.
     */
   /**
     * Two selected positions, one per side; when gameKind is non-zero they are looked up through
     * choices instead of being used directly.
     */
   /**
    * Only element 0 is used here: the player's position, compared with bracket slots in playCupRound
    * and drawBracket; loadState sets it equal to userPosition.
    */
   /**
     * Chosen entry for each of the two sides. When gameKind is 0 it is shown as is; otherwise it
     * is looked up through choices.
     */
   private static int[] picks = new int[2];
   /**
     * Entry marked for swapping on screen 105, or -1 when none is marked.
     */
   /**
     * Entry highlighted in red on the player list while screen 105 is shown; -1 matches no row.
     */
   static int pendingSwap = -1;
   public static boolean lineupChanged = false;
   private static int listedPairs = 0;
   /**
     * Reused by scene mode 3 as the y of its scrolling text; it is set to 180 when the formation
     * starts and falls by one per call until the text has climbed far enough.
     */
   /**
     * In case 106 this is the y offset of the scrolling stats list. It drops one pixel per frame,
     * and case 125 pins it to 65.
     */
   private static int scrollY = 0;
   private static int pairRowY = 0;
   private static boolean knockoutStage = false;
   /**
     * Up to ten typed letters; '\0' marks an unused position, and the finished name stops at the
     * first '\0'.
     */
   private static char[] nameChars = new char[10];
   // First letter on each phone key; the last entry closes the range of the final key.
   private static final char[] letterTable = new char[]{'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W', '['};
   private static int cursorStep = 0;
   /**
     * -1 while idle; reset to 0 on each letter key and then counted up once per frame, so the
     * cursor moves on by itself after a pause.
     */
   private static int letterIdleFrames = -1;
   /**
     * Index of the pressed letter key, 0 to 7, into letterTable.
     */
   private static int letterKey = 0;
   /** Player's name, saved with the high scores */
   private static String playerName;
   /**
     * In name entry, 0 while editing and 1 once the name is locked; it is also passed to drawText
     * as the style of the typed letters.
     */
   private static int nameLocked;
   private static int sheetStep = 0;
   private static int pickedPlayer = 0;
   private static int bestPlayer = 0;
   /**
     * Holds the current x position of the ticker text; drawTicker lowers it by 3 every call.
     */
   private static int tickerX = 0;
   /**
     * Holds the value drawText returned for the ticker; drawTicker adds it to tickerX to decide
     * when to wrap.
     */
   private static int tickerWidth = 0;
   /**
     * drawHeader builds this string and drawTicker scrolls it.
     */
   private static String titleText;
   /**
     * Read once when the class initialises, so GameMIDlet.midlet must already be set;
     * drawWrappedText appends it to the second section on two screens.
     */
   private static final String appVersion;
   private static boolean firstLoad = true;
   private static boolean savedFramePending = false;
   /**
     * Has three entries and is indexed with blinkCounter / 15 in drawMatchIntro.
     */
   private static int[] tipIndices = new int[3];
   private static int menuTop;
   /**
     * Scene step counters kept between calls. Slots 0 to 10 are per-player steps, and slot 0 is
     * also a setup flag for several modes. In mode 3, slot 10 also indexes choices and slot 11 is
     * the phase; in mode 2, slot 11 is the chosen player. The modes share slot 0, so a nonzero
     * value carries over when the mode changes.
     */
   /**
     * Case 125 resets element 0 each time the page changes.
     */
   private static int[] animState = new int[20];
   /**
     * Set only by main-menu row 0; screen 104 then starts play directly on confirm and returns to
     * the main menu on back.
     */
   private static boolean quickMatch = false;
   private static int extraTimeChoice = 0;
   public static int kitChoice;
   /**
     * Offset into strings[58 + tacticStyle], shown on the second row of case 107.
     */
   private static int tacticStyle = 2;
   /**
     * Slider value for the third row of case 107, drawn with drawSlider and printed times ten.
     */
   private static int homeGoals = 5;
   /**
     * Slider value for the fourth row of case 107, printed times ten in the same way.
     */
   private static int awayGoals = 5;
   public static String[] playerNames;
   public static boolean matchPaused;
   /**
     * Two-way flag set to 0 or 1 before entering cases 53 and 124. Case 53 ends the match on 0 and exits the game
     * on 1, and case 124 shows header strings[70 + animFrame].
     */
   private static int animFrame;
   public static int homeFormation;
   public static int awayFormation;
   /**
     * The arguments are Font.FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
     */
   private static final Font smallFont;
   /** Set when the canvas is shown again */
   /**
     * While true, the current screen draws its fixed panel once and then clears the flag. Screens
     * that page or change state set it again to force a full repaint.
     */
   private static boolean needsRedraw;
   /**
	 * Together with defaultAnchorY, used as the home team's anchor when gameMode is 2.
	 */
   private static int defaultAnchorX;
   private static int defaultAnchorY;
   /**
	 * Counts kickoffs in gameMode 0; the first one always sets Board.showLineUps.
	 */
   private static int kickoffCount;
   /**
	 * 1 and 2 are 45-minute periods and 3 and 4 are 15-minute periods, as beginHalf and
	 * isMatchOver use them; 99 follows a phase 4 that did not finish the match.
	 */
   public static int period;
   /**
	 * Real milliseconds elapsed in the current period; reset to 0 by beginHalf.
	 */
   public static long periodElapsedMs;
   /**
	 * Timestamp of the last clock sample; updateTiming advances periodElapsedMs by the gap since this value.
	 */
   private static long lastClockMillis;
   public static int minutes;
   public static int seconds;
   public static int lastDrawnSeconds;
   /**
	 * Minutes in the current period, compared against the clock minutes before any display offset
	 * is added.
	 */
   public static int periodLength;
   /**
     * While set, drawTimer blinks the mm:ss readout.
     */
   private static boolean clockStopped;
   private static int maxCameraX;
   private static int maxCameraY;
   /**
     * View origin passed to every updateVisibility and draw call in this class.
     */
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
   public static boolean panFinished;
   private static int gridCols;
   private static int gridRows;
   private static int tileWidth;
   private static int tileHeight;
   /**
	 * Two bytes per map cell, stored row by row gridCols cells wide: a base tile byte, then an
	 * overlay byte.
	 */
   private static byte[] tileMap;
   private static int bufferWidth;
   private static int bufferHeight;
   private static Image bufferImage;
   private static Graphics bufferGraphics;
   /**
	 * Scratch 16×16 image; each tile is composed here, with any flip applied, before being copied
	 * into the buffer.
	 */
   private static Image tileImage;
   private static Graphics tileGraphics;
   private static DirectGraphics tileDirectGraphics;
   private static Image tileSheet;
   private static Image overlaySheet;
   /**
	 * Tiles per row in tileSheet and overlaySheet, used to turn a tile index into a sheet
	 * position.
	 */
   private static int sheetColsA;
   private static int sheetColsB;
   /**
	 * When true, the next drawTiles redraws the whole visible tile range instead of only the new
	 * rows and columns.
	 */
   private static boolean redrawAllTiles;
   /**
	 * cachedFirstCol..cachedLastCol and cachedFirstRow..cachedLastRow are the inclusive tile columns and rows currently drawn in the buffer.
	 */
   private static int cachedFirstCol;
   private static int cachedFirstRow;
   private static int cachedLastCol;
   private static int cachedLastRow;
   /**
     * Counts calls between ball animation steps in updateAndDraw; it keeps counting while the ball
     * is too slow to animate.
     */
   private static int frameSkip;
   /**
     * Values below 10 make updateSidebar slide and animate the sidebar sprite, which sets it back
     * to 10 once the sprite's animation is done.
     */
   public static int panelSlide;
   /**
     * Cleared at the start of each state overlay and set again by the default case (and by state 9
     * on its first tick); it decides whether the hint marker, the timerImage image, the energy bar
     * and the sidebar are drawn.
     */
   private static boolean hudVisible;
   /**
     * Width and height of the kick-off banner window; sliderOffset is the horizontal offset into
     * vsBannerImage at which the visible part starts.
     */
   public static int sliderWidth;
   public static int sliderHeight;
   public static int sliderOffset;
   /**
     * Kick-off banner path: it enters at sliderStartX, moves sliderStep pixels per tick and pauses at
     * sliderCenter.
     */
   public static int sliderCenter;
   public static int sliderTop;
   public static int sliderStep;
   public static int sliderStartX;
   private static int sliderX;
   /**
     * Filled width of the energy bar, from 0 to 45 pixels.
     */
   private static int energyBar;
   /**
     * Sidebar x position; it starts off the right edge at 208 and moves left 16 pixels per call.
     */
   private static int panelX;
   public static long blinkDeadline;
   public static boolean flashing;
   public static long flashDeadline;
   public static boolean fullEnergyFlash;
   static final byte[][] fontCharWidths;
   /**
     * Per font set: the glyph cell height, which is also the strip offset from one glyph to the
     * next.
     */
   static final byte[] fontCharHeights;
   /**
     * Per font set: the extra pixels added after each mapped glyph.
     */
   static final byte[] fontCharGaps;
   /**
     * Per font set: the advance used for characters with no glyph, such as spaces.
     */
   static final byte[] fontSpaceWidths;
   /**
     * Circular store of recorded frames; a record can run past index 2579 and continue from index
     * 0.
     */
   // recorded draw commands, kept as a ring buffer
   private static short[] ringBuffer;
   /**
     * Start of the oldest committed chunk in ringBuffer; commitCommands moves it forward to free
     * room.
     */
   public static int ringStart;
   /**
     * Position where the next chunk is written.
     */
   public static int ringEnd;
   /**
     * Replay cursor that drawRecordedFrame advances until it reaches ringEnd.
     */
   public static int replayIndex;
   /**
     * Set after the first commit, so that ringStart equal to ringEnd counts as a full buffer rather
     * than an empty one.
     */
   public static boolean ringUsed;
   /**
     * Holds one record copied out of ringBuffer: 3 header shorts plus 4 shorts per sprite, so 131
     * shorts fit 3 + 4 * 32, that is 32 sprites.
     */
   /**
     * Chunk being built or replayed: slot 0 holds the length, slots 1 and 2 the origin, then 4
     * shorts per sprite, so 3 + 32 * 4 = 131 leaves room for at most 32 sprites.
     */
   private static short[] chunk;
   /**
     * Length in shorts of the record now in chunk, taken from the record's first short.
     */
   /**
     * While recording, the next free slot in chunk; during replay, the length of the chunk just
     * read.
     */
   private static int bufferLength;
   /**
     * Clock value of the last press of each key, indexed by the key's bit position.
     */
   private static long[] keyTimes;
   /**
     * Clock ticks between the last two presses of each key; isKeyTapped reads it.
     */
   private static long[] keyIntervals;
   /**
     * Bitmask of keys currently held, set in keyPressed and cleared in keyReleased.
     */
   private static int keysHeld;
   private static int keysPressedNow;
   private static int keysReleasedNow;
   private static int keysPrevious;
   /**
     * gameMode 2 and 5 change which players get sorted into the draw list, and they skip the
     * Board.state overlays in drawMatchHud.
     */
   public static int gameMode;
   /**
     * While shotBarVisible, values from 114 to 159 set where the goal marker sits (see updateAndDraw).
     */
   public static int sliderPosition;
   public static boolean sliderForward;
   public static boolean shotBarVisible;
   private static Random random;
   public static int maxDayCount;
   public static int formationCount;
   public static byte[] formationData;
   public static int statCount;
   public static int statShots;
   /**
     * statShots through statPossession are passed as the second argument of drawTeamStats in the state
     * overlays.
     */
   public static int statShotsOnTarget;
   public static int statCorners;
   public static int statFouls;
   public static int statOffsides;
   public static int statFreeKicks;
   /**
     * These four fields are column indices into matchStats. Row 6 of the stats list
     * shows 100 * matchStats[s][statPassesCompleted] / matchStats[s][statPasses]. Row 7 does the
     * same with statPossession and statPossessionTotal. With the defaults, row 6 divides column 6 by column 7.
     */
   public static int statPassesCompleted;
   /**
     * statPassesCompleted, statPasses, statPossession and statPossessionTotal are used as column indices into matchStats by
     * drawTeamStats.
     */
   public static int statPasses;
   public static int statPossession;
   public static int statPossessionTotal;
   /**
     * One row of counters per team; drawTeamStats reads these columns by metric index.
     */
   /**
	 * Two rows of statCount entries; startMatch zeroes both.
	 */
   /**
     * One row of counters per side, bumped by incrementHits; the row length comes from statCount.
     */
   /**
     * Per-side counters, first index 0 or 1, shown as raw numbers or percentages in case 106.
     */
   public static short[][] matchStats;
   /**
     * Holds one row of five bytes per goal, capped at 100. Field 0 is compared with field 2 to
     * detect an "OG" entry. Field 2 picks the name table and field 1 the name index. Fields 3 and
     * 4 are printed as a time pair.
     */
   /**
     * One 5-byte record per goal, at most 100: scoring side, scorer index, scorer's team,
     * minute and second.
     */
   /**
     * Up to 100 five-byte event rows, listed after the eight stat rows in case 106. Bytes 0 and 2
     * choose the name table and the "OG " prefix. Byte 1 indexes that table. A byte 3 of -1 gives
     * " PEN"; otherwise bytes 3 and 4 print as "a:bb".
     */
   private static byte[][] goalLog;
   static byte[] databaseBytes;
   /**
    * Indexed by team id rather than position; 49 entries cover every id the pool can hold.
    */
   private static String[] teamCodes;
   /**
     * The two team labels, home at index 0 and away at index 1, used in headers, the scoreboard
     * and stats.
     */
   static String[] labels;
   public static String[][] entryNames;
   public static String[] slotTitles;
   /**
     * Seven bytes per entry, entry i starting at i*7; bytes 0 to 3 feed the bars on screen 105 and
     * byte 5 is passed to the sprite draw.
     */
   /**
     * Two slots of 11 entries of 7 bytes each (2 * 77 = 154); bytes 0-3 hold inverted 2-bit
     * ratings, byte 4 a randomRange(0, 4) value and byte 5 a sprite index once loadSlot has
     * finished.
     */
   public static byte[] slotData;
   /**
     * Per slot, two 2-bit fields taken from the flags byte after the slot's kit offset.
     */
   public static byte[][] playerStates;
   private static byte[] kitColours;
   // Sound playback
   public static boolean soundEnabled;
   public static Player player;
   public static byte[][] songs;
   private static int currentSong;
   private static long lastPlayTime;
   public static int difficultyLevel;
   public static int sideIndex;
   /**
     * Match lengths in minutes; screen 102 converts the chosen one to milliseconds, for example 10
     * * 60 * 1000 = 600000.
     */
   // Match length choices, in minutes.
   /**
     * Values shown for timeIndex 0..4; timeIndex wraps over exactly these five entries.
     */
   private static final byte[] timeLimits;
   // real milliseconds for a full 90 minute match
   /**
    * Five minutes in milliseconds, the same value loadState derives for the default timeIndex 1
    * (timeLimits[1] = 5, 5 * 60 * 1000).
    */
   private static int matchDurationMs;
   /**
	 * When false, the match ends after phase 2 even on a draw; penaltiesEnabled does the same
	 * after phase 4.
	 */
   private static boolean extraTimeEnabled;
   private static boolean penaltiesEnabled;
   public static final byte[] sceneBuffer;
   /**
     * Rows indexed by entry number; column 0 holds the key that resolvePair compares, and columns
     * 5-6 hold a 16-bit running total, written back high byte first.
     */
   /**
    * Per-position standings: byte 1 points, bytes 2 to 4 wins, draws and losses, and a short read
    * at offset 5 that breaks ties on points.
    */
   /**
	 * One row per participant, so size may not exceed 32. Column 1 holds points; columns 2 to 4
	 * are bumped per result, and columns 5 and 6 are read as a short for tie-breaks.
	 */
   private static byte[][] standings;
   /**
     * Knockout slots holding choices positions; round r (3 to 6) occupies powersOfTwo[7 - r] bytes
     * starting at bracketOffsets[r - 3].
     */
   /**
    * Knockout slots holding positions, in blocks given by bracketOffsets: 0-15, 16-23, 24-27,
    * 28-29 and 30 for the single winner; -1 marks an empty slot after reset.
    */
   private static byte[] bracket;
   /**
     * Running start offsets: 16, 8, 4 and 2 slots for rounds 3 to 6 place them at 0, 16, 24 and
     * 28.
     */
   private static final byte[] bracketOffsets;
   /**
     * Indexed with 7 - round during the knockouts, giving 16, 8, 4 and 2 slots for rounds 3 to 6.
     */
   static final short[] powersOfTwo;
   /**
     * Maps a tournament position to an entry number; loadSlot receives choices[position] whenever
     * gameKind is not 0.
     */
   /**
     * Indexed by animState[10] in scene mode 3; each entry read is passed to loadSlot for one
     * team.
     */
   /**
	 * choices[i] is the id shown for slot i; initIdentity makes it the identity mapping.
	 */
   /**
     * Lookup table used for the sides' entries when gameKind is not 0: the entry shown is
     * choices[picks[i]].
     */
   private static byte[] choices;
   /**
    * Candidate team ids for chooseTeams; only the prefix filled for the current competitionIndex is
    * meaningful.
    */
   private static byte[] pool;
   /**
     * Tournament progress. In a cup, rounds 0 to 2 are group games, 3 to 6 are knockouts and 7 is
     * reached after the last knockout. In a league it counts up to size - 1.
     */
   /**
    * 0 to 2 are the group rounds, 3 to 6 the knockout levels.
    */
   /** Round currently being played */
   private static int round;
   /**
     * The player's own position in choices, found on screen 103 by matching the chosen entry
     * number.
     */
   /**
    * Position of the player's team in choices.
    */
   private static int userPosition;
   /**
     * Opponent position worked out on screen 111 and copied into picks[1].
     */
   private static int nextOpponent;
   /**
     * Four bytes per pair: two positions looked up through choices and two numbers shown as "a -
     * b"; -1 in the first byte ends the list.
     */
   /**
     * Four bytes per resolved pair: first index, second index, then the two scores in that order.
     */
   /**
    * Room for 16 matches of four bytes each; fillPairTable sets only the first two of each (the
    * two positions) and leaves the rest at -1.
    */
   /** Pairs of the current round, four bytes per pair; -1 marks unused entries */
   private static byte[] pairLog;
   private static int pairCount;
   /**
     * Outcome of the last tournament match as set on screen 106: 3 for a higher score, 2 for
     * equal, 1 for lower.
     */
   private static byte baseResult;
   /**
    * Set true once the player's team is out: not in its group's top two, or beaten in a knockout
    * round.
    */
   private static boolean finished;
   /**
     * Number of tournament positions, 32 - competitionIndex % 2 * 16: 32 for an even slot, 16 for an odd
     * one.
     */
   private static int size;
   /**
     * The player's group of four positions, userPosition >> 2; screen 111 uses it to find the third group
     * opponent.
     */
   private static int groupIndex;
   /**
     * 0 for a single match, 1 for the cup flow and 2 for the league flow, chosen by main-menu rows
     * 1, 2 and 3.
     */
   private static int gameKind;
   /**
     * Slot picked on screen 123. It is appended to the save names, its parity sets size, and
     * competitionIndex / 2 * 16 shifts the range passed to chooseTeams.
     */
   /**
     * Its parity picks where scene mode 3 stops reading choices: index 31 when even, 15 when odd.
     */
   private static int competitionIndex;
   static RecordStore recordStore;
   private static byte[] recordBuffer;
   /** grid[i][j] is the round in which i meets j */
   private static byte[][] grid;
   private static byte[] ranks;
   private static int leaguePosition;
   /**
     * Number of filled rows in highScores. When it is 0, case 125 shows a message instead of
     * pages, and paging wraps modulo this count.
     */
   private static int pageCount;
   public static int matchesPlayed;
   /**
	 * Layout: bytes 0 to 143 mirror teamRecords, byte 144 is pageCount, bytes 145 to 264 are ten
	 * 12-byte high-score slots, and byte 265 is matchesPlayed.
	 */
   private static byte[] saveBuffer;
   /**
     * Four bytes per entry number; screen 106 increments offset +0 on a higher score, +1 on equal
     * scores and +2 otherwise, before syncSaveFile persists it.
     */
   /**
     * Case 103 reads three bytes per grid cell, starting at 4 * menuIndex. The 64 cells use bytes
     * 0 to 255.
     */
   private static byte[] teamRecords;
   /**
     * Ten records of 12 bytes each. Byte 0 offsets strings[43 + ...], byte 1 is the slot passed to
     * loadSlot and drawFlag, and bytes 2 to 11 hold name characters up to the first zero.
     */
   private static byte[][] highScores;
   /** Cheat feature: counts consecutive correct key presses for cheat-code detection */
   private static int cheatStep;
   /** Cheat feature: true once the cheat code has been entered */
   private static boolean cheatEnabled;
   private static boolean debugMenuOpen;
   /** True while the canvas is hidden. */
   public static boolean hidden;
   /**
    * Forces a collection first, then makes this canvas current; the Display it keeps is what paint
    * uses to queue run.
    */
   final void show() {
      System.gc();
      this.display = Display.getDisplay(GameMIDlet.instance);
      this.display.setCurrent(this);
   }

   static final void exitGame() {
      GameMIDlet.instance.destroyApp(true);
   }

   // Maps pitch coordinates (x, y, height z) to screen coordinates in projectedX / projectedY.
   public static final void projectPoint(int x, int y, int z) {
      // The terms form a fixed-point linear map scaled by 1/65536 and offset by (1159, 392). For
      // example, x = 2560, y = 0, z = 0 gives projectedX = 1159 + (3250 >> 8) = 1171 and projectedY =
      // 392 + (-1080 >> 8) = 387, because >> rounds toward negative infinity. A height z raises
      // the point by about z/256.
      projectedX = 1159 + ((y * 310 >> 8) + (x * 325 >> 8) >> 8);
      projectedY = 392 + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8);
   }

   // Maps screen coordinates back to ground-level pitch coordinates in projectedX / projectedY.
   public static final void unprojectPoint(int x, int y) {
      // 66955 is the determinant of that map (325·103 + 310·108), so these lines invert it.
      // Because they shift by only << 8, results come out at 1/256 of projectPoint's inputs. From
      // (1171, 387), projectedX = 2786·256 / 66955 = 10, which is 2560/256, and projectedY = 329·256 /
      // -66955 = -1 rather than 0, because of the forward shifts' rounding and division truncating
      // toward zero.
      projectedX = ((y - 392) * 310 - (x - 1159) * 103 << 8) / -66955;
      projectedY = ((x - 1159) * -108 - (y - 392) * 325 << 8) / -66955;
   }

   /**
    * Queued by paint through callSerially, so each frame is paint followed by run: run asks for
    * the next repaint and then sleeps until 50 ms after it began, which caps the rate at about 20
    * frames a second.
    */
   public final void run() {
      // Returning here requests no repaint, so the paint and run cycle shown here stops.
      if(hidden) {
         return;
      } else {
         if(firstRun) {
            try {
               frameTime = System.currentTimeMillis() + 50L;
               this.repaint();

               while(System.currentTimeMillis() < frameTime) {
                  Thread.sleep(1L);
               }

               // Counts paced frames; screen 4 compares it with Board.messageUntil.
               ++clock;
            } catch (Exception e) {
               e.printStackTrace();
            }

         } else {
            // Reached once requestExit has cleared firstRun.
            exitGame();
         }
      }
   }

   /**
    * Stops any song while ignoring failures, so the flag is always cleared and the next run call
    * ends the application.
    */
   private static void requestExit() {
      try {
         stopSong();
      } catch (Exception ignored) {
      }

      firstRun = false;
   }

   /**
    * Also zeroes blinkCounter; when this is called inside paint, the increment at the end of paint
    * still follows, so the new screen's first frame sees 1 rather than 0.
    */
   public static final void setScreen(int screenId) {
      gameState = screenId;
      blinkCounter = 0;
      // Screen 6 fills tipIndices: with matchesPlayed at 0 they become 6, 7 and 8; otherwise all three
      // share one value from randomRange(0, 10).
      if(screenId == 6) {
         int value;
         int i;
         if(matchesPlayed == 0) {
            for(i = 0; i < 3; ++i) {
               tipIndices[i] = i + 6;
            }
         } else {
            value = randomRange(0, 10);

            for(i = 0; i < 3; ++i) {
               tipIndices[i] = value;
            }
         }
      }

   }

   protected final void paint(Graphics g) {
      graphics = g;
      directGraphics = DirectUtils.getDirectGraphics(g);
      updateKeyEdges();
      switch(gameState) {
      case 1:
         // The first frame of screen 1 only loads the logo. Each later frame runs one loading task
         // and redraws the logo with a progress bar given blinkCounter and 43.
         if(blinkCounter == 0) {
            try {
               logoImage = Image.createImage("/logo.png");
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            loadStep();
         }

         g.setColor(0);
         g.fillRect(0, 0, 208, 208);
         // Anchor 17 is Graphics.HCENTER | TOP, so the logo is centred on x 104.
         g.drawImage(logoImage, 104, 80, 17);
         drawProgressBar(64, 150, 80, blinkCounter, 43);
         break;
      case 2:
         drawScreen();
         break;
      case 3:
         // Screen 3 lasts a single frame: it sets up a new match and moves straight on to screen 4.
         startMatch();
         setScreen(4);
         break;
      case 4:
         // While the debug menu is open it takes the whole frame, and play is neither updated nor
         // drawn.
         if(cheatEnabled) {
            handleDebugMenu();
            if(debugMenuOpen) {
               break;
            }
         }

         // Key 8192 is ignored in Board states 101 to 103 and in state 1 while subState is 0. With
         // gameMode at 5, leaving goes back through screen 3 while mainMenuChoice is below 2.
         if(isKeyPressed(8192) && Board.state != 101 && Board.state != 102 && Board.state != 103 && (Board.state != 1 || Board.subState != 0)) {
            if(gameMode == 5) {
               Board.showingMessage = false;
               if(mainMenuChoice < 2) {
                  gameMode = 0;
                  setScreen(3);
               } else {
                  endMatch();
                  pendingScreen = 120;
               }
            } else {
               setScreen(2);
               setMenuScreen(3);
               matchPaused = true;
            }
         }

         // With gameMode at 5, Board.tutorialStep runs on every frame where Board.state is 0, before the
         // message check below.
         if(gameMode == 5 && Board.state == 0) {
            Board.tutorialStep();
         }

         // While a message shows, the world is drawn but not updated. It can be dismissed with key
         // 256 only after clock has passed Board.messageUntil.
         if(Board.showingMessage) {
            if(clock > Board.messageUntil && isKeyPressed(256)) {
               Board.showingMessage = false;
            }

            drawTiles(cameraX, cameraY);
            updateAndDraw();
            drawTutorialMessage();
         } else {
            updateTiming();
            updateWorld();
            adjustCamera(false);
            drawTiles(cameraX, cameraY);
            // paused is true only for the length of this updateAndDraw call; the call in the
            // message branch always sees it false.
            paused = true;
            updateAndDraw();
            paused = false;
            drawMatchHud();
            // The two actors are drawn over the scene only in these states, and receiverCursor is also
            // skipped in states 14 to 16.
            if(Board.state == 0 || Board.state == 1 || Board.state == 2 || Board.subState > 3 || Board.stateTimer >= 10010) {
               Actor.userCursor.draw(g, cameraX, cameraY, Player2.cursorPlayer);
               if(Board.state != 14 && Board.state != 15 && Board.state != 16) {
                  Actor.receiverCursor.draw(g, cameraX, cameraY, Board.markedReceiver);
               }
            }

            drawAimBar();
         }
         break;
      case 5:
         leaveMatchStep();
         drawLoadingScreen();
         break;
      case 6:
         setupStep();
         drawMatchIntro();
         break;
      case 7:
         graphicsStep();
         drawLoadingScreen();
         break;
      case 8:
         g.drawImage(imageTitle, 0, 0, 0);
         // At 50 ms frames, the prompt is visible for 5 frames out of every 10.
         if((blinkCounter)%10 < 5) {
            drawText(g, strings[197], 104, 183, 1, 1, 0);
         }

         // Key 256 leaves the title for screen 2 with pendingScreen and drops imageTitle so its
         // memory can be reclaimed.
         if(isKeyPressed(256)) {
            setScreen(2);
            setMenuScreen(pendingScreen);
            imageTitle = null;
         }
         break;
      case 9:
         // Screen 9 is entered from a paint, whose closing increment makes its first frame 1.
         if(blinkCounter == 1) {
            logoImage = null;
         }

         // Screen 9 draws a two-row choice: rows sit 13 pixels apart from y 125, the row matching
         // menuIndex is highlighted, and lines separate the rows.
         g.setClip(0, 0, 208, 208);
         g.setColor(0);
         g.fillRect(0, 0, 208, 208);
         g.setClip(0, 0, 208, 208);
         g.setColor(8355711);
         g.fillRect(10, 84, 188, 67);
         drawOutline(8, 82, 192, 70);
         drawWrappedText(strings[145], 104, 94, 15, 1, 1);

         int row;
         for(row = 0; row < 2; ++row) {
            if(row == menuIndex) {
               g.setClip(0, 0, 208, 208);
               g.setColor(15634176);
               g.fillRect(10, 125 + 13 * row, 188, 12);
            }

            g.setClip(0, 0, 208, 208);
            g.setColor(0);
            g.fillRect(48, 125 + 13 * row + 1, 112, 10);
            drawText(g, strings[135 + row], 104, 125 + 13 * row + 3, 1, 1, 0);
         }

         g.setClip(0, 0, 208, 208);
         g.setColor(0);

         for(row = 0; row < 3; ++row) {
            g.drawLine(10, 125 + 13 * row - 1, 198, 125 + 13 * row - 1);
         }

         drawText(g, strings[14], 203, 200, 1, 2, 0);
         // 1 - menuIndex flips the selection between 0 and 1 on key 17.
         if(isKeyPressed(17)) {
            menuIndex = 1 - menuIndex;
         }

         // Confirming turns sound on only when the first row (menuIndex 0) is chosen, then shows
         // the title screen and starts song 7.
         if(isKeyPressed(8448)) {
            soundEnabled = menuIndex == 0;
            setScreen(8);
            playSong(7);
            titleSongPending = false;
         }
      }

      // Runs after the switch, so any setScreen call above leaves the new screen at 1 on its next
      // frame.
      ++blinkCounter;
      this.display.callSerially(this);
   }

   /**
    * Runs one loading task per frame of screen 1 (frames 1 to 5) so the progress bar redraws
    * between them; frame 5 hands over to screen 7. An exception is printed and only that frame's
    * task is abandoned.
    */
   private static void loadStep() {
      try {
         switch(blinkCounter) {
         case 1:
            loadSongs();
            pixelBuffer = new short[43264];
            break;
         case 2:
            loadForm();
            break;
         case 3:
            loadResources();
            break;
         case 4:
            syncSaveFile(false);
            resetCup();
            break;
         // fontPixels needs both arrays before graphicsStep frame 11 fills them, and the archive
         // has to be read before loadSprite(6) can slice it.
         case 5:
            fontPixels[0] = new short[5040];
            fontPixels[1] = new short[5040];
            loadGfxData();
            fontImages[1] = loadSprite(6);
            // fontImages[2] refers to the same Image as fontImages[1].
            fontImages[2] = fontImages[1];
            setScreen(7);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Listed odd frames return at once, and the other frames before 23 each sleep 200 ms. Frames 2
    * to 22 therefore hold the match-exit loading screen for about 2.2 s of sleep before frame 23 switches to screen 2
    * and pendingScreen.
    */
   private static void leaveMatchStep() {
      try {
         switch(blinkCounter) {
         case 1:
         case 3:
         case 5:
         case 7:
         case 9:
         case 11:
         case 13:
         case 15:
         case 17:
         case 19:
         case 21:
            break;
         case 23:
            setScreen(2);
            setMenuScreen(pendingScreen);
            break;
         default:
            Thread.sleep(200L);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Uses the same pacing as leaveMatchStep over 43 frames: frame 1 builds the side flags (buildSideFlags) and stops
    * music, and listed odd frames return at once. Every other frame sleeps 200 ms, including
    * frames 9 and 21, which aren't listed.
    */
   private static void setupStep() {
      try {
         switch(blinkCounter) {
         case 1:
            buildSideFlags();
            stopSong();
            break;
         case 3:
         case 5:
         case 7:
         case 11:
         case 13:
         case 15:
         case 17:
         case 19:
         case 23:
         case 25:
         case 27:
         case 29:
         case 31:
         case 33:
         case 35:
         case 37:
         case 39:
         case 41:
            break;
         // Frame 43 commits each side's selection through homeFormation and awayFormation and moves on to
         // screen 3. When matchesPlayed is 0 and mainMenuChoice is below 2, it also sets gameMode to 5,
         // which screen 4 checks.
         case 43:
            homeFormation = Board.homeTeam.formation;
            awayFormation = Board.awayTeam.formation;
            Board.homeTeam.setFormation(homeFormation);
            Board.awayTeam.setFormation(awayFormation);
            setScreen(3);
            if(matchesPlayed == 0 && mainMenuChoice < 2) {
               gameMode = 5;
            }
            break;
         default:
            Thread.sleep(200L);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Screen 7 spreads asset loading over odd frames up to 41 and sleeps 200 ms on unlisted frames.
    * Frame 43 moves to screen 9 and clears firstLoad. A failed step prints its exception and the
    * sequence carries on.
    */
   private static void graphicsStep() {
      try {
         switch(blinkCounter) {
         case 1:
         case 39:
            break;
         case 3:
            createBuffer();
            break;
         case 5:
            tileSheet = loadSprite(0);
            // Width >> 4 counts the 16-pixel columns in a sheet; a 128-pixel-wide sheet gives 8.
            sheetColsA = tileSheet.getWidth()>>4;
            overlaySheet = loadSprite(1);
            sheetColsB = overlaySheet.getWidth()>>4;
            break;
         case 7:
            // One scratch array serves both decodes, since each call draws its pixels into its own
            // Image before the next call overwrites the array.
            short[] pixels = new short[43264];
            imageTitle = loadRleImage(strings[208], 0, pixels, true);
            backgroundImage = loadRleImage(strings[208], 1, pixels, true);
            break;
         case 9:
            loadDatabase();
            break;
         case 11:
            // Palette variants 0 and 1 of the same file stay as raw pixels in fontPixels; with
            // createImage false these calls return null.
            loadRleImage(strings[206], 0, fontPixels[0], false);
            loadRleImage(strings[206], 1, fontPixels[1], false);
            break;
         case 13:
            backgroundImage2 = loadSprite(7);
            break;
         case 15:
            flagImages = loadSprite(4);
            break;
         case 17:
            barImage = loadSprite(5);
            break;
         case 19:
            vsBannerImage = loadSprite(3);
            selectedImage = loadSprite(10);
            portraitImage = loadSprite(11);
            break;
         case 23:
            panelImage = loadSprite(8);
            break;
         case 31:
            refereeImage = loadSprite(2);
            break;
         case 33:
            numberImages = loadSprite(9);
            break;
         case 37:
            timerBackground = loadSprite(12);
            break;
         case 41:
            // Builds a 61×10 image cleared to black, whose Graphics is kept in timeGraphics. A
            // 64×7 image with hudGraphics is set up before drawTimer runs.
            timerImage = Image.createImage(61, 10);
            timeGraphics = timerImage.getGraphics();
            timeGraphics.setClip(0, 0, 61, 10);
            timeGraphics.setColor(0);
            timeGraphics.fillRect(0, 0, 61, 10);
            hudImage = Image.createImage(64, 7);
            hudGraphics = hudImage.getGraphics();
            drawTimer();
            break;
         case 43:
            setScreen(9);
            firstLoad = false;
            break;
         default:
            Thread.sleep(200L);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Reads the graphics archive and its table of sprite offsets.
   private static void loadGfxData() {
      try {
         DataInputStream stream;
         // A failed or short read is ignored, and the offset table is then built from whatever
         // gfxData holds.
         readBytes(stream = new DataInputStream(dataPath.getClass().getResourceAsStream("/gfx.bin")), gfxData, 0, gfxData.length);
         stream.close();
      } catch (Exception ignored) {
      }

      // The header is a little-endian count followed by that many little-endian ints; a count of
      // 14 fills spriteOffsets from bytes 4 to 59.
      int len;
      spriteOffsets = new int[len = readIntLittleEndian(gfxData, 0)];

      for(int i = 0; i < len; ++i) {
         spriteOffsets[i] = readIntLittleEndian(gfxData, 4 * i + 4);
      }

   }

   /**
    * Sprite index spans spriteOffsets[index] to spriteOffsets[index + 1], measured from the data area that
    * starts after the 4·count + 4 header bytes. With 14 entries, sprite 3 starts at gfxData[60 +
    * spriteOffsets[3]]. So count entries describe count - 1 sprites, and index 12, the highest
    * requested here, needs at least 14. On failure it prints the error and returns null.
    */
   private static Image loadSprite(int index) {
      Image image = null;

      try {
         int length;
         byte[] bytes = new byte[length = spriteOffsets[index + 1] - spriteOffsets[index]];
         System.arraycopy(gfxData, 4 * (spriteOffsets.length) + 4 + spriteOffsets[index], bytes, 0, length);
         image = Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return image;
   }

   // Decodes a run-length encoded image with palettes; index picks the palette.
   // The pixels only become an Image when createImage is set.
   public static final Image loadRleImage(String name, int palette, short[] pixels, boolean createImage) throws Exception {
      DataInputStream stream;
      (stream = new DataInputStream(name.getClass().getResourceAsStream(name))).skipBytes(4);
      // Width and height are big-endian unsigned 16-bit values, as DataInputStream reads them.
      int width = stream.readUnsignedShort();
      int height = stream.readUnsignedShort();
      stream.skipBytes(1);
      int indexBits = stream.readUnsignedByte();
      // Keeps the low indexBits bits of each run byte; indexBits 5 gives 255 >> 3 = 31.
      int mask = 255 >> 8 - indexBits;
      stream.readInt();
      int paletteCount = stream.readUnsignedByte();
      int paletteSize = stream.readUnsignedByte();
      short[][] table = new short[paletteCount][];

      for(int row = 0; row < paletteCount; ++row) {
         table[row] = new short[paletteSize];
         for(int col = 0; col < paletteSize; ++col) {
            short color;
            // Colours are 16-bit ARGB 4444, and any colour whose alpha nibble is 0 is stored as 0,
            // so all fully transparent entries become one value.
            if(((color = (short)stream.readUnsignedShort()) & '\uf000') == 0) {
               color = 0;
            }
            table[row][col] = color;
         }
      }

      int pos = 0;
      int total = width*height;

      while(pos < total) {
         int value;
         // Each byte is one run, with the high bits holding length − 1 and the low bits the
         // palette entry. With indexBits 5, byte 103 gives (103 >> 5) + 1 = 4 pixels of entry 7
         // (103 & 31). pixels must hold at least width·height values.
         int run = ((value = stream.readUnsignedByte()&255)>>indexBits) + 1;
         // palette selects the palette row, so one file yields differently coloured copies of the
         // same picture.
         short color = table[palette][value & mask];
         int end = pos + run;

         while(pos < end) {
            pixels[pos++] = color;
         }
      }
      stream.close();

      if(createImage) {
         Image image;
         // Renders the whole array, with scanline length width and transparency on, in the ARGB
         // 4444 format into a new mutable Image of the decoded size.
         DirectUtils.getDirectGraphics((image = Image.createImage(width, height)).getGraphics()).drawPixels(pixels, true, 0, width, 0, 0, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
         return image;
      }

      return null;
   }

   static {
      // Runs once when the class loads, so GameMIDlet.instance must already be set for the
      // MIDlet-Version lookup below.
      fontPixelSizes = new int[][]{{15, 336}, {15, 336}};
      appVersion = GameMIDlet.instance.getAppProperty("MIDlet-Version");
      playerNames = new String[2];
      matchPaused = false;
      animFrame = 0;
      homeFormation = 0;
      awayFormation = 0;
      // Requests the proportional face, plain style and small size (64, 0, 8).
      smallFont = Font.getFont(64, 0, 8);
      needsRedraw = false;
      defaultAnchorX = -4;
      defaultAnchorY = 8;
      panFinished = false;
      // A 16×16 scratch image with its Graphics and DirectGraphics.
      tileImage = Image.createImage(16, 16);
      tileGraphics = tileImage.getGraphics();
      tileDirectGraphics = DirectUtils.getDirectGraphics(tileGraphics);
      frameSkip = 0;
      panelSlide = 10;
      hudVisible = true;
      sliderWidth = 92;
      sliderHeight = 18;
      sliderOffset = 36;
      sliderCenter = 104;
      sliderTop = 80;
      sliderStep = 30;
      sliderStartX = 254;
      sliderX = 0;
      panelX = 208;
      blinkDeadline = 0L;
      flashing = false;
      flashDeadline = 0L;
      fullEnergyFlash = false;
      fontCharWidths = new byte[][]{{(byte)12, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)13, (byte)6, (byte)10, (byte)13, (byte)10, (byte)14, (byte)13, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)15, (byte)14, (byte)11, (byte)11, (byte)8, (byte)8}, {(byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)1, (byte)3, (byte)4, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)3, (byte)4, (byte)4, (byte)1, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)2, (byte)2, (byte)3, (byte)2, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4}};
      fontCharHeights = new byte[]{(byte)12, (byte)5};
      fontCharGaps = new byte[]{(byte)0, (byte)1};
      fontSpaceWidths = new byte[]{(byte)6, (byte)3};
      ringBuffer = new short[2580];
      chunk = new short[131];
      keyTimes = new long[14];
      keyIntervals = new long[14];
      keysHeld = 0;
      keysPressedNow = 0;
      keysReleasedNow = 0;
      keysPrevious = 0;
      sliderPosition = 0;
      sliderForward = true;
      shotBarVisible = false;
      random = new Random();
      maxDayCount = 365;
      formationCount = 0;
      // Order matters: matchStats below takes its second dimension from statCount, so statCount has to be
      // 10 before that line runs.
      statCount = 10;
      statShots = 0;
      statShotsOnTarget = 1;
      statCorners = 2;
      statFouls = 3;
      statOffsides = 4;
      statFreeKicks = 5;
      statPassesCompleted = 6;
      statPasses = 7;
      statPossession = 8;
      statPossessionTotal = 9;
      // Two rows of 10 counters, sized from statCount as set above.
      matchStats = new short[2][statCount];
      goalLog = new byte[100][5];
      teamCodes = new String[49];
      labels = new String[2];
      entryNames = new String[2][11];
      slotTitles = new String[11];
      slotData = new byte[154];
      playerStates = new byte[2][2];
      kitColours = new byte[2];
      soundEnabled = true;
      difficultyLevel = 0;
      sideIndex = 0;
      timeLimits = new byte[]{(byte)3, (byte)5, (byte)7, (byte)10, (byte)20};
      matchDurationMs = 300000;
      extraTimeEnabled = true;
      penaltiesEnabled = true;
      sceneBuffer = new byte[693];
      standings = new byte[32][7];
      bracket = new byte[32];
      bracketOffsets = new byte[]{(byte)0, (byte)16, (byte)24, (byte)28, (byte)30};
      powersOfTwo = new short[]{(short)1, (short)2, (short)4, (short)8, (short)16, (short)32, (short)64, (short)128, (short)256};
      choices = new byte[32];
      pool = new byte[48];
      round = 0;
      userPosition = 0;
      nextOpponent = 0;
      pairLog = new byte[64];
      pairCount = 0;
      baseResult = (byte)0;
      finished = false;
      size = 0;
      groupIndex = 0;
      gameKind = 0;
      competitionIndex = 0;
      recordStore = null;
      leaguePosition = 0;
      pageCount = 0;
      matchesPlayed = 0;
      saveBuffer = new byte[266];
      teamRecords = new byte[266];
      highScores = new byte[10][12];
      hidden = false;
   }


   /*
    * Drives the menus and match flow on a full-screen canvas, after loading one packed resource file.
    * loadResources reads that file's sections in a fixed order: text strings, the map grid, actors
    * and sprite banks. It then links each actor to its sprite bank. updateScreen is a state machine
    * keyed by menuScreen, the current screen id. Each case reads key masks through isKeyPressed,
    * changes the shared static state and picks the next screen with setMenuScreen or setScreen. menuIndex
    * (the cursor), picks and choices (the selected entries), round (tournament progress) and
    * teamRecords (per-entry result tallies) are shared by every screen and persisted through
    * syncSaveFile and syncRecordStore.
    */

    /**
     * Each reader consumes exactly its own section, so the next one starts at the right byte. Any
     * exception is caught here and ends loading, leaving every later field at its previous value.
     */
    private static void loadResources()
    {
        try
        {
            DataInputStream stream = new DataInputStream(dataPath.getClass().getResourceAsStream(dataPath));
            // The leading count gives the number of four-byte entries that follow; they are
            // skipped unread.
            int seg = stream.readUnsignedShort();
            stream.skipBytes(seg * 4);
            // load text strings
            readStrings(stream);
            // Has to run before readSpriteBanks, because that method walks Actor.actors, which
            // Actor.load fills.
            readMapData(stream);
            readActors(stream);
            readSpriteBanks(stream);
            stream.close();
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * A table of len four-byte entries is skipped, then exactly len modified-UTF strings are read,
     * so the count sizes both the table and the array.
     */
    private static void readStrings(DataInputStream stream) throws Exception
    {
        int len = stream.readUnsignedShort();
        stream.skipBytes(len * 4);
        strings = new String[len];
        for (int i = 0; i < len; i++) {
            strings[i] = stream.readUTF();
        }
    }

    /**
     * The four-byte table is kept only long enough to size the byte block that follows the six
     * header shorts.
     */
    private static void readMapData(DataInputStream stream) throws Exception
    {
        int count = stream.readUnsignedShort();
        byte[] lut = new byte[count * 4];
        stream.readFully(lut);
        stream.readUnsignedShort();
        stream.readUnsignedShort();
        gridCols = stream.readUnsignedShort();
        gridRows = stream.readUnsignedShort();
        tileWidth = stream.readUnsignedShort();
        tileHeight = stream.readUnsignedShort();
        // The 12 bytes are the six unsigned shorts just read, so the first table value counts them
        // too; a value of 1012 leaves 1000 bytes to read into tileMap.
        int length = readInt(lut, 0) - 12;
        tileMap = new byte[length];
        stream.readFully(tileMap);
        // Grid size in sixteen-unit steps minus 209; for example gridCols 20 gives 320 - 208 - 1 =
        // 111, and maxCameraY does the same with gridRows.
        maxCameraX = (gridCols << 4) - 208 - 1;
        maxCameraY = (gridRows << 4) - 208 - 1;
    }

    private static void readActors(DataInputStream stream) throws Exception
    {
        int seg = stream.readUnsignedShort();
        stream.skipBytes(seg * 4);
        // The skipped table has seg four-byte entries; the rest of the section is read by
        // Actor.load.
        Actor.load(stream);
    }

    private static void readSpriteBanks(DataInputStream stream) throws Exception
    {
        int count = stream.readUnsignedShort();
        SpriteBank.banks = new SpriteBank[count];
        for (int i = 0; i < count; i++)
        {
            // Two bytes before each bank are skipped, and each bank is given its own index in
            // SpriteBank.index before it loads itself.
            stream.skipBytes(2);
            SpriteBank.banks[i] = new SpriteBank();
            (SpriteBank.banks[i]).index = i;
            SpriteBank.banks[i].load(stream);
        }
        // Runs only after every bank exists. Each actor's bankIndex selects its bank, and an
        // index beyond the bank count throws, which loadResources swallows.
        for (int i = 0; i < Actor.actorCount; i++)
        {
            Actor.actors[i].sprite = SpriteBank.banks[Actor.actors[i].bankIndex];
        }
    }

    /**
     * Copies length bytes one readByte at a time and returns the count read. It returns -1 when
     * the buffer is null, when offset + length passes its end, or when a read fails; in the last
     * case the bytes already copied stay in the buffer.
     */
    static final int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws Exception
    {
        if (buffer == null)
        {
            return -1;
        }
        else if (offset + length > buffer.length)
        {
            return -1;
        }
        else
        {
            int i = 0;
            while (i < length)
            {
                try
                {
                    buffer[offset + i] = stream.readByte();
                    ++i;
                }
                catch (Exception exception)
                {
                    return -1;
                }
            }
            return i;
        }
    }

    /**
     * Called once per update to handle input for the single screen named by menuScreen. Most cases
     * act only on a press of a given key mask and leave by naming the next screen to setMenuScreen,
     * or setScreen with gameMode set when play begins.
     */
    private static void updateScreen()
    {
        switch (menuScreen)
        {
            case 101:
                if (isKeyPressed(8448))
                {
                    // Keeps the chosen main-menu row in mainMenuChoice before menuIndex is reused by
                    // the next screen.
                    mainMenuChoice = menuIndex;
                    quickMatch = false;
                    if (menuIndex == 0)
                    {
                        // Quick match: the shortest time limit, single-match mode, and two
                        // different random entries.
                        quickMatch = true;
                        timeIndex = 0;
                        matchDurationMs = timeLimits[timeIndex] * 60 * 1000;
                        gameKind = 0;
                        // When randomRange(0, 99) returns below 2, the first entry is 48, which the
                        // draw below cannot produce otherwise.
                        if (randomRange(0, 99) < 2)
                        {
                            picks[0] = 48;
                        }
                        else
                        {
                            picks[0] = randomRange(0, 47);
                        }
                        // Redraws until the entries differ, so the same entry never plays itself.
                        do
                        {
                            picks[1] = randomRange(0, 47);
                        }
                        while (picks[0] == picks[1]);

                        loadSlot(0, picks[0], 0);
                        loadSlot(1, picks[1], 0);
                        // Both flags are cleared for a quick match; screen 102 sets them for a
                        // normal single match.
                        penaltiesEnabled = extraTimeEnabled = false;
                        kitChoice = 0;
                        // When both loaded entries report the same kitColours value, slot 1 is
                        // reloaded with variant 1 and kitChoice starts at 1 to match.
                        if (kitColours[0] == kitColours[1])
                        {
                            kitChoice = 1;
                            loadSlot(1, picks[1], 1);
                        }
                        setMenuScreen(104);
                    }
                    else if (menuIndex == 1)
                    {
                        setMenuScreen(102);
                        gameKind = 0;
                    }
                    else if (menuIndex == 2)
                    {
                        setMenuScreen(123);
                        round = 0;
                        gameKind = 1;
                    }
                    else if (menuIndex == 3)
                    {
                        setMenuScreen(123);
                        round = 0;
                        gameKind = 2;
                        penaltiesEnabled = extraTimeEnabled = false;
                    }
                    else if (menuIndex == 4)
                    {
                        // Fixed entries 36 and 37 are loaded and play starts at once, with gameMode
                        // 2.
                        loadSlot(0, 36, 0);
                        loadSlot(1, 37, 0);
                        gameMode = 2;
                        setScreen(6);
                    }
                    else if (menuIndex == 5)
                    {
                        setMenuScreen(125);
                    }
                    else if (menuIndex == 6)
                    {
                        setMenuScreen(120);
                    }
                    else if (menuIndex == 7)
                    {
                        setMenuScreen(119);
                    }
                    else if (menuIndex == 8)
                    {
                        // animFrame 1 makes screen 124 call requestExit instead of endMatch.
                        animFrame = 1;
                        setMenuScreen(124);
                    }
                }
                break;
            case 102:
                if (isKeyPressed(8448))
                {
                    setMenuScreen(103);
                    // timeIndex 1, for example, gives 5 * 60 * 1000 = 300000 ms.
                    matchDurationMs = timeLimits[timeIndex] * 60 * 1000;
                    if (gameKind == 0)
                    {
                        // Single matches enable both flags only while extraTimeChoice is 0; cup and
                        // league set them elsewhere.
                        penaltiesEnabled = extraTimeEnabled = (extraTimeChoice == 0);
                    }
                }
                else if (isKeyPressed(4096))
                {
                    setMenuScreen(101);
                }
                break;
            case 103:
                if (isKeyPressed(8448))
                {
                    needsRedraw = true;
                    if (gameKind == 1 && pickCount == 0)
                    {
                        // Fills choices for the tournament, then finds where the chosen entry
                        // number landed. That position becomes both the player's pick and userPosition.
                        chooseTeams(sideIndex == 0, size, size + competitionIndex / 2 * 16);
                        for (int i = 0; i < size; i++)
                        {
                            if (choices[i] == menuIndex)
                            {
                                picks[0] = i;
                                userPosition = i;
                            }
                        }
                        // Positions come in groups of four, so userPosition 13 is in group 3.
                        groupIndex = userPosition >> 2;
                        setMenuScreen(113);
                        break;
                    }
                    else if (gameKind == 2 && pickCount == 0)
                    {
                        chooseTeams(sideIndex == 0, size, size + competitionIndex / 2 * 16);
                        for (int i = 0; i < size; i++)
                        {
                            if (choices[i] == menuIndex)
                            {
                                picks[0] = i;
                                userPosition = i;
                            }
                        }
                        setMenuScreen(113);
                    }
                    else
                    {
                        // Plain pick: the first confirm stores slot 0 and moves to slot 1; the
                        // second confirm finishes both.
                        picks[pickCount] = menuIndex;
                        if (pickCount == 0)
                        {
                            ++pickCount;
                            // Slot 1 starts on entry 1 if slot 0 took entry 0, otherwise on entry
                            // 0, so the default second pick never repeats the first.
                            if (picks[0] == 0)
                            {
                                menuIndex = 1;
                            }
                            else
                            {
                                menuIndex = 0;
                            }
                            picks[1] = menuIndex;
                            loadSlot(pickCount, menuIndex, 0);
                        }
                        else
                        {
                            kitChoice = 0;
                            if (kitColours[0] == kitColours[1])
                            {
                                kitChoice = 1;
                                loadSlot(1, picks[1], 1);
                            }
                            setMenuScreen(104);
                        }
                    }
                }
                else if (isKeyPressed(4096))
                {
                    needsRedraw = true;
                    // Back first steps from slot 1 to slot 0, restoring its entry into the cursor;
                    // only from slot 0 does it return to screen 102.
                    if (pickCount > 0)
                    {
                        --pickCount;
                        menuIndex = picks[pickCount];
                        loadSlot(pickCount, menuIndex, 0);
                    }
                    else
                    {
                        setMenuScreen(102);
                    }
                }
                if (pickCount < 2)
                {
                    // Entries are shown in rows of eight. Numbers below 32 form a 32-entry block
                    // (blockSize 32, four rows); numbers 32 to 47 form a 16-entry block (blockSize 16, two
                    // rows).
                    int blockSize = (2 - (menuIndex / 32)) * 16;
                    // 85 is 1 + 4 + 16 + 64, the four masks tested below, so this block runs on
                    // any of them.
                    if (isKeyPressed(85))
                    {
                        needsRedraw = true;
                        if (isKeyPressed(4))
                        {
                            // At the end of a row, single-match mode and slot 2 jump to the other
                            // block: (32 + 0) % 48 = 32 from the first block, 48 % 48 = 0 from the
                            // second. Other tournament slots step on unless already at 31 or 47.
                            if (menuIndex % 8 == 7)
                            {
                                if (gameKind == 0)
                                {
                                    menuIndex = (32 + (blockSize % 32)) % 48;
                                }
                                else if (competitionIndex == 2)
                                {
                                    menuIndex = (32 + (blockSize % 32)) % 48;
                                }
                                else if (menuIndex != (32 + (blockSize % 32) - 1))
                                {
                                    ++menuIndex;
                                }
                            }
                            else
                            {
                                ++menuIndex;
                            }
                        }
                        else if (isKeyPressed(64))
                        {
                            // At a row start, those same modes jump to 39 from the first block or
                            // 7 from the second. Otherwise the cursor steps back unless already at
                            // 0 or 32.
                            if (menuIndex % 8 == 0)
                            {
                                if (gameKind == 0)
                                {
                                    menuIndex = ((menuIndex > 31) ? 7 : 39);
                                }
                                else if (competitionIndex == 2)
                                {
                                    menuIndex = ((menuIndex > 31) ? 7 : 39);
                                }
                                else if (menuIndex != (blockSize % 32) * 2)
                                {
                                    --menuIndex;
                                }
                            }
                            else
                            {
                                --menuIndex;
                            }
                        }
                        else if (isKeyPressed(1))
                        {
                            // Mask 1 moves up a row and mask 16 down a row, within the block's
                            // rows. In the first block menuIndex 26 is row 3 of rows 0 to 3, so it
                            // cannot go down.
                            if (menuIndex % 32 / 8 > 0)
                            {
                                menuIndex -= 8;
                            }
                        }
                        else if (isKeyPressed(16) && menuIndex % 32 / 8 < blockSize / 8 - 1)
                        {
                            menuIndex += 8;
                        }
                        // The edited slot shows and records the new entry after every direction
                        // press.
                        loadSlot(pickCount, menuIndex, 0);
                        picks[pickCount] = menuIndex;
                    }
                }
                break;
            case 104:
                if (isKeyPressed(8448))
                {
                    // A quick match goes straight to play with gameMode 0; other matches pass
                    // through screen 109 first.
                    if (quickMatch)
                    {
                        gameMode = 0;
                        setScreen(6);
                    }
                    else
                    {
                        setMenuScreen(109);
                    }
                }
                else if (gameKind == 0 && isKeyPressed(4096))
                {
                    if (quickMatch)
                    {
                        setMenuScreen(101);
                    }
                    else
                    {
                        setMenuScreen(103);
                    }
                }
                // 68 is 4 + 64, so either side key cycles kitChoice through four values. kitChoice
                // / 2 is slot 0's variant and kitChoice % 2 is slot 1's, so 2 gives variants 1 and
                // 0.
                if (isKeyPressed(68))
                {
                    if (isKeyPressed(64))
                    {
                        kitChoice = wrap(--kitChoice, 4);
                    }
                    else
                    {
                        kitChoice = wrap(++kitChoice, 4);
                    }
                    if (gameKind == 0)
                    {
                        loadSlot(0, picks[0], kitChoice / 2);
                        loadSlot(1, picks[1], kitChoice % 2);
                    }
                    else
                    {
                        // In tournaments picks holds positions, so the entry numbers come from
                        // choices.
                        loadSlot(0, choices[picks[0]], kitChoice / 2);
                        loadSlot(1, choices[picks[1]], kitChoice % 2);
                    }
                }
                break;
            case 105:
                if (isKeyPressed(4096))
                {
                    if (matchPaused)
                    {
                        setMenuScreen(3);
                    }
                    else
                    {
                        setMenuScreen(108);
                    }
                    // Leaving this screen always drops any half-made swap.
                    pendingSwap = -1;
                }
                // The cursor moves over 11 rows here.
                moveCursor(11);
                // The first press of mask 256 marks an entry and a second press on a different
                // entry swaps the two. Pressing on the marked entry again changes nothing.
                if (isKeyPressed(256))
                {
                    if (pendingSwap == -1)
                    {
                        pendingSwap = menuIndex;
                    }
                    else if (pendingSwap != menuIndex)
                    {
                        swapEntries(pendingSwap, menuIndex);
                        pendingSwap = -1;
                    }
                    needsRedraw = true;
                }
                // Mask 512 cancels a pending mark without swapping.
                if (isKeyPressed(512) && pendingSwap != -1)
                {
                    pendingSwap = -1;
                    needsRedraw = true;
                }
                break;
            case 106:
                if (isKeyPressed(8448))
                {
                    if (gameKind == 0)
                    {
                        setMenuScreen(101);
                        // Single match: the tally for picks[0]'s entry grows at +0, +1 or +2 by
                        // comparing Board.homeTeam.goals with Board.awayTeam.goals.
                        if ((Board.homeTeam.goals > Board.awayTeam.goals) && teamRecords[4 * picks[0]] < 127)
                        {
                            ++teamRecords[4 * picks[0]];
                        }
                        else if (Board.homeTeam.goals == Board.awayTeam.goals && teamRecords[4 * picks[0] + 1] < 127)
                        {
                            ++teamRecords[4 * picks[0] + 1];
                        }
                        else if (teamRecords[4 * picks[0] + 2] < 127)
                        {
                            ++teamRecords[4 * picks[0] + 2];
                        }
                    }
                    else
                    {
                        // Tournament: the same tally, taken through choices, plus baseResult for
                        // screen 111.
                        if (Board.homeTeam.goals > Board.awayTeam.goals)
                        {
                            baseResult = 3;
                            if (teamRecords[4 * choices[picks[0]]] < 127)
                            {
                                ++teamRecords[4 * choices[picks[0]]];
                            }
                        }
                        else if (Board.homeTeam.goals == Board.awayTeam.goals)
                        {
                            baseResult = 2;
                            if (teamRecords[4 * choices[picks[0]] + 1] < 127)
                            {
                                ++teamRecords[4 * choices[picks[0]] + 1];
                            }
                        }
                        else
                        {
                            baseResult = 1;
                            if (teamRecords[4 * choices[picks[0]] + 2] < 127)
                            {
                                ++teamRecords[4 * choices[picks[0]] + 2];
                            }
                        }

                        if (gameKind == 1)
                        {
                            // playCupRound runs before round advances. A 16-entry cup (competitionIndex 1)
                            // then skips round 3, because its knockouts start at 8 slots.
                            playCupRound();
                            ++round;

                            if (round == 3 && competitionIndex == 1)
                            {
                                ++round;
                            }

                            // The cup save is written only while the cup is still running.
                            if (round < 7 && !finished)
                            {
                                syncRecordStore(true, new StringBuffer().append("cup_sav").append(competitionIndex).toString());
                            }
                        }
                        else
                        {
                            // League scores are tallied and saved after every match.
                            tallyScores();
                            syncRecordStore(true, new StringBuffer().append("league_sav").append(competitionIndex).toString());
                        }
                    }
                    // The cup goes to 111 only once round reaches 7, and the league goes to 122 on
                    // its last round; every other case goes to 118. syncSaveFile then stores the
                    // tallies in all cases.
                    if (gameKind == 1)
                    {
                        if (round == 7)
                        {
                            setMenuScreen(111);
                        }
                        else
                        {
                            setMenuScreen(118);
                        }
                    }
                    else if (gameKind == 2)
                    {
                        if (round == size - 1)
                        {
                            setMenuScreen(122);
                        }
                        else
                        {
                            setMenuScreen(118);
                        }
                    }
                    else
                    {
                        setMenuScreen(118);
                    }
                    syncSaveFile(true);
                }
                break;
            case 107:
                if (isKeyPressed(4352))
                {
                    // Preset 2 uses defaultAnchorX and defaultAnchorY, -4 and 8. Other presets derive both values
                    // from the pair: homeGoals 7 and awayGoals 3 give (5 - 7) << 1 = -4 and (3 -
                    // 5) << 1 = -4.
                    if (tacticStyle == 2)
                    {
                        Board.homeTeam.anchorX = defaultAnchorX;
                        Board.homeTeam.anchorY = defaultAnchorY;
                    }
                    else
                    {
                        Board.homeTeam.anchorX = 5 - homeGoals << 1;
                        Board.homeTeam.anchorY = awayGoals - 5 << 1;
                    }
                    if (matchPaused)
                    {
                        setMenuScreen(3);
                    }
                    else
                    {
                        setMenuScreen(108);
                    }
                }
                // Row 0 cycles homeFormation within formationCount and applies it at once through
                // Board.homeTeam.setFormation.
                if (menuIndex == 0)
                {
                    if (isKeyPressed(4))
                    {
                        homeFormation = wrap(++homeFormation, formationCount);
                        Board.homeTeam.setFormation(homeFormation);
                        needsRedraw = true;
                    }
                    else if (isKeyPressed(64))
                    {
                        homeFormation = wrap(--homeFormation, formationCount);
                        Board.homeTeam.setFormation(homeFormation);
                        needsRedraw = true;
                    }
                }
                // Row 1 steps tacticStyle through five presets; each sets homeGoals and awayGoals
                // to a pair summing to 10.
                if (menuIndex == 1)
                {
                    if (isKeyPressed(4))
                    {
                        tacticStyle = wrap(++tacticStyle, 5);
                    }
                    else if (isKeyPressed(64))
                    {
                        tacticStyle = wrap(--tacticStyle, 5);
                    }
                    if (tacticStyle == 4)
                    {
                        awayGoals = 0;
                        homeGoals = 10;
                    }
                    else if (tacticStyle == 3)
                    {
                        awayGoals = 3;
                        homeGoals = 7;
                    }
                    else if (tacticStyle == 2)
                    {
                        awayGoals = homeGoals = 5;
                    }
                    else if (tacticStyle == 1)
                    {
                        awayGoals = 7;
                        homeGoals = 3;
                    }
                    else if (tacticStyle == 0)
                    {
                        awayGoals = 10;
                        homeGoals = 0;
                    }
                }
                // Rows 2 and 3 move one value within 0 to 10 and set the other to 10 minus it, so
                // the pair keeps summing to 10.
                if (menuIndex == 2)
                {
                    if (isKeyPressed(4) && homeGoals < 10)
                    {
                        ++homeGoals;
                    }
                    else if (isKeyPressed(64) && homeGoals > 0)
                    {
                        --homeGoals;
                    }
                    awayGoals = 10 - homeGoals;
                }
                else if (menuIndex == 3)
                {
                    if (isKeyPressed(4) && awayGoals < 10)
                    {
                        ++awayGoals;
                    }
                    else if (isKeyPressed(64) && awayGoals > 0)
                    {
                        --awayGoals;
                    }
                    homeGoals = 10 - awayGoals;
                }
                moveCursor(4);
                break;
            case 108:
                // gameKind 0 gives 4 + 0 = 4 rows; gameKind 1 or 2 gives 4 + 1 = 5, adding a
                // tournament-only row.
                moveCursor(4 + (gameKind + 1 >> 1));
                if (isKeyPressed(8448))
                {
                    if (menuIndex == 0)
                    {
                        gameMode = 0;
                        setScreen(6);
                    }
                    else if (menuIndex == 1)
                    {
                        setMenuScreen(105);
                    }
                    else if (menuIndex == 2)
                    {
                        setMenuScreen(107);
                    }
                    else if (menuIndex == 3)
                    {
                        // Row 3 in a tournament starts play with gameMode 3; in a single match it
                        // returns to the main menu, as any higher row does.
                        if (gameKind != 0)
                        {
                            gameMode = 3;
                            setScreen(6);
                        }
                        else
                        {
                            setMenuScreen(101);
                        }
                    }
                    else
                    {
                        setMenuScreen(101);
                    }
                }
                else if (isKeyPressed(4096))
                {
                    setMenuScreen(109);
                }
                break;
            case 109:
                // Confirm goes to the screen 108 menu; back returns to screen 104.
                if (isKeyPressed(8448))
                {
                    setMenuScreen(108);
                }
                else if (isKeyPressed(4096))
                {
                    setMenuScreen(104);
                }
                break;
            case 110:
                moveCursor(2);
                if (isKeyPressed(4096))
                {
                    setMenuScreen(123);
                }
                else if (isKeyPressed(8448))
                {
                    if (gameKind == 1)
                    {
                        if (menuIndex == 0)
                        {
                            // New cup: size is 32 or 16 by slot parity, and resetCup runs before the
                            // draw on screen 117.
                            size = 32 - competitionIndex % 2 * 16;
                            resetCup();
                            setMenuScreen(117);
                            knockoutStage = false;
                        }
                        else if (round > 0)
                        {
                            setMenuScreen(111);
                            loadSlot(0, choices[userPosition], 0);
                        }
                    }
                    else if (menuIndex == 0)
                    {
                        // New league: the matrix is rebuilt and the identity, count and table
                        // steps run in this order before screen 117.
                        size = 32 - competitionIndex % 2 * 16;
                        allocMatrix();
                        initIdentity();
                        clearCounts();
                        buildSchedule();
                        setMenuScreen(117);
                    }
                    else if (round > 0)
                    {
                        setMenuScreen(122);
                        loadSlot(0, choices[userPosition], 0);
                    }
                }
                break;
            case 111:
                // Group rounds meet each other member of the group of four once. For userPosition 4 in
                // group 1: round 0 pairs 4 with 5, round 1 gives 4 % 4 / 2 = 0 so 6, and round 2
                // gives 1 * 4 + 3 - 0 = 7.
                if (round == 0)
                {
                    if (userPosition % 2 == 0)
                    {
                        nextOpponent = (byte)(userPosition + 1);
                    }
                    else
                    {
                        nextOpponent = (byte)(userPosition - 1);
                    }
                }
                else if (round == 1)
                {
                    if (userPosition % 4 / 2 == 0)
                    {
                        nextOpponent = (byte)(userPosition + 2);
                    }
                    else
                    {
                        nextOpponent = (byte)(userPosition - 2);
                    }
                }
                else if (round == 2)
                {
                    nextOpponent = (byte)(groupIndex * 4 + 3 - userPosition % 4);
                }
                else if (round < 7)
                {
                    if (finished)
                    {
                        setMenuScreen(112);
                        break;
                    }
                    // Knockouts: the player's position is looked up among this round's slots, and
                    // the neighbour in the same even/odd pair is the opponent. Slot 5, for
                    // example, meets slot 4.
                    int slot;
                    for (slot = 0; slot < powersOfTwo[7 - round] && !(bracket[bracketOffsets[round - 3] + slot] == userPosition); ++slot)
                    {
                        ;
                    }
                    if (slot % 2 == 0)
                    {
                        nextOpponent = bracket[bracketOffsets[round - 3] + slot + 1];
                    }
                    else
                    {
                        nextOpponent = bracket[bracketOffsets[round - 3] + slot - 1];
                    }
                }
                else if (round == 7)
                {
                    // Round 7 follows the last knockout: a lower score ends on 112, otherwise 113
                    // is shown and the save file written.
                    if (baseResult == 1)
                    {
                        setMenuScreen(112);
                        break;
                    }
                    setMenuScreen(113);
                    syncSaveFile(true);
                    break;
                }
                // Knockout rounds (above 2) enable both flags; group rounds clear them.
                picks[1] = nextOpponent;
                loadSlot(1, choices[picks[1]], 0);
                penaltiesEnabled = extraTimeEnabled = round > 2;
                setMenuScreen(114);
                break;
            case 112:
                if (isKeyPressed(8448))
                {
                    // Leaving the cup result clears round so a later screen 110 will not offer to
                    // continue.
                    setMenuScreen(101);
                    round = 0;
                }
                break;
            case 113:
                if (isKeyPressed(8448))
                {
                    if (gameKind == 1)
                    {
                        // At round 7 the result is packed, slot state saved and round cleared. At
                        // the first knockout round, 3 for 32 entries or 4 for 16, or at round 0,
                        // the cup goes on to 111.
                        if (round == 7)
                        {
                            recordHighScore();
                            setMenuScreen(125);
                            round = 0;
                            syncRecordStore(true, new StringBuffer().append("cup_sav").append(competitionIndex).toString());
                        }
                        else if (round == 3 + competitionIndex % 2)
                        {
                            setMenuScreen(111);
                        }
                        else if (round == 0)
                        {
                            setMenuScreen(111);
                        }
                    }
                    else if (round == 0)
                    {
                        setMenuScreen(122);
                    }
                    else
                    {
                        recordHighScore();
                        setMenuScreen(125);
                        round = 0;
                        syncRecordStore(true, new StringBuffer().append("league_sav").append(competitionIndex).toString());
                    }
                }
                break;
            case 114:
                if (isKeyPressed(8448))
                {
                    setMenuScreen(116);
                    // In the cup the pair table is filled and knockoutStage is set only from round 3
                    // on. A league flagged by screen 122 instead resets, saves and returns to the
                    // main menu.
                    if (gameKind == 1)
                    {
                        fillPairTable();
                        if (round < 3)
                        {
                            knockoutStage = false;
                        }
                        else
                        {
                            knockoutStage = true;
                        }
                    }
                    else if (leagueOver)
                    {
                        round = 0;
                        syncRecordStore(true, new StringBuffer().append("league_sav").append(competitionIndex).toString());
                        setMenuScreen(101);
                        leagueOver = false;
                    }
                    else
                    {
                        fillLeaguePairTable();
                    }
                }
                else if (isKeyPressed(4096))
                {
                    setMenuScreen(101);
                }
                // In the cup the side keys cycle over size >> 2 groups, 8 or 4; in a league
                // moveCursor gets size - 3 rows.
                if (gameKind == 1)
                {
                    if (isKeyPressed(4))
                    {
                        menuIndex = wrap(++menuIndex, size >> 2);
                    }
                    else if (isKeyPressed(64))
                    {
                        menuIndex = wrap(--menuIndex, size >> 2);
                    }
                }
                else
                {
                    moveCursor(size - 3);
                }
                break;
            case 115:
                if (isKeyPressed(8448))
                {
                    // At the first knockout round the cup passes through 126 before 111.
                    if (round == 3 + competitionIndex % 2 && gameKind == 1)
                    {
                        setMenuScreen(126);
                    }
                    else if (gameKind == 1)
                    {
                        setMenuScreen(111);
                    }
                    else
                    {
                        setMenuScreen(114);
                    }
                }
                break;
            case 116:
                if (isKeyPressed(8448))
                {
                    setMenuScreen(104);
                }
                break;
            case 119:
                if (isKeyPressed(4352))
                {
                    setMenuScreen(101);
                }
                break;
            case 120:
                if (isKeyPressed(4096))
                {
                    if (matchPaused)
                    {
                        setMenuScreen(3);
                    }
                    else
                    {
                        setMenuScreen(101);
                    }
                }
                break;
            case 121:
                if (isKeyPressed(4352))
                {
                    setMenuScreen(120);
                }
                break;
            case 122:
                // Runs on every update with no key needed. The last round ranks the players and
                // picks 113 or 114 by leaguePosition; earlier rounds advance round.
                if (round == size - 1)
                {
                    rankTeams();
                    if (leaguePosition == 0)
                    {
                        setMenuScreen(113);
                    }
                    else
                    {
                        setMenuScreen(114);
                        leagueOver = true;
                    }
                }
                else
                {
                    ++round;
                    // The first round fills the pair table (fillLeaguePairTable); later ones re-rank and show 115.
                    if (round == 1)
                    {
                        fillLeaguePairTable();
                        setMenuScreen(114);
                    }
                    else
                    {
                        rankTeams();
                        setMenuScreen(115);
                    }
                }
                break;
            case 123:
                if (isKeyPressed(8448))
                {
                    // The chosen row becomes the save slot, and round restarts at 0 before the
                    // slot's save is read.
                    competitionIndex = menuIndex;
                    round = 0;
                    if (gameKind == 1)
                    {
                        syncRecordStore(false, new StringBuffer().append("cup_sav").append(competitionIndex).toString());
                    }
                    else
                    {
                        // A league gets size 32 and a new matrix before its save is read, so
                        // loading has storage to fill.
                        size = 32;
                        leaguePosition = 0;
                        allocMatrix();
                        syncRecordStore(false, new StringBuffer().append("league_sav").append(competitionIndex).toString());
                    }
                    setMenuScreen(110);
                }
                else if (isKeyPressed(4096))
                {
                    setMenuScreen(101);
                }
                moveCursor(3);
                break;
            case 124:
                if (isKeyPressed(8448))
                {
                    if (menuIndex == 0)
                    {
                        // animFrame 0 ends the match (endMatch), returns afterwards to the main menu
                        // and clears matchPaused; animFrame 1, set by main-menu row 8, exits the game
                        // through requestExit instead.
                        if (animFrame == 0)
                        {
                            endMatch();
                            pendingScreen = 101;
                            matchPaused = false;
                        }
                        else
                        {
                            requestExit();
                        }
                    }
                    else if (matchPaused)
                    {
                        setMenuScreen(3);
                    }
                    else
                    {
                        setMenuScreen(101);
                    }
                }
                moveCursor(2);
                break;
            case 125:
                if (isKeyPressed(4352))
                {
                    setMenuScreen(101);
                }
                break;
            case 126:
                // Confirm goes to 113 while the cup is still running and to 112 once finished is
                // set; the side keys cycle the shown group as on screen 114.
                if (isKeyPressed(8448))
                {
                    if (!finished)
                    {
                        setMenuScreen(113);
                    }
                    else
                    {
                        setMenuScreen(112);
                    }
                }
                else if (isKeyPressed(4))
                {
                    menuIndex = wrap(++menuIndex, size >> 2);
                }
                else if (isKeyPressed(64))
                {
                    menuIndex = wrap(--menuIndex, size >> 2);
                }
                break;
            default:
                break;
        }
    }


   /*
    * Draws the game's menu screens on a fixed 208x208 area of a Nokia FullCanvas and handles their
    * keys, with all state kept in static fields that every screen shares. setMenuScreen stores the
    * requested screen id in menuScreen, resets the cursor and scroll counters, and prepares that
    * screen's own state. The draw methods run every frame, read that state and advance some of it,
    * such as the scroll offsets in scrollY and the cursor in menuIndex. Key handling happens inside
    * these draw methods, and they call setMenuScreen to move to the next screen.
    */

    /**
     * Switches screens by storing the id in menuScreen, then resets the cursor, blink counter
     * and scroll start before any per-screen setup, so later branches only override what they
     * need.
     */
    public static final void setMenuScreen(int screenId) {
        menuScreen = screenId;
        needsRedraw = true;
        menuFrames = 0;
        menuIndex = 0;
        tickerX = 176;
        scrollY = 130;
        animState[11] = 0;
        // Screen 103 starts at position 0, or 32 when competitionIndex is 1; both sides begin on the
        // same position and slot 0 is loaded from it.
        if (screenId == 103) {
            if (competitionIndex == 1) {
                menuIndex = 32;
            }
            pickCount = 0;
            picks[0] = picks[1] = menuIndex;
            loadSlot(pickCount, menuIndex, 0);
            return;
        }
        if (screenId == 117) {
            cursorStep = 0;
            for (int i = 0; i < 10; i++) {
                nameChars[i] = '\0';
            }
            return;
        }
        if (screenId == 124) {
            menuIndex = 1;
            return;
        }
        // Screen 106 starts its scrolling text at 148 instead of 130.
        if (screenId == 106) {
            scrollY = 148;
            return;
        }
        if (screenId == 114 || screenId == 126) {
            if (gameKind == 1) {
                menuIndex = groupIndex;
            } else {
                menuIndex = leaguePosition;
                // Keeps the cursor at most size - 4; for example, size 8 with leaguePosition 7 opens
                // at 4.
                if (menuIndex > size - 4) {
                    menuIndex = size - 4;
                }
            }
        } else if (screenId == 101) {
            menuIndex = mainMenuChoice;
        } else {
            // With no saved pages a popup is queued and the cursor stays at 0; otherwise the last
            // page is opened and its slot is loaded from byte 1 of that row.
            if (screenId == 125) {
                if (pageCount == 0) {
                    SpriteBank.buildKitSprite(0, -3, 0, 0, 0, 0, 0);
                } else {
                    menuIndex = pageCount - 1;
                    loadSlot(0, highScores[menuIndex][1], 0);
                }
                animState[0] = 0;
                return;
            }
            if (screenId == 113) {
                animState[0] = 0;
                animState[1] = 0;
                return;
            }
            if (screenId == 112) {
                animState[0] = 0;
                return;
            }
            // Both sides are loaded with variant 0 (kitChoice 0 gives 0/2 = 0 and 0%2 = 0); if
            // kitColours then matches for both, side 1 is reloaded with variant 1 and kitChoice
            // becomes 1.
            if (screenId == 104 && gameKind != 0) {
                kitChoice = 0;
                loadSlot(0, choices[picks[0]], kitChoice / 2);
                loadSlot(1, choices[picks[1]], kitChoice % 2);
                if (kitColours[0] == kitColours[1]) {
                    kitChoice = 1;
                    loadSlot(1, choices[picks[1]], 1);
                    return;
                }
            }
        }
    }

    /**
     * Adding size first lets a value of -1 wrap to size - 1; with size 11, -1 gives 10 and 11
     * gives 0. This holds only for values no lower than -size.
     */
    private static int wrap(int value, int size) {
        return (value + size) % size;
    }

    /**
     * Key mask 16 moves the cursor forward and mask 1 moves it back, wrapping within size, and
     * either move sets needsRedraw.
     */
    private static void moveCursor(int size) {
        if (isKeyPressed(16)) {
            menuIndex = wrap(++menuIndex, size);
            needsRedraw = true;
        } else if (isKeyPressed(1)) {
            menuIndex = wrap(--menuIndex, size);
            needsRedraw = true;
        }
    }

    /**
     * Draws the right-hand detail panel for the current entry; screens 105 and 109 then add their
     * own contents.
     */
    private static void drawSelectionScreen() {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x677075);
        graphics.fillRect(116, 55, 78, 127);
        if (menuScreen == 109) {
            graphics.setColor(0);
            graphics.fillRect(116, 169, 78, 13);
        }
        drawOutline(116, 55, 78, 127);
        // The header flag comes from drawSideFlag when matchPaused is set, from picks[0]
        // directly when gameKind is 0, and otherwise through choices.
        if (matchPaused) {
            drawSideFlag(0, 122, 42);
        } else if (gameKind == 0) {
            drawFlag(graphics, picks[0], 122, 42);
        } else {
            drawFlag(graphics, choices[picks[0]], 122, 42);
        }

        drawText(graphics, labels[0], 140, 45, 1, 0, 0);
        drawPitchMap(122, 58);
        if (menuScreen == 105) {
            for (int dd = 0; dd < 4; dd++) {
                // The bar value is 4 minus the stored byte, so a byte of 0 fills 4 and a byte of 3
                // fills 1; entry 0 uses strings[55] for its third row in place of strings[53].
                drawProgressBar(3 - slotData[menuIndex * 7 + dd] + 1, 4, 146, 147 + dd * 8);
                if (dd == 2 && menuIndex == 0) {
                    drawText(graphics, strings[55], 123, 147 + dd * 8, 1, 0, 0);
                } else {
                    drawText(graphics, strings[51 + dd], 123, 147 + dd * 8, 1, 0, 0);
                }
            }
            graphics.setClip(0, 0, 208, 208);
            Actor.preview.animate();
            // Sprite frame 44 is drawn with the current entry's byte 5 as its last argument.
            Actor.preview.setAnimation(44, false);
            Actor.preview.sprite.drawFrame(graphics, 160, 129, Actor.preview.flipped, Actor.preview.mirrored, Actor.preview.frame,
                slotData[menuIndex * 7 + 5]);
            return;
        } else if (menuScreen == 109) {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0);
            graphics.fillRect(130, 111, 47, 8);
            graphics.fillRect(130, 135, 47, 8);
            // The two black strips are cleared first so the sliders for homeGoals and
            // awayGoals are redrawn on an empty background.
            drawSlider(131, 112, 1, homeGoals);
            drawSlider(131, 136, 0, awayGoals);
            drawText(graphics, strings[61], 154, 125, 1, 1, 0);
            drawText(graphics, strings[59], 154, 149, 1, 1, 0);
            drawText(graphics, strings[73], 154, 173, 1, 1, 0);
            return;
        }
    }

    /**
     * Draws a grey box with strings[index] as its caption and scrolls text up through it; screen
     * 119 passes x 104 and 17 as the last argument, other screens x 15 and 20.
     */
    private static void drawMessage(String text, int index) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(5, 60, 198, 98);
        graphics.setColor(0);
        graphics.fillRect(5, 158, 198, 12);
        drawOutline(5, 60, 198, 110);
        drawText(graphics, strings[index], 104, 161, 1, 1, 0);
        // Clips to the box interior so lines scrolling past its top or bottom are cut off.
        graphics.setClip(5, 60, 198, 98);
        int lineCount;
        if (menuScreen == 119) {
            lineCount = drawWrappedText(text, 104, scrollY, 20, 0, 17);
        } else {
            lineCount = drawWrappedText(text, 15, scrollY, 20, 0, 20);
        }
        // scroll the text upwards and restart once it has left the box
        scrollY -= 2;
        // lineCount lines take lineCount*20 pixels, so the text restarts at 170 once its bottom edge rises above
        // 50; with 3 lines that happens when scrollY drops below -10.
        if (scrollY + lineCount * 20 < 50) {
            scrollY = 170;
        }
    }

    /**
     * Draws eleven rows 12 pixels apart starting at y 51, each with a kit label and a name.
     */
    private static void drawPlayerList() {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(14, 46, 97, 136);
        drawOutline(14, 46, 97, 136);

        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x677075);
        for (int i = 0; i < 11; i++) {
            graphics.fillRect(16, 49 + i * 12, 92, 11);
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(16, 47, 15, 134);
        int rowY = 51;
        for (int i = 0; i < 11; i++) {
            graphics.setClip(0, 0, 208, 208);
            // On screen 105 the swap candidate is painted red; otherwise the cursor row is painted
            // orange.
            if (menuScreen == 105) {
                if (i == pendingSwap) {
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(16, rowY - 2, 93, 11);
                } else if (i == menuIndex) {
                    graphics.setColor(0xFF9A3E);
                    graphics.fillRect(16, rowY - 2, 93, 11);
                }
            }

            // The cursor row on screen 105 uses text style 1 unless matchPaused is set.
            drawText(graphics, strings[129 + Board.homeTeam.players[i].role], 19, rowY + 2, 1, 0, i == menuIndex && menuScreen == 105 && !matchPaused ? 1 : 0);

            drawText(graphics, entryNames[0][i], 35, rowY + 2, 1, 0, i == menuIndex && menuScreen == 105 && !matchPaused ? 1 : 0);

            rowY += 12;
        }
    }

    /**
     * Swaps two entries' seven-byte records and their names together so they stay paired. A zero
     * product means one index is 0, so entry 0 never moves.
     */
    static final void swapEntries(int first, int second) {
        if (first * second == 0) {
            return;
        }
        int baseI = first * 7;
        int baseJ = second * 7;
        for (int k = 0; k < 7; k++) {
            byte temp = slotData[baseI + k];
            slotData[baseI + k] = slotData[baseJ + k];
            slotData[baseJ + k] = temp;
        }
        String s = entryNames[0][first];
        entryNames[0][first] = entryNames[0][second];
        entryNames[0][second] = s;

        if (matchPaused) {
            lineupChanged = true;
        }
    }

    private static void drawMatchList() {
        String s;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(36, 67, 136, 100);
        graphics.setColor(0);
        graphics.fillRect(36, 155, 136, 12);
        int pad = 0;
        // When gameKind is 1 the caption shows the plural group heading until knockoutStage is set,
        // then a string picked by round, offset by 4 on screen 115 and by 3 elsewhere.
        if (gameKind == 1) {
            if (menuScreen == 115) {
                pad = 4;
            } else {
                pad = 3;
            }
            if (!knockoutStage) {
                s = strings[93] + "s";
            } else {
                s = strings[94 + round - pad];
            }
        } else {
            s = strings[22];
        }
        drawText(graphics, s, 104, 158, 1, 1, 0);

        drawOutline(36, 67, 136, 100);
        // Counts the listed pairs into listedPairs, stopping at size/2 or at the first -1 marker.
        for (listedPairs = 0; listedPairs < size >> 1; listedPairs++) {
            if (pairLog[listedPairs * 4] == -1) {
                break;
            }
        }
        // Each frame the layout restarts at scrollY and every pair adds 18 pixels; rows are drawn
        // only while they lie between 79 and 143.
        pairRowY = scrollY;
        for (int k = 0; k < listedPairs; k++) {
            // When gameKind is 1 and not knockoutStage, a group heading goes before every second pair,
            // so each group of two pairs takes 54 pixels.
            if ((k % 2) == 0 && !knockoutStage && gameKind == 1) {
                pairRowY += 18;
                if (pairRowY > (67 + fontCharHeights[1]) && pairRowY < (147 - fontCharHeights[1])) {
                    drawText(graphics, strings[93] + " " + (char) ('A' + (k >> 1)), 104, pairRowY + 3, 1, 1, 0);
                }
            }
            pairRowY += 18;
            if (pairRowY > 79 && pairRowY < 143) {
                // A side whose position equals picks[0] blinks, being drawn only for 5 of
                // every 10 counter steps.
                if (pairLog[k * 4] != picks[0] || (menuFrames % 10) < 5) {
                    drawFlag(graphics, choices[pairLog[k * 4]], 66, pairRowY);
                }
                drawText(graphics, teamCodes[choices[pairLog[k * 4]]], 48, pairRowY + 3, 1, 0, 0);
                if (pairLog[k * 4 + 1] != picks[0] || (menuFrames % 10) < 5) {
                    drawFlag(graphics, choices[pairLog[k * 4 + 1]], 129, pairRowY);
                }
                drawText(graphics, teamCodes[choices[pairLog[k * 4 + 1]]], 146, pairRowY + 3, 1, 0, 0);
                if (menuScreen == 115) {
                    drawText(graphics, pairLog[k * 4 + 2] + " - " + pairLog[k * 4 + 3], 104, pairRowY + 3, 1, 1, 0);
                }
            }
        }
        scrollY--;
        // Restarts at 122 once the list has scrolled out; with headings each pair counts as 27
        // pixels, so four pairs reset when scrollY falls below -26.
        if (scrollY + listedPairs * (knockoutStage || gameKind != 1 ? 2 : 3) * 18 / 2 < 82) {
            scrollY = 122;
        }
    }

    /**
     * The clip limits drawing to a 39x44 area at x, y; kind 1 draws selectedImage and any other
     * kind draws portraitImage.
     */
    private static void drawPortrait(int x, int y, int kind) {
        graphics.setClip(x, y, 39, 44);
        if (kind == 1) {
            graphics.drawImage(selectedImage, x, y, 0);
        } else {
            graphics.drawImage(portraitImage, x, y, 0);
        }
    }

    /**
     * Letter entry in the phone keypad style: each letter key cycles through its group of letters
     * at cursorStep, and confirming twice finishes the name.
     */
    private static void drawNameEntry() {
        drawDivider(80, 54);
        drawPortrait(16, 97, 1);

        for (int i = 0; i < 10; i++) {
            if (nameChars[i] != '\0') {
                drawText(graphics, "" + nameChars[i], 66 + i * 8, 108, 1, 0, nameLocked);
            }
        }
        if ((menuFrames % 8) < 4 && nameLocked == 0) {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(66 + cursorStep * 8, 114, 66 + cursorStep * 8 + 6, 114);
        }

        if (isKeyPressed(49467) && nameLocked == 0) {
            if (isKeyPressed(1)) {
                letterKey = 0;
            } else if (isKeyPressed(2)) {
                letterKey = 1;
            } else if (isKeyPressed(0x4000)) {
                letterKey = 2;
            } else if (isKeyPressed(0x100)) {
                letterKey = 3;
            } else if (isKeyPressed(0x8000)) {
                letterKey = 4;
            } else if (isKeyPressed(0x20)) {
                letterKey = 5;
            } else if (isKeyPressed(0x10)) {
                letterKey = 6;
            } else if (isKeyPressed(0x8)) {
                letterKey = 7;
            }
            // cycle through the letters of the pressed key
            if (nameChars[cursorStep] >= letterTable[letterKey] && nameChars[cursorStep] < letterTable[letterKey + 1] - 1) {
                nameChars[cursorStep]++;
            } else {
                nameChars[cursorStep] = letterTable[letterKey];
            }
            letterIdleFrames = 0;
        } else if (letterIdleFrames > 10 && nameChars[cursorStep] != '\0' && cursorStep < 9 && nameLocked == 0) {
            cursorStep++;
            letterIdleFrames = -1;
        } else if (isKeyPressed(0x4) && cursorStep < 9 && nameLocked == 0) {
            if (nameChars[cursorStep] != '\0') {
                cursorStep++;
            }
        } else if (isKeyPressed(0x40) && cursorStep > 0 && nameLocked == 0) {
            nameChars[cursorStep] = '\0';
            cursorStep--;
        }

        // The first confirm locks a non-empty name, hiding the cursor and blocking edits; the
        // second confirm builds playerName from the letters up to the first '\0' and moves to
        // screen 102.
        if (isKeyPressed(0x2000)) {
            if (nameLocked == 0) {
                if (nameChars[0] != '\0') {
                    nameLocked++;
                    // The header is drawn again so the ticker switches to strings[173].
                    needsRedraw = true;
                }
            } else {
                setMenuScreen(102);
                playerName = "";
                for (int j = 0; j < 10; j++) {
                    if (nameChars[j] != '\0') {
                        playerName += nameChars[j];
                    } else {
                        break;
                    }
                }
                nameLocked = 0;
            }
        } else if (isKeyPressed(0x1000)) {
            setMenuScreen(110);
            nameLocked = 0;
            round = 0;
            if (gameKind == 1) {
                syncRecordStore(false, "cup" + "_sav" + competitionIndex);
            } else {
                syncRecordStore(false, "league" + "_sav" + competitionIndex);
            }
            for (int i = 0; i < 10; i++) {
                nameChars[i] = '\0';
            }
        }

        if (letterIdleFrames >= 0) {
            letterIdleFrames++;
        }
    }

    /**
     * Leaves in bestPlayer the first of the eleven entries with the highest points.
     */
    private static void findBestPlayer() {
        bestPlayer = 0;
        int best = Board.homeTeam.players[0].points;
        for (int i = 0; i < 11; i++) {
            if (best < Board.homeTeam.players[i].points) {
                best = Board.homeTeam.players[i].points;
                bestPlayer = i;
            }
        }
    }

    /**
     * Works in two steps kept in sheetStep. In step 0 the user picks one of eleven entries, and
     * confirming saves it in pickedPlayer. Step 1 shows the entry with the most points and a message set
     * chosen by whether the pick matched it; confirming again leaves for the screen set by
     * gameKind and resets sheetStep.
     */
    private static void drawManOfTheMatch() {
        drawHeader(strings[9], true, true, false, true);
        drawTicker();
        int spriteX = 0, spriteY = 0;

        if (sheetStep == 0) {
            spriteX = 150;
            spriteY = 159;
            drawDivider(50, 52);
            drawPortrait(132, 42, 0);
            for (int i = 0; i < 3; i++) {
                drawText(graphics, strings[82 + i], 10, 64 + i * 12, 1, 0, 0);
            }
            drawDivider(110, 69);
            drawPortrait(5, 142, 1);
            // show three rows, keeping the selected one visible
            int start = menuIndex > 2 ? menuIndex - 2 : 0;
            // For example, a cursor of 5 shows rows 3 to 5, and a cursor of 10 shows rows 8 to 10.
            for (int i = start; i < start + 3; i++) {
                if (i == menuIndex) {
                    graphics.setColor(0xFF9900);
                } else {
                    graphics.setColor(0x7F7F7F);
                }
                graphics.setClip(0, 0, 208, 208);
                graphics.fillRect(50, 126 + 12 * (i - start), 80, 12);
                drawText(graphics, strings[129 + Board.homeTeam.players[i].role], 53, 126 + 12 * (i - start) + 3, 1, 0, i == menuIndex ? 1 : 0);
                drawText(graphics, slotTitles[i], 65, 126 + 12 * (i - start) + 3, 1, 0, i == menuIndex ? 1 : 0);
            }
            drawDirectionButtons(90, 139, 22, 0);
            moveCursor(11);
        } else {
            spriteX = 20;
            spriteY = 100;
            findBestPlayer();
            drawDivider(68, 107);
            drawPortrait(132, 48, 0);
            drawText(graphics, labels[0] + " " + strings[129 + Board.homeTeam.players[bestPlayer].role] + " " + slotTitles[bestPlayer], 15, 107, 1, 0, 0);
            drawText(graphics, strings[85], 15, 119, 1, 0, 0);
            int textIndex;
            // A pick that matches the best entry shows strings 89 to 91; any other pick shows
            // strings 86 to 88.
            if (pickedPlayer == bestPlayer) {
                textIndex = 89;
            } else {
                textIndex = 86;
            }
            for (int j = 0; j < 3; j++) {
                drawText(graphics, strings[textIndex + j], 15, 131 + 12 * j, 1, 0, j == 2 ? 1 : 0);

            }
        }
        graphics.setClip(0, 0, 208, 208);
        Actor.preview.animate();
        Actor.preview.setAnimation(46, false);
        Actor.preview.sprite.drawFrame(graphics, spriteX, spriteY, Actor.preview.flipped, Actor.preview.mirrored, Actor.preview.frame,
                sheetStep == 0 ? slotData[menuIndex * 7 + 5] : slotData[bestPlayer * 7 + 5]);

        // Mask 0x2100 confirms; in step 0 it returns right away, so the next frame draws step 1.
        if (isKeyPressed(0x2100)) {
            if (sheetStep == 0) {
                pickedPlayer = menuIndex;
                sheetStep++;
                return;
            }
            if (gameKind == 0) {
                setMenuScreen(101);
            } else if (gameKind == 1) {
                setMenuScreen(115);
            } else {
                setMenuScreen(122);
            }
            sheetStep = 0;
            return;
        }
    }


   /*
    * Draws the text, panels and overlays of a 208x208 full-screen football game, using static helpers
    * that all render through the shared graphics field. drawHeader and the other screen painters
    * build their boxes from the smaller pieces: drawOutline, drawDivider, drawProgressBar, drawText
    * and drawNumber. Match state comes from the static Board fields, including mode, timer, side,
    * Board.subState and the two teams' goals. Screen choice and the ticker text depend on menuScreen. Some
    * helpers keep state between frames: drawHeader builds titleText, and drawTicker scrolls it using
    * tickerX as its x offset. graphics must be assigned before any helper runs.
    */

    ///////////////////
    // private static //
    ///////////////////
    /**
     * Draws a screen header: the background, the title, the ticker text
     * chosen for the current screen and the soft-key labels.
     */
    private static void drawHeader(String title,
                                   boolean newBg, boolean sideFlags, boolean leftSoftKey, boolean rightSoftKey) {
        graphics.setClip(0, 0, 208, 208);
        if (newBg) {
            graphics.setColor(0x228855);
            graphics.fillRect(0, 0, 208, 208);
            // Anchor 36 is BOTTOM|LEFT, so the image sits on the bottom edge of the screen.
            graphics.drawImage(backgroundImage, 0, 208, 36);
        } else if (matchPaused) {
            // When no new background is asked for, the tile view at cameraX/cameraY and its
            // updated contents are redrawn instead, but only if matchPaused is set.
            drawTiles(cameraX, cameraY);
            updateAndDraw();
        }
        if (sideFlags && matchFlagImages != null) {
            graphics.setClip(0, 0, 208, 208);
            // Stacks the optional overlay image every 12 pixels from y=40 down to the bottom of
            // the screen.
            for (int y = 40; y < 208; y += 12) {
                graphics.drawImage(matchFlagImages, 0, y, 0);
            }
        }
        drawFooter(null);
        // menuScreen selects which ticker text is built; any value not listed falls through to
        // strings[169].
        if (menuScreen == 108) {
            titleText = new StringBuffer().append(labels[0]).append("  vs  ").append(labels[1]).toString();
        } else if (menuScreen == 3) {
            if (gameMode == 2) {
                titleText = strings[23];
            } else {
                titleText = new StringBuffer()
                        .append(labels[0]).append("  vs  ").append(labels[1])
                        .append("    ").append(minutes).append(":").toString();
                // Pads the seconds to two digits, so 3:05 is shown instead of 3:5.
                if (seconds < 10) {
                    titleText = new StringBuffer().append(titleText).append('0').toString();
                }
                titleText = new StringBuffer().append(titleText).append(seconds).append("    ").toString();
                titleText = new StringBuffer().append(titleText)
                        .append(Board.homeTeam.goals).append(" : ").append(Board.awayTeam.goals).append("    ").toString();
                // The goal total is capped at 100 because goalLog has only 100 rows; every logged
                // goal is appended to the ticker in order.
                int goals = Board.homeTeam.goals + Board.awayTeam.goals;
                if (goals > 100) {
                    goals = 100;
                }
                for (int i = 0; i < goals; i++) {
                    // When fields 0 and 2 differ the entry gets an "OG " prefix, and its name
                    // comes from field 2's table instead of field 0's.
                    if (goalLog[i][0] != goalLog[i][2]) {
                        titleText = new StringBuffer().append(titleText).append("OG ").toString();
                        if (goalLog[i][2] == 0) {
                            titleText = new StringBuffer().append(titleText).append(slotTitles[goalLog[i][1]]).append(" ").toString();
                        } else {
                            titleText = new StringBuffer().append(titleText).append(entryNames[1][goalLog[i][1]]).append(" ").toString();
                        }
                    } else if (goalLog[i][0] == 0) {
                        titleText = new StringBuffer().append(titleText).append(slotTitles[goalLog[i][1]]).append(" ").toString();
                    } else {
                        titleText = new StringBuffer().append(titleText).append(entryNames[1][goalLog[i][1]]).append(" ").toString();
                    }
                    // Adds field 3, a colon and field 4 padded to two digits; for example 45 and 7
                    // give " 45:07".
                    titleText = new StringBuffer().append(titleText).append(" ").append(goalLog[i][3]).append(":").toString();
                    if (goalLog[i][4] < 10) {
                        titleText = new StringBuffer().append(titleText).append("0").toString();
                    }
                    titleText = new StringBuffer().append(titleText).append(goalLog[i][4]).append("   ").toString();
                }
            }
        } else if (menuScreen == 101 || menuScreen == 110 || menuScreen == 105 ||
                menuScreen == 124 || (menuScreen == 118 && sheetStep == 0) ||
                (menuScreen == 114 && gameKind == 2)) {
            titleText = strings[170];
        } else if (menuScreen == 114 && round < 3 && gameKind == 1) {
            titleText = strings[171];
        } else if (menuScreen == 102 || menuScreen == 107) {
            titleText = strings[172];
        } else if (menuScreen == 103) {
            titleText = strings[175];
        } else if (menuScreen == 117 && nameLocked == 0) {
            titleText = strings[168];
        } else if (menuScreen == 117 && nameLocked == 1) {
            titleText = strings[173];
        } else if (menuScreen == 104) {
            titleText = strings[176];
        } else if (menuScreen == 121 || menuScreen == 119) {
            titleText = strings[174];
        } else if (menuScreen == 125) {
            titleText = strings[177];
        } else {
            titleText = strings[169];
        }
        // The title is drawn centred at x=104 near the top, after the ticker text has been chosen.
        drawText(graphics, title, 104, 8, 0, 1, 0);
        if (leftSoftKey) {
            // The left soft-key label reads strings[0] on screens 114 and 102 and strings[127]
            // elsewhere, anchored at the bottom-left.
            if (menuScreen == 114 || menuScreen == 102) {
                drawText(graphics, strings[0], 5, 197, 1, 0, 0);
            } else {
                drawText(graphics, strings[127], 5, 197, 1, 0, 0);
            }
        }
        // The right soft-key label is anchored right at x=203.
        if (rightSoftKey) {
            drawText(graphics, strings[126], 203, 198, 1, 2, 0);
        }
    }

    /**
     * Draws the scrolling ticker line below the title and moves it
     * three pixels to the left, wrapping around when it has left the screen.
     */
    private static void drawTicker() {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x25464F);
        // Clears the ticker strip at y 29 to 39 before drawing, so the previous frame's text
        // leaves no trail.
        graphics.fillRect(0, 29, 208, 11);
        tickerWidth = drawText(graphics, titleText, tickerX, 32, 1, 0, 0);
        tickerX -= 3;
        // Wraps once the text has fully left the left edge. For example, with tickerWidth at 300 the
        // offset restarts at 136 after tickerX falls below -300.
        if (tickerX + tickerWidth < 0) {
            tickerX = 136;
        }
    }

    /**
     * Draws text split into rows; each section is separated
     * by a '^' separator character and starts at x=tx.
     * Returns the number of sections.
     */
    private static int drawWrappedText(String text, int tx, int ty, int step, int bitmapFont, int anchor) {
        int length = text.length();
        int idx = 0;
        int sections = 0;
        // Draws in the small font on every call, which changes the font on the shared graphics for
        // later callers.
        graphics.setFont(smallFont);
        while (idx < length) {
            // Each '^' ends a section. "A^B" gives two sections, a trailing '^' adds none, and an
            // empty string gives zero.
            int next = text.indexOf('^', idx);
            if (next == -1) {
                next = length;
            }
            // Rows outside 1 to 207 are skipped but still move ty and count as sections, so
            // scrolled text keeps its layout.
            if (ty > 0 && ty < 208) {
                String word = text.substring(idx, next);
                // On screens 119 and 113 only, the text is recoloured and decorated. A section
                // that starts with '-' loses the dash and is drawn yellow; other sections are
                // drawn white.
                if (menuScreen == 119 || menuScreen == 113) {
                    if (sections == 1) {
                        word = new StringBuffer().append(word).append(appVersion).toString();
                    } else if (word.indexOf("ACME GAMES 2005") != -1) {
                        word = new StringBuffer().append("\u00a9 ").append(word).toString();
                    }
                    if (word.length() != 0 && word.charAt(0) == '-') {
                        graphics.setColor(0xFFFF00);
                        word = word.substring(1, word.length());
                    } else {
                        graphics.setColor(0xFFFFFF);
                    }
                }
                // With bitmapFont 0 the plain library drawString is used; otherwise drawText is used.
                if (bitmapFont == 0) {
                    graphics.drawString(word, tx, ty, anchor);
                } else {
                    drawText(graphics, word, tx, ty, 1, anchor, 0);
                }
            }
            ty += step;
            idx = next + 1;
            sections++;
        }
        return sections;
    }

    /**
     * Draws the loading screen with its progress bar.
     */
    private static void drawLoadingScreen() {
        // Nothing is drawn until the frame counter starts.
        if (blinkCounter == 0) {
            return;
        }
        // While firstLoad, the whole screen is redrawn with a centred image (anchor 17 is
        // HCENTER|TOP) and a bar whose maximum is 43. The counter is offset by 5, so the bar
        // already shows some progress at the first frame.
        if (firstLoad) {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
            graphics.drawImage(logoImage, 104, 80, 17);
            drawProgressBar(64, 150, 80, blinkCounter + 5, 43);
            return;
        }
        // The saved frame is drawn in 4444 ARGB format only once per set of savedFramePending, so later
        // frames paint just the small box on top.
        if (savedFramePending) {
            directGraphics.drawPixels(pixelBuffer, false, 0, 208, 0, 0, 208, 208, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            savedFramePending = false;
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(30, 100, 148, 12);
        graphics.setColor(0);
        graphics.fillRect(30, 112, 148, 12);
        // The box is a grey text row over a black bar row, outlined as one 148x24 area.
        drawOutline(30, 100, 148, 24);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        drawText(graphics, strings[185], 104, 103, 1, 1, 0);
        if (blinkCounter != 0) {
            drawProgressBar(64, 114, 80, blinkCounter, 22);
        }
    }

    /**
     * Draws the match intro/title sequence with team names.
     */
    private static void drawMatchIntro() {
        // The intro needs a running counter: blinkCounter / 15 must stay below 45 to index
        // tipIndices, and the bar reaches full at 42.
        if (blinkCounter == 0) {
            return;
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 208, 208);

        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(10, 55, 188, 100);
        graphics.setColor(0);
        graphics.fillRect(10, 155, 188, 12);
        drawOutline(10, 55, 188, 112);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        drawText(graphics, strings[138], 104, 62, 1, 1, 0);
        // Picks the body text by tipIndices, switching entry every 15 frames, and draws it as
        // '^'-separated rows 15 pixels apart.
        drawWrappedText(strings[186 + tipIndices[blinkCounter / 15]], 20, 85, 15, 1, 0);

        if (gameMode == 2) {
            drawText(graphics, strings[23], 104, 140, 1, 1, 0);
        } else if (gameMode == 5) {
            drawText(graphics, strings[30], 104, 140, 1, 1, 0);
        } else if (blinkCounter < 10) {
            if (labels[0] != null) {
                drawText(graphics, new StringBuffer().append(labels[0]).append("   VS   ").append(labels[1]).toString(), 104, 140, 1, 1, 0);
            }
        } else if ((blinkCounter - 10) / 3 < 11) {
            drawText(graphics, entryNames[0][(blinkCounter - 10) / 3], 104, 140, 1, 1, 0);
        }
        drawProgressBar(64, 157, 80, blinkCounter, 42);
    }

    /**
     * Draws a progress bar.
     */
    private static void drawProgressBar(int x, int y, int w, int fill, int maxValue) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        // The bar is one pixel taller while firstLoad.
        graphics.fillRect(x, y, w, 8 + (firstLoad ? 1 : 0));
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFF7402);
        // Clamps the value so the bar never overflows. For example, with w 80 and max 42, a fill
        // of 21 gives a 40-pixel bar and 50 gives the full 80.
        if (fill > maxValue) {
            fill = maxValue;
        }
        graphics.fillRect(x, y, fill * w / maxValue, 8 + (firstLoad ? 1 : 0));
    }

    /**
     * Draws a black divider bar with white edges across the screen.
     */
    private static void drawDivider(int ty, int h) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        // Draws a one-pixel white line at the top and bottom, with black in between; h must be at
        // least 2.
        graphics.fillRect(0, ty, 208, 1);
        graphics.setColor(0);
        graphics.fillRect(0, ty + 1, 208, h - 2);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, ty + h - 1, 208, 1);
    }

    /**
     * Draws the in-play event text with its picture while the event
     * timer is in range.
     */
    private static void drawEventBubble(String text) {
        // In Board.state 6 the bubble shows for timer 10 to 240; in other modes only for 210 to 240.
        if (Board.state == 6) {
            if (Board.stateTimer < 10 || Board.stateTimer > 240) {
                return;
            }
        } else if (Board.stateTimer < 210 || Board.stateTimer > 240) {
            return;
        }
        drawDivider(62, 37);
        // Clips to a 38x42 window so only that part of refereeImage is drawn.
        graphics.setClip(128, 46, 38, 42);
        graphics.drawImage(refereeImage, 128, 46, 0);
        drawText(graphics, text, 65, 80, 0, 1, 1);
    }

    /**
     * Draws the match scoreboard: goal count, team labels and the last
     * goal or the current match status.
     */
    private static void drawScoreboard() {
        // The scoreboard is hidden in gameMode 2.
        if (gameMode == 2) {
            return;
        }
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(42, 160, 124, 24);
        graphics.setColor(0);
        graphics.fillRect(42, 184, 124, 12);
        drawOutline(42, 160, 124, 36);
        drawSideFlag(0, 53, 162);
        drawSideFlag(1, 137, 162);
        drawText(graphics, labels[0], 46, 176, 1, 0, 0);
        drawText(graphics, labels[1], 162, 176, 1, 2, 0);
        // In Board.state 1 the scoring side's digit blinks: it shows only when timer % 6 is below 3, that
        // is for 3 of every 6 frames. The other side's digit always shows.
        if (Board.state != 1 || Board.side == 0 || (Board.stateTimer % 6 < 3)) {
            drawNumber(graphics, new StringBuffer().append("").append(Board.homeTeam.goals).toString(), 97, 162, 2);
        }
        if (Board.state != 1 || Board.side == 1 || (Board.stateTimer % 6 < 3)) {
            drawNumber(graphics, new StringBuffer().append("").append(Board.awayTeam.goals).toString(), 115, 162, 0);
        }
        drawText(graphics, "-", 106, 162, 0, 1, 1);
        String status = "";
        // In Board.state 1, unless Board.subState is 3, the status line describes the latest goal. Its goalLog
        // row is the goal total minus one, capped at row 99.
        if (Board.state == 1 && Board.subState != 3) {
            int idx = Board.homeTeam.goals + Board.awayTeam.goals - 1;
            if (idx >= 100) {
                idx = 99;
            }
            if (goalLog[idx][0] != goalLog[idx][2]) {
                status = "OG ";
                if (goalLog[idx][2] == 0) {
                    status = new StringBuffer().append(status).append(slotTitles[goalLog[idx][1]]).append(" ").toString();
                } else {
                    status = new StringBuffer().append(status).append(entryNames[1][goalLog[idx][1]]).append(" ").toString();
                }
            } else if (goalLog[idx][0] == 0) {
                status = new StringBuffer().append(status).append(slotTitles[goalLog[idx][1]]).append(" ").toString();
            } else {
                status = new StringBuffer().append(status).append(entryNames[1][goalLog[idx][1]]).append(" ").toString();
            }
            status = new StringBuffer().append(status).append(goalLog[idx][3]).append(":").toString();
            if (goalLog[idx][4] < 10) {
                status = new StringBuffer().append(status).append('0').toString();
            }
            status = new StringBuffer().append(status).append(goalLog[idx][4]).toString();
        } else if (period == 99) {
            status = strings[107];
        } else {
            status = strings[98 + period - 1];
        }
        // Mode 9 prefixes the message-based text with strings[102], replacing any goal text built
        // above.
        if (Board.state == 9) {
            if (period == 99) {
                status = new StringBuffer().append(strings[102]).append(" ").append(strings[107]).toString();
            } else {
                status = new StringBuffer().append(strings[102]).append(" ").append(strings[98 + period - 1]).toString();
            }
        }
        drawText(graphics, status, 104, 188, 1, 1, 0);
    }

    /**
     * Draws one team statistic in the bottom panel; two of the
     * statistics are shown as percentages.
     */
    private static void drawTeamStats(String name, int metric) {
        // Shown from timer 30 in mode 6, and otherwise only from timer 230.
        if (Board.state == 6) {
            if (Board.stateTimer < 30) {
                return;
            }
        } else if (Board.stateTimer < 230) {
            return;
        }
        String display = "";
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(46, 172, 120, 16);
        graphics.setColor(0);
        graphics.fillRect(46, 188, 120, 12);
        drawOutline(46, 172, 120, 28);
        int team;
        // Shows the side in Board.side when the ball state is 3 in mode 6 or 7, or in mode 5;
        // otherwise shows the other side.
        if ((Board.subState == 3 && (Board.state == 6 || Board.state == 7)) || Board.state == 5) {
            team = Board.side;
        } else {
            team = 1 - Board.side;
        }
        drawSideFlag(team, 71, 186);
        drawText(graphics, labels[team], 91, 191, 1, 0, 0);
        // These two metrics are shown as integer percentages of a total column, and a zero total
        // gives 0%. For example, 3 of 4 gives 75%.
        if (metric == statPassesCompleted) {
            int num = matchStats[team][statPasses];
            int pct = num == 0 ? 0 : (100 * matchStats[team][statPassesCompleted]) / num;
            display = new StringBuffer().append(name).append("  ").append(pct).append("%").toString();
            drawText(graphics, display, 106, 178, 1, 1, 0);
            return;
        }
        if (metric == statPossession) {
            int num = matchStats[team][statPossessionTotal];
            int pct = num == 0 ? 0 : (100 * matchStats[team][statPossession]) / num;
            display = new StringBuffer().append(name).append("  ").append(pct).append("%").toString();
            drawText(graphics, display, 106, 178, 1, 1, 0);
            return;
        }
        // Any other metric is shown as its raw count.
        display = new StringBuffer().append(name).append("  ").append(matchStats[team][metric]).toString();
        drawText(graphics, display, 106, 178, 1, 1, 0);
    }

    /**
     * Draws a white rectangle outline with cut-off corners
     * one pixel outside the given area.
     */
    private static void drawOutline(int x, int y, int w, int h) {
        // Grows the area by one pixel on each side, so the frame sits just outside the filled box.
        // For example, x 30 and w 148 put the edges at 29 and 178.
        x--;
        y--;
        w += 2;
        h += 2;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xFFFFFF);
        // The four sides stop two pixels short of each corner, and the single pixels below fill
        // the diagonal, giving rounded corners.
        graphics.drawLine(x, y + 2, x, (y + h) - 3);
        graphics.drawLine((x + w) - 1, y + 2, (x + w) - 1, (y + h) - 3);
        graphics.drawLine(x + 2, y, (x + w) - 3, y);
        graphics.drawLine(x + 2, (y + h) - 1, (x + w) - 3, (y + h) - 1);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.drawLine((x + w) - 2, y + 1, (x + w) - 2, y + 1);
        graphics.drawLine(x + 1, (y + h) - 2, x + 1, (y + h) - 2);
        graphics.drawLine((x + w) - 2, (y + h) - 2, (x + w) - 2, (y + h) - 2);
    }

    /**
     * Draws a selectable menu list; the highlighted entry uses the
     * highlight color.
     */
    private static void drawMenuList(int x, int y, int w, int rows, int insetX, int insetWidth, boolean showRow) {
        // Each row is 12 pixels high plus a 3-pixel margin; for example, 4 rows give a 51-pixel
        // box.
        int h = rows * 12 + 3;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(x, y, w, h);
        drawOutline(x, y, w, h);
        graphics.setClip(0, 0, 208, 208);
        // Stores the y of the first row in menuTop for other code to use.
        menuTop = y + 2;
        for (int i = 0; i < rows; i++) {
            // Only the row at menuIndex gets the highlight colour, and only when showRow is true.
            if (i == menuIndex && showRow) {
                graphics.setColor(0xEE8F00);
            } else {
                graphics.setColor(0x677075);
            }
            // Rows are 11 pixels high at a 12-pixel step, which leaves a 1-pixel gap between them.
            graphics.fillRect(x + 2, y + 2 + 12 * i, w - 4, 11);
            // Draws a black inset insetWidth wide at insetX inside each row; on screen 120 only
            // the first row gets it.
            if (menuScreen != 120 || i <= 0) {
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(0);
                graphics.fillRect(x + insetX, y + 2 + 12 * i + 1, insetWidth, 9);
            }
        }
    }

    /**
     * Draws the pitch overview map with a marker for each player of the
     * first team; pitch coordinates (1056x672) are scaled into 67x35 pixels.
     */
    private static void drawPitchMap(int ox, int oy) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x000779);
        graphics.fillRect(ox, oy, 67, 35);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(ox, oy, 67, 35);
        // Marks the halfway line at x+33, the two boxes and the centre circle at (33,17).
        graphics.drawLine(ox + 33, oy, ox + 33, oy + 35);
        graphics.drawRect(ox, oy + 10, 8, 15);
        graphics.drawRect((ox + 67) - 8, oy + 10, 8, 15);
        graphics.drawArc((ox + 33) - 8, (oy + 17) - 8, 16, 16, 0, 360);
        for (int i = 0; i < 11; i++) {
            int x;
            int y;
            // Player 0 is always placed at the fixed offset (-32, 0). The other players take their
            // x from one of three fields, chosen by kind.
            if (i == 0) {
                x = -32;
                y = 0;
            } else {
                Player2 p = Board.teams[0].players[i];
                int lx;
                if (p.role == 3) {
                    lx = p.attackRow;
                } else if (p.role == 2) {
                    lx = p.midfieldRow;
                } else {
                    lx = p.baseRow;
                }
                // Scales the pitch position, shifted left by 5, into the 67x35 map. For example,
                // lx 10 gives 320*67/1056 = 20.
                x = ((lx << 5) * 67) / 1056;
                y = ((p.baseColumn << 5) * 35) / 672;
            }
            // Clips to a 3x3 square around the marker, so each sprite shows as a small dot.
            graphics.setClip((ox + 33) + x - 1, (oy + 17) + y - 1, 3, 3);
            // On screen 105 the player at menuIndex is drawn with the selected sprite, advancing
            // its animation each call; the others use the normal sprite.
            if (i == menuIndex && menuScreen == 105) {
                Actor.selectedSprite.setAnimation(16, false);
                Actor.selectedSprite.animate();
                Actor.selectedSprite.sprite.drawFrame(graphics, (ox + 33) + x, ((oy + 17) + y) + 2, false, false,
                        Actor.selectedSprite.frame, 0);
            } else {
                Actor.normalSprite.setAnimation(17, false);
                Actor.normalSprite.sprite.drawFrame(graphics, (ox + 33) + x, ((oy + 17) + y) + 2, false, false,
                        Actor.normalSprite.frame, 0);
            }
        }
    }

    /**
     * Draws a 45-pixel slider bar; the part beyond the given level is
     * greyed out.
     */
    private static void drawSlider(int x, int y, int on, int level) {
        // Converts the level so that one more 4-pixel step is lit. For example, level 3 greys
        // from x+16 over the remaining 29 pixels.
        level++;
        // Selects which strip of barImage appears in the 45x6 clip, 28 or 23 pixels up depending
        // on on.
        int lineH = (on == 0) ? 28 : 23;
        graphics.setClip(x, y, 45, 6);
        graphics.drawImage(barImage, x, y - lineH, 0);
        graphics.setClip(x, y, 45, 6);
        graphics.setColor(0x7F7F7F);
        graphics.fillRect(x + 4 * level, y + 1, 45 - 4 * level, 4);
        // Draws barImage again, offset by 2 pixels, over the greyed fill within the same clip.
        graphics.drawImage(barImage, x - 2, y - 2, 0);
    }


   /*
    * Draws two kinds of off-match visuals onto the shared graphics target over a 208 by 208
    * area: scripted scenes acted out by the Board team players, and playback of recorded frames.
    * renderScene keeps its progress between calls in the static animState array and scrollY. Each
    * call moves the scene one step and draws it, so it is meant to be called once per frame.
    * renderFrame copies one variable-length record out of the circular ringBuffer, starting at index
    * replayIndex, and draws the sprites it lists over a camera position. It then overlays a tiled panel,
    * a footer and a title. Both methods rely on graphics, strings and SpriteBank being ready before
    * they run.
    */

    // Animated player scenes shown outside of the match (mode selects the scene).
    private static void renderScene(int mode) {
        // Number of actors drawn at the end of the call; in mode 3's parade phases the count runs
        // across both teams.
        int count = 0;
        int animation = 117;
        int n;

        // Every player of both teams is flagged dirty on each call, whatever the mode.
        for (int p = 0; p < 11; p++) {
            Board.awayTeam.players[p].dirty = true;
            Board.homeTeam.players[p].dirty = true;
        }

        // Player 0 of each team is drawn with sprites[0] during the scene; the last lines of the
        // method put sprites[1] back.
        Board.homeTeam.players[0].sprite = SpriteBank.banks[0];
        Board.awayTeam.players[0].sprite = SpriteBank.banks[0];

        graphics.setClip(0, 0, 208, 208);

        switch (mode) {
            // Mode 1 falls through into mode 0 with base animation 131 instead of 117; each player
            // gets the base or the base plus 1.
            case 1:
                animation = 131;
            case 0:
                count = 11;
                if (animState[0] == 0) {
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].flipped = randomRange(0, 1) == 1;
                        Board.homeTeam.players[p].setAnimation(animation + randomRange(0, 1), false);
                        // Lines players up from x 42 in steps of 15, so player 10 stands at 192,
                        // all near y 110.
                        Board.homeTeam.players[p].screenX = 10 + p * 15 + 32;
                        Board.homeTeam.players[p].screenY = 110 + randomRange(-5, 5);
                    }
                    animState[0] = 1;
                }
                break;
            // Mode 2: a line of players jogs in from the right and off to the left, while one
            // randomly chosen player stops mid-screen to play animation 130 and then runs off
            // faster. The cycle restarts once all have left.
            case 2:
                count = 11;
                if (animState[1] == 0) {
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].setAnimation(44, true);
                        Board.homeTeam.players[p].animOffset += randomRange(0, 6);
                        Board.homeTeam.players[p].flipped = true;
                        // Starts each player past the right edge, 30 px apart plus up to 15 px of
                        // jitter, e.g. player 0 at 238 to 253.
                        Board.homeTeam.players[p].screenX = 208 + 30 * (p + 1);
                        Board.homeTeam.players[p].screenX += randomRange(0, 15);
                        Board.homeTeam.players[p].screenY = 110 + randomRange(-5, 5);
                    }
                    animState[1] = 1;
                    // Index of the player who stops; animState[0] then tracks that player's steps:
                    // walk, play, run.
                    animState[11] = randomRange(0, 10);
                } else {
                    for (int p = 0; p < 11; p++) {
                        if (p != animState[11]) {
                            Board.homeTeam.players[p].screenX -= 4;
                        } else {
                            switch (animState[0]) {
                                case 0:
                                    Board.homeTeam.players[p].screenX -= 4;
                                    if (Board.homeTeam.players[p].screenX < 104) {
                                        animState[0] = 1;
                                    }
                                    break;
                                case 1:
                                    Board.homeTeam.players[p].setAnimation(130, false);
                                    if (Board.homeTeam.players[p].animationDone) {
                                        animState[0] = 2;
                                    }
                                    break;
                                case 2:
                                    Board.homeTeam.players[p].setAnimation(111, false);
                                    Board.homeTeam.players[p].screenX -= 6;
                                    break;
                            }
                        }
                        // Once both the last player and the chosen one are past x -10, both flags
                        // clear, so the next call sets the line up again.
                        if (Board.homeTeam.players[10].screenX < -10 && Board.homeTeam.players[animState[11]].screenX < -10) {
                            animState[1] = 0;
                            animState[0] = 0;
                        }
                    }
                }
                break;
            // Mode 3 runs in phases held in animState[11]. Phase 0 sets a formation and phase 1
            // walks it in and plays its animations. Phases 2 and 3 parade pairs of teams loaded
            // from choices, and any higher value runs a closing scene that ends on screen 125.
            case 3:
                count = 11;
                if (animState[11] == 0) {
                    int dx = 20;
                    int dy = 20;
                    int y = 0;
                    int x = 0;
                    // Even players fan upward and odd ones downward from y 110 in shrinking steps:
                    // even y goes 90, 76, 68, 66, 70, 80 and odd y goes 130, 142, 146, 142, 130.
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].flipped = true;
                        if ((p & 1) == 0) {
                            Board.homeTeam.players[p].screenY = 110 - (y += dx);
                            dx -= 6;
                        } else {
                            Board.homeTeam.players[p].screenY = 110 + (x += dy);
                            dy -= 8;
                        }
                        // Players start 15 px apart from x 208, the same spacing as the x at which
                        // each later stops, 15 + 15 * p.
                        Board.homeTeam.players[p].screenX = 208 + 15 * p;
                        Board.homeTeam.players[p].setAnimation(44, true);
                        Board.homeTeam.players[p].animOffset += randomRange(0, 6);
                    }
                    animState[11] = 1;
                    // Starts the scrolling text below its clip area.
                    scrollY = 180;
                } else if (animState[11] == 1) {
                    for (int p = 0; p < 11; p++) {
                        if (animState[p] == 0) {
                            Board.homeTeam.players[p].screenX -= 4;
                            if (Board.homeTeam.players[p].screenX < 15 + 15 * p) {
                                animState[p] = 1;
                            }
                        } else if (animState[p] >= 1 && animState[p] < 12) {
                            if ((p & 1) == 0) {
                                animation = 129;
                            } else {
                                animation = 130;
                            }
                            Board.homeTeam.players[p].setAnimation(animation, false);
                            Board.homeTeam.players[p].flipped = p < 5;
                            if (Board.homeTeam.players[p].animationDone) {
                                Board.homeTeam.players[p].animationDone = false;
                                animState[p]++;
                            }
                            if (animState[p] > randomRange(9, 11)) {
                                animState[p] = 12;
                            }
                        } else {
                            Board.homeTeam.players[p].setAnimation(44, false);
                            Board.homeTeam.players[p].flipped = true;
                            Board.homeTeam.players[p].screenX -= 4;
                        }
                        // Player 9 passing x -40 ends the phase; clearing slots 0 to 10 also
                        // resets the choices index in slot 10 to 0.
                        if (Board.homeTeam.players[9].screenX < -40) {
                            animState[11] = 2;
                            for (int q = 0; q < 11; q++) {
                                animState[q] = 0;
                            }
                        }
                    }
                } else if (animState[11] == 2) {
                    // choices holds pairs of slot ids; -1 ends the list
                    byte dx;
                    if ((dx = choices[animState[10]]) != -1) {
                        count = 22;
                        // Lays out all 22 players 40 px apart from x 248. Pose 0x10 marks a player
                        // who will stop to perform, and it is set when randomRange(0, 4) returns
                        // 0.
                        for (int p = 0; p < 22; p++) {
                            Board.teams[p / 11].players[p % 11].setAnimation(44, true);
                            Board.teams[p / 11].players[p % 11].animOffset += randomRange(0, 6);
                            Board.teams[p / 11].players[p % 11].flipped = true;
                            Board.teams[p / 11].players[p % 11].screenX = 208 + 40 * (p + 1);
                            Board.teams[p / 11].players[p % 11].screenY = 110 + randomRange(-25, 25);
                            Board.teams[p / 11].players[p % 11].pose = 0;
                            if (randomRange(0, 4) < 1) {
                                Board.teams[p / 11].players[p % 11].pose |= 0x10;
                            }
                        }
                        // Loads an entry into each team and moves the index past both.
                        loadSlot(0, dx, 0);
                        loadSlot(1, choices[animState[10] + 1], 0);
                        animState[10] += 2;
                        animState[11] += 1;
                    } else {
                        // End marker found: jump to the closing phase and return without drawing
                        // on this call.
                        animState[11] = 4;
                        return;
                    }
                } else if (animState[11] == 3) {
                    count = 22;
                    for (int p = 0; p < 2; p++) {
                        boolean completed = true;
                        for (int q = 0; q < 11; q++) {
                            // low nibble of pose is the step, the upper bits hold the animation id
                            switch (Board.teams[p].players[q].pose & 0xf) {
                                case 0:
                                    Board.teams[p].players[q].screenX -= 4;
                                    // Only players with animation bits set ever stop. Once past a
                                    // random x of 20 to 208, the step becomes 1 and the bits are
                                    // replaced by an animation id of 154 plus 0 to 4.
                                    if ((Board.teams[p].players[q].pose & 0xfff0) != 0) {
                                        if (Board.teams[p].players[q].screenX < 20 + randomRange(0, 188)) {
                                            Board.teams[p].players[q].pose++;
                                            Board.teams[p].players[q].pose &= 0xf;
                                            Board.teams[p].players[q].pose |= (154 + randomRange(0, 4)) << 4;
                                        }
                                    }
                                    break;
                                case 1:
                                    // Step 1 starts the stored animation once, step 2 waits for it
                                    // to finish, and step 3 runs off at 6 px per call; unmarked
                                    // players stay in step 0 and keep walking.
                                    Board.teams[p].players[q].setAnimation(Board.teams[p].players[q].pose >> 4, false);
                                    Board.teams[p].players[q].pose++;
                                    break;
                                case 2:
                                    if (Board.teams[p].players[q].animationDone) {
                                        Board.teams[p].players[q].pose++;
                                    }
                                    break;
                                case 3:
                                    Board.teams[p].players[q].setAnimation(111, false);
                                    Board.teams[p].players[q].screenX -= 6;
                                    break;
                            }
                            // A team is finished only when all 11 of its players are at or left of
                            // x -10.
                            if (Board.teams[p].players[q].screenX > -10) {
                                completed = false;
                            }
                        }
                        // A finished team takes the next choices entry and re-enters from x 448,
                        // further right than the first layout.
                        if (completed) {
                            animState[10] += 1;
                            loadSlot(p, choices[animState[10]], 0);
                            for (int i = 0; i < 11; i++) {
                                Board.teams[p].players[i].setAnimation(44, true);
                                Board.teams[p].players[i].animOffset += randomRange(0, 6);
                                Board.teams[p].players[i].flipped = true;
                                Board.teams[p].players[i].screenX = 408 + 40 * (i + 1);
                                Board.teams[p].players[i].screenY = 110 + randomRange(-25, 25);
                                Board.teams[p].players[i].pose = 0;
                                if (randomRange(0, 4) < 1) {
                                    Board.teams[p].players[i].pose |= 0x10;
                                }
                            }
                            // Stops once the index reaches 31 on even rounds or 15 on odd ones,
                            // e.g. competitionIndex 3 gives 31 - 16 = 15.
                            if (animState[10] == 31 - ((competitionIndex % 2) * 16)) {
                                animState[0] = 0;
                                animState[11] += 1;
                                return;
                            }
                        }
                    }
                } else {
                    // Closing phase: players 1 to 5 start at x 226 to 258. Player 1 walks to
                    // mid-screen and plays animation 160, then all five run off to the left at 5
                    // px per call.
                    count = 6;
                    if (animState[0] == 0) {
                        for (int p = 1; p < 6; p++) {
                            Board.homeTeam.players[p].screenX = 218 + p * 8;
                        }
                        animState[0] = 1;
                    } else if (animState[0] == 1) {
                        Board.homeTeam.players[1].setAnimation(44, false);
                        Board.homeTeam.players[1].screenX -= 4;
                        if (Board.homeTeam.players[1].screenX < 104) {
                            animState[0] = 2;
                        }
                    } else if (animState[0] == 2) {
                        Board.homeTeam.players[1].setAnimation(160, false);
                        if (Board.homeTeam.players[1].animationDone) {
                            animState[0] = animState[0] + 1;
                            Board.homeTeam.players[1].animationDone = false;
                        }
                    } else {
                        Board.homeTeam.players[1].setAnimation(111, false);
                        Board.homeTeam.players[1].screenX -= 5;
                    }
                    if (animState[0] >= 3) {
                        for (int p = 2; p < 6; p++) {
                            Board.homeTeam.players[p].setAnimation(111, false);
                            Board.homeTeam.players[p].screenX -= 5;
                        }
                    }
                    // When player 5 passes x -10, the high score is recorded and the screen
                    // changes to 125.
                    if (Board.homeTeam.players[5].screenX < -10) {
                        recordHighScore();
                        setMenuScreen(125);
                        animState[0] = 0;
                    }
                }
                break;
            // Modes 4 and 5 set up a still group once. Each player gets animation 117 or 118, or
            // 161 when randomRange(0, 2) gives 2. Players 0 to 7 stand in a row from x 57 near y
            // 130, and players 8 to 10 stand at x 97, 117 and 137 near y 150.
            case 5:
            case 4:
                count = 11;
                if (animState[0] == 0) {
                    for (int p = 0; p < 11; p++) {
                        Board.homeTeam.players[p].flipped = randomRange(0, 1) == 1;
                        if ((n = randomRange(0, 2)) < 2) {
                            Board.homeTeam.players[p].setAnimation(117 + n, false);
                        } else {
                            Board.homeTeam.players[p].setAnimation(161, false);
                        }
                        if (p < 8) {
                            Board.homeTeam.players[p].screenX = 25 + p * 15 + 32;
                            Board.homeTeam.players[p].screenY = 130 + randomRange(-5, 5);
                        } else {
                            Board.homeTeam.players[p].screenX = 85 + 20 * (p - 9) + 32;
                            Board.homeTeam.players[p].screenY = 150 + randomRange(-5, 5);
                        }
                        // Two advances move each animation on before the per-call advance and draw
                        // below.
                        Board.homeTeam.players[p].animate();
                        Board.homeTeam.players[p].animate();
                    }
                    animState[0] = 1;

                }
                break;
        }
        // Each actor is advanced one frame and then drawn. The last drawFrame argument is 2 for a
        // team's player 0; otherwise it is 0, the team index in the parade, or 4 and 3 in the
        // closing phase.
        if (mode == 3) {
            if (animState[11] < 2) {
                for (int p = 0; p < count; p++) {
                    Board.homeTeam.players[p].animate();
                    Board.homeTeam.players[p].sprite.drawFrame(graphics, Board.homeTeam.players[p].screenX, Board.homeTeam.players[p].screenY, Board.homeTeam.players[p].flipped, Board.homeTeam.players[p].mirrored, Board.homeTeam.players[p].frame, p == 0 ? 2 : 0);
                }
            } else if (animState[11] < 4) {
                for (int p = 0; p < count; p++) {
                    n = p / 11;
                    Board.teams[p / 11].players[p % 11].animate();
                    Board.teams[p / 11].players[p % 11].sprite.drawFrame(graphics, Board.teams[p / 11].players[p % 11].screenX, Board.teams[p / 11].players[p % 11].screenY, Board.teams[p / 11].players[p % 11].flipped, Board.teams[p / 11].players[p % 11].mirrored, Board.teams[p / 11].players[p % 11].frame, (p % 11) == 0 ? 2 : n);
                }
            } else {
                // The closing phase skips player 0 and draws only players 1 to 5.
                for (int p = 1; p < count; p++) {
                    n = p == 1 ? 4 : 3;
                    Board.homeTeam.players[p].animate();
                    Board.homeTeam.players[p].sprite.drawFrame(graphics, Board.homeTeam.players[p].screenX, Board.homeTeam.players[p].screenY, Board.homeTeam.players[p].flipped, Board.homeTeam.players[p].mirrored, Board.homeTeam.players[p].frame, n);
                }
            }
        } else {
            // In mode 5, player 0 also gets 0 as the last drawFrame argument.
            for (int p = 0; p < count; p++) {
                Board.homeTeam.players[p].animate();
                Board.homeTeam.players[p].sprite.drawFrame(graphics, Board.homeTeam.players[p].screenX, Board.homeTeam.players[p].screenY, Board.homeTeam.players[p].flipped, Board.homeTeam.players[p].mirrored, Board.homeTeam.players[p].frame, p == 0 && mode != 5 ? 2 : 0);
            }
        }
        if (mode == 3) {
            // scrolling text, then a fixed line once it has scrolled up
            graphics.setFont(smallFont);
            graphics.setClip(0, 150, 208, 35);
            graphics.setColor(0xffffff);
            // drawWrappedText's result is used as a line count at 18 px per line. The text climbs
            // 1 px per call until scrollY + 18 * lines is 140 or less, and strings[183] is then
            // shown at y 160. For example, 5 lines stop at scrollY 50, after 130 calls from 180.
            n = drawWrappedText(strings[184], 104, scrollY, 18, 0, 17);
            if (scrollY + 18 * n > 140) {
                scrollY--;
            } else {
                graphics.drawString(strings[183], 104, 160, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Restores sprites[1] for each team's player 0.
        Board.homeTeam.players[0].sprite = SpriteBank.banks[1];
        Board.awayTeam.players[0].sprite = SpriteBank.banks[1];
    }

    // Draws one recorded frame from the ring buffer: length, camera x/y, then 4 shorts per sprite.
    private static void renderFrame() {
        int tailLength;

        // replayIndex is the record's start index, and the record's first short is its full length
        // including the 3 header shorts.
        bufferLength = ringBuffer[replayIndex];
        // A record that would reach the end is copied in two pieces. For example, start 2570 with
        // length 23 copies 10 shorts from the tail and 13 from index 0.
        if (replayIndex + bufferLength < 2580) {
            System.arraycopy(ringBuffer, replayIndex, chunk, 0, bufferLength);
        } else {
            tailLength = 2580 - replayIndex;
            System.arraycopy(ringBuffer, replayIndex, chunk, 0, tailLength);
            System.arraycopy(ringBuffer, 0, chunk, tailLength, bufferLength - tailLength);
        }
        // Header shorts 1 and 2 give the camera position.
        drawTiles(chunk[1], chunk[2]);
        for (int p = 3; p < bufferLength; p += 4) {
            // In each sprite entry, the high byte is the SpriteBank index and the low byte is the
            // last drawFrame argument. x and y are stored doubled, with a flip flag in the low
            // bit. The arithmetic shift keeps negative positions, e.g. -21 gives -11 with the flag
            // set.
            int bank = chunk[p] >> 8;
            int outline = chunk[p] & 0xff;
            int x = chunk[p + 1] >> 1;
            int y = chunk[p + 2] >> 1;
            boolean rotated = (chunk[p + 1] & 1) == 1;
            boolean mirrored = (chunk[p + 2] & 1) == 1;
            short frame = chunk[p + 3];
            SpriteBank.banks[bank].drawFrame(graphics, x, y, rotated, mirrored, frame, outline);
        }
        // Resets the clip, then tiles panelImage every 12 px from y 40 to 196 and draws the footer
        // and a title centred at x 104.
        graphics.setClip(0, 0, 208, 208);
        for (int p = 40; p < 208; p += 12) {
            graphics.drawImage(panelImage, 0, p, 0);
        }
        drawFooter(strings[126]);
        drawText(graphics, strings[139], 104, 8, 0, 1, 0);
    }


   /*
    * Runs a football match on a 208×208 full-screen canvas, with all state held in static fields.
    * startMatch sets up a new match and calls beginHalf. updateTiming turns elapsed real time
    * into the match clock and, once a period's minutes run out, can fire a match event. endPeriod
    * then either ends the match, moves to phase 99, or swaps the controlling side and starts the next
    * period. updateWorld steps actors, players and collisions, and moves the ball last. adjustCamera
    * sets cameraX/cameraY, and drawTiles uses them to draw only newly exposed tiles into a
    * wrap-around buffer, then copies it to the screen in up to four pieces.
    */

	/**
	 * gameMode 0 sets Board.showLineUps on the first kickoff, and afterwards whenever randomRange(0, 2)
	 * returns 0. Modes 3 and 5 put the home team on side 1. Modes 2 and 5 start straight with
	 * event 2. The other modes clear the match, snap the camera to (476, 160) and line both teams
	 * up mirrored at x = ∓2560.
	 */
	private static void startMatch() { 	
		if ( gameMode == 0 ) {
			if ( kickoffCount == 0 || randomRange( 0, 2 ) == 0 ) {
				Board.showLineUps = true;
			} 
			kickoffCount++;
		} 
		
		Board.homeTeam.side = 0;
		Board.awayTeam.side = 1;
		 
		if ( gameMode == 3 || gameMode == 5 ) {
			Board.homeTeam.side = 1;	 
		} else if ( gameMode == 2 ) {
			Board.homeTeam.anchorX = defaultAnchorX;
			Board.homeTeam.anchorY = defaultAnchorY;
		}
		
		Board.activeSide = 0;
		Board.homeTeam.attacksRight = true;
		Board.awayTeam.attacksRight = false;
		
		for ( int i = 0; i < statCount; i++ ) {
			matchStats[ 0 ][ i ] = 0;
			matchStats[ 1 ][ i ] = 0;
		}
		
		Board.homeTeam.goals = 0;
		Board.awayTeam.goals = 0;
		
		for ( int i2 = 0; i2 < 2; i2++ ) {
			for ( int j = 0; j < 11; j++ ) {
				Board.teams[ i2 ].players[ j ].init();	
			}
		} 
		
		for ( int i2 = 0; i2 < 2; i2++ ) {
			Board.teams[ i2 ].nextKick = 0L;	
			Board.teams[ i2 ].energy = 55;
			Board.teams[ i2 ].boostTicks = 0;
		}
		  
		Board.stopped = false;
		
		if ( gameMode == 2 || gameMode == 5 ) {
			Board.startEvent( 2, Board.activeSide, 0, 0 );
		} else {
			Board.clear();
			Board.playMode = -1;
			Board.possession = Board.playMode;
			panCameraTo( true, 476, 160, 0, -1 );
			adjustCamera( true );	
			Board.startEvent( 101, Board.activeSide, 0, 0 ); 
			
			for ( int i = 0; i < 11; i++ ) {
				Player2 player = Board.homeTeam.players[ i ];
				player.worldX = -2560;
				player.worldY = -102656;
				player.direction = 4;  
				player.setIdle( true );
				player = Board.awayTeam.players[ i ];
				player.worldX = 2560;
				player.worldY = -102656;
				player.direction = 4;  
				player.setIdle( true ); 
			}
		}
		
		// Set to 0 so that beginHalf's increment yields phase 1, with minutes 0 and a 45-minute
		// period.
		period = 0;
		beginHalf();   
		drawTimer();
		
		ringStart = 0;
		ringEnd = 0;
		ringUsed = false;   
	}

	/**
	 * Stops the match and releases the ball from the challenge's extra player and clears it. It then redraws the buffer at the current camera,
	 * shows strings[139] and flushes it. needsRedraw forces a full repaint afterwards.
	 */
	public static final void endMatch() {
		Board.running = false;
		if ( Player2.extraPlayer != null ) {
			Player2.releaseExtraPlayerBall();
			Player2.clearExtras();
		}
		setScreen( 5 );
		drawTiles( cameraX, cameraY );
		updateAndDraw();
		drawHeader( strings[ 139 ], false, true, false, false );
		drawTicker();
		titleSongPending = true;
	}

	/**
	 * Phases 1 and 3 never finish here. Example: phase 2 at 1-1 with extra time enabled returns
	 * false, so endPeriod starts phase 3.
	 */
	public static final boolean isMatchOver() {
		boolean finished = false;
		if ( period == 2 ) {
			finished = !extraTimeEnabled || Board.homeTeam.goals != Board.awayTeam.goals;
		} else if ( period == 4 ) {
			finished = !penaltiesEnabled || Board.homeTeam.goals != Board.awayTeam.goals;
		} else if ( period == 99 ) {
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
	public static final void endPeriod() {
		if ( isMatchOver() ) {
			endMatch();
			pendingScreen = 106;
			if ( matchesPlayed < 255 ) {
				matchesPlayed ++; 
			}
		} else if ( period == 4 ) {
			period = 99;
			
			Board.attempts = 0;
			Board.activeSide = 0;
			Board.homeTeam.attacksRight = true;
			Board.awayTeam.attacksRight = false;
			Board.startEvent( 8, Board.activeSide, Board.SPOT, 0 );
		} else { 
			// Toggling both flags keeps exactly one team controlled, since startMatch starts
			// with home true and away false.
			Board.activeSide = 1 - Board.activeSide;
			Board.homeTeam.attacksRight = ! Board.homeTeam.attacksRight;
			Board.awayTeam.attacksRight = ! Board.awayTeam.attacksRight;
			Board.startEvent( 2, Board.activeSide, 0, 0 );
			beginHalf();
		}  
		
		// Any exception from stopSong is swallowed, so the phase change above still stands.
		try {
			stopSong();
		} 
		catch (Exception e) {	}
	}

	private static void beginHalf() { 
		period ++;
		periodElapsedMs = 0L;
		
		// Only a starting value; updateTiming rebuilds minutes from periodElapsedMs and adds the same 45 or 15
		// offset for display.
		minutes = ( period == 2 ) ? 45 : ( period == 4 ) ? 15 : 0;
		seconds = 0;
		clockStopped = false;
		periodLength = period <= 2 ? 45 : 15;
	}

	/**
	 * The clock runs only when blinkCounter is not 1 and Board.playMode is 0. Otherwise lastClockMillis is
	 * resynced at the end, so paused time is never added to periodElapsedMs. Modes 2 and 5 and phase 99 keep
	 * no clock at all.
	 */
	private static void updateTiming() {
		
		if ( blinkCounter != 1 && Board.playMode == 0 ) {
			if ( gameMode != 2 && gameMode != 5 ) {
				
				if ( period == 99 ) {
					return;
				}
				
				if ( !clockStopped ) {
					long now = System.currentTimeMillis();
					periodElapsedMs += now - lastClockMillis;
					lastClockMillis = now;
					// scale real time so that a whole match lasts 90 minutes
					seconds = ( int )( 5400L * periodElapsedMs / matchDurationMs );
					minutes = seconds / 60;
					
					seconds %= 60;
				}
				
				// When Actor.ballMotion is not 0, 1 or 2, the ball's x is checked against ±67584,
				// depending on whether the player's team is controlled. Past that limit, event 9
				// fires at the ball and the clock keeps running; otherwise it stops until a later
				// call passes the check.
				if ( minutes >= periodLength ) {
					if ( Actor.ballMotion != 2 && Actor.ballMotion != 0 && Actor.ballMotion != 1 ) {  
						Player2 man = Player2.owner == null ? Player2.lastTouch : Player2.owner;
											
						if ( man.team.attacksRight ? Actor.ball.worldX < 67584 : Actor.ball.worldX > -67584 ) {
							Board.startEvent( 9, Board.activeSide, Actor.ball.worldX, Actor.ball.worldY );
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
				if ( period == 2 ) {
					minutes += 45;
				} else if ( period == 4 ) {
					minutes += 15;
				}
				
				// Redraws when the seconds moved more than 14 either way, or hit 0. Example: last
				// drawn 0, now 15 redraws; last drawn 59, now 3 redraws because 3+14 < 59.
				if ( ( seconds > lastDrawnSeconds + 14 ) || ( seconds == 0 ) || ( seconds + 14 < lastDrawnSeconds ) ) { 
					drawTimer();
					lastDrawnSeconds = seconds;
				}
				// Returning here skips the resync below; lastClockMillis was already advanced inside the
				// branch.
				return;
			}
			return;
		}
		lastClockMillis = System.currentTimeMillis();
	}

	/**
	 * Actors with control 0 update back to front, and then players update. Once Board.isFrozen() is
	 * true, only the ball moves. Otherwise collisions, team updates and player collisions run
	 * before the ball moves last. In gameMode 1, 2 or 5, only the away keeper collides, checked
	 * once when i is 0.
	 */
	private static void updateWorld() {
		for ( int i = Actor.actorCount - 1; i >= 0; i-- ) {
			Actor actor = Actor.actors[ i ];
			if ( actor.control == 0 ) {
				actor.update();
			} 
		}
		
		if ( Player2.extraPlayer != null ) {	
			Player2.extraPlayer.update();	
			for ( int i = 0; i < Player2.extraCount; i++ ) {
				Player2.extraActors[ i ].update(); 
			}
		}
		  
		Player2.updateUser(); 	
		if ( Board.isFrozen() ) {
			Actor.ball.move();
			return;
		}
		 
		if ( Player2.extraPlayer != null ) {
			Player2.setBall();
			
			if ( Player2.extraPlayer != null ) {     
				 Player2.extraPlayer.processPlayerCollisions();
			}
			
			for ( int i = 0; i < Player2.extraCount; i++ ) {
				 if ( Player2.extraActors[ i ] != null ) { 
					 Player2.extraActors[ i ].processPlayerCollisions();
				 }
			}
		}
		
		Board.update();
		Board.homeTeam.update();  
		Board.awayTeam.update(); 

		for ( int i = 10; i >= 0; i-- ) { 
			(  Board.homeTeam.players[i] ).processPlayerCollisions();
			if ( gameMode == 2 || gameMode == 1 || gameMode == 5 ) {
				 if ( i == 0 ) {  
					 (  Board.awayTeam.keeper ).processPlayerCollisions();
				 }
			} else {	
				 (  Board.awayTeam.players[ i ] ).processPlayerCollisions();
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
	 * lookDirection from 0 to 7 shifts the point by 34 px in x and/or 20 px in y, clockwise from up-left, as
	 * adjustCamera's look-ahead does; any other lookDirection, such as -1, uses the point as given.
	 */
	public static final void panCameraTo( boolean force, int x, int y, int speed, int lookDirection ) {
		
		switch ( lookDirection ) {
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
		// centre the view on the point
		x = clamp( x - 52 * 2, 0, maxCameraX );
		y = clamp( y - 52 * 2, 0, maxCameraY );
		if ( targetCameraX != x || targetCameraY != y ) {
			targetCameraX = x;
			targetCameraY = y;
	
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
	 * In mode 0 the target is the ball unless Player2.extraPlayer, Player2.owner or Player2.target takes
	 * priority, in that order. Modes 0 and 1 centre the target in the 208-pixel view (minus 104)
	 * with a 34/20 look-ahead. Snapping sets redrawAllTiles so the whole buffer is redrawn.
	 */
	public static final void adjustCamera( boolean snap ) {
		if ( forceCamera ) {
			snap = true;
			forceCamera = false;
		}
		
		if ( cameraMode == 0 ) {
			if ( Player2.extraPlayer == null && ( Player2.owner == null || Player2.ownerTicks <= 2 && Board.playMode == 0 ) && Player2.target == null ) {
				cameraTarget = Actor.ball;
				targetIsPlayer = false;
			} else {
				if ( Player2.extraPlayer != null ) {
					cameraTarget = Player2.extraPlayer;
				} else if ( Player2.owner != null ) {
					cameraTarget = Player2.owner;
				} else {
					cameraTarget = Player2.target;
				}
				targetIsPlayer = true;
			}
		}
		
		if ( cameraMode == 0 || cameraMode == 1 ) {
			projectPoint( cameraTarget.worldX, cameraTarget.worldY, 0 );
			cameraSpeedX = projectedX - cameraTarget.screenX;
			cameraSpeedY = projectedY - cameraTarget.screenY;
			targetCameraX = projectedX - 104;
			targetCameraY = projectedY - 104;
			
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
			redrawAllTiles = true;
			cameraX = targetCameraX;
			cameraY = targetCameraY;
			cameraVelX = 0;
			cameraVelY = 0;
		} else if ( cameraMode == 2 ) {
			panFinished = false;
			int nextX = panStartX + ( cameraSpeedX * panStep >> 8 );
			int nextY = panStartY + ( cameraSpeedY * panStep >> 8 );
			// When projectsBetween reports that the next step would overshoot, the camera lands
			// exactly on the target; the following call then finds it there and sets panFinished.
			if ( projectsBetween( targetCameraX, targetCameraY, cameraX, cameraY, nextX, nextY ) ) {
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
			Actor.cornerFlag.screenX = 80;
			Actor.cornerFlag.screenY = 480;
			return;
		}
		if ( cameraX < 1159 ) {
			Actor.cornerFlag.screenX = 896;
			Actor.cornerFlag.screenY = 752;
			return;
		}
		if ( cameraX < 1831 ) {
			Actor.cornerFlag.screenX = 1424;
			Actor.cornerFlag.screenY = 32;
			return;
		}
		Actor.cornerFlag.screenX = 2240;
		Actor.cornerFlag.screenY = 304;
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
	private static void drawTiles( int x, int y ) {
		
		int firstCol = x >> 4;
		int firstRow = y >> 4;
		int lastCol = x + 208 >> 4;
		int lastRow = y + 208 >> 4;
		
		if ( redrawAllTiles ) { 
			redrawAllTiles = false;
			
			drawBufferTiles( firstCol, firstRow, lastCol, lastRow );
			cachedFirstCol = firstCol;
			cachedFirstRow = firstRow;
			cachedLastCol = lastCol;
			cachedLastRow = lastRow;
		} else {
			// draw only the columns that came into view
			if ( cachedFirstCol != firstCol || cachedLastCol != lastCol ) {
				int fromTile;
				int toTile;
				
				// Moving right draws columns cachedLastCol+1..lastCol; moving left draws firstCol..cachedFirstCol-1.
				// The rows below follow the same rule.
				if ( cachedFirstCol < firstCol || cachedLastCol < lastCol ) {
					fromTile = cachedLastCol + 1;
					toTile = lastCol;
				} else {
					fromTile = firstCol;
					toTile = cachedFirstCol - 1;
				}
				
				drawBufferTiles( fromTile, firstRow, toTile, lastRow );
				cachedFirstCol = firstCol;
				cachedLastCol = lastCol;
			}
			
			// draw only the rows that came into view
			if ( cachedFirstRow != firstRow || cachedLastRow != lastRow ) {
				int toTile;
				int fromTile;
				
				if ( cachedFirstRow < firstRow || cachedLastRow < lastRow ) {
					fromTile = cachedLastRow + 1;
					toTile = lastRow;
				} else {
					fromTile = firstRow;
					toTile = cachedFirstRow - 1;
				}
				
				drawBufferTiles( firstCol, fromTile, lastCol, toTile );
				cachedFirstRow = firstRow;
				cachedLastRow = lastRow;
			}
		}
		
		// Example: x = 40 gives bufLeft = 40 and bufRight = 248 % 224 = 24. As bufRight < bufLeft, buffer columns 40..223
		// go to screen x 0 and buffer 0..23 to screen x 184.
		int bufLeft = x % bufferWidth;
		int bufTop = y % bufferHeight;
		int bufRight = ( x + 208 ) % bufferWidth;
		int bufBottom = ( y + 208 ) % bufferHeight;  
		
		// the buffer wraps around, so the view may be split into up to four pieces
		if ( bufRight > bufLeft ) {
			if ( bufBottom > bufTop ) {
				drawBufferPart( bufLeft, bufTop, 208, 208, 0, 0 );
			} else {
				drawBufferPart( bufLeft, bufTop, 208, 208 - bufBottom, 0, 0 );
				drawBufferPart( bufLeft, 0, 208, bufBottom, 0, 208 - bufBottom );
			}
		} else if ( bufBottom > bufTop ) {
			drawBufferPart( bufLeft, bufTop, 208 - bufRight, 208, 0, 0 );
			drawBufferPart( 0, bufTop, bufRight, 208, 208 - bufRight, 0 );
		} else { 
			drawBufferPart( bufLeft, bufTop, 208 - bufRight, 208 - bufBottom, 0, 0 );
			
			drawBufferPart( bufLeft, 0, 208 - bufRight, bufBottom, 0, 208 - bufBottom );
			
			drawBufferPart( 0, bufTop, bufRight, 208 - bufBottom, 208 - bufRight, 0 );
			
			drawBufferPart( 0, 0, bufRight, bufBottom, 208 - bufRight, 208 - bufBottom );
		}
		  // Restores the full-view clip after the piecewise copies narrowed it.
		  graphics.setClip( 0, 0, 208, 208 );
	}

	/**
	 * Draws tile columns firstCol..lastCol and rows firstRow..lastRow, inclusive, wrapping destination pixels around the
	 * buffer.
	 */
	private static void drawBufferTiles( int firstCol, int firstRow, int lastCol, int lastRow ) {

		int baseIndex = ( firstRow * gridCols + firstCol ) * 2;
		// Bytes to skip after a row to reach column firstCol of the next one. Example: gridCols 100, firstCol
		// 10, lastCol 23 reads 28 bytes and skips 172, totalling one 200-byte row.
		int offsetIndex = ( gridCols - 1 - lastCol + firstCol ) * 2;
		int y = ( firstRow << 4 ) % bufferHeight;
		int x = ( firstCol << 4 ) % bufferWidth;

		for ( int y2 = firstRow; y2 <= lastRow; y2++ ) {
			int x2 = x;

			for ( int px2 = firstCol; px2 <= lastCol; px2++ ) {
				byte tileByte = tileMap[ baseIndex++ ];
				byte overlayByte = tileMap[ baseIndex++ ];

				// top bits are the flip flags, the rest is the tile index
				boolean flipX = ( tileByte & 0x80 ) != 0;
				boolean flipY = ( tileByte & 0x40 ) != 0;
				int rot = SpriteBank.transform( flipX, flipY );
				
				// Six bits leave room for 64 tiles per sheet.
				byte id = (byte) ( tileByte & 0x3f );

				int srcX = ( id % sheetColsA ) << 4;
				int srcY = ( id / sheetColsA ) << 4;
				
				// The whole sheet is drawn transformed into the 16×16 scratch image, so a flip
				// mirrors the cell's position too. Example: sheet width 128, srcX 32 becomes
				// 128-32-16 = 80.
				if ( ( rot & DirectGraphics.FLIP_HORIZONTAL ) != 0 || rot == DirectGraphics.ROTATE_180 ) {
					srcX = ( tileSheet.getWidth() - srcX ) - tileWidth;
				}

				if ( ( rot & DirectGraphics.FLIP_VERTICAL ) != 0 || rot == DirectGraphics.ROTATE_180 ) {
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
				if ( overlayByte != -1 ) {
					
					boolean flipX2 = ( overlayByte & 0x80 ) != 0;
					boolean flipY2 = ( overlayByte & 0x40 ) != 0;
					rot = SpriteBank.transform( flipX2, flipY2 );
					
					byte id2 = (byte) ( overlayByte & 0x3f );

					int srcX2 = ( id2 % sheetColsB ) << 4;
					int srcY2 = ( id2 / sheetColsB ) << 4;
					
					bufferGraphics.setClip( x2, y, tileWidth, tileHeight );
					
					if ( ( rot & DirectGraphics.FLIP_HORIZONTAL ) != 0 || rot == DirectGraphics.ROTATE_180 ) {
						srcX2 = ( overlaySheet.getWidth() - srcX2 ) - tileWidth;
					}

					if ( ( rot & DirectGraphics.FLIP_VERTICAL ) != 0 || rot == DirectGraphics.ROTATE_180 ) {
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
			
			// Moves the read position to column firstCol of the next map row.
			baseIndex += offsetIndex;
			
			y += tileHeight;
			
			if ( y >= bufferHeight ) {
				y -= bufferHeight;
			}
		} 

	}

	/**
	 * Copies the buffer rectangle at (srcX, srcY), width wide and height high, to screen point (destX, destY) by
	 * clipping to the target and offsetting the whole buffer; anchor 0 is treated as TOP|LEFT.
	 */
	private static void drawBufferPart( int srcX, int srcY, int width, int height, int destX, int destY ) {
		graphics.setClip( destX, destY, width, height );
		graphics.drawImage( bufferImage, destX - srcX, destY - srcY, 0 );
	}


   /*
    * Draws each frame of a 208x208 full-screen match view, using static state shared with Actor,
    * Player2 and Board. updateAndDraw collects the visible actors into Actor.drawList sorted by
    * screen y, draws them between beginCommandRecord and commitCommands, and advances their animations while
    * paused is set. drawMatchHud then adds the corner icon, the charge bar and an overlay
    * chosen by Board.state: message bubbles, result grids, stat boxes, the energy bar and a sliding
    * sidebar sprite. drawTimer and drawBanner draw into the separate timeGraphics and hudGraphics
    * targets, and every private helper draws through the static graphics field.
    */

    /**
     * The draw list is sorted ascending by screenY, so actors lower on screen are drawn later and
     * overlap those above them. Each call rebuilds it from scratch by resetting drawCount, then
     * draws it, then animates (only when paused is set), and finally draws the three effect
     * actors after commitCommands.
     */
    private static void updateAndDraw() {
        beginCommandRecord();
        Actor.drawCount = 0;
        // Player2's extra actors come first, indexes 0 to extraCount - 1 from extraActors, and
        // Player2.extraPlayer fills the last pass where idx equals extraCount.
        if (Player2.extraPlayer != null) {
            for (int idx = 0; idx <= Player2.extraCount; idx++) {
                Actor target;
                if (idx == Player2.extraCount) {
                    target = Player2.extraPlayer;
                } else {
                    target = Player2.extraActors[idx];
                }
                target.updateVisibility(cameraX, cameraY);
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
        int savedBallX = 0;
        int savedBallY = 0;
        for (int idx = 0; idx < Actor.actorCount; idx++) {
            Actor actor;
            // Actors in renderMode 3 are skipped outright. Those in renderMode 2 are drawn at
            // once, before anything sorted, so they always end up behind the sorted actors.
            if ((actor = Actor.actors[idx]).renderMode != 3) {
                actor.updateVisibility(cameraX, cameraY);
                if (actor.visible) {
                    if (actor.renderMode == 2) {
                        actor.draw(graphics, cameraX, cameraY);
                    } else {
                        // the ball is sorted by its shadow position; its own position is restored afterwards
                        if (actor.type == 2) {
                            savedBallX = actor.screenX;
                            savedBallY = actor.screenY;
                            actor.screenX = Actor.shadowX;
                            actor.screenY = Actor.shadowY;
                        }
                        Player2 player;
                        Player2 player1;
                        // In gameMode 2, type-0 players of team 1 whose actionState is not 0 are
                        // left out. In gameMode 5, a type-0 player is kept only if it is on team
                        // 0 with actionState 9 or more, or on another team with actionState 0. In
                        // every other gameMode all visible actors are kept.
                        if (gameMode == 2 ? actor.type != 0 || (player = (Player2) actor).team.index != 1 || player.actionState == 0
                                : gameMode != 5 || actor.type != 0 || ((player1 = (Player2) actor).team.index == 0 ? player1.actionState >= 9 : player1.actionState == 0)) {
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
        Actor.ball.screenX = savedBallX;
        Actor.ball.screenY = savedBallY;
        // near the goal lines, move the ball before or after the goal in the draw order
        if (Actor.ball.worldX > Actor.GOAL || Actor.ball.worldX < -Actor.GOAL) {
            int goalIndex = -1;
            int ballIndex = -1;
            for (int k = 0; k < Actor.drawCount; k++) {
                Actor actor;
                if ((actor = Actor.drawList[k]).type == 3) {
                    goalIndex = k;
                } else if (actor.type == 2) {
                    ballIndex = k;
                }
            }
            if (goalIndex != -1 && ballIndex != -1) {
                if (goalIndex < ballIndex) {
                    // The goal is drawn before the ball, but the ball should be behind it. Entries
                    // shift right and the ball takes the goal's old slot, so [goal, p, ball]
                    // becomes [ball, goal, p].
                    if (!Actor.ballInFrontOfGoal()) {
                        for (int k = ballIndex; k > goalIndex; k--) {
                            Actor.drawList[k] = Actor.drawList[k - 1];
                        }
                        Actor.drawList[goalIndex] = Actor.ball;
                    }
                } else if (Actor.ballInFrontOfGoal()) {
                    for (int k = ballIndex; k < goalIndex; k++) {
                        Actor.drawList[k] = Actor.drawList[k + 1];
                    }
                    Actor.drawList[goalIndex] = Actor.ball;
                }
            }
        }
        // The marker sits at the goal side the home team attacks, and its angle is interpolated
        // linearly from angleFrom to angleTo over sliderPosition 114 to 159. For example, angleFrom
        // 0, angleTo 90 and sliderPosition 129 give 90*15/45 = 30. It is drawn before the sorted
        // list, so actors cover it.
        if (shotBarVisible) {
            int offsetX = Board.homeTeam.attacksRight ? Board.GOAL : -Board.GOAL;
            int angle = Player2.angleFrom + (Player2.angleTo - Player2.angleFrom) * (sliderPosition - 114) / 45;
            if (Board.homeTeam.attacksRight) {
                // Animation 20 or 21 is chosen by the same attack direction as offsetX.
                Actor.marker.setAnimation(20, true);
            } else {
                Actor.marker.setAnimation(21, true);
            }
            projectPoint(offsetX, angle, 0);
            Actor.marker.screenX = projectedX;
            Actor.marker.screenY = projectedY;
            Actor.marker.draw(graphics, cameraX, cameraY);
        }
        for (int idx = 0; idx < Actor.drawCount; idx++) {
            Actor.drawList[idx].draw(graphics, cameraX, cameraY);
        }
        if (paused) {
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
            if (Player2.extraPlayer != null) {
                for (int idx = 0; idx <= Player2.extraCount; idx++) {
                    Actor target;
                    if (idx == Player2.extraCount) {
                        target = Player2.extraPlayer;
                    } else {
                        target = Player2.extraActors[idx];
                    }
                    target.animate();
                }
            }
        }
        commitCommands();
        // The three effect actors are animated and drawn after commitCommands only in Board.state 101
        // or 1, or while showEffects is set.
        if (Board.state == 101 || Board.state == 1 || Board.showEffects) {
            Actor.effectFirst.animate();
            Actor.effectFirst.draw(graphics, cameraX, cameraY);
            Actor.effectSecond.animate();
            Actor.effectSecond.draw(graphics, cameraX, cameraY);
            Actor.effectThird.animate();
            Actor.effectThird.draw(graphics, cameraX, cameraY);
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
     * The corner icon and charge bar are always drawn. In gameMode 5 the footer shows strings[128]
     * in gameState 4 and no text otherwise. gameMode 2 and 5 return before the state overlays and
     * before the closing clip reset.
     */
    private static void drawMatchHud() {
        drawCornerIcon();
        drawChargeBar();
        if (gameMode == 5) {
            if (gameState == 4) {
                drawFooter(strings[128]);
            } else {
                drawFooter(null);
            }
        }
        if (gameMode != 5) {
            hudVisible = false;
            // Most states draw their subState 3 content every frame, then show a message bubble
            // only while stateTimer is 250 or less.
            switch (Board.state) {
                case 1:
                    // State 1 shows the kick-off banner only while stateTimer is 100 or less.
                    if (Board.stateTimer > 100) {
                        break;
                    }
                    drawKickOffBanner();
                    break;
                case 2:
                    if (Board.subState == 3) {
                        drawScoreboard();
                    }
                    break;
                case 3:
                    if (Board.subState == 3) {
                        drawTeamStats(strings[162], statPossession);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(strings[106]);
                    drawTeamStats(strings[161], statPassesCompleted);
                    break;
                case 4:
                    if (Board.subState == 3) {
                        // The heading is strings[155] and strings[156] joined by a space.
                        drawTeamStats(new StringBuffer().append(strings[155]).append(' ').append(strings[156]).toString(), statShotsOnTarget);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(strings[103]);
                    drawTeamStats(strings[155], statShots);
                    break;
                case 5:
                    if (Board.subState == 3) {
                        drawTeamStats(strings[104], statCorners);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(strings[104]);
                    drawTeamStats(strings[104], statCorners);
                    break;
                case 6:
                    if (Board.subState == 3) {
                        drawTeamStats(strings[105], statFouls);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(strings[108]);
                    drawTeamStats(strings[108], statFreeKicks);
                    break;
                case 7:
                    if (Board.subState == 3) {
                        drawTeamStats(strings[105], statFouls);
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    drawEventBubble(strings[109]);
                    drawTeamStats(strings[109], statOffsides);
                    break;
                case 8:
                    // Draws an arrow marker 7680 world units above (direction -1, animation 20) or
                    // below (direction 1, animation 21) the home team's first player. onTop is set
                    // only for that draw.
                    if (Board.subState == 3 && Board.keeperControl == 1) {
                        Player2 player = Board.homeTeam.players[0];
                        if (Board.keeperDirection == -1) {
                            projectPoint(player.worldX, player.worldY - 7680, 0);
                            Actor.marker.screenX = projectedX;
                            Actor.marker.screenY = projectedY;
                            Actor.marker.onTop = true;
                            Actor.marker.setAnimation(20, true);
                            Actor.marker.draw(graphics, cameraX, cameraY);
                            Actor.marker.onTop = false;
                        } else if (Board.keeperDirection == 1) {
                            projectPoint(player.worldX, player.worldY + 7680, 0);
                            Actor.marker.screenX = projectedX;
                            Actor.marker.screenY = projectedY;
                            Actor.marker.onTop = true;
                            Actor.marker.setAnimation(21, true);
                            Actor.marker.draw(graphics, cameraX, cameraY);
                            Actor.marker.onTop = false;
                        }
                    }
                    if (Board.stateTimer > 250) {
                        break;
                    }
                    // Result grid: two rows of five 18-pixel cells, with row labels from
                    // drawSideFlag 0 and 1. The slots shown are (attempts - 1) % 10 + 1, so 12
                    // attempts show 2 and 10 show 10. Slot s goes in column s/2 and row s%2; slot
                    // 3 lands at (99, 167).
                    if (period == 99 && Board.attempts != 0) {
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
                        drawSideFlag(0, 51, 144);
                        drawSideFlag(1, 51, 162);
                        drawOutline(46, 140, 116, 48);
                        drawText(graphics, strings[107], 104, 179, 1, 1, 0);
                        graphics.setClip(0, 0, 208, 208);
                        for (int slot = 0; slot < (Board.attempts - 1) % 10 + 1; slot++) {
                            Actor.marker.setAnimation(Board.results[slot] ? 19 : 18, false);
                            Actor.marker.sprite.drawFrame(graphics, 81 + 18 * (slot / 2), 149 + 18 * (slot % 2), false, false, Actor.marker.frame, 0);
                        }
                        break;
                    }
                    graphics.setColor(0);
                    drawEventBubble(strings[107]);
                    break;
                case 9:
                    // hudVisible is cleared every call, so state 9 runs the hint/HUD block only
                    // on its first tick. In gameState 5 it also draws the tiles and actors over
                    // the scoreboard.
                    if (Board.stateTimer == 1) {
                        hudVisible = true;
                    }
                    drawScoreboard();
                    if (gameState == 5) {
                        drawTiles(cameraX, cameraY);
                        updateAndDraw();
                    }
                    break;
                case 14:
                    {
                        drawFooter(null);
                        drawCornerIcon();
                        // Outcomes 1 and 2 show a portrait with strings[121] for the first 20 ticks
                        // and then strings[122] and strings[123]. Outcomes 3 and 6 show strings[124] and
                        // strings[125]. Any other outcome draws only the footer and icon.
                        if (Board.challengeOutcome != 1 && Board.challengeOutcome != 2) {
                            if (Board.challengeOutcome != 6 && Board.challengeOutcome != 3) {
                                break;
                            }
                            drawDivider(130, 48);
                            drawText(graphics, strings[124], 104, 143, 1, 1, 0);
                            drawText(graphics, strings[125], 104, 161, 1, 1, 0);
                            break;
                        }
                        drawDivider(130, 48);
                        if (Board.stateTimer < 20) {
                            drawPortrait(5, 120, 0);
                            drawText(graphics, strings[121], 50, 150, 0, 0, 1);
                            break;
                        }
                        drawText(graphics, strings[122], 104, 143, 1, 1, 0);
                        drawText(graphics, strings[123], 104, 161, 1, 1, 0);
                        break;
                    }
                case 15:
                    {
                        drawFooter(null);
                        drawCornerIcon();
                        // Shows elapsed scaled by 50/1000 with integer division, so elapsed 240
                        // shows 12.
                        drawNumber(graphics, new StringBuffer().append("").append(Board.challengeTicks * 50 / 1000).toString(), 5, 7, 0);
                        drawText(graphics, new StringBuffer().append(strings[111]).append(" ").append(Player2.stage).toString(), 104, 197, 1, 1,
                                0);
                        break;
                    }
                case 16:
                    drawFooter(null);
                    drawCornerIcon();
                    if (Player2.extraPlayer != null) {
                        String text;
                        // Message priority: round over (chosen by extraPlayer's team side), then stage 22,
                        // then elapsed below 1, then the side-based default.
                        if (Player2.roundOver) {
                            if (Player2.extraPlayer.team.side == 0) {
                                text = strings[112];
                            } else {
                                text = strings[113];
                            }
                        } else if (Player2.stage == 22) {
                            text = strings[114];
                        } else if (Board.challengeTicks < 1) {
                            text = strings[115];
                        } else if (Player2.extraPlayer.team.side == 0) {
                            text = strings[116];
                        } else {
                            text = strings[117];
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
                        drawText(graphics, strings[118], 49, 73, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append("").append(60 - Board.challengeTicks * 50 / 1000).toString(), 159, 73, 1, 2, 0);
                        drawText(graphics, strings[119], 49, 85, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append("").append(Player2.goalsScored).toString(), 159, 85, 1, 2, 0);
                        drawText(graphics, strings[120], 49, 97, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append("").append(Player2.shotsTaken).toString(), 159, 97, 1, 2, 0);
                        drawText(graphics, text, 104, 109, 1, 1, 0);
                    }
                    break;
                case 101:
                case 102:
                case 103:
                    // States 101 to 103 map to menu panels 0 to 2.
                    drawPreMatchPanel(Board.state - 101);
                    break;
                default:
                    hudVisible = true;
                    break;
            }
            // The hint marker uses animation 10 at the projected hint point and appears only while
            // hintState is 1 and it is not hidden. Period 99 (the shoot-out) limits this block to the energy bar.
            if (hudVisible) {
                if (period != 99) {
                    if (Actor.hintState == 1 && !Actor.hintHidden) {
                        projectPoint(Actor.hintX, Actor.hintY, 0);
                        Actor.marker.screenX = projectedX;
                        Actor.marker.screenY = projectedY;
                        Actor.marker.setAnimation(10, true);
                        Actor.marker.draw(graphics, cameraX, cameraY);
                    }
                    graphics.setClip(0, 0, 208, 208);
                    graphics.drawImage(timerImage, 142, 5, 0);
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
    private static void drawChargeBar() {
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
        timeGraphics.drawImage(timerBackground, 0, 0, 0);
        if (Player2.extraPlayer != null) {
            drawText(timeGraphics, Integer.toString(Player2.stage), 14, 3, 1, 1, 0);
            return;
        }
        drawText(timeGraphics, new StringBuffer().append(Board.homeTeam.goals).append("-").append(Board.awayTeam.goals).toString(), 14, 3, 1, 1, 0);
        // Returns before the time is drawn, which gives the blink effect while busy.
        if (clockStopped && blinkCounter % 10 < 5) {
            return;
        }
        StringBuffer timeText = new StringBuffer();
        if (minutes < 10) {
            timeText.append('0');
        }
        timeText.append(minutes);
        timeText.append(':');
        if (seconds < 10) {
            timeText.append('0');
        }
        timeText.append(seconds);
        drawText(timeGraphics, timeText.toString(), 45, 3, 1, 1, 0);
    }

    /**
     * sliderX is static and keeps its value between calls. Ticks 0 to 4 slide in from 254 in steps
     * of 30 (tick 4 is 134), ticks 5 to 14 hold at 104, and ticks 15 to 20 move left to -46. Ticks
     * 21 to 34 keep -46 because no branch assigns it. From tick 35 the scoreboard is drawn
     * instead.
     */
    private static void drawKickOffBanner() {
        if (Board.stateTimer < 35) {
            if (Board.stateTimer < 5) {
                sliderX = sliderStartX - Board.stateTimer * sliderStep;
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
            graphics.drawImage(vsBannerImage, sliderX - (sliderWidth >> 1) - sliderOffset, sliderTop, 0);
            return;
        }
        drawScoreboard();
    }

    /**
     * Skipped in gameMode 3 and 5. In state 15 the focus player is shown if there is one, else
     * the selected player; the frame and icon are drawn even with no player.
     */
    private static void drawEnergyBar() {
        if (gameMode != 3 && gameMode != 5) {
            Player2 player = Player2.selected;
            if (Board.state == 15 && Player2.focusPlayer != null) {
                player = Player2.focusPlayer;
            }
            if (player != null) {
                // The first time stamina goes above 107, the full bar flashes for 60 clock ticks.
                // When the deadline passes, stamina is set back to 55 and nothing is drawn on that
                // tick.
                if (!fullEnergyFlash && player.team.energy > 107) {
                    fullEnergyFlash = true;
                    flashDeadline = clock + 60L;
                }
                if (fullEnergyFlash) {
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
                        fullEnergyFlash = false;
                        player.team.energy = 55;
                    }
                } else {
                    // Scales stamina by 45/110, so stamina 88 gives a 36-pixel fill.
                    energyBar = player.team.energy * 45 / 110;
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
            graphics.drawImage(hudImage, 7, 193, 0);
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
            Actor.sidebarSprite.screenX = panelX + cameraX;
            if (Board.state != 15 && Board.state != 14 && Board.state != 16) {
                Actor.sidebarSprite.screenY = 18 + cameraY;
            } else {
                Actor.sidebarSprite.screenY = 32 + cameraY;
            }
            Actor.sidebarSprite.animate();
            Actor.sidebarSprite.draw(graphics, cameraX, cameraY);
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
     * flagImages is a vertical strip of 10-pixel cells, and the value selects cell value + 1; 48
     * is mapped to -1 and so uses cell 0. Team 3 shifts the image up 40 pixels. A bottom line and
     * a 2-pixel right strip in colour 0 are then drawn as a shadow.
     */
    private static void drawFlag(Graphics g, int team, int x, int y) {
        if (team == 48) {
            team = -1;
        }
        g.setClip(x, y, 13, 10);
        g.drawImage(flagImages, x, y - (team + 1) * 10, 0);
        g.setClip(x, y, 15, 11);
        g.setColor(0);
        g.drawLine(x + 1, y + 10, x + 13, y + 10);
        g.fillRect(x + 13, y + 1, 2, 10);
    }

    /**
     * Selects cell index of the matchFlagImages strip with no shadow: index 1 shows rows 10 to 19.
     */
    private static void drawSideFlag(int side, int x, int y) {
        graphics.setClip(x, y, 13, 10);
        graphics.drawImage(matchFlagImages, x, y - side * 10, 0);
    }


   /*
    * Full-screen canvas holding shared static state for drawing, bitmap-font text, key input, a
    * replay recorder and small integer math helpers. Text is measured through charToFontIndex and
    * measureText, aligned, then drawn glyph by glyph by shifting a tall glyph strip so only the
    * wanted cell falls inside the clip. Key events set bits in a held mask, and updateKeyEdges must
    * run once per tick so the isKey queries see fresh press and release edges. Recording needs the
    * call order beginCommandRecord, recordSprite per sprite, then commitCommands, which appends one
    * chunk to a 2580-short ring buffer. drawRecordedFrame plays those chunks back one per call.
    */

    /**
     * Skipped in modes 5 and 2; otherwise it builds a new 13x20 image on each call and draws two
     * flags stacked 10 px apart. With gameKind 0 the picks values are drawn directly; otherwise
     * they index into choices.
     */
    private static void buildSideFlags() {
        if (gameMode == 5 || gameMode == 2) {
            return;
        }

        matchFlagImages = Image.createImage(13, 20);
        tempGraphics = matchFlagImages.getGraphics();
        if (gameKind == 0) {
            drawFlag(tempGraphics, picks[0], 0, 0);
            drawFlag(tempGraphics, picks[1], 0, 10);
        } else {
            drawFlag(tempGraphics, choices[picks[0]], 0, 0);
            drawFlag(tempGraphics, choices[picks[1]], 0, 10);
        }
    }

    /**
     * Draws two copies of the current frame of animation 14 + dir, mirrored against each other.
     * For dir 1 they sit offset px left and right, with the left copy flipped horizontally. For
     * any other dir they sit above and below, with the lower copy flipped vertically.
     */
    private static void drawDirectionButtons(int x, int y, int offset, int dir) {
        y += 5;
        Actor.menuArrows.setAnimation(14 + dir, false);
        Actor.menuArrows.animate();

        if (dir == 1) {
            Actor.menuArrows.sprite.drawFrame(graphics, x - offset, y, true, false, Actor.menuArrows.frame, 0);
            Actor.menuArrows.sprite.drawFrame(graphics, x + offset, y, false, false, Actor.menuArrows.frame, 0);
        } else {
            Actor.menuArrows.sprite.drawFrame(graphics, x, y - offset, false, false, Actor.menuArrows.frame, 0);
            Actor.menuArrows.sprite.drawFrame(graphics, x, y + offset, false, true, Actor.menuArrows.frame, 0);
        }
    }

    /**
     * The bar has a 40x5 outline and a 38 px interior split between an orange filled part and a
     * blue remainder. For example, fraction 1 and total 4 give fill 38 / 4 = 9, so 9 px are orange
     * and 29 are blue. total must be non-zero, and fraction should stay within 0..total.
     */
    private static void drawProgressBar(int fraction, int total, int x, int y) {
        graphics.setClip(x, y, 208, 208);
        graphics.setColor(0xfffade);
        graphics.drawRect(x, y, 39, 4);

        int fill = (fraction * 38) / total;
        graphics.setColor(0xfe9900);
        graphics.fillRect(x + 1, y + 1, fill, 3);
        graphics.setColor(0x393979);
        graphics.fillRect(x + 1 + fill, y + 1, 38 - fill, 3);
    }

    /**
     * Animated panel driven by Board.stateTimer. The black top and bottom bars are always drawn,
     * and a non-zero section adds its flag and label. Nothing else is drawn before frame 10 or
     * after frame 140. Section 0 shows two sliding labels. Other sections show the team's line-up,
     * highlighting one player per 12-frame slot.
     */
    private static void drawPreMatchPanel(int section) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 208, 29);

        graphics.setColor(0x000000);
        graphics.fillRect(0, 193, 208, 15);
        drawText(graphics, strings[128], 198, 196, 1, 2, 0);

        if (section != 0) {
            drawSideFlag(section - 1, 11, 8);
            drawText(graphics, labels[section - 1], 31, 11, 1, 0, 0);
        }

        if (Board.stateTimer < 10 || Board.stateTimer > 140) {
            return;
        }

        if (section == 0) {
            // Section 0 draws its divider and labels only between frames 45 and 105.
            if (Board.stateTimer < 45 || Board.stateTimer > 105) {
                return;
            }
            drawDivider(117, 53);

            // labels slide in during the first frames
            if (Board.stateTimer < 55) {
                // At frame 46 label 0 is at x 170 and label 1 at x 6; each moves 20 px per frame
                // until frame 55 snaps them to 10 and 198.
                drawText(graphics, labels[0], 190 - (Board.stateTimer - 45) * 20, 122, 0, 0, 1);
                drawText(graphics, labels[1], -14 + (Board.stateTimer - 45) * 20, 154, 0, 2, 1);
            } else {
                drawText(graphics, labels[0], 10, 122, 0, 0, 1);
                drawText(graphics, labels[1], 198, 154, 0, 2, 1);
                graphics.setClip(88, 137, 36, 15);
                graphics.drawImage(vsBannerImage, 88, 137, 0);
            }
            return;
        }

        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x7f7f7f);
        graphics.fillRect(24, 41, 160, 118);

        graphics.setColor(0x000000);
        graphics.fillRect(24, 159, 160, 12);

        drawText(graphics, new StringBuffer().append(strings[110]).append(" ").append(playerNames[section - 1]).toString(), 104, 162, 1, 1, 0);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x3f3f3f);

        graphics.drawRect(94, 149, 20, 10);
        graphics.drawRect(74, 134, 60, 25);
        graphics.drawArc(84, 21, 40, 40, 180, 180);    //semicircle
        drawOutline(24, 41, 160, 130);
        drawPlayerDot(104, 149, Board.stateTimer < 26);

        // The rank 0 entry's name is shown only during frames 13 to 19.
        if (Board.stateTimer < 20 && Board.stateTimer > 12) {
            drawText(graphics, entryNames[section - 1][0], 104, 142, 1, 1, 0);
        }

        // Ranks 1 to 10 each get a 12-frame slot starting at frame 22: (Board.stateTimer - 10) / 12 ==
        // rank. Rank 1 is therefore highlighted during frames 22 to 33.
        for (int rank = 1; rank < 11; ++rank) {
            Player2 p = Board.teams[section - 1].players[rank];
            int pitchRow;

            // The row used for plotting depends on role: role 3 uses attackRow minus 6, role 2
            // uses midfieldRow, and any other role uses baseRow.
            if (p.role == 3) {
                pitchRow = p.attackRow - 6;
            } else {
                if (p.role == 2) {
                    pitchRow = p.midfieldRow;
                } else {
                    pitchRow = p.baseRow;
                }
            }

            // map the player's tile position onto the panel
            int h = (pitchRow << 5) * 118 / 1056;
            // Example: pitchRow 6 gives h = 192 * 118 / 1056 = 21, and y = 118 - (21 + 74) + 41 = 64.
            // baseColumn 10 gives x0 = 320 * 160 / 672 = 76, and x = 179.
            int x0 = (p.baseColumn << 5) * 160 / (21 * 32);
            int x = x0 - 1 + 80 + 24;
            int boxTop = 41;
            int y = 118 - (h + 15 + 59) + boxTop;

            drawPlayerDot(x, y, (Board.stateTimer - 10) / 12 == rank && Board.stateTimer % 10 < 6);

            // The name appears only in the last 7 frames of the player's slot, when the remainder
            // is above 4.
            if ((Board.stateTimer - 10) / 12 == rank && (Board.stateTimer - 10) % 12 > 4) {
                int halfWidth = (measureText(entryNames[section - 1][rank], 1) >> 1) + 6;
                int alignment = 1;

                // Keeps the name inside the panel's edges at 24 and 184 by switching to left
                // alignment at x 28 or right alignment at x 180.
                if (x - halfWidth < 24) {
                    x = 28;
                    alignment = 0;
                } else if (x + halfWidth > 184) {
                    x = 180;
                    alignment = 2;
                }

                drawText(graphics, entryNames[section - 1][rank], x, y - 7, 1, alignment, 0);
            }
        }
    }

    /**
     * Shows a 5x5 cell of barImage by offsetting the whole image so the wanted cell lands in the
     * clip. When blinking, it overlays the neighbouring cell 5 px to the right on even frames.
     */
    private static void drawPlayerDot(int x, int y, boolean blink) {
        graphics.setClip(x - 2, y, 5, 5);
        graphics.drawImage(barImage, x - 67, y - 30, 0);

        if (blink & Board.stateTimer % 2 == 0) {
            graphics.setClip(x - 2, y, 5, 5);
            graphics.drawImage(barImage, x - 62, y - 30, 0);
        }
    }

    /**
     * Maps only upper-case letters (0 to 25) and digits (26 to 35); drawText upper-cases its text
     * first. '.' and '-' get indices that depend on the font set. -1 tells the caller to look in
     * the punctuation string or treat the character as a space.
     */
    private static int charToFontIndex(char ch, int fontSet) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 65;
        }
        if (ch >= '0' && ch <= '9') {
            return 26 + ch - 48;
        }
        if (ch == '.') {
            if (fontSet == 0) {
                return 26;
            } else {
                return 37;
            }
        }
        if (ch == '-') {
            if (fontSet == 0) {
                return 27;
            } else {
                return 38;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sums advances exactly as drawText moves x. A mapped glyph adds its fontCharWidths width plus
     * the font's gap. Punctuation adds its table width plus 1, read at offset 36 past the letters
     * and digits. Any other character adds the space width.
     */
    private static int measureText(String text, int fontSet) {
        int len = text.length();
        int width = 0;
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int idx = charToFontIndex(ch, fontSet);
            if (idx == -1) {
                int special_char = ":.-',%#?\u00bf/*".indexOf(ch);
                if (special_char == -1) {
                    width += fontSpaceWidths[fontSet];
                } else {
                    width += fontCharWidths[fontSet][36 + special_char] + 1;
                }
            } else {
                width += fontCharWidths[fontSet][idx] + fontCharGaps[fontSet];
            }
        }
        return width;
    }

    /**
     * Draw text with font set
     */
    private static int drawText(Graphics g, String text, int x, int y, int fontSet, int align, int style) {
        if (text == null) {
            return 0;
        }
        text = text.toUpperCase();
        int textWidth = measureText(text, fontSet);

        if (align == 1) {
            x -= textWidth >> 1;
        } else if (align == 2) {
            x -= textWidth;
        }
        g.setClip(x, y, textWidth + 20, fontCharHeights[fontSet]);
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int idx = charToFontIndex(ch, fontSet);
            if (idx == -1) {
                int special_char = ":.-',%#?\u00bf/*".indexOf(ch);
                if (special_char == -1) {
                    x += fontSpaceWidths[fontSet];
                } else {
                    if (fontSet == 0) {
                        // Font set 0 is drawn from raw pixel data through DirectGraphics; the
                        // other sets use fontImages.
                        directGraphics.drawPixels(
                                fontPixels[fontSet + style], true, 0,
                                fontPixelSizes[fontSet + style][0],
                                x, y - (36 + special_char) * 5,
                                fontPixelSizes[fontSet + style][0],
                                fontPixelSizes[fontSet + style][1],
                                0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    } else {
                        g.drawImage(fontImages[fontSet + style],
                                x, y - (36 + special_char) * 5,
                                20);
                    }
                    x += fontCharWidths[fontSet][36 + special_char] + 1;
                }
            } else {
                if (fontSet == 0) {
                    directGraphics.drawPixels(
                            fontPixels[fontSet + style], true, 0,
                            fontPixelSizes[fontSet + style][0],
                            x, y - idx * fontCharHeights[fontSet],
                            fontPixelSizes[fontSet + style][0],
                            fontPixelSizes[fontSet + style][1],
                            0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                } else {
                    g.drawImage(fontImages[fontSet + style], x,
                            y - idx * fontCharHeights[fontSet], 20);
                }
                x += fontCharWidths[fontSet][idx] + fontCharGaps[fontSet];
            }
        }
        return textWidth;
    }

    /**
     * draw number
     */
    private static int drawNumber(Graphics g, String text, int x, int y, int align) {
        if (text == null) {
            return 0;
        }
        int width = text.length() * 12;
        if (align == 1) {
            x -= width >> 1;
        } else {
            if (align == 2) {
                x -= width;
            }
        }
        g.setClip(x, y, 208, 12);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch <= '9' && ch >= '0') {
                g.drawImage(numberImages, x, y - (ch - 48) * 12, 20);
                x += 12;
            }
        }
        return width;
    }

    /**
     * Board.tutorialStage must be at least 1, since it picks string 199 + stage - 1.
     */
    private static void drawTutorialMessage() {
        drawFooter(strings[128]);
        drawText(graphics, strings[169], 104, 12, 1, 1, 0);
        drawDivider(163, 25);
        drawWrappedText(strings[199 + Board.tutorialStage - 1], 104, 168, 10, 1, 1);
    }

    /**
     * Draws the same black top and bottom bars as drawPreMatchPanel, with optional right-aligned text
     * ending at x 200.
     */
    private static void drawFooter(String text) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 208, 29);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 193, 208, 15);
        if (text != null) {
            drawText(graphics, text, 200, 196, 1, 2, 0);
        }
    }

    /**
     * Recording happens only in gameState 4 and only when playMode is 0, Board.state is 9, or
     * playMode is 1 within the first 14 frames of state 0. All three recording methods use the
     * same guard, so a chunk is started, filled and committed under the same conditions. Slot 0 is
     * left for the length written at commit.
     */
    public static final void beginCommandRecord() {
        if (gameState != 4) {
            return;
        }
        if (!(Board.playMode == 0 || Board.state == 9
                || Board.playMode == 1 && Board.state == 0 && Board.stateTimer <= 14)) {
            return;
        }
        bufferLength = 3;
        chunk[1] = (short) cameraX;
        chunk[2] = (short) cameraY;
    }

    /**
     * Each sprite is packed into 4 shorts. The high byte holds the id and the low byte animStep,
     * so animStep must fit in 0 to 255. x and y are shifted left with the flip flag in bit 0. The
     * frame goes in the last short.
     */
    public static final void recordSprite(int spriteId, int x, int y,
            boolean hFlip, boolean vFlip, int frame, int animStep) {
        if (gameState != 4) {
            return;
        }
        if (!(Board.playMode == 0 || Board.state == 9
                || Board.playMode == 1 && Board.state == 0 && Board.stateTimer <= 14)) {
            return;
        }
        chunk[bufferLength++] = (short) ((spriteId << 8) + animStep);
        chunk[bufferLength++] = (short) ((x << 1) + (hFlip ? 1 : 0));
        chunk[bufferLength++] = (short) ((y << 1) + (vFlip ? 1 : 0));
        chunk[bufferLength++] = (short) frame;
    }

    /**
     * Appends the finished chunk, wrapping at 2580. Example: ringStart 100, ringEnd 2500 and 131
     * shorts give free space 2580 - 2500 + 100 = 180, so nothing is dropped. 80 shorts then go at
     * the end, 51 at the start, and ringEnd becomes 51.
     */
    public static final void commitCommands() {
        if (gameState != 4) {
            return;
        }
        if (!(Board.playMode == 0 || Board.state == 9
                || Board.playMode == 1 && Board.state == 0 && Board.stateTimer <= 14)) {
            return;
        }
        // drop the oldest chunks until the new one fits
        int freeSpace = (ringStart >= ringEnd && ringUsed) ? ringStart - ringEnd : 2580 - ringEnd + ringStart;
        // Drops whole old chunks by reading each one's length from its slot 0 until the new chunk
        // fits.
        while (freeSpace < bufferLength) {
            freeSpace += ringBuffer[ringStart];
            ringStart += ringBuffer[ringStart];
            if (ringStart >= 2580) {
                ringStart -= 2580;
            }
        }
        chunk[0] = (short) bufferLength;
        // A chunk ending exactly at 2580 takes the split path with an empty second copy, which
        // leaves ringEnd at 0.
        if (ringEnd + bufferLength < 2580) {
            System.arraycopy(chunk, 0, ringBuffer, ringEnd, bufferLength);
            ringEnd += bufferLength;
        } else {
            int seg = 2580 - ringEnd;
            System.arraycopy(chunk, 0, ringBuffer, ringEnd, seg);
            System.arraycopy(chunk, seg, ringBuffer, 0, bufferLength - seg);
            ringEnd = bufferLength - seg;
        }
        ringUsed = true;
    }

    /**
     * Replays one recorded frame; returns true when nothing is left to replay.
     */
    public static final boolean drawRecordedFrame() {
        // Busy-waits 80 ms to pace playback, clears the screen and copies one chunk out, joining
        // it across the wrap. It advances replayIndex, redraws tiles at the stored origin, then
        // decodes each 4-short sprite record. Returns true once replayIndex has caught up with
        // ringEnd.
        if (replayIndex == ringEnd) {
            return true;
        }
        long waitUntil = System.currentTimeMillis() + 80L;
        while (System.currentTimeMillis() < waitUntil) {
        }
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 208, 208);
        bufferLength = ringBuffer[replayIndex];
        if (replayIndex + bufferLength < 2580) {
            System.arraycopy(ringBuffer, replayIndex, chunk, 0, bufferLength);
        } else {
            int seg = 2580 - replayIndex;
            System.arraycopy(ringBuffer, replayIndex, chunk, 0, seg);
            System.arraycopy(ringBuffer, 0, chunk, seg, bufferLength - seg);
        }
        replayIndex += bufferLength;
        if (replayIndex >= 2580) {
            replayIndex -= 2580;
        }
        drawTiles(chunk[1], chunk[2]);
        for (int i = 3; i < bufferLength; i += 4) {
            int spriteId = chunk[i] >> 8;
            int animStep = chunk[i] & 0xFF;
            // Arithmetic shifts drop the flip bit and keep negative coordinates negative.
            int x = chunk[i + 1] >> 1;
            int y = chunk[i + 2] >> 1;
            boolean hFlip = (chunk[i + 1] & 0x01) == 1;
            boolean vFlip = (chunk[i + 2] & 0x01) == 1;
            short frame = chunk[i + 3];
            SpriteBank.banks[spriteId].drawFrame(graphics, x, y, hFlip, vFlip, frame, animStep);
        }
        return false;
    }

    /**
     * Must run once per tick. Example: previous 0x01 and now 0x11 give pressed 0x10 and released
     * 0; skipping a tick loses edges, and running twice clears them.
     */
    private static void updateKeyEdges() {
        keysPressedNow = ~keysPrevious & keysHeld;
        keysReleasedNow = keysPrevious & ~keysHeld;
        keysPrevious = keysHeld;
    }

    protected final void keyPressed(int keyCode) {
        int keyMask = keyCodeToMask(keyCode);
        keysHeld |= keyMask;
        // The early return also keeps the bit 14 and 15 masks of this state from indexing the
        // 14-entry timing arrays.
        if (gameState == 2 && menuScreen == 117) {
            return;
        }
        int keyIndex = floorLog2(keyMask);
        // Stores the clock ticks since this key's previous press, which isKeyTapped reads.
        keyIntervals[keyIndex] = clock - keyTimes[keyIndex];
        keyTimes[keyIndex] = clock;
    }

    protected final void keyReleased(int keyCode) {
        int keyMask = keyCodeToMask(keyCode);
        keysHeld &= ~keyMask;
    }

    public static final boolean isKeyHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    /**
     * In gameState 2, a matching press that includes bit 8, 12 or 13 also plays song 10. This is
     * skipped when menuScreen is 117 and bit 8 is the only new press.
     */
    public static final boolean isKeyPressed(int mask) {
        if (gameState == 2 && !(menuScreen == 117 && keysPressedNow == 0x100)) {
            if ((keysPressedNow & mask) != 0 && (keysPressedNow & 0x3100) != 0) {
                playSong(10);
            }
        }
        return (keysPressedNow & mask) != 0;
    }

    public static final boolean isKeyReleased(int mask) {
        return (keysReleasedNow & mask) != 0;
    }

    /**
     * The mask should be a single bit, since only its highest bit's timing is read. Example: two
     * presses 3 ticks apart count as a tap, and 5 or more do not.
     */
    public static final boolean isKeyTapped(int mask) {
        if (!isKeyPressed(mask)) {
            return false;
        }
        int keyIndex = floorLog2(mask);
        return keyIntervals[keyIndex] < 5L;
    }

    public static final boolean isAnyKeyPressed() {
        // Covers bits 0 to 11 only, so bits 12 and 13 and the alternate bits 14 and 15 are
        // ignored.
        return isKeyPressed(0xFFF);
    }

    /**
     * Arrow codes and number keys share bits. In gameState 2 with menuScreen 117, keys 4 and 6 get
     * bits 14 and 15, and -5 gets bit 13, the same bit as -7. Unlisted codes give 0.
     */
    private static int keyCodeToMask(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
            case -1:
                return 1 << 0;

            case KEY_NUM8:
            case -2:
                return 1 << 4;

            case -3:
                return 1 << 6;

            case KEY_NUM4:
                if (gameState == 2 && menuScreen == 117) {
                    return 16384;
                } else {
                    return 1 << 6;
                }

            case -4:
                return 1 << 2;

            case KEY_NUM6:
                if (gameState == 2 && menuScreen == 117) {
                    return 32768;
                } else {
                    return 1 << 2;
                }

            case -5:
                if (gameState == 2 && menuScreen == 117) {
                    return 8192;
                } else {
                    return 1 << 8;
                }

            case KEY_NUM5:
                return 1 << 8;

            case KEY_NUM3:
                return 1 << 1;

            case KEY_NUM9:
                return 1 << 3;

            case KEY_NUM7:
                return 1 << 5;

            case KEY_NUM1:
                return 1 << 7;

            case KEY_NUM0:
                return 1 << 10;

            case -7:
                return 1 << 13;

            case -6:
                return 1 << 12;

            case KEY_POUND:
                return 1 << 9;

            case KEY_STAR:
                return 1 << 11;

            default:
                return 0;
        }
    }

    private static void drawAimBar() {
        // The bar is shown only while a player is aiming with a non-empty range, no tackle
        // animation is running, and shooting is allowed.
        shotBarVisible = ((Board.playMode == 0) || Board.shotEnabled)
                && ((Player2.tackler == null) || (Player2.tackler.frame == 0))
                && (Player2.selected != null) && Player2.selected.isAiming()
                && (Player2.rangeMin != Player2.rangeMax);
        if (!shotBarVisible) {
            return;
        }
        int fillWidth = 0;

        // Example: rangeMin -20000 and rangeMax 20000 give fullWidth 875520 / 40000 = 21 and
        // fillStart 114 + 10272 * 45 / 40000 = 125, so the orange span covers x 125 to 146.
        int fullWidth = 875520 / (Player2.rangeMax - Player2.rangeMin);
        short left = 114;
        int fillStart = left + ((-Board.POST - Player2.rangeMin) * 45) / (Player2.rangeMax - Player2.rangeMin);
        fillWidth = ((fillStart + fullWidth) > 159) ? (159 - fillStart) : fullWidth;

        // Trims the span where it would start left of the bar.
        if (fillStart < left) {
            fillWidth = ((fillWidth + fillStart) - (left));
            fillStart = left;
        }
        graphics.setClip(113, 194, 60, 7);

        graphics.setColor(0x000000);
        graphics.fillRect(114, 195, 45, 5);
        graphics.setColor(0xffffff);
        graphics.drawRect(113, 194, 46, 6);
        graphics.setClip(160, 194, 13, 6);
        graphics.drawImage(barImage, 114, 194 - 29, 0);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0xffa64a);
        graphics.fillRect(fillStart, 194 + 1, fillWidth, 5);

        // the marker bounces between both ends of the bar
        if (((Player2.mode != 3) && ((Player2.selected == null) || (Player2.selected.action != 4)))
                || (Board.playMode != 0) && (Board.state != 8)) {
            // Moves by the active player's sliderSpeed and reverses at 159 and 114.
            sliderPosition += sliderForward ? Player2.selected.sliderSpeed : -Player2.selected.sliderSpeed;

            if (sliderPosition >= 159) {
                sliderPosition = 159;
                sliderForward = false;
            } else if (sliderPosition <= 114) {
                sliderPosition = 114;
                sliderForward = true;
            }
        }
        graphics.setClip(sliderPosition - 3, 194, 7, 7);
        graphics.drawImage(barImage, (sliderPosition - 3) - 61, 194 - 23, 0);
    }

    /**
     * Big-endian; masking with 255 stops sign extension. Example: bytes 00 00 01 02 give 258.
     */
    public static final int readInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24
                | (data[offset + 1] & 255) << 16
                | (data[offset + 2] & 255) << 8
                | (data[offset + 3] & 255);
    }

    public static final short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 255) << 8
                | (data[offset + 1] & 255));
    }

    /**
     * Example: bytes 02 01 00 00 give 258.
     */
    public static final int readIntLittleEndian(byte[] data, int offset) {
        return (data[offset + 3] & 255) << 24
                | (data[offset + 2] & 255) << 16
                | (data[offset + 1] & 255) << 8
                | (data[offset] & 255);
    }

    /**
     * Index of the highest set bit, found by binary search.
     */
    public static final int floorLog2(int v) {
        int result;
        int temp;
        if (v >= 0x10000) {
            result = 16;
            temp = 0x1000000;
        } else {
            result = 0;
            temp = 0x100;
        }
        if (v < temp) {
            temp >>= 4;
        } else {
            result += 8;
            temp <<= 4;
        }
        if (v < temp) {
            temp >>= 2;
        } else {
            result += 4;
            temp <<= 2;
        }
        if (v < temp) {
            temp >>= 1;
        } else {
            result += 2;
            temp <<= 1;
        }
        if (v < temp) {
        } else {
            ++result;
        }
        return result;
    }

    /**
     * When min exceeds max, values above max still return max, because that check runs first.
     */
    public static final int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Both ends are inclusive, and reversed bounds are swapped. Example: 3 and 5 give a remainder
     * modulo 3, so the result is 3, 4 or 5.
     */
    public static final int randomRange(int min, int max) {
        if (max == min) {
            return min;
        } else if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        int randValue = Math.abs(random.nextInt());
        int result = randValue % (max - min + 1);
        return result + min;
    }

    /**
     * Approximates the length as max + 0.375 * min using shifts. Example: 8 and 6 give 14 - 3 - 1
     * + 0 = 10.
     */
    public static final int octagonalNorm(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min = (dx > dy) ? dy : dx;
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
    }

    public static final int euclideanDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Each square is reduced by 256 before isqrt, so any component below 256 contributes
        // nothing. Example: dx 4096 gives 16 * 4096 = 65536.
        return isqrt((dx >> 8) * dx + (dy >> 8) * dy);
    }


   /*
    * Holds the game's shared static state and helpers: integer geometry tests, loading of the form,
    * database and song resources, filling two team slots from the database, logging goals,
    * MIDI playback, difficulty-based picks and a pairing step that updates per-entry totals.
    * loadDatabase must run before loadSlot, readString or the pairing helpers, because they index
    * databaseBytes at fixed offsets: 16-byte name records from 49, 4-byte entry records from 833 and
    * text from 2989. loadSlot calls loadSlotEntries to fill 11 seven-byte entries per slot in
    * slotData, then rewrites byte 5 of each. The sound methods share player, currentSong and
    * lastPlayTime, which limit starts and stops to one per second.
    */

    /**
     * Mixes x and y with fixed ratios into two axes, doubles the second through (z << 8) / 128,
     * and passes both to octagonalNorm. Example: x = 1056, y = 0 gives u = 1344, z = -448 and a
     * second argument of -896.
     */
    public static final int projectedDistance(int x, int y) {
        int z;
        int u = (x * 1344 / 1056) + (y * 816 / 672);
        z = (x * -448 / 1056) + (y * 272 / 672);
        return octagonalNorm(u, (z << 8) / 128);
    }

    // True when the projection of p onto the line through a and b falls between a and b
    public static final boolean projectsBetween(int px, int py, int ax, int ay, int bx, int by) {
        // c works out to (b - a)·p, so the two tests are (a - b)·(a - p) and (a - b)·(b - p);
        // their signs differ exactly when p projects strictly between a and b. Example: a = (0,0),
        // b = (10,0), p = (5,3) gives c = 50, tests 50 and -50, so the result is true.
        int dx = ax - bx;
        int dy = ay - by;
        int c = bx * px - ax * px + by * py - ay * py;
        return (dx * ax + dy * ay + c > 0) ^ (dx * bx + dy * by + c > 0);
    }

    // True when p lies beside segment ab and closer to it than limit
    public static final boolean nearSegment(int px, int py, int ax, int ay, int bx, int by, int limit) {
        int dx = ax - bx;
        int dy = ay - by;
        int c = bx * px - ax * px + by * py - ay * py;
        if ((dx * ax + dy * ay + c > 0) ^ (dx * bx + dy * by + c > 0)) {
            // The cross-product term equals the distance from p to line ab times the length of ab.
            // For a = (0,0), b = (10,0), p = (5,3) it is 30, that is 3 * 10. It is compared with
            // limit times octagonalNorm(dx, dy).
            if (java.lang.Math.abs(-dy * px + dx * py + (bx * ay - ax * by)) < limit * octagonalNorm(dx, dy)) {
                return true;
            }
        }
        return false;
    }

    // Fixed-point square root by Newton iteration
    public static final int isqrt(int value) {
        int guess = value;

        for (;;) {
            // The update averages guess with (value / guess) * 256, so it moves toward sqrt(256 *
            // value), the root in 8.8 fixed point. It stops once a step changes the guess by less
            // than 256 and returns the guess from before that step. Example: value 1024 goes 1024
            // -> 640 -> 448 and returns 640.
            int next = (guess + (value / guess) * 256) >> 1;
            if ((guess >= next ? guess - next : next - guess) < 256) {
                return guess;
            }
            guess = next;
        }
    }

    public static final void loadForm() {
        try {
            DataInputStream stream;
            // The first byte is the record count, kept in formationCount, and exactly that many 67-byte
            // records follow. Any exception is printed and swallowed, so formationData keeps whatever
            // state it had reached.
            formationCount = (stream = new DataInputStream("/form.bin".getClass().getResourceAsStream("/form.bin"))).readByte();
            formationData = new byte[formationCount * 67];
            stream.readFully(formationData);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void incrementHits(int row, int col) {
        matchStats[row][col]++;
    }

    public static final void recordGoal(int scoringSide) {
        Player2 scorer;
        int index;
        if (period == 99) {
            scorer = Board.penaltyTaker;
        } else {
            scorer = Player2.lastTouch;
        }
        // The record index is both sides' goals minus one, so the first goal fills row 0. From the
        // 101st goal on nothing is logged and no score changes.
        if ((index = (Board.homeTeam.goals + Board.awayTeam.goals - 1)) >= 100) {
            return;
        }
        goalLog[index][0] = (byte) scoringSide;
        goalLog[index][2] = (byte) scorer.team.index;
        // For period 3 or 4 the minute is stored plus 90, and for 99 it is stored as -1, so
        // these records can be told apart from regular minutes.
        if (period == 3 || period == 4) {
            goalLog[index][3] = (byte) (minutes + 90);
        } else if (period == 99) {
            goalLog[index][3] = (byte) -1;
        } else {
            goalLog[index][3] = (byte) minutes;
        }
        goalLog[index][4] = (byte) seconds;
        // When the scorer is on team 0 (home), the slot title is matched against entryNames[0] by reference (==), so only
        // the identical String instance matches. If none matches, byte 1 keeps its earlier
        // content.
        if (scorer.team.index == 0) {
            for (int i = 0; i < 11; i++) {
                if (slotTitles[scorer.kitIndex] == entryNames[0][i]) {
                    goalLog[index][1] = (byte) i;
                    break;
                }
            }
        } else {
            goalLog[index][1] = (byte) scorer.kitIndex;
        }
        // The score change always goes to Player2.lastTouch: plus 5 when scoringSide is the
        // scorer's own team, minus 5 otherwise.
        if (scoringSide == scorer.team.index) {
            Player2.lastTouch.points += 5;
        } else {
            Player2.lastTouch.points -= 5;
        }
    }

    // Database
    static final void loadDatabase() {
        // The database is read whole into a fixed 7083-byte array, then the 49
        // labels are cut from it.
        databaseBytes = new byte[7083];
        readResource("/db.bin", databaseBytes);
        parseTeamCodes();
    }

    private static void parseTeamCodes() {
        for (int i = 0; i < 49; i++) {
            // Each of the 49 records is 16 bytes starting at offset 49, and bytes 3-5 hold a
            // three-character label. Example: record 2 reads bytes 84-86.
            teamCodes[i] = new String(databaseBytes, 49 + i * 16 + 3, 3);
        }
    }

    private static void fillPairKeys() {
        for (int i = 0; i < size; i++) {
            // Column 0 of each of the first size rows gets the database byte at that row's choice
            // index; resolvePair compares these keys.
            standings[i][0] = databaseBytes[choices[i]];
        }
    }

    static final void loadSlot(int slot, int teamId, int kit) {
        // Record layout: a 2-byte text offset, a length byte, 3 label bytes (skipped), home RGB,
        // away RGB, a rating byte, a 2-byte entry offset and a flags byte.
        int offset = 49 + teamId * 16;
        short nameOffset = readShort(databaseBytes, offset);
        offset += 2;
        byte nameLength = databaseBytes[offset];
        offset++;
        labels[slot] = readString(nameOffset, nameLength);
        offset += 3;
        byte homeR = databaseBytes[offset];
        offset++;
        byte homeG = databaseBytes[offset];
        offset++;
        byte homeB = databaseBytes[offset];
        offset++;
        byte awayR = databaseBytes[offset];
        offset++;
        byte awayG = databaseBytes[offset];
        offset++;
        byte awayB = databaseBytes[offset];
        offset++;
        if (slot == 0) {
            homeFormation = databaseBytes[offset];
            Board.homeTeam.setFormation(homeFormation);
        } else {
            awayFormation = databaseBytes[offset];
            Board.awayTeam.setFormation(awayFormation);
        }
        offset++;
        // Record 48 gets kind -1 or -2 instead of a colour byte, and below, every entry's byte 5
        // is set to the slot number rather than decoded.
        if (teamId == 48) {
            if (kit == 0) {
                kitColours[slot] = (byte) -1;
                SpriteBank.buildKitSprite(slot, -1, homeR, homeG, homeB, 19, 19);
            } else {
                kitColours[slot] = (byte) -2;
                SpriteBank.buildKitSprite(slot, -2, awayR, awayG, awayB, 19, 19);
            }
        } else if (kit == 0) {
            kitColours[slot] = homeR;
            SpriteBank.buildKitSprite(slot, 19, homeR, homeG, homeB, 19, 19);
        } else {
            kitColours[slot] = awayR;
            SpriteBank.buildKitSprite(slot, 19, awayR, awayG, awayB, 19, 19);
        }
        short kitOffset = readShort(databaseBytes, offset);
        offset += 2;
        // Must run before the loop below, which decodes the byte 5 that loadSlotEntries copies
        // into each entry.
        loadSlotEntries(slot, kitOffset);
        byte flagsByte = databaseBytes[offset];
        playerStates[slot][0] = (byte) ((flagsByte >> 4) & 3);
        playerStates[slot][1] = (byte) (flagsByte & 3);
        byte uniqueCount = 0;
        byte[][] pairs = new byte[22][2];
        int k = 0;
        while (k < 11) {
            int idx = slot * 77 + k * 7;
            if (teamId == 48) {
                slotData[idx + 5] = (byte) slot;
            } else {
                // Bits 6-7 of byte 5 plus 12 give low, and bits 3-5 plus 15 give high; a raw high
                // field of 4 (high 19) is replaced by low. Example: 0x60 gives low 13 and high 19,
                // so high becomes 13.
                byte low = (byte) (((slotData[idx + 5] >> 6) & 3) + 12);
                byte high;
                if ((high = (byte) (((slotData[idx + 5] >> 3) & 7) + 15)) - 15 == 4) {
                    high = low;
                }
                // Entry 0 always gets a fresh sprite with fixed colour 6. Later entries reuse an
                // earlier sprite with the same (high, low) pair; the search starts at m = 1, so
                // entry 0's sprite is never shared.
                if (k != 0) {
                    int found = 0;
                    for (int m = 1; m < uniqueCount; m++) {
                        if (pairs[m][0] == high && pairs[m][1] == low) {
                            found = 1;
                            slotData[idx + 5] = (byte) (slot * 22 + 6 + m);
                            break;
                        }
                    }
                    if (found == 0) {
                        pairs[uniqueCount][0] = high;
                        pairs[uniqueCount][1] = low;
                        if (kit == 0) {
                            SpriteBank.buildKitSprite(slot * 22 + 6 + uniqueCount, 19, homeR, homeG, homeB, low, high);
                        } else {
                            SpriteBank.buildKitSprite(slot * 22 + 6 + uniqueCount, 19, awayR, awayG, awayB, low, high);
                        }
                        // The sprite index is slot * 22 + 6 + pair number. Example: the third
                        // unique pair of slot 1 uses index 22 + 6 + 2 = 30.
                        slotData[idx + 5] = (byte) (slot * 22 + 6 + uniqueCount);
                        uniqueCount++;
                    }
                } else {
                    SpriteBank.buildKitSprite(slot * 22 + 6 + uniqueCount, 6, 6, 6, 6, low, high);
                    slotData[idx + 5] = (byte) (slot * 22 + 6 + uniqueCount);
                    uniqueCount++;
                }
            }
            k++;
        }
    }

    static final void loadSlotEntries(int slot, int offsetIndex) {
        int k = 0;
        while (k < 11) {
            int idx = slot * 77 + k * 7;
            // offsetIndex is one-based: 4-byte entry records start at 833, so offsetIndex 1 reads
            // records 0-10.
            int pos = 833 + 4 * (offsetIndex + k - 1);
            short nameOffset = readShort(databaseBytes, pos);
            pos += 2;
            // The low 3 bits of this byte plus 4 give the name length (4 to 11 characters). The
            // whole byte is also kept in byte 5, so its upper bits carry the colour fields that
            // loadSlot decodes.
            int length = 4 + (databaseBytes[pos] & 7);
            pos++;
            entryNames[slot][k] = readString(nameOffset, length);
            short flags = databaseBytes[pos];
            // Four 2-bit fields are stored inverted as 3 - field. Example: flags 0x1B gives bytes
            // 0-3 = 0, 1, 2, 3.
            slotData[idx + 0] = (byte) (3 - (flags & 3));
            slotData[idx + 1] = (byte) (3 - ((flags >> 2) & 3));
            slotData[idx + 2] = (byte) (3 - ((flags >> 4) & 3));
            slotData[idx + 3] = (byte) (3 - ((flags >> 6) & 3));
            slotData[idx + 4] = (byte) randomRange(0, 4);
            slotData[idx + 5] = databaseBytes[pos - 1];
            k++;
        }
    }

    public static final int readResource(String path, byte[] buffer) {
        try {
            InputStream resourceAsStream;
            // A missing resource leaves a null stream whose read throws, so the catch returns -1,
            // as it does when the resource ends before the buffer is full.
            if ((resourceAsStream = path.getClass().getResourceAsStream(path)) == null) {
            }
            new DataInputStream(resourceAsStream).readFully(buffer);
            resourceAsStream.close();
            return buffer.length;
        } catch (Exception e) {
            return -1;
        }
    }

    static final String readString(int offset, int length) {
        // Text is stored from offset 2989 of the database
        byte[] bytes = new byte[length];
        // The offset is relative to the text area at 2989, and the bytes are decoded with the
        // platform default charset. Example: offset 10, length 5 copies bytes 2999-3003.
        System.arraycopy(databaseBytes, offset+2989, bytes, 0, length);
        return new String(bytes);
    }

    private static void loadSongs() {
        try {
            DataInputStream stream = new DataInputStream("a".getClass().getResourceAsStream("/s.bin"));
            byte[] header = new byte[4];
            stream.readFully(header);
            int count;
            // After a 4-byte count come that many 4-byte offsets. Song i spans from offset i to
            // offset i + 1, so count offsets give count - 1 songs. Example: offsets 0, 100, 250
            // give songs of 100 and 150 bytes.
            byte[] offsets = new byte[(count = readIntLittleEndian(header, 0)) * 4];
            readBlock(stream, offsets, 0, count * 4);
            int songCount;
            songs = new byte[songCount = count - 1][];
            for (int i = 0; i < songCount; i++) {
                int len;
                byte[] temp = new byte[len = readIntLittleEndian(offsets, (i + 1) * 4) - readIntLittleEndian(offsets, i * 4)];
                songs[i] = new byte[len];
                readBlock(stream, temp, 0, len);
                System.arraycopy(temp, 0, songs[i], 0, len);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void playSong(int songIndex) {
        // Requests outside 0-10 are ignored, as are requests while sound is off, song 10 while
        // song 7 is still started (state 400 is Player.STARTED), and any request within one second
        // of the last start.
        if (songIndex < 0 || songIndex > 10) {
            return;
        }
        if (!soundEnabled) {
            return;
        }
        if (player != null && songIndex == 10 && currentSong == 7 && player.getState() == 400) {
            return;
        }
        if (System.currentTimeMillis() - lastPlayTime < 1000L) {
            return;
        }
        stopSong();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(songs[songIndex]), "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of 1 plays the song once.
            player.setLoopCount(1);
            player.start();
            lastPlayTime = System.currentTimeMillis();
            currentSong = songIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopSong() {
        if (player == null) {
            return;
        }
        // A stop within one second of the last start is skipped, leaving the current player
        // running.
        if (System.currentTimeMillis() - lastPlayTime < 1000L) {
            return;
        }
        try {
            // Resources are released in the order stop, deallocate, close, and clearing player and
            // currentSong lets playSong start afresh.
            player.stop();
            player.deallocate();
            player.close();
            player = null;
            currentSong = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final int readBlock(InputStream stream, byte[] buffer, int offset, int length) {
        try {
            // Reads all length bytes; -1 comes only from an exception, such as the stream ending
            // first.
            new DataInputStream(stream).readFully(buffer, offset, length);
            return length;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void stopPlayback() {
        stopSong();
    }

    public static final int pickByDifficulty(int first, int second, int third) {
        // difficultyLevel 0 selects first, 2 selects third, and any other value selects second.
        if (difficultyLevel == 0) {
            return first;
        }
        return (difficultyLevel == 2) ? third : second;
    }

    public static final boolean pickByDifficultyFlag(boolean first, boolean second, boolean third) {
        if (difficultyLevel == 0) {
            return first;
        }
        return (difficultyLevel == 2) ? third : second;
    }

    private static byte resolvePair(int a, int b) {
        // When either index is the userPosition, the real goals of both sides are logged and added to the
        // totals as a goal difference. The result is baseResult from a's side, mirrored to 4 -
        // baseResult when b is the userPosition.
        if (a == userPosition) {
            pairLog[pairCount * 4] = (byte) a;
            pairLog[pairCount * 4 + 1] = (byte) b;
            pairLog[pairCount * 4 + 2] = (byte) Board.homeTeam.goals;
            pairLog[pairCount * 4 + 3] = (byte) Board.awayTeam.goals;
            pairCount++;
            short oldA;
            short newA = (short) ((oldA = readShort(standings[a], 5)) + (Board.homeTeam.goals - Board.awayTeam.goals));
            standings[a][5] = (byte) ((newA & 0xFF00) >> 8);
            standings[a][6] = (byte) (newA & 0xFF);
            short oldB, newB = (short) ((oldB = readShort(standings[b], 5)) + (Board.awayTeam.goals - Board.homeTeam.goals));
            standings[b][5] = (byte) ((newB & 0xFF00) >> 8);
            standings[b][6] = (byte) (newB & 0xFF);
            return baseResult;
        }
        if (b == userPosition) {
            pairLog[pairCount * 4 + 1] = (byte) b;
            pairLog[pairCount * 4] = (byte) a;
            pairLog[pairCount * 4 + 3] = (byte) Board.homeTeam.goals;
            pairLog[pairCount * 4 + 2] = (byte) Board.awayTeam.goals;
            pairCount++;
            short oldA;
            int newA = (oldA = readShort(standings[a], 5)) + (Board.awayTeam.goals - Board.homeTeam.goals);
            standings[a][5] = (byte) ((newA & 0xFF00) >> 8);
            standings[a][6] = (byte) (newA & 0xFF);
            short oldB;
            int newB = (oldB = readShort(standings[b], 5)) + (Board.homeTeam.goals - Board.awayTeam.goals);
            standings[b][5] = (byte) ((newB & 0xFF00) >> 8);
            standings[b][6] = (byte) (newB & 0xFF);
            return (byte) (4 - baseResult);
        }
        int lead;
        int[] scores;
        (scores = new int[2])[0] = standings[a][0];
        scores[1] = standings[b][0];
        // Otherwise the leader's advantage over the mean sets step. Example: keys 80 and 40 give
        // mid 60 and step 2; a random +1 makes delta 3, and a roll of 1 logs a, b, 3, 1, moves a's
        // total up 2 and b's down 2, and returns 3.
        int mid = (scores[0] + scores[1]) / 2;
        lead = (scores[0] >= scores[1]) ? 0 : 1;
        int leadScore = scores[lead];
        int step;
        // Integer division means a gap under 10 gives 0, so step is forced to at least 1.
        if ((step = (leadScore - mid) / 10) == 0) {
            step = 1;
        }
        int delta;
        if ((delta = step + randomRange(-2, 2)) < 0) {
            delta = 0;
        }
        int roll = randomRange(0, 2);
        // After round 2, a tie between delta and roll is broken in the leader's favour.
        if (round > 2 && roll == delta) {
            delta++;
        }
        if (lead == 0) {
            short oldA;
            int newA = (oldA = readShort(standings[a], 5)) + (delta - roll);
            standings[a][5] = (byte) ((newA & 0xFF00) >> 8);
            standings[a][6] = (byte) (newA & 0xFF);
            short oldB;
            int newB = (oldB = readShort(standings[b], 5)) + (roll - delta);
            standings[b][5] = (byte) ((newB & 0xFF00) >> 8);
            standings[b][6] = (byte) (newB & 0xFF);
            pairLog[pairCount * 4] = (byte) a;
            pairLog[pairCount * 4 + 1] = (byte) b;
            pairLog[pairCount * 4 + 2] = (byte) delta;
            pairLog[pairCount * 4 + 3] = (byte) roll;
            pairCount++;
            // Results are from a's side: 3 when a scores more, 2 for a draw, 1 when b scores more.
            if (delta > roll) {
                return 3;
            }
            if (delta == roll) {
                return 2;
            }
            return 1;
        }

        short oldB;
        // Here b leads: b gets delta and a gets roll, and the log keeps a's score in position 2.
        int newB = (oldB = readShort(standings[b], 5)) + (delta - roll);
        standings[b][5] = (byte) ((newB & 0xFF00) >> 8);
        standings[b][6] = (byte) (newB & 0xFF);
        short oldA;
        int newA = (oldA = readShort(standings[a], 5)) + (roll - delta);
        standings[a][5] = (byte) ((newA & 0xFF00) >> 8);
        standings[a][6] = (byte) (newA & 0xFF);
        pairLog[pairCount * 4] = (byte) a;
        pairLog[pairCount * 4 + 1] = (byte) b;
        pairLog[pairCount * 4 + 2] = (byte) roll;
        pairLog[pairCount * 4 + 3] = (byte) delta;
        pairCount++;
        if (delta > roll) {
            return 1;
        }
        if (delta == roll) {
            return 2;
        }
        return 3;

    }


   /*
    * Runs a tournament of up to 32 teams on a full-screen canvas: three rounds of four-team round
    * robins, then a knockout bracket. chooseTeams fills choices with team ids, resetCup clears
    * the tables, fillPairTable lists a round's matches and playCupRound plays them, updating
    * standings and bracket. drawStandings and drawBracket render those same
    * arrays. Teams are referred to by their position in choices everywhere except the pool and
    * teamCodes, which use team ids. saveState and loadState copy all of this to and from one byte
    * buffer at fixed offsets.
    */

    // Plays out the current round: in the group rounds it updates the standings and, after the last one,
    // moves each group's top two into the bracket; in the knockout rounds it moves the winners on.
    private static void playCupRound() {
      // The pair table is emptied here and not refilled, so fillPairTable has to run again before
      // the next round's matches are listed.
      pairCount = 0;
      for (int i = 0; i < 64; i++) {
         pairLog[i] = -1;
      }

      // Within group g, positions 4g..4g+3 meet once each over rounds 0 to 2: round 0 gives 0v1
      // and 2v3, round 1 gives 0v2 and 1v3 ((4-1)/2 = 1, 3-1/2 = 3), round 2 gives 0v3 and 1v2.
      if (round < 3) {
         for (int group = 0; group < size / 4; group++) {
            int home = group * 4;
            int away = group * 4 + round + 1;
            byte result = resolvePair(home, away);
            // For results 3, 2 and 1 the home side gains a win, draw or loss at index 2, 3 or 4
            // and the away side the mirror at 4, 3 or 2; a win is worth 3 points and a draw 1
            // each, and any other result credits the away side.
            standings[home][5 - result]++;
            standings[away][1 + result]++;
            if (result == 3) {
               standings[home][1] += 3;
            } else if (result == 2) {
               standings[home][1]++;
               standings[away][1]++;
            } else {
               standings[away][1] += 3;
            }

            int home2 = group * 4 + (4 - round) / 2;
            int away2 = group * 4 + 3 - round / 2;
            byte result2 = resolvePair(home2, away2);
            standings[home2][5 - result2]++;
            standings[away2][1 + result2]++;
            if (result2 == 3) {
               standings[home2][1] += 3;
            } else if (result2 == 2) {
               standings[home2][1]++;
               standings[away2][1]++;
            } else {
               standings[away2][1] += 3;
            }
         }

         // After the third round each group is ranked and its top two go into the bracket.
         if (round == 2) {
            for (int group = 0; group < size / 4; group++) {
               byte[] points = new byte[4];
               short[] scores = new short[4];
               for (int i = 0; i < 4; i++) {
                  points[i] = standings[group * 4 + i][1];
                  scores[i] = readShort(standings[group * 4 + i], 5);
               }

               // Exchange sort, descending by points then score; points and scores are swapped
               // alongside order so later comparisons see the moved values. order holds offsets
               // within the group, so order[k] + group * 4 is a position.
               byte[] order = new byte[]{0, 1, 2, 3};
               for (int i = 0; i < 4; i++) {
                  for (int j = i + 1; j < 4; j++) {
                     if (points[i] < points[j] || points[i] == points[j] && scores[i] < scores[j]) {
                        byte tmpPoints = points[i];
                        points[i] = points[j];
                        points[j] = tmpPoints;
                        byte tmpOrder = order[i];
                        order[i] = order[j];
                        order[j] = tmpOrder;
                        short tmpScore = scores[i];
                        scores[i] = scores[j];
                        scores[j] = tmpScore;
                     }
                  }
               }

               // Only the player's group sets finished, and the tie swap runs before that check,
               // so a player level with second place on points and score qualifies.
               if (group * 4 <= userPosition && userPosition <= group * 4 + 3) {
                  // On a full tie the player's team is moved up to second place.
                  if (order[3] + group * 4 == userPosition) {
                     if (points[3] == points[1] && scores[3] == scores[1]) {
                        byte tmp = order[3];
                        order[3] = order[1];
                        order[1] = tmp;
                     }
                  } else if (order[2] + group * 4 == userPosition && points[2] == points[1] && scores[2] == scores[1]) {
                     byte tmp = order[2];
                     order[2] = order[1];
                     order[1] = tmp;
                  }

                  if (order[0] + group * 4 != userPosition && order[1] + group * 4 != userPosition) {
                     finished = true;
                  } else {
                     finished = false;
                  }
               }

               // Winner goes to slot 2g and runner-up to 2g+1, counting from 0 for even competitionIndex
               // and from 16 for odd.
               bracket[competitionIndex % 2 * 16 + group * 2] = (byte)(order[0] + group * 4);
               bracket[competitionIndex % 2 * 16 + group * 2 + 1] = (byte)(order[1] + group * 4);
            }

            // Cross the runners-up so that winners of one group meet runners-up of another.
            for (int i = 0; i < size / 8; i++) {
               byte tmp = bracket[competitionIndex % 2 * 16 + i * 2 + 1];
               bracket[competitionIndex % 2 * 16 + i * 2 + 1] = bracket[competitionIndex % 2 * 16 + i * 2 + 1 + size / 4];
               bracket[competitionIndex % 2 * 16 + i * 2 + 1 + size / 4] = tmp;
            }
         }
      } else if (round < 7) {
         // Assumed out until the player's team is seen advancing below.
         finished = true;

         // Round r reads pairs from bracketOffsets[r-3] and writes winners at bracketOffsets[r-2];
         // pow(2, 6-r) gives 8, 4, 2 and 1 matches for rounds 3 to 6, so round 4 reads slots 16-23
         // and writes 24-27.
         for (int i = 0; i < pow(2, 6 - round); i++) {
            // A result of 3 sends the first of the pair on; any other result, a draw included,
            // sends the second.
            if (resolvePair(bracket[bracketOffsets[round - 3] + i * 2], bracket[bracketOffsets[round - 3] + i * 2 + 1]) == 3) {
               bracket[bracketOffsets[round - 2] + i] = bracket[bracketOffsets[round - 3] + i * 2];
               if (bracket[bracketOffsets[round - 3] + i * 2] == picks[0]) {
                  finished = false;
               }
            } else {
               bracket[bracketOffsets[round - 2] + i] = bracket[bracketOffsets[round - 3] + i * 2 + 1];
               if (bracket[bracketOffsets[round - 3] + i * 2 + 1] == picks[0]) {
                  finished = false;
               }
            }
         }
      } else if (round == 7) {
         round = round;
      }
   }

    // Fills the pair table with the matches of the current round, four bytes per match.
    private static void fillPairTable() {
      pairCount = 0;
      for (int i = 0; i < 64; i++) {
         pairLog[i] = -1;
      }

      // Uses the same pairing formulas as playCupRound so the listed matches are the ones it will
      // play; size >> 2 equals size / 4 for a non-negative size.
      if (round < 3) {
         for (int group = 0; group < size >> 2; group++) {
            pairLog[pairCount * 4] = (byte)(group * 4);
            pairLog[pairCount * 4 + 1] = (byte)(group * 4 + round + 1);
            pairCount++;
            pairLog[pairCount * 4] = (byte)(group * 4 + (4 - round) / 2);
            pairLog[pairCount * 4 + 1] = (byte)(group * 4 + 3 - round / 2);
            pairCount++;
         }
      } else if (round < 7) {
         // Lists each adjacent pair from the current level's block of bracket.
         for (int i = 0; i < pow(2, 6 - round); i++) {
            pairLog[pairCount * 4] = bracket[bracketOffsets[round - 3] + i * 2];
            pairLog[pairCount * 4 + 1] = bracket[bracketOffsets[round - 3] + i * 2 + 1];
            pairCount++;
         }
      }
   }

    /**
    * Repeated multiplication; an exponent of 0 or below yields 1, and overflow is not checked.
    */
    private static int pow(int base, int exponent) {
      int result = 1;
      for (int i = 0; i < exponent; i++) {
         result *= base;
      }
      return result;
   }

    /**
    * One loop clears both tables because standings and bracket each have 32 entries; every
    * bracket slot becomes -1. finished, pairLog and choices keep their values.
    */
    private static void resetCup() {
      round = 0;
      for (int i = 0; i < standings.length; i++) {
         for (int j = 0; j < 7; j++) {
            standings[i][j] = 0;
         }
         bracket[i] = -1;
      }
   }

    // Picks the tournament's teams from the pool, in order or at random; a random pick always keeps the player's team.
    private static void chooseTeams(boolean random, int count, int poolSize) {
      // competitionIndex 0 offers ids 0-31, 1 offers the 16 ids 32-47, any other value all 48; poolSize
      // must not exceed the number of entries filled.
      if (competitionIndex == 0) {
         for (int i = 0; i < 32; i++) {
            pool[i] = (byte)i;
         }
      } else if (competitionIndex == 1) {
         for (int i = 0; i < 16; i++) {
            pool[i] = (byte)(i + 32);
         }
      } else {
         for (int i = 0; i < 48; i++) {
            pool[i] = (byte)i;
         }
      }

      if (!random) {
         for (int i = 0; i < count; i++) {
            choices[i] = pool[i];
         }
      } else {
         for (int i = 0; i < choices.length; i++) {
            choices[i] = -1;
         }

         int chosen = 0;
         // Starts at a random pool index and probes forward through wrap until an id not yet
         // chosen turns up; this ends only if count is at most the number of distinct ids among
         // the first poolSize entries.
         while (chosen < count) {
            int candidate = randomRange(0, poolSize - 1);
            while (true) {
               int taken = 0;
               for (int i = 0; i < chosen; i++) {
                  if (choices[i] == pool[candidate]) {
                     taken = 1;
                     break;
                  }
               }
               if (taken == 0) {
                  choices[chosen] = pool[candidate];
                  chosen++;
                  break;
               }
               candidate++;
               candidate = wrap(candidate, poolSize);
            }
         }

         // When count equals poolSize every id was picked, so menuIndex is already present;
         // otherwise a random slot is overwritten with it.
         if (count < poolSize) {
            int present = 0;
            for (int i = 0; i < count; i++) {
               if (menuIndex == choices[i]) {
                  present = 1;
               }
            }
            if (present == 0) {
               choices[randomRange(0, count - 1)] = (byte)menuIndex;
            }
         }
      }

      fillPairKeys();
   }

    // Draws the standings table, of one group or of the whole field.
    private static void drawStandings() {
      // gameKind 1 shows the four teams of group menuIndex; otherwise all size positions are ranked
      // and four rows shown from rank menuIndex, so menuIndex + 3 must be below size.
      int count;
      if (gameKind == 1) {
         count = 4;
      } else {
         count = size;
      }

      byte[] order = new byte[count];
      for (byte i = 0; i < count; i++) {
         order[i] = i;
      }

      byte[] points = new byte[count];
      short[] scores = new short[count];
      if (gameKind == 1) {
         for (int i = 0; i < 4; i++) {
            points[i] = standings[menuIndex * 4 + i][1];
            scores[i] = readShort(standings[menuIndex * 4 + i], 5);
         }
      } else {
         for (int i = 0; i < count; i++) {
            points[i] = standings[i][1];
            scores[i] = readShort(standings[i], 5);
         }
      }

      for (int i = 0; i < count; i++) {
         for (int j = i + 1; j < count; j++) {
            if (points[i] < points[j] || points[i] == points[j] && scores[i] < scores[j]) {
               byte tmpPoints = points[i];
               points[i] = points[j];
               points[j] = tmpPoints;
               byte tmpOrder = order[i];
               order[i] = order[j];
               order[j] = tmpOrder;
               short tmpScore = scores[i];
               scores[i] = scores[j];
               scores[j] = tmpScore;
            }
         }
      }

      int top;
      if (gameKind == 1) {
         top = 84;
         drawDivider(55, 21);
         // (char)(65 + menuIndex) gives the group letter, 'A' for group 0.
         drawText(graphics, new StringBuffer().append(strings[93]).append(" ").append((char)(65 + menuIndex)).toString(), 104, 62, 1, 1, 0);
         drawDirectionButtons(103, 117, 80, 1);
      } else {
         top = 76;
         drawDirectionButtons(104, 106, 39, 0);
      }

      // Outer box 150 by 68 with a 13-pixel header; rows are 13 pixels apart and the six columns
      // 20 wide from x = 59, with text centred at +10.
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(0);
      graphics.fillRect(29, top, 150, 68);
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(8355711);
      graphics.fillRect(32, top + 13, 144, 52);
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(0);

      for (int i = 1; i < 4; i++) {
         graphics.drawLine(29, top + 13 + i * 13, 179, top + 13 + i * 13);
      }

      for (int i = 0; i < 6; i++) {
         graphics.drawLine(59 + i * 20, top + 14, 59 + i * 20, top + 63);
      }

      for (int i = 0; i < 6; i++) {
         drawText(graphics, strings[76 + i], 59 + i * 20 + 10, top + 4, 1, 1, 0);
      }

      for (int row = 0; row < 4; row++) {
         if (gameKind == 1) {
            // The player's flag is skipped whenever menuFrames % 10 is 5 to 9, so it blinks as
            // menuFrames advances.
            if (menuIndex * 4 + order[row] != userPosition || menuFrames % 10 < 5) {
               drawFlag(graphics, choices[menuIndex * 4 + order[row]], 35, top + 14 + row * 13);
            }

            drawText(graphics, new StringBuffer().append("").append(row + 1).toString(), 69, top + 17 + row * 13, 1, 1, 0);

            // Columns 1-4 print points, wins, draws and losses straight from standings; the score
            // column at x = 169 uses readShort.
            for (int col = 1; col < 5; col++) {
               drawText(graphics, new StringBuffer().append("").append(standings[menuIndex * 4 + order[row]][col]).toString(), 59 + col * 20 + 10,
                     top + 17 + row * 13, 1, 1, 0);
            }

            short score = readShort(standings[menuIndex * 4 + order[row]], 5);
            drawText(graphics, new StringBuffer().append("").append(score).toString(), 169, top + 17 + row * 13, 1, 1, 0);
         } else {
            if (order[menuIndex + row] != userPosition || menuFrames % 10 < 5) {
               drawFlag(graphics, choices[order[row + menuIndex]], 35, top + 14 + row * 13);
            }

            drawText(graphics, new StringBuffer().append("").append(menuIndex + row + 1).toString(), 69, top + 17 + row * 13, 1, 1, 0);

            for (int col = 1; col < 5; col++) {
               drawText(graphics, new StringBuffer().append("").append(standings[order[row + menuIndex]][col]).toString(), 59 + col * 20 + 10,
                     top + 17 + row * 13, 1, 1, 0);
            }

            short score = readShort(standings[order[row + menuIndex]], 5);
            drawText(graphics, new StringBuffer().append("").append(score).toString(), 169, top + 17 + row * 13, 1, 1, 0);
         }
      }

      drawOutline(29, top, 150, 68);
   }

    // Draws the knockout bracket: team labels down both sides and the connecting lines, highlighting the player's path.
    private static void drawBracket() {
      drawDivider(45, 140);
      // Even competitionIndex puts 8 labels per side, slots base..base+7 on the left and base+8.. on the
      // right, at y = 55 + 16i; odd competitionIndex puts 4 per side from slot 16, at y = 63 + 32i.
      for (int i = 0; i < 8 / (1 + competitionIndex % 2); i++) {
         int y = 47 + 8 * (1 + competitionIndex % 2) + i * (16 + competitionIndex % 2 * 16);
         int leftX = 5 + competitionIndex % 2 * 10;
         graphics.setClip(0, 0, 208, 208);
         graphics.setColor(8355711);
         graphics.fillRect(leftX, y - 2, 30, 15);
         // bracket holds positions, choices turns them into ids, and teamCodes is indexed by
         // id.
         drawText(graphics, teamCodes[choices[bracket[competitionIndex % 2 * 16 + i]]], leftX + 1, y + 3, 1, 0, 0);
         if (bracket[competitionIndex % 2 * 16 + i] != picks[0] || menuFrames % 10 < 5) {
            drawFlag(graphics, choices[bracket[competitionIndex % 2 * 16 + i]], leftX + 16, y);
         }

         int rightX = 171 - competitionIndex % 2 * 10;
         graphics.setClip(0, 0, 208, 208);
         graphics.setColor(8355711);
         graphics.fillRect(rightX - 30, y - 2, 30, 15);
         drawText(graphics, teamCodes[choices[bracket[competitionIndex % 2 * 16 + i + 8 / (1 + competitionIndex % 2)]]], rightX - 15, y + 3, 1, 0, 0);
         if (bracket[competitionIndex % 2 * 16 + i + 8 / (1 + competitionIndex % 2)] != picks[0] || menuFrames % 10 < 5) {
            drawFlag(graphics, choices[bracket[competitionIndex % 2 * 16 + i + 8 / (1 + competitionIndex % 2)]], rightX - 30, y);
         }
         graphics.setClip(0, 0, 208, 208);
      }

      graphics.setClip(0, 0, 208, 208);
      // Level 4 draws 16 stubs for the first knockout slots, down to level 1 with the final two;
      // competitionIndex 1 skips the outermost level. Even line indices are the left side (dir -1), odd
      // the right (dir +1).
      for (int level = 4; level > 0; level--) {
         if (competitionIndex != 1 || level != 4) {
            for (int line = 0; line < 2 << level - 1; line++) {
               int side = line % 2;
               int dir = side * 2 - 1;
               // A level is lit once its round is played (round > 6 - level, so level 4 after
               // round 2); the slot formula gives block bases 0, 16 and 24 for levels 4, 3 and 2,
               // and level 1 reads 28 and 29 directly.
               if (round > 6 - level) {
                  if (level == 1) {
                     if (bracket[28 + side] == picks[0]) {
                        graphics.setColor(255, 48, 0);
                     } else {
                        graphics.setColor(16776960);
                     }
                  } else if (bracket[(4 - level) * (10 - 2 * (4 - level)) * 2 + side * powersOfTwo[level - 1] + line / 2] == picks[0]) {
                     graphics.setColor(255, 48, 0);
                  } else {
                     graphics.setColor(16776960);
                  }
               } else {
                  graphics.setColor(66, 113, 148);
               }

               // y offsets from 63: level 4 stubs sit at 0, 16, 32..., level 3 at 8, 40..., so
               // each stub lies midway between the two it joins; toY is the matching stub one
               // level inward.
               int fromY = 8 * (powersOfTwo[4 - level] - 1) + line / 2 * powersOfTwo[4 + (4 - level)];
               int toY = 8 * (powersOfTwo[4 - (level - 1)] - 1) + line / 2 / 2 * powersOfTwo[4 + (4 - (level - 1))];
               for (int t = 0; t < 2; t++) {
                  // x runs from 40 to 50 for level 4 on the left and from 136 to 126 on the right,
                  // shifting 10 pixels inward per level; drawn on two rows for thickness.
                  graphics.drawLine(5 + 166 * side - 35 * dir - 10 * (4 - level) * dir, 63 + fromY + t,
                        5 + 166 * side - 35 * dir - 10 * (4 - level + 1) * dir, 63 + fromY + t);
               }

               // The lower end is stretched one pixel so the vertical also covers the stub's
               // second row.
               if (fromY > toY) {
                  fromY++;
               } else {
                  toY++;
               }

               if (level != 1) {
                  // The connector is lit only if the next level's slot holds this same position,
                  // meaning the team advanced, and that next round has been played; next-level
                  // bases work out to 16, 24 and 28.
                  if (bracket[16 + (4 - level) * (10 - 2 * (4 - level)) + side * powersOfTwo[level - 2] + line / 2 / 2]
                        == bracket[(4 - level) * (10 - 2 * (4 - level)) * 2 + side * powersOfTwo[level - 1] + line / 2]
                        && round > 6 - level + 1) {
                     if (bracket[16 + (4 - level) * (10 - 2 * (4 - level)) + side * powersOfTwo[level - 2] + line / 2 / 2] == picks[0]) {
                        graphics.setColor(255, 48, 0);
                     } else {
                        graphics.setColor(16776960);
                     }
                  } else {
                     graphics.setColor(66, 113, 148);
                  }

                  for (int t = 0; t < 2; t++) {
                     graphics.drawLine(5 + 166 * side - 35 * dir - 10 * (4 - level + 1) * dir + t, 63 + fromY,
                           5 + 166 * side - 35 * dir - 10 * (4 - level + 1) * dir + t, 63 + toY);
                  }
               }
            }
         }
      }
   }

    // Packs the tournament state into the save buffer.
    private static void saveState() {
      // Layout: 0 round, 1 userPosition, 2 size, 3-226 the 32 rows of 7 standings bytes, 227-258 bracket,
      // 259-322 pairLog, 323 timeIndex, 324 difficultyLevel, 325-356 choices, 357 finished, 358
      // baseResult, 359-368 name, then size*size bytes from 369 when gameKind is 2; buffer must
      // already be that large.
      recordBuffer[0] = (byte)round;
      recordBuffer[1] = (byte)userPosition;
      recordBuffer[2] = (byte)size;
      for (int i = 0; i < 32; i++) {
         System.arraycopy(standings[i], 0, recordBuffer, 3 + i * 7, 7);
      }

      System.arraycopy(bracket, 0, recordBuffer, 227, 32);
      System.arraycopy(pairLog, 0, recordBuffer, 259, 64);
      recordBuffer[323] = (byte)timeIndex;
      recordBuffer[324] = (byte)difficultyLevel;
      for (int i = 0; i < 32; i++) {
         recordBuffer[325 + i] = choices[i];
      }

      if (finished) {
         recordBuffer[357] = 1;
      } else {
         recordBuffer[357] = 0;
      }

      recordBuffer[358] = baseResult;
      // The name field is zeroed first so a shorter name is followed by the 0 byte loadState stops
      // on; names must be at most 10 characters to stay within 359-368, and each char keeps only
      // its low 8 bits.
      for (int i = 0; i < 10; i++) {
         recordBuffer[359 + i] = 0;
      }

      if (playerName != null) {
         for (int i = 0; i < playerName.length(); i++) {
            recordBuffer[359 + i] = (byte)playerName.charAt(i);
         }
      }

      // grid is stored as size rows of size bytes, packed back to back.
      if (gameKind == 2) {
         for (int i = 0; i < size; i++) {
            System.arraycopy(grid[i], 0, recordBuffer, 369 + i * size, size);
         }
      }
   }

    // Restores the tournament state from the save buffer.
    private static void loadState() {
      round = recordBuffer[0];
      // picks[0] is set along with userPosition because bracket highlighting and knockout elimination
      // compare against picks[0].
      picks[0] = userPosition = recordBuffer[1];
      size = recordBuffer[2];
      for (int i = 0; i < 32; i++) {
         System.arraycopy(recordBuffer, 3 + i * 7, standings[i], 0, 7);
      }

      System.arraycopy(recordBuffer, 227, bracket, 0, 32);
      System.arraycopy(recordBuffer, 259, pairLog, 0, 64);
      timeIndex = recordBuffer[323];
      // Time left is rebuilt from the minutes table rather than stored, so a restored game starts
      // with the full match length, e.g. index 3 gives 10 * 60 * 1000 = 600000 ms.
      matchDurationMs = timeLimits[timeIndex] * 60 * 1000;
      difficultyLevel = recordBuffer[324];
      for (int i = 0; i < 32; i++) {
         choices[i] = recordBuffer[325 + i];
      }

      finished = recordBuffer[357] == 1;
      baseResult = recordBuffer[358];
      playerName = "";
      // Reads at most 10 bytes, stopping at the first zero from saveState's padding.
      for (int i = 0; i < 10 && (char)recordBuffer[359 + i] != '\0'; i++) {
         playerName = new StringBuffer().append(playerName).append((char)(recordBuffer[359 + i] & 0xff)).toString();
      }

      // gameKind must match the value used when saving, since it decides whether the bytes from
      // 369 are read; allocMatrix runs before the copy writes size bytes into each of the first
      // size rows.
      if (gameKind == 2) {
         allocMatrix();
         for (int i = 0; i < size; i++) {
            System.arraycopy(recordBuffer, 369 + i * size, grid[i], 0, size);
         }
      }
   }


   /*
    * Runs a full-screen game canvas and keeps the state of a round-robin tournament in static fields.
    * A schedule grid gives each pair of participants a round; each round's pairs are then listed,
    * resolved and scored into standings, and rankTeams sorts the table by points and tie-break.
    * Tournament data and a ten-entry high-score list go to record stores, and a load on an empty
    * store writes the current state as the first record. On hide, the canvas copies the screen and
    * adjusts the screen state; on show, it draws the copy back.
    */

	private static void syncRecordStore(boolean save, String name) {
		try {
			// The record length depends on gameKind: 369 bytes for kind 1, otherwise 1393.
			if (gameKind == 1)
				recordBuffer = new byte[369];
			else
				recordBuffer = new byte[1393];

			if (save) {
				recordStore = RecordStore.openRecordStore(name, true);
				saveState();
				// setRecord needs record 1 to exist already, which the load branch's addRecord
				// ensures on first use.
				recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
			} else {
				recordStore = RecordStore.openRecordStore(name, true);
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, recordBuffer, 0);
					loadState();
				} else {
					saveState();
					recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after size is set and before buildSchedule or rankTeams, which index these arrays by
	 * size.
	 */
	private static void allocMatrix() {
		grid = new byte[size][size];
		ranks = new byte[size];
	}

	private static void clearCounts() {
		// Resets the round counter along with the first size rows of the tally.
		round = 0;
		for (int i = 0; i < size; i++)
			for (int j = 0; j < 7; j++)
				standings[i][j] = 0;
	}

	private static void initIdentity() {
		for (int i = 0; i < size; i++)
			choices[i] = (byte) i;
	}

	/** Fills grid so that no one meets two others in the same round. */
	private static void buildSchedule() {
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++)
				grid[i][j] = (byte) 0;
		}
		// Participant 0 meets participant j in round j, which seeds the first row.
		for (int j = 1; j < size; j++)
			grid[0][j] = (byte) j;

		// Fills only the upper triangle (i > column), and the diagonal and lower triangle stay 0.
		// Each entry starts one past the round used in the row above, wraps into 1..size-1, and
		// moves on while an earlier row already uses that round in this column. For size 4 this
		// gives round 1: 0-1 and 2-3, round 2: 0-2 and 1-3, and round 3: 0-3 and 1-2.
		for (int column = 1; column < size - 1; column++) {
			for (int i = column + 1; i < size; i++) {
				byte value
				= (byte) (grid[column - 1][i] + 1);
				boolean done = false;

				while (!done) {
					if (value > size - 1)
						value -= (byte) (size - 1);

					boolean taken = false;
					for (int k = 0; k < column; k++) {
						if (grid[k][column] == value) {
							taken = true;
							value++;
							break;
						}
					}

					if (!taken)
						done = true;
				}
				grid[column][i] = value;
			}
		}
	}

	private static void fillLeaguePairTable() {
		// Clears size*2 bytes, which at four bytes a pair covers size/2 pairs.
		for (int j = 0; j < size * 2; j++)
			pairLog[j] = (byte) -1;
		int pairIndex = 0;
		for (int j = 0; j < size; j++) {
			for (int k = 0; k < size; k++) {
				if (grid[j][k] == round) {
					pairLog[pairIndex * 4] = (byte) j;
					pairLog[pairIndex * 4 + 1] = (byte) k;

					// Records the opponent of participant picks[0] in picks[1], whichever side
					// of the pair it sits on.
					if (pairLog[pairIndex * 4] == picks[0])
						picks[1] = pairLog[pairIndex * 4 + 1];
					else if (pairLog[pairIndex * 4 + 1] == picks[0])
						picks[1] = pairLog[pairIndex * 4];

					pairIndex++;
				}
			}
		}
		loadSlot(1, choices[picks[1]], 0);
	}

	/** Adds the results of the current round; column 1 holds the points. */
	private static void tallyScores() {
		pairCount = 0;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (grid[i][j] == round) {
					byte result = resolvePair(i, j);
					// With result 3, i's column 2 and j's column 4 are bumped; with 2, both get
					// column 3; with 1, i gets column 4 and j gets column 2.
					standings[i][5 - result]++;
					standings[j][1 + result]++;

					// A result of 3 gives i three points, 2 gives each side one point, and
					// anything else gives j three points.
					if (result == 3) {
						standings[i][1] += 3;
					} else if (result == 2) {
						standings[i][1]++;
						standings[j][1]++;
					} else {
						standings[j][1]
						                  += 3;
					}
				}
			}
		}
	}

	private static void rankTeams() {
		byte[] points = new byte[size];
		short[] tieBreaks = new short[size];

		for (int i = 0; i < size; i++) {
			ranks[i] = (byte) i;
			points[i] = standings[i][1];
			tieBreaks[i] = readShort(standings[i], 5);
		}

		// An exchange sort into descending order by points, then by tie-break, which carries ranks
		// and tieBreaks along with points. For example, points {3,6,6} with tie-breaks {0,2,5}
		// give the order 2, 1, 0.
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				if ((points[i] < points[j])
						|| ((points[i] == points[j])
								&& (tieBreaks[i] < tieBreaks[j]))) {
					short swap = points[i];
					points[i] = points[j];
					points[j] = (byte) swap;

					swap = ranks[i];
					ranks[i] = ranks[j];
					ranks[j] = (byte) swap;

					short swapTieBreak = tieBreaks[i];
					tieBreaks[i] = tieBreaks[j];
					tieBreaks[j] = swapTieBreak;
				}
			}
		}

		// leaguePosition ends as the table position of participant picks[0], counted from 0.
		for (int i = 0; i < size; i++)
			if (ranks[i] == picks[0])
				leaguePosition = i;
	}

	private static void packState() {
		for (int i = 0; i < 144; i++)
			saveBuffer[i] = teamRecords[i];
		saveBuffer[144] = (byte) pageCount;

		for (int i = 0; i < 10; i++)
			System.arraycopy(highScores[i], 0, saveBuffer, 145 + 12 * i, 12);
		// pageCount and frames are stored as single bytes, so only their low eight bits survive.
		saveBuffer[144 + 121] = (byte) matchesPlayed;
	}

	private static void unpackState() {
		for (int i = 0; i < 144; i++)
			teamRecords[i] = saveBuffer[i];
		pageCount = saveBuffer[144];

		for (int i = 0; i < 10; i++)
			System.arraycopy(saveBuffer, 145 + 12 * i, highScores[i], 0, 12);
		matchesPlayed = saveBuffer[144 + 121] & 0xff;
	}

	private static void syncSaveFile(boolean save) {
		try {
			if (save) {
				recordStore = RecordStore.openRecordStore("game_sav", true);
				packState();
				recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
			} else {
				recordStore = RecordStore.openRecordStore("game_sav", true);
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, saveBuffer, 0);
					unpackState();
				} else {
					packState();
					recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void recordHighScore() {
		if (pageCount < 10) {
			// Byte 0 encodes kind and competitionIndex; for example, gameKind 2 with competitionIndex 1 gives
			// 4.
			highScores[pageCount][0] = (byte) ((gameKind - 1) * 3 + competitionIndex);
			highScores[pageCount][1] = choices[picks[0]];
			// The name bytes are zeroed first, so a shorter name leaves no trailing bytes from an
			// earlier entry.
			for (int i = 0; i < 10; i++)
				highScores[pageCount][2 + i] = (byte) 0;
			for (int i = 0; i < playerName.length(); i++)
				highScores[pageCount][2 + i] = (byte) playerName.charAt(i);
			pageCount++;
		} else {
			// Table full: drop the oldest entry
			for (int i = 1; i < 10; i++)
				System.arraycopy(highScores[i], 0, highScores[i - 1], 0, 12);
			highScores[9][0] = (byte) ((gameKind - 1) * 3 + competitionIndex);
			highScores[9][1] = choices[picks[0]];
			for (int i = 0; i < 10; i++)
				highScores[9][2 + i] = (byte) 0;
			for (int i = 0; i < playerName.length(); i++)
				highScores[9][2 + i] = (byte) playerName.charAt(i);
		}
		// Every new entry is written to the save store at once.
		syncSaveFile(true);
	}

	private static void checkCheatCode() {
		if (!cheatEnabled) {
			// Being on tab 1 restarts the sequence.
			if (menuFrames == 1)
				cheatStep = 0;
			// The code needs the key masks 1024, 64, 128 and 32 in that order. Any other pressed
			// key restarts it, and once four steps are matched the flag stays set.
			if ((cheatStep == 0 && isKeyPressed(1024))
					|| (cheatStep == 1 && isKeyPressed(64))
					|| (cheatStep == 2 && isKeyPressed(128))
					|| (cheatStep == 3 && isKeyPressed(32)))
				cheatStep++;
			else if (isAnyKeyPressed())
				cheatStep = 0;
			if (cheatStep == 4)
				cheatEnabled = true;
		}
		if (cheatEnabled) {
			graphics.setClip(0, 0, 208, 208);
			graphics.setColor(16777215);
			graphics.drawString("Cheat mode enabled", 0, 0, 0);
		}
	}

	private static void handleDebugMenu() {
		// The menu is neither toggled nor drawn while Board.playMode is nonzero or gameMode is 2 or 5.
		if (Board.playMode != 0)
			return;
		if (gameMode == 2 || gameMode == 5)
			return;

		// Key mask 2048 toggles the menu, and each option below closes it after acting.
		if (isKeyPressed(2048))
			debugMenuOpen = !debugMenuOpen;
		if (debugMenuOpen) {
			graphics.setClip(0, 0, 208, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 208, 208);
			graphics.setColor(16777215);
			graphics.drawString("*: back", 0, 0, 0);
			graphics.drawString("1: power cut", 0, 15, 0);
			graphics.drawString("2: forza milan", 0, 30, 0);
			graphics.drawString("3: qiao inter", 0, 45, 0);
			graphics.drawString("4: streaker!", 0, 60, 0);

			if (isKeyPressed(128)) {
				period = 4;
				endPeriod();
				debugMenuOpen = false;
			} else if (isKeyPressed(1)) {
				// The key 1 and key 2 branches are the same except for the second startEvent argument
				// and which actor's count and recordGoal index are used.
				Board.startEvent(1, 1, 0, 0);
				Board.teams[0].goals++;
				drawTimer();
				recordGoal(0);
				Board.subState = 2;
				Board.stopped = true;
				debugMenuOpen = false;
			} else if (isKeyPressed(2)) {
				Board.startEvent(1, 0, 0, 0);
				Board.teams[1].goals++;
				drawTimer();
				recordGoal(1);
				Board.subState = 2;
				Board.stopped = true;
				debugMenuOpen = false;
			} else if (isKeyPressed(64)) {
				Board.streakerRequested = true;
				debugMenuOpen = false;
			}
		}
	}

	/**
	 * Called by the MIDP system when the canvas is hidden. Keeps a copy of the
	 * screen so that showNotify() can draw it back.
	 */
	protected final void hideNotify() {
		hidden = true;
		keysHeld = 0;
		// Leaving from screen 4 moves to screen 2 and sets matchPaused, so the game can be resumed.
		if (gameState == 4) {
			setScreen(2);
			setMenuScreen(3);
			matchPaused = true;
		} else if (gameState == 2 && menuScreen == 50) {
			setMenuScreen(52);
		}
		// Failures while stopping playback or copying pixels are ignored so that hiding always
		// completes.
		try {
			stopPlayback();
			// Reads the whole 208x208 screen as 16-bit 4444 ARGB pixels, so the buffer must hold
			// 208*208 shorts.
			if (pixelBuffer != null)
				directGraphics.getPixels(pixelBuffer, 0, 208, 0, 0, 208, 208, DirectGraphics.TYPE_USHORT_4444_ARGB);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Called by the MIDP system when the canvas becomes visible again.
	 */
	protected final void showNotify() {
		hidden = false;
		needsRedraw = true;
		// Being shown again on screen 5 while inactive marks savedFramePending.
		if (gameState == 5 && !firstLoad) {
			savedFramePending = true;
		}

		if (pixelBuffer != null) {
			// Uses the same format and area as the copy taken in hideNotify.
			directGraphics.drawPixels(pixelBuffer, false, 0, 208, 0, 0, 208, 208, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		}
	}


   /*
    * Draws and drives every full-screen menu, results and info screen of a game, plus the transitions
    * between them. All state is static and shared: menuScreen picks the screen, menuIndex is the
    * highlighted row or cell, and fields such as gameKind, round, picks and matchStats carry
    * data between screens. Each call to drawScreen runs one frame for the current screen. It draws
    * the fixed panel only while needsRedraw is set, then draws the parts that change each frame,
    * reads input with isKeyPressed and moves on through setScreen or setMenuScreen. menuFrames counts
    * frames and drives blinking and one-off actions.
    */

    // Draws the screen for the current state and handles its input.
    private static void drawScreen() {
        // Each case is one screen. A frame usually draws the cached panel if needsRedraw, calls
        // drawTicker, draws the changing parts, reads keys and ends with updateScreen. A menuScreen
        // with no case draws nothing, but menuFrames still advances.
        switch (menuScreen) {
            case 3:
            {
                // The menu has 4 rows when gameMode is 2 or 5, or when Board.state is 9 and the
                // match is over, and 6 rows otherwise. && binds before ||, so the state test
                // pairs only with isMatchOver. With gameMode == 5 rows 4 and 5 are hidden, so
                // their branches below cannot be reached.
                int rowCount = gameMode != 2 && gameMode != 5 && (Board.state != 9 || !isMatchOver()) ? 6 : 4;
                if (needsRedraw) {
                    drawTiles(cameraX, cameraY);
                    updateAndDraw();
                    drawHeader(strings[139], false, true, false, true);
                    drawMenuList(46, 63, 116, rowCount, 22, 72, true);
                    // Row labels are strings[68 + row]. Rows sit 12 px apart below menuTop,
                    // with a 3 px text inset.
                    for (int i2 = 0; i2 < rowCount; i2 += 1)
                        drawText(graphics, strings[68 + i2], 104, menuTop + i2 * 12 + 3, 1, 1, 0);
                    needsRedraw = false;
                }
                drawTicker();
                moveCursor(rowCount);
                // Confirming acts on the row under menuIndex. Rows 2 and 3 both lead to screen 124
                // and differ only in the animFrame they leave behind.
                if (isKeyPressed(8448))
                {
                    if (menuIndex == 0)
                    {
                        setScreen(4);
                        // Row 0 also clears matchPaused, which re-enables the highlighted drawing that
                        // screens 107, 120 and 124 switch off while matchPaused is true.
                        matchPaused = false;
                    }
                    else if (menuIndex == 1)
                    {
                        setScreen(2);
                        setMenuScreen(120);
                    }
                    else if (menuIndex == 2)
                    {
                        animFrame = 0;
                        setMenuScreen(124);
                    }
                    else if (menuIndex == 3)
                    {
                        animFrame = 1;
                        setMenuScreen(124);
                    }
                    else if (menuIndex == 4)
                    {
                        setScreen(2);
                        setMenuScreen(105);
                    }
                    else if (menuIndex == 5)
                    {
                        setScreen(2);
                        setMenuScreen(107);
                    }
                }
            }
                break;
            case 52:
            {
                if (needsRedraw)
                {
                    renderFrame();
                    drawMenuList(46, 63, 116, 3, 22, 72, true);
                    for (int i1 = 0; i1 < 3; i1++)
                    {
                        int labelIndex;
                        // Skips label index 1, so rows 0, 1, 2 use strings[68], [70], [71], the
                        // same labels as rows 0, 2, 3 of case 3.
                        if (i1 > 0)
                            labelIndex = i1 + 1;
                        else
                            labelIndex = i1;
                        drawText(graphics, strings[68 + labelIndex], 104, menuTop + i1 * 12 + 3, 1, 1, 0);
                    }
                    needsRedraw = false;
                }
                titleText = strings[170];
                drawTicker();
                moveCursor(3);
                if (isKeyPressed(8448))
                {
                    // Row 0 goes to screen 50. Rows 1 and 2 both go to 53, and animFrame 0 or 1
                    // tells case 53 whether a confirm there ends the match or exits the game.
                    if (menuIndex == 0)
                        setMenuScreen(50);
                    else if (menuIndex == 1)
                    {
                        setMenuScreen(53);
                        animFrame = 0;
                    }
                    else if (menuIndex == 2)
                    {
                        setMenuScreen(53);
                        animFrame = 1;
                    }
                }
            }
                break;
            case 53:
            {
                if (needsRedraw)
                {
                    renderFrame();
                    drawMenuList(44, 88, 120, 2, 20, 80, true);
                    for (int i1 = 0; i1 < 2; i1++)
                        drawText(graphics, strings[135 + i1], 104, menuTop + i1 * 12 + 3, 1, 1, 0);
                    needsRedraw = false;
                }
                titleText = strings[170];
                drawTicker();
                moveCursor(2);
                if (isKeyPressed(8448))
                {
                    if (menuIndex == 0)
                    {
                        // On animFrame 0 the frame and ticker are drawn once more right after
                        // endMatch, so the screen is refreshed before pendingScreen points back to
                        // 101. Otherwise requestExit ends the application. The second row returns to screen 52.
                        if (animFrame == 0)
                        {
                            endMatch();
                            renderFrame();
                            drawTicker();
                            pendingScreen = 101;
                        }
                        else
                            requestExit();
                    }
                    else
                        setMenuScreen(52);
                }
            }
                break;
            case 50:
            {
                // drawRecordedFrame runs first, and the key masks are tested only when it returns
                // false. While it keeps returning false and no key in mask 256 or 8192 is down,
                // the footer shows with an "R" blinking five frames on and five off. Otherwise the
                // screen hands off to screen 4 with redrawAllTiles and Board.replayDone set.
                if (!drawRecordedFrame() && !isKeyPressed(256) && !isKeyPressed(8192))
                {
                    drawFooter(strings[128]);
                    if (menuFrames % 10 < 5)
                        drawText(graphics, "R", 5, 8, 0, 0, 1);
                }
                else
                {
                    redrawAllTiles = true;
                    Board.replayDone = true;
                    setScreen(4);
                }
            }
                break;
            case 51:
            {
                redrawAllTiles = true;
                // Copies ringStart into replayIndex before moving to screen 50 on the next frame.
                replayIndex = ringStart;
                setMenuScreen(50);
            }
                break;
            case 106:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[8], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawDivider(53, 120);
                drawPortrait(5, 158, 0);
                drawText(graphics, labels[0], 38, 63, 1, 0, 0);
                drawText(graphics, labels[1], 172, 63, 1, 2, 0);
                // gameKind 0 shows the picks directly; other kinds map them through choices first.
                if (gameKind == 0)
                {
                    drawFlag(graphics, picks[0], 21, 60);
                    drawFlag(graphics, picks[1], 174, 60);
                }
                else
                {
                    drawFlag(graphics, choices[picks[0]], 21, 60);
                    drawFlag(graphics, choices[picks[1]], 174, 60);
                }
                drawNumber(graphics, new StringBuffer().append("").append(Board.homeTeam.goals).toString(), 52, 77, 2);
                drawNumber(graphics, new StringBuffer().append("").append(Board.awayTeam.goals).toString(), 156, 77, 0);
                int rowCount;
                // The list has 8 fixed stat rows plus one row per goal, capped at 108, which fits
                // the 100 goalLog rows. Goals of 2 and 1 give 11 rows.
                if (Board.homeTeam.goals + Board.awayTeam.goals > 100)
                    rowCount = 108;
                else
                    rowCount = 8 + Board.homeTeam.goals + Board.awayTeam.goals;
                // The list scrolls up one pixel per frame. When the last row's y, scrollY + rows
                // * 12 + 3, falls below 88, scrollY jumps back to 148 and the list restarts from
                // the bottom. With 11 rows the jump happens once scrollY is below -47.
                scrollY--;
                if (scrollY + rowCount * 12 + 3 < 88)
                    scrollY = 148;
                for (int i2 = 0; i2 < rowCount; i2++)
                    if (scrollY + i2 * 12 + 3 >= 98 && scrollY + i2 * 12 + 3 <= 148)
                    {
                        // The first eight rows carry labels strings[155..162]. Event rows from
                        // index 8 have none.
                        if (i2 < 8)
                            drawText(graphics, strings[155 + i2], 104, scrollY + i2 * 12 + 3, 1, 1, 0);
                        if (i2 == statPassesCompleted)
                        {
                            // The percentage is 0 when the denominator column is 0, which avoids a
                            // division by zero. For example, 3 over 4 prints "75%".
                            drawText(graphics, new StringBuffer().append("").append(matchStats[0][statPasses] == 0 ? 0 : 100 * matchStats[0][statPassesCompleted] / matchStats[0][statPasses]).append('%').toString(), 34, scrollY + i2 * 12 + 3, 1, 0, 1);
                            drawText(graphics, new StringBuffer().append("").append(matchStats[1][statPasses] == 0 ? 0 : 100 * matchStats[1][statPassesCompleted] / matchStats[1][statPasses]).append('%').toString(), 174, scrollY + i2 * 12 + 3, 1, 2, 1);
                        }
                        else if (i2 == 7)
                        {
                            drawText(graphics, new StringBuffer().append("").append(matchStats[0][statPossessionTotal] == 0 ? 0 : 100 * matchStats[0][statPossession] / matchStats[0][statPossessionTotal]).append('%').toString(), 34, scrollY + i2 * 12 + 3, 1, 0, 1);
                            drawText(graphics, new StringBuffer().append("").append(matchStats[1][statPossessionTotal] == 0 ? 0 : 100 * matchStats[1][statPossession] / matchStats[1][statPossessionTotal]).append('%').toString(), 174, scrollY + i2 * 12 + 3, 1, 2, 1);
                        }
                        else if (i2 > 7)
                        {
                            String s1 = "";
                            String s2;
                            // When bytes 0 and 2 differ the entry gets an "OG " prefix, and byte 2
                            // picks the name table. Otherwise byte 0 picks it. Side 0 names come
                            // from slotTitles, and any other side's come from entryNames[1].
                            if (goalLog[i2 - 8][0] != goalLog[i2 - 8][2])
                            {
                                String s3 = new StringBuffer().append(s1).append("OG ").toString();
                                if (goalLog[i2 - 8][2] == 0)
                                    s2 = new StringBuffer().append(s3).append(slotTitles[goalLog[i2 - 8][1]]).append(" ").toString();
                                else
                                    s2 = new StringBuffer().append(s3).append(entryNames[1][goalLog[i2 - 8][1]]).append(" ").toString();
                            }
                            else if (goalLog[i2 - 8][0] == 0)
                                s2 = new StringBuffer().append(s1).append(slotTitles[goalLog[i2 - 8][1]]).append(" ").toString();
                            else
                                s2 = new StringBuffer().append(s1).append(entryNames[1][goalLog[i2 - 8][1]]).append(" ").toString();
                            String s3;
                            // Byte 4 below 10 is zero-padded, so bytes 12 and 5 give " 12:05"
                            // followed by trailing spaces.
                            if (goalLog[i2 - 8][3] == -1)
                                s3 = new StringBuffer().append(s2).append(" PEN").toString();
                            else if (goalLog[i2 - 8][4] < 10)
                                s3 = new StringBuffer().append(s2).append(" ").append(goalLog[i2 - 8][3]).append(":0").append(goalLog[i2 - 8][4]).append("   ").toString();
                            else
                                s3 = new StringBuffer().append(s2).append(" ").append(goalLog[i2 - 8][3]).append(":").append(goalLog[i2 - 8][4]).append("   ").toString();
                            drawText(graphics, new StringBuffer().append("").append(s3).toString(), 104, scrollY + i2 * 12 + 3, 1, 1, 1);
                        }
                        else
                        {
                            // All other stat rows print the raw counter for each side,
                            // left-aligned at x 34 and right-aligned at x 174.
                            drawText(graphics, new StringBuffer().append("").append(matchStats[0][i2]).toString(), 34, scrollY + i2 * 12 + 3, 1, 0, 1);
                            drawText(graphics, new StringBuffer().append("").append(matchStats[1][i2]).toString(), 174, scrollY + i2 * 12 + 3, 1, 2, 1);
                        }
                    }
                updateScreen();
            }
                break;
            case 111:
            case 122:
            {
                updateScreen();
            }
                break;
            case 107:
            {
                if (needsRedraw)
                {
                    // While matchPaused is true, the header and every row are drawn without highlight,
                    // because each highlight flag here also requires !matchPaused.
                    drawHeader(strings[66], !matchPaused, true, true, false);
                    drawPitchMap(73, 60);
                    needsRedraw = false;
                }
                drawTicker();
                drawMenuList(24, 100, 160, 4, 48, 69, true);
                // The arrows follow the selected row at y = 100 + 12 * menuIndex + 2.
                drawDirectionButtons(107, 100 + 12 * menuIndex + 2, 38, 1);
                drawText(graphics, playerNames[0], 107, menuTop + 3, 1, 1, menuIndex == 0 && !matchPaused ? 1 : 0);
                drawText(graphics, strings[58 + tacticStyle], 107, menuTop + 12 + 3, 1, 1, menuIndex == 1 && !matchPaused ? 1 : 0);
                // Each slider shows its value, and the number beside it is that value times ten,
                // so 5 reads "50".
                drawSlider(82, menuTop + 24 + 2, 1, homeGoals);
                drawText(graphics, strings[61], 29, menuTop + 24 + 3, 1, 0, menuIndex == 2 && !matchPaused ? 1 : 0);
                drawText(graphics, new StringBuffer().append("").append(homeGoals * 10).toString(), 174, menuTop + 24 + 3, 1, 2, menuIndex == 2 && !matchPaused ? 1 : 0);
                drawSlider(82, menuTop + 36 + 2, 0, awayGoals);
                drawText(graphics, strings[59], 29, menuTop + 36 + 3, 1, 0, menuIndex == 3 && !matchPaused ? 1 : 0);
                drawText(graphics, new StringBuffer().append("").append(awayGoals * 10).toString(), 174, menuTop + 36 + 3, 1, 2, menuIndex == 3 && !matchPaused ? 1 : 0);
                updateScreen();
            }
                break;
            case 105:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[13], !matchPaused, true, true, false);
                    // The list is drawn only on repaint, but the selection overlay is redrawn
                    // every frame so that it follows input.
                    drawPlayerList();
                    needsRedraw = false;
                }
                drawSelectionScreen();
                drawTicker();
                updateScreen();
            }
                break;
            case 112:
            {
                // The whole 208x208 area is cleared and redrawn every frame, since this screen
                // does not use the needsRedraw cache.
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(29238);
                graphics.fillRect(0, 0, 208, 208);
                drawFooter(strings[128]);
                renderScene(1);
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(16777215);
                // Anchor 17 is HCENTER | TOP in MIDP Graphics, so the text is centred on x 104.
                graphics.drawString(strings[137], 104, 145, 17);
                updateScreen();
            }
                break;
            case 113:
            {
                // Song 7 plays once on the first counted frame, either at round 7 when gameKind is
                // 1 or at any non-zero round when gameKind is 2. && binds before ||.
                if (menuFrames == 1)
                    if (round == 7 && gameKind == 1 || gameKind == 2 && round != 0)
                        playSong(7);
                boolean showCaption = true;
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(29238);
                graphics.fillRect(0, 0, 208, 208);
                drawFooter(strings[126]);
                String caption;
                // When gameKind is 1, round 7 shows scene 3 with no caption, and the round equal
                // to 3 + competitionIndex % 2 shows scene 2. Any other round shows scene 0 with
                // strings[43 + competitionIndex]. With competitionIndex 1, round 4 picks scene 2. Other kinds
                // show scene 0 with strings[46 + competitionIndex] at round 0, and scene 3 with no
                // caption after that.
                if (gameKind == 1)
                {
                    if (round == 7)
                    {
                        renderScene(3);
                        caption = strings[178];
                        showCaption = false;
                    }
                    else if (round == 3 + competitionIndex % 2)
                    {
                        renderScene(2);
                        caption = strings[178];
                    }
                    else
                    {
                        renderScene(0);
                        caption = strings[43 + competitionIndex];
                    }
                }
                else if (round == 0)
                {
                    renderScene(0);
                    caption = strings[46 + competitionIndex];
                }
                else
                {
                    renderScene(3);
                    caption = strings[178];
                    showCaption = false;
                }
                // caption is set on every path, but it is drawn only when showCaption is still true.
                if (showCaption)
                {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(16777215);
                    graphics.drawString(caption, 104, 145, 17);
                }
                updateScreen();
            }
                break;
            case 116:
            {
                if (needsRedraw)
                {
                    // The header index depends on gameKind: kind 1 uses strings[6] and kind 2 uses
                    // strings[7].
                    drawHeader(strings[6 + gameKind - 1], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawMatchList();
                updateScreen();
            }
                break;
            case 114:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[6 + gameKind - 1], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                // From round 3 on, every kind except 2 shows the board; earlier rounds and kind 2
                // show the pick dialog.
                if (round >= 3 && gameKind != 2)
                    drawBracket();
                else
                    drawStandings();
                updateScreen();
            }
                break;
            case 103:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[2], true, true, true, true);
                    drawDivider(132, 55);
                    drawFlag(graphics, picks[0], 12, 130);
                    drawText(graphics, labels[0], 30, 136, 1, 0, 0);
                    // With gameKind 0, a -1 placeholder stands in for the second side until a
                    // second pick exists.
                    if (gameKind == 0)
                        drawFlag(graphics, -1, 116, 130);
                    for (int i1 = 0; i1 < 2; i1++)
                    {
                        // Bar levels are playerStates values plus one, drawn 11 px apart on
                        // four-step bars.
                        drawProgressBar(playerStates[0][i1] + 1, 4, 28, 146 + i1 * 11);
                        drawText(graphics, strings[53 + i1], 73, 146 + i1 * 11, 1, 0, 0);
                        drawText(graphics, strings[110], 73, 168, 1, 2, 0);
                        drawText(graphics, playerNames[0], 70, 179, 1, 2, 0);
                        if (gameKind == 0)
                        {
                            drawText(graphics, strings[53 + i1], 177, 146 + i1 * 11, 1, 0, 0);
                            drawText(graphics, strings[110], 174, 168, 1, 2, 0);
                            // With gameKind 0 and no confirmed pick yet, the right-hand bars are
                            // drawn empty.
                            if (pickCount == 0)
                                drawProgressBar(0, 4, 132, 146 + i1 * 11);
                        }
                    }
                    if (pickCount > 0)
                    {
                        drawFlag(graphics, picks[1], 116, 130);
                        drawText(graphics, labels[1], 134, 136, 1, 0, 0);
                        for (int i1 = 0; i1 < 2; i1++)
                            drawProgressBar(playerStates[1][i1] + 1, 4, 132, 146 + i1 * 11);
                        drawText(graphics, playerNames[1], 174, 179, 1, 2, 0);
                    }
                    needsRedraw = false;
                }
                drawTicker();
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(8355711);
                graphics.fillRect(23, 45, 162, 65);
                graphics.setColor(0);
                graphics.fillRect(23, 110, 162, 12);
                drawOutline(23, 45, 162, 77);
                // The caption under the grid joins the three teamRecords bytes for the cell under
                // the cursor with strings[163..165]. Cell 5 reads bytes 20, 21 and 22.
                drawText(graphics, new StringBuffer().append(teamRecords[4 * menuIndex]).append(" ").append(strings[163]).append(" ").append(teamRecords[4 * menuIndex + 1]).append(" ").append(strings[164]).append(" ").append(teamRecords[4 * menuIndex + 2]).append(" ").append(strings[165]).toString(), 104, 113, 1, 1, 0);
                if (gameKind == 0 || competitionIndex == 2)
                    drawDirectionButtons(104, 72, 85, 1);
                // Cells 0 to 31 show as a page of 32 and cells 32 to 63 as a page of 16. The cell
                // count is (2 - menuIndex / 32) * 16. Cells are laid out 8 per row, 17 px across
                // and 15 px down, so cell 11 sits at x 89, y 65.
                for (int i1 = 0; i1 < (2 - menuIndex / 32) * 16; i1++)
                    drawFlag(graphics, menuIndex / 32 * 32 + i1, 38 + i1 % 8 * 17, 50 + i1 / 8 * 15);
                graphics.setColor(16777215);
                for (int i1 = 0; i1 < 2; i1++)
                    if (pickCount > i1)
                        if (picks[i1] < 32 && menuIndex < 32 || picks[i1] >= 32 && menuIndex >= 32)
                        {
                            graphics.setClip(0, 0, 208, 208);
                            graphics.drawRect(38 + picks[i1] % 32 % 8 * 17 - 1, 50 + picks[i1] % 32 / 8 * 15 - 1, 14, 11);
                        }
                // The cursor rectangle blinks with the same five-on, five-off rhythm and
                // disappears once both picks are confirmed.
                if (pickCount < 2 && menuFrames % 10 < 5)
                {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(16776960);
                    graphics.drawRect(38 + menuIndex % 32 % 8 * 17 - 1, 50 + menuIndex % 32 / 8 * 15 - 1, 14, 11);
                }
                updateScreen();
            }
                break;
            case 104:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[3], true, true, gameKind == 0, true);
                    drawDivider(51, 27);
                    if (gameKind == 0)
                        drawFlag(graphics, picks[0], 15, 60);
                    else
                        drawFlag(graphics, choices[picks[0]], 15, 60);
                    drawText(graphics, labels[0], 33, 63, 1, 0, 0);
                    if (gameKind == 0)
                        drawFlag(graphics, picks[1], 180, 60);
                    else
                        drawFlag(graphics, choices[picks[1]], 180, 60);
                    drawText(graphics, labels[1], 175, 63, 1, 2, 0);
                    needsRedraw = false;
                }
                drawTicker();
                graphics.setClip(0, 0, 208, 208);
                graphics.setColor(6778997);
                graphics.fillRect(24, 86, 160, 48);
                graphics.setColor(0);
                graphics.fillRect(24, 134, 160, 12);
                drawOutline(24, 86, 160, 60);
                // kitChoice encodes two binary choices: kitChoice / 2 labels the left item and
                // kitChoice % 2 the right, both from strings[56..57]. kitChoice 2 shows
                // strings[57] and then strings[56].
                drawText(graphics, strings[56 + kitChoice / 2], 76, 138, 1, 1, 0);
                drawText(graphics, strings[56 + kitChoice % 2], 132, 138, 1, 1, 0);
                drawDirectionButtons(104, 135, 64, 1);
                graphics.setClip(0, 0, 208, 208);
                // Refreshing only on even frames runs the sprite animation at half the frame rate.
                if (menuFrames % 2 == 0)
                    Actor.preview.animate();
                Actor.preview.setAnimation(46, false);
                // The same frame is drawn at x 76 and x 132; only the last argument changes, from
                // 0 to 1.
                Actor.preview.sprite.drawFrame(graphics, 76, 123, Actor.preview.flipped, Actor.preview.mirrored, Actor.preview.frame, 0);
                Actor.preview.sprite.drawFrame(graphics, 132, 123, Actor.preview.flipped, Actor.preview.mirrored, Actor.preview.frame, 1);
                updateScreen();
            }
                break;
            case 102:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[1], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                // gameKind 0 adds a third row for extraTimeChoice; other kinds show only two rows.
                int rowCount = gameKind == 0 ? 3 : 2;
                drawMenuList(24, 74, 160, rowCount, 80, 47, true);
                for (int i2 = 0; i2 < rowCount; i2++)
                {
                    drawText(graphics, strings[31 + i2], 35, menuTop + i2 * 12 + 2, 1, 0, menuIndex == i2 ? 1 : 0);
                    if (i2 == menuIndex)
                        drawDirectionButtons(127, menuTop + i2 * 12, 27, 1);
                }
                drawText(graphics, new StringBuffer().append("").append(timeLimits[timeIndex]).toString(), 127, menuTop + 3, 1, 1, menuIndex == 0 ? 1 : 0);
                drawText(graphics, strings[38 + difficultyLevel], 127, menuTop + 12 + 3, 1, 1, menuIndex == 1 ? 1 : 0);
                if (gameKind == 0)
                    drawText(graphics, strings[135 + extraTimeChoice], 127, menuTop + 24 + 3, 1, 1, menuIndex == 2 ? 1 : 0);
                moveCursor(rowCount);
                // Key mask 64 steps the selected value back and mask 4 steps it forward. The
                // pre-increment changes the field before wrap gets it, and the wrapped result is
                // stored back. timeIndex cycles over the five timeLimits, difficultyLevel over
                // strings[38..40], and extraTimeChoice flips between 0 and 1.
                if (isKeyPressed(64))
                    if (menuIndex == 0)
                        timeIndex = wrap(--timeIndex, 5);
                    else if (menuIndex == 1)
                        difficultyLevel = wrap(--difficultyLevel, 3);
                    else if (menuIndex == 2)
                        extraTimeChoice = 1 - extraTimeChoice;
                if (isKeyPressed(4))
                    if (menuIndex == 0)
                        timeIndex = wrap(++timeIndex, 5);
                    else if (menuIndex == 1)
                        difficultyLevel = wrap(++difficultyLevel, 3);
                    else if (menuIndex == 2)
                        extraTimeChoice = 1 - extraTimeChoice;
                updateScreen();
            }
                break;
            case 126:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[6], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawStandings();
                updateScreen();
            }
                break;
            case 119:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[26], true, true, true, false);
                    needsRedraw = false;
                }
                drawTicker();
                drawMessage(strings[184], 26);
                updateScreen();
            }
                break;
            case 110:
            {
                if (needsRedraw)
                {
                    // The last header flag is true when the first row is selected or a round is
                    // under way.
                    drawHeader(strings[75], true, true, true, menuIndex == 0 || round != 0);
                    drawDivider(115, 45);
                    if (menuIndex == 0)
                    {
                        // Each kind owns a pair of strings at 148 + (gameKind - 1) * 2. Row 0
                        // shows the first string plus strings[152], and round 0 shows only the
                        // second. For kind 2 the pair is strings[150] and [151].
                        drawText(graphics, strings[148 + (gameKind - 1) * 2], 104, 127, 1, 1, 0);
                        drawText(graphics, strings[152], 104, 144, 1, 1, 0);
                    }
                    else if (round == 0)
                        drawText(graphics, strings[149 + (gameKind - 1) * 2], 104, 135, 1, 1, 0);
                    else
                    {
                        drawFlag(graphics, choices[picks[0]], 40, 120);
                        loadSlot(0, choices[picks[0]], 0);
                        drawText(graphics, labels[0], 60, 124, 1, 0, 0);
                        drawText(graphics, new StringBuffer().append(strings[5]).append(": ").append(playerName).toString(), 40, 135, 1, 0, 0);
                        // For kind 1, once round reaches 3 the shown count drops by competitionIndex % 2
                        // and the total becomes 7 - competitionIndex % 2, so competitionIndex 1 at round 5
                        // reads "4 of 6". Other kinds count round out of 31, or out of 15 when
                        // competitionIndex is odd.
                        if (gameKind == 1)
                            drawText(graphics, new StringBuffer().append(strings[154]).append(":  ").append(round - (round < 3 ? 0 : competitionIndex % 2)).append(" of ").append(7 - competitionIndex % 2).toString(), 40, 148, 1, 0, 0);
                        else
                            drawText(graphics, new StringBuffer().append(strings[154]).append(":  ").append(round).append(" of ").append(31 - competitionIndex % 2 * 16).toString(), 40, 148, 1, 0, 0);
                    }
                    needsRedraw = false;
                }
                drawTicker();
                drawMenuList(46, 67, 117, 2, 30, 57, true);
                for (int i1 = 0; i1 < 2; i1++)
                    drawText(graphics, strings[74 + i1], 104, menuTop + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);
                updateScreen();
            }
                break;
            case 109:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[11], true, true, true, true);
                    drawPlayerList();
                    // Header, list and selection are all drawn only on repaint, so this screen
                    // changes only when needsRedraw is set again.
                    drawSelectionScreen();
                    needsRedraw = false;
                }
                drawTicker();
                updateScreen();
            }
                break;
            case 115:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[10], true, true, false, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawMatchList();
                updateScreen();
            }
                break;
            case 118:
            {
                drawManOfTheMatch();
            }
                break;
            case 117:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[5], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawNameEntry();
            }
                break;
            case 101:
            {
                // Song 7 plays on the first counted frame; see titleSongPending for why it may repeat.
                if (menuFrames == 1)
                    if (titleSongPending)
                    {
                        playSong(7);
                        if (soundEnabled)
                            titleSongPending = false;
                    }
                if (needsRedraw)
                {
                    drawHeader(strings[0], true, false, false, true);
                    // Rows are stacked from y 43 with a 1 px separator below each, all copied out
                    // of backgroundImage2 through clips. The selected row is 20 px tall and drawn
                    // with the image aligned. Other rows are 14 px tall and drawn with the image
                    // shifted 20 px up, so they show a different band. With menuIndex 0, row 0
                    // spans y 43 to 62, its separator is at 63, and row 1 starts at 64.
                    int rowY = 42;
                    graphics.setClip(0, 42, 208, 1);
                    graphics.drawImage(backgroundImage2, 0, 7, 0);
                    rowY++;
                    for (int i2 = 0; i2 < 9; i2++)
                    {
                        if (menuIndex == i2)
                        {
                            graphics.setClip(0, rowY, 208, 20);
                            graphics.drawImage(backgroundImage2, 0, rowY, 0);
                            drawText(graphics, strings[19 + i2], 31, rowY + 8, 1, 0, 0);
                            rowY += 20;
                        } else
                        {
                            graphics.setClip(0, rowY, 208, 14);
                            graphics.drawImage(backgroundImage2, 0, rowY - 20, 0);
                            drawText(graphics, strings[19 + i2], 31, rowY + 4, 1, 0, 0);
                            rowY += 14;
                        }
                        graphics.setClip(0, rowY, 208, 1);
                        graphics.drawImage(backgroundImage2, 0, rowY - 20 - 14 - 1, 0);
                        rowY++;
                    }
                    needsRedraw = false;
                }
                drawTicker();
                moveCursor(9);
                updateScreen();
                // The cheat check runs after the frame has been flushed, so any state it changes
                // takes effect on the next frame.
                checkCheatCode();
            }
                break;
            case 120:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[25], !matchPaused, true, true, false);
                    needsRedraw = false;
                }
                drawTicker();
                // When matchPaused is true the third row is dropped, which makes row 2 and its slot
                // loading unreachable.
                int rowCount = 3 - (matchPaused ? 1 : 0);
                drawMenuList(24, 74, 160, rowCount, 80, 47, true);
                for (int i2 = 0; i2 < rowCount; i2++)
                    drawText(graphics, strings[28 + i2], 44, menuTop + i2 * 12 + 3, 1, 0, !matchPaused && menuIndex == i2 ? 1 : 0);
                if (menuIndex == 0)
                    drawDirectionButtons(127, menuTop, 27, 1);
                drawText(graphics, strings[140 + (soundEnabled ? 0 : 1)], 127, menuTop + 3, 1, 1, !matchPaused && menuIndex == 0 ? 1 : 0);
                updateScreen();
                // The cursor moves after updateScreen, so a move shows up on the next frame.
                moveCursor(rowCount);
                if (menuIndex == 0)
                {
                    // Any key in mask 324 toggles sound. Turning it off stops the song, and any
                    // exception from stopSong is caught and ignored, so the toggle always sticks.
                    if (isKeyPressed(324))
                    {
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled)
                            try
                            {
                                stopSong();
                            }
                            catch(Exception ignored) { }
                    }
                } else if (menuIndex == 1)
                {
                    if (isKeyPressed(256))
                        setMenuScreen(121);
                } else if (menuIndex == 2 && isKeyPressed(256))
                {
                    loadSlot(0, 36, 0);
                    loadSlot(1, 37, 0);
                    // gameMode of 5 shrinks the case 3 menu to four rows the next time it is shown.
                    gameMode = 5;
                    setScreen(6);
                }
            }
                break;
            case 121:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[29], !matchPaused, true, true, false);
                    needsRedraw = false;
                }
                drawTicker();
                drawMessage(strings[198], 29);
                updateScreen();
            }
                break;
            case 125:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[24], true, true, true, false);
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(8355711);
                    graphics.fillRect(21, 47, 166, 123);
                    graphics.setColor(0);
                    graphics.fillRect(21, 170, 166, 12);
                    drawOutline(21, 47, 166, 135);
                    String pageLabel = strings[153];
                    // The page counter is 1-based: menuIndex 0 of 3 pages reads "1 / 3".
                    if (pageCount != 0)
                        pageLabel = new StringBuffer().append(pageLabel).append("   ").append(menuIndex + 1).append(" / ").append(pageCount).toString();
                    drawText(graphics, pageLabel, 104, 173, 1, 1, 0);
                }
                drawTicker();
                scrollY = 65;
                if (pageCount == 0)
                {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.setColor(16777215);
                    drawWrappedText(strings[146], 104, 52, 10, 1, 1);
                    renderScene(5);
                } else
                {
                    if (needsRedraw)
                    {
                        renderScene(4);
                        String lines[] = new String[3];
                        lines[0] = strings[43 + highScores[menuIndex][0]];
                        lines[1] = "";
                        lines[2] = new StringBuffer().append(strings[5]).append(": ").toString();
                        loadSlot(0, highScores[menuIndex][1], 0);
                        lines[1] = labels[0];
                        // Name bytes are read from index 2 until a zero byte or the end of the
                        // 12-byte record, so a name has at most 10 characters.
                        for (int i1 = 2; i1 < 12 && (char)highScores[menuIndex][i1] != 0; i1++)
                            lines[2] = new StringBuffer().append(lines[2]).append((char)(highScores[menuIndex][i1] & 0xff)).toString();

                        drawFlag(graphics, highScores[menuIndex][1], 97, 52);
                        for (int i1 = 1; i1 < 4; i1++)
                            drawText(graphics, lines[i1 - 1], 104, 59 + i1 * 8, 1, 1, 0);

                        needsRedraw = false;
                    }
                    // Paging wraps over pageCount in both directions, reloads slot 0 for the new
                    // record, resets animState[0] and forces a repaint. Only one direction is
                    // handled per frame because of the else-if.
                    if (isKeyPressed(64))
                    {
                        menuIndex = wrap(--menuIndex, pageCount);
                        loadSlot(0, highScores[menuIndex][1], 0);
                        animState[0] = 0;
                        needsRedraw = true;
                    } else if (isKeyPressed(4))
                    {
                        menuIndex = wrap(++menuIndex, pageCount);
                        loadSlot(0, highScores[menuIndex][1], 0);
                        animState[0] = 0;
                        needsRedraw = true;
                    }
                }
                updateScreen();
            }
                break;
            case 108:
            {
                if (needsRedraw)
                {
                    drawHeader(strings[12], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                // The row count is 4 + ((gameKind + 1) >> 1), which is 4 for kind 0 and 5 for
                // kinds 1 and 2. The last row is always labelled strings[0], and the others use
                // strings[64 + row].
                drawMenuList(44, 88, 120, 4 + (gameKind + 1 >> 1), 20, 80, true);
                for (int i1 = 0; i1 < 4 + (gameKind + 1 >> 1); i1++)
                    if (i1 == 3 + (gameKind + 1 >> 1))
                        drawText(graphics, strings[0], 104, menuTop + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);
                    else
                        drawText(graphics, strings[64 + i1], 104, menuTop + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);

                updateScreen();
            }
                break;
            case 123:
            {
                if (needsRedraw)
                {
                    // The header follows the kind: strings[20], [21] or [22] for gameKind 0, 1 or
                    // 2.
                    drawHeader(strings[20 + gameKind], true, true, true, true);
                    needsRedraw = false;
                }
                drawTicker();
                drawMenuList(44, 88, 120, 3, 20, 80, true);
                for (int i1 = 0; i1 < 3; i1++)
                    drawText(graphics, strings[142 + i1], 104, menuTop + i1 * 12 + 3, 1, 1, i1 == menuIndex ? 1 : 0);
                updateScreen();
            }
                break;
            case 124:
            {
                if (needsRedraw)
                {
                    // The header, list and highlight are drawn only once per repaint. Row
                    // highlights need !matchPaused, as in case 107.
                    drawHeader(strings[70 + animFrame], !matchPaused, true, false, true);
                    drawMenuList(44, 88, 120, 2, 20, 80, true);
                    for (int i1 = 0; i1 < 2; i1++)
                        drawText(graphics, strings[135 + i1], 104, menuTop + i1 * 12 + 3, 1, 1, !matchPaused && i1 == menuIndex ? 1 : 0);
                    needsRedraw = false;
                }
                drawTicker();
                updateScreen();
            }
                break;
        }
        // Advances on every call, whichever case ran, including a menuScreen with no case.
        menuFrames++;
    }

}
