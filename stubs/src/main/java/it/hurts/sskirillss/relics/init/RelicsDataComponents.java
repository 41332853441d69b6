// Stand-in for Relics' per-stack relic state: one data component holding level, experience, rank and ability data.
package it.hurts.sskirillss.relics.init;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;

public class RelicsDataComponents {
    /** Immutable; every change makes a new value, so ItemStack.copy keeps copies apart. Maps key by ability (modes: "synergy:" + id too; rolls: ability/stat). */
    public record RelicData(int level, double experience, int rank, Map<String, Integer> levels, Map<String, Integer> modes,
                            Map<String, Long> cooldowns, Map<String, Double> rolls) {
        public static final RelicData EMPTY = new RelicData(0, 0, 0, Map.of(), Map.of(), Map.of(), Map.of());
        public RelicData withProgress(int lvl, double exp, int rnk) { return new RelicData(lvl, exp, rnk, levels, modes, cooldowns, rolls); }
        public RelicData withLevel(String k, int v) { return new RelicData(level, experience, rank, put(levels, k, v), modes, cooldowns, rolls); }
        public RelicData withMode(String k, int v) { return new RelicData(level, experience, rank, levels, put(modes, k, v), cooldowns, rolls); }
        public RelicData withCooldown(String k, long v) { return new RelicData(level, experience, rank, levels, modes, put(cooldowns, k, v), rolls); }
        public RelicData withRoll(String k, double v) { return new RelicData(level, experience, rank, levels, modes, cooldowns, put(rolls, k, v)); }
        private static <V> Map<String, V> put(Map<String, V> m, String k, V v) { Map<String, V> c = new HashMap<>(m); c.put(k, v); return Map.copyOf(c); }
    }
    public static final DataComponentType<RelicData> RELIC_DATA = DataComponentType.<RelicData>builder().build();
}
