/*
 * Checks that every refused quest creation leaves the held reward stack with the player, including
 * when saving fails.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestCreationControllerTest {
    @TempDir
    Path folder;

    @Test
    void everyRefusalKeepsTheHeldStack() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // DIAMOND and NOTHING are refused as non-blocks, and "many" and 0 as bad quantities. Carol
        // holds nothing, so she is asked to hold a reward.
        String out = harness.run("join Alice", "give Alice EMERALD 3", "Alice /quests create DIAMOND 5",
                "Alice /quests create NOTHING 5", "Alice /quests create STONE many", "Alice /quests create STONE 0",
                "inv Alice", "join Carol", "Carol /quests create STONE 1");
        assertTrue(out.contains("[Alice] Requested material must be a block\n[Alice] Requested material must be a block\n"));
        assertTrue(out.contains("[Alice] Quest quantity must be a positive whole number.\n"
                + "[Alice] Quest quantity must be a positive whole number.\n[Alice] slot 0: 3 EMERALD\n"));
        assertTrue(out.contains("[Carol] Hold the reward stack in your main hand."));
    }

    @Test
    void theExactStackIsGivenBackWhenTheQuestCannotBeSaved() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // A directory at the quest file's path makes the save fail, so the taken stack must be
        // handed back.
        Files.createDirectories(harness.data("quests.json"));
        String out = harness.run("join Alice", "give Alice EMERALD 3", "Alice /quests create STONE 1", "inv Alice");
        assertTrue(out.contains("[Alice] The quest could not be saved. Your held reward was restored.\n"
                + "[Alice] slot 0: 3 EMERALD\n"));
    }
}
