/*
 * Handles the "/dorvirex" command that Paper hands over through execute and suggest. The first
 * argument is lowercased to look up a SubCommand, and the remaining arguments are passed on to it.
 * Handlers are method references or inner classes that reach the injected services, and reloads
 * always go through the ReloadExecutor. The registry is filled in the constructor, before enable
 * registers the command. Preview and layout store a per-player layout override on the player's
 * session, then redraw each display element with renderPreview.
 */
package dev.dorvirex.tab.command;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.config.ConfigManager;
import dev.dorvirex.tab.editor.EditorService;
import dev.dorvirex.tab.integration.IntegrationRegistry;
import dev.dorvirex.tab.integration.IntegrationState;
import dev.dorvirex.tab.layout.LayoutEngine;
import dev.dorvirex.tab.layout.ResolvedLayout;
import dev.dorvirex.tab.placeholder.PlaceholderEngine;
import dev.dorvirex.tab.player.PlayerSession;
import dev.dorvirex.tab.player.PlayerSessionManager;
import dev.dorvirex.tab.render.MessageService;
import dev.dorvirex.tab.render.RenderCoordinator;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Root "/dorvirex" command. It looks up subcommands by lowercase name and checks each one's own
 * permission, with "dorvirex.admin" granting every subcommand.
 */
public final class CommandService implements PluginService, BasicCommand {
  private final DorvirexTabPlugin plugin;
  private final ConfigManager configManager;
  private final MessageService messages;
  private final IntegrationRegistry integrations;
  private final PlayerSessionManager sessions;
  private final LayoutEngine layouts;
  private final PlaceholderEngine placeholders;
  private final RenderCoordinator renderer;
  private final EditorService editor;
  private final ReloadExecutor reloadExecutor;
  /**
   * Keyed by each subcommand's name(). LinkedHashMap keeps insertion order, so first-word
   * suggestions come out in the order registerBuiltIns adds them. Adding a second command with the
   * same name replaces the first.
   */
  private final Map<String, SubCommand> commands = new LinkedHashMap<>();

  public CommandService(DorvirexTabPlugin plugin, ConfigManager configManager, MessageService messages,
      IntegrationRegistry integrations, PlayerSessionManager sessions, LayoutEngine layouts,
      PlaceholderEngine placeholders,
      RenderCoordinator renderer, EditorService editor, ReloadExecutor reloadExecutor) {
    this.plugin = plugin;
    this.configManager = configManager;
    this.messages = messages;
    this.integrations = integrations;
    this.sessions = sessions;
    this.layouts = layouts;
    this.placeholders = placeholders;
    this.renderer = renderer;
    this.editor = editor;
    this.reloadExecutor = reloadExecutor;
    // Filling the registry here means it is complete before enable exposes the command to players.
    registerBuiltIns();
  }

  @Override
  public void enable() {
    plugin.registerCommand("dorvirex", "Manage Dorvirex TAB.", this);
  }

  @Override
  public void disable() {
    commands.clear();
  }

  @Override
  public void execute(CommandSourceStack source, String[] args) {
    CommandSender sender = source.getSender();
    if (args.length == 0) {
      // A bare "/dorvirex" runs help without the permission check below. Help has a blank
      // permission, so the outcome is the same.
      commands.get("help").execute(sender, new String[0]);
      return;
    }
    // Lookup is case-insensitive because every built-in name is lowercase. For example, "/dorvirex
    // RELOAD x" finds "reload" and passes ["x"].
    SubCommand subCommand = commands.get(args[0].toLowerCase(Locale.ROOT));
    if (subCommand == null) {
      messages.send(sender, "unknown-command");
      return;
    }
    // A blank permission means anyone may run the subcommand. Otherwise either the specific node
    // or "dorvirex.admin" is enough.
    if (!subCommand.permission().isBlank() && !sender.hasPermission(subCommand.permission())
        && !sender.hasPermission("dorvirex.admin")) {
      messages.send(sender, "no-permission", Map.of("permission", subCommand.permission()));
      return;
    }
    // Strips the subcommand name from the arguments. A single argument yields an empty array, not
    // null.
    subCommand.execute(sender, Arrays.copyOfRange(args, 1, args.length));
  }

