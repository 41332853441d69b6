/*
 * Sends a client the marked or unmarked state of a single entity, keyed by its network ID.
 * syncMark builds the payload for one player. On arrival, the handler runs on the main thread,
 * records the state in ClientMarkCache and mirrors it as a tag on the client copy of the entity if
 * that entity is loaded.
 */
package com.ts.somerelics.network;

import com.ts.somerelics.client.ClientMarkCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 印记同步：
 * 将实体的被标记状态同步到客户端
 */
public class AllSeeingMarkSyncHelper {
    public record MarkSyncPayload(int entityId, boolean marked) implements CustomPacketPayload {
        public static final Type<MarkSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("somerelics", "mark_sync"));

        /**
         * The entity ID is sent as a VarInt, so small IDs take one byte. It is the session entity
         * ID and only has meaning in the receiving client's current level.
         */
        public static final StreamCodec<ByteBuf, MarkSyncPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, MarkSyncPayload::entityId,
                ByteBufCodecs.BOOL, MarkSyncPayload::marked,
                MarkSyncPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        // 当这个包到达游戏客户端时，执行的逻辑
        public void handle(IPayloadContext context) {
            // Work is queued to the client main thread before the level or its entities are
            // touched.
            context.enqueueWork(() -> {
                // 更新客户端印记缓存
                ClientMarkCache.updateMark(entityId, marked);

                // 同步客户端实体上的标签
                if (Minecraft.getInstance().level != null) {
                    // getEntity returns null when the entity is not loaded on this client; in that
                    // case only the cache holds the state.
                    Entity entity = Minecraft.getInstance().level.getEntity(entityId);
                    if (entity != null) {
                        // The tag exists only on the client copy; the server's entity tags are not
                        // changed by this.
                        if (marked) {
                            entity.addTag("somerelics:client_seeing");
                        } else {
                            entity.removeTag("somerelics:client_seeing");
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the given player learns of the change, so each viewer needs its own call.
     */
    public static void syncMark(ServerPlayer player, int entityId, boolean marked) {
        PacketDistributor.sendToPlayer(player, new MarkSyncPayload(entityId, marked));
    }
}
