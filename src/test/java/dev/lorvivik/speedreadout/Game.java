package dev.lorvivik.speedreadout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the runner (the stand-in game) in a game folder of its own and plays a script through
 * it, as a player would start the game.
 */
final class Game {
    /** The output split per command: [0] is the start, [i] what the i-th command printed. */
    static String[] play(Path folder, String... script) throws IOException, InterruptedException {
        // Same java binary and classpath as the tests; the folder is the working directory, so
        // config/ lands in it.
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "runner.ClientRunner")
                .directory(folder.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the input ends the script for the runner.
        try (var input = process.getOutputStream()) {
            input.write(String.join("\n", script).getBytes(StandardCharsets.UTF_8));
        }
        // Read before waitFor, so a full output pipe cannot stall the runner.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        // Block 0 is what came before the first "> " prompt.
        return output.split("\n> ");
    }

    /** The number shown after "LABEL: ", e.g. 4.0 for "Speed: 4.00 m/s", NaN for "--". */
    static double reading(String block, String label) {
        // Two-space indent, with an optional "~" skipped; "--" also matches the number group.
        Matcher matcher = Pattern.compile("(?m)^  " + Pattern.quote(label) + ": ~?([-\\d.]+) ").matcher(block);
        assertTrue(matcher.find(), () -> label + " not shown in\n" + block);
        return matcher.group(1).equals("--") ? Double.NaN : Double.parseDouble(matcher.group(1));
    }

    static String configFile(Path folder) throws IOException {
        return Files.readString(folder.resolve("config/speedreadout-client.toml"));
    }

    static void writeConfig(Path folder, String... lines) throws IOException {
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config/speedreadout-client.toml"), String.join("\n", lines));
    }

    private Game() {
    }
}
