// Stand-in for Minecraft's GameRenderer: keeps the item whose activation (totem-style) is being shown.
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private ItemStack itemActivationItem;
    private int activations;
    public void displayItemActivation(ItemStack stack) { itemActivationItem = stack; activations++; }
    public ItemStack getItemActivationItem() { return itemActivationItem; }
    public int getItemActivationCount() { return activations; }
}
