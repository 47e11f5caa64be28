package dev.dorvirex.tab.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Parses MiniMessage text into Components and keeps them by text, dropping the least recently used
 * entry past MAX_ENTRIES.
 */
public final class ComponentCache {
    private static final int MAX_ENTRIES = 512;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final Map<String, Component> components = new LinkedHashMap<>(64, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Component> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public Component render(String text) {
        return components.computeIfAbsent(text, miniMessage::deserialize);
    }
}
