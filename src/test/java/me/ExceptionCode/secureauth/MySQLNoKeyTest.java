package me.ExceptionCode.secureauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.ExceptionCode.data.Data;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// MySQL storage with the backup key off: the accounts are rows of no_key_Accounts
class MySQLNoKeyTest extends ServerTestBase {

    @BeforeAll
    static void startServer() throws Exception {
        dropTables();
        // Each pair replaces the first text in config.yml with the second: storage goes to MySQL
        // and the backup key is turned off.
        start("mysql-storage: false", "mysql-storage: true", "generate-backup-key: true", "generate-backup-key: false");
    }

    @Test
    void accountsLiveInTheNoKeyAccountsTable() throws Exception {
        CraftPlayer oli = register("Oli", "secret");
        // With the key off, the success message carries no key.
        assertEquals(Data.successfullyRegisteredWithoutKey, last(oli));
        assertTrue(Encryption.matches("secret", column("no_key_Accounts", "Hashed_Data", oli)));
        run("quit Oli");
        oli = join("Oli");
        run("chat Oli /login secret");
        assertEquals(Data.successfullyLoggedIn, last(oli));

        // An account row that can't be written leaves the player unregistered
        dropTables();
        assertEquals(notSaved(), last(register("Uma", "secret")));
    }
}
