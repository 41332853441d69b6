// Stand-in for Minecraft's Item: an item kind with default components and the hooks the mod overrides.
package net.minecraft.world.item;

import java.util.*;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;

    public Item(Properties properties) {
        components = Collections.unmodifiableMap(new LinkedHashMap<>(properties.components));
        maxStackSize = properties.maxStackSize;
    }
    public Item asItem() { return this; }
    public Map<DataComponentType<?>, Object> components() { return components; }
    public int getDefaultMaxStackSize() { return maxStackSize; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    public boolean isBarVisible(ItemStack stack) { return false; }
    /**
     * Fixed at full width here, while Minecraft scales the width from 0 to 13 by remaining
     * durability.
     */
    public int getBarWidth(ItemStack stack) { return 13; }
    /**
     * Fixed white here, while Minecraft shifts the hue from red to green with remaining
     * durability.
     */
    public int getBarColor(ItemStack stack) { return 0xFFFFFF; }
    /**
     * Always passes here, while Minecraft starts eating when the item has food properties and the
     * player can eat.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {}
    public boolean isDamageable(ItemStack stack) { return false; }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public int getEnchantmentValue() { return 0; }
    /**
     * Always false here, while Minecraft allows enchanting damageable items that stack to one.
     */
    public boolean isEnchantable(ItemStack stack) { return false; }
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) { return false; }
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return false; }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        /**
         * Ignored in this stub, while Minecraft stores the rarity as a component.
         */
        public Properties rarity(Rarity r) { return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
        default Level level() { return null; }
        static TooltipContext of(Level level) { return new TooltipContext() { public Level level() { return level; } }; }
    }
}
