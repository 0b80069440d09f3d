/*
 * Points the plugin at a port with no database behind it and checks that it falls back to file
 * storage and writes that choice back to config.yml.
 */
package me.ExceptionCode.secureauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import me.ExceptionCode.data.Data;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// MySQL storage with no database behind the port: the plugin goes on with files
class MySQLUnreachableTest extends ServerTestBase {

    @BeforeAll
    static void startServer() throws Exception {
        // Port 1 replaces 3306, so the connection fails at start.
        start("mysql-storage: false", "mysql-storage: true", "port: 3306", "port: 1");
    }

    @Test
    void storageSwitchesToFiles() {
        // The config on disk now has mysql-storage off.
        assertFalse(YamlConfiguration.loadConfiguration(new File("plugins/SecureAuth/config.yml")).getBoolean("Settings.mysql-storage"));
        CraftPlayer pat = register("Pat", "secret");
        // The account lands in a YAML file, with its key.
        assertEquals(Data.successfullyRegistered.replace("%key%", account(pat).getString("Registered.backup-key")), last(pat));
    }
}
