import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emu.class)
public class StartTest {

    /** The game starts from its MIDlet and its first frames run the loading screen (screen 1). */
    @Test
    public void startsOnLoadingScreen() {
        Emu.start();
        assertNotNull(GameMIDlet.instance);
        assertNotNull(Emu.canvas());
        assertEquals("1.0.0", GameMIDlet.instance.getAppProperty("MIDlet-Version"));
        assertEquals(1, GameScreen.gameState);
        // The loading screen clears the display to black before the logo and progress bar.
        assertEquals(0, Emu.pixel(0, 0));
        // Each frame of screen 1 counts one more in blinkCounter and runs one loading step.
        Emu.until(() -> GameScreen.blinkCounter >= 3, 3);
        assertEquals(1, GameScreen.gameState);
    }
}
