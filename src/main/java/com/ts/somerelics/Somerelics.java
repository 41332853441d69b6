/*
 * Sets up the mod at load time by attaching items, recipes, network payloads, data components and
 * the common config to the mod event bus, and handles incoming damage at the highest priority. The
 * nested subscriber first passes every event to the crime relic, even canceled ones. It then
 * cancels damage while a fissure entry holds an invulnerability key and turns soul damage into a
 * permanent max-health cut. After that it hands the event to attack relics when a player deals the
 * damage, and to defensive relics in a fixed order when a player takes it.
 */
package com.ts.somerelics;

import com.mojang.logging.LogUtils;
import com.ts.somerelics.config.SomeRelicsConfig;
import com.ts.somerelics.core.ModDamageTypes;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.core.ModRecipes;
import com.ts.somerelics.event.PowerSawHandler;
import com.ts.somerelics.item.AllSeeingEyeItem;
import com.ts.somerelics.item.BloodGrailItem;
import com.ts.somerelics.item.CrimeItem;
import com.ts.somerelics.item.ProtectionItem;
import com.ts.somerelics.item.ShieldOfTheCenturyItem;
import com.ts.somerelics.item.SparkItem;
import com.ts.somerelics.item.YinYangPendantItem;
import com.ts.somerelics.network.ModNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.slf4j.Logger;

@Mod(Somerelics.MOD_ID)
public class Somerelics {
    public static final String MOD_ID = "somerelics";
    // 定義日誌物件
    public static final Logger LOGGER = LogUtils.getLogger();

