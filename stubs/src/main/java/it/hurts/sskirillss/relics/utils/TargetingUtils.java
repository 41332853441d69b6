// Stand-in for Relics' TargetingUtils: whether a relic's ability may harm a target.
package it.hurts.sskirillss.relics.utils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TargetingUtils {
    public static boolean canHarm(Player player, Entity target, ItemStack stack, String ability) {
        return target != null && target != player && target.isAlive() && !player.isAlliedTo(target);
    }
}
