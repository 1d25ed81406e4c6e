/*
 * Plays short tones through the media Manager; a tone the device cannot play is skipped without
 * notice.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class Sound {

	// 0 explosion, 1 shot.
	public static void play(int id) {
		try {
			// Explosion is note 40 for 150 ms, shot is note 76 for 60 ms, both at volume 80.
			Manager.playTone(id == 0 ? 40 : 76, id == 0 ? 150 : 60, 80);
		} catch (MediaException ex) {
		}
	}
}
