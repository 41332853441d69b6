/*
 * Marks which item drops come from the player's own drop-key or throw-click packets, and restrains
 * movement during the All-Seeing Eye domain. Each wrapped handler sets the DropContextHelper flag
 * at its head for drop actions and clears it at its return. CommonHooksMixin therefore sees true
 * only while that packet's own toss is processed. Movement packets are discarded while the eye
 * state is in execution; otherwise any horizontal move zeroes the player's horizontal velocity.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.item.AllSeeingEyeItem;
import com.ts.somerelics.util.DropContextHelper;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 制定物品丢弃上下文：
 * 区分玩家通过丢弃键或界面操作导致的主动丢弃与其他来源的丢弃
 * 同时在领域处决期间拦截移动数据包，领域激活期间清除玩家的水平速度
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
    @Shadow public ServerPlayer player;

    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void somerelics$interceptPlayerMove(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        ItemStack eye = AllSeeingEyeItem.findEye(this.player);
        if (eye.isEmpty()) return;

        // A stack without the state component falls back to OmnislashState.EMPTY, so a missing
        // component goes through the same active() check.
        ModDataComponents.OmnislashState state = eye.getOrDefault(ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY);
        if (!state.active()) return;

        // Cancelling at HEAD skips the whole vanilla handler, so the server never applies the
        // packet's position or rotation.
        if (state.inExecution()) {
            ci.cancel();
            return;
        }

        if (packet.hasPosition()) {
            // hasPosition was checked, so getX and getZ return the packet's coordinates rather
            // than the current-position fallback. For example, dx 0.006 and dz 0.008 give 0.0001,
            // exactly the threshold, which is not treated as a move.
            double dx = packet.getX(this.player.getX()) - this.player.getX();
            double dz = packet.getZ(this.player.getZ()) - this.player.getZ();
            // 水平位移超过 0.01 格（平方即 0.0001）时处理
            if (dx * dx + dz * dz > 0.0001) {
                // 清除水平速度，保留垂直速度
                this.player.setDeltaMovement(0, this.player.getDeltaMovement().y, 0);
            }
        }
    }

    @Inject(method = "handlePlayerAction", at = @At("HEAD"))
    private void somerelics$markPlayerActionDropHead(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        // Both single-item and whole-stack drop-key actions count as intended.
        if (packet.getAction() == ServerboundPlayerActionPacket.Action.DROP_ITEM || 
            packet.getAction() == ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS) {
            DropContextHelper.setIntendedDrop(true);
        }
    }

    @Inject(method = "handlePlayerAction", at = @At("RETURN"))
    private void somerelics$markPlayerActionDropReturn(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        // Cleared on every normal return whatever the action was, so the flag does not stay set
        // after this handler returns.
        DropContextHelper.setIntendedDrop(false);
    }

    @Inject(method = "handleContainerClick", at = @At("HEAD"))
    private void somerelics$markContainerDropHead(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        // THROW clicks drop an item from a slot. Vanilla uses slot -999 for a click outside the
        // window, which drops the carried stack.
        if (packet.getClickType() == ClickType.THROW || packet.getSlotNum() == -999) {
            DropContextHelper.setIntendedDrop(true);
        }
    }

    @Inject(method = "handleContainerClick", at = @At("RETURN"))
    private void somerelics$markContainerDropReturn(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        // Reset at return for the same reason as in the player-action handler.
        DropContextHelper.setIntendedDrop(false);
    }
}
