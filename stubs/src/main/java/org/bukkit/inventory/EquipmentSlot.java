/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
