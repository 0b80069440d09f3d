// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

// A player on the server: keeps and prints what they are sent while they are online
public class CraftPlayer implements Player {

    private final CraftServer server;
    private final String name;
    private final EntityPlayer handle = new EntityPlayer(this);
    private final List<String> messages = new ArrayList<>();
    private final Set<PotionEffectType> effects = new HashSet<>();
    private Location location = new Location(0, 64, 0);
    private boolean inventoryOpen;
    private String title, subtitle, kickMessage;

    public CraftPlayer(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    // Offline mode: the UUID comes from the name alone
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isOp(name) || server.getPlugin().getDescription().isGrantedByDefault(permission);
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    @Override
    public void sendMessage(String message) {
        if (isOnline()) {
            messages.add(message);
            print(message);
        }
    }

    public void sendTitle(String title, String subtitle) {
        if (isOnline()) {
            this.title = title;
            this.subtitle = subtitle;
            print("[title] " + title + " [subtitle] " + subtitle);
        }
    }

    // The player leaves the server with the message, as a quit
    @Override
    public void kickPlayer(String message) {
        // No PlayerKickEvent is fired here, unlike the server, where a listener can cancel the
        // kick; only the quit event follows.
        if (isOnline()) {
            kickMessage = message;
            print("[kicked] " + message);
            quit();
        }
    }

    public void quit() {
        server.removePlayer(this);
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
    }

    @Override
    public Location getLocation() {
        // The stored object itself is returned; the server gives a new Location on each call.
        return location;
    }

    @Override
    public void teleport(Location location) {
        // The location is set straight away, with no PlayerTeleportEvent as the server fires.
        this.location = location;
    }

    @Override
    public void addPotionEffect(PotionEffect effect) {
        // Only the type is kept, so the duration and amplifier are ignored and the effect never
        // wears off.
        effects.add(effect.getType());
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.contains(type);
    }

    public void openInventory() {
        inventoryOpen = true;
    }

    @Override
    public void closeInventory() {
        inventoryOpen = false;
    }

    public boolean isInventoryOpen() {
        return inventoryOpen;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    private void print(String text) {
        System.out.println(name + ": " + text.replaceAll("§.", ""));
    }
}
