// Stand-in for the TitleAPI plugin: only what SecureAuth calls.
package com.connorlinfoot.titleapi;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class TitleAPI {

    public static void sendTitle(Player player, Integer fadeIn, Integer stay, Integer fadeOut, String title, String subtitle) {
        ((CraftPlayer) player).sendTitle(title, subtitle);
    }
}
