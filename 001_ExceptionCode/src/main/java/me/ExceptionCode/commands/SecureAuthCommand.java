/*
 * Runs the plugin's admin command, which takes exactly one argument. "reload" (any case) disables
 * and then re-enables the SecureAuth plugin, and "info" shows the caller's own registration date
 * and backup key. Each branch checks its own permission and also accepts Data.allPerms, and a
 * wrong argument or argument count gets an unknown-argument or syntax message.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SecureAuthCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		
		if(sender instanceof Player) {
			Player p = (Player)sender;
			
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("reload")) {
					if(p.hasPermission(Data.reloadPlugin) || p.hasPermission(Data.allPerms)) {
						
						// Disable comes before enable, so the plugin goes through shutdown and
						// then startup; the reply is sent only after both.
						Bukkit.getPluginManager().disablePlugin(SecureAuth.getInstance());
						Bukkit.getPluginManager().enablePlugin(SecureAuth.getInstance());
						p.sendMessage(Data.pluginReloaded);
						
					} else {
						p.sendMessage(Data.perms);
					}
				} else {
					if(args[0].equalsIgnoreCase("info")) {
						if(p.hasPermission(Data.getUserInfo) || p.hasPermission(Data.allPerms)) {
							
							AuthHandler info = new AuthHandler(p);
							
							if(info.registered()) {
								// The info text goes only to a registered player whose state is
								// LOGGED_IN; weirdLine frames it, and %date% and %key% are filled
								// from AuthHandler.
								if(Data.playerStates.get(p).equals(AuthState.LOGGED_IN)) {
									
									p.sendMessage(Data.weirdLine + "\n \n" + Data.registrationDate.replace("%date%", info.getRegistrationDate()) + "\n \n" + Data.backupKey.replace("%key%", info.getBackupKey()) + "\n \n" + Data.weirdLine);
									
								} else {
									p.sendMessage(Data.notLoggedIn);
								}
							} else {
								p.sendMessage(Data.userNotFound);
							}
						} else {
							p.sendMessage(Data.perms);
						}
					} else {
						p.sendMessage(Data.unknownArgument);
					}
				}
			} else {
				p.sendMessage(Data.reloadSyntax);
			}
		} else {
			sender.sendMessage(Data.console);
		}
		
		return false;
	}
}
