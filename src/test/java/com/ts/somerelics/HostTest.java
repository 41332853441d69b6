package com.ts.somerelics;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Boots the mod in the stand-in host (once per JVM), then gives each test a fresh server, a stone
 * floor at y 63 and an operator player at the overworld spawn.
 */
abstract class HostTest {
    protected MinecraftServer server;
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeEach
    void startHost() {
        server = Main.startServer();
        player = Main.join(server, "Player");
        level = player.serverLevel();
        floor(level);
        server.tickServer();
    }

    static void floor(ServerLevel level) {
        for (int x = -20; x <= 20; x++)
            for (int z = -20; z <= 20; z++)
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Puts a new stack of the item in the player's next free curio slot and returns the worn stack. */
    ItemStack wear(Item item) {
        ItemStack stack = new ItemStack(item);
        var handler = CuriosApi.getCuriosInventory(player).orElseThrow();
        int index = handler.findCurios(s -> true).size();
        handler.setEquippedCurio("charm", index, stack);
        return stack;
    }

    /** Sets the relic's level, rank and the ability's level on the stack. */
    static ItemStack relic(ItemStack stack, int level, int rank, String ability, int abilityLevel) {
        IRelicItem relic = (IRelicItem) stack.getItem();
        relic.setRelicLevel(stack, level);
        relic.setRelicRank(stack, rank);
        if (ability != null) relic.setAbilityLevel(stack, ability, abilityLevel);
        return stack;
    }

    static double stat(ItemStack stack, String ability, String stat) {
        return ((IRelicItem) stack.getItem()).getStatValue(stack, ability, stat);
    }

    Zombie zombie(double x, double z) {
        Zombie zombie = new Zombie(level);
        zombie.setPos(x, 64, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** Runs a typed command as the player and returns the messages it received. */
    List<String> type(String command) {
        int before = player.receivedMessages().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return player.receivedMessages().subList(before, player.receivedMessages().size()).stream()
                .map(Component::getString).toList();
    }
}
