/*
 * Implements a wearable relic that gives a player stacked shield layers, stored in an item data
 * component. Server-side curio ticks regenerate the layers and end an expired overclock. The
 * incoming-damage and projectile-impact handlers spend durability from the first unbroken layer,
 * and the projectile handler also sends the projectile back. Overclock, started or stopped through
 * activateAbility, pins one layer for a timed window that a DataManager custom cooldown keyed by
 * KEY_OVERCLOCK_ACTIVE tracks. Every path reads the layers through getShieldData, which rebuilds
 * them when their count no longer matches the layers stat, and writes them back with setShieldData
 * as a new list.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModDataComponents.ProtectionShieldData;
import com.ts.somerelics.core.ModDataComponents.ShieldLayer;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.mixin.AbstractHurtingProjectileAccessor;
import com.ts.somerelics.mixin.ShulkerBulletAccessor;
import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Shield state lives on the stack itself, so each equipped copy keeps its own layers, overclock
 * index and end time.
 */
public class ProtectionItem extends SomeRelicWearableItemBase {
    /**
     * These strings are the keys used to look up abilities, rank modifiers and stats in the relic
     * template and in getStatValue calls, so a rename must be made in both places.
     */
    public static final String forcefield = "forcefield";
    public static final String overclock = "overclock";

    public static final String syntony = "syntony";
    public static final String barrier = "barrier";
    public static final String bulwark = "bulwark";

    public static final String layers = "layers";
    public static final String durability = "durability";
    public static final String damage_ratio = "damage_ratio";
    public static final String recharge = "recharge";

    public static final String health_ratio = "health_ratio";
    public static final String sec_cap = "sec_cap";

    public static final String hit_cap = "hit_cap";
    public static final String duration = "duration";
    public static final String cooldown = "cooldown";

    /**
     * Key of the DataManager custom cooldown whose active state means an overclock is running. Its
     * target staying above zero after it stops being active is how tickShield detects that an
     * overclock ran out.
     */
    public static final String KEY_OVERCLOCK_ACTIVE = "overclock_active";

    /**
     * Fraction of a layer's max durability that a broken layer must regain before it counts as
     * unbroken again. For example, a max of 30 needs Math.round(0.8 * 30) = 24.
     */
    private static final float FIXED_REBOOT_THRESHOLD = 0.8f;

    /**
     * A stack size of 1 keeps one set of shield data per item, and the EMPTY component default
     * gives getShieldData something to read before any layers exist.
     */
    public ProtectionItem() {
        super(new Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(ModDataComponents.PROTECTION_SHIELD.get(), ModDataComponents.ProtectionShieldData.EMPTY));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // forcefield is passive and unlocks rank modifiers at ranks 2, 3 and 5: syntony adds
        // health-based durability in getMaxDur, barrier enables projectile reflection in
        // onProjectileImpact, and bulwark caps damage per layer in the damage handler. overclock
        // needs relic level 20 and 2 points and is triggered instantly from the curios slot. The
        // recharge, health_ratio, sec_cap and hit_cap stats are fractions shown multiplied by 100.
        // duration and cooldown are in seconds, and callers convert them to ticks by multiplying
        // by 20.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(forcefield)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(2, syntony)
                                .rankModifier(3, barrier)
                                .rankModifier(5, bulwark)
                                .stat(AbilityStatTemplate.builder(layers)
                                        .initialValue(1, 1)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5d)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(durability)
                                        .initialValue(6, 10)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 30d)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(damage_ratio)
                                        .initialValue(1.0d, 1.5d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5d)
                                        .formatValue(value -> MathUtils.round(value, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(recharge)
                                        .initialValue(0.001, 0.0025)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.010)
                                        .formatValue(value -> MathUtils.round(value * 100, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder(health_ratio)
                                        .initialValue(0.05, 0.1)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.33)
                                        .formatValue(value -> (int) MathUtils.round(value * 100, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(sec_cap)
                                        .initialValue(0.80d, 0.70d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.33d)
                                        .formatValue(value -> (int) MathUtils.round(value * 100, 0))
                                        .build())
                                .build())

                        .ability(AbilityTemplate.builder(overclock)
                                .initialMaxLevel(5)
                                .requiredLevel(20)
                                .requiredPoints(2)
                                .activation(AbilityActivationTemplate.builder(AbilityActivationType.INSTANTANEOUS)
                                        .container(RelicsRelicContainers.CURIOS.get())
                                        .build())
                                .stat(AbilityStatTemplate.builder(hit_cap)
                                        .initialValue(0.2, 0.15)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.05)
                                        .formatValue(value -> (int) MathUtils.round(value * 100, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(duration)
                                        .initialValue(5, 7)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 15d)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(cooldown)
                                        .initialValue(130, 120)
                                        .thresholdValue(0, Double.MAX_VALUE)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 75d)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(150)
                        .step(300)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.AQUATIC)
                        .build())
                .build();
    }

