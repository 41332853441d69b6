// Stand-in for NeoForge's CommonHooks: the player toss hook (ItemTossEvent).
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;

public final class CommonHooks {
    public static ItemEntity onPlayerTossEvent(Player player, ItemStack item, boolean includeThrowerName) {
        ItemEntity entity = player.createItemDrop(item, false, includeThrowerName);
        if (entity == null) return null;
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(entity, player)).isCanceled()) return null;
        // Adds the drop even on the client, whereas the game spawns it only server-side.
        player.level().addFreshEntity(entity);
        return entity;
    }
}
