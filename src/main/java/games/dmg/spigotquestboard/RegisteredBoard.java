/*
 * Pairs a board's BoardId with its world's name, reading both from the same Block in from; neither
 * may be null.
 */
package games.dmg.spigotquestboard;

import java.util.Objects;

import org.bukkit.block.Block;

record RegisteredBoard(BoardId id, String worldName) {
    RegisteredBoard {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(worldName, "worldName");
    }

    static RegisteredBoard from(Block block) {
        return new RegisteredBoard(BoardId.from(block), block.getWorld().getName());
    }
}
