/*
 * Carries out registration, password login, backup-key login, logout and password change for one
 * player. The player's record lives in a per-UUID YAML file, or in MySQL when
 * Settings.mysql-storage is true; with MySQL, register and password login hand the work to MySQL.
 * A successful file-backed registration or password login, and a successful key login in either
 * mode, updates the shared static maps in Data (playerStates, waiting, dontStartAgain). It also
 * cancels the player's repeating prompt task stored in All_Listeners.schedulerSaves, removes
 * blindness and clears the title. logOut reverses this: it returns the player to the waiting
 * state, blinds them and schedules the repeating login title. Titles go out as packets on 1.8
 * servers and through TitleAPI elsewhere, but only when isOnServer() is true.
 */
package me.ExceptionCode.handlers;

import com.connorlinfoot.titleapi.TitleAPI;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import me.ExceptionCode.api.Titles;
import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.listeners.All_Listeners;
import me.ExceptionCode.mysql.MySQL;
import me.ExceptionCode.secureauth.Encryption;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AuthHandler {

    /**
     * The player's YAML record under plugins/SecureAuth/auths, named by UUID and created in the
     * constructor; every method uses this one player's file even though most also take a Player
     * argument.
     */
    private FileHandler file;

    private String name;

    public AuthHandler(Player player) {
        file = new FileHandler("plugins/SecureAuth/auths", player.getUniqueId() + ".yml");
    }

    /**
     * Which store decides whether an account exists depends on Settings.mysql-storage: with file
     * storage, only the file's existence counts.
     */
    public boolean registered(Player player) {
        if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {
            return file.exists();
        }else {
            return MySQL.hasAccount(player);
        }
    }

    private String getName() {
        return name;
    }

    /**
     * Only sets the flag; this method does not call save().
     */
    public void changeAuthState(boolean state) {
        file.set("Registered.logged-in", state);
    }

    /**
     * Reads the failure counter from the store chosen by Settings.mysql-storage; login compares it
     * with Settings.max-tries-till-key.
     */
    public Integer getFailedLogIns(Player player) {
        if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {
            return file.getInt("Registered.login-fails");
        }else {
            return MySQL.getFailedLogins(player);
        }
    }

    public String getRegistrationDate() {
        return file.getString("Registered.registration-day");
    }

    /**
     * Falls back to "DISABLED" when no key entry exists, which happens when Data.keyEnabled was
     * false at registration.
     */
    public String getBackupKey() {
        String key = file.getString("Registered.backup-key");
        return key != null ? key : "DISABLED";
    }

    /**
     * With file storage the checks run in this order: not already registered, then minimum length,
     * then maximum length, and each failure sends its own message. Both bounds are inclusive, so
     * with a minimum of 6 and a maximum of 16 every length from 6 to 16 passes. With MySQL storage
     * the whole job goes to MySQL.createAccount.
     */
    public AuthHandler register(Player player, String password, String repeatedPassword) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // Formatted with the pattern dd.MM.yyyy, stored as text, and later shown by the info
        // command.
        String date = dateFormat.format(new Date());
        if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {

            if(!registered(player)) {

                if(password.length() >= Data.minLength) {

                    if(password.length() <= Data.maxLength) {


                        /*
                          Here you can see, that we will generate the backup key for the specific user.
                         */
                        String backup = generateBackupKey(8);

                        /*
                          We save the user into our database / FILE, and checks will be done using this.
                         */
                        file.set("Registered.registration-day", date);
                        // Only the value returned by Encryption.encode is stored; login checks it
                        // with Encryption.matches rather than comparing strings.
                        file.set("Registered.password", Encryption.encode(password));

                        if(Data.keyEnabled) {
                            // Without this entry, getBackupKey later reports "DISABLED" and the
                            // player cannot use a key login.
                            file.set("Registered.backup-key", backup);
                        }

                        // A new account starts with zero failed logins, which login counts up
                        // toward Settings.max-tries-till-key.
                        file.set("Registered.login-fails", 0);

                        // A failed save returns before any state changes, so the player stays not
                        // logged in, still blinded and still receiving the prompt.
                        if (!file.save()) {
                            player.sendMessage(Data.prefix + "§cYour account couldn't be saved!");
                            return this;
                        }


                        Data.playerStates.remove(player);
                        // Registering also logs the player in, so no separate login is needed
                        // afterwards.
                        Data.playerStates.put(player, AuthState.LOGGED_IN);

                        // Stops the repeating login-title task started for this player;
                        // schedulerSaves must hold an id for the player, because unboxing a null
                        // Integer throws.
                        Bukkit.getScheduler().cancelTask(All_Listeners.schedulerSaves.get(player));

                        Data.waiting.remove(player);
                        Data.dontStartAgain.remove(player);

                        player.removePotionEffect(PotionEffectType.BLINDNESS);

                        if (Bukkit.getVersion().contains("1.8")) {
                            // One-space text with zero fade and five ticks of stay replaces the
                            // login prompt still shown on screen.
                            Titles.sendTitle(player, 0, 5, 0, " ", " ");
                        }else {
                            if (SecureAuth.getInstance().isOnServer()) {
                                TitleAPI.sendTitle(player, 0,5,0," ", " ");
                            }
                        }


                        if(Data.keyEnabled) {
                            // The backup key is shown to the player only here, in place of %key%.
                            player.sendMessage(Data.successfullyRegistered.replace("%key%", backup));
                        }else {
                            player.sendMessage(Data.successfullyRegisteredWithoutKey);
                        }

                    }else {
                        player.sendMessage(Data.passwordTooLong);
                    }

                }else {
                    player.sendMessage(Data.passwordTooShort);
                }

            }else {
                player.sendMessage(Data.alreadyRegistered);
            }
        }else {
            MySQL.createAccount(player, password);
        }

        return this;
    }

    public AuthHandler login(Player player, String password) {

        if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {
            if(registered(player)) {

                // When the state is anything other than NOT_LOGGED_IN, nothing is sent and the
                // method just returns.
                if(Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
                    if(!Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {

                        if(Encryption.matches(password, file.getString("Registered.password"))) {
                            // A correct password clears the waiting entry, sets LOGGED_IN and
                            // allows a later prompt, then cancels the title task. This uses the
                            // same precondition on schedulerSaves as registration.
                            Data.waiting.remove(player);

                            Data.playerStates.remove(player);
                            Data.playerStates.put(player, AuthState.LOGGED_IN);

                            Data.dontStartAgain.remove(player);

                            Bukkit.getScheduler().cancelTask(All_Listeners.schedulerSaves.get(player));

                            // A correct password resets the counter, so earlier misses no longer
                            // count toward the key limit.
                            file.set("Registered.login-fails", 0);
                            file.save();

                            player.sendMessage(Data.successfullyLoggedIn);
                            player.removePotionEffect(PotionEffectType.BLINDNESS);

                            if (Bukkit.getVersion().contains("1.8")) {
                                Titles.sendTitle(player, 0, 5, 0, " ", " ");
                            }else {
                                if (SecureAuth.getInstance().isOnServer()) {
                                    TitleAPI.sendTitle(player, 0,5,0," ", " ");
                                }
                            }
                        }else {

                            if(Data.keyEnabled) {
                                // Misses are counted only while the stored count differs from the
                                // limit; once they are equal, a wrong password brings no message
                                // and no increment. Example: with a limit of 3 and 2 stored fails,
                                // a miss writes 3, shows "3/3" and kicks the player.
                                if(!(getFailedLogIns(player) == SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key"))) {

                                    file.set("Registered.login-fails", getFailedLogIns(player) + 1);
                                    file.save();

                                    // Reads the count back from the file after the save, so the
                                    // message shows the stored value.
                                    String tries = Integer.toString(getFailedLogIns(player));

                                    player.sendMessage(Data.wrongPassword.replace("%tries%", tries + "/" + SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")));

                                    if(getFailedLogIns(player) == SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")) {
                                        player.kickPlayer("§8§m-------------§8| §6SecureAuth §8§m|-------------\n\n" +
                                                Data.triesUsedTitle + "\n" + Data.triesUsedSubtitle + "\n\n" +
                                                "§8§m-------------§8| §6SecureAuth §8§m|-------------");
                                    }
                                }
                            }else {
                                // Without backup keys, wrong passwords are not counted and never
                                // lead to a kick.
                                player.sendMessage(Data.wrongPasswordWithoutKey);
                            }

                        }


                    }else {
                        player.sendMessage(Data.keyNeeded);
                    }
                }
            }else {
                player.sendMessage(Data.notRegistered);
            }
        }else {
            // With MySQL storage the registration check, password check and failure counting are
            // all left to MySQL.login.
            MySQL.login(player, password);
        }

        return this;
    }

    /**
     * Compares the given key with the stored one exactly and with case counted. A match logs the
     * player in with the same steps as a password login; a mismatch kicks them at once, with no
     * counter involved.
     */
    public AuthHandler loginWithKey(Player player, String backUpKey) {
        if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {
            if( file.getString("Registered.backup-key").equals(backUpKey)) {
                Data.waiting.remove(player);

                Data.playerStates.remove(player);
                Data.playerStates.put(player, AuthState.LOGGED_IN);

                Data.dontStartAgain.remove(player);

                Bukkit.getScheduler().cancelTask(All_Listeners.schedulerSaves.get(player));

                file.set("Registered.login-fails", 0);
                file.save();

                player.removePotionEffect(PotionEffectType.BLINDNESS);
                player.sendMessage(Data.successfullyLoggedIn);

                if (Bukkit.getVersion().contains("1.8")) {
                    Titles.sendTitle(player, 0, 5, 0, " ", " ");
                }else {
                    if (SecureAuth.getInstance().isOnServer()) {
                        TitleAPI.sendTitle(player, 0,5,0," ", " ");
                    }
                }

            }else {
                player.kickPlayer(Data.weirdLine + "\n" + Data.wrongKey + "\n" + Data.weirdLine);
            }
        }else {
            if (MySQL.getPlayerKey(player).equals(backUpKey)) {
                Data.waiting.remove(player);

                Data.playerStates.remove(player);
                Data.playerStates.put(player, AuthState.LOGGED_IN);

                Data.dontStartAgain.remove(player);

                Bukkit.getScheduler().cancelTask(All_Listeners.schedulerSaves.get(player));

                // In MySQL mode the failure counter is reset in the database instead of the file.
                MySQL.setFailedLogins(player,0);

                player.removePotionEffect(PotionEffectType.BLINDNESS);

                player.sendMessage(Data.successfullyLoggedIn);

                if (Bukkit.getVersion().contains("1.8")) {
                    Titles.sendTitle(player, 0, 5, 0, " ", " ");
                }else {
                    if (SecureAuth.getInstance().isOnServer()) {
                        TitleAPI.sendTitle(player, 0,5,0," ", " ");
                    }
                }

            }else {
                player.kickPlayer(Data.weirdLine + "\n" + Data.wrongKey + "\n" + Data.weirdLine);
            }
        }

        return this;
    }

    /**
     * Acts only when the state is LOGGED_IN. The current location is stored in Data.waiting and
     * the state goes back to NOT_LOGGED_IN; the prompt is restarted only if dontStartAgain does
     * not already hold the player.
     */
    public AuthHandler logOut(Player player) {

        if(Data.playerStates.get(player).equals(AuthState.LOGGED_IN)) {

            Data.waiting.put(player, player.getLocation());

            Data.playerStates.remove(player);
            Data.playerStates.put(player, AuthState.NOT_LOGGED_IN);

            file.save();

            if (!Data.dontStartAgain.contains(player)) {
                Data.dontStartAgain.add(player);
                if (Data.waiting.containsKey(player)) {
                    // Blindness lasts 270 ticks, which is 13.5 seconds at 20 ticks per second, at
                    // amplifier 1.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));

                    // A new prompt task is scheduled only if the task whose id sits in the single
                    // shared field All_Listeners.loginTask is not currently running; that field is
                    // then overwritten with the new id.
                    if (!Bukkit.getScheduler().isCurrentlyRunning(All_Listeners.loginTask)) {

                        // Without title support the login prompt goes to chat instead
                        if (!Bukkit.getVersion().contains("1.8")) {
                            if (!SecureAuth.getInstance().isOnServer()) {
                                player.sendMessage(Data.loginTitle + " \n" + Data.loginSubTitle);
                            }
                        }

                        // Runs at once and then every 3 * 20 = 60 ticks, that is every three
                        // seconds, re-sending the title only while the player is waiting and
                        // NOT_LOGGED_IN. It keeps running until a login path cancels it through
                        // schedulerSaves.
                        All_Listeners.loginTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
                            public void run() {
                                if (Data.waiting.containsKey(player)) {
                                    if (Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
                                        if (Bukkit.getVersion().contains("1.8")) {
                                            Titles.sendTitle(player, 0, 5, 0, Data.loginTitle, Data.loginSubTitle);
                                        } else {
                                            if (SecureAuth.getInstance().isOnServer()) {
                                                TitleAPI.sendTitle(player, 0, 5, 0, Data.loginTitle, Data.loginSubTitle);

                                            }
                                        }
                                    }
                                }
                            }
                        }, 0, 3 * 20);
                        // Keeps the id for this player, so that register, login and loginWithKey
                        // can cancel this exact task.
                        All_Listeners.schedulerSaves.put(player, All_Listeners.loginTask);
                    }
                }
            }

            // The logout message is sent even when the prompt was not restarted.
            player.sendMessage(Data.logoutSuccessfull);
        }else {
            player.sendMessage(Data.alreadyLoggedOut);
        }

        return this;
    }

    /**
     * Requires a registered, logged-in player. The new password must meet the same inclusive
     * length bounds as in register, and the old one is checked with Encryption.matches against
     * whichever store is active. After a successful write the player is told and then kicked.
     */
    public AuthHandler changePassword(Player player, String oldPassword, String newPassword) {
        if(registered(player)) {
            if(Data.playerStates.get(player).equals(AuthState.LOGGED_IN)) {

                if(newPassword.length() >= Data.minLength) {

                    if(newPassword.length() <= Data.maxLength) {

                        String newPW = Encryption.encode(newPassword);

                        // Chooses the stored hash from the YAML file or MySQL according to
                        // Settings.mysql-storage.
                        String oldPW = !SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage") ? file.getString("Registered.password") : MySQL.getPlayerPassword(player);

                        if(Encryption.matches(oldPassword, oldPW)) {
                            boolean saved;
                            if(!SecureAuth.getInstance().config.getBoolean("Settings.mysql-storage")) {
                                file.set("Registered.password", newPW);
                                saved = file.save();
                            }else {
                                saved = MySQL.setPlayerPassword(player, newPW);
                            }
                            // A failed write stops here, before the confirmation and the kick.
                            if (!saved) {
                                player.sendMessage(Data.prefix + "§cYour account couldn't be saved!");
                                return this;
                            }

                            player.sendMessage(Data.passwordChanged);
                            player.kickPlayer("§8§m-------------§8| §6SecureAuth §8§m|-------------\n\n" +
                                    Data.passwordChanged + "\n\n" +
                                    "§8§m-------------§8| §6SecureAuth §8§m|-------------");
                        }else {
                            player.sendMessage(Data.wrongPasswordWithoutKey);
                        }

                    }else {
                        player.sendMessage(Data.passwordTooLong);
                    }

                }else {
                    player.sendMessage(Data.passwordTooShort);
                }


            }else {
                player.sendMessage(Data.notLoggedIn);
            }
        }else {
            player.sendMessage(Data.notRegistered);
        }
        return this;
    }

    /**
     * Builds a key of the given length, each character drawn on its own with SecureRandom from a
     * 35-character set: the letters A to Z without I, plus the ten digits. With length 8 there are
     * 35 to the power of 8 possible keys, about 2.25 trillion.
     */
    public static String generateBackupKey(int length) {
        Random random = new SecureRandom();
        final String CHARS = "ABCDEFGHJKLMNOPQRSTUVWXYZ1234567890";
        String lastID = "";

        StringBuilder token = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            token.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }

        if (!token.toString().equals(lastID)) {
            lastID = token.toString();
            return token.toString();
        } else {
            for (int i = 0; i < length; i++) {
                token.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
        }

        lastID = token.toString();
        return token.toString();
    }

}
