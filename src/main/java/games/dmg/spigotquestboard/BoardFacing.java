/*
 * Maps the four horizontal directions a board's front can face to x/z unit steps and to Bukkit's
 * BlockFace. It derives the along-board step by rotating the front step a quarter turn.
 * towardPlayer reverses a player's facing so the front looks back at that player.
 */
package games.dmg.spigotquestboard;

import java.util.Objects;

import org.bukkit.block.BlockFace;

/** The direction a board's front faces; "right" is along the board, as seen by someone facing its front. */
enum BoardFacing {
    NORTH(0, -1, BlockFace.NORTH),
    EAST(1, 0, BlockFace.EAST),
    SOUTH(0, 1, BlockFace.SOUTH),
    WEST(-1, 0, BlockFace.WEST);

    private final int x;
    private final int z;
    private final BlockFace blockFace;

    BoardFacing(int x, int z, BlockFace blockFace) {
        this.x = x;
        this.z = z;
        this.blockFace = blockFace;
    }

    int x() {
        return x;
    }

    int z() {
        return z;
    }

    /**
     * The rotation sends (x, z) to (z, -x). For NORTH, (0, -1) becomes (-1, 0), which is west: the
     * right-hand side of someone looking south at a north-facing front.
     */
    int rightX() {
        return z;
    }

    int rightZ() {
        return -x;
    }

    BlockFace blockFace() {
        return blockFace;
    }

    /**
     * NORTH_EAST, UP, DOWN and the other non-horizontal faces throw.
     */
    static BoardFacing towardPlayer(BlockFace playerFacing) {
        return switch (Objects.requireNonNull(playerFacing, "playerFacing")) {
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case EAST -> WEST;
            case WEST -> EAST;
            default -> throw new IllegalArgumentException("A quest board must face a horizontal direction.");
        };
    }
}
