package unnamed;

import selnoVo.TerrainMidlet;

public final class Camera {

	// Centres the view on the point, inside the world. The world is one screen high,
	// so View.offsetY stays 0 and only the shake moves the view up and down.
	public void focus(int x, int y) {
		int screenWidth = TerrainMidlet.mainCanvas.screenWidth;
		View.offsetX = Math.max(0, Math.min(x - screenWidth / 2, Terrain.width - screenWidth));
	}
}
