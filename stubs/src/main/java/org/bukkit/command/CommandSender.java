// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.command;

public interface CommandSender {
}
