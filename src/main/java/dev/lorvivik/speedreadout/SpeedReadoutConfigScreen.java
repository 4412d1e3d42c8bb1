/*
 * Settings screen that edits a private draft copy of every config value and writes it back only on
 * Save. The constructor snapshots the config. The Appearance and Readings tabs share the same
 * fields, and switching tabs calls rebuildWidgets so init lays out the other page while keeping
 * the drafts. The text fields update string drafts through responders, and each responder calls
 * validate to enable or disable Save. Save rechecks valid, sets every config value, saves the spec
 * and returns to the parent; Cancel returns without writing.
 */
package dev.lorvivik.speedreadout;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SpeedReadoutConfigScreen extends Screen {
    private final Screen parent;
    private SpeedReadoutConfig.Position position;
    private SpeedReadoutUnit unit;
    private double scale;
    private boolean visible, onlyWhileControlling, shipSimulation, readingsPage, showSource;
    private int decimals, opacity;
    /**
     * Visibility flags for the five reading rows, indexed like ROW_NAMES and mapped in order to
     * current, 5s, 30s, 1m and peak when loading and saving.
     */
    private final boolean[] show = new boolean[5];
    private static final String[] ROW_NAMES = {
            "Current speed", "5s average", "30s average", "1m average", "Peak speed"
    };
    /**
     * Kept as raw strings so partly typed input survives a tab switch. They are parsed only in
     * valid and saveAndClose.
     */
    private String draftColor, draftX, draftY;
    /**
     * Assigned in init after the page's fields exist. It is null until the first init, which
     * validate guards against.
     */
    private Button save;

    public SpeedReadoutConfigScreen(Screen parent) {
        super(Component.literal("Speed Readout"));
        this.parent = parent;
        position = SpeedReadoutConfig.POSITION.get();
        scale = SpeedReadoutConfig.SCALE.get();
        visible = SpeedReadoutConfig.VISIBLE.get();
        unit = SpeedReadoutConfig.UNIT.get();
        shipSimulation = SpeedReadoutConfig.SHIP_SIMULATION.get();
        showSource = SpeedReadoutConfig.SHOW_SOURCE.get();
        decimals = SpeedReadoutConfig.DECIMALS.get();
        opacity = SpeedReadoutConfig.BACKGROUND_OPACITY.get();
        onlyWhileControlling = SpeedReadoutConfig.ONLY_WHILE_CONTROLLING.get();
        draftColor = SpeedReadoutConfig.COLOR.get();
        draftX = SpeedReadoutConfig.OFFSET_X.get().toString();
        draftY = SpeedReadoutConfig.OFFSET_Y.get().toString();
        show[0] = SpeedReadoutConfig.SHOW_CURRENT.get();
        show[1] = SpeedReadoutConfig.SHOW_AVERAGE_5S.get();
        show[2] = SpeedReadoutConfig.SHOW_AVERAGE_30S.get();
        show[3] = SpeedReadoutConfig.SHOW_AVERAGE_60S.get();
        show[4] = SpeedReadoutConfig.SHOW_PEAK.get();
    }

    /**
     * Top edge of a 240-pixel-tall layout centered vertically and clamped at 0: a height of 300
     * gives 30, and a height of 200 gives 0 rather than -20.
     */
    private int top() {
        return Math.max(0, (height - 240) / 2);
    }

    @Override
    protected void init() {
        int x = width / 2 - 150, y = top();
        var appearance = this.addRenderableWidget(Button.builder(Component.literal("Appearance"), b -> {
            readingsPage = false;
            rebuildWidgets();
        }).bounds(x, y + 20, 145, 20).build());
        // The tab for the page already shown is disabled, so each tab only ever switches pages.
        appearance.active = readingsPage;
        var readings = this.addRenderableWidget(Button.builder(Component.literal("Readings"), b -> {
            readingsPage = true;
            rebuildWidgets();
        }).bounds(x + 155, y + 20, 145, 20).build());
        readings.active = !readingsPage;

        if (readingsPage) initReadings(x, y + 44);
        else initAppearance(x, y + 44);

        save = this.addRenderableWidget(Button.builder(Component.literal("Save"), b -> saveAndClose())
                .bounds(x, y + 216, 145, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(x + 155, y + 216, 145, 20).build());
        // Sets Save's enabled state from the current drafts, because a freshly built button starts
        // enabled even when a draft is invalid.
        validate();
    }

    private void initAppearance(int x, int y) {
        this.addRenderableWidget(Button.builder(positionLabel(), b -> {
            var values = SpeedReadoutConfig.Position.values();
            // Wraps past the last constant back to the first, so RIGHT_OF_HOTBAR advances to
            // TOP_LEFT.
            position = values[(position.ordinal() + 1) % values.length];
            b.setMessage(positionLabel());
        }).bounds(x, y, 300, 20).build());

        var size = this.addRenderableWidget(Button.builder(scaleLabel(), b -> {
        }).bounds(x + 45, y + 24, 210, 20).build());
        // The middle button only displays the scale and does nothing when pressed.
        size.active = false;
        this.addRenderableWidget(Button.builder(Component.literal("-"), b -> {
            // Rounding to one decimal after each step keeps repeated 0.1 steps from drifting, and
            // the clamp matches the config range, so 0.5 minus a step stays 0.5.
            scale = Math.max(0.5, Math.round((scale - 0.1) * 10) / 10.0);
            size.setMessage(scaleLabel());
        }).bounds(x, y + 24, 40, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            scale = Math.min(4.0, Math.round((scale + 0.1) * 10) / 10.0);
            size.setMessage(scaleLabel());
        }).bounds(x + 260, y + 24, 40, 20).build());

        // Max lengths fit the widest valid input: 7 for "#RRGGBB" and 5 for "-4096".
        var color = field(x + 100, y + 46, draftColor, "Text color", 7);
        var px = field(x + 100, y + 68, draftX, "X offset", 5);
        var py = field(x + 100, y + 90, draftY, "Y offset", 5);
        // Responders are attached after field() has set the value, so building the fields does not
        // trigger validate.
        color.setResponder(v -> {
            draftColor = v;
            validate();
        });
        px.setResponder(v -> {
            draftX = v;
            validate();
        });
        py.setResponder(v -> {
            draftY = v;
            validate();
        });
        this.addRenderableWidget(Button.builder(visibleLabel(), b -> {
            visible = !visible;
            b.setMessage(visibleLabel());
        }).bounds(x, y + 114, 95, 20).build());
        this.addRenderableWidget(Button.builder(controlLabel(), b -> {
            onlyWhileControlling = !onlyWhileControlling;
            b.setMessage(controlLabel());
        }).bounds(x + 100, y + 114, 200, 20).build());
        this.addRenderableWidget(Button.builder(backgroundLabel(), b -> {
            // Steps by 25 and wraps to 0 after 100. A value off that grid joins it at the cap: 30
            // goes to 55, then 80, then 100, then 0.
            opacity = opacity >= 100 ? 0 : Math.min(100, opacity + 25);
            b.setMessage(backgroundLabel());
        }).bounds(x, y + 138, 300, 20).build());
    }

    private void initReadings(int x, int y) {
        this.addRenderableWidget(Button.builder(unitLabel(), b -> {
            var values = SpeedReadoutUnit.values();
            unit = values[(unit.ordinal() + 1) % values.length];
            b.setMessage(unitLabel());
        }).bounds(x, y, 145, 20).build());
        this.addRenderableWidget(Button.builder(shipLabel(), b -> {
            shipSimulation = !shipSimulation;
            b.setMessage(shipLabel());
        }).bounds(x + 155, y, 145, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Simulation uses Sable server ticks aboard ships. Observed uses player distance per real second.")))
                .build());

        // Copies the loop index into a final local for the lambda. The rows sit at 22-pixel steps
        // below the units and ships row.
        for (int i = 0; i < show.length; i++) {
            final int index = i;
            this.addRenderableWidget(Button.builder(rowLabel(index), b -> {
                show[index] = !show[index];
                b.setMessage(rowLabel(index));
            }).bounds(x, y + 22 * (i + 1), 300, 20).build());
        }
        this.addRenderableWidget(Button.builder(decimalLabel(), b -> {
            decimals = (decimals + 1) % 3;
            b.setMessage(decimalLabel());
        }).bounds(x, y + 134, 145, 20).build());
        this.addRenderableWidget(Button.builder(sourceLabel(), b -> {
            showSource = !showSource;
            b.setMessage(sourceLabel());
        }).bounds(x + 155, y + 134, 145, 20).build());
    }

    private void saveAndClose() {
        // Save is normally disabled when the drafts are invalid. This check still keeps an invalid
        // draft from being written and leaves the screen open.
        if (!valid()) return;

        SpeedReadoutConfig.POSITION.set(position);
        SpeedReadoutConfig.SCALE.set(scale);
        SpeedReadoutConfig.COLOR.set(draftColor);
        // parseInt cannot fail here because valid() has already parsed both offsets.
        SpeedReadoutConfig.OFFSET_X.set(Integer.parseInt(draftX));
        SpeedReadoutConfig.OFFSET_Y.set(Integer.parseInt(draftY));
        SpeedReadoutConfig.VISIBLE.set(visible);
        SpeedReadoutConfig.UNIT.set(unit);
        SpeedReadoutConfig.SHOW_CURRENT.set(show[0]);
        SpeedReadoutConfig.ONLY_WHILE_CONTROLLING.set(onlyWhileControlling);
        SpeedReadoutConfig.SHIP_SIMULATION.set(shipSimulation);
        SpeedReadoutConfig.DECIMALS.set(decimals);
        SpeedReadoutConfig.BACKGROUND_OPACITY.set(opacity);
        SpeedReadoutConfig.SHOW_SOURCE.set(showSource);
        SpeedReadoutConfig.SHOW_AVERAGE_5S.set(show[1]);
        SpeedReadoutConfig.SHOW_AVERAGE_30S.set(show[2]);
        SpeedReadoutConfig.SHOW_AVERAGE_60S.set(show[3]);
        SpeedReadoutConfig.SHOW_PEAK.set(show[4]);
        SpeedReadoutConfig.SPEC.save();
        onClose();
    }

    private EditBox field(int x, int y, String value, String label, int max) {
        // Every text field is 200 pixels wide and sits to the right of the labels drawn in render.
        var field = new EditBox(font, x, y, 200, 20, Component.literal(label));
        field.setMaxLength(max);
        field.setValue(value);
        this.addRenderableWidget(field);
        return field;
    }

    private Component positionLabel() {
        return Component.literal("Position: " + position.name().toLowerCase(Locale.ROOT).replace('_', ' '));
    }

    private Component scaleLabel() {
        return Component.literal(String.format(Locale.ROOT, "Text size: %.1fx", scale));
    }

    private Component visibleLabel() {
        return Component.literal("Visible: " + (visible ? "On" : "Off"));
    }

    private Component controlLabel() {
        return Component.literal("Only while controlling: " + (onlyWhileControlling ? "On" : "Off"));
    }

    private Component shipLabel() {
        return Component.literal("Ships: " + (shipSimulation ? "Simulation" : "Observed"));
    }

    private Component backgroundLabel() {
        return Component.literal("Background: " + (opacity == 0 ? "Off" : opacity + "%"));
    }

    private Component decimalLabel() {
        return Component.literal("Decimals: " + decimals);
    }

    private Component sourceLabel() {
        return Component.literal("Show source: " + (showSource ? "On" : "Off"));
    }

    private Component unitLabel() {
        return Component.literal("Units: " + unit.label());
    }

    private Component rowLabel(int index) {
        return Component.literal(ROW_NAMES[index] + ": " + (show[index] ? "On" : "Off"));
    }

    private boolean valid() {
        // Uses the same pattern as the config validator, so a draft that passes here is also
        // accepted by COLOR.
        if (!draftColor.matches("#?[0-9a-fA-F]{6}")) return false;
        try {
            // Casting to long before abs keeps Integer.MIN_VALUE from staying negative, and empty
            // or non-numeric text throws and counts as invalid. The ±4096 bound matches the config
            // range.
            return Math.abs((long) Integer.parseInt(draftX)) <= 4096
                    && Math.abs((long) Integer.parseInt(draftY)) <= 4096;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void validate() {
        if (save != null) save.active = valid();
    }

    @Override
    public void onClose() {
        // Shared by Cancel and Save. It returns to the screen that opened this one and drops any
        // unsaved drafts.
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first so the title and labels are painted over them.
        super.render(g, mouseX, mouseY, delta);
        int x = width / 2 - 150, y = top();
        g.drawCenteredString(font, title, width / 2, y + 4, 0xFFFFFFFF);
        if (readingsPage) {
            // The Readings page shows this hint below its rows. The Appearance page instead labels
            // its three text fields, each label drawn 4 pixels below its field's top.
            g.drawCenteredString(font, "Reset key: assign in Controls > Key Binds",
                    width / 2, y + 202, 0xFFAAAAAA);
        } else {
            g.drawString(font, "Color (#RRGGBB)", x, y + 94, 0xFFFFFFFF);
            g.drawString(font, "X offset", x, y + 116, 0xFFFFFFFF);
            g.drawString(font, "Y offset", x, y + 138, 0xFFFFFFFF);
        }
    }
}
