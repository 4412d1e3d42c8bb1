/*
 * Hooks the client's packet listener so that each time handleMovePlayer returns after a server
 * player-position packet, SpeedReadoutHud is told about a position correction through
 * markPositionCorrection.
 */
package dev.lorvivik.speedreadout.mixin;

import dev.lorvivik.speedreadout.SpeedReadoutHud;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class SpeedReadoutPositionMixin {
    @Inject(method = "handleMovePlayer", at = @At("RETURN"))
    private void speedreadout$corrected(ClientboundPlayerPositionPacket packet, CallbackInfo callback) { SpeedReadoutHud.markPositionCorrection(); }
}
