// Stand-in for Minecraft's DamageTypes: keys of the built-in damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = k("generic"), GENERIC_KILL = k("generic_kill"), MAGIC = k("magic"), INDIRECT_MAGIC = k("indirect_magic"),
            PLAYER_ATTACK = k("player_attack"), MOB_ATTACK = k("mob_attack"), ARROW = k("arrow"), MOB_PROJECTILE = k("mob_projectile"),
            FIREBALL = k("fireball"), FALL = k("fall"), IN_FIRE = k("in_fire"), ON_FIRE = k("on_fire"), WITHER = k("wither"),
            EXPLOSION = k("explosion"), PLAYER_EXPLOSION = k("player_explosion"), THORNS = k("thorns"), FELL_OUT_OF_WORLD = k("fell_out_of_world"), STARVE = k("starve");
    private static ResourceKey<DamageType> k(String id) { return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id)); }
    /**
     * Each type takes its path as msgId and exhaustion 0.1; Minecraft's msgIds often differ, such
     * as inFire for in_fire, and some exhaustions are zero.
     */
    public static void bootstrap(Registry<DamageType> r) {
        for (ResourceKey<DamageType> key : new ResourceKey[]{GENERIC, GENERIC_KILL, MAGIC, INDIRECT_MAGIC, PLAYER_ATTACK, MOB_ATTACK, ARROW, MOB_PROJECTILE,
                FIREBALL, FALL, IN_FIRE, ON_FIRE, WITHER, EXPLOSION, PLAYER_EXPLOSION, THORNS, FELL_OUT_OF_WORLD, STARVE})
            Registry.register(r, key.location(), new DamageType(key.location().getPath(), 0.1f));
    }
}
