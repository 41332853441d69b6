// Stand-in for Minecraft's ServerboundContainerClickPacket: a click in an open container.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;

public class ServerboundContainerClickPacket implements Packet<Object> {
    private final int slotNum, buttonNum;
    private final ClickType clickType;
    /**
     * containerId is dropped here, unlike Minecraft's packet, which keeps it.
     */
    public ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType) {
        this.slotNum = slotNum; this.buttonNum = buttonNum; this.clickType = clickType;
    }
    public int getSlotNum() { return slotNum; }
    public int getButtonNum() { return buttonNum; }
    public ClickType getClickType() { return clickType; }
}
