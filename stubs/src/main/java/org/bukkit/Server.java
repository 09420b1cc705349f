/*
 * Stand-in for a Minecraft server and for the Bukkit API's Server (not the real thing). It does the
 * host's part and no more: loads the plug-in jars in plugins/, keeps players, permissions, commands,
 * events and the scheduler, and reads console lines, one action each (the README lists them).
 * There is no world and no game: commands that no plug-in declared are printed, not carried out.
 */
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final long TICK_MS = 50;

    private final File folder;
    private final PrintStream out;
    private final Map<UUID, Player> known = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, Map<String, Boolean>> permissions = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /**
     * This console grants every node, while Bukkit's console is an op and so is refused a node
     * whose default is false.
     */
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print(message); }
        public boolean hasPermission(String node) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    /** folder is the server's working folder; plug-ins keep their files under its plugins/. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.pluginManager = new PluginManager(out);
        // Each new Server replaces the one that Bukkit's static calls reach, so each test can make
        // its own; Bukkit's setServer refuses a second server.
        Bukkit.setServer(this);
    }

    /** Loads each jar in plugins/, then reads console lines until `stop` or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace(server.out);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.out.println("[Server] Ready. Type stop to stop.");
        long nextTick = System.currentTimeMillis() + TICK_MS;
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null && !server.line(line)) break;
            if (System.currentTimeMillis() >= nextTick) {
                server.tick();
                nextTick = System.currentTimeMillis() + TICK_MS;
            }
        }
    }

    /** Loads the plug-in whose plugin.yml the loader holds, as a server loads a jar, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((label, command) -> commands.put(label.toLowerCase(), new PluginCommand(String.valueOf(command.get("usage")))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissionDefaults.put(node, permission.get("default")));
        plugins.add(plugin);
        out.println("[Server] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Carries out one console line; false after `stop`. A line that names no action below is a
     * console command.
     */
    public boolean line(String text) {
        String line = text.stripLeading();
        String[] words = line.split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> join(words[1]);
                case "wait" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        Thread.sleep(TICK_MS);
                        tick();
                    }
                }
                case "tab" -> tab(words[1].equalsIgnoreCase("console") ? console : player(words[1]), line.split(" +", 3)[2]);
                case "quit", "op", "perm", "as", "give", "clear", "inv", "click", "close", "view" -> act(player(words[1]), words, line);
                default -> dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("[Server] Cannot do '" + line + "': " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void act(Player player, String[] words, String line) {
        switch (words[0]) {
            case "quit" -> {
                player.closeInventory();
                online.remove(player.getUniqueId());
                out.println("[Server] " + player.getName() + " left the game");
            }
            case "op" -> ops.add(player.getUniqueId());
            case "perm" -> permissions.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>())
                    .put(words[2], Boolean.parseBoolean(words[3]));
            case "as" -> {
                String command = line.split(" +", 3)[2];
                dispatchCommand(player, command.startsWith("/") ? command.substring(1) : command);
            }
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
                    item.setItemMeta(meta);
                }
                player.getInventory().addItem(item);
            }
            case "clear" -> player.getInventory().clear();
            case "inv" -> show(player.getName() + "'s inventory", player.getInventory());
            case "click" -> pluginManager.callEvent(new InventoryClickEvent(menu(player), player, Integer.parseInt(words[2])));
            case "close" -> player.closeInventory();
            default -> show("Menu '" + menu(player).getTitle() + "'", menu(player).getTopInventory()); // view
        }
    }

    private static InventoryView menu(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(player.getName() + " has no menu open");
        return view;
    }

    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        Player player = known.computeIfAbsent(id, key -> new Player(key, name));
        online.put(id, player);
        out.println("[Server] " + name + " joined the game (UUID " + id + ")");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** An online player, by name in any case. */
    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private void tab(CommandSender sender, String partial) {
        String[] parts = partial.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        List<String> options = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        out.println("[tab] " + String.join(" ", options));
    }

    private void show(String heading, Inventory inventory) {
        print("[Server] " + heading + " (" + inventory.getSize() + " slots):");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            print("  " + slot + ": " + item.getType() + " x" + item.getAmount()
                    + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "")
                    + (meta != null && meta.hasLore() ? " " + meta.getLore() : ""));
        }
    }

    private void tick() {
        try {
            scheduler.tick();
        } catch (RuntimeException e) {
            e.printStackTrace(out);
        }
    }

    private void stop() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        out.println("[Server] Stopped");
    }

    /** Prints a line as the console shows it, colour codes taken out. */
    public void print(String text) {
        out.println(ChatColor.stripColor(text));
    }

    /** A permission set for the player wins; else plugin.yml's default; an undeclared node is for ops. */
    public boolean hasPermission(UUID id, String node) {
        Boolean set = permissions.getOrDefault(id, Map.of()).get(node);
        if (set != null) return set;
        boolean op = ops.contains(id);
        Object declared = permissionDefaults.get(node);
        if (declared == null) return op;
        return switch (declared.toString().toLowerCase().replaceAll("[^a-z!]", "")) {
            case "true" -> true;
            case "false" -> false;
            case "notop", "!op" -> !op;
            default -> op;
        };
    }

    /**
     * Runs a command that a plug-in declared, showing its usage when the executor returns false.
     * Any other command is the game's own: it is printed, not carried out, and false is returned.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Unlike Bukkit, a command that no plug-in declared is printed rather than run, and false
        // is returned. A declared command runs without the check of a permission that plugin.yml
        // may set on it, which Bukkit's PluginCommand makes first.
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            out.println("[Server] " + sender.getName() + " issued game command '" + commandLine + "' (not carried out by the stand-in)");
            return false;
        }
        if (!command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", parts[0]));
        }
        return true;
    }

    /**
     * Only a whole name in any case is found here, whereas Bukkit's getPlayer also takes an online
     * name that starts with the given text.
     */
    public Player getPlayer(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) { return online.get(id); }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    /** A player who never joined has no name. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.containsKey(id) ? known.get(id) : new OfflinePlayer(id, null);
    }
}
