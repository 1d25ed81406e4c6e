package unnamed;

// The server list: names, hosts and ports.
public final class ThemeRegistry {

	/**
	 * These are parallel arrays, where entry i of each describes one server. They are null until a
	 * list loads.
	 */
	public static String[] themeNames, themeHosts;
	public static short[] themePorts;
}
