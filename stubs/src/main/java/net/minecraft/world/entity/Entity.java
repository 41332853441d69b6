// Stand-in for Minecraft's Entity: id, UUID, position, motion, rotation, box, tags, persistent data and a plain physics tick.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    protected float width, height;
    public boolean hurtMarked, hasImpulse;
    public float fallDistance;
    public int tickCount, invulnerableTime;
    private boolean onGround, noGravity, removed;
    private int remainingFireTicks;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(Level level, float width, float height) { this.level = level; this.width = width; this.height = height; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return level.random; }
    public DamageSources damageSources() { return level.damageSources(); }
    /**
     * Returns the class's simple name; Minecraft gives the custom name or the entity type's name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }
    public void sendSystemMessage(Component message) {}

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 v) { position = v; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float r) { yRot = r; }
    public float getXRot() { return xRot; }
    public void setXRot(float r) { xRot = r; }
    public void setYHeadRot(float r) {}

    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public AABB getBoundingBox() { double w = width / 2; return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + height, getZ() + w); }
    public float getEyeHeight() { return height * 0.85f; }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    /**
     * partialTick is ignored here and in getViewVector; Minecraft interpolates between the
     * previous and current tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        return level.clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(distance)), ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public Set<String> getTags() { return tags; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * Only sets a flag; Minecraft's discard also takes the entity out of its level.
     */
    public void discard() { removed = true; }
    public boolean isSpectator() { return false; }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return passengers; }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean g) { onGround = g; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean g) { noGravity = g; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    protected double getDefaultGravity() { return 0.08; }

    public boolean hurt(DamageSource source, float amount) { return false; }
    public void kill() { discard(); }
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(e);
        return e;
    }

    /**
     * Minecraft's Entity.tick never calls move, leaving that to subclasses, and water puts out
     * fire; here every entity moves and keeps burning each tick.
     */
    public void tick() {
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        if (remainingFireTicks > 0 && --remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1);
        move();
    }
    /**
     * Collision checks only the block ahead at foot height and the block under the new centre,
     * with no step-up, and ground drag is fixed; Minecraft sweeps the whole box and uses the
     * block's friction.
     */
    protected void move() {
        Vec3 m = noGravity ? deltaMovement : deltaMovement.add(0, -getDefaultGravity(), 0);
        Vec3 next = position.add(m);
        if (level.getBlockState(BlockPos.containing(next.x, position.y + 0.01, next.z)).blocksMotion()) { next = new Vec3(position.x, next.y, position.z); m = new Vec3(0, m.y, 0); }
        boolean landed = false;
        if (m.y <= 0) {
            BlockPos below = BlockPos.containing(next.x, next.y - 1.0E-4, next.z);
            if (level.getBlockState(below).blocksMotion() && position.y >= below.getY() + 1 - 1.0E-4) { next = new Vec3(next.x, below.getY() + 1, next.z); m = new Vec3(m.x, 0, m.z); landed = true; }
        }
        if (!landed && m.y < 0) fallDistance -= (float) m.y;
        if (landed && !onGround) { checkFallDamage(fallDistance); fallDistance = 0; }
        onGround = landed;
        position = next;
        double f = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(m.x * f, m.y * 0.98, m.z * f);
        if (Math.abs(deltaMovement.x) < 0.003 && Math.abs(deltaMovement.z) < 0.003) deltaMovement = new Vec3(0, deltaMovement.y, 0);
    }
    /**
     * Deals ceil(distance - 3), so a 5.5-block fall costs 3; in Minecraft the safe-fall and
     * fall-damage attributes and the landing block change this.
     */
    protected void checkFallDamage(float distance) {
        if (distance > 3) hurt(damageSources().fall(), Mth.ceil(distance - 3));
    }
    public String toString() { return getClass().getSimpleName() + "[" + id + " @ " + position + "]"; }
}
