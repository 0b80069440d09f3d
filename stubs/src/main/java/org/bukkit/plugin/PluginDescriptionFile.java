// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

// What a plugin's plugin.yml says of it
public class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        values = new Yaml().load(stream);
    }

    public String getName() {
        return (String) values.get("name");
    }

    public String getMain() {
        return (String) values.get("main");
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        return (List<String>) values.get("authors");
    }

    @SuppressWarnings("unchecked")
    public Set<String> getCommands() {
        return ((Map<String, Object>) values.get("commands")).keySet();
    }

    // Whether plugin.yml gives the permission to every player (default: true)
    @SuppressWarnings("unchecked")
    public boolean isGrantedByDefault(String permission) {
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) values.get("permissions");
        // Only a default of true grants here; op, not op or no default all give false, where
        // Bukkit's default is op.
        return Boolean.TRUE.equals(permissions.getOrDefault(permission, Collections.emptyMap()).get("default"));
    }
}
