package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Paper's BasicCommand: a command that gets its arguments split on spaces.
 */
public interface BasicCommand {
    void execute(CommandSourceStack commandSourceStack, String[] args);

    default Collection<String> suggest(CommandSourceStack commandSourceStack, String[] args) {
        return List.of();
    }

    default boolean canUse(CommandSender sender) {
        return true;
    }
}
