package dev.obvora.starscript;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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

    /** Writes the game's config file, config/starscript.json. */
    public static void config(Path game, String json) throws IOException {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/starscript.json"), json);
    }

    /** Starts the launcher on the game folder, types each line, then "quit", and returns the output. */
    public static String run(Path game, String... lines) throws IOException, InterruptedException {
        Process process = start(game);
        // All lines plus "quit" are written at once and stdin is closed, so the launcher reads
        // them in order and then sees end of input.
        process.getOutputStream().write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Output is read to the end before waiting, so a full pipe cannot stall the child; a run
        // that has not exited after 60 s is killed.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return output;
    }

    /** Runs the lines in a new game holding one story, "starscript:s". */
    public static String runStory(String story, String... lines) throws IOException, InterruptedException {
        Path game = newGame();
        story(game, "s", story);
        return run(game, lines);
    }

    private static Process start(Path game) throws IOException {
        return java(false, "net.fabricmc.loader.impl.launch.GameLauncher", game.toString());
    }

    /** Starts java on the test class path with the arguments (JVM options, a main class and its arguments), its log kept with its output when withLog. */
    public static Process java(boolean withLog, String... args) throws IOException {
        // The child runs with the same java and class path as the tests.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        if (withLog) {
            builder.redirectErrorStream(true);
        } else {
            // Without the log, stderr is discarded so only the launcher's printed lines reach the
            // output the tests match.
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        return builder.start();
    }

    /** Runs java as above, types the input and returns what it printed. */
    public static String output(boolean withLog, String input, String... args) throws IOException {
        Process process = java(withLog, args);
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Like run, but calls between once the first lines are handled, then types the rest and "quit". */
    public static String run(Path game, String[] first, Callable<?> between, String... rest) throws Exception {
        Process process = start(game);
        OutputStream in = process.getOutputStream();
        // "tick 0" is a marker: once its echo comes back, every earlier line has been handled.
        in.write((String.join("\n", first) + "\ntick 0\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder();
        // The marker's echo itself is left out of the output.
        for (String line; (line = reader.readLine()) != null && !line.equals("> tick 0"); ) {
            output.append(line).append('\n');
        }
        // stdin is still open here, so the launcher waits while between runs.
        between.call();
        in.write((String.join("\n", rest) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        in.close();
        reader.lines().forEach(line -> output.append(line).append('\n'));
        process.waitFor(60, TimeUnit.SECONDS);
        return output.toString();
    }

    /** The output after the echo of the given input line. */
    public static String after(String output, String line) {
        int at = output.indexOf("> " + line + "\n");
        // Skips "> ", the line and its newline, 3 characters more than the line; for "hud" that is
        // 6. Only the first echo counts, and a missing echo gives "" so contains checks fail.
        return at < 0 ? "" : output.substring(at + line.length() + 3);
    }
}
