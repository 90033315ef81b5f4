package games.dmg.spigotquestboard;

import java.io.IOException;
import java.nio.file.Path;

/** Whether player quest commands are enabled; enabled until an admin saves otherwise. */
final class PlayerCommandSettingsFile implements PlayerCommandSettingsRepository {
    private final JsonFile<Boolean> file;

    PlayerCommandSettingsFile(Path path) {
        this.file = new JsonFile<>(path, Boolean.class, true);
    }

    @Override
    public boolean loadEnabled() throws IOException {
        return file.load();
    }

    @Override
    public void saveEnabled(boolean enabled) throws IOException {
        file.save(enabled);
    }
}
