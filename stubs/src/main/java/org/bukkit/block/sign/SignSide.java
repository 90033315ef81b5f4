/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public interface SignSide {
    Component line(int index);

    void line(int index, Component line);

    boolean isGlowingText();

    void setGlowingText(boolean glowing);
}
