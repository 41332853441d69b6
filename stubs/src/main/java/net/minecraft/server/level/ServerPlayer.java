// Stand-in for Minecraft's ServerPlayer: a player on the server with connection, game mode, respawn point and permissions.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    public final MinecraftServer server;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    private int permissionLevel;
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        gameMode = new ServerPlayerGameMode(this);
        connection = new ServerGamePacketListenerImpl(this);
        setPos(Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
    }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? Level.OVERWORLD : dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, permissionLevel, getScoreboardName()); }
    public void sendSystemMessage(Component message) {
        System.out.println("[" + getScoreboardName() + "] " + message.getString());
        receivedMessages.add(message);
    }
    public List<Component> receivedMessages() { return receivedMessages; }

    public boolean drop(boolean all) {
        ItemStack s = getInventory().removeFromSelected(all);
        return !s.isEmpty() && CommonHooks.onPlayerTossEvent(this, s, true) != null;
    }
    /**
     * Only a missing bed and living monsters within 8, 5, 8 blocks are checked. Time of day,
     * distance to the bed and obstruction never stop sleeping here, unlike Minecraft.
     */
    public BedSleepingProblem startSleepInBed(BlockPos pos) {
        BedSleepingProblem problem = null;
        if (!(level().getBlockState(pos).getBlock() instanceof BedBlock)) problem = BedSleepingProblem.OTHER_PROBLEM;
        else if (!level().getEntitiesOfClass(Monster.class, new AABB(pos).inflate(8, 5, 8), Entity::isAlive).isEmpty()) problem = BedSleepingProblem.NOT_SAFE;
        problem = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, pos, problem)).getProblem();
        if (problem != null) return problem;
        setRespawnPosition(level().dimension(), pos, getYRot(), false, true);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        setSleepingPos(pos);
        return null;
    }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removeEntity(this);
            setPos(x, y, z);
            level.addFreshEntity(this);
        }
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
    /**
     * Only the inventory, health, food, the PlayerPersisted data, the respawn point and the
     * permission level carry over. Experience, which Minecraft also copies under keepInventory or
     * keepEverything, is not copied.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) getInventory().replaceWith(that.getInventory());
        if (keepEverything) {
            setHealth(that.getHealth());
            getFoodData().setFoodLevel(that.getFoodData().getFoodLevel());
            getFoodData().setSaturation(that.getFoodData().getSaturationLevel());
        }
        if (that.getPersistentData().contains("PlayerPersisted")) getPersistentData().put("PlayerPersisted", that.getPersistentData().getCompound("PlayerPersisted").copy());
        setRespawnPosition(that.respawnDimension, that.respawnPosition, that.respawnAngle, that.respawnForced, false);
        permissionLevel = that.permissionLevel;
    }
}
