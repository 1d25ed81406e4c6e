/*
 * Static hub of the battle. start must run before update or paint, since both use the parts it
 * builds. update advances one tick in a fixed order: shots, effects, explosions, weapon effects.
 * It then turns each impact flag set during the tick into an explosion and eases the shake. paint
 * draws the sky, then the world shifted by the camera offset plus shake, then the status line
 * unshifted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.TerrainMidlet;

// The battle scene: its parts, its clock and what it draws.
public final class GameScene {

	public static Battle battle;
	public static Effects effects;
	public static Terrain terrain;
	public static Camera camera;
	public static int tick, displayMode;
	public static boolean specialBulletActive;
	public static boolean bigMissileHit, blastHit, starHit, specialHit, flameHit;
	public static int bigMissileX, bigMissileY, blastX, blastY, starX, starY, specialX, specialY, flameX, flameY;

	// The terrain, two players, the battle, effects and camera.
	public static void start() {
		terrain = new Terrain();
		// Players start 60 pixels from each edge; sync then drops them onto the new ground, so the
		// terrain must be built first.
		PlayerManager.players = new Player[]{new Player(60), new Player(Terrain.width - 60)};
		PlayerManager.sync();
		effects = new Effects();
		camera = new Camera();
		// The explosion list is static, so leftovers from an earlier battle are cleared here.
		Explosion.all.removeAllElements();
		View.offsetX = 0;
		battle = new Battle();
	}

	public static void update() {
		tick++;
		battle.update();
		effects.update();
		Explosion.updateAll();
		WeaponEffects.update();
		// Each flag is read and cleared in one call; the kinds 6, 5, 14, 8 and 15 pick the
		// explosion's size and colour.
		bigMissileHit = explodeIf(bigMissileHit, bigMissileX, bigMissileY, 6);
		blastHit = explodeIf(blastHit, blastX, blastY, 5);
		starHit = explodeIf(starHit, starX, starY, 14);
		specialHit = explodeIf(specialHit, specialX, specialY, 8);
		flameHit = explodeIf(flameHit, flameX, flameY, 15);
		// The shake drops by one every fourth tick, so mode 3 fades out within 12 ticks.
		if (View.mode > 0 && tick % 4 == 0) {
			View.mode--;
		}
	}

	// An impact that a shot set becomes an explosion; the flag is cleared.
	private static boolean explodeIf(boolean hit, int x, int y, int kind) {
		if (hit) {
			new Explosion(x, y, (byte) kind);
		}
		// Returns false whether or not the flag was set, so the caller's flag is always cleared.
		return false;
	}

	public static void paint(Graphics g) {
		int width = TerrainMidlet.mainCanvas.screenWidth;
		g.setColor(0x87CEEB);
		g.fillRect(0, 0, width, Terrain.height);
		int dx = -View.offsetX + MathUtil.randomOffset(View.mode);
		int dy = -View.offsetY + MathUtil.randomOffset(View.mode);
		// The translation is undone after the world is drawn, so the text at 2, 2 stays fixed on
		// screen.
		g.translate(dx, dy);
		terrain.paint(g);
		for (int i = 0; i < PlayerManager.players.length; i++) {
			PlayerManager.players[i].paint(g);
		}
		battle.paint(g);
		Explosion.paintAll(g);
		effects.paint(g);
		g.translate(-dx, -dy);
		g.setColor(0x000000);
		g.drawString("Súng " + battle.weapon + "  Góc " + battle.angle + "  Lực " + battle.force, 2, 2,
				Graphics.TOP | Graphics.LEFT);
	}
}
