// Stand-in for Minecraft's Items: the vanilla items the host and the jobs use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = reg("air", new Item(new Item.Properties()));
    public static final Item STONE = block("stone", Blocks.STONE), DIRT = block("dirt", Blocks.DIRT), OAK_LOG = block("oak_log", Blocks.OAK_LOG),
            STRIPPED_OAK_LOG = block("stripped_oak_log", Blocks.STRIPPED_OAK_LOG), OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS),
            COBWEB = block("cobweb", Blocks.COBWEB), RED_BED = reg("red_bed", new BlockItem(Blocks.RED_BED, new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND = reg("diamond", new Item(new Item.Properties())), STICK = reg("stick", new Item(new Item.Properties())),
            ARROW = reg("arrow", new Item(new Item.Properties()));
    /**
     * Has only a stack size of one here, while Minecraft's netherite axe also has durability, fire
     * resistance, tool rules and attack attributes.
     */
    public static final Item NETHERITE_AXE = reg("netherite_axe", new AxeItem(new Item.Properties().stacksTo(1)));
    private static Item block(String id, Block b) { return reg(id, new BlockItem(b, new Item.Properties())); }
    private static Item reg(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item); }
    public static void bootstrap() {}
}
