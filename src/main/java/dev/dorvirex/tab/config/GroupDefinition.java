/*
 * One entry under groups in groups.yml, with its weight, permission, prefix, suffix, color,
 * nametag visibility and collision settings.
 */
package dev.dorvirex.tab.config;

public record GroupDefinition(
        String id,
        int weight,
        String permission,
        String prefix,
        String suffix,
        String color,
        String nametagVisibility,
        boolean collision
) {
}
