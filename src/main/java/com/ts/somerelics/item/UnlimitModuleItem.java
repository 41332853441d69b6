package com.ts.somerelics.item;

import com.ts.somerelics.item.Basic.SomeRelicItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;

/**
 * Registered as a relic. Its own abilities are not part of this code yet.
 */
public class UnlimitModuleItem extends SomeRelicItemBase {

    public UnlimitModuleItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder().build();
    }
}
