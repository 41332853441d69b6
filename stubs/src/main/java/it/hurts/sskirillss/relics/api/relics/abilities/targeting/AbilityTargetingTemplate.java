// Stand-in for Relics' AbilityTargetingTemplate: which targets an ability selects.
package it.hurts.sskirillss.relics.api.relics.abilities.targeting;

public class AbilityTargetingTemplate {
    public static AbilityTargetingTemplate builder() { return new AbilityTargetingTemplate(); }
    public AbilityTargetingTemplate selector(SelectorType s) { return this; }
    public AbilityTargetingTemplate build() { return this; }
}
