// Stand-in for Minecraft's ServerLevel: a server dimension that ticks its entities and sleeping players.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final Map<BlockPos, Integer> destructionProgress = new HashMap<>();
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, GameRules rules, RegistryAccess registries) {
        super(dimension, false, rules, registries);
        this.server = server;
    }
    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList(); }
    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        return null;
    }
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent and distance is ignored. The count is every live player in the level,
        // while Minecraft counts only the players near enough to be sent the packet.
        return players().size();
    }
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) destructionProgress.remove(pos); else destructionProgress.put(pos, progress);
    }
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        tickEntities();
        List<ServerPlayer> ps = players();
        if (!ps.isEmpty() && ps.stream().allMatch(ServerPlayer::isSleepingLongEnough)) ps.forEach(p -> p.stopSleepInBed(false, true));
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