    // ================= 核心工具方法 =================

    public static ItemStack findProtection(LivingEntity entity) {
        // The result can be null or an empty stack, so both callers check for both before casting
        // the item.
        return findItem(entity, ModItems.PROTECTION.get());
    }

    /**
     * Returns the stored data when it holds exactly totalLayers layers. Otherwise it replaces
     * every layer with an identical fresh layer, resets the overclock fields and keeps only
     * cooldownUntil. Because of this, a level-up that changes the layers stat wipes all current
     * durability. It also guarantees that the loop in tickShield can index every position below
     * totalLayers.
     */
    public static ProtectionShieldData getShieldData(ItemStack stack, int totalLayers) {
        ProtectionShieldData data = stack.getOrDefault(ModDataComponents.PROTECTION_SHIELD.get(),
                ProtectionShieldData.EMPTY);
        if (data.layers().size() == totalLayers) return data;
        List<ShieldLayer> newLayers = new ArrayList<>(totalLayers);
        for (int i = 0; i < totalLayers; i++) {
            newLayers.add(new ShieldLayer(0, true, false, 0));
        }
        // The new record is written to the stack right away, so later reads in the same call see
        // the rebuilt layers.
        ProtectionShieldData resetData = new ProtectionShieldData(newLayers, -1, 0L, data.cooldownUntil());
        stack.set(ModDataComponents.PROTECTION_SHIELD.get(), resetData);
        return resetData;
    }

    public static void setShieldData(ItemStack stack, ProtectionShieldData data) {
        stack.set(ModDataComponents.PROTECTION_SHIELD.get(), data);
    }

