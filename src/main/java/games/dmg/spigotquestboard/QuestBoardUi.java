/*
 * Shows the quest board to a player; QuestBoardListener calls it after a click on a board.
 */
package games.dmg.spigotquestboard;

import org.bukkit.entity.Player;

interface QuestBoardUi {
    void open(Player player);
}
