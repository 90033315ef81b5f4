/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface DialogBody {
    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new PlainMessageDialogBody(contents, width);
    }

    record PlainMessageDialogBody(Component contents, int width) implements DialogBody {
    }
}
