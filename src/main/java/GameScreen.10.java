/*
 * Runs a tournament of up to 32 teams on a full-screen canvas: three rounds of four-team round
 * robins, then a knockout bracket. chooseOptions fills participants with team ids, reset clears
 * the tables, fillPairTable lists a round's matches and buildPairs plays them, updating the shared
 * static standings in cellCounts and the bracket. drawPickDialog and drawBoard render those same
 * arrays. Teams are referred to by their position in participants everywhere except the pool and
 * cellLabels, which use team ids. saveState and loadState copy all of this to and from one byte
 * buffer at fixed offsets.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
   public static int screenState;
   private static Graphics graphics;
   public static String[] strings;
   public static final int[][] scrollRanges = new int[][]{{15, 336}, {15, 336}};
   private static Image backgroundImage;
   private static Image[] images = new Image[3];
   public static int menuIndex = 0;
   private static int counterV;
   private static int counterW;
   private static int timeIndex = 1;
   private static int extraSlots = 0;
   /**
    * Only element 0 is used here: the player's position, compared with bracket slots in buildPairs
    * and drawBoard; loadState sets it equal to pivot.
    */
   private static int[] answer = new int[2];
   private static int dirty = 0;
   private static int menuMode = 0;
   private static int lastKey = 0;
   private static int width = 0;
   private static int lastMove = -1;
   private static int pendingAction = 0;
   private static String playerName;
   private static int selectedSlot;
   /**
    * Indexed by team id rather than position; 49 entries cover every id the pool can hold.
    */
   private static String[] cellLabels = new String[49];
   public static int difficulty2 = 0;
   // Match length choices, in minutes.
   private static final byte[] timers = new byte[]{3, 5, 7, 10, 20};
   /**
    * Five minutes in milliseconds, the same value loadState derives for the default timeIndex 1
    * (timers[1] = 5, 5 * 60 * 1000).
    */
   private static int timeLeftMs = 300000;
   /**
    * Per-position standings: byte 1 points, bytes 2 to 4 wins, draws and losses, and a short read
    * at offset 5 that breaks ties on points.
    */
   private static byte[][] cellCounts = new byte[32][7];
   /**
    * Knockout slots holding positions, in blocks given by bracketOffsets: 0-15, 16-23, 24-27,
    * 28-29 and 30 for the single winner; -1 marks an empty slot after reset.
    */
   private static byte[] bracket = new byte[32];
   private static final byte[] bracketOffsets = new byte[]{0, 16, 24, 28, 30};
   static final short[] powersOfTwo = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
   private static byte[] participants = new byte[32];
   /**
    * Candidate team ids for chooseOptions; only the prefix filled for the current roundIndex is
    * meaningful.
    */
   private static byte[] pool = new byte[48];
   /**
    * 0 to 2 are the group rounds, 3 to 6 the knockout levels.
    */
   private static int round = 0;
   /**
    * Position of the player's team in participants.
    */
   private static int pivot = 0;
   /**
    * Room for 16 matches of four bytes each; fillPairTable sets only the first two of each (the
    * two positions) and leaves the rest at -1.
    */
   private static byte[] pairLog = new byte[64];
   private static int pairCount = 0;
   private static byte baseResult = 0;
   /**
    * Set true once the player's team is out: not in its group's top two, or beaten in a knockout
    * round.
    */
   private static boolean finished = false;
   private static int size = 0;
   private static int gameKind = 0;
   private static int roundIndex = 0;
   private static byte[] buffer;
   private static byte[][] resultGrid;
   public static int frames = 0;

   // Plays out the current round: in the group rounds it updates the standings and, after the last one,
   // moves each group's top two into the bracket; in the knockout rounds it moves the winners on.
   private static void buildPairs() {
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
            cellCounts[home][5 - result]++;
            cellCounts[away][1 + result]++;
            if (result == 3) {
               cellCounts[home][1] += 3;
            } else if (result == 2) {
               cellCounts[home][1]++;
               cellCounts[away][1]++;
            } else {
               cellCounts[away][1] += 3;
            }

            int home2 = group * 4 + (4 - round) / 2;
            int away2 = group * 4 + 3 - round / 2;
            byte result2 = resolvePair(home2, away2);
            cellCounts[home2][5 - result2]++;
            cellCounts[away2][1 + result2]++;
            if (result2 == 3) {
               cellCounts[home2][1] += 3;
            } else if (result2 == 2) {
               cellCounts[home2][1]++;
               cellCounts[away2][1]++;
            } else {
               cellCounts[away2][1] += 3;
            }
         }

         // After the third round each group is ranked and its top two go into the bracket.
         if (round == 2) {
            for (int group = 0; group < size / 4; group++) {
               byte[] points = new byte[4];
               short[] scores = new short[4];
               for (int i = 0; i < 4; i++) {
                  points[i] = cellCounts[group * 4 + i][1];
                  scores[i] = readShort(cellCounts[group * 4 + i], 5);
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
               if (group * 4 <= pivot && pivot <= group * 4 + 3) {
                  // On a full tie the player's team is moved up to second place.
                  if (order[3] + group * 4 == pivot) {
                     if (points[3] == points[1] && scores[3] == scores[1]) {
                        byte tmp = order[3];
                        order[3] = order[1];
                        order[1] = tmp;
                     }
                  } else if (order[2] + group * 4 == pivot && points[2] == points[1] && scores[2] == scores[1]) {
                     byte tmp = order[2];
                     order[2] = order[1];
                     order[1] = tmp;
                  }

                  if (order[0] + group * 4 != pivot && order[1] + group * 4 != pivot) {
                     finished = true;
                  } else {
                     finished = false;
                  }
               }

               // Winner goes to slot 2g and runner-up to 2g+1, counting from 0 for even roundIndex
               // and from 16 for odd.
               bracket[roundIndex % 2 * 16 + group * 2] = (byte)(order[0] + group * 4);
               bracket[roundIndex % 2 * 16 + group * 2 + 1] = (byte)(order[1] + group * 4);
            }

            // Cross the runners-up so that winners of one group meet runners-up of another.
            for (int i = 0; i < size / 8; i++) {
               byte tmp = bracket[roundIndex % 2 * 16 + i * 2 + 1];
               bracket[roundIndex % 2 * 16 + i * 2 + 1] = bracket[roundIndex % 2 * 16 + i * 2 + size / 4];
               bracket[roundIndex % 2 * 16 + i * 2 + size / 4] = tmp;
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
               if (bracket[bracketOffsets[round - 3] + i * 2] == answer[0]) {
                  finished = false;
               }
            } else {
               bracket[bracketOffsets[round - 2] + i] = bracket[bracketOffsets[round - 3] + i * 2 + 1];
               if (bracket[bracketOffsets[round - 3] + i * 2 + 1] == answer[0]) {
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

      // Uses the same pairing formulas as buildPairs so the listed matches are the ones it will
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
    * One loop clears both tables because cellCounts and bracket each have 32 entries; every
    * bracket slot becomes -1. finished, pairLog and participants keep their values.
    */
   private static void reset() {
      round = 0;
      for (int i = 0; i < cellCounts.length; i++) {
         for (int j = 0; j < 7; j++) {
            cellCounts[i][j] = 0;
         }
         bracket[i] = -1;
      }
   }

   // Picks the tournament's teams from the pool, in order or at random; a random pick always keeps the player's team.
   private static void chooseOptions(boolean random, int count, int poolSize) {
      // roundIndex 0 offers ids 0-31, 1 offers the 16 ids 32-47, any other value all 48; poolSize
      // must not exceed the number of entries filled.
      if (roundIndex == 0) {
         for (int i = 0; i < 32; i++) {
            pool[i] = (byte)i;
         }
      } else if (roundIndex == 1) {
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
            participants[i] = pool[i];
         }
      } else {
         for (int i = 0; i < participants.length; i++) {
            participants[i] = -1;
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
                  if (participants[i] == pool[candidate]) {
                     taken = 1;
                     break;
                  }
               }
               if (taken == 0) {
                  participants[chosen] = pool[candidate];
                  chosen++;
                  break;
               }
               candidate++;
               candidate = wrap(candidate, poolSize);
            }
         }

         // When count equals poolSize every id was picked, so counterW is already present;
         // otherwise a random slot is overwritten with it.
         if (count < poolSize) {
            int present = 0;
            for (int i = 0; i < count; i++) {
               if (counterW == participants[i]) {
                  present = 1;
               }
            }
            if (present == 0) {
               participants[randomRange(0, count - 1)] = (byte)counterW;
            }
         }
      }

      updateParticipants();
   }

   // Draws the standings table, of one group or of the whole field.
   private static void drawPickDialog() {
      // gameKind 1 shows the four teams of group counterW; otherwise all size positions are ranked
      // and four rows shown from rank counterW, so counterW + 3 must be below size.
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
            points[i] = cellCounts[counterW * 4 + i][1];
            scores[i] = readShort(cellCounts[counterW * 4 + i], 5);
         }
      } else {
         for (int i = 0; i < count; i++) {
            points[i] = cellCounts[i][1];
            scores[i] = readShort(cellCounts[i], 5);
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
         // (char)(65 + counterW) gives the group letter, 'A' for group 0.
         drawText(graphics, new StringBuffer().append(strings[93]).append(" ").append((char)(65 + counterW)).toString(), 104, 62, 1, 1, 0);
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
            // The player's flag is skipped whenever counterV % 10 is 5 to 9, so it blinks as
            // counterV advances.
            if (counterW * 4 + order[row] != pivot || counterV % 10 < 5) {
               drawDigit(graphics, participants[counterW * 4 + order[row]], 35, top + 14 + row * 13);
            }

            drawText(graphics, new StringBuffer().append("").append(row + 1).toString(), 69, top + 17 + row * 13, 1, 1, 0);

            // Columns 1-4 print points, wins, draws and losses straight from cellCounts; the score
            // column at x = 169 uses readShort.
            for (int col = 1; col < 5; col++) {
               drawText(graphics, new StringBuffer().append("").append(cellCounts[counterW * 4 + order[row]][col]).toString(), 59 + col * 20 + 10,
                     top + 17 + row * 13, 1, 1, 0);
            }

            short score = readShort(cellCounts[counterW * 4 + order[row]], 5);
            drawText(graphics, new StringBuffer().append("").append(score).toString(), 169, top + 17 + row * 13, 1, 1, 0);
         } else {
            if (order[counterW + row] != pivot || counterV % 10 < 5) {
               drawDigit(graphics, participants[order[row + counterW]], 35, top + 14 + row * 13);
            }

            drawText(graphics, new StringBuffer().append("").append(counterW + row + 1).toString(), 69, top + 17 + row * 13, 1, 1, 0);

            for (int col = 1; col < 5; col++) {
               drawText(graphics, new StringBuffer().append("").append(cellCounts[order[row + counterW]][col]).toString(), 59 + col * 20 + 10,
                     top + 17 + row * 13, 1, 1, 0);
            }

            short score = readShort(cellCounts[order[row + counterW]], 5);
            drawText(graphics, new StringBuffer().append("").append(score).toString(), 169, top + 17 + row * 13, 1, 1, 0);
         }
      }

      drawOutline(29, top, 150, 68);
   }

   // Draws the knockout bracket: team labels down both sides and the connecting lines, highlighting the player's path.
   private static void drawBoard() {
      drawDivider(45, 140);
      // Even roundIndex puts 8 labels per side, slots base..base+7 on the left and base+8.. on the
      // right, at y = 55 + 16i; odd roundIndex puts 4 per side from slot 16, at y = 63 + 32i.
      for (int i = 0; i < 8 / (1 + roundIndex % 2); i++) {
         int y = 47 + 8 * (1 + roundIndex % 2) + i * (16 + roundIndex % 2 * 16);
         int leftX = 5 + roundIndex % 2 * 10;
         graphics.setClip(0, 0, 208, 208);
         graphics.setColor(8355711);
         graphics.fillRect(leftX, y - 2, 30, 15);
         // bracket holds positions, participants turns them into ids, and cellLabels is indexed by
         // id.
         drawText(graphics, cellLabels[participants[bracket[roundIndex % 2 * 16 + i]]], leftX + 1, y + 3, 1, 0, 0);
         if (bracket[roundIndex % 2 * 16 + i] != answer[0] || counterV % 10 < 5) {
            drawDigit(graphics, participants[bracket[roundIndex % 2 * 16 + i]], leftX + 16, y);
         }

         int rightX = 171 - roundIndex % 2 * 10;
         graphics.setClip(0, 0, 208, 208);
         graphics.setColor(8355711);
         graphics.fillRect(rightX - 30, y - 2, 30, 15);
         drawText(graphics, cellLabels[participants[bracket[roundIndex % 2 * 16 + i + 8 / (1 + roundIndex % 2)]]], rightX - 15, y + 3, 1, 0, 0);
         if (bracket[roundIndex % 2 * 16 + i + 8 / (1 + roundIndex % 2)] != answer[0] || counterV % 10 < 5) {
            drawDigit(graphics, participants[bracket[roundIndex % 2 * 16 + i + 8 / (1 + roundIndex % 2)]], rightX - 30, y);
         }
         graphics.setClip(0, 0, 208, 208);
      }

      graphics.setClip(0, 0, 208, 208);
      // Level 4 draws 16 stubs for the first knockout slots, down to level 1 with the final two;
      // roundIndex 1 skips the outermost level. Even line indices are the left side (dir -1), odd
      // the right (dir +1).
      for (int level = 4; level > 0; level--) {
         if (roundIndex != 1 || level != 4) {
            for (int line = 0; line < 2 << level - 1; line++) {
               int side = line % 2;
               int dir = side * 2 - 1;
               // A level is lit once its round is played (round > 6 - level, so level 4 after
               // round 2); the slot formula gives block bases 0, 16 and 24 for levels 4, 3 and 2,
               // and level 1 reads 28 and 29 directly.
               if (round > 6 - level) {
                  if (level == 1) {
                     if (bracket[28 + side] == answer[0]) {
                        graphics.setColor(255, 48, 0);
                     } else {
                        graphics.setColor(16776960);
                     }
                  } else if (bracket[(4 - level) * (10 - 2 * (4 - level)) * 2 + side * powersOfTwo[level - 1] + line / 2] == answer[0]) {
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
                     if (bracket[16 + (4 - level) * (10 - 2 * (4 - level)) + side * powersOfTwo[level - 2] + line / 2 / 2] == answer[0]) {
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
      // Layout: 0 round, 1 pivot, 2 size, 3-226 the 32 rows of 7 standings bytes, 227-258 bracket,
      // 259-322 pairLog, 323 timeIndex, 324 difficulty2, 325-356 participants, 357 finished, 358
      // baseResult, 359-368 name, then size*size bytes from 369 when gameKind is 2; buffer must
      // already be that large.
      buffer[0] = (byte)round;
      buffer[1] = (byte)pivot;
      buffer[2] = (byte)size;
      for (int i = 0; i < 32; i++) {
         System.arraycopy(cellCounts[i], 0, buffer, 3 + i * 7, 7);
      }

      System.arraycopy(bracket, 0, buffer, 227, 32);
      System.arraycopy(pairLog, 0, buffer, 259, 64);
      buffer[323] = (byte)timeIndex;
      buffer[324] = (byte)difficulty2;
      for (int i = 0; i < 32; i++) {
         buffer[325 + i] = participants[i];
      }

      if (finished) {
         buffer[357] = 1;
      } else {
         buffer[357] = 0;
      }

      buffer[358] = baseResult;
      // The name field is zeroed first so a shorter name is followed by the 0 byte loadState stops
      // on; names must be at most 10 characters to stay within 359-368, and each char keeps only
      // its low 8 bits.
      for (int i = 0; i < 10; i++) {
         buffer[359 + i] = 0;
      }

      if (playerName != null) {
         for (int i = 0; i < playerName.length(); i++) {
            buffer[359 + i] = (byte)playerName.charAt(i);
         }
      }

      // resultGrid is stored as size rows of size bytes, packed back to back.
      if (gameKind == 2) {
         for (int i = 0; i < size; i++) {
            System.arraycopy(resultGrid[i], 0, buffer, 369 + i * size, size);
         }
      }
   }

   // Restores the tournament state from the save buffer.
   private static void loadState() {
      round = buffer[0];
      // answer[0] is set along with pivot because bracket highlighting and knockout elimination
      // compare against answer[0].
      answer[0] = pivot = buffer[1];
      size = buffer[2];
      for (int i = 0; i < 32; i++) {
         System.arraycopy(buffer, 3 + i * 7, cellCounts[i], 0, 7);
      }

      System.arraycopy(buffer, 227, bracket, 0, 32);
      System.arraycopy(buffer, 259, pairLog, 0, 64);
      timeIndex = buffer[323];
      // Time left is rebuilt from the minutes table rather than stored, so a restored game starts
      // with the full match length, e.g. index 3 gives 10 * 60 * 1000 = 600000 ms.
      timeLeftMs = timers[timeIndex] * 60 * 1000;
      difficulty2 = buffer[324];
      for (int i = 0; i < 32; i++) {
         participants[i] = buffer[325 + i];
      }

      finished = buffer[357] == 1;
      baseResult = buffer[358];
      playerName = "";
      // Reads at most 10 bytes, stopping at the first zero from saveState's padding.
      for (int i = 0; i < 10 && (char)buffer[359 + i] != '\0'; i++) {
         playerName = new StringBuffer().append(playerName).append((char)buffer[359 + i]).toString();
      }

      // gameKind must match the value used when saving, since it decides whether the bytes from
      // 369 are read; initResultGrid runs before the copy writes size bytes into each of the first
      // size rows.
      if (gameKind == 2) {
         initResultGrid();
         for (int i = 0; i < size; i++) {
            System.arraycopy(buffer, 369 + i * size, resultGrid[i], 0, size);
         }
      }
   }
}
