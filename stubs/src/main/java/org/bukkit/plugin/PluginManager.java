// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

// Enables and disables plugins, and hands each event to the listener methods that take it
public class PluginManager {

    private final Set<Plugin> enabled = new HashSet<>();
    private final List<Registration> registrations = new ArrayList<>();

    public void enablePlugin(Plugin plugin) {
        if (enabled.add(plugin)) {
            plugin.onEnable();
        }
    }

    // As a server does: onDisable first, then the plugin's listeners and tasks are dropped
    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            registrations.removeIf(registration -> registration.plugin == plugin);
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Priority and ignoreCancelled are not read, so handlers run in registration order, even
        // on cancelled events.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                registrations.add(new Registration(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    registration.method.invoke(registration.listener, event);
                } catch (InvocationTargetException e) {
                    // A listener's exception stops dispatch and is thrown on here; the server logs
                    // it and goes on to the remaining listeners.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static class Registration {

        private final Plugin plugin;
        private final Listener listener;
        private final Method method;

        private Registration(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }
}
