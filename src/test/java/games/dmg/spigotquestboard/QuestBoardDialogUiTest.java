/*
 * Builds the board dialog's specification directly and checks which actions each player is
 * offered. The issuer may complete and cancel a quest, while another player may only complete it.
 * A dialog built without the completion, cancellation and claim controllers offers none of those
 * but still allows creation. Server output is discarded.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.dmg.standin.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestBoardDialogUiTest {
    @TempDir
    Path folder;

    private static List<String> labels(List<QuestBoardDialogSpec.Action> actions) {
        return actions.stream().map(QuestBoardDialogSpec.Action::label).toList();
    }

    @Test
    void playersSeeOnlyTheActionsTheyMayTake() throws IOException {
        StandInServer server = new StandInServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.handle("join Alice");
        server.handle("join Bob");
        Player alice = server.player("Alice");
        Player bob = server.player("Bob");
        // The service saves to its own file in the temp folder.
        QuestService quests = new QuestService(new QuestFile(folder.resolve("quests.json")));
        quests.create(alice.getUniqueId(), "Alice", "STONE", 64,
                List.of(EscrowItem.fromItemStack(new ItemStack(Material.DIAMOND, 5))), Instant.now());
        QuestCreationController creator = new QuestCreationController(quests);
        // The full constructor wires every controller, and the lambda given the issuer does
        // nothing here.
        QuestBoardDialogUi full = new QuestBoardDialogUi(creator, quests,
                new QuestCompletionController(quests, new BukkitQuestCompletionInventory(), issuer -> { }),
                new QuestCancellationController(quests),
                new QuestClaimController(quests, new BukkitQuestClaimInventory()), Clock.systemUTC());
        QuestBoardDialogUi bare = new QuestBoardDialogUi(creator, quests, Clock.systemUTC());

        QuestBoardDialogSpec issuer = full.specification(alice);
        assertEquals(List.of("Browse quests", "Create quest", "Pending claims"), issuer.dashboardActions());
        assertEquals(List.of("Complete quest", "Cancel quest"), labels(issuer.questEntries().get(0).actions()));
        QuestBoardDialogSpec other = full.specification(bob);
        assertEquals(List.of("Complete quest"), labels(other.questEntries().get(0).actions()));
        assertEquals(List.of("Collect pending claims"), labels(other.claims().actions()));
        // Bob has no claims, yet the collect action is still offered beside that message.
        assertEquals("No pending claims.", other.claims().message());

        QuestBoardDialogSpec unavailable = bare.specification(alice);
        assertEquals(List.of(), labels(unavailable.questEntries().get(0).actions()));
        assertEquals(List.of(), labels(unavailable.claims().actions()));
        // Without a claim controller, the claims page says collection is unavailable.
        assertEquals("Claim collection is unavailable.", unavailable.claims().message());
        assertEquals(List.of("Create quest"), labels(unavailable.create().actions()));
    }
}
