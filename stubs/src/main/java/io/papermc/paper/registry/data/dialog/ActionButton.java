/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import net.kyori.adventure.text.Component;

public interface ActionButton {
    Component label();

    DialogAction action();

    static Builder builder(Component label) {
        return new Values(label, null, 150, null);
    }

    interface Builder {
        Builder tooltip(Component tooltip);

        Builder width(int width);

        Builder action(DialogAction action);

        ActionButton build();
    }

    /**
     * Each setter returns a new Values and leaves this one unchanged, so only a chained result
     * keeps a setting; Paper's builder changes itself and returns itself.
     */
    record Values(Component label, Component tooltip, int width, DialogAction action)
            implements ActionButton, Builder {
        @Override
        public Builder tooltip(Component tooltip) {
            return new Values(label, tooltip, width, action);
        }

        @Override
        public Builder width(int width) {
            return new Values(label, tooltip, width, action);
        }

        @Override
        public Builder action(DialogAction action) {
            return new Values(label, tooltip, width, action);
        }

        @Override
        public ActionButton build() {
            return this;
        }
    }
}
