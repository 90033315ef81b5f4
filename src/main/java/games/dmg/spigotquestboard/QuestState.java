/*
 * Immutable snapshot of all quests, pending claims grouped by owner, and undelivered issuer
 * notifications. The compact constructor copies every map and each claim list, and rejects any
 * entry whose key differs from the id or owner it is filed under, so a mismatched snapshot cannot
 * be built.
 */
package games.dmg.spigotquestboard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

record QuestState(
        Map<UUID, Quest> quests,
        Map<UUID, List<QuestClaim>> claims,
        Map<UUID, IssuerNotification> notifications) {
    QuestState {
        quests = Map.copyOf(Objects.requireNonNull(quests, "quests"));
        for (Map.Entry<UUID, Quest> entry : quests.entrySet()) {
            if (!entry.getKey().equals(entry.getValue().id())) {
                throw new IllegalArgumentException("Quest map key does not match quest id");
            }
        }

        Map<UUID, List<QuestClaim>> immutableClaims = new LinkedHashMap<>();
        for (Map.Entry<UUID, List<QuestClaim>> entry : Objects.requireNonNull(claims, "claims").entrySet()) {
            // Copying each owner's list keeps later edits to the caller's lists out of the
            // snapshot.
            List<QuestClaim> ownerClaims = List.copyOf(entry.getValue());
            if (ownerClaims.stream().anyMatch(claim -> !claim.ownerId().equals(entry.getKey()))) {
                throw new IllegalArgumentException("Claim map key does not match owner id");
            }
            immutableClaims.put(entry.getKey(), ownerClaims);
        }
        claims = Map.copyOf(immutableClaims);

        notifications = Map.copyOf(Objects.requireNonNull(notifications, "notifications"));
        for (Map.Entry<UUID, IssuerNotification> entry : notifications.entrySet()) {
            if (!entry.getKey().equals(entry.getValue().id())) {
                throw new IllegalArgumentException("Notification map key does not match id");
            }
        }
    }

    /**
     * Builds a state holding only quests, with no claims or notifications.
     */
    QuestState(Map<UUID, Quest> quests) {
        this(quests, Map.of(), Map.of());
    }

    static QuestState empty() {
        return new QuestState(Map.of(), Map.of(), Map.of());
    }
}
