/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The stand-in's stacks hold no metadata: a type and an amount are the whole stack. */
    public byte[] serializeAsBytes() {
        return (type.name() + " " + amount).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads only the text written by serializeAsBytes, such as "DIAMOND 3". Bytes from Paper's own
     * format would not parse.
     */
    public static ItemStack deserializeBytes(byte[] bytes) {
        String[] fields = new String(bytes, StandardCharsets.UTF_8).split(" ");
        return new ItemStack(Material.valueOf(fields[0]), Integer.parseInt(fields[1]));
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && stack.type == type && stack.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
