/*
 * Sets up the game's MIDlet: the constructor builds the shared game screen, reads a provider byte
 * from a bundled resource, restores a saved host and port, and links the session, message handler
 * and game service singletons. loadServerThemes downloads a comma-separated list of name:host:port
 * entries over HTTP and parses it into ThemeRegistry's three parallel arrays. Once parsed, it
 * stores them under the record name ipArmy2, which loadSavedThemes reads back in the same layout.
 * A single static MIDI player is created, played and given a volume, and runAsync starts request
 * tasks on their own threads. startApp sets the instance that quit depends on.
 */
package selnoVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import unnamed.ResponseListener;
import unnamed.Texts;
import unnamed.Session;
import unnamed.GameService;
import unnamed.AppSettings;
import unnamed.MathUtil;
import unnamed.MainCanvas;
import unnamed.MessageHandler;
import unnamed.ThemeRegistry;

public class TerrainMidlet extends MIDlet {
    //==========Provider=======
    public static byte provider;
    //========instance======
    public static TerrainMidlet instance;
    //====IP and port server======
    public static int port = 19149;
    public static String host = "203.0.113.1";
    public static MainCanvas mainCanvas;
    public static boolean[] flags = new boolean[10];
    private static GameScreen screen;
    private static String serverUrl = "http://game-server.example/server.txt";
    /**
     * Null until loadMusic succeeds; startMusic and setVolume swallow the exception a null player
     * raises.
     */
    private static Player mid;
    /**
     * Kept so that a player created later by loadMusic gets the last level set.
     */
    private static int volume = 100;

    public TerrainMidlet() {
        // A Server-Url application property, when present, replaces the default list address.
        String url = getAppProperty("Server-Url");
        if (url != null) {
            serverUrl = url;
        }
        // The screen is static, so a second construction reuses the existing one.
        if (TerrainMidlet.screen == null) {
            TerrainMidlet.screen = new GameScreen();
        }
		try {
			// The whole resource is read in one call and parsed as a byte; any failure leaves
			// provider at 0.
			InputStream input = getClass().getResourceAsStream("/provider.txt");
			byte[] bytes = new byte[input.available()];
			input.read(bytes);
			input.close();
			provider = Byte.parseByte(new String(bytes, "UTF-8"));
		} catch (Exception ex) {
		}
        // Saved server address in the form "host:port"
        String read = AppSettings.getServerAddress();
        try {
            if (read != null) {
                int indexOf = read.indexOf(":");
                host = read.substring(0, indexOf);
                port = Integer.parseInt(read.substring(indexOf + 1));
            }
        } catch (Exception ex) {
        }
        // Order links the chain: the session gets its listener, the handler gets the session, then
        // the service gets the handler.
        Session.getInstance().setListener(AppSettings.getListener());
        MessageHandler.getInstance().session = Session.getInstance();
        GameService.getInstance().setMessageHandler(MessageHandler.getInstance());
    }

    // Fetches the body at the given URL as UTF-8 text; returns null on failure.
    private static String connect_getListThemes(String url) {
        try {
            HttpConnection conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("Content-Type", "text/plain");
            conn.setRequestProperty("Connection", "close");
            String responseString = "";
            // A non-200 status returns an empty string; only an exception returns null.
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream is = conn.openInputStream();
                int result = (int) conn.getLength();
                // With an unknown length (-1) the body is not read at all, so the result is an
                // empty string.
                if (result != -1) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int remaining = result;
                    while (remaining > 0) {
                        // Each read asks for at most the remaining byte count; an early end of
                        // stream stops the loop and keeps the partial body.
                        int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
                        if (n == -1) {
                            break;
                        }
                        buffer.write(chunk, 0, n);
                        remaining -= n;
                    }
                    responseString = new String(buffer.toByteArray(), "UTF-8");
                }
                is.close();
            }
            conn.close();
            return responseString;
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadServerThemes() {
        GameScreen.showLoading(Texts.loadingMessage());
        String response = connect_getListThemes(TerrainMidlet.serverUrl);
        boolean valid = false;
        String[] names = null;
        String[] hosts = null;
        short[] ports = null;
        // Example: "A:h1:1,B:h2:2" gives names A,B, hosts h1,h2, ports 1,2; fields after the third
        // are ignored, and an entry with fewer than three fields or a port outside the short range
        // rejects the whole list.
        if (response != null && !response.equals("")) {
            String arr[] = split(response, ",");
            names = new String[arr.length];
            hosts = new String[arr.length];
            ports = new short[arr.length];
            valid = true;
            for (int i = 0; i < arr.length; i++) {
                String arr2[] = split(arr[i], ":");
                if (arr2.length < 3) {
                    valid = false;
                    break;
                }
                try {
                    ports[i] = Short.parseShort(arr2[2].trim());
                } catch (NumberFormatException e) {
                    valid = false;
                    break;
                }
                names[i] = arr2[0];
                hosts[i] = arr2[1];
            }
        }
        // Only a fully parsed list replaces the registry and is stored; otherwise the registry
        // keeps its old arrays and an error is shown.
        if (valid) {
            ThemeRegistry.themeNames=names;
            ThemeRegistry.themeHosts=hosts;
            ThemeRegistry.themePorts=ports;
            TerrainMidlet.saveThemes();
            GameScreen.finishLoading();
        }
        else {
            GameScreen.showError("Không thể kết nối, xin kiểm tra lại GPRS/3G/Wifi.");
        }
    }

