/*
 * Handles the logout command. A player with the basic or all-permissions node who gives no
 * arguments is passed to AuthHandler.logOut, and non-player senders get Data.console.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LogoutCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		
		if(sender instanceof Player) {
			Player p = (Player) sender;
			if(p.hasPermission(Data.basicPermission) || p.hasPermission(Data.allPerms)) {
				
				// Even a single extra argument is treated as wrong syntax.
				if(args.length == 0) {
					AuthHandler logout = new AuthHandler(p);
					logout.logOut(p);
				} else {
					p.sendMessage(Data.logoutSyntax);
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
