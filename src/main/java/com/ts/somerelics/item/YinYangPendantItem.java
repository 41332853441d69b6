package com.ts.somerelics.item;

import com.ts.somerelics.item.Basic.SomeRelicItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;

import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Registered as a relic. Its own abilities are not part of this code yet.
 */
public class YinYangPendantItem extends SomeRelicItemBase {

    public YinYangPendantItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder().build();
    }

    /**
     * Consulted by the central damage handler; it leaves the hit to the next handler.
     */
    public static class YinYangEvents {
        public static boolean onLivingIncomingDamageHIGHEST(LivingIncomingDamageEvent event) {
            return false;
        }
    }
}
