/*
 * Replaces vanilla death dropping with a per-stack lottery while the Dreamcatcher effect applies.
 * The hook takes over only on the server, and only when there is a valid bed spawn, a Dreamcatcher
 * is found, the modifier is enabled for lucid_dream and sweet_dreams, and the retention ratio is
 * above zero. Otherwise vanilla dropAll runs untouched. Stacks that are kept stay in the dead
 * player's inventory, which ServerPlayerRestoreMixin copies to the respawned player.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.DreamcatcherItem;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 拦截死亡掉落：
 * 梦栖护身生效时按保留率保留物品，未保留的物品照常掉落
 */
@Mixin(Inventory.class)
public abstract class InventoryDropAllMixin {
    /**
     * Shadowed from Inventory: the owning player, and the list of slot lists (main, armor and
     * offhand in vanilla) that dropAll iterates.
     */
    @Shadow @Final public Player player;
    @Shadow @Final private List<List<ItemStack>> compartments;

    @Inject(method = "dropAll", at = @At("HEAD"), cancellable = true)
    private void somerelics$filterDeathDrops(CallbackInfo ci) {
        // 只针对伺服端生效
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // 确保当前有可以访问的有效复活点
        if (!DreamcatcherItem.DreamcatcherEvents.hasValidBedSpawn(serverPlayer)) {
            return;
        }

        ItemStack relicStack = DreamcatcherItem.findDreamcatcher(serverPlayer);
        if (relicStack.isEmpty()) {
            return;
        }

        // 梦栖护身是否处于激活状态
        DreamcatcherItem relic = (DreamcatcherItem) relicStack.getItem();
        if (!relic.isRankModifierEnabled(serverPlayer, relicStack, DreamcatcherItem.lucid_dream, DreamcatcherItem.sweet_dreams)) {
            return;
        }

        // 最终的物品保留率
        double ratio = relic.getStatValue(serverPlayer, relicStack, DreamcatcherItem.sweet_dreams, DreamcatcherItem.retention);
        // A zero or negative ratio keeps nothing, so vanilla dropping is left in place instead of
        // cancelling it.
        if (ratio <= 0.0) {
            return;
        }

        // 成功拦截：阻断原版 dropAll 行为
        ci.cancel();

        // 判断是否是 100% 保留
        boolean isGuaranteed = ratio >= 1.0;
        // No random source is needed at a ratio of 1.0 or more, since every stack is kept and the
        // draw below is short-circuited.
        RandomSource rand = isGuaranteed ? null : serverPlayer.getRandom();

        // 遍历所有背包 compartment，丢弃未被保留的物品
        for (List<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack itemstack = list.get(i);
                if (!itemstack.isEmpty()) {
                    // Each whole stack is kept when a draw in [0,1) is below ratio. With a ratio
                    // of 0.75, a draw of 0.8 drops the stack and 0.3 keeps it. Stack counts are
                    // never split.
                    if (!isGuaranteed && !(rand.nextDouble() < ratio)) {
                        player.drop(itemstack, true, false);
                        // The slot is cleared so that the respawn restore does not also carry the
                        // dropped stack over, which would duplicate it.
                        list.set(i, ItemStack.EMPTY);
                    }
                }
            }
        }

        // 增加梦栖护身的遗物经验
        relic.addRelicExperience(serverPlayer, relicStack, DreamcatcherItem.sweet_dreams, "respawning", 20);
    }
}
