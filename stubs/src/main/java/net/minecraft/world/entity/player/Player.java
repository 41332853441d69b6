// Stand-in for Minecraft's Player: inventory, container menu, food, sleeping, dropping and attacking.
package net.minecraft.world.entity.player;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(0) {};
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final FoodData foodData = new FoodData();
    private final String name;
    protected int sleepCounter;

    public Player(Level level, String name) {
        super(level, 0.6f, 1.8f);
        this.name = name;
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }
    public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public float getEyeHeight() { return 1.62f; }
    public ItemStack getMainHandItem() { return inventory.getSelected(); }
    public ItemStack getOffhandItem() { return inventory.offhand.get(0); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else inventory.offhand.set(0, stack);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return CommonHooks.onPlayerTossEvent(this, stack, includeThrowerName); }
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        ItemEntity e = createItemDrop(stack, dropAround, includeThrowerName);
        if (e != null) level().addFreshEntity(e);
        return e;
    }
    public ItemEntity createItemDrop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        if (includeThrowerName) e.setThrower(this);
        if (dropAround) {
            double f = getRandom().nextFloat() * 0.5, a = getRandom().nextFloat() * Math.PI * 2;
            e.setDeltaMovement(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
        } else e.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        return e;
    }
    public void closeContainer() { containerMenu.removed(this); containerMenu = inventoryMenu; }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        if (!isSleeping()) return;
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevelForSleepingPlayers));
        super.stopSleeping();
    }
    public void stopSleeping() { stopSleepInBed(true, true); }
    public boolean isSleepingLongEnough() { return isSleeping() && sleepCounter >= 100; }

    /**
     * Attacking here only deals the flat attack-damage value; Minecraft also applies the attack
     * cooldown, critical hits, sweeping, knockback and enchantments, and posts NeoForge's attack
     * event.
     */
    public void attack(Entity target) {
        ItemStack s = getMainHandItem();
        if (!s.getItem().onLeftClickEntity(s, this, target)) target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
    /**
     * Only the held tool's speed counts here; Minecraft also applies Efficiency, Haste, underwater
     * and airborne penalties and NeoForge's break-speed event.
     */
    public float getDestroySpeed(BlockState state) {
        Tool tool = getMainHandItem().get(DataComponents.TOOL);
        return tool == null ? 1.0f : tool.getMiningSpeed(state);
    }
    protected void dropAllDeathLoot(DamageSource source) {
        // Unlike Minecraft, Curse of Vanishing items are dropped here instead of destroyed first.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }
    public void tick() {
        super.tick();
        sleepCounter = isSleeping() ? Math.min(sleepCounter + 1, 110) : 0;
        if (!level().isClientSide()) inventory.tick();
    }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }
}
