// Stand-in for Minecraft's BlockStateProperties: the properties the host's blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing");
    public static final Property<BedPart> BED_PART = new Property<>("part");
    public static final Property<Direction.Axis> AXIS = new Property<>("axis");
}
