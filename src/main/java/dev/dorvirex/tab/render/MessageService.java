/*
 * Looks up message text by key in the current MessagesConfig and parses it through the shared
 * ComponentCache. The map-taking send substitutes before parsing, so each distinct substituted
 * string becomes its own cache entry.
 */
package dev.dorvirex.tab.render;

import dev.dorvirex.tab.cache.ComponentCache;
import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.config.MessagesConfig;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/**
 * Sends the messages of the applied snapshot as MiniMessage, with each {name} replaced by its
 * given value; a list is sent one message per line.
 */
public final class MessageService {
    private final ComponentCache components;
    /**
     * Empty until the first snapshot. Volatile so that a reload's swap is seen by other threads.
     */
    private volatile MessagesConfig messages = new MessagesConfig(Map.of(), Map.of());

    public MessageService(ComponentCache components) {
        this.components = components;
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        this.messages = snapshot.messages();
    }

    public Component component(String key) {
        return components.render(messages.message(key));
    }

    public void send(CommandSender sender, String key) {
        sender.sendMessage(component(key));
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String text = messages.message(key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Replaces every occurrence of {name}. Keys that do not appear in the text change
            // nothing. For example, {error} in "reload-failed" takes the exception text.
            text = text.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        sender.sendMessage(components.render(text));
    }

    public void sendList(CommandSender sender, String key) {
        for (String line : messages.messageList(key)) {
            sender.sendMessage(components.render(line));
        }
    }
}
