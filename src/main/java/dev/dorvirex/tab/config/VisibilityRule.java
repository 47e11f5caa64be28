/*
 * Options from the visibility section of config.yml; flags default to off, and the lists and
 * permission to empty.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record VisibilityRule(
        boolean hideSelf,
        boolean sameWorldOnly,
        String requiredPermission,
        List<String> hiddenWorlds,
        List<String> hiddenGroups
) {
}
