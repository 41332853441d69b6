package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModDataComponents.ProtectionShieldData;
import com.ts.somerelics.core.ModDataComponents.ShieldLayer;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.ProtectionItem;
import it.hurts.sskirillss.relics.utils.AbilityUtils;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.main.Main;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

// Protection at forcefield level 10 (5 layers, durability 30 growing 30% per layer, damage ratio 5, recharge 1%,
// health ratio 0.33, sec cap 0.33) and overclock level 5 (hit cap 0.05, 15 s, cooldown 75 s).
class ProtectionTest extends HostTest {
    static final ShieldLayer FULL = L(99, false, false);

    static ShieldLayer L(int dur, boolean broken, boolean dd) { return new ShieldLayer(dur, broken, dd, 0); }

    ItemStack prot(int rank) { return relic(relic(wear(ModItems.PROTECTION.get()), 20, rank, "forcefield", 10), 20, rank, "overclock", 5); }

    static void seed(ItemStack s, ShieldLayer first, ShieldLayer second) {
        ProtectionItem.setShieldData(s, new ProtectionShieldData(List.of(first, second, FULL, FULL, FULL), -1, 0, 0));
    }

    static ProtectionShieldData data(ItemStack s) { return s.get(ModDataComponents.PROTECTION_SHIELD.get()); }

    static ShieldLayer layer(ItemStack s, int i) { return data(s).layers().get(i); }

    void hit(float damage) { player.hurt(player.damageSources().generic(), damage); }

    void tickTo(long time) { tick((int) (time - level.getGameTime())); }

    void until(BooleanSupplier done) { for (int i = 0; i < 100 && !done.getAsBoolean(); i++) tick(1); }

    boolean cast(ItemStack s) { return AbilityUtils.castAbility(player, s, "overclock"); }

    int cooldown(ItemStack s) { return ((ProtectionItem) s.getItem()).getAbilityCooldown(player, s, "overclock"); }

    @Test // Job 9: a hit costs round(damage / 5) dur of the first unbroken layer (at least 1), a layer breaks at 0, the hit is cancelled whole.
    void forcefieldAbsorbsHitsAndBreaksLayersInOrder() {
        ItemStack s = prot(0);
        seed(s, L(30, false, false), FULL);
        hit(10);
        assertEquals(L(28, false, true), layer(s, 0));
        hit(1);
        assertEquals(27, layer(s, 0).dur());
        hit(500);
        assertEquals(L(0, true, true), layer(s, 0));
        hit(10);
        assertEquals(97, layer(s, 1).dur());
        assertEquals(20, player.getHealth());
    }

    @Test // Job 9: layers gain 1 on 60-tick steps, broken ones only on 120-tick steps and reboot at round(0.8 * 30); a hit (dd) layer skips one step.
    void layersRegenerateOnTheirStepsAndReboot() {
        ItemStack s = prot(0);
        tickTo(120);
        ProtectionItem.setShieldData(s, new ProtectionShieldData(List.of(L(23, true, false), L(10, false, true), L(10, false, false), FULL, FULL), -1, 0, 0));
        tickTo(179);
        assertEquals(10, layer(s, 2).dur());
        tickTo(180);
        assertEquals(List.of(L(23, true, false), L(10, false, false), L(11, false, false)), data(s).layers().subList(0, 3));
        tickTo(240);
        assertEquals(List.of(L(24, false, false), L(11, false, false), L(12, false, false)), data(s).layers().subList(0, 3));
    }

    @Test // Job 9: bulwark (rank 5) caps a layer's loss per second at round(37 * 0.33) = 12, where syntony made the max 30 + 20 * 0.33.
    void bulwarkCapsLossPerSecondOverSyntonyMax() {
        ItemStack s = prot(5);
        seed(s, L(37, false, false), FULL);
        hit(25);
        assertEquals(32, layer(s, 0).dur());
        hit(50);
        assertEquals(new ShieldLayer(25, false, true, 12), layer(s, 0));
        hit(100);
        assertEquals(25, layer(s, 0).dur());
        tickTo((level.getGameTime() / 20 + 1) * 20);
        hit(5);
        assertEquals(new ShieldLayer(24, false, true, 1), layer(s, 0));
        assertEquals(20, player.getHealth());
    }

