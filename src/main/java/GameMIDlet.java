import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: it makes the one GameScreen and shows it. GameScreen reaches it through
 * instance (show, exitGame and the MIDlet-Version lookup of its static initialiser).
 */
public class GameMIDlet extends MIDlet {
   public static GameMIDlet instance;
   private static GameScreen canvas;

   public GameMIDlet() {
      // Set before GameScreen's class initialiser runs, which reads the MIDlet-Version property.
      instance = this;
   }

   protected void startApp() {
      // A resume after pauseApp keeps the canvas it has.
      if(canvas == null) {
         canvas = new GameScreen();
         canvas.show();
      }
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
