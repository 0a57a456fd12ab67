// Stand-in for a Minecraft server running Bukkit, with its console.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.bukkit.util.Vector;

public class StandInServer implements World, PluginManager, BukkitScheduler, CommandSender {
    private final File pluginsFolder;
    private final Map<Spot, Material> blocks = new HashMap<>();
    private final List<Mob> entities = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;
    public final List<String> chat = new ArrayList<>();

    public StandInServer(File folder) {
        pluginsFolder = new File(folder, "plugins");
        Bukkit.server = this;
    }

    public void sendMessage(String message) { show("console", message); }
    public String getName() { return "CONSOLE"; }
    public boolean isOp() { return true; }

    private void show(String name, String message) {
        // Drops color codes, which a Bukkit client would show.
        chat.add("[" + name + "] " + message.replaceAll("\u00a7.", ""));
        System.out.println(chat.get(chat.size() - 1));
    }

    public void load(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
            plugin.init(description, new File(pluginsFolder, description.getName()));
            plugin.onEnable();
            plugins.add(plugin);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stop() { plugins.forEach(JavaPlugin::onDisable); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Ignores the plugin and keys handlers by method, so registering a second listener of the
        // same class replaces the first, where Bukkit keeps both.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.put(method, listener);
            }
        }
    }

    public void callEvent(Object event) {
        // Handlers run in registration order, with no priorities or cancellation checks, unlike
        // Bukkit.
        handlers.forEach((method, listener) -> {
            try {
                if (method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        });
    }

    // a period of 0 runs once
    private record Task(Runnable task, long due, long period) implements BukkitTask { }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, ticks + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    /**
     * Tasks run only when this is called; a Bukkit server ticks by itself.
     */
    public void tick() {
        ticks++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > ticks) continue;
            if (task.period > 0) tasks.set(tasks.indexOf(task), new Task(task.task, ticks + task.period, task.period));
            else tasks.remove(task);
            task.task.run();
        }
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        for (JavaPlugin plugin : plugins) {
            // Only the command names in plugin.yml match; aliases and permissions there are
            // ignored, unlike Bukkit.
            Map<String, Object> spec = plugin.getDescription().getCommands().get(words[0].toLowerCase());
            if (spec == null) continue;
            Command command = new Command(words[0].toLowerCase());
            if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
                sender.sendMessage(String.valueOf(spec.get("usage")).replace("<command>", words[0]));
            return;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    private record Spot(StandInServer world, int x, int y, int z) implements Block {
        /**
         * An unset block is stone below y 0 and air from y 0 up, with no height limit.
         */
        public Material getType() { return world.blocks.getOrDefault(this, y < 0 ? Material.STONE : Material.AIR); }
        public void setType(Material type) { world.blocks.put(this, type); }
        public World getWorld() { return world; }
        public Location getLocation() { return new Location(world, x, y, z, 0, 0); }
        public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }
    }

    public List<LivingEntity> getLivingEntities() { return List.copyOf(entities); }
    public Block getBlockAt(int x, int y, int z) { return new Spot(this, x, y, z); }

    /**
     * Both overloads draw nothing, where Bukkit shows the particles.
     */
    public void spawnParticle(Particle particle, Location location, int count) { }
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) { }

    class Mob implements LivingEntity {
        final EntityType type;
        final UUID id = UUID.randomUUID();
        Location at;

        Mob(EntityType type, Location at) {
            this.type = type;
            this.at = at;
        }

        public Location getLocation() { return at.clone(); }
        public Location getEyeLocation() { return at.clone().add(0, 1.62, 0); }
        public World getWorld() { return StandInServer.this; }
        public EntityType getType() { return type; }
        public UUID getUniqueId() { return id; }

        // in steps of a twentieth of a block
        public Block getTargetBlockExact(int maxDistance) {
            // Samples points along the look rather than tracing block faces as Bukkit does, so a
            // block that is only grazed can be missed.
            Location ray = getEyeLocation();
            Vector look = ray.getDirection();
            double dx = look.dot(new Vector(0.05, 0, 0)), dy = look.dot(new Vector(0, 0.05, 0)), dz = look.dot(new Vector(0, 0, 0.05));
            for (int step = 0; step <= maxDistance * 20; step++, ray.add(dx, dy, dz)) {
                if (ray.getBlock().getType().isSolid()) return ray.getBlock();
            }
            return null;
        }
    }

    // A player is also their inventory: 36 slots, filled in order, slot 0 the main hand.
    final class StandInPlayer extends Mob implements Player, PlayerInventory {
        private final String name;
        private boolean op;
        private final List<ItemStack> slots = new ArrayList<>();

        StandInPlayer(String name) {
            super(EntityType.PLAYER, null);
            this.name = name;
        }

        public String getName() { return name; }
        public boolean isOp() { return op; }
        public boolean hasPlayedBefore() { return at != null; }
        public void sendMessage(String message) { show(name, message); }
        public PlayerInventory getInventory() { return this; }
        public ItemStack getItemInMainHand() { return slots.isEmpty() ? new ItemStack(Material.AIR) : slots.get(0); }

        /**
         * Unlike Bukkit, nothing stacks: every item takes a slot of its own.
         */
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                if (slots.size() < 36) slots.add(items[i]);
                else left.put(i, items[i]);
            }
            return left;
        }
    }

    private StandInPlayer known(String name) { return players.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(name)); }

    public void join(String name) {
        StandInPlayer player = known(name);
        // Every join puts the player at 0.5, 0, 0.5 facing along +z, where Bukkit restores the
        // saved position.
        player.at = new Location(this, 0.5, 0, 0.5, 0, 0);
        if (!entities.contains(player)) entities.add(player);
        callEvent(new PlayerJoinEvent(player));
    }

    /**
     * Fires no quit event, where Bukkit fires PlayerQuitEvent.
     */
    public void quit(String name) { entities.remove(online(name)); }
    public void op(String name) { known(name).op = true; }

    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return entities.contains(player) ? player : null;
    }

    /**
     * An unknown name gets a fresh, unstored player with a random id on each call; Bukkit's id for
     * a name is stable.
     */
    public OfflinePlayer getOfflinePlayer(String name) { return players.getOrDefault(name.toLowerCase(), new StandInPlayer(name)); }

    private StandInPlayer online(String name) {
        return (StandInPlayer) Objects.requireNonNull(getPlayerExact(name), "no player online named " + name);
    }

    private Location at(String[] w) {
        double[] n = Arrays.stream(w, 2, w.length).mapToDouble(Double::parseDouble).toArray();
        return new Location(this, n[0], n[1], n[2], n.length > 3 ? (float) n[3] : 0, n.length > 3 ? (float) n[4] : 0);
    }

    // Runs a console line; returns the ticks to wait before the next.
    public long run(String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "quit" -> quit(w[1]);
            case "op" -> op(w[1]);
            case "tp" -> online(w[1]).at = at(w);
            case "spawn" -> entities.add(new Mob(EntityType.valueOf(w[1].toUpperCase()), at(w)));
            case "fill" -> {
                int[] n = Arrays.stream(w, 1, 7).mapToInt(Integer::parseInt).toArray();
                Material type = Material.valueOf(w[7].toUpperCase());
                for (int x = Math.min(n[0], n[3]); x <= Math.max(n[0], n[3]); x++)
                    for (int y = Math.min(n[1], n[4]); y <= Math.max(n[1], n[4]); y++)
                        for (int z = Math.min(n[2], n[5]); z <= Math.max(n[2], n[5]); z++)
                            blocks.put(new Spot(this, x, y, z), type);
            }
            case "click" -> {
                StandInPlayer player = online(w[1]);
                Action action = Action.valueOf(w[2].toUpperCase() + (player.getTargetBlockExact(5) != null ? "_CLICK_BLOCK" : "_CLICK_AIR"));
                for (EquipmentSlot hand : EquipmentSlot.values())
                    if (hand == EquipmentSlot.HAND || w[2].equalsIgnoreCase("right")) callEvent(new PlayerInteractEvent(player, action, hand));
            }
            case "count" -> System.out.println(w[1].toUpperCase() + ": " + Collections.frequency(blocks.values(), Material.valueOf(w[1].toUpperCase())));
            case "wait" -> {
                return Long.parseLong(w[1]);
            }
            case "stop" -> {
                stop();
                System.exit(0);
            }
            default -> {
                if (w[0].startsWith("/")) dispatch(this, line.trim().substring(1));
                else if (w[1].startsWith("/")) dispatch(online(w[0]), String.join(" ", w).substring(w[0].length() + 2));
                else throw new IllegalArgumentException("unknown line");
            }
        }
        return 0;
    }

    // Ticks 20 times a second, running input lines in between.
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        for (String jar : args) server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        }).start();
        for (long resume = 0; ; Thread.sleep(50), server.tick()) {
            for (String line; server.ticks >= resume && (line = lines.poll()) != null; ) {
                try {
                    if (!line.isBlank()) resume = server.ticks + server.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Cannot read \"" + line + "\": " + e);
                }
            }
        }
    }
}
