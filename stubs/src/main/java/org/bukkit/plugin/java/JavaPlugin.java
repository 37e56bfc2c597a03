// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import org.bukkit.Server;

import java.io.InputStream;
import java.util.logging.Logger;

public class JavaPlugin {

    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Server.current;
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /**
     * Bukkit gives a plugin-prefixed logger; this returns the class-named JDK logger.
     */
    public Logger getLogger() {
        return Logger.getLogger(getClass().getName());
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }
}
