/*
 * Drives the physical board builder through the harness. It checks that the builder changes
 * nothing when a placement block is filled or an interaction location is already registered. It
 * also checks that every block is put back when saving the board fails.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhysicalBoardCreatorTest {
    @TempDir
    Path folder;

    @Test
    void obstructedOrRegisteredPlacesAreRefusedUntouched() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // Stone at 10 66 5 lies in the planned board, so that build is refused and 10 64 5 stays
        // air. Then 20 64 5 is registered as a block board and cleared. A physical build aimed at
        // 20 63 5 is refused because that location is taken, and 19 64 5 stays untouched.
        String out = harness.run("join Bob op", "setblock 10 66 5 STONE", "look Bob 10 63 5 NORTH",
                "Bob /questadmin createboard physical", "block 10 64 5",
                "setblock 20 64 5 STONE", "look Bob 20 64 5 NORTH", "Bob /questadmin createboard",
                "setblock 20 64 5 AIR", "look Bob 20 63 5 NORTH", "Bob /questadmin createboard physical", "block 19 64 5");
        assertTrue(out.contains("[Bob] The physical quest board needs 25 empty placement blocks.\nblock 10 64 5: AIR"));
        assertTrue(out.contains("[Bob] A physical quest-board interaction location is already registered.\nblock 19 64 5: AIR"));
        assertEquals(1, new BoardFile(harness.data("boards.json")).load().boards().size());
    }

    @Test
    void everyBlockIsRestoredWhenTheBoardCannotBeSaved() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // A directory at the board file's path makes the save fail.
        Files.createDirectories(harness.data("boards.json"));
        String out = harness.run("join Bob op", "look Bob 0 63 5 NORTH", "Bob /questadmin createboard physical",
                "block -2 64 5", "block 2 67 5", "block 0 65 6", "block 0 67 6", "click Bob 0 64 5", "dialog Bob");
        assertTrue(out.contains("[Bob] The physical quest board could not be created. All changed blocks were restored.\n"
                + "block -2 64 5: AIR\nblock 2 67 5: AIR\nblock 0 65 6: AIR\nblock 0 67 6: AIR\n[Bob] no dialog open"));
    }
}
