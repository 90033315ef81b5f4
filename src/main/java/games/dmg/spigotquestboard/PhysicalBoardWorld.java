/*
 * Block-level access that the upgrader uses to inspect, snapshot, place and restore board blocks
 * at given locations.
 */
package games.dmg.spigotquestboard;

interface PhysicalBoardWorld {
    boolean isEmpty(BoardId location);

    Object snapshot(BoardId location);

    void place(PhysicalBoardPlan.Placement placement, BoardFacing facing);

    /**
     * Unless an implementation overrides it, a placement never matches, so no candidate passes the
     * world checks.
     */
    default boolean matches(PhysicalBoardPlan.Placement placement, BoardFacing facing) {
        return false;
    }

    default boolean matches(
        PhysicalBoardPlan.Placement placement,
        BoardFacing facing,
        boolean glowingText
    ) {
        return false;
    }

    void restore(BoardId location, Object snapshot);
}
