/*
 * Starts stage one with the first ship before each test, then checks steering, firing, map
 * enemies, the HP bar, hits both ways, pickups and the bomb. Sprites are placed straight into pool
 * slots, in hundredths of a pixel like the game's world coordinates.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
    @Before
    public void play() throws Exception {
        Game.start();
        Game.play(1, 0);
    }
    
    @Test
    public void theShipMovesFiresAndMeetsTheMapsEnemies() throws Exception {
        final PlayerShip ship = Game.player();
        final int x = ship.x;
        // 2000 hundredths is 20 pixels of movement while RIGHT is held.
        Game.press(Game.RIGHT, () -> ship.x > x + 2000);
        Game.waitFor("a shot", () -> PlayTest.anyAlive("playerShots"));
        Game.waitFor("an enemy from the map", () -> PlayTest.anyAlive("enemies"));
        // The HP bar is red for each hp, and the stage label sits under it.
        Game.waitFor("the HP bar and stage label", () -> Game.looks(29 + 90, 10, 0xFF0000) && Game.shows(0xFFFFFF, 0, 30, 40, 15));
    }
    
    @Test
    public void aShotKillsAnEnemyInItsWay() throws Exception {
        final PlayerShip ship = Game.player();
        // The enemy sits 6 pixels right of the ship and 120 pixels above it with 1 hp, so a shot
        // flying up should meet it.
        final Sprite enemy = Game.place("enemies", 0, ship.x + 600, ship.y - 12000, 24, 24, 1);
        Game.waitFor("the enemy shot down", () -> !enemy.alive);
        // A negative hp tells a kill from an enemy that left the screen with its hp intact.
        assertTrue("hit, not fallen off", enemy.hp < 0);
    }
    
    @Test
    public void enemyShotsCostHp() throws Exception {
        final PlayerShip ship = Game.player();
        final Sprite shot = Game.place("enemyShots", 5, ship.x + 1200, ship.y + 500, 8, 8, 0);
        Game.waitFor("the hit", () -> !shot.alive && ship.hp <= 97);
    }
    
    @Test
    public void pickupsRaisePowerAndGiveBombs() throws Exception {
        final PlayerShip ship = Game.player();
        final Sprite power = Game.place("pickups", 1, ship.x + 800, ship.y, 16, 16, 0);
        // Game.play set weaponPower to 3, so 6 means the pickup added 3.
        Game.waitFor("power taken", () -> !power.alive && ((Integer)Game.get("weaponPower")).intValue() == 6);
        final Sprite bomb = new Sprite(Game.canvas, null);
        bomb.spawn(1, ship.x + 800, ship.y, 16, 16, 0);
        // The same kind with frame 1 is expected to give a bomb rather than power.
        bomb.frame = 1;
        Game.pool("pickups")[0] = bomb;
        Game.waitFor("bomb taken", () -> !bomb.alive && ship.bombs == 1);
    }
    
    @Test
    public void theBombKeyUsesAChargeHurtsEnemiesAndClearsTheirShots() throws Exception {
        final PlayerShip ship = Game.player();
        ship.bombs = 1;
        final Sprite enemy = Game.place("enemies", 4, 20000, 0, 24, 24, 1000);
        final Sprite shot = Game.place("enemyShots", 4, 20000, 10000, 6, 10, 0);
        // Holding the bomb key until bombs falls to 0 shows that one charge was spent. bombing is
        // checked right after, while it still holds.
        Game.press(Game.BOMB, () -> ship.bombs == 0);
        assertTrue(ship.bombing);
        Game.waitFor("the bomb's work", () -> !enemy.alive && !shot.alive);
        assertTrue(enemy.hp <= 0);
    }
    
    /**
     * Returns true as soon as any slot is alive; a pool where every slot is dead gives false.
     */
    private static boolean anyAlive(final String pool) throws Exception {
        final Sprite[] sprites = Game.pool(pool);
        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i].alive) {
                return true;
            }
        }
        return false;
    }
}
