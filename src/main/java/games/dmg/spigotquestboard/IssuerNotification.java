/*
 * Immutable notification about a quest for one recipient. The compact constructor rejects null
 * fields and blank message text.
 */
package games.dmg.spigotquestboard;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

record IssuerNotification(UUID id, UUID questId, UUID recipientId, String message, Instant createdAt) {
    IssuerNotification {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(questId, "questId");
        Objects.requireNonNull(recipientId, "recipientId");
        // Messages that are only whitespace are refused, as well as empty ones.
        if (Objects.requireNonNull(message, "message").isBlank()) {
            throw new IllegalArgumentException("Notification message must not be blank");
        }
        Objects.requireNonNull(createdAt, "createdAt");
    }
}
