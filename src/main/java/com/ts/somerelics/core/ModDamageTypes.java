/*
 * Gives the soul damage type a registry key and builds a DamageSource for any damage type key from
 * the level's own registries.
 */
package com.ts.somerelics.core;

import com.ts.somerelics.Somerelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public class ModDamageTypes {

    /**
     * Defined by data/somerelics/damage_type/soul_damage.json.
     */
    public static final ResourceKey<DamageType> SOUL_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath(Somerelics.MOD_ID, "soul_damage"));

    /**
     * Throws from lookupOrThrow or orElseThrow when the registry or the key is missing. Nothing is
     * cached, so each call looks the holder up again.
     */
    public static DamageSource getSource(Level level, ResourceKey<DamageType> key) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).get(key).orElseThrow());
    }
}
