/*
 * Holds the plugin's shared state and every configured string as interface constants that any
 * class reads as Data.x. The first group is mutable collections keyed by player and shared by all
 * users of Data. The rest are read from SecureAuth's config once, when the interface is
 * initialized, and are fixed after that. Because every initializer runs at that moment, even a
 * first read of playerStates calls SecureAuth.getInstance().config, so that instance and its
 * config must exist before Data is touched. Message strings turn "&" into the "§" color marker and
 * replace "%prefix%" with the finished prefix.
 */
package me.ExceptionCode.data;

import java.util.ArrayList;
import java.util.HashMap;

import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Fields declared in an interface are implicitly public, static and final: the references cannot
 * be reassigned, but the collections they point to can still be changed.
 */
public interface Data {
	
	/*
	 * Auth data
	 */
	
	public HashMap<Player, AuthState> playerStates = new HashMap<>();
	/**
	 * These collections, like playerStates, start empty; nothing in this interface adds or removes
	 * entries.
	 */
	public HashMap<Player, Location> waiting = new HashMap<>();
	/**
	 * The values are boxed Integers, so get for a player with no entry returns null, not 0.
	 */
	public HashMap<Player, Integer> playerTimer = new HashMap<>();
	/**
	 * As an ArrayList, contains and remove scan it in order, and the same Player can be added more
	 * than once.
	 */
	public ArrayList<Player> dontStartAgain = new ArrayList<>();
	
	/*
	 * Configuration
	 */
	
