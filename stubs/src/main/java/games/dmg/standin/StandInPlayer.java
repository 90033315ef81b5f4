/* Stand-in for a Paper server's player (no Paper server can be had here): what the plug-in and the console use. */
package games.dmg.standin;

import java.util.HashMap;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Its id is derived from the name; ops hold every permission; slot 0 of 36 is the main hand. */
public final class StandInPlayer implements Player, PlayerInventory {
    private static final int MAX_STACK = 64;

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final ItemStack[] slots = new ItemStack[36];
    boolean op;
    boolean online;
    BlockFace facing = BlockFace.NORTH;
    Block target;
    DialogLike dialog;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public DialogLike dialog() {
        return dialog;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /**
     * Any permission is granted exactly when op is set; Bukkit also consults attachments and
     * permission defaults, so non-ops there hold default-true permissions.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name, StandInServer.plain(message));
    }

    @Override
    public void showDialog(DialogLike dialog) {
        this.dialog = dialog;
    }

    @Override
    public void closeDialog() {
        dialog = null;
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    /**
     * Always the same spot in the stub world; Bukkit gives the player's current position.
     */
    @Override
    public Location getLocation() {
        return new Location(server.world, 0.5, StandInWorld.GROUND, 0.5);
    }

    @Override
    public BlockFace getFacing() {
        return facing;
    }

    /**
     * maxDistance is ignored: the stored target comes back unless it is air, whereas Bukkit
     * ray-traces up to that distance.
     */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        return target == null || target.getType().isAir() ? null : target;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Players cannot be removed");
    }

    @Override
    public PlayerInventory getInventory() {
        return this;
    }

    @Override
    public ItemStack[] getStorageContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int slot = 0; slot < slots.length; slot++) {
            copy[slot] = getItem(slot);
        }
        return copy;
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        for (int slot = 0; slot < slots.length; slot++) {
            setItem(slot, slot < items.length ? items[slot] : null);
        }
    }

    /**
     * Stacks merge by material alone, with a cap of 64 for every material; Bukkit merges only
     * similar stacks (same metadata), up to each item's own maximum stack size.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int remaining = item.getAmount();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                    ItemStack present = slots[slot];
                    boolean fits = pass == 0
                            ? present != null && present.getType() == item.getType() && present.getAmount() < MAX_STACK
                            : present == null;
                    if (fits) {
                        int had = present == null ? 0 : present.getAmount();
                        int moved = Math.min(MAX_STACK - had, remaining);
                        ItemStack stack = item.clone();
                        stack.setAmount(had + moved);
                        slots[slot] = stack;
                        remaining -= moved;
                    }
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index] == null ? null : slots[index].clone();
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public void clear(int index) {
        slots[index] = null;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR, 0) : getItem(0);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
