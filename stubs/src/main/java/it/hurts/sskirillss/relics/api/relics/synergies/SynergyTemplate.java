// Stand-in for Relics' SynergyTemplate: a synergy with its modes and relic conditions.
package it.hurts.sskirillss.relics.api.relics.synergies;

import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import java.util.ArrayList;
import java.util.List;

public class SynergyTemplate {
    private final String id;
    private List<String> modes = List.of();
    private final List<RelicConditionTemplate> conditions = new ArrayList<>();
    private SynergyTemplate(String id) { this.id = id; }
    public static SynergyTemplate builder(String id) { return new SynergyTemplate(id); }
    public SynergyTemplate modes(String... m) { modes = List.of(m); return this; }
    public SynergyTemplate condition(RelicConditionTemplate c) { conditions.add(c); return this; }
    public SynergyTemplate build() { return this; }
    public String getId() { return id; }
    public List<String> getModes() { return modes; }
    public List<RelicConditionTemplate> getConditions() { return conditions; }
}
