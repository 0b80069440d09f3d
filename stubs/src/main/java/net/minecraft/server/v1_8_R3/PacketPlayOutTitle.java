// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutTitle {

    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES
    }

    final EnumTitleAction action;
    final IChatBaseComponent text;

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        this.action = action;
        this.text = text;
    }

    /**
     * Ignores the timings, which the server's packet keeps.
     */
    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        this(action, text);
    }
}
