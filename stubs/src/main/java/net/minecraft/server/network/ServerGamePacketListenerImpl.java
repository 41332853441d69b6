// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    public final List<Packet<?>> sent = new ArrayList<>();
    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }
    public void send(Packet<?> packet) { sent.add(packet); }
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.teleportTo(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
    }
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        // The packet's position is applied unchecked, unlike Minecraft's speed and collision
        // checks.
        player.setPos(packet.getX(player.getX()), packet.getY(player.getY()), packet.getZ(player.getZ()));
        player.setYRot(packet.getYRot(player.getYRot()));
        player.setXRot(packet.getXRot(player.getXRot()));
        player.setOnGround(packet.isOnGround());
    }
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        switch (packet.getAction()) {
            case DROP_ITEM -> player.drop(false);
            case DROP_ALL_ITEMS -> player.drop(true);
            case RELEASE_USE_ITEM -> player.releaseUsingItem();
            // Breaks the block at once, with no progress or reach check; START_DESTROY_BLOCK is
            // ignored, unlike Minecraft.
            case STOP_DESTROY_BLOCK -> player.gameMode.destroyBlock(packet.getPos());
            default -> {}
        }
    }
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        if (packet.getSlotNum() == -999) {
            ItemStack carried = player.containerMenu.getCarried();
            player.containerMenu.setCarried(ItemStack.EMPTY);
            player.drop(carried, true);
        } else if (packet.getClickType() == ClickType.THROW && packet.getSlotNum() >= 0 && packet.getSlotNum() < player.getInventory().getContainerSize()) {
            ItemStack s = player.getInventory().getItem(packet.getSlotNum());
            player.drop(player.getInventory().removeItem(packet.getSlotNum(), packet.getButtonNum() == 1 ? s.getCount() : 1), true);
        }
        player.containerMenu.broadcastChanges();
    }
}
