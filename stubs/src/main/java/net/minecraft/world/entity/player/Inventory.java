// Stand-in for Minecraft's Inventory: main items, armor and offhand compartments of a player.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player player;
    public final List<ItemStack> items = filled(36), armor = filled(4), offhand = filled(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;

    public Inventory(Player player) { this.player = player; }
    private static List<ItemStack> filled(int n) { ItemStack[] a = new ItemStack[n]; Arrays.fill(a, ItemStack.EMPTY); return Arrays.asList(a); }

    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return 41; }
    private List<ItemStack> listFor(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
    public ItemStack getItem(int slot) { return slot < 0 || slot >= 41 ? ItemStack.EMPTY : listFor(slot).get(indexIn(slot)); }
    /**
     * A slot of 41 or more throws here, unlike Minecraft, which silently ignores it.
     */
    public void setItem(int slot, ItemStack stack) { listFor(slot).set(indexIn(slot), stack); }
    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty()) return ItemStack.EMPTY;
        ItemStack out = s.split(count);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return out;
    }
    public ItemStack removeFromSelected(boolean all) { ItemStack s = getSelected(); return s.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? s.getCount() : 1); }
    /**
     * Unlike Minecraft, merging skips the offhand and does not try the selected slot first, and a
     * partial insert returns false where Minecraft returns true.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++)
            if (items.get(i).isEmpty()) { items.set(i, stack.copyAndClear()); return true; }
        return stack.isEmpty();
    }
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }
    public int countItem(Item item) {
        int n = 0;
        for (List<ItemStack> l : compartments) for (ItemStack s : l) if (s.is(item)) n += s.getCount();
        return n;
    }
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }
    public void dropAll() {
        for (List<ItemStack> l : compartments)
            for (int i = 0; i < l.size(); i++) {
                ItemStack s = l.get(i);
                if (!s.isEmpty()) {
                    player.drop(s, true, false);
                    l.set(i, ItemStack.EMPTY);
                }
            }
    }
    public void tick() {
        for (List<ItemStack> l : compartments)
            for (int i = 0; i < l.size(); i++) {
                ItemStack s = l.get(i);
                if (!s.isEmpty()) s.getItem().inventoryTick(s, player.level(), player, i, l == items && i == selected);
            }
    }
}
