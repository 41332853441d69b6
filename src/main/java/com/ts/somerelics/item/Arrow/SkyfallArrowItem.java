/*
 * Gives an arrow curio that, once the vertical_beam rank modifier is unlocked, calls a delayed
 * beam down onto the hit target's position. A hit works out beam and shockwave damage from the
 * arrow damage, queues a PendingSkyfallStrike in TO_ADD_STRIKES and plays a chime. The server tick
 * handler merges queued strikes into PENDING_STRIKES, shows warning particles for 20 ticks, then
 * runs executeSkyfallBeam. The beam scans down from 24 blocks above the spot. It stops at the
 * first solid block unless wall_penetration is unlocked, in which case each solid block it passes
 * sends out a shockwave. Finally it damages targets in its column and sends a shockwave from its
 * lower end.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class SkyfallArrowItem extends SomeRelicArrowCurioBase {

    // ================= 属性名称 =================
    public static final String skyfall = "skyfall";
    /**
     * Rank 2 modifier; without it a hit adds nothing to the base arrow.
     */
    public static final String vertical_beam = "vertical_beam";
    /**
     * Rank 3 modifier that lets the beam pass through solid blocks.
     */
    public static final String wall_penetration = "wall_penetration";
    public static final String damage_bonus = "damage_bonus";
    /**
     * Beam and shockwave stats are ratios of the arrow damage, shown as percentages by their
     * formatters; for example, 0.5 displays as 50.0.
     */
    public static final String beam_damage = "beam_damage";
    public static final String shockwave_damage = "shockwave_damage";

    public SkyfallArrowItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // One passive ability with ratio stats. Leveling has three ranks, unlocking vertical_beam
        // at rank 2 and wall_penetration at rank 3.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(skyfall)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(2, vertical_beam)
                                .rankModifier(3, wall_penetration)
                                .stat(AbilityStatTemplate.builder(damage_bonus)
                                        .initialValue(0.15D, 0.25D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.00D)
                                        .formatValue(value -> MathUtils.round(value * 100.0D, 1)).build())
                                .stat(AbilityStatTemplate.builder(beam_damage)
                                        .initialValue(0.30D, 0.50D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 2.50D)
                                        .formatValue(value -> MathUtils.round(value * 100.0D, 1)).build())
                                .stat(AbilityStatTemplate.builder(shockwave_damage)
                                        .initialValue(0.20D, 0.40D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 2.00D)
                                        .formatValue(value -> MathUtils.round(value * 100.0D, 1)).build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().initialCost(150).step(250).maxRank(3).build())
                .loot(LootTemplate.builder().entry(LootEntries.THE_END).build())
                .build();
    }

    // ================= 延时执行的光柱打击 =================
    private static class PendingSkyfallStrike {
        /**
         * delayTicks counts the warning phase down from 20; the shooter is held as the live
         * Player, and the handler drops the strike once that player is no longer alive.
         */
        ServerLevel level; Player shooter; ItemStack bowStack; Vec3 bottomPos; float beamDmg; float shockDmg; boolean canPhase; int delayTicks = 20;

        PendingSkyfallStrike(ServerLevel level, Player shooter, ItemStack bowStack, Vec3 bottomPos, float beamDmg, float shockDmg, boolean canPhase) {
            this.level = level;
            this.shooter = shooter;
            this.bowStack = bowStack;
            this.bottomPos = bottomPos;
            this.beamDmg = beamDmg;
            this.shockDmg = shockDmg;
            this.canPhase = canPhase;
        }
    }

    /**
     * Strikes in their warning or firing phase, handled only by the tick handler.
     */
    private static final List<PendingSkyfallStrike> PENDING_STRIKES = new ArrayList<>();
    /**
     * Hits queue here; the handler merges them at the start of each tick, so new strikes never
     * change PENDING_STRIKES while it is being iterated.
     */
    private static final List<PendingSkyfallStrike> TO_ADD_STRIKES = new ArrayList<>();

    @Override
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack arrowStack, LivingEntity target, Vec3 hitPos, Vec3 velocity, List<ItemStack> pipeline, int index, float arrowDamage) {
        // Without vertical_beam the method returns at once, on any side.
        if (!isRankModifierEnabled(shooter, arrowStack, vertical_beam, skyfall)) return;

        if (shooter.level() instanceof ServerLevel sl) {
            // Read at hit time, so whether this strike can pass through walls is fixed even if the
            // rank changes during the delay.
            boolean canPhase = isRankModifierEnabled(shooter, arrowStack, wall_penetration, skyfall);

            // 光柱落点固定在被击中目标的脚下
            Vec3 bottomPos = target.position();
            float beamRatio = (float) getStatValue(shooter, arrowStack, skyfall, beam_damage);
            float shockRatio = (float) getStatValue(shooter, arrowStack, skyfall, shockwave_damage);

            // 按箭矢伤害计算光柱与震波的实际伤害
            float actualBeamDmg = Math.max(1.0f, arrowDamage * beamRatio);
            // Both damages scale with the arrow damage and are at least 1; for example, arrow
            // damage 8 with a 0.5 beam ratio gives 4, while arrow damage 1 with a 0.3 ratio is
            // floored to 1.
            float actualShockDmg = Math.max(1.0f, arrowDamage * shockRatio);

            // 加入队列，经过 20 刻(一秒)预警后执行
            TO_ADD_STRIKES.add(new PendingSkyfallStrike(sl, shooter, bowStack, bottomPos, actualBeamDmg, actualShockDmg, canPhase));

            // 在落点播放紫水晶提示音
            sl.playSound(null, bottomPos.x, bottomPos.y, bottomPos.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.9f);
        }
    }

    @EventBusSubscriber
    public static class SkyfallTickHandler {
        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            // Queued strikes join first, so one queued since the previous post-tick starts its
            // countdown on this one.
            if (!TO_ADD_STRIKES.isEmpty()) { PENDING_STRIKES.addAll(TO_ADD_STRIKES); TO_ADD_STRIKES.clear(); }
            if (PENDING_STRIKES.isEmpty()) return;
            Iterator<PendingSkyfallStrike> it = PENDING_STRIKES.iterator();
            while (it.hasNext()) {
                PendingSkyfallStrike strike = it.next();
                // A strike is discarded without firing once its shooter is dead.
                if (strike.level == null || !strike.shooter.isAlive()) { it.remove(); continue; }

                // For 20 ticks, one particle per tick appears at a random height up to 24 blocks
                // above the spot, 0.2 to 0.8 blocks from the centre line. The strike fires on the
                // 21st tick the handler processes it, once delayTicks reaches 0.
                if (strike.delayTicks > 0) {
                    // 预警：在落点上方 24 格内随机生成末地烛粒子，提示光柱即将落下的位置
                    double sampleY = strike.bottomPos.y + (strike.level.random.nextDouble() * 24.0);
                    double angle = strike.level.random.nextDouble() * Math.PI * 2.0;
                    double radius = 0.2 + strike.level.random.nextDouble() * 0.6;
                    double px = strike.bottomPos.x + Math.cos(angle) * radius;
                    double pz = strike.bottomPos.z + Math.sin(angle) * radius;


                    ClientboundLevelParticlesPacket wisp = new ClientboundLevelParticlesPacket(
                            ParticleTypes.END_ROD, true, px, sampleY, pz,
                            0.0F, 0.04F, 0.0F, 0.01F, 1
                    );
                    SaintCrownBowItem.broadcastDimensionParticles(strike.level, wisp);
                    strike.delayTicks--;
                    continue;
                }

                // --- 预警结束，执行光柱打击 ---
                executeSkyfallBeam(strike);
                // A fired strike is removed in the same pass.
                it.remove();
            }
        }

        /**
         * Resolves the beam: a downward block scan sets its lower end, then the column is damaged
         * and drawn, and a last shockwave lands at that lower end.
         */
        private static void executeSkyfallBeam(PendingSkyfallStrike strike) {
            ServerLevel sl = strike.level;
            Vec3 bottomPos = strike.bottomPos;
            double startY = bottomPos.y + 24.0; // 光柱顶端位于落点上方 24 格
            double endY = bottomPos.y;          // 落点作为光柱底端

            // Stays at the target's feet unless a solid block stops the beam.
            double actualEndY = endY;

            // 记录已触发过震波的方块，避免同一方块重复触发
            Set<BlockPos> triggeredBlocks = new HashSet<>();

            // 从顶端每 0.5 格向下检测实心方块
            for (double y = startY; y >= endY; y -= 0.5) {
                // Samples every 0.5 blocks from the top, 49 samples over 24 blocks; two samples
                // often fall in the same block, which is why triggeredBlocks removes duplicate
                // shockwaves.
                BlockPos pos = BlockPos.containing(bottomPos.x, y, bottomPos.z);
                BlockState state = sl.getBlockState(pos);

                // Only blocks whose state reports isSolidRender stop the beam or trigger
                // shockwaves; any other block is passed through in both modes.
                if (state.isSolidRender(sl, pos)) {
                    if (!strike.canPhase) {
                        // 无法穿墙：光柱止于该方块上方，震波由下方的光柱底端触发
                        actualEndY = y + 0.5;
                        break;
                    } else {
                        // 可穿墙：在每个穿过的实心方块处触发一次震波
                        if (triggeredBlocks.add(pos)) {
                            // This shockwave is placed at the sample's height inside the block, on
                            // top of the one at the beam's lower end.
                            triggerShockwave(sl, strike.shooter, strike.bowStack, new Vec3(bottomPos.x, y, bottomPos.z), strike.shockDmg);
                        }
                    }
                }
            }

            // --- 光柱范围内的有效目标受到魔法伤害 ---
            AABB beamBox = new AABB(bottomPos.x - 0.75, actualEndY, bottomPos.z - 0.75, bottomPos.x + 0.75, startY, bottomPos.z + 0.75);
            // The column is 1.5 blocks square and runs from actualEndY to the top, so entities
            // below a blocking block are not hit. Beam damage is magic damage and carries no
            // attacking entity.
            List<LivingEntity> beamHits = sl.getEntitiesOfClass(LivingEntity.class, beamBox, e -> SaintCrownBowItem.isValidCombatTarget(strike.shooter, strike.bowStack, e));
            for (LivingEntity e : beamHits) {
                e.hurt(strike.shooter.damageSources().magic(), strike.beamDmg);
            }

            // 沿光柱生成末地烛粒子
            for (double y = actualEndY; y <= startY; y += 0.6) { // 稀疏生成，减少粒子数量
                // One particle roughly every 0.6 blocks along the beam, about 41 for a full
                // 24-block beam.
                ClientboundLevelParticlesPacket coreStar = new ClientboundLevelParticlesPacket(
                        ParticleTypes.END_ROD, true, bottomPos.x, y, bottomPos.z,
                        0.0F, 0.02F, 0.0F, 0.0F, 1
                );
                SaintCrownBowItem.broadcastDimensionParticles(strike.level, coreStar);
            }

            // 光柱底端触发震波
            triggerShockwave(sl, strike.shooter, strike.bowStack, new Vec3(bottomPos.x, actualEndY, bottomPos.z), strike.shockDmg);
        }

        /**
         * Hits every valid target in a 4 by 4 box that starts half a block below pos and is 2.3
         * blocks tall, as a player attack by the shooter, then plays an explosion sound. With
         * wall_penetration, a target inside several boxes is hit once for each.
         */
        private static void triggerShockwave(ServerLevel sl, Player shooter, ItemStack bowStack, Vec3 pos, float sDmg) {
            AABB shockBox = new AABB(pos.x - 2.0, pos.y - 0.5, pos.z - 2.0, pos.x + 2.0, pos.y + 1.8, pos.z + 2.0);
            List<LivingEntity> shockHits = sl.getEntitiesOfClass(LivingEntity.class, shockBox, e -> SaintCrownBowItem.isValidCombatTarget(shooter, bowStack, e));
            for (LivingEntity e : shockHits) {
                // 震波以玩家攻击伤害结算
                e.hurt(shooter.damageSources().playerAttack(shooter), sDmg);
            }
            sl.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.8f);
        }
    }
}
