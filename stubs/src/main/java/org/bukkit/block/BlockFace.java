// Stand-in for the Bukkit API.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Only the six axis faces exist here.
     */
    UP, DOWN, NORTH, SOUTH, EAST, WEST;

    public int getModX() { return this == EAST ? 1 : this == WEST ? -1 : 0; }
    public int getModY() { return this == UP ? 1 : this == DOWN ? -1 : 0; }
    public int getModZ() { return this == SOUTH ? 1 : this == NORTH ? -1 : 0; }
}
