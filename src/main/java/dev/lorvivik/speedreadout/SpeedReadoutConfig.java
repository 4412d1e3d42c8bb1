/*
 * Declares the client config values that the overlay reads and the settings screen writes, all
 * built once in a static block into the single SPEC that the entry point registers. The ranges
 * given here (scale 0.5 to 4.0, offsets ±4096, decimals 0 to 2, opacity 0 to 100) are the same
 * bounds the settings screen enforces on its drafts. color() turns the stored hex string into a
 * packed ARGB int.
 */
package dev.lorvivik.speedreadout;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SpeedReadoutConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue VISIBLE, ONLY_WHILE_CONTROLLING, SHIP_SIMULATION;
    public static final ModConfigSpec.EnumValue<Position> POSITION;
    public static final ModConfigSpec.DoubleValue SCALE;
    public static final ModConfigSpec.ConfigValue<String> COLOR;
    public static final ModConfigSpec.IntValue OFFSET_X, OFFSET_Y, DECIMALS, BACKGROUND_OPACITY;
    public static final ModConfigSpec.BooleanValue SHOW_SOURCE;
    public static final ModConfigSpec.EnumValue<SpeedReadoutUnit> UNIT;
    public static final ModConfigSpec.BooleanValue SHOW_CURRENT, SHOW_AVERAGE_5S, SHOW_AVERAGE_30S,
            SHOW_AVERAGE_60S, SHOW_PEAK;

    /**
     * Order matters because the settings screen cycles positions by ordinal, so inserting a
     * constant changes the click sequence.
     */
    public enum Position {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT,
        MIDDLE_LEFT, CENTER, MIDDLE_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, ABOVE_HOTBAR,
        LEFT_OF_HOTBAR, RIGHT_OF_HOTBAR
    }

    static {
        // Each define call adds an entry in call order, and every static final value must be
        // assigned here before build() produces SPEC.
        var b = new ModConfigSpec.Builder();
        VISIBLE = b.comment("Overlay visibility. The toggle hotkey also saves this value.")
                .define("visible", true);
        ONLY_WHILE_CONTROLLING = b.comment("Only show while using supported Create/Aeronautics controls. " +
                        "Riding or standing aboard alone does not count. The visibility hotkey still applies.")
                .define("onlyWhileControlling", false);
        POSITION = b.comment("Screen anchor. Hotbar anchors use the vanilla hotbar position.")
                .defineEnum("position", Position.TOP_LEFT);
        SCALE = b.comment("Text scale relative to Minecraft's GUI scale.")
                .defineInRange("textScale", 1.0, 0.5, 4.0);
        // The validator accepts only a String of six hex digits with an optional leading #, such
        // as "#1A2B3C" or "1a2b3c", which is the form color() and the screen's own check expect.
        COLOR = b.comment("Six-digit RGB hex text color, with or without #.")
                .define("textColor", "#FFFFFF", value -> value instanceof String color
                        && color.matches("#?[0-9a-fA-F]{6}"));
        OFFSET_X = b.comment("Horizontal adjustment in GUI pixels. Positive moves right.")
                .defineInRange("offsetX", 0, -4096, 4096);
        OFFSET_Y = b.comment("Vertical adjustment in GUI pixels. Positive moves down.")
                .defineInRange("offsetY", 0, -4096, 4096);
        SHIP_SIMULATION = b.comment("Use timestamped Sable ship poses in simulated seconds when available. " +
                        "Disable to measure player travel per real second. Missing observations are gaps, not zeroes.")
                .define("shipSimulationSpeed", true);
        // Capped at 2 because the settings screen cycles 0, 1, 2 using modulo 3.
        DECIMALS = b.comment("Number of decimal places in speed readings.")
                .defineInRange("decimalPlaces", 2, 0, 2);
        // The settings screen steps this by 25 and wraps to 0 after 100.
        BACKGROUND_OPACITY = b.comment("Black overlay background opacity in percent. Zero disables it.")
                .defineInRange("backgroundOpacity", 0, 0, 100);
        SHOW_SOURCE = b.comment("Show the actual measurement source: Simulation, Observed, or Unavailable.")
                .define("showMeasurementSource", false);
        UNIT = b.comment("Display units: MPS (m/s), KPH (km/h), or MPH (mph). History is retained when changed.")
                .defineEnum("units", SpeedReadoutUnit.MPS);
        SHOW_CURRENT = b.comment("Show current speed.").define("showCurrent", true);
        SHOW_AVERAGE_5S = b.comment("Show the 5-second average.").define("showAverage5s", true);
        SHOW_AVERAGE_30S = b.comment("Show the 30-second average.").define("showAverage30s", true);
        SHOW_AVERAGE_60S = b.comment("Show the 1-minute average.").define("showAverage1m", true);
        SHOW_PEAK = b.comment("Show peak smoothed speed since reset or world change.")
                .define("showPeak", true);
        SPEC = b.build();
    }

    /**
     * Strips any # and parses the rest as base 16, then forces the alpha byte to opaque: "#336699"
     * becomes 0xFF336699. It relies on the spec validator to guarantee that the parse sees six hex
     * digits.
     */
    public static int color() {
        return 0xFF000000 | Integer.parseInt(COLOR.get().replace("#", ""), 16);
    }

    private SpeedReadoutConfig() {
    }
}
