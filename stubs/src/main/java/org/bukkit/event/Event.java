// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.event;

public abstract class Event {

    /**
     * In Paper, only Cancellable events have this flag.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
