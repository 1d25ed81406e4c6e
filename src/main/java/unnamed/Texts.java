/*
 * Vietnamese on-screen strings, one method each, for choosing a server, loading and connection
 * errors.
 */
package unnamed;

public final class Texts {

	public static String chooseServer() {
		return "Chọn máy chủ";
	}

	public static String loadingMessage() {
		return "Đang tải...";
	}

	public static String connectError() {
		return "Không kết nối được máy chủ.";
	}

	public static String connectionLost() {
		return "Mất kết nối với máy chủ.";
	}
}
