// Stand-in for Minecraft's ShulkerBullet: a slow projectile that steers toward its target entity.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ShulkerBullet extends Projectile {
    private Entity finalTarget;
    private UUID targetId;
    private Direction currentMoveDirection;
    public ShulkerBullet(Level level, LivingEntity shooter, Entity target, Direction.Axis axis) {
        super(level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getY() + 0.5, shooter.getZ());
        setNoGravity(true);
        finalTarget = target;
        targetId = target.getUUID();
        selectNextMoveDirection(axis);
    }
    public Entity getFinalTarget() { return finalTarget; }
    private void selectNextMoveDirection(Direction.Axis axis) {
        if (finalTarget == null) return;
        Vec3 to = finalTarget.position().add(0, finalTarget.getBbHeight() * 0.5, 0).subtract(position());
        currentMoveDirection = Direction.getNearest(axis == Direction.Axis.X ? 0 : to.x, axis == Direction.Axis.Y ? 0 : to.y, axis == Direction.Axis.Z ? 0 : to.z);
        // Unlike Minecraft, whose bullet travels in axis-aligned steps, velocity here points
        // straight at the target's middle.
        setDeltaMovement(to.normalize().scale(0.15));
    }
    public void tick() {
        if (finalTarget == null && targetId != null && level() instanceof ServerLevel sl) finalTarget = sl.getEntity(targetId);
        if (finalTarget != null && !finalTarget.isAlive()) finalTarget = null;
        if (finalTarget != null && tickCount % 10 == 0) selectNextMoveDirection(currentMoveDirection == null ? null : currentMoveDirection.getAxis());
        super.tick();
    }
    /**
     * Hits here only deal 4 damage; Minecraft's bullet also gives the target Levitation.
     */
    protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().mobProjectile(this, getOwner()), 4.0f);
        discard();
    }
}
