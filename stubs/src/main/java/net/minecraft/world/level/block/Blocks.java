// Stand-in for Minecraft's Blocks: the few block kinds the jobs touch, with their tags.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = reg("air", new Block(0, false, false, SoundType.EMPTY, Map.of()));
    public static final Block STONE = reg("stone", new Block(1.5f, true, true, SoundType.STONE, Map.of()));
    public static final Block DIRT = reg("dirt", new Block(0.5f, true, true, SoundType.GRAVEL, Map.of()));
    public static final Block BEDROCK = reg("bedrock", new Block(-1, true, true, SoundType.STONE, Map.of()));
    public static final Block OAK_LOG = reg("oak_log", log(), BlockTags.MINEABLE_WITH_AXE, BlockTags.LOGS);
    public static final Block STRIPPED_OAK_LOG = reg("stripped_oak_log", log(), BlockTags.MINEABLE_WITH_AXE, BlockTags.LOGS);
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(2, true, true, SoundType.WOOD, Map.of()), BlockTags.MINEABLE_WITH_AXE);
    public static final Block PUMPKIN = reg("pumpkin", new Block(1, true, true, SoundType.WOOD, Map.of()), BlockTags.MINEABLE_WITH_AXE, BlockTags.SWORD_EFFICIENT);
    /**
     * Only sword_efficient is attached; Minecraft also puts oak leaves in the leaves and
     * mineable/hoe tags.
     */
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(0.2f, true, false, SoundType.GRASS, Map.of()), BlockTags.SWORD_EFFICIENT);
    public static final Block COBWEB = reg("cobweb", new Block(4, false, false, SoundType.COBWEB, Map.of()));
    public static final Block RED_BED = reg("red_bed", new BedBlock(), BlockTags.BEDS);

    private static Block log() { return new Block(2, true, true, SoundType.WOOD, Map.of(BlockStateProperties.AXIS, Direction.Axis.Y)); }
    @SafeVarargs
    private static Block reg(String id, Block b, TagKey<Block>... tags) {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), b);
        // Tags are bound at registration here; in Minecraft block tags come from data pack files
        // when data loads.
        for (TagKey<Block> t : tags) BuiltInRegistries.BLOCK.addToTag(t, b);
        return b;
    }
    public static void bootstrap() {}
}
