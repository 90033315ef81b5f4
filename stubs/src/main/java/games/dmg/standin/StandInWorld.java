/* Stand-in for a Paper server's world (no Paper server can be had here): one flat world kept in memory. */
package games.dmg.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Blocks below y 64 are stone, the rest air, until set. The UID is the same on every run. */
final class StandInWorld implements World {
    static final int GROUND = 64;

    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, State> blocks = new HashMap<>();
    final List<DroppedItem> items = new ArrayList<>();

    StandInWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        DroppedItem dropped = new DroppedItem(location, item.clone());
        items.add(dropped);
        return dropped;
    }

    State live(int x, int y, int z) {
        State state = blocks.get(List.of(x, y, z));
        return state != null ? state : State.of(this, x, y, z, y < GROUND ? Material.STONE : Material.AIR, BlockFace.NORTH);
    }

    void put(State state) {
        blocks.put(List.of(state.x, state.y, state.z), state.copy());
    }

    record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.live(x, y, z).type;
        }

        @Override
        public void setType(Material type, boolean applyPhysics) {
            // applyPhysics is ignored here. On Paper, passing true makes neighbouring blocks react
            // to the change.
            world.put(State.of(world, x, y, z, type, BlockFace.NORTH));
        }

        @Override
        public BlockData getBlockData() {
            State state = world.live(x, y, z);
            return state instanceof SignState ? new SignData(state.type, state.facing) : new Data(state.type);
        }

        @Override
        public void setBlockData(BlockData data, boolean applyPhysics) {
            State live = world.live(x, y, z);
            // From the given data, only the material and, for a wall sign, the facing are kept.
            // Paper keeps every property of the block data. applyPhysics is ignored here too.
            State next = live.type == data.getMaterial() ? live : State.of(world, x, y, z, data.getMaterial(), BlockFace.NORTH);
            if (data instanceof WallSign sign) {
                next.facing = sign.getFacing();
            }
            world.put(next);
        }

        @Override
        public BlockState getState() {
            return world.live(x, y, z).copy();
        }

        @Override
        public StandInWorld getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }
    }

    record Data(Material getMaterial) implements BlockData {
    }

    static final class SignData implements WallSign {
        private final Material material;
        private BlockFace facing;

        SignData(Material material, BlockFace facing) {
            this.material = material;
            this.facing = facing;
        }

        @Override
        public Material getMaterial() {
            return material;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            this.facing = facing;
        }
    }

    /** A block's contents; a state handed out is a snapshot that update writes back. */
    static class State implements BlockState {
        final StandInWorld world;
        final int x;
        final int y;
        final int z;
        final Material type;
        BlockFace facing;
        final Map<Side, SideText> sides = new EnumMap<>(Side.class);

        State(StandInWorld world, int x, int y, int z, Material type, BlockFace facing) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.type = type;
            this.facing = facing;
            for (Side side : Side.values()) {
                sides.put(side, new SideText());
            }
        }

        static State of(StandInWorld world, int x, int y, int z, Material type, BlockFace facing) {
            return type.name().endsWith("_WALL_SIGN")
                    ? new SignState(world, x, y, z, type, facing)
                    : new State(world, x, y, z, type, facing);
        }

        State copy() {
            State copy = of(world, x, y, z, type, facing);
            sides.forEach((side, text) -> copy.sides.put(side, text.copy()));
            return copy;
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (!force && world.live(x, y, z).type != type) {
                return false;
            }
            world.put(this);
            return true;
        }

        @Override
        public String toString() {
            SideText front = sides.get(Side.FRONT);
            return type + (this instanceof SignState ? " facing " + facing + (front.glowing ? " glowing" : "")
                    + " lines " + Arrays.stream(front.lines).map(StandInServer::plain).toList() : "");
        }
    }

    static final class SignState extends State implements Sign {
        SignState(StandInWorld world, int x, int y, int z, Material type, BlockFace facing) {
            super(world, x, y, z, type, facing);
        }

        @Override
        public SignSide getSide(Side side) {
            return sides.get(side);
        }
    }

    static final class SideText implements SignSide {
        private final Component[] lines = {Component.empty(), Component.empty(), Component.empty(), Component.empty()};
        private boolean glowing;

        SideText copy() {
            SideText copy = new SideText();
            System.arraycopy(lines, 0, copy.lines, 0, lines.length);
            copy.glowing = glowing;
            return copy;
        }

        @Override
        public Component line(int index) {
            return lines[index];
        }

        @Override
        public void line(int index, Component line) {
            lines[index] = line;
        }

        @Override
        public boolean isGlowingText() {
            return glowing;
        }

        @Override
        public void setGlowingText(boolean glowing) {
            this.glowing = glowing;
        }
    }

    final class DroppedItem implements Item {
        private final UUID id = UUID.randomUUID();
        private final Location location;
        private final ItemStack stack;
        private UUID owner;

        DroppedItem(Location location, ItemStack stack) {
            this.location = location;
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack.clone();
        }

        @Override
        public UUID getOwner() {
            return owner;
        }

        @Override
        public void setOwner(UUID owner) {
            this.owner = owner;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public Location getLocation() {
            // Returns the stored Location object itself, and it never changes because nothing
            // moves the item. Paper hands back a fresh copy, and its item falls and drifts.
            return location;
        }

        @Override
        public BlockFace getFacing() {
            return BlockFace.NORTH;
        }

        @Override
        public void remove() {
            items.remove(this);
        }
    }
}
