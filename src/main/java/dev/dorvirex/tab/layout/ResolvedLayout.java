/*
 * Pairs the chosen layout definition with the player's resolved group.
 */
package dev.dorvirex.tab.layout;

import dev.dorvirex.tab.config.LayoutDefinition;

public record ResolvedLayout(LayoutDefinition definition, ResolvedGroup group) {
}
