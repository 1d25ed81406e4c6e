/*
 * Drives the running MIDlet and its local servers end to end: choosing a server, aiming and firing
 * so the shot comes back, digs a crater and hurts a player, and a connection that is refused. It
 * also checks the ground search and an off-map shot on a battle started directly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import selnoVo.TerrainMidlet;
import unnamed.AppSettings;
import unnamed.Battle;
import unnamed.GameScene;
import unnamed.Player;
import unnamed.PlayerManager;
import unnamed.Projectile;
import unnamed.Terrain;
import unnamed.Texts;
import unnamed.View;
import unnamed.WeaponEffects;

public class BattleTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    static int key(int gameAction) {
        // The screen's handlers read game actions, so each action is turned into this device's key
        // code.
        return Harness.screen.getKeyCode(gameAction);
    }

    @Test
    public void choosesTheServerAimsFiresAndTheShotLeavesACrater() throws Exception {
        // selected cannot go below 0, so UP stays on the first server, port 19149.
        Harness.key(key(Canvas.UP));
        Harness.key(key(Canvas.FIRE));
        // connect runs on its own thread, so the test waits for the battle and for the box to
        // close.
        Harness.await(() -> GameScene.battle != null && Harness.message() == null);
        assertEquals("127.0.0.1:19149", AppSettings.getServerAddress());
        Battle battle = GameScene.battle;
        Harness.key(key(Canvas.RIGHT));
        Harness.key(key(Canvas.UP));
        Harness.key(Canvas.KEY_NUM1);
        Harness.key(Canvas.KEY_NUM1);
        // One RIGHT takes 5 from the angle, one UP adds 1 to the force and two NUM1 presses give
        // weapon 2, so the battle starts at 45, 20 and 0.
        assertEquals(40, battle.angle);
        assertEquals(21, battle.force);
        assertEquals(2, battle.weapon);
        Harness.key(Canvas.KEY_NUM1);
        Harness.key(key(Canvas.FIRE));
        // The relay sends the shot back; the battle makes it fly, towards the right.
        Harness.await(() -> !battle.projectiles.isEmpty());
        Projectile shot = battle.projectiles.elementAt(0);
        // A third press made the weapon 3, which Projectile.mapType turns into type 9.
        assertEquals(9, shot.type);
        assertEquals(40, WeaponEffects.angle);
        int endX = shot.xs[shot.xs.length - 1];
        int endY = shot.ys[shot.ys.length - 1];
        assertTrue(Terrain.isSolid(endX, endY));
        Player target = PlayerManager.players[1];
        synchronized (TerrainMidlet.mainCanvas) {
            // Moved under the lock so the game thread is not in the middle of a tick.
            PlayerManager.moveTo(1, (short) endX, (short) endY);
        }
        Harness.await(() -> {
            // Painting on each poll keeps the drawing code running while the game thread flies the
            // shot.
            Harness.paint();
            return battle.projectiles.isEmpty();
        });
        assertFalse(Terrain.isSolid(endX, endY));
        // 80 is 100 less 20, what Player.hit takes when n is 0.
        assertEquals(80, target.hp);
        // The camera followed the shot to the right.
        assertTrue(View.offsetX > 0);

        // Closing the relay makes MessageHandler get null, which shows the lost-connection box and
        // clears the battle.
        GameServer.relay.close();
        Harness.await(() -> Texts.connectionLost().equals(Harness.message()));
        assertNull(GameScene.battle);
        Harness.key(Canvas.KEY_NUM5);
        assertNull(Harness.message());
    }

    @Test
    public void aServerWhereNothingListensShowsTheConnectError() throws Exception {
        // The second server, port 19150, has nothing listening.
        Harness.key(key(Canvas.DOWN));
        Harness.key(key(Canvas.FIRE));
        Harness.await(() -> Texts.connectError().equals(Harness.message()));
        assertNull(GameScene.battle);
        Harness.key(Canvas.KEY_NUM5);
        assertNull(Harness.message());
        // Puts the selection back on the first server.
        Harness.key(key(Canvas.UP));
    }

    @Test
    public void traceLineFindsTheGroundOrNothing() {
        Harness.inBattle(() -> {
            int[] ground = Projectile.traceLine(100, 0, 100, Terrain.height);
            assertEquals(100, ground[0]);
            assertTrue(Terrain.isSolid(100, ground[1]));
            assertFalse(Terrain.isSolid(100, ground[1] - 1));
            // A line that stops one pixel above the ground finds nothing.
            assertNull(Projectile.traceLine(100, 0, 100, ground[1] - 1));
            assertNull(Projectile.traceLine(-50, -50, -10, Terrain.height));
        });
    }

    @Test
    public void aShotThatLeavesTheMapEndsOffItAndIsDropped() {
        Harness.inBattle(() -> {
            Battle battle = GameScene.battle;
            // 135 degrees, with 90 straight up, aims up and to the left, off the map.
            battle.fire((byte) 0, (byte) 0, 135, 40);
            Projectile shot = battle.projectiles.elementAt(0);
            assertTrue(shot.xs[shot.xs.length - 1] < -64);
            // The path stops at its first point past x = -64.
            assertTrue(shot.xs[shot.xs.length - 2] >= -64);
            // At most 100 ticks, so a shot that is never dropped fails the test instead of hanging
            // it.
            for (int i = 0; i < 100 && !battle.projectiles.isEmpty(); i++) {
                TerrainMidlet.mainCanvas.update();
            }
            assertTrue(battle.projectiles.isEmpty());
        });
    }
}
