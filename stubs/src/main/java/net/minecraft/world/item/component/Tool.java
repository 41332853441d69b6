// Stand-in for Minecraft's Tool component: mining speed rules per block.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no isCorrectForDrops here, while Minecraft's Tool also answers whether a block drops loot
 * when mined with it.
 */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    public float getMiningSpeed(BlockState state) {
        for (Rule r : rules) if (r.speed().isPresent() && r.blocks().contains(state.getBlock())) return r.speed().get();
        return defaultMiningSpeed;
    }
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(List<Block> blocks, float speed) { return new Rule(HolderSet.direct(blocks), Optional.of(speed), Optional.of(true)); }
        public static Rule overrideSpeed(TagKey<Block> tag, float speed) { return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.of(speed), Optional.empty()); }
    }
}
