// Stand-in for Minecraft's AbstractContainerMenu: an open screen's server side with the stack on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    /**
     * Does nothing in this stub, unlike Minecraft, which syncs changed slots to listeners.
     */
    public void broadcastChanges() { }
    public void removed(Player player) {
        ItemStack c = carried;
        carried = ItemStack.EMPTY;
        if (!c.isEmpty()) {
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(c);
            else player.drop(c, false);
        }
    }
}
