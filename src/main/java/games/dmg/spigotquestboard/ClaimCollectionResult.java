/*
 * Count of claims collected and of item units that overflowed.
 */
package games.dmg.spigotquestboard;

record ClaimCollectionResult(int claimsCollected, int overflowItems) {
}
