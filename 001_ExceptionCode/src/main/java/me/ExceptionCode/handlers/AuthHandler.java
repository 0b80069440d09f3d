/*
 * Keeps one player's account in a YAML file named after his UUID and moves him between the
 * in-memory states held in Data. register, login and loginWithKey check that file and the password
 * through Encryption. On success they set LOGGED_IN, cancel the reminder task whose id
 * Data.playerTimer holds, drop the player from Data.waiting and remove the blindness the listeners
 * apply. logOut reverses this and schedules a new login reminder, and every method answers through
 * a Data message and returns this.
 */
package me.ExceptionCode.handlers;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import me.ExceptionCode.api.Titles;
import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.listeners.All_Listeners;
import me.ExceptionCode.secureauth.Encryption;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AuthHandler {
	private FileHandler file;
	private String name;
	/*
	 * Constructor
	 */
	public AuthHandler(Player player) {
		// Keying the file by UUID keeps the account when the player changes name; registered()
		// only asks whether this file exists.
		this.file = new FileHandler("plugins/SecureAuth/auths", player.getUniqueId() + ".yml");
	}
	/*
	 * Check if the player is registered
	 */
	public boolean registered(){
		return this.file.exists();
	}
	/*
	 * Get the players name
	 */
	private String getName(){
		return this.name;
	}
	/*
	 * Change the players auth state
	 */
	public void changeAuthState(boolean state){
		this.file.set("Registered.logged-in", state);
	}
	/*
	 * Get the amount of failed logins
	 */
	public Integer getFailedLogIns(){
		return this.file.getInt("Registered.login-fails");
	}
	/*
	 * Get the registration day
	 */
	public String getRegistrationDate(){
		return this.file.getString("Registered.registration-day");
	}
	/*
	 * Get the backup Key
	 */
	public String getBackupKey(){
		return this.file.getString("Registered.backup-key");
	}
	
	/*
	 * Register
	 */
	public AuthHandler register(final Player player, String password, String rPassword) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		final String date = dateFormat.format(new Date());
		if (!this.registered()) {
			// A password of exactly Data.minLength characters is rejected and one of minLength + 1
			// passes, while Data.maxLength itself is still allowed.
			if (password.length() > Data.minLength) {
				if (password.length() <= Data.maxLength) {
					// The key is always generated but only stored and shown when Data.keyEnabled
					// is set.
					String backup = this.generateBackupKey(8);
					this.file.set("Registered.registration-day", date);
					this.file.set("Registered.password", Encryption.encode(password));
					if (Data.keyEnabled) {
						this.file.set("Registered.backup-key", backup);
					}
					this.file.set("Registered.login-fails", 0);
					// Saving comes before any state change, so a failed write leaves the player
					// waiting and blinded, free to run /register again.
					if (!this.file.save()) {
						player.sendMessage(Data.prefix + "\u00a7cYour account couldn't be saved!");
						return this;
					}
					Data.playerStates.remove(player, AuthState.values());
					Data.playerStates.put(player, AuthState.LOGGED_IN);
					// Stops the register reminder whose id All_Listeners.onJoin stored in
					// Data.playerTimer.
					Bukkit.getScheduler().cancelTask(Data.playerTimer.get(player));
					Data.waiting.remove(player);
					Data.dontStartAgain.remove(player);
					player.removePotionEffect(PotionEffectType.BLINDNESS);
					Titles.sendTitle(player, 0, 5, 0, " ", " ");
					if (Data.keyEnabled) {
						player.sendMessage(Data.successfullyRegistered.replace("%key%", backup));
					} else {
						player.sendMessage(Data.successfullyRegisteredWithoutKey);
					}
				} else {
					player.sendMessage(Data.passwordTooLong);
				}
			} else {
				player.sendMessage(Data.passwordTooShort);
			}
		} else {
			player.sendMessage(Data.prefix);
			return this;
		}
		return this;
	}
	/*
	 * Login
	 */
	public AuthHandler login(Player player, String password) {
		if (this.registered()) {
			// Only a NOT_LOGGED_IN player gets past here; one who is already LOGGED_IN or
			// KEY_NEEDED gets no reply at all.
			if (Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
				if (!Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
					if (Encryption.matches(password, this.file.getString("Registered.password"))) {
						Data.waiting.remove(player);
						Data.playerStates.remove(player);
						Data.playerStates.put(player, AuthState.LOGGED_IN);
						Data.dontStartAgain.remove(player);
						Bukkit.getScheduler().cancelTask(Data.playerTimer.get(player));
						player.sendMessage(Data.successfullyLoggedIn);
						this.file.set("Registered.login-fails", 0);
						this.file.save();
						player.removePotionEffect(PotionEffectType.BLINDNESS);
						Titles.sendTitle(player, 0, 5, 0, " ", " ");
					} else {
						if (Data.keyEnabled) {
							// Failures are counted only with backup keys enabled, and once
							// login-fails equals Settings.max-tries-till-key a wrong password is
							// neither counted nor answered.
							if (!(this.getFailedLogIns() == SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key"))) {
								this.file.set("Registered.login-fails", this.getFailedLogIns()+1);
								this.file.save();
								String tries = Integer.toString(this.getFailedLogIns());
								player.sendMessage(Data.wrongPassword.replace("%tries%", tries + "/" + SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")));
								// This kick uses the fixed 3 that All_Listeners.onJoin also
								// checks: with 2 earlier failures a wrong password raises the
								// count to 3 and kicks the player, and his next join asks for the
								// backup key.
								if (this.getFailedLogIns() == 3) {
									player.kickPlayer("\u00a78\u00a7m-------------\u00a78| \u00a76SecureAuth \u00a78\u00a7m|-------------\n\n" + Data.triesUsedTitle + "\n" + Data.triesUsedSubtitle + "\n\n\u00a78\u00a7m-------------\u00a78| \u00a76SecureAuth \u00a78\u00a7m|-------------");
								}
							}
						} else {
							player.sendMessage(Data.wrongPasswordWithoutKey);
						}
					}
				} else {
					player.sendMessage(Data.keyNeeded);
				}
			}
		} else {
			player.sendMessage(Data.notRegistered);
		}
		return this;
	}
	/*
	 * Login with backup key
	 */
	public AuthHandler loginWithKey(Player player, String backUpKey) {
		// The player's state is not checked here; a wrong key kicks at once, while a match resets
		// login-fails to 0 so the next join asks for a password again.
		String key = this.file.getString("Registered.backup-key");
		if (key.equals(backUpKey)) {
			Data.waiting.remove(player);
			Data.playerStates.remove(player);
			Data.playerStates.put(player, AuthState.LOGGED_IN);
			Data.dontStartAgain.remove(player);
			Bukkit.getScheduler().cancelTask(Data.playerTimer.get(player));
			this.file.set("Registered.login-fails", 0);
			this.file.save();
			player.removePotionEffect(PotionEffectType.BLINDNESS);
			player.sendMessage(Data.successfullyLoggedIn);
			Titles.sendTitle(player, 0, 5, 0, " ", " ");
		} else {
			player.kickPlayer(Data.weirdLine + "\n" + Data.wrongKey + "\n" + Data.weirdLine);
		}
		return this;
	}
	/*
	 *  Logout
	 */
	public AuthHandler logOut(final Player player){
		if (Data.playerStates.get(player).equals(AuthState.LOGGED_IN)) {
			// Entering Data.waiting freezes the player here, because All_Listeners.onMove
			// teleports waiting players back.
			Data.waiting.put(player, player.getLocation());
			Data.playerStates.remove(player);
			Data.playerStates.put(player, AuthState.NOT_LOGGED_IN);
			this.file.set("Registered.logged-in", false);
			this.file.save();
			// Data.dontStartAgain allows only one reminder task per player; login and registration
			// clear it.
			if (!Data.dontStartAgain.contains(player)) {
				Data.dontStartAgain.add(player);
				if (Data.waiting.containsKey(player)) {
					player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));
					// All_Listeners.loginTask is a single static id that each join overwrites, so
					// this checks the task scheduled last, which is not necessarily this player's.
					if (!Bukkit.getScheduler().isCurrentlyRunning(All_Listeners.loginTask)) {
						// Runs at once and then every 60 ticks, and shows the login title while
						// the player waits as NOT_LOGGED_IN; the next login cancels it through
						// Data.playerTimer.
						All_Listeners.loginTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
							@Override
							public void run() {
								if (Data.waiting.containsKey(player) && Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
									Titles.sendTitle(player, 0, 65, 0, Data.loginTitle, Data.loginSubTitle);
								}
							}
						}, 0L, 60L);
						Data.playerTimer.put(player, All_Listeners.loginTask);
					}
				}
			}
			player.sendMessage(Data.logoutSuccessfull);
		} else {
			player.sendMessage(Data.alreadyLoggedOut);
		}
		return this;
	}
	/*
	 * Change Password
	 */
	public AuthHandler changePassword(Player player, String oldPassword, String newPassword) {
		if (this.registered()) {
			if (Data.playerStates.get(player).equals(AuthState.LOGGED_IN)) {
				// The new password must meet the same length rule as register, and it is written
				// only if the old one matches the stored hash.
				if (newPassword.length() > Data.minLength) {
					if (newPassword.length() <= Data.maxLength) {
						String newPW = Encryption.encode(newPassword);
						if (Encryption.matches(oldPassword, this.file.getString("Registered.password"))) {
							this.file.set("Registered.password", newPW);
							if (!this.file.save()) {
								player.sendMessage(Data.prefix + "\u00a7cYour account couldn't be saved!");
								return this;
							}
							player.sendMessage(Data.passwordChanged);
							// After a successful save the player is kicked, so his next join asks
							// for the new password.
							player.kickPlayer("\u00a78\u00a7m-------------\u00a78| \u00a76SecureAuth \u00a78\u00a7m|-------------\n\n" + Data.passwordChanged + "\n\n\u00a78\u00a7m-------------\u00a78| \u00a76SecureAuth \u00a78\u00a7m|-------------");
						} else {
							player.sendMessage(Data.wrongPasswordWithoutKey);
						}
					} else {
						player.sendMessage(Data.passwordTooLong);
					}
				} else {
					player.sendMessage(Data.passwordTooShort);
				}
			} else {
				player.sendMessage(Data.notLoggedIn);
			}
		} else {
			player.sendMessage(Data.notRegistered);
		}
		return this;
	}
	/*
	 *  Generate backup login key
	 */
	public String generateBackupKey(int length) {
		Random random = new SecureRandom();
		String CHARS = "ABCDEFGHJKLMNOPQRSTUVWXYZ1234567890";
		String lastID = "";
		StringBuilder token = new StringBuilder(length);	
		for ( int i = 0; i < length; i++ ) {
			token.append( CHARS.charAt( random.nextInt(CHARS.length()) ) );
		}
		if (!(token.toString() == lastID)) {
			lastID = token.toString();
			return token.toString();
		} else {
			for ( int i = 0; i < length; i++ ) {
				token.append( CHARS.charAt( random.nextInt(CHARS.length()) ) );
			}
			lastID = token.toString();
			return token.toString();
		}
	}
}
