/*
 * Identifies a board by its world's UUID and its block coordinates; from reads all four values off
 * a Block.
 */
package games.dmg.spigotquestboard;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.block.Block;

record BoardId(UUID worldId, int x, int y, int z) {
    BoardId {
        Objects.requireNonNull(worldId, "worldId");
    }

    static BoardId from(Block block) {
        Objects.requireNonNull(block, "block");
        return new BoardId(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
    }
}
