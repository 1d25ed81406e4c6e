/*
 * Holds this phone's aim settings and the list of shots in the air. fire computes a shot's whole
 * path up front in fixed point (10 fractional bits), using the terrain trace to find hits, then
 * appends a Projectile built from that path. update advances every shot and points the camera at
 * the first one in the list. onProjectileDone takes a finished shot out of the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// One battle: the aim of this phone's player and the shots in the air.
public final class Battle {

	public byte mode;
	public int force = 20, power, angle = 45;
	public byte weapon;
	public Vector<Projectile> projectiles = new Vector<>();

	// The path from above the owner's head, one point a tick, until the ground or off the map.
	public void fire(byte owner, byte weapon, int angle, int force) {
		byte type = Projectile.mapType(weapon);
		WeaponEffects.angle = angle;
		this.force = force;
		Player player = PlayerManager.players[owner];
		Vector<PathPoint> path = new Vector<>();
		Vector<PathPoint> bounces = new Vector<>();
		int x = player.x << 10;
		// The shift binds after the subtraction, so the start is (player.y − 30) << 10: 30 pixels
		// above the feet.
		int y = player.y - 30 << 10;
		int vx = MathUtil.cos(angle) * force / 2;
		int vy = -MathUtil.sin(angle) * force / 2;
		// Type 19 may fly 500 pixels past either side of the map before its path ends; other types
		// 64.
		int limit = type == 19 ? 500 : 64;
		path.addElement(new PathPoint(x >> 10, y >> 10));
		while (true) {
			int[] hit = Projectile.traceLine(x >> 10, y >> 10, x + vx >> 10, y + vy >> 10);
			x += vx;
			y += vy;
			// Gravity of 512 units, half a pixel per tick, added after each step.
			vy += 512;
			if (hit != null) {
				path.addElement(new PathPoint(hit[0], hit[1]));
				// Type 48 ends only on its third hit, after two bounces are recorded; any other
				// type ends on its first hit.
				if (type != 48 || bounces.size() == 2) {
					break;
				}
				// The bouncing shot jumps up again from where it hit.
				bounces.addElement(new PathPoint(hit[0], hit[1]));
				x = hit[0] << 10;
				y = hit[1] - 1 << 10;
				// A downward speed of 4096 becomes −2048 upward: half the speed, reversed.
				vy = -vy / 2;
				continue;
			}
			path.addElement(new PathPoint(x >> 10, y >> 10));
			// A path also ends past either side limit or 100 pixels below the map's bottom; rising
			// off the top does not end it.
			if (x >> 10 < -limit || x >> 10 > limit + Terrain.width || y >> 10 > Terrain.height + 100) {
				break;
			}
		}
		short[][] points = toArrays(path);
		Projectile shot;
		if (type == 48) {
			short[][] bouncePoints = toArrays(bounces);
			shot = new Projectile(type, points[0], points[1], owner, bouncePoints[0], bouncePoints[1]);
		} else {
			shot = new Projectile(type, points[0], points[1], owner);
		}
		projectiles.addElement(shot);
	}

	private static short[][] toArrays(Vector<PathPoint> points) {
		// Coordinates are narrowed to short, one row for x and one for y.
		short[][] xy = new short[2][points.size()];
		for (int i = 0; i < points.size(); i++) {
			xy[0][i] = (short) points.elementAt(i).x;
			xy[1][i] = (short) points.elementAt(i).y;
		}
		return xy;
	}

	public void update() {
		// Walking backwards keeps the loop correct if a shot leaves the list while it updates.
		for (int i = projectiles.size() - 1; i >= 0; i--) {
			projectiles.elementAt(i).update();
		}
		if (!projectiles.isEmpty()) {
			Projectile first = projectiles.elementAt(0);
			GameScene.camera.focus(first.xs[first.frameIndex], first.ys[first.frameIndex]);
		}
	}

	public void paint(Graphics g) {
		for (int i = 0; i < projectiles.size(); i++) {
			projectiles.elementAt(i).paint(g);
		}
	}

	public void onProjectileDone(Projectile projectile, boolean hit, int x, int y, int lastX, int lastY, byte owner) {
		projectiles.removeElement(projectile);
	}

	// Digs the crater of the special bullet.
	public void specialImpact(int x, int y) {
		GameScene.terrain.dig(x, y, 30);
	}

	// Hits the players near the point.
	public void timedImpact(int x, int y) {
		// The test is a square of 40 pixels each way, not a circle; hit(1) takes 30 hp.
		for (int i = 0; i < PlayerManager.players.length; i++) {
			Player p = PlayerManager.players[i];
			if (Math.abs(p.x - x) < 40 && Math.abs(p.y - y) < 40) {
				p.hit(1);
			}
		}
	}
}
