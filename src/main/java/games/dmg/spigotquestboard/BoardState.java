/*
 * Holds the registered boards as an unmodifiable copy; a null set or a null element throws.
 */
package games.dmg.spigotquestboard;

import java.util.Objects;
import java.util.Set;

record BoardState(Set<RegisteredBoard> boards) {
    BoardState {
        boards = Set.copyOf(Objects.requireNonNull(boards, "boards"));
    }
}
