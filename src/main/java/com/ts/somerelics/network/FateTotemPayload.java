/*
 * Data-free client signal. The unit codec writes no bytes and always decodes to the same empty
 * record, and the handler plays the item-activation animation with a Fate stack.
 */
package com.ts.somerelics.network;

import com.ts.somerelics.core.ModItems;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client to show the Fate relic's totem-style activation. It carries no data.
 */
public record FateTotemPayload() implements CustomPacketPayload {
    public static final Type<FateTotemPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("somerelics", "fate_totem"));

    public static final StreamCodec<ByteBuf, FateTotemPayload> STREAM_CODEC = StreamCodec.unit(new FateTotemPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FateTotemPayload payload, IPayloadContext context) {
        // enqueueWork runs the call on the main game thread rather than the network thread,
        // because the game renderer must be touched from the main thread. A new Fate stack is
        // built from the registered item on each call.
        context.enqueueWork(() -> Minecraft.getInstance().gameRenderer.displayItemActivation(new ItemStack(ModItems.FATE.get())));
    }
}
