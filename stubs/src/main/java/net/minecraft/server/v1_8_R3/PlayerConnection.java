// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

// The player's connection: a title shows once its TITLE packet arrives, with the last subtitle sent
public class PlayerConnection {

    private final CraftPlayer player;
    private String subtitle;

    PlayerConnection(CraftPlayer player) {
        this.player = player;
    }

    /**
     * Titles only; the real one takes any packet.
     */
    public void sendPacket(PacketPlayOutTitle packet) {
        if (packet.action == PacketPlayOutTitle.EnumTitleAction.SUBTITLE) {
            subtitle = packet.text.getText();
        } else if (packet.action == PacketPlayOutTitle.EnumTitleAction.TITLE) {
            player.sendTitle(packet.text.getText(), subtitle);
        }
    }
}
