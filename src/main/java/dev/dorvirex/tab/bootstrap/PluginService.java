package dev.dorvirex.tab.bootstrap;

/**
 * One part of the plugin that the main class enables in order and disables in reverse order.
 */
public interface PluginService {
    void enable();

    void disable();
}
