/*
 * Group, prefix, suffix and weight read from LuckPerms metadata for one player.
 */
package dev.dorvirex.tab.integration;

public record LuckPermsUserData(String primaryGroup, String prefix, String suffix, int weight) {
}
