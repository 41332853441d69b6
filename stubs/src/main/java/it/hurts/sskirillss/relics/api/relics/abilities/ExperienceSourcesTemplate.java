// Stand-in for Relics' ExperienceSourcesTemplate: the named ways an ability earns experience.
package it.hurts.sskirillss.relics.api.relics.abilities;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExperienceSourcesTemplate {
    private final Map<String, ExperienceSourceTemplate> sources = new LinkedHashMap<>();
    public static ExperienceSourcesTemplate builder() { return new ExperienceSourcesTemplate(); }
    public ExperienceSourcesTemplate source(ExperienceSourceTemplate s) { sources.put(s.getId(), s); return this; }
    public ExperienceSourcesTemplate build() { return this; }
    public Map<String, ExperienceSourceTemplate> getSources() { return sources; }
}
