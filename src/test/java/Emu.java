import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.runner.Description;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test harness: runs GameMIDlet in MicroEmulator's headless 208x208 device inside the test JVM.
 * A test class says @RunWith(Emu.class); each of its test methods then runs in a class loader of
 * its own (a new emulator and new GameScreen statics) with record stores in a new temporary
 * folder. The methods below are called from the test thread.
 */
public class Emu extends BlockJUnit4ClassRunner {
    /** Nokia key codes as the emulator delivers them; digits, '*' and '#' are their characters. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    private static boolean started;

    public Emu(Class<?> test) throws InitializationError {
        super(test);
    }

    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        Description description = describeChild(method);
        ClassLoader loader = null;
        try {
            // MicroEmulator keeps file record stores under user.home/.microemulator.
            System.setProperty("user.home", Files.createTempDirectory("rms").toString());
            loader = fresh();
            BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(loader.loadClass(getTestClass().getName()));
            runner.filter(Filter.matchMethodDescription(description));
            runner.run(notifier);
        } catch (Exception e) {
            notifier.fireTestFailure(new Failure(description, e));
        } finally {
            stopIn(loader);
        }
    }

    /** A loader that loads the classes again (the JDK's and JUnit's are shared). */
    private static ClassLoader fresh() throws Exception {
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        return new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("org.junit.") || name.startsWith("junit.") || name.startsWith("org.hamcrest.")) {
                    return Emu.class.getClassLoader().loadClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
    }

    private static void stopIn(ClassLoader loader) {
        try {
            if (loader != null) {
                loader.loadClass("Emu").getMethod("stop").invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts the game as the run command does and waits for its first frame. */
    public static void start() {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice",
                "208", "208", "GameMIDlet", "--propertiesjad", "game.jad"});
        started = true;
        until(() -> GameScreen.clock > 0, 100);
    }

    /**
     * Ends the game, unless it has ended itself: its canvas is hidden (hideNotify) and the
     * emulator's event thread stops.
     */
    public static void stop() {
        MIDletContext context = started ? MIDletBridge.getMIDletContext(GameMIDlet.instance) : null;
        if (context != null) {
            onEventThread(() -> context.getMIDletAccess().getDisplayAccess().clean());
        }
        started = false;
    }

    /**
     * Restarts the game as a phone would: stops it, then runs the named method of the test in a
     * new class loader (new statics; it calls start() itself), keeping the record stores.
     */
    public static void restart(Object test, String method) throws Throwable {
        stop();
        ClassLoader loader = fresh();
        try {
            Class<?> c = loader.loadClass(test.getClass().getName());
            c.getMethod(method).invoke(c.getConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            stopIn(loader);
        }
    }

    /** A static field of GameScreen, private ones included. */
    public static Object field(String name) {
        try {
            return declared(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Seeds GameScreen's random between two frames, so that the phone's play is the same each run. */
    public static void seed(long seed) {
        onEventThread(() -> {
            try {
                declared("random").set(null, new java.util.Random(seed));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static java.lang.reflect.Field declared(String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static GameScreen canvas() {
        return (GameScreen) Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** Queues a key press or release, as the emulator does for a key of the phone. */
    public static void press(int key) {
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess().keyPressed(key);
    }

    public static void release(int key) {
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess().keyReleased(key);
    }

    /** Presses a key for two frames, releases it and waits two more. */
    public static void tap(int key) {
        press(key);
        frames(2);
        release(key);
        frames(2);
    }

    /** Waits until the game has run n more frames (GameScreen.clock counts them). */
    public static void frames(int n) {
        long end = GameScreen.clock + n;
        until(() -> GameScreen.clock >= end, n);
    }

    /** Waits, frame by frame, until the condition holds; fails after maxFrames frames. */
    public static void until(BooleanSupplier condition, int maxFrames) {
        long deadline = System.currentTimeMillis() + 5000 + maxFrames * 200L;
        long last = GameScreen.clock + maxFrames;
        while (!condition.getAsBoolean()) {
            if (GameScreen.clock > last || System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met by frame " + GameScreen.clock + " (gameState " + GameScreen.gameState + ")");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen as 208*208 0xRRGGBB values, row by row, read between two frames. */
    public static int[] pixels() {
        int[] rgb = new int[208 * 208];
        onEventThread(() -> DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 208, 0, 0, 208, 208));
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    public static int pixel(int x, int y) {
        return pixels()[y * 208 + x];
    }

    /** Runs r on the emulator's event thread, between frames, and waits for it. */
    public static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
