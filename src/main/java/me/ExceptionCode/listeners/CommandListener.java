/*
 * Blocks chat and commands from players whose Data state is NOT_REGISTERED, NOT_LOGGED_IN or
 * KEY_NEEDED. Only text that starts with /login, /register or /logout gets through, and the player
 * is told when something is cancelled.
 */
package me.ExceptionCode.listeners;

import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // This event usually fires off the main server thread, so Data.playerStates is read from
        // that thread here.
        if (Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)
                || Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)
                || Data.playerStates.get(player).equals(AuthState.NOT_REGISTERED)) {
            if (!event.getMessage().startsWith("/login") && !event.getMessage().startsWith("/register")
                    && !event.getMessage().startsWith("/logout")) {
                event.setCancelled(true);
                player.sendMessage(Data.commandCancelled);
            }
        }
    }

    // Commands reach the server through this event, not through the chat
    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)
                || Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)
                || Data.playerStates.get(player).equals(AuthState.NOT_REGISTERED)) {
            // Matching is by case-sensitive prefix on the raw message, so /login with any
            // arguments passes while /LOGIN is cancelled.
            if (!event.getMessage().startsWith("/login") && !event.getMessage().startsWith("/register")
                    && !event.getMessage().startsWith("/logout")) {
                event.setCancelled(true);
                player.sendMessage(Data.commandCancelled);
            }
        }
    }
}
