/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface WallSign extends BlockData {
    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
