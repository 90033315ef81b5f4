/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;

public interface Entity {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    BlockFace getFacing();

    void remove();
}
