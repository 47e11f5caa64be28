/*
 * Callback that CommandService uses to run a reload for a sender.
 */
package dev.dorvirex.tab.command;

import org.bukkit.command.CommandSender;

@FunctionalInterface
public interface ReloadExecutor {
  void reload(CommandSender sender);
}
