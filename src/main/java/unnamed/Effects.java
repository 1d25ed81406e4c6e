/*
 * Keeps short-lived visual items as int arrays in one list. add makes a 6-tick puff, addParticle a
 * 12-tick particle and addBeam a 4-tick line. update ages every item and moves the particles, and
 * paint draws whatever is left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Short-lived puffs, falling particles and beams: {kind, x, y, vx or x2, vy or y2, ticks left, colour}.
public final class Effects {

	private static final int PUFF = 0, PARTICLE = 1, BEAM = 2;

	private Vector<int[]> items = new Vector<>();

	public void add(int x, int y, byte type) {
		items.addElement(new int[]{PUFF, x, y, 0, 0, 6, 0xF0F0F0});
	}

	public void addParticle(int x, int y, int vx, int vy, byte type) {
		items.addElement(new int[]{PARTICLE, x, y, vx, vy, 12, 0x8B5A2B});
	}

	public void addBeam(int x1, int y1, int x2, int y2, int color) {
		items.addElement(new int[]{BEAM, x1, y1, x2, y2, 4, color});
	}

	public void update() {
		for (int i = items.size() - 1; i >= 0; i--) {
			int[] e = items.elementAt(i);
			if (e[0] == PARTICLE) {
				e[1] += e[3];
				e[2] += e[4];
				// Particles fall: vy grows by one each tick, so a vy of −5 rises for five ticks,
				// then drops.
				e[4]++;
			}
			// An item is removed once its life reaches 0; walking backwards keeps the removal from
			// skipping the next item.
			if (--e[5] <= 0) {
				items.removeElementAt(i);
			}
		}
	}

	public void paint(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			int[] e = items.elementAt(i);
			g.setColor(e[6]);
			if (e[0] == BEAM) {
				g.drawLine(e[1], e[2], e[3], e[4]);
			} else if (e[0] == PUFF) {
				// A puff's radius is its remaining life, so it shrinks every tick.
				g.fillArc(e[1] - e[5], e[2] - e[5], 2 * e[5], 2 * e[5], 0, 360);
			} else {
				g.fillRect(e[1] - 1, e[2] - 1, 3, 3);
			}
		}
	}
}
