/*
 * Plays ship scenes through Game.play. ship X Y Z moves a ship that many blocks a tick, and a
 * fourth value turns it in degrees a tick. ship stop halts it, ship leave takes the player off it,
 * and walk moves the player across the deck. Each test reads the Speed row and the Source row,
 * which showSource turns on.
 */
package dev.lorvivik.speedreadout;

import static dev.lorvivik.speedreadout.Game.play;
import static dev.lorvivik.speedreadout.Game.reading;
import static dev.lorvivik.speedreadout.Game.writeConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ship speed through the Sable stand-in, played through the runner. */
class SpeedReadoutShipJobsTest {
    @TempDir
    Path game;

    @BeforeEach
    void showSource() throws Exception {
        writeConfig(game, "showMeasurementSource = true");
    }

    @Test
    void simulationReadsShipSnapshotsPlusTheWalkAcrossTheDeck() throws Exception {
        // A ship at 0.5 blocks a tick moves at 10 m/s. Walking 0.1 a tick the same way on deck
        // adds 2 m/s, 12 in all.
        String[] out = play(game, "join", "walk 0.1 0 0 10", "ship 0.5 0 0", "wait 20", "walk 0.1 0 0 20",
                "ship leave", "wait 10");
        assertEquals(10.0, reading(out[4], "Speed"), 0.3);
        assertEquals(10.0, reading(out[4], "5s avg"), 0.3);
        assertTrue(out[4].contains("Source: Simulation"), out[4]);
        assertEquals(12.0, reading(out[5], "Speed"), 0.3);
        // Leaving the ship switches to observed speed and starts a fresh history, so the peak is
        // 0.
        assertEquals(0.0, reading(out[7], "Peak"), 0.0);
        assertTrue(out[7].contains("Source: Observed"), out[7]);
    }

    @Test
    void stoppedShipStillMeasuresTheWalkOnDeck() throws Exception {
        // With the ship stopped no snapshots arrive, yet the 2 m/s walk is still measured under
        // Simulation.
        String[] out = play(game, "join", "ship 0.5 0 0", "wait 10", "ship stop", "walk 0.1 0 0 20");
        assertEquals(2.0, reading(out[5], "Speed"), 0.2);
        assertTrue(out[5].contains("Source: Simulation"), out[5]);
    }

    @Test
    void observedMeasuresWorldProjectedMovementAndSwitchingStartsAfresh() throws Exception {
        // writeConfig replaces the file written in showSource, so the source row is listed again.
        writeConfig(game, "showMeasurementSource = true", "shipSimulationSpeed = false");
        // out[3] gets 12 m/s from world positions projected out of the ship. Switching Ships to
        // Simulation clears the history, so out[8] shows peak 0 and out[9] shows the ship's 10 m/s
        // with the player standing still.
        String[] out = play(game, "join", "ship 0.5 0 0", "walk 0.1 0 0 20", "config", "click Readings",
                "click Ships", "click Save", "wait 1", "wait 20");
        assertEquals(12.0, reading(out[3], "Speed"), 0.3);
        assertTrue(out[3].contains("Source: Observed"), out[3]);
        assertEquals(0.0, reading(out[8], "Peak"), 0.0);
        assertEquals(10.0, reading(out[9], "Speed"), 0.3);
        assertTrue(out[9].contains("Source: Simulation"), out[9]);
    }

    @Test
    void turningShipMovesAPlayerOffItsRotationPoint() throws Exception {
        // Three blocks off the rotation point, turning 9 degrees a tick: pi radians a second.
        String[] out = play(game, "join", "ship 0 0 0", "walk 0 0 0.15 20", "ship 0 0 0 9", "wait 20");
        assertEquals(3.0 * Math.PI, reading(out[5], "Speed"), 0.3);
    }
}
