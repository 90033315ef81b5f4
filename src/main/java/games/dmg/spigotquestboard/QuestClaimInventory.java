/*
 * Two-step delivery: items are prepared, then delivered to a player. The Delivery reports how much
 * overflowed and can be rolled back if recording the claim fails.
 */
package games.dmg.spigotquestboard;

import java.util.List;

import org.bukkit.entity.Player;

interface QuestClaimInventory {

    PreparedClaim prepare(List<EscrowItem> items);

    interface PreparedClaim {

        Delivery deliver(Player player);
    }

    interface Delivery {

        int overflowAmount();

        void rollback();
    }
}
