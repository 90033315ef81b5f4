/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
