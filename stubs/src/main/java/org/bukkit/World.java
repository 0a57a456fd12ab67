// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public interface World {
    List<LivingEntity> getLivingEntities();
    Block getBlockAt(int x, int y, int z);
    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, double extra);
}
