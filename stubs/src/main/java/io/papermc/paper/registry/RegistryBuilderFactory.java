/* Stand-in for Paper's API (paper-api cannot be had here): only the members the plug-in calls. */
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B> {
    B empty();
}
