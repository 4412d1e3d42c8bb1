/*
 * Drives the mod end to end through Game.play, giving each test its own fresh temporary game
 * folder, and checks the printed HUD, the config screen and the saved config file. In each test
 * out[i] is what the i-th script command printed, and out[0] holds the start-up log. Walking 0.2
 * blocks a tick, at 20 ticks a second, is the 4 m/s most checks expect. Tests that need settings
 * write the config file before play. Some run play twice on the same folder to check what
 * persists.
 */
package dev.lorvivik.speedreadout;

import static dev.lorvivik.speedreadout.Game.configFile;
import static dev.lorvivik.speedreadout.Game.play;
import static dev.lorvivik.speedreadout.Game.reading;
import static dev.lorvivik.speedreadout.Game.writeConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, played through the stand-in game as a player would. */
class SpeedReadoutJobsTest {
    /**
     * JUnit fills this field with a new empty folder for each test method, so no config or history
     * carries over between tests.
     */
    @TempDir
    Path game;

    @Test
    void modStartsWithConfigKeysScreenAndListeners() throws Exception {
        // The commands are join, wait 2 and config, so out[2] is the HUD after two seconds
        // standing still and out[3] is the opened config screen.
        String[] out = play(game, "join", "wait 2", "config");
        assertTrue(out[0].contains("mixins [dev.lorvivik.speedreadout.mixin.SpeedReadoutPositionMixin], config screen true"), out[0]);
        // 75 is the K key code; the reset key starts with no key bound.
        assertTrue(out[0].contains("key Toggle speed readout (Speed Readout): 75"), out[0]);
        assertTrue(out[0].contains("key Reset speed history (Speed Readout): unbound"), out[0]);
        assertTrue(configFile(game).contains("visible = true"));
        assertTrue(out[2].contains("Speed: 0.00 m/s"), out[2]);
        assertTrue(out[3].contains("button Save"), out[3]);
    }

    @Test
    void observedSpeedAveragesPeakStalenessAndFreshHistories() throws Exception {
        // For commands 1 to 9: out[2] comes after 1 s at 4 m/s, out[3] during the pause, out[4]
        // after half a second at 2 m/s, out[6] right after rejoining, out[7] after walking again
        // and out[9] after respawning.
        String[] out = play(game, "join", "walk 0.2 0 0 20", "pause 10", "walk 0.1 0 0 10",
                "join", "wait 1", "walk 0.2 0 0 5", "respawn", "wait 1");
        assertEquals(4.0, reading(out[2], "Speed"), 0.2);
        assertEquals(4.0, reading(out[2], "5s avg"), 0.2);
        assertEquals(4.0, reading(out[2], "1m avg"), 0.2);
        assertEquals(4.0, reading(out[2], "Peak"), 0.2);
        // While paused, the last speed stays on screen marked stale instead of falling to zero.
        assertTrue(out[3].contains("Speed: 4.00 m/s [stale]"), out[3]);
        // The paused half second is neither speed nor zero: 0.95 s at 4 m/s, then 0.45 s at 2 m/s.
        assertEquals(2.0, reading(out[4], "Speed"), 0.2);
        // The 30s average is distance over covered time: 0.95 * 4 + 0.45 * 2 = 4.7 m over 1.4 s,
        // about 3.36 m/s.
        assertEquals(4.7 / 1.4, reading(out[4], "30s avg"), 0.1);
        assertFalse(out[4].contains("[stale]"), out[4]);
        // Rejoining and respawning each start an empty history, so the speed shows -- and the peak
        // 0; out[7] shows that walking after the rejoin fills it again.
        for (int fresh : new int[]{6, 9}) {
            assertTrue(Double.isNaN(reading(out[fresh], "Speed")), out[fresh]);
            assertEquals(0.0, reading(out[fresh], "Peak"), 0.0);
        }
        assertEquals(4.0, reading(out[7], "Peak"), 0.2);
    }

    @Test
    void readingsFollowUnitsDecimalsRowsAndSourceSettings() throws Exception {
        writeConfig(game, "units = \"KPH\"", "decimalPlaces = 0", "showAverage30s = false",
                "showAverage1m = false", "showMeasurementSource = true");
        // Before the clicks, 4 m/s is 14.4 km/h, shown as 14 with no decimals, and the peak may
        // round to 15. One click each on Units and Decimals gives mph with one decimal, while
        // Current speed and Show source hide those rows.
        String[] out = play(game, "join", "walk 0.2 0 0 20", "config", "click Readings", "click Units",
                "click Decimals", "click Current speed", "click Show source", "click Save", "walk 0.2 0 0 1");
        assertTrue(out[2].matches("(?s).*\n  Speed: 14 km/h\n  5s avg: 14 km/h\n  Peak: 1[45] km/h\n  Source: Observed"), out[2]);
        assertTrue(out[10].matches("(?s).*\n  5s avg: \\d\\.\\d mph\n  Peak: \\d\\.\\d mph\n"), out[10]);
        // 4 m/s is about 8.95 mph.
        assertEquals(8.95, reading(out[10], "5s avg"), 0.2);
    }

