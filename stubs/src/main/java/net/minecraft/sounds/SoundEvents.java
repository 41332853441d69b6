// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Unlike Minecraft, none of these sounds are registered; the two holders below are direct, not
     * registry references.
     */
    public static final SoundEvent AMETHYST_BLOCK_CHIME = s("block.amethyst_block.chime"), AMETHYST_CLUSTER_HIT = s("block.amethyst_cluster.hit"),
            BEACON_ACTIVATE = s("block.beacon.activate"), BEACON_POWER_SELECT = s("block.beacon.power_select"),
            ENDERMAN_TELEPORT = s("entity.enderman.teleport"), ITEM_BREAK = s("entity.item.break"),
            PLAYER_ATTACK_SWEEP = s("entity.player.attack.sweep"), SHIELD_BLOCK = s("item.shield.block"), SHIELD_BREAK = s("item.shield.break"),
            AXE_STRIP = s("item.axe.strip");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = Holder.direct(s("item.trident.thunder")), GENERIC_EXPLODE = Holder.direct(s("entity.generic.explode"));
    private static SoundEvent s(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }
}
