/*
 * Everything ConfigManager.loadSnapshot reads in one pass: global settings, messages, merged
 * layouts by id, weight-sorted groups, placeholder rules and animations.
 */
package dev.dorvirex.tab.config;

import java.util.List;
import java.util.Map;

public record ConfigSnapshot(
        GlobalConfig global,
        MessagesConfig messages,
        Map<String, LayoutDefinition> layouts,
        List<GroupDefinition> groups,
        Map<String, PlaceholderRule> placeholders,
        Map<String, AnimationDefinition> animations
) {
}
