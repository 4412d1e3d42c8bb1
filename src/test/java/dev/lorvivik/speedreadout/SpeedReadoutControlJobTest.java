package dev.lorvivik.speedreadout;

import static dev.lorvivik.speedreadout.Game.play;
import static dev.lorvivik.speedreadout.Game.writeConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Only while controlling", through the Create and Create Aeronautics stand-ins. */
class SpeedReadoutControlJobTest {
    @TempDir
    Path game;

    @Test
    void overlayShowsOnlyWhileAControlIsInUse() throws Exception {
        writeConfig(game, "onlyWhileControlling = true");
        List<String> script = new ArrayList<>(List.of("join", "wait 1"));
        for (String control : new String[]{"contraption", "controller", "typewriter", "wheel", "throttle"})
            script.addAll(List.of("control " + control + " on", "wait 1", "control " + control + " off", "wait 1"));
        // Key 75 is the toggle key; "click Only while" turns the setting off before the wheel is
        // let go.
        script.addAll(List.of("control wheel on", "key 75", "wait 1", "key 75", "wait 1", "config", "click Only while",
                "click Save", "control wheel off", "wait 1"));
        String[] out = play(game, script.toArray(String[]::new));
        StringBuilder drawn = new StringBuilder();
        // Blocks 0 and 1 are the start and "join"; only "wait" blocks count, one character each.
        for (int i = 2; i < out.length; i++) {
            if (out[i].startsWith("wait")) drawn.append(out[i].contains("(nothing drawn)") ? '-' : 'D');
        }
        // Hidden with no control, drawn with each of the five, hidden by the toggle key while
        // steering and back with it, and drawn with no control once the setting is off.
        assertEquals("-D-D-D-D-D--DD", drawn.toString());
    }
}
