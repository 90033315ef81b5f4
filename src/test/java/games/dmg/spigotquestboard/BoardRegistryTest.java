/*
 * Checks that a BoardRegistry backed by a board file refuses a taken location, rolls back a batch
 * containing one, saves what it accepts, and refuses saved data listing one location twice.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoardRegistryTest {
    private static final UUID WORLD = UUID.randomUUID();

    @TempDir
    Path folder;

    private static RegisteredBoard board(int x, String worldName) {
        return new RegisteredBoard(new BoardId(WORLD, x, 64, 0), worldName);
    }

    @Test
    void registrationRefusesDuplicatesAndIsAllOrNothing() throws IOException {
        BoardFile file = new BoardFile(folder.resolve("boards.json"));
        BoardRegistry registry = new BoardRegistry(file);
        assertEquals(BoardRegistrationResult.CREATED, registry.register(board(1, "world")));
        assertEquals(BoardRegistrationResult.ALREADY_REGISTERED, registry.register(board(1, "world")));
        // Board 2 is new but board 1 is taken, so the whole batch is refused.
        assertEquals(BoardRegistrationResult.ALREADY_REGISTERED,
                registry.registerAll(List.of(board(2, "world"), board(1, "world"))));
        assertFalse(registry.contains(board(2, "world").id()));
        // A fresh registry over the same file sees one board: the first registration was saved and
        // the refused batch was not.
        assertEquals(1, new BoardRegistry(file).size());
    }

    @Test
    void savedDataWithOneLocationTwiceIsRefused() throws IOException {
        BoardFile file = new BoardFile(folder.resolve("boards.json"));
        // Set.of rejects equal elements, so these records differ only by world name while naming
        // one location.
        file.save(new BoardState(Set.of(board(1, "world"), board(1, "nether"))));
        assertThrows(IOException.class, () -> new BoardRegistry(file));
    }
}
