/*
 * Mod entry point loaded only on the client. It registers the client config spec and a factory
 * that opens SpeedReadoutConfigScreen from the mod list. It attaches key registration to the mod
 * event bus and puts per-tick and per-frame handlers on the game event bus.
 */
package dev.lorvivik.speedreadout;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = SpeedReadout.ID, dist = Dist.CLIENT)
public final class SpeedReadout {
    public static final String ID = "speedreadout";

    public SpeedReadout(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, SpeedReadoutConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mc, parent) -> new SpeedReadoutConfigScreen(parent));
        modBus.addListener(SpeedReadoutHud::registerKeys);
        NeoForge.EVENT_BUS.addListener(SpeedReadoutHud::tick);
        NeoForge.EVENT_BUS.addListener(SpeedReadoutHud::render);
    }
}
