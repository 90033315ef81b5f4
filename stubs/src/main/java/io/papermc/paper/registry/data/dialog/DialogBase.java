/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface DialogBase {
    Component title();

    Component externalTitle();

    List<DialogBody> body();

    List<DialogInput> inputs();

    DialogAfterAction afterAction();

    static Builder builder(Component title) {
        return new Values(title);
    }

    enum DialogAfterAction {
        CLOSE, NONE, WAIT_FOR_RESPONSE
    }

    interface Builder {
        Builder externalTitle(Component externalTitle);

        Builder body(List<? extends DialogBody> body);

        Builder inputs(List<? extends DialogInput> inputs);

        Builder canCloseWithEscape(boolean canCloseWithEscape);

        Builder pause(boolean pause);

        Builder afterAction(DialogAfterAction afterAction);

        DialogBase build();
    }

    final class Values implements DialogBase, Builder {
        private final Component title;
        private Component externalTitle;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

        private Values(Component title) {
            this.title = title;
        }

        @Override
        public Component title() {
            return title;
        }

        @Override
        public Component externalTitle() {
            return externalTitle == null ? title : externalTitle;
        }

        @Override
        public List<DialogBody> body() {
            return body;
        }

        @Override
        public List<DialogInput> inputs() {
            return inputs;
        }

        @Override
        public DialogAfterAction afterAction() {
            return afterAction;
        }

        @Override
        public Builder externalTitle(Component externalTitle) {
            this.externalTitle = externalTitle;
            return this;
        }

        @Override
        public Builder body(List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        @Override
        public Builder inputs(List<? extends DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        @Override
        public Builder canCloseWithEscape(boolean canCloseWithEscape) {
            // The flag is dropped in this stub, while Paper's dialog keeps it.
            return this;
        }

        @Override
        public Builder pause(boolean pause) {
            // The flag is dropped in this stub, while Paper's dialog keeps it.
            return this;
        }

        @Override
        public Builder afterAction(DialogAfterAction afterAction) {
            this.afterAction = afterAction;
            return this;
        }

        @Override
        public DialogBase build() {
            // Returns the builder itself, so later builder calls change the dialog already built.
            return this;
        }
    }
}
