// Stand-in for Curios' DropRulesEvent: posted at a player's death so listeners can override curio drop rules.
package top.theillusivec4.curios.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import top.theillusivec4.curios.api.type.capability.ICurio;

/**
 * This stub extends Event directly, unlike Curios, where DropRulesEvent is a LivingEvent.
 */
public class DropRulesEvent extends Event {
    public record Rule(Predicate<ItemStack> predicate, ICurio.DropRule rule) {}
    private final LivingEntity entity;
    private final DamageSource source;
    private final List<Rule> overrides = new ArrayList<>();
    public DropRulesEvent(LivingEntity entity, DamageSource source) { this.entity = entity; this.source = source; }
    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
    /**
     * Overrides are stored as this stub's Rule record, whereas Curios keeps them as Tuple pairs.
     */
    public void addOverride(Predicate<ItemStack> predicate, ICurio.DropRule rule) { overrides.add(new Rule(predicate, rule)); }
    public List<Rule> getOverrides() { return overrides; }
}
