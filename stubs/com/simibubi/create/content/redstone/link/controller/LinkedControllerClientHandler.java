// Stand-in for Create's linked controller handler (another mod, not rebuilt): only the member
// SpeedReadoutControlBridge probes.
package com.simibubi.create.content.redstone.link.controller;

public class LinkedControllerClientHandler {
    public static Mode MODE = Mode.IDLE;

    public enum Mode { IDLE, ACTIVE }
}
