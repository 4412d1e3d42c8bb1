// Stand-in for Minecraft 1.21.1's Options (a host program, not rebuilt).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /** What Controls > Key Binds lists and binds. */
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
