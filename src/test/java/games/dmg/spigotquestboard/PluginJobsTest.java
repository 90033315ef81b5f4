/*
 * End-to-end tests that script a server session through StandInHarness and assert on printed
 * lines, saved JSON files and world blocks. Each test covers one job: start-up, listing, creating,
 * completing, cancelling and claiming quests, tab completion, the player-command switch, admin
 * board creation, the board dialog, expiry, deferred notes, start-up board upgrades and
 * persistence over a reload. Most tests begin with harness.postQuest, which returns the id of
 * Alice's quest asking 64 STONE for 5 DIAMOND.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, through the plug-in as the stand-in server enables it. */
class PluginJobsTest {
    /**
     * Paired with looking NORTH at 0 63 5, this builds a board spanning x -2 to 2 with
     * SOUTH-facing signs at z 6.
     */
    private static final String BUILD = "Bob /questadmin createboard physical";

    @TempDir
    Path folder;

    @Test
    void startEnablesTheCommandsOrDisablesOnUnreadableData() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // The partial "c" completes to both admin sub-commands.
        String out = harness.run("join Bob op", "Bob /quests", "tab Bob /questadmin c");
        assertTrue(out.contains("[Bob] There are no active quests."));
        assertTrue(out.contains("[Bob] completions: createboard, commands"));

