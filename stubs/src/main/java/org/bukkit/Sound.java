// Stand-in for Paper's API: only what Acc calls.
package org.bukkit;

public enum Sound {
    ENTITY_ARROW_SHOOT, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_YES, ITEM_BOOK_PAGE_TURN
}
