// Stand-in for Minecraft's BlockTags: the block tags the mod checks (members are bound in Blocks).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BEDS = t("beds"), MINEABLE_WITH_AXE = t("mineable/axe"), SWORD_EFFICIENT = t("sword_efficient"), LOGS = t("logs");
    private static TagKey<Block> t(String id) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(id)); }
}
