// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String id;

    /**
     * No character check on the key; Bukkit rejects invalid keys.
     */
    public NamespacedKey(Plugin plugin, String key) { id = plugin.getName().toLowerCase() + ":" + key; }
    public boolean equals(Object o) { return o instanceof NamespacedKey k && id.equals(k.id); }
    public int hashCode() { return id.hashCode(); }
}
