package unnamed;

public final class PlayerManager {

	public static Player[] players;

	// The player of this phone.
	public static Player current() {
		return players[0];
	}

	public static void moveTo(int index, short x, short y) {
		players[index].x = x;
		players[index].y = y;
	}

	// Players at hp 0 or less are out (status 5); the living drop onto the ground.
	public static void sync() {
		for (int i = 0; i < players.length; i++) {
			Player p = players[i];
			if (p.hp <= 0) {
				p.status = 5;
			} else {
				while (p.y < Terrain.height && !Terrain.isSolid(p.x, p.y)) {
					p.y++;
				}
			}
		}
	}
}
