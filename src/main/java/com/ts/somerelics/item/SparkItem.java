package com.ts.somerelics.item;

import com.ts.somerelics.item.Basic.SomeRelicItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;

import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Registered as a relic. Its own abilities are not part of this code yet.
 */
public class SparkItem extends SomeRelicItemBase {

    public SparkItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder().build();
    }

    /**
     * Consulted by the central damage handler for player attacks; it leaves the event as it is.
     */
    public static class SparkEvent {
        public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        }
    }
}
