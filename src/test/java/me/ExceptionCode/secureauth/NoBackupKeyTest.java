/*
 * Checks registration, failed logins and info when config.yml turns the backup key off.
 */
package me.ExceptionCode.secureauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import me.ExceptionCode.data.Data;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// File storage with generate-backup-key: false
class NoBackupKeyTest extends ServerTestBase {

    @BeforeAll
    static void startServer() throws Exception {
        start("generate-backup-key: true", "generate-backup-key: false");
    }

    @Test
    void withoutAKeyWrongPasswordsDontKickAndInfoShowsTheKeyDisabled() {
        CraftPlayer leo = register("Leo", "secret");
        assertEquals(Data.successfullyRegisteredWithoutKey, last(leo));
        // No key is written to the account file.
        assertNull(account(leo).getString("Registered.backup-key"));
        run("quit Leo");
        leo = join("Leo");
        run("chat Leo /login a", "chat Leo /login b", "chat Leo /login c");
        assertEquals(Data.wrongPasswordWithoutKey, last(leo));
        // Three wrong tries end without a kick, only with the message that has no tries count.
        assertNull(leo.getKickMessage());
        run("chat Leo /login secret", "chat Leo /secureauth info");
        // Info shows DISABLED where the key would be.
        assertEquals(info(today(), "DISABLED"), last(leo));
    }
}
