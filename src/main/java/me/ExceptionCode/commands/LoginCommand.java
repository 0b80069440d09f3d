/*
 * Handles the login command for players. After the permission and one-argument checks, the
 * player's current state in Data.playerStates picks the route: NOT_LOGGED_IN treats the argument
 * as a password, KEY_NEEDED treats it as a backup key, and any other state gets the
 * already-logged-in message. Console senders only get a refusal message.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {

        if(sender instanceof Player) {
            Player player = (Player) sender;

            if (player.hasPermission(Data.basicPermission) || player.hasPermission(Data.allPerms)) {
                if(args.length == 1) {

                    // Requires an entry for this player in Data.playerStates; with none, get
                    // returns null and the equals call throws a NullPointerException.
                    if(Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
                        AuthHandler logIn = new AuthHandler(player);
                        logIn.login(player, args[0]);
                    }else {
                        if(Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
                            AuthHandler logIn = new AuthHandler(player);
                            logIn.loginWithKey(player, args[0]);
                        }else {
                            player.sendMessage(Data.alreadyLoggedIn);
                        }
                    }

                }else {
                    player.sendMessage(Data.loginSyntax);
                }
            }else {
                player.sendMessage(Data.perms);
            }

        }else {
            sender.sendMessage(Data.console);
        }

        // False is returned on every path, and in Bukkit a false result also sends the command's
        // usage text from plugin.yml.
        return false;
    }
}
