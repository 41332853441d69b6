// Stand-in for Relics' ExperienceSourceTemplate: one experience source and how rank modifiers show on it.
package it.hurts.sskirillss.relics.api.relics.abilities;

import it.hurts.sskirillss.relics.api.relics.VisibilityState;

public class ExperienceSourceTemplate {
    private final String id;
    private ExperienceSourceTemplate(String id) { this.id = id; }
    public static ExperienceSourceTemplate builder(String id) { return new ExperienceSourceTemplate(id); }
    public ExperienceSourceTemplate rankModifierVisibilityState(String modifier, VisibilityState s) { return this; }
    public ExperienceSourceTemplate build() { return this; }
    public String getId() { return id; }
}
