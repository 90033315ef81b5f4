/*
 * Gives escrowed items to a player, drops whatever does not fit at their feet, and returns a
 * Delivery that can undo the handout. prepare converts the items to stacks up front, and deliver
 * runs when the returned claim is applied to a player.
 */
package games.dmg.spigotquestboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class BukkitQuestClaimInventory implements QuestClaimInventory {
    @Override
    public PreparedClaim prepare(List<EscrowItem> items) {
        List<ItemStack> stacks = items.stream().map(EscrowItem::toItemStack).toList();
        return player -> deliver(player, stacks);
    }

    static Delivery deliver(Player player, List<ItemStack> stacks) {
        PlayerInventory inventory = player.getInventory();
        // The snapshot is a deep copy, so later changes to live stacks cannot alter what a
        // rollback restores.
        ItemStack[] snapshot = cloneContents(inventory.getStorageContents());
        List<Item> drops = new ArrayList<>();
        int overflow = 0;
        try {
            for (ItemStack stack : stacks) {
                Map<Integer, ItemStack> leftovers = inventory.addItem(stack.clone());
                for (ItemStack leftover : leftovers.values()) {
                    Item drop = player.getWorld().dropItem(player.getLocation(), leftover.clone());
                    drops.add(drop);
                    // The drop is recorded before its owner is set, so even if setOwner fails the
                    // drop is still in the list that gets removed.
                    drop.setOwner(player.getUniqueId());
                    // For example, a stack of 64 with room for 40 leaves a leftover of 24, which
                    // is dropped and counted.
                    overflow += leftover.getAmount();
                }
            }
        } catch (RuntimeException exception) {
            inventory.setStorageContents(cloneContents(snapshot));
            drops.forEach(Entity::remove);
            throw exception;
        }
        int deliveredOverflow = overflow;
        return new Delivery() {
            private boolean rolledBack;

            @Override
            public int overflowAmount() {
                return deliveredOverflow;
            }

            @Override
            public void rollback() {
                // Rollback runs at most once. It replaces the whole storage area with the
                // snapshot, which also discards any other storage changes made since the delivery.
                if (rolledBack) {
                    return;
                }
                inventory.setStorageContents(cloneContents(snapshot));
                drops.forEach(Entity::remove);
                rolledBack = true;
            }
        };
    }

    private static ItemStack[] cloneContents(ItemStack[] contents) {
        ItemStack[] copy = new ItemStack[contents.length];
        for (int index = 0; index < contents.length; index++) {
            copy[index] = contents[index] == null ? null : contents[index].clone();
        }
        return copy;
    }
}
