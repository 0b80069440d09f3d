/*
 * Handles the login command. After a permission check and a check for exactly one argument, it
 * reads the player's AuthState and passes that argument to AuthHandler: as a password when the
 * state is NOT_LOGGED_IN, or as a backup key when it is KEY_NEEDED. Any other state gets the
 * already-logged-in message.
 */
package me.ExceptionCode.commands;

import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		
		if(sender instanceof Player) {
			Player p = (Player) sender;
			if(p.hasPermission(Data.basicPermission) || p.hasPermission(Data.allPerms)) {
				
				if(args.length == 1) {
					// The player must already have an entry in playerStates, because equals is
					// called on the value the lookup returns.
					if(Data.playerStates.get(p).equals(AuthState.NOT_LOGGED_IN)) {
						
						AuthHandler login = new AuthHandler(p);
						login.login(p, args[0]);
						
					} else {
						if(Data.playerStates.get(p).equals(AuthState.KEY_NEEDED)) {
							
							AuthHandler login = new AuthHandler(p);
							login.loginWithKey(p, args[0]);
							
						} else {
							p.sendMessage(Data.alreadyLoggedIn);
						}
					}
				} else {
					p.sendMessage(Data.loginSyntax);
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
