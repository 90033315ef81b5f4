/*
 * Turns a player's quest request into a QuestService call. It resolves the material name and takes
 * the whole main-hand stack as the escrowed reward. The hand is emptied before the service call
 * and refilled if that call throws, so the stack ends up either in the hand or in the quest.
 * suggestBlockMaterials offers exactly the materials that create accepts, filtered by a typed
 * prefix.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class QuestCreationController implements QuestCreationGateway {
    private final QuestService quests;

    QuestCreationController(QuestService quests) {
        this.quests = Objects.requireNonNull(quests, "quests");
    }

    @Override
    public Quest create(Player player, String material, int quantity, Instant createdAt) throws IOException {
        Objects.requireNonNull(player, "player");
        // matchMaterial returns null for an unknown name, and that case gets the same rejection as
        // a non-block material.
        Material requested = Material.matchMaterial(Objects.requireNonNull(material, "material"));
        if (requested == null || !requestable(requested)) {
            throw new IllegalArgumentException("Requested material must be a block");
        }
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        // An empty hand comes back as air, so this rejects it before anything is taken.
        if (held.getType().isAir()) {
            throw new IllegalArgumentException("Hold the reward stack in your main hand.");
        }

        // The hand is emptied first, so the stack is never both held and escrowed. The quantity is
        // passed through unchecked to the service.
        inventory.setItemInMainHand(null);
        try {
            // EscrowItem clones the stack, so the escrow holds its own copy of the held stack.
            return quests.create(player.getUniqueId(), player.getName(), requested.name(), quantity,
                    List.of(EscrowItem.fromItemStack(held)), createdAt);
        } catch (IOException | RuntimeException exception) {
            // On any IOException or RuntimeException, the same held object goes back into the hand
            // and the exception is rethrown unchanged.
            inventory.setItemInMainHand(held);
            throw exception;
        }
    }

    @Override
    public List<String> suggestBlockMaterials(String prefix) {
        // The prefix is upper-cased with Locale.ROOT to match enum names, so "oak" finds OAK_LOG.
        // An empty prefix returns every requestable material.
        String normalized = Objects.requireNonNull(prefix, "prefix").toUpperCase(Locale.ROOT);
        return Arrays.stream(Material.values())
                .filter(QuestCreationController::requestable)
                .map(Material::name)
                .filter(name -> name.startsWith(normalized))
                .toList();
    }

    /**
     * Any block material passes except the air forms.
     */
    private static boolean requestable(Material material) {
        return material.isBlock() && !material.isAir();
    }
}