    public static void setVolume(int volume) {
        try {
            // If the control is missing, the exception is swallowed and the stored volume stays
            // unchanged.
            VolumeControl volumeControl = (VolumeControl) mid.getControl("VolumeControl");
            volumeControl.setLevel(volume);
            TerrainMidlet.volume = volume;
        } catch (Exception exception) {
        }
    }

    public static void runAsync(String conn_address, String post_str, ResponseListener listener_success, ResponseListener listener_failed) {
        // AsyncTask takes the post string before the address, the reverse of this method's
        // parameter order.
        AsyncTask async = new AsyncTask(post_str, conn_address, listener_success, listener_failed);
        Thread downloadThread = new Thread(async);
        downloadThread.start();
    }

    // Splits the string at every occurrence of the separator.
    private static String[] split(String original, String separator) {
        // The first pass counts separators to size the array, and the second fills it;
        // split("a,,b", ",") gives "a", "" and "b", and input with no separator gives a
        // one-element array holding the whole string.
        int index = original.indexOf(separator, 0);
        int separatorlen=separator.length();
        int length=0;
        while (index!=-1) {
            index=original.indexOf(separator, index+separatorlen);
            length++;
        }
        String[] result = new String[length+1];
        int previndex=0;
        int i=0;
        while (true) {
            length = original.indexOf(separator, previndex);
            if (length==-1)
                break;
            result[i]=original.substring(previndex, length);
            previndex=length+separatorlen;
            i++;
        }
        // The text after the last separator is always added, so a trailing separator yields a
        // final empty string.
        result[i]=original.substring(previndex, original.length());
        return result;
    }

    public static void loadSavedThemes() {
        byte[] data = MathUtil.loadRecord("ipArmy2");
        if (data != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Layout mirrors saveThemes: an unsigned byte count, then two UTF strings and a
                // short for each entry. An IOException partway leaves the arrays partly filled.
                ThemeRegistry.themeNames=new String[dis.readUnsignedByte()];
                ThemeRegistry.themeHosts=new String[ThemeRegistry.themeNames.length];
                ThemeRegistry.themePorts=new short[ThemeRegistry.themeNames.length];
                for (int i = 0; i < ThemeRegistry.themeNames.length; i++) {
                    ThemeRegistry.themeNames[i] = dis.readUTF();
                    ThemeRegistry.themeHosts[i] = dis.readUTF();
                    ThemeRegistry.themePorts[i] = dis.readShort();
                }
                dis.close();
            } catch (IOException ex) {
            }
        }
    }

    public static void quit() {
        instance.destroyApp(false);
    }

    public static void startMusic() {
        try {
            mid.start();
        } catch (Exception exception) {
        }
    }

    public static void loadMusic() {
        try {
            // The previous player is stopped and released first, so only one player is held at a
            // time.
            if (mid != null) {
                mid.stop();
                mid.deallocate();
                mid = null;
                System.gc();
            }
            // Loads the resource through the String class using an absolute path.
            InputStream input = "".getClass().getResourceAsStream("/0.mid");
            mid = Manager.createPlayer(input, "audio/midi");
            mid.realize();
            mid.prefetch();
            // A loop count of 1 plays the tune once each time it is started.
            mid.setLoopCount(1);
            VolumeControl volumeControl = (VolumeControl) mid.getControl("VolumeControl");
            volumeControl.setLevel(volume);
        } catch (Exception exception) {
            System.gc();
        }
    }

    private static void saveThemes() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // writeByte keeps only the low 8 bits, so the count reads back correctly only for up
            // to 255 entries.
            dos.writeByte(ThemeRegistry.themeNames.length);
            for (int i = 0; i < ThemeRegistry.themeNames.length; i++) {
                dos.writeUTF(ThemeRegistry.themeNames[i]);
                dos.writeUTF(ThemeRegistry.themeHosts[i]);
                dos.writeShort(ThemeRegistry.themePorts[i]);
            }
            MathUtil.saveRecord(baos.toByteArray(), "ipArmy2");
            dos.close();
        } catch (Exception ex) {
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (TerrainMidlet.screen != null) {
            // Drops the screen reference before the platform is told the MIDlet is finished.
            TerrainMidlet.screen = null;
        }
        this.notifyDestroyed();
    }

    protected void pauseApp() {
        this.notifyPaused();
    }

    protected void startApp() {
        TerrainMidlet.screen.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(TerrainMidlet.screen);
		// quit calls destroyApp through this field, so it needs startApp to have run first.
		instance = this;
    }
}
