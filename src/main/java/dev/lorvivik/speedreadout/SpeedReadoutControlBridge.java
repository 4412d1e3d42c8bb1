/*
 * Reports whether the player is using any supported control from other mods, detected purely by
 * reflection so the mod runs without them. On the first call it resolves each owner class by name
 * and builds one Probe per control, skipping any class or public member it cannot find. Each later
 * call runs every remaining probe and ORs the results, removing any probe that throws so it is not
 * retried.
 */
package dev.lorvivik.speedreadout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SpeedReadoutControlBridge {
    private static final List<Probe> PROBES = new ArrayList<>();
    /**
     * Guards the one-time setup. PROBES is filled only inside that first call.
     */
    private static boolean checked;

    static boolean isControlling() {
        if (!checked) {
            checked = true;
            add("com.simibubi.create.content.contraptions.actors.trainControls.ControlsHandler",
                    type -> reference(type, "getContraption"));
            add("com.simibubi.create.content.redstone.link.controller.LinkedControllerClientHandler",
                    type -> modeField(type, "MODE"));
            add("dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler",
                    type -> modeMethod(type, "getMode"));
            add("dev.simulated_team.simulated.index.SimClickInteractions",
                    type -> singleton(type, "STEERING_WHEEL_MANAGER"));
            add("dev.simulated_team.simulated.index.SimClickInteractions",
                    type -> singleton(type, "THROTTLE_LEVER_MANAGER"));
        }

        boolean active = false;
        Iterator<Probe> iterator = PROBES.iterator();
        while (iterator.hasNext()) {
            try {
                // Using |= still evaluates every probe after one reports true, so a failing probe
                // is found and dropped on the same pass.
                active |= iterator.next().active();
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                // A failing probe is dropped; the remaining ones keep being evaluated.
                iterator.remove();
            }
        }
        return active;
    }

    private static void add(String owner, Factory factory) {
        try {
            PROBES.add(factory.create(Class.forName(owner)));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Optional addon absent or its members not reachable.
        }
    }

    /**
     * The probe counts as controlling when a public static no-argument method returns a non-null
     * value.
     */
    static Probe reference(Class<?> type, String name) throws ReflectiveOperationException {
        Method method = type.getMethod(name);
        return () -> method.invoke(null) != null;
    }

    static Probe modeField(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getField(name);
        return () -> activeMode(field.get(null));
    }

    static Probe modeMethod(Class<?> type, String name) throws ReflectiveOperationException {
        Method method = type.getMethod(name);
        return () -> activeMode(method.invoke(null));
    }

    /**
     * Looks up isActive on the field's declared type once. The probe is active only when the field
     * is non-null and that call returns Boolean.TRUE.
     */
    static Probe singleton(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getField(name);
        Method method = field.getType().getMethod("isActive");
        return () -> {
            var value = field.get(null);
            return value != null && Boolean.TRUE.equals(method.invoke(value));
        };
    }

    private static boolean activeMode(Object value) {
        // Matches by constant name so no compile-time reference to the enum is needed. Null or
        // non-enum values count as inactive.
        return value instanceof Enum<?> mode && mode.name().equals("ACTIVE");
    }

    @FunctionalInterface
    private interface Factory {
        Probe create(Class<?> type) throws ReflectiveOperationException;
    }

    @FunctionalInterface
    interface Probe {
        boolean active() throws ReflectiveOperationException;
    }

    private SpeedReadoutControlBridge() {
    }
}
