// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.*;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        meta = type == Material.AIR ? null : new Meta();
    }

    public Material getType() { return type; }
    /**
     * Returns the live meta, not a copy as Bukkit does.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    private static final class Meta extends HashMap<NamespacedKey, Object> implements ItemMeta, PersistentDataContainer {
        /**
         * Name and lore are dropped here.
         */
        public void setDisplayName(String name) { }
        public void setLore(List<String> lore) { }
        public PersistentDataContainer getPersistentDataContainer() { return this; }
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { put(key, value); }
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return containsKey(key); }
    }
}
