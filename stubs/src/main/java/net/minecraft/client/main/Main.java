// Stand-in for Minecraft's client start: boots the mod, starts an in-process server, logs "Player" in and runs typed commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

public class Main {
    /** Loads the mod (once per process), creates a server (a new session: no client player yet) and posts RegisterCommandsEvent. */
    public static MinecraftServer startServer() {
        ModLoader.load();
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
        MinecraftServer server = new MinecraftServer();
        ModLoader.serverStarted(server);
        return server;
    }

    /** Logs a player into the overworld with cheats on (permission 4); the first one of a server is the client's player. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayerList().placeNewPlayer(player);
        player.setPermissionLevel(4);
        if (Minecraft.getInstance().player == null) {
            Minecraft.getInstance().player = player;
            Minecraft.getInstance().level = player.level();
        }
        return player;
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = startServer();
        ServerPlayer player = join(server, "Player");
        server.tickServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.startsWith("/")) line = line.substring(1);
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            server.tickServer();
        }
        System.out.flush();
    }
}
