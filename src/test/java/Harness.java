import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import selnoVo.GameScreen;
import selnoVo.TerrainMidlet;
import unnamed.GameScene;

// Starts the stand-in servers and the MIDlet in MicroEmulator, headless, once per JVM.
public final class Harness {
    /**
     * Set once. Non-null means the emulator is already running.
     */
    public static GameScreen screen;

    /**
     * Every test class calls this, and the lock together with the null check starts everything
     * only once.
     */
    public static synchronized void start() throws Exception {
        if (screen == null) {
            GameServer.main(new String[0]);
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "selnoVo.TerrainMidlet", "--propertiesjad", "stubs/local.jad"});
            await(() -> Display.getDisplay(TerrainMidlet.instance).getCurrent() != null);
            screen = (GameScreen) Display.getDisplay(TerrainMidlet.instance).getCurrent();
            // The first tick comes only after run has loaded the server list and the music.
            await(() -> TerrainMidlet.mainCanvas.ticks > 0);
        }
    }

    // Draws the screen as the phone would.
    public static void paint() {
        // 176 by 220 matches the screen height MidletTest checks.
        screen.paint(Image.createImage(176, 220).getGraphics());
    }

    public static void key(int keyCode) {
        screen.keyPressed(keyCode);
        // Painting right away runs the drawing code on the new state in the test thread.
        paint();
    }

    // The text of the message box, or null.
    public static String message() throws Exception {
        return (String) get(GameScreen.class, null, "message");
    }

    public static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    // Runs the test on a new battle scene, with the game loop held off.
    public static void inBattle(Runnable test) {
        // Holding the canvas lock keeps the game loop from ticking during the test. The finally
        // block returns to the list even when the test fails.
        synchronized (TerrainMidlet.mainCanvas) {
            GameScene.start();
            try {
                test.run();
            } finally {
                GameScene.battle = null;
            }
        }
    }

    // Waits until the condition holds, at most ten seconds.
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and gives up with an AssertionError after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
