/*
 * Contract for one "/dorvirex" subcommand. It has a name matched against the lowercased first
 * argument, a permission where blank means open to all, execution, and optional completions.
 */
package dev.dorvirex.tab.command;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface SubCommand {
  String name();

  String permission();

  void execute(CommandSender sender, String[] args);

  default List<String> suggest(CommandSender sender, String[] args) {
    return List.of();
  }
}
