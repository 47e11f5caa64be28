/*
 * World and permission lists for a bar; restricted() is true when either list is non-empty.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record DisplayRule(List<String> worlds, List<String> permissions) {

    public boolean restricted() {
        return !this.worlds.isEmpty() || !this.permissions.isEmpty();
    }
}
