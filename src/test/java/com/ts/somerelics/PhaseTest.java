package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.PhaseItem;
import it.hurts.sskirillss.relics.utils.AbilityUtils;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

// Phase with warp and disorder at level 10: warp interval 7 s, 6 charges; disorder every 0.5 s, 25%, radius 8.
class PhaseTest extends HostTest {
    ItemStack phase(int relicLevel) { return relic(relic(wear(ModItems.PHASE.get()), relicLevel, 0, "warp", 10), relicLevel, 0, "disorder", 10); }

    void shoot() {
        Arrow a = new Arrow(level, player.getX(), 65, player.getZ() + 3);
        a.setOwner(zombie(0, 10));
        a.setDeltaMovement(0, 0, -1.5);
        level.addFreshEntity(a);
        tick(3);
    }

    @Test // Job 12: a charge comes 140 ticks after the timer starts (bar 2 of 13, tooltip); an arrow hit spends it, is cancelled, and moves the player 3-5 blocks aside.
    void warpChargesAndDodgesAProjectile() {
        ItemStack s = phase(0);
        PhaseItem item = (PhaseItem) s.getItem();
        assertFalse(item.isBarVisible(s));
        tick(140);
        assertEquals(0, PhaseItem.getWarpCharges(s));
        tick(1);
        assertEquals(1, PhaseItem.getWarpCharges(s));
        assertTrue(item.isBarVisible(s));
        assertEquals(2, item.getBarWidth(s));
        List<Component> tip = new ArrayList<>();
        item.appendHoverText(s, Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
        assertEquals("Warp charges: 1 / 6", tip.get(tip.size() - 1).getString());
        Vec3 start = player.position();
        shoot();
        assertEquals(0, PhaseItem.getWarpCharges(s));
        assertEquals(20, player.getHealth());
        Vec3 d = player.position().subtract(start);
        assertEquals(0, d.y);
        assertTrue(Math.abs(d.x) > 2 && d.horizontalDistance() > 2.2 && d.horizontalDistance() < 5.8, d.toString());
    }

    @Test // Job 12: charges stop at the max of 6; with the warp mode off, or with no charge, the arrow lands.
    void warpStopsAtMaxAndNeedsModeAndCharge() {
        ItemStack s = phase(0);
        PhaseItem.setWarpCharges(s, 5);
        assertEquals(11, ((PhaseItem) s.getItem()).getBarWidth(s));
        tick(141);
        assertEquals(6, PhaseItem.getWarpCharges(s));
        tick(300);
        assertEquals(6, PhaseItem.getWarpCharges(s));
        AbilityUtils.castAbility(player, s, "warp");
        shoot();
        assertEquals(6, PhaseItem.getWarpCharges(s));
        float health = player.getHealth();
        assertTrue(health < 20);
        tick(20);
        AbilityUtils.castAbility(player, s, "warp");
        PhaseItem.setWarpCharges(s, 0);
        shoot();
        assertTrue(player.getHealth() < health);
    }

    @Test // Job 13: from relic level 5, on every 10th player tick each living entity within 8 blocks is moved with a 25% chance.
    void disorderMovesNearbyEntitiesAtChanceAndInterval() {
        ItemStack s = phase(4);
        List<Zombie> zs = new ArrayList<>();
        for (int x = -7; x <= 7; x++)
            for (int z = -7; z <= 7; z++)
                if (x != 0 || z != 0) zs.add(zombie(x, z));
        List<Vec3> spawn = zs.stream().map(Zombie::position).toList();
        tick(20);
        assertEquals(spawn, zs.stream().map(Zombie::position).toList());
        relic(s, 5, 0, null, 0);
        int firstMoves = -1;
        for (int i = 0; i < 20; i++) {
            List<Vec3> before = zs.stream().map(Zombie::position).toList();
            tick(1);
            int moved = 0;
            for (int j = 0; j < zs.size(); j++)
                if (before.get(j).equals(spawn.get(j)) && !zs.get(j).position().equals(spawn.get(j))) moved++;
            if (player.tickCount % 10 != 0) assertEquals(0, moved);
            else if (firstMoves < 0) firstMoves = moved;
        }
        assertTrue(firstMoves > 30 && firstMoves < 85, "moved " + firstMoves + " of 224");
    }
}
