/*
 * Spark-scatter arrow relic: when its ray hits an entity, it spends a rank mark stored in its own
 * stack's custom data, builds a trimmed copy of the curio pipeline, and fires several
 * near-vertical sub-trajectories from just above the target through SaintCrownBowItem's spawning
 * helpers. The relic template defines the scatter ability and its scatter_count stat, which the
 * hit handler reads back through getStatValue. The static mark helpers keep the rank under the
 * "PipelineRank" key, and an unset key reads as rank 1.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

public class SparkScatterArrowItem extends SomeRelicArrowCurioBase {

    /**
     * These keys link the ability and stat declared in the template to the getStatValue lookup in
     * the hit handler, so renaming one side breaks the other.
     */
    public static final String scatter      = "scatter";
    public static final String secondary_split   = "secondary_split";
    public static final String scatter_count     = "scatter_count";

    public SparkScatterArrowItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // One passive scatter ability with a rank-2 modifier; scatter_count starts between 3 and 4
        // and scales additively toward 8, shown rounded to a whole number, over two leveling
        // ranks.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(scatter)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(2, secondary_split) // Rank 2 unlocks secondary_split
                                .stat(AbilityStatTemplate.builder(scatter_count)
                                        .initialValue(3.0, 4.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8.0)
                                        .formatValue(v -> (int) MathUtils.round(v, 0))
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(150).step(250).maxRank(2)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.FOREST)
                        .build())
                .build();
    }

    /**
     * When hit: consumes this arrow's mark and launches sub-arrows upward from
     * just above the target, each with a small random horizontal jitter.
     * The pipeline is inherited; count comes from the 'scatter_count' stat.
     */
    @Override
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack myCurio,
                               LivingEntity hitTarget, Vec3 lastHitPos, Vec3 velocity,
                               List<ItemStack> pipeline, int myIndex) {

        // ── Consume the mark ───────────────
        int myRank = getMarkRank(myCurio);
        // myRank is read before zeroing, so the sub-pipeline below still uses the original rank;
        // rank 0 means the mark is spent and no scatter happens.
        if (myRank <= 0) return;
        setMarkRank(myCurio, 0);

        // Example: pipeline [A, Flow, this(rank 2), B] with myIndex 2 gives [Flow, this(rank 1),
        // B]; with rank 1 it gives [Flow, B], so a chain of scatters ends once ranks run out.
        List<ItemStack> subPipeline = new ArrayList<>();
        for (int i = 0; i < pipeline.size(); i++) {
            ItemStack orig = pipeline.get(i);
            ItemStack copy = orig.copy();
            if (copy.getItem() instanceof FlowArrowItem) {
                subPipeline.add(copy); // Flow items are always inherited unchanged
            } else if (i == myIndex) {
                int reduced = myRank - 1;
                if (reduced > 0) { setMarkRank(copy, reduced); subPipeline.add(copy); }
                // dropped entirely once its rank is used up
            } else if (i > myIndex) {
                subPipeline.add(copy); // downstream items unchanged
            }
            // upstream non-Flow items (i < myIndex) are dropped
        }
        // ─────────────────────────────────────────────────────────────────────
        //  sub count  = rounded scatter_count stat, at least 1
        // ─────────────────────────────────────────────────────────────────────
        int count = (int) Math.max(1L, Math.round(getStatValue(shooter, myCurio, scatter, scatter_count)));

        // Sub-arrows start 0.1 above the top of the target's bounding box.
        Vec3 spawnPos = hitTarget.position().add(0, hitTarget.getBbHeight() + 0.1, 0);

        // Particles and trajectories need a server level; on any other level the method stops
        // here, after the mark is already spent.
        if (!(shooter.level() instanceof ServerLevel sl)) return;
        // Spark burst at the spawn point
        boolean hasFlow = subPipeline.stream().anyMatch(it -> it.getItem() instanceof FlowArrowItem);
        // Four electric-spark particles with a 0.05 spread, sent with the long-distance flag set.
        ClientboundLevelParticlesPacket sparkBurst = new ClientboundLevelParticlesPacket(
                ParticleTypes.ELECTRIC_SPARK, true,
                spawnPos.x, spawnPos.y, spawnPos.z,
                0.05f, 0.05f, 0.05f, 0.03f, 4);
        SaintCrownBowItem.broadcastDimensionParticles(sl,sparkBurst);
        // count is the rounded stat with a floor of 1, so 3.6 gives 4 sub-arrows and 0.2 still
        // gives one.
        for (int i = 0; i < count; i++) {
            // Horizontal jitter falls in [-0.02, 0.02) on each axis and upward speed in [0.9,
            // 1.02), so the sub-arrows rise almost straight up and spread only slightly.
            double jx = (sl.random.nextDouble() - 0.5) * 0.04;
            double jz = (sl.random.nextDouble() - 0.5) * 0.04;
            double speed = 0.9 + sl.random.nextDouble() * 0.12;
            Vec3 subVelocity = new Vec3(jx, speed, jz);
            // Every sub-trajectory gets the same subPipeline list and the hasFlow flag computed
            // once before the loop.
            SaintCrownBowItem.spawnTickTrajectory(sl, shooter, bowStack, spawnPos, subVelocity,
                    256.0, 4.5F, subPipeline, 0.022, hasFlow, SaintCrownBowItem.ArrowTheme.SPLIT, 0);
        }
    }

    // ── Mark helpers ──────────────────────────────────────────────────────────
    public static int getMarkRank(ItemStack s) {
        // copyTag works on a copy, so reading the rank leaves the stack unchanged.
        CompoundTag t = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return t.contains("PipelineRank") ? t.getInt("PipelineRank") : 1;
    }
    public static void setMarkRank(ItemStack s, int r) {
        // Edits to the copied tag reach the stack only through the set call that stores the new
        // CustomData.
        CompoundTag t = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        t.putInt("PipelineRank", r);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }
}
