// Stand-in for Relics' LootTemplate: the loot categories a relic can be found in.
package it.hurts.sskirillss.relics.items.relics.base.data.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTemplate {
    private final List<LootEntry> entries = new ArrayList<>();
    public static LootTemplate builder() { return new LootTemplate(); }
    public LootTemplate entry(LootEntry e) { entries.add(e); return this; }
    public LootTemplate build() { return this; }
    public List<LootEntry> getEntries() { return entries; }
}
