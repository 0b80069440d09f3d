// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
