/*
 * Keeps the in-memory map of registered quest boards keyed by location, loaded from a repository
 * at construction and written back through it on each successful registration. All reads and
 * writes are synchronized on the instance. The live map is replaced only after the repository save
 * returns, so a failed save leaves the registry unchanged.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class BoardRegistry {
    private final BoardRepository repository;
    private Map<BoardId, RegisteredBoard> boards;

    BoardRegistry(BoardRepository repository) throws IOException {
        this.repository = Objects.requireNonNull(repository, "repository");
        this.boards = index(repository.load());
    }

    synchronized BoardRegistrationResult register(RegisteredBoard board) throws IOException {
        return registerAll(Set.of(Objects.requireNonNull(board, "board")));
    }

    /**
     * All-or-nothing: an id that is already registered, or repeated within additions, returns
     * ALREADY_REGISTERED before anything is saved.
     */
    synchronized BoardRegistrationResult registerAll(Collection<RegisteredBoard> additions) throws IOException {
        Objects.requireNonNull(additions, "additions");
        Map<BoardId, RegisteredBoard> candidate = new LinkedHashMap<>(boards);
        for (RegisteredBoard board : additions) {
            Objects.requireNonNull(board, "board");
            if (candidate.putIfAbsent(board.id(), board) != null) {
                return BoardRegistrationResult.ALREADY_REGISTERED;
            }
        }
        // An empty batch reports CREATED without touching the repository.
        if (additions.isEmpty()) {
            return BoardRegistrationResult.CREATED;
        }
        repository.save(new BoardState(Set.copyOf(candidate.values())));
        boards = Map.copyOf(candidate);
        return BoardRegistrationResult.CREATED;
    }

    synchronized boolean contains(BoardId id) {
        return boards.containsKey(id);
    }

    synchronized int size() {
        return boards.size();
    }

    synchronized Map<BoardId, RegisteredBoard> registeredBoards() {
        return Map.copyOf(boards);
    }

    /**
     * Duplicate ids in the loaded state make construction fail with IOException.
     */
    private static Map<BoardId, RegisteredBoard> index(BoardState state) throws IOException {
        Map<BoardId, RegisteredBoard> indexed = new LinkedHashMap<>();
        for (RegisteredBoard board : state.boards()) {
            if (indexed.put(board.id(), board) != null) {
                throw new IOException("Duplicate quest board location: " + board.id());
            }
        }
        return Map.copyOf(indexed);
    }
}
