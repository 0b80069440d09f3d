package me.ExceptionCode.handlers;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One player's YAML account file. set changes only the loaded copy; nothing reaches disk until
 * save.
 */
public class FileHandler {

    private File file;

    private YamlConfiguration config;

    /*
      The YAML file of one player's account, with what it already holds.
     */
    public FileHandler(String folder, String fileName) {
        file = new File(folder, fileName);
        // A missing file loads as an empty configuration, so getInt gives 0 and getString gives
        // null until values are set.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public boolean exists() {
        return file.exists();
    }

    public void set(String path, Object value) {
        config.set(path, value);
    }

    public int getInt(String path) {
        return config.getInt(path);
    }

    public String getString(String path) {
        return config.getString(path);
    }

    /*
      Writes the file, and tells whether it could.
     */
    public boolean save() {
        try {
            config.save(file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
