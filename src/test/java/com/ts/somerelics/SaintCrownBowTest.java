package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.SaintCrownBowItem;
import com.ts.somerelics.util.DataManager;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Draws the Saint Crown (levelled to 10: 24 damage, 6 arrows, 6 s cooldown, +1.2 speed, 0.6 draw) and shoots. */
abstract class BowHostTest extends HostTest {
    ItemStack bow(int rank) {
        player.setItemInHand(InteractionHand.MAIN_HAND, relic(new ItemStack(ModItems.SAINT_CROWN.get()), 10, rank, SaintCrownBowItem.astral_barrage, 10));
        return player.getMainHandItem();
    }
    InteractionResult draw() { return player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND); }
    void shoot(int pull, int flight) { draw(); tick(pull); player.releaseUsingItem(); tick(flight); }
    Zombie target(double x, double z) {
        Zombie e = zombie(x, z);
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.setHealth(1000);
        return e;
    }
    static float taken(Zombie e) { return 1000 - e.getHealth(); }
    void blocks(int x0, int x1, int y0, int y1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }
}

class SaintCrownBowTest extends BowHostTest {

    @Test
    void drawNeedsAnArrowAndReleaseScalesTheVolleyByPull() {
        // Job 18: no draw without an arrow curio; nothing below 5 of 20 ticks; floor(1 + 5 * pull) arrows of 24 * pull^2.
        bow(3);
        assertEquals(InteractionResult.FAIL, draw());
        assertFalse(player.isUsingItem());
        wear(ModItems.FLOW.get());
        Zombie z = target(0, 4);
        shoot(4, 3);
        assertEquals(0, taken(z));
        shoot(5, 3);
        assertEquals(2 * 1.5f, taken(z), 1e-3);
        shoot(10, 3);
        assertEquals(3 + 3 * 6f, taken(z), 1e-3);
    }

    @Test
    void velocityRankFliesAFullDrawAt2Point2BlocksATick() {
        // Job 18/19: rank 2 launches one full arrow at 2.2 blocks/tick (not 1.85), reaching the zombie 17.4 blocks out on tick 8.
        bow(2);
        wear(ModItems.FLOW.get());
        Zombie z = target(0, 18);
        shoot(20, 7);
        assertEquals(0, taken(z));
        tick(1);
        assertEquals(24, taken(z), 1e-3);
    }

    @Test
    void quickdrawShortensThePullShownByPropertiesAndFov() {
        // Job 18: rank 5 needs 8 pull ticks: half pull after 4 ("pull", FOV 0.925), a full 6-arrow volley on release at 8.
        bow(5);
        wear(ModItems.FLOW.get());
        Zombie z = target(0, 4);
        draw();
        tick(4);
        ItemStack bow = player.getUseItem();
        assertEquals(0.5f, prop("pull", bow), 1e-4);
        assertEquals(1f, prop("pulling", bow));
        assertEquals(0f, prop("pull", bow.copy()));
        assertEquals(0.925f, NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(player, 1f)).getNewFovModifier(), 1e-4);
        tick(4);
        player.releaseUsingItem();
        tick(3);
        assertEquals(6 * 24, taken(z), 1e-3);
        assertEquals(0f, prop("pulling", bow));
    }

    float prop(String name, ItemStack stack) {
        return ItemProperties.getProperty(ModItems.SAINT_CROWN.get(), ResourceLocation.withDefaultNamespace(name)).call(stack, level, player, 0);
    }

    @Test
    void homingSnapsOntoNearTargetsAndTurnsAtMost24DegreesTimesStrength() {
        // Job 19: a rank-2 flow arrow at strength 1 curves onto a zombie 90 degrees aside and lands on tick 7; at strength ~0.25 or rank 1 it misses.
        bow(0);
        ItemStack flow = relic(wear(ModItems.FLOW.get()), 0, 2, "flow", 10);
        Zombie z = target(8, 0);
        shoot(20, 6);
        assertEquals(0, taken(z));
        tick(1);
        assertEquals(24, taken(z), 1e-3);
        relic(flow, 0, 2, "flow", 0);
        shoot(20, 40);
        relic(flow, 0, 1, "flow", 10);
        shoot(20, 40);
        assertEquals(24, taken(z), 1e-3);
    }

    @Test
    void blocksStopOrBounceAndPiercesLandExtraHits() {
        // Job 19: flow rank 2 hits once; a wall stops a rank-3 shot short of a zombie behind it; rank 5 reflects a 45-degree
        // shot off the wall onto a zombie 14 blocks further on, hitting it pierce_count + 1 times.
        bow(0);
        ItemStack flow = relic(wear(ModItems.FLOW.get()), 0, 2, "flow", 0);
        long hits = Math.max(1, Math.round(stat(flow, "flow", "pierce_count"))) + 1;
        player.setYRot(-45);
        Zombie front = target(2, 2);
        shoot(20, 5);
        assertEquals(24, taken(front), 1e-3);
        front.discard();
        blocks(0, 6, 64, 67, 3, 3);
        Zombie hidden = target(6, 6), back = target(17, -11);
        relic(flow, 0, 3, "flow", 0);
        shoot(20, 30);
        assertEquals(0, taken(hidden) + taken(back));
        hidden.discard();
        relic(flow, 0, 5, "flow", 0);
        shoot(20, 40);
        assertEquals(hits * 24, taken(back), 1e-3);
    }

    @Test
    void fullDrawResonanceArmsEveryArrowAndStartsTheCooldownBar() {
        // Job 20: only a full rank-1 draw off cooldown arms the decay arrow (poison) and starts the 120-tick cooldown the bar shows.
        ItemStack bow = bow(1);
        wear(ModItems.DECAY.get());
        Zombie z = target(0, 4);
        shoot(19, 3);
        assertFalse(z.hasEffect(MobEffects.POISON));
        assertFalse(bow.getItem().isBarVisible(bow));
        shoot(20, 3);
        assertTrue(z.hasEffect(MobEffects.POISON));
        assertEquals(120, DataManager.getCustomTotalCooldown(bow, SaintCrownBowItem.KEY_RESONANCE_COOLDOWN));
        assertEquals(117, DataManager.getCustomRemainingCooldown(bow, SaintCrownBowItem.KEY_RESONANCE_COOLDOWN, level));
        z.removeEffect(MobEffects.POISON);
        shoot(20, 3);
        assertFalse(z.hasEffect(MobEffects.POISON));
        tick(34);
        assertTrue(bow.getItem().isBarVisible(bow));
        assertEquals(7, bow.getItem().getBarWidth(bow));
        tick(60);
        assertFalse(bow.getItem().isBarVisible(bow));
        assertEquals(0, DataManager.getCustomCooldownTarget(bow, SaintCrownBowItem.KEY_RESONANCE_COOLDOWN));
        relic(bow, 10, 0, null, 0);
        shoot(20, 3);
        assertFalse(z.hasEffect(MobEffects.POISON));
    }
}
