/*
 * Sends one entity's two flags to the client. The codec writes the id as a VarInt and then the two
 * booleans in record order. Decoding reads them back in that same order, so the field order given
 * to composite must match the record constructor.
 */
package com.ts.somerelics.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Whether an entity carries the rapier's cumulative damage and the spark's data, for the client's
 * copy of that entity.
 */
public record SyncEntityMarksPayload(int entityId, boolean hasRapier, boolean hasSpark) implements CustomPacketPayload {
    public static final Type<SyncEntityMarksPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("somerelics", "sync_entity_marks"));

    public static final StreamCodec<ByteBuf, SyncEntityMarksPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncEntityMarksPayload::entityId,
            ByteBufCodecs.BOOL, SyncEntityMarksPayload::hasRapier,
            ByteBufCodecs.BOOL, SyncEntityMarksPayload::hasSpark,
            SyncEntityMarksPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncEntityMarksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The payload can arrive while no client world is loaded, and then there is nothing to
            // update.
            if (Minecraft.getInstance().level == null) return;
            Entity entity = Minecraft.getInstance().level.getEntity(payload.entityId());
            // An id the client has no entity for, such as one outside tracking range, is dropped
            // without error.
            if (entity == null) return;
            // Like the mark sync, the state is kept as tags on the client's copy of the entity.
            setTag(entity, "somerelics:client_rapier", payload.hasRapier());
            setTag(entity, "somerelics:client_spark", payload.hasSpark());
        });
    }

    /**
     * Makes the tag follow the flag both ways, so a false flag clears a tag that an earlier
     * payload set.
     */
    private static void setTag(Entity entity, String tag, boolean present) {
        if (present) {
            entity.addTag(tag);
        } else {
            entity.removeTag(tag);
        }
    }
}
