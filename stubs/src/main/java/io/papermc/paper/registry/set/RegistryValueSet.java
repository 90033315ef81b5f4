/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry.set;

import java.util.List;

public interface RegistryValueSet<T> extends RegistrySet<T> {
    List<T> values();
}
