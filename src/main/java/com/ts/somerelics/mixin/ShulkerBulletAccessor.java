/*
 * Mixin accessor for a shulker bullet's private homing state and its move-direction chooser, so
 * mod code can retarget a bullet. finalTarget holds the entity and targetId holds its UUID, and
 * they should be set together.
 */
package com.ts.somerelics.mixin;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ShulkerBullet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ShulkerBullet.class)
public interface ShulkerBulletAccessor {
    @Accessor("finalTarget")
    void setFinalTarget(Entity target);

    @Accessor("targetId")
    void setTargetId(UUID targetId);

    @Invoker("selectNextMoveDirection")
    void invokeSelectNextMoveDirection(Direction.Axis excluded);
}
