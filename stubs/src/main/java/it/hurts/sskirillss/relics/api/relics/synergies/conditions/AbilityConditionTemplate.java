// Stand-in for Relics' AbilityConditionTemplate: an ability that must be unlocked on a condition's relic.
package it.hurts.sskirillss.relics.api.relics.synergies.conditions;

public class AbilityConditionTemplate {
    private final String ability;
    private AbilityConditionTemplate(String ability) { this.ability = ability; }
    public static AbilityConditionTemplate builder(String ability) { return new AbilityConditionTemplate(ability); }
    public AbilityConditionTemplate build() { return this; }
    public String getAbility() { return ability; }
}
