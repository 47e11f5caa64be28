/*
 * A layout's action bar switch, text and world/permission display rule.
 */
package dev.dorvirex.tab.config;

public record ActionBarSection(boolean enabled, String text, DisplayRule display) {
}
