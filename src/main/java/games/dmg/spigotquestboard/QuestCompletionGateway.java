/*
 * Completes a quest for a player at a given time; save failures surface as IOException.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;

import org.bukkit.entity.Player;

interface QuestCompletionGateway {
    QuestCompletion complete(Player player, String questId, Instant completedAt) throws IOException;
}
