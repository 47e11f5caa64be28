/*
 * One animation from animations.yml: a non-empty frame list with its tick interval.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record AnimationDefinition(String id, int intervalTicks, List<String> frames) {
}