    @Test
    void layoutAnchorsClampsScalesColoursAndHides() throws Exception {
        writeConfig(game, "showAverage5s = false", "showAverage30s = false", "showAverage1m = false",
                "showPeak = false");
        // gui 400 300 sets the screen size. Each loop pass runs config, Position, Save, wait 1 and
        // hud, so eleven passes step through twelve positions and each hud lands at out[4 + 5 *
        // i].
        List<String> script = new ArrayList<>(List.of("gui 400 300", "join", "wait 2", "hud"));
        for (int i = 1; i < 12; i++) script.addAll(List.of("config", "click Position", "click Save", "wait 1", "hud"));
        script.addAll(List.of("config", "type X offset 4096", "type Y offset -4096", "type Text color FF8800",
                "click +", "click +", "click +", "click +", "click +", "click Background", "click Background",
                "click Save", "wait 1", "hud", "hidegui on", "wait 1", "hidegui off", "config", "click Readings",
                "click Current speed", "click Show source", "click Save", "wait 1"));
        String[] out = play(game, script.toArray(String[]::new));
        // "Speed: 0.00 m/s" is 90 by 9 pixels on a 400 by 300 screen.
        String[] anchors = {"6.0,6.0", "155.0,6.0", "304.0,6.0", "6.0,145.0", "155.0,145.0", "304.0,145.0",
                "6.0,285.0", "155.0,285.0", "304.0,285.0", "155.0,227.0", "13.0,285.0", "297.0,285.0"};
        // With a 6 pixel margin the columns are 6, (400 - 90) / 2 = 155 and 400 - 90 - 6 = 304.
        // The rows are 6, (300 - 9) / 2 = 145.5 drawn at 145, and 300 - 9 - 6 = 285. The last two
        // anchors sit 6 pixels to either side of the 182 pixel hotbar centred at 200: 109 - 6 - 90
        // = 13 and 291 + 6 = 297.
        for (int i = 0; i < 12; i++) {
            String hud = out[4 + 5 * i];
            assertTrue(hud.contains("text " + anchors[i] + " scale 1.00 colour FFFFFFFF Speed: 0.00 m/s"), hud);
        }
        // Right of the hotbar, pushed off screen and clamped back: 1.5 times 94 by 13 with padding.
        String styled = out[73];
        // Five clicks on + raise the scale from 1.0 to 1.5, so the 94 by 13 box becomes 141 by
        // 19.5. The huge offsets push it past the right and top edges, where it is clamped to x
        // 400 - 141 = 259 and y 0, with the text 2 * 1.5 = 3 pixels inside. Two Background clicks
        // at 25 each give 50 percent, alpha 80 hex.
        assertTrue(styled.contains("fill 259.0,0.0 to 400.0,19.5 colour 80000000"), styled);
        assertTrue(styled.contains("text 262.0,3.0 scale 1.50 colour FFFF8800 Speed: 0.00 m/s"), styled);
        // out[75] is the wait while hidegui is on, so the HUD hides along with the game's
        // interface.
        assertTrue(out[75].contains("(nothing drawn)"), out[75]);
        // Current speed was the only reading row left on; once it is off, the final wait draws
        // nothing.
        assertTrue(out[out.length - 1].contains("(nothing drawn)"), out[out.length - 1]);
    }

    @Test
    void toggleKeyHidesAndSavesResetKeyClearsOnceBound() throws Exception {
        // 82 has no mapping at first, so the first key 82 leaves the peak alone. Once bind gives
        // the reset mapping key 82, pressing it clears the peak.
        String[] out = play(game, "join", "walk 0.2 0 0 10", "key 82", "wait 1",
                "bind key.speedreadout.reset 82", "key 82", "wait 2", "key 75", "wait 1");
        assertEquals(4.0, reading(out[4], "Peak"), 0.2);
        assertEquals(0.0, reading(out[7], "Peak"), 0.0);
        assertTrue(out[9].contains("(nothing drawn)"), out[9]);
        // The toggle key 75 hides the HUD and writes visible = false to the file straight away.
        assertTrue(configFile(game).contains("visible = false"));
        // A second play on the same folder starts hidden because of the saved file. History still
        // builds while hidden, so the peak is 4 once the toggle shows the HUD again.
        out = play(game, "join", "walk 0.2 0 0 5", "key 75", "wait 1");
        assertTrue(out[2].contains("(nothing drawn)"), out[2]);
        assertEquals(4.0, reading(out[4], "Peak"), 0.2);
        assertTrue(configFile(game).contains("visible = true"));
    }

