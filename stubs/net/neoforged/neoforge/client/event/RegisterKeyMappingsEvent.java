// Stand-in for NeoForge 21.1's RegisterKeyMappingsEvent (the loader, not rebuilt).
package net.neoforged.neoforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Adds the mapping to the game's key mappings, so Controls > Key Binds lists and binds it. */
    public void register(KeyMapping key) {
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = key;
    }
}
