// Stand-in for Paper's API: only what Acc calls.
package org.bukkit;

public enum Material {
    BARRIER, CHEST, LIGHT_GRAY_STAINED_GLASS_PANE, PAPER, YELLOW_STAINED_GLASS_PANE
}
