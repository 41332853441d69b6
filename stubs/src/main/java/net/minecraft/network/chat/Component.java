// Stand-in for Minecraft's Component: chat text, either literal or translated from the en_us lang files.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();
    List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }
    MutableComponent copy();
}
