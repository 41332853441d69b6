/*
 * Defines a relic arrow curio whose passive ability poisons any living target a shot ray hits,
 * adds wither once its rank modifier is enabled, and with a further modifier bounces the shot to
 * the nearest visible valid enemy. The remaining bounce count travels in each arrow stack's custom
 * data. The hit stack is zeroed, and copies of the whole pipeline carrying the count minus one are
 * handed to a fresh trajectory, so each hop reads a smaller number until it reaches zero. Stat
 * values and modifier checks come from the inherited relic helpers, keyed by the string constants
 * below.
 */
package com.ts.somerelics.item.Arrow;

import com.ts.somerelics.item.SaintCrownBowItem;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DecayArrowItem extends SomeRelicArrowCurioBase {

    /**
     * Ability and rank-modifier identifiers; the same strings are used in the template and in
     * every stat or modifier lookup, so renaming one in only one place breaks those lookups.
     */
    public static final String decay = "decay";
    public static final String wither = "wither";
    public static final String ricochet = "ricochet";

    /**
     * Stat identifiers for the decay ability; the durations are in seconds and are multiplied by
     * 20 to get ticks when applied.
     */
    public static final String poison_duration = "poison_duration";
    public static final String wither_duration = "wither_duration";
    public static final String bounce_range = "bounce_range";
    public static final String ricochet_count = "ricochet_count";

    /**
     * Custom-data key holding how many bounces this arrow stack has left.
     */
    public static final String TAG_RICOCHET_COUNT = "RemainingRicochets";

    public DecayArrowItem() {
        // Single-item stacks keep the stored ricochet count tied to exactly one arrow.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Durations display with one decimal, while range and count display as whole numbers; the
        // passive ability ties its modifiers to ranks 2 and 3, leveling starts at 150 with steps
        // of 250 up to rank 3, and the relic appears in swamp loot.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(decay)
                                .initialMaxLevel(10).passive()
                                .rankModifier(2, wither)
                                .rankModifier(3, ricochet)
                                .stat(AbilityStatTemplate.builder(poison_duration)
                                        .initialValue(4D, 6D).targetValue(RelicsScalingModels.ADDITIVE.get(), 14D)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(wither_duration)
                                        .initialValue(3D, 5D).targetValue(RelicsScalingModels.ADDITIVE.get(), 10D)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(bounce_range)
                                        .initialValue(8D, 12D).targetValue(RelicsScalingModels.ADDITIVE.get(), 20D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .stat(AbilityStatTemplate.builder(ricochet_count)
                                        .initialValue(2D, 3D).targetValue(RelicsScalingModels.ADDITIVE.get(), 6D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().initialCost(150).step(250).maxRank(3).build())
                .loot(LootTemplate.builder().entry(LootEntries.SWAMP).build())
                .build();
    }

    // Falls back to the ricochet_count stat when the stack carries no stored count yet
    public static int getRemainingRicochets(Player player, ItemStack arrowStack) {
        CustomData customData = arrowStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag gives a copy, so reading from it here never alters the stack.
        CompoundTag tag = customData.copyTag();

        if (tag.contains(TAG_RICOCHET_COUNT)) {
            // A stored value wins even when it is 0, which is how a spent arrow stays spent.
            return tag.getInt(TAG_RICOCHET_COUNT);
        }

        if (arrowStack.getItem() instanceof DecayArrowItem decayItem) {
            // Rounded stat with a floor of 1, e.g. 2.4 becomes 2 and 0.3 becomes 1.
            return (int) Math.max(1, Math.round(decayItem.getStatValue(player, arrowStack, decay, ricochet_count)));
        }

        // Stacks of other items with no stored count report no bounces.
        return 0;
    }

    public static void setRemainingRicochets(ItemStack arrowStack, int value) {
        CustomData customData = arrowStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The copied tag is edited and then written back with set; changing the copy alone would
        // leave the stack untouched.
        CompoundTag tag = customData.copyTag();
        tag.putInt(TAG_RICOCHET_COUNT, value);
        arrowStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack arrowCurio, LivingEntity target,
                                  Vec3 hitPos, Vec3 currentVelocity, List<ItemStack> pipeline, int currentIndex) {
        Level world = shooter.level();

        // Poison is applied at amplifier 1 (level II); e.g. 4.5 s gives 90 ticks.
        float pDuration = (float) getStatValue(shooter, arrowCurio, decay, poison_duration);
        if (pDuration > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, (int) (pDuration * 20), 1));
        }

        // Wither uses the same amplifier and seconds-to-ticks conversion, gated on the wither
        // modifier.
        if (isRankModifierEnabled(shooter, arrowCurio, wither, decay)) {
            float wDuration = (float) getStatValue(shooter, arrowCurio, decay, wither_duration);
            if (wDuration > 0) {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, (int) (wDuration * 20), 1));
            }
        }

        if (!isRankModifierEnabled(shooter, arrowCurio, ricochet, decay)) return;

        // Read before the zeroing below, so the bounce still uses the stack's current count.
        int remaining = getRemainingRicochets(shooter, arrowCurio);
        if (remaining <= 0) return;

        // Zeroing happens before the server check, so this stack cannot trigger another bounce on
        // either side.
        setRemainingRicochets(arrowCurio, 0);

        if (!(world instanceof ServerLevel sl)) return;

        double searchRange = getStatValue(shooter, arrowCurio, decay, bounce_range);

        // The search box grows from the hit target's box by the bounce range in every direction.
        AABB searchBox = target.getBoundingBox().inflate(searchRange);

        // The hit target itself is excluded so the shot never bounces back into it.
        List<LivingEntity> potentialTargets = world.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e != target && (SaintCrownBowItem.isValidCombatTarget(shooter, bowStack, e))
        );

        if (potentialTargets.isEmpty()) return;

        // Distances and sight lines are measured between body centres, half the hitbox height
        // above the feet.
        Vec3 startPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
        LivingEntity nextTarget = null;
        double minDst = Double.MAX_VALUE;

        // Pick the closest candidate with a clear line of sight from the hit target
        for (LivingEntity e : potentialTargets) {
            Vec3 targetCenter = e.position().add(0, e.getBbHeight() * 0.5, 0);
            // Squared distance is enough to choose the nearest candidate and avoids a square root.
            double d = startPos.distanceToSqr(targetCenter);

            if (d < minDst) {
                // The ray test runs only for candidates closer than the current best; it checks
                // block colliders and ignores fluids.
                BlockHitResult blockCheck = world.clip(new ClipContext(
                        startPos, targetCenter,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        shooter
                ));

                // MISS means no block lies between the two centres.
                if (blockCheck.getType() == HitResult.Type.MISS) {
                    minDst = d;
                    nextTarget = e;
                }
            }
        }

        if (nextTarget != null) {
            Vec3 targetCenter = nextTarget.position().add(0, nextTarget.getBbHeight() * 0.5, 0);
            Vec3 targetDirection = targetCenter.subtract(startPos).normalize();
            double speed = currentVelocity.length();
            // Keeps the incoming speed; at 0.1 or below it falls back to 1.85 so a near-still shot
            // still travels.
            Vec3 ricochetVel = targetDirection.scale(speed > 0.1 ? speed : 1.85);

            List<ItemStack> nextPipeline = new ArrayList<>();
            // Every pipeline stack is copied so the new trajectory owns separate stacks; only
            // decay arrows get the decremented count. For example, starting at 3 the hops carry 2,
            // then 1, then 0, giving three bounces.
            for (ItemStack s : pipeline) {
                ItemStack copy = s.copy();
                if (copy.getItem() instanceof DecayArrowItem) {
                    setRemainingRicochets(copy, remaining - 1);
                }
                nextPipeline.add(copy);
            }

            // Launches a new decay-themed trajectory from the hit target's centre toward the
            // chosen enemy, carrying the copied pipeline.
            SaintCrownBowItem.spawnTickTrajectory(
                    sl, shooter, bowStack,
                    startPos, ricochetVel,
                    256.0, 4.0f,
                    nextPipeline,
                    0.005,
                    true,
                    SaintCrownBowItem.ArrowTheme.DECAY,
                    0
            );

            // A null player sends the chime to all nearby listeners, including the shooter.
            sl.playSound(null, startPos.x, startPos.y, startPos.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 2.0f);
        }
    }
}
