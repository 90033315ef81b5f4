/*
 * Checks the plan for every facing: 25 placements, 17 interaction locations, eight logs, and five
 * signs one block in front of the anchor plane. Also checks how a facing is derived from the face
 * a player looks at.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

class PhysicalBoardPlanTest {
    @Test
    void everyFacingPlans25BlocksWith17InteractionsAndItsSignsInFront() {
        BoardId anchor = new BoardId(UUID.randomUUID(), 10, 63, -4);
        for (BoardFacing facing : BoardFacing.values()) {
            PhysicalBoardPlan plan = PhysicalBoardPlan.create(anchor, facing);
            assertEquals(25, plan.placements().size());
            assertEquals(17, plan.interactionLocations().size());
            for (PhysicalBoardPlan.Placement placement : plan.placements()) {
                // Projects the offset from the anchor onto the facing direction. A result of 1
                // means one block in front and 0 means the anchor's plane, so signs must give 1
                // and all other blocks 0.
                int forward = (placement.location().x() - anchor.x()) * facing.x()
                        + (placement.location().z() - anchor.z()) * facing.z();
                assertEquals(placement.sign() ? 1 : 0, forward, placement.toString());
            }
            assertEquals(5, plan.placements().stream().filter(PhysicalBoardPlan.Placement::sign).count());
            assertEquals(8, plan.placements().stream().filter(placement -> "OAK_LOG".equals(placement.material())).count());
        }
        // The board faces back toward the player, opposite the face looked at. A vertical face has
        // no such direction and is rejected.
        assertEquals(BoardFacing.SOUTH, BoardFacing.towardPlayer(BlockFace.NORTH));
        assertEquals(BlockFace.WEST, BoardFacing.towardPlayer(BlockFace.EAST).blockFace());
        assertThrows(IllegalArgumentException.class, () -> BoardFacing.towardPlayer(BlockFace.UP));
    }
}
