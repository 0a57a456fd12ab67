// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    /**
     * Only ten of Bukkit's materials exist here.
     */
    AIR, CAVE_AIR, WATER, LAVA, ICE, PACKED_ICE, BLUE_ICE, OBSIDIAN, STONE, BLAZE_ROD;

    public boolean isSolid() {
        return this == ICE || this == PACKED_ICE || this == BLUE_ICE || this == OBSIDIAN || this == STONE;
    }
}
