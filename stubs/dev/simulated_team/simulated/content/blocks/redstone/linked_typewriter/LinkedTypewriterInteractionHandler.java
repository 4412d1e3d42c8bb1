// Stand-in for Create Aeronautics' linked typewriter handler (another mod, not rebuilt): only the
// member SpeedReadoutControlBridge probes, and a way for the runner to use the typewriter.
package dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter;

public class LinkedTypewriterInteractionHandler {
    private static Mode mode = Mode.IDLE;

    public static Mode getMode() {
        return mode;
    }

    public static void setMode(Mode newMode) {
        mode = newMode;
    }

    public enum Mode { IDLE, ACTIVE }
}
