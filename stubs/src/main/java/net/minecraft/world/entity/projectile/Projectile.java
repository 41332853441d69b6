// Stand-in for Minecraft's Projectile: an owned flying entity that hits blocks and entities (posting ProjectileImpactEvent).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;
    private boolean leftOwner; // as in the game: the owner can be hit once the projectile has left it
    protected Projectile(Level level) { super(level, 0.5f, 0.5f); }
    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(getRandom().nextGaussian() * 0.0075 * inaccuracy, getRandom().nextGaussian() * 0.0075 * inaccuracy,
                getRandom().nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        setXRot((float) Math.toDegrees(Math.atan2(v.y, v.horizontalDistance())));
    }
    /**
     * Minecraft also requires the target to accept projectile hits; that check is absent here.
     */
    protected boolean canHitEntity(Entity e) { return !e.isSpectator() && e.isAlive() && (e != owner || leftOwner) && e != this; }
    protected double getDefaultGravity() { return 0.05; }
    public void tick() {
        tickCount++;
        if (!leftOwner) leftOwner = owner == null || !getBoundingBox().expandTowards(getDeltaMovement()).inflate(1).intersects(owner.getBoundingBox());
        Vec3 from = position(), to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult eh = ProjectileUtil.getEntityHitResult(level(), this, from, to, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1), this::canHitEntity);
        if (eh != null) hit = eh;
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) onHit(hit);
        if (isRemoved()) return;
        setPos(position().add(getDeltaMovement()));
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getDefaultGravity(), 0));
    }
    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }
    protected void onHitEntity(EntityHitResult hit) {}
    /**
     * A block hit here just removes the projectile; Minecraft's base method instead lets the
     * struck block react and leaves removal to subclasses.
     */
    protected void onHitBlock(BlockHitResult hit) { discard(); }
}
