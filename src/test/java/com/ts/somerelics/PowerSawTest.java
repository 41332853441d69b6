/*
 * Tests the power saw relic held in the main hand: its attributes and tool rules, the rev use (a
 * 20-tick wind-up followed by cone hits and block mining), bleed stacks with the delayed tear hits
 * they cause, and the GeckoLib animation along with the plain fallback item. Every test first
 * calls saw(), which moves the player to a fixed spot and equips the levelled relic. Later
 * positions and look angles are measured from that spot.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.PowerSaw.PowerSawFactory;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.utils.AbilityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoItem;

class PowerSawTest extends HostTest {
    /**
     * Ability id passed both to relic() when levelling and to castAbility when toggling the mode.
     */
    static final String CH = "chainsaw";
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    @Test
    void itemAttributesToolRulesActionsAndAxeUse() {
        // Job 14: main-hand attributes, unbreakable, tool speeds, sword and axe actions, stripping in the main hand only.
        ItemStack saw = saw(0, 0);
        // These totals hold only while the saw is in the main hand. The speed of 1.6 against the
        // player's vanilla base of 4 implies a -2.4 modifier, which the rev test relies on.
        assertEquals(9, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(1.6, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        assertNotNull(saw.get(DataComponents.UNBREAKABLE));
        // Stone gets 1, so the saw adds no speed there.
        float[] speeds = {25, 25, 15, 1.5f, 1};
        Block[] blocks = {Blocks.OAK_LOG, Blocks.PUMPKIN, Blocks.COBWEB, Blocks.OAK_LEAVES, Blocks.STONE};
        for (int i = 0; i < 5; i++) assertEquals(speeds[i], player.getDestroySpeed(blocks[i].defaultBlockState()), blocks[i].toString());
        assertTrue(saw.canPerformAction(ItemAbilities.SWORD_SWEEP) && saw.canPerformAction(ItemAbilities.AXE_STRIP));
        assertFalse(saw.canPerformAction(ItemAbility.get("shovel_flatten")));
        BlockPos log = new BlockPos(0, 64, 2);
        level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(log), Direction.NORTH, log, false);
        player.setItemInHand(InteractionHand.OFF_HAND, saw);
        // In the off hand both kinds of use pass without starting a use or stripping the log.
        assertEquals(InteractionResult.PASS, player.gameMode.useItemOn(player, level, saw, InteractionHand.OFF_HAND, hit));
        assertEquals(InteractionResult.PASS, player.gameMode.useItem(player, level, saw, InteractionHand.OFF_HAND));
        assertFalse(player.isUsingItem());
        assertTrue(level.getBlockState(log).is(Blocks.OAK_LOG));
        // The same hit, now made from the main hand, turns the log into stripped oak.
        assertTrue(player.gameMode.useItemOn(player, level, saw, MAIN, hit).consumesAction());
        assertTrue(level.getBlockState(log).is(Blocks.STRIPPED_OAK_LOG));
    }

    @Test
    void revWindsUpThenHitsTheConeAtItsIntervalWithSplitDamage() {
        // Job 15: 20 wind-up ticks, then hits every round(20/(speed x frequency)) ticks of damage x ratio / frequency; over 20/s one hit a tick, scaled.
        ItemStack saw = saw(10, 0);
        // A base of 3.15 with the -2.4 modifier gives a total speed of 0.75, which the loop below
        // uses.
        player.getAttribute(Attributes.ATTACK_SPEED).setBaseValue(3.15);
        // The aside zombie stands half a block off the line of sight and must stay unhurt.
        Zombie z = zombie(0.5, 2.5), aside = zombie(1, 2.5);
        // Aims at the zombie's mid-height, which is half of the vanilla 1.95 zombie height.
        look(0.5, 64 + 1.95 / 2, 2.5);
        assertEquals(InteractionResult.CONSUME, player.gameMode.useItem(player, level, saw, MAIN));
        // The 20 wind-up ticks deal no damage.
        tick(20);
        assertEquals(20, z.getHealth());
        // Hits land on active ticks 0, 3, 6 and 9. Health therefore steps by 1.08 at k=0 and again
        // at k=3, 6 and 9.
        for (int k = 0; k < 12; k++) { // 0.75 x 10 hits/s: every round(2.67) = 3 ticks, 9 x 1.2 / 10 each
            tick(1);
            assertEquals(20 - 1.08 * (k / 3 + 1), z.getHealth(), 1e-4, "active tick " + k);
        }
        assertEquals(20, aside.getHealth());
        // The four hits so far match the 4 experience.
        assertEquals(4, exp(saw), 1e-9);
        // A total of 3.6 x 10 gives 36 hits/s, which is more than 20. That means one hit per tick
        // scaled by 36/20 = 1.8, so two ticks cost 2 x 1.08 x 1.8.
        player.getAttribute(Attributes.ATTACK_SPEED).setBaseValue(6);
        float before = z.getHealth();
        tick(2);
        assertEquals(before - 2 * 9 * 1.2 / 10 * 1.8, z.getHealth(), 1e-4);
    }

    @Test
    void revMinesWithCrackStagesOnlyWhenActiveAndWindUpStripsALog() {
        // Job 15: wind-up strips a log in view and stops; then planks crack 4, 8 and break (2 exp); disabled mode mines nothing.
        ItemStack saw = saw(0, 0);
        BlockPos p = new BlockPos(0, 64, 2);
        level.setBlock(p, Blocks.OAK_LOG.defaultBlockState(), 3);
        look(0.5, 64.5, 2.5);
        // A log in view is stripped during wind-up, and the use ends after a single tick.
        player.gameMode.useItem(player, level, saw, MAIN);
        tick(1);
        assertTrue(level.getBlockState(p).is(Blocks.STRIPPED_OAK_LOG));
        assertFalse(player.isUsingItem());
        level.setBlock(p, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        player.gameMode.useItem(player, level, saw, MAIN);
        // That is 20 wind-up ticks plus one active tick, which makes the first crack stage 4.
        tick(21);
        assertEquals(4, level.destructionProgress.get(p));
        tick(1);
        assertEquals(8, level.destructionProgress.get(p));
        tick(1);
        assertTrue(level.getBlockState(p).isAir());
        assertTrue(level.destructionProgress.isEmpty());
        // Breaking the planks added 2 experience.
        assertEquals(2, exp(saw), 1e-9);
        tick(1);
        // The use keeps running and crack progress shows again on the next tick. Releasing clears
        // it.
        assertFalse(level.destructionProgress.isEmpty());
        player.releaseUsingItem();
        assertTrue(level.destructionProgress.isEmpty());
        // A break the game refuses (a cancelled break event, as in spawn protection) leaves the block.
        Consumer<BlockEvent.BreakEvent> refuse = e -> e.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(refuse);
        level.setBlock(p, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        player.gameMode.useItem(player, level, saw, MAIN);
        tick(25);
        // The listener is unregistered before the checks so that later breaks in the test are not
        // refused.
        NeoForge.EVENT_BUS.unregister(refuse);
        player.releaseUsingItem();
        assertTrue(level.getBlockState(p).is(Blocks.OAK_PLANKS));
        // Casting the ability turns the chainsaw mode off. The rev below then mines nothing.
        assertTrue(AbilityUtils.castAbility(player, saw, CH));
        level.setBlock(p, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        player.gameMode.useItem(player, level, saw, MAIN);
        tick(25);
        assertTrue(level.getBlockState(p).is(Blocks.OAK_PLANKS));
        assertTrue(level.destructionProgress.isEmpty());
    }

    @Test
    void bleedStacksInsideItsWindowFromTheSecondHitUpToTheCap() {
        // Job 16: rank 2 tears but doesn't bleed; rank 3 +0.05 a stack after the first, capped at +3.0, kept 40 ticks after a hit, then restarted.
        ItemStack saw = saw(10, 2);
        Zombie z = tough();
        // At rank 2 the hit deals just 1 and leaves no bleed data.
        assertEquals(1, hit(z), 1e-4);
        assertFalse(z.getPersistentData().contains("somerelics:bleed"));
        tick(2);
        // The hit's 1 plus a 40% tear of 0.4 gives the 1.4 lost.
        assertEquals(1000 - 1.4, z.getHealth(), 1e-3);
        relic(saw, 0, 3, CH, 10);
        assertEquals(1, hit(z), 1e-4);
        // The second hit is multiplied by 1.05, one stack's worth.
        assertEquals(1.05, hit(z), 1e-4);
        for (int i = 3; i < 61; i++) hit(z);
        // This is the 61st hit. 1 + 0.05 x 60 gives exactly the +3.0 cap, and the next hit stays
        // there.
        assertEquals(4, hit(z), 1e-4);
        assertEquals(4, hit(z), 1e-4);
        tick(40);
        // A hit 40 ticks after the last still falls inside the window.
        assertEquals(4, hit(z), 1e-4);
        tick(41);
        // After 41 idle ticks the window has lapsed, so stacks restart at one and the hit is
        // plain.
        assertEquals(1, hit(z), 1e-4);
        assertEquals(1, stacks(z));
    }

    @Test
    void oneSawHitAddsOneStackAndOneTearSetMergedPerTick() {
        // Job 16: one hit = one stack and 8 tear hits of 40% every 2 ticks; tear hits due together land as one hit.
        ItemStack saw = saw(10, 3);
        Zombie z = tough();
        List<Float> events = new ArrayList<>();
        Consumer<LivingIncomingDamageEvent> listener = e -> { if (e.getEntity() == z) events.add(e.getAmount()); };
        NeoForge.EVENT_BUS.addListener(listener);
        try {
            player.attack(z);
            assertEquals(1, stacks(z));
            // 991 is 1000 minus the saw's 9 attack damage.
            assertEquals(991, z.getHealth(), 1e-3);
            tick(1);
            assertEquals(991, z.getHealth(), 1e-3);
            tick(1);
            // The first tear arrives two ticks after the attack at 40% of 9, which is 3.6.
            assertEquals(991 - 3.6, z.getHealth(), 1e-3);
            double exp = ((IRelicItem) saw.getItem()).getRelicExperience(saw);
            // Ticks 1 + 1 + 14 = 16 cover all eight tears, one every 2 ticks.
            tick(14);
            assertEquals(991 - 8 * 3.6, z.getHealth(), 1e-3);
            // The eight tear hits are "tearing" experience on the held saw.
            assertEquals(exp + 7, ((IRelicItem) saw.getItem()).getRelicExperience(saw), 1e-9);
            tick(25);
            assertEquals(991 - 8 * 3.6, z.getHealth(), 1e-3);
            assertEquals(1, stacks(z));
            events.clear();
            float before = z.getHealth();
            // Two attacks in the same tick post 9 and then 9 x 1.05 = 9.45. Their tears fall due
            // together and arrive as a single merged event, and health drops by only the first 9
            // plus that tear.
            player.attack(z);
            player.attack(z);
            tick(2);
            assertEquals(2, stacks(z));
            assertEquals(3, events.size());
            assertEquals((9 + 9.45) * 0.4, events.get(2), 1e-4);
            assertEquals(before - 9 - (9 + 9.45) * 0.4, z.getHealth(), 1e-3);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void animationRunsC2PastWindUpAndThePlainItemStandsInWithoutGeckoLib() {
        // Job 17: the renderer's controller plays "c", "c2" once the local player's use passes the wind-up; a plain item without GeckoLib.
        ItemStack saw = saw(0, 0);
        var renderer = IClientItemExtensions.of(saw.getItem()).getCustomRenderer();
        var controller = ((GeoItem) saw.getItem()).getAnimatableInstanceCache().getManager().getAnimationControllers().get("controller");
        String[] expected = {"c", "c", "c2", "c"};
        // Ticks accumulate to 0, 19 and 20. Past the wind-up at 20 the animation is "c2", and
        // release returns it to "c".
        int[] ticks = {0, 19, 1, 0};
        player.gameMode.useItem(player, level, saw, MAIN);
        for (int i = 0; i < 4; i++) {
            tick(ticks[i]);
            if (i == 3) player.releaseUsingItem();
            renderer.renderByItem(saw);
            assertEquals(expected[i], controller.getCurrentAnimationName(), "step " + i);
        }
        // GeckoLib is marked absent only for the factory call and restored in finally, so later
        // tests still see it.
        ModList.get().setPresent("geckolib", false);
        try {
            Item plain = PowerSawFactory.create();
            assertFalse(plain instanceof IRelicItem || plain instanceof GeoItem);
            assertEquals(1, plain.getDefaultMaxStackSize());
        } finally {
            ModList.get().setPresent("geckolib", true);
        }
    }

    /**
     * Places the player at (0.5, 64, 0.5) and equips a level-0 relic of the given rank with the
     * chainsaw ability at abilityLevel.
     */
    private ItemStack saw(int abilityLevel, int rank) {
        player.setPos(0.5, 64, 0.5);
        ItemStack saw = relic(new ItemStack(ModItems.POWER_SAW.get()), 0, rank, CH, abilityLevel);
        player.setItemInHand(MAIN, saw);
        return saw;
    }

    private void look(double x, double y, double z) {
        // Computes yaw and pitch from the eye position toward the point, so the look ray passes
        // through it.
        Vec3 d = new Vec3(x, y, z).subtract(player.getEyePosition());
        player.setYRot((float) -Math.toDegrees(Math.atan2(d.x, d.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
    }

    /**
     * With 1000 health the zombie survives long runs of hits and tears.
     */
    private Zombie tough() {
        Zombie z = zombie(0.5, 2.5);
        z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        z.setHealth(1000);
        return z;
    }

    /** A 1-damage player hit outside invulnerability frames; returns the damage taken. */
    private float hit(LivingEntity target) {
        float before = target.getHealth();
        // Clearing the invulnerability frames lets each call land in full.
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().playerAttack(player), 1);
        return before - target.getHealth();
    }

    private int stacks(LivingEntity target) {
        // Bleed stacks are stored per attacker UUID under the bleed key and read as 0 when absent.
        return target.getPersistentData().getCompound("somerelics:bleed").getCompound(player.getStringUUID()).getInt("stacks");
    }

    private static double exp(ItemStack saw) {
        // Relic experience currently on this stack.
        return ((IRelicItem) saw.getItem()).getRelicExperience(saw);
    }
}
