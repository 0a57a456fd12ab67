// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.block.Block;

public interface LivingEntity {
    Location getLocation();
    Location getEyeLocation();
    World getWorld();
    EntityType getType();
    UUID getUniqueId();
    Block getTargetBlockExact(int maxDistance);
}
