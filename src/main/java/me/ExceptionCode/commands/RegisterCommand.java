/*
 * Handles registration. A permitted player whose AuthState is NOT_REGISTERED gives a password and
 * its repetition, and AuthHandler.register is called only when the two match exactly.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegisterCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		
		if(sender instanceof Player) {
			Player p = (Player) sender;
			
			if(p.hasPermission(Data.basicPermission) || p.hasPermission(Data.allPerms)) {
				
				if(args.length == 2) {
					// The player must already have an entry in playerStates, because equals is
					// called on the value the lookup returns.
					if(Data.playerStates.get(p).equals(AuthState.NOT_REGISTERED)) {
						
						// The comparison is case-sensitive, so "Pass" and "pass" get the mismatch
						// message.
						if(args[1].equals(args[0])) {
							
							AuthHandler register = new AuthHandler(p);
							register.register(p, args[0], args[1]);
							
						} else {
							p.sendMessage(Data.passwordDoesntMatch);
						}
						
					} else {
						p.sendMessage(Data.alreadyRegistered);
					}
				} else {
					p.sendMessage(Data.registerSyntax);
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
