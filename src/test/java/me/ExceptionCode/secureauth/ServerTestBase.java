/*
 * Gives the test classes one static server per class and the helpers to drive it: start() resets
 * the plugins folder and loads the plugin, run() and idle() advance it one tick per line, and the
 * rest read back players' messages, account files and database rows. A test class calls start()
 * once in its @BeforeAll; the tick and player helpers all use the static server field, so start()
 * must run before them.
 */
package me.ExceptionCode.secureauth;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Stream;

import me.ExceptionCode.data.Data;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

// Runs the plugin on the stand-in server, one console line a tick, as Main does
abstract class ServerTestBase {

    /**
     * Set by start() and shared by every test of the class; the next class to start replaces it.
     */
    static CraftServer server;

    // Starts from an empty plugins folder; with replacements ("old", "new", ...) the default config.yml is written with them first
    static void start(String... replacements) throws Exception {
        Path plugins = Paths.get("plugins");
        // Deletes the folder left by an earlier class; reverse order visits each file before its
        // folder, since File.delete fails on a folder that is not empty.
        if (Files.exists(plugins)) {
            try (Stream<Path> paths = Files.walk(plugins)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Without replacements no config.yml is written, and the plugin creates its own default.
        if (replacements.length > 0) {
            String config = defaultConfig();
            // Pairs are applied in order with String.replace, which changes every match; for
            // example ("port: 3306", "port: 1") changes the port. An odd count throws
            // ArrayIndexOutOfBoundsException on the last, unpaired entry.
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            // The folder must exist before the file is written, so the plugin starts with this
            // config.
            Files.createDirectories(Paths.get("plugins/SecureAuth"));
            Files.write(Paths.get("plugins/SecureAuth/config.yml"), config.getBytes(UTF_8));
        }
        server = new CraftServer();
        server.loadPlugin();
    }

    static String defaultConfig() throws IOException {
        try (InputStream in = ServerTestBase.class.getResourceAsStream("/config.yml"); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    static void run(String... lines) {
        for (String line : lines) {
            // Each line is one server tick; an empty string still spends a tick.
            server.tick(line);
        }
    }

    static void idle(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // A null line is a tick with nothing typed.
            server.tick(null);
        }
    }

    // Joins, then waits a tick: a player's first command reaches the server on a later tick
    static CraftPlayer join(String name) {
        run("join " + name, "");
        return server.getPlayer(name);
    }

    static CraftPlayer register(String name, String password) {
        CraftPlayer player = join(name);
        // Both password arguments are the same, so the match check passes.
        run("chat " + name + " /register " + password + " " + password);
        return player;
    }

    static String last(CraftPlayer player) {
        List<String> messages = player.getMessages();
        // Throws IndexOutOfBoundsException if the player has no message yet.
        return messages.get(messages.size() - 1);
    }

    static String lastOnConsole() {
        List<String> messages = server.getConsoleSender().getMessages();
        return messages.get(messages.size() - 1);
    }

    static YamlConfiguration account(Player player) {
        // The account file is named by the player's UUID and read from disk on each call, so it
        // shows what the plugin last saved.
        return YamlConfiguration.loadConfiguration(new File("plugins/SecureAuth/auths", player.getUniqueId() + ".yml"));
    }

    static String today() {
        // Same day pattern as the stored registration-day.
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    static String info(String date, String key) {
        // The info reply: its lines are separated by a line holding one space.
        return Data.weirdLine + "\n \n" + Data.registrationDate.replace("%date%", date) + "\n \n"
                + Data.backupKey.replace("%key%", key) + "\n \n" + Data.weirdLine;
    }

    static String notSaved() {
        return Data.prefix + "§cYour account couldn't be saved!";
    }

    static String kick(String message) {
        // The frame of a kick message, with a blank line on each side of the text.
        return "§8§m-------------§8| §6SecureAuth §8§m|-------------\n\n" + message + "\n\n§8§m-------------§8| §6SecureAuth §8§m|-------------";
    }

    // The database and user that the default config.yml names
    static Connection database() throws SQLException {
        // A new connection on each call; callers close it with try-with-resources.
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/secureauth", "secureauth", "secureauth");
    }

    static void dropTables() throws SQLException {
        try (Connection con = database()) {
            // IF EXISTS lets this run on an empty database.
            con.createStatement().execute("DROP TABLE IF EXISTS Accounts, no_key_Accounts");
        }
    }

    // Ends the plugin's database connections, as the database does with one left idle too long
    static void dropConnections() throws SQLException {
        // Every connection on the database server other than this one is killed, the plugin's
        // among them.
        try (Connection con = database(); ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID()")) {
            while (rs.next()) {
                con.createStatement().execute("KILL " + rs.getLong(1));
            }
        }
    }

    // The account row's column, or null without a row
    static String column(String table, String column, Player player) throws SQLException {
        // The UUID is bound as a parameter; the table and column names come from the caller.
        try (Connection con = database(); PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table + " WHERE Player_UUID=?")) {
            ps.setString(1, player.getUniqueId().toString());
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(column) : null;
        }
    }
}
