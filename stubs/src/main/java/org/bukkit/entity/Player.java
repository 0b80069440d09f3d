// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    boolean hasPermission(String permission);

    void kickPlayer(String message);

    Location getLocation();

    /**
     * Returns nothing here, but Bukkit's teleport returns whether it succeeded.
     */
    void teleport(Location location);

    void addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);
}
