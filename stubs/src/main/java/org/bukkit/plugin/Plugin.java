/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
