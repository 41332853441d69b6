// Stand-in for Relics' LootEntries: the loot category markers the relics name.
package it.hurts.sskirillss.relics.items.relics.base.data.loot.misc;

import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootEntry;

public class LootEntries {
    public static final LootEntry THE_END = new LootEntry("the_end"), END_LIKE = new LootEntry("end_like"),
            FOREST = new LootEntry("forest"), VILLAGE = new LootEntry("village"), AQUATIC = new LootEntry("aquatic"),
            SWAMP = new LootEntry("swamp"), NETHER_LIKE = new LootEntry("nether_like");
}
