/*
 * Contract for collecting a player's claims. The default pendingClaims lists nothing, so an
 * implementation that only collects shows no claims.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.List;

import org.bukkit.entity.Player;

interface QuestClaimGateway {

    ClaimCollectionResult collect(Player player) throws IOException;

    default List<QuestClaim> pendingClaims(Player player) {
        return List.of();
    }
}
