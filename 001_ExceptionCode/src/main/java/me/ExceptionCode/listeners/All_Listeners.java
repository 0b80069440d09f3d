/*
 * Puts each joining player into one of three waiting states according to his account file, freezes
 * him at his join location and starts a repeating task that blinds him and shows a register, login
 * or backup-key title. Task ids go into Data.playerTimer so AuthHandler can cancel them after
 * authentication. Data.dontStartAgain keeps one task per player, and while a player is in
 * Data.waiting his moves are undone and his inventories closed.
 */
package me.ExceptionCode.listeners;

import me.ExceptionCode.api.Titles;
import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class All_Listeners implements Listener {
	/**
	 * The register task runs every 60 ticks starting at tick 0, so its fifth run at tick 240,
	 * about 12 seconds at 20 ticks per second, ends the wait.
	 */
	public static final int reminder = 5;
	/**
	 * These ids are shared by all players and overwritten on each schedule, so only
	 * Data.playerTimer keeps the id for each player.
	 */
	public static int loginTask = 0;
	public static int registerTask = 0;

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		AuthHandler handler = new AuthHandler(player);
		
		/*
		 * This player has no auth file, so the plugin will remind them to register.
		 */
		if (!handler.registered()) {
			Data.playerStates.put(player, AuthState.NOT_REGISTERED);
			Data.waiting.put(player, player.getLocation());
			if (!Data.dontStartAgain.contains(player)){
				Data.dontStartAgain.add(player);
				if (Data.waiting.containsKey(player)) {
					registerTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
						// Each player's countdown starts from reminder
						int remindersLeft = reminder;
						@Override
						public void run() {
							player.removePotionEffect(PotionEffectType.BLINDNESS);
							// Blindness lasts 270 ticks and is renewed every 60, so it never wears
							// off while the task runs.
							player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));
							if (Data.waiting.containsKey(player)) {
								remindersLeft--;
								if (Data.playerStates.get(player).equals(AuthState.NOT_REGISTERED)) {
									Titles.sendTitle(player, 0, 65, 0, Data.registerTitle, Data.registerSubTitle);
								}
								// At zero the task ends whether or not the player registered: it
								// frees him, clears the guard and cancels its own id, which it
								// removes from Data.playerTimer.
								if (remindersLeft == 0) {
									if (Data.playerStates.get(player).equals(AuthState.NOT_REGISTERED)) {
										player.kickPlayer(Data.weirdLine + "\n" + "\n" + Data.registerTimeout + "\n" + "\n" + Data.weirdLine);
									}
									Data.waiting.remove(player);
									Data.dontStartAgain.remove(player);
									Bukkit.getScheduler().cancelTask(Data.playerTimer.remove(player));
								}
							}
						}
					}, 0, 60);
					// The id has to be stored here, because the countdown above finds its own task
					// only through Data.playerTimer.
					Data.playerTimer.put(player, registerTask);
				}
			}
		/*
		 * This player has not used all of his login attempts. So the plugin will remind them.
		 */
		} else if (handler.getFailedLogIns() < 3) {
			Data.playerStates.put(player, AuthState.NOT_LOGGED_IN);
			if (Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
				Data.waiting.put(player, player.getLocation());
				if (!Data.dontStartAgain.contains(player)){
					Data.dontStartAgain.add(player);
					if (Data.waiting.containsKey(player)) {
						loginTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
							@Override
							public void run() {
								player.removePotionEffect(PotionEffectType.BLINDNESS);
								player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));
								if (Data.waiting.containsKey(player) && Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
									Titles.sendTitle(player, 0, 65, 0, Data.loginTitle, Data.loginSubTitle);
								}
							}
						}, 0, 60);
						Data.playerTimer.put(player, loginTask);
					}
				}
			}
		/*
		 * Player used all his login attempts. So the plugin will remind him to use the backup key.
		 */
		} else if (handler.getFailedLogIns() == 3) {
			Data.playerStates.put(player, AuthState.KEY_NEEDED);
			if (Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
				Data.waiting.put(player, player.getLocation());
				if (!Data.dontStartAgain.contains(player)){
					Data.dontStartAgain.add(player);
					if (Data.waiting.containsKey(player)) {
						loginTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
							@Override
							public void run() {
								// Here, unlike the login task, blindness is renewed only while the
								// player is still in Data.waiting.
								if (Data.waiting.containsKey(player)) {
									player.removePotionEffect(PotionEffectType.BLINDNESS);
									player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));
									if (Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
										Titles.sendTitle(player, 0, 65, 0, Data.keyLoginTitle, Data.keyLoginSubTitle);
									}									
								}
							}
						}, 0, 60);
						Data.playerTimer.put(player, loginTask);
					}
				}
			}
		}
	}
	/*
	 * Keeps a waiting player at his stored location when he tries to move
	 */
	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (Data.waiting.containsKey(player)) {
			// Teleporting to the stored location undoes each move as it happens, until login,
			// registration or the timeout removes the entry.
			player.teleport(Data.waiting.get(player));
		} else {
			return;
		}
	}
	@EventHandler
	public void onInventoryOpen(InventoryOpenEvent event) {
		Player player = (Player) event.getPlayer();
		if (Data.waiting.containsKey(player)) {
			// The inventory is closed as soon as it opens, so a waiting player cannot use it.
			player.closeInventory();
		}
	}
}
