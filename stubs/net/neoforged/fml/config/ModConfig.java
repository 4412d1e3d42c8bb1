// Stand-in for NeoForge 21.1's ModConfig (the loader, not rebuilt).
package net.neoforged.fml.config;

public final class ModConfig {
    /**
     * Only CLIENT here; NeoForge also has COMMON, SERVER and STARTUP.
     */
    public enum Type { CLIENT }

    private ModConfig() {
    }
}
