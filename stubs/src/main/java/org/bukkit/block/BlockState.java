/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.block;

public interface BlockState {
    boolean update(boolean force, boolean applyPhysics);
}
