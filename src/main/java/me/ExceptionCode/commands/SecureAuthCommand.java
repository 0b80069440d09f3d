/*
 * Handles the plugin's main command, which takes exactly one argument. "reload" restarts the
 * plugin through the plugin manager. "info" shows a registered, logged-in player their own
 * registration date and backup key, read from the player's YAML file or from MySQL depending on
 * Settings.mysql-storage. Each branch checks its own permission and also accepts Data.allPerms;
 * other arguments, other argument counts and console senders get fixed messages.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;
import me.ExceptionCode.mysql.MySQL;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SecureAuthCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {

        if(sender instanceof Player) {
            Player player = (Player) sender;

                if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("reload")) {
                        if (player.hasPermission(Data.reloadPlugin) || player.hasPermission(Data.allPerms)) {


                            // Disable is called before enable, so the plugin's shutdown and
                            // startup hooks run in that order on the same instance; the player is
                            // told only after both calls return.
                            Bukkit.getPluginManager().disablePlugin(SecureAuth.getInstance());
                            Bukkit.getPluginManager().enablePlugin(SecureAuth.getInstance());


                            player.sendMessage(Data.pluginReloaded);


                        }else {
                            player.sendMessage(Data.perms);
                        }
                    }else {
                        if (args[0].equalsIgnoreCase("info")) {

                            if (player.hasPermission(Data.getUserInfo) || player.hasPermission(Data.allPerms)) {
                                // The handler is built only to reach this player's own record;
                                // registered() checks the file or MySQL according to the storage
                                // setting.
                                AuthHandler handler = new AuthHandler(player);

                                if(handler.registered(player)) {
                                    // Requires an entry for the player in Data.playerStates;
                                    // without one, get returns null and equals throws.
                                    if(Data.playerStates.get(player).equals(AuthState.LOGGED_IN)) {
                                        // With file storage both values come from the YAML file,
                                        // and getBackupKey shows "DISABLED" when no key was
                                        // stored, for example when keys were off at registration.
                                        if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {
                                            player.sendMessage(Data.weirdLine + "\n" + " \n" +

                                                    Data.registrationDate.replace("%date%", handler.getRegistrationDate()) + "\n" + " \n" +
                                                    Data.backupKey.replace("%key%", handler.getBackupKey()) + "\n" + " \n" +

                                                    Data.weirdLine);
                                        }else {
                                            // With MySQL storage both values are read from the
                                            // database, and the YAML file is not consulted.
                                            player.sendMessage(Data.weirdLine + "\n" + " \n" +

                                                    Data.registrationDate.replace("%date%", MySQL.getRegistrationDate(player)) + "\n" + " \n" +
                                                    Data.backupKey.replace("%key%", MySQL.getPlayerKey(player)) + "\n" + " \n" +

                                                    Data.weirdLine);
                                        }
                                    }else {
                                        player.sendMessage(Data.notLoggedIn);
                                    }
                                }else {
                                    player.sendMessage(Data.userNotFound);
                                }
                            }else {
                                player.sendMessage(Data.perms);
                            }

                        }else {
                            // Any single argument other than reload or info, matched without
                            // regard to case, ends up here.
                            player.sendMessage(Data.unknownArgument);
                        }
                    }
                }else {
                    // Zero arguments or more than one get the reload syntax message, even though
                    // info is also accepted.
                    player.sendMessage(Data.reloadSyntax);
                }

        }else {
            sender.sendMessage(Data.console);
        }

        return false;
    }
}
