/*
 * Lets a player with the basic or all-permissions node change their password. Exactly two
 * arguments are passed to AuthHandler.changePassword, and unlike login and register, this command
 * reads no AuthState before it hands off.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChangePasswordCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		
		if(sender instanceof Player) {
			Player p = (Player) sender;
			if(p.hasPermission(Data.basicPermission) || p.hasPermission(Data.allPerms)) {
				
				// Any other argument count gets the syntax message, and AuthHandler is not
				// created.
				if(args.length == 2) {
					
					AuthHandler auth = new AuthHandler(p);
					auth.changePassword(p, args[0], args[1]);
					
				} else {
					p.sendMessage(Data.changePasswordSyntax);
				}
			} else {
				p.sendMessage(Data.perms);
			}
		} else {
			sender.sendMessage(Data.console);
		}
		return false;
	}
}
