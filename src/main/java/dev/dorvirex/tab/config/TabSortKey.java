/*
 * Names accepted in tablist.sort.keys, which ConfigManager matches case-insensitively.
 */
package dev.dorvirex.tab.config;

public enum TabSortKey {
    GROUP,
    PERMISSION,
    WORLD,
    NAME,
    PING
}
