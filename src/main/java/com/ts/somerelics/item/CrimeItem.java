/*
 * Defines a wearable relic that remembers each damage type its holder takes or deals, storing the
 * type ids as a string list in a stack data component. When the holder is hurt, the nested handler
 * records the type and scales the damage by the vulnerability stat. When the holder attacks, it
 * records the type, cancels the hit and replays it as equal shares, one per recorded type. A
 * thread-local flag keeps those replayed hits from re-entering the handler.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.event.PowerSawHandler;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class CrimeItem extends SomeRelicWearableItemBase {

    /**
     * Stacks are limited to one, and each new stack starts with an empty recorded-type list in its
     * component.
     */
    public CrimeItem() {
            super(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .component(ModDataComponents.CRIME_RECORDED_TYPES.get(), List.of())
            );
        }

        /**
         * The template and the handler look up the ability, stat and synergy by these exact
         * strings, so both sides must keep the same values.
         */
        public static final String SYNERGY_PESTILENCE = "pestilence_saw";
        public static final String cholera = "cholera";
        public static final String vulnerability = "vulnerability";

        @Override
        public RelicTemplate constructDefaultRelicTemplate() {
            // Cholera levels to 5 and is toggled by cycling between enabled and disabled while
            // worn in a Curios slot. Vulnerability starts from the 0.7/0.6 pair and scales
            // additively toward 0.4. It is shown as a percentage, so 0.7 reads as 70.0. The
            // synergy needs this relic worn with cholera and the power saw carried with its
            // chainsaw ability. Leveling costs 300 and then steps by 200, with no ranks.
            return RelicTemplate.builder()
                    .abilities(AbilitiesTemplate.builder()
                            .ability(AbilityTemplate.builder(cholera)
                                    .initialMaxLevel(5)
                                    .modes("enabled", "disabled")
                                    .activation(AbilityActivationTemplate.builder(AbilityActivationType.CYCLE_MODE)
                                            .container(RelicsRelicContainers.CURIOS.get())
                                            .build())
                                    .stat(AbilityStatTemplate.builder(vulnerability)
                                            .initialValue(0.7D, 0.6D)
                                            .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.4D)
                                            .formatValue(value -> MathUtils.round(value * 100D, 1))
                                            .build())
                                    .experienceSources(ExperienceSourcesTemplate.builder()
                                                    .source(ExperienceSourceTemplate.builder("recording").build())
                                                    .source(ExperienceSourceTemplate.builder("inflicting").build())
                                            .build())
                                    .build())
                            .synergy(SynergyTemplate.builder(SYNERGY_PESTILENCE)
                                    .modes("enabled", "disabled")
                                    .condition(RelicConditionTemplate.builder(() -> (IRelicItem) ModItems.CRIME.get())
                                            .container(RelicsRelicContainers.CURIOS.get())
                                            .condition(AbilityConditionTemplate.builder(cholera).build())
                                            .build())
                                    .condition(RelicConditionTemplate.builder(() -> ModItems.POWER_SAW.get() instanceof IRelicItem r ? r : null)
                                            .container(RelicsRelicContainers.INVENTORY.get())
                                            .condition(AbilityConditionTemplate.builder(PowerSawHandler.chainsaw).build())
                                            .build())
                                    .build())
                            .build())
                    .leveling(LevelingTemplate.builder()
                            .initialCost(300)
                            .step(200)
                            .maxRank(0)
                            .build()
                    )
                    .loot(LootTemplate.builder()
                            .entry(LootEntries.THE_END)
                            .build()
                    ).build();
        }

        /**
         * Callers below check the result for both null and empty before using it.
         */
        public static ItemStack findCrime(LivingEntity entity) {
            return findItem(entity, ModItems.CRIME.get());
        }

        /**
         * Copies the stored list into a new HashSet, so edits to the result never reach the stack.
         * An absent component yields an empty set, and the iteration order is unspecified.
         */
        public static Set<String> getRecordedTypes(ItemStack stack) {
            return new HashSet<>(stack.getOrDefault(ModDataComponents.CRIME_RECORDED_TYPES, List.of()));
        }

        /**
         * Grants 5 recording experience only when the id is new. Example: with ["minecraft:fall"]
         * stored, adding "minecraft:fall" changes nothing, while "minecraft:lava" gives a
         * two-entry list and 5 experience.
         */
        public static void addRecordedType(Player player, ItemStack stack, String damageTypeId, CrimeItem relic) {
            if (damageTypeId == null || damageTypeId.isEmpty())
                return;

            List<String> current = stack.getOrDefault(
                    ModDataComponents.CRIME_RECORDED_TYPES,
                    List.of()
            );

            // Duplicates stop here, which keeps the list free of repeats and caps recording
            // experience at one award per distinct type.
            if (current.contains(damageTypeId))
                return;
            List<String> updated = new ArrayList<>(current);
            updated.add(damageTypeId);
            // The component is replaced rather than modified in place, because the list read back
            // may be the immutable List.of() default.
            stack.set(ModDataComponents.CRIME_RECORDED_TYPES, List.copyOf(updated));
            relic.addRelicExperience(player, stack, CrimeItem.cholera, "recording", 5);
        }

        // Guards against re-entering the handler while the split damage is being dealt
        private static final ThreadLocal<Boolean> IS_SPLITTING_DAMAGE =
                ThreadLocal.withInitial(() -> false);

        /**
         * Appends the number of distinct recorded types in dark red after the inherited tooltip
         * lines; an absent component shows 0.
         */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context,
                                    List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
            int count = getRecordedTypes(stack).size();
            tooltipComponents.add(Component.translatable("tooltip.somerelics.crime.recorded_count", count)
                    .withStyle(ChatFormatting.DARK_RED));
        }

        public static class CrimeEvent {

            /**
             * The victim side runs before the attacker side, so a holder who hurts themselves gets
             * both the scaling and the split. An early return on the attacker side keeps any
             * victim-side change.
             */
            public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
                // Split hits fire this event again. While the flag is set, they pass through
                // unrecorded, unscaled and unsplit, which prevents the handler from recursing.
                if (IS_SPLITTING_DAMAGE.get())
                    return;

                DamageSource source = event.getSource();

                // The id is the registry key's location as text, such as "minecraft:arrow". A type
                // without a key gives null, which skips only the recording.
                String damageTypeId = source.typeHolder().unwrapKey()
                        .map(key -> key.location().toString())
                        .orElse(null);
                // Wearer is the victim: record the damage type and take extra damage
                if (event.getEntity() instanceof Player player) {
                    ItemStack stack = findCrime(player);
                    if (stack != null && !stack.isEmpty()) {
                        CrimeItem relic = (CrimeItem) stack.getItem();

                        if (damageTypeId != null) {
                            addRecordedType(player, stack, damageTypeId, relic);
                        }

                        // Only the unlock is checked here, while the attacker side also requires
                        // isAbilityActive.
                        if (relic.isAbilityUnlocked(player, stack, cholera)) {
                            double vulnerability = relic.getStatValue(player, stack, cholera, CrimeItem.vulnerability);
                            // For example, 10 incoming damage with a vulnerability of 0.7 becomes
                            // 10 × 1.7 = 17.
                            event.setAmount(event.getAmount() * (1 + (float) vulnerability));
                        }
                    }
                }

                // Wearer is the attacker: split the damage across all recorded damage types
                if (source.getEntity() instanceof Player player) {
                    ItemStack stack = findCrime(player);
                    if (stack != null && !stack.isEmpty()) {
                        CrimeItem relic = (CrimeItem) stack.getItem();

                        if (damageTypeId != null) {
                            addRecordedType(player, stack, damageTypeId, relic);
                        }

                        if (relic.isAbilityUnlocked(player, stack, cholera) && relic.isAbilityActive(player, stack, cholera)) {
                            // Hits made while the saw is sawing or tearing are split only when the
                            // synergy is active. Otherwise the handler returns and the saw hit
                            // lands unchanged.
                            boolean isSpecialSawAttack = PowerSawHandler.isSawing() || PowerSawHandler.isTearing();
                            if (isSpecialSawAttack) {
                                if (!relic.isSynergyActive(player, stack, SYNERGY_PESTILENCE)) {
                                    return;
                                }
                            }
                            Set<String> recordedTypes = getRecordedTypes(stack);
                            if (!recordedTypes.isEmpty()) {
                                LivingEntity victim = event.getEntity();
                                Level level = player.level();

                                // Each recorded type gets an equal share of the current amount,
                                // with a floor of 1. For example, 9 damage over 3 types deals
                                // three hits of 3. With 2 damage over 4 types, each share of 0.5
                                // is raised to 1, giving four hits of 1. Ids that later fail to
                                // resolve still count in the divisor.
                                float splitDamage = Math.max(1.0F, event.getAmount() / recordedTypes.size());

                                // Cancelling the original hit means only the split hits reach the
                                // victim.
                                event.setCanceled(true);

                                // The flag is cleared in finally, so an exception in a hit cannot
                                // leave later damage on this thread skipping the handler.
                                IS_SPLITTING_DAMAGE.set(true);
                                try {
                                    var damageTypeRegistry = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);

                                    for (String typeString : recordedTypes) {
                                        // No further shares are dealt once a share has left the
                                        // victim dying.
                                        if (victim.isDeadOrDying()) break;

                                        ResourceLocation res = ResourceLocation.tryParse(typeString);
                                        if (res == null) continue;

                                        Optional<Holder.Reference<DamageType>> holderOpt =
                                                damageTypeRegistry.get(ResourceKey.create(Registries.DAMAGE_TYPE, res));

                                        // Ids that are malformed or missing from the registry are
                                        // skipped without recomputing the share. Each found type
                                        // becomes its own source, with the holder as the attacker.
                                        if (holderOpt.isPresent()) {
                                            Holder<DamageType> holder = holderOpt.get();
                                            DamageSource splitSource = new DamageSource(holder, player);
                                            Somerelics.SomerelicsEvent.hurtWithoutKnockback(victim, splitSource, splitDamage);
                                        }
                                    }

                                    // One inflicting experience is granted per split attack,
                                    // however many shares landed.
                                    relic.addRelicExperience(player, stack, cholera, "inflicting", 1);
                                } finally {
                                    IS_SPLITTING_DAMAGE.set(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
