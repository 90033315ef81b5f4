/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    UUID getUID();

    String getName();

    Block getBlockAt(int x, int y, int z);

    Item dropItem(Location location, ItemStack item);
}
