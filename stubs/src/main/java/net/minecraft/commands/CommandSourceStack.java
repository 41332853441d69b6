// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    /**
     * The name argument is dropped here, whereas Minecraft keeps it as the source's text name.
     */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String name) { this.server = server; this.entity = entity; this.permissionLevel = permissionLevel; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public Entity getEntity() { return entity; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return entity != null && entity.level() instanceof ServerLevel l ? l : server.overworld(); }
    public void sendSystemMessage(Component message) { if (entity != null) entity.sendSystemMessage(message); else server.sendSystemMessage(message); }
    /**
     * The message goes out unstyled here, whereas Minecraft colours failures red and skips silent
     * sources.
     */
    public void sendFailure(Component message) { sendSystemMessage(message); }
}
