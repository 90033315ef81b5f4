/*
 * Expires overdue quests at the clock's current time, then notifies each affected issuer through
 * the notifier.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Clock;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

final class QuestExpiryTask implements Runnable {
    private final QuestService quests;
    private final IssuerNotifier notifier;
    private final Clock clock;
    private final Logger logger;

    QuestExpiryTask(
            QuestService quests,
            IssuerNotifier notifier,
            Clock clock,
            Logger logger) {
        this.quests = quests;
        this.notifier = notifier;
        this.clock = clock;
        this.logger = logger;
    }

    @Override
    public void run() {
        List<QuestClaim> claims;
        try {
            claims = quests.expire(clock.instant());
        } catch (IOException exception) {
            // QuestService keeps its old state when a save fails, so the same quests stay active,
            // nobody is notified, and the next run tries them again.
            logger.log(Level.WARNING, "Could not persist expired quests; expiration will be retried", exception);
            return;
        }

        // The LinkedHashSet gives one notifier call per issuer even when several of their quests
        // expired together, in first-seen order.
        Set<UUID> owners = new LinkedHashSet<>();
        claims.forEach(claim -> owners.add(claim.ownerId()));
        owners.forEach(notifier::notifyIfOnline);
    }
}
