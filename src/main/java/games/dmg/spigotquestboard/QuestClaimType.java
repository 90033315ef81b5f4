package games.dmg.spigotquestboard;

/**
 * Derived from QuestClaimSource by QuestClaim.type(); expiration and cancellation both map to
 * RETURNED_REWARD.
 */
enum QuestClaimType {
    /** Blocks delivered by a completing player are owed to the issuer. */
    DELIVERED_BLOCKS,
    /** The escrowed reward is returned to the issuer after cancellation or expiration. */
    RETURNED_REWARD
}
