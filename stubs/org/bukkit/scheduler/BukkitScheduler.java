package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's BukkitScheduler, driven by the stand-in server's ticks, 20 a second as on
 * Paper. Main-thread tasks run in tick(); asynchronous ones run on their own thread, and a tick
 * first waits for them.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Thread> asyncTasks = new ArrayList<>();
    private long currentTick;
    private long lastTickMillis;

    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1L, 0L);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1L, delay), period);
    }

    /**
     * Cancelling the returned task does not stop the thread, and tick joins the thread, which
     * Paper's scheduler does not do.
     */
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "Scheduler async");
        asyncTasks.add(thread);
        thread.start();
        return new BukkitTask(task, -1L, 0L);
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        try {
            Thread.sleep(Math.max(0L, lastTickMillis + 50L - System.currentTimeMillis()));
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        lastTickMillis = System.currentTimeMillis();
        List<Thread> threads;
        synchronized (this) {
            threads = new ArrayList<>(asyncTasks);
            asyncTasks.clear();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask task : tasks) {
                if (task.nextTick <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (BukkitTask task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.task.run();
            } catch (RuntimeException exception) {
                Logger.getLogger("Server").log(Level.WARNING, "A scheduled task threw an exception", exception);
            }
            task.nextTick += task.period;
            // A period of zero or less runs the task once here, where Paper repeats a timer of
            // period zero every tick.
            task.cancelled |= task.period <= 0L;
        }
        synchronized (this) {
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
