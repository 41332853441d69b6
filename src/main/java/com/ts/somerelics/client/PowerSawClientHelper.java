/*
 * Client-only render hookup for the power saw. initializeClient gives the caller's consumer one
 * item-extensions object, and that object keeps the renderer in its own private field, so the
 * renderer is shared by every later lookup through that object.
 */
package com.ts.somerelics.client;

import com.ts.somerelics.item.PowerSaw.PowerSawItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class PowerSawClientHelper {

    /**
     * Hands the saw GeckoLib's item renderer, built on first use from the power_saw model,
     * animation and texture.
     */
    public static void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Null until the first getCustomRenderer call. Each initializeClient call makes a new
            // extensions object, so each one gets its own renderer.
            private GeoItemRenderer<PowerSawItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(
                            ResourceLocation.fromNamespaceAndPath("somerelics", "power_saw")));
                }
                return renderer;
            }
        });
    }
}
