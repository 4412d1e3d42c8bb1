// Stand-in for Minecraft 1.21.1's ClientPacketListener (a host program, not rebuilt).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.world.phys.Vec3;

public class ClientPacketListener {
    /** The server's correction: the player is moved to the packet's position. */
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        // Only the position is set here; the game also applies the packet's relative flags and
        // rotation and confirms the teleport to the server.
        Minecraft.getInstance().player.setPos(new Vec3(packet.x(), packet.y(), packet.z()));
    }
}
