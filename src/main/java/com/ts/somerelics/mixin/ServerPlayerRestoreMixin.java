/*
 * Runs after the respawned player has copied data from the dead one. On an ordinary death without
 * keepInventory, it replaces the new inventory with the dead player's remaining inventory,
 * provided the dead player had a valid bed spawn and still has a Dreamcatcher.
 * InventoryDropAllMixin has already cleared the dropped stacks, so only kept items come across.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.DreamcatcherItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 重生恢复：
 * 梦栖护身生效时，将旧玩家背包中保留下来的物品恢复到重生后的玩家
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerRestoreMixin {
    /**
     * TAIL runs after vanilla's own copying in restoreFrom, so this replacement is the last write.
     */
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void somerelics$restoreRemainingInventory(ServerPlayer that, boolean keepEverything, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a ServerPlayer at
        // compile time; at runtime this is the new player.
        ServerPlayer newPlayer = (ServerPlayer) (Object) this;
        
        // 非保留全部数据的重生，且未开启死亡不掉落规则
        if (!keepEverything && !newPlayer.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            // 需要掉落的物品已在 InventoryDropAllMixin 中丢出，这里的背包是未掉落的残余物品，整体恢复即可
            if (DreamcatcherItem.DreamcatcherEvents.hasValidBedSpawn(that) && !DreamcatcherItem.findDreamcatcher(that).isEmpty()) {
                // 用旧玩家的背包完全替换新玩家的背包
                newPlayer.getInventory().replaceWith(that.getInventory());
            }
        }
    }
}
