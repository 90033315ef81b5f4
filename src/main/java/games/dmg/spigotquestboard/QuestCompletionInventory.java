/*
 * Inventory operations for completion: removing a delivery that can be rolled back, and preparing
 * a reward to grant to a player.
 */
package games.dmg.spigotquestboard;

import java.util.List;

import org.bukkit.entity.Player;

interface QuestCompletionInventory {
    RemovedDelivery remove(Player player, String material, int amount);

    PreparedReward prepare(List<EscrowItem> reward);

    interface RemovedDelivery {
        List<EscrowItem> items();

        void rollback();
    }

    interface PreparedReward {
        int grantAndDropOverflow(Player player);
    }
}
