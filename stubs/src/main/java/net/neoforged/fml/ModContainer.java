// Stand-in for FML's ModContainer: a loaded mod's id, bus and registered configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    public ModContainer(String modId, IEventBus bus) { }
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { }
}
