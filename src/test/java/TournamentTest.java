import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emu.class)
public class TournamentTest {

    /** A GameScreen field, private ones included. */
    static Object f(String name) {
        try {
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int i(String name) { return ((Number) f(name)).intValue(); }

    static void log(String s) { System.out.println("[" + GameScreen.clock + "] " + s); }
    static String st() {
        return "gs=" + GameScreen.gameState + " menu=" + GameScreen.lastKey3 + " round=" + i("round") + " bs=" + Board.state + "/" + Board.subState + " pm=" + Board.playMode
            + " score=" + Board.homeTeam.goals + "-" + Board.awayTeam.goals + " ph=" + GameScreen.messageId;
    }

    static void toMenu() {
        Emu.start();
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 8, 50);
        Emu.tap('5');
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.lastKey3 == 101, 50);
    }

    static void waitMenu(int id) {
        try {
            Emu.until(() -> GameScreen.gameState == 2 && GameScreen.lastKey3 == id, 400);
        } catch (AssertionError e) {
            log("waiting for " + id + ": " + st() + " cursor=" + i("menuIndex"));
            throw e;
        }
    }

    @Test
    public void explore() {
        toMenu();
        for (char c : "0417".toCharArray()) Emu.tap(c);
        log("cheat " + f("cheatEnabled"));
        Emu.tap(Emu.DOWN); Emu.tap(Emu.DOWN); Emu.tap(Emu.SELECT);
        waitMenu(123); Emu.tap(Emu.DOWN); Emu.tap(Emu.SELECT);
        waitMenu(110); Emu.tap(Emu.SELECT);
        waitMenu(117); Emu.tap('2'); Emu.tap(Emu.SOFT_RIGHT); Emu.tap(Emu.SOFT_RIGHT);
        waitMenu(102); Emu.tap(Emu.SELECT);
        waitMenu(103); Emu.tap(Emu.SELECT);
        waitMenu(113); log(st() + " pivot=" + i("pivot") + " name=" + f("playerName"));
        Emu.tap(Emu.SELECT);
        waitMenu(114); log(st()); Emu.tap(Emu.SELECT);
        waitMenu(116); Emu.tap(Emu.SELECT);
        waitMenu(104); Emu.tap(Emu.SELECT);
        waitMenu(109); Emu.tap(Emu.SELECT);
        waitMenu(108); Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 4, 400);
        for (int i = 0; i < 40; i++) { Emu.frames(10); log(st()); if (Board.playMode == 0) break; }
        Emu.tap('*'); log("debug " + f("debugMenuOpen"));
        Emu.tap('2'); log(st());
        for (int i = 0; i < 40; i++) { Emu.frames(10); log(st()); if (Board.playMode == 0) break; }
        Emu.tap('*'); Emu.tap('1'); log(st());
        waitMenu(106); log(st()); Emu.tap(Emu.SELECT);
        waitMenu(118); log(st()); Emu.tap(Emu.SELECT); Emu.tap(Emu.SELECT);
        waitMenu(115); log(st());
    }
}
