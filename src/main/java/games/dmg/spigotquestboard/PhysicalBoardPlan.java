/*
 * Computes the blocks of a quest board from an anchor and a facing. The board is a 5-wide, 4-high
 * wooden back wall starting one block above the anchor, with five wall signs one block in front of
 * it. The interaction locations are the 12 inner planks and the 5 signs: 17 of the 25 placements.
 */
package games.dmg.spigotquestboard;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

record PhysicalBoardPlan(
        BoardFacing facing,
        List<Placement> placements,
        Set<BoardId> interactionLocations
) {
    PhysicalBoardPlan {
        Objects.requireNonNull(facing, "facing");
        // Defensive copies make the plan immutable. The placement list keeps its order, but the
        // copied set does not promise any iteration order.
        placements = List.copyOf(Objects.requireNonNull(placements, "placements"));
        interactionLocations = Set.copyOf(Objects.requireNonNull(interactionLocations, "interactionLocations"));
    }

    static PhysicalBoardPlan create(BoardId anchor, BoardFacing facing) {
        Objects.requireNonNull(anchor, "anchor");
        Objects.requireNonNull(facing, "facing");
        List<Placement> placements = new ArrayList<>(25);
        Set<BoardId> interactions = new LinkedHashSet<>(17);
        for (int height = 1; height <= 4; height++) {
            for (int lateral = -2; lateral <= 2; lateral++) {
                BoardId location = offset(anchor, facing, lateral, height, 0);
                // The two outer columns are logs and the three inner columns are planks; only the
                // planks become interaction locations.
                String material = Math.abs(lateral) == 2 ? "OAK_LOG" : "OAK_PLANKS";
                placements.add(new Placement(location, material));
                if ("OAK_PLANKS".equals(material)) {
                    interactions.add(location);
                }
            }
        }
        // Three decorative signs sit at height 2, with the instruction sign and the title sign
        // stacked above the centre one.
        for (int lateral = -1; lateral <= 1; lateral++) {
            BoardId location = offset(anchor, facing, lateral, 2, 1);
            placements.add(new Placement(location, "OAK_WALL_SIGN", PhysicalBoardSignKind.DECORATIVE));
            interactions.add(location);
        }
        addSign(placements, interactions, offset(anchor, facing, 0, 3, 1),
                PhysicalBoardSignKind.INSTRUCTION);
        addSign(placements, interactions, offset(anchor, facing, 0, 4, 1),
                PhysicalBoardSignKind.TITLE);
        return new PhysicalBoardPlan(facing, placements, interactions);
    }

    private static void addSign(
            List<Placement> placements,
            Set<BoardId> interactions,
            BoardId location,
            PhysicalBoardSignKind kind
    ) {
        placements.add(new Placement(location, "OAK_WALL_SIGN", kind));
        interactions.add(location);
    }

    private static BoardId offset(BoardId anchor, BoardFacing facing, int lateral, int vertical, int forward) {
        // Lateral steps follow the facing's right vector and forward steps follow its direction.
        // Example: lateral -1, vertical 2, forward 1 from (10, 64, 10) gives (10 - rightX + x, 66,
        // 10 - rightZ + z).
        return new BoardId(
                anchor.worldId(),
                anchor.x() + lateral * facing.rightX() + forward * facing.x(),
                anchor.y() + vertical,
                anchor.z() + lateral * facing.rightZ() + forward * facing.z()
        );
    }

    record Placement(BoardId location, String material, PhysicalBoardSignKind signKind) {
        Placement {
            Objects.requireNonNull(location, "location");
            Objects.requireNonNull(material, "material");
            // A sign kind is required exactly when the material is a wall sign, and forbidden
            // otherwise.
            if ("OAK_WALL_SIGN".equals(material) != (signKind != null)) {
                throw new IllegalArgumentException("Only wall signs require sign metadata");
            }
        }

        /**
         * Defaults wall signs to DECORATIVE and leaves other materials without a kind.
         */
        Placement(BoardId location, String material) {
            this(location, material, "OAK_WALL_SIGN".equals(material)
                    ? PhysicalBoardSignKind.DECORATIVE
                    : null);
        }

        boolean sign() {
            return signKind != null;
        }
    }
}
