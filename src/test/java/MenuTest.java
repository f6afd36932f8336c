import static org.junit.Assert.*;


import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/** The menus, each reached from the start of the game with the phone keys. */
@RunWith(Emu.class)
public class MenuTest {

    static int num(String name) {
        Object v = Emu.field(name);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** Waits for menu id on paint screen 2. */
    static void menu(int id) {
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == id, 100);
        Emu.frames(2);
    }

    static void screen(int s) {
        Emu.until(() -> GameScreen.gameState == s, 100);
    }

    /** Moves the cursor down n rows and confirms with the right soft key. */
    static void pick(int n) {
        for (int i = 0; i < n; i++) {
            Emu.tap(Emu.DOWN);
        }
        Emu.tap(Emu.SOFT_RIGHT);
    }

    /** Starts the game, answers Yes to sound and leaves the title for the main menu. */
    static void toMainMenu() {
        Emu.start();
        screen(9);
        Emu.tap(Emu.SOFT_RIGHT);
        screen(8);
        Emu.tap(Emu.SELECT);
        menu(101);
    }

    /** Main menu row 1 to the pre-match menu 108: settings, two teams, kits, squad. */
    static void toPreMatch() {
        toMainMenu();
        pick(1);
        menu(102);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(103);
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(104);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(109);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(108);
    }

