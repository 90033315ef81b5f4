/*
 * Creates a quest for a player at a given instant, and suggests block material names for a typed
 * prefix.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;
import java.util.List;

import org.bukkit.entity.Player;

interface QuestCreationGateway {
    Quest create(Player player, String material, int quantity, Instant createdAt) throws IOException;

    List<String> suggestBlockMaterials(String prefix);
}
