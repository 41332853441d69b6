// Stand-in for Minecraft's PlayerList: online players, joining, broadcasting and respawning.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    public PlayerList(MinecraftServer server) { this.server = server; }
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }
    public void remove(ServerPlayer player) { players.remove(player); player.serverLevel().removeEntity(player); player.discard(); }
    public void broadcastAll(Packet<?> packet) { for (ServerPlayer p : players) p.connection.send(packet); }
    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) { for (ServerPlayer p : players) if (p.level().dimension() == dimension) p.connection.send(packet); }
    public ServerPlayer respawn(ServerPlayer old) { return respawn(old, false); }
    /**
     * Only a bed counts and the player is put on top of it; Minecraft also accepts respawn anchors
     * and finds a free spot beside the bed.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        remove(old);
        BlockPos bed = old.getRespawnPosition();
        ServerLevel level = bed == null ? null : server.getLevel(old.getRespawnDimension());
        boolean bedOk = level != null && level.getBlockState(bed).is(BlockTags.BEDS);
        if (!bedOk) level = server.overworld();
        Vec3 at = bedOk ? Vec3.atBottomCenterOf(bed.above()) : Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        ServerPlayer p = new ServerPlayer(server, level, old.getScoreboardName());
        p.setUUID(old.getUUID());
        p.setId(old.getId());
        p.connection = old.connection;
        p.connection.player = p;
        p.restoreFrom(old, keepEverything);
        if (!bedOk) p.setRespawnPosition(Level.OVERWORLD, null, 0, false, false);
        p.setPos(at);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, !keepEverything));
        placeNewPlayer(p);
        return p;
    }
}
