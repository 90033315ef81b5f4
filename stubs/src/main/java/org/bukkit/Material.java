/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit;

import java.util.Locale;

/**
 * Only a handful of materials exist here, so matchMaterial gives null for most names Paper knows.
 */
public enum Material {
    AIR(true), STONE(true), DIRT(true), GRASS_BLOCK(true), COBBLESTONE(true), SAND(true), GLASS(true),
    OAK_LOG(true), OAK_PLANKS(true), OAK_WALL_SIGN(true),
    DIAMOND(false), EMERALD(false), GOLD_INGOT(false), IRON_INGOT(false), STICK(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
