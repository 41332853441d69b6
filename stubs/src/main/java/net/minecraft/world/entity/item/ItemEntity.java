// Stand-in for Minecraft's ItemEntity: an item stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay, age;
    private UUID thrower;
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { super(level, 0.25f, 0.25f); setPos(x, y, z); item = stack; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setThrower(Entity e) { thrower = e.getUUID(); }
    protected double getDefaultGravity() { return 0.04; }
    /**
     * Unlike Minecraft, nearby stacks never merge here, and a 32767 pickup delay still counts
     * down.
     */
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= 6000 || item.isEmpty()) discard();
    }
}
