/*
 * Turns a ship's tick-stamped pose frames and the local player's sampled position into
 * distance-over-time samples for a SpeedReadoutHistory, and caches its display speed. Each frame
 * newer than the last handled tick is paired with the one before it, and batch wall time is spread
 * across ticks to query the player's local motion. After correct(), sampling waits for a fresh
 * frame, and while stopped only local motion is sampled.
 */
package dev.lorvivik.speedreadout;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

final class SpeedReadoutShipTracker {
    private SpeedReadoutShipObservation.Frame previous;
    private long lastTick = Long.MIN_VALUE;
    private final SpeedReadoutLocalMotion local = new SpeedReadoutLocalMotion();
    private double previousWall = Double.NaN;
    private double frameWall = Double.NaN;
    private boolean wasStopped;
    private boolean correction;
    private double lastGood = Double.NEGATIVE_INFINITY;
    private double display;

    void pause() {
        local.pause();
        frameWall = Double.NaN;
        previousWall = Double.NaN;
    }

    void correct() {
        correction = true;
        lastGood = Double.NEGATIVE_INFINITY;
    }

    void update(SpeedReadoutHistory history, SpeedReadoutShipObservation observation, double now) {
        // NaN on the first call or after pause(), and NaN fails every range check below, so no
        // stopped-mode sample or gap is added.
        double wall = now - previousWall;
        local.add(observation.localPlayer(), now);
        List<SpeedReadoutShipObservation.Frame> frames = observation.frames().stream().sorted(Comparator.comparingInt(SpeedReadoutShipObservation.Frame::tick)).toList();
        if (correction) {
            if (!frames.isEmpty() && frames.getLast().tick() > lastTick) {
                SpeedReadoutShipObservation.Frame latest = frames.getLast();
                // Each skipped tick counts 0.05 s, so going from tick 40 to 46 records a 0.3 s
                // gap.
                if (lastTick != Long.MIN_VALUE) history.gap((latest.tick() - lastTick) * 0.05);
                previous = latest;
                lastTick = latest.tick();
                correction = false;
            }
            local.reset(observation.localPlayer(), now);
            frameWall = now;
            previousWall = now;
            // A moving ship gets no sample on this call; a stopped one falls through with no frame
            // to pair against.
            if (!observation.stopped()) return;
            correction = false;
            previous = null;
        }
        // Keeps the first frame after a restart from pairing with a pose from before the stop.
        if (wasStopped && !observation.stopped()) previous = null;
        if (lastTick == Long.MIN_VALUE && !frames.isEmpty()) {
            previous = frames.getLast();
            lastTick = previous.tick();
            frameWall = now;
            local.reset(observation.localPlayer(), now);
        }
        long batchStart = lastTick;
        long batchEnd = frames.isEmpty() ? lastTick : frames.getLast().tick();
        double batchWall = frameWall;
        for (SpeedReadoutShipObservation.Frame frame : frames) {
            if (frame.tick() <= lastTick) continue;
            if (previous != null) {
                double seconds = (frame.tick() - (long) previous.tick()) * 0.05;
                // Maps ticks linearly onto wall time from batchWall to now: with 10 to 10.3 s over
                // ticks 100 to 106, tick 102 maps to 10.1. A frame here is newer than batchStart,
                // so the divisor is positive.
                double from = batchWall + (now - batchWall) * (previous.tick() - batchStart) / (batchEnd - batchStart);
                double to = batchWall + (now - batchWall) * (frame.tick() - batchStart) / (batchEnd - batchStart);
                SpeedReadoutLocalMotion.Estimate motion = local.estimate(from, to);
                Vec3 point = Double.isFinite(batchWall) ? motion.position() : observation.localPlayer();
                Vec3 velocity = Double.isFinite(batchWall) ? motion.velocity() : Vec3.ZERO;
                // Steps the player back along its velocity to the previous frame, so each pose
                // maps its own ship-local point into the world.
                Vec3 beforeLocal = point.subtract(velocity.scale(seconds));
                double distance = frame.pose().transform(point).distanceTo(previous.pose().transform(beforeLocal));
                // Accepts steps of at most 0.5 s and 5000 units per second; a rejected step
                // becomes a gap of its length.
                if (seconds > 0 && seconds <= 0.5 && (motion.valid() || !Double.isFinite(batchWall)) && Double.isFinite(distance) && distance / seconds <= 5000) {
                    history.add(distance, seconds);
                    display = history.displaySpeed();
                    lastGood = now;
                } else if (seconds > 0) {
                    history.gap(seconds);
                }
            }
            previous = frame;
            lastTick = frame.tick();
        }
        if (lastTick != batchStart) {
            frameWall = now;
            local.reset(observation.localPlayer(), now);
        }
        if (observation.stopped()) {
            previous = null;
            SpeedReadoutLocalMotion.Estimate motion = local.estimate(previousWall, now);
            // Uses local velocity times wall time only for intervals from 5 ms to 0.5 s; other
            // positive intervals become gaps capped at 0.5 s.
            if (wall >= 0.005 && wall <= 0.5 && motion.valid()) {
                history.add(motion.velocity().length() * wall, wall);
                display = history.displaySpeed();
                lastGood = now;
            } else if (wall > 0) {
                history.gap(Math.min(0.5, wall));
            }
            local.reset(observation.localPlayer(), now);
            frameWall = now;
        }
        previousWall = now;
        wasStopped = observation.stopped();
    }

    double current(double now) {
        // The cached speed shows for 2 s after the last accepted sample, then reads NaN.
        return now - lastGood <= 2 ? display : Double.NaN;
    }

    boolean stale(double now) {
        return now - lastGood > 0.3;
    }
}
