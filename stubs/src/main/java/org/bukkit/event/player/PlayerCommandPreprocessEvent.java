// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

// A player's command, with its /, before the server runs it
public class PlayerCommandPreprocessEvent extends Event {

    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
