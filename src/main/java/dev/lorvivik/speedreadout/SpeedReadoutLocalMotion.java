/*
 * Records timed straight-line segments between successive positions and integrates them over a
 * requested time window. The result is the average velocity over that window and the interpolated
 * position at its end. reset seeds the starting point, add appends one segment per later position,
 * and pause drops both the segments and the last point, so the next add only seeds a new start.
 */
package dev.lorvivik.speedreadout;

import java.util.ArrayDeque;

import net.minecraft.world.phys.Vec3;

final class SpeedReadoutLocalMotion {
    /**
     * valid is false when the segments do not cover the whole window or when any overlapping
     * segment failed the plausibility check.
     */
    record Estimate(Vec3 position, Vec3 velocity, boolean valid) {
    }

    private record Segment(
            double start, double end, Vec3 from, Vec3 to, boolean valid) {
    }

    private final ArrayDeque<Segment> segments = new ArrayDeque<>();
    private Vec3 last;
    private double time;

    void reset(Vec3 position, double now) {
        segments.clear();
        last = position;
        time = now;
    }

    void pause() {
        segments.clear();
        last = null;
    }

    void add(Vec3 position, double now) {
        // Skips zero or backward time steps, and after a pause the first add only seeds the last
        // point.
        if (last != null && now > time) {
            double seconds = now - time;
            double distance = position.distanceTo(last);
            // A segment with no movement is always valid. Otherwise its interval must be 0.005 to
            // 0.5 seconds and its distance at most 30 per second: moving 2.0 in 0.05 seconds is 40
            // per second, so that segment is invalid.
            boolean valid = distance <= 1.0e-7
                    || seconds >= 0.005
                    && seconds <= 0.5
                    && distance <= 30.0 * seconds;
            segments.addLast(new Segment(time, now, last, position, valid));
            while (segments.size() > 256) segments.removeFirst();
        }
        last = position;
        time = now;
    }

    Estimate estimate(double start, double end) {
        // An empty or reversed window returns zero velocity and is marked invalid.
        if (!(end > start)) return new Estimate(last, Vec3.ZERO, false);
        Vec3 integral = Vec3.ZERO;
        Vec3 position = last;
        double covered = 0.0;
        boolean valid = true;
        for (Segment s : segments) {
            double overlap = Math.min(end, s.end) - Math.max(start, s.start);
            if (overlap <= 0.0) continue;
            covered += overlap;
            valid &= s.valid;
            // Each segment adds its displacement in proportion to its overlap: a segment from 0 to
            // 0.1 seconds moving 1.0, in a window from 0.05 to 0.1, adds 0.5. Dividing the sum by
            // the window length gives the average velocity.
            integral = integral.add(s.to.subtract(s.from)
                    .scale(overlap / (s.end - s.start)));
            // The end position is interpolated inside a segment that reaches the window's end; the
            // last such segment in order wins.
            if (end <= s.end) {
                position = s.from.add(s.to.subtract(s.from)
                        .scale((end - s.start) / (s.end - s.start)));
            }
        }
        double seconds = end - start;
        // Only valid when the segments cover the whole requested window
        valid &= Math.abs(covered - seconds) < 1.0e-6;
        return new Estimate(position, integral.scale(1.0 / seconds), valid);
    }
}
