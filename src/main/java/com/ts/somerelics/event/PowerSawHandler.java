/*
 * Adds the power saw relic's combat and woodcutting effects. A handler for incoming damage records
 * per-attacker bleed stacks in the victim's persistent data, scales the hit by a capped bonus and
 * queues tear tasks. A level tick handler counts those tasks down, merges the hits due for each
 * attacker and target, and deals them as one player-attack hit. The shared static task list links
 * the two, and the thread-local tearing flag is raised while merged hits are dealt, so the damage
 * handler returns early for them. Breaking axe-mineable blocks with the saw grants experience.
 */
package com.ts.somerelics.event;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.ISomeRelic;
import com.ts.somerelics.util.ModCompatibility;

import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class PowerSawHandler {
    /**
     * Ability id passed to every relic call here; tear and bleed are rank modifiers of it, and the
     * keys below name its stats.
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
    

    /**
     * Key in the victim's persistent data under which one compound per attacker UUID string holds
     * the last_attack game time and the stack count.
     */
    public static final String TAG_BLEED_ROOT = "somerelics:bleed";





    /**
     * Pending tear tasks: the damage handler adds to this list and only the tick handler removes
     * from it.
     */
    private static final List<TearTask> ACTIVE_TEAR_TASKS = new ArrayList<>();

    /**
     * Set only around the merged tear hits in the tick handler; while it is true, the damage
     * handler returns at once.
     */
    private static final ThreadLocal<Boolean> IS_TEARING = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> IS_SAWING = ThreadLocal.withInitial(() -> false);


    public static boolean isTearing() {
        return IS_TEARING.get();
    }

    public static boolean isSawing() {
        return IS_SAWING.get();
    }

    public static void setSawing(boolean mode) {
        IS_SAWING.set(mode);
    }

    public static void setTearing(boolean mode) {
        IS_TEARING.set(mode);
    }


    /**
     * One queued run of follow-up hits on one target, kept by UUID so both entities are looked up
     * again on each tick and a missing or dead one ends the task.
     */
    private static class TearTask {
        final UUID playerId;
        final UUID targetId;
        final ServerLevel level;
        final ItemStack sawStack;
        final float damagePerHit;
        int remainingHits;
        int timer;
        final int interval;

        TearTask(UUID playerId, UUID targetId, ServerLevel level, ItemStack sawStack, float damagePerHit,
                int remainingHits) {
            this.playerId = playerId;
            this.targetId = targetId;
            this.level = level;
            this.sawStack = sawStack;
            this.damagePerHit = damagePerHit;
            this.remainingHits = remainingHits;
            // Spreads the hits over about one second: 4 hits give 20/4 = 5 ticks apart; 30 hits
            // give 20/30 = 0, clamped to 1, so they land every tick and take 30 ticks.
            this.interval = Math.max(1, 20 / Math.max(1, remainingHits));
            // Starting at the full interval delays the first hit, so with interval 5 it lands on
            // the fifth poll after queuing.
            this.timer = interval;
        }

        /**
         * Called once per tick of the task's level; when the countdown reaches zero it resets the
         * countdown, uses up one hit and returns the per-hit damage, otherwise it returns 0.
         */
        float pollReadyDamage() {
            timer--;
            if (timer <= 0) {
                timer = interval;
                remainingHits--;
                return damagePerHit;
            }
            return 0.0f;
        }

        boolean isFinished() {
            return remainingHits <= 0;
        }
    }

    /**
     * Groups the hits due on one tick for one attacker and target, so tasks from quick successive
     * attacks land as a single hit.
     */
    private record StrikeKey(UUID playerId, UUID targetId) {
    }

    /**
     * Summed damage and hit count for one key; the player, target and stack come from the first
     * task seen for that key.
     */
    private static class AggregateStrike {
        Player player;
        LivingEntity target;
        ItemStack sawStack;
        float totalDamage = 0.0f;
        int triggeredCount = 0;

        AggregateStrike(Player player, LivingEntity target, ItemStack sawStack) {
            this.player = player;
            this.target = target;
            this.sawStack = sawStack;
        }
    }

    @EventBusSubscriber
    public static class PowerSawEvent {

        public static void onPlayerAttack(LivingIncomingDamageEvent event) {

            if (!ModCompatibility.isGeckoLibLoaded())
                return;




            // Skips the merged tear hits, so they neither add bleed stacks nor queue tear tasks of
            // their own.
            if (IS_TEARING.get())
                return;

            if (!(event.getSource().getEntity() instanceof Player player))
                return;

            if (!(event.getEntity() instanceof LivingEntity victim))
                return;
            if (victim.level().isClientSide())
                return;
            if (!victim.isAlive())
                return;

            ItemStack stack = player.getMainHandItem();
            if (!stack.is(ModItems.POWER_SAW.get())) {
                return;
            }
            if (!(stack.getItem() instanceof ISomeRelic relic))
                return;
            if (!relic.isAbilityUnlocked(player, stack, chainsaw))
                return;
            // Experience
            relic.addRelicExperience(player, stack, chainsaw, "sawing", 1);

            // ===============================
            // 逻辑 A: 流血 (Bleed) - 受击时记录
            // ===============================
            if (relic.isRankModifierEnabled(player, stack, bleed, chainsaw)) {
                CompoundTag targetData = victim.getPersistentData();
                // getCompound returns an empty compound for an absent key, so a first hit reads
                // stacks 0 and last_attack 0 and starts at one stack.
                CompoundTag bleedRoot = targetData.getCompound(TAG_BLEED_ROOT);

                String playerKey = player.getStringUUID();
                CompoundTag playerBleed = bleedRoot.getCompound(playerKey);

                long now = victim.level().getGameTime();
                long lastAttackTime = playerBleed.getLong("last_attack");
                int stacks = playerBleed.getInt("stacks");

                double durationSec = relic.getStatValue(player, stack, chainsaw, bleed_duration);
                long durationTicks = (long) (durationSec * 20);

                // Stacks grow only while hits keep coming within the bleed duration: with 3
                // seconds (60 ticks), a hit 50 ticks after the last adds a stack, and one 70 ticks
                // after resets to 1.
                if (stacks > 0 && (now - lastAttackTime) <= durationTicks) {
                    stacks++;
                } else {
                    stacks = 1;
                }

                playerBleed.putLong("last_attack", now);
                playerBleed.putInt("stacks", stacks);
                // Writing both levels back stores the tags even when they were freshly created for
                // a first hit.
                bleedRoot.put(playerKey, playerBleed);
                targetData.put(TAG_BLEED_ROOT, bleedRoot);

                if (stacks > 1) {
                    double bonusPerStack = relic.getStatValue(player, stack, chainsaw, bleed_bonus);
                    double maxBonusLimit = relic.getStatValue(player, stack, chainsaw, max_bonus);
                    // The first stack gives no bonus: with bonus 0.1, cap 0.5 and 4 stacks the
                    // bonus is min(0.5, 0.3) = 0.3, so the hit is multiplied by 1.3; from 6 stacks
                    // on it stays at 1.5.
                    double totalMultiplier = Math.min(maxBonusLimit, (stacks - 1) * bonusPerStack);

                    if (totalMultiplier > 0) {
                        event.setAmount(event.getAmount() * (1.0f + (float) totalMultiplier));
                        relic.addRelicExperience(player, stack, chainsaw, "bleeding", 1);
                    }
                }
            }



            // Tear: queue follow-up hits that are dealt over the next ticks
            if (relic.isRankModifierEnabled(player, stack, tear, chainsaw)) {
                double tearDmgRate = relic.getStatValue(player, stack, chainsaw, tear_damage);
                // The stat is rounded to a whole number of hits before the count is checked.
                int tearHits = (int) MathUtils.round(relic.getStatValue(player, stack, chainsaw, tear_count), 0);

                if (tearHits > 0 && tearDmgRate > 0) {
                    // Based on the amount after the bleed bonus: a 10 damage hit with multiplier
                    // 1.3 and tear rate 0.2 queues hits of 2.6 each.
                    float tearDmg = (float) (event.getAmount() * tearDmgRate);

                    // Every qualifying hit adds its own task, so rapid attacks on one target run
                    // overlapping tasks whose hits are merged when they fall on the same tick.
                    ACTIVE_TEAR_TASKS.add(new TearTask(
                            player.getUUID(),
                            victim.getUUID(),
                            (ServerLevel) victim.level(),
                            stack,
                            tearDmg,
                            tearHits));
                }

            }

        }

        @SubscribeEvent
        public static void onBlockBreak(BlockEvent.BreakEvent event) {

            if (!ModCompatibility.isGeckoLibLoaded())
                return;

            Player player = event.getPlayer();
            if (player == null || player.level().isClientSide())
                return;

            ItemStack stack = player.getMainHandItem();
            if (!stack.is(ModItems.POWER_SAW.get()))
                return;

            if (!(stack.getItem() instanceof ISomeRelic relic))
                return;

            if (!relic.isAbilityUnlocked(player, stack, chainsaw))
                return;

            BlockState state = event.getState();
            // Only blocks in the axe-mineable tag grant sawing experience; the break itself goes
            // ahead unchanged.
            if (state.is(BlockTags.MINEABLE_WITH_AXE)) {
                relic.addRelicExperience(player, stack, chainsaw, "sawing", 1);
            }
        }

        /**
         * Runs after each level's tick on the server; with several levels, each tick handles only
         * the tasks queued for that level.
         */
        @SubscribeEvent
        public static void onLevelTick(LevelTickEvent.Post event) {

            if (!ModCompatibility.isGeckoLibLoaded())
                return;


            if (event.getLevel().isClientSide())
                return;
            if (!(event.getLevel() instanceof ServerLevel serverLevel))
                return;

            if (ACTIVE_TEAR_TASKS.isEmpty())
                return;

            // Tear hits due this tick, merged per player and target
            Map<StrikeKey, AggregateStrike> strikesMap = new HashMap<>();
            var iterator = ACTIVE_TEAR_TASKS.iterator();

            while (iterator.hasNext()) {
                TearTask task = iterator.next();

                // Each level's tick handles only its own tasks; others stay queued for their
                // level, unless it is a level of an earlier server, which never ticks again.
                if (task.level != serverLevel) {
                    if (task.level.getServer() != serverLevel.getServer())
                        iterator.remove();
                    continue;
                }

                // Looked up in the task's level by UUID; a target that is gone, dead or in another
                // level drops the task before its remaining hits.
                Entity tEntity = serverLevel.getEntity(task.targetId);
                if (!(tEntity instanceof LivingEntity target) || !target.isAlive()) {
                    iterator.remove();
                    continue;
                }

                Entity pEntity = serverLevel.getEntity(task.playerId);
                if (!(pEntity instanceof Player player) || !player.isAlive()) {
                    iterator.remove();
                    continue;
                }

                // Polled only after both entities check out, so a task's countdown advances once
                // per tick of its level.
                float readyDamage = task.pollReadyDamage();
                if (readyDamage > 0) {
                    StrikeKey key = new StrikeKey(task.playerId, task.targetId);
                    // Two tasks each due 2.6 on this tick give one hit of 5.2 with triggeredCount
                    // 2.
                    AggregateStrike strike = strikesMap.computeIfAbsent(key,
                            k -> new AggregateStrike(player, target, task.sawStack));
                    strike.totalDamage += readyDamage;
                    strike.triggeredCount++;
                }

                // Checked after polling, so the task is removed on the tick its last hit is
                // collected.
                if (task.isFinished()) {
                    iterator.remove();
                }
            }

            if (!strikesMap.isEmpty()) {
                // Damage is dealt only after the loop, so no hit runs while the task list is being
                // iterated; the flag stays raised across all hits and is cleared in finally even
                // if one throws.
                IS_TEARING.set(true);
                try {
                    for (AggregateStrike strike : strikesMap.values()) {
                        Player player = strike.player;
                        LivingEntity target = strike.target;
                        ItemStack sawStack = strike.sawStack;

                        // A player-attack source makes the merged hit count as the player's; the
                        // damage handler ignores it only because of the flag.
                        DamageSource source = player.damageSources().playerAttack(player);

                        Somerelics.SomerelicsEvent.hurtWithoutKnockback(target, source, strike.totalDamage);

                        // Enchantment post-attack effects run once per merged hit, not once per
                        // task.
                        EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, target, source, sawStack);

                        if (sawStack.getItem() instanceof ISomeRelic relic) {
                            // Experience uses the count of merged hits, so merging loses none of
                            // it.
                            relic.addRelicExperience(player, sawStack, chainsaw, "tearing", strike.triggeredCount);
                        }
                    }
                } finally {
                    IS_TEARING.set(false);
                }
            }
        }
    }
}
