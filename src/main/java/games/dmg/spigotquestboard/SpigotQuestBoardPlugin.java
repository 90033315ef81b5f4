/*
 * Plug-in entry point that wires everything in onEnable. It loads quests, boards and the
 * player-command setting from JSON files in the data folder, and builds the controllers on one
 * shared QuestService. It hands those controllers to the /quests and /questadmin commands and to
 * the board dialog UI, then registers the listeners, upgrades stored physical boards and schedules
 * the expiry task. The command, the dialog UI and the expiry task share one UTC Clock.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotQuestBoardPlugin extends JavaPlugin {
    /**
     * 1200 ticks is one minute at the normal 20 ticks a second; it serves as both the first delay
     * and the period of the expiry task.
     */
    private static final long EXPIRY_PERIOD_TICKS = 20L * 60;

    @Override
    public void onEnable() {
        Path data = getDataFolder().toPath();
        Clock clock = Clock.systemUTC();
        QuestService quests;
        BoardRegistry boards;
        PlayerCommandSettings playerCommands;
        // All three stores are built inside one try, and each constructor may throw IOException.
        try {
            quests = new QuestService(new QuestFile(data.resolve("quests.json")));
            boards = new BoardRegistry(new BoardFile(data.resolve("boards.json")));
            playerCommands = new PlayerCommandSettings(new PlayerCommandSettingsFile(data.resolve("player-commands.json")));
        } catch (IOException exception) {
            getLogger().log(Level.SEVERE, "Quest board data could not be read; the plug-in is disabled", exception);
            // Disabling and returning here means no command, listener or task is set up over data
            // that failed to load.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The notifier is passed to the completion controller and the expiry task, and is also
        // registered as a listener below.
        BukkitIssuerNotifier notifier = new BukkitIssuerNotifier(quests, getServer(), getLogger());
        QuestCreationController creator = new QuestCreationController(quests);
        QuestCompletionController completer =
                new QuestCompletionController(quests, new BukkitQuestCompletionInventory(), notifier);
        QuestCancellationController canceller = new QuestCancellationController(quests);
        QuestClaimController claimant = new QuestClaimController(quests, new BukkitQuestClaimInventory());

        // The same controller instances back both this command and the dialog UI, so both paths
        // act on one QuestService.
        QuestCommand questCommand =
                new QuestCommand(creator, quests, completer, canceller, claimant, clock, playerCommands);
        // getCommand gives null for a name not declared in plugin.yml, so "quests" and
        // "questadmin" must be listed there for these calls to work.
        PluginCommand questsCommand = getCommand("quests");
        questsCommand.setExecutor(questCommand);
        questsCommand.setTabCompleter(questCommand);
        QuestAdminCommand adminCommand = new QuestAdminCommand(boards, playerCommands);
        PluginCommand questAdminCommand = getCommand("questadmin");
        questAdminCommand.setExecutor(adminCommand);
        questAdminCommand.setTabCompleter(adminCommand);

        QuestBoardDialogUi ui = new QuestBoardDialogUi(creator, quests, completer, canceller, claimant, clock);
        PluginManager plugins = getServer().getPluginManager();
        plugins.registerEvents(notifier, this);
        plugins.registerEvents(new QuestBoardListener(boards, ui), this);

        // A failed upgrade is only logged and enabling continues. The world lookup gives null for
        // a world that is not loaded.
        try {
            new PhysicalBoardUpgrader(boards, worldId -> {
                World world = getServer().getWorld(worldId);
                return world == null ? null : new BukkitPhysicalBoardWorld(world);
            }).upgrade();
        } catch (IOException exception) {
            getLogger().log(Level.WARNING, "A physical quest board could not be upgraded; it was left as it was",
                    exception);
        }
        // The task runs on the main server thread, first after EXPIRY_PERIOD_TICKS and then at
        // that interval.
        getServer().getScheduler().runTaskTimer(this, new QuestExpiryTask(quests, notifier, clock, getLogger()),
                EXPIRY_PERIOD_TICKS, EXPIRY_PERIOD_TICKS);
    }
}
