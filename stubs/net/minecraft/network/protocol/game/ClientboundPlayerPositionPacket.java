// Stand-in for Minecraft 1.21.1's server position packet (a host program, not rebuilt).
package net.minecraft.network.protocol.game;

public record ClientboundPlayerPositionPacket(double x, double y, double z) {
}
