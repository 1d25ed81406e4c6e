package unnamed;

public final class View {

	// mode: how hard the view shakes.
	public static int mode, offsetX, offsetY;
}
