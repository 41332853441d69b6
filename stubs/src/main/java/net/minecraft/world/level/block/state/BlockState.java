// Stand-in for Minecraft's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;
    public BlockState(Block block, Map<Property<?>, Object> values) { this.block = block; this.values = Map.copyOf(values); }
    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isIn(tag, block); }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) values.get(p);
    }
    public <T, V extends T> BlockState setValue(Property<T> p, V v) {
        getValue(p);
        Map<Property<?>, Object> m = new HashMap<>(values);
        m.put(p, v);
        return new BlockState(block, m);
    }
    /**
     * This and blocksMotion read only the block's collision flag; Minecraft derives both from the
     * state's shapes and block kind.
     */
    public boolean isSolid() { return block.hasCollision(); }
    public boolean blocksMotion() { return block.hasCollision(); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.isFullCube(); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.getHardness(); }
    public SoundType getSoundType(BlockGetter level, BlockPos pos, Entity entity) { return block.getSoundType(); }
    /**
     * Compared by value because setValue makes new objects; Minecraft keeps one canonical object
     * per value set and compares by identity.
     */
    public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
