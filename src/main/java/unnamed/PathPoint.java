/*
 * A point, with an optional second end (toX, toY) for when it marks a line to another point.
 */
package unnamed;

public final class PathPoint {

	public int x, y, toX, toY;

	public PathPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public PathPoint(int x, int y, int toX, int toY) {
		this(x, y);
		this.toX = toX;
		this.toY = toY;
	}
}
