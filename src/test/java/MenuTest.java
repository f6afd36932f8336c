import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emu.class)
public class MenuTest {

    /** A static field of GameScreen, private or not. */
    static Object get(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String name) {
        Object v = get(name);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** Waits for menu id (paint screen 2). */
    static void menu(int id) {
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.lastKey3 == id, 200);
        Emu.frames(2);
    }

    /** Starts the game, answers the sound question and leaves the title for the main menu. */
    static void toMainMenu() {
        Emu.start();
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.frames(2);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.gameState == 8, 20);
        Emu.tap(Emu.SELECT);
        menu(101);
    }

    @Test
    public void explore() {
        toMainMenu();
        System.out.println("menu " + GameScreen.lastKey3 + " idx " + num("menuIndex"));
        Emu.tap(Emu.DOWN);
        System.out.println("idx " + num("menuIndex"));
    }
}
