// Stand-in for Minecraft's SoundType: the sounds of a block material.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public record SoundType(String name) {
    public static final SoundType EMPTY = new SoundType("empty"), STONE = new SoundType("stone"), GRAVEL = new SoundType("gravel"),
            WOOD = new SoundType("wood"), COBWEB = new SoundType("cobweb"), GRASS = new SoundType("grass");
    /**
     * Built afresh from the name on each call; Minecraft's SoundType holds fixed events from
     * SoundEvents.
     */
    public SoundEvent getHitSound() { return new SoundEvent(ResourceLocation.withDefaultNamespace("block." + name + ".hit")); }
}
