/*
 * Checks the central damage handler through whole hits: soul damage that lowers max health, the
 * fissure tag that cancels hits before attack relics run, Crime's forced hits landing through
 * damage-immunity frames, and the order in which defensive relics take a hit. Each test wears its
 * relics in curio slots and then hurts the player or a zombie. The results are read from health,
 * attributes, persistent data and the stacks' components.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModDamageTypes;
import static com.ts.somerelics.core.ModDataComponents.*;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.AllSeeingEyeItem;
import com.ts.somerelics.item.CrimeItem;
import com.ts.somerelics.item.ProtectionItem;

import it.hurts.sskirillss.relics.utils.AbilityUtils;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DamageHandlerTest extends HostTest {

    /**
     * Builds the mod's soul damage source from the level's registries on each call.
     */
    DamageSource soul() { return ModDamageTypes.getSource(level, ModDamageTypes.SOUL_DAMAGE); }

    @Test
    void soulDamageLowersMaxHealthClampsAndKills() {
        // Job 2: soul damage lowers max health (modifier accumulates), also lands, clamps at 1 and cancels, kills at max.
        player.hurt(soul(), 3);
        assertEquals(17, player.getMaxHealth(), 1e-4);
        // A 3 soul hit costs both max health (20 to 17) and current health (17 to 14).
        assertEquals(14, player.getHealth(), 1e-4);
        player.hurt(soul(), 2);
        var attr = player.getAttribute(Attributes.MAX_HEALTH);
        var id = ResourceLocation.fromNamespaceAndPath("somerelics", "soul_damage_reduction");
        // Both soul hits share one modifier id, so its amount adds up: -3 + -2 = -5.
        assertEquals(-5, attr.getModifier(id).amount(), 1e-4);
        // Clears the immunity frames from the last hit, or the next one could be ignored by the
        // usual rules before the handler runs.
        player.invulnerableTime = 0;
        // Max is 15, and 15 - 14.5 = 0.5 is below 1, so max is clamped to 1 and the modifier
        // becomes -19. hurt returns false because the hit is cancelled, while health still drops
        // to the new max of 1.
        assertFalse(player.hurt(soul(), 14.5f));
        assertEquals(1, player.getMaxHealth(), 1e-4);
        assertEquals(1, player.getHealth(), 1e-4);
        assertEquals(-19, attr.getModifier(id).amount(), 1e-4);
        Zombie zombie = zombie(2, 0);
        // A full 20 soul hit would take the zombie's max health from 20 to 0, which kills it
        // rather than clamping.
        zombie.hurt(soul(), 20);
        assertFalse(zombie.isAlive());
    }

    @Test
    void fissureCancelsEveryHitAndSkipsAttackRelics() {
        // Job 2: fissure invul_ticks cancels any hit (soul too) before the attack relics; without the key hits land.
        wear(ModItems.ALL_SEEING_EYE.get());
        Zombie zombie = zombie(1, 0);
        CompoundTag fissure = new CompoundTag();
        fissure.putInt("invul_ticks", 5);
        zombie.getPersistentData().put("somerelics:fissure", fissure);
        player.attack(zombie);
        zombie.hurt(soul(), 50);
        // Health and max health are both unchanged, so neither the fist hit nor the 50 soul hit
        // got through.
        assertEquals(20, zombie.getHealth(), 1e-4);
        assertEquals(20, zombie.getMaxHealth(), 1e-4);
        assertFalse(zombie.getPersistentData().contains(AllSeeingEyeItem.TAG_MARK_ROOT));
        fissure.remove("invul_ticks");
        player.attack(zombie);
        // Once invul_ticks is removed, the same fist hit lands (20 - 1) and the eye marks the
        // target.
        assertEquals(19, zombie.getHealth(), 1e-4);
        assertTrue(zombie.getPersistentData().contains(AllSeeingEyeItem.TAG_MARK_ROOT));
    }

    @Test
    void forcedHitLandsThroughFramesWithoutKnockback() {
        // Job 2: hurtWithoutKnockback (via Crime's split) lands in frames, restores frames, hurt time, motion; cancelled original skips attack relics.
        wear(ModItems.CRIME.get());
        ItemStack eye = wear(ModItems.ALL_SEEING_EYE.get());
        Zombie zombie = zombie(1, 0);
        // Pre-set immunity frames and motion let the test check that the forced hit restores them
        // afterwards.
        zombie.invulnerableTime = 15;
        zombie.setDeltaMovement(new Vec3(0.1, 0, 0));
        player.attack(zombie);
        assertEquals(19, zombie.getHealth(), 1e-4);
        assertEquals(15, zombie.invulnerableTime);
        assertEquals(0, zombie.hurtTime);
        assertEquals(new Vec3(0.1, 0, 0), zombie.getDeltaMovement());
        assertFalse(zombie.hasImpulse);
        // A count of 1 means the eye saw only the forced hit, not the cancelled original.
        assertEquals(1, eye.get(ALL_SEEING_ATTACK_COUNT.get()));
    }

    @Test
    void executingEyeTakesTheHitBeforeProtection() {
        // Job 2: defence order; the Eye cancels during omnislash execution, so Protection's layer is untouched.
        ItemStack eye = relic(wear(ModItems.ALL_SEEING_EYE.get()), 20, 0, AllSeeingEyeItem.omnislash, 5);
        ItemStack prot = wear(ModItems.PROTECTION.get());
        // The hit gives the eye a target for the omnislash cast.
        player.attack(zombie(1, 0));
        AbilityUtils.castAbility(player, eye, AllSeeingEyeItem.omnislash);
        // Polls for up to 30 ticks until the eye's state reports execution.
        for (int i = 0; i < 30 && !eye.get(ALL_SEEING_STATE.get()).inExecution(); i++) tick(1);
        var shield = new ProtectionShieldData(List.of(new ShieldLayer(5, false, false, 0)), -1, 0, 0);
        ProtectionItem.setShieldData(prot, shield);
        player.hurt(level.damageSources().generic(), 4);
        // Record equality shows the single 5-durability layer was not touched at all.
        assertEquals(shield, prot.get(PROTECTION_SHIELD.get()));
        assertEquals(20, player.getHealth(), 1e-4);
    }

    @Test
    void crimeAmplifiesBeforeProtectionCharges() {
        // Job 2: Crime runs first, so Protection charges the amplified hit: 10 x 1.4 / ratio 5 -> 3 dur.
        relic(wear(ModItems.CRIME.get()), 0, 0, CrimeItem.cholera, 5);
        ItemStack prot = relic(wear(ModItems.PROTECTION.get()), 0, 0, ProtectionItem.forcefield, 10);
        ProtectionItem.setShieldData(prot, new ProtectionShieldData(Collections.nCopies(5, new ShieldLayer(30, false, false, 0)), -1, 0, 0));
        player.hurt(level.damageSources().generic(), 10);
        // 10 x 1.4 = 14 damage, 14 / 5 = 2.8, rounded to 3, so the first layer drops from 30 to
        // 27.
        assertEquals(27, prot.get(PROTECTION_SHIELD.get()).layers().get(0).dur());
    }
}
