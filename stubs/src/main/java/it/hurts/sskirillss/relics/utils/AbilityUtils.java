// Stand-in for Relics' ability key handling: what the host's ability key press does for a relic stack.
package it.hurts.sskirillss.relics.utils;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AbilityUtils {
    /** Casts {@code ability} of the relic in {@code stack}; false when it can't be cast (locked, passive, wrong container, predicate fails). */
    public static boolean castAbility(Player player, ItemStack stack, String ability) {
        if (!(stack.getItem() instanceof IRelicItem relic)) return false;
        AbilityTemplate a = relic.getRelicTemplate().getAbilities().getAbility(ability);
        if (a == null || a.getActivation() == null || !relic.isAbilityUnlocked(player, stack, ability)) return false;
        AbilityActivationTemplate act = a.getActivation();
        if (act.getContainer() != null && !act.getContainer().holds(player, stack)) return false;
        AbilityActivationContext ctx = new AbilityActivationContext(player, stack, ability);
        if (!a.getActivationPredicates().values().stream().allMatch(p -> p.predicate().test(ctx))) return false;
        switch (act.getType()) {
            case INSTANTANEOUS -> relic.activateAbility(ability, player, stack);
            case CYCLE_MODE -> relic.cycleAbilityMode(stack, ability);
        }
        return true;
    }
}
