/*
 * Collects scheduler tasks so they can be cancelled together, and disable cancels every registered
 * task.
 */
package dev.dorvirex.tab.task;

import dev.dorvirex.tab.bootstrap.PluginService;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitTask;

public final class TaskRegistry implements PluginService {
    private final List<BukkitTask> tasks = new ArrayList<>();

    @Override
    public void enable() {
    }

    public void register(BukkitTask task) {
        tasks.add(task);
    }

    public void cancelAll() {
        for (int index = 0; index < tasks.size(); index++) {
            tasks.get(index).cancel();
        }
        // Clearing after cancelling lets the registry be reused without cancelling the same tasks
        // twice.
        tasks.clear();
    }

    @Override
    public void disable() {
        cancelAll();
    }
}
