package games.dmg.spigotquestboard;

/** Describes how the quest was ended and therefore what the owner receives. */
enum QuestClaimSource {
    /** The requested blocks were delivered and the issuer receives them. */
    COMPLETION,
    /** The issuer withdrew the quest and receives their exact escrowed reward. */
    CANCELLATION,
    /** The quest duration elapsed; the issuer receives their escrowed reward. */
    EXPIRATION
}
