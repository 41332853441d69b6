/*
 * Totem-style activation for any item. The stack travels with the payload, and the client handler
 * plays it on the main thread through the game renderer.
 */
package com.ts.somerelics.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client to show the totem-style activation of the given item.
 */
public record TotemPayload(ItemStack stack) implements CustomPacketPayload {
    public static final Type<TotemPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("somerelics", "totem"));

    /**
     * RegistryFriendlyByteBuf is needed because ItemStack.STREAM_CODEC uses registry access to
     * encode the item and its components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TotemPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, TotemPayload::stack,
            TotemPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TotemPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> Minecraft.getInstance().gameRenderer.displayItemActivation(payload.stack()));
    }
}
