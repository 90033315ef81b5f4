/*
 * Contract for cancelling a quest on behalf of a player, which may fail with an IOException when
 * saving.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;

import org.bukkit.entity.Player;

interface QuestCancellationGateway {

    QuestClaim cancel(Player player, String questId, Instant cancelledAt) throws IOException;
}
