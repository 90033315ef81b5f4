/*
 * Checks the quest rules through QuestService, which is backed by a QuestFile at quests.json in a
 * fresh temporary folder for each test. The tests cover five areas: checks on create, exact
 * matching on complete, cancel by the issuer only, expiry at seven days, and acknowledgements that
 * can be repeated. Some checks build a second service over the same file and expect the same
 * state, so they test what was saved and not only the first instance's memory. The last test makes
 * the save fail and expects nothing to change.
 */
package games.dmg.spigotquestboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestServiceTest {
    /**
     * Alice issues every quest in these tests, and Bob is used only as someone who is not the
     * issuer.
     */
    private static final UUID ALICE = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();
    /**
     * A fixed clock makes the deadline exact: NOW plus seven days is the expiresAt value that the
     * first test expects.
     */
    private static final Instant NOW = Instant.parse("2026-01-01T00:00:00Z");

    @TempDir
    Path folder;

    /**
     * Each call makes a new service on the same path, so a call such as service().activeQuests
     * sees only what an earlier instance wrote to the file.
     */
    private QuestService service() throws IOException {
        return new QuestService(new QuestFile(folder.resolve("quests.json")));
    }

    /**
     * Gives one EscrowItem per amount, so items(STONE, 60, 4) is two stacks that make 64 in all.
     */
    private static List<EscrowItem> items(Material material, int... amounts) {
        return Arrays.stream(amounts)
                .mapToObj(amount -> EscrowItem.fromItemStack(new ItemStack(material, amount)))
                .toList();
    }

    private static Quest post(QuestService service) throws IOException {
        // The material is given in lower case with spaces around it, and the first test expects
        // "STONE" back, so create must trim the name and put it in upper case.
        return service.create(ALICE, "Alice", " stone ", 64, items(Material.DIAMOND, 5), NOW);
    }

    @Test
    void createRefusesAirAQuantityThatIsNotPositiveAndAnEmptyReward() throws IOException {
        QuestService service = service();
        // Three inputs are refused with IllegalArgumentException: the material air, a quantity of
        // zero, and a reward list with no items.
        assertThrows(IllegalArgumentException.class,
                () -> service.create(ALICE, "Alice", "air", 1, items(Material.DIAMOND, 1), NOW));
        assertThrows(IllegalArgumentException.class,
                () -> service.create(ALICE, "Alice", "STONE", 0, items(Material.DIAMOND, 1), NOW));
        assertThrows(IllegalArgumentException.class, () -> service.create(ALICE, "Alice", "STONE", 1, List.of(), NOW));
        Quest quest = post(service);
        assertEquals("STONE", quest.requestedMaterial());
        assertEquals(NOW.plus(Duration.ofDays(7)), quest.expiresAt());
        assertEquals(List.of(quest), service().activeQuests(NOW));
    }

    @Test
    void completionNeedsExactlyTheRequestedBlocksOnce() throws IOException {
        QuestService service = service();
        Quest quest = post(service);
        // Four wrong deliveries: the wrong block (dirt), one block short (63), one block over (60
        // + 5 = 65), and nothing at all.
        for (List<EscrowItem> wrong : List.of(items(Material.DIRT, 64), items(Material.STONE, 63),
                items(Material.STONE, 60, 5), List.<EscrowItem>of())) {
            assertThrows(IllegalArgumentException.class, () -> service.complete(quest.id(), wrong, NOW));
        }
        // A refused delivery must leave the quest active and unchanged.
        assertEquals(List.of(quest), service.activeQuests(NOW));

        // Two stacks of 60 and 4 add up to the 64 asked for, so the total counts and not the size
        // of each stack.
        QuestCompletion completion = service.complete(quest.id(), items(Material.STONE, 60, 4), NOW);
        assertEquals(QuestStatus.COMPLETED, completion.quest().status());
        assertEquals(items(Material.DIAMOND, 5), completion.reward());
        // The delivered stone is held as a claim for the issuer, Alice.
        assertEquals(items(Material.STONE, 60, 4), service.claimsFor(ALICE).get(0).items());
        assertEquals(1, service.pendingNotifications(ALICE).size());
        // A second completion fails with a state error, while an unknown id fails as a bad
        // argument.
        assertThrows(IllegalStateException.class,
                () -> service.complete(quest.id(), items(Material.STONE, 64), NOW));
        assertThrows(IllegalArgumentException.class,
                () -> service.complete(UUID.randomUUID(), items(Material.STONE, 64), NOW));
    }

    @Test
    void onlyTheIssuerCancelsAnActiveQuest() throws IOException {
        QuestService service = service();
        Quest quest = post(service);
        // Bob is not the issuer, so his cancel is refused as a bad argument.
        assertThrows(IllegalArgumentException.class, () -> service.cancel(quest.id(), BOB, NOW));
        // At expiresAt exactly the quest already counts as ended, so cancelling it is a state
        // error.
        assertThrows(IllegalStateException.class, () -> service.cancel(quest.id(), ALICE, quest.expiresAt()));

        QuestClaim claim = service.cancel(quest.id(), ALICE, NOW);
        assertEquals(QuestClaimSource.CANCELLATION, claim.source());
        assertEquals(quest.reward(), claim.items());
        // The first cancel ended the quest, so a second cancel is refused.
        assertThrows(IllegalStateException.class, () -> service.cancel(quest.id(), ALICE, NOW));
    }

    @Test
    void expiryEndsAQuestAtSevenDaysAndReturnsItsRewardOnce() throws IOException {
        QuestService service = service();
        Quest quest = post(service);
        Instant due = quest.expiresAt();
        // One second before the deadline nothing expires, but at the deadline itself the quest is
        // no longer active or completable, even before expire has run.
        assertEquals(List.of(), service.expire(due.minusSeconds(1)));
        assertThrows(IllegalStateException.class, () -> service.completionCandidate(quest.id(), due));
        assertEquals(List.of(), service.activeQuests(due));

        List<QuestClaim> claims = service.expire(due);
        assertEquals(1, claims.size());
        assertEquals(QuestClaimSource.EXPIRATION, claims.get(0).source());
        assertEquals(quest.reward(), claims.get(0).items());
        assertEquals(1, service.pendingNotifications(ALICE).size());
        // A quest that has expired gives back its reward only once, so a later expire returns no
        // claims.
        assertEquals(List.of(), service.expire(due.plusSeconds(60)));
    }

    @Test
    void claimsAndNotificationsAreAcknowledgedOnce() throws IOException {
        QuestService service = service();
        Quest quest = post(service);
        service.complete(quest.id(), items(Material.STONE, 64), NOW);
        QuestClaim claim = service.claimsFor(ALICE).get(0);
        service.acknowledgeClaim(ALICE, claim.id());
        // Acknowledging the same claim a second time must be a harmless repeat and must not throw.
        service.acknowledgeClaim(ALICE, claim.id());
        // A new service reads the file and finds no claim, so the acknowledgement was saved.
        assertEquals(List.of(), service().claimsFor(ALICE));

        IssuerNotification notification = service.pendingNotifications(ALICE).get(0);
        service.markNotificationDelivered(notification.id());
        // Marking the same notification delivered twice must also be a harmless repeat.
        service.markNotificationDelivered(notification.id());
        assertEquals(List.of(), service().pendingNotifications(ALICE));
    }

    @Test
    void aFailedSaveChangesNothing() throws IOException {
        QuestService service = service();
        // A folder at the file's path makes the write fail.
        Files.createDirectories(folder.resolve("quests.json"));
        assertThrows(IOException.class, () -> post(service));
        // After the failed save the service's in-memory state must still hold no quest.
        assertTrue(service.activeQuests(NOW).isEmpty());
    }
}
