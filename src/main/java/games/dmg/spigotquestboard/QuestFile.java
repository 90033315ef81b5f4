package games.dmg.spigotquestboard;

import java.io.IOException;
import java.nio.file.Path;

/** Quests with their exact escrowed stacks, pending claims and pending notifications. */
final class QuestFile implements QuestRepository {
    private final JsonFile<QuestState> file;

    QuestFile(Path path) {
        this.file = new JsonFile<>(path, QuestState.class, QuestState.empty());
    }

    @Override
    public QuestState load() throws IOException {
        return file.load();
    }

    @Override
    public void save(QuestState state) throws IOException {
        file.save(state);
    }
}
