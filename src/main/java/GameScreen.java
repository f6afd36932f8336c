/*
 * Runs a 208×208 full-screen canvas as a frame-stepped state machine: paint handles the current
 * screen, advances blinkCounter and queues run through callSerially, and run requests the next
 * repaint and waits out a 50 ms frame. Loading is spread over frames, with loadStep, graphicsStep,
 * introStep and setupStep using blinkCounter (zeroed by setScreen) as their step index, so
 * progress can be drawn between tasks. Sprites come from the offset-indexed gfx.bin archive, and
 * larger pictures are decoded from palette-based run-length files. Nearly all state is static and
 * shared across screens. The static initializer sets defaults and allocates scratch buffers when
 * the class loads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
    * Horizontal result of projectPoint or unprojectPoint, with baseScore holding the vertical one;
    * each call overwrites both.
    */
   public static int focusX;
   public static int baseScore;
   /**
    * While true, each call to run paces one frame; once endFirstRun clears it, the next run ends
    * the application instead.
    */
   private static boolean firstRun = true;
   public static long clock = 0L;
   public static int screen = 1;
   /**
    * Frames since the current screen began: setScreen zeroes it, paint increments it after
    * drawing, and the loading steps switch on its value.
    */
   public static int blinkCounter = 0;
   public static boolean dirty2 = true;
   /**
    * Both are refreshed from the Graphics handed to paint at the start of every frame.
    */
   private static Graphics graphics;
   public static DirectGraphics directGraphics = null;
   public static boolean paused;
   public static String[] strings;
   /**
    * Allocated in loadStep as 43264 shorts, one per pixel of the 208×208 screen.
    */
   private static short[] pixelBuffer;
   /**
    * Offset table read from gfx.bin: entry i is where sprite i starts within the data area of
    * buffer.
    */
   private static int[] intBuffer;
   /**
    * Holds the whole of gfx.bin, so that file is read into at most these 20000 bytes.
    */
   private static byte[] buffer = new byte[20000];
   public static short[][] frameData = new short[2][];
   public static final int[][] ranges;
   private static String dataPath = "/o.bin";
   public static int lastKey3;
   public static int pendingScreen = 101;
   private static Image imageTitle;
   private static Image imageBack;
   private static Image backgroundImage;
   private static Image barImage;
   private static Image iconImage;
   private static Image digitImages;
   private static Image altDigitImages;
   private static Image gameOver;
   private static Image iconImage2;
   private static Image cloudImage;
   private static Image backgroundImage2;
   private static Image panelImage;
   private static Image selectedImage;
   private static Image buttonImage;
   private static Image buttonImage2;
   private static Image backImage;
   private static Image[] images = new Image[3];
   static Graphics timeGraphics;
   static Graphics graphicsAlt;
   static Graphics tempGraphics;
   public static int dirtyCounter = 0;
   private static boolean leagueResume = false;
   private static int counterV;
   /**
    * Row selected on screen 9, kept at 0 or 1.
    */
   private static int counterW;
   private static int timeIndex = 1;
   private static int extraSlots = 0;
   private static int[] answer = new int[2];
   static int pendingSwap = -1;
   public static boolean flagActive = false;
   private static int dirty = 0;
   private static int menuMode = 0;
   private static int lastKey = 0;
   private static boolean scrolled = false;
   private static char[] nameChars = new char[10];
   private static final char[] letterTable = new char[]{'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W', '['};
   private static int bestTime = 0;
   private static int lastMove = -1;
   private static int moveCount = 0;
   private static String playerName;
   private static int repaintCount;
   private static int roundNo = 0;
   private static int scoreB = 0;
   private static int level = 0;
   private static int losses = 0;
   private static int draws = 0;
   private static String titleText;
   private static final String appVersion;
   private static boolean active = true;
   private static boolean dirty3 = false;
   private static int[] progressIcons = new int[3];
   private static int lastKey2;
   private static int[] animState = new int[20];
   private static boolean musicEnabled = false;
   private static int matchState = 0;
   public static int faceIndex;
   private static int dialogIndex = 2;
   private static int homeGoals = 5;
   private static int awayGoals = 5;
   public static String[] playerNames;
   public static boolean hasSave;
   private static int animFrame;
   public static int cursorA;
   public static int cursorB;
   private static final Font smallFont;
   private static boolean needsRedraw;
   private static int ballX;
   private static int ballY;
   private static int animOffset;
   public static int messageId;
   public static long elapsedMillis;
   private static long lastMillis;
   public static int minutes;
   public static int seconds;
   public static int lastSeconds;
   public static int limitMinutes;
   private static boolean busy;
   private static int flagState;
   private static int mapY;
   protected static int originX;
   protected static int originY;
   private static int offsetA;
   private static int offsetB;
   private static int moveMode;
   private static boolean instant;
   private static Actor focusTarget;
   private static boolean followTarget;
   private static int offsetD;
   private static int cameraX;
   private static int cameraY;
   private static int stepY;
   private static int stepCount;
   private static int startX;
   private static int startY;
   public static boolean stuck;
   private static int gridCols;
   private static int gridRows;
   private static int tileW;
   private static int tileH;
   private static byte[] cachedBytes;
   private static int bufferW;
   private static int bufferH;
   private static Image offscreen;
   private static Graphics offscreenGraphics;
   private static Image blankTile;
   private static Graphics blankGraphics;
   private static DirectGraphics probeDirect;
   private static Image sheetA;
   private static Image cachedImage;
   private static int sheetColsA;
   private static int sheetColsB;
   private static boolean pauseFlag;
   private static int lastLeft;
   private static int bonusFlag;
   private static int lastRight;
   private static int lastBottom;
   private static int frameSkip;
   public static int rowHeight;
   private static boolean firstFrame;
   public static int sliderWidth;
   public static int sliderHeight;
   public static int sliderOffset;
   public static int sliderCenter;
   public static int sliderTop;
   public static int sliderStep;
   public static int fullValue;
   private static int sliderX;
   private static int energyBar;
   private static int panelX;
   public static long totalPlayTime;
   public static boolean flashing;
   public static long flashDeadline;
   public static boolean exiting;
   static final byte[][] formationTable;
   static final byte[] fontCharHeights;
   static final byte[] fontCharGaps;
   static final byte[] fontSpaceWidths;
   private static short[] ringBuffer;
   public static int buttonA;
   public static int buttonB;
   public static int buttonC;
   public static boolean dirtyFlag;
   private static short[] ballPath;
   private static int bufferLength;
   private static long[] keyTimes;
   private static long[] keyIntervals;
   private static int idleTicks;
   private static int keysPressedNow;
   private static int keysReleasedNow;
   private static int keysPrevious;
   public static int buttonD;
   public static int fadeTarget;
   public static boolean sliderForward;
   public static boolean fading;
   private static Random random;
   public static int maxDayCount;
   public static int highlight;
   public static byte[] recordData;
   public static int lives;
   public static int clearedCount;
   public static int difficulty;
   public static int modeTwo;
   public static int lives2;
   public static int modeFour;
   public static int modeFive;
   public static int modeSix;
   public static int statTotalIndex;
   public static int modeEight;
   public static int modeNine;
   public static short[][] hitCounts;
   private static byte[][] moveLog;
   static byte[] databaseBytes;
   private static String[] cellLabels;
   static String[] labels;
   public static String[][] entryNames;
   public static String[] slotTitles;
   public static byte[] slotData;
   public static byte[][] playerStates;
   private static byte[] slotKinds;
   public static boolean soundEnabled;
   public static Player player;
   public static byte[][] songs;
   private static int currentSong;
   private static long lastPlayTime;
   public static int difficulty2;
   public static int sideIndex;
   private static final byte[] timeLimits;
   private static int autosaveInterval;
   private static boolean canSwap;
   private static boolean canPlay;
   public static final byte[] sceneBuffer;
   private static byte[][] cellCounts;
   private static byte[] bracket;
   private static final byte[] bracketOffsets;
   static final short[] powersOfTwo;
   private static byte[] choices;
   private static byte[] pool;
   private static int sampleIndex;
   private static int sampleCount;
   private static int sampleRate;
   private static byte[] pairLog;
   private static int volumeLevel;
   private static byte baseResult;
   private static boolean finished;
   private static int recordCount;
   private static int recordSize;
   private static int recordPosition;
   private static int recordFlags;
   static RecordStore recordStore;
   private static byte[] recordBuffer;
   private static byte[][] grid;
   private static byte[] ranks;
   private static int recordTotal;
   private static int recordFree;
   public static int frames;
   private static byte[] saveBuffer;
   private static byte[] loadBuffer;
   private static byte[][] highScores;
   private static int lastEventTime;
   private static boolean cheatEnabled;
   private static boolean debugMenuOpen;
   public static boolean hidden;

   /**
    * Forces a collection first, then makes this canvas current; the Display it keeps is what paint
    * uses to queue run.
    */
   final void show() {
      System.gc();
      this.display = Display.getDisplay(RealFootball.instance);
      this.display.setCurrent(this);
   }

   static final void exitGame() {
      RealFootball.instance.destroyApp(true);
   }

   // Maps pitch coordinates (x, y, height z) to screen coordinates in focusX / baseScore.
   public static final void projectPoint(int x, int y, int z) {
      // The terms form a fixed-point linear map scaled by 1/65536 and offset by (1159, 392). For
      // example, x = 2560, y = 0, z = 0 gives focusX = 1159 + (3250 >> 8) = 1171 and baseScore =
      // 392 + (-1080 >> 8) = 387, because >> rounds toward negative infinity. A height z raises
      // the point by about z/256.
      focusX = 1159 + ((y * 310 >> 8) + (x * 325 >> 8) >> 8);
      baseScore = 392 + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8);
   }

   // Maps screen coordinates back to ground-level pitch coordinates in focusX / baseScore.
   public static final void unprojectPoint(int x, int y) {
      // 66955 is the determinant of that map (325·103 + 310·108), so these lines invert it.
      // Because they shift by only << 8, results come out at 1/256 of projectPoint's inputs. From
      // (1171, 387), focusX = 2786·256 / 66955 = 10, which is 2560/256, and baseScore = 329·256 /
      // -66955 = -1 rather than 0, because of the forward shifts' rounding and division truncating
      // toward zero.
      focusX = ((y - 392) * 310 - (x - 1159) * 103 << 8) / -66955;
      baseScore = ((x - 1159) * -108 - (y - 392) * 325 << 8) / -66955;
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
            // Reached once endFirstRun has cleared firstRun.
            exitGame();
         }
      }
   }

   /**
    * Stops any song while ignoring failures, so the flag is always cleared and the next run call
    * ends the application.
    */
   private static void endFirstRun() {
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
      screen = screenId;
      blinkCounter = 0;
      // Screen 6 fills progressIcons: with frames at 0 they become 6, 7 and 8; otherwise all three
      // share one value from randomRange(0, 10).
      if(screenId == 6) {
         int value;
         int i;
         if(frames == 0) {
            for(i = 0; i < 3; ++i) {
               progressIcons[i] = i + 6;
            }
         } else {
            value = randomRange(0, 10);

            for(i = 0; i < 3; ++i) {
               progressIcons[i] = value;
            }
         }
      }

   }

   protected final void paint(Graphics g) {
      graphics = g;
      directGraphics = DirectUtils.getDirectGraphics(g);
      refreshState();
      switch(screen) {
      case 1:
         // The first frame of screen 1 only loads the logo. Each later frame runs one loading task
         // and redraws the logo with a progress bar given blinkCounter and 43.
         if(blinkCounter == 0) {
            try {
               imageBack = Image.createImage("/logo.png");
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            loadStep();
         }

         g.setColor(0);
         g.fillRect(0, 0, 208, 208);
         // Anchor 17 is Graphics.HCENTER | TOP, so the logo is centred on x 104.
         g.drawImage(imageBack, 104, 80, 17);
         drawProgressBar(64, 150, 80, blinkCounter, 43);
         break;
      case 2:
         drawScreen();
         break;
      case 3:
         // Screen 3 lasts a single frame: it resets the level and moves straight on to screen 4.
         resetLevel();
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
         // buttonD at 5, leaving goes back through screen 3 while dirtyCounter is below 2.
         if(isKeyPressed(8192) && Board.state != 101 && Board.state != 102 && Board.state != 103 && (Board.state != 1 || Board.subState != 0)) {
            if(buttonD == 5) {
               Board.showingMessage = false;
               if(dirtyCounter < 2) {
                  buttonD = 0;
                  setScreen(3);
               } else {
                  startLevel();
                  pendingScreen = 120;
               }
            } else {
               setScreen(2);
               setScreen2(3);
               hasSave = true;
            }
         }

         // With buttonD at 5, Board.step runs on every frame where Board.state is 0, before the
         // message check below.
         if(buttonD == 5 && Board.state == 0) {
            Board.step();
         }

         // While a message shows, the world is drawn but not updated. It can be dismissed with key
         // 256 only after clock has passed Board.messageUntil.
         if(Board.showingMessage) {
            if(clock > Board.messageUntil && isKeyPressed(256)) {
               Board.showingMessage = false;
            }

            drawTiles(originX, originY);
            updateAndDraw();
            drawScreenTitle();
         } else {
            updateTimer();
            updateWorld();
            updateCamera(false);
            drawTiles(originX, originY);
            // paused is true only for the length of this updateAndDraw call; the call in the
            // message branch always sees it false.
            paused = true;
            updateAndDraw();
            paused = false;
            drawScreenState();
            // The two actors are drawn over the scene only in these states, and secondary is also
            // skipped in states 14 to 16.
            if(Board.state == 0 || Board.state == 1 || Board.state == 2 || Board.subState > 3 || Board.counter >= 10010) {
               Actor.primary.draw(g, originX, originY, Player2.drawData);
               if(Board.state != 14 && Board.state != 15 && Board.state != 16) {
                  Actor.secondary.draw(g, originX, originY, Board.drawData);
               }
            }

            drawSlider();
         }
         break;
      case 5:
         introStep();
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
            setScreen2(pendingScreen);
            imageTitle = null;
         }
         break;
      case 9:
         if(blinkCounter == 0) {
            imageBack = (Image)null;
         }

         // Screen 9 draws a two-row choice: rows sit 13 pixels apart from y 125, the row matching
         // counterW is highlighted, and lines separate the rows.
         g.setClip(0, 0, 208, 208);
         g.setColor(0);
         g.fillRect(0, 0, 208, 208);
         g.setClip(0, 0, 208, 208);
         g.setColor(8355711);
         g.fillRect(10, 84, 188, 67);
         drawOutline(8, 82, 192, 70);
         drawWrappedText(strings[145], 104, 94, 15, 1, 1);

         int key;
         for(key = 0; key < 2; ++key) {
            if(key == counterW) {
               g.setClip(0, 0, 208, 208);
               g.setColor(15634176);
               g.fillRect(10, 125 + 13 * key, 188, 12);
            }

            g.setClip(0, 0, 208, 208);
            g.setColor(0);
            g.fillRect(48, 125 + 13 * key + 1, 112, 10);
            drawText(g, strings[135 + key], 104, 125 + 13 * key + 3, 1, 1, 0);
         }

         g.setClip(0, 0, 208, 208);
         g.setColor(0);

         for(key = 0; key < 3; ++key) {
            g.drawLine(10, 125 + 13 * key - 1, 198, 125 + 13 * key - 1);
         }

         drawText(g, strings[14], 203, 200, 1, 2, 0);
         // 1 - counterW flips the selection between 0 and 1 on key 17.
         if(isKeyPressed(17)) {
            counterW = 1 - counterW;
         }

         // Confirming turns sound on only when the first row (counterW 0) is chosen, then shows
         // the title screen and starts song 7.
         if(isKeyPressed(8448)) {
            soundEnabled = counterW == 0;
            setScreen(8);
            playSong(7);
            dirty2 = false;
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
            reset();
            break;
         // frameData needs both arrays before graphicsStep frame 11 fills them, and the archive
         // has to be read before loadSprite(6) can slice it.
         case 5:
            frameData[0] = new short[5040];
            frameData[1] = new short[5040];
            loadGfxData();
            images[1] = loadSprite(6);
            // images[2] refers to the same Image as images[1].
            images[2] = images[1];
            setScreen(7);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Listed odd frames return at once, and the other frames before 23 each sleep 200 ms. Frames 2
    * to 22 therefore hold the intro for about 2.2 s of sleep before frame 23 switches to screen 2
    * and pendingScreen.
    */
   private static void introStep() {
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
            setScreen2(pendingScreen);
            break;
         default:
            Thread.sleep(200L);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Uses the same pacing as introStep over 43 frames: frame 1 draws the player icons and stops
    * music, and listed odd frames return at once. Every other frame sleeps 200 ms, including
    * frames 9 and 21, which aren't listed.
    */
   private static void setupStep() {
      try {
         switch(blinkCounter) {
         case 1:
            drawPlayerIcons();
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
         // Frame 43 commits each side's selection through cursorA and cursorB and moves on to
         // screen 3. When frames is 0 and dirtyCounter is below 2, it also sets buttonD to 5,
         // which screen 4 checks.
         case 43:
            cursorA = Board.homeSide.selection;
            cursorB = Board.awaySide.selection;
            Board.homeSide.applySelection(cursorA);
            Board.awaySide.applySelection(cursorB);
            setScreen(3);
            if(frames == 0 && dirtyCounter < 2) {
               buttonD = 5;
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
    * Frame 43 moves to screen 9 and clears active. A failed step prints its exception and the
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
            sheetA = loadSprite(0);
            // Width >> 4 counts the 16-pixel columns in a sheet; a 128-pixel-wide sheet gives 8.
            sheetColsA = sheetA.getWidth()>>4;
            cachedImage = loadSprite(1);
            sheetColsB = cachedImage.getWidth()>>4;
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
            // Palette variants 0 and 1 of the same file stay as raw pixels in frameData; with
            // createImage false these calls return null.
            loadRleImage(strings[206], 0, frameData[0], false);
            loadRleImage(strings[206], 1, frameData[1], false);
            break;
         case 13:
            backgroundImage2 = loadSprite(7);
            break;
         case 15:
            digitImages = loadSprite(4);
            break;
         case 17:
            barImage = loadSprite(5);
            break;
         case 19:
            buttonImage2 = loadSprite(3);
            selectedImage = loadSprite(10);
            buttonImage = loadSprite(11);
            break;
         case 23:
            panelImage = loadSprite(8);
            break;
         case 31:
            backImage = loadSprite(2);
            break;
         case 33:
            cloudImage = loadSprite(9);
            break;
         case 37:
            iconImage = loadSprite(12);
            break;
         case 41:
            // Builds a 61×10 image cleared to black, whose Graphics is kept in timeGraphics. A
            // 64×7 image with graphicsAlt is set up before drawTimer runs.
            gameOver = Image.createImage(61, 10);
            timeGraphics = gameOver.getGraphics();
            timeGraphics.setClip(0, 0, 61, 10);
            timeGraphics.setColor(0);
            timeGraphics.fillRect(0, 0, 61, 10);
            iconImage2 = Image.createImage(64, 7);
            graphicsAlt = iconImage2.getGraphics();
            drawTimer();
            break;
         case 43:
            setScreen(9);
            active = false;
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
         // buffer holds.
         readBytes(stream = new DataInputStream(dataPath.getClass().getResourceAsStream("/gfx.bin")), buffer, 0, buffer.length);
         stream.close();
      } catch (Exception ignored) {
      }

      // The header is a little-endian count followed by that many little-endian ints; a count of
      // 14 fills intBuffer from bytes 4 to 59.
      int len;
      intBuffer = new int[len = readIntLittleEndian(buffer, 0)];

      for(int i = 0; i < len; ++i) {
         intBuffer[i] = readIntLittleEndian(buffer, 4 * i + 4);
      }

   }

   /**
    * Sprite index spans intBuffer[index] to intBuffer[index + 1], measured from the data area that
    * starts after the 4·count + 4 header bytes. With 14 entries, sprite 3 starts at buffer[60 +
    * intBuffer[3]]. So count entries describe count - 1 sprites, and index 12, the highest
    * requested here, needs at least 14. On failure it prints the error and returns null.
    */
   private static Image loadSprite(int index) {
      Image image = null;

      try {
         int length;
         byte[] bytes = new byte[length = intBuffer[index + 1] - intBuffer[index]];
         System.arraycopy(buffer, 4 * (intBuffer.length) + 4 + intBuffer[index], bytes, 0, length);
         image = Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return image;
   }

   // Decodes a run-length encoded image with palettes; index picks the palette.
   // The pixels only become an Image when createImage is set.
   public static final Image loadRleImage(String name, int index, short[] pixels, boolean createImage) throws Exception {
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
         // index selects the palette row, so one file yields differently coloured copies of the
         // same picture.
         short color = table[index][value & mask];
         int end = pos + run;

         while(pos < end) {
            pixels[pos++] = color;
         }
      }

      if(createImage) {
         Image image;
         // Renders the whole array, with scanline length width and transparency on, in the ARGB
         // 4444 format into a new mutable Image of the decoded size.
         DirectUtils.getDirectGraphics((image = Image.createImage(width, height)).getGraphics()).drawPixels(pixels, true, 0, width, 0, 0, width, height, 0, 4444);
         return image;
      }

      return null;
   }

   static {
      // Runs once when the class loads, so RealFootball.instance must already be set for the
      // MIDlet-Version lookup below.
      ranges = new int[][]{{15, 336}, {15, 336}};
      appVersion = RealFootball.instance.getAppProperty("MIDlet-Version");
      playerNames = new String[2];
      hasSave = false;
      animFrame = 0;
      cursorA = 0;
      cursorB = 0;
      // Requests the proportional face, plain style and small size (64, 0, 8).
      smallFont = Font.getFont(64, 0, 8);
      needsRedraw = false;
      ballX = -4;
      ballY = 8;
      stuck = false;
      // A 16×16 scratch image with its Graphics and DirectGraphics; the null casts still reach
      // these static fields, because static access ignores the reference.
      blankTile = Image.createImage(16, 16);
      blankGraphics = ((GameScreen)null).blankTile.getGraphics();
      probeDirect = DirectUtils.getDirectGraphics(((GameScreen)null).blankGraphics);
      frameSkip = 0;
      rowHeight = 10;
      firstFrame = true;
      sliderWidth = 92;
      sliderHeight = 18;
      sliderOffset = 36;
      sliderCenter = 104;
      sliderTop = 80;
      sliderStep = 30;
      fullValue = 254;
      sliderX = 0;
      panelX = 208;
      totalPlayTime = 0L;
      flashing = false;
      flashDeadline = 0L;
      exiting = false;
      formationTable = new byte[][]{{(byte)12, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)13, (byte)6, (byte)10, (byte)13, (byte)10, (byte)14, (byte)13, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)11, (byte)15, (byte)14, (byte)11, (byte)11, (byte)8, (byte)8}, {(byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)1, (byte)3, (byte)4, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)3, (byte)4, (byte)4, (byte)1, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)2, (byte)2, (byte)3, (byte)2, (byte)3, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4, (byte)4}};
      fontCharHeights = new byte[]{(byte)12, (byte)5};
      fontCharGaps = new byte[]{(byte)0, (byte)1};
      fontSpaceWidths = new byte[]{(byte)6, (byte)3};
      ringBuffer = new short[2580];
      ballPath = new short[131];
      keyTimes = new long[14];
      keyIntervals = new long[14];
      idleTicks = 0;
      keysPressedNow = 0;
      keysReleasedNow = 0;
      keysPrevious = 0;
      fadeTarget = 0;
      sliderForward = true;
      fading = false;
      random = new Random();
      maxDayCount = 365;
      highlight = 0;
      // Order matters: hitCounts below takes its second dimension from lives, so lives has to be
      // 10 before that line runs.
      lives = 10;
      clearedCount = 0;
      difficulty = 1;
      modeTwo = 2;
      lives2 = 3;
      modeFour = 4;
      modeFive = 5;
      modeSix = 6;
      statTotalIndex = 7;
      modeEight = 8;
      modeNine = 9;
      // Two rows of 10 counters, sized from lives as set above.
      hitCounts = new short[2][((GameScreen)null).lives];
      moveLog = new byte[100][5];
      cellLabels = new String[49];
      labels = new String[2];
      entryNames = new String[2][11];
      slotTitles = new String[11];
      slotData = new byte[154];
      playerStates = new byte[2][2];
      slotKinds = new byte[2];
      soundEnabled = true;
      difficulty2 = 0;
      sideIndex = 0;
      timeLimits = new byte[]{(byte)3, (byte)5, (byte)7, (byte)10, (byte)20};
      autosaveInterval = 300000;
      canSwap = true;
      canPlay = true;
      sceneBuffer = new byte[693];
      cellCounts = new byte[32][7];
      bracket = new byte[32];
      bracketOffsets = new byte[]{(byte)0, (byte)16, (byte)24, (byte)28, (byte)30};
      powersOfTwo = new short[]{(short)1, (short)2, (short)4, (short)8, (short)16, (short)32, (short)64, (short)128, (short)256};
      choices = new byte[32];
      pool = new byte[48];
      sampleIndex = 0;
      sampleCount = 0;
      sampleRate = 0;
      pairLog = new byte[64];
      volumeLevel = 0;
      baseResult = (byte)0;
      finished = false;
      recordCount = 0;
      recordSize = 0;
      recordPosition = 0;
      recordFlags = 0;
      recordStore = null;
      recordTotal = 0;
      recordFree = 0;
      frames = 0;
      saveBuffer = new byte[266];
      loadBuffer = new byte[266];
      highScores = new byte[10][12];
      hidden = false;
   }
}