    @Test
    void configScreenEditsBothPagesValidatesSavesAndCancels() throws Exception {
        // Here out[1] is the screen, out[5] follows +, - and -, out[6] to out[9] follow the colour
        // and offset edits, out[13] is the Readings page and out[23] is Save. out[24] to out[27]
        // are a cancelled Units change and out[29] is the reopened Readings page.
        String[] out = play(game, "config", "click Position", "click +", "click -", "click -",
                "type Text color #12345", "type Text color #ff8800", "type Y offset abc", "type Y offset -7",
                "click Visible", "click Only while", "click Background", "click Readings", "click Units",
                "click Ships", "click Current", "click 5s", "click 30s", "click 1m", "click Peak",
                "click Decimals", "click Show source", "click Save",
                "config", "click Readings", "click Units", "click Cancel", "config", "click Readings");
        assertTrue(out[1].contains("button Appearance (inactive)\n  button Readings\n"), out[1]);
        assertEquals(1, out[1].split("  fill ", -1).length - 1, out[1]);
        // 1.0 plus 0.1 minus 0.2 gives 0.9.
        assertTrue(out[5].contains("button Text size: 0.9x (inactive)"), out[5]);
        // #12345 has only five hex digits, so Save is inactive until a valid colour replaces it;
        // the text abc as Y offset does the same.
        assertTrue(out[6].contains("button Save (inactive)"), out[6]);
        assertTrue(out[7].contains("button Save\n"), out[7]);
        assertTrue(out[8].contains("button Save (inactive)"), out[8]);
        assertTrue(out[13].contains("button Appearance\n  button Readings (inactive)\n"), out[13]);
        assertTrue(out[22].contains("Show source: On\n  button Save\n"), out[22]);
        assertTrue(out[23].contains("screen closed"), out[23]);
        // One Position click moves TOP_LEFT to TOP_CENTER, one Decimals click moves 2 to 0 and one
        // Units click gives KPH.
        String[] saved = {"visible = false", "onlyWhileControlling = true", "position = \"TOP_CENTER\"",
                "textScale = 0.9", "textColor = \"#ff8800\"", "offsetX = 0", "offsetY = -7",
                "shipSimulationSpeed = false", "decimalPlaces = 0", "backgroundOpacity = 25",
                "showMeasurementSource = true", "units = \"KPH\"", "showCurrent = false", "showAverage5s = false",
                "showAverage30s = false", "showAverage1m = false", "showPeak = false"};
        for (String value : saved) assertTrue(configFile(game).contains(value + "\n"), value);
        assertTrue(out[27].contains("screen closed"), out[27]);
        // Cancel drops the second Units click, so the reopened page still shows km/h.
        assertTrue(out[29].contains("button Units: km/h\n  button Ships: Observed\n  button Current speed: Off"), out[29]);
    }

    @Test
    void configFileSurvivesRestartAndBrokenValuesGoBackToDefaults() throws Exception {
        // The first play saves km/h, and a second play reads it back from the file.
        play(game, "config", "click Readings", "click Units", "click Save");
        assertTrue(play(game, "config", "click Readings")[2].contains("Units: km/h"));
        // Each broken value falls back to its default on load, while the valid units line is kept.
        // The HUD then draws at 6,6 at scale 1 in white with two decimals, and the file is
        // rewritten with the defaults.
        writeConfig(game, "units = \"KPH\"", "textColor = \"red\"", "decimalPlaces = 7", "position = \"NOWHERE\"",
                "textScale = 9.0", "visible = \"yes\"");
        String[] out = play(game, "join", "walk 0.2 0 0 10", "hud");
        assertTrue(out[3].matches("(?s).*\n  text 6\\.0,6\\.0 scale 1\\.00 colour FFFFFFFF Speed: 14\\.\\d\\d km/h\n.*"), out[3]);
        String file = configFile(game);
        for (String value : new String[]{"units = \"KPH\"", "textColor = \"#FFFFFF\"", "decimalPlaces = 2",
                "position = \"TOP_LEFT\"", "textScale = 1.0", "visible = true"}) {
            assertTrue(file.contains(value + "\n"), value);
        }
    }

    @Test
    void serverPositionCorrectionIsAGapNotSpeed() throws Exception {
        // teleport moves the player 20 blocks between two walks. Counted as movement, that would
        // be 20 m in one 0.05 s tick, or 400 m/s. It becomes a gap instead, so the peak stays 4
        // and the 5s average carries ~ for the time it does not cover.
        String[] out = play(game, "join", "walk 0.2 0 0 10", "teleport 20 0 0", "walk 0.2 0 0 10");
        assertEquals(4.0, reading(out[4], "Peak"), 0.2);
        assertTrue(out[4].contains("5s avg: ~4.00 m/s"), out[4]);
    }
}
