package com.ts.somerelics.item.PowerSaw;

import com.ts.somerelics.util.ModCompatibility;

import net.minecraft.world.item.Item;

public class PowerSawFactory {

    /**
     * The GeckoLib saw when GeckoLib is loaded, else a plain item. PowerSawItem is only named inside
     * GeckoSaw, so it is never loaded without GeckoLib.
     */
    public static Item create() {
        return ModCompatibility.isGeckoLibLoaded() ? GeckoSaw.create() : new Item(new Item.Properties().stacksTo(1));
    }

    private static final class GeckoSaw {
        static Item create() {
            return new PowerSawItem();
        }
    }
}
