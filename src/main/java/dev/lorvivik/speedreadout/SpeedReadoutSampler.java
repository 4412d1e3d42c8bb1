/*
 * Turns positions or ship observations into history entries and a current speed. Without an
 * observation, each pair of positions becomes a distance-over-interval sample that must pass
 * plausibility limits. With an observation, a per-ship tracker takes over and the sampler only
 * remembers the position. Changing or leaving a ship, flipping the simulation preference, or a
 * correction resets the history or breaks it with a gap, so no sample spans a discontinuity.
 */
package dev.lorvivik.speedreadout;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

final class SpeedReadoutSampler {
    private final SpeedReadoutHistory history;
    private Vec3 previous;
    private double previousTime = Double.NaN;
    /**
     * Time of the last accepted sample; negative infinity means none, so the current speed is NaN
     * and the readout is stale.
     */
    private double lastGood = Double.NEGATIVE_INFINITY;
    private double display;
    private UUID ship;
    private SpeedReadoutShipTracker tracker;
    /**
     * Null until the first preference call, so that first call never resets.
     */
    private Boolean simulationPreference;
    private boolean correction;

    SpeedReadoutSampler(SpeedReadoutHistory history) {
        this.history = history;
    }

    void reset() {
        history.reset();
        rebase();
    }

    void pause() {
        previous = null;
        previousTime = Double.NaN;
        if (tracker != null) tracker.pause();
    }

    void rebase() {
        previous = null;
        previousTime = Double.NaN;
        ship = null;
        tracker = null;
        lastGood = Double.NEGATIVE_INFINITY;
        display = 0.0;
        correction = false;
    }

    void preference(boolean simulation) {
        if (simulationPreference != null && simulationPreference != simulation) reset();
        simulationPreference = simulation;
    }

    void correct() {
        correction = true;
        lastGood = Double.NEGATIVE_INFINITY;
        if (tracker != null) tracker.correct();
    }

    void missing(double now) {
        // Gaps are recorded here only for direct sampling; with a tracker, only the previous
        // position is forgotten.
        if (tracker == null && Double.isFinite(previousTime) && now > previousTime) {
            history.gap(now - previousTime);
        }
        previous = null;
        previousTime = now;
    }

    void sample(
            double now,
            Vec3 position,
            SpeedReadoutShipObservation observation) {
        if (observation != null) {
            // Arriving on a ship from none resets the history fully, while moving from one ship to
            // another only clears its samples; either way a fresh tracker is created.
            if (!observation.id().equals(ship)) {
                if (ship == null) {
                    history.reset();
                    rebase();
                } else {
                    history.clearSamples();
                    previous = null;
                    previousTime = Double.NaN;
                }
                ship = observation.id();
                tracker = new SpeedReadoutShipTracker();
            }
            tracker.update(history, observation, now);
            previous = position;
            previousTime = now;
            correction = false;
            return;
        }
        // Losing the observation after being on a ship resets the history fully.
        if (ship != null) {
            history.reset();
            rebase();
        }
        if (correction) {
            transition(now);
            correction = false;
        }
        if (previous != null) {
            double seconds = now - previousTime;
            double distance = position.distanceTo(previous);
            // A sample is accepted for an interval of 0.005 to 0.5 seconds at no more than 5000
            // per second: 3.0 in 0.05 seconds is 60 per second and is kept. A positive interval
            // outside these limits, such as 0.6 seconds, is recorded as a gap.
            if (seconds >= 0.005
                    && seconds <= 0.5
                    && Double.isFinite(distance)
                    && distance / seconds <= 5000.0) {
                history.add(distance, seconds);
                display = history.displaySpeed();
                lastGood = now;
            } else if (seconds > 0.0) {
                history.gap(seconds);
            }
        }
        previous = position;
        previousTime = now;
    }

    private void transition(double now) {
        if (Double.isFinite(previousTime) && now > previousTime) {
            history.gap(now - previousTime);
        }
        previous = null;
        lastGood = Double.NEGATIVE_INFINITY;
    }

    double current(double now) {
        // Without a tracker, the last display value is shown for up to 2 seconds after the last
        // good sample, then NaN, which prints as "--".
        return tracker != null
                ? tracker.current(now)
                : now - lastGood <= 2.0 ? display : Double.NaN;
    }

    boolean stale(double now) {
        // Without a tracker, the readout is stale once 0.3 seconds pass without a good sample.
        return tracker != null ? tracker.stale(now) : now - lastGood > 0.3;
    }

    boolean simulation() {
        return tracker != null;
    }
}
