// Stand-in for Minecraft's Zombie: a plain monster to spawn in scenes.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(Level level) { super(level); getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3); }
}
