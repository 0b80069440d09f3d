/*
 * Runs the account flow against MySQL with the backup key on, reading the plugin's rows straight
 * from the database through ServerTestBase.column. One test goes through register, info, login, a
 * failed-login streak, login by key, logout and reload in order, so each step starts from the
 * state the step before left.
 */
package me.ExceptionCode.secureauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import me.ExceptionCode.data.Data;
import me.ExceptionCode.mysql.MySQL;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// MySQL storage with the backup key on: the accounts are rows of Accounts
class MySQLTest extends ServerTestBase {

    @BeforeAll
    static void startServer() throws Exception {
        // Drops the tables left by any earlier run, so a registration finds no old row.
        dropTables();
        start("mysql-storage: false", "mysql-storage: true");
    }

    @Test
    void accountsLiveInTheAccountsTable() throws Exception {
        CraftPlayer ned = join("Ned");
        join("Ray");
        run("chat Ned /register secret secret");
        idle(60);
        // Registering stops Ned's own reminder, though Ray joined after him
        assertFalse(ned.hasPotionEffect(PotionEffectType.BLINDNESS));
        String key = column("Accounts", "Backup_Key", ned);
        assertTrue(Encryption.matches("secret", column("Accounts", "Hashed_Data", ned)));
        assertEquals(Data.successfullyRegistered.replace("%key%", key), last(ned));
        run("chat Ned /secureauth info");
        assertEquals(info(today(), key), last(ned));

        run("quit Ned");
        ned = join("Ned");
        assertEquals(Data.loginTitle, ned.getTitle());
        run("chat Ned /login wrong");
        assertEquals(Data.wrongPassword.replace("%tries%", "1/3"), last(ned));
        run("chat Ned /login secret");
        assertEquals(Data.successfullyLoggedIn, last(ned));
        // Login_Fails is read back as text, so the count is compared as "0".
        assertEquals("0", column("Accounts", "Login_Fails", ned));
        run("chat Ned /changepassword secret newsecret");
        assertEquals(kick(Data.passwordChanged), ned.getKickMessage());

        ned = join("Ned");
        // The old password three times: each try fails since the change was stored, and the third
        // kicks.
        run("chat Ned /login secret", "chat Ned /login secret", "chat Ned /login secret");
        assertEquals(kick(Data.triesUsedTitle + "\n" + Data.triesUsedSubtitle), ned.getKickMessage());
        ned = join("Ned");
        assertEquals(Data.keyLoginTitle, ned.getTitle());
        // Kills the plugin's open connection, so the key login below succeeds only if the plugin
        // gets past a connection the database has closed.
        dropConnections();
        run("chat Ned /login " + key);
        assertEquals(Data.successfullyLoggedIn, last(ned));
        assertEquals("0", column("Accounts", "Login_Fails", ned));

        run("chat Ned /logout", "");
        assertEquals(Data.loginTitle, ned.getTitle());
        run("chat Ned /login newsecret");
        assertEquals(Data.successfullyLoggedIn, last(ned));

        // A reload closes the plugin's connection before it opens another
        Connection con = MySQL.con;
        run("op Ned", "chat Ned /secureauth reload");
        // The connection held before the reload must be closed after it.
        assertTrue(con.isClosed());
    }
}
