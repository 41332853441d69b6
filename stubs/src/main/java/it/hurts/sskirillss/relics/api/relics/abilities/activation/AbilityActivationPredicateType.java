// Stand-in for Relics' AbilityActivationPredicateType: the kind of an activation predicate.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

public enum AbilityActivationPredicateType { VISIBILITY }
