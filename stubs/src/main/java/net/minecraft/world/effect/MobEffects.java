// Stand-in for Minecraft's MobEffects: the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four of the game's effects exist here.
 */
public final class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = reg("blindness", new MobEffect(0, null));
    public static final Holder<MobEffect> POISON = reg("poison", new MobEffect(25, (e, amp) -> { if (e.getHealth() > 1) e.hurt(e.damageSources().magic(), 1); }));
    public static final Holder<MobEffect> WITHER = reg("wither", new MobEffect(40, (e, amp) -> e.hurt(e.damageSources().wither(), 1)));
    public static final Holder<MobEffect> REGENERATION = reg("regeneration", new MobEffect(50, (e, amp) -> e.heal(1)));
    private static Holder<MobEffect> reg(String id, MobEffect effect) { return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect); }
    public static void bootstrap() {}
}
