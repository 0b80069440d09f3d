// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

// Runs the plugins' repeating tasks on the server's ticks (20 a second)
public class BukkitScheduler {

    private final Map<Integer, Task> tasks = new TreeMap<>();
    private long currentTick;
    private int lastId;
    private int running = -1;

    // A task runs first after the delay, on the next tick at the earliest, then every period ticks
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.put(++lastId, new Task(plugin, runnable, currentTick + Math.max(1, delay), period));
        return lastId;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(task -> task.plugin == plugin);
    }

    public boolean isCurrentlyRunning(int taskId) {
        return running == taskId;
    }

    public void mainThreadHeartbeat() {
        currentTick++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
            Task task = entry.getValue();
            if (tasks.get(entry.getKey()) == task && task.nextRun <= currentTick) {
                task.nextRun += task.period;
                running = entry.getKey();
                try {
                    task.runnable.run();
                } finally {
                    running = -1;
                }
            }
        }
    }

    private static class Task {

        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
