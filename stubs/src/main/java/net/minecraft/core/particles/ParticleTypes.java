// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Not registered anywhere here, unlike Minecraft, where each particle type lives in a
     * registry.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = s("campfire_cosy_smoke"), CRIT = s("crit"), DRAGON_BREATH = s("dragon_breath"),
            ELECTRIC_SPARK = s("electric_spark"), ENCHANT = s("enchant"), END_ROD = s("end_rod"), FLAME = s("flame"),
            GLOW_SQUID_INK = s("glow_squid_ink"), HAPPY_VILLAGER = s("happy_villager"), LAVA = s("lava"), PORTAL = s("portal"),
            REVERSE_PORTAL = s("reverse_portal"), SOUL = s("soul"), SOUL_FIRE_FLAME = s("soul_fire_flame"), SWEEP_ATTACK = s("sweep_attack"),
            SMOKE = s("smoke"), EXPLOSION = s("explosion");
    private static SimpleParticleType s(String name) { return new SimpleParticleType(name); }
}
