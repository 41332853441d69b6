// Stand-in for Minecraft's MobEffect: a status effect with an optional periodic action.
package net.minecraft.world.effect;

import java.util.function.ObjIntConsumer;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final int interval;
    private final ObjIntConsumer<LivingEntity> action;
    /**
     * The game's MobEffect constructor takes a category and colour instead.
     */
    public MobEffect(int interval, ObjIntConsumer<LivingEntity> action) { this.interval = interval; this.action = action; }
    public void tick(LivingEntity entity, int duration, int amplifier) {
        if (action == null) return;
        int every = interval >> amplifier;
        if (every <= 0 || duration % every == 0) action.accept(entity, amplifier);
    }
}
