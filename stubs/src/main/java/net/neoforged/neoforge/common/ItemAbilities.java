// Stand-in for NeoForge's ItemAbilities: the default sword and axe actions.
package net.neoforged.neoforge.common;

import java.util.Set;

/**
 * Only a few of NeoForge's abilities exist here.
 */
public final class ItemAbilities {
    public static final ItemAbility AXE_DIG = ItemAbility.get("axe_dig"), AXE_STRIP = ItemAbility.get("axe_strip"), AXE_SCRAPE = ItemAbility.get("axe_scrape"),
            AXE_WAX_OFF = ItemAbility.get("axe_wax_off"), SWORD_DIG = ItemAbility.get("sword_dig"), SWORD_SWEEP = ItemAbility.get("sword_sweep");
    public static final Set<ItemAbility> DEFAULT_AXE_ACTIONS = Set.of(AXE_DIG, AXE_STRIP, AXE_SCRAPE, AXE_WAX_OFF);
    public static final Set<ItemAbility> DEFAULT_SWORD_ACTIONS = Set.of(SWORD_DIG, SWORD_SWEEP);
}
