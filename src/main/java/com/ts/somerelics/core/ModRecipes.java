package com.ts.somerelics.core;

import net.neoforged.bus.api.IEventBus;

public class ModRecipes {

    /**
     * The mod defines no recipe types or serializers, so there is nothing to attach yet.
     */
    public static void register(IEventBus modEventBus) {
    }
}
