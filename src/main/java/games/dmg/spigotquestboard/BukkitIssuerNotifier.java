/*
 * Sends a player their pending issuer notifications, either at once when notifyIfOnline finds them
 * online or when they join. Each notification is shown as a chat message and then marked delivered
 * through QuestService.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

final class BukkitIssuerNotifier implements IssuerNotifier, Listener {
    private final QuestService quests;
    private final Server server;
    private final Logger logger;

    BukkitIssuerNotifier(QuestService quests, Server server, Logger logger) {
        this.quests = Objects.requireNonNull(quests, "quests");
        this.server = Objects.requireNonNull(server, "server");
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    @Override
    public void notifyIfOnline(UUID issuerId) {
        Player player = server.getPlayer(issuerId);
        if (player != null && player.isOnline()) {
            deliver(player);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        deliver(event.getPlayer());
    }

    /**
     * The message is sent before the delivered mark is persisted. If persisting fails, the player
     * has already seen it, the failure is only logged, and the loop moves on to the next
     * notification.
     */
    void deliver(Player player) {
        for (IssuerNotification notification : quests.pendingNotifications(player.getUniqueId())) {
            player.sendMessage(notification.message());
            try {
                quests.markNotificationDelivered(notification.id());
            } catch (IOException exception) {
                logger.log(Level.WARNING, "Could not persist delivery of issuer notification "
                        + notification.id() + "; it will be retried", exception);
            }
        }
    }
}
