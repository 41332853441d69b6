// Stand-in for Minecraft's Attributes: the attributes the mod reads and modifies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only six attributes are registered in this stub; Minecraft defines many more, so any other
 * attribute has no holder here.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = reg("generic.max_health", 20, 1, 1024);
    public static final Holder<Attribute> ATTACK_DAMAGE = reg("generic.attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> ATTACK_SPEED = reg("generic.attack_speed", 4, 0, 1024);
    public static final Holder<Attribute> MOVEMENT_SPEED = reg("generic.movement_speed", 0.7, 0, 1024);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = reg("player.entity_interaction_range", 3, 0, 64);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = reg("player.block_interaction_range", 4.5, 0, 64);
    private static Holder<Attribute> reg(String id, double def, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(id), new Attribute("attribute.name." + id, def, min, max));
    }
    public static void bootstrap() {}
}
