/*
 * Adapts PhysicalBoardWorld to one Bukkit world: it reads, snapshots, places, checks and restores
 * single blocks addressed by BoardId. place writes a material and, for wall signs, the facing,
 * four front lines and glow. matches checks those same properties, so a block built by place with
 * the same placement and facing matches it. Each location is checked against this world's UID
 * first, and all block writes skip physics updates.
 */
package games.dmg.spigotquestboard;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

final class BukkitPhysicalBoardWorld implements PhysicalBoardWorld {
    private static final Component DECORATIVE_TEXT = Component.text("xxxxxxxx")
            .color(NamedTextColor.DARK_GREEN)
            .decorate(TextDecoration.OBFUSCATED);
    /**
     * Each sign text list has exactly four entries, one per front-side line.
     */
    private static final List<Component> TITLE_TEXT = List.of(
            Component.text("Quest"),
            Component.text("Board"),
            Component.empty(),
            Component.empty());
    private static final List<Component> INSTRUCTION_TEXT = List.of(
            Component.text("Right-click"),
            Component.text("a sign below"),
            Component.text("to browse"),
            Component.text("quests"));

    private final World world;

    BukkitPhysicalBoardWorld(World world) {
        this.world = Objects.requireNonNull(world, "world");
    }

    @Override
    public boolean isEmpty(BoardId location) {
        return block(location).getType().isAir();
    }

    @Override
    public Object snapshot(BoardId location) {
        return block(location).getState();
    }

    @Override
    public void place(PhysicalBoardPlan.Placement placement, BoardFacing facing) {
        Block block = block(placement.location());
        // A material name that does not resolve fails with a null-pointer error before the block
        // is changed.
        Material material = Objects.requireNonNull(Material.matchMaterial(placement.material()),
                "Unknown physical board material " + placement.material());
        block.setType(material, false);
        if (!placement.sign()) {
            return;
        }

        // The block data is read again after setType so the wall sign's facing can be set on it
        // and written back.
        BlockData data = block.getBlockData();
        if (!(data instanceof WallSign wallSign)) {
            throw new IllegalStateException("Oak wall sign did not create wall-sign data");
        }
        wallSign.setFacing(facing.blockFace());
        block.setBlockData(wallSign, false);
        BlockState state = block.getState();
        if (!(state instanceof Sign sign)) {
            throw new IllegalStateException("Oak wall sign did not create sign state");
        }
        List<Component> lines = signLines(placement.signKind());
        SignSide front = sign.getSide(Side.FRONT);
        for (int line = 0; line < lines.size(); line++) {
            front.line(line, lines.get(line));
        }
        // Decorative signs are the only kind written without glowing text; matches(placement,
        // facing) derives the same flag.
        front.setGlowingText(placement.signKind() != PhysicalBoardSignKind.DECORATIVE);
        // update(true, false) forces the new text onto the block without physics. A false result
        // becomes an exception, which makes the creator roll back.
        if (!sign.update(true, false)) {
            throw new IllegalStateException("Could not configure physical quest-board sign");
        }
    }

    @Override
    public boolean matches(PhysicalBoardPlan.Placement placement, BoardFacing facing) {
        return matches(placement, facing, placement.signKind() != PhysicalBoardSignKind.DECORATIVE);
    }

    @Override
    public boolean matches(
            PhysicalBoardPlan.Placement placement,
            BoardFacing facing,
            boolean glowingText
    ) {
        Block block = block(placement.location());
        Material expected = Material.matchMaterial(placement.material());
        // A material name that does not resolve never matches.
        if (expected == null || block.getType() != expected) {
            return false;
        }
        if (!placement.sign()) {
            return true;
        }
        if (!(block.getBlockData() instanceof WallSign wallSign)
                || wallSign.getFacing() != facing.blockFace()
                || !(block.getState() instanceof Sign sign)) {
            return false;
        }
        SignSide front = sign.getSide(Side.FRONT);
        if (front.isGlowingText() != glowingText) {
            return false;
        }
        List<Component> expectedLines = signLines(placement.signKind());
        for (int line = 0; line < expectedLines.size(); line++) {
            // Only the expected lines are compared; for all three kinds that means all four front
            // lines.
            if (!expectedLines.get(line).equals(front.line(line))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void restore(BoardId location, Object snapshot) {
        // Only BlockState objects produced by snapshot can be restored; forcing the update writes
        // the saved type and data back.
        if (!(snapshot instanceof BlockState state) || !state.update(true, false)) {
            throw new IllegalStateException("Could not restore block at " + location);
        }
    }

    static List<Component> signLines(PhysicalBoardSignKind kind) {
        return switch (Objects.requireNonNull(kind, "kind")) {
            case TITLE -> TITLE_TEXT;
            case INSTRUCTION -> INSTRUCTION_TEXT;
            case DECORATIVE -> List.of(DECORATIVE_TEXT, DECORATIVE_TEXT, DECORATIVE_TEXT, DECORATIVE_TEXT);
        };
    }

    private Block block(BoardId location) {
        // Coordinates from another world are rejected rather than read in this one.
        if (!world.getUID().equals(location.worldId())) {
            throw new IllegalArgumentException("Physical board location belongs to another world");
        }
        return world.getBlockAt(location.x(), location.y(), location.z());
    }
}
