package unnamed;

public final class Geometry {

	// The quarter of the move: 0 right-up, 1 right-down, 2 left-down, 3 left-up.
	public static int direction(int x1, int y1, int x2, int y2) {
		if (x2 >= x1) {
			return y2 <= y1 ? 0 : 1;
		}
		return y2 > y1 ? 2 : 3;
	}
}
