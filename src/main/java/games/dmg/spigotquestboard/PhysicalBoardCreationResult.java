/*
 * Outcomes of building a board: built, blocked by a non-empty block, or location already
 * registered.
 */
package games.dmg.spigotquestboard;

enum PhysicalBoardCreationResult {
    CREATED,
    OBSTRUCTED,
    ALREADY_REGISTERED
}
