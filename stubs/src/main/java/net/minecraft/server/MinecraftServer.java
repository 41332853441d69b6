// Stand-in for Minecraft's MinecraftServer: the overworld and nether, the player list, commands and the tick step.
package net.minecraft.server;

import java.util.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final List<Component> receivedMessages = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        // Only the overworld and nether exist, so getLevel returns null for the end, which
        // Minecraft also creates.
        for (ResourceKey<Level> dim : List.of(Level.OVERWORLD, Level.NETHER)) levels.put(dim, new ServerLevel(this, dim, gameRules, registryAccess));
        playerList = new PlayerList(this);
    }
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
    public ServerLevel getLevel(ResourceKey<Level> dim) { return levels.get(dim); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public GameRules getGameRules() { return gameRules; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, "Server"); }
    public void sendSystemMessage(Component message) { System.out.println("[Server] " + message.getString()); receivedMessages.add(message); }
    public List<Component> receivedMessages() { return receivedMessages; }
}
