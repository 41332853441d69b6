/*
 * Intercepts NeoForge's player toss hook before it runs. Tosses by a dying player are never
 * blocked here. Otherwise the Dreamcatcher drop immunity may hold while the DropContextHelper flag
 * is false; that flag is set by the packet-listener mixin around drop-key and throw-click
 * handling. In that case the stack is put back into the inventory and the toss is cancelled.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.DreamcatcherItem;
import com.ts.somerelics.util.DropContextHelper;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CommonHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 拦截丢弃动作：
 * 玩家死亡时放行；非本人真实主动动作阻止非法丢弃
 */
@Mixin(CommonHooks.class)
public abstract class CommonHooksMixin {
    /**
     * 在物品抛出事件前介入控制：
     * 死亡状态立即放行；梦栖护身处于激活状态时，除本人在客户端界面(Screen)手动操作或主动发包导致的真实丢弃外，其余一切抛出动作均视为非法，强制将物品吸回背包
     */
    @Inject(method = "onPlayerTossEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private static void somerelics$preventUnintendedToss(Player player, ItemStack item, boolean includeThrowerName, CallbackInfoReturnable<ItemEntity> cir) {
        // 临终放行
        if (player.isDeadOrDying()) {
            return;
        }

        if (DreamcatcherItem.hasDreamAnchorDropImmunity(player)) {
            // 如果不是玩家自己在界面(Screen)内的手动操作或真实主动发包导致的，一律拦截
            if (!DropContextHelper.isIntendedDrop()) {
                if (!item.isEmpty()) {
                    // Inventory.add shrinks the passed stack by whatever it stores, so afterwards
                    // item holds only the leftover that did not fit.
                    player.getInventory().add(item);
                    player.containerMenu.broadcastChanges(); // 同步客户端状态
                    // What did not fit is tossed as usual, so a full inventory loses nothing.
                    if (!item.isEmpty()) return;
                }
                // Setting a return value cancels the hook, and the null result tells the caller
                // that no item entity was spawned. An empty stack also reaches this line.
                cir.setReturnValue(null);
            }
        }
    }
}
