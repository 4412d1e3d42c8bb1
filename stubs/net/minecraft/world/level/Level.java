// Stand-in for Minecraft 1.21.1's Level (a host program, not rebuilt): only its identity is used.
package net.minecraft.world.level;

public class Level {
}
