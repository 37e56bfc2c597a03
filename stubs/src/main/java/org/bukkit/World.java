// Stand-in for Paper's API: only what Acc calls.
package org.bukkit;

public interface World {
    String getName();
}
