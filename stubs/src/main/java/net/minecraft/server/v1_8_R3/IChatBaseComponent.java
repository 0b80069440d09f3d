// Stand-in for the CraftBukkit 1.8.8 server: only what SecureAuth calls.
package net.minecraft.server.v1_8_R3;

import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public interface IChatBaseComponent {

    String getText();

    class ChatSerializer {

        // Reads the JSON text of a chat component, such as {"text": "Hello"}
        public static IChatBaseComponent a(String json) {
            Map<?, ?> component = new Yaml().load(json);
            String text = String.valueOf(component.get("text"));
            return () -> text;
        }
    }
}
