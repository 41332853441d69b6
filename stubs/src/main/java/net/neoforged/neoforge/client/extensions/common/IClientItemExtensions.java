// Stand-in for NeoForge's IClientItemExtensions: client hooks an item hands out (its custom renderer).
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.FMLEnvironment;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    /** The extensions the item gave through Item.initializeClient, asked once per item on the client. */
    static IClientItemExtensions of(Item item) {
        if (!FMLEnvironment.dist.isClient()) return DEFAULT;
        return Cache.BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] got = {DEFAULT};
            i.initializeClient(e -> got[0] = e);
            return got[0];
        });
    }
}

final class Cache {
    static final Map<Item, IClientItemExtensions> BY_ITEM = new HashMap<>();
}
