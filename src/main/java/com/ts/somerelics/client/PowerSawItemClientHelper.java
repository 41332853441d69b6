package com.ts.somerelics.client;

import com.ts.somerelics.item.PowerSaw.PowerSawItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PowerSawItemClientHelper {

    /**
     * Whether the local player is using a stack of this item past the saw's wind-up.
     */
    public static boolean isActionActive(Item item) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !player.isUsingItem()) return false;
        ItemStack using = player.getUseItem();
        if (!using.is(item)) return false;
        int elapsed = item.getUseDuration(using, player) - player.getUseItemRemainingTicks();
        return elapsed >= PowerSawItem.WIND_UP_TICKS;
    }
}
