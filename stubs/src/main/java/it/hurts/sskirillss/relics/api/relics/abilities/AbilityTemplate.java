// Stand-in for Relics' AbilityTemplate: one ability (levels, modes, activation, rank modifiers, stats).
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateType;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.targeting.AbilityTargetingTemplate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class AbilityTemplate {
    public record ActivationPredicate(AbilityActivationPredicateType type, Predicate<AbilityActivationContext> predicate) {}
    private final String id;
    private int maxLevel = 10, requiredLevel;
    private List<String> modes = List.of();
    private AbilityActivationTemplate activation;
    private final Map<String, ActivationPredicate> predicates = new LinkedHashMap<>();
    private final Map<String, Integer> rankModifiers = new LinkedHashMap<>();
    private final Map<String, AbilityStatTemplate> stats = new LinkedHashMap<>();
    private AbilityTemplate(String id) { this.id = id; }
    public static AbilityTemplate builder(String id) { return new AbilityTemplate(id); }
    public AbilityTemplate initialMaxLevel(int v) { maxLevel = v; return this; }
    public AbilityTemplate requiredLevel(int v) { requiredLevel = v; return this; }
    /**
     * The argument is ignored in this stub, whereas the Relics builder keeps it in the built
     * template.
     */
    public AbilityTemplate requiredPoints(int v) { return this; }
    public AbilityTemplate modes(String... m) { modes = List.of(m); return this; }
    public AbilityTemplate passive() { activation = null; return this; }
    public AbilityTemplate activation(AbilityActivationTemplate a) { activation = a; return this; }
    public AbilityTemplate activationPredicate(String id, AbilityActivationPredicateType type, Predicate<AbilityActivationContext> p) { predicates.put(id, new ActivationPredicate(type, p)); return this; }
    public AbilityTemplate rankModifier(int rank, String id) { rankModifiers.put(id, rank); return this; }
    public AbilityTemplate stat(AbilityStatTemplate s) { stats.put(s.getId(), s); return this; }
    /**
     * The experience sources are dropped in this stub, whereas the Relics builder keeps them in
     * the built template.
     */
    public AbilityTemplate experienceSources(ExperienceSourcesTemplate e) { return this; }
    /**
     * The targeting template is dropped in this stub, whereas the Relics builder keeps it in the
     * built template.
     */
    public AbilityTemplate targeting(AbilityTargetingTemplate t) { return this; }
    public AbilityTemplate build() { return this; }
    public String getId() { return id; }
    public int getMaxLevel() { return maxLevel; }
    public int getRequiredLevel() { return requiredLevel; }
    public List<String> getModes() { return modes; }
    public AbilityActivationTemplate getActivation() { return activation; }
    public Map<String, ActivationPredicate> getActivationPredicates() { return predicates; }
    public Map<String, Integer> getRankModifiers() { return rankModifiers; }
    public Map<String, AbilityStatTemplate> getStats() { return stats; }
}
