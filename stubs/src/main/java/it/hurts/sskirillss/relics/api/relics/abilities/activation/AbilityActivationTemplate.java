// Stand-in for Relics' AbilityActivationTemplate: how an ability is cast and from which container.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;

public class AbilityActivationTemplate {
    private final AbilityActivationType type;
    private RelicContainer container;
    private AbilityActivationTemplate(AbilityActivationType type) { this.type = type; }
    public static AbilityActivationTemplate builder(AbilityActivationType type) { return new AbilityActivationTemplate(type); }
    public AbilityActivationTemplate container(RelicContainer c) { container = c; return this; }
    public AbilityActivationTemplate build() { return this; }
    public AbilityActivationType getType() { return type; }
    public RelicContainer getContainer() { return container; }
}
