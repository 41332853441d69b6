// Stand-in for Minecraft's Mob: a living entity that can hold a target.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private LivingEntity target;
    public Mob(Level level) { super(level, 0.6f, 1.95f); }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
