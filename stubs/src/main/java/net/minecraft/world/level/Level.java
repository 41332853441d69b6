// Stand-in for Minecraft's Level: blocks in a map (air elsewhere), entities, game time, random, rules, ray clips.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dim("overworld"), NETHER = dim("the_nether"), END = dim("the_end");
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final GameRules gameRules;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    public Level(ResourceKey<Level> dimension, boolean clientSide, GameRules gameRules, RegistryAccess registryAccess) {
        this.dimension = dimension; this.clientSide = clientSide; this.gameRules = gameRules; this.registryAccess = registryAccess;
        damageSources = new DamageSources(registryAccess);
    }
    private static ResourceKey<Level> dim(String id) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(id)); }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public GameRules getGameRules() { return gameRules; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    public RandomSource getRandom() { return random; }
    /**
     * Always null in this stub, even for a server-side level, unlike Minecraft's ServerLevel.
     */
    public MinecraftServer getServer() { return null; }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    /**
     * The End gets 320 here, though Minecraft's End tops out at 256 like the Nether.
     */
    public int getMaxBuildHeight() { return dimension == NETHER ? 256 : 320; }
    /**
     * Flags are ignored, so no neighbor updates or client sync happen, unlike Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos) != null;
        return !state.equals(blocks.put(pos, state));
    }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Drops exactly one of the block's item instead of rolling its loot table as Minecraft
        // does.
        ItemStack loot = new ItemStack(state.getBlock().asItem());
        if (drop && !loot.isEmpty()) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, loot));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public List<? extends Player> players() { return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList(); }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }
    public boolean addFreshEntity(Entity e) {
        if (entities.contains(e)) return false;
        e.setLevel(this);
        entities.add(e);
        for (Entity o : new ArrayList<>(entities)) {
            if (o == e || o.isRemoved()) continue;
            if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, o));
            if (o instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
        }
        return true;
    }
    public void removeEntity(Entity e) { entities.remove(e); }
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved() && e.level() == this && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) {
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        entities.removeIf(Entity::isRemoved);
    }

    /**
     * Both overloads do nothing in this stub, while Minecraft plays the sound to nearby players.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), d = ctx.getTo().subtract(a);
        int x = Mth.floor(a.x), y = Mth.floor(a.y), z = Mth.floor(a.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.x), dy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.y), dz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.x : a.x - x) * dx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.y : a.y - y) * dy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.z : a.z - z) * dz;
        double t = 0;
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = getBlockState(pos);
            // Every block counts as a full cube and fluids are ignored, while Minecraft tests each
            // block's real shape.
            if (ctx.block() == ClipContext.Block.COLLIDER ? s.blocksMotion() : !s.isAir()) return new BlockHitResult(a.add(d.scale(t)), face, pos, false);
            if (tx <= ty && tx <= tz) { t = tx; tx += dx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += dy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += dz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(ctx.getTo(), Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(ctx.getTo()));
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        Explosion ex = new Explosion(this, source, x, y, z, radius);
        int r = Mth.ceil(radius);
        for (int i = -r; i <= r; i++) for (int j = -r; j <= r; j++) for (int k = -r; k <= r; k++) {
            BlockPos p = BlockPos.containing(x + i, y + j, z + k);
            BlockState s = getBlockState(p);
            // Blocks are chosen by a sphere test, while Minecraft casts rays weakened by blast
            // resistance.
            if (!s.isAir() && s.getDestroySpeed(this, p) >= 0 && Vec3.atCenterOf(p).distanceTo(ex.center()) <= radius) ex.getToBlow().add(p);
        }
        List<Entity> hit = getEntities(source, new AABB(x, y, z, x, y, z).inflate(radius * 2), e -> true);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, ex, hit));
        // Removed blocks drop nothing here, unlike Minecraft.
        for (BlockPos p : ex.getToBlow()) setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        for (Entity e : hit) {
            double impact = 1 - e.position().distanceTo(ex.center()) / (radius * 2);
            // Leaves out Minecraft's exposure factor and knockback, so cover gives no protection.
            if (impact > 0 && e instanceof LivingEntity) e.hurt(damageSources.explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
        }
        return ex;
    }
}
