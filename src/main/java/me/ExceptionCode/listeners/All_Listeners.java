/*
 * Keeps a joining player frozen until they register, log in or enter a key, depending on what
 * AuthHandler reports for them. onJoin records the player's AuthState in Data.playerStates and
 * their join location in Data.waiting, then starts one repeating reminder task per player and
 * stores its id in schedulerSaves. The other handlers read Data.waiting alone: while a player is
 * in it, movement, item pickup and drop, block placing and breaking, and inventory opening are
 * undone. onQuit cancels the stored task.
 */
package me.ExceptionCode.listeners;

import com.connorlinfoot.titleapi.TitleAPI;

import java.util.HashMap;

import me.ExceptionCode.api.Titles;
import me.ExceptionCode.data.AuthState;
import me.ExceptionCode.data.Data;
import me.ExceptionCode.handlers.AuthHandler;
import me.ExceptionCode.secureauth.SecureAuth;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class All_Listeners implements Listener {

    /**
     * Number of reminder runs before an unregistered player is kicked; with the 60-tick period
     * this is a window of five runs.
     */
    public final int reminder = 5;

    /**
     * Holds the id of the most recently scheduled login or key task; it is overwritten by each
     * join that starts one.
     */
    public static int loginTask = 0;
    // Task id of the reminder scheduler started for each player
    public static HashMap<OfflinePlayer, Integer> schedulerSaves = new HashMap<>();
    /**
     * Holds the id of the most recently scheduled register task; the per-player id lives in
     * schedulerSaves.
     */
    public static int registerTask;


    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        // Every branch below passes the same player to handler methods as well as to the
        // constructor.
        AuthHandler handler = new AuthHandler(player);

        if (handler.registered(player) == false) {
            // The state is written before the dontStartAgain check, so a rejoining player's state
            // and frozen location are refreshed even when no new task starts.
            Data.playerStates.put(player, AuthState.NOT_REGISTERED);
            Data.waiting.put(player, player.getLocation());

            // Guards against a second reminder task for a player who already has one running.
            if (Data.dontStartAgain.contains(player)) {
                return;
            }
            Data.dontStartAgain.add(player);

            if (Data.waiting.containsKey(player)) {
                // When titles are unavailable (not 1.8 and isOnServer() false), this one chat
                // message at join is the only prompt the player receives.
                if (!Bukkit.getVersion().contains("1.8")) {

                    if (SecureAuth.getInstance().isOnServer() == false) {
                        player.sendMessage(Data.registerTitle + " \n" + Data.registerSubTitle);
                    }
                }

                // A first run at delay 0, then every 60 ticks.
                registerTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
                    // Each player's countdown starts from reminder
                    int remindersLeft = reminder;

                    @Override
                    public void run() {
                        player.removePotionEffect(PotionEffectType.BLINDNESS);
                        // Blindness lasts 270 ticks and is reapplied every 60, so it never runs
                        // out while the task is active.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));

                        if (Data.waiting.containsKey(player)) {
                            --remindersLeft;
                            if (Data.playerStates.get(player).equals(AuthState.NOT_REGISTERED)) {
                                if (Bukkit.getVersion().contains("1.8")) {
                                    // A stay time of 65 ticks outlasts the 60-tick period, so the
                                    // title stays on screen without gaps.
                                    Titles.sendTitle(player, 0, 65, 0, Data.registerTitle, Data.registerSubTitle);
                                } else if (SecureAuth.getInstance().isOnServer()) {
                                    TitleAPI.sendTitle(player, 0, 65, 0, Data.registerTitle, Data.registerSubTitle);
                                }
                            }

                            // The task cancels itself here by taking its own id out of
                            // schedulerSaves.
                            if (remindersLeft == 0) {
                                Bukkit.getScheduler().cancelTask(schedulerSaves.remove(player));

                                // The kick happens only if the state is still NOT_REGISTERED; a
                                // player who registered meanwhile is just released from waiting.
                                if (Data.playerStates.get(player).equals(AuthState.NOT_REGISTERED)) {
                                    player.kickPlayer(Data.weirdLine + "\n\n" + Data.registerTimeout + "\n\n" + Data.weirdLine);
                                }

                                // Removing both entries lifts the movement and interaction blocks
                                // and lets a later join start a fresh task.
                                Data.waiting.remove(player);
                                Data.dontStartAgain.remove(player);
                            }
                        }
                    }
                }, 0L, 60L);
                schedulerSaves.put(player, registerTask);
            }
        } else if (handler.getFailedLogIns(player) < SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")) {
            Data.playerStates.put(player, AuthState.NOT_LOGGED_IN);

            if (!Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
                return;
            }

            Data.waiting.put(player, player.getLocation());

            if (Data.dontStartAgain.contains(player)) {
                return;
            }
            Data.dontStartAgain.add(player);

            if (Data.waiting.containsKey(player)) {
                if (!Bukkit.getVersion().contains("1.8")) {
                    if (SecureAuth.getInstance().isOnServer() == false) {
                        player.sendMessage(Data.loginTitle + " \n" + Data.loginSubTitle);
                    }
                }

                // Unlike the register task, this one has no countdown; in this listener only
                // onQuit cancels it.
                loginTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        player.removePotionEffect(PotionEffectType.BLINDNESS);
                        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));

                        if (Data.waiting.containsKey(player)) {
                            if (Data.playerStates.get(player).equals(AuthState.NOT_LOGGED_IN)) {
                                if (Bukkit.getVersion().contains("1.8")) {
                                    Titles.sendTitle(player, 0, 65, 0, Data.loginTitle, Data.loginSubTitle);
                                } else if (SecureAuth.getInstance().isOnServer()) {
                                    TitleAPI.sendTitle(player, 0, 65, 0, Data.loginTitle, Data.loginSubTitle);
                                }
                            }
                        }
                    }
                }, 0L, 60L);
                schedulerSaves.put(player, loginTask);
            }
        } else if (handler.getFailedLogIns(player) == SecureAuth.getInstance().config.getInt("Settings.max-tries-till-key")) {
            Data.playerStates.put(player, AuthState.KEY_NEEDED);

            if (!Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
                return;
            }

            Data.waiting.put(player, player.getLocation());

            if (Data.dontStartAgain.contains(player)) {
                return;
            }
            Data.dontStartAgain.add(player);

            if (Data.waiting.containsKey(player)) {
                if (!Bukkit.getVersion().contains("1.8")) {
                    if (SecureAuth.getInstance().isOnServer() == false) {
                        player.sendMessage(Data.keyLoginTitle + " \n" + Data.keyLoginSubTitle);
                    }
                }

                loginTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(SecureAuth.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        // Here blindness is reapplied only while the player is still waiting,
                        // whereas the other two tasks reapply it on every run.
                        if (Data.waiting.containsKey(player)) {
                            player.removePotionEffect(PotionEffectType.BLINDNESS);
                            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 270, 1));

                            if (Data.playerStates.get(player).equals(AuthState.KEY_NEEDED)) {
                                if (Bukkit.getVersion().contains("1.8")) {
                                    Titles.sendTitle(player, 0, 65, 0, Data.keyLoginTitle, Data.keyLoginSubTitle);
                                } else if (SecureAuth.getInstance().isOnServer()) {
                                    TitleAPI.sendTitle(player, 0, 65, 0, Data.keyLoginTitle, Data.keyLoginSubTitle);
                                }
                            }
                        }
                    }
                }, 0L, 60L);
                schedulerSaves.put(player, loginTask);
            }
        }
    }


    @EventHandler
    public void onPickup(PlayerPickupItemEvent e) {
        Player player = e.getPlayer();

        // Only players listed in Data.waiting are restricted; everyone else picks up items
        // normally.
        if (!Data.waiting.containsKey(player)) {
            return;
        }

        e.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();

        // The task lookup and cancel run only while the plugin is enabled.
        if (Bukkit.getPluginManager().isPluginEnabled(SecureAuth.getInstance())) {
            Integer taskId = schedulerSaves.get(player);
            if (taskId != null) {
                Bukkit.getScheduler().cancelTask(taskId);
                schedulerSaves.remove(player);
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player player = e.getPlayer();

        if (!Data.waiting.containsKey(player)) {
            return;
        }

        // Rather than cancelling the event, the player is teleported back to the location saved at
        // join, so every move snaps them to that spot.
        player.teleport(Data.waiting.get(player));
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent e) {
        // The cast assumes the entity opening the inventory is a player.
        Player player = (Player) e.getPlayer();

        if (Data.waiting.containsKey(player)) {
            // Closing the inventory right after it opens keeps a waiting player from using any
            // container.
            player.closeInventory();
        }

    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Player player = e.getPlayer();

        if (Data.waiting.containsKey(player)) {
            e.setCancelled(true);
        }

    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Player player = e.getPlayer();

        if (Data.waiting.containsKey(player)) {
            e.setCancelled(true);
        }

    }

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent e) {
        Player player = e.getPlayer();

        if (Data.waiting.containsKey(player)) {
            e.setCancelled(true);
        }
    }



}
