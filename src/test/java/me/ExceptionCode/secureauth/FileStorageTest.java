/*
 * Checks the plugin end to end with file storage by feeding console lines to the server one tick
 * at a time through ServerTestBase, then reading each player's messages, title, potion effects,
 * location and kick message, and the YAML account each player gets under plugins/SecureAuth/auths.
 * One server is started for the whole class, so all tests share its plugins folder and accounts,
 * and each test uses player names of its own so their accounts stay apart. Tests that break a file
 * or the config restore it later in the same test, so the tests after them still find a working
 * setup.
 */
package me.ExceptionCode.secureauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import me.ExceptionCode.data.Data;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// File storage with the default config.yml: backup key on, three tries
class FileStorageTest extends ServerTestBase {

    /**
     * Where each joined player stands; a player who is not logged in must still be here after a
     * move line, which is how the tests see the freeze.
     */
    static final Location SPAWN = new Location(0, 64, 0);

    @BeforeAll
    static void startServer() throws Exception {
        // Runs once for the class with no replacements, so the plugins folder starts empty and the
        // config.yml the first test reads is the one the plugin wrote itself.
        start();
    }

    @Test
    void firstStartWritesTheDefaultConfigAndRegistersTheCommands() throws Exception {
        // The plugin's written config must equal the bundled /config.yml resource character for
        // character, as read by defaultConfig().
        assertEquals(defaultConfig(), new String(Files.readAllBytes(Paths.get("plugins/SecureAuth/config.yml")), StandardCharsets.UTF_8));
        for (String command : new String[] {"register", "login", "logout", "changepassword", "secureauth"}) {
            // The command name is the failure message, so a command left without an executor is
            // named in the report.
            assertNotNull(server.getPlugin().getCommand(command).getExecutor(), command);
        }
        // The console keeps each message with its colour codes, so the exact text, prefix
        // included, is matched.
        assertTrue(server.getConsoleSender().getMessages().contains(Data.prefix + "§7Plugin has been §esuccessfully §7loaded!"));
    }

