/*
 * Keeps the set of registered boards in one JSON file through JsonFile, and hands JsonFile an
 * empty BoardState as its default value.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

final class BoardFile implements BoardRepository {
    private final JsonFile<BoardState> file;

    BoardFile(Path path) {
        this.file = new JsonFile<>(path, BoardState.class, new BoardState(Set.of()));
    }

    @Override
    public BoardState load() throws IOException {
        return file.load();
    }

    @Override
    public void save(BoardState state) throws IOException {
        file.save(state);
    }
}
