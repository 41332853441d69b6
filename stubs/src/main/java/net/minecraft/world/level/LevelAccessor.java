// Stand-in for Minecraft's LevelAccessor: the level as seen by block events.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
}
