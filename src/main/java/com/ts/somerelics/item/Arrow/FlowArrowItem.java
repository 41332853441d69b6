/*
 * Defines a relic arrow curio whose passive flow ability carries homing, entity piercing and wall
 * ricochet modifiers tied to ranks 2, 3 and 5, with stats for homing range, homing strength and
 * pierce count. The static helpers let other code ask a stack whether piercing or wall bouncing is
 * enabled and how many pierces it allows. Each helper returns false or 0 for an empty stack or one
 * holding another item. Its entity-hit hook does nothing, so a hit applies no effect from this
 * class.
 */
package com.ts.somerelics.item.Arrow;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;

public class FlowArrowItem extends SomeRelicArrowCurioBase {

    /**
     * Ability, modifier and stat identifiers shared by the template and by the lookups in the
     * helpers below; a key changed in only one place no longer matches.
     */
    public static final String flow = "flow";

    public static final String homing = "homing";
    public static final String entity_piercing = "entity_piercing";
    public static final String wall_ricochet = "wall_ricochet";

    public static final String homing_range = "homing_range";
    public static final String homing_strength = "homing_strength";
    public static final String pierce_count = "pierce_count";

    public FlowArrowItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Homing strength displays as a percentage, e.g. 0.25 shows as 25.0; leveling runs to rank
        // 5 so the wall ricochet modifier can be reached, and the relic appears in aquatic loot.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(flow)
                                .initialMaxLevel(10).passive()
                                .rankModifier(2, homing)
                                .rankModifier(3, entity_piercing)
                                .rankModifier(5, wall_ricochet)
                                .stat(AbilityStatTemplate.builder(homing_range)
                                        .initialValue(8D, 12D).targetValue(RelicsScalingModels.ADDITIVE.get(), 32D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .stat(AbilityStatTemplate.builder(homing_strength)
                                        .initialValue(0.2D, 0.3D).targetValue(RelicsScalingModels.ADDITIVE.get(), 1.0D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1)).build())
                                .stat(AbilityStatTemplate.builder(pierce_count)
                                        .initialValue(2D, 3D).targetValue(RelicsScalingModels.ADDITIVE.get(), 8D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().initialCost(150).step(250).maxRank(5).build())
                .loot(LootTemplate.builder().entry(LootEntries.AQUATIC).build())
                .build();
    }

    public static boolean canPierceEntities(Player player, ItemStack arrowCurio) {
        // The pattern binding casts the stack's item so the inherited modifier check runs on the
        // flow item itself.
        if (arrowCurio.isEmpty() || !(arrowCurio.getItem() instanceof FlowArrowItem flowItem)) return false;
        return flowItem.isRankModifierEnabled(player, arrowCurio, entity_piercing, flow);
    }

    public static int getMaxPierces(Player player, ItemStack arrowCurio) {
        if (arrowCurio.isEmpty() || !(arrowCurio.getItem() instanceof FlowArrowItem flowItem)) return 0;
        // Rounded stat with a floor of 1, e.g. 2.6 gives 3 and 0.4 gives 1; this count is returned
        // whether or not the piercing modifier is enabled, which canPierceEntities checks
        // separately.
        return (int) Math.max(1, Math.round(flowItem.getStatValue(player, arrowCurio, flow, pierce_count)));
    }

    public static boolean canBounceWalls(Player player, ItemStack arrowCurio) {
        if (arrowCurio.isEmpty() || !(arrowCurio.getItem() instanceof FlowArrowItem flowItem)) return false;
        // Same guards as canPierceEntities, checking the modifier tied to rank 5 instead.
        return flowItem.isRankModifierEnabled(player, arrowCurio, wall_ricochet, flow);
    }

    /**
     * Left empty: hitting an entity adds no effect here.
     */
    @Override
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack arrowCurio, LivingEntity target,
                                  Vec3 hitPos, Vec3 currentVelocity, List<ItemStack> pipeline, int currentIndex) {
    }
}
