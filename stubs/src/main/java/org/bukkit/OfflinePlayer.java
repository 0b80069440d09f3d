// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();
}
