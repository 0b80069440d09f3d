// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.entity;

public interface HumanEntity {

    void closeInventory();
}
