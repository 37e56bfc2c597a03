// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

import java.util.concurrent.TimeUnit;

public abstract class BukkitRunnable implements Runnable {

    public void runTask(JavaPlugin plugin) {
        plugin.getServer().mainThread.execute(this);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // Ticks become fixed 50 ms steps on the main executor.
        plugin.getServer().mainThread.scheduleAtFixedRate(this, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }

    public void runTaskAsynchronously(JavaPlugin plugin) {
        new Thread(this).start();
    }
}
