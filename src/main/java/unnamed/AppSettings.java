/*
 * Saves and reads the chosen server address as UTF-8 text in the "server" record store; a failed
 * save is dropped silently and a failed read gives null.
 */
package unnamed;

public final class AppSettings {

	// The saved server address, "host:port", or null.
	public static String getServerAddress() {
		byte[] data = MathUtil.loadRecord("server");
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setServerAddress(String address) {
		try {
			MathUtil.saveRecord(address.getBytes("UTF-8"), "server");
		} catch (Exception ex) {
		}
	}

	public static ResponseListener getListener() {
		return MessageHandler.getInstance();
	}
}
