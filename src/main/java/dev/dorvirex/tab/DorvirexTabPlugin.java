/*
 * Builds the services, sharing single instances among them: one IntegrationRegistry and
 * GroupResolver feed placeholders, layouts and rendering, and one ComponentCache serves messages,
 * the tab list and the renderer. The plugin passes itself as the ReloadExecutor to the editor and
 * the commands, so their reloads come back to reload here. Each ConfigSnapshot reaches its seven
 * holders only through applySnapshot. Services are enabled in list order and disabled in reverse.
 */
package dev.dorvirex.tab;

import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.cache.ComponentCache;
import dev.dorvirex.tab.command.CommandService;
import dev.dorvirex.tab.command.ReloadExecutor;
import dev.dorvirex.tab.config.ConfigException;
import dev.dorvirex.tab.config.ConfigManager;
import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.editor.EditorService;
import dev.dorvirex.tab.integration.IntegrationRegistry;
import dev.dorvirex.tab.layout.GroupResolver;
import dev.dorvirex.tab.layout.LayoutEngine;
import dev.dorvirex.tab.placeholder.PlaceholderEngine;
import dev.dorvirex.tab.player.PlayerSessionManager;
import dev.dorvirex.tab.render.MessageService;
import dev.dorvirex.tab.render.RenderCoordinator;
import dev.dorvirex.tab.tablist.TabListRenderer;
import dev.dorvirex.tab.task.TaskRegistry;
import dev.dorvirex.tab.task.UpdateScheduler;

import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The start: installs the bundled files, builds every service, applies the first snapshot and
 * enables the services in order, UpdateScheduler last. A config error fails the enable.
 */
public final class DorvirexTabPlugin extends JavaPlugin implements ReloadExecutor {
    private ConfigManager configManager;
    private IntegrationRegistry integrations;
    private GroupResolver groupResolver;
    private PlaceholderEngine placeholders;
    private LayoutEngine layouts;
    private MessageService messages;
    private RenderCoordinator renderer;
    private UpdateScheduler scheduler;
    /**
     * Starts empty so that onDisable after a failed enable, before the list is built, disables
     * nothing.
     */
    private List<PluginService> services = List.of();

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        // Runs before the first loadSnapshot below, so the files that loading reads are in place
        // on a first start.
        configManager.installDefaults();
        integrations = new IntegrationRegistry(this);
        groupResolver = new GroupResolver(integrations);
        placeholders = new PlaceholderEngine(this, groupResolver, integrations);
        layouts = new LayoutEngine(groupResolver);
        ComponentCache components = new ComponentCache();
        messages = new MessageService(components);
        renderer = new RenderCoordinator(this, new TabListRenderer(components, placeholders), placeholders, groupResolver, components);
        PlayerSessionManager sessions = new PlayerSessionManager(this);
        TaskRegistry tasks = new TaskRegistry();
        scheduler = new UpdateScheduler(this, tasks, sessions, layouts, renderer);
        // The plugin is passed last as the ReloadExecutor, here and for CommandService.
        EditorService editor = new EditorService(this, configManager, messages, sessions, layouts, renderer, this);
        CommandService commands = new CommandService(this, configManager, messages, integrations, sessions, layouts,
                placeholders, renderer, editor, this);
        // Applied before any service is enabled, so each one starts with a snapshot. A
        // ConfigException here leaves onEnable before the list is built.
        applySnapshot(configManager.loadSnapshot());
        // UpdateScheduler is last, so every service it was built with is already enabled when it
        // starts. Because onDisable walks this list backwards, it is also the first to stop.
        services = List.of(integrations, placeholders, layouts, sessions, tasks, editor, commands, scheduler);
        services.forEach(PluginService::enable);
    }

    @Override
    public void onDisable() {
        for (int index = services.size() - 1; index >= 0; index--) {
            services.get(index).disable();
        }
        // Cleared so that a second onDisable has nothing left to disable.
        services = List.of();
    }

    /**
     * A config error keeps the old snapshot and tells the sender why.
     */
    @Override
    public void reload(CommandSender sender) {
        ConfigSnapshot snapshot;
        try {
            // The whole snapshot loads before anything is applied, so a failure leaves every
            // holder on the old one.
            snapshot = configManager.loadSnapshot();
        } catch (ConfigException exception) {
            // The exception text fills {error}. For example: "Reload failed, the old config stays:
            // updates.tablist-ticks must be >= 1 tick".
            messages.send(sender, "reload-failed", Map.of("error", exception.getMessage()));
            return;
        }
        applySnapshot(snapshot);
        messages.send(sender, "reload-complete");
    }

    /**
     * Every holder gets the same instance. The renderer's step also pushes the tab sort keys into
     * TabListRenderer.
     */
    private void applySnapshot(ConfigSnapshot snapshot) {
        integrations.applySnapshot(snapshot);
        groupResolver.applySnapshot(snapshot);
        placeholders.applySnapshot(snapshot);
        layouts.applySnapshot(snapshot);
        messages.applySnapshot(snapshot);
        renderer.applySnapshot(snapshot);
        scheduler.applySnapshot(snapshot);
    }
}
