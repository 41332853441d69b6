// Stand-in for Minecraft's Block: hardness, collision, full-cube shape and sound of a block kind.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final float hardness;
    private final boolean collision, fullCube;
    private final SoundType soundType;
    private final BlockState defaultState;
    public Block(float hardness, boolean collision, boolean fullCube, SoundType soundType, Map<Property<?>, Object> defaults) {
        this.hardness = hardness; this.collision = collision; this.fullCube = fullCube; this.soundType = soundType;
        // One default state is built here, and setValue later makes new objects; Minecraft builds
        // every state of a block up front.
        defaultState = new BlockState(this, defaults);
    }
    public BlockState defaultBlockState() { return defaultState; }
    public float getHardness() { return hardness; }
    public boolean hasCollision() { return collision; }
    public boolean isFullCube() { return fullCube; }
    public SoundType getSoundType() { return soundType; }
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
