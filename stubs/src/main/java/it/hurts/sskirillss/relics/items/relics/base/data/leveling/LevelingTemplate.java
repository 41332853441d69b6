// Stand-in for Relics' LevelingTemplate: experience cost per level (initialCost + step x level) and max rank.
package it.hurts.sskirillss.relics.items.relics.base.data.leveling;

public class LevelingTemplate {
    private double initialCost = 100, step = 100;
    private int maxRank = 5;
    public static LevelingTemplate builder() { return new LevelingTemplate(); }
    public LevelingTemplate initialCost(double v) { initialCost = v; return this; }
    public LevelingTemplate step(double v) { step = v; return this; }
    public LevelingTemplate maxRank(int v) { maxRank = v; return this; }
    public LevelingTemplate build() { return this; }
    public int getMaxRank() { return maxRank; }
    public double getCost(int level) { return initialCost + step * level; }
}
