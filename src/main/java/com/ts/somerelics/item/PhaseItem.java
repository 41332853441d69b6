/*
 * Runs a wearable relic with two abilities, both handled only on the server. Warp slowly banks
 * charges while worn. Each charge cancels one projectile that hits the wearer and moves them a few
 * blocks to the side. Disorder pulses on a fixed tick interval and may throw each nearby living
 * entity onto other land nearby. The charge count lives in a data component on the stack, and the
 * next-refill time is a DataManager custom cooldown under KEY_NEXT_WARP. curioTick adds charges
 * and clears that timer, while the projectile handler spends charges and restarts the timer if it
 * is not running.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.entity.PhaseMirrorEntity;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import top.theillusivec4.curios.api.SlotContext;

public class PhaseItem extends SomeRelicWearableItemBase {

    /**
     * Ability id for the charge-and-dodge ability; it is also used as the id of its experience
     * source.
     */
    private static final String warp = "warp";

    private static final String disorder = "disorder";

    /**
     * Stat keys that getStatValue looks up by name, so each must match a stat id declared in the
     * template below.
     */
    private static final String disorder_interval = "disorder_interval";
    private static final String disorder_chance = "disorder_chance";
    private static final String disorder_radius = "disorder_radius";

    private static final String warp_interval = "warp_interval";
    private static final String warp_max_charges = "warp_max_charges";


    /**
     * Cooldown key for when the next warp charge is due; a stored target of zero or less means no
     * refill is scheduled, which curioTick treats as the signal to start one.
     */
    public static final String KEY_NEXT_WARP = "next_warp";

    public PhaseItem() {
        // Every new stack carries the charge component set to 0, so a fresh relic starts with no
        // charges and fills up over time through curioTick.
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(ModDataComponents.PHASE_WARP_CHARGES.get(), 0));
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Declares both abilities, each with enabled/disabled modes cycled from the Curios
        // container, and disorder only unlocks at relic level 5. Warp stats are the refill
        // interval in seconds and the charge cap, and disorder stats are the pulse interval in
        // seconds, the percent chance and the radius. Each stat passes its pair of initial values
        // and its target to the additive scaling model. Leveling starts at a cost of 100 with a
        // step of 300, and loot comes from the End-like entries.
        return RelicTemplate.builder().abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(warp).initialMaxLevel(10).modes("enabled", "disabled")
                                .activation(AbilityActivationTemplate.builder(AbilityActivationType.CYCLE_MODE)
                                        .container(RelicsRelicContainers.CURIOS.get()).build())
                                .stat(AbilityStatTemplate.builder(warp_interval)
                                        .initialValue(32.0, 26.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 7.0)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(warp_max_charges)
                                        .initialValue(1.0, 1.5)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 6.)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build()
                                ).experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(warp).build()).build()
                                ).build()
                        ).ability(AbilityTemplate.builder(disorder).initialMaxLevel(10).requiredLevel(5)
                                .modes("enabled", "disabled")
                                .activation(AbilityActivationTemplate.builder(AbilityActivationType.CYCLE_MODE)
                                        .container(RelicsRelicContainers.CURIOS.get()).build())
                                .stat(AbilityStatTemplate.builder(disorder_interval)
                                        .initialValue(2.5, 1.5).targetValue(RelicsScalingModels.ADDITIVE.get(), 0.5)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .stat(AbilityStatTemplate.builder(disorder_chance)
                                        .initialValue(10.0, 15.0).targetValue(RelicsScalingModels.ADDITIVE.get(), 25.)
                                        .formatValue(value -> (int) MathUtils.round(value, 0)).build())
                                .stat(AbilityStatTemplate.builder(disorder_radius)
                                        .initialValue(2.0, 5.0).targetValue(RelicsScalingModels.ADDITIVE.get(), 8.)
                                        .formatValue(value -> MathUtils.round(value, 1)).build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(disorder).build()).build()
                                ).build()
                        ).build()
                ).leveling(LevelingTemplate.builder().initialCost(100.)
                        .step(300.).maxRank(0).build()
                ).loot(LootTemplate.builder().entry(LootEntries.END_LIKE).build())
                .build();
    }

    /**
     * Returns whatever findItem yields for this relic on the entity; callers check it for null and
     * for empty.
     */
    public static ItemStack findPhase(LivingEntity entity) { return findItem(entity, ModItems.PHASE.get()); }

    @Override
    public boolean isBarVisible(ItemStack pStack) { return getWarpCharges(pStack) > 0; }

    @Override
    public int getBarWidth(ItemStack pStack) {
        int currentCharges = getWarpCharges(pStack);
        // The cap is rounded the same way as in the tooltip and in curioTick, so all three agree
        // on the maximum.
        int maxCharges = (int) MathUtils.round(getStatValue(pStack, warp, warp_max_charges), 0);

        // A zero cap gives an empty bar instead of dividing by zero, and the clamp stops stored
        // charges above the current cap from overflowing the bar. Example: 2 of 3 charges gives
        // 0.667, and 13 × 0.667 = 8.67, which rounds to 9.
        float progress = (maxCharges > 0) ? Mth.clamp(((float) currentCharges / maxCharges), 0f, 1f) : 0f;
        // 13 is the full pixel width of the vanilla item durability bar.
        return Math.round(13.0f * progress);
    }

    @Override
    public int getBarColor(ItemStack pStack) { return 0x8E24AA; }

    /* Warp */

    public static int getWarpCharges(ItemStack stack) {
        // A stack without the component reads as 0 charges.
        return stack.getOrDefault(ModDataComponents.PHASE_WARP_CHARGES.get(), 0);
    }

    public static void setWarpCharges(ItemStack stack, int charges) {
        // Only the lower bound is enforced here; the upper cap is kept by curioTick, which adds a
        // charge only while below the maximum.
        int clamped = Math.max(0, charges);
        // Skips the component write when the value is unchanged, so an idle tick does not modify
        // the stack.
        if (getWarpCharges(stack) != clamped) {
            stack.set(ModDataComponents.PHASE_WARP_CHARGES.get(), clamped);
        }
    }

    /* Tooltip */

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        int currentCharges = getWarpCharges(stack);
        // Uses the stack-only stat lookup, since a tooltip may be built with no wearer at hand.
        int maxCharges = (int) MathUtils.round(getStatValue(stack, warp, warp_max_charges), 0);

        tooltipComponents.add(Component
                .translatable("tooltip.somerelics.phase.charges", currentCharges, maxCharges)
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);
        // All refill, pulse and teleport logic is server-only; clients see charges through the
        // stack component.
        if (slotContext.entity().level().isClientSide()) return;

        if (slotContext.entity() instanceof Player player) {
            Level level = player.level();

            /*
             * Warp
             */
            if (isAbilityUnlocked(player, stack, warp)) {
                // With warp switched off, charges are neither added nor removed, and any pending
                // timer is left as it is.
                if (isAbilityActive(player, stack, warp)) {
                    int currentWarp = getWarpCharges(stack);
                    int maxWarp = (int) MathUtils.round(
                            getStatValue(player, stack, warp, warp_max_charges),
                            0);

                    if (currentWarp < maxWarp) {
                        long targetTime = DataManager.getCustomCooldownTarget(stack, KEY_NEXT_WARP);
                        // Converts seconds to ticks at 20 ticks per second; for example, 26.0 s
                        // becomes 520 ticks.
                        long intervalTicks = (long) (getStatValue(player, stack, warp, warp_interval) * 20.0);

                        // If no timer exists yet, the code only schedules one. The first charge
                        // therefore arrives a full interval after refilling becomes possible, not
                        // at once.
                        if (targetTime <= 0L) {
                            DataManager.setCustomCooldownTarget(player, stack, KEY_NEXT_WARP, level, intervalTicks);
                        } else {
                            // When the timer has elapsed, one charge is added and the timer
                            // restarts. Charges then arrive one per interval until the cap is
                            // reached.
                            if (!DataManager.isCustomCooldownActive(stack, KEY_NEXT_WARP, level)) {
                                setWarpCharges(stack, currentWarp + 1);
                                DataManager.setCustomCooldownTarget(player, stack, KEY_NEXT_WARP, level, intervalTicks);

                                if (level instanceof ServerLevel sl) {
                                    sl.sendParticles(ParticleTypes.REVERSE_PORTAL,
                                            player.getX(), player.getY() + 1.0, player.getZ(),
                                            10, 0.3, 0.5, 0.3, 0.05);
                                }
                            }
                        }
                    } else {
                        // At the cap the timer is cleared, so after a charge is spent the
                        // projectile handler starts a fresh full interval.
                        if (DataManager.getCustomCooldownTarget(stack, KEY_NEXT_WARP) > 0L) {
                            DataManager.removeCustomCooldown(stack, KEY_NEXT_WARP);
                        }
                    }
                }
            }

            /*
             * Disorder
             */
            if (isAbilityUnlocked(player, stack, disorder)) {
                if (isAbilityActive(player, stack, disorder)) {
                    // While disorder is on, it earns 1 experience each time tickCount is a
                    // multiple of 20, which is about once per second.
                    if (player.tickCount % 20 == 0) {
                        addRelicExperience(player, stack, disorder, disorder, 1);
                    }

                    // seconds to ticks
                    int intervalTicks = Math.max(1,
                            (int) (getStatValue(player, stack, disorder, disorder_interval) * 20.0)
                    );
                    // The Math.max above keeps intervals under 0.05 s from becoming 0 and dividing
                    // by zero. Example: 1.5 s becomes 30 ticks, so a pulse fires whenever the
                    // wearer's tickCount is a multiple of 30. Pulse timing follows that counter,
                    // not the moment the relic was equipped.
                    if (player.tickCount % intervalTicks == 0) {
                        float radius = (float) getStatValue(player, stack, disorder, disorder_radius);
                        float chance = (float) getStatValue(player, stack, disorder, disorder_chance);

                        // Inflating the box on every side makes the field a cube around the
                        // wearer, so corners reach farther than the radius.
                        AABB fieldBox = player.getBoundingBox().inflate(radius);
                        List<LivingEntity> affectedEntities = level.getEntitiesOfClass(
                                LivingEntity.class, fieldBox,
                                e -> e.isAlive() && e != player
                        );

                        // Each entity rolls on its own against the percent chance; for example,
                        // with a chance of 15, nextFloat() × 100 < 15 passes 15% of the time.
                        for (LivingEntity entity : affectedEntities) {
                            // chance check in percent
                            if (player.getRandom().nextFloat() * 100.0f < chance) {
                                // The radius is cut to an int for the land search, and a null
                                // result means no spot was found, so that entity is left alone.
                                Vec3 safe = PhaseMirrorEntity.findLandPos(entity, (int) radius, 3);

                                if (safe != null) {
                                    Vec3 oldPos = entity.position();

                                    Vec3 displacement = safe.subtract(oldPos);

                                    // Ignores moves under 0.1 blocks (0.01 squared), which also
                                    // avoids normalizing a zero vector below.
                                    if (displacement.lengthSqr() > 0.01) {
                                        Vec3 portalDir = displacement.normalize();
                                        // The entity keeps a push of 0.6 along its jump direction.
                                        // A grounded entity also gets 0.2 of upward lift and is
                                        // marked airborne so the lift takes effect.
                                        Vec3 portalMotion = portalDir.scale(0.6);

                                        if (entity.onGround()) {
                                            portalMotion = portalMotion.add(0, 0.2, 0);
                                            entity.setOnGround(false);
                                        }

                                        // teleport logic
                                        float forwardYaw = (float) Math.toDegrees(Math.atan2(-portalDir.x, portalDir.z));
                                        // The yaw above uses Minecraft's convention that 0 faces
                                        // +Z; for example, a direction of (1,0,0) gives
                                        // atan2(-1,0), which is −90°. Pitch is kept unchanged.
                                        float currentPitch = entity.getXRot();

                                        // Players move through their connection so their client
                                        // follows the teleport. The motion packet is sent because
                                        // setting motion on the server alone does not push
                                        // velocity to that player's client.
                                        if (entity instanceof ServerPlayer sp) {
                                            sp.connection.teleport(safe.x, safe.y, safe.z, forwardYaw, currentPitch);
                                            sp.setDeltaMovement(portalMotion);
                                            sp.hurtMarked = true;
                                            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
                                        } else {
                                            // Other entities get body, head and view yaw set so
                                            // they face along the jump, and hurtMarked flags their
                                            // new velocity for syncing.
                                            entity.teleportTo(safe.x, safe.y, safe.z);
                                            entity.setDeltaMovement(portalMotion);
                                            entity.setYRot(forwardYaw);
                                            entity.setXRot(currentPitch);
                                            entity.yHeadRot = forwardYaw;
                                            entity.yBodyRot = forwardYaw;
                                            entity.hurtMarked = true;
                                        }

                                        playTeleportEffects(level, oldPos, safe);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the static handlers below on the event bus.
     */
    @EventBusSubscriber
    public static class PhaseOrbEvents {

        /**
         * Runs at highest priority so the hit can be cancelled before other listeners react to it.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onProjectileImpact(ProjectileImpactEvent event) {
            HitResult hitResult = event.getRayTraceResult();
            // Only direct entity hits matter; block impacts pass through untouched.
            if (hitResult.getType() != HitResult.Type.ENTITY) return;

            if (((EntityHitResult) hitResult).getEntity() instanceof Player player) {
                if (player.level().isClientSide()) return;

                ItemStack stack = PhaseItem.findPhase(player);
                if (stack == null || stack.isEmpty()) return;

                PhaseItem relic = (PhaseItem) stack.getItem();

                // Needs warp switched on and at least one banked charge; otherwise the projectile
                // hits normally.
                if (!relic.isAbilityActive(player, stack, warp)) return;

                int currentCharges = getWarpCharges(stack);
                if (currentCharges <= 0) return;

                // The charge is spent before the teleport, so it is used up even if no landing
                // spot is found.
                setWarpCharges(stack, currentCharges - 1);

                // Starts the refill timer only when none is running, for example after curioTick
                // cleared it at the cap. A running countdown is not reset by further hits.
                if (!DataManager.isCustomCooldownActive(stack, KEY_NEXT_WARP, player.level())) {
                    long intervalTicks = (long) (relic.getStatValue(player, stack, warp, warp_interval) * 20.0);

                    DataManager.setCustomCooldownTarget(player, stack, KEY_NEXT_WARP, player.level(), intervalTicks);
                }

                // Cancelling the impact stops the projectile from damaging or otherwise affecting
                // the player.
                event.setCanceled(true);

                Projectile projectile = event.getProjectile();
                // Uses the projectile's flight direction; a nearly still projectile falls back to
                // the player's look vector.
                Vec3 projectileDir = (projectile.getDeltaMovement().lengthSqr() > 0.001) ?
                        projectile.getDeltaMovement().normalize() : player.getLookAngle();

                teleportToSideSector(player, projectileDir);

                // Experience is granted per dodged hit, whether or not the teleport found land.
                relic.addRelicExperience(player, stack, warp, warp, 1);
            }
        }

        private static void teleportToSideSector(Player player, Vec3 projectileDir) {
            // Picks a side at random, ±90° from the incoming direction, then adds up to ±30° of
            // spread. The final angle lands between 60° and 120° to either side.
            boolean isLeft = player.getRandom().nextBoolean();
            float baseAngleDeg = isLeft ? 90.0f : -90.0f;

            float spreadDeg = (player.getRandom().nextFloat() - 0.5f) * 60.0f;

            double finalAngleRad = Math.toRadians(baseAngleDeg + spreadDeg);
            double cos = Math.cos(finalAngleRad);
            double sin = Math.sin(finalAngleRad);

            // Rotates the direction about the vertical axis in the XZ plane. Example: a direction
            // of (0,0,1) rotated 90° gives dirX = −1 and dirZ = 0.
            double dirX = projectileDir.x * cos - projectileDir.z * sin;
            double dirZ = projectileDir.x * sin + projectileDir.z * cos;

            Vec3 sideSectorDir;

            // A straight-down or straight-up projectile leaves no horizontal part, so the player's
            // flattened look direction is used instead.
            if (Math.abs(dirX) < 0.0001 && Math.abs(dirZ) < 0.0001) {
                sideSectorDir = player.getLookAngle().multiply(1, 0, 1).normalize();
            } else {
                sideSectorDir = new Vec3(dirX, 0, dirZ).normalize();
            }

            // The hop distance is random between 3 and 5 blocks.
            double distance = 3.0 + player.getRandom().nextDouble() * 2.0;

            Vec3 targetPos = PhaseMirrorEntity.findLandPosTowards(player, sideSectorDir, distance, 2);

            // When the land search returns null, the player stays in place and no effects play.
            if (targetPos != null) {
                Vec3 oldPos = player.position();
                player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
                playTeleportEffects(player.level(), oldPos, targetPos);
            }
        }
    }

    /**
     * Plays the teleport sound at both ends with no excluded player, so everyone nearby hears it.
     * Portal particles are raised 1 block to sit at body height and are sent only when the level
     * is a server level.
     */
    public static void playTeleportEffects(Level level, Vec3 oldPos, Vec3 newPos) {
        level.playSound(null, oldPos.x, oldPos.y, oldPos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.3f);
        level.playSound(null, newPos.x, newPos.y, newPos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.3f);

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.PORTAL,
                    oldPos.x, oldPos.y + 1.0, oldPos.z, 25, 0.3, 0.5, 0.3, 0.05);
            serverLevel.sendParticles(ParticleTypes.PORTAL,
                    newPos.x, newPos.y + 1.0, newPos.z, 25, 0.3, 0.5, 0.3, 0.05);
        }
    }}
