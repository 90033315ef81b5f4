/*
 * Lifecycle states of a quest; a new Quest starts ACTIVE through its shorter constructor.
 */
package games.dmg.spigotquestboard;

enum QuestStatus {
    ACTIVE,
    COMPLETED,
    CANCELLED,
    EXPIRED
}
