/*
 * Checks that on a server reporting version 1.12.2 the plugin's titles still reach the player,
 * through the TitleAPI class.
 */
package me.ExceptionCode.secureauth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.ExceptionCode.data.Data;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// A server other than 1.8, with TitleAPI on it
class TitleApiTest extends ServerTestBase {

    @BeforeAll
    static void startServer() throws Exception {
        // Set before start(), which creates the server.
        System.setProperty("minecraft.version", "1.12.2");
        start();
    }

    @Test
    void titlesReachThePlayerThroughTitleApi() {
        CraftPlayer max = join("Max");
        assertEquals(Data.registerTitle, max.getTitle());
        run("chat Max /register secret secret");
        // Registering replaces the title with a single space.
        assertEquals(" ", max.getTitle());
    }
}