  @Override
  public Collection<String> suggest(CommandSourceStack source, String[] args) {
    CommandSender sender = source.getSender();
    // While the first word is being typed, offer names that start with the lowercased prefix and
    // pass the same permission test as execute. An empty prefix matches every permitted name.
    if (args.length == 1) {
      List<String> result = new ArrayList<>();
      for (SubCommand subCommand : commands.values()) {
        if (subCommand.name().startsWith(args[0].toLowerCase(Locale.ROOT))
            && (subCommand.permission().isBlank() || sender.hasPermission(subCommand.permission())
                || sender.hasPermission("dorvirex.admin"))) {
          result.add(subCommand.name());
        }
      }
      return result;
    }
    SubCommand subCommand = commands.get(args[0].toLowerCase(Locale.ROOT));
    if (subCommand == null) {
      return List.of();
    }
    // Later words go to the matched subcommand's own suggest, with its name removed. An unknown
    // name gives no suggestions.
    return subCommand.suggest(sender, Arrays.copyOfRange(args, 1, args.length));
  }

  @Override
  public boolean canUse(CommandSender sender) {
    // Every sender passes this gate, and access is decided per subcommand in execute.
    return true;
  }

  private void registerBuiltIns() {
    add(new SimpleSubCommand("help", "", this::help));
    add(new SimpleSubCommand("reload", "dorvirex.reload", (sender, args) -> reloadExecutor.reload(sender)));
    // Restoring defaults ends in a reload, so it uses the reload permission node.
    add(new SimpleSubCommand("defaults", "dorvirex.reload", this::restoreDefaults));
    add(new SimpleSubCommand("about", "", this::about));
    add(new SimpleSubCommand("editor", "dorvirex.editor", (sender, args) -> {
      // requirePlayer has already told a non-player sender why it failed, so null just ends the
      // handler.
      Player player = requirePlayer(sender);
      if (player != null) {
        editor.open(player);
      }
    }));
    add(new PreviewSubCommand());
    add(new SimpleSubCommand("debug", "dorvirex.debug", this::debug));
    add(new SimpleSubCommand("doctor", "dorvirex.debug", this::doctor));
    add(new LayoutSubCommand());
    add(new AnimationSubCommand());
  }

  private void add(SubCommand command) {
    commands.put(command.name(), command);
  }

  /**
   * Non-players get "player-only" and a null result, and every caller stops on null.
   */
  private Player requirePlayer(CommandSender sender) {
    if (sender instanceof Player player) {
      return player;
    }
    messages.send(sender, "player-only");
    return null;
  }

  private void debug(CommandSender sender, String[] args) {
    sender.sendMessage(messages.component("doctor-header"));
    sender.sendMessage("Sessions: " + sessions.size());
    sender.sendMessage("Known layout files: " + configManager.layoutIds());
    sender.sendMessage("PlaceholderAPI hook: " + integrations.enabled("PlaceholderAPI"));
    // The render snapshot can be null here. In that case the tab-sort and visibility lines are
    // left out.
    if (renderer.snapshot() != null) {
      sender.sendMessage("Tab sort: " + renderer.snapshot().global().tabSort().keys());
      sender.sendMessage("Visibility same-world-only: " + renderer.snapshot().global().visibility().sameWorldOnly());
    }
  }

  private void help(CommandSender sender, String[] args) {
    messages.sendList(sender, "help-menu");
  }

