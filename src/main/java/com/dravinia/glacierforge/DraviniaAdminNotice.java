/*
 * Registers a join listener that sends each joining operator the plugin's name and version in
 * aqua, followed by a gray author credit; other players get nothing.
 */
package com.dravinia.glacierforge;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

// Tells operators who join which plug-in runs here and who made it.
final class DraviniaAdminNotice {
    public static void register(JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onPlayerJoin(PlayerJoinEvent event) {
                if (event.getPlayer().isOp()) {
                    // getFullName gives name and version together, such as GlacierForge v1.0 in
                    // the tests.
                    event.getPlayer().sendMessage(ChatColor.AQUA + plugin.getDescription().getFullName()
                            + ChatColor.GRAY + " by Dravinia");
                }
            }
        }, plugin);
    }
}
