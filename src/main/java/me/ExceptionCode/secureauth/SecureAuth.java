/*
 * Starts and stops the plugin. On enable it stores a static reference to itself, then loads
 * config.yml, and it stops early if loading disabled the plugin. It opens MySQL when
 * Settings.mysql-storage is true, then hands off to Startup, which registers listeners and
 * commands. On disable it cancels pending save tasks, kicks every online player and closes any
 * open MySQL connection.
 */
package me.ExceptionCode.secureauth;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import me.ExceptionCode.data.Data;
import me.ExceptionCode.listeners.All_Listeners;
import me.ExceptionCode.mysql.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SecureAuth extends JavaPlugin {

	private static SecureAuth instance;
	public File file;
	public YamlConfiguration config;

	public static SecureAuth getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		// Must be set first, because loadConfig, Startup and the listeners all reach the plugin
		// through getInstance().
		instance = this;
		loadConfig();
		// loadConfig disables the plugin when the file cannot be read or parsed, and this check
		// stops startup in that case.
		if (!Bukkit.getPluginManager().isPluginEnabled(this))
			return;
		if (config.getBoolean("Settings.mysql-storage"))
			MySQL.connect();
		// Publishes this Startup into the static Startup.instance so the next line can use it.
		new Startup().setInstance();
		Startup.instance.start();
	}

	@Override
	public void onDisable() {

		// The map's values are scheduler task ids; they are cancelled before players are kicked.
		for (int id : All_Listeners.schedulerSaves.values())
			Bukkit.getScheduler().cancelTask(id);

		for (Player all : Bukkit.getOnlinePlayers())
			all.kickPlayer(Data.reloadKick);

		// The null check skips closing when no connection object was ever stored.
		if (MySQL.con != null) {
			try {
				MySQL.con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void loadConfig() {
		// The path is relative to the server's working directory.
		file = new File("plugins/SecureAuth", "config.yml");
		config = YamlConfiguration.loadConfiguration(file);
		if (!file.exists()) {
			Bukkit.getConsoleSender().sendMessage("§eConfig not found! Creating..");
			// The file was missing, so config is still empty; the bundled default is written out
			// and then loaded below.
			saveDefaultConfig();

			try {
				Bukkit.getConsoleSender().sendMessage("§aConfig created! Loading..");
				// On an I/O or parse failure the plugin is disabled and the method returns, so
				// onEnable's enabled check halts startup.
				config.load(file);
			} catch (IOException e) {
				e.printStackTrace();
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			}

			Bukkit.getConsoleSender().sendMessage(Data.prefix + "§aConfig successfully loaded!");
		} else {
			Bukkit.getConsoleSender().sendMessage("§eConfig found! Loading..");
			try {
				config.load(file);
			} catch (IOException e) {
				e.printStackTrace();
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			}
			Bukkit.getConsoleSender().sendMessage(Data.prefix + "§eConfig successfully loaded!");
		}
	}

	// Checks whether TitleAPI is available on the server
	public boolean isOnServer() {
		// Any exception, such as the class not being loadable, counts as the API being absent.
		try {
			Class.forName("com.connorlinfoot.titleapi.TitleAPI");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
