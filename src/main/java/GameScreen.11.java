/*
 * Runs a full-screen game canvas and keeps the state of a round-robin tournament in static fields.
 * A schedule grid gives each pair of participants a round; each round's pairs are then listed,
 * resolved and scored into cellCounts, and rankPlayers sorts the table by points and tie-break.
 * Tournament data and a ten-entry high-score list go to record stores, and a load on an empty
 * store writes the current state as the first record. On hide, the canvas copies the screen and
 * adjusts the screen state; on show, it draws the copy back.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
	public static int mode;
	public static int screen = 1;
	private static Graphics graphics;
	public static DirectGraphics directGraphics = null;
	public static boolean paused;
	public static String[] strings;

	/** Copy of the screen taken in hideNotify() and drawn back in showNotify(). */
	private static short[] pixelBuffer;

	public static int lastKey3;
	private static Image backgroundImage;
	private static Image[] images = new Image[3];

	private static int selectedTab;
	private static int optionValue = 1;
	private static int[] answer = new int[2];
	private static int lastMove = -1;
	private static int moveCount = 0;
	/** Player's name, saved with the high scores */
	private static String playerName;

	private static int repaintCount;
	private static int roundNo = 0;
	private static int scoreB = 0;
	private static int level = 0;
	private static int losses = 0;
	private static int draws = 0;
	private static String titleText;
	private static boolean active = true;
	private static boolean dirty3 = false;
	private static int lastKey2;
	private static int matchState = 0;
	private static int dialogIndex = 2;
	private static int homeGoals = 5;
	private static int awayGoals = 5;

	public static boolean hasSave = false;

	private static int animFrame = 0;
	/** Set when the canvas is shown again */
	private static boolean needsRedraw = false;
	public static int messageId;
	private static int idleTicks = 0;
	public static int buttonD;

	/**
	 * One row per participant, so size may not exceed 32. Column 1 holds points; columns 2 to 4
	 * are bumped per result, and columns 5 and 6 are read as a short for tie-breaks.
	 */
	private static byte[][] cellCounts = new byte[32][7];
	/**
	 * choices[i] is the id shown for slot i; initIdentity makes it the identity mapping.
	 */
	private static byte[] choices = new byte[32];
	/** Round currently being played */
	private static int round = 0;
	/** Pairs of the current round, four bytes per pair; -1 marks unused entries */
	private static byte[] pairLog = new byte[64];
	private static int pairCount = 0;

	private static int size = 0;
	private static int gameKind = 0;
	private static int roundIndex = 0;
	static RecordStore recordStore = null;
	private static byte[] recordKeys;
	/** grid[i][j] is the round in which i meets j */
	private static byte[][] grid;
	private static byte[] ranks;

	private static int leagueDone = 0;
	private static int pageCount = 0;
	public static int frames = 0;
	/**
	 * Layout: bytes 0 to 143 mirror loadBuffer, byte 144 is pageCount, bytes 145 to 264 are ten
	 * 12-byte high-score slots, and byte 265 is frames.
	 */
	private static byte[] saveBuffer = new byte[266];
	private static byte[] loadBuffer = new byte[266];
	private static byte[][] highScores = new byte[10][12];
	/** Cheat feature: counts consecutive correct key presses for cheat-code detection */
	private static int cheatStep;
	/** Cheat feature: true once the cheat code has been entered */
	private static boolean cheatEnabled;

	private static boolean debugMenuOpen;

	private static void syncRecordStore(boolean save, String name) {
		try {
			// The record length depends on gameKind: 369 bytes for kind 1, otherwise 1393.
			if (gameKind == 1)
				recordKeys = new byte[369];
			else
				recordKeys = new byte[1393];

			if (save) {
				recordStore = RecordStore.openRecordStore(name, true);
				saveState();
				// setRecord needs record 1 to exist already, which the load branch's addRecord
				// ensures on first use.
				recordStore.setRecord(1, recordKeys, 0, recordKeys.length);
			} else {
				recordStore = RecordStore.openRecordStore(name, true);
				if (recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, recordKeys, 0);
					loadState();
				} else {
					saveState();
					recordStore.addRecord(recordKeys, 0, recordKeys.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after size is set and before buildTable or rankPlayers, which index these arrays by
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
				cellCounts[i][j] = 0;
	}

	private static void initIdentity() {
		for (int i = 0; i < size; i++)
			choices[i] = (byte) i;
	}

	/** Fills grid so that no one meets two others in the same round. */
	private static void buildTable() {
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

	private static void collectPositions() {
		// Clears size*2 bytes, which at four bytes a pair covers size/2 pairs.
		for (int j = 0; j < size * 2; j++)
			pairLog[j] = (byte) -1;
		int i = 0;
		for (int j = (byte) 0; j < size; j++) {
			for (int k = (byte) 0; k < size; k++) {
				if (grid[j][k] == round) {
					pairLog[i * 4] = (byte) j;
					pairLog[i * 4 + 1] = (byte) k;

					// Records the opponent of participant answer[0] in answer[1], whichever side
					// of the pair it sits on.
					if (pairLog[i * 4] == answer[0])
						answer[1] = pairLog[i * 4 + 1];
					else if (pairLog[i * 4 + 1] == answer[0])
						answer[1] = pairLog[i * 4];

					i++;
				}
			}
		}
		loadSlot(1, choices[answer[1]], 0);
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
					cellCounts[i][5 - result]++;
					cellCounts[j][1 + result]++;

					// A result of 3 gives i three points, 2 gives each side one point, and
					// anything else gives j three points.
					if (result == 3) {
						cellCounts[i][1] += (byte) 3;
					} else if (result == 2) {
						cellCounts[i][1]++;
						cellCounts[j][1]++;
					} else {
						cellCounts[j][1]
						                  += (byte) 3;
					}
				}
			}
		}
		pairCount = pairCount;
	}
	private static void rankPlayers() {
		byte[] points = new byte[size];
		short[] tieBreaks = new short[size];

		for (int i = 0; i < size; i++) {
			ranks[i] = (byte) i;
			points[i] = (byte) cellCounts[i][1];
			tieBreaks[i] = readShort(cellCounts[i], 5);
		}

		// An exchange sort into descending order by points, then by tie-break, which carries ranks
		// and tieBreaks along with points. For example, points {3,6,6} with tie-breaks {0,2,5}
		// give the order 2, 1, 0.
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				if ((points[i] < points[j])
						|| ((points[i] == points[j])
								&& (tieBreaks[i] < tieBreaks[j]))) {
					short swap = (short) points[i];
					points[i] = (byte) points[j];
					points[j] = (byte) swap;

					swap = (short) ranks[i];
					ranks[i] = ranks[j];
					ranks[j] = (byte) swap;

					short swapTieBreak = tieBreaks[i];
					tieBreaks[i] = tieBreaks[j];
					tieBreaks[j] = swapTieBreak;
				}
			}
		}

		// leagueDone ends as the table position of participant answer[0], counted from 0.
		for (int i = 0; i < size; i++)
			if (ranks[i] == answer[0])
				leagueDone = i;
	}

	private static void packState() {
		for (int i = 0; i < 144; i++)
			saveBuffer[i] = loadBuffer[i];
		saveBuffer[144] = (byte) pageCount;

		for (int i = 0; i < 10; i++)
			System.arraycopy(highScores[i], 0, saveBuffer, 145 + 12 * i, 11);
		// pageCount and frames are stored as single bytes, so only their low eight bits survive.
		saveBuffer[144 + 121] = (byte) frames;
	}

	private static void unpackState() {
		for (int i = 0; i < 144; i++)
			loadBuffer[i] = saveBuffer[i];
		pageCount = saveBuffer[144];

		for (int i = 0; i < 10; i++)
			System.arraycopy(saveBuffer, 145 + 12 * i, highScores[i], 0, 11);
		frames = saveBuffer[144 + 121];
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
			// Byte 0 encodes kind and round index; for example, gameKind 2 with roundIndex 1 gives
			// 4.
			highScores[pageCount][0] = (byte) ((gameKind - 1) * 3 + roundIndex);
			highScores[pageCount][1] = (byte) choices[answer[0]];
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
			highScores[9][0] = (byte) ((gameKind - 1) * 3 + roundIndex);
			highScores[9][1] = (byte) choices[answer[0]];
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
			if (selectedTab == 1)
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
		// The menu is neither toggled nor drawn while Board.busy is nonzero or buttonD is 2 or 5.
		if (Board.busy != 0)
			return;
		if (buttonD == 2 || buttonD == 5)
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
				messageId = 4;
				nextPhase();
				debugMenuOpen = false;
			} else if (isKeyPressed(1)) {
				// The key 1 and key 2 branches are the same except for the first applyMove flag
				// and which actor's count and recordMove index are used.
				Board.applyMove(1, 1, 0, 0);
				Board.actors[0].count++;
				drawTimer();
				recordMove(0);
				Board.turnState = 2;
				Board.ended = true;
				debugMenuOpen = false;
			} else if (isKeyPressed(2)) {
				Board.applyMove(1, 0, 0, 0);
				Board.actors[1].count++;
				drawTimer();
				recordMove(1);
				Board.turnState = 2;
				Board.ended = true;
				debugMenuOpen = false;
			} else if (isKeyPressed(64)) {
				Board.resign = true;
				debugMenuOpen = false;
			}
		}
	}

	/** True while the canvas is hidden. */
	public static boolean hidden = false;

	/**
	 * Called by the MIDP system when the canvas is hidden. Keeps a copy of the
	 * screen so that showNotify() can draw it back.
	 */
	protected final void hideNotify() {
		hidden = true;
		idleTicks = 0;
		// Leaving from screen 4 moves to screen 2 and sets hasSave, so the game can be resumed.
		if (screen == 4) {
			setScreen(2);
			setScreen2(3);
			hasSave = true;
		} else if (screen == 2 && lastKey3 == 50) {
			setScreen2(52);
		}
		// Failures while stopping playback or copying pixels are ignored so that hiding always
		// completes.
		try {
			stopPlayback();
			// Reads the whole 208x208 screen as 16-bit 4444 ARGB pixels, so the buffer must hold
			// 208*208 shorts.
			if (pixelBuffer != null)
				directGraphics.getPixels(pixelBuffer, 0, 208, 0, 0, 208, 208, 4444);
		} catch (Exception exepciones) {
		}
	}

	/**
	 * Called by the MIDP system when the canvas becomes visible again.
	 */
	protected final void showNotify() {
		hidden = false;
		needsRedraw = true;
		// Being shown again on screen 5 while inactive marks dirty3.
		if (screen == 5 && !active) {
			dirty3 = true;
		}

		if (pixelBuffer != null) {
			// Uses the same format and area as the copy taken in hideNotify.
			directGraphics.drawPixels(pixelBuffer, false, 0, 208, 0, 0, 208, 208, 0, 4444);
		}
	}
}
