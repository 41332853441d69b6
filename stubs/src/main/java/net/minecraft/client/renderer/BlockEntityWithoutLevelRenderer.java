// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: base of custom item renderers (nothing is drawn here).
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

public class BlockEntityWithoutLevelRenderer {
    public BlockEntityWithoutLevelRenderer() {}
    public void renderByItem(ItemStack stack) {}
}
