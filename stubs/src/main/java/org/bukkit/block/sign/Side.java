/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.block.sign;

public enum Side {
    FRONT, BACK
}
