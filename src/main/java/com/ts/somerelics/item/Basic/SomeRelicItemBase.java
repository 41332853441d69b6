/*
 * Shared superclass that makes each held relic both a plain item and an ISomeRelic.
 */
package com.ts.somerelics.item.Basic;

import net.minecraft.world.item.Item;

/**
 * Base of the held relics.
 */
public abstract class SomeRelicItemBase extends Item implements ISomeRelic {

    public SomeRelicItemBase(Properties properties) {
        super(properties);
    }
}