    /**
     * Works as a toggle: using overclock while it runs ends it early, which also starts its
     * cooldown. Otherwise it starts only when the ability is off cooldown and a layer is still
     * standing.
     */
    @Override
    public void activateAbility(String ability, Player player, ItemStack stack) {
        // All shield state changes happen on the server side only.
        if (player.level().isClientSide()) return;

        if (overclock.equals(ability)) {
            if (!isAbilityUnlocked(player, stack, overclock)) return;

            int totalLayers = getTotalLayers(player, stack, this);
            ProtectionShieldData data = getShieldData(stack, totalLayers);
            // A running overclock is represented only by the custom cooldown being active, not by
            // a field in the shield data.
            boolean isRunning = DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level());

            if (isRunning) {
                terminateOverclock(stack, this, player, totalLayers);
            } else {
                // Overclock can only start while at least one layer is unbroken, because
                // activeLayerIndex returns -1 when every layer is broken.
                if (!isAbilityOnCooldown(player, stack, overclock) && activeLayerIndex(data) >= 0) {
                    startOverclock(stack, player, totalLayers);
                }
            }
        }
    }

    /**
     * Pins the first unbroken layer as the one that absorbs hits for the whole window, and records
     * the end time in the shield data.
     */
    private void startOverclock(ItemStack stack, Player player, int totalLayers) {
        ProtectionShieldData data = getShieldData(stack, totalLayers);
        // Guards against starting twice, which would reset the window and the pinned layer.
        if (DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level())) return;

        int act = activeLayerIndex(data);
        // Only reachable if every layer broke after the caller's check. In that case a 60-tick
        // cooldown is set instead of starting.
        if (act == -1) {
            setAbilityCooldown(player, stack, overclock, 60);
            return;
        }

        // Converts the duration stat from seconds to ticks. For example, 7 seconds gives 140
        // ticks.
        long durationTicks = (long) (getStatValue(player, stack, overclock, duration) * 20);
        DataManager.setCustomCooldownTarget(player, stack, KEY_OVERCLOCK_ACTIVE, player.level(), durationTicks, false);

        setShieldData(stack, data.withAct(act).withEndTime(player.level().getGameTime() + durationTicks));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.8f);
    }

    /**
     * Ends an overclock whether it was stopped by hand, expired or was cut short by unequipping.
     * The pinned layer pays for the overclock: it is marked broken, and its durability becomes 0,
     * or stays at whatever negative value hits drove it to while overclocked.
     */
    private static void terminateOverclock(ItemStack stack, ProtectionItem relic, Player player, int totalLayers) {
        DataManager.removeCustomCooldown(stack, KEY_OVERCLOCK_ACTIVE);
        ProtectionShieldData data = getShieldData(stack, totalLayers);
        int actIdx = data.act();
        List<ShieldLayer> layers = new ArrayList<>(data.layers());

        // The range check keeps a stale or reset index, such as -1 after getShieldData rebuilt the
        // layers, from touching the list.
        if (actIdx >= 0 && actIdx < layers.size()) {
            ShieldLayer act = layers.get(actIdx);
            int newDur = Math.min(0, act.dur());
            layers.set(actIdx, act.withDur(newDur).withBroken(true));
        }

        // Converts the cooldown stat from seconds to ticks. For example, 120 seconds gives 2400
        // ticks.
        long cdTicks = (long) (relic.getStatValue(player, stack, overclock, cooldown) * 20);
        // Writes a record with the index at -1 and both trailing numeric fields at 0, which clears
        // the stored end time along with the pinned layer.
        ProtectionShieldData updated = new ProtectionShieldData(layers, -1, 0L, 0L);
        setShieldData(stack, updated);

        if (player != null) {
            relic.setAbilityCooldown(player, stack, overclock, (int) cdTicks);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.2f, 0.6f);
        }
    }

    /**
     * Runs every tick while worn. Shield work is done only for players and only on the server
     * side.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);

        if (!slotContext.entity().level().isClientSide() && slotContext.entity() instanceof Player player) {
            this.tickShield(stack, player);
        }
    }

    /**
     * Ending a running overclock here makes removing the relic cost the same as stopping overclock
     * by hand: the pinned layer breaks and the cooldown starts.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        super.onUnequip(slotContext, newStack, stack);
        // When the slot receives another stack of this same item, nothing is ended.
        if (newStack.getItem() == stack.getItem()) return;

        if (!slotContext.entity().level().isClientSide() && slotContext.entity() instanceof Player player) {
            int totalLayers = getTotalLayers(player, stack, this);

            // An overclock still running when the relic is taken off is ended right away
            if (DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level())) {
                terminateOverclock(stack, this, player, totalLayers);
            }
            return;
        }
    }

    // ================= 帮助方法 =================

    public static int getTotalLayers(LivingEntity entity, ItemStack stack, ProtectionItem relic) {
        // Rounds the layers stat and never returns less than 1, so getShieldData always builds at
        // least one layer.
        return Math.max(1, (int) MathUtils.round(
                relic.getStatValue(entity, stack, forcefield, layers), 0));
    }

    /**
     * Passes a null entity, so the stat lookup runs without a wearer.
     */
    public static int getTotalLayers(ItemStack stack, ProtectionItem relic) {
        return getTotalLayers(null, stack, relic);
    }

    /**
     * Layers are used in index order: the lowest unbroken one absorbs hits, and -1 means all are
     * broken.
     */
    public static int activeLayerIndex(List<ShieldLayer> layers) {
        for (int i = 0; i < layers.size(); i++)
            if (!layers.get(i).broken()) return i;
        return -1;
    }

    public static int activeLayerIndex(ProtectionShieldData data) {
        return activeLayerIndex(data.layers());
    }

    /**
     * Runs once per tick. Overclock expiry is checked every tick, while regeneration runs only on
     * ticks that are multiples of 20, 60 or 120.
     */
    private void tickShield(ItemStack stack, Player player) {
        if (!isAbilityUnlocked(player, stack, forcefield)) return;
        long currentTime = player.level().getGameTime();
        int totalLayers = getTotalLayers(player, stack, this);
        ProtectionShieldData data = getShieldData(stack, totalLayers);

        // A target still set while the cooldown is no longer active means the overclock ran out on
        // its own. Ending it here breaks the pinned layer and starts the cooldown, and the data is
        // re-read because terminateOverclock rewrote it.
        if (DataManager.getCustomCooldownTarget(stack, KEY_OVERCLOCK_ACTIVE) > 0 &&
                !DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level())) {
            terminateOverclock(stack, this, player, totalLayers);
            data = getShieldData(stack, totalLayers);
        }

        boolean inOverclock = DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level());

        // Everything below runs once every 20 ticks.
        if (currentTime % 20 != 0) return;

        boolean dataChanged = false;
        float rechargeRatio = (float) getStatValue(player, stack, forcefield, recharge);
        List<ShieldLayer> layerList = new ArrayList<>(data.layers());

        // Each layer's damage counter, used by the bulwark cap, is cleared every 20 ticks, so that
        // cap applies per 20-tick window. Regeneration happens only every 60 ticks.
        for (int i = 0; i < totalLayers; i++) {
            ShieldLayer pLayer = layerList.get(i);
            if (pLayer.dmg() > 0) {
                pLayer = pLayer.withDmg(0);
                dataChanged = true;
            }

            // During overclock no layer regenerates and hit flags stay set, while damage counters
            // are still cleared.
            if (inOverclock || currentTime % 60 != 0) {
                layerList.set(i, pLayer);
                continue;
            }

            // A layer hit since the last 60-tick check skips exactly one regeneration step, and
            // only its hit flag is cleared.
            if (pLayer.hit()) {
                pLayer = pLayer.withHit(false);
                dataChanged = true;
                layerList.set(i, pLayer);
                continue;
            }

            boolean broken = pLayer.broken();
            // Broken layers regenerate only on every second 60-tick step, that is every 120 ticks,
            // while unbroken layers regenerate every 60 ticks.
            if (broken && currentTime % 120 != 0) {
                layerList.set(i, pLayer);
                continue;
            }

            int maxDur = getMaxDur(stack, this, player, i, totalLayers);
            int dur = pLayer.dur();
            if (maxDur > dur) {
                // Each step restores maxDur * rechargeRatio, truncated, but never less than 1 and
                // never beyond maxDur. For example, a max of 30 with a ratio of 0.01 gives 0.3, so
                // the layer gains 1 per step.
                dur = Math.min(maxDur, dur + (int) Math.max(1, maxDur * rechargeRatio));
                pLayer = pLayer.withDur(dur);

                // A broken layer stays broken until it reaches the threshold. For example, with a
                // max of 30 and 1 point per 120 ticks, a layer starting from 0 needs 24 steps, or
                // 2880 ticks.
                if (broken && dur >= Math.round(FIXED_REBOOT_THRESHOLD * maxDur)) {
                    pLayer = pLayer.withBroken(false);
                }
                dataChanged = true;
            }

            layerList.set(i, pLayer);
        }

        // The stack is written only when some layer actually changed.
        if (dataChanged) {
            setShieldData(stack, data.withLayers(layerList));
        }
    }

    /**
     * Deeper layers are sturdier: each index adds 30% of the base durability. For example, a base
     * of 10 at index 2 gives 10 * 1.6 = 16. With syntony, 20 max health and a health_ratio of 0.1
     * add 2, for 18. The result is rounded and is never below 1. The totalLayers argument is not
     * used in the calculation.
     */
    public static int getMaxDur(ItemStack stack, ProtectionItem relic, Player player, int layerIdx, int totalLayers) {
        float baseDur = (float) relic.getStatValue(player, stack, forcefield, durability);
        float factor = 1.0f + (layerIdx * 0.3f);
        float totalDur = baseDur * factor;

        // With a null player the health bonus is skipped even when syntony is enabled.
        if (relic.isRankModifierEnabled(player, stack, syntony, forcefield) && player != null) {
            totalDur += player.getMaxHealth() * (float) relic.getStatValue(player, stack, forcefield, health_ratio);
        }
        return (int) MathUtils.round(Math.max(1f, totalDur), 0);
    }

    /**
     * Handlers here run on the server and client as NeoForge dispatches them. Each one re-reads
     * the shield data from the stack before changing it.
     */
    @EventBusSubscriber
    public static class ProtectionEvents {
        /**
         * Returns true only when the shield took the hit. In that case the event is canceled with
         * its amount set to 0, so damage beyond the layer's remaining durability never reaches the
         * player or the next layer.
         */
        public static boolean onLivingIncomingDamageHIGHEST(LivingIncomingDamageEvent event) {
            if (!(event.getEntity() instanceof Player player)) return false;
            ItemStack stack = findProtection(player);
            if (stack == null || stack.isEmpty()) return false;
            ProtectionItem relic = (ProtectionItem) stack.getItem();

            if (!relic.isAbilityUnlocked(player, stack, forcefield)) return false;

            int totalLayers = getTotalLayers(player, stack, relic);
            ProtectionShieldData data = getShieldData(stack, totalLayers);

            boolean isOverclock = DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level());

            // During overclock the pinned index is used even though activeLayerIndex might pick
            // another layer.
            int activeIdx = isOverclock ? data.act() : activeLayerIndex(data);

            // The upper-bound check covers a pinned index that no longer fits after the layers
            // were rebuilt.
            if (activeIdx == -1 || activeIdx >= data.layers().size()) return false;

            float damage = event.getAmount();
            if (damage <= 0) return false;

            ShieldLayer activeLayer = data.layers().get(activeIdx);
            int curDur = activeLayer.dur();
            int maxDur = getMaxDur(stack, relic, player, activeIdx, totalLayers);
            // The damage_ratio stat is floored at 0.1, which keeps the division below bounded.
            float damageRatio = Math.max(0.1f, (float) relic.getStatValue(player, stack, forcefield, damage_ratio));
            // Durability cost is the damage divided by the ratio, rounded and at least 1. For
            // example, 7 damage with a ratio of 2.0 gives 3.5, rounded to 4.
            int requiredDur = Math.max(1, Math.round(damage / damageRatio));

            // Overclock caps each hit at hit_cap of the layer's max. For example, a max of 30 with
            // 0.1 gives at most 3. With a small max this cap can round down to 0.
            if (isOverclock) {
                float hitCapRatio = (float) relic.getStatValue(player, stack, overclock, hit_cap);
                requiredDur = Math.min(requiredDur, Math.round(maxDur * hitCapRatio));
            }

            // Bulwark limits how much one layer can lose per 20-tick window to sec_cap of its max,
            // using the dmg counter that tickShield clears. For example, with a max of 30 and 0.5
            // the limit is 15. If 12 is already spent, a cost of 5 becomes 3, and later hits in
            // that window are blocked for free.
            if (relic.isRankModifierEnabled(player, stack, bulwark, forcefield)) {
                int currentDmg = activeLayer.dmg();
                float secCapRatio = (float) relic.getStatValue(player, stack, forcefield, sec_cap);
                int limDur = Math.round(maxDur * secCapRatio);

                if (currentDmg + requiredDur >= limDur) {
                    // Once the window's limit is used up, the hit is fully blocked without any
                    // durability change.
                    if (currentDmg >= limDur) {
                        event.setAmount(0);
                        event.setCanceled(true);
                        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.5f);
                        return true;
                    }
                    requiredDur = limDur - currentDmg;
                    activeLayer = activeLayer.withDmg(limDur);
                } else {
                    activeLayer = activeLayer.withDmg(currentDmg + requiredDur);
                }
            }

            int leftDur = curDur - requiredDur;
            // The hit flag makes tickShield skip its next regeneration step.
            activeLayer = activeLayer.withHit(true);

            // An overclocked layer never breaks here. Its durability may go negative until
            // terminateOverclock breaks it.
            if (leftDur <= 0 && !isOverclock) {
                activeLayer = activeLayer.withDur(0).withBroken(true);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.2f, 0.8f);
            } else {
                activeLayer = activeLayer.withDur(leftDur);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.2f);
            }

            List<ShieldLayer> updatedLayers = new ArrayList<>(data.layers());
            updatedLayers.set(activeIdx, activeLayer);

            setShieldData(stack, data.withLayers(updatedLayers));

            // Damage is absorbed whether the layer broke or not.
            event.setAmount(0);
            event.setCanceled(true);
            return true;
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onProjectileImpact(ProjectileImpactEvent event) {
            if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) return;
            if (!(entityHit.getEntity() instanceof Player player)) return;
            Projectile proj = event.getProjectile();
            // The player's own projectiles and ones this player already reflected pass through.
            // Shulker bullets are moved off the player as well, because canceling alone leaves
            // them in place.
            if (proj.getOwner() == player || proj.getPersistentData().getString("somerelics:reflected").equals(player.getStringUUID())) {
                if (proj instanceof ShulkerBullet bullet) {
                    pushAndAlignShulkerBullet(bullet, player);
                }
                event.setCanceled(true);
                return;
            }
            ItemStack stack = findProtection(player);
            if (stack == null || stack.isEmpty()) return;
            ProtectionItem relic = (ProtectionItem) stack.getItem();

            // Reflection needs the barrier rank modifier, not only the unlocked ability.
            if (!relic.isRankModifierEnabled(player, stack, barrier, forcefield)) return;

            int totalLayers = getTotalLayers(player, stack, relic);
            ProtectionShieldData data = getShieldData(stack, totalLayers);
            boolean isOverclock = DataManager.isCustomCooldownActive(stack, KEY_OVERCLOCK_ACTIVE, player.level());

            int activeIdx = isOverclock ? data.act() : activeLayerIndex(data);
            if (activeIdx == -1 || activeIdx >= data.layers().size()) return;

            ShieldLayer activeLayer = data.layers().get(activeIdx);
            int curDur = activeLayer.dur();

            // Each reflected projectile costs exactly 1 durability, whatever its damage.
            curDur -= 1;
            activeLayer = activeLayer.withHit(true);

            if (curDur <= 0 && !isOverclock) {
                activeLayer = activeLayer.withDur(0).withBroken(true);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.2f, 0.8f);
            } else {
                activeLayer = activeLayer.withDur(curDur);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.6f);
            }

            List<ShieldLayer> updatedLayers = new ArrayList<>(data.layers());
            updatedLayers.set(activeIdx, activeLayer);
            setShieldData(stack, data.withLayers(updatedLayers));

            // The projectile is redirected before the event is canceled, so it keeps flying
            // instead of hitting the player.
            reflectProjectile(proj, player);
            event.setCanceled(true);
        }

        /**
         * Sends the projectile back, aimed at its original shooter when that shooter is a living
         * entity that is still alive and is not this player. Otherwise it reverses the
         * projectile's motion, and if the projectile is nearly still, it flies along the player's
         * look direction. The player becomes the owner.
         */
        private static void reflectProjectile(Projectile proj, Player player) {
            Entity originalShooter = proj.getOwner();
            Vec3 currentMotion = proj.getDeltaMovement();
            // This tag, naming the reflecting player, is what lets the projectile pass through
            // that player in onProjectileImpact afterward; it still hits any other player.
            proj.getPersistentData().putString("somerelics:reflected", player.getStringUUID());

            // Shulker bullets home on a target, so instead of being given a velocity they are
            // retargeted at the shooter and their next move direction is recomputed.
            if (proj instanceof ShulkerBullet bullet) {
                bullet.setOwner(player);
                pushAndAlignShulkerBullet(bullet, player);

                if (originalShooter instanceof LivingEntity livingShooter &&
                        livingShooter.isAlive() &&
                        livingShooter != player) {
                    ShulkerBulletAccessor bulletAccessor = (ShulkerBulletAccessor) bullet;
                    bulletAccessor.setFinalTarget(livingShooter);
                    bulletAccessor.setTargetId(livingShooter.getUUID());
                    bulletAccessor.invokeSelectNextMoveDirection(null);
                } else {
                    bullet.setDeltaMovement(currentMotion.scale(-1.0D));
                }
                return;
            }

            // Reflected shots come back faster: 1.25 times their speed, but at least 1.2. For
            // example, an incoming speed of 2.0 leaves at 2.5, and 0.5 leaves at 1.2.
            final double speed = Math.max(1.2D, currentMotion.length() * 1.25D);
            Vec3 reflectDir;

            if (originalShooter instanceof LivingEntity livingShooter &&
                    livingShooter.isAlive() &&
                    livingShooter != player) {
                // Aims 0.2 below the shooter's eye position.
                Vec3 targetPos = livingShooter.getEyePosition().subtract(0, 0.2, 0);
                reflectDir = targetPos.subtract(proj.position()).normalize();
            } else if (currentMotion.lengthSqr() > 0.0001D) {
                reflectDir = currentMotion.normalize().scale(-1.0D);
            } else {
                reflectDir = player.getLookAngle();
            }

            Vec3 newMotion = reflectDir.scale(speed);
            // Moves the projectile to half the player's width plus 0.6 from the eyes along the new
            // direction, so it starts outside the player's hitbox. A width of 0.6 gives 0.9
            // blocks.
            double spawnDist = player.getBbWidth() / 2.0D + 0.6D;
            Vec3 safeSpawnPos = player.getEyePosition().add(reflectDir.scale(spawnDist));
            proj.setPos(safeSpawnPos.x, safeSpawnPos.y, safeSpawnPos.z);

            proj.setDeltaMovement(newMotion);
            double horizDist = Math.sqrt(newMotion.x * newMotion.x + newMotion.z * newMotion.z);
            // Yaw comes from atan2(x, z) and pitch from the rise over the horizontal distance, both
            // turned from radians to degrees.
            float yaw = (float) (Mth.atan2(newMotion.x, newMotion.z) * Mth.RAD_TO_DEG);
            float pitch = (float) (Mth.atan2(newMotion.y, horizDist) * Mth.RAD_TO_DEG);

            proj.setYRot(yaw);
            proj.setXRot(pitch);
            // Setting the previous rotation as well keeps the first frame from turning from the
            // old heading.
            proj.yRotO = yaw;
            proj.xRotO = pitch;
            proj.setOwner(player);

            // Reflected arrows become critical, deal 1.5 times their base damage and can only be
            // picked up in creative mode.
            if (proj instanceof AbstractArrow arrow) {
                arrow.setCritArrow(true);
                arrow.setBaseDamage(arrow.getBaseDamage() * 1.5D);
                arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            } else if (proj instanceof AbstractHurtingProjectile hurtingProj) {
                ((AbstractHurtingProjectileAccessor) hurtingProj).invokeAssignDirectionalMovement(newMotion, 0.1D);
            }

            // These flags mark the new position and motion so they are sent to clients.
            proj.hasImpulse = true;
            proj.hurtMarked = true;

            if (player.level() instanceof ServerLevel serverLevel) {
                // Shows 12 crit particles at the projectile's new position.
                serverLevel.sendParticles(ParticleTypes.CRIT,
                        proj.getX(), proj.getY(), proj.getZ(),
                        12, 0.2D, 0.2D, 0.2D, 0.15D);
            }
        }

        /**
         * Moves a shulker bullet off the player and onto a block center next to the player's eye
         * block.
         */
        private static void pushAndAlignShulkerBullet(ShulkerBullet bullet, Player player) {
            Vec3 currentMotion = bullet.getDeltaMovement();
            // Pushes back along the reverse of the bullet's motion. If the bullet is nearly still,
            // it pushes from the player's eyes toward the bullet, and if that is also near zero,
            // along the look direction.
            Vec3 pushVec = currentMotion.lengthSqr() > 0.0001D
                    ? currentMotion.scale(-1.0D)
                    : bullet.position().subtract(player.getEyePosition());

            if (pushVec.lengthSqr() < 0.0001D) {
                pushVec = player.getLookAngle();
            }

            // The push is snapped to the nearest of the six axis directions. For example, a vector
            // mostly along +x picks the neighbor block on the +x side.
            Direction primaryDir = Direction.getNearest(pushVec.x, pushVec.y, pushVec.z);

            BlockPos playerEyeBlock = BlockPos.containing(player.getEyePosition());
            BlockPos targetBlock = playerEyeBlock.relative(primaryDir);
            Vec3 safeCenter = Vec3.atCenterOf(targetBlock);

            // If that center still lies within 0.5 of the player's bounding box, the bullet is
            // moved one block further out.
            if (player.getBoundingBox().inflate(0.5D).contains(safeCenter)) {
                targetBlock = targetBlock.relative(primaryDir);
                safeCenter = Vec3.atCenterOf(targetBlock);
            }

            Level level = player.level();
            // When the target block is solid, the block above the eyes is used if it is not solid.
            // If both are solid, the solid target is kept.
            if (level.getBlockState(targetBlock).isSolid()) {
                BlockPos upBlock = playerEyeBlock.relative(Direction.UP);
                if (!level.getBlockState(upBlock).isSolid()) {
                    safeCenter = Vec3.atCenterOf(upBlock);
                }
            }

            bullet.setPos(safeCenter.x, safeCenter.y, safeCenter.z);
            bullet.hasImpulse = true;
            bullet.hurtMarked = true;
        }
    }
}
