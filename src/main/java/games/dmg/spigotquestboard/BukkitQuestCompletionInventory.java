/*
 * Takes quest items out of a player's storage slots with an undo handle, and builds reward
 * handouts that drop any excess on the ground. remove first counts the matching items and fails
 * without changes if there are too few, then takes them slot by slot. The returned handle reports
 * the removed stacks as escrow items and can put the original slots back.
 */
package games.dmg.spigotquestboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class BukkitQuestCompletionInventory implements QuestCompletionInventory {
    @Override
    public RemovedDelivery remove(Player player, String materialName, int amount) {
        Objects.requireNonNull(player, "player");
        // An unknown material name fails with a null-pointer error before the inventory is read.
        Material material = Objects.requireNonNull(Material.matchMaterial(materialName), "material");
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getStorageContents();
        int available = 0;
        for (ItemStack stack : contents) {
            if (stack != null && stack.getType() == material) {
                available += stack.getAmount();
            }
        }
        // The exception message is worded for the player. A zero or negative amount passes this
        // check and removes nothing.
        if (available < amount) {
            throw new IllegalArgumentException("You need exactly " + amount + " " + material.name()
                    + " to complete this quest (you have " + available + ").");
        }

        Map<Integer, ItemStack> snapshots = new LinkedHashMap<>();
        List<EscrowItem> removedItems = new ArrayList<>();
        int remaining = amount;
        // Slots are drained in index order. Example: an amount of 10, with 4 in slot 0 and 64 in
        // slot 3, clears slot 0, leaves 58 in slot 3, and records two escrow items of 4 and 6.
        for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
            ItemStack stack = contents[slot];
            if (stack == null || stack.getType() != material) {
                continue;
            }
            // Only the slots that are touched get a snapshot, and rollback rewrites just those,
            // leaving other slots as they are.
            snapshots.put(slot, stack.clone());
            int removedAmount = Math.min(stack.getAmount(), remaining);
            ItemStack removed = stack.clone();
            removed.setAmount(removedAmount);
            removedItems.add(EscrowItem.fromItemStack(removed));
            if (removedAmount == stack.getAmount()) {
                inventory.clear(slot);
            } else {
                ItemStack reduced = stack.clone();
                reduced.setAmount(stack.getAmount() - removedAmount);
                inventory.setItem(slot, reduced);
            }
            remaining -= removedAmount;
        }

        return new RemovedDelivery() {
            private boolean rolledBack;

            @Override
            public List<EscrowItem> items() {
                return List.copyOf(removedItems);
            }

            @Override
            public void rollback() {
                if (rolledBack) {
                    return;
                }
                snapshots.forEach(inventory::setItem);
                rolledBack = true;
            }
        };
    }

    @Override
    public PreparedReward prepare(List<EscrowItem> reward) {
        List<ItemStack> stacks = reward.stream().map(EscrowItem::toItemStack).toList();
        // Unlike a claim delivery, this handout keeps no snapshot and cannot be rolled back. The
        // return value is the number of item units dropped.
        return player -> {
            int overflow = 0;
            for (ItemStack stack : stacks) {
                Map<Integer, ItemStack> leftovers = player.getInventory().addItem(stack.clone());
                for (ItemStack leftover : leftovers.values()) {
                    Item dropped = player.getWorld().dropItem(player.getLocation(), leftover);
                    dropped.setOwner(player.getUniqueId());
                    overflow += leftover.getAmount();
                }
            }
            return overflow;
        };
    }
}
