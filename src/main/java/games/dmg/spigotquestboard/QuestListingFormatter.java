/*
 * Renders quests as chat text. format builds one line for each quest, and formatAll joins those
 * lines under a heading or returns a fixed notice for an empty list. The time left is measured
 * from the caller's now to the quest's expiresAt.
 */
package games.dmg.spigotquestboard;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** One line a quest: its id, the request, the reward, the issuer and the time remaining. */
final class QuestListingFormatter {
    private QuestListingFormatter() {
    }

    static String format(Quest quest, Instant now) {
        Objects.requireNonNull(quest, "quest");
        // Each reward stack shows as amount and material name, joined with commas, such as "3
        // DIAMOND, 1 ELYTRA".
        String reward = quest.reward().stream()
                .map(item -> item.amount() + " " + item.material())
                .collect(Collectors.joining(", "));
        return quest.id() + ": bring " + quest.requestedAmount() + " " + quest.requestedMaterial()
                + " for " + reward + " — from " + quest.issuerName() + ", " + remaining(quest, now) + " left";
    }

    static String formatAll(List<Quest> quests, Instant now) {
        // A null list throws here, while a null now throws only once a quest is formatted.
        if (quests.isEmpty()) {
            return "There are no active quests.";
        }
        return "Active quests:\n" + quests.stream()
                .map(quest -> format(quest, now))
                .collect(Collectors.joining("\n"));
    }

    private static String remaining(Quest quest, Instant now) {
        Duration left = Duration.between(Objects.requireNonNull(now, "now"), quest.expiresAt());
        // toDays is the whole-day total, while the hours and minutes are remainders. For example,
        // 26 h 5 min left gives "1d 2h 5m". A past expiry gives negative parts: 90 minutes ago
        // gives "0d -1h -30m".
        return left.toDays() + "d " + left.toHoursPart() + "h " + left.toMinutesPart() + "m";
    }
}
