/*
 * Wraps a name, a permission node and a callback as a SubCommand, so CommandService can register
 * handlers as lambdas or method references. It keeps the interface's default suggest, so these
 * commands offer no completions.
 */
package dev.dorvirex.tab.command;

import java.util.function.BiConsumer;

import org.bukkit.command.CommandSender;

public final class SimpleSubCommand implements SubCommand {
  private final String name;
  private final String permission;
  private final BiConsumer<CommandSender, String[]> executor;

  public SimpleSubCommand(String name, String permission, BiConsumer<CommandSender, String[]> executor) {
    this.name = name;
    this.permission = permission;
    this.executor = executor;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String permission() {
    return permission;
  }

  @Override
  public void execute(CommandSender sender, String[] args) {
    executor.accept(sender, args);
  }
}
