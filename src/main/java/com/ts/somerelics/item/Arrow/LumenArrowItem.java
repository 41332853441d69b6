/*
 * Gives a flame arrow curio whose ray hits set the target on fire and, once the arrow_rain rank
 * modifier is unlocked, start a rain cloud over the target. The hit handler only queues an
 * ActiveLumenCloud in PENDING_CLOUDS. At each server post-tick, the tick handler moves pending
 * clouds into ACTIVE_CLOUDS and then handles each cloud in turn: it follows the cloud's living
 * target, sends flame and smoke particles, and at each shot interval launches a falling arrow
 * through SaintCrownBowItem.spawnTickTrajectory. Both static lists are shared by every item
 * instance and every level. A cloud is dropped once its level's game time reaches endTick or its
 * server is no longer the one ticking.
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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class LumenArrowItem extends SomeRelicArrowCurioBase {

    // ================= 属性名称 =================
    public static final String lumen = "lumen";
    /**
     * Rank modifier unlocked at rank 2 of the template; until then a hit only burns the target and
     * starts no cloud.
     */
    public static final String arrow_rain = "arrow_rain";
    public static final String burn_duration = "burn_duration";
    public static final String arrows_per_second = "arrows_per_second";
    public static final String duration = "duration";
    public static final String rain_damage = "rain_damage";

    // ================= 雨云常量 =================
    // 雨云的水平半径
    public static final double RAIN_RADIUS = 3.5;
    // 雨云位于目标位置上方的固定高度
    public static final double CLOUD_HEIGHT = 7.5;

    public LumenArrowItem() {
        // Single-item stack of epic rarity, handed to the base class.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Builds one passive ability with four stats, each with an initial range and an additive
        // target value. Leveling has two ranks, and the second unlocks arrow_rain. The formatters
        // show burn_duration and rain_damage to one decimal and the two counts as whole numbers.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(lumen)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(2, arrow_rain)
                                .stat(AbilityStatTemplate.builder(burn_duration)
                                        .initialValue(1.0D, 2.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8.0D)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(arrows_per_second)
                                        .initialValue(2.0D, 3.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .stat(AbilityStatTemplate.builder(duration)
                                        .initialValue(2.0D, 3.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 7.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .stat(AbilityStatTemplate.builder(rain_damage)
                                        .initialValue(1.0D, 2.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 3.0D)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().initialCost(150).step(250).maxRank(2).build())
                .loot(LootTemplate.builder().entry(LootEntries.NETHER_LIKE).build())
                .build();
    }

    /**
     * State of one rain cloud, changed in place by the tick handler: centerPos follows the target
     * and nextShotTick advances after each shot. Owner and target are held as UUIDs and looked up
     * again each tick, so the cloud keeps no entity objects.
     */
    public static class ActiveLumenCloud {
        public ServerLevel level;
        public UUID ownerUUID;
        public ItemStack bowStack;
        public List<ItemStack> pipeline;

        public Vec3 centerPos;
        public UUID targetUUID;
        public long endTick;
        public long nextShotTick;
        public float shotInterval;
        public float damage;

        public ActiveLumenCloud(ServerLevel level, UUID ownerUUID, ItemStack bow, List<ItemStack> pipe,
                                Vec3 centerPos, UUID targetUUID, long endTick, float shotInterval, float damage) {

            this.level = level;
            this.ownerUUID = ownerUUID;
            // The bow and each pipeline stack are copied, so later changes to the player's items
            // do not alter the arrows this cloud fires.
            this.bowStack = bow.copy();

            this.pipeline = new ArrayList<>();
            for (ItemStack s : pipe) {
                this.pipeline.add(s.copy());
            }

            this.centerPos = centerPos;
            this.targetUUID = targetUUID;
            this.endTick = endTick;
            this.shotInterval = shotInterval;
            // The first shot is due at once, since the handler fires when gameTime >=
            // nextShotTick; the first tick that processes the cloud launches an arrow.
            this.nextShotTick = level.getGameTime();
            this.damage = damage;
        }
    }

    /**
     * Clouds being ticked; only the server tick handler adds to it, iterates it or removes from
     * it.
     */
    private static final List<ActiveLumenCloud> ACTIVE_CLOUDS = new ArrayList<>();
    /**
     * Clouds queued by hits; the handler merges them before iterating, so queuing a cloud never
     * changes ACTIVE_CLOUDS while its iterator is in use.
     */
    private static final List<ActiveLumenCloud> PENDING_CLOUDS = new ArrayList<>();

    // ========================================================
    // 逻辑区：当焰箭命中实体时触发
    // ========================================================
    @Override
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack arrowCurio, LivingEntity target, Vec3 hitPos, Vec3 currentVelocity, List<ItemStack> pipeline, int currentIndex, float arrowDamage) {
        // Burn time is rounded to one decimal and held to at least one second; for example, a stat
        // of 2.46 becomes 2.5 s, which is 50 fire ticks at 20 ticks per second.
        float burnSec = Math.max(1.0F, (float) MathUtils.round(getStatValue(shooter, arrowCurio, lumen, burn_duration), 1));
        target.setRemainingFireTicks((int)(burnSec * 20.0F));

        // Particles and rain happen only on a server level; on any other level the hit just sets
        // the fire ticks.
        if (shooter.level() instanceof ServerLevel sl) {
            // 命中点的火焰粒子
            ClientboundLevelParticlesPacket redFlame = new ClientboundLevelParticlesPacket(ParticleTypes.FLAME, true, hitPos.x, hitPos.y + 0.5, hitPos.z, 0.08F, 0.08F, 0.08F, 0.02F, 4);
            SaintCrownBowItem.broadcastDimensionParticles(sl, redFlame);

            if (isRankModifierEnabled(shooter, arrowCurio, arrow_rain, lumen)) {
                // Both inputs are floored: at least one arrow per second, and a duration rounded
                // to whole seconds but never below one.
                double perSec = Math.max(1.0, getStatValue(shooter, arrowCurio, lumen, arrows_per_second));
                int durSec = (int) Math.max(1L, Math.round(getStatValue(shooter, arrowCurio, lumen, duration)));
                float dmg = (float) getStatValue(shooter, arrowCurio, lumen, rain_damage);

                // Arrows per second become ticks between shots; for example, 3 per second gives
                // 20/3 ≈ 6.67 ticks, and the floor of 1 keeps very high rates from dropping below
                // one tick.
                float intervalTicks = Math.max(1.0F, 20.0F / (float) perSec);
                // Expiry is on the level's game clock; for example, 4 s starting at game time 1000
                // ends at 1080.
                long endTick = sl.getGameTime() + durSec * 20L;

                // The cloud is centred on the target's feet rather than the hit point, and stores
                // the target's UUID so it can follow it.
                ActiveLumenCloud cloud = new ActiveLumenCloud(sl, shooter.getUUID(), bowStack, pipeline, target.position(), target.getUUID(), endTick, intervalTicks, dmg);
                // Queued rather than added to ACTIVE_CLOUDS directly; it becomes active on the
                // next server post-tick.
                PENDING_CLOUDS.add(cloud);
            }
        }
    }

    @Override
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack arrowCurio, LivingEntity target, Vec3 hitPos, Vec3 currentVelocity, List<ItemStack> pipeline, int currentIndex) {
        // Overload without a damage value forwards 1.0; the lumen effect never reads arrowDamage,
        // so burning and rain are the same either way.
        onRayHitEntity(shooter, bowStack, arrowCurio, target, hitPos, currentVelocity, pipeline, currentIndex, 1.0F);
    }

    // ========================================================
    // 表现区：服务端持续控制雨云粒子（广播客户端）与箭雨发射
    // ========================================================
    @EventBusSubscriber
    public static class LumenServerHandler {
        /**
         * Runs once per server tick after the world has ticked, handling the clouds of every level
         * in a single pass.
         */
        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            // Merges queued clouds first, so a cloud queued since the previous post-tick is
            // processed on this one.
            if (!PENDING_CLOUDS.isEmpty()) {
                ACTIVE_CLOUDS.addAll(PENDING_CLOUDS);
                PENDING_CLOUDS.clear();
            }

            if (ACTIVE_CLOUDS.isEmpty()) return;

            // An explicit iterator lets expired clouds be removed inside the loop with
            // it.remove().
            Iterator<ActiveLumenCloud> it = ACTIVE_CLOUDS.iterator();
            while (it.hasNext()) {
                ActiveLumenCloud cloud = it.next();
                ServerLevel sl = cloud.level;
                long gameTime = sl.getGameTime();

                // Expiry is checked against the cloud's own level clock, the same clock endTick
                // was computed from. A cloud left in a world of an earlier server goes too, as
                // that clock no longer advances.
                if (gameTime >= cloud.endTick || sl.getServer() != event.getServer()) {
                    it.remove();
                    continue;
                }

                LivingEntity victim = null;
                // While the target is loaded and alive, the cloud recentres on it every tick; once
                // it dies or is not found, centerPos stays at the last known spot and victim stays
                // null.
                if (cloud.targetUUID != null) {
                    Entity e = sl.getEntity(cloud.targetUUID);
                    if (e instanceof LivingEntity le && le.isAlive()) {
                        victim = le;
                        cloud.centerPos = le.position();
                    }
                }

                Vec3 centerPos = cloud.centerPos;
                // The cloud floats CLOUD_HEIGHT above the centre; for example, a target at y=64
                // gives a cloud base at y=71.5.
                double cloudBaseY = centerPos.y + CLOUD_HEIGHT;

                // --- 1. 雨云范围内随机位置的火焰粒子 ---
                double cloudRadius = sl.getRandom().nextDouble() * LumenArrowItem.RAIN_RADIUS;
                // A random radius and angle put one flame per tick inside the RAIN_RADIUS disc;
                // drawing the radius uniformly crowds the points toward the centre.
                double cloudAngle = sl.getRandom().nextDouble() * Math.PI * 2.0;
                double cx = centerPos.x + Math.cos(cloudAngle) * cloudRadius;
                double cz = centerPos.z + Math.sin(cloudAngle) * cloudRadius;
                // Adds up to 0.2 blocks of random height above or below the cloud base.
                double cy = cloudBaseY + (sl.getRandom().nextDouble() - 0.5) * 0.4; // 火焰起伏摇曳

                ClientboundLevelParticlesPacket cloudFlame = new ClientboundLevelParticlesPacket(ParticleTypes.FLAME, true, cx, cy, cz, 0.0F, 0.0F, 0.0F, 0.0F, 1);
                SaintCrownBowItem.broadcastDimensionParticles(sl, cloudFlame);

                // --- 2. 边缘营火烟雾环 (每 4 游戏刻一次) ---
                if (gameTime % 4 == 0) {
                    // Rim smoke sits exactly on the circle's edge, one puff every 4 ticks, which
                    // is 5 per second.
                    double rimAngle = sl.getRandom().nextDouble() * Math.PI * 2.0;
                    double rx = centerPos.x + Math.cos(rimAngle) * LumenArrowItem.RAIN_RADIUS;
                    double rz = centerPos.z + Math.sin(rimAngle) * LumenArrowItem.RAIN_RADIUS;

                    ClientboundLevelParticlesPacket rimCloud = new ClientboundLevelParticlesPacket(
                            ParticleTypes.CAMPFIRE_COSY_SMOKE, true, rx, cloudBaseY, rz,
                            0.0F, 0.002F, 0.0F, 0.001F, 1
                    );
                    SaintCrownBowItem.broadcastDimensionParticles(sl, rimCloud);
                }

                // --- 3. 按射击间隔从雨云发射下落的箭 ---
                if (gameTime >= cloud.nextShotTick) {
                    // The next shot is timed from now, with the fractional interval rounded: 6.67
                    // becomes 7 ticks. The timer advances before the owner check, so shots due
                    // while the owner is offline or dead are skipped, not saved up.
                    cloud.nextShotTick = gameTime + Math.max(1L, Math.round(cloud.shotInterval));

                    // The owner is looked up by UUID on the cloud's own server, and arrows fire
                    // only while that player is online and alive.
                    ServerPlayer shooter = sl.getServer().getPlayerList().getPlayer(cloud.ownerUUID);
                    if (shooter != null && shooter.isAlive()) {
                        ItemStack bowStack = cloud.bowStack;
                        // The rain arrow gets a fresh pipeline holding at most the first
                        // FlowArrowItem from the stored pipeline; no other stack is carried over.
                        // hasFlow tells spawnTickTrajectory whether one was found.
                        List<ItemStack> pipeline = new ArrayList<>();
                        boolean hasFlow = false;

                        // 管道中只保留第一支分流箭
                        for (ItemStack s : cloud.pipeline) {
                            if (s.getItem() instanceof FlowArrowItem) {
                                pipeline.add(s.copy());
                                hasFlow = true;
                                break;
                            }
                        }

                        // 初始位置在雨云底面上随机选取
                        double spawnRadius = sl.getRandom().nextDouble() * LumenArrowItem.RAIN_RADIUS;
                        // The spawn point is a random point on the cloud's base disc, sampled the
                        // same way as the flames.
                        double spawnAngle = sl.getRandom().nextDouble() * Math.PI * 2.0;
                        Vec3 spawnPos = new Vec3(centerPos.x + Math.cos(spawnAngle) * spawnRadius, cloudBaseY, centerPos.z + Math.sin(spawnAngle) * spawnRadius);

                        // 在落点半径 3.5 内寻找其余可攻击目标
                        AABB searchBox = new AABB(centerPos.x - LumenArrowItem.RAIN_RADIUS, centerPos.y - 1.0, centerPos.z - LumenArrowItem.RAIN_RADIUS,
                                centerPos.x + LumenArrowItem.RAIN_RADIUS, centerPos.y + 3.0, centerPos.z + LumenArrowItem.RAIN_RADIUS);
                        // Searches a square box reaching RAIN_RADIUS around the centre, from 1
                        // block below to 3 above, filtered by the bow's combat-target rule; the
                        // box corners reach beyond the round cloud.
                        List<LivingEntity> potentialTargets = sl.getEntitiesOfClass(LivingEntity.class, searchBox,
                                e -> SaintCrownBowItem.isValidCombatTarget(shooter, bowStack, e));

                        Vec3 initialVel;
                        // Aim order: the tracked victim's mid-height if it is still a valid
                        // target, else the first entity the search returned, else straight down.
                        // Aimed shots use a speed of 0.95 along the unit direction.
                        if (victim != null && SaintCrownBowItem.isValidCombatTarget(shooter, bowStack, victim)) {
                            Vec3 aimPoint = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
                            initialVel = aimPoint.subtract(spawnPos).normalize().scale(0.95);
                        } else if (!potentialTargets.isEmpty()) {
                            LivingEntity nextTarget = potentialTargets.get(0);
                            Vec3 aimPoint = nextTarget.position().add(0, nextTarget.getBbHeight() * 0.5, 0);
                            initialVel = aimPoint.subtract(spawnPos).normalize().scale(0.95);
                        } else {
                            initialVel = new Vec3(0, -1.05, 0); // 范围内无有效目标时垂直下落
                        }

                        // Launches the arrow with the owner and the copied bow, and with the
                        // cloud's fixed rain damage rather than the original arrow's damage.
                        SaintCrownBowItem.spawnTickTrajectory(sl, shooter, bowStack, spawnPos, initialVel, 256.0,
                                cloud.damage, pipeline, 0.008, hasFlow, SaintCrownBowItem.ArrowTheme.RAIN);
                    }
                }
            }
        }
    }
}
