// Stand-in for Relics' SelectorType: kinds of ability targets.
package it.hurts.sskirillss.relics.api.relics.abilities.targeting;

public enum SelectorType { HARMFUL }
