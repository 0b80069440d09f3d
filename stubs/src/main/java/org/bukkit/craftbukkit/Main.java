// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

// Starts the server with the plugin, ticks 20 times a second and takes one console line a tick
public class Main {

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer();
        server.loadPlugin();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        boolean running = true;
        while (running) {
            long next = System.currentTimeMillis() + 50;
            try {
                // Only one console line is taken per tick; the real server runs every queued
                // command on each tick.
                running = server.tick(lines.poll());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
