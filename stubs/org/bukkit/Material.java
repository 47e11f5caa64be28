package org.bukkit;

/**
 * Stand-in for Paper's Material: the item types the plugin uses.
 */
public enum Material {
    MAP, OAK_SIGN, COMPASS, PAPER, NAME_TAG, REDSTONE
}
