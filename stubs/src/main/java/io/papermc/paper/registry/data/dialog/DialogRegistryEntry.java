/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {
    DialogBase base();

    DialogType type();

    interface Builder {
        Builder base(DialogBase base);

        Builder type(DialogType type);
    }

    /** The dialog that Dialog.create builds; Paper keeps its own inside the server. */
    final class Entry implements Dialog, DialogRegistryEntry, Builder {
        private DialogBase base;
        private DialogType type;

        @Override
        public DialogBase base() {
            return base;
        }

        @Override
        public DialogType type() {
            return type;
        }

        @Override
        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        @Override
        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }
}
