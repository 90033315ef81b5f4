/*
 * An immutable record of the items owed to one player after a quest ends, with source recording
 * how it ended. The compact constructor rejects null fields and an empty item list, and stores the
 * items as an unmodifiable list. The five-argument constructor defaults the source to COMPLETION.
 * type() folds the three sources into two kinds.
 */
package games.dmg.spigotquestboard;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

record QuestClaim(
        UUID id,
        UUID questId,
        UUID ownerId,
        List<EscrowItem> items,
        Instant createdAt,
        QuestClaimSource source
) {

    QuestClaim {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(questId, "questId");
        Objects.requireNonNull(ownerId, "ownerId");
        // List.copyOf also rejects null elements, so a list containing a null item fails here.
        items = List.copyOf(Objects.requireNonNull(items, "items"));
        if (items.isEmpty()) {
            throw new IllegalArgumentException("Claim items must not be empty");
        }
        Objects.requireNonNull(createdAt, "createdAt");
        Objects.requireNonNull(source, "source");
    }

    QuestClaim(UUID id, UUID questId, UUID ownerId, List<EscrowItem> items, Instant createdAt) {
        this(id, questId, ownerId, items, createdAt, QuestClaimSource.COMPLETION);
    }

    /**
     * COMPLETION maps to DELIVERED_BLOCKS, while both CANCELLATION and EXPIRATION map to
     * RETURNED_REWARD.
     */
    QuestClaimType type() {
        return source == QuestClaimSource.COMPLETION
                ? QuestClaimType.DELIVERED_BLOCKS
                : QuestClaimType.RETURNED_REWARD;
    }
}
