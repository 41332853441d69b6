// Stand-in for Relics' AbilityStatTemplate: a stat's initial range, target by scaling model, bounds and format.
package it.hurts.sskirillss.relics.api.relics.abilities.stats;

import it.hurts.sskirillss.relics.api.scaling_models.ScalingModel;
import java.util.function.Function;

public class AbilityStatTemplate {
    private final String id;
    private double initialMin, initialMax, target, thresholdMin = Double.NEGATIVE_INFINITY, thresholdMax = Double.POSITIVE_INFINITY;
    private ScalingModel model;
    private Function<Double, ? extends Number> format = v -> v;
    private AbilityStatTemplate(String id) { this.id = id; }
    public static AbilityStatTemplate builder(String id) { return new AbilityStatTemplate(id); }
    public AbilityStatTemplate initialValue(double min, double max) { initialMin = min; initialMax = max; return this; }
    public AbilityStatTemplate targetValue(ScalingModel m, double t) { model = m; target = t; return this; }
    public AbilityStatTemplate thresholdValue(double min, double max) { thresholdMin = min; thresholdMax = max; return this; }
    public AbilityStatTemplate formatValue(Function<Double, ? extends Number> f) { format = f; return this; }
    public AbilityStatTemplate build() { return this; }
    public String getId() { return id; }
    public double roll(double fraction) { return initialMin + fraction * (initialMax - initialMin); }
    /** The value at {@code level} of {@code maxLevel} from the rolled start, clamped by the thresholds. */
    public double valueAt(double rolled, int level, int maxLevel) {
        double v = model == null ? rolled : model.apply(rolled, target, level, maxLevel);
        return Math.max(thresholdMin, Math.min(thresholdMax, v));
    }
    public Number format(double v) { return format.apply(v); }
}
