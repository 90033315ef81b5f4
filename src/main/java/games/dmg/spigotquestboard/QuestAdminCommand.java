/*
 * Handles and tab-completes the admin command. One subcommand switches player quest commands on or
 * off through the persisted setting. Another registers the targeted block as a board, or builds a
 * physical board anchored on it facing the player. Both execution and completion require the admin
 * permission. Each result and each failure is reported to the sender as a message.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class QuestAdminCommand implements CommandExecutor, TabCompleter {
    /**
     * Checked in both `onCommand` and `onTabComplete`, so users without it get neither actions nor
     * suggestions.
     */
    private static final String PERMISSION = "spigotquestboard.admin";

    private final BoardRegistry registry;
    private final PlayerCommandSettings playerCommands;
    private final PhysicalBoardCreator physicalBoards;

    /**
     * Wires a physical-board creator that opens a Bukkit-backed world for whatever world the
     * anchor block belongs to.
     */
    QuestAdminCommand(BoardRegistry registry, PlayerCommandSettings playerCommands) {
        this(
            registry,
            playerCommands,
            new PhysicalBoardCreator(
                registry,
                anchor -> new BukkitPhysicalBoardWorld(anchor.getWorld())
            )
        );
    }

    QuestAdminCommand(
        BoardRegistry registry,
        PlayerCommandSettings playerCommands,
        PhysicalBoardCreator physicalBoards
    ) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.playerCommands = Objects.requireNonNull(playerCommands, "playerCommands");
        this.physicalBoards = Objects.requireNonNull(physicalBoards, "physicalBoards");
    }

    /**
     * Always returns true, so Bukkit never prints the command's own usage text; the usage message
     * below covers invalid input instead. Subcommand words are matched case-insensitively.
     */
    @Override
    public boolean onCommand(
        CommandSender sender,
        Command command,
        String label,
        String[] arguments
    ) {
        if (!sender.hasPermission(PERMISSION)) {
            sender.sendMessage("You do not have permission to administer quest boards.");
            return true;
        }
        if (arguments.length == 2 && "commands".equalsIgnoreCase(arguments[0])) {
            return updatePlayerCommands(sender, arguments[1]);
        }
        if (arguments.length == 1 && "createboard".equalsIgnoreCase(arguments[0])) {
            createBoard(sender);
            return true;
        }
        if (arguments.length == 2 && "createboard".equalsIgnoreCase(arguments[0])
            && "physical".equalsIgnoreCase(arguments[1])) {
            createPhysicalBoard(sender);
            return true;
        }
        sender.sendMessage("Usage: /questadmin createboard [physical] | /questadmin commands enable|disable");
        return true;
    }

    private boolean updatePlayerCommands(CommandSender sender, String action) {
        boolean enabled;
        // Any word other than enable or disable prints the narrower usage line and changes
        // nothing.
        if ("enable".equalsIgnoreCase(action)) {
            enabled = true;
        } else if ("disable".equalsIgnoreCase(action)) {
            enabled = false;
        } else {
            sender.sendMessage("Usage: /questadmin commands enable|disable");
            return true;
        }
        try {
            playerCommands.setEnabled(enabled);
            sender.sendMessage("Player quest commands " + (enabled ? "enabled." : "disabled."));
        } catch (IOException exception) {
            // `setEnabled` updates the cache only after a successful save, so this reports the
            // value still in effect.
            sender.sendMessage("Player command setting could not be saved. Player quest commands remain "
                + (playerCommands.enabled() ? "enabled." : "disabled."));
        }
        return true;
    }

    private void createBoard(CommandSender sender) {
        // Console and other non-player senders have no target block.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("A player must target the quest board block.");
            return;
        }
        // Only blocks within five blocks of the player are found; null means nothing in range.
        Block target = player.getTargetBlockExact(5);
        if (target == null) {
            sender.sendMessage("Target a physical block within five blocks.");
            return;
        }
        try {
            BoardRegistrationResult result = registry.register(RegisteredBoard.from(target));
            // Any result other than CREATED is reported as an existing board.
            sender.sendMessage(result == BoardRegistrationResult.CREATED
                ? "Quest board created."
                : "That block is already a quest board.");
        } catch (IOException exception) {
            sender.sendMessage("The quest board could not be saved. No board was created.");
        }
    }

    private void createPhysicalBoard(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("A player must target the ground anchor block.");
            return;
        }
        Block target = player.getTargetBlockExact(5);
        if (target == null) {
            sender.sendMessage("Target a ground anchor within five blocks.");
            return;
        }
        try {
            PhysicalBoardCreationResult result = physicalBoards.create(
                target,
                BoardFacing.towardPlayer(player.getFacing())
            );
            switch (result) {
                case CREATED -> sender.sendMessage("Physical quest board created.");
                case OBSTRUCTED -> sender
                    .sendMessage("The physical quest board needs 25 empty placement blocks.");
                case ALREADY_REGISTERED -> sender
                    .sendMessage("A physical quest-board interaction location is already registered.");
            }
        } catch (IOException | IllegalArgumentException exception) {
            sender.sendMessage("The physical quest board could not be created. All changed blocks were restored.");
        }
    }

    @Override
    public List<String> onTabComplete(
        CommandSender sender,
        Command command,
        String alias,
        String[] arguments
    ) {
        if (!sender.hasPermission(PERMISSION)) {
            return List.of();
        }
        if (arguments.length == 1) {
            return startsWith(List.of("createboard", "commands"), arguments[0]);
        }
        if (arguments.length == 2 && "commands".equalsIgnoreCase(arguments[0])) {
            return startsWith(List.of("enable", "disable"), arguments[1]);
        }
        if (arguments.length == 2 && "createboard".equalsIgnoreCase(arguments[0])) {
            return startsWith(List.of("physical"), arguments[1]);
        }
        return List.of();
    }

    /**
     * Lowercases the typed prefix with the root locale; since every candidate is lowercase,
     * matching is case-insensitive. For example, "Cr" becomes "cr" and yields only "createboard",
     * while an empty prefix yields every candidate.
     */
    private static List<String> startsWith(List<String> candidates, String prefix) {
        String normalized = prefix.toLowerCase(Locale.ROOT);
        return candidates.stream()
            .filter(candidate -> candidate.startsWith(normalized))
            .toList();
    }
}
