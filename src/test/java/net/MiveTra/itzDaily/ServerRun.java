package net.MiveTra.itzDaily;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The stand-in server in a fresh folder, with the plug-in loaded from the test classpath as the
 * server loads any plug-in (plugin.yml, main class, onEnable); tests type lines at its console.
 */
class ServerRun {
    static final long HOUR = 60 * 60 * 1000L;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Server server;
    private final File configFile;
    final String startup;

    ServerRun(Path folder) throws Exception {
        server = new Server(folder.toFile(), new PrintStream(printed, true, UTF_8));
        server.enable(ServerRun.class.getClassLoader());
        configFile = folder.resolve("plugins/ItzDaily/config.yml").toFile();
        startup = printed.toString(UTF_8);
    }

    /** Types the lines and returns what the server printed for them. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) server.line(line);
        return printed.toString(UTF_8);
    }

    FileConfiguration config() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile);
        return config;
    }

    /** Sets paths in config.yml as an admin edits it (path, value, path, value, ...), then types /daily reload. */
    String edit(Object... pathsAndValues) throws IOException {
        FileConfiguration config = config();
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(configFile);
        return run("daily reload");
    }

    /** players.<uuid> of an online player. */
    static String player(String name) {
        return "players." + Bukkit.getPlayer(name).getUniqueId();
    }

    static void assertPrinted(String output, String... expected) {
        for (String part : expected) assertTrue(output.contains(part), "expected '" + part + "' in:\n" + output);
    }
}
