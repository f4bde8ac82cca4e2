package unnamed;

/**
 * The player's ship: a sprite with the lives counter and the bomb state GameCanvas keeps on it.
 */
public final class PlayerShip extends Sprite
{
    // Above 0 the ship respawns when dead; at 0 and below it counts the frames to game over.
    public int spawnDelay;
    public boolean bombing;
    public int bombTick;
    /**
     * The bomb key spends one charge from bombs and sets bombing.
     */
    public int bombs;
    // Set while the beam (weapon type 0) is out, so fireWeapon spawns it once.
    public boolean busy;
    
    public PlayerShip(final GameCanvas canvas) {
        // No image is kept; the ship is handed its image at each draw, like every pool slot.
        super(canvas, null);
    }
}
