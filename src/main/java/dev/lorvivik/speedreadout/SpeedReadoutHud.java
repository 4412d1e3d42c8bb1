/*
 * Drives the on-screen speed readout. Each client tick drains the two key bindings, feeds either
 * the player's projected world position or a ship observation into the shared sampler, and
 * rebuilds a cached array of text lines. The render hook only lays out and draws that cached
 * array, so the lines it draws are the ones built by the latest tick. All state is static and
 * shared between the two handlers. A missing player, a pause, or a change of level or player
 * entity resets or pauses the sampler so that no sample spans the break.
 */
package dev.lorvivik.speedreadout;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class SpeedReadoutHud {
    /**
     * Defaults to the K key; each press flips the saved visibility option.
     */
    private static final KeyMapping TOGGLE = new KeyMapping(
            "key.speedreadout.toggle",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            "key.categories.speedreadout");
    /**
     * Has no default key, so it does nothing until the user binds one.
     */
    private static final KeyMapping RESET = new KeyMapping(
            "key.speedreadout.reset",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.speedreadout");

    /**
     * The sampler writes this history and refreshLines reads peak and averages from it, so both
     * must refer to the same instance.
     */
    private static final SpeedReadoutHistory HISTORY = new SpeedReadoutHistory();
    private static final SpeedReadoutSampler SAMPLER = new SpeedReadoutSampler(HISTORY);
    /**
     * Wall-clock seconds from System.nanoTime, updated only on ticks that have a player and level;
     * refreshLines reads it for the current speed and the staleness check.
     */
    private static double sampleTime;
    private static Level previousLevel;
    private static Entity previousPlayer;
    /**
     * Written by tick and read by render; an empty array makes render draw nothing.
     */
    private static String[] lines = new String[0];
    /**
     * True only when the only-while-controlling option is on and the control bridge reports
     * control, so render hides the readout whenever that option is on and this is false.
     */
    private static boolean controlling;
    private static boolean positionCorrection;
    private static boolean sourceUnavailable;

    /**
     * Sets a flag that the next unpaused tick with a player consumes, so the jump is handled
     * before that tick's sample.
     */
    public static void markPositionCorrection() {
        positionCorrection = true;
    }

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
        event.register(RESET);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The loop drains every queued press and saves after each one, so two presses in one tick
        // leave visibility unchanged.
        while (TOGGLE.consumeClick()) {
            SpeedReadoutConfig.VISIBLE.set(!SpeedReadoutConfig.VISIBLE.get());
            SpeedReadoutConfig.SPEC.save();
        }
        while (RESET.consumeClick()) reset();
        // With no player or level, everything is cleared, including the remembered level and
        // player, and the lines are rebuilt from the emptied sampler.
        if (mc.player == null || mc.level == null) {
            controlling = false;
            reset();
            previousLevel = null;
            previousPlayer = null;
            refreshLines();
            return;
        }
        controlling = SpeedReadoutConfig.ONLY_WHILE_CONTROLLING.get()
                && SpeedReadoutControlBridge.isControlling();
        sampleTime = System.nanoTime() / 1_000_000_000.0;
        // Pausing drops the previous position so the paused interval is never measured as motion,
        // but the lines are still refreshed.
        if (mc.isPaused()) {
            SAMPLER.pause();
            refreshLines();
            return;
        }
        // Compares by reference, so a dimension change or a new player entity after respawn resets
        // the history.
        if (previousLevel != mc.level || previousPlayer != mc.player) reset();
        previousLevel = mc.level;
        previousPlayer = mc.player;
        boolean simulation = SpeedReadoutConfig.SHIP_SIMULATION.get();
        // The sampler resets itself when this option flips between ticks.
        SAMPLER.preference(simulation);
        // The correction is applied before sampling so the corrected jump is not counted as
        // movement.
        if (positionCorrection) {
            SAMPLER.correct();
            positionCorrection = false;
        }
        // If projection fails or is in its retry delay, this returns the unprojected position and
        // the bridge's world flag is set.
        Vec3 pos = SpeedReadoutSableBridge.world(mc.level, mc.player.position());
        SpeedReadoutShipObservation observation = simulation
                ? SpeedReadoutSableBridge.observe(mc.player)
                : null;
        // Because && binds tighter than ||, the source counts as unavailable when simulation is on
        // and the snapshot read failed, or whenever the world projection failed; both flags are
        // read after the calls above that set them.
        sourceUnavailable = simulation && SpeedReadoutSableBridge.temporarilyUnavailable()
                || SpeedReadoutSableBridge.worldUnavailable();
        // An unavailable source records a gap instead of a sample.
        if (sourceUnavailable) SAMPLER.missing(sampleTime);
        else SAMPLER.sample(sampleTime, pos, observation);
        refreshLines();
    }

    private static void refreshLines() {
        ArrayList<String> visible = new ArrayList<>(5);
        SpeedReadoutUnit unit = SpeedReadoutConfig.UNIT.get();
        if (SpeedReadoutConfig.SHOW_CURRENT.get()) {
            visible.add(format("Speed", SAMPLER.current(sampleTime), unit));
        }
        if (SpeedReadoutConfig.SHOW_AVERAGE_5S.get()) visible.add(average("5s avg", 5.0, unit));
        if (SpeedReadoutConfig.SHOW_AVERAGE_30S.get()) visible.add(average("30s avg", 30.0, unit));
        if (SpeedReadoutConfig.SHOW_AVERAGE_60S.get()) visible.add(average("1m avg", 60.0, unit));
        if (SpeedReadoutConfig.SHOW_PEAK.get()) visible.add(format("Peak", HISTORY.peak(), unit));
        // The stale marker goes on whichever line comes first, since any of the speed lines may be
        // turned off.
        if (SAMPLER.stale(sampleTime) && !visible.isEmpty()) visible.set(0, visible.getFirst() + " [stale]");
        // The source line is added only when there is at least one speed line, so with every speed
        // line off render still sees an empty array and draws nothing.
        if (SpeedReadoutConfig.SHOW_SOURCE.get() && !visible.isEmpty()) {
            visible.add("Source: " + (sourceUnavailable
                    ? "Unavailable"
                    : (SAMPLER.simulation() ? "Simulation" : "Observed")));
        }
        lines = visible.toArray(String[]::new);
    }

    /**
     * Non-finite speeds print as "--" with the unit label. Values below half of the last printed
     * digit print as zero: with 2 decimals the threshold is 0.005, so 0.004 shows "0.00".
     * Locale.ROOT keeps the decimal point independent of the user's locale.
     */
    private static String format(
            String label,
            double metersPerSecond,
            SpeedReadoutUnit unit) {
        if (!Double.isFinite(metersPerSecond)) {
            return label + ": -- " + unit.label();
        }
        double speed = unit.convert(metersPerSecond);
        int decimals = SpeedReadoutConfig.DECIMALS.get();
        return String.format(
                Locale.ROOT,
                "%s: %." + decimals + "f %s",
                label,
                speed < 0.5 * Math.pow(10.0, -decimals) ? 0.0 : speed,
                unit.label());
    }

    /**
     * Zero coverage prints "--". Coverage above zero but below 0.999999 gets a "~" after the colon
     * to mark a partial window, for example "5s avg: ~3.20 m/s".
     */
    private static String average(String label, double window, SpeedReadoutUnit unit) {
        double coverage = HISTORY.coverage(window);
        String text = format(
                label,
                coverage > 0.0 ? HISTORY.average(window) : Double.NaN,
                unit);
        return coverage > 0.0 && coverage < 0.999999 ? text.replace(": ", ": ~") : text;
    }

    private static void reset() {
        SAMPLER.reset();
        sourceUnavailable = false;
        positionCorrection = false;
    }

    /**
     * Only reads the cached lines; every early return leaves the screen untouched.
     */
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui
                || !SpeedReadoutConfig.VISIBLE.get() || lines.length == 0) return;
        if (SpeedReadoutConfig.ONLY_WHILE_CONTROLLING.get() && !controlling) return;
        GuiGraphics g = event.getGuiGraphics();
        float scale = SpeedReadoutConfig.SCALE.get().floatValue();
        int textWidth = 0;
        for (String line : lines) textWidth = Math.max(textWidth, mc.font.width(line));
        // Adds 2 pixels between lines, and contentHeight drops the trailing gap: 3 lines with a
        // 9-pixel font give 3 * 11 - 2 = 31.
        int lineHeight = mc.font.lineHeight + 2;
        boolean background = SpeedReadoutConfig.BACKGROUND_OPACITY.get() > 0;
        int padding = background ? 2 : 0;
        int contentHeight = lines.length * lineHeight - 2;
        // The box size is in scaled GUI pixels so that anchoring and clamping use the size
        // actually drawn; the fill and text below use unscaled units inside the scaled pose.
        int w = (int) Math.ceil((textWidth + padding * 2) * scale);
        int h = (int) Math.ceil((contentHeight + padding * 2) * scale);
        int sw = g.guiWidth(), sh = g.guiHeight();
        // Positions not listed in the switch keep this top-left corner with a 6-pixel margin.
        int x = 6, y = 6;
        switch (SpeedReadoutConfig.POSITION.get()) {
            case TOP_CENTER -> x = (sw - w) / 2;
            case TOP_RIGHT -> x = sw - w - 6;
            case MIDDLE_LEFT -> y = (sh - h) / 2;
            case CENTER -> { x = (sw - w) / 2; y = (sh - h) / 2; }
            case MIDDLE_RIGHT -> { x = sw - w - 6; y = (sh - h) / 2; }
            case BOTTOM_LEFT -> y = sh - h - 6;
            case BOTTOM_CENTER -> { x = (sw - w) / 2; y = sh - h - 6; }
            case BOTTOM_RIGHT -> { x = sw - w - 6; y = sh - h - 6; }
            case ABOVE_HOTBAR -> { x = (sw - w) / 2; y = sh - 64 - h; }
            case LEFT_OF_HOTBAR -> { x = sw / 2 - 97 - w; y = sh - 6 - h; }
            case RIGHT_OF_HOTBAR -> { x = sw / 2 + 97; y = sh - 6 - h; }
            default -> {}
        }
        // Applies the user offset, then clamps so the box stays on screen; the inner max(0, ...)
        // pins a box wider than the screen to 0 instead of a negative value.
        x = Math.max(0, Math.min(Math.max(0, sw - w), x + SpeedReadoutConfig.OFFSET_X.get()));
        y = Math.max(0, Math.min(Math.max(0, sh - h), y + SpeedReadoutConfig.OFFSET_Y.get()));

        // Popping in finally keeps the pose stack balanced if drawing throws.
        g.pose().pushPose();
        try {
            g.pose().translate(x, y, 0.0f);
            g.pose().scale(scale, scale, 1);
            if (background) {
                // The opacity is scaled by 2.55 into the alpha byte of a black colour: 50 gives
                // round(127.5) = 128, so the fill colour is 0x80000000.
                g.fill(0, 0, textWidth + padding * 2, contentHeight + padding * 2,
                        Math.round(SpeedReadoutConfig.BACKGROUND_OPACITY.get() * 2.55f) << 24);
            }
            for (int i = 0; i < lines.length; i++) {
                g.drawString(
                        mc.font,
                        lines[i],
                        padding,
                        padding + i * lineHeight,
                        SpeedReadoutConfig.color(),
                        true);
            }
        } finally {
            g.pose().popPose();
        }
    }

    private SpeedReadoutHud() {
    }
}
