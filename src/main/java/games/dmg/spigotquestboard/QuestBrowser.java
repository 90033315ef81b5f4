/*
 * Lists active quests at a given instant and derives id strings from that list.
 * completableQuestIds keeps every listed id, and cancellableQuestIds keeps only the ids whose
 * issuerId matches.
 */
package games.dmg.spigotquestboard;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

interface QuestBrowser {
    List<Quest> activeQuests(Instant now);

    default List<String> completableQuestIds(Instant now) {
        return activeQuests(now).stream()
                .map(quest -> quest.id().toString())
                .toList();
    }

    /**
     * A null issuerId matches nothing, because quest.issuerId() is never null.
     */
    default List<String> cancellableQuestIds(UUID issuerId, Instant now) {
        return activeQuests(now).stream()
                .filter(quest -> quest.issuerId().equals(issuerId))
                .map(quest -> quest.id().toString())
                .toList();
    }
}
