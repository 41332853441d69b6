// Stand-in for Minecraft's AbstractHurtingProjectile: a gravity-less projectile that keeps accelerating along its heading.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;
    protected AbstractHurtingProjectile(Level level, double x, double y, double z, Vec3 movement) {
        super(level);
        setPos(x, y, z);
        setNoGravity(true);
        assignDirectionalMovement(movement, accelerationPower);
    }
    private void assignDirectionalMovement(Vec3 movement, double power) {
        accelerationPower = power;
        setDeltaMovement(movement.normalize().scale(power));
        hasImpulse = true;
    }
    public void tick() {
        super.tick();
        // Drag here is always 0.95, unlike Minecraft, which slows the projectile more in water.
        if (!isRemoved()) setDeltaMovement(getDeltaMovement().add(getDeltaMovement().normalize().scale(accelerationPower)).scale(0.95));
    }
}
