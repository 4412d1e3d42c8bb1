// Stand-in for Minecraft 1.21.1's key codes (a host program, not rebuilt): only what the mod uses.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** GLFW key codes. */
    public static final int KEY_K = 75;
    public static final Key UNKNOWN = new Key(-1);

    public enum Type { KEYSYM }

    public record Key(int getValue) {
    }

    private InputConstants() {
    }
}
