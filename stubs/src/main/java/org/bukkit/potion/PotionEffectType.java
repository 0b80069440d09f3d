// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType BLINDNESS = new PotionEffectType();
}
