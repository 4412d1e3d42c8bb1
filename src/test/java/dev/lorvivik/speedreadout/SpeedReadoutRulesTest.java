/*
 * Calls SpeedReadoutHistory and SpeedReadoutSampler directly with chosen times in seconds, so
 * spans, gaps and update rates can be set exactly. The history takes pairs of distance and
 * duration plus gaps. The sampler turns timed world positions, or ship-local positions inside a
 * SpeedReadoutShipObservation, into those entries.
 */
package dev.lorvivik.speedreadout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rules the readings rest on, at times no real-time run can set up. */
class SpeedReadoutRulesTest {
    @Test
    void historyProratesSkipsGapsSmoothsPeakAndRejectsBadSamples() {
        SpeedReadoutHistory history = new SpeedReadoutHistory();
        // 10 m over 2 s is 5 m/s; after a 1 s gap and then 1 m in 1 s, the history spans 4 s.
        history.add(10.0, 2.0);
        history.gap(1.0);
        history.add(1.0, 1.0);
        // The window [1, 4] holds half of the first span (5 m), the gap, and the last 1 m.
        assertEquals(3.0, history.average(3.0), 1e-9);
        // The average divides distance by covered time, 6 m over 2 s. Coverage is those 2 s out of
        // the 3 s window.
        assertEquals(2.0 / 3.0, history.coverage(3.0), 1e-9);
        // A single 0.05 s span of 1 m makes the current speed 20 m/s, yet the peak stays at 5.
        history.add(1.0, 0.05);
        assertEquals(20.0, history.current(), 1e-9);
        assertEquals(5.0, history.peak(), 1e-9);
        // clearSamples empties the spans but keeps the peak.
        history.clearSamples();
        assertEquals(0.0, history.coverage(5.0));
        assertEquals(5.0, history.peak(), 1e-9);
        // A negative distance and a zero-length gap each throw.
        assertThrows(IllegalArgumentException.class, () -> history.add(-1.0, 1.0));
        assertThrows(IllegalArgumentException.class, () -> history.gap(0.0));
    }

    @Test
    void samplerTurnsStallsJumpsAndMissingReadingsIntoGaps() {
        SpeedReadoutHistory history = new SpeedReadoutHistory();
        SpeedReadoutSampler sampler = new SpeedReadoutSampler(history);
        // false selects observed speed, taken from world positions.
        sampler.preference(false);
        sampler.sample(0.0, Vec3.ZERO, null);
        // 0.2 m in 0.05 s is 4 m/s.
        sampler.sample(0.05, new Vec3(0.2, 0, 0), null);
        assertEquals(4.0, sampler.current(0.05), 1e-9);
        // A 1 s stall, a 500 m jump in 0.05 s and a missing reading each become gaps rather than
        // speed. Only the first 0.05 s of the 1.15 s counts toward coverage, and the peak stays 4.
        sampler.sample(1.05, new Vec3(0.4, 0, 0), null);
        sampler.sample(1.10, new Vec3(500, 0, 0), null);
        sampler.missing(1.15);
        assertEquals(4.0, history.peak(), 1e-9);
        assertEquals(0.05 / 1.15, history.coverage(5.0), 1e-9);
        // The reading is stale after the stall, and by 2.1 s the current speed is NaN.
        assertTrue(sampler.stale(1.15));
        assertTrue(Double.isNaN(sampler.current(2.1)));
        // Switching the preference starts a fresh history with peak 0; no ship was seen, so
        // simulation() stays false.
        sampler.preference(true);
        assertEquals(0.0, history.peak());
        assertFalse(sampler.simulation());
    }

    @Test
    void walkingOnAStoppedShipCountsTheRealTimeBetweenUpdates() {
        SpeedReadoutHistory history = new SpeedReadoutHistory();
        SpeedReadoutSampler sampler = new SpeedReadoutSampler(history);
        UUID ship = UUID.randomUUID();
        // One second at 2 m/s, updated every 0.05 s, then half a second at 4 m/s, every 0.01 s.
        for (int i = 0; i <= 70; i++) {
            double now = i <= 20 ? i * 0.05 : 1.0 + (i - 20) * 0.01;
            Vec3 local = new Vec3(now <= 1.0 ? 2.0 * now : 2.0 + 4.0 * (now - 1.0), 0, 0);
            sampler.sample(now, Vec3.ZERO, new SpeedReadoutShipObservation(ship, local, true, List.of()));
        }
        // 4 m over 1.5 s. Averaging per update would instead give (20 * 2 + 50 * 4) / 70, about
        // 3.43, because the faster half second has more updates.
        assertEquals(4.0 / 1.5, history.average(1.5), 1e-6);
    }
}
