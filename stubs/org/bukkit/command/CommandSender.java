package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's CommandSender: an Adventure Audience with a name and permissions.
 */
public interface CommandSender extends Audience {
    default void sendMessage(String message) {
        sendMessage(Component.text(message));
    }

    boolean hasPermission(String name);

    String getName();
}
