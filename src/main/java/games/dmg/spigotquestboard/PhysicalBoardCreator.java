/*
 * Builds a quest board in the world around an anchor block and registers its clickable locations,
 * treating both steps as one operation. create checks that each planned block is empty and that no
 * interaction location is already registered. It then snapshots the planned blocks, places them
 * and registers the locations. A registry conflict or any failure restores the snapshots in
 * reverse order.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.block.Block;

final class PhysicalBoardCreator {
    private final BoardRegistry registry;
    private final WorldFactory worlds;

    PhysicalBoardCreator(BoardRegistry registry, WorldFactory worlds) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.worlds = Objects.requireNonNull(worlds, "worlds");
    }

    PhysicalBoardCreationResult create(Block anchorBlock, BoardFacing facing) throws IOException {
        Objects.requireNonNull(anchorBlock, "anchorBlock");
        BoardId anchor = BoardId.from(anchorBlock);
        String worldName = anchorBlock.getWorld().getName();
        PhysicalBoardPlan plan = PhysicalBoardPlan.create(anchor, facing);
        PhysicalBoardWorld world = worlds.open(anchorBlock);

        // Both checks run before anything is changed, so OBSTRUCTED and ALREADY_REGISTERED
        // returned here need no rollback.
        for (PhysicalBoardPlan.Placement placement : plan.placements()) {
            if (!world.isEmpty(placement.location())) {
                return PhysicalBoardCreationResult.OBSTRUCTED;
            }
        }
        for (BoardId location : plan.interactionLocations()) {
            if (registry.contains(location)) {
                return PhysicalBoardCreationResult.ALREADY_REGISTERED;
            }
        }

        // Insertion order follows the placement order, which rollback walks backwards.
        Map<BoardId, Object> snapshots = new LinkedHashMap<>();
        try {
            // Every snapshot is taken before the first block is placed, so a failed placement can
            // restore all positions.
            for (PhysicalBoardPlan.Placement placement : plan.placements()) {
                snapshots.put(placement.location(), world.snapshot(placement.location()));
            }
            for (PhysicalBoardPlan.Placement placement : plan.placements()) {
                world.place(placement, facing);
            }
            List<RegisteredBoard> registrations = plan.interactionLocations().stream()
                    .map(location -> new RegisteredBoard(location, worldName))
                    .toList();
            // The registry rejects the batch if a location was registered after the earlier check;
            // the placed blocks are then restored.
            if (registry.registerAll(registrations) != BoardRegistrationResult.CREATED) {
                rollback(world, snapshots, null);
                return PhysicalBoardCreationResult.ALREADY_REGISTERED;
            }
            return PhysicalBoardCreationResult.CREATED;
        } catch (RuntimeException | IOException exception) {
            rollback(world, snapshots, exception);
            if (exception instanceof IOException ioException) {
                throw ioException;
            }
            throw new IOException("Could not generate physical quest board", exception);
        }
    }

    /**
     * Attempts every restore even when some fail, and the first failure collects the rest as
     * suppressed. With no original failure it throws IOException; otherwise it is attached to the
     * original failure, which the caller then rethrows.
     */
    private static void rollback(
            PhysicalBoardWorld world,
            Map<BoardId, Object> snapshots,
            Throwable failure
    ) throws IOException {
        RuntimeException rollbackFailure = null;
        List<Map.Entry<BoardId, Object>> entries = new ArrayList<>(snapshots.entrySet());
        for (int index = entries.size() - 1; index >= 0; index--) {
            Map.Entry<BoardId, Object> entry = entries.get(index);
            try {
                world.restore(entry.getKey(), entry.getValue());
            } catch (RuntimeException exception) {
                if (rollbackFailure == null) {
                    rollbackFailure = exception;
                } else {
                    rollbackFailure.addSuppressed(exception);
                }
            }
        }
        if (rollbackFailure != null) {
            if (failure == null) {
                throw new IOException("Could not fully restore physical quest board", rollbackFailure);
            }
            failure.addSuppressed(rollbackFailure);
        }
    }

    interface WorldFactory {
        PhysicalBoardWorld open(Block anchorBlock);
    }
}
