/*
 * A box-shaped object on the field, 42×40 unless changed, drawn as a light outline with both
 * diagonals; solid decides whether Terrain's obstacle test sees it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// An object left on the battlefield, such as a web.
public final class TerrainObject {

	public static int defaultKind = 0;

	public int id, x, y, kind;
	public int width = 42, height = 40;
	public boolean solid;

	public TerrainObject(int id, int x, int y, int kind, boolean solid) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.solid = solid;
	}

	public void paint(Graphics g) {
		g.setColor(0xDDDDDD);
		// width − 1 and height − 1 keep the outline inside the object's box.
		g.drawRect(x, y, width - 1, height - 1);
		g.drawLine(x, y, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x, y + height - 1);
	}
}
