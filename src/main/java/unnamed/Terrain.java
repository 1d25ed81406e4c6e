/*
 * Keeps the ground as a static ARGB pixel array, so static isSolid works without an instance. Each
 * constructor call makes new ground and empties the static object list. dig clears pixels and
 * drops the cached image, and paint rebuilds it from the pixels on its next call. Objects sit in a
 * separate static list, used for obstacle tests and drawn over the ground.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The ground of the battle: one ARGB pixel a point, 0 where it is empty.
public final class Terrain {

	public static int width = 528, height = 220;
	public static boolean obstaclesActive;

	private static int[] pixels;
	private static Vector<TerrainObject> objects = new Vector<>();

	private Image image;

	public Terrain() {
		pixels = new int[width * height];
		objects.removeAllElements();
		obstaclesActive = false;
		int phase = MathUtil.random(0, 359);
		for (int x = 0; x < width; x++) {
			// The surface sits near y 150, varied by two sine terms that share one random phase,
			// so each battle gets different hills.
			int top = 150 + (MathUtil.sin(x + phase) * 30 + MathUtil.sin(x * 3 + phase) * 10 >> 10);
			for (int y = top; y < height; y++) {
				// The top 4 rows of each column get the grass colour, the rest the earth colour;
				// both are non-zero, which is what isSolid tests.
				pixels[y * width + x] = y - top < 4 ? 0xFF3C9A2E : 0xFF8B5A2B;
			}
		}
	}

	public static boolean isSolid(int x, int y) {
		// Any point outside the map counts as empty.
		return x >= 0 && x < width && y >= 0 && y < height && pixels[y * width + x] != 0;
	}

	// A point inside an object; mode 1: inside its inner half.
	public static boolean hitsObstacle(int x, int y, byte mode) {
		for (int i = 0; i < objects.size(); i++) {
			TerrainObject o = objects.elementAt(i);
			// Mode 1 shrinks the box by a quarter on each side: a 42×40 object tests only its
			// inner 22×20.
			int dx = mode == 1 ? o.width / 4 : 0;
			int dy = mode == 1 ? o.height / 4 : 0;
			if (o.solid && MathUtil.inRect(x, y, o.x + dx, o.y + dy, o.width - 2 * dx, o.height - 2 * dy)) {
				return true;
			}
		}
		return false;
	}

	public static void addObject(TerrainObject object) {
		objects.addElement(object);
		obstaclesActive = true;
	}

	// Clears a circle of ground; the hole types dig deeper.
	public void dig(int cx, int cy, int type) {
		// Types 25, 30 and 52 dig radius 24, others 16. Loop bounds are clipped to the map, and
		// the test is strict, so a point exactly r away is kept.
		int r = type == 25 || type == 30 || type == 52 ? 24 : 16;
		for (int y = Math.max(0, cy - r); y < Math.min(height, cy + r); y++) {
			for (int x = Math.max(0, cx - r); x < Math.min(width, cx + r); x++) {
				if ((x - cx) * (x - cx) + (y - cy) * (y - cy) < r * r) {
					pixels[y * width + x] = 0;
				}
			}
		}
		// Dropping the image makes paint rebuild it from the changed pixels.
		image = null;
	}

	public void paint(Graphics g) {
		if (image == null) {
			image = Image.createRGBImage(pixels, width, height, true);
		}
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < objects.size(); i++) {
			objects.elementAt(i).paint(g);
		}
	}
}
