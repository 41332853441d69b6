// Stand-in for Minecraft's AxeItem: using it on a log strips the log.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class AxeItem extends Item {
    /**
     * Holds only oak in this stub, while Minecraft maps every log and wood kind.
     */
    public static final Map<Block, Block> STRIPPABLES = Map.of(Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG);
    public AxeItem(Properties properties) { super(properties); }
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Block stripped = STRIPPABLES.get(state.getBlock());
        if (stripped == null) return InteractionResult.PASS;
        BlockState next = stripped.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.AXIS)) next = next.setValue(BlockStateProperties.AXIS, state.getValue(BlockStateProperties.AXIS));
        level.playSound(ctx.getPlayer(), pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1.0f, 1.0f);
        // Unlike Minecraft, the stub does not damage the axe for stripping.
        level.setBlock(pos, next, 11);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return ItemAbilities.DEFAULT_AXE_ACTIONS.contains(ability); }
}
