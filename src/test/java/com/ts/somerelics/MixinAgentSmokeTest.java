// Checks that the host agent had the real Mixin apply somerelics.mixins.json when the host classes loaded.
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class MixinAgentSmokeTest {
    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, false, MixinAgentSmokeTest.class.getClassLoader());
    }

    private static List<String> handlers(String target) throws ClassNotFoundException {
        return Arrays.stream(load(target).getDeclaredMethods()).map(Method::getName).filter(n -> n.contains("somerelics$")).toList();
    }

    private static void assertHandler(String target, String handler) throws ClassNotFoundException {
        List<String> found = handlers(target);
        assertTrue(found.stream().anyMatch(n -> n.endsWith(handler)), target + " lacks " + handler + ", has " + found);
    }

    @Test
    void mixinReachedTheDefaultPhase() {
        assertEquals(MixinEnvironment.Phase.DEFAULT, MixinEnvironment.getCurrentEnvironment().getPhase());
    }

    @Test
    void injectorsAreMergedIntoTheirTargets() throws Exception {
        assertHandler("net.minecraft.world.entity.player.Inventory", "somerelics$filterDeathDrops");
        assertHandler("net.minecraft.server.level.ServerPlayer", "somerelics$restoreRemainingInventory");
        assertHandler("net.neoforged.neoforge.common.CommonHooks", "somerelics$preventUnintendedToss");
        String listener = "net.minecraft.server.network.ServerGamePacketListenerImpl";
        for (String h : List.of("interceptPlayerMove", "markPlayerActionDropHead", "markPlayerActionDropReturn",
                "markContainerDropHead", "markContainerDropReturn")) assertHandler(listener, "somerelics$" + h);
    }

    @Test
    void accessorsAreImplementedByTheirTargets() throws Exception {
        assertTrue(load("com.ts.somerelics.mixin.ShulkerBulletAccessor")
                .isAssignableFrom(load("net.minecraft.world.entity.projectile.ShulkerBullet")));
        assertTrue(load("com.ts.somerelics.mixin.AbstractHurtingProjectileAccessor")
                .isAssignableFrom(load("net.minecraft.world.entity.projectile.AbstractHurtingProjectile")));
    }
}
