package com.ts.somerelics.item.Arrow;

import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * All core-arrow items descend from this class.
 */
public abstract class SomeRelicArrowCurioBase extends SomeRelicWearableItemBase {

    /**
     * Every core-arrow item is a wearable relic and takes its item properties through this
     * constructor.
     */
    public SomeRelicArrowCurioBase(Properties properties) {
        super(properties);
    }

    /**
     * Returns the item one position after myIndex in the ordered pipeline,
     * or null if the pipeline is null or this is the last entry.
     *
     * @param pipeline Ordered list of Curio ItemStacks
     * @param myIndex  The index of the current item in pipeline
     */
    public static Item getNextCurioItem(List<ItemStack> pipeline, int myIndex) {
        // Return the item one ahead, if any
        if (pipeline == null || myIndex + 1 >= pipeline.size()) return null;
        // The bounds check above makes this index valid. A myIndex of -1 yields the first entry.
        return pipeline.get(myIndex + 1).getItem();
    }

    /**
     * All fields available per-hit:
     * @param shooter      Player who fired
     * @param bowStack     Bow item
     * @param myCurio      This relic's ItemStack  (NBT via DataComponents.CUSTOM_DATA)
     * @param hitTarget    The entity struck
     * @param lastHitPos   Position at moment of impact
     * @param velocity     Velocity vector AT impact (direction + magnitude)
     * @param pipeline     Ordered list of Curio ItemStacks (this stack included)
     * @param myIndex      Index of this item in pipeline
     */
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack myCurio,
                               LivingEntity hitTarget, Vec3 lastHitPos, Vec3 velocity,
                               List<ItemStack> pipeline, int myIndex) {}

    /** Overload supplying raw arrow damage; by default ignores it and delegates to the variant above. */
    public void onRayHitEntity(Player shooter, ItemStack bowStack, ItemStack myCurio,
                               LivingEntity hitTarget, Vec3 lastHitPos, Vec3 velocity,
                               List<ItemStack> pipeline, int myIndex, float arrowDamage) {
        // Subclasses that override only the eight-argument variant still run when callers pass a
        // damage value.
        onRayHitEntity(shooter, bowStack, myCurio, hitTarget, lastHitPos, velocity, pipeline, myIndex);
    }

}
