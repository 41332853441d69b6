/*
 * Tells one client whether movement, camera and the domain are locked or active. The server calls
 * sendLockState with the three flags, and the record is encoded by its codec. On arrival, the
 * handler stores the flags in ClientMarkCache on the client's main thread. ModNetwork registers
 * the payload as client-bound.
 */
package com.ts.somerelics.network;

import com.ts.somerelics.client.ClientMarkCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 领域数据同步：
 * 通知客户端移动锁定、视角锁定及领域激活状态
 */
public class AllSeeingDomainSyncHelper {
    public record DomainSyncPayload(boolean moveLocked, boolean cameraLocked, boolean domainActive) implements CustomPacketPayload {
        /**
         * The ID somerelics:domain_sync must be identical on both sides for the payload to be
         * matched to this codec and handler.
         */
        public static final Type<DomainSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("somerelics", "domain_sync"));

        /**
         * The pairs set the wire order, one byte per boolean, and the constructor receives the
         * decoded values in that same order.
         */
        public static final StreamCodec<ByteBuf, DomainSyncPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, DomainSyncPayload::moveLocked,
                ByteBufCodecs.BOOL, DomainSyncPayload::cameraLocked,
                ByteBufCodecs.BOOL, DomainSyncPayload::domainActive,
                DomainSyncPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public void handle(IPayloadContext context) {
            // enqueueWork defers the update to the main client thread, since payload handlers may
            // run on the network thread.
            context.enqueueWork(() -> {
                ClientMarkCache.setLockState(
                        this.moveLocked(), this.cameraLocked(), this.domainActive()
                );
            });
        }
    }

    /**
     * Sends only to the given player; other players' clients are not told.
     */
    public static void sendLockState(ServerPlayer player, boolean moveLocked, boolean cameraLocked, boolean domainActive) {
        PacketDistributor.sendToPlayer(player, new DomainSyncPayload(moveLocked, cameraLocked, domainActive));
    }
}
