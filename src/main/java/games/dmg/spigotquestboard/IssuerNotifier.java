/*
 * Hook for delivering pending issuer notifications to a player who is online.
 */
package games.dmg.spigotquestboard;

import java.util.UUID;

interface IssuerNotifier {
    void notifyIfOnline(UUID issuerId);
}
