// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

// The server: one plugin, the players online, and the console lines that drive them
public class CraftServer implements Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private JavaPlugin plugin;

    public CraftServer() {
        Bukkit.setServer(this);
    }

    // Loads the main class that plugin.yml names from the classpath, and enables it
    public void loadPlugin() throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        pluginManager.enablePlugin(plugin);
    }

    // The version that a system property names, 1.8.8 when none does
    @Override
    public String getVersion() {
        return "git-Bukkit (MC: " + System.getProperty("minecraft.version", "1.8.8") + ")";
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<CraftPlayer> getOnlinePlayers() {
        // A new copy on each call, unlike CraftBukkit, which returns an unmodifiable live view of
        // the online players.
        return new ArrayList<>(players.values());
    }

    public CraftPlayer getPlayer(String name) {
        // This stub matches only the exact name, case-sensitively, whereas Bukkit's
        // getPlayer(String) also matches a name prefix and ignores case.
        return players.get(name);
    }

    public void removePlayer(CraftPlayer player) {
        players.remove(player.getName(), player);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /*
     * One tick: the plugin's tasks run, then the console line, if any, is taken:
     * join NAME, quit NAME, op NAME, chat NAME TEXT (a TEXT that starts with / is a command),
     * move NAME, inventory NAME, place NAME, break NAME, drop NAME, pickup NAME, stop,
     * or a console command. Returns false once the server stops.
     */
    public boolean tick(String line) {
        scheduler.mainThreadHeartbeat();
        if (line == null || line.trim().isEmpty()) {
            return true;
        }
        String[] words = line.trim().split(" ", 3);
        CraftPlayer player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "stop":
                pluginManager.disablePlugin(plugin);
                return false;
            case "join":
                join(words[1]);
                return true;
            case "op":
                ops.add(words[1]);
                console.sendMessage("Made " + words[1] + " a server operator");
                return true;
            case "quit": case "chat": case "move": case "inventory": case "place": case "break": case "drop": case "pickup":
                if (player == null) {
                    console.sendMessage("No player named " + (words.length > 1 ? words[1] : "") + " is online");
                } else {
                    act(player, words[0], words.length > 2 ? words[2] : "");
                }
                return true;
            default:
                dispatchCommand(console, line.trim());
                return true;
        }
    }

    // A player joins; more than one may join in the same tick
    public void join(String name) {
        CraftPlayer old = players.get(name);
        if (old != null) {
            old.kickPlayer("You logged in from another location");
        }
        CraftPlayer player = new CraftPlayer(this, name);
        players.put(name, player);
        console.sendMessage(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void act(CraftPlayer player, String action, String text) {
        String name = player.getName();
        switch (action) {
            case "quit":
                player.quit();
                console.sendMessage(name + " left the game");
                break;
            case "chat":
                if (text.startsWith("/")) {
                    if (!call(new PlayerCommandPreprocessEvent(player, text), name + " command").isCancelled()) {
                        dispatchCommand(player, text.substring(1));
                    }
                } else if (!call(new AsyncPlayerChatEvent(player, text), name + " chat").isCancelled()) {
                    for (CraftPlayer online : getOnlinePlayers()) {
                        online.sendMessage("<" + name + "> " + text);
                    }
                }
                break;
            case "move":
                Location from = player.getLocation();
                player.teleport(new Location(from.getX() + 1, from.getY(), from.getZ()));
                // The event fires after the move, so a cancel does not undo it here, whereas
                // CraftBukkit sends a player whose move was cancelled back.
                pluginManager.callEvent(new PlayerMoveEvent(player));
                console.sendMessage(name + " stands at " + player.getLocation());
                break;
            case "inventory":
                player.openInventory();
                // The inventory opens before the event and stays open if the event is cancelled,
                // whereas CraftBukkit opens nothing then.
                pluginManager.callEvent(new InventoryOpenEvent(player));
                console.sendMessage(name + "'s inventory is " + (player.isInventoryOpen() ? "open" : "closed"));
                break;
            case "place":
                call(new BlockPlaceEvent(player), name + " place");
                break;
            case "break":
                call(new BlockBreakEvent(player), name + " break");
                break;
            case "drop":
                call(new PlayerDropItemEvent(player), name + " drop");
                break;
            default:
                call(new PlayerPickupItemEvent(player), name + " pickup");
        }
    }

    private Event call(Event event, String what) {
        pluginManager.callEvent(event);
        console.sendMessage(what + (event.isCancelled() ? ": cancelled" : ": done"));
        return event;
    }

    // Runs "label args..." as the sender's command, through the executor the plugin set while it is enabled
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        // In CraftBukkit a command's executor defaults to its plugin, and a disabled plugin's
        // command gives an error rather than Unknown command.
        if (command == null || command.getExecutor() == null || !pluginManager.isPluginEnabled(plugin)) {
            sender.sendMessage("Unknown command.");
        } else {
            // The result is ignored here, whereas CraftBukkit sends the command's usage message
            // when onCommand returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
