/*
 * Sends a timed title and subtitle to a player on a 1.8 server by writing raw title packets
 * straight to that player's connection. The timing packet goes out first, so the subtitle and
 * title packets that follow use its fade-in, stay and fade-out values. A null title or subtitle
 * skips only its own packet.
 */
package me.ExceptionCode.api;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Titles {

    /**
     * Package name of the running server's class; version keeps the text after the last dot, so a
     * package ending in ".v1_8_R3" yields "v1_8_R3".
     */
    public static String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
    public static String version = serverPackage.substring(serverPackage.lastIndexOf('.') + 1);

    public static void sendTitle(Player p, Integer fadeIn, Integer stay, Integer fadeOut, String title, String subtitle) {
        PlayerConnection con = ((CraftPlayer)p).getHandle().playerConnection;
        PacketPlayOutTitle packet = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TIMES, null, fadeIn, stay, fadeOut);
        con.sendPacket(packet);

        if(subtitle != null) {
            // The plain text is wrapped in a JSON chat component of the form {"text": "..."}
            // before the server parses it.
            IChatBaseComponent subzeile = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + subtitle + "\"}");
            PacketPlayOutTitle subTitlePacket = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, subzeile);
            con.sendPacket(subTitlePacket);
        }
        if(title != null) {
            IChatBaseComponent titlezeile = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + title + "\"}");
            PacketPlayOutTitle titlePacket = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, titlezeile);
            con.sendPacket(titlePacket);
        }
    }

}
