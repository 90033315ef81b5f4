/*
 * Holds the quest board's in-memory state and applies changes to it: creating, completing,
 * cancelling and expiring quests, and the pending claims and issuer notifications those produce.
 * Each state is an immutable QuestState; a mutating method copies the maps it needs, builds a new
 * QuestState and hands it to save, which writes it to the repository before swapping it in. Every
 * method except the two private helpers is synchronized on the service, so a read sees one whole
 * snapshot and two changes cannot interleave.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

final class QuestService implements QuestBrowser {
    private final QuestRepository repository;
    /**
     * Replaced only in save, after the repository has accepted the new snapshot.
     */
    private QuestState state;

    QuestService(QuestRepository repository) throws IOException {
        this.repository = Objects.requireNonNull(repository, "repository");
        // Loading failures propagate as IOException, so no service exists without a loaded state.
        this.state = repository.load();
    }

    synchronized Quest create(
            UUID issuerId,
            String issuerName,
            String requestedMaterial,
            int requestedAmount,
            List<EscrowItem> reward,
            Instant createdAt) throws IOException {
        Objects.requireNonNull(issuerId, "issuerId");
        Objects.requireNonNull(createdAt, "createdAt");
        // Trimmed and upper-cased with the root locale, so " stone " becomes "STONE"; only blank
        // input and AIR are rejected here, other names pass through unchecked.
        String material = Objects.requireNonNull(requestedMaterial, "requestedMaterial")
                .trim()
                .toUpperCase(Locale.ROOT);
        if (material.isEmpty() || "AIR".equals(material)) {
            throw new IllegalArgumentException("Requested material must be a block");
        }

        // Each quest gets a fresh random id and expires exactly seven days after createdAt.
        Quest quest = new Quest(
                UUID.randomUUID(),
                issuerId,
                issuerName,
                material,
                requestedAmount,
                reward,
                createdAt,
                createdAt.plus(7, ChronoUnit.DAYS));
        Map<UUID, Quest> quests = new LinkedHashMap<>(state.quests());
        quests.put(quest.id(), quest);
        save(new QuestState(quests, state.claims(), state.notifications()));
        return quest;
    }

    /**
     * Expiry is exclusive: when now equals expiresAt the quest is already refused, matching
     * expire, which treats that same instant as expired.
     */
    synchronized Quest completionCandidate(UUID questId, Instant now) {
        Objects.requireNonNull(questId, "questId");
        Objects.requireNonNull(now, "now");

        Quest quest = state.quests().get(questId);
        if (quest == null) {
            throw new IllegalArgumentException("Quest not found: " + questId);
        }
        if (quest.status() != QuestStatus.ACTIVE || !now.isBefore(quest.expiresAt())) {
            throw new IllegalStateException("That quest is no longer active or has expired.");
        }
        return quest;
    }

    /**
     * Single-item form of the list overload.
     */
    synchronized QuestCompletion complete(UUID questId, EscrowItem delivered, Instant completedAt)
            throws IOException {
        return complete(questId, List.of(delivered), completedAt);
    }

    synchronized QuestCompletion complete(
            UUID questId,
            List<EscrowItem> delivered,
            Instant completedAt) throws IOException {
        // Rechecks the quest under this call's lock, so a quest that expired or was completed
        // after the controller's earlier candidate check is refused here.
        Quest active = completionCandidate(questId, completedAt);
        List<EscrowItem> delivery = List.copyOf(Objects.requireNonNull(delivered, "delivered"));
        // The delivery must be non-empty, all of the requested material, and sum to exactly the
        // requested amount; for 64 STONE, stacks of 32 and 32 pass, while 32 and 16, or 64 DIRT,
        // throw.
        if (delivery.isEmpty()
                || delivery.stream().anyMatch(item -> !item.material().equals(active.requestedMaterial()))
                || delivery.stream().mapToInt(EscrowItem::amount).sum() != active.requestedAmount()) {
            throw new IllegalArgumentException("Delivery must contain exactly "
                    + active.requestedAmount() + " " + active.requestedMaterial() + ".");
        }

        Quest completed = new Quest(
                active.id(),
                active.issuerId(),
                active.issuerName(),
                active.requestedMaterial(),
                active.requestedAmount(),
                active.reward(),
                active.createdAt(),
                active.expiresAt(),
                QuestStatus.COMPLETED);
        // The claim gives the delivered items to the issuer; the reward instead goes back to the
        // caller inside the returned QuestCompletion.
        QuestClaim claim = new QuestClaim(
                UUID.randomUUID(),
                active.id(),
                active.issuerId(),
                delivery,
                completedAt,
                QuestClaimSource.COMPLETION);
        IssuerNotification notification = new IssuerNotification(
                UUID.randomUUID(),
                active.id(),
                active.issuerId(),
                "Quest " + active.id() + " was completed. Your delivered "
                        + active.requestedMaterial() + " blocks can be claimed at a quest board.",
                completedAt);

        Map<UUID, Quest> quests = new LinkedHashMap<>(state.quests());
        quests.put(active.id(), completed);
        Map<UUID, List<QuestClaim>> claims = new LinkedHashMap<>(state.claims());
        // The issuer's list is copied before appending because the lists held by QuestState are
        // unmodifiable.
        List<QuestClaim> ownerClaims = new ArrayList<>(claims.getOrDefault(active.issuerId(), List.of()));
        ownerClaims.add(claim);
        claims.put(active.issuerId(), ownerClaims);
        Map<UUID, IssuerNotification> notifications = new LinkedHashMap<>(state.notifications());
        notifications.put(notification.id(), notification);

        save(new QuestState(quests, claims, notifications));
        return new QuestCompletion(completed, claim, completed.reward());
    }

    /**
     * Unlike completion, cancellation requires the caller to be the issuer, its claim returns the
     * escrowed reward to the issuer, and no notification is added.
     */
    synchronized QuestClaim cancel(UUID questId, UUID issuerId, Instant cancelledAt)
            throws IOException {
        Objects.requireNonNull(questId, "questId");
        Objects.requireNonNull(issuerId, "issuerId");
        Objects.requireNonNull(cancelledAt, "cancelledAt");

        Quest active = state.quests().get(questId);
        if (active == null) {
            throw new IllegalArgumentException("Quest not found: " + questId);
        }
        if (!active.issuerId().equals(issuerId)) {
            throw new IllegalArgumentException("Only the quest issuer can cancel this quest.");
        }
        if (active.status() != QuestStatus.ACTIVE || !cancelledAt.isBefore(active.expiresAt())) {
            throw new IllegalStateException("That quest is no longer active or has expired.");
        }

        Quest cancelled = new Quest(
                active.id(),
                active.issuerId(),
                active.issuerName(),
                active.requestedMaterial(),
                active.requestedAmount(),
                active.reward(),
                active.createdAt(),
                active.expiresAt(),
                QuestStatus.CANCELLED);
        QuestClaim claim = new QuestClaim(
                UUID.randomUUID(),
                active.id(),
                active.issuerId(),
                active.reward(),
                cancelledAt,
                QuestClaimSource.CANCELLATION);

        Map<UUID, Quest> quests = new LinkedHashMap<>(state.quests());
        quests.put(active.id(), cancelled);
        Map<UUID, List<QuestClaim>> claims = new LinkedHashMap<>(state.claims());
        List<QuestClaim> ownerClaims = new ArrayList<>(claims.getOrDefault(active.issuerId(), List.of()));
        ownerClaims.add(claim);
        claims.put(active.issuerId(), ownerClaims);

        save(new QuestState(quests, claims, state.notifications()));
        return claim;
    }

    synchronized List<QuestClaim> expire(Instant now) throws IOException {
        Objects.requireNonNull(now, "now");
        Map<UUID, Quest> quests = new LinkedHashMap<>(state.quests());
        // mutableClaims also copies each owner's list, since the loop below appends to existing
        // lists through computeIfAbsent.
        Map<UUID, List<QuestClaim>> claims = mutableClaims(state.claims());
        Map<UUID, IssuerNotification> notifications = new LinkedHashMap<>(state.notifications());
        List<QuestClaim> expiredClaims = new ArrayList<>();

        // Iterates the old snapshot while writing into the copies, so replacing entries does not
        // disturb the loop.
        for (Quest quest : state.quests().values()) {
            if (quest.status() != QuestStatus.ACTIVE || quest.expiresAt().isAfter(now)) {
                continue;
            }
            Quest expired = new Quest(
                    quest.id(),
                    quest.issuerId(),
                    quest.issuerName(),
                    quest.requestedMaterial(),
                    quest.requestedAmount(),
                    quest.reward(),
                    quest.createdAt(),
                    quest.expiresAt(),
                    QuestStatus.EXPIRED);
            // The claim and notification are stamped with expiresAt rather than now, so a late run
            // still records when the quest actually ran out.
            QuestClaim claim = new QuestClaim(
                    UUID.randomUUID(),
                    quest.id(),
                    quest.issuerId(),
                    quest.reward(),
                    quest.expiresAt(),
                    QuestClaimSource.EXPIRATION);
            IssuerNotification notification = new IssuerNotification(
                    UUID.randomUUID(),
                    quest.id(),
                    quest.issuerId(),
                    "Quest " + quest.id() + " expired. Your returned reward can be claimed at any quest board or with /quests claim.",
                    quest.expiresAt());

            quests.put(quest.id(), expired);
            claims.computeIfAbsent(quest.issuerId(), ignored -> new ArrayList<>()).add(claim);
            notifications.put(notification.id(), notification);
            expiredClaims.add(claim);
        }

        // Nothing is written when no quest expired, so a run with nothing to do costs no
        // repository save.
        if (!expiredClaims.isEmpty()) {
            save(new QuestState(quests, claims, notifications));
        }
        return List.copyOf(expiredClaims);
    }

    synchronized List<QuestClaim> claimsFor(UUID ownerId) {
        Objects.requireNonNull(ownerId, "ownerId");
        // Returns the stored list directly; QuestState made it unmodifiable.
        return state.claims().getOrDefault(ownerId, List.of());
    }

    synchronized void acknowledgeClaim(UUID ownerId, UUID claimId) throws IOException {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(claimId, "claimId");
        List<QuestClaim> existing = state.claims().getOrDefault(ownerId, List.of());
        // An unknown claim id returns without saving, so repeating an acknowledgement is harmless.
        if (existing.stream().noneMatch(claim -> claim.id().equals(claimId))) {
            return;
        }

        Map<UUID, List<QuestClaim>> claims = mutableClaims(state.claims());
        List<QuestClaim> remaining = new ArrayList<>(claims.get(ownerId));
        remaining.removeIf(claim -> claim.id().equals(claimId));
        // An owner whose last claim is removed loses its map entry rather than keeping an empty
        // list.
        if (remaining.isEmpty()) {
            claims.remove(ownerId);
        } else {
            claims.put(ownerId, remaining);
        }
        save(new QuestState(state.quests(), claims, state.notifications()));
    }

    synchronized List<IssuerNotification> pendingNotifications(UUID recipientId) {
        Objects.requireNonNull(recipientId, "recipientId");
        return state.notifications().values().stream()
                .filter(notification -> notification.recipientId().equals(recipientId))
                .toList();
    }

    synchronized void markNotificationDelivered(UUID notificationId) throws IOException {
        // An unknown id returns without saving.
        if (!state.notifications().containsKey(notificationId)) {
            return;
        }
        Map<UUID, IssuerNotification> notifications = new LinkedHashMap<>(state.notifications());
        notifications.remove(notificationId);
        save(new QuestState(state.quests(), state.claims(), notifications));
    }

    @Override
    public synchronized List<Quest> activeQuests(Instant now) {
        Objects.requireNonNull(now, "now");
        // Filters by time as well as status, so a quest past its expiry that expire has not yet
        // processed is already hidden.
        return state.quests().values().stream()
                .filter(quest -> quest.status() == QuestStatus.ACTIVE)
                .filter(quest -> now.isBefore(quest.expiresAt()))
                .toList();
    }

    synchronized QuestState state() {
        return state;
    }

    /**
     * Copies the map and gives each owner a new ArrayList, while the claim objects themselves are
     * shared.
     */
    private static Map<UUID, List<QuestClaim>> mutableClaims(
            Map<UUID, List<QuestClaim>> source) {
        Map<UUID, List<QuestClaim>> copy = new LinkedHashMap<>();
        source.forEach((owner, claims) -> copy.put(owner, new ArrayList<>(claims)));
        return copy;
    }

    /**
     * The repository is written first; if it throws, state keeps the previous snapshot and the
     * caller gets the IOException, so memory does not run ahead of storage.
     */
    private void save(QuestState candidate) throws IOException {
        repository.save(candidate);
        state = candidate;
    }
}
