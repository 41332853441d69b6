/*
 * Reports at runtime whether the optional GeckoLib mod is loaded.
 */
package com.ts.somerelics.util;

import net.neoforged.fml.ModList;

public final class ModCompatibility {

    private ModCompatibility() {}

    public static boolean isGeckoLibLoaded() {
        return ModList.get().isLoaded("geckolib");
    }
}
