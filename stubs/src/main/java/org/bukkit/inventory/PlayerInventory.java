/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear(int index);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
