// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.plugin;

public interface Plugin {

    void onEnable();

    void onDisable();
}
