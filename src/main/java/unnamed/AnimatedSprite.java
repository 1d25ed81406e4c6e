/*
 * Draws single frames from a vertical strip: frame n is the region starting at y = n ×
 * frameHeight, the full frame width wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames of one size stacked downwards in one image.
public final class AnimatedSprite {

	public int frameCount;

	private Image image;
	private int frameWidth, frameHeight;

	public AnimatedSprite(Image img, int frameWidth, int frameHeight) {
		image = img;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// A null image counts as one frame and paint then draws nothing; a 32-wide, 128-high image
		// with 32-high frames gives 4.
		frameCount = img == null ? 1 : img.getHeight() / frameHeight;
	}

	public AnimatedSprite(Image img, int frames) {
		this(img, img.getWidth(), img.getHeight() / frames);
	}

	public void paint(int frame, int x, int y, int transform, int anchor, Graphics g) {
		if (image != null) {
			g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
		}
	}

	/**
	 * Frames are grouped in rows of framesPerRow within the strip: row 2, frame 1 with 4 per row
	 * draws frame 9.
	 */
	public void paintRow(Graphics g, int frame, int x, int y, int transform, int anchor, int row, int framesPerRow) {
		paint(row * framesPerRow + frame, x, y, transform, anchor, g);
	}
}
