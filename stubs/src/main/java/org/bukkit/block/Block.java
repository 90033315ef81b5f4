/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    void setType(Material type, boolean applyPhysics);

    BlockData getBlockData();

    void setBlockData(BlockData data, boolean applyPhysics);

    BlockState getState();

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
