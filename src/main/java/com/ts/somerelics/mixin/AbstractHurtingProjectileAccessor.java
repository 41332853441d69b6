/*
 * Mixin invoker that exposes AbstractHurtingProjectile's inaccessible assignDirectionalMovement,
 * so mod code can set a hurting projectile's direction and acceleration power.
 */
package com.ts.somerelics.mixin;

import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractHurtingProjectile.class)
public interface AbstractHurtingProjectileAccessor {
    @Invoker("assignDirectionalMovement")
    void invokeAssignDirectionalMovement(Vec3 movement, double accelerationPower);
}
