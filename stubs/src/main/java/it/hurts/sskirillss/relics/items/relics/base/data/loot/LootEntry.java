// Stand-in for Relics' LootEntry: a named loot category marker.
package it.hurts.sskirillss.relics.items.relics.base.data.loot;

public record LootEntry(String id) {}
