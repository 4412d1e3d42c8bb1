/*
 * Keeps a rolling 60-second timeline of distance samples and gaps in the caller's seconds, and
 * derives speeds from it. Gaps carry NaN distance, so they advance the clock but count toward
 * neither averages nor coverage. Windowed queries look back from the latest time and prorate any
 * segment that straddles the window start. peak tracks the 0.25-second average and survives
 * clearSamples but not reset.
 */
package dev.lorvivik.speedreadout;

import java.util.ArrayDeque;

public final class SpeedReadoutHistory {
    private record Segment(double start, double end, double distance) {
    }

    private final ArrayDeque<Segment> segments = new ArrayDeque<>();
    private double time;
    private double current;
    private double peak;

    public void reset() {
        clearSamples();
        peak = 0.0;
    }

    public void clearSamples() {
        segments.clear();
        time = 0.0;
        current = 0.0;
    }

    public void add(double distance, double seconds) {
        if (!Double.isFinite(distance) || !Double.isFinite(seconds) || distance < 0.0 || seconds <= 0.0)
            throw new IllegalArgumentException("Invalid speed sample");
        current = distance / seconds;
        append(distance, seconds);
        peak = Math.max(peak, displaySpeed());
    }

    public void gap(double seconds) {
        if (!Double.isFinite(seconds) || seconds <= 0.0)
            throw new IllegalArgumentException("Invalid gap");
        append(Double.NaN, seconds);
    }

    private void append(double distance, double seconds) {
        segments.addLast(new Segment(time, time + seconds, distance));
        time += seconds;
        // A segment is kept until its end is at least 60 seconds old, which limits the longest
        // usable window.
        while (!segments.isEmpty() && segments.peekFirst().end <= time - 60.0)
            segments.removeFirst();
    }

    public double current() {
        return current;
    }

    public double displaySpeed() {
        return average(0.25);
    }

    public double peak() {
        return peak;
    }

    public double average(double seconds) {
        double distance = 0.0, duration = 0.0, start = start(seconds);
        for (var s : segments) {
            double overlap = s.end - Math.max(start, s.start);
            if (overlap > 0.0 && Double.isFinite(s.distance)) {
                // Distance is prorated by time: a 1-second segment of 2 m with half of it inside
                // the window adds 1 m and 0.5 s.
                distance += s.distance * overlap / (s.end - s.start);
                duration += overlap;
            }
        }
        return duration > 0.0 ? distance / duration : 0.0;
    }

    public double coverage(double seconds) {
        double start = start(seconds), duration = 0.0;
        for (var s : segments) {
            double overlap = s.end - Math.max(start, s.start);
            if (overlap > 0.0 && Double.isFinite(s.distance)) duration += overlap;
        }
        // Returns the share of the window filled by real samples: 4 s of samples and 1 s of gap in
        // a 5-second window gives 0.8.
        return time > start ? Math.min(1.0, duration / (time - start)) : 0.0;
    }

    private double start(double seconds) {
        return Math.max(0.0, time - Math.max(0.0, seconds));
    }
}
