/*
 * Each new Explosion adds itself to the static list all. updateAll ages every explosion and drops
 * one after TICKS updates. paintAll draws each as two rings that grow with age.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A ring that grows for a few ticks; its size and colour come from its kind.
public final class Explosion {

	private static final int[] COLORS = {0xFF8000, 0xFFFFFF, 0xFFD000, 0xFF3000, 0x60C0FF};
	private static final int TICKS = 6;

	public static Vector<Explosion> all = new Vector<>();

	private int x, y, radius, ticks;
	private byte kind;

	public Explosion(int x, int y, byte kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		// Kind 8 gives radius 28.
		radius = 12 + kind * 2;
		all.addElement(this);
	}

	public static void updateAll() {
		for (int i = all.size() - 1; i >= 0; i--) {
			Explosion e = all.elementAt(i);
			// An explosion is removed on its seventh update, once ticks passes 6.
			if (++e.ticks > TICKS) {
				all.removeElementAt(i);
			}
		}
	}

	public static void paintAll(Graphics g) {
		for (int i = 0; i < all.size(); i++) {
			Explosion e = all.elementAt(i);
			// The radius grows linearly from 0: at tick 3 of 6, radius 28 is drawn as 14.
			int r = e.radius * e.ticks / TICKS;
			// Kinds beyond the five colours wrap around: kind 8 uses COLORS[3].
			g.setColor(COLORS[e.kind % COLORS.length]);
			g.drawArc(e.x - r, e.y - r, 2 * r, 2 * r, 0, 360);
			g.drawArc(e.x - r + 2, e.y - r + 2, 2 * r - 4, 2 * r - 4, 0, 360);
		}
	}
}
