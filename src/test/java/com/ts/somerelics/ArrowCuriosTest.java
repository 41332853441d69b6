package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Arrow.LumenArrowItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ArrowCuriosTest extends BowHostTest {

    Zombie floating(double y, double z) {
        Zombie e = target(0, z);
        e.setNoGravity(true);
        e.setPos(0, y, z);
        return e;
    }

    @Test
    void scatterSplitsOnHitAndHalvesItsRank() {
        // Job 21: a resonance hit sends round(scatter_count) sub-arrows up into the next zombie; only secondary_split (rank 2) splits them again.
        bow(1);
        ItemStack scatter = relic(wear(ModItems.SPARK_SCATTER.get()), 0, 0, "scatter", 0);
        long n = Math.max(1, Math.round(stat(scatter, "scatter", "scatter_count")));
        Zombie a = target(0, 4), b = floating(70, 4), c = floating(76, 4);
        shoot(20, 15);
        assertEquals(24, taken(a), 1e-3);
        assertEquals(n * 4.5f, taken(b), 1e-3);
        assertEquals(0, taken(c));
        bow(1);
        relic(scatter, 0, 2, "scatter", 0);
        shoot(20, 15);
        assertEquals(2 * n * 4.5f, taken(b), 1e-3);
        assertEquals(n * n * 4.5f, taken(c), 1e-3);
    }

    @Test
    void decayPoisonsWithersFromRank2AndRicochetsThroughTheChain() {
        // Job 22: poison II for 14 s, wither II for 10 s from rank 2; from rank 3 ricochet_count (6) hops, each killing the next 1-health zombie.
        bow(1);
        ItemStack decay = relic(wear(ModItems.DECAY.get()), 0, 1, "decay", 10);
        Zombie z = target(0, 3.5);
        List<Zombie> line = new ArrayList<>();
        for (int i = 6; i <= 18; i += 2) line.add(zombie(0, i));
        line.forEach(e -> e.setHealth(1));
        shoot(20, 2);
        assertEquals(280, z.getEffect(MobEffects.POISON).getDuration());
        assertEquals(1, z.getEffect(MobEffects.POISON).getAmplifier());
        assertFalse(z.hasEffect(MobEffects.WITHER));
        bow(1);
        relic(decay, 0, 2, "decay", 10);
        shoot(20, 2);
        assertEquals(200, z.getEffect(MobEffects.WITHER).getDuration());
        assertEquals(1, z.getEffect(MobEffects.WITHER).getAmplifier());
        assertTrue(line.stream().allMatch(Zombie::isAlive));
        bow(1);
        relic(decay, 0, 3, "decay", 10);
        shoot(20, 30);
        assertEquals(List.of(18.0), line.stream().filter(Zombie::isAlive).map(Zombie::getZ).toList());
    }

    @Test
    void lumenBurnsAndItsCloudRainsAtItsIntervalUntilItExpires() throws Exception {
        // Job 22: 8 s of fire; from rank 2 a cloud fires a 3-damage arrow every 4 ticks for 7 s (35 arrows), then stops.
        bow(1);
        ItemStack lumen = relic(wear(ModItems.LUMEN.get()), 0, 1, "lumen", 10);
        Zombie z = target(0, 4);
        shoot(20, 2);
        assertEquals(160, z.getRemainingFireTicks());
        z.setRemainingFireTicks(0);
        tick(20);
        assertEquals(24, taken(z), 1e-3);
        bow(1);
        relic(lumen, 0, 2, "lumen", 10);
        shoot(20, 2);
        z.setRemainingFireTicks(0);
        tick(150);
        assertEquals(48 + 35 * 3, taken(z), 1e-3);
        tick(40);
        assertEquals(48 + 35 * 3, taken(z), 1e-3);
        // A cloud still raining when its world is left goes at the next server's first tick.
        bow(1);
        shoot(20, 2);
        Main.startServer().tickServer();
        Field clouds = LumenArrowItem.class.getDeclaredField("ACTIVE_CLOUDS");
        clouds.setAccessible(true);
        assertEquals(List.of(), clouds.get(null));
    }

    @Test
    void skyfallBoostsResonanceShotsAndCallsADelayedBeamThroughWalls() {
        // Job 23: x2 damage only on a resonance shot; from rank 2 a beam (2.5 x 48) 20 ticks after the hit, shockwave (2 x 48) aside; a roof stops it below rank 3.
        bow(0);
        ItemStack sky = relic(wear(ModItems.SKYFALL.get()), 0, 1, "skyfall", 10);
        Zombie z = target(0, 4), side = target(1.5, 4);
        shoot(20, 3);
        assertEquals(24, taken(z), 1e-3);
        bow(1);
        shoot(20, 30);
        blocks(-1, 1, 68, 68, 3, 5);
        bow(1);
        relic(sky, 0, 2, "skyfall", 10);
        shoot(20, 30);
        assertEquals(24 + 2 * 48, taken(z), 1e-3);
        bow(1);
        relic(sky, 0, 3, "skyfall", 10);
        shoot(20, 2);
        tick(19);
        assertEquals(24 + 3 * 48, taken(z), 1e-3);
        assertEquals(0, taken(side));
        tick(1);
        assertEquals(24 + 3 * 48 + 120, taken(z), 1e-3);
        assertEquals(96, taken(side), 1e-3);
    }
}
