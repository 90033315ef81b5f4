/*
 * Checks that refused completions take no blocks and that a reward with no room is dropped for the
 * player.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestCompletionControllerTest {
    @TempDir
    Path folder;

    @Test
    void refusalsTakeNothingAndARewardThatDoesNotFitIsDroppedForThePlayer() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        String small = harness.run("give Alice DIAMOND 7", "Alice /quests create STONE 10").split(" ")[2];
        UUID unknown = UUID.randomUUID();
        // The 2240 DIRT is 35 stacks of 64 filling slots 0 to 34, and the 63 STONE sits in slot
        // 35. The 64-STONE quest is refused. The 10-STONE quest leaves 53 STONE and no free slot,
        // so the 7 DIAMOND are dropped.
        String out = harness.run("join Bob", "give Bob DIRT 2240", "give Bob STONE 63", "Bob /quests complete " + id,
                "Bob /quests complete " + unknown, "Bob /quests complete not-an-id",
                "Bob /quests complete " + small, "inv Bob");
        assertTrue(out.contains("[Bob] You need exactly 64 STONE to complete this quest (you have 63).\n"
                + "[Bob] Quest not found: " + unknown + "\n[Bob] Quest identifier must be a valid UUID.\n"));
        assertTrue(out.contains("[Bob] 7 reward item(s) did not fit and were dropped safely at your feet.\n"));
        assertTrue(out.contains("slot 35: 53 STONE, dropped for them: 7 DIAMOND\n"));
        // A second attempt finds the quest gone.
        assertTrue(harness.run("Bob /quests complete " + small)
                .contains("[Bob] That quest is no longer active or has expired."));
    }
}
