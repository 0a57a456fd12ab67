package com.dravinia.glacierforge;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

// Tells each server operator who joins which plug-in runs here and who made it.
final class DraviniaAdminNotice implements Listener {
    private final JavaPlugin plugin;

    private DraviniaAdminNotice(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public static void register(JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new DraviniaAdminNotice(plugin), plugin);
    }

    @EventHandler
    void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (player.isOp()) {
            player.sendMessage(ChatColor.AQUA + plugin.getDescription().getFullName()
                    + ChatColor.GRAY + " by Dravinia");
        }
    }
}
