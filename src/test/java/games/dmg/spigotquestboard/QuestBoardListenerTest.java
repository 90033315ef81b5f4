/*
 * Feeds PlayerInteractEvents straight to QuestBoardListener over a registry holding one block
 * board, recording each player the listener asks to open. Right-clicks on the board with either
 * hand are cancelled. A left-click on it and a right-click on a neighbouring block are left alone,
 * and the board is opened once across both hands.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.dmg.standin.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestBoardListenerTest {
    @TempDir
    Path folder;

    @Test
    void onlyARightClickOnABoardIsTakenAndItOpensTheBoardOnce() throws IOException {
        StandInServer server = new StandInServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.handle("join Bob");
        Player bob = server.player("Bob");
        Block board = bob.getWorld().getBlockAt(1, 63, 1);
        BoardRegistry registry = new BoardRegistry(new BoardFile(folder.resolve("boards.json")));
        registry.register(RegisteredBoard.from(board));
        List<Player> opened = new ArrayList<>();
        // Opening is replaced by appending to a list, so the calls can be counted.
        QuestBoardListener listener = new QuestBoardListener(registry, opened::add);

        List<PlayerInteractEvent> taken = List.of(
                new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, board, EquipmentSlot.HAND),
                new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, board, EquipmentSlot.OFF_HAND));
        List<PlayerInteractEvent> ignored = List.of(
                new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, board, EquipmentSlot.HAND),
                new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, bob.getWorld().getBlockAt(2, 63, 1),
                        EquipmentSlot.HAND));
        taken.forEach(listener::onPlayerInteract);
        ignored.forEach(listener::onPlayerInteract);
        assertTrue(taken.stream().allMatch(PlayerInteractEvent::isCancelled));
        assertFalse(ignored.stream().anyMatch(PlayerInteractEvent::isCancelled));
        // There are two taken events but one opening: one of the right-clicks is cancelled without
        // opening the board.
        assertEquals(List.of(bob), opened);
    }
}
