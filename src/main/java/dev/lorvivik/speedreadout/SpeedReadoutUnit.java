/*
 * Speed units with display labels; convert multiplies a metres-per-second value by the unit's
 * factor, so 10 m/s becomes 36 km/h.
 */
package dev.lorvivik.speedreadout;

public enum SpeedReadoutUnit {
    MPS("m/s", 1.0), KPH("km/h", 3.6), MPH("mph", 2.236936292054402);

    private final String label;
    private final double multiplier;

    SpeedReadoutUnit(String label, double multiplier) {
        this.label = label;
        this.multiplier = multiplier;
    }

    public String label() { return label; }
    public double convert(double metersPerSecond) { return metersPerSecond * multiplier; }
}
