// Stand-in for Minecraft's ParticleOptions: what a particle packet carries; nothing is rendered here.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
