// Stand-in for Relics' RelicConditionTemplate: a relic that must sit in a container with abilities unlocked.
package it.hurts.sskirillss.relics.api.relics.synergies.conditions;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;
import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class RelicConditionTemplate {
    private final Supplier<? extends IRelicItem> relic;
    private RelicContainer container;
    private final List<AbilityConditionTemplate> conditions = new ArrayList<>();
    private RelicConditionTemplate(Supplier<? extends IRelicItem> relic) { this.relic = relic; }
    public static RelicConditionTemplate builder(Supplier<? extends IRelicItem> relic) { return new RelicConditionTemplate(relic); }
    public RelicConditionTemplate container(RelicContainer c) { container = c; return this; }
    public RelicConditionTemplate condition(AbilityConditionTemplate c) { conditions.add(c); return this; }
    public RelicConditionTemplate build() { return this; }
    public IRelicItem getRelic() { return relic.get(); }
    public RelicContainer getContainer() { return container; }
    public List<AbilityConditionTemplate> getConditions() { return conditions; }
}
