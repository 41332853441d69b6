/*
 * A relic bow whose shots are not arrow entities but server-side records that are stepped forward
 * once per server tick. Releasing a draw turns the use time into a pull progress; performBowShot
 * turns that into a count, damage, speed and the active arrow curios, and queues one
 * ActiveProjectile per arrow through spawnTickTrajectory. TrajectoryTickHandler moves the queued
 * records into the active list, then for each one applies gravity and homing, checks blocks
 * (bouncing or removal), checks entities (damage, curio hooks, piercing) and draws a curved
 * particle trail. The resonance cooldown lives on the bow stack through DataManager: the shot sets
 * it, inventoryTick clears it once expired, and the client durability bar reads it.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.item.Arrow.DecayArrowItem;
import com.ts.somerelics.item.Arrow.FlowArrowItem;
import com.ts.somerelics.item.Arrow.SkyfallArrowItem;
import com.ts.somerelics.item.Arrow.SomeRelicArrowCurioBase;
import com.ts.somerelics.item.Arrow.SparkScatterArrowItem;
import com.ts.somerelics.item.Basic.SomeRelicItemBase;
import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.targeting.AbilityTargetingTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.targeting.SelectorType;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;
import it.hurts.sskirillss.relics.utils.TargetingUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public class SaintCrownBowItem extends SomeRelicItemBase {

    /**
     * Ability id and rank-modifier ids; these strings are the keys passed to isRankModifierEnabled
     * and getStatValue throughout the class, so renaming one must match the template below.
     */
    public static final String astral_barrage = "astral_barrage";
    public static final String resonance = "resonance";
    public static final String velocity = "velocity";
    public static final String multishot = "multishot";
    public static final String quickdraw = "quickdraw";

    /**
     * Stat ids of the astral_barrage ability, read back through getStatValue in the shot,
     * draw-time and cooldown code.
     */
    public static final String base_damage = "base_damage";
    public static final String cooldown = "cooldown";
    public static final String arrow_velocity = "arrow_velocity";
    public static final String multishot_count = "multishot_count";
    public static final String draw_speed = "draw_speed";

    /**
     * DataManager key under which the resonance cooldown target and total are stored on the bow
     * stack; set in performBowShot, read by the bar methods, removed in inventoryTick.
     */
    public static final String KEY_RESONANCE_COOLDOWN = "resonance_cooldown";

    /**
     * Ticks for a full draw before quickdraw; getRequiredPullTicks scales this down.
     */
    public static final float BASE_PULL_TICKS = 20.0f;

    /**
     * A single-stack epic item carrying the unbreakable component; isDamageable also returns
     * false, so the bow never wears.
     */
    public SaintCrownBowItem() {
        super(new Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE,
                        new Unbreakable(true)));
    }

    /**
     * Single passive ability with max level 10, whose rank modifiers unlock at ranks 1
     * (resonance), 2 (velocity), 3 (multishot) and 5 (quickdraw), matching the
     * isRankModifierEnabled checks in the shot code. The cooldown stat is in seconds
     * (performBowShot multiplies by 20) and has a lower threshold of 0. arrow_velocity and
     * draw_speed are stored as fractions and only displayed times 100 as percentages. Leveling
     * starts at cost 150 with step 300 and five ranks.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(astral_barrage)
                                .initialMaxLevel(10)
                                .passive()

                                .rankModifier(1, resonance)
                                .rankModifier(2, velocity)
                                .rankModifier(3, multishot)
                                .rankModifier(5, quickdraw)

                                .stat(AbilityStatTemplate.builder(base_damage)
                                        .initialValue(6, 8)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 24)
                                        .formatValue(value -> MathUtils.round(value, 1))
                                        .build())

                                .stat(AbilityStatTemplate.builder(cooldown)
                                        .initialValue(24, 18)
                                        .thresholdValue(0, Double.MAX_VALUE)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 6)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())

                                .stat(AbilityStatTemplate.builder(arrow_velocity)
                                        .initialValue(0.15, 0.25)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.20)
                                        .formatValue(value -> MathUtils.round(value * 100.0, 1))
                                        .build())

                                .stat(AbilityStatTemplate.builder(multishot_count)
                                        .initialValue(2, 3)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 6)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())

                                .stat(AbilityStatTemplate.builder(draw_speed)
                                        .initialValue(0.10, 0.20)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.60)
                                        .formatValue(value -> MathUtils.round(value * 100.0, 1))
                                        .build())

                                .targeting(AbilityTargetingTemplate.builder()
                                        .selector(SelectorType.HARMFUL)
                                        .build())

                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(150)
                        .step(300)
                        .maxRank(5)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.FOREST)
                        .build())
                .build();
    }

    // --- 工具函数 ---
    public static void broadcastDimensionParticles(ServerLevel level, ClientboundLevelParticlesPacket packet) {
        // Sends the packet to every player in the level's dimension; with no server attached
        // nothing is sent. The trail packets all pass true as their second argument, so clients
        // show them even at long range.
        if (level.getServer() != null) {
            level.getServer().getPlayerList().broadcastAll(packet, level.dimension());
        }
    }

    /**
     * Main hand is checked before off hand, so when both hold this bow the main-hand stack is
     * returned; a null entity or neither hand gives ItemStack.EMPTY.
     */
    public static ItemStack findBow(LivingEntity entity) {
        if (entity == null) return ItemStack.EMPTY;
        ItemStack main = entity.getMainHandItem();
        if (main.getItem() instanceof SaintCrownBowItem) return main;
        ItemStack off = entity.getOffhandItem();
        if (off.getItem() instanceof SaintCrownBowItem) return off;
        return ItemStack.EMPTY;
    }

    public static boolean isHoldingBow(LivingEntity entity) {
        return !findBow(entity).isEmpty();
    }

    /**
     * Rejects non-living, dead or spectating entities, the shooter itself, the shooter's vehicle
     * and its direct passengers, then leaves the final verdict to TargetingUtils.canHarm for this
     * ability. Used both by the per-tick entity hit test and by the homing target search, so both
     * follow the same rules.
     */
    public static boolean isValidCombatTarget(Player player, ItemStack bowStack, Entity target) {
        if (!(target instanceof LivingEntity living) || !living.isAlive() || living.isSpectator()) return false;
        if (living == player || living == player.getVehicle() || player.getPassengers().contains(living)) {
            return false;
        }
        return TargetingUtils.canHarm(player, living, bowStack, astral_barrage);
    }

    /**
     * Returning true here stops the normal melee attack, so hitting an entity with the bow in hand
     * deals no vanilla damage.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        return true;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Effectively unlimited draw time; releaseUsing and the FOV handler both recover elapsed
        // ticks as this value minus the remaining ticks.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the main hand can draw, and only once astral_barrage is unlocked; with no arrow
        // curio equipped the use fails outright instead of passing to other handlers.
        ItemStack stack = player.getItemInHand(hand);

        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(stack);
        }

        if (!isAbilityUnlocked(player, stack, astral_barrage)) {
            return InteractionResultHolder.pass(stack);
        }

        if (getEquippedArrowPipeline(player).isEmpty()) {
            return InteractionResultHolder.fail(stack);
        }

        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;

        // The shot needs at least a quarter of the full draw time (and at least 1 tick); earlier
        // releases do nothing. Example: 20 required ticks gives a minimum of 5; releasing at 10
        // gives progress 0.5, at 30 gives 1.0 and a full charge.
        int elapsed = getUseDuration(stack, player) - timeLeft;
        int requiredFullTicks = getRequiredPullTicks(player, stack);
        int minReleaseTicks = Math.max(1, requiredFullTicks / 4);

        if (elapsed < minReleaseTicks) {
            return;
        }

        // The 0.25 floor covers integer division in the minimum: with 17 required ticks the
        // minimum is 4, and 4/17 ≈ 0.235 is lifted to 0.25.
        float pullProgress = Mth.clamp((float) elapsed / requiredFullTicks, 0.25f, 1.0f);

        // Progress is computed on both sides, but only the server fires, since the trajectories
        // are server-only records.
        if (!level.isClientSide()) {
            boolean isFullCharge = elapsed >= requiredFullTicks;
            performBowShot(stack, player, pullProgress, isFullCharge);
        }
    }

    /**
     * Turns one release into a volley: decides resonance, filters curios, derives count, damage
     * and speed, queues one trajectory per arrow, then starts the resonance cooldown if it was
     * used.
     */
    private void performBowShot(ItemStack stack, Player player, float pullProgress, boolean isFullCharge) {
        Level level = player.level();
        if (!(level instanceof ServerLevel serverLevel)) return;

        List<ItemStack> rawPipeline = getEquippedArrowPipeline(player);
        if (rawPipeline.isEmpty()) return;

        // Resonance needs a full charge, the rank-1 modifier and no active cooldown; anything less
        // still fires, but without most curio effects.
        boolean canResonate = isRankModifierEnabled(player, stack, resonance, astral_barrage);
        boolean onCooldown = DataManager.isCustomCooldownActive(stack, KEY_RESONANCE_COOLDOWN, level);
        boolean triggerSpecial = isFullCharge && canResonate && !onCooldown;

        // --- 按是否触发共振筛选生效的尾箭 ---
        List<ItemStack> activePipeline = new ArrayList<>();
        // Without resonance only FlowArrowItem stacks stay active, so bouncing, piercing and
        // homing keep working on every shot while other curios need a resonating shot.
        if (triggerSpecial) {
            activePipeline.addAll(rawPipeline); // 满蓄、已解锁且不在冷却：所有尾箭均生效
        } else {
            // 否则只保留 FlowArrowItem
            for (ItemStack s : rawPipeline) {
                if (s.getItem() instanceof FlowArrowItem) {
                    activePipeline.add(s);
                }
            }
        }

        // 多重射击弹幕数量
        int arrowCount = 1;
        // Count grows linearly with pull and is floored. Example: a rounded stat of 5 gives
        // floor(1 + 4*0.5) = 3 arrows at half pull, 2 at the 0.25 floor and 5 at full pull;
        // without the multishot rank it stays 1.
        if (isRankModifierEnabled(player, stack, multishot, astral_barrage)) {
            int maxArrows = (int) Math.max(1L, Math.round(getStatValue(player, stack, astral_barrage, multishot_count)));
            arrowCount = Math.max(1, (int) Math.floor(1.0f + (maxArrows - 1) * pullProgress));
        }

        // 伤害随拉弓进度的平方缩放
        float damageMult = pullProgress * pullProgress;
        // Quadratic in pull: a stat of 10 at progress 0.5 gives 10 * 0.25 = 2.5 damage.
        float baseDmg = (float) getStatValue(player, stack, astral_barrage, base_damage) * damageMult;

        // 天坠箭按百分比提高伤害
        for (ItemStack s : activePipeline) {
            // Each Skyfall stack in the active list multiplies the damage, so bonuses compound:
            // two stacks of 0.2 give ×1.44. Since Skyfall is not a Flow arrow, this only applies
            // on resonating shots.
            if (s.getItem() instanceof SkyfallArrowItem skyItem) {
                baseDmg *= (1.0f + (float) skyItem.getStatValue(player, s, SkyfallArrowItem.skyfall, SkyfallArrowItem.damage_bonus));
            }
        }

        float velBonus = 0.0f;
        // The velocity bonus needs the rank-2 modifier; otherwise speed scales with pull alone.
        if (isRankModifierEnabled(player, stack, velocity, astral_barrage)) {
            velBonus = (float) getStatValue(player, stack, astral_barrage, arrow_velocity);
        }
        // 蓄力及速度倍率增强
        float effectiveVelocity = (1.0f + velBonus) * pullProgress;
        // Used as blocks per tick, but ActiveProjectile raises any speed below 1.85 to 1.85, so
        // the bonus only matters once (1 + bonus) * pull exceeds that; bonus 1.2 at full pull
        // gives 2.2.
        double speedPerTick = effectiveVelocity;

        Vec3 lookVec = player.getViewVector(1.0f).normalize();
        Vec3 eyePos = player.getEyePosition(1.0f);

        // Builds the camera's up vector from pitch and yaw; it is perpendicular to the look vector
        // and equals (0, 1, 0) when looking level, so multishot arrows form a column across the
        // view rather than a world-vertical one.
        float pitchRad = player.getXRot() * Mth.DEG_TO_RAD;
        float yawRad = -player.getYRot() * Mth.DEG_TO_RAD;
        Vec3 upVec = new Vec3(
                Mth.sin(pitchRad) * Mth.sin(yawRad),
                Mth.cos(pitchRad),
                Mth.sin(pitchRad) * Mth.cos(yawRad)
        ).normalize();

        // Vertical gap between parallel arrows, in blocks.
        double spacing = 0.16;
        // One copy of the bow is shared by every arrow of this volley and used for their later
        // stat and targeting checks, so they are not tied to the stack the player keeps holding.
        ItemStack bowSnapshot = stack.copy();

        // 多支箭沿视角上方向等距排开
        for (int i = 0; i < arrowCount; i++) {
            // Offsets are centred on the eye: three arrows sit at -0.16, 0 and +0.16 along the up
            // vector.
            double offset = (arrowCount == 1) ? 0.0 : (i - (arrowCount - 1) / 2.0) * spacing;
            Vec3 origin = eyePos.add(upVec.scale(offset));
            Vec3 initialVelocity = lookVec.scale(speedPerTick);
            
            // Fixed range of 256 blocks, light gravity of 0.01 per tick, homing allowed, and -1
            // pierces so the projectile derives its pierce count from the Flow arrow itself.
            spawnTickTrajectory(serverLevel, player, bowSnapshot, origin, initialVelocity, 256.0, baseDmg, activePipeline, 0.01, true, ArrowTheme.NORMAL, -1);
        }

        if (triggerSpecial) {
            // The stat is in seconds; times 20 gives ticks, so 18 seconds becomes 360 ticks. It is
            // set after the volley is queued, so this shot itself still resonated.
            long rawCdTicks = (long) (getStatValue(player, stack, astral_barrage, cooldown) * 20.0);
            DataManager.setCustomCooldownTarget(player, stack, KEY_RESONANCE_COOLDOWN, level, rawCdTicks);

            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS, 1.0f, 1.8f);
        }
    }

    /**
     * Chooses only the particle trail drawn in the tick handler; the shot in this class always
     * uses NORMAL, other themes come from callers of spawnTickTrajectory.
     */
    public enum ArrowTheme {
        NORMAL, DECAY, SPLIT, RAIN
    }

    /**
     * Mutable per-projectile state owned by the tick handler; every field is read or updated once
     * per server tick until the record is removed.
     */
    public static class ActiveProjectile {
        public ServerLevel level;
        public Player player;
        public ItemStack bowStack;
        public Vec3 pos;
        public Vec3 vel;
        public Vec3 prevVel;
        public double maxTraveled;
        public double traveled;
        public float damage;
        public List<ItemStack> pipeline;
        public double gravity;
        public boolean allowHoming;
        public int lifeTicks;
        public final boolean infiniteBounces;
        public int remainingPierces;
        public ArrowTheme theme = ArrowTheme.NORMAL;
        /**
         * Constant speed in blocks per tick; after gravity, homing and bounces the velocity is
         * always rescaled to this length.
         */
        public final double nominalSpeed;

        public ActiveProjectile(ServerLevel level, Player player, ItemStack bowStack, Vec3 pos, Vec3 vel, double maxTraveled, float damage, List<ItemStack> pipeline, double gravity, boolean allowHoming, int inheritedPierces) {
            this.level = level;
            this.player = player;
            this.bowStack = bowStack;
            this.pos = pos;
            this.vel = vel;
            // prevVel starts equal to vel so the first trail segment has a straight tangent at its
            // start.
            this.prevVel = vel;
            this.maxTraveled = maxTraveled;
            this.traveled = 0;
            this.damage = damage;
            this.gravity = gravity;
            this.allowHoming = allowHoming;
            this.lifeTicks = 0;
            
            // 每 tick 的名义速度，不低于 1.85
            this.nominalSpeed = Math.max(1.85, vel.length());
            
            // 复制传入的尾箭栈作为快照
            this.pipeline = new ArrayList<>();
            // Each projectile gets its own copies of the curio stacks, so state written into one
            // projectile's stacks does not reach the other arrows of the same volley.
            for (ItemStack s : pipeline) {
                this.pipeline.add(s.copy());
            }
            
            // 从快照中查找流枢箭
            ItemStack flowStack = ItemStack.EMPTY;
            // Only the first Flow arrow in slot order decides bouncing and piercing.
            for (ItemStack s : this.pipeline) {
                if (s.getItem() instanceof FlowArrowItem) {
                    flowStack = s;
                    break;
                }
            }
            
            this.infiniteBounces = !flowStack.isEmpty() && FlowArrowItem.canBounceWalls(player, flowStack);
            // A non-negative inherited count wins, for projectiles spawned with a count already
            // known; -1 falls through to the Flow arrow's pierce ability, or 0 when it has none.
            if (inheritedPierces >= 0) {
                this.remainingPierces = inheritedPierces;
            } else if (!flowStack.isEmpty() && FlowArrowItem.canPierceEntities(player, flowStack)) {
                this.remainingPierces = FlowArrowItem.getMaxPierces(player, flowStack);
            } else {
                this.remainingPierces = 0;
            }
        }
    }

    /**
     * Shared across all levels and players. New records always go into the pending list, so a
     * spawn that happens while the tick loop iterates the active list never modifies the list
     * under the iterator.
     */
    private static final List<ActiveProjectile> ACTIVE_PROJECTILES = new ArrayList<>();
    private static final List<ActiveProjectile> PENDING_PROJECTILES = new ArrayList<>();

    /**
     * Queues the projectile; it starts moving on the next server tick's handler pass, not
     * immediately.
     */
    public static void spawnTickTrajectory(ServerLevel level, Player player, ItemStack bowStack, Vec3 startPos, Vec3 initialVelocity, double maxDistance, float damage, List<ItemStack> pipeline, double gravity, boolean allowHoming, ArrowTheme theme, int remainingPierces) {
        ActiveProjectile p = new ActiveProjectile(level, player, bowStack, startPos, initialVelocity, maxDistance, damage, pipeline, gravity, allowHoming, remainingPierces);
        p.theme = theme;
        PENDING_PROJECTILES.add(p);
    }

    /**
     * Overload that derives pierces from the pipeline (-1).
     */
    public static void spawnTickTrajectory(ServerLevel level, Player player, ItemStack bowStack, Vec3 startPos, Vec3 initialVelocity, double maxDistance, float damage, List<ItemStack> pipeline, double gravity, boolean allowHoming, ArrowTheme theme) {
        spawnTickTrajectory(level, player, bowStack, startPos, initialVelocity, maxDistance, damage, pipeline, gravity, allowHoming, theme, -1);
    }

    /**
     * Overload with the NORMAL theme and derived pierces.
     */
    public static void spawnTickTrajectory(
            ServerLevel level,
            Player player,
            ItemStack bowStack,
            Vec3 startPos,
            Vec3 initialVelocity,
            double maxDistance,
            float damage,
            List<ItemStack> pipeline,
            double gravity,
            boolean allowHoming) {
        spawnTickTrajectory(level, player, bowStack, startPos, initialVelocity, maxDistance, damage, pipeline, gravity, allowHoming, ArrowTheme.NORMAL, -1);
    }

    /**
     * Advances every active trajectory once per server tick after the tick's other work.
     */
    @EventBusSubscriber
    public static class TrajectoryTickHandler {
        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            // 将新创建的弹道从待处理队列移交至活跃列表
            if (!PENDING_PROJECTILES.isEmpty()) {
                // Pending records join the active list before iteration, so a projectile queued
                // during one pass moves on the next one.
                ACTIVE_PROJECTILES.addAll(PENDING_PROJECTILES);
                PENDING_PROJECTILES.clear();
            }

            if (ACTIVE_PROJECTILES.isEmpty()) return;

            Iterator<ActiveProjectile> it = ACTIVE_PROJECTILES.iterator();
            while (it.hasNext()) {
                ActiveProjectile p = it.next();
                // Removal happens before any movement: missing level or player, more than about
                // 600 ticks of life, or distance used up. traveled only grows on non-bouncing
                // ticks, so a projectile bouncing in an enclosed space ends by the life cap rather
                // than by distance.
                if (p.level == null || p.player == null || p.lifeTicks++ > 600 || p.traveled >= p.maxTraveled) {
                    it.remove();
                    continue;
                }

                // Gravity only bends the path: the velocity is rescaled to nominalSpeed just
                // below, so it never speeds the projectile up.
                if (p.gravity > 0) {
                    p.vel = p.vel.add(0, -p.gravity, 0);
                }

                // 从弹道快照中查找流枢箭，判断是否解锁追踪
                boolean hasHomingRank = false;
                ItemStack flowStack = ItemStack.EMPTY;
                // The Flow arrow is looked up again every tick, from the projectile's own copies,
                // to check the homing rank.
                for (ItemStack s : p.pipeline) {
                    if (s.getItem() instanceof FlowArrowItem) {
                        flowStack = s;
                        break;
                    }
                }
                if (!flowStack.isEmpty()) {
                    hasHomingRank = ((FlowArrowItem) flowStack.getItem()).isRankModifierEnabled(p.player, flowStack, FlowArrowItem.homing, FlowArrowItem.flow);
                }

                // Homing needs both the spawn flag and the Flow arrow's homing rank; strength is
                // clamped to 0..1 because it scales the maximum turn angle.
                if (p.allowHoming && hasHomingRank) {
                    double homingRange = ((FlowArrowItem) flowStack.getItem()).getStatValue(p.player, flowStack, FlowArrowItem.flow, FlowArrowItem.homing_range);
                    double homingStrength = Mth.clamp(((FlowArrowItem) flowStack.getItem()).getStatValue(p.player, flowStack, FlowArrowItem.flow, FlowArrowItem.homing_strength), 0.0, 1.0);
                    p.vel = apply3DClampedHoming(p.level, p.player, p.bowStack, p.pos, p.vel, homingRange, homingStrength);
                }

                // 将速度缩放回名义速度
                if (p.vel.lengthSqr() > 1e-6) {
                    p.vel = p.vel.normalize().scale(p.nominalSpeed);
                }

                double stepSpeed = p.nominalSpeed;
                if (stepSpeed < 1e-4) {
                    it.remove();
                    continue;
                }

                Vec3 currentVel = p.vel;
                // The whole tick's movement is one straight segment from pos to nextPos; blocks
                // and entities are tested along it and the trail is drawn over it.
                Vec3 nextPos = p.pos.add(currentVel);

                // --- 方块碰撞检测 ---
                BlockHitResult blockHit = p.level.clip(new ClipContext(
                        p.pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p.player));

                // Block hits are handled before entities, so on a tick that meets a wall no entity
                // is hit and no trail is drawn.
                if (blockHit.getType() != HitResult.Type.MISS) {
                    if (p.infiniteBounces) {
                        // 计算反射矢量：R = V - 2 * (V * N) * N
                        Direction face = blockHit.getDirection();
                        // Face normals are unit axis vectors, so this is an exact mirror. Example:
                        // velocity (1, -1, 0) hitting a floor with normal (0, 1, 0) gives dot -1
                        // and reflected (1, 1, 0).
                        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
                        double dot = p.vel.dot(normal);
                        Vec3 reflected = p.vel.subtract(normal.scale(2.0 * dot));
                        
                        p.vel = reflected.normalize().scale(p.nominalSpeed); // 反弹后保持名义速度
                        // prevVel is set to the new direction so the next trail segment starts
                        // tangent to the bounce instead of curving back into the wall.
                        p.prevVel = p.vel; 
                        // The 0.08 nudge keeps the next tick's clip from starting on or inside the
                        // surface and hitting it again at once.
                        p.pos = blockHit.getLocation().add(normal.scale(0.08)); // 沿法线略微推离表面
                        
                        p.level.playSound(null, p.pos.x, p.pos.y, p.pos.z,
                                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.8f + p.level.random.nextFloat() * 0.2f);
                    } else {
                        // 无反弹能力时撞上方块即消失
                        it.remove();
                    }
                    // Bounce ticks skip the position update at the end, so the projectile resumes
                    // from the nudged hit point next tick.
                    continue;
                }

                double segDist = p.pos.distanceTo(nextPos);

                // 用三次贝塞尔曲线插值绘制轨迹（约每 0.28 格一个采样点）
                int subSteps = Math.max(1, (int) Math.ceil(segDist / 0.28));
                // Control points sit a third of the segment along the previous and current
                // directions, so the drawn trail curves smoothly where gravity, homing or a bounce
                // changed direction between ticks, even though the hit tests use the straight
                // segment.
                double tangentWeight = segDist / 3.0;
                Vec3 curveStart = p.pos;
                Vec3 curveControl1 = p.pos.add(p.prevVel.normalize().scale(tangentWeight));
                Vec3 curveControl2 = nextPos.subtract(currentVel.normalize().scale(tangentWeight));
                Vec3 curveEnd = nextPos;

                // 沿本段路径扩展的包围盒，用于检测实体命中
                AABB stepBox = new AABB(p.pos, nextPos).inflate(0.85);
                EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                        p.level, p.player, p.pos, nextPos, stepBox,
                        target -> isValidCombatTarget(p.player, p.bowStack, target)
                );

                // Sampling starts at t = 1/subSteps, so the segment's start point, already drawn
                // as the previous tick's end, is not repeated.
                for (int i = 1; i <= subSteps; i++) {
                    float t = (float) i / subSteps;
                    Vec3 pt = evaluateCubicBezier(curveStart, curveControl1, curveControl2, curveEnd, t);

                    switch (p.theme) {
                        case DECAY -> {
                            ClientboundLevelParticlesPacket primaryPacket = new ClientboundLevelParticlesPacket(
                                    ParticleTypes.GLOW_SQUID_INK, true, pt.x, pt.y, pt.z, 0.0f, 0.0f, 0.0f, 0.0f, 1);
                            broadcastDimensionParticles(p.level, primaryPacket);
                            // Every theme sends a primary particle at each sample and a secondary
                            // one only at every second sample (every third for RAIN) to thin out
                            // packets.
                            if (i % 2 == 0) {
                                ClientboundLevelParticlesPacket secondaryPacket = new ClientboundLevelParticlesPacket(
                                        ParticleTypes.HAPPY_VILLAGER, true, pt.x, pt.y, pt.z, 0.005f, 0.005f, 0.005f, 0.0f, 1);
                                broadcastDimensionParticles(p.level, secondaryPacket);
                            }
                        }
                        case SPLIT -> {
                            ClientboundLevelParticlesPacket primaryPacket = new ClientboundLevelParticlesPacket(
                                    ParticleTypes.SOUL_FIRE_FLAME, true, pt.x, pt.y, pt.z, 0.0f, 0.0f, 0.0f, 0.0f, 1);
                            broadcastDimensionParticles(p.level, primaryPacket);
                            if (i % 2 == 0) {
                                ClientboundLevelParticlesPacket secondaryPacket = new ClientboundLevelParticlesPacket(
                                        ParticleTypes.SOUL, true, pt.x, pt.y, pt.z, 0.0f, 0.005f, 0.0f, 0.0f, 1);
                                broadcastDimensionParticles(p.level, secondaryPacket);
                            }
                        }
                        case RAIN -> {
                            ClientboundLevelParticlesPacket primaryPacket = new ClientboundLevelParticlesPacket(
                                    ParticleTypes.FLAME, true, pt.x, pt.y, pt.z, 0.0f, 0.0f, 0.0f, 0.0f, 1);
                            broadcastDimensionParticles(p.level, primaryPacket);
                            if (i % 3 == 0) {
                                ClientboundLevelParticlesPacket secondaryPacket = new ClientboundLevelParticlesPacket(
                                        ParticleTypes.LAVA, true, pt.x, pt.y, pt.z, 0.0f, 0.0f, 0.0f, 0.0f, 1);
                                broadcastDimensionParticles(p.level, secondaryPacket);
                            }
                        }
                        default -> {
                            ClientboundLevelParticlesPacket primaryPacket = new ClientboundLevelParticlesPacket(
                                    ParticleTypes.DRAGON_BREATH, true, pt.x, pt.y, pt.z, 0.0f, 0.0f, 0.0f, 0.0f, 1);
                            broadcastDimensionParticles(p.level, primaryPacket);
                            if (i % 2 == 0) {
                                ClientboundLevelParticlesPacket secondaryPacket = new ClientboundLevelParticlesPacket(
                                        ParticleTypes.PORTAL, true, pt.x, pt.y, pt.z, 0.01f, 0.01f, 0.01f, 0.0f, 1);
                                broadcastDimensionParticles(p.level, secondaryPacket);
                            }
                        }
                    }
                }

                // Damage is dealt as a player attack without knockback, then each arrow curio in
                // the projectile's own list is told about the hit with its index, the hit point,
                // the current velocity and the damage, in slot order.
                if (entityHit != null && entityHit.getEntity() instanceof LivingEntity victim) {
                    DamageSource source = p.player.damageSources().playerAttack(p.player);
                    Somerelics.SomerelicsEvent.hurtWithoutKnockback(victim, source, p.damage);

                    float pitch = 1.6f + p.level.random.nextFloat() * 0.4f;
                    p.level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, pitch);

                    for (int idx = 0; idx < p.pipeline.size(); idx++) {
                        ItemStack curioStack = p.pipeline.get(idx);
                        if (curioStack.getItem() instanceof SomeRelicArrowCurioBase arrowCurio) {
                            arrowCurio.onRayHitEntity(p.player, p.bowStack, curioStack, victim, entityHit.getLocation(), p.vel, p.pipeline, idx, p.damage);
                        }
                    }

                    // With no pierces left the projectile ends on this hit; otherwise one pierce
                    // is spent and it keeps flying from nextPos.
                    if (p.remainingPierces <= 0) {
                        it.remove();
                        continue;
                    }
                    p.remainingPierces--;
                }

                // --- 推进位置并累计飞行距离 ---
                p.pos = nextPos;
                p.prevVel = currentVel;
                // Distance grows by the constant speed per moving tick, so a 256-block range at
                // 1.85 blocks per tick lasts about 139 ticks.
                p.traveled += stepSpeed;
            }
        }
    }

    /**
     * Steers vel toward the nearest valid target within a cube of half-width range, measuring
     * distance to the target's mid-height. Speed is always kept; only the direction changes. With
     * no target, or a direction already within 1e-4 radians of the target, vel comes back
     * unchanged.
     */
    private static Vec3 apply3DClampedHoming(Level level, Player player, ItemStack bowStack, Vec3 pos, Vec3 vel, double range, double strength) {
        AABB searchBox = new AABB(pos.x - range, pos.y - range, pos.z - range, pos.x + range, pos.y + range, pos.z + range);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, searchBox, e -> isValidCombatTarget(player, bowStack, e));

        LivingEntity closest = null;
        double minDst = Double.MAX_VALUE;
        for (LivingEntity t : targets) {
            Vec3 targetCenter = t.position().add(0, t.getBbHeight() * 0.5, 0);
            double d = pos.distanceToSqr(targetCenter);
            if (d < minDst) {
                minDst = d;
                closest = t;
            }
        }

        if (closest != null) {
            Vec3 currentDir = vel.normalize();
            Vec3 targetCenter = closest.position().add(0, closest.getBbHeight() * 0.5, 0);
            Vec3 toTarget = targetCenter.subtract(pos);
            double distToTarget = toTarget.length();
            if (distToTarget < 1e-4) return vel;

            Vec3 targetDir = toTarget.normalize();
            double currentSpeed = vel.length();

            // Close targets are snapped onto directly: within 2.8 blocks or 1.5 ticks of travel
            // (1.5 × 2.2 = 3.3 at top speed), so a fast projectile cannot circle past a target it
            // would overshoot.
            if (distToTarget <= Math.max(2.8, currentSpeed * 1.5)) {
                return targetDir.scale(currentSpeed);
            }

            // The per-tick turn is capped at 24° times strength. Example: strength 0.5 gives 12°;
            // with the target 40° away, t = 12/40 = 0.3 and slerp turns exactly 12°. Strength 0
            // gives no turn except the snap cases.
            double maxTurnAngleDeg = 24.0 * strength;
            double maxTurnRad = Math.toRadians(maxTurnAngleDeg);
            double dot = Mth.clamp(currentDir.dot(targetDir), -1.0, 1.0);
            double angle = Math.acos(dot);

            if (angle > 1e-4) {
                double snapAngleRad = Math.toRadians(5.0);
                // Within 5° the direction snaps onto the target instead of creeping toward it.
                if (angle <= snapAngleRad) {
                    return targetDir.scale(currentSpeed);
                }
                double t = Math.min(1.0, maxTurnRad / angle);
                Vec3 newDir = slerp(currentDir, targetDir, t).normalize();
                return newDir.scale(currentSpeed);
            }
        }
        return vel;
    }

    /**
     * Rotates unit vector start toward unit vector end by the fraction t of the angle between
     * them, using the component of end perpendicular to start as the rotation axis in their plane.
     * When the vectors are parallel or opposite that component vanishes and end is returned
     * outright.
     */
    private static Vec3 slerp(Vec3 start, Vec3 end, double t) {
        double dot = Mth.clamp(start.dot(end), -1.0, 1.0);
        double theta = Math.acos(dot) * t;
        Vec3 relativeVec = end.subtract(start.scale(dot));
        double relLength = relativeVec.length();
        if (relLength < 1e-5) return end;
        relativeVec = relativeVec.normalize();
        return start.scale(Math.cos(theta)).add(relativeVec.scale(Math.sin(theta)));
    }

    /**
     * Standard cubic Bernstein form: t = 0 gives curveStart and t = 1 gives curveEnd; the weights
     * are computed in float.
     */
    private static Vec3 evaluateCubicBezier(Vec3 curveStart, Vec3 curveControl1, Vec3 curveControl2, Vec3 curveEnd, float t) {
        float u = 1.0f - t;
        float tt = t * t;
        float uu = u * u;
        float uuu = uu * u;
        float ttt = tt * t;
        double x = uuu * curveStart.x + 3.0f * uu * t * curveControl1.x + 3.0f * u * tt * curveControl2.x + ttt * curveEnd.x;
        double y = uuu * curveStart.y + 3.0f * uu * t * curveControl1.y + 3.0f * u * tt * curveControl2.y + ttt * curveEnd.y;
        double z = uuu * curveStart.z + 3.0f * uu * t * curveControl1.z + 3.0f * u * tt * curveControl2.z + ttt * curveEnd.z;
        return new Vec3(x, y, z);
    }

    /**
     * Collects every equipped arrow curio as a fresh copy, ordered by slot index (the sort is
     * stable, so equal indices keep the order findCurios gives). Each copy has its per-shot state
     * reset: Spark Scatter gets mark rank 1, or 2 with secondary_split; Decay gets its ricochet
     * count rounded and at least 1. It returns an empty list when the player has no curios
     * inventory, which use and performBowShot treat as nothing to fire.
     */
    public static List<ItemStack> getEquippedArrowPipeline(Player player) {
        List<ItemStack> pipeline = new ArrayList<>();
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            List<SlotResult> results = handler.findCurios(stack -> stack.getItem() instanceof SomeRelicArrowCurioBase);
            results.sort(Comparator.comparingInt(res -> res.slotContext().index()));
            for (SlotResult res : results) {
                ItemStack stackCopy = res.stack().copy();
                if (stackCopy.getItem() instanceof SparkScatterArrowItem scatterItem) {
                    int initialRank = 1;
                    if (scatterItem.isRankModifierEnabled(player, stackCopy, SparkScatterArrowItem.secondary_split, SparkScatterArrowItem.scatter)) {
                        initialRank = 2;
                    }
                    SparkScatterArrowItem.setMarkRank(stackCopy, initialRank);
                }
                if (stackCopy.getItem() instanceof DecayArrowItem decayItem) {
                    int maxRicochets = (int) Math.max(1L, Math.round(decayItem.getStatValue(player, stackCopy, DecayArrowItem.decay, DecayArrowItem.ricochet_count)));
                    DecayArrowItem.setRemainingRicochets(stackCopy, maxRicochets);
                }
                pipeline.add(stackCopy);
            }
        });
        return pipeline;
    }

    /**
     * Example: a draw_speed of 0.6 gives multiplier 0.4 and 8 ticks; the 0.15 floor would give 3,
     * which the minimum of 4 lifts to 4. Without the quickdraw rank the result is 20.
     */
    public int getRequiredPullTicks(Player player, ItemStack stack) {
        float drawBonus = 0.0f;
        if (isRankModifierEnabled(player, stack, quickdraw, astral_barrage)) {
            drawBonus = (float) getStatValue(player, stack, astral_barrage, draw_speed);
        }
        float multiplier = Math.max(0.15f, 1.0f - drawBonus);
        return Math.max(4, Math.round(BASE_PULL_TICKS * multiplier));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Reads the client level directly, so these bar methods only produce a value on the
        // client; without a loaded level the bar is hidden.
        Level clientLevel = Minecraft.getInstance().level;
        if (clientLevel == null) return false;
        long remaining = DataManager.getCustomRemainingCooldown(stack, KEY_RESONANCE_COOLDOWN, clientLevel);
        return remaining > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        Level clientLevel = Minecraft.getInstance().level;
        if (clientLevel == null) return 0;
        long remaining = DataManager.getCustomRemainingCooldown(stack, KEY_RESONANCE_COOLDOWN, clientLevel);
        if (remaining <= 0) return 0;

        long total = DataManager.getCustomTotalCooldown(stack, KEY_RESONANCE_COOLDOWN);
        // With no stored total the remaining time is used as the total, which gives progress 0
        // instead of dividing by zero.
        if (total <= 0) total = remaining;

        // The bar fills as the cooldown runs out: total 360, remaining 90 gives 0.75 and a width
        // of round(9.75) = 10 of 13.
        float progress = Mth.clamp((float) (total - remaining) / total, 0.0f, 1.0f);
        return Math.round(13.0f * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x9333EA;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // Only the server clears the cooldown, and only while a player carries the bow; once game
        // time reaches the stored target the entry is removed so the next full charge can
        // resonate.
        if (level.isClientSide()) return;

        if (entity instanceof Player) {
            long target = DataManager.getCustomCooldownTarget(stack, KEY_RESONANCE_COOLDOWN);
            if (target > 0 && level.getGameTime() >= target) {
                DataManager.removeCustomCooldown(stack, KEY_RESONANCE_COOLDOWN);
            }
        }
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @EventBusSubscriber(Dist.CLIENT)
    public static class ClientBowHandler {
        @SubscribeEvent
        public static void onComputeFov(ComputeFovModifierEvent event) {
            Player player = event.getPlayer();
            if (!player.isUsingItem()) return;

            ItemStack usingStack = player.getUseItem();
            if (usingStack.getItem() instanceof SaintCrownBowItem bow) {
                int elapsed = bow.getUseDuration(usingStack, player) - player.getUseItemRemainingTicks();
                int required = bow.getRequiredPullTicks(player, usingStack);
                float pullRatio = Math.min((float) elapsed / required, 1.0f);
                float smoothRatio = pullRatio * pullRatio * (3.0f - 2.0f * pullRatio);
                float fovModifier = 1.0f - smoothRatio * 0.15f;
                event.setNewFovModifier(fovModifier);
            }
        }
    }
}
