/*
 * Stores SecureAuth accounts in a MySQL database through one static JDBC connection that every
 * method shares. connect opens the connection from config values and creates the account table. If
 * it fails, connect switches the config to file storage and restarts the plugin. Most queries
 * first call isConnected, which replaces a stale connection with a new one. The
 * Settings.generate-backup-key flag chooses between the Accounts table, which has a Backup_Key
 * column, and no_key_Accounts. createAccount and login also update the player's auth state in Data
 * and lift the blindness, title and scheduled task tied to that player.
 */
package me.ExceptionCode.mysql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import me.ExceptionCode.api.Titles;
import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;
import me.ExceptionCode.listeners.All_Listeners;
import me.ExceptionCode.secureauth.Encryption;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class MySQL {
	
	/**
	 * Every method reads this shared connection and only connect replaces it, so connect must have
	 * run before any other method is called.
	 */
	public static Connection con;
	/**
	 * These values are read once, when the class is first loaded, so SecureAuth's config must be
	 * loaded by then, and later edits to these keys never reach connect.
	 */
	private static String host = SecureAuth.getInstance().config.getString("MySQL.host");
	private static int port = SecureAuth.getInstance().config.getInt("MySQL.port");
	private static String database = SecureAuth.getInstance().config.getString("MySQL.database");
	private static String user = SecureAuth.getInstance().config.getString("MySQL.username");
	private static String password = SecureAuth.getInstance().config.getString("MySQL.password");
	
	/**
	 * Connects to the database
	 */
	public static void connect() {
		try {
			con = DriverManager.getConnection("jdbc:mysql://" + host +":" + port + "/" + database, user, password);
			Bukkit.getConsoleSender().sendMessage("§eDatabase connection successfully established!");
			// The table is created right after a successful connect, so the table for the current
			// key setting exists before any query runs.
			createTable();
		} catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage("§cError! Couldn't connect to the database!");
			Bukkit.getConsoleSender().sendMessage("§eStorage-type has been set to file!");
			// MySQL storage is turned off and the change is saved, so the restarted plugin reads
			// file storage. If saving fails, the error is only printed and the restart still goes
			// ahead.
			SecureAuth.getInstance().config.set("Settings.mysql-storage", false);
			try {
				SecureAuth.getInstance().config.save(SecureAuth.getInstance().file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Disabling and then enabling the plugin restarts it, so the changed storage setting
			// takes effect.
			Bukkit.getPluginManager().disablePlugin(SecureAuth.getInstance());
			Bukkit.getPluginManager().enablePlugin(SecureAuth.getInstance());
		}
	}

	public static boolean isConnected() {
		try {
			// The isValid timeout is given in seconds. If the connection is invalid, it is closed
			// and reopened, and the result reflects the new connection. False is returned only
			// when an SQLException is thrown.
			if (con.isValid(200)) {
				return true;
			} else {
				con.close();
				connect();
				return con.isValid(200);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void createTable() {
		if (isConnected()) {
			try {
				// The two column sets differ only by Backup_Key. Every read and update picks its
				// table with the same flag, so toggling the flag switches to the other table and
				// leaves existing rows where they are.
				if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
					con.createStatement().execute("CREATE TABLE IF NOT EXISTS Accounts(Player_Name VARCHAR (100), Player_UUID VARCHAR (100), "
							+ "Hashed_Data VARCHAR (100), Backup_Key VARCHAR (100), Login_Fails INT (64), Registration_Date VARCHAR (100));");
				} else {
					con.createStatement().execute("CREATE TABLE IF NOT EXISTS no_key_Accounts(Player_Name VARCHAR (100), Player_UUID VARCHAR (100), "
							+ "Hashed_Data VARCHAR (100), Login_Fails INT (64), Registration_Date VARCHAR (100));");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			connect();
		}
	}
	
	/**
	 * Runs a finished SQL string that has no placeholders, as setFailedLogins builds it. Errors
	 * are printed and nothing is returned.
	 */
	public static void update(String qry) {
		if (isConnected()) {
			Statement st = null;
			try {
				st = con.createStatement();
				st.executeUpdate(qry);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					if (st != null) {
						st.close();
					}
				} catch (SQLException ex) {
					SecureAuth.getInstance().getLogger().log(Level.SEVERE, "Couldn't close the statement!", ex);
				}
			}
		} else {
			// When the check fails, the method reconnects and runs the query once on the new
			// connection.
			connect();
			try (Statement st = con.createStatement()) {
				st.executeUpdate(qry);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Binds each param in order as a string to placeholders 1 to n; for example, (name, uuid,
	 * hash, date) fill the four ? marks left to right. Returns true when at least one row changed,
	 * and false when no row changed or an SQLException was thrown.
	 */
	private static boolean update(String qry, String... params) {
		if (!isConnected()) {
			connect();
		}
		try (PreparedStatement ps = con.prepareStatement(qry)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Checks if a player has an account registered in the database
	 * @param player Checks if the player has an account
	 * @return Whether player has an account
	 */
	public static boolean hasAccount(Player player) {
		// If the connection is down, a reconnect is tried and the query runs either way.
		if (!isConnected()) {
			connect();
		}
		try (Statement stmt  = con.createStatement()) {
			if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
				// True when at least one row holds this UUID. False when there is no row or a
				// query error occurs.
				ResultSet rs = stmt.executeQuery("SELECT * FROM Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
				return rs.next();
			} else {
				ResultSet rs = stmt.executeQuery("SELECT * FROM no_key_Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
				return rs.next();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Creates an account in the database
	 * @param player The account is containing this player
	 * @param password The players password
	 */
	public static void createAccount(Player player, String password) {
		// The registration date is stored as text in day.month.year form, separated by dots.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		String date = dateFormat.format(new Date());
		// The checks run in order: not yet registered, length at least Data.minLength, length at
		// most Data.maxLength. Each failure sends one message and stores nothing. For example,
		// with a minimum of 6, a five-character password gets passwordTooShort.
		if (!hasAccount(player)) {
			if (password.length() >= Data.minLength) {
				if (password.length() <= Data.maxLength) {
					// An 8-character key is generated every time, but it is only used in the
					// Accounts insert and in the success message.
					String backup = AuthHandler.generateBackupKey(8);
					// Only the encoded password is stored. login later compares against it with
					// Encryption.matches.
					String pw = Encryption.encode(password);
					boolean stored;
					// This insert chooses its table by Data.keyEnabled, while the read methods use
					// the config flag, so both must agree for the new row to be found.
					if (Data.keyEnabled) {
						// Login_Fails starts at the literal '0'.
						stored = update("INSERT INTO Accounts(Player_Name, Player_UUID, Hashed_Data, Backup_Key, Login_Fails, Registration_Date)" + 
								" VALUES (?, ?, ?, ?, '0', ?)", player.getName(), player.getUniqueId().toString(), pw, backup, date);
					} else {
						stored = update("INSERT INTO no_key_Accounts(Player_Name, Player_UUID, Hashed_Data, Login_Fails, Registration_Date)" + 
								" VALUES (?, ?, ?, '0', ?)", player.getName(), player.getUniqueId().toString(), pw, date);
					}
					// If the insert changed no rows or threw, the player keeps their current state
					// and only gets the error message.
					if (!stored) {
						player.sendMessage(Data.prefix + "§cYour account couldn't be saved!");
						return;
					}
					// The state changes only after storage has succeeded.
					Data.playerStates.remove(player, AuthState.values());
					Data.playerStates.put(player, AuthState.LOGGED_IN);
					// Cancels the task whose id is kept for this player in
					// All_Listeners.schedulerSaves.
					Bukkit.getScheduler().cancelTask(All_Listeners.schedulerSaves.get(player));
					Data.waiting.remove(player);
					Data.dontStartAgain.remove(player);
					player.removePotionEffect(PotionEffectType.BLINDNESS);
					Titles.sendTitle(player, 0, 5, 0, " ", " ");
					if (Data.keyEnabled) {
						// The %key% placeholder is replaced with the generated backup key so the
						// player sees it once.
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
			player.sendMessage(Data.alreadyRegistered);
		}
	}
	
	/**
	 * Logs a player into his account
	 * @param player The player to log in
	 * @param password The password of the player
	 */
	public static void login(Player player, String password) {
		// Nothing happens, and no message is sent, unless the player has an account and their
		// state is NOT_LOGGED_IN.
		if (hasAccount(player) && Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
			if (!Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
				// Checks the typed password against the stored hash that getPlayerPassword reads.
				if (Encryption.matches(password, getPlayerPassword(player))) {
					Data.waiting.remove(player);
					Data.playerStates.remove(player);
					Data.playerStates.put(player, AuthState.LOGGED_IN);
					Data.dontStartAgain.remove(player);
					Bukkit.getScheduler().cancelTask(All_Listeners.schedulerSaves.get(player));
					// A successful login resets the failure counter in the database.
					setFailedLogins(player, 0);
					player.sendMessage(Data.successfullyLoggedIn);
					player.removePotionEffect(PotionEffectType.BLINDNESS);
					Titles.sendTitle(player, 0, 5, 0, " ", " ");
				} else if (Data.keyEnabled) {
					// The counter only grows while it differs from the limit. For example, with a
					// limit of 3 and 2 stored failures, it becomes 3, the message shows 3/3 and
					// the player is kicked. Once the counter equals the limit, further wrong
					// passwords change nothing and send nothing.
					if (getFailedLogins(player) != SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")) {
						setFailedLogins(player, (getFailedLogins(player) + 1));
						// The counter is read again after the write, so the message shows the
						// stored value.
						String tries = Integer.toString(getFailedLogins(player));
						player.sendMessage(Data.wrongPassword.replace("%tries%", tries + "/" + SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")));
						if (getFailedLogins(player) == SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")) {
							player.kickPlayer("§8§m-------------§8| §6SecureAuth §8§m|-------------\n\n" + Data.triesUsedTitle + "\n" + Data.triesUsedSubtitle
									+ "\n\n§8§m-------------§8| §6SecureAuth §8§m|-------------");
						}
					}
				} else {
					// Without backup keys, failed attempts are not counted.
					player.sendMessage(Data.wrongPasswordWithoutKey);
				}
			} else {
				player.sendMessage(Data.keyNeeded);
			}
		}
	}
	
	/**
	 * Gets the current failed login attempts of a player
	 * @param player The player to get the failed attempts
	 * @return The failed attempts of the player
	 */
	public static int getFailedLogins(Player player) {
		// Returns 0 when there is no row, when the connection was down, or on a query error, the
		// same as a new account.
		if (isConnected()) {
			try (Statement st = con.createStatement()) {
				if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
					ResultSet rs = st.executeQuery("SELECT * FROM Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
					if (rs.next()) {
						return rs.getInt("Login_Fails");
					}	
				} else {
					ResultSet rs = st.executeQuery("SELECT * FROM no_key_Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
					if (rs.next()) {
						return rs.getInt("Login_Fails");
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			connect();
		}
		return 0;
	}
	
	/**
	 * Sets the failed logins of a player
	 * @param player The player to set the failed attempts
	 * @param failedLogins The failed logins to set
	 */
	public static void setFailedLogins(Player player, int failedLogins) {
		// Does nothing for unregistered players. The number is written into the query text and
		// sent through the parameterless update.
		if (hasAccount(player)) {
			if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
				update("UPDATE Accounts SET Login_Fails='" + failedLogins + "' WHERE Player_UUID='" + player.getUniqueId() + "'");
			} else {
				update("UPDATE no_key_Accounts SET Login_Fails='" + failedLogins + "' WHERE Player_UUID='" + player.getUniqueId() + "'");
			}
		}
	}
	
	/**
	 * Sets the password of a player
	 * @param player The player to set the password
	 * @param hashed The hashed password to set
	 * @return Whether the password was stored
	 */
	public static boolean setPlayerPassword(Player player, String hashed) {
		// The caller must pass an already encoded value. Returns false when there is no account or
		// no row changed.
		if (hasAccount(player)) {
			if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
				return update("UPDATE Accounts SET Hashed_Data=? WHERE Player_UUID=?", hashed, player.getUniqueId().toString());
			} else {
				return update("UPDATE no_key_Accounts SET Hashed_Data=? WHERE Player_UUID=?", hashed, player.getUniqueId().toString());
			}
		}
		return false;
	}
	
	/**
	 * @param player The player to get the register date
	 * @return The date at which the player registered. It returns "Not Registered!" if the player isn't registered.
	 */
	public static String getRegistrationDate(Player player) {
		// "Not Registered!" is also returned when the connection was down or the query failed.
		if (isConnected()) {
			try (Statement st = con.createStatement()) {
				if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
					ResultSet rs = st.executeQuery("SELECT * FROM Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
					if (rs.next()) {
						return rs.getString("Registration_Date");
					}
				} else {
					ResultSet rs = st.executeQuery("SELECT * FROM no_key_Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
					if (rs.next()) {
						return rs.getString("Registration_Date");
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			connect();
		}
		return "Not Registered!";
	}
	
	/**
	 * Gets the password of a player
	 * @param player The player to get the password
	 * @return The hashed password from the player
	 */
	public static String getPlayerPassword(Player player) {
		// Returns null when there is no row, when the connection was down, or on a query error.
		if (isConnected()) {
			try (Statement st = con.createStatement()) {
				if (SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key")) {
					ResultSet rs = st.executeQuery("SELECT * FROM Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
					if (rs.next()) {
						return rs.getString("Hashed_Data");
					}	
				} else {
					ResultSet rs = st.executeQuery("SELECT * FROM no_key_Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
					if (rs.next()) {
						return rs.getString("Hashed_Data");
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			connect();
		}
		return null;
	}
	
	/**
	 * Gets the key from a player
	 * @param player The player to get the key
	 * @return The backup key from the player. It returns "DISABLED" if no key could be read
	 */
	public static String getPlayerKey(Player player) {
		if (isConnected()) {
			try (Statement st = con.createStatement()) {
				// Always reads the Accounts table, whatever the key flag says, so a player stored
				// only in no_key_Accounts gets DISABLED.
				ResultSet rs = st.executeQuery("SELECT * FROM Accounts WHERE Player_UUID='" + player.getUniqueId() + "'");
				if (rs.next()) {
					return rs.getString("Backup_Key");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			connect();
		}
		return "DISABLED";
	}
}
