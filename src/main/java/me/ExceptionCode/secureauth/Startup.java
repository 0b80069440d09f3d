/*
 * Runs the second half of plugin startup once SecureAuth.onEnable has loaded the config. It
 * registers the two event listeners and the five command executors with Bukkit, then prints a
 * status banner to the console. Every call goes through SecureAuth.getInstance(), so the plugin
 * instance must already be set. The static instance field is filled by setInstance before start is
 * called.
 */
package me.ExceptionCode.secureauth;

import me.ExceptionCode.commands.ChangePasswordCommand;
import me.ExceptionCode.commands.LoginCommand;
import me.ExceptionCode.commands.LogoutCommand;
import me.ExceptionCode.commands.RegisterCommand;
import me.ExceptionCode.commands.SecureAuthCommand;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.listeners.All_Listeners;
import me.ExceptionCode.listeners.CommandListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

public class Startup {

	public static Startup instance;

	public void start() {

		// Registration runs before the banner, so the banner appears only after every executor has
		// been bound without error.
		registers();
		Bukkit.getConsoleSender().sendMessage(
				Data.prefix + "§eMySQL-Storage: §e" + SecureAuth.getInstance().config.getString("Settings.mysql-storage"));
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender()
				.sendMessage(Data.prefix + "§7-------------------------------------------");
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender()
				.sendMessage("§cServer Version: " + Bukkit.getServer().getClass().getPackage().getName());
		Bukkit.getConsoleSender().sendMessage(Data.prefix + "§7Plugin has been §esuccessfully §7loaded!");
		Bukkit.getConsoleSender()
				.sendMessage(Data.prefix + "§7Plugin Version: §e" + SecureAuth.getInstance().getDescription().getVersion());
		Bukkit.getConsoleSender().sendMessage(
				Data.prefix + "§7Plugin has been made by: §5" + SecureAuth.getInstance().getDescription().getAuthors());
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender()
				.sendMessage(Data.prefix + "§7-------------------------------------------");
		Bukkit.getConsoleSender().sendMessage(" ");
	}

	public void registers() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new All_Listeners(), SecureAuth.getInstance());
		pm.registerEvents(new CommandListener(), SecureAuth.getInstance());
		// Bukkit's getCommand returns null for a command not declared in plugin.yml, so each of
		// these names must be declared there.
		SecureAuth.getInstance().getCommand("register").setExecutor(new RegisterCommand());
		SecureAuth.getInstance().getCommand("login").setExecutor(new LoginCommand());
		SecureAuth.getInstance().getCommand("logout").setExecutor(new LogoutCommand());
		SecureAuth.getInstance().getCommand("changepassword").setExecutor(new ChangePasswordCommand());
		SecureAuth.getInstance().getCommand("secureauth").setExecutor(new SecureAuthCommand());
	}

	public void setInstance() {
		// This overwrites the static field, so the most recent Startup to call this wins.
		instance = this;
	}

}
