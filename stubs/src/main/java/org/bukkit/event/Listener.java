// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.event;

public interface Listener {
}
