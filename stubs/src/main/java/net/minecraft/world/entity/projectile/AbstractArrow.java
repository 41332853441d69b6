// Stand-in for Minecraft's AbstractArrow: an arrow with base damage, crit flag and pickup rule.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean crit, inGround;
    protected AbstractArrow(Level level) { super(level); }
    public double getBaseDamage() { return baseDamage; }
    public void setBaseDamage(double d) { baseDamage = d; }
    public boolean isCritArrow() { return crit; }
    public void setCritArrow(boolean c) { crit = c; }
    /**
     * An arrow in the ground here only counts ticks and never despawns, unlike Minecraft, which
     * removes it after 1200 ticks.
     */
    public void tick() { if (!inGround) super.tick(); else tickCount++; }
    protected void onHitEntity(EntityHitResult hit) {
        int dmg = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0, Integer.MAX_VALUE));
        if (crit) dmg += getRandom().nextInt(dmg / 2 + 2);
        if (hit.getEntity().hurt(damageSources().arrow(this, getOwner() != null ? getOwner() : this), dmg)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }
    protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation());
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        crit = false;
    }
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
