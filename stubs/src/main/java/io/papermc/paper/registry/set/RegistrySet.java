/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.List;

public interface RegistrySet<T> {
    /**
     * registryKey is ignored here; Paper's set keeps it.
     */
    static <T> RegistryValueSet<T> valueSet(RegistryKey<T> registryKey, Iterable<? extends T> values) {
        List<T> copy = new ArrayList<>();
        values.forEach(copy::add);
        List<T> list = List.copyOf(copy);
        return () -> list;
    }
}