        // The data folder must exist before the corrupt quests.json is written into it.
        Files.createDirectories(harness.data(""));
        Files.writeString(harness.data("quests.json"), "{ not json");
        // After the reload the plug-in cannot read its quests, disables itself, and its commands
        // become unknown.
        out = harness.run("reload", "Bob /quests");
        assertFalse(harness.server.plugin().isEnabled());
        assertTrue(out.contains("[Bob] Unknown command."));
    }

    @Test
    void listShowsEachActiveQuest() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        assertTrue(harness.run("join Bob", "Bob /quests list").contains("There are no active quests."));
        String id = harness.postQuest();
        // Each entry shows the requested blocks, the reward, the issuer, and the time left in
        // days, hours and minutes.
        assertTrue(harness.run("Bob /quests list")
                .contains(id + ": bring 64 STONE for 5 DIAMOND — from Alice, 6d 23h 59m left"));
    }

    @Test
    void createEscrowsTheHeldStack() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // Creating the quest took the held stack out of Alice's inventory and saved the quest at
        // once.
        assertTrue(harness.run("inv Alice").contains("[Alice] inventory empty"));
        assertTrue(Files.readString(harness.data("quests.json")).contains(id));
    }

    @Test
    void completeTradesTheExactBlocksForTheReward() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // Bob holds 70 STONE. Completing takes exactly 64, leaving 6 in slot 1, and the 5 DIAMOND
        // fill the freed slot 0. The online issuer is told.
        String out = harness.run("join Bob", "give Bob STONE 70", "Bob /quests complete " + id, "inv Bob");
        assertTrue(out.contains("[Bob] Quest " + id + " completed. You received the exact escrowed reward."));
        assertTrue(out.contains("[Bob] slot 0: 5 DIAMOND, slot 1: 6 STONE"));
        assertTrue(out.contains("[Alice] Quest " + id + " was completed."));
    }

    @Test
    void cancelReturnsTheRewardToTheIssuerOnly() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // Bob's cancel is refused. Alice's reward comes back as a pending claim that /quests claim
        // collects.
        String out = harness.run("join Bob", "Bob /quests cancel " + id, "Alice /quests cancel " + id,
                "Alice /quests claim", "inv Alice");
        assertTrue(out.contains("[Bob] Only the quest issuer can cancel this quest."));
        assertTrue(out.contains("[Alice] Quest " + id + " cancelled."));
        assertTrue(out.contains("[Alice] Collected returned reward from cancelled quest " + id + "."));
        assertTrue(out.contains("[Alice] slot 0: 5 DIAMOND"));
    }

    @Test
    void claimCollectsDeliveredBlocksOnce() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        harness.run("join Bob", "give Bob STONE 64", "Bob /quests complete " + id);
        // The second claim finds nothing, so delivered blocks are paid out once.
        String out = harness.run("Alice /quests claim", "inv Alice", "Alice /quests claim");
        assertTrue(out.contains("[Alice] Collected delivered blocks from completed quest " + id + "."));
        assertTrue(out.contains("[Alice] slot 0: 64 STONE"));
        assertTrue(out.contains("[Alice] You have no pending quest claims."));
    }

    @Test
    void questsTabCompletesSubCommandsBlocksQuantitiesAndIds() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // Numbers starting with 1 complete to 1 and 16. Bob's cancel list is empty because only
        // the issuer, Alice, gets the id there.
        String out = harness.run("join Bob op", "tab Bob /quests ", "tab Bob /quests create OAK_",
                "tab Bob /quests create STONE 1", "tab Bob /quests complete ", "tab Bob /quests cancel ",
                "tab Alice /quests cancel ");
        assertTrue(out.contains("[Bob] completions: create, list, complete, cancel, claim\n"));
        assertTrue(out.contains("[Bob] completions: OAK_LOG, OAK_PLANKS, OAK_WALL_SIGN\n"));
        assertTrue(out.contains("[Bob] completions: 1, 16\n"));
        assertTrue(out.contains("[Bob] completions: " + id + "\n[Bob] completions: \n"));
        assertTrue(out.contains("[Alice] completions: " + id + "\n"));
        // With player commands off, even an operator gets no /quests completions.
        assertTrue(harness.run("Bob /questadmin commands disable", "tab Bob /quests ")
                .contains("[Bob] completions: \n"));
    }

    @Test
    void playerCommandsSwitchIsKeptAcrossRestarts() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // The reload restarts the plug-in, so the disabled state must come from saved data.
        String out = harness.run("join Bob op", "join Carl", "Bob /questadmin commands disable", "reload", "Carl /quests");
        assertTrue(out.contains("[Bob] Player quest commands disabled."));
        assertTrue(out.contains("[Carl] Player quest commands are disabled. Use a physical quest board instead."));
        assertTrue(harness.run("Bob /questadmin commands enable", "Carl /quests").contains("no active quests"));
    }

    @Test
    void createboardRegistersTheTargetedBlockOnce() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // Block 3 63 3 is registered once, and the repeated attempt is refused.
        String out = harness.run("join Bob op", "look Bob 3 63 3 NORTH", "Bob /questadmin createboard",
                "Bob /questadmin createboard");
        assertTrue(out.contains("[Bob] Quest board created.\n[Bob] That block is already a quest board."));
        assertTrue(new BoardFile(harness.data("boards.json")).load().boards().stream()
                .anyMatch(board -> board.id().x() == 3 && board.id().y() == 63 && board.id().z() == 3));
    }

    @Test
    void physicalBoardIsBuiltFacingTheAdmin() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // Logs sit at the edge and planks in the middle, with signs one block toward the viewer at
        // z 6. The top two signs glow.
        String out = harness.run("join Bob op", "look Bob 0 63 5 NORTH", BUILD,
                "block -2 64 5", "block 0 64 5", "block 1 65 6", "block 0 66 6", "block 0 67 6");
        assertTrue(out.contains("[Bob] Physical quest board created."));
        assertTrue(out.contains("block -2 64 5: OAK_LOG\nblock 0 64 5: OAK_PLANKS\n"));
        assertTrue(out.contains("block 1 65 6: OAK_WALL_SIGN facing SOUTH lines [xxxxxxxx, xxxxxxxx"));
        assertTrue(out.contains("block 0 66 6: OAK_WALL_SIGN facing SOUTH glowing lines [Right-click, a sign below"));
        assertTrue(out.contains("block 0 67 6: OAK_WALL_SIGN facing SOUTH glowing lines [Quest, Board, , ]"));
        // Each of the 17 interaction locations is saved as its own board entry.
        assertEquals(17, new BoardFile(harness.data("boards.json")).load().boards().size());
    }

    @Test
    void questadminIsOnlyForThoseWithThePermission() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        // Operator Bob gets admin completions; Carl, without permission, gets none and is refused.
        String out = harness.run("join Bob op", "join Carl", "tab Bob /questadmin commands d",
                "tab Bob /questadmin createboard ", "tab Carl /questadmin ", "Carl /questadmin createboard");
        assertTrue(out.contains("[Bob] completions: disable\n[Bob] completions: physical\n[Carl] completions: \n"));
        assertTrue(out.contains("[Carl] You do not have permission to administer quest boards."));
    }

    @Test
    void boardDialogDoesWhatTheCommandsDo() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // Bob, not the issuer, opens the board from a sign and picks the quest by its "64 × STONE"
        // button. He sees Complete and Back but no Cancel.
        String out = harness.run("join Bob op", "give Bob STONE 64", "look Bob 0 63 5 NORTH", BUILD,
                "click Bob 0 65 6", "dialog Bob", "press Bob Browse quests", "press Bob 64 × STONE", "dialog Bob",
                "press Bob Complete quest");
        assertTrue(out.contains("[Bob]   dialog: Browse quests\n[Bob]   dialog: Create quest\n[Bob]   dialog: Pending claims"));
        assertTrue(out.contains("[Bob]   button: Complete quest\n[Bob]   button: Back\n"));
        assertTrue(out.contains("[Bob] Quest " + id + " completed."));

        // Alice collects the delivered STONE and creates a DIRT quest from a plank, passing form
        // fields as key=value. As issuer she also sees Cancel, and two Backs return to the
        // dashboard.
        out = harness.run("click Alice 0 65 6", "press Alice Pending claims", "dialog Alice",
                "press Alice Collect pending claims", "click Alice 0 64 5", "press Alice Create quest",
                "press Alice Create quest requested_material=DIRT requested_quantity=3",
                "click Alice 0 64 5", "press Alice Browse quests", "press Alice 3 × DIRT", "dialog Alice",
                "press Alice Back", "press Alice Back", "dialog Alice");
        assertTrue(out.contains("[Alice]   DELIVERED BLOCKS — 64 STONE — quest " + id));
        assertTrue(out.contains("[Alice] Collected 1 quest claim(s)."));
        assertTrue(out.contains("[Alice] Quest ") && out.contains("created. Your exact held stack is now escrowed."));
        assertTrue(out.contains("[Alice]   button: Complete quest\n[Alice]   button: Cancel quest\n"));
        assertTrue(out.endsWith("[Alice] dialog: Quest Board\n[Alice]   Choose what you want to do.\n"
                + "[Alice]   dialog: Browse quests\n[Alice]   dialog: Create quest\n[Alice]   dialog: Pending claims\n"));
    }

    @Test
    void expiryTaskReturnsTheRewardAndTellsTheIssuer() throws IOException {
        // This is the offline-mode UUID for the name Alice, so the saved issuer matches the player
        // who joins.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes());
        // The quest was created eight days ago with a seven-day term, so it is already past expiry
        // at start.
        Instant created = Instant.now().minus(Duration.ofDays(8));
        Quest quest = new Quest(UUID.randomUUID(), alice, "Alice", "STONE", 64,
                List.of(EscrowItem.fromItemStack(new ItemStack(Material.DIAMOND, 5))), created,
                created.plus(Duration.ofDays(7)));
        // Saved before the harness starts, so the plug-in's first load finds it.
        new QuestFile(folder.resolve("plugins/SpigotQuestBoard/quests.json"))
                .save(new QuestState(Map.of(quest.id(), quest)));
        StandInHarness harness = new StandInHarness(folder);
        // No expiry message appears in 1199 ticks. The next tick returns the reward, which then
        // waits as a claim.
        assertFalse(harness.run("join Alice", "tick 1199").contains("expired"));
        String out = harness.run("tick", "Alice /quests claim", "inv Alice");
        assertTrue(out.contains("[Alice] Quest " + quest.id() + " expired."));
        assertTrue(out.contains("[Alice] slot 0: 5 DIAMOND"));
    }

    @Test
    void issuerNotificationWaitsForTheNextJoinAndIsShownOnce() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // While Alice is offline, completing her quest prints nothing for her.
        assertFalse(harness.run("quit Alice", "join Bob", "give Bob STONE 64", "Bob /quests complete " + id)
                .contains("[Alice]"));
        assertTrue(harness.run("join Alice").contains("[Alice] Quest " + id + " was completed."));
        // Once shown, the note is gone from saved data too, so a restart and rejoin show nothing.
        assertFalse(harness.run("reload", "quit Alice", "join Alice").contains("was completed"));
    }

    @Test
    void startUpgradesOlderAndDimPhysicalBoards() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        harness.run("join Bob op", "look Bob 0 63 5 NORTH", BUILD, "setblock 0 66 6 AIR", "setblock 0 67 6 AIR");
        BoardFile boards = new BoardFile(harness.data("boards.json"));
        // Drops saved registrations at z 6 from y 66 up, matching a board built without the top
        // signs.
        boards.save(new BoardState(boards.load().boards().stream()
                .filter(board -> board.id().y() < 66 || board.id().z() != 6).collect(Collectors.toSet())));
        // Start-up restores the missing glowing signs and re-registers them, bringing the count
        // back to 17.
        String out = harness.run("reload", "block 0 66 6", "block 0 67 6");
        assertTrue(out.contains("block 0 66 6: OAK_WALL_SIGN facing SOUTH glowing lines [Right-click"));
        assertTrue(out.contains("block 0 67 6: OAK_WALL_SIGN facing SOUTH glowing lines [Quest, Board"));
        assertEquals(17, boards.load().boards().size());

        for (int y = 66; y <= 67; y++) {
            Sign sign = (Sign) harness.server.player("Bob").getWorld().getBlockAt(0, y, 6).getState();
            sign.getSide(Side.FRONT).setGlowingText(false);
            // update(true, false) forces the dimmed state onto the block without a physics update.
            sign.update(true, false);
        }
        assertTrue(harness.run("block 0 67 6").contains("SOUTH lines [Quest"));
        // The dim text stays until a reload, when start-up makes it glow again.
        assertTrue(harness.run("reload", "block 0 67 6").contains("SOUTH glowing lines [Quest"));
    }

    @Test
    void everythingIsStillThereAfterARestart() throws IOException {
        StandInHarness harness = new StandInHarness(folder);
        String id = harness.postQuest();
        // The third space-separated word of Alice's "Quest <id> created" reply is the id.
        String kept = harness.run("give Alice EMERALD 3", "Alice /quests create DIRT 1").split(" ")[2];
        harness.run("quit Alice", "join Bob op", "give Bob STONE 64", "Bob /quests complete " + id,
                "look Bob 3 63 3 NORTH", "Bob /questadmin createboard", "Bob /questadmin commands disable", "reload");
        String out = harness.run("join Alice", "Alice /quests", "click Alice 3 63 3", "press Alice Browse quests",
                "dialog Alice", "Bob /questadmin commands enable", "Alice /quests cancel " + kept,
                "Alice /quests claim", "inv Alice");
        // After the restart, the pending note, the switch, the block board and the DIRT quest all
        // remain. Cancelling the quest adds the EMERALD to the delivered STONE, giving two claims.
        assertTrue(out.contains("[Alice] Quest " + id + " was completed."));
        assertTrue(out.contains("[Alice] Player quest commands are disabled."));
        assertTrue(out.contains("[Alice]   dialog: 1 × DIRT"));
        assertTrue(out.contains("[Alice] Collected 2 quest claim(s)."));
        assertTrue(out.contains("[Alice] slot 0: 64 STONE, slot 1: 3 EMERALD"));
    }
}
