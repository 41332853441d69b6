/*
 * Tests the Dreamcatcher's sweet dreams ability rank by rank, using a real bed, zombies, deaths
 * and respawns, thrown items and client packets. The ability removes only the NOT_SAFE sleep
 * problem, cancels hits while asleep, and from rank 2 refills the player on waking. It can keep
 * part or all of the inventory and curios through death when a bed is the respawn point, and from
 * rank 3 it guards beds and pulls tossed items back. Stack experience is checked after each step
 * that should earn it.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.DreamcatcherItem;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player.BedSleepingProblem;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

class DreamcatcherTest extends HostTest {
    static final String SD = DreamcatcherItem.sweet_dreams;
    /**
     * The foot lies at x 2 on the floor and the head one block east of it, matching the FACING
     * used in bed().
     */
    final BlockPos foot = new BlockPos(2, 64, 0), head = foot.relative(Direction.EAST);

    void bed() {
        // Both halves get the same facing, and the head is set separately; flag 3 updates
        // neighbours and sends the change to clients.
        BlockState s = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        level.setBlock(foot, s, 3);
        level.setBlock(head, s.setValue(BedBlock.PART, BedPart.HEAD), 3);
    }

    boolean bedStands() { return level.getBlockState(foot).is(Blocks.RED_BED) && level.getBlockState(head).is(Blocks.RED_BED); }

    /**
     * Counts every item entity near spawn, so tests compare counts taken before and after.
     */
    int drops() { return level.getEntitiesOfClass(ItemEntity.class, new AABB(-40, 0, -40, 40, 300, 40)).size(); }

    /**
     * The worn relic stays at level 0; only the rank and the sweet dreams level change.
     */
    ItemStack dreamcatcher(int rank, int abilityLevel) { return relic(wear(ModItems.DREAMCATCHER.get()), 0, rank, SD, abilityLevel); }

    @Test
    void sleepsBesideMonstersUnhurtAndWakesRefilledFromRankTwo() {
        // Job 4: NOT_SAFE is lifted (other problems stay), hits are cancelled only asleep, lucid dream refills on waking.
        bed();
        // A zombie a few blocks from the bed makes sleeping NOT_SAFE until the relic is worn.
        zombie(4, 2);
        assertEquals(BedSleepingProblem.NOT_SAFE, player.startSleepInBed(foot));
        ItemStack dc = dreamcatcher(1, 0);
        // foot.below() is the stone floor, so sleeping there still fails with OTHER_PROBLEM; only
        // NOT_SAFE is lifted.
        assertEquals(BedSleepingProblem.OTHER_PROBLEM, player.startSleepInBed(foot.below()));
        assertNull(player.startSleepInBed(foot));
        // hurt returns false while the player sleeps, because the hit is cancelled.
        assertFalse(player.hurt(level.damageSources().generic(), 5));
        assertTrue(player.isSleeping());
        player.setHealth(6);
        player.getFoodData().setFoodLevel(3);
        player.stopSleepInBed(false, true);
        // At rank 1, waking leaves the lowered health at 6, and afterwards hits land again.
        assertEquals(6, player.getHealth());
        assertTrue(player.hurt(level.damageSources().generic(), 1));

        relic(dc, 0, 2, SD, 0);
        assertNull(player.startSleepInBed(foot));
        player.stopSleepInBed(false, true);
        assertEquals(20, player.getHealth());
        assertEquals(20, player.getFoodData().getFoodLevel());
        assertEquals(20, player.getFoodData().getSaturationLevel());
        // Only the rank-2 wake earns experience: 10.
        assertEquals(10, ((IRelicItem) dc.getItem()).getRelicExperience(dc));
    }

    @Test
    void sleepingBedAndAnchorBedResistBreakingAndBlasts() {
        // Job 4: the occupied bed (both halves) and, from rank 3, the respawn bed of its own dimension survive.
        bed();
        ItemStack dc = dreamcatcher(1, 0);
        player.startSleepInBed(foot);
        assertFalse(player.gameMode.destroyBlock(head));
        level.explode(null, 3, 64.5, 0.5, 2);
        assertTrue(bedStands());
        // The stone under the head became air, so the blast was strong enough; the bed survived
        // only because it was protected.
        assertTrue(level.getBlockState(head.below()).isAir());
        player.stopSleepInBed(false, true);
        player.setPos(new Vec3(15, 64, 15));
        level.explode(null, 3, 64.5, 0.5, 2);
        // Once the player wakes and stands far away, the same blast removes the bed.
        assertTrue(level.getBlockState(foot).isAir());

        bed();
        // At rank 3 the bed stays protected with no one sleeping in it.
        relic(dc, 0, 3, SD, 0);
        assertFalse(player.gameMode.destroyBlock(head));
        level.explode(null, 3, 64.5, 0.5, 2);
        assertTrue(bedStands());
        // Moving the respawn point to the nether at the same position leaves this overworld bed
        // unprotected, so it breaks.
        player.setRespawnPosition(Level.NETHER, foot, 0, false, false);
        assertTrue(player.gameMode.destroyBlock(head));
    }

    @Test
    void fullRetentionKeepsInventoryAndCuriosThroughRespawn() {
        // Jobs 4, 5: rank 2, a bed and retention 1 keep every stack and curio; respawn restores them.
        bed();
        ItemStack dc = dreamcatcher(2, 10);
        wear(ModItems.CRIME.get());
        // Rank 2 with ability level 10 gives a retention of exactly 1.0, meaning everything is
        // kept.
        assertEquals(1.0, stat(dc, SD, DreamcatcherItem.retention), 1e-9);
        player.setRespawnPosition(Level.OVERWORLD, foot, 0, false, false);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        // Slot 40 is the offhand slot of the player inventory.
        player.getInventory().setItem(40, new ItemStack(Items.ARROW, 3));
        player.kill();
        assertEquals(0, drops());
        // respawn returns a new player object, so the checks below read p, not player.
        ServerPlayer p = server.getPlayerList().respawn(player);
        assertEquals(5, p.getInventory().getItem(0).getCount());
        assertEquals(3, p.getOffhandItem().getCount());
        // Two curios, the Dreamcatcher and Crime, come through the respawn.
        assertEquals(2, CuriosApi.getCuriosInventory(p).orElseThrow().findCurios(s -> true).size());
        assertEquals(20, ((IRelicItem) dc.getItem()).getRelicExperience(dc));
    }

    @Test
    void partialRetentionKeepsAShareAndNoLucidDreamOrBedKeepsNothing() {
        // Job 5 (+4 curios): rank 1 or no bed drop all stacks and other curios; retention ~0.35 keeps some, restored on respawn.
        bed();
        wear(ModItems.DREAMCATCHER.get());
        // Each pair is {rank, has bed}: rank 1 with a bed, rank 2 without one, and rank 2 with a
        // bed; only the last is a lucid dream.
        for (int[] c : List.of(new int[] {1, 1}, new int[] {2, 0}, new int[] {2, 1})) {
            ItemStack dc = relic(DreamcatcherItem.findDreamcatcher(player), 0, c[0], SD, 0);
            wear(ModItems.CRIME.get());
            // foot.below() is stone, so that case has no valid bed as its respawn point.
            player.setRespawnPosition(Level.OVERWORLD, c[1] == 1 ? foot : foot.below(), 0, false, false);
            for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.DIAMOND));
            int before = drops();
            player.kill();
            // Respawning replaces the player, so player and level are reassigned before the next
            // round.
            player = server.getPlayerList().respawn(player);
            level = player.serverLevel();
            long kept = player.getInventory().items.stream().filter(s -> !s.isEmpty()).count();
            boolean lucid = c[0] == 2 && c[1] == 1;
            // Lucid means some but not all 36 single diamonds are kept, as a share of about 0.35
            // would give.
            assertEquals(lucid, kept > 0 && kept < 36, "kept " + kept);
            assertEquals(lucid, CuriosApi.getCuriosInventory(player).orElseThrow().findCurios(s -> s.is(ModItems.CRIME.get())).size() == 1);
            // Drops equal the diamonds lost plus the Crime curio when it is not kept; for example,
            // 13 kept in a lucid round gives 23 new drops.
            assertEquals(36 - kept + (lucid ? 0 : 1), drops() - before);
            assertSame(dc, DreamcatcherItem.findDreamcatcher(player));
            // The same stack persists across rounds, and only the final lucid round adds 20.
            assertEquals(lucid ? 20 : 0, ((IRelicItem) dc.getItem()).getRelicExperience(dc));
        }
    }

    @Test
    void dreamAnchorPullsBackTossesNotMadeByTheDropKeyOrAClick() {
        // Job 5 (+6): at rank 3 code tosses return to the inventory; drop key, THROW, slot -999 and dying throw.
        ItemStack dc = dreamcatcher(3, 0);
        Inventory inv = player.getInventory();
        inv.setItem(0, new ItemStack(Items.DIAMOND, 10));
        // A null return means the toss was pulled back: 10 + 2 = 12 in slot 0, and nothing lands
        // on the ground.
        assertNull(player.drop(new ItemStack(Items.DIAMOND, 2), false));
        assertEquals(12, inv.getItem(0).getCount());
        assertEquals(0, drops());
        player.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.DROP_ITEM, BlockPos.ZERO, Direction.DOWN));
        // The drop-key packet throws one diamond from the selected slot, and that one is not
        // pulled back.
        assertEquals(11, inv.getItem(0).getCount());
        assertNull(player.drop(new ItemStack(Items.STICK), false));
        player.connection.handleContainerClick(new ServerboundContainerClickPacket(0, 0, 1, ClickType.THROW));
        assertTrue(inv.getItem(0).isEmpty());
        player.containerMenu.setCarried(new ItemStack(Items.ARROW));
        player.connection.handleContainerClick(new ServerboundContainerClickPacket(0, -999, 0, ClickType.PICKUP));
        // Three entities: the drop-key diamond, the stack thrown by the THROW click, and the
        // carried arrow released outside the window at slot -999.
        assertEquals(3, drops());
        assertNull(player.drop(new ItemStack(Items.STICK), false));
        // Both pulled-back sticks stack together in slot 1.
        assertEquals(2, inv.getItem(1).getCount());

        relic(dc, 0, 2, SD, 0);
        // At rank 2 a toss from code is not pulled back.
        assertNotNull(player.drop(new ItemStack(Items.STICK), false));
        relic(dc, 0, 3, SD, 0);
        inv.setItem(0, new ItemStack(Items.NETHERITE_AXE));
        List<String> out = type("somerelics test_force_drop");
        // At rank 3 the command reports the toss as intercepted and no item entity was made.
        assertTrue(out.get(1).endsWith("true") && out.get(3).contains("NULL"), out.toString());
        for (int i = 0; i < 36; i++) inv.setItem(i, new ItemStack(Items.NETHERITE_AXE));
        // With all 36 slots full, the stick cannot be pulled back, so it is tossed as usual.
        assertNotNull(player.drop(new ItemStack(Items.STICK), false)); // no room: tossed, not lost
        player.kill();
        // After the player dies, tosses are no longer pulled back.
        assertNotNull(player.drop(new ItemStack(Items.STICK), false));
    }
}
