// Stand-in for Create's contraption controls handler (another mod, not rebuilt): only the member
// SpeedReadoutControlBridge probes, and a way for the runner to use the controls.
package com.simibubi.create.content.contraptions.actors.trainControls;

import net.minecraft.world.entity.Entity;

public class ControlsHandler {
    private static Entity contraption;

    /** The contraption whose controls the player is using, or null. */
    public static Entity getContraption() {
        return contraption;
    }

    public static void setContraption(Entity controlled) {
        contraption = controlled;
    }
}
