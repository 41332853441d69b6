// Stand-in for Relics' RelicsScalingModels: the registered scaling models (ADDITIVE: a straight line).
package it.hurts.sskirillss.relics.init;

import it.hurts.sskirillss.relics.api.scaling_models.ScalingModel;
import java.util.function.Supplier;

public class RelicsScalingModels {
    private static final ScalingModel LINE = (initial, target, level, max) -> max <= 0 ? initial : level >= max ? target : initial + (target - initial) * level / max;
    public static final Supplier<ScalingModel> ADDITIVE = () -> LINE;
}
