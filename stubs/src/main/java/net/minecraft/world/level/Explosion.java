// Stand-in for Minecraft's Explosion: a blast center, radius and the blocks it would break.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    /**
     * Filled by Level.explode in this stub rather than by the explosion's own ray casting.
     */
    private final List<BlockPos> toBlow = new ArrayList<>();
    public Explosion(Level level, Entity source, double x, double y, double z, float radius) { this.level = level; this.source = source; center = new Vec3(x, y, z); this.radius = radius; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
    public List<BlockPos> getToBlow() { return toBlow; }
}
