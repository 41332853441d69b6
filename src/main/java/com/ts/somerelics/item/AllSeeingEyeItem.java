/*
 * Runs a wearable relic with two abilities. Gaze is passive: it marks whatever the wearer hits in
 * melee, and every few hits it also cleaves nearby targets. Omnislash is activated: the wearer
 * teleports to each living target they have marked, one after another, and strikes it. Marks live
 * in each target's persistent data as an owner UUID plus an absolute expiry tick, and are sent to
 * the owner's client when they are applied or removed. Omnislash progress is kept in a data
 * component on the stack, which moves through the phases in order: activation writes a windup
 * state, curioTick compares game time with phaseEndTick to move to execution and to each slash,
 * and finishOmnislash returns the player to the stored origin and resets the state to EMPTY.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.core.ModDamageTypes;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.network.AllSeeingDomainSyncHelper;
import com.ts.somerelics.network.AllSeeingMarkSyncHelper;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.targeting.AbilityTargetingTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.targeting.SelectorType;
import it.hurts.sskirillss.relics.api.scaling_models.ScalingModel;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootEntry;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;
import it.hurts.sskirillss.relics.utils.TargetingUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import top.theillusivec4.curios.api.SlotContext;

public class AllSeeingEyeItem extends SomeRelicWearableItemBase {

    /**
     * These strings are the ability, stat and rank-modifier IDs declared in the template below and
     * read back through getStatValue and isRankModifierEnabled, so the two uses must stay
     * identical.
     */
    public static final String gaze             = "gaze";
    public static final String omnislash        = "omnislash";
    public static final String true_sight       = "true_sight";
    public static final String blindness_mod    = "blindness";
    public static final String trigger_attacks  = "trigger_attacks";
    public static final String mark_duration    = "mark_duration";
    public static final String radius           = "radius";
    public static final String windup_time      = "windup_time";
    public static final String fixed_damage     = "fixed_damage";
    public static final String pause_ticks      = "pause_ticks";
    public static final String cooldown         = "cooldown";
    /**
     * Key of the compound stored in a target's persistent data. The compound holds the owner's
     * UUID and the game tick after which the mark counts as expired.
     */
    public static final String TAG_MARK_ROOT    = "somerelics:all_seeing_mark";
    public static final String KEY_MARK_OWNER   = "ownerUuid";
    public static final String KEY_MARK_EXPIRY  = "expiry";

    /**
     * Stacks to one. The attack counter and the omnislash state get defaults here, so fresh stacks
     * carry a count of 0 and an EMPTY state.
     */
    public AllSeeingEyeItem() {
        super(new Item.Properties()
                .stacksTo(1).rarity(Rarity.EPIC)
                .component(ModDataComponents.ALL_SEEING_ATTACK_COUNT.get(), 0)
                .component(ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY));
    }

    /**
     * Builds the relics-library template for this item. Gaze is passive with a maximum level of
     * 10, and its rank modifiers true_sight and blindness unlock at ranks 1 and 2. Omnislash is
     * instantaneous through the curios container and needs level 20 and 3 points. Each stat's
     * initial pair and ADDITIVE target are passed to the library's scaling model. pause_ticks is
     * stored in ticks but shown divided by 20, so it displays as seconds. Cooldown has a threshold
     * of 0 to Double.MAX_VALUE. Leveling starts at a cost of 150, steps by 250 and has a maximum
     * rank of 2.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(gaze).initialMaxLevel(10).passive()
                                .rankModifier(1, true_sight)
                                .rankModifier(2, blindness_mod)
                                .stat(AbilityStatTemplate.builder(trigger_attacks)
                                        .initialValue(10.0, 7.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 3.0)
                                        .formatValue(v -> (int) MathUtils.round(v, 0)).build())
                                .stat(AbilityStatTemplate.builder(mark_duration)
                                        .initialValue(6.0, 8.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16.0)
                                        .formatValue(v -> MathUtils.round(v, 1)).build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder("cleaving").build())
                                        .source(ExperienceSourceTemplate.builder("marking").build())
                                        .build())
                                .targeting(AbilityTargetingTemplate.builder().selector(SelectorType.HARMFUL).build())
                                .build())
                        .ability(AbilityTemplate.builder(omnislash).initialMaxLevel(5).requiredLevel(20).requiredPoints(3)
                                .activation(AbilityActivationTemplate.builder(AbilityActivationType.INSTANTANEOUS)
                                        .container(RelicsRelicContainers.CURIOS.get()).build())
                                .stat(AbilityStatTemplate.builder(radius)
                                        .initialValue(16.0, 22.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 48.0)
                                        .formatValue(v -> (int) MathUtils.round(v, 0)).build())
                                .stat(AbilityStatTemplate.builder(windup_time)
                                        .initialValue(5.0, 3.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.5)
                                        .formatValue(v -> MathUtils.round(v, 1)).build())
                                .stat(AbilityStatTemplate.builder(fixed_damage)
                                        .initialValue(10.0, 15.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 120.0)
                                        .formatValue(v -> (int) MathUtils.round(v, 0)).build())
                                .stat(AbilityStatTemplate.builder(pause_ticks)
                                        .initialValue(20.0, 15.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 4.0)
                                        .formatValue(v -> MathUtils.round(v / 20.0, 2)).build())
                                .stat(AbilityStatTemplate.builder(cooldown)
                                        .initialValue(240.0, 180.0)
                                        .thresholdValue(0.0, Double.MAX_VALUE)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 100.0)
                                        .formatValue(v -> (int) MathUtils.round(v, 0)).build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder("omnislash_executing").build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().initialCost(150.0).step(250.0).maxRank(2).build())
                .loot(LootTemplate.builder().entry(LootEntries.THE_END).build())
                .build();
    }

    /**
     * Returns the worn relic stack or an empty stack. Every caller here checks isEmpty to detect
     * that it is not worn.
     */
    public static ItemStack findEye(LivingEntity entity) {
        return findItem(entity, ModItems.ALL_SEEING_EYE.get());
    }

    // =========================================================================
    //  Активация
    // =========================================================================

    @Override
    public void activateAbility(String ability, Player player, ItemStack stack) {
        // Runs only on the server and only for omnislash. It then checks that the ability is
        // unlocked, not on cooldown and not already running, so pressing it again during windup or
        // execution does nothing.
        if (player.level().isClientSide() || !omnislash.equals(ability)) return;

        if (!isAbilityUnlocked(player, stack, omnislash)) return;
        if (isAbilityOnCooldown(player, stack, omnislash)) return;

        ModDataComponents.OmnislashState currentState =
                stack.getOrDefault(ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY);
        if (currentState.active()) return;

        startOmnislashWindup(stack, player);
    }

    /**
     * Converts windup seconds to ticks, with a minimum of 1. For example, 3.0 s gives 60 ticks,
     * while 0.02 s gives 0.4, which truncates to 0 and is then raised to 1. The player's current
     * position and rotation are stored as the origin that finishOmnislash teleports back to.
     * phaseEndTick marks the end of the windup, and the queue lists stay empty until execution
     * begins.
     */
    public void startOmnislashWindup(ItemStack stack, Player player) {
        Level level = player.level();
        double windupSec = getStatValue(player, stack, omnislash, windup_time);
        long windupTicks = Math.max(1, (long)(windupSec * 20.0));

        // Блокируем ввод на клиенте
        if (player instanceof ServerPlayer sp) {
            AllSeeingDomainSyncHelper.sendLockState(sp, true, false, false);
        }

        ModDataComponents.OmnislashState next = new ModDataComponents.OmnislashState(
                true, false,
                level.getGameTime() + windupTicks,
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(),
                List.of(), 0, List.of()
        );
        stack.set(ModDataComponents.ALL_SEEING_STATE.get(), next);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2f, 0.5f);
    }

    // =========================================================================
    //  Тик
    // =========================================================================

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // All phase logic runs on the server only, for players only. Nothing happens unless a
        // state written by activation is active.
        super.curioTick(slotContext, stack);
        LivingEntity entity = slotContext.entity();
        Level level = entity.level();

        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) return;

        ModDataComponents.OmnislashState state = stack.getOrDefault(
                ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY);
        if (!state.active()) return;

        long now = level.getGameTime();

        if (!state.inExecution()) {
            // Замах: держим на месте
            Vec3 motion = player.getDeltaMovement();
            // During windup, horizontal motion is zeroed but vertical motion is kept, so the
            // player can still fall or land while charging.
            player.setDeltaMovement(0, motion.y, 0);

            // Sends enchant particles every third game tick rather than every tick.
            if (now % 3 == 0 && level instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ENCHANT,
                        player.getX(), player.getY() + 1.2, player.getZ(),
                        8, 0.3, 0.5, 0.3, 0.1);
            }

            // Once windup has elapsed, the state switches to execution. That phase may instead end
            // at once if no marked targets are found.
            if (now >= state.phaseEndTick()) {
                initiateExecutionPhase(stack, player, state);
            }
            return;
        }

        // Фаза выполнения: каждый тик обнуляем скорость и отключаем гравитацию игрока.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0f;
        player.setNoGravity(true);
        // phaseEndTick acts as the pause timer between slashes, and each slash moves it forward.
        if (now >= state.phaseEndTick()) {
            executeNextSlash(stack, player, state);
        }
    }

    /**
     * A replacement stack holding the same item counts as still equipped, so the running ability
     * is left untouched. Any other unequip during windup or execution ends the ability early,
     * without a cooldown.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        super.onUnequip(slotContext, newStack, stack);
        if (newStack.getItem() == stack.getItem()) return; // всё ещё экипирован

        if (slotContext.entity() instanceof ServerPlayer player) {
            ModDataComponents.OmnislashState state =
                    stack.getOrDefault(ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY);
            if (state.active()) {
                player.setNoGravity(false);
                finishOmnislash(stack, player, state, false);
            }
        }
    }

    // =========================================================================
    //  Выполнение
    // =========================================================================

    private void initiateExecutionPhase(ItemStack stack, ServerPlayer player, ModDataComponents.OmnislashState state) {
        // Finds candidates in the player's bounding box grown by the radius stat. This is a box,
        // so targets in its corners can be farther away than the radius. Only living entities
        // carrying a mark owned by this player qualify.
        Level level = player.level();
        double skillRadius = getStatValue(player, stack, omnislash, radius);
        AABB searchBox = player.getBoundingBox().inflate(skillRadius);
        UUID ownerUuid = player.getUUID();

        List<LivingEntity> markedList = level.getEntitiesOfClass(LivingEntity.class, searchBox, target -> {
            if (target == player || !target.isAlive()) return false;
            CompoundTag d = target.getPersistentData();
            if (!d.contains(TAG_MARK_ROOT)) return false;
            CompoundTag mark = d.getCompound(TAG_MARK_ROOT);
            return mark.hasUUID(KEY_MARK_OWNER) && ownerUuid.equals(mark.getUUID(KEY_MARK_OWNER));
        });

        // With no marked targets the ability ends with fullExecuted false. The player is sent back
        // to the stored origin, and no cooldown is set.
        if (markedList.isEmpty()) {
            finishOmnislash(stack, player, state, false);
            return;
        }

        // The state stores UUIDs, not entity references. Each slash resolves them again through
        // level.getEntity, so targets that died or left the level in the meantime are skipped.
        List<UUID> queue = new ArrayList<>();
        for (LivingEntity e : markedList) queue.add(e.getUUID());

        // Переключаем клиента на фазу выполнения.
        AllSeeingDomainSyncHelper.sendLockState(player, true, true, true);

        // phaseEndTick is set to the current tick, so the next curioTick already satisfies now >=
        // phaseEndTick and the first slash happens on the following tick.
        ModDataComponents.OmnislashState execState = new ModDataComponents.OmnislashState(
                true, true,
                level.getGameTime(),
                state.originX(), state.originY(), state.originZ(),
                state.originYaw(), state.originPitch(),
                queue, 0, new ArrayList<>()
        );
        stack.set(ModDataComponents.ALL_SEEING_STATE.get(), execState);
    }

    /**
     * Walks the queue from the saved index. It skips UUIDs already executed and entries that no
     * longer resolve to a living, alive entity. idx ends just past the chosen entry. Example: with
     * queue [A, B, C] at index 0 and A dead, B is chosen and idx becomes 2.
     */
    private void executeNextSlash(ItemStack stack, ServerPlayer player, ModDataComponents.OmnislashState state) {
        ServerLevel level = player.serverLevel();
        List<UUID> queue = state.queue();
        int idx = state.currentQueueIndex();
        Set<UUID> executed = new HashSet<>(state.executed());
        LivingEntity target = null;

        while (idx < queue.size()) {
            UUID nextId = queue.get(idx++);
            if (executed.contains(nextId)) continue;
            Entity entity = level.getEntity(nextId);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                target = living;
                executed.add(nextId);
                break;
            }
        }

        // Reaching the end of the queue is the only path that passes fullExecuted true, which is
        // what sets the cooldown.
        if (target == null) {
            finishOmnislash(stack, player, state, true);
            return;
        }

        // Останавливаем цель и сбрасываем её цель атаки.
        target.setDeltaMovement(Vec3.ZERO);
        // Clears the mob's attack target as well as its motion, so it does not immediately turn on
        // the player.
        if (target instanceof Mob mob) mob.setTarget(null);

        // === Позиция: за спиной цели, чуть выше её головы ========================
        // Направление «за спину» берём из горизонтальной части target.getLookAngle().
        double targetTopY = target.getY() + target.getBbHeight();
        double playerEyeOffset = 1.62;
        double spawnY = targetTopY + 0.35 - playerEyeOffset; // +0.35 чуть выше макушки

        Vec3 lookAngle = target.getLookAngle();
        Vec3 horizontalBehind = new Vec3(-lookAngle.x, 0, -lookAngle.z).normalize();
        // If the target looks straight up or down, its horizontal look is nearly zero, so
        // normalize yields a zero vector. In that case the fallback direction of -Z is used.
        if (horizontalBehind.lengthSqr() < 0.0001) horizontalBehind = new Vec3(0, 0, -1);
        // The distance behind the target is at least 0.9 blocks, and otherwise 1.2 times its
        // width. A width of 0.6 gives 0.72, so 0.9 is used; a width of 1.4 gives 1.68.
        double spawnDist = Math.max(0.9, target.getBbWidth() * 1.2);
        double spawnX = target.getX() + horizontalBehind.x * spawnDist;
        double spawnZ = target.getZ() + horizontalBehind.z * spawnDist;

        player.teleportTo(spawnX, spawnY, spawnZ);

        // Глаза игрока в позиции спавна; поворот рассчитываем от них на точку
        // в 0.6 от высоты цели.
        Vec3 playerEye = new Vec3(spawnX, spawnY + playerEyeOffset, spawnZ);
        Vec3 aimTarget = target.position().add(0, target.getBbHeight() * 0.6, 0);
        Vec3 diff = aimTarget.subtract(playerEye);
        double horizDist = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
        float targetYaw = (float)(Mth.atan2(diff.z, diff.x) * (180.0 / Math.PI)) - 90.0f;
        float targetPitch = (float)-(Mth.atan2(diff.y, horizDist) * (180.0 / Math.PI));
        player.setYRot(targetYaw);
        player.setXRot(targetPitch);
        player.setYHeadRot(targetYaw);
        // connection.teleport передаёт клиенту позицию вместе с поворотом.
        player.connection.teleport(spawnX, spawnY, spawnZ, targetYaw, targetPitch);

        // === Нанесение урона через кастомный тип «Soul Damage» ====================
        float dmg = (float) getStatValue(player, stack, omnislash, fixed_damage);
        Somerelics.SomerelicsEvent.hurtWithoutKnockback(target, ModDamageTypes.getSource(level, ModDamageTypes.SOUL_DAMAGE), dmg);
        removeMark(target);

        // === VFX ================================================================
        level.playSound(null, spawnX, spawnY, spawnZ,
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5f, 1.8f);
        level.playSound(null, spawnX, spawnY, spawnZ,
                SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.8f, 2.0f);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                1, 0, 0, 0, 0);

        // === Реликтовые очки опыта ==============================================
        addRelicExperience(player, stack, omnislash, "omnislash_executing", 5);

        // === Пауза перед следующим ударом =======================================
        // 20 тиков = 1 с.
        int pauseTicksAmount = (int) Math.max(1, Math.round(getStatValue(player, stack, omnislash, pause_ticks)));

        // Saves the advanced index together with the executed set, turned back into a list, so the
        // next tick resumes scanning where this slash stopped.
        ModDataComponents.OmnislashState updated = new ModDataComponents.OmnislashState(
                true, true,
                level.getGameTime() + pauseTicksAmount,
                state.originX(), state.originY(), state.originZ(),
                state.originYaw(), state.originPitch(),
                queue, idx, new ArrayList<>(executed)
        );
        stack.set(ModDataComponents.ALL_SEEING_STATE.get(), updated);
    }

    /**
     * Every exit path comes through here: no targets found, the queue exhausted, or an early
     * unequip. It unlocks input, restores gravity and sends the stored origin position and
     * rotation to the client.
     */
    private void finishOmnislash(ItemStack stack, ServerPlayer player, ModDataComponents.OmnislashState state, boolean fullExecuted) {
        // Фаза завершена: освобождаем ввод на клиенте, возвращаем гравитацию и исходную позицию.
        AllSeeingDomainSyncHelper.sendLockState(player, false, false, false);
        player.setNoGravity(false);
        player.fallDistance = 0.0f;
        player.teleportTo(state.originX(), state.originY(), state.originZ());
        player.setYRot(state.originYaw());
        player.setXRot(state.originPitch());
        player.connection.teleport(state.originX(), state.originY(), state.originZ(), state.originYaw(), state.originPitch());

        // The state is reset before the cooldown is set, so later ticks no longer see an active
        // omnislash.
        stack.set(ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY);

        if (fullExecuted) {
            // Cooldown is given in seconds and converted to ticks. For example, 180 gives 3600
            // ticks.
            long cdTicks = (long)(getStatValue(player, stack, omnislash, cooldown) * 20.0);
            setAbilityCooldown(player, stack, omnislash, (int) cdTicks);
            player.level().playSound(null, state.originX(), state.originY(), state.originZ(),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }

    // =========================================================================
    //  Marks
    // =========================================================================

    public static void applyMark(LivingEntity target, Player player, long durationTicks, boolean applyBlindness) {
        // Replaces any earlier mark on the target and restarts its expiry. Another owner's mark
        // is removed first, so that owner's client drops it.
        CompoundTag data = target.getPersistentData();
        // getCompound on a missing key gives an empty compound without an owner UUID, so an
        // unmarked target skips the removal.
        CompoundTag oldMark = data.getCompound(TAG_MARK_ROOT);
        if (oldMark.hasUUID(KEY_MARK_OWNER) && !oldMark.getUUID(KEY_MARK_OWNER).equals(player.getUUID())) removeMark(target);
        CompoundTag mark = new CompoundTag();
        mark.putUUID(KEY_MARK_OWNER, player.getUUID());
        // Expiry is an absolute game tick, now plus duration, which the tick and tracking handlers
        // compare against game time.
        mark.putLong(KEY_MARK_EXPIRY, target.level().getGameTime() + durationTicks);
        data.put(TAG_MARK_ROOT, mark);

        if (applyBlindness) {
            // Blindness lasts exactly as long as the mark, at amplifier 0, and is neither ambient
            // nor visible.
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, (int) durationTicks, 0, false, false));
        }
        // Синхронизируем новую метку с владельцем
        if (player instanceof ServerPlayer sp) {
            AllSeeingMarkSyncHelper.syncMark(sp, target.getId(), true);
        }
    }

    /**
     * Does nothing when no mark is present. When the owner is offline, or the entity has no
     * server, no packet is sent, but the tag is still deleted.
     */
    public static void removeMark(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        if (data.contains(TAG_MARK_ROOT)) {
            // Уведомить владельца до того как удалим UUID (иначе сервер не сможет найти игрока)
            CompoundTag mark = data.getCompound(TAG_MARK_ROOT);
            if (mark.hasUUID(KEY_MARK_OWNER) && target.getServer() != null) {
                ServerPlayer sp = target.getServer().getPlayerList().getPlayer(mark.getUUID(KEY_MARK_OWNER));
                if (sp != null) {
                    AllSeeingMarkSyncHelper.syncMark(sp, target.getId(), false);
                }
            }
            data.remove(TAG_MARK_ROOT);
        }
    }

    // =========================================================================
    //  Обработчики NeoForge Events
    // =========================================================================

    @EventBusSubscriber
    public static class AllSeeingEyeEvents {

        /**
         * Stays true only while cleave hits are being dealt on this thread. Damage events raised
         * by those hits then return early instead of counting as new hits and cleaving again. The
         * finally block clears it even if a hurt call throws.
         */
        private static final ThreadLocal<Boolean> IS_CLEAVING = ThreadLocal.withInitial(() -> false);

        /**
         * Counts only hits whose direct entity is the player, which excludes projectiles and other
         * indirect damage from the player.
         */
        public static void onPlayerAttack(LivingIncomingDamageEvent event) {
            if (IS_CLEAVING.get()) return;
            if (!(event.getSource().getEntity() instanceof Player player)) return;
            if (event.getSource().getDirectEntity() != player) return;

            ItemStack stack = AllSeeingEyeItem.findEye(player);
            if (stack.isEmpty()) return;

            AllSeeingEyeItem relic = (AllSeeingEyeItem) stack.getItem();
            if (!relic.isAbilityUnlocked(player, stack, gaze)) return;

            // Every qualifying hit marks its direct target. The counter decides when a cleave
            // fires. Example: with 7 needed, hits one to six store 1 to 6, and the seventh resets
            // the count to 0 and cleaves.
            int needed = (int) Math.round(relic.getStatValue(player, stack, gaze, trigger_attacks));
            int currentCount =
                    stack.getOrDefault(ModDataComponents.ALL_SEEING_ATTACK_COUNT.get(), 0) + 1;
            LivingEntity directTarget = event.getEntity();

            long durTicks = (long)(relic.getStatValue(player, stack, gaze, mark_duration) * 20.0);
            boolean blindnessUnlocked = relic.isRankModifierEnabled(player, stack, blindness_mod, gaze);

            applyMark(directTarget, player, durTicks, blindnessUnlocked);

            if (currentCount >= needed) {
                // The counter resets to 0 even when no cleave targets are found, so that trigger
                // is used up.
                stack.set(ModDataComponents.ALL_SEEING_ATTACK_COUNT.get(), 0);
                // Takes a coarse box first, then keeps targets whose eye-to-eye distance is within
                // reach plus their width. The direct target is excluded because the triggering
                // event already damages it. Example: reach 3 and width 0.6 allow a distance of up
                // to 3.6, which is 12.96 when squared.
                double reach = player.entityInteractionRange();
                Vec3 eyePos = player.getEyePosition();
                AABB reachBox = player.getBoundingBox().inflate(reach);
                List<LivingEntity> cleaveTargets = player.level()
                        .getEntitiesOfClass(LivingEntity.class, reachBox, target -> {
                            if (target == player || target == directTarget || !target.isAlive()) return false;
                            double distSq = eyePos.distanceToSqr(target.getEyePosition());
                            if (distSq > (reach + target.getBbWidth()) * (reach + target.getBbWidth())) return false;
                            return TargetingUtils.canHarm(player, target, stack, gaze);
                        });

                if (!cleaveTargets.isEmpty()) {
                    try {
                        IS_CLEAVING.set(true);
                        for (LivingEntity t : cleaveTargets) {
                            // IS_CLEAVING не даёт этому урону снова запустить рассечение.
                            t.hurt(player.damageSources().playerAttack(player), event.getAmount());
                            applyMark(t, player, durTicks, blindnessUnlocked);
                        }
                    } finally {
                        IS_CLEAVING.set(false);
                    }
                    // Cleave experience equals the number of cleaved targets, while marking
                    // experience is 1 for every qualifying hit.
                    relic.addRelicExperience(player, stack, gaze, "cleaving", cleaveTargets.size());
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            } else {
                stack.set(ModDataComponents.ALL_SEEING_ATTACK_COUNT.get(), currentCount);
            }

            relic.addRelicExperience(player, stack, gaze, "marking", 1);
        }

        /**
         * Cancels all damage to the wearer during the execution phase only, and damage during
         * windup still applies. It returns true only when the damage was cancelled.
         */
        public static boolean onLivingHurt(LivingIncomingDamageEvent event) {
            if (event.getEntity() instanceof Player player) {
                ItemStack stack = AllSeeingEyeItem.findEye(player);
                if (stack.isEmpty()) return false;
                ModDataComponents.OmnislashState state =
                        stack.getOrDefault(ModDataComponents.ALL_SEEING_STATE.get(), ModDataComponents.OmnislashState.EMPTY);
                if (state.active() && state.inExecution()) {
                    event.setAmount(0);
                    event.setCanceled(true);
                    return true;
                }
            }
            return false;
        }

        @SubscribeEvent
        public static void onLivingTick(EntityTickEvent.Post event) {
            if (!(event.getEntity() instanceof LivingEntity entity)) return;
            if (entity.level().isClientSide()) return;

            // Проверку срока действия метки делаем раз в секунду, а не каждый тик.
            if (entity.tickCount % 20 != 0) return;

            CompoundTag data = entity.getPersistentData();
            if (!data.contains(TAG_MARK_ROOT)) return;

            long expiry = data.getCompound(TAG_MARK_ROOT).getLong(KEY_MARK_EXPIRY);
            if (entity.level().getGameTime() > expiry) {
                removeMark(entity);
            }
        }

        /**
         * При смерти цели — снять метку тоже (иначе метка продолжит «висеть» в PersistentData).
         */
        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            removeMark(event.getEntity());
        }

        /**
         * Когда игрок начинает отслеживать Entity, пересылаем ему метку,
         * которая на нём уже стоит.
         */
        @SubscribeEvent
        public static void onStartTracking(PlayerEvent.StartTracking event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (!(event.getTarget() instanceof LivingEntity target)) return;

            CompoundTag data = target.getPersistentData();
            if (!data.contains(TAG_MARK_ROOT)) return;
            CompoundTag mark = data.getCompound(TAG_MARK_ROOT);

            // Просроченные метки снимаем, действующие пересылаем только владельцу
            long expiry = mark.getLong(KEY_MARK_EXPIRY);
            long now = player.level().getGameTime();
            if (now <= expiry && mark.hasUUID(KEY_MARK_OWNER)) {
                if (player.getUUID().equals(mark.getUUID(KEY_MARK_OWNER))) {
                    AllSeeingMarkSyncHelper.syncMark(player, target.getId(), true);
                }
            } else if (now > expiry) {
                removeMark(target);
            }
        }
    }

}