    @Test // Job 10: overclock needs level 20 and an unbroken layer; the pinned layer loses at most round(30 * 0.05) = 2 a hit and never breaks; the key ends it broken with a 1500-tick cooldown.
    void overclockCapsHitsAndEndsByKeyWithCooldown() {
        ItemStack s = prot(0);
        cast(s);
        assertEquals(-1, data(s).act());
        seed(s, L(3, false, false), FULL);
        relic(s, 19, 0, null, 0);
        assertFalse(cast(s));
        relic(s, 20, 0, null, 0);
        assertTrue(cast(s));
        assertEquals(0, data(s).act());
        hit(500);
        hit(500);
        assertEquals(L(-1, false, true), layer(s, 0));
        assertEquals(20, player.getHealth());
        cast(s);
        assertEquals(-1, data(s).act());
        assertEquals(L(-1, true, true), layer(s, 0));
        assertEquals(1500, cooldown(s));
        seed(s, L(30, false, false), FULL);
        cast(s);
        assertEquals(-1, data(s).act());
    }

    @Test // Job 10: overclock ends after 15 s (no regeneration meanwhile) and on unequip, each leaving the pinned layer broken and the cooldown set.
    void overclockEndsByTimeAndByUnequip() {
        ItemStack s = prot(0);
        seed(s, L(30, false, false), L(10, false, false));
        cast(s);
        long end = level.getGameTime() + 300;
        tickTo(end - 1);
        assertEquals(0, data(s).act());
        assertEquals(10, layer(s, 1).dur());
        tick(1);
        assertEquals(-1, data(s).act());
        assertEquals(L(0, true, false), layer(s, 0));
        assertEquals(1500, cooldown(s));
        var curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        curios.setEquippedCurio("charm", 0, ItemStack.EMPTY);
        ItemStack t = prot(0);
        seed(t, L(30, false, false), FULL);
        cast(t);
        curios.setEquippedCurio("charm", 0, ItemStack.EMPTY);
        assertEquals(-1, data(t).act());
        assertEquals(L(0, true, false), layer(t, 0));
        assertEquals(1500, cooldown(t));
    }

    @Test // Job 11: at rank 3 an arrow costs 1 dur and returns at its shooter, mob or player, as the player's crit arrow with 1.5x base damage.
    void barrierReflectsArrowsAtTheShooter() {
        ItemStack s = prot(3);
        seed(s, L(30, false, false), FULL);
        Zombie z = zombie(2, 10);
        Arrow a = new Arrow(level, 0, 65, 3);
        a.setOwner(z);
        a.setDeltaMovement(0, 0, -1.5);
        level.addFreshEntity(a);
        until(() -> a.getOwner() == player);
        assertTrue(a.isCritArrow());
        assertEquals(3.0, a.getBaseDamage());
        assertEquals(AbstractArrow.Pickup.CREATIVE_ONLY, a.pickup);
        assertTrue(a.getDeltaMovement().z > 1.7 && a.getDeltaMovement().x > 0.3);
        assertEquals(29, layer(s, 0).dur());
        until(() -> z.getHealth() < 20);
        assertTrue(z.getHealth() < 20);
        var other = Main.join(server, "Other");
        other.teleportTo(-2, 64, 10);
        Arrow b = new Arrow(level, 0, 65, 3);
        b.setOwner(other);
        b.setDeltaMovement(0, 0, -1.5);
        level.addFreshEntity(b);
        until(() -> other.getHealth() < 20);
        assertTrue(other.getHealth() < 20);
        assertEquals(28, layer(s, 0).dur());
        assertEquals(20, player.getHealth());
    }

    @Test // Job 11: shulker bullets retarget their shooter, hurting projectiles are re-aimed at their acceleration, own arrows pass free; none below rank 3.
    void barrierReflectsBulletsAndFireballsButNotOwnArrows() {
        ItemStack s = prot(3);
        seed(s, L(30, false, false), FULL);
        Zombie z = zombie(0, 3);
        ShulkerBullet b = new ShulkerBullet(level, z, player, Direction.Axis.Y);
        level.addFreshEntity(b);
        until(() -> b.getOwner() == player);
        assertSame(z, b.getFinalTarget());
        until(() -> z.getHealth() < 20);
        assertEquals(16, z.getHealth());
        SmallFireball f = new SmallFireball(level, 0, 65, 3, new Vec3(0, 0, -1));
        f.setOwner(z);
        level.addFreshEntity(f);
        until(() -> f.getOwner() == player);
        assertTrue(f.getDeltaMovement().z > 0 && f.getDeltaMovement().length() < 0.5);
        Arrow own = new Arrow(level, player);
        own.setDeltaMovement(0, 1, 0);
        level.addFreshEntity(own);
        tick(60);
        assertTrue(own.getY() < 64.5);
        assertEquals(28, layer(s, 0).dur());
        assertEquals(20, player.getHealth());
        relic(s, 20, 2, null, 0);
        Arrow a = new Arrow(level, 0, 65, 3);
        a.setOwner(z);
        a.setDeltaMovement(0, 0, -1.5);
        level.addFreshEntity(a);
        tick(3);
        assertSame(z, a.getOwner());
    }
}
