/*
 * Defines a wearable relic that guards a player around beds. While the holder sleeps with
 * sweet_dreams unlocked, incoming damage is cancelled, the bed cannot be broken or exploded, and
 * nearby monsters no longer block sleeping. The lucid_dream rank modifier also keeps every curio
 * on death when the respawn point is a bed, and it restores health and food on waking. The
 * dream_anchor modifier extends the bed protection to the holder's respawn bed. Each handler finds
 * the relic through findDreamcatcher and checks unlock or rank state before acting.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;

public class DreamcatcherItem extends SomeRelicWearableItemBase {

    /**
     * These ids name the ability, its rank modifiers and its stat, and the handlers below look
     * them up by the same strings.
     */
    public static final String sweet_dreams = "sweet_dreams";
    public static final String lucid_dream = "lucid_dream";

    public DreamcatcherItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    public static final String dream_anchor = "dream_anchor";
    public static final String retention = "retention";

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(sweet_dreams)
                                        .initialMaxLevel(10)
                                .passive()
                                .rankModifier(2, lucid_dream)
                                .rankModifier(3, dream_anchor)
                                        .stat(AbilityStatTemplate.builder(retention)
                                                .initialValue(0.3D, 0.4D)
                                                .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.0D)
                                                .formatValue(v -> (int) MathUtils.round(v * 100D, 0))
                                                .build()
                                        )
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder("sleeping").build())
                                        .source(ExperienceSourceTemplate.builder("respawning")
                                                .rankModifierVisibilityState(lucid_dream, VisibilityState.OBFUSCATED)
                                                .build()
                                        )
                                        .build()
                                )
                                .build()
                        )
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(100)
                        .step(200)
                        .maxRank(3)
                        .build()
                )
                .loot(LootTemplate.builder()
                        .entry(LootEntries.VILLAGE)
                        .build()
                ).build();
    }

    /**
     * The relic itself is kept on death whatever its rank or the cause of death.
     */
    @Override
    public ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource damageSource,
                                int looting, boolean recentlyHit, ItemStack stack) {
        return ICurio.DropRule.ALWAYS_KEEP;
    }

    /**
     * Names the kind of inventory area a preserved slot comes from.
     */
    public enum InvSlotType {
        ITEMS,
        ARMOR,
        OFFHAND,
        CURIO
    }

    /**
     * Bundles a slot kind, an identifier string, an index and the stack held there.
     */
    public record PreservedSlot(
            InvSlotType type,
            String identifier,
            int index,
            ItemStack stack
    ) {
        /**
         * The three-argument form stores an empty string as the identifier.
         */
        public PreservedSlot(InvSlotType type, int index, ItemStack stack) {
            this(type, "", index, stack);
        }
    }

    public static ItemStack findDreamcatcher(LivingEntity entity) {
        return findItem(entity, ModItems.DREAMCATCHER.get());
    }

    @EventBusSubscriber
    public static class DreamcatcherEvents {

        /**
         * Runs at highest priority on Curios drop rules.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onCurioDropRules(DropRulesEvent event) {
            LivingEntity entity = event.getEntity();
            if (!(entity instanceof ServerPlayer player))
                return;

            // Requires the respawn point to be a bed that still exists when the player dies.
            if (!hasValidBedSpawn(player))
                return;

            ItemStack stack = findDreamcatcher(player);
            if (stack.isEmpty()) {
                return;
            }

            DreamcatcherItem relic = (DreamcatcherItem) stack.getItem();
            if (!relic.isRankModifierEnabled(player, stack, lucid_dream,sweet_dreams)) {
                return;
            }
            // The predicate accepts every stack, so with lucid_dream each curio is marked
            // ALWAYS_KEEP, not just the relic.
            event.addOverride(
                    itemStack -> true,
                    ICurio.DropRule.ALWAYS_KEEP
            );
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onCanPlayerSleep(CanPlayerSleepEvent event) {
            Player player = event.getEntity();

            ItemStack stack = findDreamcatcher(player);
            if (stack.isEmpty())
                return;

            DreamcatcherItem relic = (DreamcatcherItem) stack.getItem();

            if (!relic.isAbilityUnlocked(player, stack, sweet_dreams))
                return;

            // Only the NOT_SAFE problem is cleared, and setting it to null lets the player sleep.
            // Other problems, such as the wrong time of day, still block sleeping.
            if (event.getProblem() == Player.BedSleepingProblem.NOT_SAFE) {
                event.setProblem(null);
            }
        }

        /**
         * This handler cancels any incoming damage to a sleeping holder whose sweet_dreams is
         * unlocked, whatever the source.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onLivingDamage(LivingIncomingDamageEvent event) {
            if (!(event.getEntity() instanceof Player player))
                return;

            if (!player.isSleeping())
                return;

            ItemStack stack = findDreamcatcher(player);
            if (stack.isEmpty())
                return;

            DreamcatcherItem relic = (DreamcatcherItem) stack.getItem();

            if (!relic.isAbilityUnlocked(player, stack, sweet_dreams))
                return;

            event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onPlayerWakeUp(PlayerWakeUpEvent event) {
            Player player = event.getEntity();

            // The reward applies on the server only, so a wake-up mirrored on the client does not
            // grant experience.
            if (player.level().isClientSide())
                return;

            ItemStack stack = findDreamcatcher(player);
            if (stack.isEmpty())
                return;

            DreamcatcherItem relic = (DreamcatcherItem) stack.getItem();

            if (!relic.isRankModifierEnabled(player, stack, lucid_dream, sweet_dreams))
                return;

            // Each wake-up with lucid_dream sets full health, food 20 and saturation 20, and
            // grants 10 sleeping experience.
            player.setHealth(player.getMaxHealth());
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20.0F);
            relic.addRelicExperience(player, stack, sweet_dreams, "sleeping", 10);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onBlockBreak(BlockEvent.BreakEvent event) {
            // The event gives a level accessor, and only a full Level can list its players, so
            // anything else is ignored.
            if (!(event.getLevel() instanceof Level level))
                return;

            BlockPos pos = event.getPos();
            BlockState state = level.getBlockState(pos);
            if (!state.is(BlockTags.BEDS))
                return;

            // Every player in that level is checked, so the bed is protected for whichever
            // holder's bed it is. The first match cancels the break and ends the scan.
            for (Player player : level.players()) {
                ItemStack stack = findDreamcatcher(player);
                if (stack.isEmpty())
                    continue;

                DreamcatcherItem relic = (DreamcatcherItem) stack.getItem();

                // A holder sleeping with sweet_dreams unlocked protects the bed they lie in,
                // including its other half.
                if (player.isSleeping() && relic.isAbilityUnlocked(player, stack, sweet_dreams)) {
                    Optional<BlockPos> sleepingPos = player.getSleepingPos();
                    if (sleepingPos.isPresent() && isSameBed(level, pos, sleepingPos.get())) {
                        event.setCanceled(true);
                        return;
                    }
                }

                if (relic.isRankModifierEnabled(player, stack, dream_anchor,sweet_dreams)) {
                    // Only a server player has a readable respawn position. A non-server player
                    // skips to the next player rather than ending the loop.
                    if (!(player instanceof ServerPlayer sp)) continue;

                    BlockPos respawnPos = sp.getRespawnPosition();
                    // The respawn bed counts only when it lies in the dimension where the block is
                    // being broken.
                    if (respawnPos != null && sp.getRespawnDimension() == level.dimension()
                            && isSameBed(level, pos, respawnPos)) {
                        event.setCanceled(true);
                        return;
                    }
                }
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
            Level level = event.getLevel();
            List<BlockPos> affected = event.getAffectedBlocks();

            if (affected.isEmpty())
                return;

            // Collects each bed position protected by any holder before the affected list is
            // filtered, so one pass covers all players.
            List<BlockPos> protectedBeds = new ArrayList<>();

            for (Player player : level.players()) {
                ItemStack stack = findDreamcatcher(player);
                if (stack.isEmpty())
                    continue;

                DreamcatcherItem relic = (DreamcatcherItem) stack.getItem();

                if (player.isSleeping() && relic.isAbilityUnlocked(player, stack, sweet_dreams)) {
                    player.getSleepingPos().ifPresent(protectedBeds::add);
                }

                if (relic.isRankModifierEnabled(player, stack, dream_anchor,sweet_dreams)) {
                    if (!(player instanceof ServerPlayer sp)) continue;

                    BlockPos respawnPos = sp.getRespawnPosition();
                    if (respawnPos != null && sp.getRespawnDimension() == level.dimension()) {
                        protectedBeds.add(respawnPos);
                    }
                }
            }

            if (protectedBeds.isEmpty())
                return;

            // Removing a position from the affected list stops the explosion from destroying that
            // block. Only blocks tagged as beds that match a protected position, or that
            // position's other half, are removed.
            affected.removeIf(pos -> {
                BlockState state = level.getBlockState(pos);
                if (!state.is(BlockTags.BEDS))
                    return false;

                for (BlockPos bedPos : protectedBeds) {
                    if (isSameBed(level, pos, bedPos))
                        return true;
                }
                return false;
            });
        }

        // ==================== Helpers ====================

        public static boolean hasValidBedSpawn(ServerPlayer player) {
            // A null player, no respawn point, an unloaded or missing dimension, or a non-bed
            // block at the point all give false. A respawn anchor therefore fails this check.
            if (player == null)
                return false;

            BlockPos respawnPos = player.getRespawnPosition();
            if (respawnPos == null)
                return false;

            ServerLevel respawnLevel = player.server.getLevel(player.getRespawnDimension());
            if (respawnLevel == null)
                return false;

            BlockState respawnState = respawnLevel.getBlockState(respawnPos);
            return respawnState.is(BlockTags.BEDS);
        }

        /**
         * Returns true when the positions are equal, or when posA is a bed whose other half sits
         * at posB. Only posA's block state is read, so the check depends on argument order.
         */
        private static boolean isSameBed(Level level, BlockPos posA, BlockPos posB) {
            if (posA.equals(posB))
                return true;

            BlockState stateA = level.getBlockState(posA);
            if (!(stateA.getBlock() instanceof BedBlock))
                return false;

            // Gives the direction from this half of the bed to its partner. For example, if posA
            // is (5, 64, 5) and the direction is north, the partner is (5, 64, 4).
            Direction facing = BedBlock.getConnectedDirection(stateA);

            BlockPos otherPartPos = posA.relative(facing);

            return otherPartPos.equals(posB);
        }
    }

    /**
     * Returns true only when the player holds this relic and its dream_anchor modifier is enabled.
     * Null players, missing relics and non-dreamcatcher stacks give false.
     */
    public static boolean hasDreamAnchorDropImmunity(Player player) {
        if (player == null)
            return false;

        ItemStack stack = findDreamcatcher(player);
        if (stack.isEmpty())
            return false;

        if (stack.getItem() instanceof DreamcatcherItem relic) {
            return relic.isRankModifierEnabled(player, stack, dream_anchor,sweet_dreams);
        }
        return false;
    }
}
