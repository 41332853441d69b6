// Stand-in for Minecraft's GameRules: the boolean game rules the host reads.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory");
    private final Map<String, BooleanValue> rules = new HashMap<>();
    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) { return (T) rules.computeIfAbsent(key.id(), k -> new BooleanValue()); }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    public record Key<T>(String id) {}
    public static class BooleanValue {
        private boolean value;
        public boolean get() { return value; }
        /**
         * Ignores the server here, while Minecraft also runs the rule's change callback.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
    }
}
