/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry;

import io.papermc.paper.dialog.Dialog;

public interface RegistryKey<T> {
    RegistryKey<Dialog> DIALOG = new RegistryKey<>() {
    };
}
