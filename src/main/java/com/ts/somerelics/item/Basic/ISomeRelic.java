package com.ts.somerelics.item.Basic;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.IRelicItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The relic type the mod's handlers see every relic through.
 */
public interface ISomeRelic extends IRelicItem {

    /**
     * True once the relic's rank has reached the rank at which the ability's template names the
     * modifier. A modifier the ability does not name is never enabled.
     */
    default boolean isRankModifierEnabled(LivingEntity entity, ItemStack stack, String modifier, String ability) {
        AbilityTemplate template = getRelicTemplate().getAbilities().getAbility(ability);
        if (template == null) return false;
        Integer rank = template.getRankModifiers().get(modifier);
        return rank != null && getRelicRank(stack) >= rank;
    }
}
