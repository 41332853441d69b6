// Stand-in for Minecraft's SmallFireball: a hurting projectile that burns what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends AbstractHurtingProjectile {
    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) { super(level, x, y, z, movement); }
    protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().setRemainingFireTicks(100);
        hit.getEntity().hurt(damageSources().fireball(this, getOwner()), 5.0f);
        discard();
    }
}
