package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	private String pack;

	public ImageLoader(String pack) {
		this.pack = pack;
	}

	// The image pack/name, or null when it is missing.
	public Image load(String name) {
		try {
			return Image.createImage(pack + "/" + name);
		} catch (IOException ex) {
			return null;
		}
	}
}
