// Stand-in for Create Aeronautics' click interactions (another mod, not rebuilt): only the
// members SpeedReadoutControlBridge probes, and a way for the runner to hold the controls.
package dev.simulated_team.simulated.index;

public class SimClickInteractions {
    public static final Manager STEERING_WHEEL_MANAGER = new Manager();
    public static final Manager THROTTLE_LEVER_MANAGER = new Manager();

    /** Active while the player holds the control. */
    public static class Manager {
        private boolean active;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