	public boolean keyEnabled = SecureAuth.getInstance().config.getBoolean("Settings.generate-backup-key");
	/**
	 * The password length bounds are boxed Integers read through Bukkit's getInt, which returns 0
	 * for a missing path.
	 */
	public Integer minLength = SecureAuth.getInstance().config.getInt("Settings.min-password-length");
	public Integer maxLength = SecureAuth.getInstance().config.getInt("Settings.max-password-length");
	/*
	 * Messages
	 */
	public String prefix = SecureAuth.getInstance().config.getString("Prefix").replace("&", "§").replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	/**
	 * weirdLine gets the same symbol tokens as the prefix but no %prefix% step, so "&7<st><st> >>"
	 * becomes "§7×× »". Because ">>" is replaced before "<st>", text like "<st>>" becomes "<st»"
	 * and the token stays literal.
	 */
	public String weirdLine = SecureAuth.getInstance().config.getString("Messages.weird-line-iksdeh").replace("&", "§").replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	/**
	 * Messages from here on only convert "&" and then insert the already converted prefix. With
	 * prefix "§8┃ ", "%prefix% &cNo permission" becomes "§8┃ §cNo permission", while tokens such
	 * as "<s>" written in the message itself stay as literal text.
	 */
	public String perms = SecureAuth.getInstance().config.getString("Messages.no-permissions").replace("&", "§").replace("%prefix%", prefix);
	public String registerTimeout = SecureAuth.getInstance().config.getString("Messages.register-timeout").replace("&", "§").replace("%prefix%", prefix);
	public String logoutSuccessfull = SecureAuth.getInstance().config.getString("Messages.logout-message").replace("&", "§").replace("%prefix%", prefix);
	public String console = SecureAuth.getInstance().config.getString("Messages.console-sender").replace("&", "§").replace("%prefix%", prefix);
	public String pluginReloaded = SecureAuth.getInstance().config.getString("Messages.plugin-reloaded").replace("&", "§").replace("%prefix%", prefix);
	public String passwordTooLong = SecureAuth.getInstance().config.getString("Messages.password-too-long").replace("&", "§").replace("%prefix%", prefix);
	public String passwordTooShort = SecureAuth.getInstance().config.getString("Messages.password-too-short").replace("&", "§").replace("%prefix%", prefix);
	public String registerReminder = SecureAuth.getInstance().config.getString("Messages.register-reminder").replace("&", "§").replace("%prefix%", prefix);
	public String loginReminder = SecureAuth.getInstance().config.getString("Messages.login-reminder").replace("&", "§").replace("%prefix%", prefix);
	public String successfullyRegistered = SecureAuth.getInstance().config.getString("Messages.successfully-registered-with-key").replace("&", "§").replace("%prefix%", prefix);
	public String successfullyRegisteredWithoutKey = SecureAuth.getInstance().config.getString("Messages.successfully-registered-without-key").replace("&", "§").replace("%prefix%", prefix);
	public String successfullyLoggedIn = SecureAuth.getInstance().config.getString("Messages.successfully-logged-in").replace("&", "§").replace("%prefix%", prefix);
	public String passwordChanged = SecureAuth.getInstance().config.getString("Messages.password-changed").replace("&", "§").replace("%prefix%", prefix);
	public String commandCancelled = SecureAuth.getInstance().config.getString("Messages.command-usage-while-logged-out").replace("&", "§").replace("%prefix%", prefix);
	public String keyNeeded = SecureAuth.getInstance().config.getString("Messages.key-needed").replace("&", "§").replace("%prefix%", prefix);
	public String unknownArgument = SecureAuth.getInstance().config.getString("Messages.unknown-argument").replace("&", "§").replace("%prefix%", prefix);
	/*
	 * Errors
	 */
	public String notRegistered = SecureAuth.getInstance().config.getString("Errors.not-registered").replace("&", "§").replace("%prefix%", prefix);
	/**
	 * Errors get the same two substitutions as messages. SecureAuthCommand's info branch sends
	 * notLoggedIn to a registered player whose state is not LOGGED_IN.
	 */
	public String notLoggedIn = SecureAuth.getInstance().config.getString("Errors.not-logged-in").replace("&", "§").replace("%prefix%", prefix);
	public String alreadyRegistered = SecureAuth.getInstance().config.getString("Errors.already-registered").replace("&", "§").replace("%prefix%", prefix);
	public String alreadyLoggedIn = SecureAuth.getInstance().config.getString("Errors.already-logged-in").replace("&", "§").replace("%prefix%", prefix);
	public String alreadyLoggedOut = SecureAuth.getInstance().config.getString("Errors.already-logged-out").replace("&", "§").replace("%prefix%", prefix);
	public String passwordDoesntMatch = SecureAuth.getInstance().config.getString("Errors.passwords-do-not-match").replace("&", "§").replace("%prefix%", prefix);
	public String wrongPassword = SecureAuth.getInstance().config.getString("Errors.wrong-password").replace("&", "§").replace("%prefix%", prefix);
	public String wrongPasswordWithoutKey = SecureAuth.getInstance().config.getString("Errors.wrong-password-without-key").replace("&", "§").replace("%prefix%", prefix);
	public String wrongKey = SecureAuth.getInstance().config.getString("Errors.wrong-key").replace("&", "§").replace("%prefix%", prefix);
	/**
	 * Sent by SecureAuthCommand's info branch when AuthHandler reports that the caller is not
	 * registered.
	 */
	public String userNotFound = SecureAuth.getInstance().config.getString("Errors.user-not-found").replace("&", "§").replace("%prefix%", prefix);
	/*
	 * Titles
	 */
	public String registerTitle = SecureAuth.getInstance().config.getString("Titles.register-title").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	/**
	 * Titles run "&", then %prefix%, then the symbol tokens, so tokens in the title text itself
	 * are converted too. With prefix "§8┃ ", "%prefix%<p> Register" becomes "§8┃ ● Register".
	 */
	public String registerSubTitle = SecureAuth.getInstance().config.getString("Titles.register-subtitle").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	public String loginTitle = SecureAuth.getInstance().config.getString("Titles.login-title").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	public String loginSubTitle = SecureAuth.getInstance().config.getString("Titles.login-subtitle").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	public String keyLoginTitle = SecureAuth.getInstance().config.getString("Titles.key-login-title").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	public String keyLoginSubTitle = SecureAuth.getInstance().config.getString("Titles.key-login-subtitle").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	/*
	 * Syntax
	 */
	public String registerSyntax = SecureAuth.getInstance().config.getString("Syntax.register-syntax").replace("&", "§").replace("%prefix%", prefix);
	/**
	 * Syntax help is sent when a command gets the wrong number of arguments, for example
	 * loginSyntax for anything other than exactly one argument.
	 */
	public String loginSyntax = SecureAuth.getInstance().config.getString("Syntax.login-syntax").replace("&", "§").replace("%prefix%", prefix);
	public String logoutSyntax = SecureAuth.getInstance().config.getString("Syntax.logout-syntax").replace("&", "§").replace("%prefix%", prefix);
	public String changePasswordSyntax = SecureAuth.getInstance().config.getString("Syntax.change-password-syntax").replace("&", "§").replace("%prefix%", prefix);
	public String reloadSyntax = SecureAuth.getInstance().config.getString("Syntax.reload-syntax").replace("&", "§").replace("%prefix%", prefix);
	/*
	 * Permission
	 */
	public String basicPermission = SecureAuth.getInstance().config.getString("Permissions.user-permission");
	public String unregisterPermission = SecureAuth.getInstance().config.getString("Permissions.unregister-permission");
	/**
	 * Every command shown accepts allPerms in place of its specific node; permission strings are
	 * used as read, with no substitutions.
	 */
	public String allPerms = SecureAuth.getInstance().config.getString("Permissions.all-permissions");
	/**
	 * Checked by SecureAuthCommand's reload branch; getUserInfo below is checked by its info
	 * branch.
	 */
	public String reloadPlugin = SecureAuth.getInstance().config.getString("Permissions.reload-plugin");
	public String getUserInfo = SecureAuth.getInstance().config.getString("Permissions.user-information-permission");
	/*
	 * Kick Messages
	 */
	public String triesUsedTitle = SecureAuth.getInstance().config.getString("Kick-Messages.tries-used-title").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	/**
	 * Kick texts get the full title treatment, so symbol tokens are converted here as well.
	 */
	public String triesUsedSubtitle = SecureAuth.getInstance().config.getString("Kick-Messages.tries-used-subtitle").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	public String reloadKick = SecureAuth.getInstance().config.getString("Kick-Messages.server-reload").replace("&", "§").replace("%prefix%", prefix).replace("<s>", "┃").replace("<p>", "●").replace("<pk>", "•").replace(">>", "»").replace("<<", "«").replace("<st>", "×");
	/*
	 * User-Information-Tab
	 */
	public String registrationDate = SecureAuth.getInstance().config.getString("User-Information-Tab.registration-date").replace("&", "§").replace("%prefix%", prefix);
	/**
	 * registrationDate and backupKey keep their %date% and %key% placeholders, which
	 * SecureAuthCommand fills for each player when it builds the info output.
	 */
	public String backupKey = SecureAuth.getInstance().config.getString("User-Information-Tab.backup-key").replace("&", "§").replace("%prefix%", prefix);
}
