// Stand-in for Minecraft's BedBlock: a two-block bed with facing and part.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<BedPart> PART = BlockStateProperties.BED_PART;
    /**
     * The default state holds only facing and part; Minecraft's bed state also carries an occupied
     * property.
     */
    public BedBlock() { super(0.2f, true, false, SoundType.WOOD, Map.of(FACING, Direction.NORTH, PART, BedPart.FOOT)); }
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(PART) == BedPart.HEAD ? facing.getOpposite() : facing;
    }
}
