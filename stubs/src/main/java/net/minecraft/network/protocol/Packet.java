// Stand-in for Minecraft's Packet: a message between server and client (recorded, not transmitted).
package net.minecraft.network.protocol;

public interface Packet<T> {}
