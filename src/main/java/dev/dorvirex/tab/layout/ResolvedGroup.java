/*
 * Immutable result of group resolution: identity, prefix, suffix, weight and team settings.
 */
package dev.dorvirex.tab.layout;

public record ResolvedGroup(
    String id,
    String prefix,
    String suffix,
    int weight,
    String color,
    String nametagVisibility,
    boolean collision
) {
}
