// Stand-in for Minecraft's EquipmentSlotGroup: where an item's attribute modifiers apply.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup { ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY }
