// Stand-in for Relics' ExperienceSourceTemplate: one experience source and how rank modifiers show on it.
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExperienceSourceTemplate {
    private final String id;
    private final Map<String, VisibilityState> visibility = new LinkedHashMap<>();
    private ExperienceSourceTemplate(String id) { this.id = id; }
    public static ExperienceSourceTemplate builder(String id) { return new ExperienceSourceTemplate(id); }
    public ExperienceSourceTemplate rankModifierVisibilityState(String modifier, VisibilityState s) { visibility.put(modifier, s); return this; }
    public ExperienceSourceTemplate build() { return this; }
    public String getId() { return id; }
    public Map<String, VisibilityState> getRankModifierVisibility() { return visibility; }
}
