// Stand-in for the Bukkit API (not the real thing): tasks run on the server's main thread once their tick comes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long dueTick, Runnable work) { }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delayTicks) {
        tasks.add(new Task(currentTick + Math.max(1, delayTicks), task));
    }

    /** One tick: runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.dueTick() <= currentTick).toList();
        tasks.removeAll(due);
        due.forEach(task -> task.work().run());
    }
}
