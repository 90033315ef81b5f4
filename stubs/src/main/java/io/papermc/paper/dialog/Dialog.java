/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike {
    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        DialogRegistryEntry.Entry entry = new DialogRegistryEntry.Entry();
        RegistryBuilderFactory<Dialog, DialogRegistryEntry.Builder> factory = () -> entry;
        value.accept(factory);
        return entry;
    }
}
