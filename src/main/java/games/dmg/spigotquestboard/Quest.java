/*
 * Immutable record of one quest: its issuer, the material and amount wanted, the escrowed reward
 * stacks, its time window and its status. The compact constructor rejects null fields, an amount
 * of zero or below, and an empty reward. The shorter constructor starts every new quest as ACTIVE
 * and runs the same checks.
 */
package games.dmg.spigotquestboard;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

record Quest(
        UUID id,
        UUID issuerId,
        String issuerName,
        String requestedMaterial,
        int requestedAmount,
        List<EscrowItem> reward,
        Instant createdAt,
        Instant expiresAt,
        QuestStatus status) {
    Quest {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(issuerId, "issuerId");
        Objects.requireNonNull(issuerName, "issuerName");
        Objects.requireNonNull(requestedMaterial, "requestedMaterial");
        if (requestedAmount <= 0) {
            throw new IllegalArgumentException("Quest quantity must be a positive whole number.");
        }
        // The copy is taken before the empty check, so later changes to the caller's list cannot
        // alter the stored reward; List.copyOf also throws on a null element.
        reward = List.copyOf(Objects.requireNonNull(reward, "reward"));
        if (reward.isEmpty()) {
            throw new IllegalArgumentException("Quest reward must not be empty.");
        }
        Objects.requireNonNull(createdAt, "createdAt");
        Objects.requireNonNull(expiresAt, "expiresAt");
        Objects.requireNonNull(status, "status");
    }

    Quest(
            UUID id,
            UUID issuerId,
            String issuerName,
            String requestedMaterial,
            int requestedAmount,
            List<EscrowItem> reward,
            Instant createdAt,
            Instant expiresAt) {
        this(id, issuerId, issuerName, requestedMaterial, requestedAmount, reward, createdAt, expiresAt,
                QuestStatus.ACTIVE);
    }
}
