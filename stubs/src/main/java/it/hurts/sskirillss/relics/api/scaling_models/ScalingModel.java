// Stand-in for Relics' ScalingModel: how a stat moves from its rolled start to its target over the levels.
package it.hurts.sskirillss.relics.api.scaling_models;

@FunctionalInterface
public interface ScalingModel {
    double apply(double initial, double target, int level, int maxLevel);
}
