package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The battle's part of the screen: its clock, the flash effect and image helpers.
public final class MainCanvas {

	public int ticks, screenWidth = 176, effectTicks;
	public boolean effectActive;

	// The square id of a strip of squares stacked downwards.
	public Image getBulletImage(Image strip, int id) {
		int size = strip.getWidth();
		return Image.createImage(strip, 0, id * size, size, size, 0);
	}

	// Draws img turned by angle degrees, centred on x, y when centered.
	public void drawRotated(Image img, int angle, Graphics g, int x, int y, boolean centered) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] src = new int[w * h];
		img.getRGB(src, 0, w, 0, 0, w, h);
		int size = (int) Math.sqrt(w * w + h * h) + 1;
		int[] dst = new int[size * size];
		int cos = MathUtil.cos(angle);
		int sin = MathUtil.sin(angle);
		for (int dy = 0; dy < size; dy++) {
			for (int dx = 0; dx < size; dx++) {
				int rx = dx - size / 2;
				int ry = dy - size / 2;
				int sx = (rx * cos + ry * sin >> 10) + w / 2;
				int sy = (ry * cos - rx * sin >> 10) + h / 2;
				if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
					dst[dy * size + dx] = src[sy * w + sx];
				}
			}
		}
		Image turned = Image.createRGBImage(dst, size, size, true);
		g.drawImage(turned, x, y, centered ? Graphics.HCENTER | Graphics.VCENTER : Graphics.TOP | Graphics.LEFT);
	}

	public synchronized void update() {
		ticks++;
		if (effectActive && ++effectTicks > 4) {
			effectActive = false;
		}
		if (GameScene.battle != null) {
			GameScene.update();
		}
	}

	public void paint(Graphics g) {
		GameScene.paint(g);
		if (effectActive) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, Terrain.height);
		}
	}
}
