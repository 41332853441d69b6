/*
 * Tells clients whether a living entity's persistent data holds the rapier cumulative-damage key
 * and the spark-data key. Only their presence is sent, not the stored values. syncToTracking
 * pushes a change to everyone tracking the entity. onStartTracking covers a player who starts
 * tracking an already-marked entity later.
 */
package com.ts.somerelics.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 实体标记同步：
 * 将实体是否带有刺剑累计伤害与火花数据的状态同步到客户端
 */
@EventBusSubscriber(modid = "somerelics", bus = EventBusSubscriber.Bus.GAME)
public class EntityMarkSyncHelper {
    /**
     * 向追踪该实体的玩家（及实体自身）推送一次标记数据
     */
    public static void syncToTracking(LivingEntity entity) {
        if (entity != null && !entity.level().isClientSide()) {
            boolean hasRapier = entity.getPersistentData().contains("somerelics:cumulative_damage");
            boolean hasSpark = entity.getPersistentData().contains("somerelics:spark_data");
            // Sent even when both flags are false, so removing a mark also reaches clients. The
            // self target only applies if the entity is a player.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new SyncEntityMarksPayload(entity.getId(), hasRapier, hasSpark));
        }
    }

    /**
     * 玩家开始追踪实体时，若实体带有标记则推送它的数据
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only living targets seen by a server-side player are handled.
        if (event.getTarget() instanceof LivingEntity living && event.getEntity() instanceof ServerPlayer player) {
            boolean hasRapier = living.getPersistentData().contains("somerelics:cumulative_damage");
            boolean hasSpark = living.getPersistentData().contains("somerelics:spark_data");
            // A player who is just starting to track has no earlier state to clear, so nothing is
            // sent for unmarked entities.
            if (hasRapier || hasSpark) {
                PacketDistributor.sendToPlayer(player, new SyncEntityMarksPayload(living.getId(), hasRapier, hasSpark));
            }
        }
    }
}
