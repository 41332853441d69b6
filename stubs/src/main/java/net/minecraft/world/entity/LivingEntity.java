// Stand-in for Minecraft's LivingEntity: health, attributes, effects, hands, item use, damage and death.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private ItemAttributeModifiers handModifiers = ItemAttributeModifiers.EMPTY;
    private float health;
    public int hurtTime, deathTime;
    public float yHeadRot, yBodyRot;
    protected boolean dead;
    public boolean swinging;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private BlockPos sleepingPos;

    public LivingEntity(Level level, float width, float height) { super(level, width, height); health = (float) instance(Attributes.MAX_HEALTH).getValue(); }

    /**
     * Only main-hand modifiers for MAINHAND, HAND or ANY are applied, and only when an attribute
     * is read; Minecraft applies every equipment slot's modifiers when equipment changes during
     * tick.
     */
    public AttributeInstance getAttribute(Holder<Attribute> attr) {
        ItemAttributeModifiers now = getMainHandItem().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (now != handModifiers) {
            for (ItemAttributeModifiers.Entry e : handModifiers.modifiers()) instance(e.attribute()).removeModifier(e.modifier().id());
            for (ItemAttributeModifiers.Entry e : now.modifiers())
                if (e.slot() == EquipmentSlotGroup.MAINHAND || e.slot() == EquipmentSlotGroup.HAND || e.slot() == EquipmentSlotGroup.ANY) {
                    instance(e.attribute()).removeModifier(e.modifier().id());
                    instance(e.attribute()).addTransientModifier(e.modifier());
                }
            handModifiers = now;
        }
        return instance(attr);
    }
    private AttributeInstance instance(Holder<Attribute> attr) { return attributes.computeIfAbsent(attr, AttributeInstance::new); }
    public double getAttributeValue(Holder<Attribute> attr) { return getAttribute(attr).getValue(); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * No LivingHealEvent is posted, unlike NeoForge.
     */
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean isAlive() { return !isRemoved() && health > 0; }

    /**
     * No canBeAffected check or MobEffectEvent, unlike Minecraft and NeoForge.
     */
    public boolean addEffect(MobEffectInstance inst) {
        MobEffectInstance old = effects.get(inst.getEffect());
        if (old == null) { effects.put(inst.getEffect(), inst); return true; }
        return old.update(inst);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
    public void swing(InteractionHand hand) { swinging = true; }

    /**
     * No LivingEntityUseItemEvent is posted here or in updateUsingItem, unlike NeoForge.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack s = getItemInHand(hand);
        if (s.isEmpty() || isUsingItem()) return;
        useItem = s; usedHand = hand; useItemRemaining = s.getItem().getUseDuration(s, this);
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }
    protected void updateUsingItem() {
        if (!isUsingItem()) return;
        ItemStack inHand = getItemInHand(usedHand);
        if (!ItemStack.isSameItem(inHand, useItem)) { stopUsingItem(); return; }
        useItem = inHand;
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (isUsingItem() && --useItemRemaining <= 0) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            stopUsingItem();
            if (result != inHand) setItemInHand(usedHand, result);
        }
    }

    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public void setSleepingPos(BlockPos pos) { sleepingPos = pos; }
    public boolean isSleeping() { return sleepingPos != null; }
    public void stopSleeping() { sleepingPos = null; }
    protected void move() { if (!isSleeping()) super.move(); }

    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        if (isSleeping()) stopSleeping();
        // Refuses any hit inside the cooldown; Minecraft lets a hit larger than the last one
        // through for the difference.
        if (invulnerableTime > 10) return false;
        invulnerableTime = 20;
        hurtTime = 10;
        // Full damage is taken: armor, resistance and absorption do not reduce it, unlike
        // Minecraft.
        setHealth(health - event.getAmount());
        Entity attacker = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
        if (attacker != null) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ());
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }
    /**
     * Knockback resistance is ignored and no LivingKnockBackEvent is posted, unlike Minecraft and
     * NeoForge.
     */
    public void knockback(double strength, double dx, double dz) {
        Vec3 d = new Vec3(dx, 0, dz);
        if (d.lengthSqr() < 1.0E-5) return;
        d = d.normalize().scale(strength);
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x / 2 - d.x, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - d.z);
        hasImpulse = true;
    }
    public void kill() { setHealth(0); die(damageSources().genericKill()); }
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        stopUsingItem();
        stopSleeping();
        dropAllDeathLoot(source);
    }
    /**
     * Drops nothing; Minecraft drops loot-table items and experience here.
     */
    protected void dropAllDeathLoot(DamageSource source) {}

    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) if (!it.next().tick(this)) it.remove();
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        updateUsingItem();
        swinging = false;
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }
}
