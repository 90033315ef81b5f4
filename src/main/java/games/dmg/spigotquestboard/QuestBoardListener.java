/*
 * Checks each block right-click against the BoardRegistry by the clicked block's BoardId, and on a
 * match passes the player to QuestBoardUi.
 */
package games.dmg.spigotquestboard;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/** A right-click on a registered board block opens the quest board, and does nothing else. */
final class QuestBoardListener implements Listener {
    private final BoardRegistry registry;
    private final QuestBoardUi ui;

    QuestBoardListener(BoardRegistry registry, QuestBoardUi ui) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.ui = Objects.requireNonNull(ui, "ui");
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Left clicks, clicks in the air and unregistered blocks return before anything is
        // cancelled, so interaction elsewhere is untouched.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null || !registry.contains(BoardId.from(block))) {
            return;
        }
        // This is cancelled for both hands, so neither hand can use an item or the block itself on
        // a board block.
        event.setCancelled(true);
        // Bukkit can fire this event a second time for the off hand, so opening only for the main
        // hand keeps the UI from opening twice.
        if (event.getHand() == EquipmentSlot.HAND) {
            ui.open(event.getPlayer());
        }
    }
}
