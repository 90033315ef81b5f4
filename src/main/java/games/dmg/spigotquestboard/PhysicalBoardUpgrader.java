/*
 * Upgrades registered quest boards in place: older boards that have their legacy interaction
 * blocks but lack readable title and instruction signs get those signs placed and registered, and
 * full boards whose signs match without glowing text get their readable signs placed again.
 * `upgrade` derives candidate anchors and facings from every registered block. It then filters
 * them by registry membership before opening the world and checking the actual blocks. Sign writes
 * always snapshot each target location first, so a failed registration or placement restores the
 * snapshots in reverse order. The returned count covers both paths together.
 */
package games.dmg.spigotquestboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

final class PhysicalBoardUpgrader {
    /**
     * Opens the world for a candidate's anchor; a null result makes `upgrade` skip that candidate.
     */
    interface WorldFactory {
        PhysicalBoardWorld open(UUID worldId);
    }

    /**
     * Fifteen offsets: lateral -1..1 at heights 1..4 with forward 0 (twelve), plus lateral -1..1
     * at height 2 with forward 1 (three).
     */
    private static final List<RelativeInteraction> LEGACY_INTERACTIONS = legacyInteractions();

    private final BoardRegistry registry;
    private final WorldFactory worlds;

    PhysicalBoardUpgrader(BoardRegistry registry, WorldFactory worlds) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.worlds = Objects.requireNonNull(worlds, "worlds");
    }

    /**
     * Returns how many candidates were upgraded or refreshed; an IOException stops the scan, and
     * boards already upgraded before it stay upgraded.
     */
    int upgrade() throws IOException {
        int upgraded = 0;
        Map<BoardId, RegisteredBoard> registered = registry.registeredBoards();
        // The candidate set is built once from the first registry read, so locations registered
        // during the scan never add new candidates.
        for (Candidate candidate : candidates(registered)) {
            // Both checks consult only the registry, so no world is opened for candidates that
            // cannot be a board.
            boolean legacyRegistered = hasLegacyRegistrations(candidate, registered);
            boolean upgradedRegistered = hasFullRegistrations(candidate, registered);
            if (!legacyRegistered && !upgradedRegistered) {
                continue;
            }
            PhysicalBoardWorld world = worlds.open(candidate.anchor().worldId());
            if (world == null) {
                continue;
            }
            // After a legacy upgrade, the registry is read again so later candidates see the new
            // sign registrations. The same board's other anchors then fail
            // `hasLegacyRegistrations` through its readable-sign check. If `upgradeLegacy` returns
            // false, control falls through to the full-board check below.
            if (legacyRegistered && isLegacyBoard(candidate, world) && upgradeLegacy(candidate, world)) {
                upgraded++;
                registered = registry.registeredBoards();
                continue;
            }
            // The refresh path rewrites signs only and leaves the registry untouched.
            if (upgradedRegistered && isNonGlowingFullBoard(candidate, world)) {
                refreshReadableSigns(candidate, world);
                upgraded++;
            }
        }
        return upgraded;
    }

    // Every anchor and facing whose legacy interaction blocks could include a registered block.
    private static Set<Candidate> candidates(Map<BoardId, RegisteredBoard> registered) {
        Set<Candidate> candidates = new LinkedHashSet<>();
        for (RegisteredBoard board : registered.values()) {
            for (BoardFacing facing : BoardFacing.values()) {
                for (RelativeInteraction relative : LEGACY_INTERACTIONS) {
                    BoardId location = board.id();
                    candidates.add(new Candidate(new BoardId(
                        location.worldId(),
                        location.x()
                            - relative.lateral() * facing.rightX()
                            - relative.forward() * facing.x(),
                        location.y() - relative.height(),
                        location.z()
                            - relative.lateral() * facing.rightZ()
                            - relative.forward() * facing.z()
                    ), facing, board.worldName()));
                }
            }
        }
        return candidates;
    }

    private static boolean hasLegacyRegistrations(
        Candidate candidate,
        Map<BoardId, RegisteredBoard> registered
    ) {
        // True only when every legacy interaction location is registered under the candidate's
        // world name and none of the readable sign locations is registered yet.
        PhysicalBoardPlan plan = PhysicalBoardPlan.create(candidate.anchor(), candidate.facing());
        for (BoardId location : legacyInteractionLocations(plan)) {
            RegisteredBoard board = registered.get(location);
            if (board == null || !candidate.worldName().equals(board.worldName())) {
                return false;
            }
        }
        return newSigns(plan).stream().noneMatch(sign -> registered.containsKey(sign.location()));
    }

    private static boolean hasFullRegistrations(
        Candidate candidate,
        Map<BoardId, RegisteredBoard> registered
    ) {
        // True only when every interaction location of the full plan is registered under the
        // candidate's world name.
        PhysicalBoardPlan plan = PhysicalBoardPlan.create(candidate.anchor(), candidate.facing());
        for (BoardId location : plan.interactionLocations()) {
            RegisteredBoard board = registered.get(location);
            if (board == null || !candidate.worldName().equals(board.worldName())) {
                return false;
            }
        }
        return true;
    }

    private boolean isLegacyBoard(Candidate candidate, PhysicalBoardWorld world) {
        // The world must match every legacy placement, and each readable sign spot must be empty
        // so placing signs overwrites nothing.
        PhysicalBoardPlan plan = PhysicalBoardPlan.create(candidate.anchor(), candidate.facing());
        for (PhysicalBoardPlan.Placement placement : legacyPlacements(plan)) {
            if (!world.matches(placement, candidate.facing())) {
                return false;
            }
        }
        for (PhysicalBoardPlan.Placement placement : newSigns(plan)) {
            if (!world.isEmpty(placement.location())) {
                return false;
            }
        }
        return true;
    }

    private boolean isNonGlowingFullBoard(
        Candidate candidate,
        PhysicalBoardWorld world
    ) {
        PhysicalBoardPlan plan =
            PhysicalBoardPlan.create(candidate.anchor(), candidate.facing());
        // Sign placements are compared with the glowing-text argument set to false; every other
        // placement uses the two-argument match.
        for (PhysicalBoardPlan.Placement placement : plan.placements()) {
            boolean matches = placement.sign()
                ? world.matches(placement, candidate.facing(), false)
                : world.matches(placement, candidate.facing());
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    private boolean upgradeLegacy(Candidate candidate, PhysicalBoardWorld world)
        throws IOException {
        // All snapshots are taken before any placement, so a failure during placing can restore
        // every spot captured so far. If a snapshot throws, only the earlier ones are restored.
        List<PhysicalBoardPlan.Placement> signs =
            readableSigns(PhysicalBoardPlan.create(candidate.anchor(), candidate.facing()));
        Map<BoardId, Object> snapshots = new LinkedHashMap<>();
        try {
            for (PhysicalBoardPlan.Placement sign : signs) {
                snapshots.put(sign.location(), world.snapshot(sign.location()));
            }
            for (PhysicalBoardPlan.Placement sign : signs) {
                world.place(sign, candidate.facing());
            }
            List<RegisteredBoard> additions = signs.stream()
                .map(sign -> new RegisteredBoard(sign.location(), candidate.worldName()))
                .toList();
            // Any result other than CREATED restores the snapshots with no failure attached, so a
            // restore error surfaces as an IOException.
            if (registry.registerAll(additions) == BoardRegistrationResult.CREATED) {
                return true;
            }
            rollback(world, snapshots, null);
            return false;
        } catch (RuntimeException | IOException exception) {
            // Passing the exception makes restore errors suppressed onto it instead of thrown. An
            // IOException is rethrown unchanged and a runtime exception is wrapped.
            rollback(world, snapshots, exception);
            if (exception instanceof IOException ioException) {
                throw ioException;
            }
            throw new IOException("Could not upgrade physical quest board", exception);
        }
    }

    private static List<RelativeInteraction> legacyInteractions() {
        List<RelativeInteraction> interactions = new ArrayList<>(15);
        for (int height = 1; height <= 4; height++) {
            for (int lateral = -1; lateral <= 1; lateral++) {
                interactions.add(new RelativeInteraction(lateral, height, 0));
            }
        }
        for (int lateral = -1; lateral <= 1; lateral++) {
            interactions.add(new RelativeInteraction(lateral, 2, 1));
        }
        // `List.copyOf` makes the shared static list immutable.
        return List.copyOf(interactions);
    }

    /**
     * Keeps non-sign placements and decorative signs, leaving out every other sign kind.
     */
    private static List<PhysicalBoardPlan.Placement> legacyPlacements(PhysicalBoardPlan plan) {
        return plan.placements().stream()
            .filter(placement -> !placement.sign()
                || placement.signKind() == PhysicalBoardSignKind.DECORATIVE)
            .toList();
    }

    private static Set<BoardId> legacyInteractionLocations(PhysicalBoardPlan plan) {
        Set<BoardId> locations = new LinkedHashSet<>();
        for (PhysicalBoardPlan.Placement placement : legacyPlacements(plan)) {
            // Only oak-plank blocks and the decorative signs kept by `legacyPlacements` count as
            // interaction locations; other materials are skipped.
            if (!"OAK_PLANKS".equals(placement.material()) && !placement.sign()) {
                continue;
            }
            locations.add(placement.location());
        }
        // The returned set is only used for membership lookups, so its iteration order does not
        // matter.
        return Set.copyOf(locations);
    }

    private void refreshReadableSigns(
        Candidate candidate,
        PhysicalBoardWorld world
    ) throws IOException {
        // Like `upgradeLegacy`, this snapshots every readable sign before placing any. It catches
        // only runtime exceptions and never changes the registry.
        List<PhysicalBoardPlan.Placement> signs = readableSigns(
            PhysicalBoardPlan.create(candidate.anchor(), candidate.facing()));
        Map<BoardId, Object> snapshots = new LinkedHashMap<>();
        try {
            for (PhysicalBoardPlan.Placement sign : signs) {
                snapshots.put(sign.location(), world.snapshot(sign.location()));
            }
            for (PhysicalBoardPlan.Placement sign : signs) {
                world.place(sign, candidate.facing());
            }
        } catch (RuntimeException exception) {
            rollback(world, snapshots, exception);
            throw new IOException("Could not refresh physical quest-board signs", exception);
        }
    }

    /**
     * Same list as `readableSigns`; it names the signs a legacy board does not yet have.
     */
    private static List<PhysicalBoardPlan.Placement> newSigns(PhysicalBoardPlan plan) {
        return readableSigns(plan);
    }

    /**
     * Title and instruction signs are the readable ones; decorative signs are excluded.
     */
    private static List<PhysicalBoardPlan.Placement> readableSigns(
        PhysicalBoardPlan plan
    ) {
        return plan.placements().stream()
            .filter(placement -> placement.signKind() == PhysicalBoardSignKind.TITLE
                || placement.signKind() == PhysicalBoardSignKind.INSTRUCTION)
            .toList();
    }

    /**
     * Restores in reverse snapshot order and attempts every entry even after one fails. The first
     * restore error collects later ones as suppressed. With no original failure it is thrown as an
     * IOException; otherwise it is attached to the original failure for the caller to throw.
     */
    private static void rollback(
        PhysicalBoardWorld world,
        Map<BoardId, Object> snapshots,
        Throwable failure
    ) throws IOException {
        RuntimeException rollbackFailure = null;
        List<Map.Entry<BoardId, Object>> entries = new ArrayList<>(snapshots.entrySet());
        for (int index = entries.size() - 1; index >= 0; index--) {
            Map.Entry<BoardId, Object> entry = entries.get(index);
            try {
                world.restore(entry.getKey(), entry.getValue());
            } catch (RuntimeException exception) {
                if (rollbackFailure == null) {
                    rollbackFailure = exception;
                } else {
                    rollbackFailure.addSuppressed(exception);
                }
            }
        }
        if (rollbackFailure != null) {
            if (failure == null) {
                throw new IOException("Could not restore physical board upgrade", rollbackFailure);
            }
            failure.addSuppressed(rollbackFailure);
        }
    }

    /**
     * Record equality over anchor, facing and world name lets the candidate set remove duplicates.
     */
    private record Candidate(BoardId anchor, BoardFacing facing, String worldName) {
    }

    /**
     * Lateral runs along the facing's right vector, height runs upward and forward runs along the
     * facing vector.
     */
    private record RelativeInteraction(int lateral, int height, int forward) {
    }
}
