/*
 * Completes a quest for a player by taking the requested blocks from their inventory, recording
 * the completion through QuestService, then handing over the escrowed reward and notifying the
 * issuer. The quest is checked first, then the reward is prepared and the delivery removed;
 * rewards are granted only after the service has saved the completion, and a failed save puts the
 * removed items back.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.entity.Player;

final class QuestCompletionController implements QuestCompletionGateway {
    private final QuestService quests;
    private final QuestCompletionInventory inventory;
    private final IssuerNotifier notifier;

    QuestCompletionController(
            QuestService quests,
            QuestCompletionInventory inventory,
            IssuerNotifier notifier) {
        this.quests = Objects.requireNonNull(quests, "quests");
        this.inventory = Objects.requireNonNull(inventory, "inventory");
        this.notifier = Objects.requireNonNull(notifier, "notifier");
    }

    @Override
    public QuestCompletion complete(Player player, String questId, Instant completedAt)
            throws IOException {
        Objects.requireNonNull(player, "player");
        final UUID id;
        try {
            // A malformed id is rethrown as IllegalArgumentException with a player-facing message
            // that QuestCommand relays as-is; a null id throws NullPointerException instead.
            id = UUID.fromString(Objects.requireNonNull(questId, "questId"));
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Quest identifier must be a valid UUID.", exception);
        }

        Quest quest = quests.completionCandidate(id, completedAt);
        QuestCompletionInventory.PreparedReward reward = inventory.prepare(quest.reward());
        QuestCompletionInventory.RemovedDelivery delivery =
                inventory.remove(player, quest.requestedMaterial(), quest.requestedAmount());

        final QuestCompletion completion;
        try {
            completion = quests.complete(id, delivery.items(), completedAt);
        } catch (IOException | RuntimeException exception) {
            // The removed items go back to the player on any failure of complete, and the
            // exception is rethrown unchanged.
            delivery.rollback();
            throw exception;
        }

        int overflow = reward.grantAndDropOverflow(player);
        player.sendMessage("Quest " + id + " completed. You received the exact escrowed reward.");
        if (overflow > 0) {
            player.sendMessage(overflow + " reward item(s) did not fit and were dropped safely at your feet.");
        }
        notifier.notifyIfOnline(completion.quest().issuerId());
        return completion;
    }
}
