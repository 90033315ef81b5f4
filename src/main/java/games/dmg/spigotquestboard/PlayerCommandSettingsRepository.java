/*
 * Storage for the single player-command enabled flag.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;

interface PlayerCommandSettingsRepository {
    boolean loadEnabled() throws IOException;

    void saveEnabled(boolean enabled) throws IOException;
}
