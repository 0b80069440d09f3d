// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

// The server console: prints what it is sent without colour codes, and keeps it
public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message.replaceAll("§.", ""));
    }

    public List<String> getMessages() {
        return messages;
    }
}
