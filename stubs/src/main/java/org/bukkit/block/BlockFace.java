/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
