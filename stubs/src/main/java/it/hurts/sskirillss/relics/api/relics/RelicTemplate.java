// Stand-in for Relics' RelicTemplate: what a relic declares (abilities, leveling, loot).
package it.hurts.sskirillss.relics.api.relics;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;

public class RelicTemplate {
    private AbilitiesTemplate abilities = AbilitiesTemplate.builder();
    private LevelingTemplate leveling = LevelingTemplate.builder();
    public static RelicTemplate builder() { return new RelicTemplate(); }
    public RelicTemplate abilities(AbilitiesTemplate a) { abilities = a; return this; }
    public RelicTemplate leveling(LevelingTemplate l) { leveling = l; return this; }
    /**
     * The loot template is dropped and never stored, whereas the Relics template keeps it for use
     * in loot generation.
     */
    public RelicTemplate loot(LootTemplate l) { return this; }
    public RelicTemplate build() { return this; }
    public AbilitiesTemplate getAbilities() { return abilities; }
    public LevelingTemplate getLeveling() { return leveling; }
}
