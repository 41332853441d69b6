// Stand-in for Minecraft's CommandRuntimeException: a command failure carrying a message.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public class CommandRuntimeException extends RuntimeException {
    private final Component message;
    public CommandRuntimeException(Component message) { super(message.getString()); this.message = message; }
    public Component getComponent() { return message; }
}