  private void restoreDefaults(CommandSender sender, String[] args) {
    messages.send(sender, "defaults-started");
    // restoreBundledDefaults runs off the server thread. Each follow-up message and the reload are
    // scheduled back with runTask, so they run on the main thread.
    plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
      try {
        configManager.restoreBundledDefaults();
      } catch (RuntimeException exception) {
        plugin.getLogger().log(Level.WARNING, "Could not restore bundled defaults", exception);
        plugin.getServer().getScheduler().runTask(plugin, () -> messages.send(sender, "defaults-failed"));
        // Returning here skips both the success message and the reload after a failed restore.
        return;
      }
      plugin.getServer().getScheduler().runTask(plugin, () -> {
        messages.send(sender, "defaults-complete");
        // The reload only runs after a successful restore, so it loads the freshly restored files.
        reloadExecutor.reload(sender);
      });
    });
  }

  private void about(CommandSender sender, String[] args) {
    messages.sendList(sender, "about-menu");
  }

  /**
   * Resolves the layout once and reuses it for the tab list, sidebar, boss bar and action bar, so
   * all four show the same layout.
   */
  private void renderPreview(Player player, PlayerSession session) {
    ResolvedLayout layout = layouts.resolve(player, session);
    renderer.renderTabList(player, session, layout);
    renderer.renderSidebar(player, session, layout);
    renderer.renderBossBar(player, session, layout);
    renderer.renderActionBar(player, session, layout);
    // Nametags are rendered against every online player rather than from the resolved layout.
    renderer.renderNametag(player, session, plugin.getServer().getOnlinePlayers());
    messages.send(player, "preview-applied", Map.of("layout", layout.definition().id()));
  }

  private void doctor(CommandSender sender, String[] args) {
    sender.sendMessage(messages.component("doctor-header"));
    sender.sendMessage("Plugin: enabled");
    sender.sendMessage("Layouts: " + layouts.layoutIds());
    if (renderer.snapshot() != null) {
      sender.sendMessage("Tab sort enabled: " + renderer.snapshot().global().tabSort().enabled());
      sender.sendMessage("Visibility hidden worlds: " + renderer.snapshot().global().visibility().hiddenWorlds());
    }
    List<IntegrationState> states = integrations.states();
    for (int index = 0; index < states.size(); index++) {
      IntegrationState state = states.get(index);
      // Each integration reported by the registry is printed as "enabled" or "missing".
      sender.sendMessage(state.name() + ": " + (state.enabled() ? "enabled" : "missing"));
    }
  }

  /**
   * Takes an optional layout id, which is lowercased and checked before it becomes the session
   * override. An unknown id stops before rendering and leaves the override unchanged. With no
   * argument, it just redraws whatever layout currently resolves.
   */
  private final class PreviewSubCommand implements SubCommand {
    @Override
    public String name() {
      return "preview";
    }

    @Override
    public String permission() {
      return "dorvirex.preview";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
      Player player = requirePlayer(sender);
      if (player == null) {
        return;
      }
      PlayerSession session = sessions.session(player);
      if (args.length > 0) {
        String requested = args[0].toLowerCase(Locale.ROOT);
        if (!layouts.hasLayout(requested)) {
          messages.send(player, "layout-missing", Map.of("layout", requested));
          return;
        }
        session.setLayoutOverride(requested);
        messages.send(player, "layout-set", Map.of("layout", requested));
      }
      renderPreview(player, session);
    }

    @Override
    public List<String> suggest(CommandSender sender, String[] args) {
      // Offers every layout id, whatever has been typed so far.
      return layouts.layoutIds();
    }
  }

  /**
   * The keywords current, list and clear are matched case-insensitively. Any other first argument
   * is treated as a layout id to set.
   */
  private final class LayoutSubCommand implements SubCommand {
    @Override
    public String name() {
      return "layout";
    }

    @Override
    public String permission() {
      return "dorvirex.layout";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
      // The player check comes before the argument checks, so even the layout help menu needs a
      // player sender.
      Player player = requirePlayer(sender);
      if (player == null) {
        return;
      }
      PlayerSession session = sessions.session(player);
      if (args.length == 0) {
        messages.sendList(sender, "layout-help-menu");
        return;
      }
      if (args[0].equalsIgnoreCase("current")) {
        ResolvedLayout layout = layouts.resolve(player, session);
        messages.send(player, "layout-current", Map.of("layout", layout.definition().id()));
        return;
      }
      if (args[0].equalsIgnoreCase("list")) {
        messages.send(player, "layout-list", Map.of("layouts", String.join(", ", layouts.layoutIds())));
        return;
      }
      if (args[0].equalsIgnoreCase("clear")) {
        // A null override reverts to automatic resolution, reported as "auto". Unlike setting a
        // layout, this does not redraw.
        session.setLayoutOverride(null);
        messages.send(player, "layout-current", Map.of("layout", "auto"));
        return;
      }
      String requested = args[0].toLowerCase(Locale.ROOT);
      if (!layouts.hasLayout(requested)) {
        messages.send(player, "layout-missing", Map.of("layout", requested));
        return;
      }
      session.setLayoutOverride(requested);
      messages.send(player, "layout-set", Map.of("layout", requested));
      // Only a successful set triggers a redraw; current and list just report.
      renderPreview(player, session);
    }

    @Override
    public List<String> suggest(CommandSender sender, String[] args) {
      List<String> result = new ArrayList<>();
      result.add("current");
      result.add("list");
      result.add("clear");
      // Keywords are listed first, then layout ids, with no filtering by prefix.
      result.addAll(layouts.layoutIds());
      return result;
    }
  }

  private final class AnimationSubCommand implements SubCommand {
    @Override
    public String name() {
      return "animation";
    }

    @Override
    public String permission() {
      return "dorvirex.animation";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
      // Ignores its arguments and works for console senders too.
      messages.send(sender, "animation-header");
      sender.sendMessage("Animations: " + placeholders.animationIds());
      sender.sendMessage("Use them in config text as {animation:<id>}, for example {animation:brand}.");
    }
  }
}
