/*
 * Holds message strings and message lists by key, and an unknown key returns visible red text
 * naming that key instead of null.
 */
package dev.dorvirex.tab.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessagesConfig {

    private final Map<String, String> messages;
    private final Map<String, List<String>> lists;

    public MessagesConfig(
            final Map<String, String> messages,
            final Map<String, List<String>> lists
    ) {
        // Map.copyOf keeps private unmodifiable copies and rejects any null key or value.
        this.messages = Map.copyOf(messages);
        this.lists = Map.copyOf(lists);
    }

    public String message(final String key) {
        final String value = this.messages.get(key);
        return value == null ? "<red>Missing message: " + key : value;
    }

    /**
     * Returns a fresh mutable map, so callers can edit it without changing this config.
     */
    public Map<String, String> copyMessages() {
        return new HashMap<>(this.messages);
    }

    public List<String> messageList(final String key) {
        final List<String> value = this.lists.get(key);
        return value == null ? List.of("<red>Missing message list: " + key) : value;
    }
}
