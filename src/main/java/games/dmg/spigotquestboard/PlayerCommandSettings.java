/*
 * Caches the player-command toggle, loaded from the repository at construction and written through
 * on change.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.Objects;

final class PlayerCommandSettings {
    private final PlayerCommandSettingsRepository repository;
    private boolean enabled;

    PlayerCommandSettings(PlayerCommandSettingsRepository repository) throws IOException {
        this.repository = Objects.requireNonNull(repository, "repository");
        this.enabled = repository.loadEnabled();
    }

    boolean enabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) throws IOException {
        // Saving first means a failed save leaves the cached value unchanged, which the admin
        // command reports back.
        repository.saveEnabled(enabled);
        this.enabled = enabled;
    }
}
