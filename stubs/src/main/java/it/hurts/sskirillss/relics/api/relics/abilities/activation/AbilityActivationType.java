// Stand-in for Relics' AbilityActivationType: what the ability key does.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

public enum AbilityActivationType { INSTANTANEOUS, CYCLE_MODE }
