package com.ts.somerelics.item.Basic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Base of the relics worn in Curios slots.
 */
public abstract class SomeRelicWearableItemBase extends Item implements ISomeRelic, ICurioItem {

    public SomeRelicWearableItemBase(Properties properties) {
        super(properties);
    }

    /**
     * The first stack of that item the entity wears, in slot order, or ItemStack.EMPTY.
     */
    public static ItemStack findItem(LivingEntity entity, Item item) {
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.findCurios(stack -> stack.is(item)))
                .filter(results -> !results.isEmpty())
                .map(results -> results.get(0).stack())
                .orElse(ItemStack.EMPTY);
    }
}
