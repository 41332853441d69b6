// Stand-in for Minecraft's Arrow: a plain arrow, optionally shot by an entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(Level level, double x, double y, double z) { super(level); setPos(x, y, z); }
    public Arrow(Level level, LivingEntity shooter) { this(level, shooter.getX(), shooter.getEyePosition().y - 0.1, shooter.getZ()); setOwner(shooter); }
}
