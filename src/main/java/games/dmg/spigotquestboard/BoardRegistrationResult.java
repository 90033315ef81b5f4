/*
 * Outcome of a board registration: stored as new, or refused because the location was taken.
 */
package games.dmg.spigotquestboard;

enum BoardRegistrationResult {
    CREATED,
    ALREADY_REGISTERED
}
