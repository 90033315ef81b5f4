/*
 * Handles a player's request to cancel a quest given as an id string. The id is parsed as a UUID,
 * and a malformed id is rethrown as an IllegalArgumentException whose message is meant for the
 * player. The dialog shows that message to the player. The service then cancels the quest for the
 * player's UUID, and the player is told only after that call returns.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.entity.Player;

final class QuestCancellationController implements QuestCancellationGateway {

    private final QuestService quests;

    QuestCancellationController(QuestService quests) {
        this.quests = Objects.requireNonNull(quests, "quests");
    }

    @Override
    public QuestClaim cancel(Player player, String questId, Instant cancelledAt) throws IOException {
        Objects.requireNonNull(player, "player");
        UUID id;
        try {
            // A null id throws NullPointerException, which the catch below does not handle.
            id = UUID.fromString(Objects.requireNonNull(questId, "questId"));
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Quest identifier must be a valid UUID.", exception);
        }

        // The player's UUID is passed in, so the service decides whether this player may cancel.
        // If the service throws, no success message is sent.
        QuestClaim claim = quests.cancel(id, player.getUniqueId(), cancelledAt);
        player.sendMessage(
                "Quest " + id + " cancelled. Your exact escrowed reward is ready to claim at a quest board."
        );
        return claim;
    }
}
