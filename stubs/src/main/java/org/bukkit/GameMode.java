// Stand-in for Paper's API: only what Acc calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
