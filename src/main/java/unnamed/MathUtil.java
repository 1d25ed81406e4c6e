/*
 * Holds a sine table in 1/1024 units built once, random numbers, single-record store access and a
 * rectangle test.
 */
package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class MathUtil {

	private static final Random RANDOM = new Random();
	private static final int[] SIN = new int[360];

	static {
		for (int i = 0; i < 360; i++) {
			// Rounded to the nearest unit: 90 degrees gives 1024, 30 gives 512.
			SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
		}
	}

	// The bytes of record 1 of the record store, or null.
	public static byte[] loadRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception ex) {
			return null;
		}
	}

	// Stores data as record 1 of the record store, creating it.
	public static void saveRecord(byte[] data, String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// A new store has no records, so the first save adds record 1 and later saves
			// overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public static int random(int min, int max) {
		// Both ends are included: random(-4, 4) gives one of nine values.
		return min + RANDOM.nextInt(max - min + 1);
	}

	public static int randomOffset(int n) {
		return random(-n, n);
	}

	public static int sin(int degrees) {
		// Any int works: -90 becomes 270 and returns -1024.
		return SIN[(degrees % 360 + 360) % 360];
	}

	public static int cos(int degrees) {
		return sin(degrees + 90);
	}

	// The direction of (dx, dy) in degrees 0..359, y pointing down (90 down, 270 up).
	public static int angle(int dx, int dy) {
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 360; a++) {
			// long keeps large dx and dy from overflowing the product.
			long dot = (long) dx * cos(a) + (long) dy * SIN[a];
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
