package unnamed;

import java.util.Vector;

import selnoVo.TerrainMidlet;

// The effects of the special weapons: strikes from the sky, split and scattered explosions.
public final class WeaponEffects {

	public static Vector<PathPoint> strikes = new Vector<>();
	public static boolean strikesPending;
	public static int phase;
	// The angle of the last shot, in degrees, 90 up.
	public static int angle;

	// Pending strikes become a beam, an explosion and a crater at their ends.
	public static void update() {
		if (!strikesPending) {
			return;
		}
		for (int i = 0; i < strikes.size(); i++) {
			PathPoint p = strikes.elementAt(i);
			GameScene.effects.addBeam(p.x, p.y, p.toX, p.toY, 0xFFFF80);
			new Explosion(p.toX, p.toY, (byte) 2);
			GameScene.terrain.dig(p.toX, p.toY, 0);
		}
		strikes.removeAllElements();
		strikesPending = false;
	}

	public static void splitAt(int x, int y) {
		for (int i = -1; i <= 1; i++) {
			new Explosion(x + i * 20, y, (byte) 0);
		}
	}

	public static void specialHit(int x, int y) {
		new Explosion(x, y, (byte) 8);
		GameScene.terrain.dig(x, y, 30);
	}

	public static void scatterHit(int x, int y) {
		for (int i = -2; i <= 2; i++) {
			new Explosion(x + (MathUtil.cos(angle) * i * 15 >> 10), y - (MathUtil.sin(angle) * i * 15 >> 10), (byte) 0);
		}
	}

	public static void sparkHit(int x, int y) {
		for (int i = 0; i < 6; i++) {
			GameScene.effects.addParticle(x, y, MathUtil.randomOffset(4), MathUtil.random(-8, -3), (byte) 21);
		}
	}

	// Three strikes from the sky at random x in view, onto the ground.
	public static void starStrike() {
		for (int i = 0; i < 3; i++) {
			int x = MathUtil.random(View.offsetX, View.offsetX + TerrainMidlet.mainCanvas.screenWidth);
			int[] ground = Projectile.traceLine(x, 0, x, Terrain.height);
			if (ground != null) {
				strikes.addElement(new PathPoint(x, 0, ground[0], ground[1]));
			}
		}
		strikesPending = true;
	}

	// A strike onto each living player.
	public static void missileHit() {
		for (int i = 0; i < PlayerManager.players.length; i++) {
			Player p = PlayerManager.players[i];
			if (p.status != 5) {
				strikes.addElement(new PathPoint(p.x, 0, p.x, p.y));
			}
		}
		strikesPending = true;
	}

	public static void rocketHit() {
		View.mode = 3;
		Sound.play(0);
	}
}
