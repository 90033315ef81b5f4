/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID id);

    World getWorld(UUID uid);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
