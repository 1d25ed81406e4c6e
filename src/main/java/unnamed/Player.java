package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One player of the battle; (x, y) is the middle of its feet.
public final class Player {

	public static Image specialImage = new ImageLoader("/item").load("special.png");
	public static boolean needsSync;
	public static int markerX = -1000, markerY = -1000;

	public int x, y, hp = 100, status, state, characterId;
	public int flightOffset, flightState, flightMode, targetX;
	public boolean ridingBullet, flying, launching, bombActive, needsUpdate, moving;

	public Player(int x) {
		this.x = x;
	}

	// Takes hp, more for a larger n.
	public void hit(int n) {
		hp -= 20 + n * 10;
		needsSync = true;
	}

	public void paint(Graphics g) {
		if (status == 5) {
			return;
		}
		g.setColor(0x2050C0);
		g.fillRect(x - 6, y - 24, 12, 24);
		g.setColor(0xFF0000);
		g.fillRect(x - 10, y - 30, Math.max(0, hp) / 5, 3);
	}
}
