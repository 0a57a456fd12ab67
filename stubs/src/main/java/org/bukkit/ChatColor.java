// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    /**
     * Only five of Bukkit's colors exist here.
     */
    AQUA, GRAY, GREEN, RED, YELLOW;

    public String toString() { return "\u00a7" + "b7ace".charAt(ordinal()); }
}
