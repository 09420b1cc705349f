// Stand-in for the Bukkit API (not the real thing): a plug-in as the stand-in server loads it, with its config file, commands and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server before onEnable, as a server hands a plug-in its name and folder. */
    public final void init(Server host, String name, File folder) {
        server = host;
        dataFolder = folder;
        // Bukkit gives a PluginLogger; this one prints through the server instead.
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                host.print("[" + name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads plugins/<name>/config.yml again from disk. */
    public void reloadConfig() {
        // Bukkit also sets the jar's config.yml as this config's defaults; here only the file on
        // disk is read, so keys it lacks stay missing.
        config = new FileConfiguration();
        try {
            if (configFile().exists()) config.load(configFile());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not load " + configFile(), e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + configFile(), e);
        }
    }

    /** Copies the jar's config.yml when the file is missing. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The jar holds no config.yml");
            dataFolder.mkdirs();
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + configFile(), e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
