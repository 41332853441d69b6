// Stand-in for Relics' AbilitiesTemplate: a relic's abilities and synergies by id, in declared order.
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbilitiesTemplate {
    private final Map<String, AbilityTemplate> abilities = new LinkedHashMap<>();
    private final Map<String, SynergyTemplate> synergies = new LinkedHashMap<>();
    public static AbilitiesTemplate builder() { return new AbilitiesTemplate(); }
    public AbilitiesTemplate ability(AbilityTemplate a) { abilities.put(a.getId(), a); return this; }
    public AbilitiesTemplate synergy(SynergyTemplate s) { synergies.put(s.getId(), s); return this; }
    public AbilitiesTemplate build() { return this; }
    public AbilityTemplate getAbility(String id) { return abilities.get(id); }
    public Map<String, AbilityTemplate> getAbilities() { return abilities; }
    public SynergyTemplate getSynergy(String id) { return synergies.get(id); }
}
