// Stand-in for NeoForge's PacketDistributor: delivers client-bound payloads in-process through their codec and handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { deliver(player, payload); }

    /** Tracking is approximated as every player in the entity's level; the entity itself if it is one. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        for (Player p : entity.level().players()) if (p instanceof ServerPlayer sp) deliver(sp, payload);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        // Unlike NeoForge, nothing crosses a connection. The payload is encoded and decoded in
        // place, and its handler runs at once on the calling thread, with the server player as the
        // context's player.
        PayloadRegistrar.Registration<CustomPacketPayload> reg = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.clientbound(payload.type());
        if (reg == null) throw new IllegalStateException("Unregistered payload type " + payload.type());
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec = reg.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        CustomPacketPayload received = codec.decode(buf);
        ((IPayloadHandler<CustomPacketPayload>) reg.handler()).handle(received, () -> player);
    }
}