    @Test
    public void startsToMainMenu() {
        toMainMenu();
        assertEquals(0, num("menuIndex"));
        assertEquals(1, num("soundEnabled"));
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.DOWN);
        assertEquals(2, num("menuIndex"));
    }

    @Test
    public void friendlyToMatchIntro() {
        toMainMenu();
        pick(1);
        menu(102);
        // Length 5 -> 7 minutes, the second row's value, extra time and penalties off.
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.RIGHT);
        assertEquals(1, num("difficultyLevel"));
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(103);
        assertEquals(7 * 60000, num("matchDurationMs"));
        assertEquals(0, num("extraTimeEnabled"));
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.SOFT_RIGHT);
        assertEquals(1, num("pickCount"));
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(104);
        assertArrayEquals(new int[] {1, 8}, (int[]) Emu.field("picks"));
        Emu.tap(Emu.SOFT_RIGHT);
        menu(109);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(108);
        Emu.tap(Emu.SOFT_RIGHT);
        screen(6);
        assertEquals(0, GameScreen.gameMode);
    }

    @Test
    public void optionsSoundAndHelp() {
        toMainMenu();
        pick(6);
        menu(120);
        // A song can't be stopped within a second of its start (the OK click).
        Emu.frames(25);
        assertNotNull(Emu.field("player"));
        Emu.tap(Emu.LEFT);
        assertEquals(0, num("soundEnabled"));
        assertNull(Emu.field("player"));
        Emu.tap(Emu.SELECT);
        assertEquals(1, num("soundEnabled"));
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.SELECT);
        menu(121);
        Emu.tap(Emu.SOFT_LEFT);
        menu(120);
        Emu.tap(Emu.SOFT_LEFT);
        menu(101);
        assertEquals(6, num("menuIndex"));
    }

    @Test
    public void aboutShowsVersion() {
        toMainMenu();
        pick(7);
        menu(119);
        // Section 1 of the scrolling text carries the MIDlet version; draw it as the game does
        // and compare its band of the screen.
        String line = GameScreen.strings[184].split("\\^", -1)[1] + GameMIDlet.instance.getAppProperty("MIDlet-Version");
        boolean[] seen = new boolean[1];
        Emu.until(() -> {
            Emu.onEventThread(() -> {
                int y = num("scrollY") + 2 + 20;
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                if (y < 62 || y + font.getHeight() > 156) {
                    return;
                }
                Image img = Image.createImage(208, 208);
                Graphics g = img.getGraphics();
                g.setColor(0x7F7F7F);
                g.fillRect(0, 0, 208, 208);
                g.setColor(0xFFFFFF);
                g.setFont(font);
                g.drawString(line, 104, y, 17);
                int[] want = new int[198 * font.getHeight()];
                img.getRGB(want, 0, 198, 5, y, 198, font.getHeight());
                int[] have = new int[208 * 208];
                DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(have, 0, 208, 0, 0, 208, 208);
                seen[0] = true;
                for (int i = 0; i < want.length; i++) {
                    assertEquals(want[i] & 0xffffff, have[(y + i / 198) * 208 + 5 + i % 198] & 0xffffff);
                }
            });
            return seen[0];
        }, 200);
        Emu.tap(Emu.SOFT_LEFT);
        menu(101);
    }

    @Test
    public void recordsWithNone() {
        toMainMenu();
        pick(5);
        menu(125);
        assertEquals(0, num("pageCount"));
        Emu.tap(Emu.SELECT);
        menu(101);
    }

    @Test
    public void nameEntry() {
        toMainMenu();
        pick(2);
        menu(123);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(110);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(117);
        // 2 twice is B, 6 three times is O, 2 twice B; Left deletes the last B.
        Emu.tap('2');
        Emu.tap('2');
        Emu.frames(12);
        Emu.tap('6');
        Emu.tap('6');
        Emu.tap('6');
        Emu.frames(12);
        Emu.tap('2');
        Emu.tap('2');
        assertEquals("BOB", new String((char[]) Emu.field("nameChars"), 0, 3));
        Emu.tap(Emu.LEFT);
        Emu.tap(Emu.SOFT_RIGHT);
        assertEquals(GameScreen.strings[173], Emu.field("titleText"));
        Emu.tap(Emu.SELECT);
        menu(102);
        assertEquals("BO", Emu.field("playerName"));
    }

    /** Main-menu row 4 starts a match; the right soft key pauses it. */
    static void toPause() {
        toMainMenu();
        pick(4);
        screen(6);
        screen(4);
        Emu.until(() -> {
            Emu.tap(Emu.SOFT_RIGHT);
            return GameScreen.gameState == 2;
        }, 400);
        menu(3);
    }

    @Test
    public void pauseResumeQuit() {
        toPause();
        assertTrue(GameScreen.matchPaused);
        Emu.tap(Emu.SOFT_RIGHT);
        screen(4);
        assertFalse(GameScreen.matchPaused);
        Emu.tap(Emu.SOFT_RIGHT);
        menu(3);
        pick(2);
        menu(124);
        assertEquals(1, num("menuIndex"));
        Emu.tap(Emu.UP);
        Emu.tap(Emu.SOFT_RIGHT);
        screen(5);
        menu(101);
        assertFalse(GameScreen.matchPaused);
    }

    @Test
    public void lineUpSwap() {
        toPreMatch();
        pick(1);
        menu(105);
        String[] names = ((String[][]) Emu.field("entryNames"))[0].clone();
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.SELECT);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.SELECT);
        String[] now = ((String[][]) Emu.field("entryNames"))[0];
        assertEquals(names[2], now[1]);
        assertEquals(names[1], now[2]);
        // The keeper never swaps, and # drops a mark.
        Emu.tap(Emu.UP);
        Emu.tap(Emu.UP);
        Emu.tap(Emu.SELECT);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.SELECT);
        assertEquals(names[0], now[0]);
        Emu.tap(Emu.SELECT);
        assertEquals(1, GameScreen.pendingSwap);
        Emu.tap('#');
        assertEquals(-1, GameScreen.pendingSwap);
        Emu.tap(Emu.SOFT_LEFT);
        menu(108);
    }

    @Test
    public void tactics() {
        toPreMatch();
        pick(2);
        menu(107);
        int formation = GameScreen.homeFormation;
        Emu.tap(Emu.RIGHT);
        assertEquals((formation + 1) % GameScreen.formationCount, GameScreen.homeFormation);
        // Style 3 sets the sliders to 7 and 3; the first slider then moves to 8, the other to 2.
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.RIGHT);
        assertEquals(8, num("homeGoals"));
        assertEquals(2, num("awayGoals"));
        Emu.tap(Emu.SOFT_LEFT);
        menu(108);
        assertEquals(-6, Board.homeTeam.anchorX);
        assertEquals(-6, Board.homeTeam.anchorY);
    }

    @Test
    public void exit() {
        toMainMenu();
        pick(8);
        menu(124);
        assertEquals(1, num("menuIndex"));
        Emu.tap(Emu.UP);
        // The game stops on this key, so no frames follow it.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.until(() -> num("firstRun") == 0 && MIDletBridge.getMIDletContext(GameMIDlet.instance) == null, 10);
    }
}