    public Somerelics(IEventBus modEventBus, ModContainer modContainer) {
        // ==========================================
        // 註冊流程
        // ==========================================

        // 註冊物品
        // 這一行最重要，如果不加，模組就算載入了，遊戲裡也不會有任何新東西
        ModItems.ITEMS.register(modEventBus);
        ModRecipes.register(modEventBus);
        // Payload registration is only added as a listener here; ModNetwork.registerPayloads runs
        // later, when the bus posts the matching event.
        modEventBus.addListener(ModNetwork::registerPayloads);
        ModDataComponents.REGISTRAR.register(modEventBus);
        // 註冊公共聖物配置
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, SomeRelicsConfig.SPEC);
        LOGGER.info("Somerelics 物品與網路管線已掛載！");
    }

    // ==========================================
    // 傷害事件處理 (內部靜態類)
    // ==========================================
    @EventBusSubscriber
    public static class SomerelicsEvent{

        /**
         * Fixed id for the one max-health modifier that holds the total soul-damage cut, so each
         * new hit replaces it instead of stacking another modifier.
         */
        private static final ResourceLocation SOUL_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("somerelics", "soul_damage_reduction");

        /**
         * Key of the fissure compound in the entity's persistent data, prefixed with the mod id.
         */
        private static final String tag_fissure = MOD_ID + ":fissure";

        /**
         * Sub-key inside the fissure compound; its presence alone makes the damage handler cancel
         * incoming damage.
         */
        private static final String tag_invulnerable = "invul_ticks";

        // 施加傷害，但保留原本的無敵時間、受擊動畫與移動速度 (不產生擊退)
        public static void hurtWithoutKnockback(LivingEntity entity, DamageSource source, float amount) {
            if (amount <= 0.0F || !entity.isAlive()) return;

            // Invulnerability, hurt animation timer and motion are saved, so the hit can skip the
            // cooldown and then leave the entity as it was, apart from the health it lost.
            int oldInvuln = entity.invulnerableTime;
            int oldHurtTime = entity.hurtTime;
            Vec3 oldMotion = entity.getDeltaMovement();

            // Clearing invulnerableTime lets this hit land even during another hit's cooldown.
            entity.invulnerableTime = 0;
            entity.hurt(source, amount);

            entity.invulnerableTime = oldInvuln;
            entity.hurtTime = oldHurtTime;
            entity.setDeltaMovement(oldMotion);
            // Also clears the velocity-change flag that the hit may have set, so the restored
            // motion stands.
            entity.hasImpulse = false;
        }

        /**
         * receiveCanceled makes this run even after an earlier listener canceled the event, and
         * the crime relic hook is called before any cancel check.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
        public static void onLivingIncomingDamageHIGHEST(LivingIncomingDamageEvent event) {
            CrimeItem.CrimeEvent.onLivingIncomingDamage(event);
            LivingEntity livingEntity = event.getEntity();
            CompoundTag persistentData = livingEntity.getPersistentData();

            /* ================== 龜裂 DOT ================== */
            if (persistentData.contains(tag_fissure) &&
                    persistentData.getCompound(tag_fissure).contains(tag_invulnerable)){
                // While the fissure compound carries the invulnerability key, all incoming damage
                // is canceled before any other relic logic runs.
                event.setCanceled(true);
                return;
            }

            // 魂魄
            if (event.getSource().is(ModDamageTypes.SOUL_DAMAGE)) {
                // Soul damage lowers max health instead of only current health, and it uses the
                // original amount, so changes other listeners made to the amount are ignored.
                float damageAmount = event.getOriginalAmount();
                double currentMaxHealth = livingEntity.getMaxHealth();

                // A hit at or above current max health kills outright, and the event is canceled
                // so normal damage is not applied as well.
                if (damageAmount >= currentMaxHealth) {
                    livingEntity.kill();
                    event.setCanceled(true);
                } else {
                    AttributeInstance maxHealthAttr = livingEntity.getAttribute(Attributes.MAX_HEALTH);
                    if (maxHealthAttr != null) {
                        double reduction = damageAmount;
                        // The cut is clamped to leave at least 1 max health, and normal damage is
                        // then zeroed and canceled. For example, max 10 and damage 9.5 gives 0.5 <
                        // 1, so the reduction becomes 9. With max 20 and damage 6, max health
                        // drops to 14 and the 6 damage still goes through.
                        if (currentMaxHealth - reduction < 1.0) {
                            reduction = currentMaxHealth - 1.0;
                            event.setAmount(0.0F);
                            event.setCanceled(true);
                        }

                        if (reduction > 0.0) {
                            // The modifier amount is negative and grows with each hit: a previous
                            // -4 plus a new reduction of 6 gives a replacement of -10. The old
                            // modifier must be removed first because the id is reused.
                            AttributeModifier existingModifier = maxHealthAttr.getModifier(SOUL_DAMAGE_ID);
                            double previousReduction = existingModifier != null ? existingModifier.amount() : 0;

                            maxHealthAttr.removeModifier(SOUL_DAMAGE_ID);

                            AttributeModifier newModifier = new AttributeModifier(
                                    SOUL_DAMAGE_ID,
                                    previousReduction - reduction,
                                    AttributeModifier.Operation.ADD_VALUE
                            );
                            maxHealthAttr.addPermanentModifier(newModifier);

                            // Current health is clamped down when it now exceeds the lowered max.
                            if (livingEntity.getHealth() > livingEntity.getMaxHealth()) {
                                livingEntity.setHealth(livingEntity.getMaxHealth());
                            }
                        }
                    }
                }
            }

            // Events canceled by lethal or clamped soul damage, by the crime hook or by an earlier
            // listener reach no other relic.
            if (event.isCanceled()){
                return;
            }

            // 如果攻擊方是玩家，觸發攻擊類聖物效果
            if (event.getSource().getEntity() instanceof Player) {
                // Attack relics run for any damage a player causes, whatever entity is hit, and
                // none of them can stop the chain.
                SparkItem.SparkEvent.onPlayerAttack(event);
                PowerSawHandler.PowerSawEvent.onPlayerAttack(event);
                AllSeeingEyeItem.AllSeeingEyeEvents.onPlayerAttack(event);
            }

            // Everything below handles damage taken by players only.
            if (!(livingEntity instanceof Player)){
                return;
            }

            // Each defensive hook returns true once it has fully handled the hit, and the first
            // true ends the handler. Their order therefore sets precedence: all-seeing eye,
            // protection, grail, yin-yang, then shield.
            if (AllSeeingEyeItem.AllSeeingEyeEvents.onLivingHurt(event)){
                return;
            }

            if (ProtectionItem.ProtectionEvents.onLivingIncomingDamageHIGHEST(event)){
                return;
            }

            if (BloodGrailItem.GrailEvent.onLivingIncomingDamageHIGHEST(event)){
                return;
            }

            if (YinYangPendantItem.YinYangEvents.onLivingIncomingDamageHIGHEST(event)){
                return;
            }

            if (ShieldOfTheCenturyItem.ShieldEvent.onLivingIncomingDamageHIGHEST(event)){
                return;
            }
        }
    }

}
