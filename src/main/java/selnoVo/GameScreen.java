/*
 * Runs the MIDlet's single Canvas. A background thread loads the saved or fetched server list and
 * the music, then calls MainCanvas.update and repaints about every 50 ms until it is interrupted.
 * paint draws either the battle, when GameScene.battle is set, or the server list, and then lays
 * the current message box over it. Keys first dismiss an error box, then set the volume or quit,
 * and otherwise move through the list or steer the battle; connecting and reloading the list run
 * on their own threads. The static message, error and selected fields are shared between those
 * threads and the UI thread, and the battle is cleared and painted under the MainCanvas lock.
 */
package selnoVo;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.AppSettings;
import unnamed.Battle;
import unnamed.GameScene;
import unnamed.GameService;
import unnamed.MainCanvas;
import unnamed.Session;
import unnamed.Texts;
import unnamed.ThemeRegistry;

// The only screen: the server list, or the battle, and a message box over them.
public class GameScreen extends Canvas implements Runnable {
    /**
     * Text of the box drawn over the screen, or null for no box; while it is set, keys other than
     * star, pound and quit do nothing.
     */
    private static String message;
    /**
     * Marks message as an error: it is drawn red and the next key dismisses it, while a loading
     * box stays until its own thread clears it.
     */
    private static boolean error;
    /**
     * Index into ThemeRegistry.themeNames of the highlighted server, kept in 0..length-1 by
     * listKey.
     */
    private static int selected;

    public GameScreen() {
        // The canvas must exist before the thread starts, because run and paint use it at once.
        TerrainMidlet.mainCanvas = new MainCanvas();
        new Thread(this).start();
    }

    public void run() {
        TerrainMidlet.loadSavedThemes();
        // The server list is fetched only when no saved list was found.
        if (ThemeRegistry.themeNames == null) {
            TerrainMidlet.loadServerThemes();
        }
        TerrainMidlet.loadMusic();
        TerrainMidlet.startMusic();
        while (true) {
            TerrainMidlet.mainCanvas.update();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    public static void showLoading(String text) {
        error = false;
        message = text;
    }

    public static void finishLoading() {
        message = null;
    }

    // Shows text until the next key, and leaves the battle for the list.
    public static void showError(String text) {
        // Clearing under the same lock as update and paint means a tick or a frame sees either the
        // whole battle or none, so the next paint shows the list.
        synchronized (TerrainMidlet.mainCanvas) {
            GameScene.battle = null;
        }
        error = true;
        message = text;
    }

    public void paint(Graphics g) {
        MainCanvas canvas = TerrainMidlet.mainCanvas;
        int width = getWidth();
        // Passes the real width on, since Camera and the sky strikes read screenWidth instead of
        // getWidth.
        canvas.screenWidth = width;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        synchronized (canvas) {
            if (GameScene.battle != null) {
                canvas.paint(g);
            } else {
                g.setColor(0x102040);
                g.fillRect(0, 0, width, getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(Texts.chooseServer(), width / 2, 4, Graphics.TOP | Graphics.HCENTER);
                String[] names = ThemeRegistry.themeNames;
                for (int i = 0; names != null && i < names.length; i++) {
                    g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
                    g.drawString((i == selected ? "> " : "  ") + names[i], 4, 24 + i * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // message is read once, because another thread may set it to null between the check and
        // the drawing.
        String text = message;
        if (text != null) {
            Vector<String> lines = wrap(text, font, width - 20);
            // One font height per line plus 4 px above and below: two lines of a 13 px font make a
            // 34 px box.
            int height = lines.size() * font.getHeight() + 8;
            int top = (getHeight() - height) / 2;
            g.setColor(error ? 0x800000 : 0x404040);
            g.fillRect(5, top, width - 10, height);
            g.setColor(0xFFFFFF);
            // drawRect covers one pixel more than fillRect in each direction, so the smaller size
            // puts the outline on the fill's edge.
            g.drawRect(5, top, width - 11, height - 1);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(lines.elementAt(i), width / 2, top + 4 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    // Breaks text into lines no wider than width, between words.
    private static Vector<String> wrap(String text, Font font, int width) {
        Vector<String> lines = new Vector<>();
        String line = "";
        int start = 0;
        // The test is <= so the text after the last space is still read; the loop ends when start
        // passes the end. Empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // A line breaks only when it already holds a word, so a word wider than the box sits
            // alone on its line rather than after an empty one.
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        lines.addElement(line);
        return lines;
    }

    public void keyPressed(int keyCode) {
        // An error box swallows the key that dismisses it, whatever that key is.
        if (error && message != null) {
            message = null;
            return;
        }
        if (keyCode == KEY_STAR) {
            TerrainMidlet.setVolume(0);
        } else if (keyCode == KEY_POUND) {
            TerrainMidlet.setVolume(100);
        } else if (keyCode == -7) {
            TerrainMidlet.quit();
        } else if (message == null) {
            Battle battle = GameScene.battle;
            if (battle == null) {
                listKey(keyCode);
            } else {
                battleKey(battle, keyCode);
            }
        }
    }

    private void listKey(int keyCode) {
        int action = getGameAction(keyCode);
        // Key 0 reloads the list on its own thread, even when no list is loaded yet.
        if (keyCode == KEY_NUM0) {
            new Thread(new Runnable() {
                public void run() {
                    TerrainMidlet.loadServerThemes();
                }
            }).start();
        } else if (ThemeRegistry.themeNames == null) {
            return;
        } else if (action == UP) {
            selected = Math.max(0, selected - 1);
        } else if (action == DOWN) {
            selected = Math.min(ThemeRegistry.themeNames.length - 1, selected + 1);
        } else if (action == FIRE) {
            // The index is copied so that moving the selection later does not change the server
            // being connected.
            final int index = selected;
            new Thread(new Runnable() {
                public void run() {
                    connect(index);
                }
            }).start();
        }
    }

    /**
     * Runs off the UI thread. The address is saved before the connection is tried, so it stays
     * saved even when connecting fails; on success the scene starts and the box goes, and an
     * IOException leaves an error box and no battle.
     */
    private static void connect(int index) {
        showLoading(Texts.loadingMessage());
        TerrainMidlet.host = ThemeRegistry.themeHosts[index];
        TerrainMidlet.port = ThemeRegistry.themePorts[index];
        AppSettings.setServerAddress(TerrainMidlet.host + ":" + TerrainMidlet.port);
        try {
            Session.getInstance().connect(TerrainMidlet.host, TerrainMidlet.port);
            GameScene.start();
            finishLoading();
        } catch (IOException ex) {
            showError(Texts.connectError());
        }
    }

    private void battleKey(Battle battle, int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode == KEY_NUM1) {
            // Cycles 0..15, so from 15 the next press gives 0.
            battle.weapon = (byte) ((battle.weapon + 1) % 16);
        } else if (action == LEFT) {
            // Each press turns the angle by 5 degrees, with no bounds checked here; force moves by
            // 1.
            battle.angle += 5;
        } else if (action == RIGHT) {
            battle.angle -= 5;
        } else if (action == UP) {
            battle.force++;
        } else if (action == DOWN) {
            battle.force--;
        } else if (action == FIRE) {
            try {
                // The shot is only sent; the battle fires it when the server's frame comes back
                // through MessageHandler.
                GameService.getInstance().shoot(0, battle.weapon, battle.angle, battle.force);
            } catch (IOException ex) {
                showError(Texts.connectionLost());
            }
        }
    }
}
