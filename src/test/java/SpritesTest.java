import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emu.class)
public class SpritesTest {

    /** Starts the game and goes through a quick match to the kits screen (104). */
    static void toKits() {
        Emu.start();
        Emu.until(() -> GameScreen.gameState == 9, 400);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 8, 50);
        Emu.tap('5');
        Emu.until(() -> GameScreen.gameState == 2 && GameScreen.menuScreen == 101, 50);
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.menuScreen == 104, 50);
        Emu.frames(4);
    }

    static int rgb(short argb) {
        return (argb >> 8 & 15) * 0x110000 | (argb >> 4 & 15) * 0x1100 | (argb & 15) * 0x11;
    }

    static boolean shown(int colour, int x0, int x1) {
        int[] px = Emu.pixels();
        for (int y = 95; y < 130; y++) {
            for (int x = x0; x < x1; x++) {
                if (px[y * 208 + x] == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The kits screen shows the home player in kit 0 at x 76 and the away player in kit 1 at x 132. */
    @Test
    public void kitsScreenDrawsBothKits() {
        toKits();
        assertTrue(shown(rgb(SpriteBank.kits[0][1]), 66, 87));
        assertTrue(shown(rgb(SpriteBank.kits[0][2]), 66, 87));
        assertTrue(shown(rgb(SpriteBank.kits[1][1]), 122, 143));
        assertTrue(shown(rgb(SpriteBank.kits[1][2]), 122, 143));
    }

    static void kick(int x, int y, int vx, int vz) {
        Emu.onEventThread(() -> {
            Actor b = Actor.ball;
            b.worldX = x;
            b.worldY = y;
            b.worldZ = 0;
            b.velocityX = vx;
            b.velocityY = 0;
            b.velocityZ = vz;
        });
    }

    static boolean still() {
        return Actor.ball.worldZ == 0 && Actor.ball.velocityX == 0 && Actor.ball.velocityY == 0;
    }

    /** During the walk-out of a match, the ball kicked up flies, bounces and stops; at a post and into a net. */
    @Test
    public void ballFliesBouncesAndStops() {
        toKits();
        Emu.tap(Emu.SELECT);
        Emu.until(() -> GameScreen.gameState == 4, 400);
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.until(() -> GameScreen.gameState == 4 && GameScreen.gameMode == 0, 100);
        kick(-60000, 40000, 700, 1024);
        // rises, falls, lands and bounces up again (only a bounce turns velocityZ upwards)
        Emu.until(() -> Actor.ball.worldZ > 8000, 20);
        Emu.until(() -> Actor.ball.velocityZ < 0, 20);
        Emu.until(() -> Actor.ball.velocityZ > 0, 40);
        Emu.until(() -> Actor.ball.worldZ > 1000, 20);
        Emu.until(() -> still(), 200);
        assertTrue(Actor.ball.worldX > -20000);
        // at the post it comes back in front of the goal line
        kick(118000, Actor.POST, 1024, 0);
        Emu.until(() -> Actor.ball.velocityX < 0, 40);
        Emu.until(() -> still(), 200);
        assertTrue(Actor.ball.worldX < Actor.GOAL);
        // between the posts it stays in the net
        kick(118000, 0, 1280, 300);
        Emu.until(() -> still(), 200);
        assertTrue(Actor.ball.worldX > Actor.GOAL && Actor.ball.worldX <= Actor.GOAL + Actor.NET);
        assertEquals(2, Actor.ballMotion);
    }
}
