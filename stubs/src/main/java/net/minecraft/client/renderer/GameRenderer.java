// Stand-in for Minecraft's GameRenderer: keeps the item whose activation (totem-style) is being shown.
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    public void displayItemActivation(ItemStack stack) { }
}
