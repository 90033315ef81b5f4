/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.set.RegistrySet;

import java.util.List;

public interface DialogType {
    static NoticeType notice(ActionButton action) {
        return new NoticeType(action);
    }

    static MultiActionType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new MultiActionType(List.copyOf(actions), exitAction, columns);
    }

    static DialogListType dialogList(
            RegistrySet<Dialog> dialogs, ActionButton exitAction, int columns, int buttonWidth) {
        return new DialogListType(dialogs, exitAction, columns, buttonWidth);
    }

    record NoticeType(ActionButton action) implements DialogType {
    }

    record MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) implements DialogType {
    }

    record DialogListType(RegistrySet<Dialog> dialogs, ActionButton exitAction, int columns, int buttonWidth)
            implements DialogType {
    }
}
