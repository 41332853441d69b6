/*
 * Drives the Crime relic on a worn stack: recording each new damage type the player takes or
 * deals, with experience and a tooltip count; scaling incoming hits by vulnerability; and
 * splitting outgoing hits across the recorded types. Each test assigns the crime field before it
 * uses exp(). The cholera toggle is flipped with castAbility. In these tests a split happens only
 * before the first cast, so cholera starts on and the cast turns it off.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.CrimeItem;

import it.hurts.sskirillss.relics.utils.AbilityUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class CrimeTest extends HostTest {

    ItemStack crime;

    /**
     * Reads from the crime field, so a test must set crime before calling it.
     */
    double exp() { return ((CrimeItem) crime.getItem()).getRelicExperience(crime); }

    /**
     * invulnerableTime is cleared first so back-to-back calls both land instead of being swallowed
     * by the damage-immunity window.
     */
    void fall() { player.invulnerableTime = 0; player.hurt(level.damageSources().fall(), 1); }

    @Test
    void recordsEachNewTypeOnceWithExperienceAndTooltipCount() {
        // Job 3: types hit or dealt are recorded once each (+5 exp), the tooltip counts them.
        crime = wear(ModItems.CRIME.get());
        fall();
        fall();
        assertEquals(Set.of("minecraft:fall"), CrimeItem.getRecordedTypes(crime));
        // Two falls give only 5 experience, because a type that is already recorded earns nothing.
        assertEquals(5, exp(), 1e-9);
        player.attack(zombie(1, 0));
        assertEquals(Set.of("minecraft:fall", "minecraft:player_attack"), CrimeItem.getRecordedTypes(crime));
        assertEquals(11, exp(), 1e-9); // +5 recording, +1 inflicting
        List<Component> lines = new ArrayList<>();
        crime.getItem().appendHoverText(crime, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // The count sits on the last tooltip line.
        assertEquals("Recorded damage types: 2", lines.get(lines.size() - 1).getString());
    }

    @Test
    void vulnerabilityAmplifiesIncomingHitsEvenWithCholeraDisabled() {
        // Job 3: incoming damage x (1 + vulnerability) while cholera is unlocked, whatever its mode.
        crime = relic(wear(ModItems.CRIME.get()), 0, 0, CrimeItem.cholera, 5);
        player.hurt(level.damageSources().generic(), 5);
        // At ability level 5 the hit becomes 5 x 1.4 = 7, so 20 - 7 = 13.
        assertEquals(13, player.getHealth(), 1e-4);
        AbilityUtils.castAbility(player, crime, CrimeItem.cholera);
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().generic(), 5);
        // After the cast, 13 - 7 = 6: the hit is still scaled by 1.4 once cholera is off.
        assertEquals(6, player.getHealth(), 1e-4);
    }

    @Test
    void outgoingHitSplitsAcrossRecordedTypesOnlyWhileCholeraIsActive() {
        // Job 3: one hit per recorded type, each at least 1; cholera disabled leaves the hit whole.
        crime = wear(ModItems.CRIME.get());
        fall();
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().magic(), 1);
        Zombie zombie = zombie(1, 0);
        player.attack(zombie);
        // Fall, magic and the player attack make three recorded types; the 1-damage fist hit
        // becomes three hits of max(1, 1/3) = 1, so 20 - 3 = 17.
        assertEquals(17, zombie.getHealth(), 1e-4);
        AbilityUtils.castAbility(player, crime, CrimeItem.cholera);
        player.attack(zombie);
        // Once the cast turns cholera off, the fist hit lands whole: 17 - 1 = 16.
        assertEquals(16, zombie.getHealth(), 1e-4);
    }

    @Test
    void sawHitsSplitOnlyWithPestilenceSynergy() {
        // Job 3: a revving saw's hit stays whole unless pestilence is on (Crime worn + saw in inventory).
        crime = wear(ModItems.CRIME.get());
        fall();
        ItemStack saw = relic(new ItemStack(ModItems.POWER_SAW.get()), 0, 0, "chainsaw", 10);
        player.setItemInHand(InteractionHand.MAIN_HAND, saw);
        // The pitch aims the revving saw down at the zombie placed just ahead.
        player.setXRot(14.5f);
        Zombie zombie = zombie(0.5, 3);
        ((CrimeItem) crime.getItem()).cycleSynergyMode(crime, CrimeItem.SYNERGY_PESTILENCE);
        player.gameMode.useItem(player, level, saw, InteractionHand.MAIN_HAND);
        // Ticks until the saw's first hit lands, with a 40-tick cap so a miss fails the assertion
        // rather than hanging.
        for (int i = 0; i < 40 && zombie.getHealth() == 20; i++) tick(1);
        assertEquals(18.92, zombie.getHealth(), 1e-4); // 9 x 1.2 / 10, whole
        // 5 for recording fall plus 5 for recording the saw's damage type.
        assertEquals(10, exp(), 1e-9);
        ((CrimeItem) crime.getItem()).cycleSynergyMode(crime, CrimeItem.SYNERGY_PESTILENCE);
        // The mode has now been cycled twice; only the hit after this second cycle splits.
        tick(1);
        assertEquals(16.92, zombie.getHealth(), 1e-4); // 2 types x max(1, 0.54)
        // No new type is recorded, so only the +1 for dealing damage is added.
        assertEquals(11, exp(), 1e-9);
    }
}
