/*
 * Defines a relic item that works as an unbreakable sword and axe and, while held in use from the
 * main hand, runs a chainsaw ability. `use` starts an open-ended use and `onUseTick` then drives
 * everything each tick. The first `WIND_UP_TICKS` of use only allow axe-style block interactions.
 * After that, the player either attacks every living entity inside a narrow cone ahead at an
 * interval derived from attack speed and the frequency stat, or, when no entity is in the cone and
 * the ability is active, saws the block they look at. Sawing progress lives in the player's
 * persistent data under two keys that `clearMiningProgress` resets whenever sawing stops, switches
 * target or is interrupted.
 */
package com.ts.somerelics.item.PowerSaw;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.client.PowerSawClientHelper;
import com.ts.somerelics.client.PowerSawItemClientHelper;
import com.ts.somerelics.event.PowerSawHandler;
import com.ts.somerelics.item.Basic.SomeRelicItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateType;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PowerSawItem extends SomeRelicItemBase implements GeoItem {

    /**
     * GeckoLib animation state for this item, handed back through `getAnimatableInstanceCache`.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Ability, rank-modifier and stat keys; each is used both when declaring the template and when
     * reading stats or granting experience, so the two sides always name the same entry.
     */
    public static final String chainsaw = "chainsaw";
    public static final String tear = "tear";
    public static final String bleed = "bleed";
    public static final String frequency = "frequency";
    public static final String damage_ratio = "damage_ratio";
    public static final String tear_count = "tear_count";
    public static final String tear_damage = "tear_damage";
    public static final String bleed_duration = "bleed_duration";
    public static final String bleed_bonus = "bleed_bonus";
    public static final String max_bonus = "max_bonus";
    public static final String TAG_BLEED_ROOT = "somerelics:bleed";

    /**
     * Persistent-data keys for the block currently being sawed (its packed position) and the
     * progress accumulated on it. `getLong` reads 0 when the key is absent, and `performMining`
     * treats 0 as "no earlier block".
     */
    private static final String TAG_MINING_POS = "somerelics:saw_mining_pos";
    private static final String TAG_MINING_PROGRESS = "somerelics:saw_mining_progress";

    /**
     * Ticks of holding before the saw attacks or mines; at 20 ticks per second this is one second.
     */
    public static final int WIND_UP_TICKS = 20;

    public PowerSawItem() {
        super(new Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .attributes(createSwordAttributes())
                .component(DataComponents.UNBREAKABLE, new Unbreakable(true))
                .component(DataComponents.TOOL, createSawToolProperties())
        );
    }
    /**
     * Stage -1 removes the crack overlay. The packet goes straight to the sawing player because
     * `destroyBlockProgress` broadcasts to nearby players other than the one whose id is passed as
     * the breaker.
     */
    private static void sendBlockProgress(ServerPlayer player, BlockPos pos, int stage) {
        player.connection.send(new ClientboundBlockDestructionPacket(player.getId(), pos, stage));
        player.serverLevel().destroyBlockProgress(player.getId(), pos, stage);
    }

    /**
     * Main-hand modifiers added to the player's base values: with vanilla base attack damage 1 and
     * attack speed 4, this gives 9 damage and 1.6 attacks per second. `onUseTick` and
     * `performAttack` read these same attribute values.
     */
    private static ItemAttributeModifiers createSwordAttributes() {
        return ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 8.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.4, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .build();
    }

    /**
     * Tool rules are tried in order and the first one with a speed wins. A block that is both
     * axe-mineable and sword-efficient therefore mines at 25, not 1.5. Only the first two rules
     * mark blocks as correct for drops.
     */
    private static Tool createSawToolProperties() {
        List<Tool.Rule> rules = new ArrayList<>();
        rules.add(new Tool.Rule(
                BuiltInRegistries.BLOCK.getOrCreateTag(BlockTags.MINEABLE_WITH_AXE),
                Optional.of(25.0f),
                Optional.of(true)
        ));

        rules.add(Tool.Rule.minesAndDrops(List.of(Blocks.COBWEB), 15.0f));

        rules.add(Tool.Rule.overrideSpeed(BlockTags.SWORD_EFFICIENT, 1.5f));

        // Default speed 1.0 for any other block, and 0 durability damage per block mined.
        return new Tool(rules, 1.0f, 0);
    }
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // One chainsaw ability with two cycled modes, switched from the inventory. Rank modifiers
        // at ranks 2 and 3 unlock tear and bleed. Each stat rolls an initial value in the given
        // range and scales additively toward its target. The format lambdas that multiply by 100
        // show ratios as percentages, so 0.4 displays as 40.0.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(chainsaw)
                                .initialMaxLevel(10)
                                .modes(new String[]{"enabled", "disabled"})
                                .activation(AbilityActivationTemplate.builder(AbilityActivationType.CYCLE_MODE)
                                        .container(RelicsRelicContainers.INVENTORY.get())
                                        .build())
                                .activationPredicate("mainhand_check", AbilityActivationPredicateType.VISIBILITY, ctx -> {
                                    // Visibility predicate: an empty stack hides the ability. With
                                    // no player it stays visible; otherwise the check uses
                                    // reference identity, so only the exact stack object in the
                                    // main hand qualifies.
                                    ItemStack stack = ctx.stack();
                                    var player = ctx.player();
                                    if (stack == null || stack.isEmpty()) return false;
                                    return player == null || player.getMainHandItem() == stack;
                                })
                                .rankModifier(2, tear)
                                .rankModifier(3, bleed)
                                .stat(AbilityStatTemplate.builder(frequency)
                                        .initialValue(3.0D, 5.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 10D)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(damage_ratio)
                                        .initialValue(0.4D, 0.6D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.2D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1)).build())
                                .stat(AbilityStatTemplate.builder(tear_count)
                                        .initialValue(2.0D, 3.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .stat(AbilityStatTemplate.builder(tear_damage)
                                        .initialValue(0.03D, 0.05D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.4D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1)).build())
                                .stat(AbilityStatTemplate.builder(bleed_duration)
                                        .initialValue(0.5D, 0.75D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 2.0D)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(bleed_bonus)
                                        .initialValue(0.01D, 0.015D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.05D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1)).build())
                                .stat(AbilityStatTemplate.builder(max_bonus)
                                        .initialValue(0.25D, 0.5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 3.0D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1)).build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder("sawing").build())
                                        .source(ExperienceSourceTemplate.builder("tearing")
                                                .rankModifierVisibilityState(tear, VisibilityState.OBFUSCATED).build())
                                        .source(ExperienceSourceTemplate.builder("bleeding")
                                                .rankModifierVisibilityState(bleed, VisibilityState.OBFUSCATED).build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(200D)
                        .step(300D)
                        .maxRank(3)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.FOREST)
                        .build())
                .build();
    }
    /**
     * Enchantability value used when rolling enchantments at a table.
     */
    @Override
    public int getEnchantmentValue() {
        return 15;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        return true;
    }

    /**
     * Accepting both default action sets lets sword behaviour such as sweeping coexist with axe
     * behaviour such as stripping.
     */
    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) {
        return ItemAbilities.DEFAULT_SWORD_ACTIONS.contains(itemAbility)
                || ItemAbilities.DEFAULT_AXE_ACTIONS.contains(itemAbility);
    }

    /**
     * The off hand passes so the saw only acts from the main hand. Otherwise the click is handed
     * to the netherite axe's logic, so stripping, scraping and wax removal match an axe exactly,
     * and the parent's handling runs only when the axe did nothing.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getHand() != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        InteractionResult axeResult = Items.NETHERITE_AXE.useOn(context);
        if (axeResult.consumesAction()) {
            return axeResult;
        }
        return super.useOn(context);
    }

    /**
     * Use starts only from the main hand and only once the chainsaw ability is unlocked. In any
     * other case it passes, so the off-hand item can still act.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand == InteractionHand.MAIN_HAND && isAbilityUnlocked(player, stack, chainsaw)) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * A very long duration makes the hold effectively unlimited; `onUseTick` subtracts the
     * remaining ticks from this value to get elapsed time.
     */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    /**
     * Runs every tick of the hold. Attacks and the wind-up interaction run wherever this is
     * called, but block breaking inside `performMining` is limited to the server.
     */
    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!(livingEntity instanceof Player player)) return;

        // Swapping the stack out of the main hand, or losing the ability, ends the hold and drops
        // any crack overlay left on a block.
        if (player.getMainHandItem() != stack || !isAbilityUnlocked(player, stack, chainsaw)) {
            player.stopUsingItem();
            clearMiningProgress(player, level);
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        // Horizontal speed is cut to 82% each tick while sawing; vertical motion is untouched, so
        // jumping and falling are unaffected.
        player.setDeltaMovement(motion.x * 0.82, motion.y, motion.z * 0.82);

        // For example, with 71990 ticks remaining, elapsed is 72000 - 71990 = 10, which is still
        // within the wind-up.
        int elapsed = getUseDuration(stack, player) - remainingUseDuration;

        // During the wind-up the saw can still strip logs like an axe
        if (elapsed < WIND_UP_TICKS) {
            clearMiningProgress(player, level);
            // A fixed 4.5-block pick that ignores fluids. A successful axe action ends the hold
            // immediately, so stripping a log does not roll into sawing it.
            HitResult hit = player.pick(4.5, 1.0F, false);
            if (hit instanceof BlockHitResult bHit && bHit.getType() == HitResult.Type.BLOCK) {
                UseOnContext context = new UseOnContext(player, player.getUsedItemHand(), bHit);
                InteractionResult axeResult = Items.NETHERITE_AXE.useOn(context);
                if (axeResult.consumesAction()) {
                    player.stopUsingItem();
                    player.swing(player.getUsedItemHand());
                    return;
                }
            }
            return;
        }

        // Zero on the first tick after the wind-up; the attack interval and the particle and sound
        // rhythms are all counted from here.
        int activeTicks = elapsed - WIND_UP_TICKS;

        // The floor of 0.1 keeps the rate positive, so the interval below stays finite.
        double attackSpeed = Math.max(0.1, player.getAttributeValue(Attributes.ATTACK_SPEED));

        double hitsPerCycle = getStatValue(player, stack, chainsaw, frequency);

        // Example: attack speed 1.6 and frequency 5 give 8 attacks per second. The interval is
        // then round(20 / 8) = round(2.5) = 3 ticks with multiplier 1. At 40 attacks per second,
        // the interval is 1 and the multiplier is 2.
        double attacksPerSecond = attackSpeed * hitsPerCycle;

        int attackInterval;
        float damageMultiplier;

        // Above one hit per tick, extra hits are folded into the damage of each tick's hit
        if (attacksPerSecond > 20.0) {
            attackInterval = 1;
            damageMultiplier = (float) (attacksPerSecond / 20.0);
        } else {
            attackInterval = Math.max(1, (int) Math.round(20.0 / Math.max(0.1, attacksPerSecond)));
            damageMultiplier = 1.0F;
        }

        // The cone's length follows the player's entity interaction range, so reach modifiers
        // lengthen it.
        double entityReach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);

        List<LivingEntity> targets = getConeTargets(player, level, entityReach);

        // Entities take priority over blocks: any half-sawed block loses its progress as soon as
        // something enters the cone.
        if (!targets.isEmpty()) {
            clearMiningProgress(player, level);

            // Every target in the cone is hit on the same tick.
            if (activeTicks % attackInterval == 0) {

                for (LivingEntity target : targets) {
                    performAttack(level, player, stack, hitsPerCycle, damageMultiplier, target);
                }
            }
        } else {
            // Mining happens only while the ability is active; in the other mode, holding still
            // attacks but never saws blocks.
            if (isAbilityActive(player, stack, chainsaw)) {
                performMining(level, player, stack, activeTicks);
            } else {
                clearMiningProgress(player, level);
            }
        }
    }

    // Entities inside a narrow cone along the look direction, bounded by a widening square cross-section
    private List<LivingEntity> getConeTargets(Player player, Level level, double reach) {

        // Builds an orthonormal frame around the look direction. When looking almost straight up
        // or down, look × up is near zero, so the world X axis is used as the right vector to
        // avoid normalizing a zero vector.
        final Vec3 eyePos = player.getEyePosition(1.0F);
        final Vec3 lookVec = player.getViewVector(1.0F).normalize();

        Vec3 upRef = new Vec3(0, 1, 0);
        Vec3 rightVec = lookVec.cross(upRef);
        if (rightVec.lengthSqr() < 1.0e-5) {
            rightVec = new Vec3(1, 0, 0);
        } else {
            rightVec = rightVec.normalize();
        }
        Vec3 upVec = rightVec.cross(lookVec).normalize();
        // Candidates are first gathered from the player's box grown by the reach; the tests below
        // then trim this cube down to the cone.
        AABB searchBox = player.getBoundingBox().inflate(reach);

        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e != player && e.isAlive() && !e.isSpectator() && !player.isAlliedTo(e));

        List<LivingEntity> validTargets = new ArrayList<>();

        // An entity must pass both this angle test and the square cross-section test. For an
        // offset along one axis, the angle allows about 0.268 × forward distance while the square
        // allows 0.25 + forward / 12. That makes the angle the tighter limit closer than roughly
        // 1.35 blocks, and the square tighter beyond it.
        final double minDot = 0.9659D;

        for (LivingEntity candidate : entities) {
            // Only the bounding-box centre is tested, so a large mob whose centre lies outside the
            // cone is skipped even if part of its body is in front.
            Vec3 targetCenter = candidate.getBoundingBox().getCenter();
            Vec3 toTarget = targetCenter.subtract(eyePos);

            double forwardDist = toTarget.dot(lookVec);
            // Rejects anything behind or level with the eye, and anything farther than the reach
            // measured along the look axis.
            if (forwardDist <= 0.05 || forwardDist > reach) continue;

            double dist = toTarget.length();
            double dot = forwardDist / dist;
            if (dot < minDot) continue;

            // Example: at 3 blocks ahead the half span is 0.25 + 0.25 = 0.5, so the centre must
            // lie within 0.5 of the look line both sideways and vertically.
            double maxHalfSpan = 0.25 + (forwardDist / 12.0);

            double horizontalOffset = Math.abs(toTarget.dot(rightVec));
            double verticalOffset = Math.abs(toTarget.dot(upVec));

            if (horizontalOffset <= maxHalfSpan && verticalOffset <= maxHalfSpan) {
                validTargets.add(candidate);
            }
        }

        return validTargets;
    }

    /**
     * Each hit deals the stat's share of attack damage split across the cycle's hits. Example: 9 ×
     * 0.6 / 5 = 1.08 per hit before enchantments, times the fold-in multiplier, with at least 0.1.
     */
    private void performAttack(Level level, Player player, ItemStack stack, double hitsPerCycle, float damageMultiplier, LivingEntity target) {

        float baseDmg = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float totalRatio = (float) getStatValue(player, stack, chainsaw, damage_ratio);
        float singleHitDmg = Math.max(0.1F, (baseDmg * totalRatio / (float)Math.max(1.0, hitsPerCycle)) * damageMultiplier);

        DamageSource source = player.damageSources().playerAttack(player);

        if (level instanceof ServerLevel serverLevel) {
            // Enchantment damage bonuses and post-attack effects are applied only on the server,
            // where a `ServerLevel` exists.
            singleHitDmg = EnchantmentHelper.modifyDamage(serverLevel, stack, target, source, singleHitDmg);
        }

        // The sawing flag is raised only around the damage call and lowered in `finally`, so an
        // exception cannot leave it set.
        PowerSawHandler.setSawing(true);
        try {
            Somerelics.SomerelicsEvent.hurtWithoutKnockback(target, source, singleHitDmg);
        } finally {
            PowerSawHandler.setSawing(false);
        }

        if (level instanceof ServerLevel serverLevel) {
            EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, target, source, stack);
        }
    }

    /**
     * Accumulates progress toward breaking the looked-at block. Air and unbreakable blocks
     * (negative destroy speed) fall through to clearing. A valid block on the client returns
     * without touching stored progress.
     */
    private void performMining(Level level, Player player, ItemStack stack, int activeTicks) {
        double blockReach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        HitResult blockHit = player.pick(blockReach, 1.0F, false);
        CompoundTag pData = player.getPersistentData();

        if (blockHit instanceof BlockHitResult bResult && bResult.getType() == HitResult.Type.BLOCK) {
            BlockPos currentPos = bResult.getBlockPos();
            BlockState state = level.getBlockState(currentPos);

            if (!state.isAir() && state.getDestroySpeed(level, currentPos) >= 0.0F) {
                if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ServerLevel serverLevel = serverPlayer.serverLevel();

                    long lastPosLong = pData.getLong(TAG_MINING_POS);
                    float progress = pData.getFloat(TAG_MINING_PROGRESS);

                    // A new target block discards the previous block's overlay and restarts
                    // progress at zero.
                    if (lastPosLong != currentPos.asLong()) {
                        if (lastPosLong != 0) {
                            sendBlockProgress(serverPlayer, BlockPos.of(lastPosLong), -1);
                        }
                        progress = 0.0F;
                        pData.putLong(TAG_MINING_POS, currentPos.asLong());
                    }

                    float destroySpeed = state.getDestroySpeed(level, currentPos);
                    float digSpeed = player.getDestroySpeed(state);

                    // Axe-mineable blocks are sawed at no less than speed 25, even if the player's
                    // own dig speed comes out lower.
                    if (digSpeed < 25.0F && state.is(BlockTags.MINEABLE_WITH_AXE)) {
                        digSpeed = 25.0F;
                    }

                    // Example: a block with hardness 2 at dig speed 25 gains 25 / 2 / 30 ≈ 0.417
                    // per tick, so it breaks on the third tick. A hardness of 0 completes in one
                    // tick.
                    float progressPerTick = (destroySpeed <= 0.0F) ? 1.0F : (digSpeed / destroySpeed / 30.0F);
                    progress += progressPerTick;

                    // Particles every second active tick and the hit sound every fourth keep the
                    // effects lighter than the per-tick progress.
                    if (activeTicks % 2 == 0) {
                        serverLevel.sendParticles(
                                new BlockParticleOption(ParticleTypes.BLOCK, state),
                                currentPos.getX() + 0.5, currentPos.getY() + 0.5, currentPos.getZ() + 0.5,
                                3, 0.2, 0.2, 0.2, 0.05
                        );
                    }

                    if (activeTicks % 4 == 0) {
                        var soundType = state.getSoundType(level, currentPos, player);
                        serverLevel.playSound(null, currentPos, soundType.getHitSound(), SoundSource.BLOCKS, 0.6F, 1.2F);
                    }

                    // Both tags are removed before the block is destroyed, so the next tick starts
                    // clean. A break the game mode refuses (adventure mode, spawn protection, a
                    // cancelled break event) leaves the block and gives no experience.
                    if (progress >= 1.0F) {
                        sendBlockProgress(serverPlayer, currentPos, -1);
                        pData.remove(TAG_MINING_POS);
                        pData.remove(TAG_MINING_PROGRESS);
                        if (serverPlayer.gameMode.destroyBlock(currentPos)) {
                            addRelicExperience(player, stack, chainsaw, "sawing", 1);
                        }
                    } else {
                        pData.putFloat(TAG_MINING_PROGRESS, progress);
                        // Maps progress to the ten crack stages: 0.45 becomes stage 4, and the
                        // value is clamped to 0–9.
                        int stage = Math.min(9, Math.max(0, (int) (progress * 10.0F)));
                        sendBlockProgress(serverPlayer, currentPos, stage);
                    }
                }
                return;
            }
        }
        clearMiningProgress(player, level);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        super.releaseUsing(stack, level, entity, timeLeft);
        if (entity instanceof Player player) {
            clearMiningProgress(player, level);
        }
    }

    /**
     * Acts only when a position is stored. Both keys are removed on either side, but the overlay
     * packet is sent only from the server.
     */
    private static void clearMiningProgress(Player player, Level level) {
        CompoundTag pData = player.getPersistentData();
        if (pData.contains(TAG_MINING_POS)) {
            BlockPos pos = BlockPos.of(pData.getLong(TAG_MINING_POS));
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                sendBlockProgress(serverPlayer, pos, -1);
            }
            pData.remove(TAG_MINING_POS);
            pData.remove(TAG_MINING_PROGRESS);
        }
    }


    /**
     * Loops "c2" while the client helper reports the action active, and "c" otherwise. The
     * short-circuit on the client check means the client helper is never called on a dedicated
     * server.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {

            if (FMLEnvironment.dist.isClient() && PowerSawItemClientHelper.isActionActive(this)) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("c2"));
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop("c"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Client rendering extensions are supplied by the client helper rather than set up here.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        PowerSawClientHelper.initializeClient(consumer);
    }
}
