/*
 * Handles the /quests command and its tab completion, routing each subcommand to a gateway and
 * reporting outcomes as chat messages. The subcommand is picked from the argument count and first
 * word; anything unmatched prints usage. Times passed to the gateways and the browser come from
 * the injected clock, read fresh at each call. The completion, cancellation and claim gateways may
 * be null, in which case their subcommand replies that it is unavailable, and a null settings
 * object leaves player commands enabled.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class QuestCommand implements CommandExecutor, TabCompleter {
    /**
     * Offered when tab-completing the third create argument; these are suggestions only, and any
     * integer typed is still passed to the creator.
     */
    private static final List<String> QUANTITIES = List.of("1", "16", "32", "64");

    private final QuestCreationGateway creator;
    private final QuestBrowser browser;
    private final QuestCompletionGateway completer;
    private final QuestCancellationGateway canceller;
    private final QuestClaimGateway claimant;
    private final Clock clock;
    private final PlayerCommandSettings playerCommands;

    /**
     * The shorter constructors chain to the full one with null for the missing gateways and
     * settings, so those subcommands report themselves unavailable.
     */
    QuestCommand(QuestCreationGateway creator, QuestBrowser browser, Clock clock) {
        this(creator, browser, null, null, null, clock);
    }

    QuestCommand(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            Clock clock) {
        this(creator, browser, completer, null, null, clock);
    }

    QuestCommand(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            QuestCancellationGateway canceller,
            Clock clock) {
        this(creator, browser, completer, canceller, null, clock);
    }

    QuestCommand(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            QuestCancellationGateway canceller,
            QuestClaimGateway claimant,
            Clock clock) {
        this(creator, browser, completer, canceller, claimant, clock, null);
    }

    QuestCommand(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            QuestCancellationGateway canceller,
            QuestClaimGateway claimant,
            Clock clock,
            PlayerCommandSettings playerCommands) {
        this.creator = Objects.requireNonNull(creator, "creator");
        this.browser = Objects.requireNonNull(browser, "browser");
        // These three gateways may stay null; onCommand checks each one before use.
        this.completer = completer;
        this.canceller = canceller;
        this.claimant = claimant;
        this.clock = Objects.requireNonNull(clock, "clock");
        this.playerCommands = playerCommands;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        // Checked before any argument parsing, so a disabled setting blocks every subcommand,
        // including list.
        if (!playerCommandsEnabled()) {
            sender.sendMessage("Player quest commands are disabled. Use a physical quest board instead.");
            return true;
        }

        // No arguments or a lone "list" shows active quests; the single instant is given to both
        // the browser and the formatter so both work from the same moment.
        if (arguments.length == 0 || (arguments.length == 1 && "list".equalsIgnoreCase(arguments[0]))) {
            Instant listedAt = clock.instant();
            sender.sendMessage(QuestListingFormatter.formatAll(browser.activeQuests(listedAt), listedAt));
            return true;
        }

        if (arguments.length == 1 && "claim".equalsIgnoreCase(arguments[0])) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can collect quest claims.");
                return true;
            }
            if (claimant == null) {
                sender.sendMessage("Quest claims are unavailable.");
                return true;
            }
            // Any IOException or runtime exception from collect becomes one fixed message, and the
            // command still returns true so the usage text is not shown.
            try {
                claimant.collect(player);
            } catch (IOException | RuntimeException exception) {
                sender.sendMessage("Your claim could not be collected safely. It remains pending; please try again.");
            }
            return true;
        }

        if (arguments.length == 2 && "complete".equalsIgnoreCase(arguments[0])) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can complete quests with inventory items.");
                return true;
            }
            if (completer == null) {
                sender.sendMessage("Quest completion is unavailable.");
                return true;
            }
            // Rule violations from the completer surface as their own message text, while a save
            // failure gets a fixed message; QuestCompletionController rolls back the removed
            // delivery before that IOException reaches here.
            try {
                completer.complete(player, arguments[1], clock.instant());
            } catch (IllegalArgumentException | IllegalStateException exception) {
                sender.sendMessage(exception.getMessage());
            } catch (IOException exception) {
                sender.sendMessage("The quest could not be saved. Your delivered blocks were restored.");
            }
            return true;
        }

        if (arguments.length == 2 && "cancel".equalsIgnoreCase(arguments[0])) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can cancel quests.");
                return true;
            }
            if (canceller == null) {
                sender.sendMessage("Quest cancellation is unavailable.");
                return true;
            }
            try {
                // Same handling as completion: rule violations pass their message through, and an
                // IOException is reported with a fixed message.
                canceller.cancel(player, arguments[1], clock.instant());
            } catch (IllegalArgumentException | IllegalStateException exception) {
                sender.sendMessage(exception.getMessage());
            } catch (IOException exception) {
                sender.sendMessage("The quest could not be saved. It remains active and its reward remains escrowed.");
            }
            return true;
        }

        // Only an exact three-word create command gets past here; for example "create stone" with
        // two words, or "complete a b" with three, falls through to usage.
        if (arguments.length != 3 || !"create".equalsIgnoreCase(arguments[0])) {
            usage(sender);
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can create quests with inventory rewards.");
            return true;
        }

        final int quantity;
        try {
            // Integer.parseInt rejects text such as "ten" or values outside the int range; zero or
            // negative numbers parse and are passed to the creator unchanged.
            quantity = Integer.parseInt(arguments[2]);
        } catch (NumberFormatException exception) {
            sender.sendMessage("Quest quantity must be a positive whole number.");
            return true;
        }

        try {
            // An invalid material or amount is reported through the IllegalArgumentException
            // message; on success the new quest's id is echoed so it can be used with complete or
            // cancel.
            Quest quest = creator.create(player, arguments[1], quantity, clock.instant());
            sender.sendMessage("Quest " + quest.id() + " created. Your exact held stack is now escrowed.");
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(exception.getMessage());
        } catch (IOException exception) {
            sender.sendMessage("The quest could not be saved. Your held reward was restored.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender, Command command, String alias, String[] arguments) {
        // Consoles and other non-player senders, and a disabled setting, get no suggestions at
        // all.
        if (!playerCommandsEnabled() || !(sender instanceof Player player)) {
            return List.of();
        }
        if (arguments.length == 1) {
            // With arguments ["c"] this yields create, complete, cancel and claim, in the order
            // listed.
            return startsWith(List.of("create", "list", "complete", "cancel", "claim"), arguments[0]);
        }
        if (arguments.length == 2 && "create".equalsIgnoreCase(arguments[0])) {
            // Material suggestions come straight from the creator without prefix filtering here.
            return creator.suggestBlockMaterials(arguments[1]);
        }
        if (arguments.length == 3 && "create".equalsIgnoreCase(arguments[0])) {
            return startsWith(QUANTITIES, arguments[2]);
        }
        if (arguments.length == 2 && "complete".equalsIgnoreCase(arguments[0])) {
            // Completion suggests every completable quest id, while cancellation narrows
            // suggestions to quests this sender issued by passing the player's UUID.
            return startsWith(browser.completableQuestIds(clock.instant()), arguments[1]);
        }
        if (arguments.length == 2 && "cancel".equalsIgnoreCase(arguments[0])) {
            return startsWith(
                    browser.cancellableQuestIds(player.getUniqueId(), clock.instant()), arguments[1]);
        }
        return List.of();
    }

    private boolean playerCommandsEnabled() {
        // A missing settings object counts as enabled.
        return playerCommands == null || playerCommands.enabled();
    }

    private static List<String> startsWith(List<String> candidates, String prefix) {
        // Matching is case-insensitive using the root locale so results do not shift with the
        // server's default locale; an empty prefix keeps every candidate, and matches keep their
        // original case and order.
        String normalized = prefix.toLowerCase(Locale.ROOT);
        return candidates.stream()
                .filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(normalized))
                .toList();
    }

    private static void usage(CommandSender sender) {
        sender.sendMessage("Usage: /quests [list] | /quests create <block> <quantity> | /quests complete <quest> | /quests cancel <quest> | /quests claim");
        sender.sendMessage("Hold the entire reward stack in your main hand; its exact metadata will be escrowed.");
    }
}
