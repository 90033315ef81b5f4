/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface DialogInput {
    String key();

    static TextDialogInput.Builder text(String key, Component label) {
        return new TextDialogInput.Values(key, label, "", 32);
    }
}
