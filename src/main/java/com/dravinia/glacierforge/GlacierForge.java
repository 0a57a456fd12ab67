/*
 * Bukkit plugin that turns water into ice and lava into obsidian around a player on /freeze,
 * builds packed-ice shapes on /glacier sculpt, and gives out a tagged blaze rod. A right click
 * with the rod freezes a burst around the aimed block, and a left click cages the mob closest to
 * the look direction in ice. Settings are read from the config once in onEnable into fields that
 * every later call uses. Ice placed by the freeze, sculpt and burst paths is recorded in
 * meltingBlocks with a wall-clock deadline, and a repeating task turns the blocks that are still
 * ice into water; cage ice clears itself through its own delayed task. Wands given to offline
 * players wait in pendingWands until their next join.
 */
package com.dravinia.glacierforge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class GlacierForge extends JavaPlugin implements Listener {
    /**
     * Maps a block location to the System.currentTimeMillis value at which it should melt;
     * freezing the same location again replaces its old deadline, so it melts later.
     */
    private final Map<Location, Long> meltingBlocks = new HashMap<>();
    /**
     * Holds at most one wand per player UUID, because a second give overwrites the first; the map
     * is memory only, so queued wands are lost when onDisable clears it.
     */
    private final Map<UUID, ItemStack> pendingWands = new HashMap<>();
    /**
     * Key of the byte tag that marks a blaze rod as a Frost Wand; it is set in onEnable, so
     * createFrostWand and isFrostWand depend on that having run.
     */
    private NamespacedKey wandKey;

    /**
     * These settings are read once in onEnable; a changed config takes effect only after the next
     * enable.
     */
    private int defaultRadius;
    private int maxRadius;
    private long meltDelayTicks;
    private int sculptSize;
    private boolean trapMobs;
    private int trapDurationTicks;
    private int wandRange;
    private int wandBurstRadius;

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        // Writes the bundled config.yml only when none exists yet, so the reads below see either
        // the user's file or the defaults; each read also has a fallback in code.
        saveDefaultConfig();
        defaultRadius = getConfig().getInt("freeze.default-radius", 5);
        maxRadius = getConfig().getInt("freeze.max-radius", 20);
        meltDelayTicks = getConfig().getLong("melt.delay-ticks", 600L);
        sculptSize = getConfig().getInt("sculpt.size", 5);
        trapMobs = getConfig().getBoolean("frostwand.trap-mobs", true);
        trapDurationTicks = getConfig().getInt("frostwand.trap-duration-ticks", 200);
        wandRange = getConfig().getInt("frostwand.range", 30);
        wandBurstRadius = getConfig().getInt("frostwand.burst-radius", 3);
        wandKey = new NamespacedKey(this, "frostwand");

        Bukkit.getPluginManager().registerEvents(this, this);
        // Starts after 20 ticks and repeats every 20 ticks, about once per second, so a block may
        // melt up to a second after its deadline.
        Bukkit.getScheduler().runTaskTimer(this, this::processMelting, 20L, 20L);
        getLogger().info("GlacierForge enabled");
    }

    @Override
    public void onDisable() {
        meltingBlocks.clear();
        pendingWands.clear();
        getLogger().info("GlacierForge disabled");
    }

    // --- Melting ---

    private void processMelting() {
        // Deadlines are compared against wall-clock time rather than server ticks, so a lagging
        // server still melts ice after the configured real time.
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Location, Long>> it = meltingBlocks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Location, Long> entry = it.next();
            if (now >= entry.getValue()) {
                Block b = entry.getKey().getBlock();
                Material t = b.getType();
                // Only ice types become water; if the block was broken or replaced in the meantime
                // it is left as it is, and its entry is still dropped below.
                if (t == Material.ICE || t == Material.PACKED_ICE || t == Material.BLUE_ICE) {
                    b.setType(Material.WATER);
                    b.getWorld().spawnParticle(Particle.SPLASH, b.getLocation().add(0.5, 0.6, 0.5), 8);
                }
                // Removing through the iterator is what allows entries to be deleted during the
                // loop; removing through the map here would throw ConcurrentModificationException.
                it.remove();
            }
        }
    }

    private void scheduleMelt(Location loc) {
        // A tick is 50 ms at 20 ticks per second, so the default 600 ticks gives now + 30000 ms,
        // about 30 seconds.
        long meltAt = System.currentTimeMillis() + meltDelayTicks * 50L;
        meltingBlocks.put(loc, meltAt);
    }

    // --- /freeze area ---

    private int freezeArea(Player player, int radius) {
        Location center = player.getLocation();
        int frozen = 0;
        // Comparing squared distances avoids square roots and still yields a ball: with radius 2,
        // r2 is 4, so offset (2,0,0) with a sum of 4 is kept while (2,1,0) with a sum of 5 is
        // skipped.
        int r2 = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    // The player's position is fractional; getBlock floors the shifted copy, and
                    // clone leaves center unchanged for the next offset.
                    Block b = center.clone().add(x, y, z).getBlock();
                    Material m = b.getType();
                    if (m == Material.WATER) {
                        b.setType(Material.ICE);
                        scheduleMelt(b.getLocation());
                        frozen++;
                    } else if (m == Material.LAVA) {
                        // Obsidian is never scheduled to melt, so lava conversions are permanent,
                        // yet they still count toward the returned total.
                        b.setType(Material.OBSIDIAN);
                        frozen++;
                    }
                }
            }
        }
        center.getWorld().spawnParticle(Particle.SNOWFLAKE, center, 60, radius, radius, radius, 0.1);
        return frozen;
    }

    // --- /glacier sculpt ---

    private void sculpt(Player player, String shape) {
        Block aim = player.getTargetBlockExact(15);
        // The shape is centered one block above the block hit within 15 blocks, or at the player's
        // feet when nothing is hit in that range.
        Location center = aim != null ? aim.getLocation().add(0, 1, 0) : player.getLocation();
        int s = sculptSize;
        // Lowercasing makes the shape match case-insensitive; the success message still echoes the
        // name as it was typed.
        switch (shape.toLowerCase()) {
            case "sphere":
                for (int x = -s; x <= s; x++)
                    for (int y = -s; y <= s; y++)
                        for (int z = -s; z <= s; z++)
                            if (x * x + y * y + z * z <= s * s)
                                placeIce(center.clone().add(x, y, z));
                break;
            case "wall":
                // The wall runs along the x axis at the center's z, 2s+1 wide and 2s+1 tall from
                // the center upward; with s = 5 that is 11 by 11 positions.
                for (int x = -s; x <= s; x++)
                    for (int y = 0; y <= s * 2; y++)
                        placeIce(center.clone().add(x, y, 0));
                break;
            case "pillar":
                // A column 3s+1 blocks tall going straight up; s = 5 gives 16 blocks.
                for (int y = 0; y <= s * 3; y++)
                    placeIce(center.clone().add(0, y, 0));
                break;
            case "dome":
                for (int x = -s; x <= s; x++)
                    for (int y = 0; y <= s; y++)
                        for (int z = -s; z <= s; z++) {
                            int d2 = x * x + y * y + z * z;
                            // Keeps only a shell between radius s-1 and s, and because y starts at
                            // 0 the shell is a hemisphere: with s = 5, squared distances from 16
                            // to 25 are filled, so (4,0,0) and (5,0,0) become ice while (3,0,0),
                            // at 9, stays empty.
                            if (d2 <= s * s && d2 >= (s - 1) * (s - 1))
                                placeIce(center.clone().add(x, y, z));
                        }
                break;
            default:
                player.sendMessage(ChatColor.RED + "Unknown shape. Use: sphere, wall, pillar, dome");
                // Returning here means an unknown shape produces no particles and no success
                // message.
                return;
        }
        center.getWorld().spawnParticle(Particle.SNOWFLAKE, center, 40, 2, 2, 2, 0.05);
        player.sendMessage(ChatColor.AQUA + "Sculpted " + shape + "!");
    }

    private void placeIce(Location loc) {
        Block b = loc.getBlock();
        Material m = b.getType();
        // Only air, cave air and water are filled, so existing terrain is never overwritten; each
        // filled block gets its own melt deadline.
        if (m == Material.AIR || m == Material.WATER || m == Material.CAVE_AIR) {
            b.setType(Material.PACKED_ICE);
            scheduleMelt(loc);
        }
    }

    // --- FrostWand item ---

    private ItemStack createFrostWand() {
        ItemStack wand = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = wand.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "Frost Wand");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Right-click: freeze targeted area");
            lore.add(ChatColor.GRAY + "Left-click: trap mob in ice");
            meta.setLore(lore);
            // The wand is identified by this tag, not by its name or lore, so a renamed rod still
            // counts as a wand.
            meta.getPersistentDataContainer().set(wandKey, PersistentDataType.BYTE, (byte) 1);
            wand.setItemMeta(meta);
        }
        return wand;
    }

    private boolean isFrostWand(ItemStack item) {
        if (item == null || item.getType() != Material.BLAZE_ROD) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        // Only the presence of the key is checked, not the stored byte value.
        return meta.getPersistentDataContainer().has(wandKey, PersistentDataType.BYTE);
    }

    /**
     * Checks the six face neighbours only; blocks touching at edges or corners do not count.
     */
    private boolean hasAdjacentSolid(Block b) {
        BlockFace[] faces = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
                BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
        for (BlockFace face : faces) {
            if (b.getRelative(face).getType().isSolid()) return true;
        }
        return false;
    }

    private void wandFreezeBurst(Player player, Block target) {
        Location loc = target.getLocation();
        int r = wandBurstRadius;
        int r2 = r * r;
        int frozen = 0;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    Block b = loc.clone().add(x, y, z).getBlock();
                    Material m = b.getType();
                    if (m == Material.WATER) {
                        b.setType(Material.ICE);
                        scheduleMelt(b.getLocation());
                        frozen++;
                    } else if (m == Material.AIR && hasAdjacentSolid(b)) {
                        b.setType(Material.ICE);
                        scheduleMelt(b.getLocation());
                        frozen++;
                    }
                }
            }
        }
        loc.getWorld().spawnParticle(Particle.SNOWFLAKE, loc.clone().add(0.5, 0.5, 0.5), 30, r, r, r, 0.1);
        player.sendMessage(ChatColor.AQUA + "Frost burst! Froze " + frozen + " blocks.");
    }

    private void trapMob(Player player, LivingEntity entity) {
        Location loc = entity.getLocation();
        // Records only the blocks this call turned into ice, so the release task clears just those
        // and leaves blocks that were already there.
        List<Block> trapBlocks = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    // 3x3x3 cage that leaves the two lower center blocks open for the mob
                    if (x == 0 && z == 0 && y < 2) continue;
                    Block b = loc.clone().add(x, y, z).getBlock();
                    // Non-air blocks are left alone, so of the 25 cage positions only the empty
                    // ones are filled.
                    if (b.getType() == Material.AIR) {
                        b.setType(Material.ICE);
                        trapBlocks.add(b);
                    }
                }
            }
        }
        entity.getWorld().spawnParticle(Particle.SNOWFLAKE, loc.clone().add(0, 1, 0), 40, 1, 1, 1, 0.1);
        player.sendMessage(ChatColor.AQUA + "Trapped " + entity.getType().name() + "!");
        // The cage is not added to meltingBlocks; this one-shot task removes it after
        // trapDurationTicks, turning it to air rather than water, and skips any block that is no
        // longer ice.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            for (Block b : trapBlocks) {
                if (b.getType() == Material.ICE) {
                    b.setType(Material.AIR);
                    b.getWorld().spawnParticle(Particle.SPLASH, b.getLocation().add(0.5, 0.5, 0.5), 5);
                }
            }
        }, trapDurationTicks);
    }

    // --- Events ---

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // A right click fires once for each hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        // Only the main-hand item is checked, which matches the hand filter above.
        if (!isFrostWand(item)) return;
        Action action = event.getAction();
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            // Cancelling stops the rod's normal use of the click on the clicked block.
            event.setCancelled(true);
            // Casts along the line of sight up to wandRange blocks; this overload passes through
            // fluids, so aiming at a lake hits its bed.
            Block target = player.getTargetBlockExact(wandRange);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "No target in range.");
                return;
            }
            wandFreezeBurst(player, target);
        } else if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            event.setCancelled(true);
            if (!trapMobs) {
                player.sendMessage(ChatColor.YELLOW + "Mob trapping is disabled.");
                return;
            }
            // pick the living entity within wand range closest to the look direction
            LivingEntity best = null;
            // Starting at 0.95 means an entity is picked only if the angle between the look
            // direction and the line to it is under about 18 degrees; the highest dot product, the
            // one nearest the crosshair, wins, not the nearest by distance.
            double bestDot = 0.95;
            Vector look = player.getLocation().getDirection().normalize();
            Location eye = player.getEyeLocation();
            // Scans every living entity in the world, so the cost grows with the world's entity
            // count; no line-of-sight test is made, so a mob behind blocks can be picked.
            for (LivingEntity entity : player.getWorld().getLivingEntities()) {
                if (entity == player) continue;
                // Distance is measured to the entity's feet, while the aim uses a point one block
                // higher, near the body of a player-sized mob.
                double dist = entity.getLocation().distance(eye);
                if (dist > wandRange) continue;
                Vector toEntity = entity.getLocation().add(0, 1, 0).toVector()
                        .subtract(eye.toVector()).normalize();
                double dot = toEntity.dot(look);
                if (dot > bestDot) {
                    bestDot = dot;
                    best = entity;
                }
            }
            if (best != null) {
                trapMob(player, best);
            } else {
                player.sendMessage(ChatColor.YELLOW + "No mob in your sights.");
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Removing first and putting the wand back only on failure keeps exactly one queued wand
        // per player.
        ItemStack pending = pendingWands.remove(player.getUniqueId());
        if (pending != null) {
            // A full inventory keeps the wand queued.
            if (!player.getInventory().addItem(pending).isEmpty()) {
                pendingWands.put(player.getUniqueId(), pending);
                return;
            }
            player.sendMessage(ChatColor.AQUA + "Your Frost Wand has arrived!");
        }
    }

    // --- Commands ---

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String name = command.getName().toLowerCase();
        if (name.equals("freeze")) {
            // Both /freeze and /glacier act around the sender's position, so the console is
            // refused.
            if (!(sender instanceof Player)) { sender.sendMessage("Players only."); return true; }
            Player player = (Player) sender;
            int radius = defaultRadius;
            if (args.length > 0) {
                try {
                    radius = Integer.parseInt(args[0]);
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + "Invalid radius.");
                    return true;
                }
            }
            // Clamps the radius: an argument of 50 with a max-radius of 20 freezes radius 20, and
            // 0 or -3 becomes 1, which keeps the loops in freezeArea bounded.
            if (radius < 1) radius = 1;
            if (radius > maxRadius) radius = maxRadius;
            int frozen = freezeArea(player, radius);
            player.sendMessage(ChatColor.AQUA + "Froze " + frozen + " blocks in radius " + radius + ".");
            return true;

        } else if (name.equals("glacier")) {
            if (!(sender instanceof Player)) { sender.sendMessage("Players only."); return true; }
            Player player = (Player) sender;
            if (args.length >= 1 && args[0].equalsIgnoreCase("sculpt")) {
                // With only "sculpt" given, the shape defaults to sphere.
                String shape = args.length > 1 ? args[1] : "sphere";
                sculpt(player, shape);
                return true;
            }
            player.sendMessage(ChatColor.RED + "Usage: /glacier sculpt [sphere|wall|pillar|dome]");
            return true;

        } else if (name.equals("frostwand")) {
            // There is no player check here, so the console can give wands too.
            if (args.length >= 2 && args[0].equalsIgnoreCase("give")) {
                ItemStack wand = createFrostWand();
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target != null) {
                    // addItem returns what did not fit; a single wand either fits whole or is not
                    // given, and nothing is queued in that case.
                    if (!target.getInventory().addItem(wand).isEmpty()) {
                        sender.sendMessage(ChatColor.RED + target.getName() + "'s inventory is full.");
                        return true;
                    }
                    target.sendMessage(ChatColor.AQUA + "You received a Frost Wand!");
                    sender.sendMessage(ChatColor.GREEN + "Gave Frost Wand to " + target.getName() + ".");
                } else {
                    // queue for offline player
                    @SuppressWarnings("deprecation")
                    OfflinePlayer offline = Bukkit.getOfflinePlayer(args[1]);
                    // Looking up by name returns an object even for names that have never joined,
                    // so hasPlayedBefore separates known players from unknown names.
                    if (offline.hasPlayedBefore()) {
                        // Overwrites any wand already queued for this player.
                        pendingWands.put(offline.getUniqueId(), wand);
                        sender.sendMessage(ChatColor.YELLOW + "Player offline; Frost Wand queued for next login.");
                    } else {
                        sender.sendMessage(ChatColor.RED + "Player not found.");
                    }
                }
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Usage: /frostwand give <player>");
            return true;
        }
        // Returning false makes Bukkit show the command's usage text from plugin.yml.
        return false;
    }
}
