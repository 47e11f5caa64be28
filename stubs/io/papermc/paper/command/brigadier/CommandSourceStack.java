package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Paper's CommandSourceStack: who ran the command.
 */
public interface CommandSourceStack {
    CommandSender getSender();
}
