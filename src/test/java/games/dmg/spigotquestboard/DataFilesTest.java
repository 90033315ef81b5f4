/*
 * Checks the three data-file wrappers. An absent file loads as the default: no quests, no boards,
 * commands enabled. Malformed or empty JSON makes load throw IOException.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataFilesTest {
    @TempDir
    Path folder;

    @Test
    void aMissingFileMeansNothingSavedAndAnUnreadableOneIsAnError() throws IOException {
        Path missing = folder.resolve("missing.json");
        assertEquals(QuestState.empty(), new QuestFile(missing).load());
        assertTrue(new BoardFile(missing).load().boards().isEmpty());
        assertTrue(new PlayerCommandSettingsFile(missing).loadEnabled());

        // A lone bracket is unterminated JSON, so each wrapper must fail instead of falling back
        // to its default.
        Path broken = Files.writeString(folder.resolve("broken.json"), "[");
        assertThrows(IOException.class, () -> new QuestFile(broken).load());
        assertThrows(IOException.class, () -> new BoardFile(broken).load());
        assertThrows(IOException.class, () -> new PlayerCommandSettingsFile(broken).loadEnabled());
        // An empty file parses to null, which is reported as an error rather than taken as data.
        Path empty = Files.writeString(folder.resolve("empty.json"), "");
        assertThrows(IOException.class, () -> new QuestFile(empty).load());
    }
}
