/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface TextDialogInput extends DialogInput {
    Component label();

    String initial();

    interface Builder {
        Builder initial(String initial);

        Builder maxLength(int maxLength);

        TextDialogInput build();
    }

    /**
     * As in ActionButton.Values, each setter returns a copy here, whereas Paper's builder keeps
     * the new value in itself.
     */
    record Values(String key, Component label, String initial, int maxLength) implements TextDialogInput, Builder {
        @Override
        public Builder initial(String initial) {
            return new Values(key, label, initial, maxLength);
        }

        @Override
        public Builder maxLength(int maxLength) {
            return new Values(key, label, initial, maxLength);
        }

        @Override
        public TextDialogInput build() {
            return this;
        }
    }
}
