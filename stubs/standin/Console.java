package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

import io.papermc.paper.command.brigadier.BasicCommand;

/**
 * The stand-in Paper server's console, not part of the plugin. It loads the plugin named by
 * plugin.yml on the classpath into the folder's plugins/NAME/, as Paper does, and runs one console
 * line at a time: join, quit, world, ping, kills, op, perm, unperm, "NAME: /LABEL ARGS",
 * complete, click, tick, show, plugin, lp, money and stop. Tests drive it in-process through run.
 */
public final class Console {
    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s %4$s] %5$s%6$s%n");
    }

    public final Server server = new Server();
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            consoleMessages.add(Player.plain(message));
            System.out.println("[CONSOLE] " + Player.plain(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    public final JavaPlugin plugin;
    final Map<UUID, String[]> luckPerms = new HashMap<>();
    final Map<UUID, Double> balances = new HashMap<>();

    public Console(File folder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Console.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name));
        // Only a RuntimeException is caught here, where Paper catches any Throwable from onEnable.
        // A plugin that fails stays out of plugins, so enabled() is false and stop skips
        // onDisable.
        try {
            plugin.onEnable();
            server.getPluginManager().plugins.put(name, plugin);
        } catch (RuntimeException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while enabling " + name, exception);
        }
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "."));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            console.run(line);
        }
        console.stop();
    }

    public boolean enabled() {
        return server.getPluginManager().isPluginEnabled(plugin.getName());
    }

    public void stop() {
        if (enabled()) {
            plugin.onDisable();
            server.getPluginManager().plugins.remove(plugin.getName());
        }
    }

    public Player player(String name) {
        return server.players.get(name);
    }

    public void run(String line) {
        int colon = line.indexOf(": /");
        if (colon > 0) {
            String name = line.substring(0, colon);
            command(name.equals("console") ? console : player(name), line.substring(colon + 3), false);
            return;
        }
        String[] words = line.trim().split(" +");
        Player player = words.length > 1 ? player(words[1]) : null;
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> server.players.put(words[1], new Player(words[1], server.world(words.length > 2 ? words[2] : "world"),
                    server.getScoreboardManager().getMainScoreboard()));
            // The player is already out of server.players when the event fires, whereas Paper
            // still counts a quitting player as online during PlayerQuitEvent.
            case "quit" -> server.getPluginManager().callEvent(new PlayerQuitEvent(server.players.remove(words[1])));
            case "world" -> player.world = server.world(words[2]);
            case "ping" -> player.ping = Integer.parseInt(words[2]);
            case "kills" -> player.kills = Integer.parseInt(words[2]);
            case "op" -> player.op = true;
            case "perm" -> player.permissions.add(words[2]);
            case "unperm" -> player.permissions.remove(words[2]);
            case "complete" -> command(words[1].equals("console") ? console : player, line.substring(line.indexOf('/') + 1), true);
            case "click" -> server.getPluginManager().callEvent(new InventoryClickEvent(player.openInventory, player, Integer.parseInt(words[2])));
            case "tick" -> {
                for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                    server.getScheduler().tick();
                }
            }
            case "show" -> System.out.print(show(player));
            case "plugin" -> StandinPlugins.enable(this, words[1]);
            case "lp" -> luckPerms.put(player.getUniqueId(), Arrays.copyOfRange(words, 2, 6));
            case "money" -> balances.put(player.getUniqueId(), Double.parseDouble(words[2]));
            default -> System.out.println("Unknown console command: " + words[0]);
        }
    }

    private void command(CommandSender sender, String text, boolean complete) {
        String[] words = text.split(" ", -1);
        BasicCommand command = server.commands.get(words[0]);
        if (command == null || sender == null || !command.canUse(sender)) {
            System.out.println("Unknown command: " + words[0]);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (complete) {
            System.out.println("Suggestions: " + command.suggest(() -> sender, args));
        } else {
            command.execute(() -> sender, args);
        }
    }

    /**
     * What the player sees: tab list, sidebar, boss bars, action bar, teams and open inventory.
     */
    public static String show(Player player) {
        StringBuilder out = new StringBuilder(player.name + " in " + player.world.getName() + "\n");
        out.append("  header: ").append(Player.plain(player.header).replace("\n", " / ")).append('\n');
        out.append("  footer: ").append(Player.plain(player.footer).replace("\n", " / ")).append('\n');
        out.append("  list name: ").append(Player.plain(player.listName)).append('\n');
        out.append("  list order: ").append(player.listOrder).append('\n');
        out.append("  unlisted: ").append(player.unlisted.stream().sorted().toList()).append('\n');
        for (Objective objective : player.scoreboard.objectives.values()) {
            if (objective.displaySlot == DisplaySlot.SIDEBAR) {
                out.append("  sidebar: ").append(Player.plain(objective.displayName)).append('\n');
                objective.scores.values().stream().sorted(Comparator.comparingInt(score -> -score.score)).forEach(score ->
                        out.append("    ").append(score.score).append(" | ").append(Player.plain(score.customName)).append('\n'));
            }
        }
        for (BossBar bar : player.bossBars) {
            out.append("  bossbar: ").append(Player.plain(bar.name())).append(" (").append(bar.color()).append(", ")
                    .append(bar.overlay()).append(", ").append(bar.progress()).append(")\n");
        }
        out.append("  action bar: ").append(Player.plain(player.actionBar)).append('\n');
        for (Team team : player.scoreboard.teams.values()) {
            out.append("  team ").append(team.name).append(' ').append(team.entries).append(" prefix \"").append(Player.plain(team.prefix))
                    .append("\" suffix \"").append(Player.plain(team.suffix)).append("\" color ").append(team.color)
                    .append(' ').append(team.options).append('\n');
        }
        if (player.openInventory != null) {
            out.append("  inventory: ").append(Player.plain(player.openInventory.title)).append('\n');
            for (int slot = 0; slot < player.openInventory.items.length; slot++) {
                ItemStack item = player.openInventory.items[slot];
                if (item != null) {
                    out.append("    ").append(slot).append(' ').append(item.material).append(' ')
                            .append(Player.plain(item.getItemMeta().displayName())).append('\n');
                }
            }
        }
        return out.toString();
    }
}
