/*
 * Whether tab sorting is on, its key order and its permission order.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record TabSortConfig(boolean enabled, List<TabSortKey> keys, List<String> permissionOrder) {
}
