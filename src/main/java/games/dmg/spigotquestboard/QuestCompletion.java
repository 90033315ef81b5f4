/*
 * Result of a completion: updated quest, issuer's claim, unmodifiable reward copy.
 */
package games.dmg.spigotquestboard;

import java.util.List;

record QuestCompletion(Quest quest, QuestClaim claim, List<EscrowItem> reward) {
    QuestCompletion {
        reward = List.copyOf(reward);
    }
}
