package games.dmg.spigotquestboard;

import java.util.Objects;

import org.bukkit.inventory.ItemStack;

/** The exact stack, with all its metadata, that is held in escrow and handed back unchanged. */
record EscrowItem(ItemStack stack) {
    EscrowItem {
        stack = Objects.requireNonNull(stack, "stack").clone();
    }

    static EscrowItem fromItemStack(ItemStack stack) {
        return new EscrowItem(stack);
    }

    String material() {
        return stack.getType().name();
    }

    int amount() {
        return stack.getAmount();
    }

    ItemStack toItemStack() {
        return stack.clone();
    }
}
