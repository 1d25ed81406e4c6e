package unnamed;

import javax.microedition.lcdui.Image;

// The ten bullet strips, /bullet/0.png to /bullet/9.png.
public final class BulletImages {

	public static Image[] images = new Image[10];

	static {
		ImageLoader loader = new ImageLoader("/bullet");
		for (int i = 0; i < images.length; i++) {
			images[i] = loader.load(i + ".png");
		}
	}
}
