/*
 * Describes the quest-board dialog as plain data: a positive maximum body width, four screens, and
 * per-quest entries, each with labelled actions that carry a route. Compact constructors reject
 * missing parts and non-positive sizes, and keep immutable copies of every list. The records
 * therefore cannot change after construction.
 */
package games.dmg.spigotquestboard;

import java.util.List;
import java.util.Objects;

record QuestBoardDialogSpec(
    int maximumBodyWidth,
    Screen dashboard,
    Screen browse,
    Screen create,
    Screen claims,
    List<QuestEntry> questEntries
) {
    QuestBoardDialogSpec {
        if (maximumBodyWidth <= 0) {
            throw new IllegalArgumentException("Maximum body width must be positive");
        }
        Objects.requireNonNull(dashboard, "dashboard");
        Objects.requireNonNull(browse, "browse");
        Objects.requireNonNull(create, "create");
        Objects.requireNonNull(claims, "claims");
        // The copy detaches the spec from the caller's list, so later changes to that list do not
        // reach it.
        questEntries = List.copyOf(Objects.requireNonNull(questEntries, "questEntries"));
    }

    /**
     * Returns the dashboard action labels in their declared order.
     */
    List<String> dashboardActions() {
        return dashboard.actions().stream()
            .map(Action::label)
            .toList();
    }

    record Screen(
        String title,
        String externalTitle,
        String message,
        List<Action> actions,
        List<Input> inputs,
        boolean hasBackAction
    ) {
        Screen {
            Objects.requireNonNull(title, "title");
            Objects.requireNonNull(externalTitle, "externalTitle");
            Objects.requireNonNull(message, "message");
            // Both lists are copied immutably after the null check.
            actions = List.copyOf(Objects.requireNonNull(actions, "actions"));
            inputs = List.copyOf(Objects.requireNonNull(inputs, "inputs"));
        }
    }

    record QuestEntry(String title, String message, List<Action> actions, boolean hasBackAction) {
        QuestEntry {
            Objects.requireNonNull(title, "title");
            Objects.requireNonNull(message, "message");
            actions = List.copyOf(Objects.requireNonNull(actions, "actions"));
        }
    }

    /**
     * The quest id is not null-checked, so actions that do not concern a single quest may omit it.
     */
    record Action(String label, Route route, String questId) {
        Action {
            Objects.requireNonNull(label, "label");
            Objects.requireNonNull(route, "route");
        }
    }

    /**
     * The initial value must be non-null, though it may be empty, and the maximum length must be
     * at least 1.
     */
    record Input(String key, String label, String initial, int maximumLength) {
        Input {
            Objects.requireNonNull(key, "key");
            Objects.requireNonNull(label, "label");
            Objects.requireNonNull(initial, "initial");
            if (maximumLength <= 0) {
                throw new IllegalArgumentException("Maximum input length must be positive");
            }
        }
    }

    /**
     * Actions name one of these routes; OPEN_* routes switch screens, and the others name
     * operations on quests.
     */
    enum Route {
        OPEN_BROWSE,
        OPEN_CREATE,
        OPEN_CLAIMS,
        SUBMIT_CREATE,
        COMPLETE,
        CANCEL,
        COLLECT
    }
}