    @Test
    void eachUnregisteredPlayerIsBlindedAndKickedWhenTheirOwnCountdownRunsOut() {
        CraftPlayer tom = join("Tom");
        assertTrue(tom.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(Data.registerTitle, tom.getTitle());
        assertEquals(Data.registerSubTitle, tom.getSubtitle());
        // The join took two ticks and 99 idle ones follow, so the next line joins the second
        // player 101 ticks after the first; that offset is the 101 used below.
        idle(99);
        run("join Ann");
        CraftPlayer ann = server.getPlayer("Ann");
        // Ticks from the first join to its kick. Were the countdown 300 ticks, the first player is
        // kicked 199 ticks on, giving 300; the second then needs 101 more, giving 199 + 101 = 300
        // as well. A countdown shared with or restarted by the second join would make the two sums
        // differ.
        int tomTicks = 101 + ticksUntilKicked(tom);
        int annTicks = tomTicks - 101 + ticksUntilKicked(ann);
        assertEquals(tomTicks, annTicks);
        assertEquals(Data.weirdLine + "\n\n" + Data.registerTimeout + "\n\n" + Data.weirdLine, ann.getKickMessage());
    }

    @Test
    void aPlayerWhoLeavesIsNoLongerReminded() {
        CraftPlayer lou = join("Lou");
        run("quit Lou");
        // Blindness is taken off by hand after the quit, so it can only come back if something
        // still applies it to the departed player; the 60 idle ticks give any repeating reminder
        // time to run.
        lou.removePotionEffect(PotionEffectType.BLINDNESS);
        idle(60);
        assertFalse(lou.hasPotionEffect(PotionEffectType.BLINDNESS));
    }

    /**
     * Idles one tick at a time until the player has a kick message and returns how many ticks that
     * took: 0 if already kicked, and at most 1000, so a player who is never kicked ends the loop
     * and fails the comparison instead of hanging the test.
     */
    static int ticksUntilKicked(CraftPlayer player) {
        int ticks = 0;
        while (player.getKickMessage() == null && ticks < 1000) {
            idle(1);
            ticks++;
        }
        return ticks;
    }

    @Test
    void registerSavesTheAccountShowsTheKeyAndFreesThePlayer() throws Exception {
        // Bob and Cid join in the same tick; Bob then steps too little for the server to call a move event
        server.join("Bob");
        server.join("Cid");
        idle(1);
        CraftPlayer bob = server.getPlayer("Bob");
        // The step is 0.01 along z; the expected place after the move still has it, so the step is
        // kept rather than undone.
        bob.teleport(new Location(0, 64, 0.01));
        // Both register on consecutive ticks with the same password.
        run("chat Bob /register secret secret", "chat Cid /register secret secret");
        assertTrue(Encryption.matches("secret", account(bob).getString("Registered.password")));
        // The same password gives two different stored values, because Encryption.encode draws a
        // new random salt for each.
        assertNotEquals(account(server.getPlayer("Cid")).getString("Registered.password"), account(bob).getString("Registered.password"));
        // today() uses the dd.MM.yyyy pattern, the form this field must have.
        assertEquals(today(), account(bob).getString("Registered.registration-day"));
        // The key shown in the message must be the one saved in the file.
        assertEquals(Data.successfullyRegistered.replace("%key%", account(bob).getString("Registered.backup-key")), last(bob));
        // The 60 idle ticks give a reminder time to put blindness back, were it still running for
        // a registered player.
        idle(60);
        assertFalse(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        run("move Bob");
        // The move line shifts the player one block along x, which a frozen player would not get.
        assertEquals(new Location(1, 64, 0.01), bob.getLocation());

        // An account file that can't be written leaves the player unregistered
        Path auths = Paths.get("plugins/SecureAuth/auths"), moved = Paths.get("plugins/SecureAuth/auths.old");
        // The auths folder is moved aside and a plain file takes its name, so no account file can
        // be written under that path.
        Files.move(auths, moved);
        Files.createFile(auths);
        CraftPlayer una = register("Una", "secret");
        // The folder is restored before the assertion, so later tests find it even if the
        // assertion fails.
        Files.delete(auths);
        Files.move(moved, auths);
        assertEquals(notSaved(), last(una));
    }

    @Test
    void registeredPlayerJoinsFrozenAndLogsInAfterAWrongPassword() {
        register("Carl", "secret");
        run("quit Carl");
        CraftPlayer carl = join("Carl");
        assertTrue(carl.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(Data.loginTitle, carl.getTitle());
        run("chat Carl /login wrong");
        // 1/3 means one wrong try out of the three the default config allows.
        assertEquals(Data.wrongPassword.replace("%tries%", "1/3"), last(carl));
        run("chat Carl /login secret");
        assertEquals(Data.successfullyLoggedIn, last(carl));
        assertFalse(carl.hasPotionEffect(PotionEffectType.BLINDNESS));
        // A good login sets the stored fail count back to 0.
        assertEquals(0, account(carl).getInt("Registered.login-fails"));
    }

    @Test
    void anAccountSavedWithAnUnsaltedHashStillLogsIn() throws Exception {
        register("Ola", "secret");
        run("quit Ola");
        CraftPlayer ola = join("Ola");
        YamlConfiguration account = account(ola);
        // A value with no colon, so Encryption.matches hashes the typed password with plain
        // SHA-256 and compares hex digests instead of splitting off a salt.
        account.set("Registered.password", "2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411");
        // Written to the same path account() reads, over the salted hash stored by /register.
        account.save(new File("plugins/SecureAuth/auths", ola.getUniqueId() + ".yml"));
        run("chat Ola /login secret");
        assertEquals(Data.successfullyLoggedIn, last(ola));
    }

    @Test
    void afterTheLastWrongPasswordOnlyTheBackupKeyLetsThePlayerIn() {
        CraftPlayer dan = register("Dan", "secret");
        String key = account(dan).getString("Registered.backup-key");
        run("quit Dan");
        dan = join("Dan");
        run("chat Dan /login a", "chat Dan /login b", "chat Dan /login c");
        // The third wrong try ends in a kick whose text is the tries-used title and subtitle
        // inside the frame kick() builds.
        assertEquals(kick(Data.triesUsedTitle + "\n" + Data.triesUsedSubtitle), dan.getKickMessage());
        dan = join("Dan");
        // After that kick, the next join asks for the backup key instead of the password.
        assertEquals(Data.keyLoginTitle, dan.getTitle());
        run("chat Dan /login secret");
        // In key mode the account password is refused with an immediate kick, framed with single
        // newlines rather than the blank lines of kick().
        assertEquals(Data.weirdLine + "\n" + Data.wrongKey + "\n" + Data.weirdLine, dan.getKickMessage());
        dan = join("Dan");
        run("chat Dan /login " + key);
        assertEquals(Data.successfullyLoggedIn, last(dan));
        // The stored key logs the player in and clears the fail count.
        assertEquals(0, account(dan).getInt("Registered.login-fails"));
        // The empty line spends one more tick before the title is read.
        run("chat Dan /logout", "");
        // After a key login, a logout brings back the normal login title, not the key one.
        assertEquals(Data.loginTitle, dan.getTitle());
    }

    @Test
    void logoutFreezesThePlayerAgainWithTheLoginTitle() {
        CraftPlayer eve = register("Eve", "secret");
        run("chat Eve /logout", "");
        assertEquals(Data.logoutSuccessfull, last(eve));
        assertTrue(eve.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(Data.loginTitle, eve.getTitle());
        run("move Eve");
        // A logged-out player is frozen again: the move line leaves them at SPAWN.
        assertEquals(SPAWN, eve.getLocation());
        run("chat Eve /logout");
        assertEquals(Data.alreadyLoggedOut, last(eve));
        run("chat Eve /login secret");
        assertEquals(Data.successfullyLoggedIn, last(eve));
    }

    @Test
    void changePasswordStoresTheNewOneAndKicks() {
        CraftPlayer fay = register("Fay", "secret");
        run("chat Fay /changepassword wrong newsecret");
        // A wrong old password gets the message without tries, though the backup key is on.
        assertEquals(Data.wrongPasswordWithoutKey, last(fay));
        run("chat Fay /changepassword secret newsecret");
        // A changed password kicks the player at once.
        assertEquals(kick(Data.passwordChanged), fay.getKickMessage());
        fay = join("Fay");
        run("chat Fay /changepassword newsecret other");
        // After rejoining, /changepassword is refused until the player logs in.
        assertEquals(Data.commandCancelled, last(fay));
        run("chat Fay /login newsecret");
        assertEquals(Data.successfullyLoggedIn, last(fay));
    }

    @Test
    void infoShowsTheRegistrationDateAndBackupKey() {
        CraftPlayer gus = register("Gus", "secret");
        run("chat Gus /secureauth info");
        assertEquals(info(today(), account(gus).getString("Registered.backup-key")), last(gus));
        run("chat Gus /secureauth what");
        assertEquals(Data.unknownArgument, last(gus));
        run("chat Gus /secureauth");
        // Without an argument the reply is the reload syntax.
        assertEquals(Data.reloadSyntax, last(gus));
        run("chat Gus /logout", "chat Gus /secureauth info");
        // After logout, /secureauth info is cancelled like the other commands.
        assertEquals(Data.commandCancelled, last(gus));
    }

    @Test
    void reloadKicksEveryoneAndEnablesThePluginAnew() throws Exception {
        CraftPlayer hal = register("Hal", "secret");
        CraftPlayer ida = join("Ida");
        run("chat Hal /secureauth reload");
        // A player who is not op gets Data.perms and no reload.
        assertEquals(Data.perms, last(hal));
        run("op Hal", "chat Hal /secureauth reload");
        // Both a logged-in player and one who never registered are kicked with the bare reload
        // text, not the frame of kick().
        assertEquals(Data.reloadKick, hal.getKickMessage());
        assertEquals(Data.reloadKick, ida.getKickMessage());
        assertTrue(server.getPluginManager().isPluginEnabled(server.getPlugin()));
        // The plugin is enabled again after the reload, and a rejoin gets the register title.
        assertEquals(Data.registerTitle, join("Ida").getTitle());

        // A config that can't be read stops the plugin instead of running it without its settings
        join("Hal");
        // The player logs back in first, since a player who is not logged in cannot run the
        // command.
        run("chat Hal /login secret");
        Path config = Paths.get("plugins/SecureAuth/config.yml");
        // An unclosed YAML list, which cannot be parsed.
        Files.write(config, "Settings: [".getBytes(StandardCharsets.UTF_8));
        run("chat Hal /secureauth reload");
        assertFalse(server.getPluginManager().isPluginEnabled(server.getPlugin()));
        // The default config is written back and the plugin enabled again, so the tests after this
        // one share a working server.
        Files.write(config, defaultConfig().getBytes(StandardCharsets.UTF_8));
        server.getPluginManager().enablePlugin(server.getPlugin());
    }

    @Test
    void aPlayerWhoIsNotLoggedInCanNeitherMoveNorActNorChat() {
        CraftPlayer jon = join("Jon");
        run("move Jon");
        assertEquals(SPAWN, jon.getLocation());
        run("inventory Jon");
        // An inventory line leaves no open inventory.
        assertFalse(jon.isInventoryOpen());
        for (String action : new String[] {"place", "break", "drop", "pickup"}) {
            run(action + " Jon");
            // For these actions the outcome is read from the last console line.
            assertEquals("Jon " + action + ": cancelled", lastOnConsole());
        }
        run("chat Jon hello");
        assertEquals(Data.commandCancelled, last(jon));
        // Even as op, a player who is not logged in cannot run /secureauth reload: the command is
        // cancelled and the player told so.
        run("op Jon", "chat Jon /secureauth reload");
        assertEquals("Jon command: cancelled", lastOnConsole());
        assertEquals(Data.commandCancelled, last(jon));
    }

    @Test
    void theConsoleCantUseThePlayersCommands() {
        for (String command : new String[] {"register a a", "login a", "logout", "changepassword a b", "secureauth info"}) {
            run(command);
            // Each player-only command sent from the console gets Data.console; the command is the
            // assertion message.
            assertEquals(Data.console, lastOnConsole(), command);
        }
    }

    @Test
    void commandsRefuseTheirMistakes() {
        CraftPlayer kim = join("Kim");
        run("chat Kim /register secret other");
        assertEquals(Data.passwordDoesntMatch, last(kim));
        run("chat Kim /register abc abc");
        // abc has 3 characters and is too short; the 21-letter password below is too long, while
        // secret, with 6, passes.
        assertEquals(Data.passwordTooShort, last(kim));
        run("chat Kim /register abcdefghijklmnopqrstu abcdefghijklmnopqrstu");
        assertEquals(Data.passwordTooLong, last(kim));
        run("chat Kim /register secret");
        assertEquals(Data.registerSyntax, last(kim));
        // A syntax error does not kick the player.
        assertNull(kim.getKickMessage());
        // The second registration is refused, and the next line shows the first one logged the
        // player in.
        run("chat Kim /register secret secret", "chat Kim /register secret secret");
        assertEquals(Data.alreadyRegistered, last(kim));
        run("chat Kim /login secret");
        assertEquals(Data.alreadyLoggedIn, last(kim));
        run("chat Kim /login");
        assertEquals(Data.loginSyntax, last(kim));
        run("chat Kim /logout now");
        assertEquals(Data.logoutSyntax, last(kim));
        // For /changepassword the length rules apply to the new password, given after the correct
        // old one.
        run("chat Kim /changepassword secret abc");
        assertEquals(Data.passwordTooShort, last(kim));
        run("chat Kim /changepassword secret abcdefghijklmnopqrstu");
        assertEquals(Data.passwordTooLong, last(kim));
        run("chat Kim /changepassword secret");
        assertEquals(Data.changePasswordSyntax, last(kim));
    }
}
