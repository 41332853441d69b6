/*
 * Registers the client-only pull and pulling item properties for the saint crown bow during client
 * setup, so its model can choose drawing frames from them. The work is queued through enqueueWork
 * so that it runs on the main thread instead of during parallel mod setup. Pull reads how far the
 * draw has progressed, and pulling is 1 only while this exact stack is being used.
 */
package com.ts.somerelics.client;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.SaintCrownBowItem;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ModItemProperties {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // 註冊 Pull 屬性
            ItemProperties.register(
                    ModItems.SAINT_CROWN.get(),
                    ResourceLocation.withDefaultNamespace("pull"),
                    (stack, level, entity, seed) -> {
                        // Returns 0 unless the holder is using this exact stack.
                        if (entity == null || entity.getUseItem() != stack) {
                            return 0.0F;
                        }

                        if (entity instanceof Player player) {
                            Item item = stack.getItem();
                            if (item instanceof SaintCrownBowItem bow) {
                                // Pull progress is the elapsed use ticks divided by the bow's
                                // required pull ticks, capped at 1. For example, 15 elapsed of 20
                                // required gives 0.75. Holders that are not players always read 0.
                                int elapsed = bow.getUseDuration(stack, player) - entity.getUseItemRemainingTicks();
                                int required = bow.getRequiredPullTicks(player, stack);
                                return Math.min(1.0F, (float) elapsed / required);
                            }
                        }

                        return 0.0F;
                    }
            );

            // 註冊 Pulling 屬性
            ItemProperties.register(
                    ModItems.SAINT_CROWN.get(),
                    ResourceLocation.withDefaultNamespace("pulling"),
                    (stack, level, entity, seed) -> 
                        entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F
            );
        });
    }
}
