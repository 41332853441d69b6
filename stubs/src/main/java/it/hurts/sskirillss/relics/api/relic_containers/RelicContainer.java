// Stand-in for Relics' RelicContainer: a place an entity keeps relics (curios, inventory).
package it.hurts.sskirillss.relics.api.relic_containers;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface RelicContainer {
    List<ItemStack> gatherStacks(LivingEntity entity);
    default boolean holds(LivingEntity entity, ItemStack stack) { return entity != null && gatherStacks(entity).stream().anyMatch(s -> s == stack); }
}
