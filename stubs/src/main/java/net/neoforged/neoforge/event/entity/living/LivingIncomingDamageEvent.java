// Stand-in for NeoForge's LivingIncomingDamageEvent: an entity is about to take damage; amount can change, cancel blocks it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    private final float originalAmount;
    private float amount;
    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) { this.entity = entity; this.source = source; originalAmount = amount; this.amount = amount; }
    // Generic so that the mod's Java 17 pattern `getEntity() instanceof LivingEntity v` compiles (the entity is always a LivingEntity).
    @SuppressWarnings("unchecked")
    public <E extends Entity> E getEntity() { return (E) entity; }
    public DamageSource getSource() { return source; }
    public float getOriginalAmount() { return originalAmount; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
}
