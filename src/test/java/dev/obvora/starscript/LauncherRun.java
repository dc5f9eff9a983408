package dev.obvora.starscript;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Runs the launcher (the game as the host starts it) in its own JVM on a game folder, types the given lines and
 * returns what it printed.
 */
public final class LauncherRun {
    private LauncherRun() {
    }

    /** A new, empty game folder. */
    public static Path newGame() throws IOException {
        return Files.createTempDirectory("starscript-game");
    }

    /** Writes a story into the game's config stories folder; its id is "starscript:" + name unless it names one. */
    public static void story(Path game, String name, String json) throws IOException {
        Path file = game.resolve("config/starscript/stories/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Starts the launcher on the game folder, types each line, then "quit", and returns the output. */
    public static String run(Path game, String... lines) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"),
            "net.fabricmc.loader.impl.launch.GameLauncher", game.toString());
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        process.getOutputStream().write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return output;
    }

    /** The output after the echo of the given input line. */
    public static String after(String output, String line) {
        int at = output.indexOf("> " + line + "\n");
        return at < 0 ? "" : output.substring(at + line.length() + 3);
    }
}
