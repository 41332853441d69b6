// Stand-in for Relics' activation predicate context: who casts which ability from which stack.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record AbilityActivationContext(Player player, ItemStack stack, String ability) {}
