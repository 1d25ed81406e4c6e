/*
 * Tests start-up, fetching, saving and reloading the server list, the error for a bad list or no
 * server, the music and volume keys, the asynchronous POST helper and quitting, all on the one
 * MIDlet Harness starts. Tests run in name order, so theRightSoftKeyQuits, which ends the MIDlet,
 * runs last.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import selnoVo.GameScreen;
import selnoVo.TerrainMidlet;
import unnamed.AppSettings;
import unnamed.ResponseListener;
import unnamed.ThemeRegistry;

// By name: the start test builds a second TerrainMidlet before the quit test ends the first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {
    /**
     * The exact text the list loader shows when the list cannot be fetched or read.
     */
    static final String LIST_ERROR = "Không thể kết nối, xin kiểm tra lại GPRS/3G/Wifi.";

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    static void assertServerList() {
        assertArrayEquals(new String[]{"Máy chủ 1", "Máy chủ 2"}, ThemeRegistry.themeNames);
        assertArrayEquals(new String[]{"127.0.0.1", "127.0.0.1"}, ThemeRegistry.themeHosts);
        assertArrayEquals(new short[]{19149, 19150}, ThemeRegistry.themePorts);
    }

    /**
     * All three arrays are cleared so a reload must fill each one again.
     */
    static void clearServerList() {
        ThemeRegistry.themeNames = null;
        ThemeRegistry.themeHosts = null;
        ThemeRegistry.themePorts = null;
    }

    @Test
    public void startsFullScreenWithTheProviderAndTheSavedServer() throws Exception {
        // 220 px is the whole height of the 176 by 220 screen Harness paints.
        assertEquals(220, Harness.screen.getHeight());
        assertEquals(1, TerrainMidlet.provider);
        // Saved before the constructor runs, which reads and splits "localhost:4321"; join waits
        // for it.
        AppSettings.setServerAddress("localhost:4321");
        Thread starting = new Thread(TerrainMidlet::new);
        starting.start();
        starting.join();
        assertEquals("localhost", TerrainMidlet.host);
        assertEquals(4321, TerrainMidlet.port);
    }

    @Test
    public void fetchesSavesAndReloadsTheServerList() throws Exception {
        assertServerList();
        clearServerList();
        // Reads back the list the start-up fetch stored in the record store.
        TerrainMidlet.loadSavedThemes();
        assertServerList();

        // Two DOWNs stop at the last index, 1, and one UP returns to 0.
        Harness.key(Harness.screen.getKeyCode(Canvas.DOWN));
        Harness.key(Harness.screen.getKeyCode(Canvas.DOWN));
        assertEquals(1, Harness.get(GameScreen.class, null, "selected"));
        Harness.key(Harness.screen.getKeyCode(Canvas.UP));
        assertEquals(0, Harness.get(GameScreen.class, null, "selected"));

        clearServerList();
        Harness.key(Canvas.KEY_NUM0);
        // Key 0 reloads on its own thread, so the test waits.
        Harness.await(() -> ThemeRegistry.themeNames != null);
        assertServerList();
    }

    @Test
    public void aBadListOrNoServerShowsTheErrorAndKeepsTheList() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The second entry has no port, so the list cannot be read.
            byte[] body = "Một:127.0.0.1:19149,Hai:127.0.0.1".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Object url = Harness.get(TerrainMidlet.class, null, "serverUrl");
        try {
            // Two failures: a list that cannot be read, and port 1 where nothing listens.
            for (String bad : new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/", "http://127.0.0.1:1/"}) {
                Harness.set(TerrainMidlet.class, null, "serverUrl", bad);
                TerrainMidlet.loadServerThemes();
                assertEquals(LIST_ERROR, Harness.message());
                // A failed load keeps the list loaded before it.
                assertServerList();
                Harness.key(Canvas.KEY_NUM5);
                assertNull(Harness.message());
            }
        } finally {
            // Restored so later tests fetch from the usual server.
            Harness.set(TerrainMidlet.class, null, "serverUrl", url);
            server.stop(0);
        }
    }

    @Test
    public void musicStartsAndTheVolumeKeysSetItsLevel() throws Exception {
        // Headless, the player has no tune and no sound device, but it realizes and starts.
        Player music = (Player) Harness.get(TerrainMidlet.class, null, "mid");
        assertEquals(Player.STARTED, music.getState());
        // MicroEmulator's MIDI volume control keeps no level: the MIDlet's own is read.
        Harness.key(Canvas.KEY_STAR);
        // The MIDlet's own volume field is read, since the emulator's control keeps no level.
        assertEquals(0, Harness.get(TerrainMidlet.class, null, "volume"));
        Harness.key(Canvas.KEY_POUND);
        assertEquals(100, Harness.get(TerrainMidlet.class, null, "volume"));
    }

    @Test
    public void runAsyncPostsAndCallsTheListenerForTheOutcome() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request body with a prefix, with status 200 only for /ok and 500 otherwise.
        server.createContext("/", exchange -> {
            byte[] body = ("nhận " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        ResponseListener success = data -> results.add("success " + new String(data, java.nio.charset.StandardCharsets.UTF_8));
        ResponseListener failed = data -> results.add("failed " + data);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        TerrainMidlet.runAsync(base + "/ok", "tên=Nam", success, failed);
        // A 200 reply passes its body to the success listener.
        assertEquals("success nhận tên=Nam", results.poll(10, TimeUnit.SECONDS));
        TerrainMidlet.runAsync(base + "/lỗi", "a=1", success, failed);
        // A 500 reply calls the failed listener with null data.
        assertEquals("failed null", results.poll(10, TimeUnit.SECONDS));
        TerrainMidlet.runAsync("http://127.0.0.1:1/", "a=1", success, failed);
        // A refused connection also calls failed with null.
        assertEquals("failed null", results.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void theRightSoftKeyQuits() throws Exception {
        Harness.key(-7);
        // Reads the private destroyed flag of MIDlet by reflection.
        assertTrue((Boolean) Harness.get(MIDlet.class, TerrainMidlet.instance, "destroyed"));
    }
}
