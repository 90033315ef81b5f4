/*
 * Chooses a sign's fixed text; only DECORATIVE signs are placed without glowing text.
 */
package games.dmg.spigotquestboard;

enum PhysicalBoardSignKind {
    TITLE,
    INSTRUCTION,
    DECORATIVE
}
