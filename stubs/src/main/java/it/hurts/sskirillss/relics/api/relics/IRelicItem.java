// Stand-in for Relics' IRelicItem: a relic's template (cached per item) and its per-stack state and rules.
package it.hurts.sskirillss.relics.api.relics;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.init.RelicsDataComponents;
import it.hurts.sskirillss.relics.init.RelicsDataComponents.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IRelicItem {
    Map<IRelicItem, RelicTemplate> TEMPLATES = new ConcurrentHashMap<>();
    RelicTemplate constructDefaultRelicTemplate();
    default RelicTemplate getRelicTemplate() {
        RelicTemplate t = TEMPLATES.get(this);
        if (t == null) { t = constructDefaultRelicTemplate(); TEMPLATES.putIfAbsent(this, t); }
        return t;
    }
    default AbilityTemplate getAbilityTemplate(String ability) { return getRelicTemplate().getAbilities().getAbility(ability); }
    default void activateAbility(String ability, Player player, ItemStack stack) {}

    private static RelicData data(ItemStack stack) { return stack.getOrDefault(RelicsDataComponents.RELIC_DATA, RelicData.EMPTY); }
    private static void save(ItemStack stack, RelicData d) { stack.set(RelicsDataComponents.RELIC_DATA, d); }

    default int getRelicLevel(ItemStack stack) { return data(stack).level(); }
    default double getRelicExperience(ItemStack stack) { return data(stack).experience(); }
    default int getRelicRank(ItemStack stack) { return data(stack).rank(); }
    default void setRelicLevel(ItemStack stack, int level) { RelicData d = data(stack); save(stack, d.withProgress(Math.max(0, level), d.experience(), d.rank())); }
    default void setRelicRank(ItemStack stack, int rank) {
        RelicData d = data(stack);
        save(stack, d.withProgress(d.level(), d.experience(), Math.max(0, Math.min(rank, getRelicTemplate().getLeveling().getMaxRank()))));
    }
    default int getAbilityLevel(ItemStack stack, String ability) { return data(stack).levels().getOrDefault(ability, 0); }
    default void setAbilityLevel(ItemStack stack, String ability, int level) {
        AbilityTemplate a = getAbilityTemplate(ability);
        if (a != null) save(stack, data(stack).withLevel(ability, Math.max(0, Math.min(level, a.getMaxLevel()))));
    }
    /** The current mode name, or null for an ability without modes. */
    default String getAbilityMode(ItemStack stack, String ability) {
        AbilityTemplate a = getAbilityTemplate(ability);
        return a == null || a.getModes().isEmpty() ? null : a.getModes().get(data(stack).modes().getOrDefault(ability, 0) % a.getModes().size());
    }
    default void cycleAbilityMode(ItemStack stack, String ability) {
        AbilityTemplate a = getAbilityTemplate(ability);
        if (a != null && !a.getModes().isEmpty()) save(stack, data(stack).withMode(ability, (data(stack).modes().getOrDefault(ability, 0) + 1) % a.getModes().size()));
    }
    default void cycleSynergyMode(ItemStack stack, String synergy) {
        SynergyTemplate s = getRelicTemplate().getAbilities().getSynergy(synergy);
        String k = "synergy:" + synergy;
        if (s != null && !s.getModes().isEmpty()) save(stack, data(stack).withMode(k, (data(stack).modes().getOrDefault(k, 0) + 1) % s.getModes().size()));
    }
    default boolean isAbilityUnlocked(LivingEntity entity, ItemStack stack, String ability) {
        AbilityTemplate a = getAbilityTemplate(ability);
        return a != null && getRelicLevel(stack) >= a.getRequiredLevel();
    }
    default boolean isAbilityActive(LivingEntity entity, ItemStack stack, String ability) {
        AbilityTemplate a = getAbilityTemplate(ability);
        return a != null && (a.getModes().isEmpty() || data(stack).modes().getOrDefault(ability, 0) % a.getModes().size() == 0);
    }
    default double getStatValue(ItemStack stack, String ability, String stat) { return getStatValue(null, stack, ability, stat); }
    /** Rolls the stat's start once (entity's random, else a fresh one), then scales it by the ability level. */
    default double getStatValue(LivingEntity entity, ItemStack stack, String ability, String stat) {
        AbilityTemplate a = getAbilityTemplate(ability);
        AbilityStatTemplate s = a == null ? null : a.getStats().get(stat);
        if (s == null) return 0;
        String k = ability + "/" + stat;
        Double rolled = data(stack).rolls().get(k);
        if (rolled == null) {
            rolled = s.roll(entity != null ? entity.getRandom().nextDouble() : ThreadLocalRandom.current().nextDouble());
            save(stack, data(stack).withRoll(k, rolled));
        }
        return s.valueAt(rolled, getAbilityLevel(stack, ability), a.getMaxLevel());
    }
    default void addRelicExperience(LivingEntity entity, ItemStack stack, String ability, String source, int amount) {
        LevelingTemplate l = getRelicTemplate().getLeveling();
        RelicData d = data(stack);
        int level = d.level();
        double exp = d.experience() + amount;
        while (exp >= Math.max(1, l.getCost(level))) exp -= Math.max(1, l.getCost(level++));
        save(stack, d.withProgress(level, exp, d.rank()));
    }
    default boolean isSynergyActive(LivingEntity entity, ItemStack stack, String synergy) {
        SynergyTemplate s = getRelicTemplate().getAbilities().getSynergy(synergy);
        if (s == null || entity == null) return false;
        if (!s.getModes().isEmpty() && data(stack).modes().getOrDefault("synergy:" + synergy, 0) % s.getModes().size() != 0) return false;
        for (RelicConditionTemplate c : s.getConditions()) {
            IRelicItem relic = c.getRelic();
            if (relic == null || c.getContainer() == null) return false;
            List<ItemStack> stacks = c.getContainer().gatherStacks(entity);
            if (stacks.stream().noneMatch(st -> st.getItem() == relic
                    && c.getConditions().stream().map(AbilityConditionTemplate::getAbility).allMatch(ab -> relic.isAbilityUnlocked(entity, st, ab)))) return false;
        }
        return true;
    }
    default void setAbilityCooldown(LivingEntity entity, ItemStack stack, String ability, int ticks) {
        save(stack, data(stack).withCooldown(ability, entity.level().getGameTime() + ticks));
    }
    /** Remaining cooldown ticks on the entity's level clock (0 when ready). */
    default int getAbilityCooldown(LivingEntity entity, ItemStack stack, String ability) {
        Long end = data(stack).cooldowns().get(ability);
        return end == null ? 0 : (int) Math.max(0, end - entity.level().getGameTime());
    }
    default boolean isAbilityOnCooldown(LivingEntity entity, ItemStack stack, String ability) { return getAbilityCooldown(entity, stack, ability) > 0; }
}
