package com.ts.somerelics.util;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModDataComponents.CooldownEntry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Named timers kept on the stack in COOLDOWN_TIMESTAMPS, as start and end times in the level's game
 * time.
 */
public final class DataManager {

    private DataManager() {}

    private static Map<String, CooldownEntry> timers(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.COOLDOWN_TIMESTAMPS.get(), Map.of());
    }

    public static void setCustomCooldownTarget(Player player, ItemStack stack, String key, Level level, long ticks) {
        setCustomCooldownTarget(player, stack, key, level, ticks, true);
    }

    /**
     * Starts the timer now and ends it after the given ticks, replacing any timer under that key.
     * With sync set, the player's open menu sends the changed stack on.
     */
    public static void setCustomCooldownTarget(Player player, ItemStack stack, String key, Level level, long ticks, boolean sync) {
        long now = level.getGameTime();
        Map<String, CooldownEntry> updated = new HashMap<>(timers(stack));
        updated.put(key, new CooldownEntry(now, now + ticks));
        stack.set(ModDataComponents.COOLDOWN_TIMESTAMPS.get(), Map.copyOf(updated));
        if (sync && player != null) {
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * The end time of the timer, or 0 when none is set.
     */
    public static long getCustomCooldownTarget(ItemStack stack, String key) {
        CooldownEntry entry = timers(stack).get(key);
        return entry == null ? 0L : entry.endTime();
    }

    public static boolean isCustomCooldownActive(ItemStack stack, String key, Level level) {
        return getCustomRemainingCooldown(stack, key, level) > 0;
    }

    public static void removeCustomCooldown(ItemStack stack, String key) {
        Map<String, CooldownEntry> current = timers(stack);
        if (!current.containsKey(key)) return;
        Map<String, CooldownEntry> updated = new HashMap<>(current);
        updated.remove(key);
        stack.set(ModDataComponents.COOLDOWN_TIMESTAMPS.get(), Map.copyOf(updated));
    }

    public static long getCustomRemainingCooldown(ItemStack stack, String key, Level level) {
        CooldownEntry entry = timers(stack).get(key);
        return entry == null ? 0L : Math.max(0L, entry.endTime() - level.getGameTime());
    }

    public static long getCustomTotalCooldown(ItemStack stack, String key) {
        CooldownEntry entry = timers(stack).get(key);
        return entry == null ? 0L : entry.endTime() - entry.startTime();
    }
}
