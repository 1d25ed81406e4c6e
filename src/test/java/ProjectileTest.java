/*
 * Drives projectiles directly: shoot builds a straight path down to the ground and adds it to the
 * battle, and play ticks and paints until the battle drops it. Each test runs inside
 * Harness.inBattle, holding the game loop off, to cover every type 0..57 in both modes, the weapon
 * and type tables, webs, teleports, queued strikes and damage.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import selnoVo.TerrainMidlet;
import unnamed.Explosion;
import unnamed.GameScene;
import unnamed.Player;
import unnamed.PlayerManager;
import unnamed.Projectile;
import unnamed.Terrain;
import unnamed.WeaponEffects;

public class ProjectileTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    // A shot of the type from above x, down and to the right onto the ground, in the battle.
    static Projectile shoot(int type, int x) {
        // The line runs 3 px right for every 5 px down, from (x, 20).
        int[] end = Projectile.traceLine(x, 20, x + 300, 520);
        // Points 5 px apart down to the ground row: ground at 220 gives (220-20)/5+1 = 41 points,
        // plus the end point appended.
        int n = (end[1] - 20) / 5 + 1;
        short[] xs = new short[n + 1];
        short[] ys = new short[n + 1];
        for (int i = 0; i < n; i++) {
            // Each point stays on the traced line, and the traced end is the last point.
            xs[i] = (short) (x + 3 * i);
            ys[i] = (short) (20 + 5 * i);
        }
        xs[n] = (short) end[0];
        ys[n] = (short) end[1];
        // Type 48 also takes a one-point pair of arrays holding the end.
        Projectile shot = type == 48
            ? new Projectile((byte) type, xs, ys, (byte) 0, new short[]{xs[n]}, new short[]{ys[n]})
            : new Projectile((byte) type, xs, ys, (byte) 0);
        GameScene.battle.projectiles.addElement(shot);
        return shot;
    }

    // Ticks and draws the game until the battle lets its shots go.
    static void play() {
        // At most 200 ticks, so a shot that never ends fails instead of hanging.
        for (int i = 0; i < 200 && !GameScene.battle.projectiles.isEmpty(); i++) {
            TerrainMidlet.mainCanvas.update();
            Harness.paint();
        }
        assertTrue(GameScene.battle.projectiles.isEmpty());
    }

    @Test
    public void everyTypeFliesLandsAndIsDrawnInBothModes() {
        for (int mode = 0; mode <= 1; mode++) {
            for (int type = 0; type <= 57; type++) {
                final byte battleMode = (byte) mode;
                final int shotType = type;
                try {
                    Harness.inBattle(() -> {
                        GameScene.battle.mode = battleMode;
                        shoot(shotType, 150);
                        play();
                    });
                } catch (RuntimeException | AssertionError e) {
                    // Wraps the failure to name the type and mode that broke.
                    throw new AssertionError("type " + type + ", mode " + mode, e);
                }
            }
        }
    }

    @Test
    public void typeTables() {
        // One entry per weapon 0..15, the range battleKey cycles through.
        byte[] mapped = {0, 1, 2, 9, 10, 11, 19, 21, 17, 49, 48, 0, 0, 0, 33, 37};
        for (byte weapon = 0; weapon < 16; weapon++) {
            assertEquals(mapped[weapon], Projectile.mapType(weapon));
        }
        for (int type = 0; type <= 57; type++) {
            // Only types 4, 14, 16, 23 and 28 are stationary, and only 17 and 19 are timed.
            assertEquals(type == 4 || type == 14 || type == 16 || type == 23 || type == 28, Projectile.isStationary(type));
            assertEquals(type == 17 || type == 19, Projectile.isTimed(type));
        }
    }

    @Test
    public void aWebLeavesAnObstacleThatTheNextShotMeets() {
        Harness.inBattle(() -> {
            Projectile web = shoot(8, 200);
            play();
            int x = web.xs[web.xs.length - 1];
            int y = web.ys[web.ys.length - 1];
            assertTrue(Terrain.obstaclesActive);
            // The web's obstacle reaches 18 px left of its end but not 30 px right, and only when
            // the last argument is 0.
            assertTrue(Terrain.hitsObstacle(x - 18, y, (byte) 0));
            assertFalse(Terrain.hitsObstacle(x - 18, y, (byte) 1));
            assertFalse(Terrain.hitsObstacle(x + 30, y, (byte) 0));
            Projectile next = shoot(0, 200);
            play();
            try {
                // hitsWall is private, so it is read by reflection.
                assertEquals(true, Harness.get(Projectile.class, next, "hitsWall"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aTeleportShotMovesItsOwnerToItsEnd() {
        Harness.inBattle(() -> {
            Projectile shot = shoot(5, 250);
            play();
            assertEquals(shot.xs[shot.xs.length - 1], PlayerManager.players[0].x);
            assertEquals(shot.ys[shot.ys.length - 1], PlayerManager.players[0].y);
        });
    }

    @Test
    public void queuedImpactsBecomeStrikesAndExplosions() {
        Harness.inBattle(() -> {
            PlayerManager.players[1].characterId = 16;
            Projectile lightning = shoot(42, 250);
            while (!GameScene.battle.projectiles.isEmpty()) {
                // Calling battle.update directly skips GameScene.update and WeaponEffects.update,
                // so the strike stays pending for the checks.
                GameScene.battle.update();
            }
            assertTrue(WeaponEffects.strikesPending);
            assertEquals(1, WeaponEffects.strikes.size());
            assertEquals(lightning.xs[lightning.xs.length - 1], WeaponEffects.strikes.elementAt(0).toX);
            int explosions = Explosion.all.size();
            // One pending strike gives one explosion and empties the list.
            WeaponEffects.update();
            assertTrue(WeaponEffects.strikes.isEmpty());
            assertEquals(explosions + 1, Explosion.all.size());

            shoot(37, 250);
            while (!GameScene.battle.projectiles.isEmpty()) {
                GameScene.battle.update();
            }
            assertTrue(GameScene.bigMissileHit);
            explosions = Explosion.all.size();
            // GameScene.update consumes the big missile flag and adds one explosion.
            GameScene.update();
            assertFalse(GameScene.bigMissileHit);
            assertEquals(explosions + 1, Explosion.all.size());
        });
    }

    @Test
    public void aShotEndingInAPlayerTakesItsHpAndSyncOutsTheDead() {
        Harness.inBattle(() -> {
            Player target = PlayerManager.players[1];
            Player other = PlayerManager.players[0];
            int ground = other.y;
            // Lifted 20 px so that sync must drop it back to the ground.
            other.y -= 20;
            // With 20 hp the hit leaves 0, and sync marks any player at 0 or less as out, status
            // 5.
            target.hp = 20;
            Projectile shot = shoot(0, 250);
            PlayerManager.moveTo(1, shot.xs[shot.xs.length - 1], shot.ys[shot.ys.length - 1]);
            play();
            assertEquals(0, target.hp);
            assertEquals(5, target.status);
            assertEquals(ground, other.y);
            assertEquals(0, other.status);
        });
    }
}
